/*
 * Swing screen that picks a garment customer, can narrow the view to one wearer, and shows two
 * tabs: the customer's wearers and their inventory. Picking a customer fires
 * CustomerActionListener, which calls actionCustomerSelected to load the customer, set the
 * read-only check boxes and clear both tables, and then afterSelectingCustomer to refresh the
 * visible table's toolbar. Tables are filled lazily. The populate flags are reset on every
 * customer or wearer change, and the next focus or tab switch fills the table through
 * wearerTableFocusGained or inventoryTableFocusGained. prevCustomerID and prevWearerID drop repeat
 * events for the same selection, and a static cache holds the last loaded customer for all
 * instances.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SystemSettingValue;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Screen showing the wearers and the wearers inventory of a customer.
 */
public class JWearers extends JABSPresentationObject {
	/**
	 * Created in initialize, so it is null until the layout has been built.
	 */
	transient ABSResourceBundle res;

	protected JLabel lblCustomer;
	protected JABSCustomerSearchField srfCustomer;
	private JABSCheckBox cbChargeResValue;
	protected JABSCheckBox cbLockerManagement;

	protected JLabel lblOnlyWearer;
	protected JABSWearerEmploymentSearchField srfWearer;

	protected JTabbedPane mainPanel;
	protected WearersTable wearerTable;
	protected WearersInventoryTable inventoryTable;

	/**
	 * Lazy-fill flags. False means the table is filled on its next focus. Each is set true once
	 * filled and reset to false whenever the customer or wearer selection changes or a customer
	 * load fails.
	 */
	protected boolean populateWearerTable = false, populateInventoryTable = false;
	/**
	 * Static switch read by initialize to choose between two table constructors. Because it is
	 * static, a change applies to every instance built afterwards.
	 */
	public static boolean master=true;

	/**
	 * Injected from a system setting. When true, initialize builds srfWearer, and the code here
	 * dereferences srfWearer under this flag without a null check.
	 */
	@SystemSettingValue(settingCode = "SHOWWEARERFILTER")
	protected boolean showWearerFilter;
	/**
	 * Makes the first actionCustomerSelected call skip the same-customer early return, so the
	 * first selection is always processed even if its ID matches the blank Customer set in the
	 * constructor.
	 */
	private boolean firstTime;
	/**
	 * Taken once at construction and compared against the customer's inactive date when a customer
	 * is loaded.
	 */
	private Date today = new Date(System.currentTimeMillis());
	/**
	 * Access level given to both tables, except for customers with isDisplayInactive, which get
	 * level 1 instead.
	 */
	private int defaultAccessLevel = 0;
	/**
	 * Static cache behind getCustomerInfo, shared by every instance of the screen.
	 */
	private static Customer lastLoadedCust = null;
	/**
	 * -1 stands for no selection. Both values are compared by the listeners to ignore repeated
	 * events.
	 */
	long prevCustomerID = -1;
	long prevWearerID = -1;
	String previousCustomerText ="";
	/**
	 * Both are set only in actionCustomerSelected and only when hasWEARERSERVICE is true.
	 */
	public boolean isMUACustomerAllow;
	public int customerWelcomeMethod;
	private Map<String, String> custstomerMUASettings = new HashMap<String, String>();

	/**
	 * Listeners are kept in fields so actionDestroy can unregister exactly the instances added in
	 * initialize.
	 */
	private transient CustomerKeyListener customerKeyListener;
	private transient CustomerActionListener customerActionListener;
	private transient WearerTableFocusAdapter wearerTableFocusAdapter;
	private transient InventoryFocusAdapter inventoryFocusAdapter;
	private transient WearerActiveActionListener wearerActiveActionListener;

	/**
	 * Set by loadSystemSettings and used to gate the per-customer MUA lookup.
	 */
	boolean hasWEARERSERVICE;
	
	public JWearers() {
		this(0);
	}

	/**
	 * The null checks cover components not yet created. defaultAccessLevel is applied again
	 * whenever a table is filled.
	 */
	public JWearers(int accessMode) {
		super();
		firstTime = true;
		Customer cust = new Customer();
		setCurrentObject(cust);
		if (srfWearer != null)
			srfWearer.setEnabled(false);
		defaultAccessLevel = accessMode;
		if (wearerTable != null)
			wearerTable.setAccessLevel(accessMode);
		if (inventoryTable != null)
			inventoryTable.setAccessLevel(accessMode);
	}

	/**
	 * Runs after injection and asks the app server whether the current business unit's plant has
	 * the WEARERSERVICE module. On any error the flag keeps its default false and the error is
	 * reported.
	 */
	@PostConstruct
	public void loadSystemSettings(){
		try{
			hasWEARERSERVICE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WEARERSERVICE");
		} catch(Exception ex) {
			ExceptionHandler.handle(ex,res.getString("Default_values"));
		}
	}

	
	protected void mapObjectToScreen(PersistentObject po) {
		Customer customer = (Customer) po;

	}

	protected void mapScreenToObject(PersistentObject po) {
		Customer customer = (Customer) po;

	}

	public PersistentObject load(long oID) {
		return null;
	}

	public void store() {
	}

	public void create() {
	}

	public void remove() {
	}

	public boolean isSomethingChanged() {
		return false;
	}

	/**
	 * Restricts the customer search to the default and current business unit and to garment
	 * customers, makes a value required, and leaves inactive customers searchable.
	 */
	protected void buFilter() {
		srfCustomer.setFilterForDefaultBU(true);
		srfCustomer.setFilterForBusinessUnit(true);
		srfCustomer.setNotNull(true);
		srfCustomer.setFilterForActive(false);
		srfCustomer.setFilterForGarmentCustomers(true);
		srfCustomer.setSearchForQualityGrade(true);
	}

	/**
	 * Builds a north grid with the customer field, two read-only flag boxes and, when enabled, the
	 * wearer filter in row 2. The center is a tabbed pane with wearers at index 0 and inventory at
	 * index 1; the rest of the class relies on index 0 being the wearers tab.
	 */
	protected void initialize() {
		res = ABSResourceBundle.getBundle("Wearer_Res");
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		ABSGridBagPanel northPanel = new ABSGridBagPanel();

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text1"));
		northPanel.addComponent(lblCustomer, 1, 1);

		srfCustomer = new JABSCustomerSearchField();
		buFilter();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		customerActionListener = new CustomerActionListener();
		srfCustomer.addActionListener(customerActionListener);
		customerKeyListener = new CustomerKeyListener();
		srfCustomer.getEditor().getEditorComponent()
				.addKeyListener(customerKeyListener);

		srfCustomer.setShowInstructions(true, getParentFrame(), true,
				"Wearer");
		srfCustomer.setChangeBackgroundColorOnInactive(true);

		lblCustomer.setLabelFor(srfCustomer);
		northPanel.addComponent(srfCustomer, 1, 2);

		// DisabledCheckBox ignores setEnabled(true), so these boxes only display the customer's
		// locker-management and residual-value flags.
		cbLockerManagement = new DisabledCheckBox();
		cbLockerManagement.setText(res.getString("cbLockerManagement"));
		cbLockerManagement.setEnabled(false);
		northPanel.addComponent(cbLockerManagement, 1, 3);
		
		cbChargeResValue = new DisabledCheckBox();
		cbChargeResValue.setEnabled(false);
		cbChargeResValue.setText(res.getString("lblChargeResValue"));
		northPanel.addComponent(cbChargeResValue, 2, 3);

		if (showWearerFilter) {
			lblOnlyWearer = new JLabel();
			lblOnlyWearer.setText(res.getString("lblOnlyWearer"));
			srfWearer = new JABSWearerEmploymentSearchField();
			srfWearer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
			srfWearer.addActionListener(ev -> actionWearerSelected());
			northPanel.addComponent(lblOnlyWearer, 2, 1);
			northPanel.addComponent(srfWearer, 2, 2);
		}

		JPanel wearersPanel = new JPanel();
		wearersPanel.setLayout(new BorderLayout());
		if(master)
			wearerTable = new WearersTable(this);
		else
			wearerTable = new WearersTable(this,111);
		
		wearerTableFocusAdapter = new WearerTableFocusAdapter();
		wearerTable.getTable().addFocusListener(wearerTableFocusAdapter);
		wearersPanel.add(wearerTable, BorderLayout.CENTER);

		JPanel inventoryPanel = new JPanel();
		inventoryPanel.setLayout(new BorderLayout());
		if(master)
			inventoryTable = 
				new WearersInventoryTable(this, 118);
		else
			inventoryTable = 
				new WearersInventoryTable(this, 102);
		inventoryFocusAdapter = new InventoryFocusAdapter();
		inventoryTable.getTable().addFocusListener(inventoryFocusAdapter);

		inventoryPanel.add(inventoryTable, BorderLayout.CENTER);
		wearerActiveActionListener = new WearerActiveActionListener();
		wearerTable.cbOnlyShowActive.addActionListener(wearerActiveActionListener);
		
		mainPanel = new JTabbedPane();
		
		mainPanel.addTab(res.getString("Wearers1"), wearersPanel);
		mainPanel.addTab( res.getString("Wearers_Inventory"),inventoryPanel);

		// Each tab switch calls the matching focus-gained method directly, so the newly shown
		// table is filled even if requestFocus delivers no focus event.
		mainPanel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (mainPanel.getSelectedIndex() == 0) { //Wearers Table is selected
					wearerTable.requestFocus();
					wearerTableFocusGained();
					wearerTable.displayCounter();
				} else {
					inventoryTable.requestFocus();
					inventoryTableFocusGained();
					inventoryTable.displayCounter();
				}
			}
		});

		JPanel northPanel2 = new JPanel(new BorderLayout());
		
		northPanel2.add(northPanel, BorderLayout.WEST);

		panel.add(northPanel2,BorderLayout.NORTH);
		panel.add(mainPanel,BorderLayout.CENTER);
		
		// invisible dummy text field
		JTextField txtDummy = new JTextField();
		txtDummy.setPreferredSize(new Dimension(0, 0));
		add(txtDummy, BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
	}

	/**
	 * Keeps the wearer filter disabled whichever way the whole screen is toggled.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (showWearerFilter)
			srfWearer.setEnabled(false);

	}

	protected void jbInit() {
		initialize();
	}

	/**
	 * Populates the wearer table if it is not populated yet and refreshes
	 * its toolbar.
	 */
	protected void wearerTableFocusGained() {
		// The first call after a reset fills the table. It passes the customer ID and
		// display-inactive flag, the access level (1 for display-inactive customers, otherwise the
		// default), and the filter wearer's number or -1 when no wearer filter applies. The
		// toolbar refresh below runs on every call.
		if (!populateWearerTable) {
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			this.populateWearerTable = true;
			if(getCurrentObject()!=null){
				wearerTable.setCustomerID(getCurrentObject().getID(),((Customer)getCurrentObject()).isDisplayInactive());
				wearerTable.setCustomer((Customer)getCurrentObject());
				wearerTable.setParentObject(getCurrentObject());
				wearerTable.setAccessLevel(((Customer)getCurrentObject()).isDisplayInactive()?1:defaultAccessLevel);
			}
			if (showWearerFilter
					&& srfWearer.getPersistentObject() != null)
				wearerTable
						.setWearerNr(((WearerEmployment) srfWearer
								.getPersistentObject()).getWearer().getWearerNumber());
			else
				wearerTable.setWearerNr(-1);
			wearerTable.populateLastSelectionCriteria();
		

			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		if (wearerTable != null && getCurrentObject() != null){
			wearerTable.adjustToolbarButtons(((Customer) getCurrentObject())
				.isDisplayInactive());
			wearerTable.refreshToolbar();
			wearerTable.refreshLoadAllBtn();
		}
	}

	/**
	 * Populate inventoryTable if the tab is selected.
	 */
	protected void inventoryTableFocusGained() {
		// Unlike the wearer table, this fills even without a current object, passing customer ID
		// -1, display-inactive false and a null customer.
		if (!populateInventoryTable) {
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			this.populateInventoryTable = true;
				inventoryTable
						.setCustomerID(getCurrentObject() != null ? getCurrentObject()
								.getID() : -1L,
								getCurrentObject() != null ? 
								((Customer) getCurrentObject())
										.isDisplayInactive() : false);
				
				inventoryTable.setCustomer((Customer)getCurrentObject());
				inventoryTable.setParentObject(getCurrentObject());
				inventoryTable
						.setAccessLevel(getCurrentObject() != null
								&& ((Customer) getCurrentObject())
										.isDisplayInactive() ? 1
								: defaultAccessLevel);
			
			if (showWearerFilter
					&& srfWearer.getPersistentObject() != null)
				inventoryTable
						.setWearerNr(((WearerEmployment) srfWearer
								.getPersistentObject()).getWearer().getWearerNumber());
			else
				inventoryTable.setWearerNr(-1);
			inventoryTable.populateLastSelectionCriteria();

			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Sets the Customer-field to not editable, selects the wearers tab and
	 * handles the selected customer without reloading it.
	 */
	protected void actionSetCustomer() {
		// Passes false so the customer already held by the search field becomes current without a
		// server reload.
		this.srfCustomer.setEnabled(false);
		if (mainPanel.getSelectedIndex() != 0) //Wearers Table is not selected
			mainPanel.setSelectedIndex(0);
		this.actionCustomerSelected(false);

		if (showWearerFilter) {
			srfWearer.setEnabled(false);
			this.actionWearerSelected();
		}
	}

	/**
	 * Selects the row of the given WearerEmployment in the wearer table and
	 * opens its dialog.
	 * @param wearerEmplID long
	 */
	protected void actionSetWearerEmployment(long wearerEmplID) {
		// The model index is converted to a view index because the table view can order rows
		// differently from the model. The row is selected and the dialog opened only when a view
		// row above -1 results.
		int newRow = wearerTable.getTableModel().getIndexOf(wearerEmplID);
			
		newRow = wearerTable.getTable().convertModelRowToViewRow(newRow);	
		if (newRow > -1)
			wearerTable.getTable().setRowSelectionInterval(newRow, newRow);
		try {
			if(newRow > -1) {
				wearerTable.openDialog(2);
				wearerTable.parentTabSelected();
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e, "Could not open the Wearer dialog!");
		}
	}

	/**
	 * ActionListener for srfCustomer.
	 */
	public void actionCustomerSelected(boolean loadCustomer) {
		// Syncs the wearer filter and flag boxes with the search field, makes the selected
		// customer current and, when loadCustomer is true, reloads it in full through
		// getCustomerInfo. It then fetches the MUA settings, clears both tables and moves focus.
		Customer srfCustomerSelected = (Customer) srfCustomer.getSelectedCustomer(); 

		if (srfWearer != null) {
			srfWearer.setEnabled(srfCustomerSelected != null );
			srfWearer.setCustomerToFilterFor(srfCustomerSelected);
		}

		if (srfCustomerSelected == null ) {
			cbLockerManagement.setSelected(false);
			cbChargeResValue.setSelected(false);
		}

		// After the first call, reselecting the customer that is already current returns here,
		// before any reload or table clearing.
		if (!firstTime) {
			if (srfCustomerSelected != null && this.currentObject != null && this.currentObject
					.getID() == srfCustomerSelected.getID()) {
				return;
			}
		} else {
			this.firstTime = false;
		}
		setCurrentObject(srfCustomerSelected);

		if(loadCustomer) {
			try{
				if (srfCustomerSelected!=null){
					Customer loadedCustomer = getCustomerInfo(srfCustomerSelected.getID());
					srfCustomer.setPersistentObject(loadedCustomer);

					srfCustomer.resetPreviousCustomer();
					setCurrentObject(loadedCustomer);

					// Warns if the loaded customer is inactive or its inactive date compares
					// before today, but still shows the customer.
					if(loadedCustomer!=null&&(!loadedCustomer.isActive()||ABSUtil.compareSQLDates(loadedCustomer.getDateInactive(), today)<0))
						JOptionPane.showMessageDialog(this,
								res.getString("msgCustInactive"),
								res.getString("Warning"),
								JOptionPane.WARNING_MESSAGE);
					
					inventoryTable
						.setCustomerID(loadedCustomer.getID(),loadedCustomer.isDisplayInactive());
					wearerTable
						.setCustomerID(loadedCustomer.getID(),loadedCustomer.isDisplayInactive());
					cbChargeResValue.setSelected(loadedCustomer.isChargeResidualValue());
				}
				else{
					// With no customer selected the static cache is dropped, so the next
					// getCustomerInfo call fetches from the server.
					lastLoadedCust = null;
				}
			} catch (Exception ex) {
				// On a load failure prevCustomerID is reset so picking the same customer again
				// retriggers a load. The method returns early, skipping the MUA lookup and the
				// focus move.
				ExceptionHandler.handle(ex, "Could not load the customer!");
				prevCustomerID = -1;
				setCurrentObject(null);
				inventoryTable.clearTable();
				wearerTable.clearTable();
				populateInventoryTable = populateWearerTable = false;
				return;
			}
		}

		if(srfCustomerSelected != null){
			cbLockerManagement.setSelected(srfCustomerSelected.isLockerManagement());
		} else {
			cbLockerManagement.setSelected(false);
		}

		if (hasWEARERSERVICE && srfCustomerSelected != null) {
			// Reset before the lookup so a failed lookup leaves false and 0 instead of the
			// previous customer's values. For example, if customer A had welcome method 3 and B's
			// lookup throws, the value becomes 0.
			isMUACustomerAllow = false;
			this.customerWelcomeMethod = 0;
			try {
				// The MUA flag is "Y" only for an exact match of the CUSTOMEREXTRAINFO value.
				// WELCOMEMETHOD must parse as an integer; if it is missing, the value stays at
				// its default. Errors are only logged.
				isMUACustomerAllow = "Y".equals((String) ProxyAppServer.getInstance()
						.getHelperMgr()
						.getObjectByCode(
								"CUSTOMEREXTRAINFO",
								"MYUNIFORMASSISTALLOW",
								1,
								new String[] { "CUSTOMER_ID" },
								new Long[] { srfCustomerSelected.getID() }));
				custstomerMUASettings = ProxyAppServer.getInstance().getAppServerMgr()
				.getSettingsForCustomer(srfCustomerSelected.getID());
				String customerWelcomeMethod = custstomerMUASettings.get("WELCOMEMETHOD");
				if (customerWelcomeMethod != null)
					this.customerWelcomeMethod = Integer.parseInt(customerWelcomeMethod);
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "");
			}
		}

		// Emptying the tables and resetting both flags makes the next focus refill them for the
		// new customer.
		inventoryTable.clearTable();
		wearerTable.clearTable();
		populateInventoryTable = populateWearerTable = false;
		// Without the filter, focusing the visible table fills it at once. With the filter, the
		// wearer choice is cleared and focus goes to the wearer field so the user can narrow the
		// view first.
		if (!showWearerFilter)
			setFocusOnTable();
		else {
			srfWearer.setPersistentObject(null);
			if(srfCustomerSelected!= null)
				srfWearer.getEditor().getEditorComponent().requestFocus();
		}
	}
	
	/**
	 * Refreshes toolbar and customer only for the table on the visible tab; the other table is
	 * updated when its tab is filled.
	 */
	public void afterSelectingCustomer(Customer customer){
		if (mainPanel.getSelectedIndex() == 0) {
			if (wearerTable != null && getObject() != null){
				wearerTable.adjustToolbarButtons(((Customer) getObject())
						.isDisplayInactive());
				wearerTable.refreshToolbar();
				wearerTable.setCustomer(customer);
			}
		} else {
			if (inventoryTable != null && getObject() != null){
				inventoryTable.adjustToolbarButtons(((Customer) getObject())
						.isDisplayInactive());
				inventoryTable.refreshToolbar();
			inventoryTable.setCustomer(customer);
			}
		}
	}

	/**
	 * ActionListener for srfWearer
	 */
	public void actionWearerSelected() {
		WearerEmployment we = ((WearerEmployment) srfWearer
				.getPersistentObject());
		// Same de-duplication as the customer listener: the same wearer again, or a repeated empty
		// selection, is ignored.
		if(we!=null&&we.getID()==prevWearerID)
			return;
		if(we==null&&prevWearerID==-1)
			return;
		prevWearerID = we!=null?we.getID():-1;
		// The new ID is already recorded here, so while focus sits on the option pane the tables
		// are not cleared, and a repeat event for the same wearer is ignored afterwards too.
		if (srfWearer.isFocusOnOptionPane())
			return;
		inventoryTable.clearTable();
		wearerTable.clearTable();
		populateInventoryTable = populateWearerTable = false;
		setFocusOnTable();
	}

	/**
	 * Sets the focus on the inventoryTable if the inventoryPancel is active or
	 * on the wearersTable if theWearersPanel is active.
	 */
	protected void setFocusOnTable() {
		// Calls the focus-gained method directly after grabFocus so the table fills without
		// waiting for a focus event.
		if (mainPanel.getSelectedIndex() == 0) //Wearers Table is selected
			{
			wearerTable.grabFocus();
			this.wearerTableFocusGained();
			} else {
			inventoryTable.grabFocus();
			this.inventoryTableFocusGained();
			}
	}
	
	/**
	 * Fetches from the server only when the cache is empty or holds another ID, and only for a
	 * positive ID. For example, with customer 42 cached, a call for 42 makes no server call, a
	 * call for 7 fetches 7, and a call for 0 returns the cached 42 unchanged.
	 */
	public static Customer getCustomerInfo(long custID) throws Exception {
		if ((lastLoadedCust == null || lastLoadedCust.getID() != custID) && custID > 0 )
			lastLoadedCust = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(custID, true);
		
		return lastLoadedCust;
	}

	@Override
	protected boolean validateObject() {
		setSomethingChanged(false);
		return true;
	}

	public void setDefaultAccessLevel(int defaultAccessLevel) {
		this.defaultAccessLevel = defaultAccessLevel;
	}

	@Override
	public void actionDestroy() {
		if(srfCustomer != null) {
			if(customerKeyListener != null)
				srfCustomer.getEditor().getEditorComponent().removeKeyListener(customerKeyListener);
			if(customerActionListener != null)
				srfCustomer.removeActionListener(customerActionListener);
		}
		if(wearerTable != null) {
			if(wearerActiveActionListener != null && wearerTable.cbOnlyShowActive != null)
				wearerTable.cbOnlyShowActive.removeActionListener(wearerActiveActionListener);
			if(wearerTableFocusAdapter != null && wearerTable.getTable() != null)
				wearerTable.getTable().removeFocusListener(wearerTableFocusAdapter);
		}
		if(inventoryFocusAdapter != null && inventoryTable != null && inventoryTable.getTable() != null)
			inventoryTable.getTable().removeFocusListener(inventoryFocusAdapter);
		super.actionDestroy();
	}

	private class CustomerKeyListener implements KeyListener {

		public void keyTyped(KeyEvent e) {
			// Typing a digit in the customer editor disables the wearer table's header buttons.
			// Other keys have no effect here.
			if (e.getKeyChar() >= '0' && e.getKeyChar() <= '9') {
				wearerTable.setEnabledHeaderButtons(false);
			}

		}

		public void keyPressed(KeyEvent e) {
		}

		public void keyReleased(KeyEvent e) {
		}
	}

	private class CustomerActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Customer customer = (Customer) srfCustomer.getPersistentObject();
			// For example, picking customer 42 twice runs the load once. After a load error
			// prevCustomerID is -1, so 42 loads again.
			if(customer!=null&&customer.getID()==prevCustomerID)
				return;
			if(customer==null&&prevCustomerID==-1)
				return;
			prevCustomerID = customer!=null?customer.getID():-1;
				// The load must finish first because afterSelectingCustomer reads the object it
				// sets.
				actionCustomerSelected(true);
				afterSelectingCustomer(customer);
		}
	}

	private class WearerTableFocusAdapter extends FocusAdapter {
		public void focusGained(FocusEvent e) {
			wearerTableFocusGained();
		}
	}

	private class InventoryFocusAdapter extends FocusAdapter {
		public void focusGained(FocusEvent e) {
			inventoryTableFocusGained();
		}
	}
	
	private class WearerActiveActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Reloads the wearer table for the new only-active setting and makes the wearer search
			// follow the same setting.
			wearerTable.actionCheckAllRecords();
			
			if(srfWearer!=null)
				srfWearer.setFilterForActive(wearerTable.cbOnlyShowActive.isSelected());
		}
	}
	
	// check box that always stays disabled
	private class DisabledCheckBox extends JABSCheckBox {
		@Override
		public void setEnabled(boolean b) {
			super.setEnabled(false);
		}
	}

	/**
	 * Both tables are dereferenced without checks, so this is only callable after initialize has
	 * built them.
	 */
	public void setOpenFromContract(boolean openFromContract) {
		this.wearerTable.setOpenFromContract(openFromContract);
		this.inventoryTable.setOpenFromContract(openFromContract);
	}
}
