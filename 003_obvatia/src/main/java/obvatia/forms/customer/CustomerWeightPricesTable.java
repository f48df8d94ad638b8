/*
 * Shows a customer's weight prices in an editable table panel and saves edited price and start
 * date back to the server. populate builds the selection criteria for the parent customer, and
 * getCollection loads every CustomerWeightPrice match. getCollection then keeps only
 * customer-specific rows when that box is ticked, or only the active row per group when "Show
 * active only" is ticked. Ticking either box reloads the table. Selecting a row enables buttons
 * that open the general price list or contract whose IDs sit in hidden model columns 9 and 10.
 * Module and permission answers are fetched once and cached in flag pairs. The constructor reads
 * res and setPriceEditor uses renderer, so createAddToolPanel or getButtonsToolBarOthers must set
 * res first, and configureTable must run before any populate.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.WeighingCategory;
import obvatia.models.customer.CustomerWeightPricesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSEditableTablePanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class CustomerWeightPricesTable extends JABSEditableTablePanel 
	implements ListSelectionListener {

	/**Resource bundle for this class*/
	ABSResourceBundle res;

	/**Renders the cells in the Price column*/
	AmountCellRenderer renderer;
	
	/** Shows whether the list should show only the active GeneralPrices records*/
	protected JCheckBox cbOnlyShowActive;
	
	/**
	 * Created only when the MASTERACCOUNTMANAGEMENT module is present and null otherwise, so each
	 * use is guarded by isUseMasterAccManagement().
	 */
	protected JCheckBox cbOnlyCustomerSpecific;
	
	/**
	 * Starts true and lets the customer-specific checkbox trigger a reload.
	 */
	private boolean shouldPopulate = true;

	private MyItemListener itemListener;
	
	/**
	 * Cached module answer; settingRead records that it has been fetched so the server is asked at
	 * most once.
	 */
	private boolean hasMASTERACCOUNTMANAGEMENT;
	private boolean settingRead;
	private JABSButton btnShowPriceList, btnShowContract;
	private CustomGeneralPriceListDialog dlgPriceList;
	private CustomContractDialog dlgContract;

	/**
	 * Cached permission for the contract dialog; contractSettingRead marks it as fetched.
	 */
	private boolean allowContract;
	private boolean contractSettingRead;
	
	public CustomerWeightPricesTable(JABSPresentationObject parentDataEntryForm) {
		super("", true, 96);

		setTitleFont(UIManager.getFont("FaddingLabel.font"));
		// res has no initializer, so it must already have been assigned by createAddToolPanel or
		// getButtonsToolBarOthers when this line runs.
		setTitle(res.getString("titlePrice_List_Weight"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		// The panel listens to its own row selection so valueChanged can enable or disable the two
		// detail buttons.
		table.getSelectionModel().addListSelectionListener(this);
	}

	/**
	 * Asks once whether the "Contract" dialog is defined for the user's group. On an exception it
	 * only logs, keeps the previous value (false at first) and still sets the flag, so a failed
	 * lookup is not retried.
	 */
	private boolean isAllowContracts () {
		if (!contractSettingRead) {
			try {
				allowContract = ProxyAppServer.getInstance().getApplicationAccessMgr().isDialogDefinedForUserGroup("Contract");
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "");
			}
			contractSettingRead = true;
		}
		return allowContract;
	}
	
	private boolean allowPriceLists;
	private boolean priceListSettingRead;

		/**
		 * Same one-time lookup as isAllowContracts, but for the "GeneralPriceList" dialog, which
		 * gates the price list button.
		 */
		private boolean isAllowPriceLists () {
			if (!priceListSettingRead) {
				try {
					allowPriceLists = ProxyAppServer.getInstance().getApplicationAccessMgr().isDialogDefinedForUserGroup("GeneralPriceList");
				} catch (Exception e) {
					ExceptionHandler.handleWithLogOnly(e, "");
				}
				priceListSettingRead = true;
			}
			return allowPriceLists;
		}
	
	/**
	 * Checks the module for the current business unit's plant code. Any failure counts as module
	 * absent and is cached like a real answer.
	 */
	private boolean isUseMasterAccManagement(){
		if ( !settingRead ){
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
	 * Creates the div panel that contains various tool components
	 * such as radio buttons or tool button. This method should be 
	 * rewriten in case the div panel shoud contain different 
	 * components.
	 */
	@Override
	protected void createAddToolPanel(){
		res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
		itemListener = new MyItemListener();
		addToolPanel = new JPanel();

		cbOnlyShowActive = new JCheckBox(res.getString("Show_active_only"));
		cbOnlyShowActive.addItemListener(itemListener);
		// The customer-specific checkbox exists only with the module. It is selected before its
		// listener is attached, so setting the default does not trigger a reload, and the first
		// load shows customer-specific rows only.
		if(isUseMasterAccManagement()) {
			cbOnlyCustomerSpecific = new JCheckBox(res.getString("cbOnlyCustomerSpecific"));
			cbOnlyCustomerSpecific.setSelected(true);
			cbOnlyCustomerSpecific.addItemListener(itemListener);
			addToolPanel.add(cbOnlyCustomerSpecific);
		}
		addToolPanel.add(cbOnlyShowActive);		
	}

	/**
	 * @see obvatia.swing.table.JABSTablePanel#getHeaderForPrint()
	 */
	@Override
	public ArrayList getHeaderForPrint() {

		ArrayList header = new ArrayList();
		Customer c = (Customer)getParentObject();

		// One header row with the customer's number and name. This requires a non-null parent
		// customer, since c is dereferenced here.
		header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), Long.valueOf(c.getNumber()), c.getName()));
		return header;
	}

	/**
	 * @see obvatia.swing.GeneralTablePanel#deleteRecord(long)
	 */
	@Override
	public void deleteRecord(long id) throws Exception {
	}

	/**
	 * @param products : list of type GeneralPrices and subtypes
	 * @return per weighing category and soil flag, the first price whose start date is not after the current date
	 */
	private ArrayList retrieveOnlyActive(ArrayList products) {

		// A null or empty list is returned as it is, without setting any flags.
		if (products == null || products.size() == 0)
			return products;

		ArrayList data = new ArrayList();

		// code and soil hold the category code and soil flag of the last row added to the result.
		// A row is compared only with that row, not with every earlier one.
		String code = "";
		String soil = "";
		Date currentDate = new Date(System.currentTimeMillis());

		GenericPrice gwp = null;
		CustomerWeightPrice cp = null;
		GeneralWeightPrice gp = null;
		WeighingCategory wg = null;
		String isSoil = "";

		for(Iterator it = products.iterator(); it.hasNext();) {

			gwp = (GenericPrice) it.next();
			if (gwp instanceof CustomerWeightPrice) {
				cp = (CustomerWeightPrice) gwp;
				gp = null;
				wg = cp.getWeighingCategPercustomer().getWeighingCategory();
				// The soil flag is turned into "Y" or "N" so the category and soil pair can be
				// compared as strings.
				isSoil = cp.isSoil() ? "Y" : "N";
			} else {
				cp = null;
				gp = (GeneralWeightPrice) gwp;
				wg = gp.getWeighingCategory();
				isSoil = gp.isSoil() ? "Y" : "N";
			}

			// Rows with the same category and soil must be consecutive in the input. If a group
			// reappears later in the list, it can contribute a second active row.
			if (!wg.getCode().equals(code) || !isSoil.equals(soil)) {
				// java.sql.Date.toString gives yyyy-mm-dd, so comparing the strings orders by
				// calendar day. A price starting today counts as already active.
				if (gwp.getStartDate().toString().compareTo(currentDate.toString()) <= 0) {
					data.add(gwp);
					code = wg.getCode();
					soil = isSoil;
					// The first row of a group that has started is flagged 'A'. code and soil
					// change only here, so future-dated rows before it leave the group open.
					gwp.setDbFlag('A');
				} else
					gwp.setDbFlag('B');
			} else {
				// Every further row of an already chosen group is flagged 'B'.
				gwp.setDbFlag('B');
			}
		}

		return data;
	}


	/**
	 * @see obvatia.swing.table.JABSTablePanel#getCollection(obvatia.util.SelectionCriteria)
	 */
	@Override
	public Collection getCollection(SelectionCriteria conditions) {
		// onlyCustSpecific stays false without the module because the checkbox does not exist
		// then.
		boolean onlyCustSpecific = false;
		try {
			ArrayList data;
			if(isUseMasterAccManagement()) {
				onlyCustSpecific = cbOnlyCustomerSpecific.isSelected();
			}
			data = (ArrayList) ProxyAppServer.getInstance().getContractMgr().genericGetAll(conditions, CustomerWeightPrice.class);
			if(onlyCustSpecific) {
				// retrieveOnlyCustomerSpecific turns an empty list into null, and
				// retrieveOnlyActive passes null through, so getCollection then returns null.
				data = retrieveOnlyCustomerSpecific(data);
			}
			// This runs even when "Show active only" is off, so the unfiltered rows returned still
			// carry their 'A'/'B' flags.
			ArrayList onlyActive = retrieveOnlyActive(data);
			if (!cbOnlyShowActive.isSelected())
				return data;
			else
				return onlyActive;
		} catch (Exception ex) {
			// On failure the error is handled here and null is returned instead of being thrown.
			ExceptionHandler.handle(ex);
		}

		return null;
	}

	/**
	 * Keeps only CustomerWeightPrice entries and drops general weight prices. Null or empty input
	 * gives null, not an empty list.
	 */
	private ArrayList retrieveOnlyCustomerSpecific(ArrayList data) {
		if (data == null || data.size() == 0) {
			return null;
		}
		ArrayList d2 = new ArrayList();
		Iterator it = data.iterator();
		GenericPrice p = null;
		while (it.hasNext()) {
			p = (GenericPrice) it.next();
			if(p instanceof CustomerWeightPrice){
				d2.add(p);
			}
		}
		return d2;
	}

	/**
	 * @see obvatia.swing.table.JABSTablePanel#populate()
	 */
	@Override
	public void populate() {

		Customer customer = (Customer)getParentObject();
		// Rows are cleared first, so with no parent customer the table stays empty.
		tableModel.removeAllRows();
		if (customer != null) {
			long customerID = customer.getID();

			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("customer", 
					1, Long.valueOf(customerID), 9);
			JABSPresentationObject parent = getParentPresentationObject();
			// Only when hosted in JPriceListPerCustomer are the product and contract-usage
			// conditions added to the customer condition.
			if(parent != null && parent instanceof JPriceListPerCustomer){
				sc.addCondition("showOnlyProducts", 
						1, Integer.valueOf(0), 9);
				sc.addCondition("contractUsage", 
						1, Integer.valueOf(customer.getContractUsage()), 9);
			}
			populate(sc);
		}
		// Runs even without a customer, in which case the price column falls back to 2 decimals.
		setPriceEditor();
	}

	/**
	 * @see obvatia.swing.table.ABSTablePanel#isRowShowInBold(int)
	 */
	@Override
	protected boolean isRowShowInBold(int viewRow) {
		// With only active rows shown every row is active, so none is set in bold.
		if (cbOnlyShowActive.isSelected())
			return false;

		if (viewRow >= tableModel.getRowCount())
			return false;
		
		// The view can be sorted, so the view index is converted before the model's hidden column
		// 8 is read. A row is bold when that value is "A".
		int modelRow = table.convertViewRowToModelRow(viewRow);
		String dbFlag = (String) ((ABSDefaultTableModel)tableModel).getValueAtForNotVisibleColumn(modelRow, 8);
		return "A".equals(dbFlag);
	}
	
	/**
	 * Disposes all open detail dialogs
	 */
	@Override
	public boolean actionDestroy(boolean poolJPO) {
		// Both dialogs are created lazily, so either may still be null here.
		if (dlgPriceList != null) {
			dlgPriceList.dispose();
		}
		if (dlgContract != null) {
			dlgContract.dispose();
		}
		return super.actionDestroy(poolJPO);
	}
	/**
	 * Listens to both check buttons and does <code>populate()</code>
	 */
	private class MyItemListener implements ItemListener {

		/**
		 * @see java.awt.event.ItemListener#itemStateChanged(ItemEvent)
		 */
		@Override
		public void itemStateChanged(ItemEvent ie) {

			// ItemListener fires on both selection and deselection, so each toggle of a checkbox
			// reloads the table.
			if (ie.getSource() == cbOnlyShowActive) {
				populate();
			}
			if(isUseMasterAccManagement()) {
				if (ie.getSource() == cbOnlyCustomerSpecific && shouldPopulate) {
						populate();
				}
			}
		}

	}
	
	/**
	 * @see obvatia.swing.GeneralTablePanel#createDataEntryDialog()
	 */
	@Override
	protected DataEntryFormIC createDataEntryDialog()
	throws Exception {

		return null;
	}
	/**
	 * Initializes the TableModel for the table
	 * @see IABSTableModel 
	 */
	@Override
	protected IABSTableModel initTableModel() {
		return new CustomerWeightPricesTableModel() {
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				Customer cust = (Customer) CustomerWeightPricesTable.this.getParentObject();
				//frame disactivate if  (customerWeighingPrice.validDate < current Date) or empty record
				if (cust.isActiveAlsoConsideringDates(new Date(System.currentTimeMillis()))) {
					long id = getRowID(rowIndex);
					return id > 0 && super.isCellEditable(rowIndex, columnIndex);
				}
				
				return false;
			}
			
		};
	}

	/**
	 * Initializes the TabelColumnModel for the table.
	 * this method should be overwritten in case the default column 
	 * management should be changed.
	 * @see TableColumnModel 
	 */
	@Override
	protected TableColumnModel initTableColumnModel() {

		TableColumnModel tcm = new DefaultTableColumnModel();

		// All five model columns 0 to 4 are shown. Model columns 8, 9 and 10 are read only through
		// getValueAtForNotVisibleColumn.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 75));

		return tcm;
	}

	/**
	 * sets the price editor and renderer to the decimals of the customer's currency
	 */
	public void setPriceEditor() {

		// The price precision defaults to 2 when there is no customer or currency. For example, a
		// currency with 3 decimals gives createRealCellEditor(10, 3) and a renderer with 3
		// fraction digits. renderer must already exist, which configureTable ensures.
		int decimals = 2;
		Customer customer = (Customer)getParentObject();
		if(customer != null && customer.getCurrency() != null)
			decimals = customer.getCurrency().getDecimals();
		table.setCellEditor(3,
				RealCellEditor.createRealCellEditor(10, decimals));
		renderer.setFractionDigits(decimals);
	}

	/**
	 * configures the table and its renderes and editors
	 */
	@Override
	protected void configureTable() {
		table.setNextRowOnEnter(false);
		table.putClientProperty("terminateEditOnFocusLost", false);

		renderer =  new AmountCellRenderer();

		//setting Rate column editor and renderer
		table.setCellEditor(3,
				RealCellEditor.createRealCellEditor(10, 2));
		table.setCellRenderer(3, renderer);

		//setting date editor
		DateCellEditor dce = DateCellEditor.createDateCellEditor();
		table.setCellEditor(4, dce);
	}

	/**
	 * @see obvatia.swing.GeneralTablePanel#saveRecord(int)
	 */
	@Override
	public void saveRecord(int row) throws Exception {

		// Rows without a positive ID are not saved.
		long id = tableModel.getRowID(row);
		if (id <= 0)
			return;

		// A fresh copy is loaded from the server, and only price and start date from the row are
		// written over it before the update.
		CustomerWeightPrice cp = (CustomerWeightPrice) ProxyAppServer.getInstance().getContractMgr().genericLoad(
				id, CustomerWeightPrice.class);

		cp = (CustomerWeightPrice) mapRowToObject(row, cp);
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(cp);
	}

	/**
	 * after saving repopulate data
	 */
	@Override
	public boolean actionSave(){
		boolean ret = super.actionSave();
		if(ret){
			// The table is reloaded only after a successful save. The parent form is then marked
			// unchanged, so the reload does not leave it dirty.
			populate();
		    getParentPresentationObject().setSomethingChanged(false);
		}
		return ret;
	}

	/**
	 * @see obvatia.swing.GeneralTablePanel#mapRowToObject(int, obvatia.bl.PersistentObject)
	 */
	@Override
	public PersistentObject mapRowToObject(int row, PersistentObject obj) {

		GenericPrice cp = (GenericPrice) obj;
		// The price cell is parsed through toString, so a non-numeric value throws
		// NumberFormatException and a null cell throws NullPointerException.
		cp.setPrice(Double.valueOf(tableModel.getValueAt(row, 3).toString()));
		// Column 4 must hold a java.sql.Date or null, otherwise the cast fails.
		cp.setStartDate((java.sql.Date)tableModel.getValueAt(row, 4));

		return cp;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		refreshButtons();
	}

	@Override
	protected ArrayList getButtonsToolBarOthers() {
		ArrayList originalToolbar = super.getButtonsToolBarOthers();
		
		// res is fetched here too, so the button texts do not depend on createAddToolPanel having
		// run.
		res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
		btnShowPriceList = new JABSButton(true);
		btnShowPriceList.setText(res.getString("btnShowPriceList_Text"));
		btnShowPriceList.setToolTipText(res.getString("btnShowPriceList_ToolTipText"));
		btnShowPriceList.setTABTraverseable(false);
		btnShowPriceList.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/generalpricelist4.gif"));
		btnShowPriceList.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				actionShowPriceList();
			}
		} );
		// Both buttons start disabled; refreshButtons enables them once a row with a usable ID is
		// selected.
		btnShowPriceList.setEnabled(false);
		if(isUseMasterAccManagement()) {
			btnShowContract = new JABSButton(true);
			btnShowContract.setText(res.getString("btnShowContract_Text"));
			btnShowContract.setToolTipText(res.getString("btnShowContract_ToolTipText"));
			btnShowContract.setTABTraverseable(false);
			btnShowContract.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/contract4.gif"));
			btnShowContract.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed( ActionEvent e ) {
					actionShowContract();
				}
			} );
			btnShowContract.setEnabled(false);
		}
		
		ArrayList listToolBar = new ArrayList();
		// The superclass list may be null or empty, so it is copied only when it has entries.
		if(originalToolbar != null && originalToolbar.size() > 0) {
			listToolBar.addAll(originalToolbar);
		}
		listToolBar.add(btnShowPriceList);
		if(isUseMasterAccManagement()) {
			listToolBar.add(btnShowContract);
		}
		
		return listToolBar;
	}

	private void refreshButtons() {
		long gplID = getGeneralPriceListIDFromSelectedRow();
		// Enabled only when the user may open price lists and the selected row has a price list ID
		// above zero. btnShowPriceList must already exist, so getButtonsToolBarOthers has to run
		// before any selection event.
		btnShowPriceList.setEnabled(isAllowPriceLists() && gplID > 0);
		if(isUseMasterAccManagement()) {
			long contractID = getContractIDFromSelectedRow();
			// The contract button also needs the parent customer's contract usage to equal 1.
			btnShowContract.setEnabled( isAllowContracts() && contractID > 0 && ((Customer)getParentObject()).getContractUsage() == 1	);
		}
	}
	
		/**
		 * Returns -1 when no row is selected or hidden model column 9 is null. Otherwise it
		 * returns the stored ID.
		 */
		private long getGeneralPriceListIDFromSelectedRow() {
			//Get the selected row in view
			int viewRow = getTable().getSelectedRow();
			if ( viewRow < 0 )
				return -1;
	        //Get the corresponding row in model
			int modelRow = table.convertViewRowToModelRow( viewRow );
			
			Long id = (Long) ((ABSDefaultTableModel)tableModel).getValueAtForNotVisibleColumn( modelRow, 9 );
			long gplID = id != null ? id.longValue() : -1;
			
			return gplID;
		}

		private long getContractIDFromSelectedRow() {
			// Without the module no contract ID is read at all; -1 is returned.
			if(!isUseMasterAccManagement()) {
				return -1;
			}
			//Get the selected row in view
			int viewRow = getTable().getSelectedRow();
			if ( viewRow < 0 )
				return -1;
	        //Get the corresponding row in model
			int modelRow = table.convertViewRowToModelRow( viewRow );
			
			Long id = (Long) ((ABSDefaultTableModel)tableModel).getValueAtForNotVisibleColumn( modelRow, 10 );
			long contractID = id != null ? id.longValue() : -1;
			
			return contractID;
		}

			private void actionShowPriceList() {
				long gplID = getGeneralPriceListIDFromSelectedRow();
				// The ID is read again at click time. If it is no longer usable, the button is
				// disabled instead of opening the dialog.
				if (gplID <= 0) {
					btnShowPriceList.setEnabled(false);
					return;
				}
				try {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
					// Any open cell edit is cancelled before the modal dialog takes focus.
					cancelEditing();
					// The dialog is built once and reused; later clicks only load a different
					// price list into it.
					if ( dlgPriceList == null ) {
						dlgPriceList = new GPLDialog( 1 );
						dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListWeight"));
						dlgPriceList.setMode( 3 );
						dlgPriceList.enableSaveExitButtons(true);
						
					}
					GeneralPriceList gpl = (GeneralPriceList) dlgPriceList.loadObject(gplID);
					
					Customer customer = (Customer)getParentObject();
					if(customer != null){
						//load from the database
						try {
							// The customer is reloaded from the database to get its chain. If that
							// fails, the error is only logged and the in-memory customer's chain
							// is used.
							customer = (Customer) ProxyAppServer.getInstance().getHelperMgr().
								genericLoad(customer.getID(), Customer.class);
						} catch (Exception e) {
							//silent catch
							ExceptionHandler.addToLog(e.getMessage());
						}
						gpl.setChain(customer.getChain());
					}
					dlgPriceList.setObjectToShow(gpl);
					dlgPriceList.setVisible(true);
				} catch ( Exception ex ) {
					ExceptionHandler.handleWithDialog( ex, ex.toString(),getParentFrame() );
				} finally {
					// The cursor is restored in finally, so an error in loading or showing the
					// dialog does not leave the wait cursor on.
					setCursor(Cursor.getDefaultCursor());
				}
				
			}
			
			/**
			 * Reuses the general price list dialog but makes it build the weight price list form
			 * as its content.
			 */
			private class GPLDialog extends CustomGeneralPriceListDialog {
				public GPLDialog(int accessLevel) throws Exception {
					super( accessLevel );
				}
				@Override
				protected JABSPresentationObject createPresentationObject() {
					return new JGeneralPriceListWeight();
				}
			}

			private void actionShowContract() {
				// Without the module btnShowContract is never created, so the action returns
				// before touching it.
				if(!isUseMasterAccManagement()) {
					return;
				}
				long contractID = getContractIDFromSelectedRow();
				if (contractID <= 0) {
					btnShowContract.setEnabled(false);
					return;
				}
				try {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
					cancelEditing();
					// Like the price list dialog, the contract dialog is created once and reused
					// for later selections.
					if ( dlgContract == null ) {
						dlgContract = new CustomContractDialog( 1 );
						dlgContract.setTitleForm(res.getString("titleContract"));
						dlgContract.setMode( 3 );
						dlgContract.enableSaveExitButtons(true);
					}
					Contract c = (Contract) dlgContract.loadObject(contractID);
					dlgContract.setObjectToShow(c);
					dlgContract.setVisible(true);
				} catch ( Exception ex ) {
					ExceptionHandler.handleWithDialog( ex, ex.toString(),getParentFrame() );
				} finally {
					setCursor(Cursor.getDefaultCursor());
				}
				
			}
}
