/*
 * Swing dialog that collects filter ranges for a stock room report on new garment issues, checks
 * them, and hands them to a background thread that prints or previews the report.
 * initializeMainPanel reads the ROUTESELECTION setting and the user's business units, builds every
 * field, lays out the grid, and then calls fillDefaults. When the setting is not EU, it also adds
 * depot, route day and route number rows. Check boxes labelled All switch each from/to pair on or
 * off through the set…SelectionEnabled helpers. actionOk turns the field values into string and
 * number bounds, stops on the first invalid range, and passes copies of them to MyThread, which
 * sets the report engine parameters.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.BusinessUnitPerUserGroup;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.Depot;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DayComboBox;
import obvatia.forms.plant.DepotComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Report selection dialog. Its panel is built in initializeMainPanel, and actionOk is run when the
 * user confirms.
 */
public class ReportStockRoomIssueNewGarmentsForm extends ABSReportFormSelectionDialog {

  /**
   * Resource bundle for every caption and message in the dialog. It is only assigned in
   * initializeMainPanel, so that method must have run before any text is read.
   */
  ABSResourceBundle res; 
  
  JABSFaddingLabel lblMiscellaneousSelection;
  
  //Date
  private JLabel lblFromDate;
  private JABSDateField dfFromDate;
  private JABSRedisplayDate txtRedisplayFromDate;
  private JLabel lblToDate;
  private JABSDateField dfToDate;
  private JABSRedisplayDate txtRedisplayToDate;
  //Depot
  private JLabel lblFromDepot;
  private JLabel lblToDepot;
  private DepotComboBox cmbFromDepot;
  private DepotComboBox cmbToDepot;
  private JABSCheckBox cbAllDepots;
  
  private JLabel lblFromDay;
  private JLabel lblToDay;
  private DayComboBox cmbFromDay;
  private JABSCheckBox cbAllDays;
  
  private JLabel lblFromRoute;
  private JLabel lblToRoute;
  private JABSCheckBox cbAllRoutes;
  private JABSNumberTextField txtRouteMax;
  private JABSNumberTextField txtRouteMin;
  
  //Stockroom
  private JLabel lblFromStockroom;
  private StockRoomComboBox cmbFromStockroom;
  private JLabel lblToStockroom;
  private StockRoomComboBox cmbToStockroom;
  private JABSCheckBox cbAllStockrooms;
  
  
  //Product Group - Product
  JABSFaddingLabel lblProductSelection;
  
  private JLabel lblFromProductGroup;
  private JLabel lblToProductGroup;
  private ProductGroupComboBox cmbFromProductGroup;
  private ProductGroupComboBox cmbToProductGroup;
  private JABSCheckBox cbAllProductGroups;
  private JLabel lblFromProduct;
  private JLabel lblToProduct;
  private JABSProductSearchField srfFromProduct;
  private JABSProductSearchField srfToProduct;
  private JABSCheckBox cbAllProducts;
  
  //Reason Code
  private JLabel lblFromReasonCode;
  private JLabel lblToReasonCode;
  private ReasonCodeComboBox cmbFromReasonCode;
  private ReasonCodeComboBox cmbToReasonCode;
  private JABSCheckBox cbAllReasonCodes;
  
  //Show Level
  private JLabel lblShowLevel;
  
  /**
   * Radio group built from ShowLevelRBBtnGroup. Its selected value (1, 2 or 3) is sent unchanged
   * as the show-level report parameter.
   */
  private ABSRBBtnGroup btnGroupShowLevel;

  private JABSCheckBox cbReplacementOnly;
  private JABSCheckBox cbShowStockRoomLevel;
  private JABSCheckBox cbShowRouteLevel;
  
  private JABSCheckBox cbSelections;
  private JABSCheckBox cbPreview;
  /**
   * Business units of the current user's group, loaded once in initializeMainPanel. It stays null
   * if that load fails, and MyThread then skips the business unit parameter.
   */
  ArrayList allBU;
  
  /**
   * Report file name. It is used both to create the report engine and to look up any saved print
   * configuration for the preview default.
   */
  private static final String reportName = "StockRoomIssueNewGarments.rpt";
   
  /**
   * The title lookup uses res, which is assigned only in initializeMainPanel, so that method must
   * already have run during super(f).
   */
  public ReportStockRoomIssueNewGarmentsForm(java.awt.Frame f) throws Exception {
    super(f);
    setTitle(res.getString("titleStockRoomIssueNewGarments"));
  }
  
  /**
   * Sets the starting state of every selection. It is called once, as the last step of
   * initializeMainPanel, after all fields exist. Every range starts with All ticked and its fields
   * disabled.
   */
  private void fillDefaults() {
    
    Date currentDate = new java.sql.Date(System.currentTimeMillis());
    
    // The default period runs from seven days back to yesterday, both inclusive, which is seven
    // whole days ending before today.
    dfFromDate.setDate(ABSUtil.getDatePlusDays(currentDate, -7));
    dfToDate.setDate(ABSUtil.getDatePlusDays(currentDate, -1));
    
    cbAllStockrooms.setSelected(true);
    setStockroomSelectionEnabled(false);
    
    // Depot, day and route fields exist only when selectionEU is false, so they are only touched
    // in that branch.
    if (!selectionEU) {
      cbAllDepots.setSelected(true);
      setDepotSelectionEnabled(false);
      
      cbAllDays.setSelected(true);
      cbAllDays.setEnabled(true);
      setDaySelectionEnabled(false);
      
      refreshRoutes();
      cbAllRoutes.setEnabled(true);
      cbAllRoutes.setSelected(true);
    }else {
      // In EU mode the route level box is also left out of the layout. Hiding it keeps the box
      // unselected and out of view.
      cbShowRouteLevel.setVisible(false); // no route selection - hide route level option
    }
    
    
    cbAllProductGroups.setSelected(true);
    setProductGroupSelectionEnabled(false);
    
    cbAllProducts.setSelected(true);
    setProductSelectionEnabled(false);
    
    cbAllReasonCodes.setSelected(true);
    setReasonCodeSelectionEnabled(false);
    
    // The default grouping is reason code plus product, with replacement-only issues.
    btnGroupShowLevel.setSelectedValue(ShowLevelRBBtnGroup.VALUE_REASONCODE_PRODUCT);
    cbReplacementOnly.setSelected(true);
    
    cbShowStockRoomLevel.setSelected(true);
    cbShowRouteLevel.setSelected(false);
    
    cbSelections.setSelected(true);
    // If a print configuration is saved for this report on this workstation, its preview flag
    // decides the default. Without one, preview is ticked.
    FormPrintConfiguration fpc = 
          PrintingEngineManager.getInstance().hasPrintConfiguration("ReportStockRoomIssueNewGarments", reportName, ABSSettings.getWorkstationSettings());
    cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
  }
    
  
  /**
   * Listener for both depot combos. Any change of depot resets the day and route choices to All,
   * because a route day or route range picked for the old depots may not apply to the new ones.
   */
  private void checkDepotSelection() {
    
    cbAllDays.setSelected(true);
    cbAllRoutes.setSelected(true);
    cmbFromDay.setEnabled(false);
    cmbFromDay.clearField();

    cbAllDepots.setEnabled(true);
    
    cbAllDays.setEnabled(true);
    cbAllRoutes.setEnabled(true);
    if (!selectionEU) refreshRoutes();
  }

  
  /**
   * Shared by the All depots box and fillDefaults. Turning the depot range on selects the first
   * and last entries, so it starts by covering every depot: with five depots, indexes 0 and 4.
   * Turning it off clears both combos. In both cases the day selection is switched off and reset
   * to All, and outside EU mode the routes are reset to All as well.
   */
  private void setDepotSelectionEnabled(boolean enabled) {
      
    if(!enabled){
      cmbFromDepot.clearField();
      cmbToDepot.clearField();
    }
    else{
      cmbFromDepot.setSelectedIndex(0);
      cmbToDepot.setSelectedIndex(cmbToDepot.getModel().getSize()-1);
    }
    
    cmbFromDepot.setEnabled(enabled);
    cmbToDepot.setEnabled(enabled);
    setDaySelectionEnabled(false);
    cbAllDays.setSelected(true);
    
    if (!selectionEU) {
      cbAllRoutes.setSelected(true);
      refreshRoutes();
    }
  }
  
  /**
   * Enables or disables the single route-day combo. setNotNull follows the enabled flag, so a day
   * is required only while the combo is active. The combo is always cleared, so the user must pick
   * a day again after each toggle.
   */
  private void setDaySelectionEnabled(boolean enabled) {
    
    cbAllDays.setEnabled(true);
    cmbFromDay.setNotNull(enabled);
    cmbFromDay.setEnabled(enabled);
    cmbFromDay.clearField();
    cbAllRoutes.setEnabled(!selectionEU);
 
     
    // Outside EU mode the method ends here. refreshRoutes is reached only when selectionEU is
    // true.
    if (!selectionEU) return;
   
    refreshRoutes();
    
  }
  
  /**
   * Outside EU mode, when All routes is ticked, it disables and clears the min and max route
   * fields. It returns whether a route day is currently chosen in the day combo.
   */
  private boolean refreshRoutes() {
    
    if (!selectionEU && cbAllRoutes.isSelected()){
      txtRouteMin.setEnabled(false);
      txtRouteMax.setEnabled(false);
      txtRouteMin.clearField();
      txtRouteMax.clearField();
    }
    
    // The day combo is the only source of the return value. A null item means no day is chosen.
    if (cmbFromDay.getSelectedItem() == null) {
      return false;
    }
    return true;
  }
  
  
  /**
   * Model for the three show-level radio buttons. It fills the parallel arrays optionValues and
   * optionText from ABSRBBtnGroupModel, so index i pairs a value with its caption.
   */
  private class ShowLevelRBBtnGroup extends ABSRBBtnGroupModel {
    
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReportStockRoomIssueNewGarmentsForm_Res");
    
    /**
     * These values are passed to the report as they are, and actionOk reads them back through
     * getSelectedValue.
     */
    static public final int VALUE_REASONCODE_PRODUCT = 1;
    static public final int VALUE_REASONCODE = 2;
    static public final int VALUE_PRODUCT = 3;
    
    ShowLevelRBBtnGroup(){
      optionValues = new int[3];
      optionText = new String[3];
      
      optionValues[0] = VALUE_REASONCODE_PRODUCT;
      optionText[0] = res.getString("ReasonCode_Product"); 
      optionValues[1] = VALUE_REASONCODE;
      optionText[1] = res.getString("ReasonCode"); 
      optionValues[2] = VALUE_PRODUCT;
      optionText[2] = res.getString("Product"); 
    }
  }
  
  /**
   * Always drops both chosen products, whether the fields are being enabled or disabled, so a
   * newly enabled product range starts empty and must be filled before OK.
   */
  private void setProductSelectionEnabled(boolean enabled) {
    
    srfFromProduct.setEnabled(enabled);
    srfToProduct.setEnabled(enabled);
    srfFromProduct.setPersistentObject(null);
    srfToProduct.setPersistentObject(null);
  }
  
  /**
   * Turning the stock room range on selects the first and last entries of the shared list, so it
   * covers all rooms until the user narrows it. Turning it off clears both combos.
   */
  private void setStockroomSelectionEnabled(boolean enabled){
    
    cmbFromStockroom.setEnabled(enabled);
    cmbToStockroom.setEnabled(enabled);
    if(!enabled){
      cmbFromStockroom.clearField();
      cmbToStockroom.clearField();
    }
    if(enabled){
      cmbFromStockroom.setSelectedIndex(0);
      cmbToStockroom.setSelectedIndex(cmbToStockroom.getModel().getSize()-1);
    }
  }
  
  /**
   * Same pattern as the stock room range. The combos are cleared before they are disabled, or set
   * to the first and last group after they are enabled.
   */
  private void setProductGroupSelectionEnabled(boolean enabled){
    
    if (!enabled) {
      cmbFromProductGroup.clearField();
      cmbToProductGroup.clearField();
    }
    cmbFromProductGroup.setEnabled(enabled);
    cmbToProductGroup.setEnabled(enabled);
    
    if (enabled) {
      cmbFromProductGroup.setSelectedIndex(0);
      cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
    }
  }
  
  /**
   * The combos are set to no item before clearing, because both were created with
   * setNotNull(true).
   */
  private void setReasonCodeSelectionEnabled(boolean enabled){
    
    if(!enabled){
      cmbFromReasonCode.setSelectedItem(null);
      cmbFromReasonCode.clearField();
      cmbToReasonCode.setSelectedItem(null);
      cmbToReasonCode.clearField();
    }
    cmbFromReasonCode.setEnabled(enabled);
    cmbToReasonCode.setEnabled(enabled);
    
    if(enabled){
      cmbFromReasonCode.setSelectedIndex(0);
      cmbToReasonCode.setSelectedIndex(cmbToReasonCode.getModel().getSize()-1);
    }
    
  }
  
  /**
   * True when the ROUTESELECTION system setting is EU. It is also true when the setting cannot be
   * read. In EU mode no depot, day or route fields are created, and actionOk sends the full
   * default ranges for them.
   */
  boolean selectionEU;
  
  /**
   * Builds the whole selection panel. The order matters: selectionEU must be known before the
   * optional depot and route fields are created, all fields must exist before the layout, and
   * fillDefaults must come last because it writes into those fields.
   */
  public void initializeMainPanel() throws Exception {
    
    res = ABSResourceBundle.getBundle("ReportStockRoomIssueNewGarmentsForm_Res");
    
    // Get Current User
    SysUserProfile currentUser = null;
    // The current user's profile is needed for the stock room list and the business unit list. If
    // loading fails, the error is reported and currentUser stays null.
    try{
    currentUser = (SysUserProfile)
    ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(
      ProxyAppServer.getInstance().getCurrentSysUserID(),
      SysUserProfile.class
    );
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
    
    // EU is the fallback value. A read failure is only logged and leaves EU mode active.
    String routeSelection = "EU";
    try {
      routeSelection = ProxyAppServer.getInstance().getStringSettingValue("ROUTESELECTION");
    } catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, "Error getting system setting ROUTESELECTION");
    }
    
    if (routeSelection.equals("EU")) { 
      selectionEU = true; //default - if system setting ROUTESELECTION = EU
    } else {
      selectionEU = false;
    }


    // Reset before loading, so a failed load leaves allBU null rather than holding an earlier
    // value.
    allBU = null;
    try {
      allBU = ProxyAppServer.getInstance().getApplicationAccessMgr().getAllBusinessUnitPerUserGroup(currentUser.getUserGroup().getID());
    }catch (Exception e){
      ExceptionHandler.handle(e);
    }
    //==========================================================================
    //Date - Stockroom
    //==========================================================================
    
    lblFromDate = new JLabel();
    lblFromDate.setText(res.getString("lblFromDate_Text"));
    dfFromDate = new JABSDateField();
    txtRedisplayFromDate = new JABSRedisplayDate();
    txtRedisplayFromDate.setRedisplayFor(dfFromDate);
    
    lblToDate = new JLabel();
    lblToDate.setText(res.getString("lblTo_Text"));
    dfToDate = new JABSDateField();
    txtRedisplayToDate = new JABSRedisplayDate();
    txtRedisplayToDate.setRedisplayFor(dfToDate);
    
    
    lblFromStockroom = new JLabel();
    lblFromStockroom.setText(res.getString("lblFromStockroom_Text"));
    cmbFromStockroom = StockRoomComboBox.createComboBox();
    // The from combo loads the stock rooms for the current user. The to combo then reuses the same
    // data array, so both list the same rooms in the same order, and index 0 and the last index
    // bound the full range.
    cmbFromStockroom.refreshServicedByUserGroup(currentUser.getID());
    cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    lblToStockroom = new JLabel();
    lblToStockroom.setText(res.getString("lblTo_Text"));
    cmbToStockroom = StockRoomComboBox.createComboBox();
    cmbToStockroom.setDataArray(cmbFromStockroom.getDataArray());
    cmbToStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Couples the two combos as a from/to pair through the base class.
    linkFromToField(cmbFromStockroom, cmbToStockroom);
    
    
    cbAllStockrooms = new JABSCheckBox();
    cbAllStockrooms.setText(res.getString("lblAll_Text"));
    cbAllStockrooms.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
       setStockroomSelectionEnabled(!cbAllStockrooms.isSelected());
      }
    });
    
    // Depot, route day and route number controls are built only when route selection is not EU.
    // The layout and actionOk check the same flag before using them.
    if (!selectionEU) {
      
      lblFromDepot = new JLabel();
      lblFromDepot.setText(res.getString("lblFromDepot_Text"));
      cmbFromDepot = DepotComboBox.createComboBox();
      // Both depot combos list the depots of the current business unit's plant.
      cmbFromDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
      cmbFromDepot.setNotNull(true);
      cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      
      // Choosing a from or to depot goes through checkDepotSelection, which resets day and route
      // to All.
      cmbFromDepot.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          checkDepotSelection();
        }
      });
      
      lblToDepot = new JLabel();
      lblToDepot.setText(res.getString("lblTo_Text"));
      cmbToDepot = DepotComboBox.createComboBox();
      cmbToDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
      cmbToDepot.setNotNull(true);
      cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      linkFromToField(cmbFromDepot, cmbToDepot);
      
      cmbToDepot.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          checkDepotSelection();
        }
      });
      
      cbAllDepots = new JABSCheckBox();
      cbAllDepots.setText(res.getString("lblAll_Text"));
      cbAllDepots.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
         setDepotSelectionEnabled(!cbAllDepots.isSelected());
        }
      });
      
      //==========================================================================
      //Route Day
      //==========================================================================
      
      lblFromDay = new JLabel();
      lblFromDay.setText(res.getString("lblRouteDay_Text"));
      cmbFromDay = DayComboBox.createComboBox();
      cmbFromDay.setNotNull(true);
      cmbFromDay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
  
      // Picking a day re-runs refreshRoutes, which clears the route fields while All routes is
      // ticked.
      cmbFromDay.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          refreshRoutes();
        }
      });
      
      lblToDay = new JLabel();
      lblToDay.setText(res.getString("lblTo_Text"));
  
      cbAllDays = new JABSCheckBox();
      cbAllDays.setText(res.getString("lblAll_Text"));
      // Unticking All days turns the single day combo on and makes it required. Ticking it turns
      // the combo off and clears it.
      cbAllDays.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
         setDaySelectionEnabled(!cbAllDays.isSelected());
       }
     });
      
      //==========================================================================
      //Route Number
      //==========================================================================
  
    if (!selectionEU) {
      // Route number bounds are plain number fields, and actionOk requires both when All routes is
      // unticked.
      txtRouteMin = new JABSNumberTextField();
      txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      txtRouteMin.isPositive();
      txtRouteMax = new JABSNumberTextField();
      txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      txtRouteMax.isPositive();
    }
      
      lblFromRoute = new JLabel();
      lblFromRoute.setText(res.getString("lblFromRoute_Text"));
      lblToRoute = new JLabel();
      lblToRoute.setText(res.getString("lblTo_Text"));
      cbAllRoutes = new JABSCheckBox();
      cbAllRoutes.setText(res.getString("lblAll_Text"));
      // The route fields are enabled only while All routes is unticked. refreshRoutes then clears
      // them if All is ticked.
      cbAllRoutes.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          
	  if (!selectionEU) {
             txtRouteMin.setEnabled(!cbAllRoutes.isSelected());
             txtRouteMax.setEnabled(!cbAllRoutes.isSelected());
          }          
          refreshRoutes();
        }
      });
    }
    
    lblProductSelection = new JABSFaddingLabel();
    lblProductSelection.setText(res.getString("lblProductSelection_Text"));

    //==========================================================================
    //From Product Group
    //==========================================================================
    lblFromProductGroup = new JLabel();
    lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
    // Both product group combos are created the same way, so they list the same groups, and the
    // first and last index span all groups.
    cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
    cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToProductGroup = new JLabel();
    lblToProductGroup.setText(res.getString("lblTo_Text"));
    cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
    cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    linkFromToField(cmbFromProductGroup, cmbToProductGroup);

    cbAllProductGroups = new JABSCheckBox();
    cbAllProductGroups.setText(res.getString("lblAll_Text"));

    cbAllProductGroups.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
      }
    });

    //==========================================================================
    //From Product
    //==========================================================================

    lblFromProduct = new JLabel();
    lblFromProduct.setText(res.getString("lblFromProduct_Text"));
    srfFromProduct = new JABSProductSearchField();
    srfFromProduct.setType('B');
    srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
    // Both product search fields share these settings, so either end of the range can find
    // inactive products and products flagged as not existing.
    srfFromProduct.setSearchForNotExisting(true);
    srfFromProduct.setFilterForActive(false);
    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToProduct = new JLabel();
    lblToProduct.setText(res.getString("lblTo_Text"));
    srfToProduct = new JABSProductSearchField();
    srfToProduct.setType('B');
    srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
    srfToProduct.setSearchForNotExisting(true);
    srfToProduct.setFilterForActive(false);
    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    linkFromToField(srfFromProduct, srfToProduct);

    cbAllProducts = new JABSCheckBox();
    cbAllProducts.setText(res.getString("lblAll_Text"));

    cbAllProducts.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
         setProductSelectionEnabled(!cbAllProducts.isSelected());
      }
    });
    
    //==========================================================================
    //From ReasonCode
    //==========================================================================
    lblFromReasonCode = new JLabel();
    lblFromReasonCode.setText(res.getString("lblFromReasonCode_Text"));
    // Both reason code combos use the garment reason code list and require a value, which
    // setReasonCodeSelectionEnabled handles by clearing them when disabled.
    cmbFromReasonCode =  ReasonCodeComboBox.createComboBoxForGarment();
    cmbFromReasonCode.setNotNull(true);
    cmbFromReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    lblToReasonCode = new JLabel();
    lblToReasonCode.setText(res.getString("lblTo_Text"));
    cmbToReasonCode =  ReasonCodeComboBox.createComboBoxForGarment();
    cmbToReasonCode.setNotNull(true);
    cmbToReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromReasonCode,cmbToReasonCode);

    cbAllReasonCodes = new JABSCheckBox();
    cbAllReasonCodes.setText(res.getString("lblAll_Text"));
    
    cbAllReasonCodes.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setReasonCodeSelectionEnabled(!cbAllReasonCodes.isSelected());
      }
    });

    //==========================================================================
    //Show Level
    //==========================================================================
    
    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
        
    lblShowLevel = new JLabel();
    lblShowLevel.setText(res.getString("lblShowLevels_Text"));
        
    // The model creates the radio group, and later lookups use the VALUE_ constants to get each
    // button.
    btnGroupShowLevel = new ShowLevelRBBtnGroup().createABSRBBtnGroup();
    
    cbReplacementOnly = new JABSCheckBox();
    cbReplacementOnly.setText(res.getString("lblReplacementOnly_Text"));
    
    cbShowStockRoomLevel = new JABSCheckBox();
    cbShowStockRoomLevel.setText(res.getString("lblShowStockRoomLevel_Text"));
    
    cbShowRouteLevel = new JABSCheckBox();
    cbShowRouteLevel.setText(res.getString("lblShowRouteLevel_Text"));
    
    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));
    
    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));

      //==========================================================================
      //  Add them to mainPanel
      //==========================================================================
      
      mainPanel = new ABSGridBagPanel();
      
      //Date

      int line = 1;
      // Grid rows grow through line++ on the last component of each row. Columns follow one
      // pattern: label at 1, from field at 2, "to" label at 5, to field at 6, and the All box at
      // 9.
      mainPanel.addComponent(lblFromDate, line, 1); 
      mainPanel.addComponent(dfFromDate, line, 2, 1, 1);
      mainPanel.addFilledComponent(txtRedisplayFromDate, line, 3, 1, 1, 2);
      
      mainPanel.addComponent(lblToDate, line, 5);
      mainPanel.addComponent(dfToDate, line, 6, 1, 1);
      // The to-date redisplay closes the date row, so line++ moves the stock room row down.
      mainPanel.addFilledComponent(txtRedisplayToDate, line++, 7, 1, 1, 2);
      
      
      //Stockroom
      
      mainPanel.addComponent(lblFromStockroom, line, 1);
      mainPanel.addComponent(cmbFromStockroom, line, 2, 3, 1);
      mainPanel.addComponent(lblToStockroom, line, 5);
      mainPanel.addComponent(cmbToStockroom, line, 6, 3, 1);
    
      // Stock rooms always take the row after the dates. When selectionEU is false, depot, day and
      // route rows come next, and the product section shifts down by three rows.
      mainPanel.addComponent(cbAllStockrooms, line++, 9, 1, 1);
      if (!selectionEU) {
	//Depot
	mainPanel.addComponent(lblFromDepot, line, 1);
	mainPanel.addComponent(cmbFromDepot, line, 2, 3, 1);
	mainPanel.addComponent(lblToDepot, line, 5);
	mainPanel.addComponent(cmbToDepot, line, 6, 3, 1);
	mainPanel.addComponent(cbAllDepots, line++, 9, 1, 1);

	//Day
	mainPanel.addComponent(lblFromDay, line, 1);
	mainPanel.addComponent(cmbFromDay, line, 2, 3, 1);
	mainPanel.addComponent(cbAllDays, line++, 9, 1, 1);

	//Routen
	mainPanel.addComponent(lblFromRoute, line, 1);
	mainPanel.addComponent(txtRouteMin, line, 2, 3, 1);
	mainPanel.addComponent(lblToRoute, line, 5);
	mainPanel.addComponent(txtRouteMax, line, 6, 3, 1);
	mainPanel.addComponent(cbAllRoutes, line++, 9, 1, 1);
      }
      //Product Selection
      mainPanel.addFilledComponent(lblProductSelection, line++, 1, 9, 1, 2);
      
      //From Product group
      mainPanel.addComponent(lblFromProductGroup, line, 1);
      mainPanel.addComponent(cmbFromProductGroup, line, 2, 3, 1);
      mainPanel.addComponent(lblToProductGroup, line, 5);
      mainPanel.addComponent(cmbToProductGroup, line, 6, 3, 1);
      mainPanel.addComponent(cbAllProductGroups, line++, 9, 1, 1);
      
      //From Product
      mainPanel.addComponent(lblFromProduct, line, 1);
      mainPanel.addComponent(srfFromProduct, line, 2, 3, 1);
      mainPanel.addComponent(lblToProduct, line, 5);
      mainPanel.addComponent(srfToProduct, line, 6, 3, 1);
      mainPanel.addComponent(cbAllProducts, line++, 9, 1, 1);
    
      //From Reason Code
      mainPanel.addComponent(lblFromReasonCode, line, 1);
      mainPanel.addComponent(cmbFromReasonCode, line, 2, 3, 1);
      mainPanel.addComponent(lblToReasonCode, line, 5);
      mainPanel.addComponent(cmbToReasonCode, line, 6, 3, 1);
      mainPanel.addComponent(cbAllReasonCodes, line++, 9, 1, 1);
           
      //Miscellaneous
      mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);      
           
      //Show Level
      
      mainPanel.addComponent(lblShowLevel, line, 1);
      // The three show-level radio buttons stack in column 2. Replacement only, Selections and
      // Preview sit beside them in column 6 on the same rows.
      mainPanel.addComponent(btnGroupShowLevel.getRBButton(ShowLevelRBBtnGroup.VALUE_REASONCODE_PRODUCT), line, 2, 3, 1);
      mainPanel.addComponent(cbReplacementOnly, line++, 6, 2, 1);
      
      mainPanel.addComponent(btnGroupShowLevel.getRBButton(ShowLevelRBBtnGroup.VALUE_REASONCODE), line, 2, 2, 1);
      mainPanel.addComponent(cbSelections, line++, 6, 2, 1);
      
      mainPanel.addComponent(btnGroupShowLevel.getRBButton(ShowLevelRBBtnGroup.VALUE_PRODUCT), line, 2, 3, 1);
      mainPanel.addComponent(cbPreview, line++, 6, 2, 1);
           
      // The route level box gets the row after the stock room level box, and only outside EU mode.
      mainPanel.addComponent(cbShowStockRoomLevel, line++, 2, 2, 1);
      if (!selectionEU) {
	mainPanel.addComponent(cbShowRouteLevel, line, 2, 2, 1);
      }
       
      // Defaults are applied last, after every field and listener exists.
      fillDefaults();
  }
  
  /**
   * Runs when the dialog is confirmed. It reads each range, shows an error and returns false on
   * the first invalid one so the dialog stays open, and otherwise starts the report thread and
   * returns true.
   */
  public boolean actionOk() {
    
    java.sql.Date fromDate = dfFromDate.getSQLDate();
    java.sql.Date toDate = dfToDate.getSQLDate();
    
    // Equal dates pass and give a one-day report. Only a from date after the to date is rejected.
    if ( fromDate.compareTo(toDate) > 0 ) {
      JOptionPane.showMessageDialog(
          this,
          res.getString("msgMinimum_date"),
          res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE
      );
      return false;
    }
    
      // These defaults mean no filter. In EU mode, or when All is ticked, they go to the report
      // unchanged: blank to a run of Z for depots, routes 0 to 999999, and day 0.
      String minDepot = " ";
      String maxDepot = "ZZZZZZZZZZZZ";
      long minRouteNo = 0;
      long maxRouteNo = 999999;
      byte minDay = 0;
      // Depot, day and route checks run only outside EU mode, because those fields are created
      // only then.
      if (!selectionEU) {
	if (!cbAllDepots.isSelected()) {
	  if ( cmbFromDepot.getSelectedItem() == null ) {
	    JOptionPane.showMessageDialog(this, res.getString("msgMinDepot"), res.getString
	      ("msgError"), JOptionPane.ERROR_MESSAGE);
	    return false;
	  }else {
	    minDepot = ((Depot)cmbFromDepot.getSelectedItem()).getCode();
	  }

	  if ( cmbToDepot.getSelectedItem() == null ) {
	    JOptionPane.showMessageDialog(this, res.getString("msgMaxDepot"), res.getString
              ("msgError"), JOptionPane.ERROR_MESSAGE);
	    return false;
	  }else {
	    maxDepot = ((Depot)cmbToDepot.getSelectedItem()).getCode();
	  }
	  // Depot codes are compared as strings, so the order is lexicographic: a range from B9 to B10
	  // is rejected, because "B10" sorts before "B9".
	  if ( minDepot.compareTo(maxDepot)  > 0 ) {
	    JOptionPane.showMessageDialog(this, res.getString("msgMaxDepot1"), res.getString
	      ("msgError"), JOptionPane.ERROR_MESSAGE);
	    return false;
	  }
	}else{
	  minDepot = " ";
	  maxDepot = "ZZZZZZZZZZZZ";
	}

	// Day 0 is sent when all days are wanted. Otherwise the chosen Day's number is sent, and only
	// one day can be picked.
	if (cbAllDays.isSelected()) {
	  minDay = 0;
	} else {
	  if ( cmbFromDay.getSelectedItem() == null ) {
	    JOptionPane.showMessageDialog(this, res.getString("msgMinDay"), res.getString
	      ("msgError"), JOptionPane.ERROR_MESSAGE);
	    return false;
	  }else {
	    minDay = ((Day)cmbFromDay.getSelectedItem()).getDayNumber();
	  }
	}

	// Route numbers are compared numerically. A range of 12 to 5 is rejected, while 12 to 12 is
	// accepted and selects one route.
	if (cbAllRoutes.isSelected()) {
	  minRouteNo = 0;
	  maxRouteNo = 999999;
	} else if (!selectionEU) {
	  if ( txtRouteMin.getText().equals("") ) {
	    JOptionPane.showMessageDialog(this, res.getString("msgMinRoute"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	      return false;
	  }else {
	    minRouteNo = txtRouteMin.getValue();
	  }
	  if ( txtRouteMax.getText().equals("") ) {
	    JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    return false;
	  }else {
	    maxRouteNo = txtRouteMax.getValue();
	  }
	  if ( maxRouteNo  < minRouteNo ) {
	    JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute1"), res.getString
	      ("msgError"), JOptionPane.ERROR_MESSAGE);
	    return false;
	  }
	}
      }

      String minStockroom;
      String maxStockroom;
      // The stock room, product group, product and reason code ranges all follow the same steps:
      // both ends are required when All is unticked, the codes are compared as strings, and a from
      // code greater than the to code is rejected.
      if (!cbAllStockrooms.isSelected()) {
	if ( cmbFromStockroom.getSelectedItem() == null ) {
	  JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Stockroom"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	  return false;
	}else{
	  minStockroom = ((StockRoom)cmbFromStockroom.getSelectedItem()).getCode();
	}
	if ( cmbToStockroom.getSelectedItem() == null ) {
	  JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Stockroom"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	  return false;
	}else {
	  maxStockroom = ((StockRoom)cmbToStockroom.getSelectedItem()).getCode();
	}
	if (minStockroom.compareTo(maxStockroom)  > 0 ) {
	  JOptionPane.showMessageDialog(this, res.getString("msgCompare_Stockroom"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	  return false;
	}
      }else{
      minStockroom = " ";
      maxStockroom = "ZZZZZZZZZZZZ";
      }

      String minProductGroup;
      String maxProductGroup;
      if (!cbAllProductGroups.isSelected()) {
	if ( cmbFromProductGroup.getSelectedItem() == null ) {
	  JOptionPane.showMessageDialog(this, res.getString("msgMinimum_ProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	  return false;
	}else{
	  minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
	}
	if ( cmbToProductGroup.getSelectedItem() == null ) {
	  JOptionPane.showMessageDialog(this, res.getString("msgMaximum_ProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	  return false;
	}else {
	  maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
	}
	if (minProductGroup.compareTo(maxProductGroup)  > 0 ) {
	  JOptionPane.showMessageDialog(this, res.getString("msgCompare_ProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	  return false;
	}
      }else{
      // The upper bound for product groups and reason codes is six Zs. Depots, stock rooms and
      // products use twelve.
      minProductGroup = " ";
      maxProductGroup = "ZZZZZZ";
      }
      
      String minProduct;
      String maxProduct;
      if (!cbAllProducts.isSelected()) {
	if ( srfFromProduct.getSelectedProduct() == null ) {
	  JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	  return false;
	}else{
	  minProduct = srfFromProduct.getSelectedProduct().getCode();
	}
	if ( srfToProduct.getSelectedProduct() == null ) {
	  JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	  return false;
	}else {
	  maxProduct = srfToProduct.getSelectedProduct().getCode();
	}
	if (minProduct.compareTo(maxProduct)  > 0 ) {
	  JOptionPane.showMessageDialog(this, res.getString("msgCompare_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	  return false;
	}
      }else{
      minProduct = " ";
      maxProduct = "ZZZZZZZZZZZZ";
      }

      String minReasonCode;
      String maxReasonCode;
      if (!cbAllReasonCodes.isSelected()) {
	 if ( cmbFromReasonCode.getSelectedItem() == null ) {
	   JOptionPane.showMessageDialog(this, res.getString("msgMinimum_reason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	   return false;
	 }else{
	   minReasonCode = ((ReasonCode)cmbFromReasonCode.getSelectedItem()).getCode();
	 }
	 if ( cmbToReasonCode.getSelectedItem() == null ) {
	   JOptionPane.showMessageDialog(this, res.getString("msgMaximum_reason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	   return false;
	 }else {
	   maxReasonCode = ((ReasonCode)cmbToReasonCode.getSelectedItem()).getCode();
	 }
	 if (minReasonCode.compareTo(maxReasonCode)  > 0 ) {
	   JOptionPane.showMessageDialog(this, res.getString("msgMaximum_reason1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	   return false;
	 }
      }else{
         minReasonCode = " ";
         maxReasonCode = "ZZZZZZ";
      }

    // The output options are read directly. The route level box is hidden and left unticked in EU
    // mode, so it reads false there.
    int reportShowLevel = btnGroupShowLevel.getSelectedValue();
    boolean showStockLevel = cbShowStockRoomLevel.isSelected();
    boolean showRouteLevel = cbShowRouteLevel.isSelected();
    
    boolean showReplacementOnly = cbReplacementOnly.isSelected();
    boolean selections = cbSelections.isSelected();
    boolean preview = cbPreview.isSelected();
      
    // Descriptions use the user's language when it is marked for translation. Otherwise they use
    // the language of the plant of the current business unit.
    Language language = null;
    if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
      language = ABSSettings.getCurrentLanguage();
    } else {
      language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();  
    }
    // The language is reloaded from the server before its code is read. A failed reload is
    // ignored, and the language object already in hand is used.
    try {
      language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
        language.getID(), 
        Language.class
      );
    }catch (Exception e) {}
    String languageCode = language.getCode();
     
     // All values are passed by value or as immutable objects, so later edits in the dialog do not
     // change the running report. start returns at once, and the dialog closes while the report is
     // produced.
     try {
      new MyThread(
        fromDate,
        toDate,
        minDepot,
        maxDepot,
        minRouteNo,
        maxRouteNo,
        minDay,
	minStockroom,
	maxStockroom,
        minProductGroup,
        maxProductGroup,
        minProduct,
        maxProduct,
        minReasonCode,
        maxReasonCode,
        reportShowLevel,
        showStockLevel,
        showRouteLevel,
        showReplacementOnly,
        selections,
        preview,
        languageCode,
        allBU
      ).start();
      // true tells the base dialog that the input was accepted.
      return true;
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    return false;
    }
  }
  
  /**
   * Background thread that builds one report run from the bounds captured in actionOk, then prints
   * it or opens a preview.
   */
  private class MyThread extends Thread {
    
    java.sql.Date fromDate;
    java.sql.Date toDate;
    String minDepot;
    String maxDepot;
    long minRouteNo;
    long maxRouteNo;
    byte minDay;
    String minStockroom;
    String maxStockroom;
    String minProductGroup;
    String maxProductGroup;
    String minProduct;
    String maxProduct;
    String minReasonCode;
    String maxReasonCode;
    String languageCode;
    int showLevelType;
    boolean replacementOnly;
    boolean showStockLevel;
    boolean showRouteLevel;
    boolean selections;
    boolean preview;
    ArrayList allBU;
    
    /**
     * Only copies the arguments into fields. Note the order of showStockLevel, showRouteLevel and
     * replacementOnly when adding parameters, because it differs from the field order.
     */
    MyThread(
      java.sql.Date fromDate,
      java.sql.Date toDate,
      String minDepot,
      String maxDepot,
      long minRouteNo,
      long maxRouteNo,
      byte minDay,
      String minStockroom,
      String maxStockroom,
      String minProductGroup,
      String maxProductGroup,
      String minProduct,
      String maxProduct,
      String minReasonCode,
      String maxReasonCode,
      int showLevelType,
      boolean showStockLevel,
      boolean showRouteLevel,
      boolean replacementOnly,
      boolean selections,
      boolean preview,
      String languageCode,
      ArrayList allBU
    ) throws RemoteException {
      // As a daemon thread, it does not keep the JVM running if the application exits while a
      // report is being produced.
      setDaemon(true);
      
      this.minDepot = minDepot;
      this.maxDepot = maxDepot;
      this.minRouteNo = minRouteNo;
      this.maxRouteNo = maxRouteNo;
      this.minDay = minDay;
      this.minStockroom = minStockroom;
      this.maxStockroom = maxStockroom;
      this.minProductGroup = minProductGroup;
      this.maxProductGroup = maxProductGroup;
      this.minProduct = minProduct;
      this.maxProduct = maxProduct;
      this.fromDate = fromDate;
      this.toDate = toDate;
      this.minReasonCode = minReasonCode;
      this.maxReasonCode = maxReasonCode;
      this.allBU = allBU;
      this.showLevelType = showLevelType;
      this.replacementOnly = replacementOnly;
      this.showStockLevel = showStockLevel;
      this.showRouteLevel = showRouteLevel;
      this.selections = selections;
      this.preview = preview;
      this.languageCode = languageCode;
    }
    
    /**
     * Sets every report parameter as a string, then sends the engine to print or to preview. Any
     * failure is passed to ExceptionHandler, so it is not lost on the background thread.
     */
    public void run() {
      try {
        ReportEngineNew ren = new ReportEngineNew(reportName);
        ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
        ren.setParameter("{?PARAM_MIN_DEPOT}", String.valueOf(minDepot));
        ren.setParameter("{?PARAM_MAX_DEPOT}", String.valueOf(maxDepot));
        ren.setParameter("{?PARAM_ROUTE_DAY}", String.valueOf(minDay));
        ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(minRouteNo));
        ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(maxRouteNo));
        ren.setParameter("{?PARAM_MIN_STOCKROOM}", minStockroom);
        ren.setParameter("{?PARAM_MAX_STOCKROOM}", maxStockroom); 
        ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
        ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
        ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
        ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
        ren.setParameter("{?PARAM_MIN_REASONCODE}",minReasonCode);
        ren.setParameter("{?PARAM_MAX_REASONCODE}",maxReasonCode);
        // String.valueOf on a java.sql.Date gives the yyyy-mm-dd form.
        ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(fromDate));
        ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(toDate));
        // Booleans are sent as "true" or "false", and the show level as "1", "2" or "3".
        ren.setParameter("{?PARAM_SHOW_PRODUCT_LEVEL}",String.valueOf(showLevelType));
        ren.setParameter("{?PARAM_REPLACEMENT_ONLY}",String.valueOf(replacementOnly));
        ren.setParameter("{?PARAM_SHOW_STOCKROOM}",String.valueOf(showStockLevel));
        ren.setParameter("{?PARAM_SHOW_ROUTE_DEPOT_LEVEL}",String.valueOf(showRouteLevel));
        ren.setParameter("{?PARAM_SHOW_SELECTIONS}",String.valueOf(selections));
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
        
        // Every business unit in the list is written under the same parameter name, in list order.
        // The step is skipped when the list could not be loaded.
        if(allBU != null) {
          Iterator it = allBU.iterator();
            while (it.hasNext()) {
              BusinessUnitPerUserGroup bu = (BusinessUnitPerUserGroup)it.next();
              ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf( bu.getID() ) );  
            }
        }
        
        // The preview choice made in the dialog decides between printing and previewing.
        if (!preview) {
          PrintingEngineManager.getInstance().print(ren); 
        } else {
          PrintingEngineManager.getInstance().printPreview(ren);
        }
       
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
    }
  
  }
  
}
