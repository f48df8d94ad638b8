/*
 * Shows the purchase order numbers of one contract customer in a table panel and lets a user add
 * orders, or end or delete the selected one. Rows come from the customer manager. A selection
 * listener relabels the delete button by the selected order's start date, and that button either
 * deletes a future order after confirmation or opens the end form. The nested purchase order
 * dialog and the inherited data entry dialog share the dataEntryDialog field, so each opener
 * destroys the other first. setContractCustomer must be called before delete, end or refresh,
 * because these read contractCustomer's IDs.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.contract.ContractCustomerEndForm;
import obvatia.forms.contract.JContractPurchaseOrder;
import obvatia.models.customer.PONumbersTableModel;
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
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PONumbersTable extends JABSTablePanel implements ListSelectionListener
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");
	private JABSAddButton btnAddContractPurchaseOrders;
	private ContractPurchaseOrdersDialog contractPurchaseOrdersDialog;
	private JABSDeleteButton btnDeleteContractCustomer;
	private ContractCustomerEndForm contractCustomerEndForm;
	/**
	 * Set only through setContractCustomer and null until then; it is also passed to the dialog
	 * built by createDataEntryDialog.
	 */
	ContractCustomer contractCustomer = null;
	
	public PONumbersTable(JABSPresentationObject parentPresentationObject)
	{
		super(true, 103);
		setTitle(res.getString("titlePONumbersTable"));
		setAccessLevel(parentPresentationObject.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentPresentationObject);
		// Registers this panel for row selection changes so valueChanged can relabel the delete
		// button.
		table.getSelectionModel().addListSelectionListener(this);
	}
	
	protected void createActionsAndButtons()
	{
		super.createActionsAndButtons();
		// If the base constructor calls this override, subclass field initializers have not run
		// yet, so res is loaded here as well.
		if (res == null)
			res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");
		btnAddContractPurchaseOrders = new JABSAddButton(true);
		btnAddContractPurchaseOrders.setText(res.getString("btnAddNew_Text"));
		btnAddContractPurchaseOrders.setToolTipText(res.getString("btnAddNew_Text"));
		btnAddContractPurchaseOrders.setTABTraverseable(false);
		btnAddContractPurchaseOrders.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/AddWizard.gif"));
		btnAddContractPurchaseOrders.addActionListener(ev -> openContractPurchaseOrdersDialog());
		
		btnDeleteContractCustomer = new JABSDeleteButton(true);
		btnDeleteContractCustomer.setText(res.getString("btnDelete_Text"));
		btnDeleteContractCustomer.setToolTipText(res.getString("btnDelete_Text"));
		btnDeleteContractCustomer.setTABTraverseable(false);
		btnDeleteContractCustomer.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Delete.gif"));
		btnDeleteContractCustomer.addActionListener(ev -> openContractCustomerEndForm());
	}
	
	protected ArrayList<JABSButton> getButtonsToolBarStandard()
	{
		// The two custom buttons are always present, while the inherited ones appear only when
		// their bit is set in currentConfig; list order is toolbar order.
		ArrayList<JABSButton> tbList = new ArrayList<JABSButton>();
		tbList.add(btnAddContractPurchaseOrders);
		if ((currentConfig & 1) != 0)
			tbList.add(btnAdd);
		if ((currentConfig & 2) != 0)
			tbList.add(btnModify);
		tbList.add(btnDeleteContractCustomer);
		if ((currentConfig & 0x80) != 0)
			tbList.add(btnDeleteAll);
		if ((currentConfig & 0x100) != 0)
			tbList.add(btnRefresh);
		if ((currentConfig & 8) != 0)
			tbList.add(btnDuplicate);
		return tbList;
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new PurchaseOrderToCustomerDialog(getAccessLevel(), tableModel, contractCustomer);
	}

	/**
	 * Left empty; purchase orders are deleted or ended through openContractCustomerEndForm
	 * instead.
	 */
	@Override
	public void deleteRecord(long id) throws Exception {}

	protected IABSTableModel initTableModel()
	{
		return new PONumbersTableModel();
	}

	protected TableColumnModel initTableColumnModel()
	{
		// Four columns for model indices 0 to 3, with widths 75, 300, 100 and 100 pixels.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 300));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 100));
		return tcm;
	}

	public Collection<?> getCollection(SelectionCriteria sc) throws Exception
	{
		// Loads the orders for the ID of the parent presentation object's current object.
		return ProxyAppServer.getInstance().getCustomerMgr().getContractPurchaseOrdersForContractCustomerID(getParentPresentationObject().getCurrentObject().getID());
	}
	
	protected void enableDisableToolbarButtons()
	{
		super.enableDisableToolbarButtons();
		// Access level 0 counts as full access: add is enabled only then, and delete/end also
		// needs at least one row in the model.
		boolean fullAccess = getAccessLevel() == 0;
		boolean gridFilled = tableModel.getRowCount() != 0;
		btnAddContractPurchaseOrders.setEnabled(fullAccess);
		btnDeleteContractCustomer.setEnabled(fullAccess && gridFilled);
	}
	
	public void openContractPurchaseOrdersDialog()
	{
		// Any earlier purchase order dialog, and whatever dialog currently sits in
		// dataEntryDialog, is torn down so only one editor is open.
		if (contractPurchaseOrdersDialog != null)
		{
			contractPurchaseOrdersDialog.dispose();
			contractPurchaseOrdersDialog = null;
		}
		if (dataEntryDialog != null)
		{
			dataEntryDialog.actionDestroy();
			dataEntryDialog = null;
		}
		
		try
		{
			// If construction throws, the handler reports it, the field stays null and the warning
			// branch below runs.
			contractPurchaseOrdersDialog = new ContractPurchaseOrdersDialog(getAccessLevel(), tableModel);
		}
		catch (Exception exception)
		{
			ExceptionHandler.handle(exception);
		}
		dataEntryDialog = contractPurchaseOrdersDialog;
		if (dataEntryDialog != null)
		{
			dataEntryDialog.setParentObject(getParentObject());
			dataEntryDialog.setAccessLevel(getAccessLevel());
			// Opens in mode 1, with this panel and the parent presentation object as owners.
			dataEntryDialog.actionOpen(1, this, getParentPresentationObjectGeneric());
		}
		else
			JOptionPane.showMessageDialog(this, res.getString("msgFunctionalityNotImplemented"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
	}
	
	protected void openDialog(int mode) throws Exception
	{
		// Destroys a leftover dialog, which may be the purchase order dialog, so the base class
		// builds a fresh one through createDataEntryDialog.
		if (dataEntryDialog != null)
		{
			dataEntryDialog.actionDestroy();
			dataEntryDialog = null;
		}
		super.openDialog(mode);
	}
	
	public void setContractCustomer(ContractCustomer cc)
	{
		contractCustomer = cc;
	}
	
	protected void refreshToolbar()
	{
		super.refreshToolbar();
		refreshButtons();
	}
	
	public void refreshButtons()
	{
		// The view row is converted to a model row because sorting can make them differ; nothing
		// changes when no object comes back.
		ContractPurchaseOrder cpo = (ContractPurchaseOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
		if (cpo != null)
		{
			// A start date after today gives the delete label and any other date gives the end
			// label: an order starting tomorrow reads delete, while one that started last month
			// reads end.
			btnDeleteContractCustomer.setText(ABSUtil.compareSQLDates(cpo.getStartDate(), new Date(System.currentTimeMillis())) > 0 ? res.getString("btnDelete") : res.getString("btnEnd"));
			btnDeleteContractCustomer.setABSText();
		}
	}
	

	
	public class ContractPurchaseOrdersDialog extends JDataEntryDialog
	{
		/**
		 * Shadows the outer res, so this dialog's texts come from Contract_Res.
		 */
		private ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

		public ContractPurchaseOrdersDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titlePurchaseOrderNumbers"));
			setTextLabel(res.getString("titlePurchaseOrderNumbers"));
			setDefaultCloseOperation(HIDE_ON_CLOSE);
		}
		
		public boolean actionSave()
		{
			// The outer table is refreshed only after the base save succeeds; a failed save
			// returns false and leaves the table unchanged.
			if (!super.actionSave())
				return false;
			PONumbersTable.this.refreshTable();
			return true;
		}
		
		public void actionCancel()
		{
			// Closes, hides and disposes the dialog. The window is set to HIDE_ON_CLOSE, so the
			// dispose here is what releases it on cancel.
			actionClose();
			setVisible(false);
			dispose();
		}
		
		protected JABSPresentationObject createPresentationObject()
		{
			// The presentation object gets the outer panel's data entry form as its owner.
			JContractPurchaseOrder cpo = new JContractPurchaseOrder(getMode(), getAccessLevel(), PONumbersTable.this.getDataEntryFormIC());
			return cpo;
		}
		
		public void setReplacePONumber(boolean replacePONumber)
		{
			((JContractPurchaseOrder) getPresentationObject()).setReplacePONumber(replacePONumber);
		}

		@Override
		public boolean corespondsWithSelectionCriteria(PersistentObject po)
		{
			// No saved order is treated as matching the selection criteria.
			return false;
		}
		
	}
	
	public class PurchaseOrderToCustomerDialog extends JDataEntryDialog
	{

		public PurchaseOrderToCustomerDialog(int accessLevel, IABSTableModel myModel, ContractCustomer contractCustomer) throws Exception
		{
			// The presentation object is cast to JPurchaseOrderToCustomer, the type
			// createPresentationObject builds, so it can receive the customer.
			super(accessLevel, myModel, true, false);
			((JPurchaseOrderToCustomer) getPresentationObject()).setContractCustomer(contractCustomer);
			// The title comes from the outer res (ContractCustomerAdd_Res), not from Contract_Res.
			setTitleForm(PONumbersTable.this.res.getString("titlePurchaseOrderToCustomer"));
		}

		protected JABSPresentationObject createPresentationObject()
		{
			return new JPurchaseOrderToCustomer();
		}

		
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Runs on every selection change, including intermediate ones while the user drags.
		refreshButtons();
	}
	
	public void openContractCustomerEndForm()
	{
		try
		{
			ContractPurchaseOrder cpo = (ContractPurchaseOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
			if (cpo == null)
				return;
			// Orders that have not started yet are deleted after an OK confirmation, and the table
			// is then repopulated for the customer's contract. Orders that have started open the
			// end form instead.
			if (ABSUtil.compareSQLDates(cpo.getStartDate(), new Date(System.currentTimeMillis())) > 0)
			{
				int ret = JOptionPane.showConfirmDialog(this, res.getString("msgAreYouSure"), res.getString("msgQuestion"), JOptionPane.OK_CANCEL_OPTION);
				if (ret == JOptionPane.OK_OPTION)
				{
					ProxyAppServer.getInstance().getCustomerMgr().deleteContractPOCustomer(cpo.getID(), contractCustomer.getID());
					populate(getSelectionCriteriaForParentTable(contractCustomer.getContractID()));
				}				
			}
			else{
			// Any earlier end form is hidden and disposed before a new one is built.
			if (contractCustomerEndForm != null)
			{
				contractCustomerEndForm.setVisible(false);
				contractCustomerEndForm.dispose();
			}
			// The contract customer is loaded again by ID through the contract manager instead of
			// reusing the held object.
			contractCustomerEndForm = new ContractCustomerEndForm(this, (ContractCustomer) ProxyAppServer.getInstance().getContractMgr().genericLoad(contractCustomer.getID(), ContractCustomer.class));
			}
		}
		catch (ServerArchipelException exception)
		{
			ExceptionHandler.handle(exception);
		}
	}
	
	private void refreshTable()
	{
		populate(getSelectionCriteriaForParentTable(contractCustomer.getContractID()));
	}
	
	private SelectionCriteria getSelectionCriteriaForParentTable(long contractID)
	{
		// Reuses the panel's current criteria object when there is one, and adds a contract
		// condition for the given ID to it.
		SelectionCriteria sc = getCurrentSelectionCriteria();
		if (sc == null)
			sc = new SelectionCriteria();
        sc.addCondition("contract", 1, Long.valueOf(contractID), 9);
        return sc;
	}
}
