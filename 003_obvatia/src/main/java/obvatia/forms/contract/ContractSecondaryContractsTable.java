/*
 * Shows the contracts linked to a parent contract as a read-only child table, fetched through the
 * application server's contract manager. populateGrid builds a criterion on the parent's ID,
 * stores the fetched list on the parent Contract, and hands it to populate, which keeps it in the
 * data field and fills the child table model. getCollection fetches the same kind of list for the
 * base panel's own loading and caches it the same way. No data-entry dialog is created,
 * deleteRecord has an empty body, and the selection listener registered in the constructor is
 * removed again in actionDestroy.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractDTO;
import obvatia.models.customer.ContractSecondaryContractsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>Title: ContractSecondaryContractsTable</p>
 * <p>Description: Контракти към контрактите</p>
 * 
 */
public class ContractSecondaryContractsTable extends JABSTablePanel implements ListSelectionListener {

	private ABSResourceBundle res;
	private ArrayList<ContractDTO> data;

	/**
	 *  Конструктор
     * @param parentDataEntryForm
     */

	public ContractSecondaryContractsTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 98);
		res = ABSResourceBundle.getBundle("Contract_Res");
		setTitle(res.getString("ContractSecondaryContracts"));
		// Takes its access level from the parent form, so this table never allows more than the
		// form that contains it.
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
		setDisplayCounterInStatusBar(false);
		// This registration is paired with the removal in actionDestroy; keep both if either
		// changes.
		table.getSelectionModel().addListSelectionListener(this);
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		// Six columns with model indices 0 to 5 and preferred widths of 75, 200, 75, 100, 75 and
		// 75; the indices must match the columns of ContractSecondaryContractsTableModel.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 100));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(5, 75));
		return tcm;
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ContractSecondaryContractsTableModel();
	}

	/**
	 * @param conditions
	 *            SelectionCriteria
	 * @throws Exception
	 * @return Collection
	 */
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Null or empty criteria are replaced by what the base panel's encapsulateIndexes(null)
		// builds, so the manager always receives a criteria object.
		if (conditions == null || conditions.getConditions().isEmpty()) {
			conditions = super.encapsulateIndexes(null);
		}
		// The fetched list is also kept in the data field, the same field that populate
		// overwrites.
		data = ProxyAppServer.getInstance().getContractMgr().getSecondaryContractsPerContract(conditions);
		return data;
	}

	/**
	 * 
	 * @param id
	 * @throws Exception
	 */
	public void deleteRecord(long id) throws Exception {
	}

	public void populateGrid() {
		// The parent object must be a Contract, or this cast throws before any fetch happens.
		Contract contract = (Contract) getParentObject();
		SelectionCriteria sc = new SelectionCriteria();
		// Restricts the query to rows whose "contract" matches the parent's ID.
		sc.addCondition("contract", 1, getParentObject().getID(), 9);
		try {
			contract.setSecondaryContractsList(ProxyAppServer.getInstance().getContractMgr().getSecondaryContractsPerContract(sc));
			populate(contract.getSecondaryContractsList());
		} catch (Exception e) {
			// Failures are only logged, so the grid keeps whatever rows it showed before.
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}

	public void populate(ArrayList data) {
		// Requires the model built by initTableModel to be an ABSPOChildTableModel.
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
		this.data = data;
		poChildTM.populate(data);
	}

	@Override
	public void actionsAfterShowColumns() {
		// Calls the inherited no-argument populate, not the list overload declared in this class.
		populate();
	}

	@Override
	public boolean actionDestroy(boolean poolJPO) {
		// Unregisters this panel before the base teardown so the table stops calling valueChanged.
		table.getSelectionModel().removeListSelectionListener(this);
		return super.actionDestroy(poolJPO);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
	}
}
