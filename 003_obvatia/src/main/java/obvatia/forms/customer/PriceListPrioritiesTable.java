/*
 * Shows a customer's price-list priority rows in a sortable Swing table and drives the buttons,
 * dialogs and server calls around them. Rows come from the contract manager, filtered by customer
 * id and the active-only checkbox. Each selection change reads hidden model columns (price type,
 * general price list id, contract id) and a user-group access check to enable the buttons. Module
 * flags and access checks are fetched once and cached. openDialog records the mode and row count
 * so that dialogClosed can decide whether to open the missing-prices dialog. isCustomerMA sets the
 * inheritance flags that populate, the cell renderer, openDialog and deleteRecord read afterwards.
 */
package obvatia.forms.customer;

import obvatia.bl.contract.Contract;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.models.customer.PriceListPrioritiesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>Title: PriceListPrioritiesTable </p>
 * <p>Description: presentacion layer for Price List Priorities for Customer</p>
 */
public class PriceListPrioritiesTable extends JABSTablePanel implements ListSelectionListener {
	/**
	 * Assigned in getButtonsToolBarOthers and createAddToolPanel. Almost every text lookup reads
	 * it, including getPriceType, which matches display text against its entries.
	 */
	ABSResourceBundle res;

	/**
	 * Toggling it repopulates the table. Its selected state is sent to the server as the
	 * active-only flag in getCollection.
	 */
	protected JCheckBox cbOnlyShowActive;
	/**
	 * Set by isCustomerMA when the customer is its own master account and inherits price lists.
	 * deleteRecord then offers to pass the deletion on, and openDialog hands it to the dialog.
	 */
	protected boolean isInheritCurrentMA;
	/**
	 * Set by isCustomerMA when the customer's master account is a different customer that inherits
	 * price lists. It gates the inherited-row snapshot, the grey rendering, the delete lock and
	 * the locked dialog fields.
	 */
	protected boolean isInheritMA = false;
	/**
	 * Snapshot of the rows built by populate only while isInheritMA is true, and null until then.
	 * getIsInherit walks it, and the renderer calls getIsInherit only while isInheritMA is true.
	 */
	private ArrayList arrayInherited = null;
	/**
	 * Cached result of the master account management module check, and the marker that it has been
	 * read.
	 */
	private boolean hasMASTERACCOUNTMANAGEMENT, settingRead;

	/**
	 * The contract button is created only when the master account management module is present,
	 * and every other use of it sits behind the same check.
	 */
	private JABSButton btnShowPriceList, btnShowContract;
	/**
	 * Kept so actionDestroy can dispose them. The price-list dialog is rebuilt on each show, while
	 * the contract and missing-prices dialogs are created once and reused.
	 */
	private CustomGeneralPriceListDialog dlgPriceList;
	private CustomContractDialog dlgContract;
	private MissingPricesDialog dlgMissingPrices;
	/**
	 * The read flags are set even when the access check throws, so a failed check is not retried
	 * and the permission stays false.
	 */
	private boolean allowContract;
	private boolean contractSettingRead;

	private boolean allowPriceLists;
	private boolean priceListSettingRead;

	private Customer customer;

	/**
	 * Chooses the EasyCare or the Insurance title when a price type 9 list is shown.
	 */
	private boolean hasEasyCare;

	/**
	 * Only together with the setting value 1 and a user who is not sysadmin does this flag make
	 * refreshButtons ask the server for the user group's access to the selected list.
	 */
	private boolean hasPriceListUserGroupAccess;
	// 0: any user can maintain, 1: only limited users can maintain
	private int ssPriceListMaintByUserGroup;

	/**
	 * Registers itself as the selection listener so that valueChanged runs on every row change.
	 * The module and system settings are loaded last.
	 */
	public PriceListPrioritiesTable (JABSPresentationObject parentDataEntryForm) {
		super(false, 111);
		setTitle (res.getString("titlePrice_Lists"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		table.getSelectionModel().addListSelectionListener(this);
		loadModulesAndSystemSettings();
	}

	/**
	 * Lazy and cached for the panel's lifetime. Any exception counts as the module being absent.
	 */
	private boolean isUseMasterAccManagement() {
		if (!settingRead) {
			try {
				hasMASTERACCOUNTMANAGEMENT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
			} catch (Exception e) {
				hasMASTERACCOUNTMANAGEMENT = false;
			}
			settingRead = true;
		}
		return hasMASTERACCOUNTMANAGEMENT;
	}

	/**
	 * A failure is only logged, which leaves allowContract false.
	 */
	private boolean isAllowContracts() {
		if (!contractSettingRead) {
			try {
				allowContract=ProxyAppServer.getInstance().getApplicationAccessMgr().isDialogDefinedForUserGroup("Contract");
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "");
			}
			contractSettingRead=true;
		}
		return allowContract;
	}

	private boolean isAllowPriceLists() {
		if (!priceListSettingRead) {
			try {
				allowPriceLists =ProxyAppServer.getInstance().getApplicationAccessMgr().isDialogDefinedForUserGroup("GeneralPriceList");
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "");
			}
			priceListSettingRead = true;
		}
		return allowPriceLists;
	}

	/**
	 * Builds the toolbar: the inherited buttons first, then show-price-list, then show-contract
	 * when the module is present. Both new buttons start disabled until a selection enables them
	 * through refreshButtons. The bundle is loaded here because the button texts need it.
	 */
	@Override
	protected ArrayList getButtonsToolBarOthers(){
        ArrayList originalToolbar = super.getButtonsToolBarOthers();

		res = ABSResourceBundle.getBundle ("PriceListPerCustomer_Res");

        btnShowPriceList=new JABSButton(true){
		    @Override
			public void setEnabled(boolean b) {
		        super.setEnabled(b);
            }
		};
		btnShowPriceList.setText(res.getString("btnShowPriceList_Text"));
		btnShowPriceList.setToolTipText(res.getString("btnShowPriceList_ToolTipText"));
		btnShowPriceList.setTABTraverseable(false);
		btnShowPriceList.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/generalpricelist4.gif"));
		btnShowPriceList.addActionListener(new ActionListener(){
            @Override
			public void actionPerformed(ActionEvent e) {
				actionShowPriceList();
            }
		});
		btnShowPriceList.setEnabled(false);

		if (isUseMasterAccManagement()) {
			btnShowContract=new JABSButton(true);
	        btnShowContract.setText(res.getString("btnShowContract_Text"));
			btnShowContract.setToolTipText(res.getString("btnShowContract_ToolTipText"));
			btnShowContract.setTABTraverseable(false);
			btnShowContract.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/contract4.gif"));
			btnShowContract.addActionListener(new ActionListener() {
	            @Override
				public void actionPerformed(ActionEvent e) {
					actionShowContract();
	            }
		    });
			btnShowContract.setEnabled(false);
		}

        ArrayList listToolBar=new ArrayList();
		if (originalToolbar!=null && originalToolbar.size()>0){
			listToolBar.addAll(originalToolbar);
		}
		listToolBar.add(btnShowPriceList);
		if (isUseMasterAccManagement()) {
			listToolBar.add(btnShowContract);
		}
		return listToolBar;
	}

	/**
	 * Delete is enabled only at access level 0 for an active customer. For a row inherited from
	 * the master account, delete is then switched off again. valueChanged calls this only when the
	 * module is absent, and dialogClosed calls it after each dialog.
	 */
	public void refreshBtn() {
		int rows = tableModel.getRowCount();
		btnDelete.setEnabled(getAccessLevel()==0 && isActiveCustomer());
		if (rows > 0)
			try {
				int[] selected = table.getSelectedRows();
				if (selected!=null && selected.length>0) {
					// The first selected view row is converted to a model row, because sorting can
					// reorder the view.
					ArrayList plpc = (ArrayList) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[0]));
					// Position 12 of a row list holds the inherited flag as a Boolean, the same
					// position populate reads.
					if (isInheritMA && (plpc != null) && (plpc.size() > 11)) {
						Boolean inhertPL = (Boolean) (plpc.get(12));
						if (inhertPL.booleanValue())
							btnDelete.setEnabled(false);
					}
				}
			} catch (Exception ex) {
			    ExceptionHandler.handle(ex);
			}
	}

	/**
	 * refreshButtons runs last and sets the delete button again from its own result, so that value
	 * is the one that stays.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (!isUseMasterAccManagement()) {
			refreshBtn();
		}
		refreshButtons();
	}

	/**
	 * modifyEnabled stays true unless a list is selected, the access module is on, the setting is
	 * 1 and the user is not sysadmin. In that case the server decides, and a failure counts as
	 * false. For example, a user whose group lacks access to list 42 gets modify, delete and
	 * show-price-list disabled.
	 */
	private void refreshButtons() {
		long gplID = getGeneralPriceListIDFromSelectedRow();
		boolean modifyEnabled = true;
		if (gplID>0 && hasPriceListUserGroupAccess && ssPriceListMaintByUserGroup==1 && !ProxyAppServer.getInstance().getSysUserProfile().isSysadmin()) {
			try {
				long currentUserGrpId=ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID();
				modifyEnabled = ProxyAppServer.getInstance().getContractMgr().hasAccessForUserGroup(gplID ,currentUserGrpId);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				modifyEnabled = false;
			}
		}
		btnModify.setEnabled(modifyEnabled);
		btnDelete.setEnabled(modifyEnabled);

		btnShowPriceList.setEnabled(modifyEnabled && isAllowPriceLists() && gplID>0);
		// Falls back to the parent object when populate has not stored a customer yet.
		if (customer==null){
			customer = (Customer)getParentObject();
		}

		// Show-contract needs the contract permission, a contract id above 0, a known customer and
		// a contract usage of 1.
		if (isUseMasterAccManagement()) {
			long contractID = getContractIDFromSelectedRow();
			btnShowContract.setEnabled(isAllowContracts() && contractID>0 && customer !=null && customer.getContractUsage() == 1);
		}
	}

	/**
	 * @return the id of the general price list of the selected row
	*/
	private long getGeneralPriceListIDFromSelectedRow() {
		// Reads hidden model column 10. Both no selection and an empty cell give -1, and callers
		// treat any value of 0 or below as no list.
		int viewRow = getTable().getSelectedRow();
		if (viewRow<0){
			return -1;
		}
		int modelRow = table.convertViewRowToModelRow(viewRow);
		if (modelRow<0){
			return -1;
		}
		Long id=(Long)((ABSDefaultTableModel)tableModel).getValueAtForNotVisibleColumn(modelRow, 10);
		long gplID = (id!=null?id.longValue():-1);
		return gplID;
	}

	/**
	 * @return the id of the contract that is behind the price list
	*/
	private long getContractIDFromSelectedRow() {
		// Without the module this always gives -1, so refreshButtons and actionShowContract see no
		// contract. Otherwise it reads hidden column 11 in the same way as the price list id.
		if (!isUseMasterAccManagement()) {
			return -1;
		}
		int viewRow = getTable().getSelectedRow();
		if (viewRow<0){
			return -1;
		}
		int modelRow = table.convertViewRowToModelRow(viewRow);
		if (modelRow<0){
			return -1;
		}
		Long id=(Long)((ABSDefaultTableModel)tableModel).getValueAtForNotVisibleColumn(modelRow, 11);
		long contractID = (id!=null?id.longValue():-1);
		return contractID;
	}

	@Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog shares this panel's table model, so saved rows go straight into the table.
		return new PriceListPrioritiesDialog(getAccessLevel(), tableModel);
	}

	@Override
    public void deleteRecord(long id) throws Exception {
		// The record is loaded before it is deleted so that its general price list is still known
		// afterwards. The deletion happens whether or not the user later confirms passing it on.
		PriceListPerCustomer po=(PriceListPerCustomer)ProxyAppServer.getInstance().getContractMgr().genericLoad(id, PriceListPerCustomer.class);
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id, PriceListPerCustomer.class);
		if (isInheritCurrentMA && (po.getGeneralPriceList() != null)){
			try {
				// showConfirmDialog returns 0 for YES_OPTION. Only then does the background thread
				// pass the deletion on to the inheriting accounts, which keeps the UI responsive.
				if (0==JOptionPane.showConfirmDialog(getParentFrame(), res.getString("msgDeleteInheritMA")+"\n"+res.getString("msgDeleteInheritMAConfirm"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION)){
					new MyThread(po).start();
				}
			} catch (Exception e){
				ExceptionHandler.handle(e);
			}
		}
	}

	@Override
    protected IABSTableModel initTableModel() {
		return new PriceListPrioritiesTableModel(true);
	}

	@Override
    protected TableColumnModel initTableColumnModel() {
		// Only the six visible columns 0 to 5 are in the column model. The hidden columns 9 to 11
		// are read through getValueAtForNotVisibleColumn, and configureTable puts the custom
		// renderer on the same columns 0 to 5.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(5, 75));
		return tcm;
	}

	@Override
    protected void createAddToolPanel() {
		// The bundle is loaded here as well, since the checkbox label needs it.
		res = ABSResourceBundle.getBundle ("PriceListPerCustomer_Res");
		addToolPanel = new JPanel();
		cbOnlyShowActive= new JCheckBox (res.getString("Show_active_only"));
		cbOnlyShowActive.addItemListener(new MyItemListener());
		addToolPanel.add(cbOnlyShowActive);
	}

	@Override
    public boolean actionDestroy(boolean poolJPO) {
		// Disposes whichever of the lazily created dialogs exist before the inherited teardown
		// runs.
		if (dlgPriceList!=null)
			dlgPriceList.dispose();
		if (dlgContract!=null)
			dlgContract.dispose();
		if (dlgMissingPrices!=null)
			dlgMissingPrices.dispose();
		return super.actionDestroy(poolJPO);
	}

	private class MyItemListener implements ItemListener {
		/**
		 * Any check or uncheck reloads the rows for the current parent customer, and getCollection
		 * then sends the new flag.
		 */
		public void itemStateChanged(ItemEvent ie) {
			populate((Customer)getParentObject());
		}
	}

	@Override
	/**
	 * @return ArrayList of priceListPerCustomer
	 */
	public Collection getCollection(SelectionCriteria conditions) {
		// After the error is reported, null is returned instead of rows.
		try {
			return ProxyAppServer.getInstance().getContractMgr().getAllPriceListPerCustomers(conditions, cbOnlyShowActive.isSelected());
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return null;
		}
	}

	/**
	 * Both flags are reset first. When the module is present the method returns with both false,
	 * so the inheritance features apply only without it. Otherwise it reloads minimal customer
	 * info. For example, customer 7 whose master is 3, an inheriting account, gets isInheritMA.
	 * Customer 3, its own inheriting master, gets isInheritCurrentMA. The parameter is reassigned
	 * locally, so the customer field is untouched.
	 */
	public void isCustomerMA(Customer customer){
		isInheritMA = false;
		isInheritCurrentMA = false;
		if (isUseMasterAccManagement()) {
			return;
		}
		boolean isMasterAccInheritPriceList=false;
		boolean isInheritPriceList=false;
		if (customer != null && customer.getID() > 0){
			try {
				customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerMinimalInfo(customer.getID());
				isMasterAccInheritPriceList = customer.getMasterAccount() != null
						&& ProxyAppServer.getInstance().getCustomerMgr().isMasterAccountInheritPriceList(customer.getMasterAccount().getID());
				isInheritPriceList = ProxyAppServer.getInstance().getCustomerMgr().isMasterAccountInheritPriceList(customer.getID());
			} catch (Exception e){ ExceptionHandler.handle(e); }
			if (customer != null && customer.getMasterAccount() != null){
				if (customer.getMasterAccount().getID() != customer.getID()
					&& isMasterAccInheritPriceList){
					isInheritMA = true;
				}
				if (customer.getMasterAccount().getID() == customer.getID()
					&& isInheritPriceList){
					isInheritCurrentMA = true;
				}
			}
		}
	}

    /**
     * Clears the rows, stores the customer, and loads rows filtered on customer_id. A null
     * customer leaves the table empty. The toolbar is refreshed afterwards, and the inherited
     * snapshot is rebuilt only when the last isCustomerMA call set isInheritMA.
     */
    protected void populate(Customer customer){
    	tableModel.removeAllRows();
    	this.customer=customer;
    	if (customer!=null){
			long customerID = customer.getID();
			SelectionCriteria sc=new SelectionCriteria();
			sc.addCondition("customer_id", 1, new Long(customerID), 9);
			populate(sc);
    	}
		refreshToolbar();
		if (isInheritMA){
			arrayInherited = new ArrayList(tableModel.getDataArray().size());
			Iterator it = tableModel.getDataArray().iterator();
			while (it.hasNext()) {
				ArrayList plpc = (ArrayList) it.next();
				// From each row list: position 0 is the record id, 1 the price type text (mapped
				// back through getPriceType), 2 the general price list code, 4 the priority and 12
				// the inherited flag. Lists of 11 entries or fewer are skipped.
				if ((plpc != null) && (plpc.size() > 11)) {
					PriceListPerCustomer pl = new PriceListPerCustomer(((Long) plpc.get(0)).longValue());
					Integer priority = (Integer)plpc.get(4);
					pl.setPriority(priority.shortValue());
					pl.setPriceType(getPriceType((String) plpc.get(1)));
					pl.setInheritMAPriceList(((Boolean) plpc.get(12)).booleanValue());
					GeneralPriceList gpl = new GeneralPriceList();
					gpl.setCode((String) plpc.get(2));
					pl.setGeneralPriceList(gpl);
					arrayInherited.add(pl);
				}
			}
		}
    }

    /**
     * Maps display text back to a numeric price type code: Wash 1, Rent 2, Sales 4, Weight 5,
     * Repair 6, Emblem 7, Insurance or EasyCare 9, SpecialSizeCharge 12. Any other text,
     * Replacement included, gives 0.
     */
    public short getPriceType(String strDescType){
		if (strDescType.equals(res.getString("Wash"))) {
			return 1;
		} else if (strDescType.equals(res.getString("Rent"))) {
			return 2;
		} else if (strDescType.equals(res.getString("Sales"))) {
			return 4;
		} else if (strDescType.equals(res.getString("Weight"))) {
			return 5;
		} else if (strDescType.equals(res.getString("Emblem"))) {
			return 7;
		} else if (strDescType.equals(res.getString("Repair"))) {
			return 6;
		} else if (strDescType.equals(res.getString("Insurance")) ||
			strDescType.equals(res.getString("EasyCare"))) {
			return 9;
		} else if (strDescType.equals(res.getString("SpecialSizeCharge"))) {
			return 12;
		} else {
			return 0;
		}
 	}

	/**
	 * The data-entry dialog behind add, modify and duplicate. Its JPriceListPriorities
	 * presentation object is configured further by openDialog after it opens.
	 */
	public class PriceListPrioritiesDialog extends JDataEntryDialog {
		public PriceListPrioritiesDialog (int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
	       	setTitleForm(res.getString("titlePrice_List"));
		}

        @Override
		protected JABSPresentationObject createPresentationObject() {
			return new JPriceListPriorities();
		}

		@Override
		public boolean saveCurrentRecord() {
			boolean b = super.saveCurrentRecord();
			return b;
		}
    }

	@Override
	public ArrayList getHeaderForPrint() {
		// One header row for printing, holding the parent customer's number and name.
		ArrayList header = new ArrayList();
		Customer cust = (Customer) getParentObject();
		header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), new Long(cust.getNumber()), cust.getName()));
		return header;
	}

	/**
	 * Also fills the customer field when it is empty. Activity is judged as of today's date.
	 */
	private boolean isActiveCustomer() {
		if (customer==null) {
			customer = (Customer) getParentObject();
		}
		return (customer != null) && customer.isActiveAlsoConsideringInactiveDate(new java.sql.Date(System.currentTimeMillis()));
	}

	@Override
	public void refreshToolbar() {
		super.refreshToolbar();
		// Each condition calls isActiveCustomer before customer.getID(). A missing customer makes
		// it false, so the short-circuit never dereferences null. An id of -1 keeps the buttons
		// off.
		btnAdd.setEnabled(getAccessLevel()==0 && isActiveCustomer() && customer.getID() > -1);
		btnDuplicate.setEnabled(getAccessLevel() == 0 &&
							 isActiveCustomer() && customer.getID() > -1);
		btnDelete.setEnabled(getAccessLevel() == 0 &&
							 isActiveCustomer() && customer.getID() > -1);
		// Inactive customers get the toolbar adjusted, with true passed in.
		adjustToolbarButtons(!isActiveCustomer());
	}

	@Override
	//This is overriden in order to enable the RepairPrices tab
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		//Search for an existing repair price in the table
		ArrayList data = tableModel.getDataArray();
		// Scans every row. The first row whose position 1 is the Repair text and whose position 3
		// is the Customer_specific text enables repair prices on the parent and stops. If no row
		// matches, they are disabled.
		if (data != null){
			Iterator it = data.iterator();
			while (it.hasNext()) {
				ArrayList row = (ArrayList) it.next();
				if (row.get(1).equals(res.getString("Repair")) && row.get(3).equals(res.getString("Customer_specific"))) {
					((JPriceListPerCustomer)getParentPresentationObject()).setAllowRepairPrices(true);
					return;
				}
			}
		}
		((JPriceListPerCustomer)getParentPresentationObject()).setAllowRepairPrices(false);
	}

	@Override
	public void dialogOpened() {
		super.dialogOpened();
		if (getParentPresentationObject()!=null){
			((PriceListPerCustomerForm)((PriceListPerCustomerForm)getParentPresentationObject().getParentDataEntryForm())).setCustomerSelectionEnabled(false,1);
		}
	}

	@Override
    public void dialogClosed() {
		super.dialogClosed();
		if (getParentPresentationObject()!=null){
			((PriceListPerCustomerForm)((PriceListPerCustomerForm)getParentPresentationObject().getParentDataEntryForm())).setCustomerSelectionEnabled(true,1);
		}
		if (!((PriceListPerCustomerForm)((PriceListPerCustomerForm)getParentPresentationObject().getParentDataEntryForm())).fromPLPC) {
		}
		refreshBtn();
		checkOpenMissingPricesDialog();
    }

    @Override
	protected boolean actionsBeforeDelete(Object obj) throws Exception {
		ArrayList row = (ArrayList) obj;
		if (row.get(2).toString().equals("")) {
			String type = row.get(1).toString();
			if (type.equals(res.getString("Wash")) &&
				existsCustomerSpecificPrice(1)) {
				JOptionPane.showMessageDialog(this, res.getString("msgThere_are_prices"));
				return false;
			}

			if (type.equals(res.getString("Rent")) &&
				existsCustomerSpecificPrice(2)) {
				JOptionPane.showMessageDialog(this, res.getString("msgThere_are_prices"));
				return false;
			}

			if (type.equals(res.getString("Replacement")) &&
				existsCustomerSpecificPrice(3)) {
				JOptionPane.showMessageDialog(this, res.getString("msgThere_are_prices"));
				return false;
			}

			if (type.equals(res.getString("Sales")) &&
				existsCustomerSpecificPrice(4)) {
				JOptionPane.showMessageDialog(this, res.getString("msgThere_are_prices"));
				return false;
			}

			if (type.equals(res.getString("Weight")) &&
				existsCustomerSpecificPrice(5)) {
				JOptionPane.showMessageDialog(this, res.getString("msgThere_are_prices"));
				return false;
			}

			if (type.equals(res.getString("Emblem")) &&
				((JPriceListPerCustomer)this.getParentPresentationObject()).emblemTemplateLinePriceTable.getTableModel().getRowCount() > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgThere_are_prices"));
				return false;
			}

			if (type.equals(res.getString("Repair")) &&
				existsCustomerSpecificPrice(6)) {
				JOptionPane.showMessageDialog(this, res.getString("msgThere_are_prices"));
				return false;
			}
		}
		return true;
	}

	/**
	 * With no customer, or an id of 0 or below, this answers true, so such a row is never deleted.
	 */
	private boolean existsCustomerSpecificPrice(int priceType) throws Exception {
		long customerId=-1;
		if (customer==null) {
			customer = (Customer) getParentObject();
		}
		if (customer!=null){
			customerId=customer.getID();
		}
		if (customerId<=0)
			return true;
		return ProxyAppServer.getInstance().getContractMgr().existsCustomerSpecificPrice(customerId, priceType);
	}

	@Override
	protected void openDialogFromExistingRow(int mode) throws Exception {
        if (!isUseMasterAccManagement()) {
			super.openDialogFromExistingRow(mode);
			return;
		}
		int row = table.getSelectedRow();
        if ((row >= 0) && (tableModel.getRowCount() > 0)) {
			cancelEditing();
            if (table.getSelectedRow() != row)
                table.setRowSelectionInterval(row, row);
			dlgDate = getEndDateFromColumn();
			dlgPriceType = getPriceTypeFromColumn();
			super.openDialogFromExistingRow(mode);
		} else {
            super.openDialogFromExistingRow(mode);
        }
	}

	/**
	 * State shared between openDialog, openDialogFromExistingRow and checkOpenMissingPricesDialog,
	 * recorded before a dialog opens and read after it closes.
	 */
	int dlgMode;
	int dlgOldNoOfRecords;
	int dlgPriceType;
	Date dlgDate;

	/**
	 * Mode 3 never opens anything. In mode 2, for a customer with contract usage 1, the dialog
	 * opens when the selected row's end date changed: null against a value, or two different
	 * dates. In every other mode it opens when the row count changed, so 4 rows before and 5 after
	 * opens it for the selected row's price type.
	 */
	private void checkOpenMissingPricesDialog() {
		if (dlgMode == 3)
			return;
		//detect new added record and check if we need to open missing prices dialog
		boolean openAdditionalDlg = false;
		dlgPriceType = getPriceTypeFromColumn();
		Date newDlgDate = null;
		if ((dlgMode == 2) && (((Customer)getParentObject()) != null) && (((Customer)getParentObject()).getContractUsage() == 1)) {
			newDlgDate = getEndDateFromColumn();
			if (((newDlgDate == null) && (dlgDate != null)) ||
				((newDlgDate != null) && (dlgDate == null)) ||
				((newDlgDate != null) && (dlgDate != null) && (ABSUtil.compareSQLDates(newDlgDate, dlgDate) != 0))
			   ) {
				openAdditionalDlg = true;
				// An empty end date or one equal to the maximum date starts missing prices from
				// today. Any other date starts from the following day, so an end date of 31 March
				// gives 1 April.
				if ((newDlgDate == null) || (ABSUtil.compareSQLDates(newDlgDate, ABSUtil.getABSMaxDate()) == 0)) {
					dlgDate = new java.sql.Date(System.currentTimeMillis()); // now
				} else {
					dlgDate = ABSUtil.getDatePlusDays(newDlgDate, 1);
				}
			}
		} else {
			int dlgNewNoOfRecords = table.getModel().getRowCount();
			openAdditionalDlg = (dlgNewNoOfRecords != dlgOldNoOfRecords);
		}
		if (openAdditionalDlg) {
			openMissingPricesDialog(dlgPriceType, dlgDate);
		}
	}
	int i=0;
	/**
	 * Only price types 2, 1 and 4 (Rent, Wash, Sales in getPriceType) open the dialog. It is
	 * created once and reused with fresh parameters. The finally block restores the cursor even on
	 * the early return for a missing customer.
	 */
	private void openMissingPricesDialog(int priceType, Date date) {
		if ((priceType != 2) &&
			(priceType != 1) &&
			(priceType != 4)) {
			return;
		}
i++;
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			cancelEditing();
			Customer customer = (Customer) getParentObject();
			if (customer == null) {
				return;
			}
			if (dlgMissingPrices == null) {
				dlgMissingPrices = new MissingPricesDialog(getParentFrame());
			}
			dlgMissingPrices.setParameters(customer, date, priceType);
			dlgMissingPrices.setVisible(true);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	@Override
	protected void openDialog(int mode) throws Exception {
		dlgMode = mode;
		dlgOldNoOfRecords = table.getModel().getRowCount();
		if (dataEntryDialog == null) {
			dataEntryDialog = createDataEntryDialog();
		}
        boolean custActive=isActiveCustomer();
        dataEntryDialog.setParentObject(getParentObject());
        dataEntryDialog.setAccessLevel(custActive?getAccessLevel():1);
        mode = custActive?mode:3;
		dataEntryDialog.actionOpen(mode, this, getParentPresentationObject());
		//set isInheritMA
		PriceListPrioritiesDialog priceDialog=(PriceListPrioritiesDialog)getDataEntryFormIC();
		if (priceDialog==null){
			return;
		}
		((JPriceListPriorities)priceDialog.getPresentationObject()).setIsInheritMA(isInheritCurrentMA);
		((JPriceListPriorities)priceDialog.getPresentationObject()).setIsInheritFromMA(isInheritMA);
		Customer customer=(Customer)getParentObject();
		// In mode 1, when inheriting from the master or in one of the two master-relation and use
		// combinations, radio option 1 is disabled and option 2 is forced.
		if (mode==1 &&
			(isInheritMA || (customer!=null && customer.getMasterAccountRelation() == 1 && customer.getUseMasterAccount() == 2) || (customer!=null && customer.getMasterAccount()!=null && customer.getMasterAccount().getMasterAccountRelation() == 1 && customer.getUseMasterAccount() == 3))
		   ) {
			((JPriceListPriorities)priceDialog.getPresentationObject()).rbGeneralPriceList.getRBButton(1).setEnabled(false);
			((JPriceListPriorities)priceDialog.getPresentationObject()).rbGeneralPriceList.getRBButton(2).setEnabled(true);
			((JPriceListPriorities)priceDialog.getPresentationObject()).rbGeneralPriceList.setSelectedValue(2);
		}
		// In mode 3 the priority and both dates are read-only. In mode 2 on an inherited row they
		// are also locked and the inherited label shown. That case is recognised by the delete
		// button, which refreshBtn switched off for such rows.
		boolean inqMode = (mode == 3);
		((JPriceListPriorities)priceDialog.getPresentationObject()).spPriority.setEnabled(!inqMode);
		((JPriceListPriorities)priceDialog.getPresentationObject()).dfDateActive.setEnabled(!inqMode);
		((JPriceListPriorities)priceDialog.getPresentationObject()).dfDateInactive.setEnabled(!inqMode);
		((JPriceListPriorities)priceDialog.getPresentationObject()).lblInherited.setVisible(false);
		if (!btnDelete.isEnabled() && mode==2 && isInheritMA) {
			((JPriceListPriorities)priceDialog.getPresentationObject()).spPriority.setEnabled(false);
			((JPriceListPriorities)priceDialog.getPresentationObject()).dfDateActive.setEnabled(false);
			((JPriceListPriorities)priceDialog.getPresentationObject()).dfDateInactive.setEnabled(false);
			((JPriceListPriorities)priceDialog.getPresentationObject()).lblInherited.setVisible(true);
		}
	}

	/**
	 * Finds the first snapshot entry with a general price list and matching price type code,
	 * priority and list code, and returns its inherited flag. With no match the answer is false.
	 */
	private boolean getIsInherit(String priceType, short priority, String codeGpl){
		short priceTypeVal = getPriceType(priceType);
		Iterator it = arrayInherited.iterator();
		while (it.hasNext()) {
			PriceListPerCustomer p = (PriceListPerCustomer)it.next();
			if ((p.getGeneralPriceList() != null) && (p.getPriceType() == priceTypeVal) && (p.getPriority() == priority) && (p.getGeneralPriceList().getCode().equals(codeGpl)))
				return p.isInheritMAPriceList();
		}
		return false;
	}

	@Override
	protected void configureTable() {
		for (int i = 0; i <= 5; i++)
			table.setCellRenderer(i, new MyColorCellRenderer());
	 }

	private class MyColorCellRenderer extends DefaultTableCellRenderer {
		private ABSResourceBundle res;

		public MyColorCellRenderer() {

		}

        @Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			JABSTable absTable = (JABSTable) table;
			try {
				ABSTableSorter tableSorter = (ABSTableSorter) absTable.getModel();
				absTable.convertColumnIndexToModel(col);
				Color color = Color.BLACK;
				setForeground(color);
				if (isInheritMA && (value != null)) {
					if  (getIsInherit((String)tableSorter.getValueAt(row , 0),
									((Integer)tableSorter.getValueAt(row , 3)).shortValue(),
									 (String)tableSorter.getValueAt(row , 1))) {
						color = Color.GRAY;
						setForeground(color);
					}
				}
			} catch (Exception ex) {
           		ExceptionHandler.handle(ex);
			}
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			return comp;
		}
	}

    /**
     * A missing list id disables the button and stops. Otherwise the previous dialog is disposed
     * and a read-only dialog is built for the selected row's price type, from hidden column 9.
     * Types 10 and 12 share the special charge dialog, and any other type shows nothing.
     */
    private void actionShowPriceList() {
		long gplID = getGeneralPriceListIDFromSelectedRow();
		if (gplID <= 0){
			btnShowPriceList.setEnabled(false);
			return;
		}
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (dlgPriceList!=null) {
				dlgPriceList.dispose();
				dlgPriceList=null;
			}
			cancelEditing();

          	int pt = getPriceTypeFromColumn();
			switch(pt){
				case 1:
					dlgPriceList = new GPLDialogWash(1);
			       	dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListWash"));
					break;
				case 2:
					dlgPriceList = new GPLDialogRent(1);
			    	dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListRent"));
					break;
				case 3:
					dlgPriceList = new GPLDialogReplacement(1);
			       	dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListReplacement"));
					break;
				case 4:
					dlgPriceList = new GPLDialogSales(1);
			       	dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListSales"));
					break;
				case 5:
					dlgPriceList = new GPLDialogWeight(1);
			       	dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListWeight"));
					break;
				case 6:
					dlgPriceList = new GPLDialogRepair(1);
			       	dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListRepair"));
					break;
				case 7:
					dlgPriceList = new GPLDialogEmblem(1);
			       	dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListEmblem"));
					break;
				case 9:
					dlgPriceList = new GPLDialogInsurance(1);
			       	dlgPriceList.setTitleForm(hasEasyCare?res.getString("titleGeneral_Price_ListEasyCare"):res.getString("titleGeneral_Price_ListInsurance"));
					break;
				case 10:
					dlgPriceList = new GPLDialogSpecialCharge(1);
					dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListSpecialCharge"));
					break;
				case 12:
					dlgPriceList = new GPLDialogSpecialCharge(1);
					dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListSpecialCharge"));
					break;
				default:
					dlgPriceList = null;
			}
			if (dlgPriceList!=null){
	        	dlgPriceList.setMode(3);
	        	dlgPriceList.enableSaveExitButtons(true);
				GeneralPriceList gpl = (GeneralPriceList) dlgPriceList.loadObject(gplID);
				if (customer!=null){
					// load the full customer to get its chain
					try {
						customer = (Customer) ProxyAppServer.getInstance().getHelperMgr().genericLoad(customer.getID() , Customer.class);
					} catch (Exception e) {
						ExceptionHandler.addToLog(e.getMessage());
					}
					gpl.setChain(customer.getChain());
				}
				dlgPriceList.setObjectToShow(gpl);
				dlgPriceList.setVisible(true);
			}
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * The contract dialog is set up once, in mode 3 with title and buttons. On each call the
	 * selected contract is reloaded into it.
	 */
	private void actionShowContract(){
		if (!isUseMasterAccManagement()) {
			return;
		}
		long contractID = getContractIDFromSelectedRow();
		if (contractID <= 0){
			btnShowContract.setEnabled(false);
			return;
		}
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			cancelEditing();
			if (dlgContract==null){
				dlgContract=new CustomContractDialog(1);
				dlgContract.setTitleForm(res.getString("titleContract"));
				dlgContract.setMode(3);
				dlgContract.enableSaveExitButtons(true);
			}
			Contract c=(Contract)dlgContract.loadObject(contractID);
			dlgContract.setObjectToShow(c);
			dlgContract.setVisible(true);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * This and the GPL dialog classes below differ only in the price-type-specific presentation
	 * object they supply to the shared general price list dialog.
	 */
	private class GPLDialogWash extends CustomGeneralPriceListDialog {
		public GPLDialogWash (int accessLevel) throws Exception {
			super(accessLevel);
		}
        @Override
		protected JABSPresentationObject createPresentationObject(){
			return new JGeneralPriceListWash();
		}
    }

	private class GPLDialogRent extends CustomGeneralPriceListDialog {
		public GPLDialogRent (int accessLevel) throws Exception {
			super(accessLevel);
		}
        @Override
		protected JABSPresentationObject createPresentationObject(){
			return new JGeneralPriceListRent();
		}
    }

	private class GPLDialogReplacement extends CustomGeneralPriceListDialog {
		public GPLDialogReplacement (int accessLevel) throws Exception {
			super(accessLevel);
		}
        @Override
		protected JABSPresentationObject createPresentationObject(){
			return new JGeneralPriceListReplacement();
		}
    }

	private class GPLDialogSales extends CustomGeneralPriceListDialog {
		public GPLDialogSales (int accessLevel) throws Exception {
			super(accessLevel);
		}
        @Override
		protected JABSPresentationObject createPresentationObject(){
			return new JGeneralPriceListSales();
		}
    }

	private class GPLDialogRepair extends CustomGeneralPriceListDialog {
		public GPLDialogRepair (int accessLevel) throws Exception {
			super(accessLevel);
		}
        @Override
		protected JABSPresentationObject createPresentationObject(){
			return new JGeneralPriceListRepair();
		}
    }

	private class GPLDialogEmblem extends CustomGeneralPriceListDialog {
		public GPLDialogEmblem (int accessLevel) throws Exception {
			super(accessLevel);
		}
        @Override
		protected JABSPresentationObject createPresentationObject(){
			return new JGeneralPriceListEmblem();
		}
    }

	private class GPLDialogInsurance extends CustomGeneralPriceListDialog {
		public GPLDialogInsurance (int accessLevel) throws Exception {
			super(accessLevel);
		}
        @Override
		protected JABSPresentationObject createPresentationObject(){
			return new JGeneralPriceListInsurance();
		}
    }

	private class GPLDialogWeight extends CustomGeneralPriceListDialog {
		public GPLDialogWeight (int accessLevel) throws Exception {
			super(accessLevel);
		}
        @Override
		protected JABSPresentationObject createPresentationObject(){
			return new JGeneralPriceListWeight();
		}
    }

    private class GPLDialogSpecialCharge extends CustomGeneralPriceListDialog {
		public GPLDialogSpecialCharge (int accessLevel) throws Exception {
			super(accessLevel);
		}
        @Override
		protected JABSPresentationObject createPresentationObject(){
			return new JGeneralPriceListSpecialCharge();
		}
    }

	/**
	 * Reads hidden model column 9, giving -1 for no selection or an empty cell. It is the numeric
	 * code that getPriceType produces from text.
	 */
	private int getPriceTypeFromColumn() {
		int viewRow = getTable().getSelectedRow();
		if (viewRow<0){
			return -1;
		}
		int modelRow = table.convertViewRowToModelRow(viewRow);
		if (modelRow<0){
			return -1;
		}
		Integer id=(Integer)((ABSDefaultTableModel)tableModel).getValueAtForNotVisibleColumn(modelRow, 9);
		int pt = (id!=null?id.intValue():-1);
		return pt;
	}

	/**
	 * Reads the end date from visible model column 5, or null when nothing is selected.
	 */
	private java.sql.Date getEndDateFromColumn() {
		int viewRow = getTable().getSelectedRow();
		if (viewRow<0){
			return null;
		}
		int modelRow = table.convertViewRowToModelRow(viewRow);
		if (modelRow<0){
			return null;
		}
		return (java.sql.Date)((ABSDefaultTableModel)tableModel).getValueAt(modelRow, 5);
	}

	/**
	 * Reads the start date from visible model column 4, or null when nothing is selected.
	 */
	private java.sql.Date getStartDateFromColumn() {
		int viewRow = getTable().getSelectedRow();
		if (viewRow<0){
			return null;
		}
		int modelRow = table.convertViewRowToModelRow(viewRow);
		if (modelRow<0){
			return null;
		}
		return (java.sql.Date)((ABSDefaultTableModel)tableModel).getValueAt(modelRow, 4);
	}

	/**
	 * Passes the deleted price list of the master account on to the inheriting accounts, showing a progress dialog.
	 */
	private class MyThread extends Thread implements ABSProcessListener{
       	private ABSResourceBundle res = ABSResourceBundle.getBundle ("PriceListPerCustomer_Res");
       	PriceListPerCustomer plpc;
        private JGenerationProgress progressDlg;

        /**
         * Runs on the calling thread before start(). It shows the progress dialog at once,
         * attaches a callback object named after this thread's hash code, and starts a
         * CallbackThread that feeds server progress into the dialog.
         */
        MyThread (PriceListPerCustomer plpc) throws RemoteException {
        	this.plpc=plpc;
        	progressDlg = new JGenerationProgress("", false, true,true);
            progressDlg.setSize(600, 300);
		    progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);
			progressDlg.setTitle(res.getString("progressDlg_Title"));
			CallbackObject callbackObj=new CallbackObject(""+hashCode());
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread=new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
        }

        public void processFinished() {

        }

        public void processStarted() {

        }

        @Override
		public void run(){
            try {
               	res = ABSResourceBundle.getBundle ("PriceListPerCustomer_Res");
               	ProxyAppServer.getInstance().getContractMgr().inheritPriceListMA(progressDlg.getCallbackObject(), false, false, true, null, plpc);
            } catch (ProcessCancelledException e) {
            } catch (Exception ex) {
		        ex.printStackTrace();
                progressDlg.dispose();
           		ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_perform"));
			}
        }
	}

	/**
	 * Called once from the constructor. Each value is read separately, and a failure falls back to
	 * false or 0. An EasyCare failure is only logged, while the other two show the error.
	 */
	private void loadModulesAndSystemSettings(){
		{
			try {
				hasEasyCare= ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, "Cannot check module EASYCARE");
				hasEasyCare=false;
			}
		}

	   	try {
			hasPriceListUserGroupAccess= ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICELISTUSERGROUPACCESS");
    	}catch(Exception ex){
    		ExceptionHandler.handle(ex);
    		hasPriceListUserGroupAccess=false;
    	}

		try {
			ssPriceListMaintByUserGroup=  ProxyAppServer.getInstance().getIntegerSettingValue("PRICELISTMAINTBYUSERGROUP");
	   	}catch(Exception ex){
	   		ExceptionHandler.handle(ex);
	   		ssPriceListMaintByUserGroup=0;
	   	}

	}
}
