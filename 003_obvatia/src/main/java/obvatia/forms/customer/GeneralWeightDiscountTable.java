/*
 * Shows the weight discounts of a general discount list as a five-column table. It opens a dialog
 * built around JGeneralWeightDiscount to add or edit a row and deletes rows through the contract
 * manager on the application server. The protected overrides give the base table its model, column
 * layout and entry dialog. The dialog is an inner class, so it reads its title from this table's
 * resource bundle. The print header takes the code and description from the parent object, which
 * must be a GeneralDiscountList.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralWeightDiscount;
import obvatia.models.customer.GeneralWeightDiscountTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GeneralWeightDiscountTable extends GeneralDiscountTable {

	/**
	 * Initialized only after the superclass constructor returns, so it is ready for the title in
	 * the constructor body and for the dialog, but is still null in any code the superclass
	 * constructor itself runs.
	 */
	ABSResourceBundle res = ABSResourceBundle
			.getBundle("GeneralPriceList_Res");

	public GeneralWeightDiscountTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm);
		setTitle(res.getString("titleWeighing_Categories"));
	}

	public Collection getCollection(SelectionCriteria conditions)
			throws Exception {
		return null;
	}
	
	/**
	 * The id selects the record, and the class argument tells the generic delete which server-side
	 * type to remove; failures propagate to the caller.
	 */
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id,
				GeneralWeightDiscount.class);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Each call builds a new dialog bound to this table's model, using the table's current
		// access level.
		return new GeneralWeightDiscountDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new GeneralWeightDiscountTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		// Five columns map to model indices 0 to 4 with widths in pixels; the second column is
		// widest at 209, the rest are 75.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 209));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 75));
		return tcm;
	}
	
	public class GeneralWeightDiscountDialog extends JDataEntryDialog {

		public GeneralWeightDiscountDialog(int accessLevel,
				IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			// Qualified with the enclosing table because the dialog has no bundle of its own, so a
			// dialog can only exist inside a table instance.
			setTitleForm(GeneralWeightDiscountTable.this.res.getString("titleGeneral_WEIGHT"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JGeneralWeightDiscount();
		}

	}

	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		// Throws ClassCastException if the parent object is not a GeneralDiscountList.
		GeneralDiscountList gpl = (GeneralDiscountList) getParentObject();
		// Builds a single header row from the weight title and the list's code and description;
		// the key titleGeneral_Weight differs in case from the dialog's titleGeneral_WEIGHT, so
		// they are separate bundle entries.
		header.add(new ABSPrintGridHeaderRow(res
				.getString("titleGeneral_Weight"), gpl.getCode(), gpl
				.getDescription()));
		return header;
	}
}
