package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.models.customer.CustomerWashPricesTableModel;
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

/**
 *
 * <p>Edit wash price list per customer</p>
 */
public final class CustomerWashPricesTable extends JABSEditableTablePanel implements ListSelectionListener
{
	ABSResourceBundle res;
	
	AmountCellRenderer renderer;
	
	//Products: only show active
	protected JCheckBox cbOnlyShowActive;
	
	//Products: only customer specific   
	protected JCheckBox cbOnlyCustomerSpecific;
	
	/** If false, table gets NOT automatically populated after a change of the
	 * "only customer specific" checkbox.*/
	private boolean shouldPopulate = true;
	private MyItemListener itemListener;
	
	private boolean hasMASTERACCOUNTMANAGEMENT;
	
	//-----------------------------------------------------------------------------
	private boolean settingRead;
	
	//-----------------------------------------------------------------------------
	//Buttons for edit
	private JABSButton btnShowPriceList, btnShowContract, btnShowMissingPrices;
	
	//Dialogs for edit
	private CustomGeneralPriceListDialog dlgPriceList;
	private CustomContractDialog dlgContract;
	private MissingPricesDialog dlgMissingPrices;
	
	private boolean allowContract;
	private boolean contractSettingRead;
	private boolean allowPriceLists;
	private boolean priceListSettingRead;
			
	//-----------------------------------------------------------------------------
	
	public CustomerWashPricesTable( JABSPresentationObject parentDataEntryForm)
	{
		super("", true, 96);
		setTitleFont( UIManager.getFont("FaddingLabel.font"));
		// res is assigned only in createAddToolPanel and getButtonsToolBarOthers, so one of them
		// must already have run before this line.
		setTitle( res.getString("titlePrice_List_Wash"));
		setAccessLevel( parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		
		//Register for list selection events
		table.getSelectionModel().addListSelectionListener(this);
	}
	
	//--------------------------------------------------------------------
	private boolean isAllowContracts() {
		// The permission is read from the server once and then cached. If the read fails, the flag
		// keeps its previous value, which is false, and is not retried.
		if(!contractSettingRead) {
			//Read setting
			try {
				allowContract = ProxyAppServer.getInstance().getApplicationAccessMgr().isDialogDefinedForUserGroup("Contract");
			}
			catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "");	
			}
			contractSettingRead = true;
		}
		return allowContract;
	}
	//--------------------------------------------------------------------
	private boolean isAllowPriceLists() {
		// Read once and cached the same way as the contract permission. A failed read leaves price
		// lists disallowed.
		if(!priceListSettingRead) {
			//Read setting
			try {
				allowPriceLists = ProxyAppServer.getInstance().getApplicationAccessMgr().isDialogDefinedForUserGroup("GeneralPriceList");
			}
			catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "");	
			}
			priceListSettingRead = true;
		}
		return allowPriceLists;
	}
	
	//--------------------------------------------------------------------
	private boolean isUseMasterAccManagement() {
		// The module check runs once per instance. Any failure counts as the module being absent,
		// which hides cbOnlyCustomerSpecific and the contract and missing price buttons.
		if(!settingRead) {
			//Read setting
			try {
				hasMASTERACCOUNTMANAGEMENT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
			}
			catch (Exception e) {
				hasMASTERACCOUNTMANAGEMENT = false;
			}
			settingRead = true;
		}
		return hasMASTERACCOUNTMANAGEMENT;
	}
	
	

	//-----------------------------------------------------------------------------
	/**Creates the checkboxes shown in the add tool panel.*/
	protected void createAddToolPanel() {
		
		res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
		itemListener = new MyItemListener();
		
		addToolPanel = new JPanel();
		
		cbOnlyShowActive = new JCheckBox(res.getString("Show_active_only"));
		cbOnlyShowActive.addItemListener(itemListener);

		//Only show if master account knowledge exists
		if(isUseMasterAccManagement()) {
			//Products: only customer specific
			cbOnlyCustomerSpecific = new JCheckBox(res.getString("cbOnlyCustomerSpecific"));
			// The checkbox starts selected, so by default only customer specific prices are
			// listed.
			cbOnlyCustomerSpecific.setSelected(true);
			cbOnlyCustomerSpecific.addItemListener(itemListener);
			addToolPanel.add(cbOnlyCustomerSpecific);
		}
		
		addToolPanel.add(cbOnlyShowActive);
	}

	/******************************************************************************
	 * Selection of products changed per cmb in areas. Changes checkbox status rules as necessary. 
	 * @param productSelectionOption product selection option
	 */
	public void selectionChanged(int productSelectionOption) {
		//Only if master account knowledge does exist
		if(!isUseMasterAccManagement()) {
			populate();
			return;
		}
		
		//For option 3 the customer specific filter is not available
		if ((productSelectionOption) == 3)
			cbOnlyCustomerSpecific.setEnabled(false);
		else
			cbOnlyCustomerSpecific.setEnabled(true);
		
		populate();
	}
	
    /***************************************************************************
     * ItemStateChangeevents from combo/checkboxes.
     */
    private class MyItemListener  implements java.awt.event.ItemListener {
		public void itemStateChanged(java.awt.event.ItemEvent ie) {
			if (ie.getSource() == cbOnlyShowActive)
				populate();
			
			//Only if master account knowledge does exist
			if (isUseMasterAccManagement()) {
				// shouldPopulate lets callers change this checkbox without triggering a reload.
				if (ie.getSource() == cbOnlyCustomerSpecific
						&& shouldPopulate)
					populate();
			}
		}
    }	
    
	//---------------------------------------------------------------------
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		Customer customer = (Customer)getParentObject();
		header.add(new ABSPrintGridHeaderRow(res.getString("Customer"),
				Long.valueOf(customer.getNumber()), customer.getName()));
	
		return header;
	}
	//--------------------------------------------------------------------

	public void deleteRecord(long id) throws Exception {
	}


	//----------------------------------------------------------------------------------
	// Retrieves only the currently relevant wash prices per product/size/finishing method
	//----------------------------------------------------------------------------------

	private ArrayList retrieveOnlyActive(ArrayList products){
		
		// A null or empty input is returned as it is, so callers may receive null.
		if(products == null || products.size() == 0) return products;
		//don't bother
		
		ArrayList data = new ArrayList();
		Iterator it;
		String product = "";
		String size = "";
		String finish ="";
		
		Date currentDate =  new Date(System.currentTimeMillis());
		CustomerWashPrice cwp = null;
		GeneralWashPrice gwp = null;

		GenericWashPrice gp = null;
		ProductListPerCustomer plpc = null;

		Product p = null;
		SizeDefinition s = null;
		FinishingMethod f = null;
		
		// pricetypeprev starts at 0 and the key strings start empty, so the first record never
		// counts as a repeat of a previous one.
		int pricetype = 0;
		int pricetypeprev = 0;
		
		it = products.iterator();
		while(it.hasNext()){
			gp = (GenericWashPrice)it.next();
			
			if(gp instanceof CustomerWashPrice){
				cwp = (CustomerWashPrice)gp;
				gwp = null;
			}
			else {
				cwp = null;
				gwp = (GeneralWashPrice)gp;
			}
			if(cwp !=null){
				plpc = cwp.getProductListPerCustomer();
				p = plpc.getProduct();
				s = plpc.getSizeDefinition();
				f = plpc.getFinishingMethod();
				pricetype = cwp.getPriceType();
			}
			else {
				plpc =null;
				p =  gwp.getProduct();
				s =  gwp.getSizeDefinition();
				f =  gwp.getFinishingMethod();
				pricetype = gwp.getPriceType();
			}

			// Relies on the retrieved list being ordered so that records with the same product,
			// size, finishing method and price type sit next to each other, most current first.
			// Only the first record accepted for a key is kept, and every later record with that
			// key is flagged 'B'.
			if (p.getCode().equals(product)
					&& s.getCode().equals(size)
					&& f.getCode().equals(finish)
					&& pricetype == pricetypeprev) {
				//If this is the same product/size/finishing method, is a subsequent price record and it's the most current it's to be ignored 
				//however as part of the algorithm we have to mark this for being deleted so it isn't shown in the list...
				gp.setDbFlag('B');
				continue;
			}

			if(gp instanceof CustomerWashPrice){
				//Check if the pricelist is expired. If so, mark the record so it is not taken over
				java.util.Date endDate = gp.getEndDate();
				if(endDate != null){
					// An end date of today or earlier counts as expired. The flag is then picked
					// up by the acceptance check below, so the record is never kept.
					if (endDate.toString().compareTo(currentDate.toString()) <= 0){
						gp.setDbFlag('B');
					}
				}
			}
			//should this be ignored ?
			if (gp.getDbFlag() != 'B'
					&& gp.getStartDate().toString().compareTo(currentDate.toString()) <= 0) {
				data.add(gp);	
				product = p.getCode();
				size = s.getCode();
				finish = f.getCode();
				pricetypeprev = pricetype;
				// 'A' marks the row as the current price. isRowShowInBold reads this flag back
				// from hidden column 12.
				gp.setDbFlag('A');
			}
			else {
				gp.setDbFlag('B');
			}
		}

	return data;
	}


	/** get collection for table model*/
	public Collection getCollection(SelectionCriteria conditions) {

		try {
			boolean onlyCustSpecific = false;

			ArrayList productSelection = new ArrayList(2);
			int productSelOption = 1;

			//Only used for master account management
			if (getParentPresentationObject() != null
					&& getParentPresentationObject() instanceof JPriceListPerCustomer) {
				productSelection = ((JPriceListPerCustomer) getParentPresentationObject())
						.getProductSelection(0);
				// The first element of the product selection is the option number as an Integer.
				// Without a JPriceListPerCustomer parent, the option defaults to 1.
				productSelOption = ((Integer) productSelection.get(0)).intValue();
			}

			//Only used for master account management
			if (isUseMasterAccManagement()) {
				// Option 3 turns off the customer specific filter, whatever the checkbox shows;
				// selectionChanged disables the checkbox to match.
				if (productSelOption != 3)
					onlyCustSpecific = cbOnlyCustomerSpecific.isSelected();
			} 

			ArrayList data = ProxyAppServer.getInstance().getContractMgr()
					.genericGetAll(conditions, CustomerWashPrice.class);
			
			// Only CustomerWashPrice records are kept, and general prices are dropped. Because an
			// empty input becomes null, the result can be null.
			if (onlyCustSpecific)
				data = retrieveOnlyCustomerSpecific(data);

			// This always runs, even when all rows are shown, because it sets the 'A' and 'B'
			// flags that decide bold highlighting in the full list.
			ArrayList onlyActive = retrieveOnlyActive(data);

			// When "only active" is unchecked, the full list is returned with its flags already
			// set.
			if (!cbOnlyShowActive.isSelected())
				return data;
			else
				return onlyActive;
		}
		catch (Exception ex) {
			// On any failure the error is handled and null is returned as the collection.
			ExceptionHandler.handle(ex);
			return null;
		}
	}

	private ArrayList retrieveOnlyCustomerSpecific(ArrayList data) {

		// An empty input returns null rather than an empty list.
		if (data == null || data.size() == 0)
			return null;

		ArrayList d2 = new ArrayList();
		GenericWashPrice p = null;
		Iterator it = data.iterator();

		while (it.hasNext()) {
			p = (GenericWashPrice) it.next();
			if (p instanceof CustomerWashPrice)
				d2.add(p);
		}
		return d2;
	}
	

	/****************************************************************************
	 * The parent object has changed.
	 */
	public void populate() {
		long customerID;

		Customer customer = (Customer) getParentObject();

		// Rows are cleared even when no customer is set, so an empty parent leaves an empty table.
		tableModel.removeAllRows();

		if (customer != null) {
			customerID = customer.getID();
			SelectionCriteria sc = new SelectionCriteria();
			// The customer condition limits the query to the parent customer's prices.
			sc.addCondition("customer", 1,
					Long.valueOf(customerID), 9);
			sc.addCondition("pricetype", 2,
					Long.valueOf(3L), 9);
			
			//see whether only products of a specific master account are wanted
			JABSPresentationObject parent = getParentPresentationObject();
			// Both elements of the product selection are passed on: the option as an Integer, and
			// the contract ownership filter as a Boolean.
			if (parent != null && parent instanceof JPriceListPerCustomer) {
				ArrayList sel = ((JPriceListPerCustomer) parent).getProductSelection(0);

				sc.addCondition("showOnlyProducts",
						1,
						(Integer) sel.get(0), 9);

				sc.addCondition("showOnlyProductsOwnedByContract",
						1,
						(Boolean) sel.get(1), 9);
			}
			
			if (cbOnlyShowActive.isSelected())
				//Only active
				sc.addCondition("onlyActive",
						1, Boolean.valueOf(true),
						9);

			if (isUseMasterAccManagement() && cbOnlyCustomerSpecific.isSelected()) 			
				//Only customer specific
				sc.addCondition("onlyCustomerSpecific",	1, Boolean.valueOf(true),
								9);

			populate(sc);
		}
		
		// The price editor is refreshed on every populate, so the number of decimals follows the
		// current customer's currency.
		setPriceEditor();
		
		
	}
	//---------------------------------------------------------------------
	/**
	 * Marks the passed view row in bold font if it is active (marked via db flag 'A').
	 * If "only active" checkbox is checked, there will be no highlighting in bold font.*/
	protected boolean isRowShowInBold(int viewRow) {
		
		// In the "only active" view every row is current, so bold would tell rows nothing apart.
		if (cbOnlyShowActive.isSelected())
			return false;
		
		// Guards against a view row beyond the model row count before converting the index.
		if (viewRow < tableModel.getRowCount()) {
			int modelRow = table.convertViewRowToModelRow(viewRow);
			String dbFlag = (String)((ABSDefaultTableModel)tableModel).getValueAtForNotVisibleColumn(modelRow, 12);
			return "A".equals(dbFlag);
		}
		
		return false;
	}
	//--------------------------------------------------------------------
	/** Disposes the dialogs opened from this table. */
	public boolean actionDestroy(boolean poolJPO) {
		// All three dialogs are created lazily, so each may still be null here.
		if (dlgPriceList != null)
			dlgPriceList.dispose();
		if(dlgContract != null) 
			dlgContract.dispose();

		if(dlgMissingPrices != null)
			dlgMissingPrices.dispose();
		
		return super.actionDestroy(poolJPO);
	}
	
	//--------------------------------------------------------------------
	/** no edit dialog */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
    	return null;
    }
	//--------------------------------------------------------------------

    protected IABSTableModel initTableModel() {
        return new CustomerWashPricesTableModel() {
 			public boolean isCellEditable(int rowIndex, int columnIndex) {

 			//Only edit of prices allowed for active customers		
 				
  				Customer cust = (Customer)CustomerWashPricesTable.this.getParentObject();
  			    // Editing is allowed only while the customer is active on today's date.
  			    if(cust.isActiveAlsoConsideringDates(new Date(System.currentTimeMillis()))) {
 	                long id = getRowID( rowIndex);

 	                //Only stored records (id greater zero) are editable
 	                return (id > 0) && super.isCellEditable( rowIndex, columnIndex);
 			    } 
 			    else {
 			    	return false;
 			    }
 			}
        };
    }
    //--------------------------------------------------------------------

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        // Only model columns 0, 1, 3, 5, 6, 7 and 10 are shown. Column 6 is the price and column 7
        // the start date; columns 12 to 14 stay hidden and are read by index.
        tcm.addColumn( new TableColumn( 0, 75));
        tcm.addColumn( new TableColumn( 1, 150));
        tcm.addColumn( new TableColumn( 3, 75));
        tcm.addColumn( new TableColumn( 5, 75));
        tcm.addColumn( new TableColumn( 6, 75));
        tcm.addColumn( new TableColumn( 7, 75));
        tcm.addColumn( new TableColumn( 10, 75));
        
        return tcm;
    }
    //--------------------------------------------------------------------
	
    public void setPriceEditor() {
    	
       	// The default of 2 decimals is used when the customer or its currency is null.
       	int decimals = 2;
        Customer customer = (Customer) getParentObject();
        if(customer != null && customer.getCurrency() != null) {
        	decimals = customer.getCurrency().getDecimals();
        }
        
        renderer.setFractionDigits(decimals);
        // The editor allows 10 digits, with the fraction part matching the renderer's decimals.
        table.setCellEditor( 6,
                RealCellEditor.createRealCellEditor(10, decimals));
    }
    
	//--------------------------------------------------------------------	

    protected void configureTable() {
    	// Enter leaves the cursor on the same row, and focus loss does not end editing, so a cell
    	// edit survives clicks on toolbar buttons.
    	table.setNextRowOnEnter( false);  //Cursor will not move when pressing RETURN even if not edited
        table.putClientProperty("terminateEditOnFocusLost", false); //do not terminate edit when focus lost!!!
        renderer = new AmountCellRenderer();
        table.setCellEditor( 6,
                RealCellEditor.createRealCellEditor(10, 2));
        
        table.setCellRenderer( 6, renderer);
        DateCellEditor dce = DateCellEditor.createDateCellEditor();
        table.setCellEditor( 7, dce);
        
    }
    //--------------------------------------------------------------------
	/**
	 * Perform an update on the db.
	 * @throws java.lang.Exception
	 */
	public void saveRecord(int row) throws Exception {
		// The stored object is reloaded and only the price and start date are overwritten, so all
		// other fields keep their database values.
		long id = tableModel.getRowID(row);
		
		//do not save rows without a stored id
		if (id <= 0)
			return;

		//Load object from db
		CustomerWashPrice cp = (CustomerWashPrice)ProxyAppServer.getInstance()
			.getContractMgr().genericLoad(id, CustomerWashPrice.class);
		
		//Set values from table
		cp = (CustomerWashPrice)mapRowToObject(row, cp);
		
		//save to db
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(cp);
	
	}
    //--------------------------------------------------------------------

	public boolean actionSave() {
		boolean ret = super.actionSave();
		
		// The table is reloaded after a successful save so the active flags and bold rows are
		// recomputed, and the parent is then marked unchanged.
		if (ret) {
			//Re populate
			populate();
			
			//Reset dirty flag
			getParentPresentationObject().setSomethingChanged(false);
		}
			
		return ret;
	}

	/** Maps the data from the table model to the given domain object.
	* @param row Row in table model
	* @param obj Domain object to map to.
	* @return the object passed with the values of the modelrow set.
	*/
	public PersistentObject mapRowToObject(int row, PersistentObject obj) {
		GenericWashPrice cp = (GenericWashPrice)obj;
		// The cell value is parsed through its string form, so it must print as a valid decimal
		// number.
		cp.setPrice(Double.valueOf(tableModel.getValueAt(row, 6)
				.toString()));
		cp.setStartDate((java.sql.Date)tableModel.getValueAt(row, 7));
		
		return cp;
	}
	
	//------------------------------------------------------------------------------------------
	public void valueChanged(ListSelectionEvent e) {
		refreshButtons();
	}
	
	
	//------------------------------------------------------------------------------------------
    protected ArrayList getButtonsToolBarOthers() {
       	
       	ArrayList originalToolbar = super.getButtonsToolBarOthers();
       	
       	res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
       	
        //Show price list of selected row
    	btnShowPriceList = new JABSButton(true);
    	btnShowPriceList.setText(res.getString("btnShowPriceList_Text"));
    	btnShowPriceList.setToolTipText(res.getString("btnShowPriceList_ToolTipText"));
    	btnShowPriceList.setTABTraverseable(false);
    	btnShowPriceList.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/generalpricelist4.gif")); 

		btnShowPriceList.addActionListener( new java.awt.event.ActionListener(){
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	actionShowPriceList();
        	}});
		
		//default: disabled
		btnShowPriceList.setEnabled(false);
    	
		//Only used for master account management
		if (isUseMasterAccManagement()) {
			//Show contract of selected row
			btnShowContract = new JABSButton(true);
			btnShowContract.setText(res.getString("btnShowContract_Text"));
			btnShowContract.setToolTipText(res
					.getString("btnShowContract_ToolTipText"));
			btnShowContract.setTABTraverseable(false);
			btnShowContract.setIcon(ABSIconProvider.getInstance().getImageIcon(
					"/obvatia/icons/contract4.gif"));

			btnShowContract.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							actionShowContract();
						}
					});

			// default: disabled
			btnShowContract.setEnabled(false);

			btnShowMissingPrices = new JABSButton(true);
			btnShowMissingPrices
					.setText(res.getString("btnShowMissingPrices_Text"));
			btnShowMissingPrices.setToolTipText(res
					.getString("btnShowMissingPrices_ToolTipText"));
			btnShowMissingPrices.setTABTraverseable(false);
			btnShowMissingPrices.setIcon(ABSIconProvider.getInstance()
					.getImageIcon("/obvatia/icons/missingprices.gif"));

			btnShowMissingPrices.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							actionShowMissingPrices();
						}
					});

			// default: disabled
			btnShowMissingPrices.setEnabled(false);
		}
		//All toolbar items in an arraylist
		ArrayList listToolBar = new ArrayList();
		if(originalToolbar!=null && originalToolbar.size()>0){
			listToolBar.addAll(originalToolbar);
		}
		listToolBar.add(btnShowPriceList);
		
		//Only used for master account management
		if (isUseMasterAccManagement()) {
			listToolBar.add(btnShowContract);
			listToolBar.add(btnShowMissingPrices);
		}
		
		return listToolBar;
    }
	
	//-----------------------------------------------------------------------------------------------------
    public void setMissingPriceButtonEnabled(boolean enabled) {
		//Only used for master account management
		if (isUseMasterAccManagement())
			btnShowMissingPrices.setEnabled(enabled);
    }
    
	//--------------------------------------------------------------------
	/** Enables / disables buttons according to selected row / state.*/
	private void refreshButtons() {
		
		long gplID = getGeneralPriceListIDFromSelectedRow();  
	
		//Enable if id found
		btnShowPriceList.setEnabled(isAllowPriceLists() && gplID > 0);
		
		//Only used for master account management
		if (isUseMasterAccManagement()) {
			long contractID = getContractIDFromSelectedRow();

			//Enable "Show contract" if customer using contracts and valid contract id
			Customer customer = (Customer) getParentObject();
			// The contract button needs the contract permission, a positive contract id and
			// contract usage 1 on the customer.
			btnShowContract.setEnabled(isAllowContracts() && contractID > 0
					&& customer.getContractUsage() == 1);
		}
	} 
	
	/** Get the price list ID from the selected row.
	 *  @return general price list ID, -1 if not found.*/
	private long getGeneralPriceListIDFromSelectedRow() {
		//get selected view row
		int viewRow = getTable().getSelectedRow();
		
		if (viewRow < 0)
			//no row selected
			return -1;
		
		int modelRow = table.convertViewRowToModelRow(viewRow);
		// Hidden column 13 holds the general price list id as a Long. A null id returns -1.
		Long id = (Long)((ABSDefaultTableModel)tableModel).getValueAtForNotVisibleColumn(modelRow, 13);
		long gplID = id != null ? id.longValue() : -1;
		
		return gplID;
	} 
	
	/** Get the contract ID from the selected row.
	 *  @return contract ID, -1 if not found.*/
	private long getContractIDFromSelectedRow() {
		
		//Only used for master account management
		if (!isUseMasterAccManagement())
			return -1;
		
		
		//get selected view row
		int viewRow = getTable().getSelectedRow();
		
		if (viewRow < 0)
			//no row selected
			return -1;
		
		int modelRow = table.convertViewRowToModelRow(viewRow);
		// Hidden column 14 holds the contract id as a Long. A null id returns -1.
		Long id = (Long)((ABSDefaultTableModel)tableModel).getValueAtForNotVisibleColumn(modelRow, 14);
		long contractID = id != null ? id.longValue() : -1;
		
		return contractID;
	} 
	
    //-----------------------------------------------------------------------------------------------------
    /** Shows price list for the selected line
     */
    private void actionShowPriceList() {
    	
    	long gplID = getGeneralPriceListIDFromSelectedRow();
    	
    	// The button is disabled again here in case the selection lost its price list after the
    	// last refresh.
    	if (gplID <= 0) {
    		btnShowPriceList.setEnabled(false);
    		return;
    	}
    	
    	try {
        	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        	cancelEditing();
    		
        	//Generate the dialog 
    		if (dlgPriceList == null) {
    			//our own subclass GPLDialog needed which returns a JGeneralPriceListWash object
    			dlgPriceList = new GPLDialog(1);
    			dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListWash"));
    			dlgPriceList.setMode(3);
    			dlgPriceList.enableSaveExitButtons(true);
    		}

			//Load object from db
			GeneralPriceList gpl = (GeneralPriceList)dlgPriceList.loadObject(gplID);

			//get the customer's chain
			Customer customer = (Customer) getParentObject();
      		if(customer!=null) {
    			//customer may be lazy -> get objects
				try {
					// If the reload fails, the customer from the parent is used as it is for the
					// chain.
					customer = (Customer) ProxyAppServer.getInstance()
							.getHelperMgr().genericLoad(customer.getID(), Customer.class);
					
				}
				catch (Exception e) {
					ExceptionHandler.addToLog(e.getMessage());
				}
     			// The price list is given the chain of the customer being shown before the dialog
     			// opens.
     			gpl.setChain(customer.getChain());
     		}
      		
    		//Set object into dialog and display	
    		dlgPriceList.setObjectToShow(gpl);
    		dlgPriceList.setVisible(true);
    	}
        catch (Exception ex) {
     		ExceptionHandler.handleWithDialog( ex, ex.toString(), getParentFrame());	
        }
        finally {
     	   setCursor(Cursor.getDefaultCursor());
        }
    }

    /** Just a subclass to return a JGeneralPriceListWash object*/
    private class GPLDialog extends CustomGeneralPriceListDialog {
    	public GPLDialog(int accessLevel) throws Exception {super(accessLevel);}
		protected JABSPresentationObject createPresentationObject() {
			return new JGeneralPriceListWash();
		}
     }
	
    //-----------------------------------------------------------------------------------------------------
    /** Shows missing prices for the selected customer
     */
    private void actionShowMissingPrices() {
		//Only used for master account management
		if (!isUseMasterAccManagement())
			return;

    	try {
        	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        	cancelEditing();
    		
			Customer customer = (Customer) getParentObject();
			if (customer == null) {
				btnShowMissingPrices.setEnabled(false);
				return;
			}

        	//Generate the dialog if not done yet
			if (dlgMissingPrices == null)
				dlgMissingPrices = new MissingPricesDialog(getParentFrame());
				
    		// Missing prices are checked as of today.
    		dlgMissingPrices.setParameters(customer, new Date(System.currentTimeMillis()), 1);
    		dlgMissingPrices.setVisible(true);
    	}
        catch (Exception ex) {
     		ExceptionHandler.handleWithDialog( ex, ex.toString(), getParentFrame());	
        }
        finally {
     	   setCursor(Cursor.getDefaultCursor());
        }
    }

    //-----------------------------------------------------------------------------------------------------
    /** Shows contract for the selected line
     */
    private void actionShowContract() {
    	
		//Only used for master account management
		if (!isUseMasterAccManagement())
			return;

		long contractID = getContractIDFromSelectedRow();  
    	
    	if (contractID <= 0) {
    		btnShowContract.setEnabled(false);
    		return;
    	}
    	
    	try {
        	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        	cancelEditing();
    		
        	//Generate the dialog 
    		if (dlgContract == null) {
    			dlgContract = new CustomContractDialog(1);
    			dlgContract.setTitleForm(res.getString("titleContract"));
    			dlgContract.setMode(3);
    			dlgContract.enableSaveExitButtons(true);
    		}

			//Load object from db
			Contract c = (Contract)dlgContract.loadObject(contractID);

    		//Set object into dialog and display	
    		dlgContract.setObjectToShow(c);
    		dlgContract.setVisible(true);
    	}
        catch (Exception ex) {
     		ExceptionHandler.handleWithDialog( ex, ex.toString(), getParentFrame());	
        }
        finally {
     	   setCursor(Cursor.getDefaultCursor());
        }
    }
}
