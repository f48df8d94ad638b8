/*
 * Shows contract-customer links fetched with the criteria the base panel supplies, inside a parent
 * form whose current object is the contract. Two extra buttons come first on the toolbar: one
 * opens an AddCustomerToContractForm for that contract, the other an end form for the selected
 * link, loaded fresh from the contract manager. Their enabled state is recomputed on each
 * selection change and access level change. Both windows are kept in fields so that a new opening,
 * or destroying the panel, disposes the previous one.
 */
package obvatia.forms.customer;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.forms.contract.ContractCustomerEndForm;
import obvatia.forms.contract.JContract;
import obvatia.forms.contract.JContractCustomer;
import obvatia.models.customer.ContractCustomersTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSAddButton;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSDeleteButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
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
 * The customers linked to a contract (the customers tab of JContract). Customers are added with
 * AddCustomerToContractForm, a link's dates are changed in JContractCustomer and a link is ended
 * with ContractCustomerEndForm.
 */
public class ContractCustomersTable extends JABSTablePanel implements ListSelectionListener {
	private ABSResourceBundle res;
	private JABSAddButton btnAddCustomers;
	private JABSDeleteButton btnEndCustomer;
	private AddCustomerToContractForm addCustomerForm;
	private ContractCustomerEndForm contractCustomerEndForm;

	public ContractCustomersTable(JABSPresentationObject parentPresentationObject) {
		super(false, CONFIG_MODIFY | CONFIG_SHOW_COLUMNS | CONFIG_PRINT | CONFIG_REFRESH);
		// res is already set here: createActionsAndButtons loaded it during the super constructor,
		// and the field has no initializer to overwrite it afterwards.
		setTitle(res.getString("tabContractCustomers"));
		setParentPresentationObject(parentPresentationObject);
		setAccessLevel(parentPresentationObject.getAccessLevel());
		// Selection changes reach valueChanged, which keeps the end button in step with the rows
		// selected.
		table.getSelectionModel().addListSelectionListener(this);
	}

	@Override
	protected void createActionsAndButtons() {
		super.createActionsAndButtons();
		// Runs inside the super constructor, before the field initializers of this class.
		if (res == null)
			res = ABSResourceBundle.getBundle("Contract_Res");
		btnAddCustomers = new JABSAddButton(true);
		btnAddCustomers.setText(res.getString("btnAddNew_Text"));
		btnAddCustomers.setToolTipText(res.getString("btnAddNew_Text"));
		btnAddCustomers.setTABTraverseable(false);
		btnAddCustomers.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/AddWizard.gif"));
		btnAddCustomers.addActionListener(ev -> openAddCustomers());
		btnEndCustomer = new JABSDeleteButton(true);
		btnEndCustomer.setText(res.getString("btnEnd"));
		btnEndCustomer.setToolTipText(res.getString("btnEnd"));
		btnEndCustomer.setTABTraverseable(false);
		btnEndCustomer.addActionListener(ev -> openContractCustomerEndForm());
	}

	@Override
	protected ArrayList<JABSButton> getButtonsToolBarStandard() {
		ArrayList<JABSButton> tbList = new ArrayList<JABSButton>();
		tbList.add(btnAddCustomers);
		tbList.add(btnEndCustomer);
		tbList.addAll(super.getButtonsToolBarStandard());
		return tbList;
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// The criteria are passed on unchanged, so which links show is decided by the criteria the
		// base panel supplies.
		return ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, ContractCustomer.class);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Each link is edited in a JContractCustomer through this dialog, which works on the
		// table's own model.
		return new ContractCustomerLinkDialog(getAccessLevel(), tableModel);
	}

	/** the dialog of one link: its dates, purchase orders and price lists */
	private static class ContractCustomerLinkDialog extends JDataEntryDialog {
		ContractCustomerLinkDialog(int accessLevel, IABSTableModel model) throws Exception {
			super(accessLevel, model);
			// The title comes from a separate bundle, ContractCustomerAdd_Res, not from res, so
			// this static class needs no reference to the table.
			setTitleForm(ABSResourceBundle.getBundle("ContractCustomerAdd_Res").getString("lblContractCustomer"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JContractCustomer();
		}
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ContractCustomersTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Six model columns, 0 to 5, each with its width in pixels.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(3, 80));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(5, 120));
		return tcm;
	}

	public void valueChanged(ListSelectionEvent e) {
		refreshButtons();
	}

	/** Adding needs a saved contract; ending needs one selected link. */
	private void refreshButtons() {
		// Access level 0 is the only one that allows editing here. For example, at level 0 with a
		// stored contract (ID 12) and two rows selected, adding is enabled but ending is not; an
		// unsaved contract with ID 0 keeps adding off.
		boolean edit = getAccessLevel() == 0;
		Contract contract = getParentPresentationObject() == null ? null : (Contract) getParentPresentationObject().getCurrentObject();
		btnAddCustomers.setEnabled(edit && contract != null && contract.getID() > 0);
		btnEndCustomer.setEnabled(edit && table.getSelectedRowCount() == 1);
	}

	@Override
	public void setAccessLevel(int accessLevel) {
		super.setAccessLevel(accessLevel);
		// also called from the super constructor, before the table exists
		if (btnAddCustomers != null && table != null)
			refreshButtons();
	}

	private void openAddCustomers() {
		Contract contract = (Contract) getParentPresentationObject().getCurrentObject();
		// Only one add form is kept: an earlier one is disposed before a new one is built.
		if (addCustomerForm != null) {
			addCustomerForm.dispose();
		}
		JContract jContract = getParentPresentationObject() instanceof JContract ? (JContract) getParentPresentationObject() : null;
		addCustomerForm = new AddCustomerToContractForm(contract, this, jContract == null ? null : jContract.contractInUseByTable);
	}

	private void openContractCustomerEndForm() {
		// Nothing happens without a selection; the view row is converted because the table's row
		// order may differ from the model's.
		int row = table.getSelectedRow();
		if (row < 0)
			return;
		ContractCustomer cc = (ContractCustomer) tableModel.getObjectAt(table.convertViewRowToModelRow(row));
		if (cc == null)
			return;
		try {
			if (contractCustomerEndForm != null) {
				// The previous end form is hidden and disposed so only one stays open.
				contractCustomerEndForm.setVisible(false);
				contractCustomerEndForm.dispose();
			}
			// The link is reloaded from the contract manager by ID, so the end form works on the
			// stored state rather than on the row object.
			contractCustomerEndForm = new ContractCustomerEndForm(this,
					ProxyAppServer.getInstance().getContractMgr().genericLoad(cc.getID(), ContractCustomer.class));
		} catch (Exception ex) {
			// A failed load is reported and no new form is opened; the previous one is already
			// disposed.
			ExceptionHandler.handle(ex);
		}
	}

	@Override
	public boolean actionDestroy(boolean poolJPO) {
		// Windows opened from this panel are disposed before the base panel is destroyed.
		if (addCustomerForm != null)
			addCustomerForm.dispose();
		if (contractCustomerEndForm != null)
			contractCustomerEndForm.dispose();
		return super.actionDestroy(poolJPO);
	}
}
