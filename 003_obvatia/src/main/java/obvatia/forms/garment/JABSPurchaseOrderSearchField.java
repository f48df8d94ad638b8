/*
 * Provides a purchase order search field that resolves a typed number to a PurchaseOrderHeader, or
 * opens JABSPurchaseOrderSearchDialog for a criteria search whose rows are loaded in
 * addRowsInTableModelForCondition. Both paths narrow results with the optional stockroom ID
 * filters, which take effect only when positive. In the dialog path, the ordering and supplying
 * filters also remove the dialog's code and business unit conditions. When the workstation's
 * automatic prefix setting is on, typed numbers get the business unit's prefix and the display
 * width follows its number length. The fixed customer and hideCustomerSelection are read while the
 * dialog initialises, so they must be set before createDialog runs.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.WarningException;
import obvatia.models.garment.PurchaseOrderTableModelForSearch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSPurchaseOrderSearchField extends JABSExclusiveSearchField {
  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
  /**
   * Only stored and returned here; nothing in these files reads it.
   */
  boolean enableCheckBoxes = true;
    
  /**
   * Fixed customer; the dialog presets and locks its customer field with this value when it is
   * non-null.
   */
  Customer customer;
  
  /**
   * Stays 0 unless the automatic prefix setting was on when the field was constructed.
   */
  int maxLength;
  
  /**
   * Each stockroom filter is off at 0 or below, because every use checks for a value greater than
   * 0.
   */
  private long filterForShipToStockroomID;
  private long filterForInternalPOSupplyingStockroomID;
  private long filterForOrderingStockroomID;
  private boolean hideCustomerSelection = false;
  
  public JABSPurchaseOrderSearchField() {
    this.setErrorMessageNotFound(res.getString("msgPurchase_Order_not_found"));
    this.setTitle(res.getString("msgFind_Purchase_Order"));
    this.setFaddingLabelText(this.getTitle());
    this.setDisplayOneColumn(true);

    if(ABSSettings.getWorkstationSettings().isAutomaticAddPrefix()){
      maxLength = ABSSettings.getCurrentBusinessUnit().getPurchaseOrderNumberLength();
      this.setNoOfChars(maxLength);
    }
    this.setInnerFaddingLabelText(this.res.getString("msgFound"));
  }//constructor

  
  /**
   * Blank input or "0", after trimming, means no order and returns null; a null argument throws
   * NullPointerException at trim. Each failure below shows its own message and returns null rather
   * than throwing.
   */
  public PersistentObject getPersistentObjectForCode(String purchaseOrderNumber){
    if(purchaseOrderNumber.trim().equals("") || purchaseOrderNumber.trim().equals("0")){
      return null;
    }

    SelectionCriteria sc = null;
    if (searchField.getAdditionalSelectionCriteria() != null) {
      sc = (SelectionCriteria)searchField.getAdditionalSelectionCriteria().makeCopy();
    }
    if(sc == null){
      sc = new SelectionCriteria();
    }
    
    // The prefixed result must still parse as a long below. Any exception while adding the prefix
    // is shown as "not found".
    if(ABSSettings.getWorkstationSettings().isAutomaticAddPrefix()){
      try {
        purchaseOrderNumber = addPrefixToNoteNumber(purchaseOrderNumber, ABSSettings.getCurrentBusinessUnit().getPurchaseOrderNumberPrefix(), ABSSettings.getCurrentBusinessUnit().getPurchaseOrderNumberLength());
      }catch(Exception e){
        ExceptionHandler.handleWithDialog(e, res.getString("msgPurchase_Order_not_found"));
        return null;
      }
    }
    
    Long purchaseOrderNo = null;
    
    // Text that is not a number, or is too large for a long, ends up in the wrong-format message
    // together with the parse error.
    try {
      purchaseOrderNo = Long.valueOf(purchaseOrderNumber);
    } catch(Exception e) {
      JOptionPane.showMessageDialog(this,
                                    res.getString("msgPurchase_Order_not_found") + "\n" + res.getString("msgWrongFormat")+ "\n" + e.getMessage(),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return null;
    }
    // Stockroom filters are added here without removing any code or business unit conditions,
    // unlike the dialog path.
    sc.addConditionWithDeletePrevious("purchaseOrderNumber", 1, purchaseOrderNo, 9);
    if(filterForShipToStockroomID > 0) {
      sc.addConditionWithDeletePrevious("shipToStockRoom", 1, this.filterForShipToStockroomID, 9);
    }
    
    if(filterForInternalPOSupplyingStockroomID > 0) {
      sc.addConditionWithDeletePrevious("supplyingstockroom_id", 1, this.filterForInternalPOSupplyingStockroomID, 9);
    }
    
    if(filterForOrderingStockroomID > 0) {
      sc.addConditionWithDeletePrevious("stockroom_id", 1, this.filterForOrderingStockroomID, 9);
    }
  
    ArrayList<PurchaseOrderHeader> collection = null;
    
    // Only the first row is requested, so one match at most comes back.
    sc.setBeginRow(1);
    sc.setEndRow(1);

    try {
      collection = (ArrayList<PurchaseOrderHeader>) ProxyAppServer.getInstance().getGarmentMgr().genericDynamicGetAll(sc, PurchaseOrderHeader.class);
    } catch(WarningException e){
      JOptionPane.showMessageDialog(this,
                                    res.getString("Purchase_Order") + " " + purchaseOrderNo + " " + res.getString("msgNotFoundReasons") + e.getMessage(),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      ((JABSTextField)this.getEditor().getEditorComponent()).grabFocus();
      return null;
    } catch(Exception ex){
      ExceptionHandler.handleWithDialog(ex, res.getString("msgPurchase_Order_not_found"));
      return null;
    }

    // The message shows the number after prefixing, not the text as typed.
    if(collection == null || collection.isEmpty()) {
      JOptionPane.showMessageDialog(this,
                                    res.getString("Purchase_Order") + " " + purchaseOrderNumber + " " + res.getString("msgnotFound"));
      ((JABSTextField)this.getEditor().getEditorComponent()).grabFocus();
      
      return null;
    }
    PurchaseOrderHeader poh = (PurchaseOrderHeader)collection.get(0);
    
    // An order from another business unit is accepted only when the current plant has the
    // "ADVANCEDPURCHASING" module. If the module check throws, the flag stays false and the order
    // is rejected. An order with no business unit is accepted.
    if (poh != null && poh.getBusinessUnit() != null && poh.getBusinessUnit().getID() != ABSSettings.getCurrentBusinessUnit().getID()) {
      boolean hasADVANCEDPURCHASING = false;
      try {
        hasADVANCEDPURCHASING = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");           
      }
      catch (Exception ex) {
        ExceptionHandler.handle(ex);
      } 
      if (hasADVANCEDPURCHASING == false) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("Purchase_Order") + " " + purchaseOrderNumber + " " + res.getString("msgNotFoundReasons") + " " + res.getString("msgBelongsToBU") + " " + poh.getBusinessUnit().getCode() + " | " + poh.getBusinessUnit().getDescription());
        return null;
      }  
    }
    
    return poh;
  }//method

  /**
   * Display width is the larger of maxLength and the number's digit count. With maxLength 6, order
   * 1234567 gets 7 chars and order 42 gets 6. Null restores maxLength and clears code and
   * description. The description is always blank for an order, and the editor's focus-lost
   * handling runs last.
   */
  public void setPersistentObject(PersistentObject po){
    this.po = po;
    PurchaseOrderHeader poh = (PurchaseOrderHeader)po;
    if(poh == null){
      if(ABSSettings.getWorkstationSettings().isAutomaticAddPrefix()){
        setNoOfChars(this.maxLength);
      }
      this.setDisplayedCode(null);
      this.setDisplayedDescription(null);
    } else {
      if(ABSSettings.getWorkstationSettings().isAutomaticAddPrefix()){
        if(this.maxLength < Long.toString(poh.getPurchaseOrderNumber()).length()){
          setNoOfChars(Long.toString(poh.getPurchaseOrderNumber()).length());
        } else {
          setNoOfChars(this.maxLength);
        }
      }
      
      this.setDisplayedCode(Long.toString(poh.getPurchaseOrderNumber()));
      this.setDisplayedDescription("");
    }
    ((JABSSearchField.ABSSearchControlEditor) editor).setItemFocusLost();
  }//method

  public void initTableModel(){
    tblSearchResultsModel = new PurchaseOrderTableModelForSearch();
  }//method

  /**
   * Left empty; result rows come from addRowsInTableModelForCondition instead.
   */
  public void addRowsInListModel(){
  }//method

  /**
   * Matches the dialog's date-type combo order. Any index other than 0 or 1 throws
   * IllegalArgumentException, with the index appended to the message.
   */
  public String getPropertyNameForListIndex(int selectionCriteriaRow){
    switch (selectionCriteriaRow){
      case 0:
        return "requestedDate";
      case 1:
        return "orderDate";
      default: throw new IllegalArgumentException(res.getString("msgPurchase_order_search") + selectionCriteriaRow);
    }
  }//method


  /**
   * This field is disabled before the dialog is built. The anonymous subclass hides the customer
   * controls after the superclass has created them.
   */
  public JABSSearchDialog createDialog(){
    this.setEnabled(false);
    
    return new JABSPurchaseOrderSearchDialog(this, createDummyFrame()){
      
      public void initialiseInputControls(){
        super.initialiseInputControls();
        
        this.cbByCustomer.setVisible(!JABSPurchaseOrderSearchField.this.hideCustomerSelection);
        this.srfCustomer.setVisible(!JABSPurchaseOrderSearchField.this.hideCustomerSelection);
      }
    };
  }//method

  /**
   * Nine default column widths, used when there is no saved grid layout or when the saved layout
   * fails to load.
   */
  private TableColumnModel getDefaultColumns(){
    DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();
    tcmDefault.addColumn(new TableColumn(0, 100));
    tcmDefault.addColumn(new TableColumn(1, 70));
    tcmDefault.addColumn(new TableColumn(2, 100));
    tcmDefault.addColumn(new TableColumn(3, 100));
    tcmDefault.addColumn(new TableColumn(4, 70));
    tcmDefault.addColumn(new TableColumn(5, 70));
    tcmDefault.addColumn(new TableColumn(6, 60));
    tcmDefault.addColumn(new TableColumn(7, 100));
    tcmDefault.addColumn(new TableColumn(8, 60));
    return tcmDefault;
  }

  /**
   * If the saved grid layout cannot build a column model, the defaults are used and the saved
   * layout is deleted, so later dialogs start from the defaults. A new JABSTable is then built
   * from the model and column model, and tableSorter is taken from it.
   */
  public void installDefaultforDialog() {
    if (tblSearchResultsModel != null){
      tblSearchResults.setModel(tblSearchResultsModel);
      tableSorter = (ABSTableSorter)tblSearchResults.getModel();
      if (dialog.getGridInfo() == null) {
        tableColumnModel = getDefaultColumns();
        tblSearchResults.setColumnModel(tableColumnModel);
      }
      else {
        try {
          tableColumnModel =  dialog.getGridInfo().getTableColumnModel(tblSearchResultsModel.getColumnCount());
          tblSearchResults.setColumnModel(tableColumnModel);
        }
        catch (Exception e) {
          tableColumnModel = getDefaultColumns();
          tblSearchResults.setColumnModel(tableColumnModel);
          dialog.deleteSavedGridInfo();
        }
      }
    }
    
    tblSearchResults = new JABSTable(tblSearchResultsModel, tableColumnModel);
    tableSorter = (ABSTableSorter)tblSearchResults.getModel();
  }

  /**
   * A null criteria object is replaced by an empty one. When the ordering or supplying stockroom
   * filter is set, every "code" condition and the "managedByBU" condition are removed first. For
   * example, ordering stockroom 12 drops those conditions and adds stockroom_id with operator 1
   * and 12.
   */
  public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc) throws Exception {
    if (sc == null) {
      sc = new SelectionCriteria();
    }
    
    if(this.filterForShipToStockroomID > 0) {
      sc.addConditionWithDeletePrevious("shipToStockRoom", 1, this.filterForShipToStockroomID, 9);
    }
    
    if(this.filterForInternalPOSupplyingStockroomID > 0 || this.filterForOrderingStockroomID > 0) {
      //Remove status conditions
      List<SelectionCriteria.ConditionObject> statusConditions = sc.getConditionsForField("code");
      if (statusConditions != null && !statusConditions.isEmpty()) {
        for (SelectionCriteria.ConditionObject co : statusConditions) {
          sc.removeCondition(co);
        }
      }
      
      //Remove regular BU condition
      SelectionCriteria.ConditionObject buCondition = sc.getConditionForField("managedByBU");
      sc.removeCondition(buCondition);
      
      if (this.filterForInternalPOSupplyingStockroomID > 0) {
        sc.addConditionWithDeletePrevious("supplyingstockroom_id", 1, this.filterForInternalPOSupplyingStockroomID, 9);
      }
      if(this.filterForOrderingStockroomID > 0) {
        sc.addConditionWithDeletePrevious("stockroom_id", 1, this.filterForOrderingStockroomID, 9);
      }
    }

    // The server's results are handed straight to setDataArrayNoRemoteDataContainer.
    setDataArrayNoRemoteDataContainer(ProxyAppServer.getInstance().getGarmentMgr().genericDynamicGetAll(sc, PurchaseOrderHeader.class));
  }

  public void setEnableCheckBoxes(boolean enableCheckBoxes){
    this.enableCheckBoxes = enableCheckBoxes;
  }

  public boolean isEnableCheckBoxes(){
    return this.enableCheckBoxes;
  }

  /**
   * Must be set before createDialog, because the dialog reads this value while it initialises.
   */
  public void setFixedCustomer(Customer customer) {
    this.customer = customer;
  }

  public Customer getFixedCustomer() {
    return this.customer;
  }

  public long getFilterForShipToStockroomID() {
    return filterForShipToStockroomID;
  }

  public void setFilterForShipToStockroomID(long filterForStockroomID) {
    this.filterForShipToStockroomID = filterForStockroomID;
  }

  public long getFilterForInternalPOSupplyingStockroomID() {
    return filterForInternalPOSupplyingStockroomID;
  }

  public void setFilterForInternalPOSupplyingStockroomID(long filterForInternalPOSupplyingStockroomID) {
    this.filterForInternalPOSupplyingStockroomID = filterForInternalPOSupplyingStockroomID;
  }

  public long getFilterForOrderingStockroomID() {
    return filterForOrderingStockroomID;
  }

  public void setFilterForOrderingStockroomID(long filterForOrderingStockroomID) {
    this.filterForOrderingStockroomID = filterForOrderingStockroomID;
  }

  /**
   * Read in createDialog's initialiseInputControls, so it only affects dialogs built after this
   * call.
   */
  public void setHideCustomerSelection(boolean hideCustomerSelection) {
    this.hideCustomerSelection = hideCustomerSelection;
  }
}
