/*
 * Variant of GeneralPriceTable for budget protection prices: it swaps in its own table model,
 * column layout, delete call and an anonymous entry dialog that shows JGeneralBgProtectionPrice.
 * The resource bundle res comes from the superclass.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.models.customer.GeneralBudgetProtectionPriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Budget protection price rows of one general price list (price type 9 with the BUDGETPROTECTION
 * module), built like GeneralInsurancePriceTable.
 */
public class GeneralBudgetProtectionPriceTable extends GeneralPriceTable {

	public GeneralBudgetProtectionPriceTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm);
	}

	public GeneralBudgetProtectionPriceTable(JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
		super(parentDataEntryForm, populateOnOpen);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Anonymous dialog class; its instance initializer below runs after the JDataEntryDialog
		// constructor, so the title is set on a fully built dialog.
		return new JDataEntryDialog(getAccessLevel(), tableModel, true) {
			{
				setTitleForm(res.getString("titleGeneral_Price_ListBudgetProtection"));
			}

			@Override
			protected JABSPresentationObject createPresentationObject() {
				return new JGeneralBgProtectionPrice();
			}
		};
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		// Deletion works by ID against GeneralBgProtectionPrice through the contract manager.
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id, GeneralBgProtectionPrice.class);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new GeneralBudgetProtectionPriceTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// The widths are in pixels; the description column gets 200 and the others 75.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 75));
		// Model index 3 is skipped, so that model column is never shown; this column model holds
		// six columns out of model indices 0 to 6.
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(5, 75));
		tcm.addColumn(new TableColumn(6, 75));
		return tcm;
	}
}
