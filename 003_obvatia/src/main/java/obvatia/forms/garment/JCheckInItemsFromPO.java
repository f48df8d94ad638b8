/*
 * A Swing panel for checking in items from a purchase order into a receiving stockroom. jbInit
 * calls initialize to build the widgets, lays them out and fills the stockroom combo. Picking a
 * stockroom runs actionCancel and then actionStockroomSelected, which loads the stockroom and
 * limits the purchase order search to it. Picking a purchase order loads and validates the header,
 * refreshes one of two item tables by order type and fills the read-only fields. The fields
 * stockRoom and purchaseOrderHeader hold the current selection, while previousStockroom and
 * previousPurchaseOrder let the listeners spot a real change and restore the old order.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockRoom;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.garment.StockRoomComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTextArea;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Module of the Check In items from PO task.
 */
public class JCheckInItemsFromPO extends JABSPresentationObject {
  
   /**
    * Loaded at the start of initialize; SupplierRBBtnGroup also loads it if it is still null when
    * the group is built.
    */
   private ABSResourceBundle res;
   /**
    * Item grid for orders of type 0 (external supplier), shown as card "1" of
    * cardPanelCheckInItems.
    */
   private CheckInItemsFromPOTable checkInItemsFromPOTable;
   /**
    * Item grid for orders of any other type (internal supplier), shown as card "2"; only one of
    * the two tables is visible at a time.
    */
   private CheckInItemsFromInternalPOTable checkInItemsFromInternalPOTable;
   /**
    * Fully loaded header of the order that passed validation, or null when no order is selected or
    * a check failed; read by getSelectedPurchaseOrderHeader.
    */
   private PurchaseOrderHeader purchaseOrderHeader;
   /**
    * Stockroom reloaded by ID in actionStockroomSelected; its check-in areas are read when an
    * order ships to a customer or an alternate address.
    */
   private StockRoom stockRoom;
   
   /** Indicates if it's allowed to partly issue internal purchase orders or not */   
   private int allowPartlyIssueIntPo;

   /**
    * Widget fields are package-private and are created in initialize, so they stay null until
    * jbInit runs.
    */
   JLabel lblReceivingStockroom;
   StockRoomComboBox cmbReceivingStockroom;
   JLabel lblPurchasingStockroom;
   JABSRedisplayField txtPurchasingStockroom;
   JLabel lblPurchaseOrder;
   JABSPurchaseOrderSearchField srfPurchaseOrder;
   JLabel lblStatus;
   JABSRedisplayField txtStatus;
   JLabel lblSupplier;
   JABSRedisplayField txtSupplier;
   ABSRBBtnGroup rbSupplier;
   JLabel lblPriority;
   JABSRedisplayField txtPriority;
   JLabel lblPriorityCategory;
   JABSRedisplayField txtPriorityCategory;
   protected JTabbedPane tabs;
   /**
    * Holds both item tables; cardLayoutCheckInItems switches between them when the supplier radio
    * value changes.
    */
   private JPanel cardPanelCheckInItems;
   private CardLayout cardLayoutCheckInItems;
   /**
    * Both remark areas are disabled in actionsAfterInit, so they only display the remarks of the
    * loaded order.
    */
   JABSTextArea txtRemarksExternal;
   JABSTextArea txtRemarksInternal;
   
   /** Previous selected receiving stockroom */
   StockRoom previousStockroom;
   
   /** Previous selected purchase order */
   PersistentObject previousPurchaseOrder;
 
   /**
    * Reads the server setting once per panel; if the lookup throws, the handler reports it and the
    * field keeps its default of 0.
    */
   public JCheckInItemsFromPO() {
    try {
      allowPartlyIssueIntPo = ((ProxyAppServer)ProxyAppServer.getInstance())
         .getIntegerSettingValue("ALLOWPARTLYISSUEINTPO");
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }    
  }
   
   /**
    * The radio buttons are disabled so that only the order type, set in
    * actionPurchaseOrderSelected, decides which table card is shown. The order search is usable
    * only when a stockroom is already selected.
    */
   public void actionsAfterInit(){
      rbSupplier.getRBButton(SupplierRBBtnGroup.EXTERNAL_SUPPLIER).setEnabled(false);
      rbSupplier.getRBButton(SupplierRBBtnGroup.INTERNAL_SUPPLIER).setEnabled(false);
      txtRemarksExternal.setEnabled(false);
      txtRemarksInternal.setEnabled(false);      
      srfPurchaseOrder.setEnabled((cmbReceivingStockroom.getSelectedItem() != null));      
   }
   
   public void enableKeyFields(){
      // If we activate any fields in our panel that are considered as key fields
      // and that could be filled in ReadOnly state we should activate them here
   }
   
   /**
    * Returns true when the caller may move to another stockroom or order, and false to keep the
    * current one. It asks nothing when neither table reports changed values.
    */
   public boolean actionCancel(){
      if (!checkInItemsFromPOTable.isTableValueChanged() && 
          !checkInItemsFromInternalPOTable.isTableValueChanged()) {
         return true;
      } else {
         // The answer decides the branch: 0 confirms the pending check-in, 1 throws the edits
         // away, and any other value aborts the switch.
         int nRet = ((CheckInItemsFromPOForm)getParentDataEntryForm()).showMessageDialog();
         if (nRet == 0) {
            // The selected radio value stands for the visible table, so the confirm goes to that
            // table; when no radio is selected, the internal table is confirmed.
            if (rbSupplier.getRBButton(SupplierRBBtnGroup.EXTERNAL_SUPPLIER).isSelected()) {
               checkInItemsFromPOTable.actionConfirm();
            } else {
               checkInItemsFromInternalPOTable.actionConfirm();
            }
            ((CheckInItemsFromPOForm)getParentDataEntryForm()).btnExit.setEnabled(false);
            return true;
         } else if (nRet == 1) {
            // Discarding clears every displayed value and hides the check-in dialog of the parent
            // form if one exists.
            clearAllFields();
            ((CheckInItemsFromPOForm)getParentDataEntryForm()).btnExit.setEnabled(false);
            if (((CheckInItemsFromPOForm)getParentDataEntryForm()).checkInDialog != null)
               ((CheckInItemsFromPOForm)getParentDataEntryForm()).checkInDialog.setVisible(false);
            return true;
         } else {
            return false;
         }
      }
   }

   protected void initialize() {
      res = ABSResourceBundle.getBundle("CheckInItemsFromPO_Res");
 
      lblReceivingStockroom = new JLabel();
      lblReceivingStockroom.setText(res.getString("lblReceivingStockroom"));
      lblReceivingStockroom.setName("lblReceivingStockroom");
      cmbReceivingStockroom = new StockRoomComboBox(new StockRoomComboModel());
      cmbReceivingStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      cmbReceivingStockroom.setName("cmbReceivingStockroom");
      cmbReceivingStockroom.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e) {
            // Compares object references. It also skips any event fired while the panel has no
            // parent form yet, such as filling the combo during jbInit.
            if (previousStockroom != ((StockRoom)cmbReceivingStockroom.getSelectedItem()) &&
                ((CheckInItemsFromPOForm)getParentDataEntryForm()) != null) {
               // The new selection is recorded before actionCancel runs. The stockroom is reloaded
               // only when actionCancel allows the switch.
               previousStockroom = ((StockRoom)cmbReceivingStockroom.getSelectedItem());
               ((CheckInItemsFromPOForm)getParentDataEntryForm()).btnExit.setEnabled(false);
               if (actionCancel() == true) {
                  actionStockroomSelected();
               }
            }
         }
      });
      lblReceivingStockroom.setLabelFor(cmbReceivingStockroom);
 
      lblPurchasingStockroom = new JLabel();
      lblPurchasingStockroom.setText(res.getString("lblPurchasingStockroom"));
      lblPurchasingStockroom.setName("lblPurchasingStockroom");
      txtPurchasingStockroom = new JABSRedisplayField();
      txtPurchasingStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      txtPurchasingStockroom.setName("txtPurchasingStockroom");
      lblPurchasingStockroom.setLabelFor(txtPurchasingStockroom);
 
      lblPurchaseOrder = new JLabel();
      lblPurchaseOrder.setText(res.getString("lblPurchaseOrderNumber"));
      lblPurchaseOrder.setName("lblPurchaseOrder");
      srfPurchaseOrder = new JABSPurchaseOrderSearchField();
      srfPurchaseOrder.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      srfPurchaseOrder.setName("srfPurchaseOrder");
      srfPurchaseOrder.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e) {
            // Picking the same order again, or refusing the cancel dialog, puts back the previous
            // order. Because of short-circuit evaluation, actionCancel is asked only when the
            // order really changed.
            if (((previousPurchaseOrder != null) && // < PO selected before
                 (srfPurchaseOrder.getPersistentObject() != null) && // < PO selected now
                 (srfPurchaseOrder.getPersistentObject().equals(previousPurchaseOrder))) || // < same PO as before
                !actionCancel()) {
               // Same PO or cancel was not accepted:
               // keep old state before user tried to change master record
               srfPurchaseOrder.setPersistentObject(previousPurchaseOrder);
            } else {
               // Remember the accepted order so that a later reselection of the same object is
               // recognised as no change.
               previousPurchaseOrder = srfPurchaseOrder.getPersistentObject();
               actionPurchaseOrderSelected();
            }
         }
      });
      
      lblPurchaseOrder.setLabelFor(srfPurchaseOrder);
      
      lblStatus = new JLabel();
      lblStatus.setText(res.getString("lblStatus"));
      lblStatus.setName("lblStatus");
      txtStatus = new JABSRedisplayField();
      txtStatus.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      txtStatus.setName("txtStatus");
      lblStatus.setLabelFor(txtStatus);           
      
      lblSupplier = new JLabel();
      lblSupplier.setText(res.getString("lblSupplier"));
      lblSupplier.setName("lblSupplier");
      txtSupplier = new JABSRedisplayField();
      txtSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      txtSupplier.setName("txtSupplier");
      lblSupplier.setLabelFor(txtSupplier);
      
      rbSupplier = new SupplierRBBtnGroup().createABSRBBtnGroup();
      // The listener swaps the table cards each time the radio group value changes, including when
      // it is set from code.
      rbSupplier.addPropertyChangeListener(new SupplierChangeListener());
      
      lblPriority = new JLabel();
      lblPriority.setText(res.getString("lblPriority"));
      lblPriority.setName("lblPriority");
      txtPriority = new JABSRedisplayField();
      txtPriority.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      txtPriority.setName("txtPriority");
      lblPriority.setLabelFor(txtPriority);
      
      lblPriorityCategory = new JLabel();
      lblPriorityCategory.setName("lblPriorityCategory");
      lblPriorityCategory.setText(res.getString("lblPriorityCategory"));
      txtPriorityCategory = new JABSRedisplayField();
      txtPriorityCategory.setName("txtPriorityCategory");
      txtPriorityCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      lblPriorityCategory.setLabelFor(txtPriorityCategory);
      
      checkInItemsFromPOTable = new CheckInItemsFromPOTable(this);
      checkInItemsFromPOTable.setName("checkInItemsFromPOTable");
      
      checkInItemsFromInternalPOTable = new CheckInItemsFromInternalPOTable(this);
      // Unlike the external table, this one takes its component name from the resource bundle.
      checkInItemsFromInternalPOTable.setName(res.getString("checkInItemsFromInternalPOTable"));
      
      tabs = new JTabbedPane();
 
      cardPanelCheckInItems = new JPanel();
      cardLayoutCheckInItems = new CardLayout();
      cardPanelCheckInItems.setLayout(cardLayoutCheckInItems);
      // The card names "1" and "2" must match the names that SupplierChangeListener passes to
      // show.
      cardPanelCheckInItems.add(checkInItemsFromPOTable, "1");
      cardPanelCheckInItems.add(checkInItemsFromInternalPOTable, "2");

      JTabbedPane tabsRemarks = new JTabbedPane();
      tabsRemarks.setOpaque(true);
 
      txtRemarksInternal = new JABSTextArea();
      txtRemarksInternal.setName("txtRemarksInternal");
      
      txtRemarksExternal = new JABSTextArea();
      txtRemarksExternal.setName("txtRemarksExternal");
 
      tabsRemarks.add(res.getString("tabRemarksInternal"), txtRemarksInternal);
      tabsRemarks.add(res.getString("tabRemarksExternall"), txtRemarksExternal);
 
      tabs.add(res.getString("tabCheckInItems"), cardPanelCheckInItems);
      tabs.add(res.getString("tabRemarks"), tabsRemarks);
   }
   
   /**
    * Returns false only when the internal order check fails. A failed status check or a missing
    * check-in area still returns true. In every failed case the order is dropped and the search
    * field is emptied.
    */
   protected boolean actionPurchaseOrderSelected() {
      boolean showCheckInDialog = true;
      purchaseOrderHeader = (srfPurchaseOrder.getPersistentObject() != null) ?
                        (PurchaseOrderHeader)srfPurchaseOrder.getPersistentObject() : null;
      if (purchaseOrderHeader != null) {
         try {
            // Replaces the object from the search field with one loaded by ID from the garment
            // manager; all later checks and fields use the loaded header.
            purchaseOrderHeader = (PurchaseOrderHeader)((ProxyAppServer)ProxyAppServer.getInstance())
            .getGarmentMgr().genericLoad(purchaseOrderHeader.getID(),PurchaseOrderHeader.class);
            
            // The status and internal order checks come from the receive items task and use its
            // resource bundle for their messages.
            ABSResourceBundle resForReceiveItemsPO = ABSResourceBundle.getBundle("ReceiveItemsFromPO_Res");
            
            // Check that PO status is ok
            if (!JReceiveItemsPO.validatePurchaseOrderStatus(
            		this, resForReceiveItemsPO, getParentFrame(), 
            		purchaseOrderHeader.getStatus(), purchaseOrderHeader.getPurchaseOrderNumber())) {
                purchaseOrderHeader = null;
                srfPurchaseOrder.setPersistentObject(null);
                return (showCheckInDialog);
            }
            
            // Check that PO type is ok
            if (!JReceiveItemsPO.validateInternalPurchaseOrder(
            		this, resForReceiveItemsPO, allowPartlyIssueIntPo, 
            		purchaseOrderHeader)) {
               purchaseOrderHeader = null;
               srfPurchaseOrder.setPersistentObject(null);
               showCheckInDialog = false;
               return showCheckInDialog;
            }
            
            // Check that target stockroom has check in area when the PO is to be sent to a customer or to an alternate address.
            if (stockRoom != null &&
                (purchaseOrderHeader.getShipTo() == 2 ||
                 purchaseOrderHeader.getShipTo() == 3)) {
               String shipToMessage = null;
               if (purchaseOrderHeader.getShipTo() == 2 &&
                   ABSUtil.isEmpty(stockRoom.getCheckinAreaCust())) {
                  shipToMessage = res.getString("msgForPOShippedToCustomer");
               } else if (purchaseOrderHeader.getShipTo() == 3 &&
                          ABSUtil.isEmpty(stockRoom.getCheckinAreaSpec())) {
                  shipToMessage = res.getString("msgForPOShippedToAddress");
               }
               if (shipToMessage != null) {
                  String message = res.getString("msgNoCheckInAreaDefined") + " " + 
                                   stockRoom.getCode() + " " +
                                   shipToMessage + ". " +
                                   res.getString("msgCheckInNotPossible");
                  JOptionPane.showMessageDialog(this, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                  purchaseOrderHeader = null;
                  srfPurchaseOrder.setPersistentObject(null);
                  return showCheckInDialog;
               }
            }
            
            // Type 0 matches EXTERNAL_SUPPLIER, so the refreshed table is the same one the radio
            // value set below makes visible.
            if (purchaseOrderHeader.getPurchaseorderType() == 0) {
               checkInItemsFromPOTable.actionRefreshGrid();
            } else {
               checkInItemsFromInternalPOTable.actionRefreshGrid();
            }
            
            txtPurchasingStockroom.setText(purchaseOrderHeader.getStockRoom().getCode(), purchaseOrderHeader.getStockRoom().getName());
            // Setting the radio value fires SupplierChangeListener, which shows the card of the
            // table just refreshed.
            rbSupplier.setSelectedValue(purchaseOrderHeader.getPurchaseorderType());
            // Uses the description in the current language when one exists, otherwise the factory
            // description; the priority below works the same way.
            txtStatus.setText(purchaseOrderHeader.getStatus().getDescription(ABSSettings.getCurrentLanguage()) != null ? 
                              purchaseOrderHeader.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : 
                              purchaseOrderHeader.getStatus().getFactoryDescription());
            txtSupplier.setText(String.valueOf(purchaseOrderHeader.getSupplier().getSupplierNumber()), purchaseOrderHeader.getSupplier().getName());
            OrderPriority pohOrderPriority = purchaseOrderHeader.getOrderPriority();
            // The priority fields and the priority colour are only written when the order has an
            // order priority.
            if (pohOrderPriority != null) {
               txtPriority.setText(pohOrderPriority.getCode(),
                                  (pohOrderPriority.getDescription(ABSSettings.getCurrentLanguage()) != null) ? 
                                  pohOrderPriority.getDescription(ABSSettings.getCurrentLanguage()).getDescription() :
                                  pohOrderPriority.getFactoryDescription());
               // The field is coloured with the priority colour, which is stored as a hex value;
               // clearControlsWhenNoPOSelected sets it back to white.
               txtPriority.setBackground(ABSUtil.getColorFromHexaValue(pohOrderPriority.getPriorityColor()));
               txtPriorityCategory.setText(getCategoryDescription(pohOrderPriority.getPurchaseCategory()));
            }
            txtRemarksInternal.setText(purchaseOrderHeader.getInternalRemark());
            txtRemarksExternal.setText(purchaseOrderHeader.getRemark());
         } catch (Exception e) {
            ExceptionHandler.handle(e);
         }
      } else {
         // Reached when the search field holds no order, for example when called from
         // clearSelectedPurchaseOrderHeader.
         clearControlsWhenNoPOSelected();
      }
      return (showCheckInDialog);
   }
   
   /**
    * Maps purchase category codes 0 to 5 to localized labels; any other code gives null, which is
    * then passed to the category field.
    */
   private String getCategoryDescription(int categoryCode) {
      switch (categoryCode) {
         case 0: return res.getString("categoryNotApplicable");
         case 1: return res.getString("categoryAll");
         case 2: return res.getString("categoryNewContract");
         case 3: return res.getString("categoryRenewal");
         case 4: return res.getString("categoryReplacement");
         case 5: return res.getString("categoryIncreaseStockLevel");
         default: return null;
      }
   }
   
   protected void actionStockroomSelected() {
      stockRoom = (cmbReceivingStockroom.getSelectedItem() != null) ?
                  (StockRoom)cmbReceivingStockroom.getSelectedItem() :
                  null;
      if (stockRoom != null) {
         // First we must ensure that the selected stockroom has a check-in location defined
         boolean hasCheckInLocation = false;
         try {
            // If this call throws, hasCheckInLocation stays false, so the no check-in location
            // message is shown afterwards.
            hasCheckInLocation = ((ProxyAppServer)ProxyAppServer.getInstance()).getStockRoomMgr()
            .hasCheckInLocation(stockRoom.getID(), 0);
         } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
         }
         
         // Load full stock room object to know if it has check in areas
         try {
            // Loads the full stockroom by ID so that its check-in areas are available to the
            // ship-to check in actionPurchaseOrderSelected.
            stockRoom = (StockRoom)((ProxyAppServer)ProxyAppServer.getInstance())
            .getStockRoomMgr().genericLoad(stockRoom.getID(),StockRoom.class);
         } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
         }
         
         // Show message if selected stockroom has no check-ins
         if (!hasCheckInLocation) {
            String message = res.getString("msgNoCheckInLocationDefined") + " " + stockRoom.getCode() + ". " +
                             res.getString("msgCheckInNotPossible");
            JOptionPane.showMessageDialog(this, message, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
         }
      }
      // With no stockroom the search is disabled and filtered by -1; otherwise it offers only
      // orders shipped to the selected stockroom ID.
      srfPurchaseOrder.setEnabled(stockRoom != null);
      srfPurchaseOrder.setFilterForShipToStockroomID((stockRoom != null ? stockRoom.getID() : -1L));
   }
   
   /**
    * Any change reported on the panel enables the exit button of the parent form; actionCancel and
    * the stockroom listener disable it again.
    */
   public void setSomethingChanged(boolean somethingChanged) {
      super.setSomethingChanged(somethingChanged);
      ((CheckInItemsFromPOForm)getParentDataEntryForm()).btnExit.setEnabled(true);
   }
   
   /**
    * Limits the combo to stockrooms whose managedByBU condition matches the current business unit
    * ID.
    */
   public void fillStockroomCmb() {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("managedByBU", 1, 
            Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
      cmbReceivingStockroom.refresh(sc);
   }
   
   /**
    * initialize must come first because the layout below adds the components it creates.
    */
   protected void jbInit() {
      initialize();
      setLayout(new BorderLayout());

      ABSGridBagPanel mainPanel = new ABSGridBagPanel();
      
      // Grid row counter: each row puts a label and field in columns 1 and 2 and another pair in
      // columns 5 and 6, and the last component of the row moves to the next row. The tabs take
      // row 5.
      int index = 1;
      mainPanel.addComponent(lblReceivingStockroom, index,   1, 1, 1);
      mainPanel.addComponent(cmbReceivingStockroom, index,   2, 1, 1);

      mainPanel.addComponent(lblPurchasingStockroom, index,   5, 1, 1);
      mainPanel.addComponent(txtPurchasingStockroom, index++, 6, 1, 1);
      
      mainPanel.addComponent(lblPurchaseOrder, index,   1, 1, 1);
      mainPanel.addComponent(srfPurchaseOrder, index,   2, 1, 1);
      
      mainPanel.addComponent(lblStatus, index,  5, 1, 1);
      mainPanel.addComponent(txtStatus, index++,6, 1, 1);
      
      mainPanel.addComponent(lblSupplier,       index,  1, 1, 1);
      mainPanel.addComponent(txtSupplier,       index,  2, 1, 1);
      mainPanel.addComponent(rbSupplier.getRBButton(SupplierRBBtnGroup.EXTERNAL_SUPPLIER), index,  5, 1, 1);
      mainPanel.addComponent(rbSupplier.getRBButton(SupplierRBBtnGroup.INTERNAL_SUPPLIER), index++, 6, 1, 1);
      
      mainPanel.addComponent(lblPriority,       index,  1, 1, 1);
      mainPanel.addComponent(txtPriority,       index,  2, 1, 1);
      mainPanel.addComponent(lblPriorityCategory, index,  5, 1, 1);
      mainPanel.addComponent(txtPriorityCategory, index++, 6, 1, 1);
     
      mainPanel.addFilledComponent(tabs, index, 1, 6, 10, 1);
 
      add(mainPanel, BorderLayout.CENTER);
      
      // Filled last, when the combo exists; its action listener skips these events because the
      // parent form is not yet set.
      fillStockroomCmb();
   }

   /**
    * @return Returns the checkInItemsFromPOTable.
    */
   public CheckInItemsFromPOTable getCheckInItemsFromPOTable() {
      return checkInItemsFromPOTable;
   }
   
   /**
    * @return Returns the checkInItemsFromInternalPOTable.
    */
   public CheckInItemsFromInternalPOTable getCheckInItemsFromInternalPOTable() {
      return checkInItemsFromInternalPOTable;
   }
   
   /**
    * @return Returns the purchaseOrderHeader.
    */
   public PurchaseOrderHeader getSelectedPurchaseOrderHeader() {
      return purchaseOrderHeader;
   }
   
   /**
    * @return Returns the stockRoom.
    */
   public StockRoom getSelectedStockRoom() {
      return stockRoom;
   }
   
   /**
    * Clears the selected PO header.
    */
   public void clearSelectedPurchaseOrderHeader() {
      // Empties the header and search field, then runs the order handler with no order so that the
      // tables and display fields are cleared.
      purchaseOrderHeader = null;
      srfPurchaseOrder.setPersistentObject(null);
      actionPurchaseOrderSelected();
   }
   
   /**
    * Each option value equals its array index, and 0 matches purchase order type 0, so
    * setSelectedValue can take the order type as it is.
    */
   private class SupplierRBBtnGroup extends ABSRBBtnGroupModel {
      private static final int EXTERNAL_SUPPLIER = 0;
      private static final int INTERNAL_SUPPLIER = 1;
      
      SupplierRBBtnGroup() {
         // Guards against a null bundle in case the group is built before initialize loads it.
         if (res == null)
            res = ABSResourceBundle.getBundle("CheckInItemsFromPO_Res");
         
         optionValues = new int[2];
         optionText = new String[2];
         
         optionValues[EXTERNAL_SUPPLIER] = EXTERNAL_SUPPLIER;
         optionText[EXTERNAL_SUPPLIER] = res.getString("lblExternalSupplier");
         
         optionValues[INTERNAL_SUPPLIER] = INTERNAL_SUPPLIER;
         optionText[INTERNAL_SUPPLIER] = res.getString("lblInternalSupplier");
      }
   }
   
   /**
    * This private class handles the change event on the radio button group
    * <b>rbSupplier</b>.
    */ 
   private class SupplierChangeListener implements PropertyChangeListener {
      public void propertyChange(PropertyChangeEvent evt){
         if(evt.getSource() == rbSupplier){
            // A value with no case, such as after deselectAll, leaves the card shown before.
            switch (rbSupplier.getSelectedValue()){
               case SupplierRBBtnGroup.EXTERNAL_SUPPLIER:
                  cardLayoutCheckInItems.show(cardPanelCheckInItems, "1");
                  break;
               case SupplierRBBtnGroup.INTERNAL_SUPPLIER:
                  cardLayoutCheckInItems.show(cardPanelCheckInItems, "2");
                  break;
            }
         }
      }
   }
   
   /**
    * Clears both tables and every displayed order value, and resets the priority colour to white.
    */
   private void clearControlsWhenNoPOSelected() {
      checkInItemsFromPOTable.clearTable();
      checkInItemsFromInternalPOTable.clearTable();
      txtPurchasingStockroom.clearField();
      rbSupplier.deselectAll();
      txtStatus.clearField();
      txtSupplier.clearField();
      txtPriority.clearField();
      txtPriority.setBackground(Color.WHITE);
      txtPriorityCategory.clearField();
      txtRemarksInternal.clearField();
      txtRemarksExternal.clearField();
   }
}
