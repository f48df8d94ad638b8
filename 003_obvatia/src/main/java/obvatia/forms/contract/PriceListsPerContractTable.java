/*
 * A grid of the price lists that apply to one customer under one contract. getCollection loads
 * them from the contract manager, filtered on the customer and contract IDs of the
 * ContractCustomer set on the grid. Adding or modifying a row opens a
 * JPriceListPerContractCustomer dialog, which receives the same ContractCustomer before each
 * opening, so setContractCustomer must be called before the grid is used.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractCustomer;
import obvatia.forms.customer.JPriceListPerContractCustomer;
import obvatia.models.customer.PriceListsPerContractTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

/**
 * Grid of the price lists that apply to a customer under a contract; a price list of the contract is given to the
 * customer, or its period changed, in JPriceListPerContractCustomer.
 */
public class PriceListsPerContractTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Supplies both the filter for getCollection and the context for the dialog.
	 */
	private ContractCustomer contractCustomer;

	public PriceListsPerContractTable(JABSPresentationObject parent) {
		// Add, modify, refresh, print and column selection are offered; the configuration has no
		// delete.
		super(false, CONFIG_ADD | CONFIG_MODIFY | CONFIG_REFRESH | CONFIG_PRINT | CONFIG_SHOW_COLUMNS);
		setParentPresentationObject(parent);
	}

	public void setContractCustomer(ContractCustomer contractCustomer) {
		this.contractCustomer = contractCustomer;
	}

	protected IABSTableModel initTableModel() {
		return new PriceListsPerContractTableModel();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// An anonymous dialog whose title is set in its instance initializer.
		return new JDataEntryDialog(getAccessLevel(), tableModel) {
			{
				// The form shown inside is always a new JPriceListPerContractCustomer.
				setTitleForm(ABSResourceBundle.getBundle("PriceListsPerContract_Res").getString("titlePriceListPerContractCustomer"));
			}

			protected JABSPresentationObject createPresentationObject() {
				return new JPriceListPerContractCustomer();
			}
		};
	}

	/** the price list form works on the contract customer of this grid */
	protected void openDialog(int mode) throws Exception {
		// The dialog is created on first use and reused afterwards.
		if (dataEntryDialog == null) {
			dataEntryDialog = createDataEntryDialog();
		}
		((JPriceListPerContractCustomer) ((JDataEntryDialog) dataEntryDialog).getPresentationObject()).setContractCustomer(contractCustomer);
		// The contract customer is handed to the form first, so the form already knows it when the
		// base class opens the dialog.
		super.openDialog(mode);
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Without a customer or a contract, null is returned and nothing is loaded.
		if (contractCustomer == null || contractCustomer.getCustomer() == null || contractCustomer.getContract() == null) {
			return null;
		}
		SelectionCriteria sc = new SelectionCriteria();
		// One condition on the customer ID and one on the contract ID, so only that pair's price
		// lists come back.
		sc.addCondition("customer_id", 1, Long.valueOf(contractCustomer.getCustomer().getID()), 9);
		sc.addCondition("contractID", 1, Long.valueOf(contractCustomer.getContract().getID()), 9);
		return ProxyAppServer.getInstance().getContractMgr().getPriceListsPerContractCustomer(sc);
	}
}
