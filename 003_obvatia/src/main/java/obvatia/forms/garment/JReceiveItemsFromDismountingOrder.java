/*
 * Drives a Swing screen for receiving items back against a dismounting work order. The user picks
 * a work order in the search field, and mapObjectToScreen reloads it from the server, checks its
 * status and fills the header fields and the table of order lines. Selecting a line refreshes the
 * reason and quality-grade choices, switches the ID-code panel between scanning and generating,
 * and works out default stock-room locations through the row/location button. The inner ID-code
 * panel validates scans and quantities. On assign it fits the quantity into locations, calls the
 * scan manager's unique or non-unique receive, then reloads the table. State shared across these
 * steps lives in outer fields: the work order, customer, stock room, product, size, chosen
 * locations and last scanned item.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.exceptions.NoDataFoundException;
import obvatia.forms.MainFrame;
import obvatia.forms.scan.AssignIDCodesPanel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

 /**
  * Data never passes through the load, store, create or remove hooks, whose bodies are empty here;
  * receipts are sent by the scan manager calls in the two receive methods.
  */
 public class JReceiveItemsFromDismountingOrder extends JABSPresentationObject {
  
  /**
   * Assigned in initialize, and the outer class reads its labels and messages from it, so nothing
   * that uses it may run before initialize.
   */
  ABSResourceBundle res;
  ABSResourceBundle res2 = ABSResourceBundle.getBundle("ReceiveItemsFromDismounting_Res");
  
  /**
   * Separates the status message from the item's status description in validateIDCode.
   */
  private static String SPACE = " ";
  
  /**
   * Replaced by the server reload in mapObjectToScreen and refreshTable, and read by the inner
   * ID-code panel when validating scans and assigning.
   */
  WorkOrder wo;
  
  protected JLabel lblWorkOrder;
  protected JABSWorkOrderSearchField srfWorkOrder;
  protected JLabel lblStatus;
  protected JABSRedisplayField txtStatus;
  protected JLabel lblWorkOrderFor;
  protected JABSRedisplayField txtWorkOrderFor;
  protected JLabel lblCustomer;
  protected JABSRedisplayField txtCustomer;
  protected JLabel lblRoute;
  protected JABSRedisplayField txtRoute;
  protected JLabel lblDepartment;
  protected JABSRedisplayField txtDepartment;
  protected JLabel lblStockRoom;
  protected JABSRedisplayField txtStockRoom;
  protected JLabel lblConsPoint;
  protected JABSRedisplayField txtConsPoint;
  protected   ReceiveItemsFromDismountingOrdersTable tablePanel;
  protected   JABSFaddingLabel titleDetails;
  protected   JLabel lblReasonCode;
  protected   ReasonCodeComboBox cmbReasonCode;
  protected   JLabel lblQualityGrade;
  protected   QualityGradeComboBox cmbQualityGrade;
  protected   JABSCheckBox cbCustomerRelated;
  protected   JLabel lblLocation;
  protected   JABSRedisplayField txtLocation;
  protected   RowLocationButton btnRowLocation;
  protected   JLabel lblRow;
  protected   JABSRedisplayField txtRow;
  protected   JLabel lblArea;
  protected   JABSRedisplayField txtArea;
  
  /**
   * quantities and stockRoomLocationIDs are rebuilt by checkToFitInLocation as parallel lists, so
   * entry i of each gives one location ID and how many items go there.
   */
  ArrayList quantities = new ArrayList();
  ArrayList stockRoomLocationIDs = new ArrayList();
  /**
   * Locations picked in the row/location dialog or taken as defaults. actionWOLSelected sets it to
   * null for products that do not record passive stock, and it is what the non-unique receive
   * sends to the server.
   */
  ArrayList stockRoomLocations = new ArrayList();
  
  StockRoom stockroom;
  /**
   * The previous* fields snapshot the inputs of the last refreshRowLocationInfo call that got past
   * its cache test, so that reselecting the same line with the same quantity does not recompute
   * default locations.
   */
  StockRoom previousStockRoom;
  Product product;
  Product previousProduct;
  SizeDefinition size;
  SizeDefinition previousSize;
  Customer customer;
  Customer previousCustomer;
  boolean previousCustomerOwned;
  int previousQty;
  /**
   * Written by validateIDCode and read by processAssign, which hands it to the unique receive in
   * scan mode.
   */
  UniqueItemNonPool scannedUniqueItem;
  /**
   * Quality grade of priority 1, loaded once in the constructor and passed to the row/location
   * button as the grade used to look up locations.
   */
  QualityGrade gradeNew;
 
  private MyAssignIDCodesPanel idCodesPanel;
  /**
   * Server setting. A value of 1 creates the area label and field, and jbInit picks the layout
   * with the area column; if the read fails it is treated as 0.
   */
  private int useStockRoomLocationArea;
  
  public JReceiveItemsFromDismountingOrder() {
      try {
        // If this lookup fails the error is handled and gradeNew stays null, which is then what
        // setFields receives.
        gradeNew = ProxyAppServer.getInstance().getGarmentMgr().getQualityGradeForPriority(1);
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
    }
  
  public ArrayList getToolBarButtons() {
        ArrayList buttons = new ArrayList();
        // Relies on tablePanel, so this is only valid after initialize has built the table.
        buttons.add(tablePanel.getButtonForOption(32));
        return buttons;
    }
  
  public void openComports() throws Exception {
    idCodesPanel.openCOMPorts();
    // In generate mode no code is scanned, so the ID-code field is marked as scan-finished
    // straight after the ports open.
    if (idCodesPanel.isGenerateSelected())
      idCodesPanel.txtIDCode.setScanFinished(true);
    
  }
  
  public void closeComports() {
    idCodesPanel.closeCOMPorts();
  }
  
  // *************************************************************************
  // validation
  // *************************************************************************
  
  
  private boolean validateEnteredWO(WorkOrder wo) {
    // Null gives false without a message. Otherwise the origin must be 11, and the status must
    // differ from the MO statuses with codes 05, 40 and 50; each failed check shows its own
    // message and returns false. Each status is fetched from the delivery manager in turn, and any
    // exception during these lookups counts as invalid.
    if(wo == null) return false;
    if (wo.getOrigin() != 11) {
      JOptionPane.showMessageDialog(
          JReceiveItemsFromDismountingOrder.this,
          res.getString("msgWorkOrder") + " " +
          wo.getWorkOrderNumber() + " " +
          res.getString("msgWONotAccepted"));
      return false;
    } else {
      try {
        Status status = null;
        status = (Status) ProxyAppServer.getInstance().getDeliveryMgr().
            getStatus("MO", "05");
        // Status objects are compared by ID, so only the ID loaded for each code matters here, not
        // the object identity.
        if (wo.getStatus().getID() == status.getID()) {
          JOptionPane.showMessageDialog(
              JReceiveItemsFromDismountingOrder.this,
              res.getString("msgWONotApproved"));
          return false;
        }
        status = (Status) ProxyAppServer.getInstance().getDeliveryMgr().
            getStatus("MO", "40");
        if (wo.getStatus().getID() == status.getID()) {
          JOptionPane.showMessageDialog(
              JReceiveItemsFromDismountingOrder.this,
              res.getString("msgWOCancelled"));
          return false;
        }
        status = (Status) ProxyAppServer.getInstance().getDeliveryMgr().
            getStatus("MO", "50");
        if (wo.getStatus().getID() == status.getID()) {
          JOptionPane.showMessageDialog(
              JReceiveItemsFromDismountingOrder.this,
              res.getString("msgWOIncorrectStatus"));
          return false;
        }
      } catch (Exception e) {
        ExceptionHandler.handle(e);
        return false;
      }
    }
    return true;
  }
  
  protected void mapObjectToScreen(PersistentObject obj) {
    // The search field supplies only what it found; the full order with its lines is reloaded
    // below by ID. If that reload throws, the exception is dropped and the search result is used
    // as is.
    wo = (WorkOrder) obj;
    try {
      wo = (WorkOrder)ProxyAppServer.getInstance().getGarmentMgr().
           getWorkOrderForDismounting(wo.getID());
    } catch (Exception ex) {
    }
    if (!validateEnteredWO(wo)) {
      // An invalid order clears every field and leaves the table and the stock-room and customer
      // fields untouched by this call.
      clearAllFields();
      return;
    }
    // The description in the current language is shown when one exists; otherwise the status's
    // factory description is used.
    if (wo.getStatus().getDescription(ABSSettings.getCurrentLanguage()) != null)
      txtStatus.setText(wo.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
    else
      txtStatus.setText(wo.getStatus().getFactoryDescription());
    // Always shows the text of option 0 of MountingOrderTypeComboModel, which is the dismounting
    // label.
    txtWorkOrderFor.setText(new MountingOrderTypeComboModel().getOptionText(0));
    
    // Each header field below is written only when its source reference is not null, so a missing
    // customer, route, distribution point or stock room leaves that field as it was.
    if (wo.getCustomer() != null)
      txtCustomer.setText(wo.getCustomer().getNumber() + "",
                          wo.getCustomer().getName());
    if (wo.getRoute() != null)
      txtRoute.setText(wo.getRoute().getRouteNumber() + "",
                       wo.getRoute().getDescription());
    if (wo.getDistributionPoint() != null) {
      txtDepartment.setText(
          wo.getDistributionPoint().getDepartment().getNumber() + "",
          wo.getDistributionPoint().getDepartment().getDescription());
      txtConsPoint.setText(
          wo.getDistributionPoint().getDistributionPointNumber() + "",
          wo.getDistributionPoint().getDescription());
    }
    if (wo.getProcessingStockRoom() != null)
      txtStockRoom.setText(wo.getProcessingStockRoom().getCode() + "",
                           wo.getProcessingStockRoom().getName());
    
    // Populating the table does not pick a line; line-dependent setup happens in actionWOLSelected
    // once the user selects a row.
    tablePanel.populate(wo.getAllWorkOrderLines());
    // The reason code stays disabled until a line is selected, because its list depends on the
    // line's product type.
    cmbReasonCode.setEnabled(false);
    if (wo.getCustomer() != null)
        cbCustomerRelated.setEnabled(wo.getCustomer().getCustomerRelated() > 0);
    // These two fields feed the location lookup in refreshRowLocationInfo and the unique-stock
    // lookup in validateIDCode.
    stockroom = wo.getProcessingStockRoom();
    customer = wo.getCustomer();
    // Re-enabled in actionWOLSelected only for lines whose product records passive stock.
    btnRowLocation.setEnabled(false);
  }

  protected void mapScreenToObject(PersistentObject po) {
  }

 
  // *************************************************************************
  // standard stuff
  // *************************************************************************

  public PersistentObject load(long id) throws Exception {
    // Returns null because the screen gets its work order from the search field, not through this
    // hook.
    return null;
  }

  public void store() throws Exception {
    
  }

  public void create() throws Exception {
  }

  public void remove() throws Exception {
    
  }

  // *************************************************************************
  // init stuff
  // *************************************************************************
  
  protected void initialize() {
    // The setting is read before any component is built, because whether the area label and field
    // exist depends on it.
    res = ABSResourceBundle.getBundle("ReceiveItemsFromDismounting_Res");
    try {
        useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
    } catch (Exception ex) {
        ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
        useStockRoomLocationArea = 0;
    }
    
     lblWorkOrder = new JLabel();
     lblWorkOrder.setText(res.getString("lblOrder_Text"));
     srfWorkOrder = new JABSWorkOrderSearchField() {
       public PersistentObject getPersistentObjectForCode(String workOrderNumber) {
         PersistentObject obj = null;
         // Code "0" returns null without a server lookup and without clearing the screen; any
         // other code that finds nothing clears all fields.
         if (workOrderNumber.equals("0")) {
            return null;
         }
         obj = super.getPersistentObjectForCode(workOrderNumber);
         if (obj == null)
           JReceiveItemsFromDismountingOrder.this.clearAllFields();
         return obj;
       }
     };
     // Status codes 10, 20 and 30 are handed to the search field as the statuses it may offer.
     ArrayList possibleStatusCodes = new ArrayList();
     possibleStatusCodes.add(Integer.valueOf("10"));
     possibleStatusCodes.add(Integer.valueOf("20"));
     possibleStatusCodes.add(Integer.valueOf("30"));
    // Limits the search to type MO and origin 11, the same origin that validateEnteredWO insists
    // on.
    SelectionCriteria sc1 = new SelectionCriteria();
    sc1.addCondition("type", 1, "MO", 9);
    sc1.addCondition("origin", 1, Integer.valueOf(11), 9);
     srfWorkOrder.setAdditionalSelectionCriteria(sc1);
    srfWorkOrder.setPossibleStatusCodes(possibleStatusCodes);
     lblStatus = new JLabel();
     lblStatus.setText(res.getString("lblStatus_Text"));
     txtStatus = new JABSRedisplayField();
     txtStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
     lblWorkOrderFor = new JLabel();
     lblWorkOrderFor.setText(res.getString("lblWOFor_Text"));
     txtWorkOrderFor = new JABSRedisplayField();
     txtWorkOrderFor.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
     lblCustomer = new JLabel();
     lblCustomer.setText(res.getString("lblCustomer_Text"));
     txtCustomer = new JABSRedisplayField();
     lblRoute = new JLabel();
     lblRoute.setText(res.getString("lblRoute_Text"));
     txtRoute = new JABSRedisplayField();
     txtRoute.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
     lblDepartment = new JLabel();
     lblDepartment.setText(res.getString("lblDepartment_Text"));
     txtDepartment = new JABSRedisplayField();
     lblStockRoom = new JLabel();
     lblStockRoom.setText(res.getString("lblStockRoom_Text"));
     txtStockRoom = new JABSRedisplayField();
     txtStockRoom.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
     lblConsPoint = new JLabel();
     lblConsPoint.setText(res.getString("lblConsPoint_Text"));
     txtConsPoint = new JABSRedisplayField();
    
    // Hides the print button again every time the table refreshes its toolbar, since the
    // superclass refresh could show it.
    tablePanel = new ReceiveItemsFromDismountingOrdersTable(this) {
      protected void refreshToolbar() {
        super.refreshToolbar();
        btnPrint.setVisible(false);
      }
    };
    tablePanel.setPreferredSize(new Dimension(300, 220));
    // Every change of selection runs actionWOLSelected, which returns at once when no row is
    // selected.
    tablePanel.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            actionWOLSelected();
          }
    });
     cbCustomerRelated = new JABSCheckBox();
     cbCustomerRelated.setText(res.getString("cbReturnAsCustomerRelatedStock"));
     lblQualityGrade = new JLabel();
     lblQualityGrade.setText(res.getString("cmbQualityGrade"));
     // Starts with only the new and used grades; actionWOLSelected may reload the full list when a
     // line's product uses grade categories.
     cmbQualityGrade = QualityGradeComboBox.createComboBox();
     cmbQualityGrade.refreshOnlyForNewAndUsed();
     lblQualityGrade.setLabelFor(cmbQualityGrade);
     cmbQualityGrade.setNotNull(true);
     cmbQualityGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
     // Any change of grade or reason code re-evaluates whether the assign button may be enabled.
     cmbQualityGrade.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent e) {
         actionEnableReceiveButton();
       }
     });
     lblReasonCode = new JLabel();
     lblReasonCode.setText(res.getString("lblReasoncode_Text"));
     // Created with a context key for this screen; the list itself is reloaded per line in
     // actionWOLSelected.
     cmbReasonCode = ReasonCodeComboBox.createComboBox(true,"ReceiveItemsFromDismountingOrder");
     lblReasonCode.setLabelFor(cmbReasonCode);
     cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
     cmbReasonCode.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent e) {
         actionEnableReceiveButton();
       }
      });
     // The area label and field exist only when the setting is 1, and every write to txtArea
     // checks the same value.
     if (useStockRoomLocationArea == 1) {
         lblArea = new JLabel();
         lblArea.setText(res.getString("lblArea_Text"));
         txtArea = new JABSRedisplayField();
         lblArea.setLabelFor(txtArea);
         txtArea.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
     }
     lblRow = new JLabel();
     lblRow.setText(res.getString("lblRow_Text"));
     txtRow = new JABSRedisplayField();
     lblRow.setLabelFor(txtRow);
     txtRow.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
     lblLocation = new JLabel();
     lblLocation.setText(res.getString("lblLocation_Text"));
     txtLocation = new JABSRedisplayField();
     lblLocation.setLabelFor(txtLocation);
     txtLocation.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
     // Before the location dialog opens, the required quantity is set to what is currently
     // entered, so the dialog offers locations for that many items.
     btnRowLocation = new RowLocationButton(this,MainFrame.getInstance()) {
         protected void actionsBeforeOpenDlg() {
           int qty = JReceiveItemsFromDismountingOrder.this.getQuantityEntered();
           setQuantityRequired(qty);
         }
     };
     // One unique-ID configuration and a default quantity of 1; the assign button starts disabled
     // (see MyAssignIDCodesPanel).
     idCodesPanel = new MyAssignIDCodesPanel();
     idCodesPanel.setUniqueIdConfigurations(1);
     idCodesPanel.setDefaultQuantity(1);
  }

  protected void jbInit() {
    // Builds the components first, because the layout code below places them and would otherwise
    // add nulls.
    initialize();
       
     ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

     // The header grid has four rows: order, status and order type; customer and route; department
     // and stock room; consumption point.
     gridBagPanel.addComponent(lblWorkOrder,  1, 1);
     gridBagPanel.addComponent(srfWorkOrder,  1, 2);
     gridBagPanel.addComponent(lblStatus,     1, 3);
     gridBagPanel.addComponent(txtStatus,     1, 4);
     gridBagPanel.addComponent(lblWorkOrderFor, 1, 5);
     gridBagPanel.addComponent(txtWorkOrderFor, 1, 6);
     gridBagPanel.addComponent(lblCustomer,   2, 1);
     gridBagPanel.addFilledComponent(txtCustomer,   2, 2,3,1,2);
     gridBagPanel.addComponent(lblRoute,      2, 5);
     gridBagPanel.addComponent(txtRoute,      2, 6);
     gridBagPanel.addComponent(lblDepartment, 3, 1);
     gridBagPanel.addFilledComponent(txtDepartment, 3, 2,3,1,2);
     gridBagPanel.addComponent(lblStockRoom,  3, 5);
     gridBagPanel.addComponent(txtStockRoom,  3, 6);
     gridBagPanel.addComponent(lblConsPoint,  4, 1);
     gridBagPanel.addFilledComponent(txtConsPoint,  4, 2,3,1,2);
     
     ABSGridBagPanel gridBagPanel2 = new ABSGridBagPanel();
           
     // With no area column, the reason and grade combos span three columns. With it they span five
     // and eight, so the row with area, row, location and the button still lines up beneath them.
     if (useStockRoomLocationArea == 0) {
         gridBagPanel2.addComponent(lblReasonCode,       1, 1);
         gridBagPanel2.addComponent(cmbReasonCode,       1, 2, 3, 1);
         gridBagPanel2.addComponent(cbCustomerRelated,   1, 5);
         gridBagPanel2.addComponent(lblQualityGrade,     2, 1);
         gridBagPanel2.addComponent(cmbQualityGrade,     2, 2, 3, 1);
         gridBagPanel2.addComponent(lblRow,              3, 1);
         gridBagPanel2.addComponent(txtRow,              3, 2);
         gridBagPanel2.addComponent(lblLocation,         3, 3);
         gridBagPanel2.addComponent(txtLocation,         3, 4);
         gridBagPanel2.addFilledComponent(btnRowLocation, 3, 5, 1, 1, 2);
         gridBagPanel2.addComponent(idCodesPanel, 4,1,6,1);
     } else {
         gridBagPanel2.addComponent(lblReasonCode,       1, 1);
         gridBagPanel2.addComponent(cmbReasonCode,       1, 2, 5, 1);
         gridBagPanel2.addComponent(cbCustomerRelated,   1, 6, 2, 1);
         gridBagPanel2.addComponent(lblQualityGrade,     2, 1);
         gridBagPanel2.addComponent(cmbQualityGrade,     2, 2, 8, 1);
         gridBagPanel2.addComponent(lblArea,             3, 1);
         gridBagPanel2.addComponent(txtArea,             3, 2);
         gridBagPanel2.addComponent(lblRow,              3, 3);
         gridBagPanel2.addComponent(txtRow,              3, 4);
         gridBagPanel2.addComponent(lblLocation,         3, 5);
         gridBagPanel2.addComponent(txtLocation,         3, 6);
         gridBagPanel2.addFilledComponent(btnRowLocation, 3, 7, 1, 1, 2);
         gridBagPanel2.addComponent(idCodesPanel, 4,1,7,1);
     }
     
     // The lower grid sits WEST inside panel4 so it keeps its preferred width under the table; the
     // header grid goes north and the table with its detail grid fills the centre.
     JPanel panel1 = new JPanel(new BorderLayout());
     panel1.add(tablePanel, BorderLayout.CENTER);
     JPanel panel4 = new JPanel(new BorderLayout());
     panel4.add(gridBagPanel2, BorderLayout.WEST);
     panel1.add(panel4, BorderLayout.SOUTH);
     
     JPanel panel = new JPanel(new BorderLayout());
     panel.add(gridBagPanel, BorderLayout.WEST);
     setLayout(new BorderLayout());
     add(panel, BorderLayout.NORTH);
     add(panel1, BorderLayout.CENTER);
    
  }
  
  // *************************************************************************
  // other stuff
  // *************************************************************************
  
  public boolean findRowInGridForUniqueItem(UniqueItem ui) {
    // A line matches when it has the item's product and size and is coded uniquely, and still has
    // open quantity, i.e. mounted minus returned above 0. The item also needs a related customer
    // equal to the work order's customer and the same customer-owned flag as the order. An item
    // with no related customer never matches. Example: mounted 5, returned 5 leaves 0, so that
    // line cannot take the item. The loop stops at the first match.
    boolean rowFound = false;
    if (ui == null) return false;
    ArrayList allWOL = tablePanel.getTableModel().getDataArray();
    Iterator it = allWOL.iterator();
    while (it.hasNext()) {
      WorkOrderLine crtWOL = (WorkOrderLine) it.next();
      if (crtWOL.getProduct().getID() == ui.getProduct().getID())
          if (crtWOL.getSizeDefinition().getID() == ui.getSizeDefinition().getID())
              if (ui.getRelatedCustomer() != null)
                  if (wo.getCustomer().getID() == ui.getRelatedCustomer().getID())
                      if (wo.isCustomerOwned() == ui.isCustomerOwned())
                          if (crtWOL.isCodeUniquely())
                              if (crtWOL.getQtyMounted() - crtWOL.getQuantityReturned() > 0)
                                  rowFound = true;
      if (rowFound)
        break;
    }
    return rowFound;
  }
  
  public JPanel getCOMDevicesPanel() {
    return idCodesPanel.getCOMDevicesPanel();
  }
  
  public void actionDestroy() {
      // Runs the superclass teardown, then releases the row/location button and closes the COM
      // ports of the ID-code panel.
      super.actionDestroy();
      if (btnRowLocation != null) btnRowLocation.actionDestroy();
      idCodesPanel.closeCOMPorts();
  }
  
  protected int getQuantityEntered() {
      // Scan mode always gives 1; generate mode gives the panel's quantity. A value of 0 or below
      // is raised to 1, so generating with quantity 0 still counts as 1.
      int qty = 1;
      if (idCodesPanel.isGenerateSelected())
          qty = idCodesPanel.getQuantity();
      if (qty <= 0) qty = 1;
      return qty;
  }
  
  private void actionEnableReceiveButton() {
    // With no selected row the button keeps whatever state it had.
    if (tablePanel.getTable().getSelectedRow() < 0)
      return;
    WorkOrderLine line =
        (WorkOrderLine)tablePanel.getTableModel().getObjectAt(
            tablePanel.getTable().convertViewRowToModelRow(tablePanel.getTable().getSelectedRow()));
    
    boolean isOK = false;
      
    // Assign is enabled only when a reason code and a grade are chosen and at least one location
    // is held. Either scan mode (1) must be active, or generate mode (2) on a line that is not
    // coded uniquely and still has open quantity. Example: mounted 4, returned 4 keeps generate
    // disabled. Lines whose product does not record passive stock have their location list set to
    // null, so the button stays disabled for them.
    if (cmbReasonCode.getSelectedItem() != null &&
        cmbQualityGrade.getSelectedItem() != null &&
        stockRoomLocations != null && stockRoomLocations.size() > 0)
        if (
            (tablePanel.getTable().getSelectedRow() >= 0 && !line.isCodeUniquely() && 
             (idCodesPanel.getRBScanOrGenerate().getSelectedValue() == 2 && line.getQtyMounted() - line.getQuantityReturned() > 0)
             )
             ||
             idCodesPanel.getRBScanOrGenerate().getSelectedValue() == 1)
            isOK = true;
    idCodesPanel.btnAssign.setEnabled(isOK);
  }
  
  private void actionWOLSelected() {
    // Returns at once when the selection is cleared, for example while the table is being
    // repopulated.
    if (tablePanel.getTable().getSelectedRow() < 0)
      return;
    WorkOrderLine line =
        (WorkOrderLine)tablePanel.getTableModel().getObjectAt(
            tablePanel.getTable().convertViewRowToModelRow(tablePanel.getTable().getSelectedRow()));
    // The selected product and size are kept in fields because the location lookup, the fit check
    // and the location cache all read them.
    product = line.getProduct();
    size = line.getSizeDefinition();
    // Reason codes are limited to those with invoiceAdjustment 0, plus the garment reason flag
    // when the product's type of merchandise is 2 and the linen reason flag otherwise.
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("invoiceAdjustment", 1,
                    Integer.valueOf(0), 9);
    if (product.getTypeOfMerchandise() == 2)
        sc.addCondition("garmentReason", 1, "Y", 9);
    else
        sc.addCondition("linenReason", 1, "Y", 9);
    cmbReasonCode.refresh(sc);
    cmbReasonCode.setEnabled(true);
    // Preselects the reason code already recorded on the line.
    cmbReasonCode.setSelectedItem(line.getReasonCode());
    // For lines not coded uniquely, the checkbox is cleared and the default quantity becomes the
    // open quantity, floored at 0. Example: mounted 10, returned 3 gives 7; returned 12 gives 0.
    if (!line.isCodeUniquely()) {
        cbCustomerRelated.setSelected(false);
        idCodesPanel.setDefaultQuantity(Math.max(0, (line.getQtyMounted() - line.getQuantityReturned())));
    }
    
    // The full grade list is shown only for products that use grade categories; the product's
    // default grade is then selected.
    if (product.isUseGradeCategoryDefect())
      cmbQualityGrade.refresh();
    else
      cmbQualityGrade.refreshOnlyForNewAndUsed();
    cmbQualityGrade.setSelectedItem(product.getDefaultQualityGrade());
    // Products that record passive stock get default locations computed. For other products the
    // location display is blanked and all three location lists are set to null;
    // checkToFitInLocation creates the two parallel lists again on the next assign.
    if (product.isRecordPassiveStock())
    {
        btnRowLocation.setEnabled(true);
        refreshRowLocationInfo(line);
    }else
    {
        btnRowLocation.setEnabled(false);
        txtRow.setText("");
        txtLocation.setText("");
        if (useStockRoomLocationArea == 1)
            txtArea.setText("");
        stockRoomLocations = null; 
        stockRoomLocationIDs = null;
        quantities = null;
    }
    
    //check if any line in the grid is coded uniquely
    boolean existsUniqueInGrid = false;
    // Records whether any line in the grid is coded uniquely, which decides below whether scan
    // mode may be offered on a line that is not.
    ArrayList allWOL = tablePanel.getTableModel().getDataArray();
    Iterator it = allWOL.iterator();
    WorkOrderLine crtWOL = null;
    while (it.hasNext()) {
      crtWOL = (WorkOrderLine) it.next();
      if (crtWOL.isCodeUniquely()) {
        existsUniqueInGrid = true;
        break;
      }
    }
    
    // A uniquely coded line forces scan mode (1) and disables generate (2). Other lines select
    // generate, and scan stays available only when the grid holds at least one uniquely coded
    // line, since a scanned item is matched against such a line.
    if (line.isCodeUniquely()) {
        idCodesPanel.getRBScanOrGenerate().setSelectedValue(1);
        idCodesPanel.getRBScanOrGenerate().getRBButton(1).setEnabled(true);
        idCodesPanel.getRBScanOrGenerate().getRBButton(2).setEnabled(false);
    } else {
        idCodesPanel.getRBScanOrGenerate().setSelectedValue(2);
        idCodesPanel.getRBScanOrGenerate().getRBButton(1).setEnabled(existsUniqueInGrid);
        idCodesPanel.getRBScanOrGenerate().getRBButton(2).setEnabled(true);
    }
    
    // Runs last so the button sees the reason code, grade, locations and mode set above.
    actionEnableReceiveButton();
  }
  
  protected void refreshTable() {
    try {
      // Called after each receipt so returned quantities and the order status shown come from the
      // server, not from local state.
      wo = (WorkOrder)ProxyAppServer.getInstance().
           getGarmentMgr().getWorkOrderForDismounting(wo.getID());
      tablePanel.populate(wo.getAllWorkOrderLines());
      if (wo.getStatus().getDescription(ABSSettings.getCurrentLanguage()) != null)
        txtStatus.setText(wo.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
      else
        txtStatus.setText(wo.getStatus().getFactoryDescription());
    } catch (Exception e) {
      ExceptionHandler.handleWithDialog( e, "");
    }
  }
  
  protected void refreshRowLocationInfo(WorkOrderLine line)
  {
     // Uses the quantity currently entered; see getQuantityEntered.
     refreshRowLocationInfo(line,getQuantityEntered());
  }
  
  protected void refreshRowLocationInfo(WorkOrderLine line, int qty)
  {
      // Returns without doing anything when there is no line, no button, or the product does not
      // record passive stock.
      if ((line == null) || (btnRowLocation == null) || (!product.isRecordPassiveStock()))
            return;
      
      ProductListPerCustomer plpc = null;
      // The customer's product list is looked up for the line's finishing method first, then with
      // -1 when that finds nothing or the line has none. Any exception, including one from a work
      // order without a customer, is dropped and leaves plpc null.
      try {
          if (line.getFinishingMethod() != null)
              plpc = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(wo.getCustomer().getID(), line.getProduct().getID(), line.getSizeDefinition().getID(), line.getFinishingMethod().getID(), ABSUtil.fromDateToLong(new java.sql.Date (System.currentTimeMillis())));
          
          if (plpc == null) {
              plpc = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(wo.getCustomer().getID(), line.getProduct().getID(), line.getSizeDefinition().getID(), -1, ABSUtil.fromDateToLong(new java.sql.Date (System.currentTimeMillis())));
          }
      }catch (Exception e)
      {
      }
      
      // The customer is passed only when the product list marks the product as customer related;
      // otherwise the button looks up locations without a customer.
      btnRowLocation.setFields(stockroom, product, size,
                               (plpc != null && plpc.isCustomerRelated()) ? customer : null, wo.isCustomerOwned(),
              gradeNew, qty);
      
      // Skips recomputing when stock room, product, size and customer equal the last snapshot
      // (customers both null also count as equal), a row is already displayed, and the quantity is
      // unchanged. Example: reselecting the same line with quantity 1 while a row is shown returns
      // here.
      if ((previousStockRoom != null) && (stockroom != null) && (previousStockRoom.equals(stockroom))
          && (previousProduct !=  null) && (product != null) && (previousProduct.equals(product))
          && (previousSize != null) && (size != null) && (previousSize.equals(size))
          && (((previousCustomer != null) && (customer != null) && (previousCustomer.equals(customer)))
                  || ((previousCustomer == null) && (customer == null)))
          && (txtRow.getText() != null) && (!txtRow.getText().trim().equals(""))
          && (qty == previousQty))
      {
          return;
      }
      // The snapshot is updated before the location checks below, so a later call with the same
      // inputs hits the cache test above.
      previousStockRoom = stockroom;
      previousProduct =  product;
      previousSize = size;
      previousCustomer = customer;
      previousQty = qty;
      // Locations already chosen are kept when the button confirms they still hold the new
      // quantity and a row is displayed.
      if ((stockRoomLocations != null) && (stockRoomLocations.size() > 0))
      {
        btnRowLocation.setQuantityRequired(qty);
        if (btnRowLocation.areLocationsStillValid(stockRoomLocations) && (txtRow.getText() != null) && (!txtRow.getText().trim().equals("")))
        {
          return;
        }
      }
      // Clears any earlier selection in the button before reading its defaults, so the defaults
      // are not mixed with the previous choice.
      btnRowLocation.selectLocation(null);
      stockRoomLocations = btnRowLocation.getDefaultLocations();
      displayRowLocationInfo();
  }
  
  protected void displayRowLocationInfo()
  {
      // Fields are blanked first, so a null or empty location list leaves them empty.
      txtRow.setText("");
      txtLocation.setText("");
      if (useStockRoomLocationArea == 1)
        txtArea.setText("");
      
      if ((stockRoomLocations != null) && (stockRoomLocations.size() > 0))
      {
        if (stockRoomLocations.size() > 1) //if there are more items are received from different locations
        {
            txtRow.setText("<" + res.getString(" txtRow_Text1")+ ">");
            txtLocation.setText("<" + res.getString(" txtRow_Text1") + ">");
            if (useStockRoomLocationArea == 1)
                txtArea.setText("<" + res.getString(" txtRow_Text1") + ">");
        } else
        {
            // The stock room is set on the location before its codes are read for display.
            StockRoomLocation srl = (StockRoomLocation) stockRoomLocations.get(0);
            srl.setStockRoom(stockroom);
            txtRow.setText(srl.getRowCode());
            txtLocation.setText(srl.getLocationCode());
            if (useStockRoomLocationArea == 1)
            {
                txtArea.setText(srl.getAreaCode());
            }
        }
      }
  }
  
  protected long getEmptyVolumeAvailable(long srlID)
  {
    try
    {
      // The location is reloaded to get its current volume, and the used volume is subtracted.
      // Example: volume 100 with 40 used gives 60. An error shows a dialog and returns 0, which
      // means no item is placed on that location.
      StockRoomLocation srlUpdated = (StockRoomLocation)ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(srlID,StockRoomLocation.class);
      long usedVolume = ProxyAppServer.getInstance().getStockRoomMgr().getUsedVolume(srlID,true);
      return srlUpdated.getVolume() - usedVolume;
    } catch(Exception e)
    {
      ExceptionHandler.handleWithDialog( e, "");
      return 0;
    }
  }
  
  protected boolean checkToFitInLocation(int quantity)
  {
    // Both parallel lists are renewed on every call, even when the method returns false.
    quantities = new ArrayList();
    stockRoomLocationIDs = new ArrayList();
    // Products that do not record passive stock always fit, and the two lists stay empty for them.
    if((product != null)&&(!product.isRecordPassiveStock()))
      return true;
     
    if (product == null)
    {
      JOptionPane.showMessageDialog(idCodesPanel,res.getString("msgProduct_not_selected_"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
      return false;      
    }
    
    if ((stockRoomLocations != null) && (stockRoomLocations.size() > 0))
    {
      // With volume checking, locations are filled greedily in list order. Each takes as many
      // whole items as its free volume allows, until the quantity is used up. Example: quantity 10
      // and volume units 4, with 20 and 30 free: the first fits 5 and takes 5, the second fits 7
      // and takes the remaining 5, giving quantities [5, 5].
      if(stockroom.isVolumeCheck())
      {
        Iterator it;
        StockRoomLocation srl;
        long emptyVolumeAvailable;
        long qtysStillToReceive = quantity;
        // The loop stops as soon as nothing remains, so later locations are not queried.
        for(it = stockRoomLocations.iterator(); it.hasNext() && qtysStillToReceive > 0;)
        {
          srl = (StockRoomLocation) it.next();
          emptyVolumeAvailable = getEmptyVolumeAvailable(srl.getID());
          // Division gives whole items only; a location whose free volume is below one item's
          // volume units fits 0 and is not added.
          long howManyItemsWouldFit = (long)(emptyVolumeAvailable / product.getVolumeUnits());
          if (howManyItemsWouldFit > 0)
          {
            long howManyItemsWePutOnThisLocation = Math.min(qtysStillToReceive, howManyItemsWouldFit);
            qtysStillToReceive -= howManyItemsWePutOnThisLocation;
            stockRoomLocationIDs.add(Long.valueOf(srl.getID()));
            quantities.add(Integer.valueOf((int)howManyItemsWePutOnThisLocation));
          }
        }
        // On failure the lists keep the entries added so far, alongside the error message.
        if (qtysStillToReceive > 0)
        {
          JOptionPane.showMessageDialog(idCodesPanel,res.getString("msgThere_is_not_enough"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }else
      {
        // Without volume checking the whole quantity goes to the first location.
        StockRoomLocation srl = (StockRoomLocation) stockRoomLocations.get(0);
        stockRoomLocationIDs.add(Long.valueOf(srl.getID()));
        quantities.add(Integer.valueOf(quantity));
      }
    } else
    {
      JOptionPane.showMessageDialog(idCodesPanel,res.getString("msgNo_stockroom_location"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    return true;
  }

  private int determineNormLifeTime(UniqueItem ui) {
      // Returns 0 when no customer, product list or matching scheme definition exists, and also
      // after an exception. It returns 100 when the item's age is 0; otherwise it returns the
      // width of the scheme definition that covers the age.
      int normLifeTime = 0;
      int age = 0;
      
      Customer cust = ui.getCustomer();
      Product prod = ui.getProduct();
      SizeDefinition size = ui.getSizeDefinition();
      FinishingMethod finMeth = ui.getFinishingMethod();
      try {
          ProductListPerCustomer plpc = null;
          if (cust == null) return 0; //without a customer there is no ProductListPerCustomer
          
          // The product list is tried with the finishing method and then -1 at today's date; if
          // both fail, the same two calls are repeated with a date built from null.
          if (finMeth != null)
              plpc = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(cust.getID(), prod.getID(), size.getID(),finMeth.getID(), ABSUtil.fromDateToLong(new java.sql.Date (System.currentTimeMillis())));
          
          if (plpc == null)
              plpc = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(cust.getID(), prod.getID(), size.getID(), -1, ABSUtil.fromDateToLong(new java.sql.Date (System.currentTimeMillis())));
          
          if (plpc == null) {
              if (finMeth != null)
                  plpc = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(cust.getID(), prod.getID(), size.getID(),finMeth.getID(), ABSUtil.fromDateToLong(null));
              
              if (plpc == null)
                  plpc = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(cust.getID(), prod.getID(), size.getID(),-1, ABSUtil.fromDateToLong(null));
          }
          
          if (plpc == null) return 0; //there is no specified ProductListPerCustomer for this customer
          
          ResidualValueScheme rvs = null;
          if (rvs == null) rvs = plpc.getResidualValueScheme();
          // The scheme from the product list is reloaded by ID through the contract manager, and
          // its definitions are read from the reloaded object.
          rvs = (ResidualValueScheme)ProxyAppServer.getInstance().getContractMgr().genericLoad(rvs.getID(), ResidualValueScheme.class);
          int calculationBasis = rvs.getCalculationBasis();
          ResidualValueScheme scheme = rvs;
          // With calculation basis 1, age is in whole weeks: days in circulation before the
          // previous issue plus days since the last issue, divided by 7. Example: 20 plus 15 gives
          // 5. Any other basis uses the total number of washes.
          if (calculationBasis == 1)
          {
            age = Math.abs(
                    ((ui.getUniqueItemFixedInfo().getDaysInCircPrevIssue() + ABSUtil.getDaysBetween(ui.getUniqueItemFixedInfo().getLastIssueDate(), new java.sql.Date(System.currentTimeMillis())))) / 7);
          } else {
            age = ui.getWashesTotal();
          }
          if (age == 0) return 100; //if age is equals to zero - this is the first use - 100% life time
          ResValSchemeDefinition def = rvs.getProperDefinition(age);
          // Example: a definition covering 0 to 52 gives 52.
          if (def != null)
              normLifeTime = def.getRangeEnd() - def.getRangeStart();
      } catch(Exception e) {
          ExceptionHandler.handle(e);
      }
      return normLifeTime;
  }
  
  
  public void receiveItemsFromDismountingOrderUnique(UniqueItem uniqueitem) {
      // The reason code and location are not passed to the server here; validateIDCode set them on
      // the item's fixed info when the code was scanned.
      int normLifeTime = determineNormLifeTime(uniqueitem);
      boolean isCustomerRelated = cbCustomerRelated.isSelected();
      //get the selected work order line, or the uniquely coded line that the scanned item matches
      WorkOrderLine line =
          (WorkOrderLine)tablePanel.getTableModel().getObjectAt(
              tablePanel.getTable().convertViewRowToModelRow(tablePanel.getTable().getSelectedRow()));
      // When the selected line is not a uniquely coded line for the item's product and size, the
      // first uniquely coded line with that product and size and open quantity is used instead. If
      // none is found the selected line is kept. processAssign makes sure a row is selected before
      // this runs.
      if (!line.isCodeUniquely() || line.getProduct().getID() != uniqueitem.getProduct().getID()
          || line.getSizeDefinition().getID() != uniqueitem.getSizeDefinition().getID()) {
          Iterator it = tablePanel.getTableModel().getDataArray().iterator();
          while (it.hasNext()) {
              WorkOrderLine crtWOL = (WorkOrderLine) it.next();
              if (crtWOL.isCodeUniquely() && crtWOL.getProduct().getID() == uniqueitem.getProduct().getID()
                  && crtWOL.getSizeDefinition().getID() == uniqueitem.getSizeDefinition().getID()
                  && crtWOL.getQtyMounted() - crtWOL.getQuantityReturned() > 0) {
                  line = crtWOL;
                  break;
              }
          }
      }
      try {
          // Sends the item, its norm lifetime, the order, the chosen line's ID, the selected
          // grade's ID and the customer-related flag.
          ProxyAppServer.getInstance().getScanMgr().receiveItemsFromDismountingOrderUnique(
              uniqueitem,
              normLifeTime, wo, line.getID(),
              ((QualityGrade)cmbQualityGrade.getSelectedItem()).getID(),

              isCustomerRelated);

          refreshTable();
      } catch(Exception ex) {
         ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_receive_item_s_"));
      }
  }
  
  public void receiveItemsFromDismountingOrderNonUnique(int quantity) {
      // Non-unique receipts always send a norm lifetime of 0.
      int normLifeTime = 0;
      boolean isCustomerRelated = cbCustomerRelated.isSelected();
      WorkOrderLine line = null;
      //get the selected work order line
      if (tablePanel.getTable().getSelectedRow() >= 0)
          line =
              (WorkOrderLine)tablePanel.getTableModel().getObjectAt(
                  tablePanel.getTable().convertViewRowToModelRow(tablePanel.getTable().getSelectedRow()));
      // Before sending, the customer that the server holds for the distribution point is set on
      // the order's delivery point, so the order carries it to the receive call.
      try {
        if ((wo.getDistributionPoint() != null) && (wo.getDistributionPoint().getDeliveryPoint() != null))
        {
          Customer custDeliveryPoint = (Customer)ProxyAppServer.getInstance().getScanMgr().getCustomerForDistributionPoint(wo.getDistributionPoint().getID());
          wo.getDistributionPoint().getDeliveryPoint().setCustomer(custDeliveryPoint);
        }
          
        // Only the location objects and the total quantity are sent; the per-location split built
        // by checkToFitInLocation is not part of this call.
        ProxyAppServer.getInstance().getScanMgr().receiveItemsFromDismountingOrderNonUnique(wo, line,
            normLifeTime,
            isCustomerRelated,
            (ReasonCode)cmbReasonCode.getSelectedItem(),
            ((QualityGrade)cmbQualityGrade.getSelectedItem()).getID(),
            stockRoomLocations,quantity);

          refreshTable();
      } catch(Exception ex) {
          ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_receive_item_s"));
      }
  }
  
  protected boolean validateObject()
  {
     // The result is exactly that of the superclass validation.
     boolean ret = super.validateObject();
     if (!ret)
       return false;
   
     return true;
  }
  
  public void propertyChange(PropertyChangeEvent evt) {
     super.propertyChange(evt);
     // Fired when the user changes locations in the dialog. The selection replaces the held
     // locations and is displayed, and the fit check runs again for the button's required
     // quantity, showing its own error messages and rebuilding the two parallel lists.
     if(evt.getPropertyName().equals("locationschanged"))
     {
         stockRoomLocations = btnRowLocation.getSelectedLocations();
         displayRowLocationInfo();
         checkToFitInLocation(btnRowLocation.getQuantityRequired());
     }
  }
  
  public JABSWorkOrderSearchField getWorkOrderSearchField() {
    return srfWorkOrder;
  }
  
   /**
    * Declared inner, not static, so it can read the outer res; it must only be created after
    * initialize has assigned res.
    */
   public class MountingOrderTypeComboModel extends ABSRBBtnGroupModel {
     public MountingOrderTypeComboModel() {
        // set the values for the rbGroup buttons
  	optionValues = new int[2];
  	// Option 0 carries the dismounting text and option 1 the mounting text; mapObjectToScreen
  	// shows option 0.
  	optionText = new String[2];
  	optionValues[0] = 0;
  	optionText[0] = res.getString("lblDismounting");
        optionValues[1] = 1;
  	optionText[1] = res.getString("lblMounting");
     }
  }
   
/**
 * Inner class, so its checks read the outer table, work order, customer and location fields
 * directly. Its own res field hides the outer one, and the assign button starts disabled until
 * actionEnableReceiveButton enables it.
 */
class MyAssignIDCodesPanel extends AssignIDCodesPanel {
    
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReceiveItemsFromDismounting_Res");
    
    public MyAssignIDCodesPanel() {
        super();
        btnAssign.setText(res.getString("btnAssign_Text"));
        btnAssign.setEnabled(false);
    }
    
    /**
     * Exposes the protected scan-or-generate radio group so the outer class can select modes and
     * enable buttons.
     */
    public ABSRBBtnGroup getRBScanOrGenerate() {
        return rbScanOrGenerate;
    }
    
    protected boolean validateQuantity(long quantity) { 
        // A quantity of 0 or less is rejected.
        if (quantity <= 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgSelectLine"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if (JReceiveItemsFromDismountingOrder.this.tablePanel.getTable().getSelectedRow() >= 0) {
            WorkOrderLine line =
                  (WorkOrderLine)JReceiveItemsFromDismountingOrder.this.tablePanel.getTableModel().getObjectAt(
                      JReceiveItemsFromDismountingOrder.this.tablePanel.getTable().convertViewRowToModelRow(JReceiveItemsFromDismountingOrder.this.tablePanel.getTable().getSelectedRow()));
            // With a row selected, the quantity may not exceed the line's open quantity. Example:
            // mounted 6, returned 2 allows up to 4, so 5 is rejected. With no row selected only
            // the positive check applies.
            if (quantity > line.getQtyMounted() - line.getQuantityReturned()) {
                JOptionPane.showMessageDialog(this, res.getString("msgQuantity_return_more"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false; 
            }
        }
        return true;
    }
    
    protected boolean validateIDCode(ScanEvent event) {
        String idCode = event.getIDCode();
        Customer customer = JReceiveItemsFromDismountingOrder.this.customer;
        WorkOrder wo = JReceiveItemsFromDismountingOrder.this.wo;
        
        // Cleared first so that a failed lookup leaves null, not the item from an earlier scan.
        JReceiveItemsFromDismountingOrder.this.scannedUniqueItem = null;
        try {
          // Looks up the code in unique stock using the work order customer's own ID and its
          // debtor and master-account IDs. The common and other customers are passed as well, or
          // -1 when absent. The customer must be set by a loaded work order first; otherwise the
          // failure ends in the generic handler below.
          JReceiveItemsFromDismountingOrder.this.scannedUniqueItem = ProxyAppServer.getInstance().getScanMgr().getUniqueItemFromUniqueStock(idCode,customer.getID(),customer.getDebtor().getID(),customer.getMasterAccount().getID(),
                                                                                             (customer.getCommonCustomer()==null ? -1 : customer.getCommonCustomer().getID()),
                                                                                             (customer.getOtherCustomer()==null ? -1 : customer.getOtherCustomer().getID()),false, true);
          UniqueItemNonPool scannedUniqueItem = JReceiveItemsFromDismountingOrder.this.scannedUniqueItem;
          if (scannedUniqueItem == null)
            throw new NoDataFoundException(res.getString("Error"),res.getString("ID_Code_does_not"));
          ReasonCode reasonCode = (ReasonCode)JReceiveItemsFromDismountingOrder.this.cmbReasonCode.getSelectedItem();
          // The reason code and first held location are written onto the item's fixed info here,
          // and travel with it into the unique receive.
          scannedUniqueItem.getUniqueItemFixedInfo().setReasonCode(reasonCode);
          if ((JReceiveItemsFromDismountingOrder.this.stockRoomLocations != null) && (JReceiveItemsFromDismountingOrder.this.stockRoomLocations.size() > 0))
          {
              StockRoomLocation srl = (StockRoomLocation)JReceiveItemsFromDismountingOrder.this.stockRoomLocations.get(0);
              scannedUniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(srl);
          }
          
          // A scanned item with a related customer ticks the customer-related box, but only when
          // the box is enabled for this customer.
          if (JReceiveItemsFromDismountingOrder.this.cbCustomerRelated.isEnabled()) {
              if (scannedUniqueItem.getRelatedCustomer() != null) {
                JReceiveItemsFromDismountingOrder.this.cbCustomerRelated.setSelected(true);
              }
          }
          
          DistributionPoint distributionPoint = null;
          distributionPoint = scannedUniqueItem.getLastDistributionPoint();
          // When the item has a last distribution point, its customer must be the work order's
          // customer, and the point must be the order's own distribution point.
          if(distributionPoint != null) {
            Customer custUI = (Customer)ProxyAppServer.getInstance().getScanMgr().getCustomerForDistributionPoint(distributionPoint.getID());
            if((custUI != null) && wo != null && wo.getCustomer() != null && (custUI.getID() != wo.getCustomer().getID())) {
                JOptionPane.showMessageDialog(this, res.getString("msgDifferentCustomer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            //the item must come from the distribution point of the work order
            if(wo != null && wo.getDistributionPoint() != null && distributionPoint.getID() != wo.getDistributionPoint().getID()) {
                JOptionPane.showMessageDialog(this, res.getString("msgDifferentConsPoint"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
          }
        
          // Both status IDs are looked up in the default locale; the item's status must be one of
          // these two.
          long statusUICirc = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("UI","20",
                                                                Locale.getDefault());
          long statusUIAssigned = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("UI","30",
                                                                Locale.getDefault());
          Status status = (Status)ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(scannedUniqueItem.getStatus().getID(), Status.class);
          if((status.getID() != statusUICirc) && (status.getID() != statusUIAssigned))
          {
            JOptionPane.showMessageDialog(this, res.getString("msgDifferentStatus") + SPACE + (status.getDescription(ABSSettings.getCurrentLanguage()) != null ? status.getDescription(ABSSettings.getCurrentLanguage()).getDescription(): ""), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          
          // Finally the grid must hold an open, uniquely coded line that fits the item; see
          // findRowInGridForUniqueItem.
          if (JReceiveItemsFromDismountingOrder.this.findRowInGridForUniqueItem(scannedUniqueItem)) {
            return true;
          }
          else {
            JOptionPane.showMessageDialog(this, res.getString("msgProductSizeNotExpected"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
          }
        }
        catch(NoDataFoundException ex) {
            // Both known scan failures switch the panel to its error look while the dialog is open
            // and back afterwards; any other exception goes to the generic handler, and every
            // failure returns false.
            showErrorPanel();
            JOptionPane.showMessageDialog(this, res.getString("ID_Code_does_not"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            showNormalPanel();
        } catch(ScanException ex) {
            showErrorPanel();
            JOptionPane.showMessageDialog(this,ex.getMessage(), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            showNormalPanel();
        }
        catch (Exception ex) {
          ExceptionHandler.handleWithDialog(ex,res.getString("Error"));
        }
        
        return false;
    } 
    
    protected boolean processAssign(){
        
        // A receipt needs a selected line; without one, the message from the quantity check is
        // shown.
        if (JReceiveItemsFromDismountingOrder.this.tablePanel.getTable().getSelectedRow() < 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgQuantity_return_more"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false; 
        }
        
        // The fit check runs with the entered quantity and fills the location lists before
        // anything is sent, so nothing is received when the quantity does not fit.
        if(JReceiveItemsFromDismountingOrder.this.validateObject() && JReceiveItemsFromDismountingOrder.this.checkToFitInLocation(JReceiveItemsFromDismountingOrder.this.getQuantityEntered()))
        {
            WorkOrder wo = JReceiveItemsFromDismountingOrder.this.wo;
            try {
                // Sets the delivery point's customer, as the non-unique receive also does; errors
                // here are dropped so the receipt still goes ahead.
                if ((wo.getDistributionPoint() != null) && (wo.getDistributionPoint().getDeliveryPoint() != null)) {
                    Customer custDeliveryPoint = (Customer)ProxyAppServer.getInstance().getScanMgr().getCustomerForDistributionPoint(wo.getDistributionPoint().getID());
                    wo.getDistributionPoint().getDeliveryPoint().setCustomer(custDeliveryPoint);
                }
            } catch (Exception ex) {
            }
            
            String primaryID = null;
            int qty = 1;
            // Generate mode (2) and any mode other than 1 take the entered quantity; scan mode (1)
            // keeps qty at 1 and reads the scanned code.
            boolean isGenerate = rbScanOrGenerate.getSelectedValue()== 2;
            if(isGenerate) {
              qty = JReceiveItemsFromDismountingOrder.this.getQuantityEntered();
            }else if(rbScanOrGenerate.getSelectedValue()==1) {
              primaryID = txtIDCode.getText();
            } else {
            	qty =  JReceiveItemsFromDismountingOrder.this.getQuantityEntered();
            }
            
            // Scan mode receives the item kept by validateIDCode; every other mode receives qty
            // items against the selected line.
            if(rbScanOrGenerate.getSelectedValue()==1) {
              JReceiveItemsFromDismountingOrder.this.receiveItemsFromDismountingOrderUnique(JReceiveItemsFromDismountingOrder.this.scannedUniqueItem);
            } else {
              JReceiveItemsFromDismountingOrder.this.receiveItemsFromDismountingOrderNonUnique(qty);
            }
            
            // True means a receipt was attempted; server errors are shown inside the receive
            // methods and do not change this result.
            return true;
        }
        
        return false;
    } 
  }
}
