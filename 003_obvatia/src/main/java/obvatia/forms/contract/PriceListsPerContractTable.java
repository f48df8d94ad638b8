package obvatia.forms.contract;

import obvatia.bl.contract.ContractCustomer;
import obvatia.models.customer.PriceListsPerContractTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

/**
 * Read-only grid of the price lists that apply to a customer under a contract.
 */
public class PriceListsPerContractTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private ContractCustomer contractCustomer;

	public PriceListsPerContractTable(JABSPresentationObject parent) {
		super(false, CONFIG_REFRESH | CONFIG_PRINT | CONFIG_SHOW_COLUMNS);
		setParentPresentationObject(parent);
	}

	public void setContractCustomer(ContractCustomer contractCustomer) {
		this.contractCustomer = contractCustomer;
	}

	protected IABSTableModel initTableModel() {
		return new PriceListsPerContractTableModel();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (contractCustomer == null || contractCustomer.getCustomer() == null || contractCustomer.getContract() == null) {
			return null;
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customer_id", 1, Long.valueOf(contractCustomer.getCustomer().getID()), 9);
		sc.addCondition("contractID", 1, Long.valueOf(contractCustomer.getContract().getID()), 9);
		return ProxyAppServer.getInstance().getContractMgr().getPriceListsPerContractCustomer(sc);
	}
}
