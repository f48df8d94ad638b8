/*
 * Adapts the garment standard-inventory table to the inventory kept per contract wearer function,
 * storing ContractStdInventory records through the generic calls of the contract manager.
 * getCollection and deleteRecord pass straight to those calls. New and edited rows go through the
 * inner dialog, whose actionOpen gives the JContractStdInventory form the wearer function and
 * contract of the parent presentation object before the base open runs. setContractWearerFunction
 * only reconfigures the table.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractStdInventory;
import obvatia.bl.contract.ContractWearerFunction;
import obvatia.forms.garment.StandardInventoryTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

/**
 * <p>Title: ContractStandardInventoryTable</p>
 * <p>Description: Стандартна екипировка по договор по носителяска функция</p>
 *
 */
public class ContractStandardInventoryTable extends StandardInventoryTable {

	private transient ABSResourceBundle res;

	/**
	 * Konstruktor
	 *
	 * @param parentDataEntryForm
	 */
	public ContractStandardInventoryTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm);
		// The transient bundle is loaded after the superclass constructor and serves both the
		// table title and the dialog title.
		res = ABSResourceBundle.getBundle("ContractComponents_Res"); //$NON-NLS-1$
		setTitle(res.getString("titleContractDefaultInventory")); //$NON-NLS-1$
	}

	/**
	 *
	 * @param id
	 * @throws Exception
	 */
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id, ContractStdInventory.class);
	}

	/**
	 * @param conditions
	 *            SelectionCriteria
	 * @return Collection
	 */
	public Collection<ContractStdInventory> getCollection(SelectionCriteria conditions) {
		// A null argument is replaced by an empty SelectionCriteria instead of being passed to the
		// manager.
		if (conditions == null) {
			conditions = new SelectionCriteria();
		}
		try {
			return ProxyAppServer.getInstance().getContractMgr().genericGetAll(conditions, ContractStdInventory.class);
		} catch (Exception ex) {
			// On failure the error goes to the handler and the method returns null, so callers
			// must accept a null collection.
			ExceptionHandler.handle(ex);
		}
		return null;
	}

	/**
	 * @throws Exception
	 * @return DataEntryFormIC
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Passes this panel's own table model, so the dialog edits the same rows that the table
		// shows.
		return new ContractStandardInventoryDialog(getAccessLevel(), tableModel);
	}

	private class ContractStandardInventoryDialog extends JDataEntryDialog {

		/**
		 * Konstruktor
		 *
		 * @param accessLevel
		 * @param myModel
		 * @throws Exception
		 */
		public ContractStandardInventoryDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			// Reads the outer table's bundle, so the dialog shows the same title as the table.
			setTitleForm(res.getString("titleContractDefaultInventory")); //$NON-NLS-1$
		}

		/**
		 * @return JABSPresentationObjectGeneric
		 */
		protected JABSPresentationObjectGeneric createPresentationObject() {
			return new JContractStdInventory();
		}

		public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
			// The instanceof check covers only the edit form; the parent is still cast to
			// JContractWearerFunction without a check, so it must be one whenever this branch
			// runs.
			if (absPresentationObject instanceof JContractStdInventory) {
				((JContractStdInventory) absPresentationObject).setContractWearerFunction((ContractWearerFunction) 
						((JContractWearerFunction) parentPresentationObject).getObject());
				((JContractStdInventory) absPresentationObject).setContract(((JContractWearerFunction) parentPresentationObject).getContract());
			}
			// Runs after the form has received its wearer function and contract, so the base open
			// sees them already set.
			return super.actionOpen(mode, tablePanel, parentPresentationObject);
		}
	}

	public void setContractWearerFunction(ContractWearerFunction contractWearerFunction) {
		// configureTable is inherited; the wearer-function argument is not read here.
		configureTable();
	}

}
