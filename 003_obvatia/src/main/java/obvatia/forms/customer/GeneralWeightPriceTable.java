/*
 * Shows the weight prices of a general price list as a five-column table and renders the fourth
 * column as an amount. It opens a dialog built around JGeneralWeightPrice for entry and deletes
 * rows through the contract manager. The class adds no state of its own: the bundle res and the
 * renderer field acr come from the superclass, and the constructors only pass their arguments up.
 * The print header draws the code and description from a parent GeneralPriceList.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.models.customer.GeneralWeightPriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;

import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GeneralWeightPriceTable extends GeneralPriceTable {

	public GeneralWeightPriceTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm);
	}
	
	public GeneralWeightPriceTable(JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
		// Forwards populateOnOpen unchanged; the one-argument constructor leaves that choice to
		// the superclass.
		super(parentDataEntryForm, populateOnOpen);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new GeneralWeightPriceDialog(getAccessLevel(), tableModel);
	}

	public void deleteRecord(long id) throws Exception {
		// Removes the GeneralWeightPrice with this id on the server; any failure propagates to the
		// caller as an exception.
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id,
				GeneralWeightPrice.class);

	}

	protected IABSTableModel initTableModel() {
		return new GeneralWeightPriceTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		// Widths are 75, 200, 75, 75 and 75 for model columns 0 to 4; model column 3 is the one
		// that configureTable gives the amount renderer.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 75));
		return tcm;
	}
	
	public class GeneralWeightPriceDialog extends JDataEntryDialog {

		public GeneralWeightPriceDialog(int accessLevel, IABSTableModel myModel)
				throws Exception {
			super(accessLevel, myModel, true);
			// res is the superclass bundle, reached through the enclosing table instance, so only
			// a table object can build this dialog.
			setTitleForm(GeneralWeightPriceTable.this.res.getString("titleGeneral_WEIGHT_Price"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JGeneralWeightPrice();
		}

	}

	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		// Throws ClassCastException if the parent object is not a GeneralPriceList.
		GeneralPriceList gpl = (GeneralPriceList) getParentObject();
		header.add(new ABSPrintGridHeaderRow(res
				.getString("titleGeneral_Weight_Price"), gpl.getCode(), gpl
				.getDescription()));
		return header;
	}
	
	/**
	 * Renders column 3 with an amount renderer.
	 */
	protected void configureTable() {
		// Each call stores a fresh renderer in acr, replacing any earlier one, before binding it
		// to the table.
		acr = new AmountCellRenderer();
		 table.setCellRenderer(3, acr);
	}
}
