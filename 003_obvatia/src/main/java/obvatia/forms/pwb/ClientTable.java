/*
 * Lists the clients of a selected customer, optionally only those of one department, and can hide
 * inactive clients. Callers drive it through actionCustomerSelected, actionDepartmentSelected and
 * actionCustomerIsNull. These store the selection, push it into the table model and any open
 * ClientDialog, then refresh or clear the grid. getCollection builds the query from that state and
 * picks either the resident or the private-person query from the customer's residential setting.
 * refreshButtons recomputes the Add and Move Client buttons after each selection or table change.
 * MoveClientListener keeps at most one MoveClientDialog open, and actionDestroy disposes it.
 */
package obvatia.forms.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.pwb.Client;
import obvatia.models.pwb.ClientResidentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ClientTable extends JABSTablePanel implements ListSelectionListener {
	
	/**
	 * Has no field initializer, so a value assigned while the superclass constructor builds the
	 * tool bar is not reset afterwards.
	 */
	private ABSResourceBundle res;
	protected JABSButton btnMoveClient;
	private JCheckBox cbOnlyShowActive;
	protected Customer selectedCustomer;
	private ClientResidentTableModel tmResident;
	private DefaultTableColumnModel tcmResident;
	protected Date currentDate = new Date(System.currentTimeMillis());
    private MoveClientDialog moveClientDialog;

    protected boolean onlyDepartmentSelected;

	protected Department selectedDepartment;

	private boolean hasInternalCalc;

	public ClientTable(Frame f) {
		super(true, 127, false, true, true, false);
		// Fills res only if the builders run during the superclass constructor have not already
		// set it.
		if (res == null) {
			res = ABSResourceBundle.getBundle("Client_Res");
		}
		initTableColumnModel();
		setTitle(res.getString("Clients"));
		setTitleVisible(false);
		// Add stays disabled until a customer is selected.
		if (btnAdd != null){
			btnAdd.setEnabled(false);
		}
		// Selection changes go to valueChanged, which re-evaluates the buttons.
		table.getSelectionModel().addListSelectionListener(this);
	}

	public void closeComports() {
		if (dataEntryDialog != null) {
				dataEntryDialog.closeComports();
			}
	}
	
	public java.util.ArrayList getHeaderForPrint() {
	
		ArrayList header = new ArrayList();
	
		// Dereferences selectedCustomer, so it needs a customer to be selected.
		header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), String.valueOf(selectedCustomer.getNumber()), selectedCustomer.getName()));
		if (onlyDepartmentSelected && selectedDepartment != null) {
			header.add(new ABSPrintGridHeaderRow(res.getString("Department"), String.valueOf(selectedDepartment.getNumber()), selectedDepartment.getDescription()));
		}
	
		// The checkbox state is boxed to Boolean for the print row.
		header.add(new ABSPrintGridHeaderRow(res.getString("lblOnly_active"), (Boolean)cbOnlyShowActive.isSelected()));
	
		return header;
	}
	
	public Collection getCollection(SelectionCriteria sc) throws Exception {

	// Returns null with no customer, and also in department-only mode when no department is set.
	if (selectedCustomer == null) {
		return null;
	}
	// getCustomerClients() == 0 selects resident clients, and this decides the department column
	// name. For example, department 7 gives the conditions customer = ID and crdepartment = 7,
	// then getAllClientResidents.
	boolean residential =  selectedCustomer.getCustomerResidentialSettings().getCustomerClients() == 0;

	SelectionCriteria mySC = new SelectionCriteria();
	mySC.addEqualCondition("customer", selectedCustomer.getID());
	if (onlyDepartmentSelected){
		if (selectedDepartment == null){
			return null;
		}
		mySC.addEqualCondition(residential ? "crdepartment" : "cppdepartment", selectedDepartment.getID());
	}

	if (sc != null) {
			// The caller's criteria are appended after the customer and department conditions.
			mySC = mySC.concatWithSC(sc);
		}

		if (selectedCustomer.getCustomerResidentialSettings().getCustomerClients() == 0) {
			return ProxyAppServer.getInstance().getPWBMgr().getAllClientResidents(mySC, cbOnlyShowActive.isSelected());
		} else {
			return ProxyAppServer.getInstance().getPWBMgr().getAllClientPrivatePersons(mySC, cbOnlyShowActive.isSelected());
		}
	}

	public void deleteRecord(long myID) throws Exception {
		ProxyAppServer.getInstance().getPWBMgr().deleteClient(myID);
	}

	/**
	 * The dialog gets the customer and department as they are now; later changes are passed on by
	 * actionCustomerSelected and actionDepartmentSelected.
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		ClientDialog cDialog = new ClientDialog(getAccessLevel(), tableModel);
		cDialog.setCustomer(selectedCustomer);
		cDialog.setDefaultDepartment(selectedDepartment);
		return cDialog;
	}

	protected IABSTableModel initTableModel() {
		tmResident = new ClientResidentTableModel();
		return tmResident;
	}

	protected TableColumnModel initTableColumnModel() {
		// Eight columns are shown, and model columns 28 and 29 are displayed between columns 2 and
		// 3.
		tcmResident = new DefaultTableColumnModel();

		tcmResident.addColumn(new TableColumn(0, 75));
		tcmResident.addColumn(new TableColumn(1, 100));
		tcmResident.addColumn(new TableColumn(2, 135));
		tcmResident.addColumn(new TableColumn(28, 80));
		tcmResident.addColumn(new TableColumn(29, 150));
		tcmResident.addColumn(new TableColumn(3, 75));
		tcmResident.addColumn(new TableColumn(4, 80));
		tcmResident.addColumn(new TableColumn(5, 150));

		return tcmResident;
	}

	public void actionRefreshGrid() {
		// Without a customer the grid is emptied instead of queried.
		if (selectedCustomer == null) {
			tableModel.removeAllRows();
			return;
		}

		// Restores the selection by position, not by record, so after reloading the same index may
		// hold a different client.
		int selectedRow = table.getSelectedRow();
		populate();
		try {
			// With no selection (-1) or too few rows, JTable throws IllegalArgumentException; it
			// is caught and only printed.
			table.setRowSelectionInterval(selectedRow, selectedRow);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void createHeaderPanel() {
		res = ABSResourceBundle.getBundle("Client_Res");
        hasInternalCalc=false;
		try {
			// If the module lookup fails, the error is handled and hasInternalCalc stays false.
			hasInternalCalc=ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"INTERNALCALC");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		ABSGridBagPanel gbPanel = new ABSGridBagPanel();

		headerPanel = new JPanel();
		headerPanel.setLayout(new java.awt.BorderLayout());
		headerPanel.add(gbPanel, BorderLayout.WEST);
	}

	/**
	 * Needs res to be set already, since it reads the checkbox label from it.
	 */
	protected void createAddToolPanel() {
		addToolPanel = new JPanel();

		cbOnlyShowActive = new JCheckBox(res.getString("lblOnly_active"));
		// Toggling reloads, and getCollection passes isSelected() to the server query.
		cbOnlyShowActive.addItemListener(new MyItemListener());
		addToolPanel.add(cbOnlyShowActive);
	}

	private class MyItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent ie) {
			if (ie.getSource() == cbOnlyShowActive) {
				actionRefreshGrid();
			}
		}
	}

	protected ArrayList getButtonsToolBarSpecial() {
		// the tool bar is built during super(), before createHeaderPanel
		res = ABSResourceBundle.getBundle("Client_Res");
		ArrayList listToolBar = new ArrayList();

		// Starts disabled; only refreshButtons enables it.
		btnMoveClient = new JABSButton(true);
                btnMoveClient.setText(res.getString("btnMoveClient_Text"));
		btnMoveClient.setToolTipText(res.getString("btnMoveClient_Text"));
                btnMoveClient.setTABTraverseable(false);
		btnMoveClient.setEnabled(false);
		btnMoveClient.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
		btnMoveClient.addActionListener(new MoveClientListener());
		listToolBar.add(btnMoveClient);

		return listToolBar;
	}

	public void tableChanged(TableModelEvent e) {
		// The superclass is called first so that refreshButtons sees the updated row count.
		super.tableChanged(e);
		refreshButtons();
	}

       
    private class MoveClientListener extends AbstractAction {
	    private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

            public void actionPerformed(ActionEvent e) {
		    try {
			    // The button is enabled only when a selected row maps to a model row, so the index
			    // is converted from view order first.
			    int row = table.getSelectedRow();
			    Client client = (Client)tableModel.getObjectAt(table.convertViewRowToModelRow(row));
			    // The client is given the current customer before it is handed to the dialog.
			    client.setCustomer(selectedCustomer);
			    // Disposes any earlier dialog, so at most one is open.
			    if (moveClientDialog!=null){
				    moveClientDialog.dispose();
				    moveClientDialog = null;
			    }
			    moveClientDialog = new MoveClientDialog(getParentFrame(), client, ClientTable.this);
		    } catch (Exception ex) {
			    ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
		    }
	    }
    }

	public void actionCustomerSelected(Customer cd) {
		try {
		// Clears the department on the table model and any open dialog; selectedDepartment and
		// onlyDepartmentSelected are left as they are.
		tmResident.setDepartment(null);
		if (dataEntryDialog != null) {
			((ClientDialog)dataEntryDialog).setDefaultDepartment(null);
		}
	    selectedCustomer = cd;
		// Add is enabled only for access level 0.
		btnAdd.setEnabled(getAccessLevel()==0);
		actionRefreshGrid();
		if (dataEntryDialog != null) {
				((ClientDialog)dataEntryDialog).setCustomer(selectedCustomer);
		}
		} catch (Throwable thr) {
			ExceptionHandler.handleWithDialog(thr, res.getString("Error"));
		}
	}

	public void actionCustomerIsNull() {
		tableModel.removeAllRows();
		selectedCustomer = null;
		btnAdd.setEnabled(false);
	}

	public void actionDepartmentSelected(Department dep, boolean onlyDep) {
		onlyDepartmentSelected = onlyDep;
		selectedDepartment = dep;
		tmResident.setDepartment(dep);
		if (dataEntryDialog != null) {
			((ClientDialog)dataEntryDialog).setDefaultDepartment(dep);
		}
		try {
			// A department-only view with no department is emptied without a query, matching the
			// null that getCollection returns.
			if (dep == null && onlyDep){
				tableModel.removeAllRows();
			} else {
				actionRefreshGrid();
			}
		} catch (Throwable thr) {
			ExceptionHandler.handleWithDialog(thr, res.getString("Error"));
		}
	}

	public void valueChanged(ListSelectionEvent e) {
	    refreshButtons();
	}

	private void refreshButtons(){
		boolean fullAccess = (getAccessLevel()==0);
		boolean gridFilled = tableModel.getRowCount()>0;
		// Residential means the customer has settings and getCustomerClients() == 0; Move is
		// offered only for those customers.
		boolean residential = selectedCustomer != null && selectedCustomer.getCustomerResidentialSettings() != null && selectedCustomer.getCustomerResidentialSettings().getCustomerClients() == 0;

		if (btnAdd != null) {
			btnAdd.setEnabled(selectedCustomer != null && fullAccess);
		}

		if (btnMoveClient != null) {
		    boolean moveAllowed = false;
		    int selected = table.getSelectedRow();
		    if (selected >= 0) {				
			int sel = table.convertViewRowToModelRow(selected);
			if (sel >= 0) {
			    moveAllowed = true;
			    Client c = (Client) tableModel.getObjectAt(sel);
			    // Move is blocked once dateInactive is on or before currentDate. For example, a
			    // client inactive from today compares 0 and is blocked. currentDate is fixed when
			    // the table is created, so a table left open over midnight still compares against
			    // the earlier day.
			    if (c.getDateInactive() != null && (ABSUtil.compareSQLDates(c.getDateInactive(), currentDate) <= 0)) {
				moveAllowed = false;
			    }
			}
		    }
		    btnMoveClient.setEnabled(residential && gridFilled && fullAccess && moveAllowed);
		}
	}

	public boolean actionDestroy(boolean poolJPO) {
		// Disposes the move dialog before the superclass tears the panel down.
		if (moveClientDialog != null){
			moveClientDialog.dispose();
			moveClientDialog = null;
		}
	    return super.actionDestroy(poolJPO);
	}

    public boolean isOnlyDepartmentSelected() {
        return onlyDepartmentSelected;
    }

    public void setOnlyDepartmentSelected(boolean onlyDepartmentSelected) {
        this.onlyDepartmentSelected = onlyDepartmentSelected;
    }

    /**
     * Data-entry dialog whose presentation object is a JClient; setCustomer and
     * setDefaultDepartment cast to JClient and pass the value on.
     */
    protected class ClientDialog extends JDataEntryDialog {
		
		private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");
		
		public ClientDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
	    
			setTitleForm(res.getString("Client"));
			setSize(900, 600);
		}
		
		protected JABSPresentationObject createPresentationObject() {
			return new JClient();
		}
		
		public void setCustomer(Customer cd) {
			((JClient)absPresentationObject).setCustomer(cd);
		}
		
		public void setDefaultDepartment(Department dep) {
			((JClient)absPresentationObject).setDefaultDepartment(dep);
		}
		
	    public void closeComports() {
			// Only forwards when a presentation object exists, asking it to close its child
			// dialogs.
			if (absPresentationObject != null) {
			absPresentationObject.canCloseChildDialogs();
			}
		}
		
	}
}
