/*
 * Shows a customer's repair prices in a table panel. The prices are loaded from the contract
 * manager with the customer as the criterion, and can be narrowed to customer-specific entries and
 * to the current price of each repair type. Two check boxes in the tool panel trigger a reload,
 * and each selection change recomputes which toolbar buttons are enabled. Three server checks are
 * cached as a value plus a read flag, so each is queried at most once per panel. With price
 * ratification, the user's ratification level and the selected row's date further restrict
 * editing, deleting and the edit dialog's mode, while extra buttons open reusable dialogs for the
 * row's general price list or contract.
 */
package obvatia.forms.customer;

import obvatia.bl.contract.Contract;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.scan.RepairType;
import obvatia.models.customer.CustomerRepairPricesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.IndexValidator;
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
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Tabla de precios de reparación por cliente
 *
 */
public final class CustomerRepairPricesTable extends JABSTablePanel implements ListSelectionListener {
	
	/**
	 * Label bundle, assigned both in createAddToolPanel and in getButtonsToolBarOthers.
	 */
	ABSResourceBundle res;
	/**
	 * Shared by price columns 2 and 3; created in configureTable, with its decimal digits set by
	 * setPriceEditor.
	 */
	AmountCellRenderer renderer;
	protected JCheckBox cbOnlyShowActive;	
	protected JCheckBox cbOnlyCustomerSpecific;
	private boolean shouldPopulate = true;

	/** Escuchador de los items seleccionados */
	private MyItemListener itemListener;
	
	private boolean hasMASTERACCOUNTMANAGEMENT;
	
	/**
	 * Read flag for hasMASTERACCOUNTMANAGEMENT; once set, the cached value is returned even if the
	 * first query failed.
	 */
	private boolean settingRead;
	private JABSButton btnShowPriceList;
	private JABSButton btnShowContract;
	
	private CustomGeneralPriceListDialog dlgPriceList;
	private CustomContractDialog dlgContract;
	
	/**
	 * allowContract and allowPriceLists hold whether the user's group may open those dialogs, each
	 * paired with a read flag that is set after the first query whether it succeeded or not.
	 */
	private boolean allowContract;
	private boolean contractSettingRead;
	
	private boolean allowPriceLists;
	private boolean priceListSettingRead;
	
	/**
	 * Captured by populate from the parent object; while it is null, isCustomerActive reports an
	 * inactive customer.
	 */
	private Customer customer;
	
	private boolean hasVariableServices;
	
	/**
	 * Read once in the constructor; when false, the ratification rules in refreshToolbar,
	 * refreshButtonsForRatification and openDialog are all skipped.
	 */
	private boolean hasPriceRatification;
	
	/**
	 * Constructor
	 */
	public CustomerRepairPricesTable(JABSPresentationObject parentDataEntryForm) {
		// Both module flags are read here once; a failed query is reported through
		// ExceptionHandler and leaves its flag false, which turns that feature off for this panel.
		super(true, 111);
		setTitleFont(UIManager.getFont("FaddingLabel.font"));
		setTitle(res.getString("titlePrice_List_Repair"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		try {
			hasVariableServices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "VARIABLESERVICES");
		} catch(Exception e) {
			ExceptionHandler.handle(e);
		} 
		
		try {
			hasPriceRatification = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICERATIFICATION");
		} catch(Exception ex) {
			ExceptionHandler.handle(ex);
		}
		
		// Every selection change goes to valueChanged, which re-evaluates the button states for
		// the new row.
		table.getSelectionModel().addListSelectionListener(this);		
		
	}
	
	
	/**
	 * Asks the access manager on the first call only whether the "Contract" dialog is defined for
	 * the user's group. A failure is only logged, leaves allowContract false and still marks the
	 * setting read, so it is not retried.
	 */
	private boolean isAllowContracts() {
		if ( !contractSettingRead ) {
			try {
				allowContract = ProxyAppServer.getInstance().getApplicationAccessMgr().isDialogDefinedForUserGroup("Contract");
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "");
			}
			contractSettingRead = true;
		}
		return allowContract;
	}
	
	/**
	 * Same one-time lookup as isAllowContracts, for the "GeneralPriceList" dialog.
	 */
	private boolean isAllowPriceLists() {
		if ( !priceListSettingRead ) {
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
	 * Checks the MASTERACCOUNTMANAGEMENT module for the current business unit's plant on the first
	 * call and caches the answer. It decides whether the customer-specific box, the contract
	 * button and the contract id lookup exist, so each use of those members is guarded by this
	 * call.
	 */
	private boolean isUseMasterAccManagement() {
		if (!settingRead) {
			try {
				hasMASTERACCOUNTMANAGEMENT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
			} catch (Exception e) {
				// Con esta excepción el campo queda en 'false'... y es lo deseado
				hasMASTERACCOUNTMANAGEMENT = false;
			}
			settingRead = true;
		}
		return hasMASTERACCOUNTMANAGEMENT;
	}
	
	
	/**
	 * Creates toolbar panel that is displayed at top of this object.
	 */
	@Override
	protected void createAddToolPanel() {
		res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
		
		itemListener = new MyItemListener();
		
		addToolPanel = new JPanel();
		cbOnlyShowActive = new JCheckBox(res.getString("Show_active_only"));
		cbOnlyShowActive.addItemListener(itemListener);
		// The active-only box gets its listener before being selected, so this selection itself
		// raises an item event that calls populate; the customer-specific box below is selected
		// before its listener is added and raises none.
		cbOnlyShowActive.setSelected(true);
		
		// Without master account management cbOnlyCustomerSpecific stays null.
		if (isUseMasterAccManagement()) {
			cbOnlyCustomerSpecific = new JCheckBox(res.getString("cbOnlyCustomerSpecific"));
			cbOnlyCustomerSpecific.setSelected(true);
			cbOnlyCustomerSpecific.addItemListener(itemListener);
			addToolPanel.add(cbOnlyCustomerSpecific);
		}
		
		addToolPanel.add(cbOnlyShowActive);
	}
	
	/**
	 * The customer object judges activity for today's date; a missing customer counts as inactive,
	 * which disables modify, delete, duplicate and the show buttons in refreshButtons.
	 */
	private boolean isCustomerActive() {
		return customer != null && customer.isActiveAlsoConsideringDates(new java.sql.Date(System.currentTimeMillis()));
	}
	
	
	@Override
    protected void refreshToolbar(){
		super.refreshToolbar();
		// The updates are wrapped so they always run on the event dispatch thread: directly when
		// already on it, otherwise queued.
		Runnable run = new Runnable() {
			public void run() {
				if ( getParentPresentationObject() != null ) {
					// Only access level 0 counts as full access here; the parent must also allow
					// repair prices, and duplicating additionally needs an active customer.
					boolean fullAccess = getParentPresentationObject().getAccessLevel() == 0;
					btnAdd.setEnabled(fullAccess && ((JPriceListPerCustomer)getParentPresentationObject()).isAllowRepairPrices());
					btnDuplicate.setEnabled(fullAccess && ((JPriceListPerCustomer)getParentPresentationObject()).isAllowRepairPrices() && isCustomerActive());
					if (hasPriceRatification && currentUser != null && currentUser.getRatificationAuthorization() != 0) {
						int ratification = currentUser.getRatificationAuthorization();
						// Ratification level 2 may neither add nor duplicate; for any nonzero
						// level the selection-based rules are then applied on top.
						if (ratification == 2) {
							btnAdd.setEnabled(false);
							btnDuplicate.setEnabled(false);
						}
						refreshButtons();
						refreshButtonsForRatification();
					}
				}
				// Finally, adding requires an active customer whenever one is loaded; with no
				// customer the earlier result stands.
				if ( customer != null )
					btnAdd.setEnabled(btnAdd.isEnabled() && isCustomerActive());
			}
		};		
		if (SwingUtilities.isEventDispatchThread()) run.run();
		else SwingUtilities.invokeLater(run);
    }
	
	/**
	 * Applies the ratification level over the states refreshButtons left. Level 2 calls
	 * adjustToolbarButtons(true) and allows only modifying a saved row of an active customer in a
	 * non-empty grid. Levels 1 and 3 use the java.sql.Date at index 5 of the selected row's object
	 * list. If that date is today or later, adjustToolbarButtons(false) runs and modify and delete
	 * keep their states while the grid has rows; if it is earlier, modify follows the level 2 rule
	 * and delete is off. With today the 10th, a row dated the 12th keeps its states, and one dated
	 * the 8th can only be modified.
	 */
	public void refreshButtonsForRatification() {
		if (!hasPriceRatification || currentUser == null || currentUser.getRatificationAuthorization() == 0) return;
		
		boolean noReadOnly = getParentPresentationObject().getAccessLevel() == 0;
		int ratification = currentUser.getRatificationAuthorization();
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		// id stays -1 unless the converted row is non-negative, which keeps modify off when
		// nothing is selected.
		int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
        boolean gridFilled = tableModel.getRowCount() != 0;
        
        long id = -1L;
		if (row > -1) id = tableModel.getRowID(row);
		
		if (ratification == 2) {
			adjustToolbarButtons(true);
			btnModify.setEnabled(noReadOnly && id > 0L && isCustomerActive() && gridFilled);
			btnDelete.setEnabled(false);
			btnDuplicate.setEnabled(false);
		}
		
		ArrayList price = (ArrayList)getTableModel().getObjectAt(row);
		// Without a row object, the level 2 settings above remain and the date rules are skipped.
		if (price == null) return;
		
		if (ratification == 1 || ratification == 3) {
			if (ABSUtil.compareSQLDates(((java.sql.Date)price.get(5)), today) >= 0) {
				adjustToolbarButtons(false);
				btnModify.setEnabled(btnModify.isEnabled() && gridFilled);
				btnDelete.setEnabled(btnDelete.isEnabled() && gridFilled);
			}
			else {
				adjustToolbarButtons(true);
				btnModify.setEnabled(noReadOnly && id > 0L && isCustomerActive() && gridFilled);
				btnDelete.setEnabled(false);
			}
		}
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#getHeaderForPrint()
	 */
	@Override
    public ArrayList getHeaderForPrint() {
     	// The printout header holds one row with the customer label and the parent customer's
     	// number and name, so a parent customer must be set when printing.
     	ArrayList header = new ArrayList();
     	Customer c = (Customer)getParentObject();
     	header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), Long.valueOf(c.getNumber()), c.getName()));
     	return header;
    }
	
	
	/*
	 * (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#deleteRecord(long)
	 */
	@Override
    public void deleteRecord(long id)throws Exception{
		// Removes the price on the server by its id through the contract manager's generic delete,
		// typed as CustomerRepairPrice.
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id, CustomerRepairPrice.class);
    }
	
	/**
	 * For each repair type code, keeps the first entry whose start date is on or before today,
	 * gives it db flag 'A' and gives every other entry 'B'. Only the code of the last kept entry
	 * is remembered, so the result has one entry per type only when entries of a type are
	 * adjacent. For one code with start dates tomorrow, last month and last year, the flags are B,
	 * A, B. The start date's string form is compared with today's yyyy-mm-dd text. Null or empty
	 * input is returned unchanged.
	 */
	private ArrayList retrieveOnlyActive(ArrayList products) {
		if ( products == null || products.size()==0 )
			return products;
		ArrayList data = new ArrayList();
		String product = "";
		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
	    GenericRepairPrice gp = null;
	    CustomerRepairPrice crp = null;
	    GeneralRepairPrice grp = null;
	    RepairType r = null;
	    
		for (Iterator it = products.iterator(); it.hasNext();) {
			gp = (GenericRepairPrice)it.next();
			// Customer and general prices expose the repair type through their own classes, so the
			// entry is cast to whichever one it is.
			if ( gp instanceof CustomerRepairPrice ) {
				crp = (CustomerRepairPrice)gp;
				grp = null;
				r = crp.getRepairType();
			}
			else {
				crp = null;
				grp = (GeneralRepairPrice)gp;
				r = grp.getRepairType();
			}
			if (! r.getCode().equals(product)) {
				if ((gp.getStartDate().toString().compareTo(currentDate.toString())) <= 0) {
					data.add(gp);
					product = r.getCode();
					gp.setDbFlag('A');
				}
				else
					gp.setDbFlag('B');
			}   
			else
				gp.setDbFlag('B');
		} 		
		return data;
	}	
	
	
    /**
     * Loads every price matching the criteria and, when that box is ticked, first reduces them to
     * customer-specific ones. retrieveOnlyActive always runs, so each entry carries its A or B
     * flag even when the full list is shown. The full list or the active subset is returned
     * depending on the active-only box; on an exception the error is handled and null is returned.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Collection getCollection(SelectionCriteria conditions) {
		
    	try {
			boolean onlyCustSpecific = false;
			if (isUseMasterAccManagement()) {
				onlyCustSpecific = cbOnlyCustomerSpecific.isSelected();
			}
	    	ArrayList data = ProxyAppServer.getInstance().getContractMgr().genericGetAll(conditions, CustomerRepairPrice.class);
			if (onlyCustSpecific) {
				// Filtro sólo precios específicos de cliente
				data = retrieveOnlyCustomerSpecific(data);
			}
	    	
	    	ArrayList onlyActive = retrieveOnlyActive(data);
	    	
	    	if (!cbOnlyShowActive.isSelected()) {
	    		return data;
	    	}
	    	else {
	    		return onlyActive;
	    	}
		} 
    	catch(Exception ex) {
			ExceptionHandler.handle(ex);
		}
		return null;
    }

	/**
	 * Keeps only CustomerRepairPrice entries in their original order and drops general ones; null
	 * or empty input yields null, which retrieveOnlyActive passes straight through.
	 */
	private ArrayList retrieveOnlyCustomerSpecific(ArrayList data) {
		if ( data == null || data.size() == 0 ) return null;

		ArrayList customerSpecific = new ArrayList();
		
		Iterator it = data.iterator();
		GenericRepairPrice p = null;
		while( it.hasNext() ) {
			p = (GenericRepairPrice)it.next();
			if ( p instanceof CustomerRepairPrice ) {
				customerSpecific.add(p);
			}
		}
		
		return customerSpecific;
	}

	/**
	 * Takes the customer from the parent object and rebuilds the rows. The criteria select prices
	 * for this customer's id and, inside a JPriceListPerCustomer parent, add a showOnlyProducts
	 * condition of 0. The toolbar mode is set from whether the customer is active today before
	 * populate(sc) loads the data. Without a customer, the table is emptied and the toolbar
	 * refreshed. Decimal digits are reapplied in both cases, because the customer and its currency
	 * may have changed.
	 */
	@Override
    public void populate(){
		customer = (Customer)getParentObject();
    	tableModel.removeAllRows();
    	if ( customer != null ) {
	    	long customerID = customer.getID();
	    	SelectionCriteria sc = new SelectionCriteria();
	    	sc.addCondition("customer", 1, Long.valueOf(customerID), 9);
	    	JABSPresentationObject parent = getParentPresentationObject(); 
	    	if ( parent != null && parent instanceof JPriceListPerCustomer ) {
				sc.addCondition("showOnlyProducts", 1, Integer.valueOf(0), 9);	    		
	    	}
	    	
	    	adjustToolbarButtons(!customer.isActiveAlsoConsideringDates(new java.sql.Date(System.currentTimeMillis())));
	    	
			populate(sc);
    	} else {
    		tableModel.removeAllRows();
    		refreshToolbar();
    	}
		setPriceEditor();
    }
	
	
    /**
     * Bold is used only while all prices are shown: with the active-only box ticked, or for an
     * index past the model's rows, nothing is bold. Otherwise a row is bold when hidden column 8
     * holds "A", the flag letter retrieveOnlyActive gives to the kept price of each repair type.
     */
    @Override
    protected boolean isRowShowInBold(int viewRow){
    	if (cbOnlyShowActive.isSelected() || viewRow >= tableModel.getRowCount() )
    		return false;
		int modelRow = table.convertViewRowToModelRow(viewRow);
    	String dbFlag = (String)((ABSDefaultTableModel)tableModel).getValueAtForNotVisibleColumn(modelRow, 8);
    	return "A".equals(dbFlag);
    }	
	
    /**
     * Invoked when this object is shutting down. This allows for cleanup.
     * Subclasses need to invoke super.actionDestroy();
     * @param	poolJPO	When <B>true</B>, add this instance to the ObjectPool. Don't pool when false.
     * @return	true to execute the shutdown, false to ignore the request.
     */    
    @Override
    public boolean actionDestroy(boolean poolJPO) {
    	// Both show dialogs are created lazily and reused, so they are disposed here only if they
    	// were ever created.
    	if ( dlgPriceList != null )
    		dlgPriceList.dispose();
    	if ( dlgContract != null )
    		dlgContract.dispose();
    	return super.actionDestroy(poolJPO);
	}	

	/**
	 * Clase interna que implementa el escuchador de items seleccionados. Implementaremos el itemStateChanged para definir cual evento disparo
	 */
	private class MyItemListener implements ItemListener {
		/**
		 * Cuando cambia uno de los checks, se vuelve a cargar la tabla.
		 */
		public void itemStateChanged(ItemEvent ie) {
			// Checking and unchecking both raise an event, and both reload. The customer-specific
			// box is honoured only with master account management and while shouldPopulate is
			// true.
			if ( ie.getSource() == cbOnlyShowActive ) {				
	    		populate();
			}
			if ( isUseMasterAccManagement() && ie.getSource() == cbOnlyCustomerSpecific && shouldPopulate ) {
				populate();
			}

			
		}
	}	

	@Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new CustomerRepairPriceDialog(getAccessLevel(), tableModel);
    }
	
	@Override
    protected IABSTableModel initTableModel() {
	    // A cell is editable only while the parent customer is active today and the row has a
	    // positive id; after that the base model decides. The parent object must be a non-null
	    // Customer here.
	    return new CustomerRepairPricesTableModel() {
	    	@Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
	    		Customer cust = (Customer)CustomerRepairPricesTable.this.getParentObject();
	    		if (cust.isActiveAlsoConsideringDates(new java.sql.Date(System.currentTimeMillis()))) {
					long id = getRowID(rowIndex);
					return id > 0 && super.isCellEditable(rowIndex, columnIndex);
	    		}
	    		return false;
            }
	    };
    }
	
	
	@Override
    protected TableColumnModel initTableColumnModel() {
		// Only model columns 0 to 4 are shown, with widths 75, 200, 90, 90 and 90; hidden columns
		// such as 8, 9 and 10 are read through getValueAtForNotVisibleColumn.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 90));
		tcm.addColumn(new TableColumn(3, 90));
		tcm.addColumn(new TableColumn(4, 90));
		
		return tcm;
	}	
	
	/**
	 * Ajusta los decimales del renderer de precios según la moneda del cliente
	 */
	public void setPriceEditor() {
		// Two digits are used when there is no customer or currency; a currency with 0 decimals
		// shows whole amounts. configureTable must already have created the renderer.
		int decimals = 2;
		Customer customer = (Customer)getParentObject();
		if ( customer != null && customer.getCurrency() != null )
			decimals = customer.getCurrency().getDecimals();
		renderer.setFractionDigits(decimals);
	}
	
	@Override
    protected void configureTable() {
		// One renderer instance serves columns 2 and 3, so a single setFractionDigits call in
		// setPriceEditor changes both.
		renderer = new AmountCellRenderer();
		table.setCellRenderer(2, renderer );
		table.setCellRenderer(3, renderer);	
		
		table.setIndexValidator(new MyIndexValidator());
	}	
	
	
	/**
	 * Diálogo de edición de un precio de reparación del cliente
	 */
	public class CustomerRepairPriceDialog extends JDataEntryDialog {

		public CustomerRepairPriceDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleCustomer_Repair_Price"));
		}
		
		/**
		 * Creates the concrete instance of JABSPresentationObject that will be added to this object.
		 * <P>Subclasses <I>must</I> implement this method.
		 */
		@Override
        protected JABSPresentationObject createPresentationObject(){
			return new JCustomerRepairPrice();
		}
				
		/**
		 * Saves the current record and reloads the table when the save succeeded.
		 * @return <B>true</B> if the record was saved.
         */
		@Override
        public boolean saveCurrentRecord(){
			boolean ret = super.saveCurrentRecord();
		    if (ret) {				
				populate();
			}
			return ret;
		}
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e) {
		// The general rules run first and the ratification rules after, so the latter can override
		// them.
		refreshButtons();			
		refreshButtonsForRatification();
	}	
	
	
	@Override
    protected ArrayList getButtonsToolBarOthers() {
		// Appends the price list button, and with master account management the contract button,
		// after the inherited buttons. The bundle is loaded here too, so res is set whichever of
		// this method and createAddToolPanel runs first. Both new buttons start disabled until
		// refreshButtons sees a row that refers to a price list or a contract.
		ArrayList originalToolbar = super.getButtonsToolBarOthers();

		res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
		
		btnShowPriceList = new JABSButton(true);
		btnShowPriceList.setText(res.getString("btnShowPriceList_Text"));
		btnShowPriceList.setToolTipText(res.getString("btnShowPriceList_ToolTipText"));
		btnShowPriceList.setTABTraverseable(false);
		btnShowPriceList.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/generalpricelist4.gif"));
		btnShowPriceList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				actionShowPriceList();	
			}
		});
		btnShowPriceList.setEnabled(false);
		
		if (isUseMasterAccManagement()) {
			btnShowContract = new JABSButton(true); 
			btnShowContract.setText(res.getString("btnShowContract_Text"));
			btnShowContract.setToolTipText(res.getString("btnShowContract_ToolTipText"));
			btnShowContract.setTABTraverseable(false);
			btnShowContract.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/contract4.gif"));			
			btnShowContract.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) 
				{
					actionShowContract();	
				}
			});
			btnShowContract.setEnabled(false);
		}
		ArrayList listToolBar = new ArrayList();
		if(originalToolbar != null && originalToolbar.size() > 0){
			listToolBar.addAll(originalToolbar);
		}
				
		listToolBar.add(btnShowPriceList);
		if (isUseMasterAccManagement()) {
			listToolBar.add(btnShowContract);
		}
		return listToolBar; 
		
	}
	
	
	/**
	 * With no selected row it returns and leaves every button as it was. Otherwise modify, delete
	 * and duplicate need access level 0, a saved row and an active customer. The price list button
	 * also needs the GeneralPriceList permission and an id in hidden column 9. The contract button
	 * needs the Contract permission, an id in hidden column 10 and a parent customer whose
	 * contract usage is 1.
	 */
	private void refreshButtons() {
		boolean noReadOnly = getAccessLevel() == 0;
		
		int viewRow = getTable().getSelectedRow();
		if ( viewRow < 0 ) return;
		
		int modelRow = table.convertViewRowToModelRow(viewRow);
		if ( modelRow < 0 ) return;
		
		long id = tableModel.getRowID(modelRow);
		if (btnModify!= null)
			btnModify.setEnabled(noReadOnly && id > 0L && isCustomerActive());	
		if (btnDelete!= null)
			btnDelete.setEnabled(noReadOnly && id > 0L && isCustomerActive());		
		if (btnDuplicate!= null)
			btnDuplicate.setEnabled(noReadOnly && id > 0L && isCustomerActive());
				
		long gplID = getGeneralPriceListIDFromSelectedRow();
		btnShowPriceList.setEnabled( isAllowPriceLists() && gplID > 0L && isCustomerActive());
		
		if (isUseMasterAccManagement()) {
			long contractID = getContractIDFromSelectedRow();
			btnShowContract.setEnabled( isAllowContracts() && contractID > 0L && 
					((Customer)getParentObject()).getContractUsage() == 1 && 
					isCustomerActive());
		}
	}
	
	/**
	 * Returns the id in hidden column 9 of the selected row, or -1 when nothing is selected or the
	 * cell is null.
	 */
	private long getGeneralPriceListIDFromSelectedRow() {
		int viewRow = getTable().getSelectedRow();
		if ( viewRow < 0 ) return -1;
		
		int modelRow = table.convertViewRowToModelRow(viewRow);
		if ( modelRow < 0 ) return -1;
		
		Long id = (Long)((ABSDefaultTableModel)tableModel).getValueAtForNotVisibleColumn(modelRow, 9);
		long gplID = id != null ? id.longValue() : -1;
		
		return gplID;
	}
	
	/**
	 * Works like the price list lookup but reads hidden column 10, and returns -1 whenever master
	 * account management is off.
	 */
	private long getContractIDFromSelectedRow() {		
		if (!isUseMasterAccManagement()) return -1L;
		
		int viewRow = getTable().getSelectedRow();
		if ( viewRow < 0 ) return -1;
		
		int modelRow = table.convertViewRowToModelRow(viewRow);
		if ( modelRow < 0 ) return -1;
		
		Long id = (Long)((ABSDefaultTableModel)tableModel).getValueAtForNotVisibleColumn(modelRow, 10);
		long contractID = id != null ? id.longValue() : -1;
		
		return contractID;
	}	
	
	
	/**
	 * If the selection has no price list, the button is switched off instead. Otherwise editing is
	 * cancelled and the single dialog, created on first use, loads the list by id. The customer is
	 * reloaded from the server so the list gets the stored chain; if that reload fails, the
	 * message is logged and the in-memory customer's chain is used. Any other error is shown in a
	 * dialog, and the finally block always restores the default cursor.
	 */
	private void actionShowPriceList() {
		long gplID = getGeneralPriceListIDFromSelectedRow();
		if ( gplID <= 0 ) {
			btnShowPriceList.setEnabled(false);
			return;
		}
		
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			cancelEditing();
			
			if ( dlgPriceList == null ) {
				dlgPriceList = new GPLDialog(1);
				dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListRepair")); 
				dlgPriceList.setMode(3);
				dlgPriceList.enableSaveExitButtons(true);
			}
			
			GeneralPriceList gpl = (GeneralPriceList)dlgPriceList.loadObject(gplID);
			
			// Obtenemos la cadena del cliente
			Customer customer = (Customer)getParentObject();
			if (customer != null) {
				try {	
					customer = (Customer)ProxyAppServer.getInstance().getHelperMgr().genericLoad(customer.getID(), Customer.class);
				} catch(Exception e) {
					ExceptionHandler.addToLog(e.getMessage());
				}
	    		gpl.setChain(customer.getChain());
			}
			
			dlgPriceList.setObjectToShow(gpl);
	    		
			dlgPriceList.setVisible(true);
		} 			
		catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
		}
		finally {
			setCursor(Cursor.getDefaultCursor());
		}		
	}

	/**
	 * Price list dialog that presents the list through JGeneralPriceListRepair.
	 */
	private class GPLDialog extends CustomGeneralPriceListDialog {

		public GPLDialog(int accessLevel) throws Exception {
			super(accessLevel);
		}
		
		@Override
        protected JABSPresentationObject createPresentationObject() {
			return new JGeneralPriceListRepair();
		}		
		
	}
	
	/**
	 * Same flow as actionShowPriceList, for the contract id in hidden column 10 and without the
	 * customer reload.
	 */
	private void actionShowContract() {
		if (!isUseMasterAccManagement()) return;
		long contractID = getContractIDFromSelectedRow();
		if ( contractID <= 0 ) {
			btnShowContract.setEnabled(false);
			return;
		}
		
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			cancelEditing();
			
			if ( dlgContract == null ) {
				dlgContract = new CustomContractDialog(1);
				dlgContract.setTitleForm(res.getString("titleContract")); 
				dlgContract.setMode(3);
				dlgContract.enableSaveExitButtons(true);
			}
			
			Contract c = (Contract)dlgContract.loadObject(contractID);
			dlgContract.setObjectToShow(c);
	    		
			dlgContract.setVisible(true);
		} 			
		catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
		}
		finally {
			setCursor(Cursor.getDefaultCursor());
		}		
	}	
	
	/**
	 * While an edit dialog is open, customer selection in the enclosing PriceListPerCustomerForm
	 * is switched off, and dialogClosed switches it back on; both casts require that form type as
	 * the parent's parent form.
	 */
	@Override
	public void dialogOpened() {
		super.dialogOpened();	
		if ( getParentPresentationObject() != null ) {
			PriceListPerCustomerForm pf = (PriceListPerCustomerForm)((PriceListPerCustomerForm)getParentPresentationObject().getParentDataEntryForm());
			pf.setCustomerSelectionEnabled(false, 2);
		}

	}	
	
	@Override
	public void dialogClosed() {
		super.dialogClosed();
		if ( getParentPresentationObject() != null ) {
			PriceListPerCustomerForm pf = (PriceListPerCustomerForm)((PriceListPerCustomerForm)getParentPresentationObject().getParentDataEntryForm());
			pf.setCustomerSelectionEnabled(true, 2);
		}
	}
	
	/**
	 * Without ratification, or at level 0, the base method opens the dialog with the customer's
	 * activity as its flag. With ratification, modes 1, 4 and 6 take that same path, and other
	 * modes read the date at index 5 of the selected row's object list. Levels 1 and 3 pass true
	 * only if the customer is active and that date is today or later, as in
	 * refreshButtonsForRatification; level 2 always passes false.
	 */
	@Override
	protected void openDialog(int mode) throws Exception {
		boolean custActive = isCustomerActive();
		if (hasPriceRatification && currentUser != null && currentUser.getRatificationAuthorization() != 0) {
			java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
			int ratification = currentUser.getRatificationAuthorization();
			int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
			
			if (mode != 1 && mode != 6 && mode != 4) {
				ArrayList price = (ArrayList)getTableModel().getObjectAt(row);
				if (ratification == 1 || ratification == 3) {
					openDialogReadOnly(custActive && ABSUtil.compareSQLDates(((java.sql.Date)price.get(5)), today) >=0, mode);
				}
				else openDialogReadOnly(false, mode);
			}
			else super.openDialogReadOnly(custActive, mode);			
		}
		else {
			super.openDialogReadOnly(custActive, mode);
		}
    }
		
	/**
	 * With a selected row in a non-empty table, the dialog opens only for a row whose id is above
	 * 0, and other rows are ignored silently. With no selection or an empty table, the call goes
	 * to the base method unchanged.
	 */
	@Override
	protected void openDialogFromExistingRow(int mode) throws Exception {
		 int row = table.getSelectedRow();
		 if ( row >= 0 && tableModel.getRowCount() > 0 ) {
			int modelRow = table.convertViewRowToModelRow(row);
			if ( modelRow < 0 ) return;
		
			long id = tableModel.getRowID(modelRow);
			if ( id > 0 )		// Si es mayor que '0' ya se encuentra insertado previamente en la BD
				super.openDialogFromExistingRow(mode);
		 }
		 else
			super.openDialogFromExistingRow(mode);
	 }
	
    /**
     * Referencia a la clase interna del validador del índice
     */
	private class MyIndexValidator implements IndexValidator {
		/**
		 * Retorna verdadero si el registro de la fila indicada ya está guardado en la BD; falso en otro caso
		 */
		public boolean validate(int index) {
			long id = tableModel.getRowID(index);
			return id > 0;
		}
	}	
	
}
