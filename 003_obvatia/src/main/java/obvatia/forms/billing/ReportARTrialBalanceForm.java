/*
 * Builds a Swing selection dialog for an accounts receivable trial balance report, collects range
 * filters and display options, and runs the report on a background thread. initializeMainPanel
 * creates every control, wires listeners that keep from/to pairs, route lists and district lists
 * in step, lays the controls out on a grid and finally calls fillDefaults. The ROUTESELECTION
 * server setting, read once into selectionEU, decides whether routes are picked from day-filtered
 * combo boxes or typed as numbers, and only that pair of controls is created. actionOk validates
 * the choices, turns each "all" checkbox into a wide sentinel range and hands a snapshot of every
 * value to MyThread. MyThread adds two more server settings, stores aging parameters to get a run
 * ID, fills the report parameters and then previews or prints the report.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.District;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.ChainComboBox;
import obvatia.forms.customer.DayComboBox;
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
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog with two public entry points: initializeMainPanel, which builds mainPanel, and actionOk,
 * which validates the selection and launches the report.
 */
public class ReportARTrialBalanceForm extends ABSSelectionDialog
{
  /**
   * Resource bundle for every label and message. It is assigned only in initializeMainPanel, so
   * the constructor's setTitle and both radio-group models depend on that method having run first.
   */
  ABSResourceBundle res;
  
  private JLabel lblFromBusinessUnit;
  private BusinessUnitComboBox cmbFromBusinessUnit;
  private JLabel lblToBusinessUnit;
  private BusinessUnitComboBox cmbToBusinessUnit;
  private JABSCheckBox cbAllBusinessUnits;
  
  private JLabel lblFromChain;
  private ChainComboBox cmbFromChain;
  private JLabel lblToChain;
  private ChainComboBox cmbToChain;
  private JABSCheckBox cbAllChains;

  private JLabel lblDay;
  private DayComboBox cmbDay;
  private JABSCheckBox cbAllDays;
  
  /**
   * Route combo boxes exist only in EU mode; in the other mode they stay null and txtRouteMin and
   * txtRouteMax are used instead.
   */
  private JLabel lblFromRoute;
  private RouteComboBox cmbFromRoute;
  private JLabel lblToRoute;
  private RouteComboBox cmbToRoute;
  private JABSCheckBox cbAllRoutes;

  private JLabel lblFromResponsible;
  private EmployeeComboBox cmbFromResponsible;
  private JLabel lblToResponsible;
  private EmployeeComboBox cmbToResponsible;
  private JABSCheckBox cbAllResponsibles;

  private JLabel lblFromDriver;
  private EmployeeComboBox cmbFromDriver;
  private JLabel lblToDriver;
  private EmployeeComboBox cmbToDriver;
  private JABSCheckBox cbAllDrivers;

  private JLabel lblFromDistrict;
  private DistrictComboBox cmbFromDistrict;
  private JLabel lblToDistrict;
  private DistrictComboBox cmbToDistrict;
  private JABSCheckBox cbAllDistricts;
  
  /**
   * Business unit ID used to filter both district combos. It is -1 when no single unit is chosen,
   * that is when all units are checked or the from and to units differ.
   */
  long buID;
   
  private JLabel lblFromRouteManager;
  private EmployeeComboBox cmbFromRouteManager;
  private JLabel lblToRouteManager;
  private EmployeeComboBox cmbToRouteManager;
  private JABSCheckBox cbAllRouteManagers; 
  
  /**
   * Display option flags; each is passed to the report unchanged as a "true" or "false" string.
   */
  private JABSCheckBox cbCustomerDetails;
  private JABSCheckBox cbInvoiceDetails;
  private JABSCheckBox cbDeliquentOnly;
  private JABSCheckBox cbZeroBalanceCustomers;
  private JABSCheckBox cbOpenCredits;
  
  private JABSFaddingLabel lblShowCustomerF;
  private JLabel lblShowCustomer; 
  private ABSRBBtnGroup btnGroupShowCustomer;

  private JABSFaddingLabel lblSortOrderF;
  private JLabel lblSortOrder; 
  private ABSRBBtnGroup    btnGroupSortOrder;
  
  private JABSCheckBox cbSelections;
  private JABSCheckBox cbPreview;
  
  /**
   * Report file name. It is the key for the saved workstation print configuration in fillDefaults
   * and also the file the report engine opens in MyThread.
   */
  private final static String reportName = "AccountsReceivableTrialBalance.rpt";
  /**
   * Typed route-number bounds, created only when selectionEU is false; in EU mode these stay null.
   */
  private JABSNumberTextField txtRouteMax;
  private JABSNumberTextField txtRouteMin;
  /**
   * True when the ROUTESELECTION setting is "EU" or cannot be read. Every access to the route
   * controls must test this flag first, because only one of the two route control pairs is ever
   * created.
   */
  boolean selectionEU;

  public ReportARTrialBalanceForm(Frame f)
  {
    super(f);
    // setTitle relies on res having been loaded by initializeMainPanel before this line; otherwise
    // getString would throw a NullPointerException.
    setTitle(res.getString("title"));
  }
  
  /**
   * Enables or disables the day combo and makes it mandatory only while it is enabled. In EU mode
   * route selection is reset to "all" either way. When the day is disabled, the route checkbox and
   * combos are locked. When it is enabled, the checkbox is left for refreshRouteComboboxes to
   * re-enable once a day is chosen.
   */
  private void setDaySelectionEnabled(boolean enabled) {
    cmbDay.setNotNull(enabled);
    cmbDay.setEnabled(enabled);

    // Typed route fields do not depend on the day, so nothing else changes outside EU mode.
    if (!selectionEU) return;
    
    if (!enabled) {
      cbAllRoutes.setSelected(true);
      cbAllRoutes.setEnabled(false);
      cmbFromRoute.setEnabled(false);
      cmbToRoute.setEnabled(false);
    }
    else {
      // Only the checkbox is reset here; the route combos keep their current enabled state, which
      // is off after the disable branch.
      cbAllRoutes.setSelected(true);
    }
    // Reloads or empties the route lists to match the new day state.
    refreshRouteComboboxes();
  }
  
  /**
   * Brings the route controls in line with the checkboxes and the chosen day. Outside EU mode it
   * only enables the typed fields while "all routes" is unchecked, and clears them while it is
   * checked. In EU mode the route lists depend on the day. A required but missing day empties both
   * lists and disables "all routes", while a chosen day reloads both lists for that day.
   */
  private void refreshRouteComboboxes() {
     if (!selectionEU) {
       if (cbAllRoutes.isSelected()) {
         txtRouteMin.setEnabled(false);
         txtRouteMax.setEnabled(false);
         // Clearing stops stale numbers from reappearing when "all" is unchecked later; actionOk
         // ignores the fields anyway while "all" is set.
         txtRouteMin.clearField();
         txtRouteMax.clearField();
       }
       else {
         txtRouteMin.setEnabled(true);
         txtRouteMax.setEnabled(true);
       }
      return; 
     }
    
    // A specific day is required because "all days" is unchecked, but none is selected yet, so
    // there is no day to load routes for.
    if (!cbAllDays.isSelected() && cmbDay.getSelectedItem() == null){
      cmbFromRoute.removeAllItems();
      cmbToRoute.removeAllItems();
      
      // Both combos are left empty with no selection. The disabled checkbox then stops the user
      // from switching to a specific route range until a day is picked.
      cmbFromRoute.setSelectedItem(null);
      cmbToRoute.setSelectedItem(null);
      
      cbAllRoutes.setEnabled(false);
    }
    else {
      // With "all days" checked, day stays null, so the block below is skipped and the route lists
      // and checkbox keep their previous state.
      Day day = null;
      if (!cbAllDays.isSelected()) {
        day = (Day) cmbDay.getSelectedItem();
      }
      if (day != null) {
        cbAllRoutes.setEnabled(true);
        cmbFromRoute.refresh(day);
        cmbToRoute.refresh(day);
      }
    }
  }
  
  /**
   * Puts every control into its default state. Each range is set to "all" with its combos
   * disabled, preview comes from the saved configuration, selections are shown and each radio
   * group gets its first option. It touches every control, so it can only run after all of them
   * exist.
   */
  private void fillDefaults()
  {
    // Disabling the day first also, in EU mode, locks the route checkbox on "all" and refreshes
    // the route lists.
    setDaySelectionEnabled(false);
    setControlsSelectionEnabled(cmbFromBusinessUnit, cmbToBusinessUnit, false);
    setControlsSelectionEnabled(cmbFromChain, cmbToChain, false);
    // Route combos exist only in EU mode and are null otherwise, so this call must stay guarded.
    if (selectionEU) 
      setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, false);
    setControlsSelectionEnabled(cmbFromResponsible, cmbToResponsible, false);
    setControlsSelectionEnabled(cmbFromDriver, cmbToDriver, false);
    setControlsSelectionEnabled(cmbFromDistrict, cmbToDistrict, false);
    setControlsSelectionEnabled(cmbFromRouteManager, cmbToRouteManager, false);
    
    cbAllBusinessUnits.setSelected(true);
    cbAllChains.setSelected(true);
    cbAllRoutes.setSelected(true);
    cbAllDays.setSelected(true);
    cbAllResponsibles.setSelected(true);
    cbAllDrivers.setSelected(true);
    cbAllDistricts.setSelected(true);
    cbAllRouteManagers.setSelected(true);
    // Looks up a print configuration saved for this report on this workstation. Without one, the
    // preview checkbox defaults to checked.
    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportARTrialBalance", reportName, ABSSettings.getWorkstationSettings());
    cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    cbSelections.setSelected(true);
    
    // Value 1 is the first option of each group: chain for the sort order, and the first customer
    // filter.
    btnGroupSortOrder.setSelectedValue(1);
    btnGroupShowCustomer.setSelectedValue(1);
    
    // Outside EU mode, setDaySelectionEnabled returned early. This call is therefore what disables
    // and clears the typed route fields now that "all routes" is checked.
    if (!selectionEU)
      refreshRouteComboboxes();  
    
  }

  /**
   * Creates every control, wires the listeners and lays out the grid. Controls must exist before
   * any listener can run and before fillDefaults, which is called at the end.
   */
  public void initializeMainPanel() throws Exception
  {
    // Loaded first because every label below and both radio-group models read from it.
    res = ABSResourceBundle.getBundle("ReportARTrialBalanceForm_Res");
    
    // "EU" is the fallback when the setting cannot be read; that failure is only logged, not
    // shown.
    String routeSelection = "EU";
    try {
      routeSelection = ProxyAppServer.getInstance().getStringSettingValue("ROUTESELECTION");
    }catch (Exception e){
      ExceptionHandler.handleWithLogOnly(e, "Error getting system setting ROUTESELECTION");
    }

    if (routeSelection.equals("EU")){
      selectionEU = true; 
      }
    else {
        selectionEU = false;
      }
    // The district combos below are first loaded with -1, the same value used later when no single
    // unit is chosen.
    buID = -1;
    lblFromBusinessUnit = new JLabel();
    lblFromBusinessUnit.setText(res.getString("cmbFrom_BU"));
    cmbFromBusinessUnit = new BusinessUnitComboBox();
    cmbFromBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
    cmbFromBusinessUnit.setNotNull(true);
    cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Choosing a from unit copies it into the to combo and filters the districts by that unit's
    // ID.
    cmbFromBusinessUnit.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        cmbToBusinessUnit.setSelectedItem(cmbFromBusinessUnit.getSelectedItem());
        buID = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getID();
        cmbFromDistrict.refreshForBU(buID);
        cmbToDistrict.refreshForBU(buID);
      }
    });

    lblToBusinessUnit = new JLabel();
    lblToBusinessUnit.setText(res.getString("to"));
    cmbToBusinessUnit = new BusinessUnitComboBox();
    cmbToBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
    cmbToBusinessUnit.setNotNull(true);
    cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToBusinessUnit.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        // buID is the from unit's ID only when both combos hold the same ID. For example, from ID
        // 5 and to ID 5 gives 5, while from 5 and to 7 gives -1.
        buID = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getID() == ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getID() ?
                 ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getID() : -1;
        cmbFromDistrict.refreshForBU(buID);
        cmbToDistrict.refreshForBU(buID);
      }
    });
    
    cbAllBusinessUnits = new JABSCheckBox();
    cbAllBusinessUnits.setText(res.getString("cbAll"));
    cbAllBusinessUnits.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        // Checked means all units, so buID becomes -1. Unchecked applies the same equality rule as
        // the to-combo listener.
        setControlsSelectionEnabled(cmbFromBusinessUnit, cmbToBusinessUnit, !cbAllBusinessUnits.isSelected());
        buID = !cbAllBusinessUnits.isSelected() ? 
            ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getID() == ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getID() ?
                ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getID() : -1
              : -1;
        cmbFromDistrict.refreshForBU(buID);
        cmbToDistrict.refreshForBU(buID);
        // District selections are cleared because the lists they came from have just been
        // reloaded.
        cmbFromDistrict.clearField();
        cmbToDistrict.clearField();
      }
    });
    
    lblFromChain = new JLabel();
    lblFromChain.setText(res.getString("cmbFrom_Chain"));
    cmbFromChain = ChainComboBox.createComboBox();
    cmbFromChain.setNotNull(true);
    cmbFromChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Picking a from chain copies it into the to combo, so a one-chain range needs a single pick;
    // the to combo can still be widened afterwards.
    cmbFromChain.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cmbToChain.setSelectedItem(cmbFromChain.getSelectedItem());
      }
    });
    lblToChain = new JLabel();
    lblToChain.setText(res.getString("to"));
    cmbToChain = ChainComboBox.createComboBox();
    cmbToChain.setNotNull(true);
    cmbToChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cbAllChains = new JABSCheckBox();
    cbAllChains.setText(res.getString("cbAll"));
    cbAllChains.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setControlsSelectionEnabled(cmbFromChain, cmbToChain, !cbAllChains.isSelected());
      }
    });
    
    lblDay = new JLabel();
    lblDay.setText(res.getString("cmbForDay"));
    cmbDay = DayComboBox.createComboBox();
    cmbDay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // In EU mode, changing the day reloads the route lists for that day.
    cmbDay.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        refreshRouteComboboxes();
      }
    });
    cbAllDays = new JABSCheckBox();
    cbAllDays.setText(res.getString("cbAll"));
    cbAllDays.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        // Checking "all days" clears the day before the combo is disabled, so the route logic sees
        // no day.
        if (cbAllDays.isSelected())
          cmbDay.setSelectedItem(null);
        setDaySelectionEnabled(!cbAllDays.isSelected());
      }
    });
    cbAllDays.setSelected(true);
    
    lblFromRoute = new JLabel();
    lblFromRoute.setText(res.getString("cmbFrom_Route"));
    // The mode decides which route controls exist: numeric fields here, combo boxes in EU mode.
    // The layout and actionOk branch on the same flag.
    if (!selectionEU){
      txtRouteMin = new JABSNumberTextField();
      txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      txtRouteMin.isPositive();
    }
    else{
      cmbFromRoute = RouteComboBox.createComboBox();
      cmbFromRoute.setOptimiseCombo(false);
      cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      // Same from-to copying as for chains.
      cmbFromRoute.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          cmbToRoute.setSelectedItem(cmbFromRoute.getSelectedItem());
        }
      });
    }
    
    lblToRoute = new JLabel();
    lblToRoute.setText(res.getString("to"));
    if (!selectionEU){
      txtRouteMax = new JABSNumberTextField();
      txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      txtRouteMax.isPositive();
    }
    else 
    {
      cmbToRoute = RouteComboBox.createComboBox();
      cmbToRoute.setOptimiseCombo(false);
      cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    }
    cbAllRoutes = new JABSCheckBox();
    cbAllRoutes.setText(res.getString("cbAll"));
    // In EU mode the checkbox toggles the route combos. In both modes refreshRouteComboboxes then
    // syncs either the text fields or the day-filtered lists.
    cbAllRoutes.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (selectionEU)
          setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, !cbAllRoutes.isSelected());

        refreshRouteComboboxes();
      }
    });
   
    lblFromResponsible = new JLabel();
    lblFromResponsible.setText(res.getString("cmbFrom_Responsible"));
    cmbFromResponsible = EmployeeComboBox.createComboBox();
    // Responsible employees are loaded with the flags true, false, while drivers and route
    // managers below use false, true.
    cmbFromResponsible.refresh(ABSSettings.getCurrentBusinessUnit().getPlant(), true, false);
    cmbFromResponsible.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToResponsible = new JLabel();
    lblToResponsible.setText(res.getString("to"));
    cmbToResponsible = EmployeeComboBox.createComboBox();
    cmbToResponsible.refresh(ABSSettings.getCurrentBusinessUnit().getPlant(), true, false);
    cmbToResponsible.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // linkFromToField ties the employee and district pairs, in place of the explicit copy
    // listeners written for units, chains and routes.
    linkFromToField(cmbFromResponsible, cmbToResponsible);
    cbAllResponsibles = new JABSCheckBox();
    cbAllResponsibles.setText(res.getString("cbAll"));
    cbAllResponsibles.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setControlsSelectionEnabled(cmbFromResponsible, cmbToResponsible, !cbAllResponsibles.isSelected());
      }
    });
    
    lblFromDriver = new JLabel();
    lblFromDriver.setText(res.getString("cmbFromSalesRep"));
    cmbFromDriver = EmployeeComboBox.createComboBox();
    cmbFromDriver.refresh(ABSSettings.getCurrentBusinessUnit().getPlant(), false, true);
    cmbFromDriver.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToDriver = new JLabel();
    lblToDriver.setText(res.getString("to"));
    cmbToDriver = EmployeeComboBox.createComboBox();
    cmbToDriver.refresh(ABSSettings.getCurrentBusinessUnit().getPlant(), false, true);
    cmbToDriver.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromDriver, cmbToDriver);
    cbAllDrivers = new JABSCheckBox();
    cbAllDrivers.setText(res.getString("cbAll"));
    cbAllDrivers.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setControlsSelectionEnabled(cmbFromDriver, cmbToDriver, !cbAllDrivers.isSelected());
      }
    });
    
    lblFromDistrict = new JLabel();
    lblFromDistrict.setText(res.getString("cmbFromDistrict"));
    cmbFromDistrict = DistrictComboBox.createComboBox();
    // buID is still -1 here; the business unit listeners reload the districts later.
    cmbFromDistrict.refreshForBU(buID);
    cmbFromDistrict.setNotNull(true);
    cmbFromDistrict.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToDistrict = new JLabel();
    lblToDistrict.setText(res.getString("to"));
    cmbToDistrict = DistrictComboBox.createComboBox();
    cmbToDistrict.setNotNull(true);
    cmbToDistrict.refreshForBU(buID);
    cmbToDistrict.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromDistrict, cmbToDistrict);
    cbAllDistricts = new JABSCheckBox();
    cbAllDistricts.setText(res.getString("cbAll"));
    cbAllDistricts.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setControlsSelectionEnabled(cmbFromDistrict, cmbToDistrict, !cbAllDistricts.isSelected());
      }
    });
    
    lblFromRouteManager = new JLabel();
    lblFromRouteManager.setText(res.getString("cmbFromRouteManager"));
    cmbFromRouteManager = EmployeeComboBox.createComboBox();
    // Loaded with the same arguments as the driver combos.
    cmbFromRouteManager.refresh(ABSSettings.getCurrentBusinessUnit().getPlant(), false, true);
    cmbFromRouteManager.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    lblToRouteManager = new JLabel();
    lblToRouteManager.setText(res.getString("to"));
    cmbToRouteManager = EmployeeComboBox.createComboBox();
    cmbToRouteManager.refresh(ABSSettings.getCurrentBusinessUnit().getPlant(), false, true);
    cmbToRouteManager.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromRouteManager, cmbToRouteManager);
    cbAllRouteManagers = new JABSCheckBox();
    cbAllRouteManagers.setText(res.getString("cbAll"));
    cbAllRouteManagers.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setControlsSelectionEnabled(cmbFromRouteManager, cmbToRouteManager, !cbAllRouteManagers.isSelected());
      }
    });
    

    
    cbCustomerDetails = new JABSCheckBox();
    cbCustomerDetails.setText(res.getString("cbShowCustDet"));
    cbInvoiceDetails = new JABSCheckBox();
    cbInvoiceDetails.setText(res.getString("cbShowInvDet"));
    cbDeliquentOnly = new JABSCheckBox();
    cbDeliquentOnly.setText(res.getString("cbShowDeliquentOnly"));
    cbZeroBalanceCustomers = new JABSCheckBox();
    cbZeroBalanceCustomers.setText(res.getString("cbShowZeroBalance"));
    cbOpenCredits = new JABSCheckBox();
    cbOpenCredits.setText(res.getString("cbShowOpenCredits"));

    lblShowCustomerF = new JABSFaddingLabel();
    lblShowCustomerF.setText(res.getString("lblShowCustomer"));
    lblShowCustomer = new JLabel();
    lblShowCustomer.setText(res.getString("showCustomer"));
    // The selected value goes to the report as PARAM_CUSTOMER_FILTER.
    btnGroupShowCustomer = new ShowCustomerRBBtnGroup().createABSRBBtnGroup();

    lblSortOrderF = new JABSFaddingLabel();
    lblSortOrderF.setText(res.getString("lblLayout"));
    lblSortOrder = new JLabel();
    lblSortOrder.setText(res.getString("sortOrder"));
    // The selected value goes to the report as PARAM_SORT_ORDER.
    btnGroupSortOrder = new SortOrderRBBtnGroup().createABSRBBtnGroup();
    
    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview"));

    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbShowSel"));

    mainPanel = new ABSGridBagPanel();
    // Grid rows are counted by line. The post-increment in the last component of each row moves to
    // the next row only after that row is placed. Trace: units row 1, chains 2, day 3, route 4,
    // responsible 5, driver 6, district 7, route manager 8, customer header 9.
    int line = 1;
    mainPanel.addComponent(lblFromBusinessUnit, line, 1);
    mainPanel.addComponent(cmbFromBusinessUnit, line, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
    mainPanel.addComponent(lblToBusinessUnit, line, 3);
    mainPanel.addComponent(cmbToBusinessUnit, line, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
    mainPanel.addComponent(cbAllBusinessUnits,line ++, 5, 1, 1);

    mainPanel.addComponent(lblFromChain, line, 1);
    mainPanel.addComponent(cmbFromChain, line, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
    mainPanel.addComponent(lblToChain, line, 3, 1, 1);
    mainPanel.addComponent(cmbToChain, line, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
    mainPanel.addComponent(cbAllChains, line ++, 5, 1, 1);

    mainPanel.addComponent(lblDay, line, 1);
    mainPanel.addComponent(cmbDay, line, 2, 1, 1);
    mainPanel.addComponent(cbAllDays, line ++, 3, 2, 1);

    // Both route modes use the same row and columns; only the control placed in columns 2 and 4
    // differs.
    mainPanel.addComponent(lblFromRoute, line, 1);
    if (selectionEU)
    	mainPanel.addComponent(cmbFromRoute, line, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
    else
    	mainPanel.addComponent(txtRouteMin, line, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
    
    mainPanel.addComponent(lblToRoute, line, 3, 1, 1);
    
    if (selectionEU)
    	mainPanel.addComponent(cmbToRoute, line, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
    else
    	mainPanel.addComponent(txtRouteMax, line, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);

    
    mainPanel.addComponent(cbAllRoutes, line ++, 5, 1, 1);

    mainPanel.addComponent(lblFromResponsible, line, 1);
    mainPanel.addComponent(cmbFromResponsible, line, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
    mainPanel.addComponent(lblToResponsible, line, 3, 1, 1);
    mainPanel.addComponent(cmbToResponsible, line, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
    mainPanel.addComponent(cbAllResponsibles, line ++, 5, 1, 1);

    mainPanel.addComponent(lblFromDriver, line, 1);
    mainPanel.addComponent(cmbFromDriver, line, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
    mainPanel.addComponent(lblToDriver, line, 3, 1, 1);
    mainPanel.addComponent(cmbToDriver, line, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
    mainPanel.addComponent(cbAllDrivers, line ++, 5, 1, 1);
    
    mainPanel.addComponent(lblFromDistrict, line, 1);
    mainPanel.addComponent(cmbFromDistrict, line, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
    mainPanel.addComponent(lblToDistrict, line, 3, 1, 1);
    mainPanel.addComponent(cmbToDistrict, line, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
    mainPanel.addComponent(cbAllDistricts, line ++, 5, 1, 1);  
    
    mainPanel.addComponent(lblFromRouteManager, line, 1);
    mainPanel.addComponent(cmbFromRouteManager, line, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
    mainPanel.addComponent(lblToRouteManager, line, 3, 1, 1);
    mainPanel.addComponent(cmbToRouteManager, line, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
    mainPanel.addComponent(cbAllRouteManagers, line ++, 5, 1, 1);

    // layout
    mainPanel.addFilledComponent(lblShowCustomerF, line ++, 1, 5, 1, GridBagConstraints.HORIZONTAL);
    // The customer filter buttons sit in column 2 of rows 10 to 12. The delinquent, zero-balance
    // and open-credit checkboxes sit beside them in column 4.
    mainPanel.addComponent(lblShowCustomer, line, 1, 1, 1);
    mainPanel.addComponent(btnGroupShowCustomer.getRBButton(1), line, 2);    
    mainPanel.addComponent(cbDeliquentOnly, line ++, 4, 1, 1);
    mainPanel.addComponent(btnGroupShowCustomer.getRBButton(2), line, 2);    
    mainPanel.addComponent(cbZeroBalanceCustomers, line ++, 4, 1, 1);
    mainPanel.addComponent(btnGroupShowCustomer.getRBButton(3), line, 2);    
    mainPanel.addComponent(cbOpenCredits, line ++, 4, 1, 1);

    mainPanel.addFilledComponent(lblSortOrderF, line ++, 1, 5, 1, GridBagConstraints.HORIZONTAL);
    mainPanel.addComponent(lblSortOrder, line, 1, 1, 1);
    // Sort buttons are placed in the order 1, 7, 3, 2, 4, 5, 6, so the screen order differs from
    // the order in SortOrderRBBtnGroup. The preview and selections checkboxes share rows 16 and 17
    // with them.
    mainPanel.addComponent(btnGroupSortOrder.getRBButton(1), line, 2);
    mainPanel.addComponent(cbCustomerDetails, line ++, 4, 1, 1);
    mainPanel.addComponent(btnGroupSortOrder.getRBButton(7), line, 2);
    mainPanel.addComponent(cbInvoiceDetails, line ++, 4, 1, 1);
    mainPanel.addComponent(btnGroupSortOrder.getRBButton(3), line, 2);
    mainPanel.addComponent(cbPreview, line ++, 4, 4, 1);
    mainPanel.addComponent(btnGroupSortOrder.getRBButton(2), line, 2);
    mainPanel.addComponent(cbSelections, line ++, 4, 4, 1);
    mainPanel.addComponent(btnGroupSortOrder.getRBButton(4), line ++, 2);
    mainPanel.addComponent(btnGroupSortOrder.getRBButton(5), line ++, 2);
    mainPanel.addComponent(btnGroupSortOrder.getRBButton(6), line ++, 2);

    
    // Runs last because it sets the state of every control created above.
    fillDefaults();
  }

  /**
   * Validates the selection and starts the report. Each "all" checkbox becomes a sentinel range
   * instead of a selection: codes from " " to "ZZZZZZ", numbers from 0 to 999999, and day 0. A
   * missing bound shows an error and returns false without starting anything. True means the
   * report thread has started, not that the report has finished.
   */
  public boolean actionOk()
  {
    // Same test as in the day branch below, done first so a missing day is reported before any
    // other field.
    if (cmbDay.getSelectedItem() == null && !cbAllDays.isSelected())
    {
      JOptionPane.showMessageDialog(this, res.getString("msgDay_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    String minBUCode;
    String maxBUCode;
    if (cbAllBusinessUnits.isSelected())
    {
      // With all units checked, " " and "ZZZZZZ" are sent as a catch-all range. Units selected
      // with codes A1 and B2 would send A1 and B2 instead.
      minBUCode = " ";
      maxBUCode = "ZZZZZZ";
    }
    else
    {
      if (cmbFromBusinessUnit.getSelectedItem() == null || cmbToBusinessUnit.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgBU_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minBUCode = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();
      maxBUCode = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
    }
    
    String minChain;
    String maxChain;
    if (cbAllChains.isSelected())
    {
      minChain = " ";
      maxChain = "ZZZZZZ";
    }
    else
    {
      if (cmbFromChain.getSelectedItem() == null || cmbToChain.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgChain_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minChain = ((Chain)cmbFromChain.getSelectedItem()).getCode();
      maxChain = ((Chain)cmbToChain.getSelectedItem()).getCode();
    }
    
    int dayNr;
    if (cbAllDays.isSelected())
    {
      // 0 stands for all days in PARAM_DAY.
      dayNr = 0;
    }
    else
    {
      if (cmbDay.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgDay_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      dayNr = ((Day)cmbDay.getSelectedItem()).getDayNumber();
    }
    
    long minRoute;
    long maxRoute;
    if (cbAllRoutes.isSelected())
    {
      // 0 to 999999 is the catch-all numeric range, reused for responsibles, drivers and route
      // managers below.
      minRoute = 0;
      maxRoute = 999999;
    }
    else
    {
    	// In EU mode the route bounds come from the selected Route objects; otherwise they come
    	// from the typed numbers. Both modes need both bounds filled.
    	if (selectionEU) {
    		if (cmbFromRoute.getSelectedItem() == null
    				|| cmbToRoute.getSelectedItem() == null) {
    			JOptionPane.showMessageDialog(this,
    					res.getString("msg_Route_should"), res.getString("Error"),
    					JOptionPane.ERROR_MESSAGE);
    			return false;
    		}
    		
    		minRoute = ((Route) cmbFromRoute.getSelectedItem()).getRouteNumber();
    		maxRoute = ((Route) cmbToRoute.getSelectedItem()).getRouteNumber();
    	}
    	else {
    		// An empty field means no bound was typed; values are read only after both fields are
    		// non-empty.
    		if (txtRouteMin.getText().equals("") || txtRouteMax.getText().equals("")) {
    			JOptionPane.showMessageDialog(this,
    					res.getString("msg_Route_should"), res.getString("Error"),
    					JOptionPane.ERROR_MESSAGE);
    			return false;
    		}
    		minRoute = txtRouteMin.getValue();
    		maxRoute = txtRouteMax.getValue();

    	}
    }
    
    long minResponsible;
    long maxResponsible;
    if (cbAllResponsibles.isSelected())
    {
      minResponsible = 0;
      maxResponsible = 999999;
    }
    else
    {
      if (cmbFromResponsible.getSelectedItem() == null || cmbToResponsible.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msg_Responsible_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minResponsible = ((Employee)cmbFromResponsible.getSelectedItem()).getEmployeeNumber();
      maxResponsible = ((Employee)cmbToResponsible.getSelectedItem()).getEmployeeNumber();
    }
    
    long minDriver;
    long maxDriver;
    if (cbAllDrivers.isSelected())
    {
      minDriver = 0;
      maxDriver = 999999;
    }
    else
    {
      if (cmbFromDriver.getSelectedItem() == null || cmbToDriver.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msg_Driver_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minDriver = ((Employee)cmbFromDriver.getSelectedItem()).getEmployeeNumber();
      maxDriver = ((Employee)cmbToDriver.getSelectedItem()).getEmployeeNumber();
    }
    
    String minDistrict;
    String maxDistrict;
    if (cbAllDistricts.isSelected())
    {
      minDistrict = " ";
      maxDistrict = "ZZZZZZ";
    }
    else
    {
      if (cmbFromDistrict.getSelectedItem() == null || cmbToDistrict.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msg_District_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minDistrict = ((District)cmbFromDistrict.getSelectedItem()).getCode();
      maxDistrict = ((District)cmbToDistrict.getSelectedItem()).getCode();
    }
    
    long minRouteMgr;
    long maxRouteMgr;
    if (cbAllRouteManagers.isSelected())
    {
      minRouteMgr = 0;
      maxRouteMgr = 999999;
    }
    else
    {
      if (cmbFromRouteManager.getSelectedItem() == null || cmbToRouteManager.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msg_RouteManager_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minRouteMgr = ((Employee)cmbFromRouteManager.getSelectedItem()).getEmployeeNumber();
      maxRouteMgr = ((Employee)cmbToRouteManager.getSelectedItem()).getEmployeeNumber();
    }
    try
    {
      // Every value is copied into the thread now, on the event thread, so the background run
      // never reads Swing controls.
      new MyThread(minBUCode, maxBUCode, minChain, maxChain, dayNr, minRoute, maxRoute, 
          minResponsible, maxResponsible, minDriver, maxDriver, minDistrict, maxDistrict, minRouteMgr, maxRouteMgr,
          cbCustomerDetails.isSelected(), cbInvoiceDetails.isSelected(), cbDeliquentOnly.isSelected(), cbZeroBalanceCustomers.isSelected(), cbOpenCredits.isSelected(),
          btnGroupSortOrder.getSelectedValue(), btnGroupShowCustomer.getSelectedValue(), cbPreview.isSelected(), cbSelections.isSelected()).start();
    }
    catch (Exception e)
    {
      // A failure to construct or start the thread is reported, and the action is treated as
      // failed.
      ExceptionHandler.handle(e);
      return false;
    }
    return true;
  }

  /**
   * Background worker holding a snapshot of the dialog's selections. run builds and sends the
   * report without touching any control.
   */
  private class MyThread extends Thread
  {
    String   minBUCode;    
    String   maxBUCode;
    String   minChain;
    String   maxChain;
    int      dayNr;
    long     minRoute;
    long     maxRoute;
    long     minResponsible;
    long     maxResponsible;
    long     minDriver;
    long     maxDriver;
    String   minDistrict;
    String   maxDistrict;
    long     minRouteMgr;
    long     maxRouteMgr;
    boolean  customerDetails;
    boolean  invoiceDetails;
    boolean  deliquentOnly;
    boolean  zeroBalanceCustomers;
    boolean  openCredits;
    
    boolean  preview;
    boolean  selections;
    
    int  groupSortOrder;
    int  groupShowCustomer;

    MyThread(String aMinBUCode, String aMaxBUCode, String aMinChain, String aMaxChain, int aDay,
             long aMinRoute, long aMaxRoute, long aMinResponsible, long aMaxResponsible,
             long aMinDriver, long aMaxDriver, String aMinDistrict, String aMaxDistrict, long aMinRouteMgr, long aMaxRouteMgr,
             boolean aCustomerDetails, boolean aInvoiceDetails, boolean aDeliquentOnly, boolean aZeroBalanceCustomers, boolean aOpenCredits,
             int aGroupSortOrder, int aGroupShowCustomer, boolean aPreview, boolean aSelections) 
    	throws RemoteException
    {
      // Daemon thread, so a running report does not keep the JVM alive on exit.
      setDaemon(true);
      minBUCode    = aMinBUCode;
      maxBUCode    = aMaxBUCode;
      minChain     = aMinChain;
      maxChain     = aMaxChain;
      dayNr        = aDay;
      minRoute     = aMinRoute;
      maxRoute     = aMaxRoute;
      minResponsible = aMinResponsible;
      maxResponsible = aMaxResponsible;
      minDriver    = aMinDriver;
      maxDriver    = aMaxDriver;
      minDistrict  = aMinDistrict;
      maxDistrict  = aMaxDistrict;
      minRouteMgr  = aMinRouteMgr;
      maxRouteMgr  = aMaxRouteMgr;
      customerDetails = aCustomerDetails;
      invoiceDetails = aInvoiceDetails;
      deliquentOnly = aDeliquentOnly;
      zeroBalanceCustomers = aZeroBalanceCustomers;
      openCredits = aOpenCredits;
      groupSortOrder = aGroupSortOrder;
      groupShowCustomer = aGroupShowCustomer;
      preview = aPreview;
      selections = aSelections;
    }

    /**
     * Reads two server settings, fills all report parameters, stores aging parameters on the
     * server to get a run ID, then previews or prints. Failures end in ExceptionHandler; the
     * dialog is never told the outcome.
     */
    public void run()
    {
      try
      {
      	// The aging method falls back to 1 when the setting cannot be read. Unlike the statement
      	// sorting setting below, that failure is shown through ExceptionHandler.handle.
      	int arAggingMethod = 1;
      	try {
      		arAggingMethod = ProxyAppServer.getInstance().getIntegerSettingValue("ARAGINGMETHOD");
      	}
      	catch (Exception e)
      	{
      		ExceptionHandler.handle(e);
      		arAggingMethod = 1;
      	}
      	
        ReportEngineNew ren = new ReportEngineNew(reportName);
        
        // The plant code is read from the current business unit when the thread runs, not from the
        // snapshot.
        ren.setParameter("{?PARAM_PLANT}",                          ABSSettings.getCurrentBusinessUnit().getPlant().getCode());
        ren.setParameter("{?PARAM_MIN_BUSINESSUNITCODE}",  minBUCode);
        ren.setParameter("{?PARAM_MAX_BUSINESSUNITCODE}",  maxBUCode);
        ren.setParameter("{?PARAM_MIN_CHAINCODE}",           minChain);
        ren.setParameter("{?PARAM_MAX_CHAINCODE}",           maxChain);
        ren.setParameter("{?PARAM_DAY}",                            String.valueOf(dayNr));
        ren.setParameter("{?PARAM_MIN_ROUTE}",                   String.valueOf(minRoute));
        ren.setParameter("{?PARAM_MAX_ROUTE}",                   String.valueOf(maxRoute));
        ren.setParameter("{?PARAM_MIN_COLLECTIONRESP}",   String.valueOf(minResponsible));
        ren.setParameter("{?PARAM_MAX_COLLECTIONRESP}",   String.valueOf(maxResponsible));
        ren.setParameter("{?PARAM_MIN_DRIVER}",                   String.valueOf(minDriver));
        ren.setParameter("{?PARAM_MAX_DRIVER}",                   String.valueOf(maxDriver));
        // String.valueOf only passes the district codes through, since they are already strings.
        ren.setParameter("{?PARAM_MIN_DISTRICT}",            String.valueOf(minDistrict));
        ren.setParameter("{?PARAM_MAX_DISTRICT}",            String.valueOf(maxDistrict));
        ren.setParameter("{?PARAM_MIN_ROUTEMGR}",            String.valueOf(minRouteMgr));
        ren.setParameter("{?PARAM_MAX_ROUTEMGR}",            String.valueOf(maxRouteMgr));
        ren.setParameter("{?PARAM_SHOW_SELECTION}",        String.valueOf(selections));
        
        ren.setParameter("{?PARAM_SHOW_CUSTOMERDETAIL}", String.valueOf(customerDetails));
        ren.setParameter("{?PARAM_SHOWINVOICEDETAILS}", String.valueOf(invoiceDetails));
        ren.setParameter("{?PARAM_SHOW_DELIQUENT_ONLY}", String.valueOf(deliquentOnly));
        ren.setParameter("{?PARAM_SHOW_ZER0_BALANCE}", String.valueOf(zeroBalanceCustomers));
        ren.setParameter("{?PARAM_SHOW_OPEN_CREDITS_ONLY}", String.valueOf(openCredits));
        ren.setParameter("{?PARAM_SORT_ORDER}", String.valueOf(groupSortOrder));
        ren.setParameter("{?PARAM_CUSTOMER_FILTER}", String.valueOf(groupShowCustomer));

        // Falls back to 1 silently if the setting cannot be read.
        int statementSorting = 1;
        try {
          statementSorting = ProxyAppServer.getInstance().getIntegerSettingValue("STATEMENTSORTING");
        }catch (Exception e){
          statementSorting = 1;
        }

        ren.setParameter("{?PARAM_STATEMENTSORTING}", String.valueOf(statementSorting));

      	// Method 1 uses a plain parameter object. Method 2 replaces it with one filled with
      	// per-month date values computed from today's date.
      	ReportParam rp = new ReportParam(arAggingMethod);
        Date cDate = new Date(System.currentTimeMillis());
        if (arAggingMethod == 2)
      		rp = ABSUtil.fillDateValuesForAggingMethodPerMonth(cDate, arAggingMethod);
        
        // The list holds just the single aging parameter object.
        ArrayList parameters = new ArrayList();
        parameters.add(rp);
        // If storing the parameters fails, the error is shown and the report is not run.
        long reportRunID = -1;
        try
        {
        	reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
        }
        catch (Exception e)
        {
          ExceptionHandler.handle(e);
          return;
        }
        // Only reached when storing succeeded, so the report gets the server's run ID rather than
        // the -1 placeholder.
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
  
        // The preview flag comes from the checkbox, whose default came from the saved print
        // configuration.
        if (preview)
        	PrintingEngineManager.getInstance().printPreview(ren);
        else
          PrintingEngineManager.getInstance().print(ren);
      }
      catch (Exception e)
      {
        // Catches failures from creating the engine, setting parameters, previewing or printing.
        ExceptionHandler.handle(e);
      }
    }
  }


  /**
   * Sort order options where the value at index i is i + 1 and the text comes from the bundle.
   * Value 1 is the default set in fillDefaults. It reads res, so it can only be built after
   * initializeMainPanel has loaded the bundle.
   */
  private class SortOrderRBBtnGroup extends ABSRBBtnGroupModel
  {
    SortOrderRBBtnGroup()
    {
      // optionValues and optionText are parallel arrays and must keep the same length and order.
      optionValues = new int[7];
      optionText = new String[7];
      optionValues[0] = 1;
      optionText[0] = res.getString("rbChain");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbSalesRep");
      optionValues[2] = 3;
      optionText[2] = res.getString("rbRoute");
      optionValues[3] = 4;
      optionText[3] = res.getString("rbDescOutstanding");
      optionValues[4] = 5;
      optionText[4] = res.getString("rbDistrict");
      optionValues[5] = 6;
      optionText[5] = res.getString("rbRouteManager");
      optionValues[6] = 7;
      optionText[6] = res.getString("rbBillToCustomer");
    }
  }
  /**
   * Three customer filter options with values 1 to 3 and texts from the bundle. Value 1 is the
   * default set in fillDefaults, and the selected value becomes PARAM_CUSTOMER_FILTER.
   */
  private class ShowCustomerRBBtnGroup extends ABSRBBtnGroupModel
  {
    ShowCustomerRBBtnGroup()
    {
      // Same parallel-array layout as the sort order model: index i holds value i + 1.
      optionValues = new int[3];
      optionText = new String[3];
      optionValues[0] = 1;
      optionText[0] = res.getString("rbAllCustomer");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbCODCustomer");
      optionValues[2] = 3;
      optionText[2] = res.getString("rbChargeCustomer");
    }
  }
}
