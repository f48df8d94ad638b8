/*
 * Shows the wearer functions of the customer picked in the customer field, with an add, modify and
 * delete dialog. populate reloads the customer, its currency and its garment dispenser, shows or
 * hides the fixed wearer price column, and queries functions by customer id. When the plant has
 * the contract management module, three flags shared by valueChanged, populate and the toolbar
 * methods decide the buttons: allowOnlyFromContract, from the server, blocks add, duplicate and
 * delete, and a selected row whose rule value in element 20 is 2 blocks modify and delete. The
 * inner dialog opens such functions at access level 1.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.bl.garment.WearerFunction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.CustomerMasterDetailTable;
import obvatia.models.garment.WearerFunctionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 *
 * <p>Description: Table for Wearer Function</p>
 */

public class WearerFunctionTable  extends CustomerMasterDetailTable implements ListSelectionListener {

  /**
   * Field initializers run only after the superclass constructor returns, so methods called during
   * that constructor can see res as null; initTableColumnModel and populate reload the bundle in
   * that case.
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("WearerFunction_Res");

    /**
     * Kept between populate calls so that the same price column object is added to or removed from
     * the column model.
     */
    TableColumn tcPrice;
    TableColumn tcUnimat;
    /**
     * The last customer loaded by populate; deleteRecord needs it, so it must not run before a
     * successful populate.
     */
    Customer customer;
    
    /**
     * Set once in the constructor; while false, none of the contract rules apply.
     */
    private boolean hasContractManagement;
    /**
     * Filled by populate from the contract manager; it stays false when the module is absent or
     * the server call fails.
     */
    private boolean allowOnlyFromContract;
    /**
     * Recomputed from the selected row on each selection change.
     */
    private boolean isContractCompliancyRuleEnforced;

  public WearerFunctionTable(Frame parent) {
    super(parent);
    setTitle(res.getString("titleWearer_Functions"));
    srfCustomer.setFilterForBusinessUnit(true);
    cbOnlyShowActive.setVisible(false);
    srfCustomer.setFilterForActive(false);	
    srfCustomer.setFilterForFutureActive(true);	
    
    srfCustomer.setFilterForGarmentCustomers(true);
    
    srfCustomer.setShowInstructions(true, getParentFrame(), true, "WearerFunction");

    hasContractManagement = false;
    try {
        // The module is checked for the plant of the current business unit; on failure the flag
        // stays false and the contract logic stays off.
        hasContractManagement = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTMANAGEMENT");
    } catch (Exception e) {
        ExceptionHandler.handle(e);
    }
    
    // The table reports its own row selection changes to valueChanged.
    table.getSelectionModel().addListSelectionListener(this);
  }
  
    public void valueChanged(ListSelectionEvent e) {
        // Modify depends only on the rule of the selected row, while delete also needs
        // allowOnlyFromContract to be false.
        checkContractCompliancyRuleEnforced();
        if (btnModify != null) btnModify.setEnabled(!isContractCompliancyRuleEnforced);
        if(btnDelete != null) btnDelete.setEnabled(!allowOnlyFromContract && !isContractCompliancyRuleEnforced);
    }
  
    private void checkContractCompliancyRuleEnforced() {
        // Reset first, so with no selection or no module the flag is false.
        isContractCompliancyRuleEnforced = false;
        if (hasContractManagement && table != null && table.getSelectedRow() >= 0) {
            // The selected view row is mapped to the model row before the row list is read.
            List selectedRow = (List) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
            if (selectedRow != null) {
                // Example: a row holding 2 in element 20 disables modify and delete; any other
                // value leaves them to the other flags.
                int compliancyRule = ((Integer)selectedRow.get(20)).intValue();
                boolean isCompliancyRuleEnforced = (compliancyRule == 2);
                if (isCompliancyRuleEnforced) isContractCompliancyRuleEnforced = true;
            }
        }
    }

  public void deleteRecord(long id) throws Exception {
    // Passes the stored customer's id and garment dispenser flag along with the function id.
    ProxyAppServer.getInstance().getGarmentMgr().
            deleteWearerFunctionWithGDTransaction(id, customer.getID(), customer.isUsesGarmentDispenser());
  }

  public Collection getCollection(SelectionCriteria conditions) {
    try {
      return ProxyAppServer.getInstance().getGarmentMgr().
          genericGetAll(conditions,
                  WearerFunction.class);
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
      // Failures are reported and give null instead of a list.
      return null;
    }
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    // The dialog shares this table's model and gets the current access level.
    return new WearerFunctionDialog(getAccessLevel(), tableModel);
  }

  protected IABSTableModel initTableModel() {
    return new WearerFunctionTableModel();
  }

  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    // Model indexes 0 to 5 and 7 are shown, and 6 is skipped.
    tcm.addColumn(new TableColumn(0, 70));
    tcm.addColumn(new TableColumn(1, 150));
    tcm.addColumn(new TableColumn(2, 70));
    tcm.addColumn(new TableColumn(3, 90));
    tcm.addColumn(new TableColumn(4, 90));
    tcm.addColumn(new TableColumn(5, 90));    
    tcm.addColumn(new TableColumn(7, 90));

    // The price column for model index 14 is built but not added here; populate adds it only for
    // customers allowed a total wearer price.
    tcPrice = new TableColumn(14, 90);
    if (res == null)
      res = ABSResourceBundle.getBundle("WearerFunction_Res");
    tcPrice.setHeaderValue(res.getString("lblFixedWearerPrice_Text"));

    
    return tcm;
  }
  
  

  protected TableColumn getTableColumn(String strHeaderColumn){
    TableColumn tc = null;
    // Searches the data model columns by header text and returns the first column with that
    // header, or null when none matches.
    TableColumn[] dataModelColumns = table.getDataModelColumns();
    for (int i = 0; i < dataModelColumns.length; i++) {
      tc = dataModelColumns[i];
      String strValue = tc.getHeaderValue().toString();
      if (strValue.equals(strHeaderColumn))
        return tc;
    }
    return null;
  }
  
  
  protected void configurePrice(int decimals){
    // The renderer shows as many fraction digits as the customer's currency has decimals.
    AmountCellRenderer renderer = new AmountCellRenderer();
    renderer.setFractionDigits(decimals);
    tcPrice.setCellRenderer(renderer);
  }

  protected void populate(Customer customer, boolean onlyShowActive) {
      boolean showUnimat = false;
    // A null customer or an id of zero or less clears the rows without calling the server.
    if (customer == null || customer.getID() <= 0) {
      tableModel.removeAllRows();
      return;
    }

    long customerID = customer.getID();

    try {
      // The parameter is replaced by the full customer from the server; its currency is then
      // loaded by id and attached so that its decimals can drive the price column.
      customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().
          getCustomerInfo(customerID);

      Currency currency = (Currency)ProxyAppServer.getInstance().getCustomerMgr().
                  genericLoad(customer.getCurrency().
                  getID(),Currency.class);
      customer.setCurrency(currency);
      
        CustomerGarmentDispenser cgd = (CustomerGarmentDispenser) ProxyAppServer.getInstance().getGarmentMgr().
           getCustomerGarmentDispenserNoErrorMessage(customer.getID());

        showUnimat = (cgd != null && 
           (cgd.getInterfaceI() == 3 || 
            cgd.getInterfaceI() == 4));
    } catch (Exception e) {
      // Any failure aborts before the stored customer, the price column or the rows change, so the
      // previous rows stay shown.
      ExceptionHandler.handle(e);
      return;
    }

    if (hasContractManagement) {
        allowOnlyFromContract = false;
        try {
            allowOnlyFromContract = ProxyAppServer.getInstance().getContractMgr().isContractNotAllowNonContractWearerFunc(customer.getID());
        } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
        }
        // Button states are updated at once from the new flag and from the last computed selection
        // rule.
        disableButtonsForContract();
    }
    
    // Stored only after all loads succeed.
    this.customer = customer;
    if (res == null)
        res = ABSResourceBundle.getBundle("WearerFunction_Res");    
    int priceIdx = 14;
    TableColumnModel tcm = table.getColumnModel();    
    
    // The header text matches the one set in initTableColumnModel, so a price column already in
    // the data model is reused; otherwise a new one is built.
    tcPrice = getTableColumn(res.getString("lblFixedWearerPrice_Text"));
    if (tcPrice == null){      
      tcPrice = new TableColumn(14, 90);
      tcPrice.setHeaderValue(res.getString("lblFixedWearerPrice_Text"));
    }
    // Example: selecting a customer allowed a total price adds column 14 when it is not in view;
    // selecting one that is not allowed then removes it and sets its model index to -1.
    if (customer.isAllowWearerTotalPrice()) {      
      configurePrice(customer.getCurrency().getDecimals());
      tcPrice.setModelIndex(priceIdx);
      // JTable.convertColumnIndexToView returns -1 when no view column shows that model index.
      if (table.convertColumnIndexToView(priceIdx) == -1) {        
        tcm.addColumn(tcPrice);        
      }
    }

    if (!customer.isAllowWearerTotalPrice()) {      
      if (table.convertColumnIndexToView(priceIdx) != -1)        
        tcm.removeColumn(tcm.getColumn(table.convertColumnIndexToView(priceIdx)));      
      tcPrice.setModelIndex( -1);
    }
    
    // Rows are queried by the customer_id kept before the customer was reloaded.
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("customer_id",
                    1,
                    Long.valueOf(customerID),
                    9);
    populate(sc);
  }

    private void disableButtonsForContract() {
        // Add and duplicate depend only on allowOnlyFromContract; modify depends only on the
        // selected row's rule.
        btnAdd.setEnabled(!allowOnlyFromContract);
        btnDuplicate.setEnabled(!allowOnlyFromContract);
        btnDelete.setEnabled(!allowOnlyFromContract && !isContractCompliancyRuleEnforced);
        btnModify.setEnabled(!isContractCompliancyRuleEnforced);
    }
  
    protected boolean doEnableAddButton() {
        // With the module off, the superclass decision stands unchanged.
        boolean result = super.doEnableAddButton();
        if (hasContractManagement) {
            result = result && !allowOnlyFromContract;
        }
        return result;
    }

    protected void enableDisableToolbarButtons() {
        // The superclass runs first so the contract rules override its button states.
        super.enableDisableToolbarButtons();
        if (hasContractManagement) {
            disableButtonsForContract();
        }
    }
    
    public boolean isColumnSuposeToShow(int columnIndex) {
        // Columns 17 and 18 are shown only when contract management is present.
        if (columnIndex == 17 ||
                columnIndex == 18) {
            return hasContractManagement;
        } else {
            return super.isColumnSuposeToShow(columnIndex);
        }
    }
    
    /**
     * Entry dialog for one wearer function that, under contract management, lowers the access
     * level for functions whose contract returns rule 2.
     */
    private class WearerFunctionDialog extends JDataEntryDialog {

        /**
         * Caches the last contract id and its rule so the server is asked for the rule only when
         * the contract changes.
         */
        long prevContractID = -1;
        int prevValueRule = 999;

        public WearerFunctionDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            // Unique constraint exception warnings are suppressed for this dialog.
            setSuppressUniqueConstrainedExceptionWarning(true);
            setTitleForm(WearerFunctionTable.this.res.getString("titleWearer_Function"));
        }

        protected JABSPresentationObject createPresentationObject() {
            JWearerFunction jWearerFunction = new JWearerFunction();
            jWearerFunction.createUserInstructionsDlg(this, false);
            return jWearerFunction;
        }

        public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, 
                                               JABSPresentationObjectGeneric parentObject) {
            // The superclass opens the dialog first; the current object is read afterwards.
            boolean result = super.actionOpen(mode, tablePanel, parentObject);
        
            if (hasContractManagement) {
                // 999 is a placeholder for "no rule read". When the contract equals
                // prevContractID, no call is made and the cached rule is used.
                int valueRule = 999;
                WearerFunction wf = (WearerFunction)absPresentationObject.getCurrentObject();
                // Only runs when a row is selected and the function has a connected contract id
                // above zero.
                if (WearerFunctionTable.this.getSelectedObject() != null && wf.getContractConnectedID() > 0) {                    
                    try {
                        long contractID = wf.getContractConnectedID();                    
                        if (prevContractID != contractID) {
                            // Example: opening two functions linked to contract 7 calls the server
                            // once; the second open reuses the cached rule.
                            valueRule = ProxyAppServer.getInstance().getContractMgr().getCompliancyAttributeRuleForContractWearerFunction(contractID);
                            prevContractID = contractID;                            
                            prevValueRule = valueRule;
                        } else {
                            valueRule = prevValueRule;
                        }
                    } catch (Exception e) {
                        // A server error leaves valueRule at 999 and the cache unchanged, so the
                        // next open asks again and the access level is not lowered.
                        ExceptionHandler.handle(e);
                    }
                    // Contracts enforcing the compliancy rule open read-only
                    if (valueRule == 2) {
                        absPresentationObject.setAccessLevel(1);
                    }
                }
            }
            return result;
        }
    }

}
