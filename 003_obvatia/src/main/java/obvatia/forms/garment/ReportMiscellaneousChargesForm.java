/*
 * Builds a report dialog that collects from/to bounds for eight criteria (business unit, district,
 * route manager, route, customer, creation date, creation user and reason code), plus an
 * invoiced-status choice, a print-selections flag and a preview flag. initializeMainPanel reads
 * the ROUTESELECTION setting to decide whether routes are typed as numbers or picked from combo
 * boxes. It then builds and lays out the widgets and finishes with fillDefaults, which ticks every
 * "All" box and disables every field pair. The business-unit combo listeners share the buID and
 * prevBUID fields to refresh the district, route-manager and route lists. actionOk validates each
 * criterion in turn, turns each ticked "All" box into wide default bounds and resolves a language
 * code. It then starts a daemon MyThread that passes everything as parameters to the
 * MiscellaneousCharges report and prints or previews it.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.District;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.delivery.DistrictComboBox;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.EmployeeComboBox;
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
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class  ReportMiscellaneousChargesForm extends ABSReportFormSelectionDialog {

  /**
   * Labels and messages come from this bundle. It is assigned only in initializeMainPanel, yet the
   * constructor reads it for the title, so that method must have run before the title is set.
   */
  ABSResourceBundle res;
  
  /**
   * Report file that MyThread.run opens with ReportEngineNew; every selection below ends up as a
   * parameter of this report.
   */
  private final static String reportName = "MiscellaneousCharges.rpt";
  
  JABSFaddingLabel lblMiscellaneousSelection;
  
  private JLabel lblFromBusinessUnit, lblToBusinessUnit;
  private BusinessUnitComboBox cmbFromBusinessUnit, cmbToBusinessUnit;
  private JABSCheckBox cbAllBusinessUnits;

  private JLabel lblFromDistrict, lblToDistrict;
  private DistrictComboBox cmbFromDistrict, cmbToDistrict;
  private JABSCheckBox cbAllDistricts;
  
  private JLabel lblFromRouteManager, lblToRouteManager;
  private EmployeeComboBox cmbFromRouteManager, cmbToRouteManager;
  private JABSCheckBox cbAllRouteManagers;
  
  private JABSNumberTextField txtFromRoute, txtToRoute;
  private JLabel lblFromRoute, lblToRoute;
  private RouteComboBox cmbFromRoute, cmbToRoute;
  private JABSCheckBox cbAllRoutes;

  private JLabel lblFromCustomer, lblToCustomer;
  private JABSCustomerSearchField srfFromCustomer, srfToCustomer;
  private JABSCheckBox cbAllCustomers;
  
  private JLabel lblToDate, lblFromDate;
  private JABSDateField dfFromDate, dfToDate;
  private JABSCheckBox cbAllDates;
  
  private JLabel lblFromCreationUser, lblToCreationUser;
  private JABSTextField txtFromCreationUser, txtToCreationUser;
  private JABSCheckBox cbAllCreationUsers;
  
  private JLabel lblFromReasonCode, lblToReasonCode;
  private ReasonCodeComboBox cmbFromReasonCode, cmbToReasonCode;
  private JABSCheckBox cbAllReasonCodes;
  
  /**
   * When ticked, actionOk passes true as PARAM_PRINTSELECTIONS; fillDefaults ticks it.
   */
  private JABSCheckBox cbSelections;
  /**
   * Decides in MyThread.run whether the report goes to printPreview (ticked) or straight to print
   * (unticked); it is also passed as PARAM_PREVIEWBEFOREPRINT.
   */
  private JABSCheckBox cbPreview;
  
  /**
   * Radio group built from SelectMiscChargesRBBtnGroup; its selected value (0, 1 or 2) becomes
   * PARAM_SELECTCHARGE.
   */
  private ABSRBBtnGroup btnGroupSelectMiscCharges;
  
  /**
   * Default customers loaded once in fillDefaults and put back into the search fields each time
   * customer selection is enabled; both stay null if loading them throws.
   */
  private Customer minCustomer, maxCustomer;
  
  /**
   * True when the ROUTESELECTION setting is "EU", or when reading it fails. In that mode the route
   * bounds come from RouteComboBox pairs; otherwise they come from number text fields. Only the
   * pair for the active mode is ever created, so the other pair stays null.
   */
  private boolean selectionEU;
  
  /**
   * Business unit id used to refresh the district lists; -1 before any unit is chosen and whenever
   * the from and to units differ.
   */
  private long buID;
  /**
   * From-unit id that the from-combo listener last acted on; a selection with the same id is
   * ignored, and ticking "All" resets it to -1 so the next pick refreshes again.
   */
  private long prevBUID = -1;
    
  public ReportMiscellaneousChargesForm(Frame f) throws Exception {
    super(f);
    // Relies on res being set already; see the res field.
    setTitle(res.getString("titleMiscellaneousChargeReport"));
  }
  
  /* 
   *              Select Business Units
   *              Select District
   *              Select Route Manager
   *              Select Route
   *              Select Customer
   *              Select Date
   *              Select CreationUser
   *              Select ReasonCode
   *              Flag in Selections
   * 
   * 
   *   
   *   
   *              (o) All Misc. Charges
   *              (o) Only "already invoiced" Misc. Charges
   *              (o) Only "not yet invoiced" Misc. Charges
   * 
   * 
   * */

  public boolean actionOk() {
    // Business Unit Selection
    String minBUCode;
    // actionOk checks the criteria in a fixed order. The first missing or reversed bound shows an
    // error dialog and returns false, and nothing is sent to the report. Only when every check
    // passes does it start MyThread and return true.
    String maxBUCode;
    if (!cbAllBusinessUnits.isSelected()) {
      if (cmbFromBusinessUnit.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minBUCode = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();

      if (cmbToBusinessUnit.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxBUCode = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();

      // Codes are compared as strings, not numbers: "B10" against "B2" compares '1' with '2', so
      // "B10" sorts first and the range is accepted.
      if ( minBUCode.compareTo(maxBUCode) > 0 ) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // With "All" ticked, a single space and "ZZZZZZ" are sent as the bounds instead of real
      // codes.
      minBUCode = " ";
      maxBUCode = "ZZZZZZ";
    }
    
    // District Selection
    String minDistrict;
    String maxDistrict;
    if (!cbAllDistricts.isSelected()) {
      if (cmbFromDistrict.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinDistrict"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // Districts follow the same pattern as business units: both ends required, compared as
      // strings.
      minDistrict = ((District)cmbFromDistrict.getSelectedItem()).getCode();

      if (cmbToDistrict.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxDistrict"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxDistrict = ((District)cmbToDistrict.getSelectedItem()).getCode();

      if ( minDistrict.compareTo(maxDistrict) > 0 ) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxDistrict1"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      minDistrict = " ";
      maxDistrict = "ZZZZZZ";
    }
    
    // Route Manager Selection
    long minRouteMgr;
    long maxRouteMgr;
    if (!cbAllRouteManagers.isSelected()) {
      if (cmbFromRouteManager.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinRouteManager"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // Route managers are bounded by employee number, compared numerically rather than as text.
      minRouteMgr = ((Employee)cmbFromRouteManager.getSelectedItem()).getEmployeeNumber();

      if (cmbToRouteManager.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxRouteManager"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxRouteMgr = ((Employee)cmbToRouteManager.getSelectedItem()).getEmployeeNumber();

      if ( minRouteMgr > maxRouteMgr ) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxRouteManager1"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // Default numeric range used when all route managers are wanted.
      minRouteMgr = 0;
      maxRouteMgr = 999999;
    }
    
    // Route Selection
    long minRoute;
    long maxRoute;
    if (!cbAllRoutes.isSelected()) {
      // Which widgets hold the route bounds depends on selectionEU, set once in
      // initializeMainPanel; the other pair is null here.
      if(!selectionEU) {
        if(txtFromRoute.getText().isEmpty()) {
          JOptionPane.showMessageDialog(this,
            res.getString("msgMinRoute"),
            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
          return false;
        } else {
          // Read only after the empty check, so the number field always has text at this point.
          minRoute = txtFromRoute.getValue();
        }

        if (txtToRoute.getText().isEmpty()) {
          JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute"),
            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
          return false;
        } else {
          maxRoute = txtToRoute.getValue();
          // Example: a from route of 12 and a to route of 5 give 12 > 5, so the dialog shows
          // msgMaxRoute1 and stays open.
          if (minRoute > maxRoute) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute1"),
              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
        }
      }
      else {
        if (cmbFromRoute.getSelectedItem() == null) {
          JOptionPane.showMessageDialog(this,
              res.getString("msgMinRoute"),
              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
          return false;
        }
        // In combo mode the bound is the route number of the chosen Route, not its position in the
        // list.
        minRoute = ((Route)cmbFromRoute.
        getSelectedItem()).getRouteNumber();
  
        if (cmbToRoute.getSelectedItem() == null) {
          JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute"),
            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
          return false;
        }
        maxRoute = ((Route)cmbToRoute.getSelectedItem()).getRouteNumber();
  
        if ( minRoute > maxRoute ) {
          JOptionPane.showMessageDialog(this,
              res.getString("msgMaxRoute1"),
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
    } else {
      // Default route range, the same span as for route managers.
      minRoute = 0;
      maxRoute = 999999;
    }
    
    // Customer Selection
    long minCustomer;
    // These local longs hold customer numbers and hide the Customer fields of the same names
    // inside this method; the fields keep the default Customer objects.
    long maxCustomer;
    if (!cbAllCustomers.isSelected()) {
      if(srfFromCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        minCustomer = srfFromCustomer.getSelectedCustomer().getNumber();
      }
      if(srfToCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      } else {
        maxCustomer = srfToCustomer.getSelectedCustomer().getNumber();
        // Written as max < min, which rejects the same cases as min > max in the other sections.
        if( maxCustomer < minCustomer) {
          JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"),
            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
    } else {
      minCustomer = 0;
      // Twelve-digit upper bound; the L suffix is required because the value is beyond the int
      // range.
      maxCustomer = 999999999999L;
    }

    // Date Selection
    Date minDate = null;
    Date maxDate = null;
    if (!cbAllDates.isSelected()) {
      // getDate is checked for null before getSQLDate is used, so minDate and maxDate are never
      // null when compared below.
      if (dfFromDate.getDate() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinDate"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minDate = dfFromDate.getSQLDate();
      
      if (dfToDate.getDate() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxDate = dfToDate.getSQLDate();

      // Equal dates are accepted, giving a single-day range.
      if (minDate.compareTo(maxDate) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // With all dates selected, the bounds are ABSUtil's own minimum and maximum dates rather
      // than null.
      minDate = ABSUtil.getABSMinDate();
      maxDate = ABSUtil.getABSMaxDate();
    }    

    // CreationUsers Selection
    String minCreationUser;
    String maxCreationUser;
    if (!cbAllCreationUsers.isSelected()) {
      // An empty text is rejected, so only typed values are passed to the report as bounds.
      if (txtFromCreationUser.getText().isEmpty()) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinCreationUser"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minCreationUser = txtFromCreationUser.getText();

      if (txtToCreationUser.getText().isEmpty()) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxReasonCode"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxCreationUser = txtToCreationUser.getText();

      // String.compareTo is case-sensitive: "adam" against "Zoe" compares 'a' (97) with 'Z' (90),
      // so "adam" sorts after "Zoe" and the range is rejected.
      if (minCreationUser.compareTo(maxCreationUser) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxCreationUser1"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      minCreationUser = " ";
      // Twenty Z characters, a longer upper bound than the six used for codes.
      maxCreationUser = "ZZZZZZZZZZZZZZZZZZZZ";
    }
    
    // ReasonCode Selection
    String minReasonCode;
    String maxReasonCode;
    if (!cbAllReasonCodes.isSelected()) {
      if (cmbFromReasonCode.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinReasonCode"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // Reason codes come from combo boxes created for invoice line adjustment, compared as
      // strings like the other codes.
      minReasonCode = ((ReasonCode)cmbFromReasonCode.getSelectedItem()).getCode();

      if (cmbToReasonCode.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxReasonCode"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxReasonCode = ((ReasonCode)cmbToReasonCode.getSelectedItem()).getCode();

      if ( minReasonCode.compareTo(maxReasonCode) > 0 ) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxReasonCode1"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      minReasonCode = " ";
      maxReasonCode = "ZZZZZZ";
    }
    
    // Both flags are read here on the event thread so MyThread works on fixed copies.
    boolean selections = cbSelections.isSelected();
    boolean preview = cbPreview.isSelected();
    
    //Get language code
    Language language = null;
    // Use the current language if it translates descriptions, otherwise the plant's language
    if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
      language = ABSSettings.getCurrentLanguage();
    } else {
      language = ABSSettings.
          getCurrentBusinessUnit().getPlant().getLanguage();
    }
    
    try {
      // Reloads the language by id through the customer manager. If that throws, the error is
      // handled and the object taken from ABSSettings is kept, so getCode below still has a
      // language.
      language = (Language)ProxyAppServer.getInstance().getCustomerMgr()
          .genericLoad(language.getID(), Language.class);
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
    
    // Only the code, not the Language object, is passed on as PARAM_LANGUAGECODE.
    String languageCode = language.getCode();
    
    // 0 means all charges, 1 only invoiced ones and 2 only not-yet-invoiced ones, as set up in
    // SelectMiscChargesRBBtnGroup.
    int selectCharge = btnGroupSelectMiscCharges.getSelectedValue();
    
    try {
      // Report building runs on a separate thread, so actionOk returns true as soon as the thread
      // starts, without waiting for printing or preview to finish.
      new MyThread(minBUCode, maxBUCode, minDistrict, maxDistrict, minRouteMgr, maxRouteMgr, 
                    minRoute, maxRoute, minCustomer, maxCustomer, minDate, maxDate, minCreationUser,
                    maxCreationUser, minReasonCode, maxReasonCode, selections, preview, languageCode,selectCharge).start();
      return true;
    }
    catch (Exception e) {
      // Reached if constructing or starting the thread throws; false is returned after the error
      // is handled.
      ExceptionHandler.handle(e);
      return false;
    }
  
  }
  
  /**
   * Puts the form into its starting state: every criterion on "All" with its fields disabled, the
   * first invoiced-status option, and both flags ticked. It is called last in initializeMainPanel
   * because it touches every widget built there.
   */
  private void fillDefaults() {
    
    // The default customers are fetched for the current business unit. On failure the error is
    // handled and both fields stay null, so enabling customer selection later fills the search
    // fields with null.
    try {
      /*set default customers in customer search field*/
      minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true ,
          false , ABSSettings.getCurrentBusinessUnit().getID() , true ,
          null);
      maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true ,
          false , ABSSettings.getCurrentBusinessUnit().getID() , true ,
          null);
    }
    catch (Exception ex) {
    	ExceptionHandler.handle(ex);
    }
    
    // Disabling each pair first clears its fields, so nothing typed or chosen carries over into
    // the "All" state.
    setBusinessUnitSelectionEnabled(false);
    setDistrictSelectionEnabled(false);
    setRouteManagerSelectionEnabled(false);
    setRouteSelectionEnabled(false);
    setCustomerSelectionEnabled(false);
    setDateSelectionEnabled(false);
    setCreationUserSelectionEnabled(false);
    setReasonCodeSelectionEnabled(false);
    
    // The check boxes are ticked after the pairs are disabled, so each box matches the disabled
    // state of its pair.
    cbAllCustomers.setSelected(true);
    cbAllBusinessUnits.setSelected(true);
    cbAllDistricts.setSelected(true);
    cbAllRouteManagers.setSelected(true);
    cbAllRoutes.setSelected(true);
    cbAllDates.setSelected(true);
    cbAllCreationUsers.setSelected(true);
    cbAllReasonCodes.setSelected(true);
    
    // Value 0 is the first radio button, all charges.
    btnGroupSelectMiscCharges.setSelectedValue(0);
    
    cbSelections.setSelected(true);
    cbPreview.setSelected(true);
  }
  
  public void initializeMainPanel() throws Exception {
    
    // Same bundle name as the one SelectMiscChargesRBBtnGroup loads for its option texts.
    res = ABSResourceBundle.getBundle("ReportMiscellaneousChargeForm_Res"); 
    
    // "EU" is the fallback when the setting cannot be read; any other returned value selects
    // number text fields for routes.
    String routeSelection = "EU";
    try {
      routeSelection = ProxyAppServer.getInstance().getStringSettingValue("ROUTESELECTION");
    } catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, "Error getting system setting ROUTESELECTION");
    }
    if(routeSelection.equals("EU")) {
      selectionEU = true;
    }
    else {
      selectionEU = false;
    }
    
    // Reset before the district combos are first filled, so their initial refresh uses -1.
    buID = -1;
        
    lblFromBusinessUnit = new JLabel();
    lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
    cmbFromBusinessUnit = new BusinessUnitComboBox();
    cmbFromBusinessUnit.setNotNull(true);
    cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
    // Acts only when the from unit's id differs from prevBUID. It then copies the from unit into
    // the to combo, stores the id in buID and prevBUID, and refreshes districts, route managers
    // and routes for that unit.
    cmbFromBusinessUnit.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
      if(prevBUID != ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).
          getID()) {
        cmbToBusinessUnit.setSelectedItem(cmbFromBusinessUnit.
            getSelectedItem());
        buID = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getID(); 
        prevBUID = buID;
        cmbFromDistrict.refreshForBU(buID);
        cmbToDistrict.refreshForBU(buID);
        restrictRouteManager();
        restrictRoute();
      }
    }
  });

    lblToBusinessUnit = new JLabel();
    lblToBusinessUnit.setText(res.getString("to"));
    cmbToBusinessUnit = new BusinessUnitComboBox();
    cmbToBusinessUnit.setNotNull(true);
    cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
    cmbToBusinessUnit.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // buID becomes the common id when both combos hold the same unit and -1 otherwise.
            // Example: from id 7 and to id 7 give 7; from 7 and to 9 give -1, and the districts
            // are refreshed for -1.
            buID = ((BusinessUnit)cmbFromBusinessUnit.
                getSelectedItem()).getID() == 
                       ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).
                                                                  getID()
                               ? ((BusinessUnit)cmbFromBusinessUnit.
                                           getSelectedItem()).getID() : -1;
            cmbFromDistrict.refreshForBU(buID);
            cmbToDistrict.refreshForBU(buID);
            // restrictRouteManager and restrictRoute refill their lists only when the two units
            // are equal; otherwise they just clear the selections.
            restrictRouteManager();
            restrictRoute();
          }
        });
    
    cbAllBusinessUnits = new JABSCheckBox();
    cbAllBusinessUnits.setText(res.getString("lblAll"));
    cbAllBusinessUnits.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
          setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
          }
        });
    
    lblFromDistrict = new JLabel();
    lblFromDistrict.setText(res.getString("lblFromDistrict_Text"));
    cmbFromDistrict = DistrictComboBox.createComboBox();
    // Filled for buID, which is still -1 at this point.
    cmbFromDistrict.refreshForBU(buID);
    cmbFromDistrict.setNotNull(true);
    cmbFromDistrict.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    lblToDistrict = new JLabel();
    lblToDistrict.setText(res.getString("to"));
    cmbToDistrict = DistrictComboBox.createComboBox();
    cmbToDistrict.refreshForBU(buID);
    cmbToDistrict.setNotNull(true);
    cmbToDistrict.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    linkFromToField(cmbFromDistrict, cmbToDistrict);
    
    cbAllDistricts = new JABSCheckBox();
    cbAllDistricts.setText(res.getString("lblAll"));
    cbAllDistricts.addActionListener(
    new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setDistrictSelectionEnabled(!cbAllDistricts.isSelected());
        }
      });
    
    lblFromRouteManager = new JLabel();
    lblFromRouteManager.setText(res.getString("lblFromRouteManager_Text"));
    cmbFromRouteManager = EmployeeComboBox.createComboBox();
    // Initially filled for the plant of the user's current business unit; restrictRouteManager
    // later refills it for the chosen unit's plant.
    cmbFromRouteManager.refresh(ABSSettings.getCurrentBusinessUnit().getPlant(), 
    false, true);
    cmbFromRouteManager.setNotNull(true);
    cmbFromRouteManager.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    lblToRouteManager = new JLabel();
    lblToRouteManager.setText(res.getString("to"));
    cmbToRouteManager = EmployeeComboBox.createComboBox();
    cmbToRouteManager.refresh(ABSSettings.getCurrentBusinessUnit().getPlant(), 
    false, true);
    cmbToRouteManager.setNotNull(true);
    cmbToRouteManager.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    linkFromToField(cmbFromRouteManager, cmbToRouteManager);
    
    cbAllRouteManagers = new JABSCheckBox();
    cbAllRouteManagers.setText(res.getString("lblAll"));
    cbAllRouteManagers.addActionListener(
    new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setRouteManagerSelectionEnabled(!cbAllRouteManagers.isSelected());
        }
      });
    
    lblFromRoute = new JLabel();
    lblFromRoute.setText(res.getString("lblFromRoute_Text"));
    // Number text fields for free route entry when selectionEU is false.
    if(!selectionEU) {
      txtFromRoute = new JABSNumberTextField();
      txtFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      txtFromRoute.isPositive();
    }
    else {
      cmbFromRoute = RouteComboBox.createComboBox();
      // Route combos are filled by plant id, starting with the current business unit's plant.
      cmbFromRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
      cmbFromRoute.setNotNull(true);
      cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    }
    
    lblToRoute = new JLabel();
    lblToRoute.setText(res.getString("to"));
    if(!selectionEU) {
      txtToRoute = new JABSNumberTextField();
      txtToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      txtToRoute.isPositive();
    }
    else {
      cmbToRoute = RouteComboBox.createComboBox();
      cmbToRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
      cmbToRoute.setNotNull(true);
      cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      // Only the route combos are linked; the number text fields used in the other mode are not.
      linkFromToField(cmbFromRoute, cmbToRoute);
    }
    
    
    cbAllRoutes = new JABSCheckBox();
    cbAllRoutes.setText(res.getString("lblAll"));
    cbAllRoutes.addActionListener(
    new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setRouteSelectionEnabled(!cbAllRoutes.isSelected());
        }
      });
    
    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setNotNull(true);
    // Both customer search fields use the same business-unit filter for the current user group.
    srfFromCustomer.setFilterForBU_orIBU_OfCurrentUserGroup(true);
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("to"));
    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setNotNull(true);
    srfToCustomer.setFilterForBU_orIBU_OfCurrentUserGroup(true);
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    linkFromToField(srfFromCustomer, srfToCustomer);
    
    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("lblAll"));
    cbAllCustomers.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
          });
    
    lblFromDate = new JLabel();
    lblFromDate.setText(res.getString("lblFromDate_Text"));
    dfFromDate = new JABSDateField();
    dfFromDate.setNotNull(true);

    lblToDate = new JLabel();
    lblToDate.setText(res.getString("to"));
    dfToDate = new JABSDateField();
    dfToDate.setNotNull(true);
    
    cbAllDates = new JABSCheckBox();
    cbAllDates.setText(res.getString("lblAll"));
    cbAllDates.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            setDateSelectionEnabled(!cbAllDates.isSelected());
            }
          });
    
    linkFromToField(dfFromDate, dfToDate);

    lblFromCreationUser = new JLabel();
    lblFromCreationUser.setText(res.getString("lblFromCreationUser_Text"));
    txtFromCreationUser = new JABSTextField();
    txtFromCreationUser.setNotNull(true);
    txtFromCreationUser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToCreationUser = new JLabel();
    lblToCreationUser.setText(res.getString("to"));
    txtToCreationUser = new JABSTextField();
    txtToCreationUser.setNotNull(true);
    txtToCreationUser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    cbAllCreationUsers = new JABSCheckBox();
    cbAllCreationUsers.setText(res.getString("lblAll"));
    cbAllCreationUsers.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            setCreationUserSelectionEnabled(!cbAllCreationUsers.isSelected());
            }
          });
    
    lblFromReasonCode = new JLabel();
    lblFromReasonCode.setText(res.getString("lblFromReasonCode_Text"));
    cmbFromReasonCode = ReasonCodeComboBox.
      createComboBoxForInvoiceLineAdjustment();
    cmbFromReasonCode.setNotNull(true);
    cmbFromReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    lblToReasonCode = new JLabel();
    lblToReasonCode.setText(res.getString("to"));
    cmbToReasonCode = ReasonCodeComboBox.
      createComboBoxForInvoiceLineAdjustment();
    cmbToReasonCode.setNotNull(true);
    cmbToReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    linkFromToField(cmbFromReasonCode, cmbToReasonCode);
    
    cbAllReasonCodes = new JABSCheckBox();
    cbAllReasonCodes.setText(res.getString("lblAll"));
    cbAllReasonCodes.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            setReasonCodeSelectionEnabled(!cbAllReasonCodes.isSelected());
            }
          });

    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
    // The group creates the three radio buttons that are placed one per row below.
    btnGroupSelectMiscCharges = new SelectMiscChargesRBBtnGroup().createABSRBBtnGroup();
    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));
    
    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));
    
    mainPanel = new ABSGridBagPanel();
   
    // Each criterion occupies one row: label in column 1, from field in column 2 spanning two
    // cells, "to" label in column 5, to field in column 6 spanning two, and the "All" box in
    // column 9. The index++ on the last call of a row moves to the next row.
    int index = 1;
    mainPanel.addComponent(lblFromBusinessUnit, index, 1);
    mainPanel.addComponent(cmbFromBusinessUnit, index, 2, 2, 1);
    mainPanel.addComponent(lblToBusinessUnit, index, 5);
    mainPanel.addComponent(cmbToBusinessUnit, index, 6, 2, 1);
    mainPanel.addComponent(cbAllBusinessUnits, index++, 9, 1, 1);
    

    mainPanel.addComponent(lblFromDistrict, index, 1);
    mainPanel.addComponent(cmbFromDistrict, index, 2, 2, 1);
    mainPanel.addComponent(lblToDistrict, index, 5);
    mainPanel.addComponent(cmbToDistrict, index, 6, 2, 1);
    mainPanel.addComponent(cbAllDistricts, index++, 9, 1, 1);

    mainPanel.addComponent(lblFromRouteManager, index, 1);
    mainPanel.addComponent(cmbFromRouteManager, index, 2, 2, 1);
    mainPanel.addComponent(lblToRouteManager, index, 5);
    mainPanel.addComponent(cmbToRouteManager, index, 6, 2, 1);
    mainPanel.addComponent(cbAllRouteManagers, index++, 9, 1, 1);
    
    mainPanel.addComponent(lblFromRoute, index, 1);
    if(!selectionEU) {
      mainPanel.addComponent(txtFromRoute, index, 2, 2, 1);
    }
    else {
      mainPanel.addComponent(cmbFromRoute, index, 2, 2, 1);
    } 
    mainPanel.addComponent(lblToRoute, index, 5);
    if(!selectionEU) {
      mainPanel.addComponent(txtToRoute, index, 6, 2, 1);
    }
    else {
      mainPanel.addComponent(cmbToRoute, index, 6, 2, 1);  
    }
    mainPanel.addComponent(cbAllRoutes, index++, 9, 1, 1);
    
    mainPanel.addComponent(lblFromCustomer, index, 1);
    mainPanel.addComponent(srfFromCustomer, index, 2, 2, 1);
    mainPanel.addComponent(lblToCustomer, index, 5);
    mainPanel.addComponent(srfToCustomer, index, 6, 2, 1);
    mainPanel.addComponent(cbAllCustomers, index++, 9, 1, 1);

    mainPanel.addComponent(lblFromDate, index, 1);
    mainPanel.addComponent(dfFromDate, index, 2, 2, 1);
    mainPanel.addComponent(lblToDate, index, 5);
    mainPanel.addComponent(dfToDate, index, 6, 2, 1);
    mainPanel.addComponent(cbAllDates, index++, 9, 1, 1);

    mainPanel.addComponent(lblFromCreationUser, index, 1);
    mainPanel.addComponent(txtFromCreationUser, index, 2, 2, 1);
    mainPanel.addComponent(lblToCreationUser, index, 5);
    mainPanel.addComponent(txtToCreationUser, index, 6, 2, 1);
    mainPanel.addComponent(cbAllCreationUsers, index++, 9, 1, 1);
    
    mainPanel.addComponent(lblFromReasonCode, index, 1);
    mainPanel.addComponent(cmbFromReasonCode, index, 2, 2, 1);
    mainPanel.addComponent(lblToReasonCode, index, 5);
    mainPanel.addComponent(cmbToReasonCode, index, 6, 2, 1);
    mainPanel.addComponent(cbAllReasonCodes, index++, 9, 1, 1);
    
    // The heading spans the full width; the three radio buttons then go in column 2 on successive
    // rows, with the selections and preview boxes beside the first two.
    mainPanel.addFilledComponent(lblMiscellaneousSelection, index++, 1, 9, 1, 2);
    mainPanel.addComponent(btnGroupSelectMiscCharges.getRBButton(0), index, 2);
    mainPanel.addComponent(cbSelections, index++, 6, 3, 1);
    mainPanel.addComponent(btnGroupSelectMiscCharges.getRBButton(1), index, 2);
    mainPanel.addComponent(cbPreview, index++, 6, 3, 1);
    mainPanel.addComponent(btnGroupSelectMiscCharges.getRBButton(2), index, 2);
 
    // Must come after every widget exists, since fillDefaults disables and ticks all of them.
    fillDefaults();

  }
  
  /**
   * Disabling clears both search fields; enabling refills them with the default min and max
   * customers loaded in fillDefaults.
   */
  private void setCustomerSelectionEnabled(boolean enabled) {
	if (!enabled) {
		srfFromCustomer.clearField();
		srfToCustomer.clearField();
	}
    srfFromCustomer.setEnabled(enabled);
    srfToCustomer.setEnabled(enabled);
    if(enabled) {
      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);
    }
  }
  
  /**
   * Disabling clears both combos and resets prevBUID. Enabling selects the first unit as the lower
   * bound and the last unit as the upper bound, then records the first unit's id in prevBUID.
   */
  private void setBusinessUnitSelectionEnabled(boolean enabled) {
	  if (!enabled) {
		  cmbFromBusinessUnit.clearField();
		  cmbToBusinessUnit.clearField();
		  prevBUID = -1;
	  }
    cmbFromBusinessUnit.setEnabled(enabled);
    cmbToBusinessUnit.setEnabled(enabled);
    if (enabled) {
    cmbFromBusinessUnit.setSelectedIndex(0);
    // Last index is size minus one: with four units listed, index 3 is selected.
    cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize()-1);
    prevBUID = ((BusinessUnit)cmbFromBusinessUnit.
        getSelectedItem()).getID();
    }
  }
  
  /**
   * On enable the district lists are refreshed for the current buID before the first and last
   * entries are chosen, so the indexes refer to the refreshed lists.
   */
  private void setDistrictSelectionEnabled(boolean enabled) {
    cmbFromDistrict.setEnabled(enabled);
    cmbToDistrict.setEnabled(enabled);
    if (!enabled) {
    	cmbFromDistrict.clearField();
    	cmbToDistrict.clearField();
    }
    if(enabled) {
    cmbFromDistrict.setNotNull(true);
    cmbToDistrict.setNotNull(true);

    cmbFromDistrict.refreshForBU(buID);
    cmbToDistrict.refreshForBU(buID);
    
    cmbFromDistrict.setSelectedIndex(0);
    cmbToDistrict.setSelectedIndex(cmbFromDistrict.getModel().getSize()-1);
    }
  }
  
  /**
   * Called from both business-unit listeners. It clears both route-manager combos and refills them
   * for the plant of the chosen unit only when the from and to units are equal.
   */
  private void restrictRouteManager() {
    cmbFromRouteManager.clearField();
    cmbToRouteManager.clearField();
    
    if ((cmbFromBusinessUnit.getSelectedItem() != null)&& 
        (cmbToBusinessUnit.getSelectedItem() != null) && 
        (cmbFromBusinessUnit.getSelectedItem()).equals(cmbToBusinessUnit.
                                                       getSelectedItem())) {
    
    // Uses the one-argument refresh with the unit's plant, unlike the three-argument call used at
    // construction.
    cmbFromRouteManager.refresh(((BusinessUnit)cmbFromBusinessUnit.
        getSelectedItem()).getPlant());
    cmbToRouteManager.refresh(((BusinessUnit)cmbFromBusinessUnit.
        getSelectedItem()).getPlant());
    }
  }
  
  /**
   * On enable, when both units are chosen, the lists are refilled from the from unit's plant even
   * if the units differ. The first and last employees are then taken as default bounds.
   */
  private void setRouteManagerSelectionEnabled(boolean enabled) {
    cmbFromRouteManager.setEnabled(enabled);
    cmbToRouteManager.setEnabled(enabled);
    if (!enabled) {
    	cmbFromRouteManager.clearField();
    	cmbToRouteManager.clearField();
    }
    if (enabled) {
    cmbFromRouteManager.setNotNull(true);
    cmbToRouteManager.setNotNull(true);

    if ((cmbFromBusinessUnit.getSelectedItem() != null)&& 
        (cmbToBusinessUnit.getSelectedItem() != null)) {
        cmbFromRouteManager.refresh(((BusinessUnit)cmbFromBusinessUnit.
        getSelectedItem()).getPlant());
        cmbToRouteManager.refresh(((BusinessUnit)cmbFromBusinessUnit.
        getSelectedItem()).getPlant());
    } 
    
    cmbFromRouteManager.setSelectedIndex(0);
    cmbToRouteManager.setSelectedIndex(cmbFromRouteManager.getModel().getSize()-1);
  }
  }
  
  /**
   * Does something only in EU mode, because the route combos are null otherwise. It clears both
   * combos and refills them by plant id when the from and to units are equal.
   */
  private void restrictRoute() {
    if(selectionEU) {
      cmbFromRoute.clearField();
      cmbToRoute.clearField();
      
      if ((cmbFromBusinessUnit.getSelectedItem() != null)&& 
          (cmbToBusinessUnit.getSelectedItem() != null) && 
          (cmbFromBusinessUnit.getSelectedItem()).equals(cmbToBusinessUnit.
                                                         getSelectedItem())) {
      
      cmbFromRoute.refresh(((BusinessUnit)cmbFromBusinessUnit.
          getSelectedItem()).getPlant().getID());
      cmbToRoute.refresh(((BusinessUnit)cmbFromBusinessUnit.
          getSelectedItem()).getPlant().getID());
      }
    }
  }
  
  /**
   * Number mode only toggles, clears or marks the text fields as required, with no default values.
   * Combo mode also refreshes the lists for the from unit's plant and selects the first and last
   * routes.
   */
  private void setRouteSelectionEnabled(boolean enabled) {
    if(!selectionEU) {
      txtFromRoute.setEnabled(enabled);
      txtToRoute.setEnabled(enabled);
      if (!enabled) {
    	  txtFromRoute.clearField();
    	  txtToRoute.clearField();
      }
      else {
      txtFromRoute.setNotNull(true);
      txtToRoute.setNotNull(true);
      }
    }
    else {
      cmbFromRoute.setEnabled(enabled);
      cmbToRoute.setEnabled(enabled);
      if (!enabled) {
    	  cmbFromRoute.clearField();
    	  cmbToRoute.clearField();
      } 
      if (enabled) {
        cmbFromRoute.setNotNull(true);
        cmbToRoute.setNotNull(true);
      
      if ((cmbFromBusinessUnit.getSelectedItem() != null)&& 
          (cmbToBusinessUnit.getSelectedItem() != null)) {
          cmbFromRoute.refresh(((BusinessUnit)cmbFromBusinessUnit.
              getSelectedItem()).getPlant().getID());
          cmbToRoute.refresh(((BusinessUnit)cmbFromBusinessUnit.
              getSelectedItem()).getPlant().getID());
      } 
      
      cmbFromRoute.setSelectedIndex(0);
      cmbToRoute.setSelectedIndex(cmbFromRoute.getModel().getSize()-1);
      
      }
    }
  }
  
  /**
   * Reason-code lists are not refreshed; enabling just selects the first and last entries of the
   * existing lists.
   */
  private void setReasonCodeSelectionEnabled(boolean enabled) {
    cmbFromReasonCode.setEnabled(enabled);
    cmbToReasonCode.setEnabled(enabled);
    if (!enabled) {
    	cmbFromReasonCode.clearField();
    	cmbToReasonCode.clearField();
    }
    if (enabled) {
    cmbFromReasonCode.setSelectedIndex(0);
    cmbToReasonCode.setSelectedIndex(cmbToReasonCode.getModel().getSize()-1);
    }
  }
  
  /**
   * Enabling sets both dates to today, giving a one-day default range.
   */
  private void setDateSelectionEnabled(boolean enabled) {
    dfFromDate.setEnabled(enabled);
    dfToDate.setEnabled(enabled);
    if (!enabled) {
    	dfFromDate.clearField();
    	dfToDate.clearField();
    }
    if (enabled) {
    // java.sql.Date built from the current time in milliseconds, the type getSQLDate returns in
    // actionOk.
    Date now = new Date(System.currentTimeMillis());
    dfFromDate.setDate(now);
    dfToDate.setDate(now);
    }
  }
  
  /**
   * Unlike the other pairs, enabling puts no default text in these fields, so the user must type
   * both bounds before actionOk accepts them.
   */
  private void setCreationUserSelectionEnabled(boolean enabled) {
    txtFromCreationUser.setEnabled(enabled);
    txtToCreationUser.setEnabled(enabled);
    if (!enabled) {
    	txtFromCreationUser.clearField();
    	txtToCreationUser.clearField();
    }
  }
  
  /**
   * Carries the validated bounds from actionOk to run, so the report works on values fixed when OK
   * was pressed rather than on the live widgets.
   */
  private class MyThread extends Thread {
  
    String minBUCode;
    String maxBUCode;
    String minDistrict;
    String maxDistrict;
    long minRouteMgr;
    long maxRouteMgr;
    long minRoute;
    long maxRoute;
    long minCustomer;
    long maxCustomer;
    Date minDate = null;
    Date maxDate = null;
    String minCreationUser;
    String maxCreationUser;
    String minReasonCode;
    String maxReasonCode;
    boolean selections;
    boolean preview;
    String languageCode;
    int selectCharge;

    MyThread(String minBUCode, String maxBUCode, String minDistrict, String maxDistrict, 
          long minRouteMgr, long maxRouteMgr, long minRoute, long maxRoute, long minCustomer, 
          long maxCustomer, Date minDate, Date maxDate, String minCreationUser, String maxCreationUser, 
          String minReasonCode, String maxReasonCode, boolean selections, 
          boolean preview, String languageCode, int selectCharge) throws RemoteException {
      
      // Marked as daemon, so a report still running does not keep the JVM alive on its own.
      setDaemon(true);
  
      this.minBUCode = minBUCode;
      this.maxBUCode = maxBUCode;
      this.minDistrict = minDistrict;
      this.maxDistrict = maxDistrict;
      this.minRouteMgr = minRouteMgr;
      this.maxRouteMgr = maxRouteMgr;
      this.minRoute = minRoute;
      this.maxRoute = maxRoute;
      this.minCustomer = minCustomer;
      this.maxCustomer = maxCustomer;
      this.minDate = minDate;
      this.maxDate = maxDate;
      this.minCreationUser = minCreationUser;
      this.maxCreationUser = maxCreationUser;
      this.minReasonCode = minReasonCode;
      this.maxReasonCode = maxReasonCode;
      this.selections = selections;
      this.preview = preview;
      this.languageCode = languageCode;
      this.selectCharge = selectCharge;
    }
  
    /**
     * Builds the report, sets every parameter as a string and then prints or previews it. Any
     * exception is passed to ExceptionHandler on this worker thread, so actionOk never sees it.
     */
    public void run() {
      try {
        
        ReportEngineNew ren = new ReportEngineNew(reportName);

        // Each value is turned into text with String.valueOf: longs become plain digits, booleans
        // "true" or "false", and java.sql.Date values yyyy-mm-dd.
        ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBUCode));
        ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBUCode));
        ren.setParameter("{?PARAM_MIN_DISTRICT}", String.valueOf(minDistrict));
        ren.setParameter("{?PARAM_MAX_DISTRICT}", String.valueOf(maxDistrict));
        ren.setParameter("{?PARAM_MIN_EMPLOYEE}", String.valueOf(minRouteMgr));
        ren.setParameter("{?PARAM_MAX_EMPLOYEE}", String.valueOf(maxRouteMgr));
        ren.setParameter("{?PARAM_MIN_ROUTENR}", String.valueOf(minRoute));
        ren.setParameter("{?PARAM_MAX_ROUTENR}", String.valueOf(maxRoute));
        ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomer));
        ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomer));
        ren.setParameter("{?PARAM_MIN_CREATIONDATE}", String.valueOf(minDate));
        ren.setParameter("{?PARAM_MAX_CREATIONDATE}", String.valueOf(maxDate));
        ren.setParameter("{?PARAM_MIN_USERNAME}", String.valueOf(minCreationUser));
        ren.setParameter("{?PARAM_MAX_USERNAME}", String.valueOf(maxCreationUser));
        ren.setParameter("{?PARAM_MIN_REASONCODE}", String.valueOf(minReasonCode));
        ren.setParameter("{?PARAM_MAX_REASONCODE}", String.valueOf(maxReasonCode));
        ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
        ren.setParameter("{?PARAM_PREVIEWBEFOREPRINT}", String.valueOf(preview));
        // The current business unit and system user are read when the thread runs, not when
        // actionOk validated the input.
        ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
        ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(ProxyAppServer.getInstance().getCurrentSysUserID()));
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
        ren.setParameter("{?PARAM_SELECTCHARGE}", String.valueOf(selectCharge));
              
        // The preview flag chooses between sending the report straight to print and opening a
        // preview.
        if (!preview) {
          PrintingEngineManager.getInstance().print(ren, 2);
        } else { 
          PrintingEngineManager.getInstance().printPreview(ren);
        }
        
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
      
    }
  
  }
  /**
   * Radio-group model with three options whose values 0, 1 and 2 match their positions, in the
   * order laid out by initializeMainPanel. It loads its own copy of the form's bundle for the
   * option texts.
   */
  private class SelectMiscChargesRBBtnGroup extends ABSRBBtnGroupModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReportMiscellaneousChargeForm_Res");
    
    SelectMiscChargesRBBtnGroup() {
      optionValues = new int[3];
      optionText = new String[3];
      optionValues[0] = 0;
      optionText[0] = res.getString("rbAllCharges");
      optionValues[1] = 1;
      optionText[1] = res.getString("rbOnlyInvoicedCharges");
      optionValues[2] = 2;
      optionText[2] = res.getString("rbOnlyNotInvoicedCharges");
    }
  }

}
