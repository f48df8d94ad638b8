/*
 * Grid for a general rent discount list. It deletes rows through the contract manager, edits them
 * in a JGeneralRentDiscount dialog, and prints the list code and description as the header.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralRentDiscount;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class GeneralRentDiscountTable extends GeneralDiscountTable {

	/**
	 * A field initializer runs only after the superclass constructor returns, so this bundle is
	 * not available to code called from that constructor.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

	public GeneralRentDiscountTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm);
	}

	public java.util.Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Always returns null, so this table loads no rows through this path.
		return null;
	}

	public void deleteRecord(long id) throws Exception {
		// Deletes the row directly in the database by its ID, using GeneralRentDiscount as the
		// entity type.
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id, GeneralRentDiscount.class);

	}

	protected obvatia.swing.DataEntryFormIC createDataEntryDialog() throws Exception {
		return new GeneralRentDiscountDialog(this.getAccessLevel(), this.tableModel);
	}

	public class GeneralRentDiscountDialog extends JDataEntryDialog {

		public GeneralRentDiscountDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			this.setTitleForm(GeneralRentDiscountTable.this.res.getString("titleGeneral_RENT_Discount"));
		}

		protected obvatia.swing.JABSPresentationObject createPresentationObject() {
			return new JGeneralRentDiscount();
		}
	}

	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		obvatia.bl.customer.GeneralDiscountList gpl = (obvatia.bl.customer.GeneralDiscountList) this
				.getParentObject();
		// Throws if the parent object is not a GeneralDiscountList or is null.
		header.add(new obvatia.swing.ABSPrintGridHeaderRow(res.getString("titleGeneral_Rent_Discount"), gpl.getCode(),
				gpl.getDescription()));
		return header;
	}
}
