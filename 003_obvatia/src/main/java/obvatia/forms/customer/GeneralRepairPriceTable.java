/*
 * Repair-price grid built on GeneralPriceTable. It shows model columns 0 to 4, formats columns 2
 * and 3 as amounts, deletes rows through the contract manager and edits them in a
 * JGeneralRepairPrice dialog.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.models.customer.GeneralRepairPriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;

import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GeneralRepairPriceTable extends GeneralPriceTable {

	public GeneralRepairPriceTable(JABSPresentationObject parentDataEntryForm) {
		// This constructor uses the superclass default and populates on open, while the second one
		// passes the caller's choice through.
		super(parentDataEntryForm);
	}

	public GeneralRepairPriceTable(JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
		super(parentDataEntryForm, populateOnOpen);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new GeneralRepairPriceDialog(this.getAccessLevel(), this.tableModel);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id, GeneralRepairPrice.class);
	}

	protected obvatia.swing.table.IABSTableModel initTableModel() {
		return new GeneralRepairPriceTableModel();
	}
	
	protected TableColumnModel initTableColumnModel() {

		// decides wich columns will be displayed
		TableColumnModel tcm = new DefaultTableColumnModel();

		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 120));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 75));

		return tcm;
	}

	public class GeneralRepairPriceDialog extends JDataEntryDialog {

		public GeneralRepairPriceDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			this.setTitleForm(GeneralRepairPriceTable.this.res.getString("titleGeneral_Repair_Price"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JGeneralRepairPrice();
		}
	}

	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		// The print header reads the code and description from the parent, which must be a
		// non-null GeneralPriceList.
		obvatia.bl.customer.GeneralPriceList gpl = (obvatia.bl.customer.GeneralPriceList) this.getParentObject();
		header.add(new obvatia.swing.ABSPrintGridHeaderRow(res.getString("titleGeneral_Repair_Price"), gpl.getCode(), gpl.getDescription()));
		return header;
	}

	protected void configureTable() {
		// One shared renderer serves both amount columns, so setNumberOfPriceDecimals changes the
		// digits of both.
		acr = new obvatia.swing.table.AmountCellRenderer();
		table.setCellRenderer(2, acr);
		table.setCellRenderer(3, acr);
	}

}
