/*
 * Customer chooser for a contract QM child, listing available customers from the contract manager
 * for the contract ID and the child's ID. The bundle is loaded lazily in getDlgTitle because the
 * base constructor calls it before this class's own setup runs.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractCustomerQM;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

public class AvailableContractCustomersForQM extends AvailableContractCustomersForChildGeneric<ContractCustomerQM> {

	private transient ABSResourceBundle res;

	public AvailableContractCustomersForQM(int accessLevel, JABSTablePanel tablePanel, long brandID, long contractID,
			ArrayList<ContractCustomerQM> selected) {
		// The argument named brandID becomes the base class id used in getAvailableList.
		super(accessLevel, tablePanel, brandID, contractID, selected);
	}

	@Override
	protected String getDlgTitle() {
		if(this.res == null)
			this.res = ABSResourceBundle.getBundle("ContractQM_Res");
		return res.getString("titleCustomers");
	}

	@Override
	protected ArrayList<ContractCustomerQM> getAvailableList() throws Exception {
		return ProxyAppServer.getInstance().getContractMgr().getAvailableContractCustomersForQM(contractID, id);
	}
}
