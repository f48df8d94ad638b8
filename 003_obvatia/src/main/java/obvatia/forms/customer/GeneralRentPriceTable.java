/*
 * Rent-price grid built on GeneralPriceTable, with its own model, visible columns, amount renderer
 * and edit dialog. The product-group header follows the checkbox's visibility. When the plant has
 * the CHARGESPECIALSIZE module, default sorting on model columns 7 and 19 is set after
 * construction. Saving from the dialog can clear the parent's changed flag when the parent list
 * belongs to a contract.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralRentPrice;
import obvatia.models.customer.GeneralRentPriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GeneralRentPriceTable extends GeneralPriceTable {

	public GeneralRentPriceTable(JABSPresentationObject parentDataEntryForm) {
		// Both constructors pass false for populateOnOpen and then set the sort criteria, which
		// needs the table that the superclass constructor creates.
		super(parentDataEntryForm, false);
		// set default columns criteria for sorting
		setSortingCriteria();
	}

	public GeneralRentPriceTable(JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
		super(parentDataEntryForm, false);
		// set default columns criteria for sorting
		setSortingCriteria();
	}

	protected obvatia.swing.DataEntryFormIC createDataEntryDialog() throws Exception {
		return new GeneralRentPriceDialog(this.getAccessLevel(), this.tableModel);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id, GeneralRentPrice.class);
	}

	protected obvatia.swing.table.IABSTableModel initTableModel() {
		return new GeneralRentPriceTableModel();
	}
	
	protected TableColumnModel initTableColumnModel() {

		// decides wich columns will be displayed
		TableColumnModel tcm = new DefaultTableColumnModel();

		// Each TableColumn pairs a model column index with a preferred width, so only model
		// columns 0, 1, 3, 5, 6, 7, 8, 9 and 12 are shown.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 120));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(5, 75));
		tcm.addColumn(new TableColumn(6, 75));
		tcm.addColumn(new TableColumn(7, 75));
		tcm.addColumn(new TableColumn(8, 75));
		tcm.addColumn(new TableColumn(9, 75));
		tcm.addColumn(new TableColumn(12, 75));

		return tcm;
	}

	protected boolean hasProductGroupSelection() {
		// hides/shows product group panel depending on the visible property of
		// the checkbox
		return isVisibleProductGroup();
	}

	public class GeneralRentPriceDialog extends JDataEntryDialog {

		public GeneralRentPriceDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			this.setTitleForm(GeneralRentPriceTable.this.res.getString("titleGeneral_RENT_Price"));
		}

		protected obvatia.swing.JABSPresentationObject createPresentationObject() {
			return new JGeneralRentPrice() {
				// Forwards the product filter flag, so an override in this table also reaches the
				// edit form.
				protected boolean isAdditionalProductFilter() {
					return GeneralRentPriceTable.this.isAdditionalProductFilter();
				}
			};
		}

		public boolean actionSave() {
			// Only a successful save clears the changed flag of a JGenericPriceList parent that
			// comes from a contract, so the parent does not ask to save again.
			boolean ok = super.actionSave();

			if (ok) {
				// if this dialog was opened from generic price list and it
				// belongs to a contract, then we must set its parent not to have
				// changes
				if (GeneralRentPriceTable.this.getParentPresentationObject() instanceof JGenericPriceList) {
					if (((JGenericPriceList) GeneralRentPriceTable.this.getParentPresentationObject()).isFromContract()) {
						GeneralRentPriceTable.this.getParentPresentationObject().setSomethingChanged(false);
					}
				}
			}
			return ok;
		}
	}

	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		obvatia.bl.customer.GeneralPriceList gpl = (obvatia.bl.customer.GeneralPriceList) this.getParentObject();
		header.add(new obvatia.swing.ABSPrintGridHeaderRow(res.getString("titleGeneral_Rent_Price"), gpl.getCode(),
				gpl.getDescription()));
		return header;
	}

	protected void configureTable() {
		// The renderer is kept in acr so setNumberOfPriceDecimals can later change its fraction
		// digits.
		acr = new obvatia.swing.table.AmountCellRenderer();
		table.setCellRenderer(8, acr);
	}
	
	private boolean hasChargeSpecialSize() {

		try {
			ProxyAppServer appServer = ProxyAppServer.getInstance();
			return appServer.hasModule(obvatia.swing.ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"CHARGESPECIALSIZE");
		} catch (Exception ex) {
			// A failed module check is only logged and counts as no module, so no default sort is
			// set.
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module CHARGESPECIALSIZE");
			return false;
		}

	}

	private void setSortingCriteria() {
		if (!hasChargeSpecialSize()) {
			return;
		}

		// add default sort on model columns 7 and 19
		int viewColumn = table.convertColumnIndexToView(7);
		// A column that is not in the view gives a negative index and is skipped. The two calls
		// add sort keys in order, column 7 first.
		if (viewColumn >= 0) {
			table.updateSortCriterias(viewColumn, true, true);
		}

		viewColumn = table.convertColumnIndexToView(19);
		if (viewColumn >= 0) {
			table.updateSortCriterias(viewColumn, true, true);
		}
	}
}
