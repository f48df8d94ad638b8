/*
 * Builds and runs a Swing form for one Truck record: it lays out the fields, copies values between
 * the screen and a Truck, and sends create, load, update and delete calls to the delivery manager
 * of the app server proxy. jbInit calls initialize first; initialize reads one system setting and
 * the route assistant modules into flags, and those flags decide which optional fields are built
 * and laid out. The mapping methods check the same flags, so fields that were never built are
 * never touched. When passive truck stock is recorded, the stockroom combo reloads the location
 * combo, and each location pick is checked against other trucks. Typing in the service remark
 * stamps the current Truck with the user and the time.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.delivery.Truck;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.forms.garment.StockRoomLocationComboBox;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.models.garment.StockRoomLocationComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class JTruck extends JABSPresentationObject {
  /**
   * Loaded in initialize and used for every label text and for the message in verifyLocation, so
   * nothing may read it before initialize has run.
   */
  ABSResourceBundle res;
  
  protected JPanel panelMain;
  protected JLabel lblCode;
  protected JABSStringTextField txtCode;
  protected JLabel lblDescription;
  protected JABSDescriptionField txtDescription;
  protected JLabel lblDefaultDriver;
  protected JABSEmployeeSearchField srfDefaultDriver;
  protected JLabel lblMaxContainers;
  protected JABSSpinField spMaxContainers;
  protected JLabel lblMaxWeight;
  protected JABSNumberTextField txtMaxWeight;
  protected JABSFaddingLabel titleCapacity;  
  /**
   * Built only when a route assistant module is present and null otherwise, so every use of it
   * sits behind the same module flags.
   */
  protected JABSRedisplayField txtMileage;
  protected JLabel lblMileage;
  SafetyCheckPerTruckTable safetyChecksTable;
  protected boolean isModuleRouteAssistantEU;
  protected boolean isModuleRouteAssistant;
  protected JABSFaddingLabel titleStockroomLocation;
  StockRoomComboBox cmbStockRoom;
  StockRoomLocationComboBox cmbLocation;
  JLabel lblStockroom;
  JLabel lblLocation;
  /**
   * When false, the stockroom title, both stockroom combos and their labels are never created and
   * stay null.
   */
  protected boolean isRecordPassiveTruckStock;
  /**
   * Location the truck held when it was loaded. verifyLocation compares new picks against it and
   * restores it when a pick is refused.
   */
  private StockRoomLocation oldLocation;
  private JLabel lblLastCheckDate;
  private JABSDateField dfLastCheckDate;
  
  private JTabbedPane tabbedPane;

  private JLabel lblDueDate;
  private JABSDateField txtDueDate;
  protected JLabel lblLastServiceUser;
  protected JABSDescriptionField txtLastServiceUser;
    
  protected JABSFaddingLabel titleNextService;
  protected JABSFaddingLabel titleLastService;

  
  protected JABSRealTextField txtNextServiceMileage;
  protected JLabel lblNextServiceMileage;
  
  private JLabel lblLastServiceTimestamp;
  private JABSRedisplayDate dfLastServiceTimestamp;
  
  protected JABSFaddingLabel titleServiceRemark;
  private JABSTextArea txtServiceRemark;
  
  /**
   * A new form starts with an empty Truck as its current object.
   */
  public JTruck() {
    setCurrentObject(new Truck());
  }

  @Override
  public void create() throws Exception {
    PersistentObject po = getCurrentObject();
    // The ID returned by the server is written back, so later store and remove calls address the
    // new record.
    po.setID(ProxyAppServer.getInstance().getDeliveryMgr().genericCreate(po));
  }

  @Override
  public PersistentObject load(long id) throws Exception {
    PersistentObject po = ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(id, Truck.class);
    return po;
  }

  @Override
  public void remove() throws Exception {
    // Deletes by the ID of the current object only; the object itself is not sent.
    ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(getCurrentObject().getID(), Truck.class);
  }

  @Override
  public void store() throws Exception {
    ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(getCurrentObject());
  }

  @Override
  protected void mapScreenToObject(PersistentObject po) {
    Truck t = (Truck)po;
    // The plant is always taken from the current business unit, replacing whatever plant the
    // object held.
    t.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
    t.setCode(txtCode.getText());
    t.setDescription(txtDescription.getText());
    t.setDefaultDriver(srfDefaultDriver.getSelectedEmployee());
    t.setMaxContainers(spMaxContainers.getIntValue());
    // The field value is narrowed with an int cast before it is stored.
    t.setMaxWeight((int)txtMaxWeight.getValue());
    t.setAllSafetyChecks(safetyChecksTable.getTableModel().getDataArray());
    // With stock recording off, the stockroom and location are cleared, but the last check date on
    // the object is left as it was.
    if(isRecordPassiveTruckStock) {
      t.setStockRoom((StockRoom)cmbStockRoom.getSelectedItem());
      t.setStockRoomLocation((StockRoomLocation)cmbLocation.getSelectedItem());
      t.setLastCheckDate(dfLastCheckDate.getSQLDate());
    } else {
      t.setStockRoom(null);
      t.setStockRoomLocation(null);
    }
    t.setNextServiceDueDate(txtDueDate.getSQLDate());
    t.setNextServiceDueMilage(txtNextServiceMileage.getValue());
    t.setServiceRemark(txtServiceRemark.getText());    
  }

  @Override
  protected void mapObjectToScreen(PersistentObject po) {
    Truck t = (Truck)po; 
    txtCode.setText(t.getCode());    
    txtDescription.setText(t.getDescription());
    spMaxContainers.setIntValue(t.getMaxContainers());     
    txtMaxWeight.setValue(t.getMaxWeight());
    safetyChecksTable.populate(t.getAllSafetyChecks());
    srfDefaultDriver.setPersistentObject(t.getDefaultDriver());
    if (isModuleRouteAssistantEU || isModuleRouteAssistant) {
      // The mileage is passed through ABSUtil.round with a second argument of 1 and then shown as
      // text; the field only redisplays it.
      txtMileage.setText(String.valueOf(ABSUtil.round(t.getMileage(), 1)));
    }   
    if(isRecordPassiveTruckStock) {
      // modes 1 and 6 start without a last check date
      if(getMode() == 1 || getMode() == 6)
        dfLastCheckDate.setDate(null);
      else
        dfLastCheckDate.setDate(t.getLastCheckDate());  
      // Modes 1 and 6 blank the last check date, but the stockroom and location still come from
      // the object.
      cmbStockRoom.setSelectedItem(t.getStockRoom());  
      oldLocation = t.getStockRoomLocation();
      if (oldLocation != null) {
        ((StockRoomLocationComboModel)cmbLocation.getModel()).addObject(oldLocation);
        try {
          int q = 0;
          // On failure the error is handled and the enabled state of both combos is left as it
          // was.
          q = ProxyAppServer.getInstance().getStockRoomMgr().getAllStockQuantityPerLocation(oldLocation.getID());
          // a location still holding stock cannot be changed
          if ( q > 0) {
            cmbStockRoom.setEnabled(false);
            cmbLocation.setEnabled(false);
          } else {
            // An empty location may be moved, so the list is reloaded for the selected stockroom
            // and both combos are unlocked.
            populateLocations();
            cmbStockRoom.setEnabled(true);
            cmbLocation.setEnabled(true);
          }
        } catch (Exception ex) {
          ExceptionHandler.handle(ex);
        }
      } else {
        // A truck with no location, such as a new one, always gets a fresh list and unlocked
        // combos.
        populateLocations();
        cmbStockRoom.setEnabled(true);
        cmbLocation.setEnabled(true);
      }
      // Selecting a null oldLocation clears the selection.
      cmbLocation.setSelectedItem(oldLocation);
    }
    // The due date is blank in modes 1 and 6, or when the object has no date; otherwise the stored
    // date is shown.
    if(getMode() == 1 || getMode() == 6 || t.getNextServiceDueDate() == null ) {
      txtDueDate.setDate(null); 
    } else {
      txtDueDate.setDate(t.getNextServiceDueDate());
    }
    txtNextServiceMileage.setText(String.valueOf(ABSUtil.round(t.getNextServiceDueMilage(), 1)));
    // The last service user is display only, so the field is disabled on every load.
    txtLastServiceUser.setEnabled(false);
    if (t.getLastServiceUser() != null) {
      txtLastServiceUser.setText(t.getLastServiceUser().getName());      
    } else {
      txtLastServiceUser.setText(null);
    }    
    dfLastServiceTimestamp.setDate(t.getLastServiceTimestamp());    
    txtServiceRemark.setText(t.getServiceRemark());
  }
  
  @Override
  public JComponent getFocusedComponent(int mode) {
    // Mode 2 puts focus on the safety check table; every other mode puts it on the code field.
    switch(mode) {
       case 2:
           return safetyChecksTable;
       default:
           return txtCode;
    }
  }

  protected void initialize() {
        // Called from jbInit before any layout, because the flags and components set here are used
        // by the layout and by both mapping methods.
        res = ABSResourceBundle.getBundle("Truck_Res");
        isModuleRouteAssistantEU = false;
        isRecordPassiveTruckStock = false;
        isModuleRouteAssistant = false;
    // If any lookup throws, the flags set before the failure keep their values and the rest stay
    // false. The matching optional fields are then neither built nor laid out. The passive truck
    // stock setting is read first, so a failing module lookup cannot leave it off.
    try {
      //Read system setting if Passive Truck Stock is in use
      isRecordPassiveTruckStock = ProxyAppServer.getInstance().getBooleanSettingValue("RECORDPASSIVETRUCKSTOCK");
      //Read system setting if Europe version
      isModuleRouteAssistantEU = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTEU");
      // Either ROUTEASSISTANT or ROUTEASSISTANTANDROID sets this flag. Mileage is shown if this
      // flag or the EU flag is set.
      isModuleRouteAssistant = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANT") ||
          ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTANDROID");
    }
    catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e,e.getMessage());
    }

    lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode_Text"));
    txtCode = new JABSStringTextField();
    // The code is required, at most 12 characters and kept in upper case.
    txtCode.setNotNull(true);
    txtCode.setNoOfChars(12);
    txtCode.setUppercase(true);
    txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblCode.setLabelFor(txtCode);

    lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription_Text"));
    txtDescription = new JABSDescriptionField();
    txtDescription.setNoOfChars(30);
    txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblDescription.setLabelFor(txtDescription);
    
    lblDefaultDriver = new JLabel();
        lblDefaultDriver.setText(res.getString("lblDefaultDriver_Text"));
    srfDefaultDriver = new JABSEmployeeSearchField("Truck");
    srfDefaultDriver.setNotNull(false);
    srfDefaultDriver.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfDefaultDriver.setFilterForActivePlantAndDialog(true);
    lblDefaultDriver.setLabelFor(srfDefaultDriver);

    lblMaxContainers = new JLabel();
        lblMaxContainers.setText(res.getString("lblMaxContainers_Text"));
    spMaxContainers = new JABSSpinField();
    // Limits the spinner to the range 0 to 999.
    spMaxContainers.setMinMaxValues(0, 999);
    spMaxContainers.setNotNull(true);
    lblMaxContainers.setLabelFor(spMaxContainers);
    spMaxContainers.getAccessibleContext().setAccessibleName(res.getString("lblMaxContainers_Text"));
    
    lblMaxWeight = new JLabel();
        lblMaxWeight.setText(res.getString("lblMaxWeight_Text"));
    txtMaxWeight = new JABSNumberTextField();
    txtMaxWeight.setNotNull(true);
    txtMaxWeight.setNoOfChars(8);
    txtMaxWeight.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblMaxWeight.setLabelFor(txtMaxWeight);

    // The mileage label and field exist only with a route assistant module; they are laid out
    // beside the default driver.
    if (isModuleRouteAssistantEU || isModuleRouteAssistant) {
      lblMileage = new JLabel();
          lblMileage.setText(res.getString("lblMileage"));
      txtMileage = new JABSRedisplayField();
      txtMileage.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    }
    
    titleCapacity = new JABSFaddingLabel(res.getString("Capacity_Maximum_Load"), UIManager.getFont("FaddingLabel.font"));
    // The safety check table is given this form when it is built.
    safetyChecksTable = new SafetyCheckPerTruckTable(this); 
    safetyChecksTable.setPreferredSize(new Dimension(600, 450)); 

    if (isRecordPassiveTruckStock) {
      titleStockroomLocation = new JABSFaddingLabel(res.getString("titleStockroomLocation"), UIManager.getFont("FaddingLabel.font"));

      lblStockroom = new JLabel();
          lblStockroom.setText(res.getString("lblStockroom"));
      cmbStockRoom = StockRoomComboBox.createComboBox();
      cmbStockRoom.setNotNull(true);
      cmbStockRoom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      // The stockroom list is limited to the current business unit.
      cmbStockRoom.refreshForManagedBU(ABSSettings.getCurrentBusinessUnit().getID()); 
      // Each stockroom pick reloads the location list for that stockroom.
      cmbStockRoom.addActionListener(new java.awt.event.ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          populateLocations();
        }
      });
      lblStockroom.setLabelFor(cmbStockRoom);

      lblLocation = new JLabel();
          lblLocation.setText(res.getString("lblLocation"));
      cmbLocation = StockRoomLocationComboBox.createComboBox();
      cmbLocation.setNotNull(true);
      cmbLocation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      lblLocation.setLabelFor(cmbLocation);
      // Each location pick runs verifyLocation, which may show a dialog and put the old location
      // back.
      cmbLocation.addActionListener(new java.awt.event.ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          verifyLocation();
        }
      });
    }
    // The last check date field is always built, but it is laid out and mapped only when stock
    // recording is on.
    lblLastCheckDate = new JLabel();
        lblLastCheckDate.setText(res.getString("lblLastCheckDate"));
        dfLastCheckDate = new JABSDateField();
        dfLastCheckDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblLastCheckDate.setLabelFor(dfLastCheckDate);
        
    lblDueDate = new JLabel();
        lblDueDate.setText(res.getString("lblDueDate_Text"));
    // The next service due date is required and set up as an end date field.
    txtDueDate = new JABSDateField();
    txtDueDate.setEndDateField();
    txtDueDate.setNotNull(true);
    lblDueDate.setLabelFor(txtDueDate);
    
        lblLastServiceUser = new JLabel();
lblLastServiceUser.setText(res.getString("lblLastUser_Text"));
        txtLastServiceUser = new JABSDescriptionField();
        txtLastServiceUser.setNoOfChars(30);
        txtLastServiceUser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtLastServiceUser.setNotNull(false);
        lblLastServiceUser.setLabelFor(txtLastServiceUser);
        
          titleNextService = new JABSFaddingLabel();
          titleNextService.setText(res.getString("titleNextService_Text"));

          titleLastService = new JABSFaddingLabel();
          titleLastService.setText(res.getString("titleLastService_Text"));
         
         
         
        lblNextServiceMileage = new JLabel();
        lblNextServiceMileage.setText(res.getString("lblMileage"));
        txtNextServiceMileage = new JABSRealTextField(15,1);
        txtNextServiceMileage.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
              
        lblLastServiceTimestamp = new JLabel();
 lblLastServiceTimestamp.setText(res.getString("lblLastServiceTimestamp_Text"));
        // Read-only display of the last service time in the short date format.
        dfLastServiceTimestamp = new JABSRedisplayDate(DateFormat.SHORT);
        dfLastServiceTimestamp.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);        
        lblLastServiceTimestamp.setLabelFor(dfLastServiceTimestamp);
        
          titleServiceRemark =  new JABSFaddingLabel(res.getString("lblServiceRemark"), UIManager.getFont("FaddingLabel.font"));
       
        txtServiceRemark = new JABSTextArea(50,20);
        // The remark is optional and limited to 500 characters.
        txtServiceRemark.setNoOfChars(500);
        txtServiceRemark.setNotNull(false);
        txtServiceRemark.setPreferredSize(new Dimension(200, 100));
        
        // editing the remark stamps the truck with the current user and time
        txtServiceRemark.addKeyListener(new KeyAdapter() {
          @Override
          public void keyReleased(KeyEvent e) {
            PersistentObject po = getCurrentObject();
            Truck truck = (Truck)po;         
            SysUserProfile sysUser = ProxyAppServer.getInstance().getSysUserProfile();
            truck.setLastServiceUser(sysUser);
            truck.setLastServiceTimestamp(new Timestamp(System.currentTimeMillis()));            
          }
        });
        
  	}

  @Override
  protected void jbInit() {
    // Must run before layout, since it creates every component placed below and sets the flags
    // that pick the optional rows.
    initialize();
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

    gridBagPanel.addComponent(lblCode, 1, 1);
    gridBagPanel.addComponent(txtCode, 1, 2, 2, 1);

    gridBagPanel.addComponent(lblDescription, 2, 1);
    gridBagPanel.addComponent(txtDescription, 2, 2);
    
    gridBagPanel.addComponent(lblDefaultDriver, 3, 1);
    gridBagPanel.addComponent(srfDefaultDriver, 3, 2);

    // The capacity title spans five columns above the container and weight rows.
    gridBagPanel.addFilledComponent(titleCapacity, 4, 1, 5, 1, 2);

    gridBagPanel.addComponent(lblMaxContainers, 5, 1);
    gridBagPanel.addComponent(spMaxContainers, 5, 2);

    gridBagPanel.addComponent(lblMaxWeight, 6, 1);
    gridBagPanel.addComponent(txtMaxWeight, 6, 2);

    if(isModuleRouteAssistantEU || isModuleRouteAssistant) {
      // Mileage shares row 3 with the default driver, in columns 3 and 4.
      gridBagPanel.addComponent(lblMileage, 3, 3);
      gridBagPanel.addComponent(txtMileage, 3, 4);
    }
    // Running row counter for the optional stock rows. With stock recording on, the title takes
    // row 7, stockroom and location row 8, last check date row 9, and the tabs row 10. With it
    // off, the tabs take row 7.
    int line = 7;
    if(isRecordPassiveTruckStock) {
      gridBagPanel.addFilledComponent(titleStockroomLocation, line++, 1, 5, 1, 2);

      gridBagPanel.addComponent(lblStockroom, line, 1);
      gridBagPanel.addComponent(cmbStockRoom, line, 2);
      gridBagPanel.addComponent(lblLocation, line, 3);
      gridBagPanel.addComponent(cmbLocation, line++, 4);
      gridBagPanel.addComponent(lblLastCheckDate, line, 1);
      gridBagPanel.addComponent(dfLastCheckDate, line++, 2);
    }
    
    tabbedPane = new JTabbedPane();
    tabbedPane.addTab(res.getString("tabSafetyChecks"), safetyChecksTable);
    ABSGridBagPanel panelService = new ABSGridBagPanel();
    // Service tab rows: both titles on row 1, due date and last user on row 2, mileage and
    // timestamp on row 3, the remark title on row 4 and the remark area on row 5.
    int indx = 1;

    panelService.addFilledComponent(titleNextService, indx, 1, 2, 1, 2);
    // The post-increment sits on the second title, so both titles share row 1 and the counter
    // moves on only after it.
    panelService.addFilledComponent(titleLastService, indx++, 3, 3, 1, 2);
    panelService.addComponent(lblDueDate, indx, 1);
    panelService.addComponent(txtDueDate, indx, 2);
    panelService.addComponent(lblLastServiceUser, indx, 3);
    panelService.addComponent(txtLastServiceUser, indx++, 4); 
    
    panelService.addComponent(lblNextServiceMileage, indx, 1);
    panelService.addComponent(txtNextServiceMileage, indx, 2);
    
    panelService.addComponent(lblLastServiceTimestamp,indx,3);
    panelService.addComponent(dfLastServiceTimestamp, indx++,4,1,1);
    panelService.addFilledComponent(titleServiceRemark, indx++, 1, 5, 1, 2);
    panelService.addFilledComponent(txtServiceRemark, indx++, 1, 6, 2, 1);

    JPanel p = new JPanel(new BorderLayout());
    p.add(panelService, BorderLayout.NORTH);
    tabbedPane.addTab(res.getString("tabService"), p);
    // The tab pane fills the row after the last used row and spans five columns.
    gridBagPanel.addFilledComponent(tabbedPane, line, 1, 5, 2, 1);

    setLayout(new BorderLayout());
    add(gridBagPanel, BorderLayout.CENTER);
  }

  /**
   * Loads the locations for the chosen stockroom, passing the current truck's ID along with the
   * stockroom ID. With no stockroom chosen, the location list is emptied.
   */
  private void populateLocations() {
    if(cmbStockRoom.getSelectedItem() != null) {
      cmbLocation.refreshTruckLocations(((StockRoom)cmbStockRoom.getSelectedItem()).getID(), ((Truck)getCurrentObject()).getID());
    }
    else {
      ((StockRoomLocationComboModel)cmbLocation.getModel()).removeAllRows();
    }
  }
  
  // refuses a new location that another truck of the plant already uses
  private void verifyLocation(){
    // Runs only when a location is chosen, the truck had a location when loaded, and the two IDs
    // differ. A truck loaded without a location is never checked here.
    if(cmbLocation.getSelectedItem() != null && oldLocation != null && 
      oldLocation.getID() != ((StockRoomLocation)cmbLocation.getSelectedItem()).getID()) {
      
      SelectionCriteria sc = new SelectionCriteria();
      // The conditions use the plant and code of the current object as it stands, not any unsaved
      // screen edits, together with the chosen location ID.
      sc.addCondition("plant", 1, ((Truck)getCurrentObject()).getPlant().getID(), 9);
      sc.addCondition("code", 2, ((Truck)getCurrentObject()).getCode(), 9);
      sc.addCondition("stockRoomLocation", 1, ((StockRoomLocation)cmbLocation.getSelectedItem()).getID(), 9);
      try {
        ArrayList aTruck = ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(sc, Truck.class);
        // Any match is refused. The message names the first matching truck's code, and the
        // selection goes back to the loaded location.
        if (aTruck != null && aTruck.size() > 0) { 
          JOptionPane.showMessageDialog(null, res.getString("msgLocationTruck") + " " + ((Truck)aTruck.get(0)).getCode() + ". " + res.getString("msgSelectLocation"));
          cmbLocation.setSelectedItem(oldLocation);
        }
      } catch (Exception ex) {
        // If the query fails, the error is handled and the new selection stays in place.
        ExceptionHandler.handle(ex);
      }
    }
  }

}
