/*
 * Shows and edits a customer's insurance prices in an editable table, where each row also carries
 * hidden values: a status flag in model column 11, a general price list ID in 12 and a contract ID
 * in 14. Each change of row selection calls refreshButtons, which reads those hidden IDs to enable
 * toolbar buttons that open the price list, the contract or the missing prices in a dialog. Each
 * dialog is created on first use, reused afterwards and disposed in actionDestroy. The user-group
 * and master account management lookups are made once and cached in value/flag field pairs. The
 * filter check boxes and a successful save both call populate to reload the rows.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericRentPrice;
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

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel for displaying and editing prices per customer
 */
public class CustomerInsurancePriceTable extends JABSEditableTablePanel implements ListSelectionListener {

	/**
	 * Loaded in both createAddToolPanel and getButtonsToolBarOthers, so the labels in each of
	 * those methods resolve whichever of them runs first.
	 */
	protected ABSResourceBundle res;
    
	/**
	 * Created in configureTable; setPriceEditor later changes its fraction digits, so
	 * setPriceEditor needs configureTable to have run first.
	 */
	protected AmountCellRenderer renderer;
    
    protected JCheckBox cbOnlyShowActive;
    protected JCheckBox cbOnlyCustomerSpecific;
    
    /**
     * Gates only the reload triggered by cbOnlyCustomerSpecific, so code can change that box
     * without repopulating while this is false.
     */
    protected boolean shouldPopulate = true;
    
    protected MyItemListener itemListener;
    
    /**
     * Holds the cached module lookup and is valid only once settingRead is true; a lookup that
     * throws leaves it false.
     */
    protected boolean hasMASTERACCOUNTMANAGEMENT;//If module is not installed, master account management is just inactive 
    protected boolean settingRead;
    
    protected JABSButton   btnShowPriceList;
    protected JABSButton   btnShowContract;
    protected JABSButton   btnShowMissingPrices;
    protected CustomGeneralPriceListDialog   dlgPriceList;
    protected CustomContractDialog       dlgContract;
    protected MissingPricesDialog dlgMissingPrices;
    
    /**
     * Stays false if the access lookup throws, yet contractSettingRead is still set, so a failed
     * lookup is not retried; allowPriceLists works the same way.
     */
    protected boolean allowContract;
    protected boolean contractSettingRead;
    
    protected boolean allowPriceLists;
    protected boolean priceListSettingRead;
    
    protected boolean hasEasyCareRead;
    protected boolean hasCustomerInsurancePriceRead;
    
    public CustomerInsurancePriceTable(JABSPresentationObject parentDataEntryForm) {
        super("" , true, 96);        
        setTitleFont(UIManager.getFont("FaddingLabel.font"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);
        // Registers this panel for selection events, so valueChanged runs refreshButtons on every
        // row change.
        table.getSelectionModel().addListSelectionListener(this);
    }
    
    /**
     * Asks the access manager whether the "Contract" dialog is defined for the user's group,
     * caches the answer, and on an exception only logs it and keeps false.
     */
    protected boolean isAllowContracts(){
    	if (!this.contractSettingRead){
	        try{
	        	this.allowContract = 
	            	ProxyAppServer.getInstance().getApplicationAccessMgr().isDialogDefinedForUserGroup("Contract");
	        }catch(Exception e1){
	        	ExceptionHandler.handleWithLogOnly(e1, "");
	        }
        	this.contractSettingRead = true;
        }
        return this.allowContract;
    } 
    
    /**
     * Caches whether the "GeneralPriceList" dialog is defined for the user's group; failures are
     * logged and leave the flag false.
     */
    protected boolean isAllowPriceLists(){
    	if (!this.priceListSettingRead){
	        try{
	        	this.allowPriceLists = 
	            	ProxyAppServer.getInstance().getApplicationAccessMgr().isDialogDefinedForUserGroup("GeneralPriceList");
	        }catch(Exception e1){
	        	ExceptionHandler.handleWithLogOnly(e1, "");
	        }
        	this.priceListSettingRead = true;
        }
        return this.allowPriceLists;
    }

    
    protected boolean isUseMasterAccManagement(){
    	if (!this.settingRead){
        	try {        	
        		// The module lookup is keyed by the plant code of the current business unit.
        		this.hasMASTERACCOUNTMANAGEMENT = ProxyAppServer.getInstance().hasModule(
        			ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
        	} catch (Exception e) {
        		this.hasMASTERACCOUNTMANAGEMENT = false;
        	}
        	this.settingRead = true;
        }
        return this.hasMASTERACCOUNTMANAGEMENT;
    }
    
    protected boolean hasEasyCare(){
    	if (!this.hasEasyCareRead){
    		boolean hasEasyCare = false;
        	try {        	
        		hasEasyCare = ProxyAppServer.getInstance().hasModule(
        			ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
        	} catch (Exception e) {
        		hasEasyCare = false;
        	}
        	this.hasEasyCareRead = true;
        	return hasEasyCare;
        }
        return false;
    }
    
    protected boolean hasCustomerInsurancePriceProduct(){
    	if (!this.hasCustomerInsurancePriceRead){
    		boolean hasCustomerInsurancePriceProduct = false;
        	try {        	
        		hasCustomerInsurancePriceProduct = ProxyAppServer.getInstance().hasModule(
        			ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CUSTOMERINSURANCEPRICEPRODUCT");
        	} catch (Exception e) {
        		hasCustomerInsurancePriceProduct = false;
        	}
        	this.hasCustomerInsurancePriceRead = true;
        	return hasCustomerInsurancePriceProduct;
        }
        return false;
    }

    /**
     * Create additional tool panel.
     */
    protected void createAddToolPanel(){
        res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
        itemListener = new MyItemListener();
        addToolPanel = new JPanel();
        cbOnlyShowActive = new JCheckBox(res.getString("Show_active_only"));
        cbOnlyShowActive.addItemListener(itemListener);
        // The customer-specific box exists only while master account management is active, so
        // every use of cbOnlyCustomerSpecific is guarded by isUseMasterAccManagement.
        if (isUseMasterAccManagement()) {
        	cbOnlyCustomerSpecific = new JCheckBox(res.getString("cbOnlyCustomerSpecific"));
        	// Starts checked, so the customer-specific filter is on until the user clears it.
        	cbOnlyCustomerSpecific.setSelected(true);
	        cbOnlyCustomerSpecific.addItemListener(itemListener);
	        addToolPanel.add(cbOnlyCustomerSpecific);
        }
        addToolPanel.add(cbOnlyShowActive);
    }
    
    public void selectionChanged(int productSelectionOption) {
    	if (!isUseMasterAccManagement()){
    		populate();
    	} else {
	        // For option 3 the customer-specific box is disabled but keeps its checked state;
	        // every option still ends with a reload.
	        if (productSelectionOption == 3){// the option "Show customer specific only" is not available for this selection
	        	cbOnlyCustomerSpecific.setEnabled(false);
	        }else{
	        	cbOnlyCustomerSpecific.setEnabled(true);
	        }
	        populate();
    	}        
    }

    /*
     * Returns header strings for print
     */
    public ArrayList getHeaderForPrint(){
        ArrayList header = new ArrayList();
        // Assumes the parent object is a Customer; the print header is one row with the customer's
        // number and name.
        Customer customer = (Customer)getParentObject();
        header.add(new ABSPrintGridHeaderRow(
            res.getString("Customer"), 
            Long.valueOf(customer.getNumber()),
            customer.getName()));
        return header;
    }
    
    public void deleteRecord(long id) throws Exception{
    }
    
    private ArrayList retrieveOnlyActive(ArrayList products){      
    	return null;
    }
    
	@Override
	public Collection getCollection(SelectionCriteria criteria) {
		return null;
	}
    
    private ArrayList retrieveOnlyCustomerSpecific(ArrayList data){
    	return null;
    }
    
    public void populate() {
    }
    
    protected boolean isRowShowInBold(final int viewRow) {
        // Rows are bold only while all rows are shown (active-only filter off) and the view index
        // lies within the model's row count. Hidden column 11 is read from the model row, and a
        // flag of "A" means bold. Example: with the filter off, a row whose flag is "A" is bold;
        // with the filter on, no row is bold.
        if(!cbOnlyShowActive.isSelected() && viewRow < tableModel.getRowCount()) {
            final int modelRow = table.convertViewRowToModelRow(viewRow);
            final String dbFlag = (String) ((ABSDefaultTableModel)tableModel).getValueAtForNotVisibleColumn(modelRow, 11);
            return "A".equals(dbFlag);
        }
        return false;
    }   
    
	@Override
	public boolean actionDestroy(boolean poolJPO) {
		// Each dialog exists only after its button was first used, so each is null-checked before
		// dispose and before the superclass tears the panel down.
		if(this.dlgPriceList!=null){
			dlgPriceList.dispose();
		}
		if(this.dlgContract!=null){
			dlgContract.dispose();
		}
		if(this.dlgMissingPrices!=null){
			dlgMissingPrices.dispose();
		}
		return super.actionDestroy(poolJPO);
	}    
    
    private class MyItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent ie) {
            // The active-only box always reloads; the customer-specific box reloads only when the
            // module is active and shouldPopulate is true.
            if (ie.getSource() == cbOnlyShowActive){
                populate();
            }
            if (isUseMasterAccManagement() && ie.getSource() == cbOnlyCustomerSpecific && shouldPopulate) {
                populate();            	
            }
        }
    }
    
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
    	return null;
    }

    protected IABSTableModel initTableModel(){
    	return null;
    }
    
  protected TableColumnModel initTableColumnModel() {
      // The visible view columns map to model columns 0, 1, 3, 5, 6, 7 and 10. Model columns 11,
      // 12 and 14 are not shown, which is why those values are read with
      // getValueAtForNotVisibleColumn.
      TableColumnModel tcm = new DefaultTableColumnModel();
      tcm.addColumn(new TableColumn(0, 75));
      tcm.addColumn(new TableColumn(1, 150));
      tcm.addColumn(new TableColumn(3, 75));
      tcm.addColumn(new TableColumn(5, 75));
      tcm.addColumn(new TableColumn(6, 75));
      tcm.addColumn(new TableColumn(7, 75));
      tcm.addColumn(new TableColumn(10, 75));
      return tcm;
  }

  public void setPriceEditor(){
      // Defaults to 2 decimals when there is no customer or currency; otherwise the currency's
      // decimals drive both the renderer and a new editor for price column 6 (width 10). Example:
      // a currency with 0 decimals shows and edits whole amounts.
      int decimals = 2; 
      Customer customer = (Customer)getParentObject();
      if(customer!=null && customer.getCurrency()!=null){
          decimals = customer.getCurrency().getDecimals();
      }
      renderer.setFractionDigits(decimals);
      table.setCellEditor(6, RealCellEditor.createRealCellEditor(10, decimals));
  }

    protected void configureTable() {

    	// Enter does not move to the next row, and editing is not ended when focus leaves the
    	// table; the dialog actions therefore call cancelEditing themselves.
    	table.setNextRowOnEnter(false);
        table.putClientProperty("terminateEditOnFocusLost", false);
        
        renderer= new AmountCellRenderer();
        // Price column 6 starts with a 2-decimal editor until setPriceEditor knows the customer's
        // currency; column 7 is edited as a date.
        table.setCellEditor(6, RealCellEditor.createRealCellEditor(10, 2));//we do not know which amount of decimals should be displayed
        table.setCellRenderer(6,renderer);
        
        DateCellEditor dce = DateCellEditor.createDateCellEditor();        
        table.setCellEditor(7, dce);        
    }    
    
    public void saveRecord(int row) throws Exception{
    }
    
    public boolean actionSave(){
	   	// Only a successful save reloads the rows and clears the parent's changed flag; a failed
	   	// save leaves both untouched.
	   	boolean ret = super.actionSave();
	   	if (ret){//Reload all records
	   		populate();
	   		getParentPresentationObject().setSomethingChanged(false);
	   	}
	   	return ret;
    }   

    public PersistentObject mapRowToObject(int row, PersistentObject obj) {
        // Only price and start date are copied onto obj. The price is parsed from the text of
        // column 6, so non-numeric text throws NumberFormatException; column 7 must hold a
        // java.sql.Date.
        GenericRentPrice cp = (GenericRentPrice)obj;
        cp.setPrice(Double.valueOf(tableModel.getValueAt(row, 6).toString()) );
        cp.setStartDate((Date)tableModel.getValueAt(row, 7));
        return cp;
    }
    
    public void valueChanged(ListSelectionEvent e) {
    	refreshButtons();
    }  
    
    protected ArrayList getButtonsToolBarOthers() {
        // The superclass buttons come first, then price list, then contract and missing prices,
        // but the last two only with master account management. All start disabled: refreshButtons
        // enables the first two, and setMissingPriceButtonEnabled the third.
        ArrayList originalToolbar = super.getButtonsToolBarOthers();
        res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
        this.btnShowPriceList = new JABSButton(true);
        btnShowPriceList.setText(res.getString("btnShowPriceList_Text"));
        btnShowPriceList.setToolTipText(res.getString("btnShowPriceList_ToolTipText"));
        btnShowPriceList.setTABTraverseable(false);
        btnShowPriceList.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/generalpricelist4.gif"));
        btnShowPriceList.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		actionShowPriceList();
        	}
        });
        btnShowPriceList.setEnabled(false);
        
		if(isUseMasterAccManagement()){
				this.btnShowContract = new JABSButton(true);
				btnShowContract.setText(res.getString("btnShowContract_Text"));
	        	btnShowContract.setToolTipText(res.getString("btnShowContract_ToolTipText"));
		        btnShowContract.setTABTraverseable(false);
		        btnShowContract.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/contract4.gif"));
		        btnShowContract.addActionListener(new ActionListener() {
		        	public void actionPerformed(ActionEvent e) {
		        		actionShowContract();
		        	}
		        });
		        btnShowContract.setEnabled(false);
		        
				this.btnShowMissingPrices = new JABSButton(true);
				btnShowMissingPrices.setText(res.getString("btnShowMissingPrices_Text"));
	        	btnShowMissingPrices.setToolTipText(res.getString("btnShowMissingPrices_ToolTipText"));
		        btnShowMissingPrices.setTABTraverseable(false);
		        btnShowMissingPrices.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/pricelists4.gif"));
		        btnShowMissingPrices.addActionListener(new ActionListener() {
		        	public void actionPerformed(ActionEvent e) {
		        		actionShowMissingPrices();
		        	}
		        });
		        btnShowMissingPrices.setEnabled(false);
		}
        
        ArrayList listToolBar = new ArrayList();    
        if (originalToolbar != null && originalToolbar.size()>0) {
            listToolBar.addAll(originalToolbar);
        }
        listToolBar.add(btnShowPriceList);
		if(isUseMasterAccManagement()){
			listToolBar.add(btnShowContract); 
			listToolBar.add(btnShowMissingPrices);
		} 
        return listToolBar;
    }
	
	public void setMissingPriceButtonEnabled(boolean enabled){
		// Without the module the missing-prices button was never created, so the call does
		// nothing.
		if(isUseMasterAccManagement()){
			btnShowMissingPrices.setEnabled(enabled);
		}
	}
    
    private void refreshButtons() {
    	// Price list button is enabled only if the user may open price lists and the selected row
    	// has a positive price list ID. The contract button also needs a positive contract ID from
    	// column 14 and customer contract usage 1. Example: no selected row yields -1, so both
    	// stay disabled.
    	long gplID = getGeneralPriceListIDFromSelectedRow();
    	btnShowPriceList.setEnabled(isAllowPriceLists() && gplID>0);
    	
    	if(isUseMasterAccManagement()){
        	long contractID = getContractIDFromSelectedRow(14);
        	Customer customer = (Customer)this.getParentObject();
			btnShowContract.setEnabled(isAllowContracts() && contractID>0  && customer.getContractUsage()==1);
		}
    }
    
    private long getGeneralPriceListIDFromSelectedRow(){
    	int viewRow =  getTable().getSelectedRow();
        if (viewRow < 0) {
            return -1;
        }
        // View order and model order can differ, so the hidden ID is read from the converted model
        // row.
        int modelRow = table.convertViewRowToModelRow(viewRow);
        Long id =  (Long)((ABSDefaultTableModel)tableModel).getValueAtForNotVisibleColumn(modelRow, 12); 
        // Returns -1 when nothing is selected or column 12 is null, and callers treat any value of
        // 0 or less as no price list.
        long gplID = (id!=null)? id.longValue() : -1;
        return gplID; 
    	
    }
    
    
    
    /**
     * Returns -1 without the module, without a selection or when the column value is null; both
     * callers pass column 14.
     */
    protected long getContractIDFromSelectedRow(int tableColumn){
    	if(!isUseMasterAccManagement()){
    		return -1;
    	}
    	int viewRow =  getTable().getSelectedRow();
    	 if (viewRow < 0) {
             return -1;
         }
         int modelRow = table.convertViewRowToModelRow(viewRow);
         Long id =  (Long)((ABSDefaultTableModel)tableModel).getValueAtForNotVisibleColumn(modelRow, tableColumn); 
         long contractID = (id!=null)? id.longValue() : -1;
         return contractID;     	
    }
    
    private void actionShowPriceList() {
    	long gplID = getGeneralPriceListIDFromSelectedRow();
    	// Re-checks the ID at click time and disables the button if the selection no longer holds
    	// a price list.
    	if (gplID <= 0) {
    		btnShowPriceList.setEnabled(false);
    		return;
    	}
        try {

            // The wait cursor is reset in finally, so it is restored after an error dialog too.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            cancelEditing();
            // Created once with access level 1 and mode 3, and titled by the EasyCare module
            // check; later clicks only load a new price list into it.
            if (dlgPriceList == null){
            	dlgPriceList = new GPLDialog(1);
                    if(hasEasyCare()){
                        dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListEasyCare"));
                    }else{
                        dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListPLPCInsurance"));
                    }
                dlgPriceList.setMode(3);                
                dlgPriceList.enableSaveExitButtons(true);
            }
            GeneralPriceList gpl = (GeneralPriceList) dlgPriceList.loadObject(gplID);
            Customer customer = (Customer)this.getParentObject();
            if (customer != null){
            	try{
            		// Reloads the customer from the server to get its current chain; if this fails
            		// the error is logged and the chain of the in-memory customer is used.
            		customer = (Customer)ProxyAppServer.getInstance().getHelperMgr().genericLoad(customer.getID(), Customer.class);
            	}catch (Exception e){
            		//Customer did not reload
            		ExceptionHandler.addToLog(e.getMessage());
            	}
            	// The customer's chain is set on the loaded price list before the dialog shows it.
            	gpl.setChain(customer.getChain());
            }
            dlgPriceList.setObjectToShow(gpl);
            dlgPriceList.setVisible(true);
        }catch(Exception ex) {
            ExceptionHandler.handleWithDialog(ex, ex.toString(), this.getParentFrame());
        }
        finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }
    
    /**
     * A price list dialog whose presentation object is a JGeneralPriceListInsurance.
     */
    private static class GPLDialog extends CustomGeneralPriceListDialog{
    	public GPLDialog(int accessLevel) throws Exception {
			super(accessLevel);
		}    	
    	protected JABSPresentationObject createPresentationObject() {        
            return new JGeneralPriceListInsurance();
        }
    	
    }
    
    private void actionShowMissingPrices() {
    	if(!isUseMasterAccManagement()){
    		return;
    	}
        try {

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            cancelEditing();
            Customer customer = (Customer)this.getParentObject();
            // Without a customer the button is disabled and the method returns; finally still
            // restores the cursor.
            if (customer==null){
        		btnShowMissingPrices.setEnabled(false);
        		return;
        	}
            if (dlgMissingPrices == null){
            	dlgMissingPrices = new MissingPricesDialog(this.getParentFrame());                
            }
            // Missing prices are requested for the parent customer as of the current time.
            dlgMissingPrices.setParameters(customer,new Date(System.currentTimeMillis()),9);
            dlgMissingPrices.setVisible(true);
        }catch(Exception ex) {
            ExceptionHandler.handleWithDialog(ex, ex.toString(), this.getParentFrame());
        }
        finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }
    private void actionShowContract() {
    	if(!isUseMasterAccManagement()){
    		return;
    	}
        // Reads the contract ID from hidden column 14 and disables the button if it is not
        // positive.
        long contractID = getContractIDFromSelectedRow(14);
    	if (contractID <= 0) {
    		btnShowContract.setEnabled(false);
    		return;
    	}
        try {

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            cancelEditing();
            // Built once with access level 1, mode 3 and the contract title; each click loads the
            // selected contract into the same dialog.
            if (dlgContract == null){
            	dlgContract =  new CustomContractDialog(1);                
                dlgContract.setTitleForm(res.getString("titleContract"));
                dlgContract.setMode(3);                
                dlgContract.enableSaveExitButtons(true);
            }
            Contract c = (Contract) dlgContract.loadObject(contractID);
            dlgContract.setObjectToShow(c);
            dlgContract.setVisible(true);
        }catch(Exception ex) {
            ExceptionHandler.handleWithDialog(ex, ex.toString(), this.getParentFrame());
        }
        finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }
}
