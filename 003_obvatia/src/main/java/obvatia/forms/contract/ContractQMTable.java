/*
 * Lists a contract's QM entries in a generic child table, editing each in a JContractQM form
 * inside a generic dialog. A delete is refused while the server reports customers using the entry.
 * Opening in mode 1 is refused while the parent form is also in mode 1, with a message asking the
 * user to save the contract first.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractQM;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.util.ABSResourceBundle;

import javax.swing.JOptionPane;

public class ContractQMTable extends ContractChildGenericTable<ContractQM> {

	/**
	 * Excluded from serialization; only the constructor assigns it.
	 */
	private transient ABSResourceBundle res;

	public ContractQMTable(JABSPresentationObject parentPresentationObject) {
		super(parentPresentationObject, false, 103);
		super.setClassType(ContractQM.class);
		res = ABSResourceBundle.getBundle("ContractQM_Res");
		setTitle(res.getString("titleQM"));
	}


	@Override
	protected boolean actionsBeforeDelete(Object obj) throws Exception {
		ContractQM brand = (ContractQM) obj;
		// The server check runs before the base delete checks, so an entry in use never reaches
		// them.
		if (ProxyAppServer.getInstance().getContractMgr().existCustomersUsingQM(brand.getID())) {
			JOptionPane.showMessageDialog(this, res.getString("msgQMInUse"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return super.actionsBeforeDelete(obj);
	}

	@Override
	protected void openDialog(int mode) throws Exception {
		if (mode == 1 && getParentPresentationObject() != null && getParentPresentationObject().getMode() == 1) {
			JOptionPane.showMessageDialog(this, res.getString("msgContractShouldBeSavedFirst_QM"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		super.openDialog(mode);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ContractChildGenericDialog<ContractQM>(getAccessLevel(), tableModel, res.getString("titleQM")) {
			protected JABSPresentationObjectGeneric createPresentationObject() {
				return new JContractQM();
			}
		};
	}
}
