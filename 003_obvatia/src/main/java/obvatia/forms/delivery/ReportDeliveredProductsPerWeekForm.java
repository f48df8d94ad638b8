/*
 * Collects a report week and ranges of customers, departments, distribution points, product
 * groups, products and finishing methods in a dialog, along with merchandise types and display
 * flags, then runs the "WeekReportDeliveredProducts.rpt" report on a background thread.
 * initializeMainPanel builds the widgets, wires each "All" checkbox to an enable helper, lays
 * everything out and ends by calling fillDefaults. The selections cascade: departments can be
 * unlocked only when one customer is chosen, and distribution points only when one department is
 * chosen. Each change at a level resets the levels below it to "All". actionOk validates the
 * inputs in a fixed order and widens empty or "All" choices into broad numeric or string bounds.
 * It then hands a snapshot of every value to MyThread, which sets the report parameters, stores a
 * report-run record on the server and prints or previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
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
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportDeliveredProductsPerWeekForm extends ABSReportFormSelectionDialog {

  /**
   * Resource bundle for every label, message and option text. It is assigned only in
   * initializeMainPanel, so the constructor's setTitle, CustomerBuRBBtnGroup and every error
   * dialog depend on that method having run first.
   */
  ABSResourceBundle res;
  
  JABSFaddingLabel lblWeekSelection;
  JABSFaddingLabel lblCustomerSelection;
  JABSFaddingLabel lblProductSelections;
  JABSFaddingLabel lblShowLevels;
  JABSFaddingLabel lblMiscellaneousSelection;

  private JLabel lblYear;
  private JABSSpinField dfYear;
  private JLabel lblWeek;
  private JABSSpinField dfWeek;

  private JLabel lblFromCustomer;
  private JABSCustomerSearchField srfFromCustomer;
  private JLabel lblToCustomer;
  private JABSCustomerSearchField srfToCustomer;
  private JABSCheckBox cbAllCustomers;
  private ABSRBBtnGroup btnCustomerBu;
  
  private JLabel lblFromDepartment;
  private DepartmentComboBox cmbFromDepartment;
  private JLabel lblToDepartment;
  private DepartmentComboBox cmbToDepartment;
  private JABSCheckBox cbAllDepartments;

  private JLabel lblFromDistributionPoint;
  private DistributionPointComboBox cmbFromDistributionPoint;
  private JLabel lblToDistributionPoint;
  private DistributionPointComboBox cmbToDistributionPoint;
  private JABSCheckBox cbAllDistributionPoints;

  private JLabel lblTypeOfMerchandise;
  private JABSCheckBox cbGarments;
  private JABSCheckBox cbNonGarments;
  private JABSCheckBox cbEmblems;
  private JABSCheckBox cbSales;
  private JABSCheckBox cbResidentialItems;
  private JABSCheckBox cbAllMerchandiseTypes;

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
  
  private JLabel lblFromFinishingMethod;
  private JLabel lblToFinishingMethod;
  private FinishingMethodComboBox cmbFromFinishingMethod;
  private FinishingMethodComboBox cmbToFinishingMethod;
  private JABSCheckBox cbAllFinishingMethods;

  /**
   * Display-level flags, passed to the report unchanged as PARAM_SHOW_* values. Listeners in
   * initializeMainPanel keep the distribution level from being ticked without the department
   * level.
   */
  private JABSCheckBox cbDepartmentLevel;
  private JABSCheckBox cbDistributionLevel;
  private JABSCheckBox cbProductGroupLevel;
  private JABSCheckBox cbSize;
  private JABSCheckBox cbShowPackContents;
  
  private JABSCheckBox cbShowModels;  
  
  /**
   * Ticked by fillDefaults and sent as PARAM_SHOW_SELECTION; cbPagePerCustomer and cbPreview map
   * to PARAM_PAGE_PER_CUSTOMER and the choice between print and preview.
   */
  private JABSCheckBox cbSelections;
  private JABSCheckBox cbPagePerCustomer;
  private JABSCheckBox cbPreview;
  
  private JABSCheckBox cbCustomerLanguage;
  private LanguageComboBox cmbLanguage;
  
  /**
   * Report file opened by MyThread. fillDefaults also uses it, together with the form key
   * "ReportDeliveredProductsPerWeek" and the workstation settings, to look up a stored print
   * configuration.
   */
  private static final String reportName = "WeekReportDeliveredProducts.rpt";
  
  /**
   * Lowest and highest customer as returned by the search fields' getMinMaxValue, loaded once in
   * fillDefaults. setCustomerSelectionEnabled writes them back into the fields, and actionOk
   * compares the chosen numbers against them to detect an untouched full range. Both stay null if
   * loading them threw.
   */
  Customer minCustomer, maxCustomer;
  
  public ReportDeliveredProductsPerWeekForm(Frame f) throws Exception{
    super(f);
    // res is set only in initializeMainPanel, so this line needs that method to have run inside
    // super(f). No instance field has an initializer: in Java, a field initializer runs after
    // super(f) returns and would overwrite anything stored during it.
    setTitle(res.getString("titleWeek_Report_Delivered"));
  }
  
  /**
   * Ticks all five merchandise types whatever the argument, then enables or locks them. Enabling
   * therefore starts the user from a full selection to untick from. Disabling leaves all five
   * ticked, which matches what actionOk assumes when "All" is selected.
   */
  private void setMerchandiseTypeSelectionEnabled(boolean enabled){
    cbGarments.setSelected(true);
    cbNonGarments.setSelected(true);
    cbEmblems.setSelected(true);
    cbSales.setSelected(true);
    cbResidentialItems.setSelected(true);
    cbNonGarments.setEnabled(enabled);
    cbGarments.setEnabled(enabled);
    cbEmblems.setEnabled(enabled);
    cbSales.setEnabled(enabled);
    cbResidentialItems.setEnabled(enabled);
  }
  
  /**
   * Option model for the customer business-unit radio group: value 1 with text "rbCustomerCurBu"
   * and value 2 with "rbCustomerAllBu". The two arrays are parallel, each index pairing a value
   * with its text. actionOk turns value 1 into customerBuFilter true and any other value into
   * false.
   */
  private class CustomerBuRBBtnGroup extends ABSRBBtnGroupModel{
    CustomerBuRBBtnGroup(){
      optionValues =  new int[2];
      optionText = new String[2];
      optionValues [0]=1;
      optionText[0]=res.getString("rbCustomerCurBu");
      optionValues [1] = 2;
      optionText[1] = res.getString("rbCustomerAllBu");
    }
  }
  
  /**
   * Puts every widget into its start state. It is called at the end of initializeMainPanel, after
   * all widgets exist, because it touches nearly all of them.
   */
  private void fillDefaults() {
    Calendar cal = Calendar.getInstance();
    Date d2 = new Date(cal.getTime().getTime());
    // Proposes the previous week: today minus one week, so a date in week 10 gives week 9. Year
    // and week are both taken from the same shifted date d2, so the pair stays consistent near a
    // year boundary instead of mixing in today's calendar year.
    d2 = ABSUtil.getDatePlusWeeks(d2, -1);
    dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
    dfWeek.setIntValue(ABSUtil.getWeekNumber(d2));

    // Fills the customer range with the extreme customers and keeps them in minCustomer and
    // maxCustomer. On failure the error is reported and both may stay null, which keeps the
    // department "All" box locked and turns off the full-range test in actionOk.
    try {
      minCustomer = (Customer) srfFromCustomer.getMinMaxValue(true);
      maxCustomer = (Customer) srfToCustomer.getMinMaxValue(false);
      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    
    // Value 1 selects the first radio option. While onlyOneBU is true the radio buttons are not
    // placed on the panel, so this value stays as set here.
    btnCustomerBu.setSelectedValue(1);
    cbAllCustomers.setSelected(false);
    cbAllDepartments.setSelected(true);
    // Department selection may be unlocked only when the range holds a single customer, meaning
    // min and max are non-null and equal. With exactly one customer in the data, that is already
    // true at start-up.
    cbAllDepartments.setEnabled((minCustomer != null) && (maxCustomer != null) && minCustomer.equals(maxCustomer));    
    setDepartmentSelectionEnabled(false);
    // Distribution points stay locked until a single department is chosen; see
    // checkDepartmentSelection.
    cbAllDistributionPoints.setSelected(true);
    cbAllDistributionPoints.setEnabled(false);
    setDistributionPointSelectionEnabled(false);

    cbAllMerchandiseTypes.setSelected(true);
    setMerchandiseTypeSelectionEnabled(false);

    cbAllProductGroups.setSelected(true);
    setProductGroupSelectionEnabled(false);
    cbAllProducts.setSelected(true);
    setProductSelectionEnabled(false);
    // Loads the finishing-method lists before they are cleared and locked, so that entries exist
    // when "All" is later unticked and setFinishingMethodSelectionEnabled picks the first and last
    // one.
    cmbFromFinishingMethod.refresh();
    cmbToFinishingMethod.refresh();
    cbAllFinishingMethods.setSelected(true);
    setFinishingMethodSelectionEnabled(false);

    cbSelections.setSelected(true);
    
    // Preview defaults to the stored print configuration for this form, report and workstation.
    // When no configuration is stored (null), preview is on.
    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportDeliveredProductsPerWeek", reportName, ABSSettings.getWorkstationSettings());
    cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    cbPagePerCustomer.setSelected(false);
    
    // The language filter starts off: the combo is optional, empty and locked, the same state the
    // cbCustomerLanguage listener produces when the box is unticked.
    cbCustomerLanguage.setSelected(false);
    cmbLanguage.setNotNull(false);
    cmbLanguage.setSelectedItem(null);
    cmbLanguage.setEnabled(false);
  }

  /**
   * Disabling clears both combos before locking them. Enabling presets the full range, the first
   * entry to the last. With five groups A to E, enabling selects index 0 (A) and index 4 (E).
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
   * Unlike the combo helpers, enabling leaves both product fields empty. actionOk treats an empty
   * from-field as " " and an empty to-field as "ZZZZZZZZZZZZ", so unticking "All" without choosing
   * a product still covers the whole range.
   */
  private void setProductSelectionEnabled(boolean enabled){
    
    if (enabled) {
      srfFromProduct.setEnabled(true);
      srfToProduct.setEnabled(true);

    } else {
      srfFromProduct.clearField();
      srfToProduct.clearField();
      srfFromProduct.setEnabled(false);
      srfToProduct.setEnabled(false);
    }
    
  }
  
  /**
   * Follows the same pattern as product groups. Presetting the first and last entry matters here
   * because, with "All" off, actionOk rejects an empty finishing-method field instead of falling
   * back to a wide bound.
   */
  private void setFinishingMethodSelectionEnabled(boolean enabled){
    if (!enabled) {
      cmbFromFinishingMethod.clearField();
      cmbToFinishingMethod.clearField();
    }

    cmbFromFinishingMethod.setEnabled(enabled);
    cmbToFinishingMethod.setEnabled(enabled);

    if (enabled) {
      cmbFromFinishingMethod.setSelectedIndex(0);
      cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);
    }
    
  }
  
  /**
   * Enables or locks the distribution-point range. On enabling, nothing is loaded unless both
   * customers and both departments are set. The list is then loaded from the from-customer's
   * getNumber and the from-department's getNumber, and the range is preset from the first to the
   * last entry. setDepartmentSelectionEnabled, by contrast, loads departments by the customer's
   * getID.
   */
  private void setDistributionPointSelectionEnabled(boolean enabled){
    cmbFromDistributionPoint.setEnabled(enabled);
    cmbToDistributionPoint.setEnabled(enabled);
    if (!enabled) {
      cmbFromDistributionPoint.setSelectedItem(null);
      cmbToDistributionPoint.setSelectedItem(null);
    }
    if (enabled) {
      if( (srfFromCustomer.getSelectedCustomer() == null) || (srfToCustomer.getSelectedCustomer() == null) ){
        return;
      }
      
      if( (cmbFromDepartment.getSelectedItem() == null) || (cmbToDepartment.getSelectedItem() == null) ){
        return;
      }
      cmbFromDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(), ((Department)cmbFromDepartment.getSelectedItem()).getNumber());
      cmbFromDistributionPoint.setSelectedIndex(0);
      cmbToDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(), ((Department)cmbFromDepartment.getSelectedItem()).getNumber());
      cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize() - 1);
    }
    
  }
  
  /**
   * Ticking the customer "All" box clears both fields and forces departments and distribution
   * points back to "All" with their boxes locked, because both depend on a single customer.
   * Unticking it restores the extreme customers loaded by fillDefaults. It then reruns
   * checkCustomerSelection so the dependent levels match the restored range.
   */
  private void setCustomerSelectionEnabled(boolean enabled){
    if (!enabled) {
      srfFromCustomer.clearField();
      srfToCustomer.clearField();
      
      cbAllDepartments.setSelected(true);
      cbAllDepartments.setEnabled(false);
      setDepartmentSelectionEnabled(false);
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(false);
      setDistributionPointSelectionEnabled(false);
    }
    srfFromCustomer.setEnabled(enabled);
    srfToCustomer.setEnabled(enabled);
    
    if (enabled) {
      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);
      checkCustomerSelection();
    }
  }
  
  /**
   * Enables or locks the department range. Enabling needs both customers set; the department "All"
   * box is enabled only when from and to are the same customer. Departments are loaded for the
   * from-customer's ID and preset from the first to the last entry. checkDepartmentSelection then
   * decides whether distribution points may be unlocked.
   */
  private void setDepartmentSelectionEnabled(boolean enabled){
    if (!enabled) {
      cmbFromDepartment.setSelectedItem(null);
      cmbToDepartment.setSelectedItem(null);
    }
    cmbFromDepartment.setEnabled(enabled);
    cmbToDepartment.setEnabled(enabled);
    if( enabled ){
      if( (srfFromCustomer.getSelectedCustomer() == null) || (srfToCustomer.getSelectedCustomer() == null) ){
        return;
      }
      cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false,true);
      cmbFromDepartment.setSelectedIndex(0);
      cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false,true);
      cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
      checkDepartmentSelection();
    }
  }
  

  /**
   * Creates every widget, wires the listeners, places everything on mainPanel and finally calls
   * fillDefaults. The bundle is loaded first because every text below comes from it.
   */
  @Override
  public void initializeMainPanel() throws Exception {

    res = ABSResourceBundle.getBundle("ReportDeliveredProductsPerWeek_Res");
    boolean onlyOneBU;

    // onlyOneBU is fixed to true, so the business-unit radio buttons are never added to the
    // layout.
    onlyOneBU = true;
    
    lblWeekSelection = new JABSFaddingLabel();
    lblWeekSelection.setText(res.getString("lblWeekSelection_Text"));

    lblYear = new JLabel();
    lblYear.setText(res.getString("lblYear_Text"));
    dfYear = new JABSSpinField();
    // The spin limits restrict input to years 1980 to 2099 and weeks 1 to 53. actionOk separately
    // treats a value of 0 as unfilled and turns the pair into dates through
    // ABSUtil.getDateFromYearWeekDay.
    dfYear.setMinMaxValues(1980, 2099);
    lblYear.setLabelFor(dfYear);

    lblWeek = new JLabel();
    lblWeek.setText(res.getString("lblWeek_Text"));
    dfWeek = new JABSSpinField();
    dfWeek.setMinMaxValues(1, 53);
    lblWeek.setLabelFor(dfWeek);

    lblCustomerSelection = new JABSFaddingLabel();
    lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setSearchForNotExisting(true);
    srfFromCustomer.setFilterForActive(false);
    srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    // Typing or picking a customer in either field re-evaluates whether a single customer is
    // chosen. That result unlocks or resets departments, distribution points and the per-customer
    // filter on product groups and products.
    srfFromCustomer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkCustomerSelection();
      }
    });
    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("lblToCustomer_Text"));
    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setSearchForNotExisting(true);
    srfToCustomer.setFilterForActive(false);
    srfToCustomer.setFilterForProcessedOrDefaultBU(true);
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    srfToCustomer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkCustomerSelection();
      }
    });
    
    linkFromToField(srfFromCustomer, srfToCustomer);
    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("lblAll"));
    // Ticking "All" clears and locks the customer range. Unticking it restores the extremes and
    // rechecks the dependent levels.
    cbAllCustomers.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setCustomerSelectionEnabled(!cbAllCustomers.isSelected());        
      }      
    });

    btnCustomerBu = new CustomerBuRBBtnGroup().createABSRBBtnGroup();

    lblFromDepartment = new JLabel();
    lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
    cmbFromDepartment = DepartmentComboBox.createComboBox();
    cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // A change in either department combo re-evaluates whether a single department is chosen,
    // which controls the distribution-point "All" box.
    cmbFromDepartment.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkDepartmentSelection();        
      }      
    });
    lblToDepartment = new JLabel();
    lblToDepartment.setText(res.getString("lblToCustomer_Text"));
    cmbToDepartment = DepartmentComboBox.createComboBox();
    cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToDepartment.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkDepartmentSelection();        
      }      
    });
    linkFromToField(cmbFromDepartment, cmbToDepartment);
    cbAllDepartments = new JABSCheckBox();
    cbAllDepartments.setText(res.getString("lblAll"));
    cbAllDepartments.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());        
      }      
    });
    
    lblFromDistributionPoint = new JLabel();
    lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
    // The distribution-point combos have no listener of their own; only their "All" box and the
    // customer and department checks change their state.
    cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
    cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);    
    
    lblToDistributionPoint = new JLabel();
    lblToDistributionPoint.setText(res.getString("lblToCustomer_Text"));
    cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
    cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);    
    linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);
    
    cbAllDistributionPoints = new JABSCheckBox();
    cbAllDistributionPoints.setText(res.getString("lblAll"));
    // Unticking loads and presets the list, but only when both customers and both departments are
    // set; otherwise the combos are just unlocked and left empty.
    cbAllDistributionPoints.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());        
      }      
    });

    
    lblProductSelections = new JABSFaddingLabel();
    lblProductSelections.setText(res.getString("lblProductSelections_Text"));
    
    lblTypeOfMerchandise = new JLabel();
    lblTypeOfMerchandise.setText(res.getString("lblType_Of_Merchandise_Text"));
    cbNonGarments = new JABSCheckBox();
    cbNonGarments.setText(res.getString("cbNonGarments_Text"));
    cbGarments = new JABSCheckBox();
    cbGarments.setText(res.getString("cbGarments_Text"));
    cbSales = new JABSCheckBox();
    cbSales.setText(res.getString("cbSales_Text"));
    cbEmblems = new JABSCheckBox();
    cbEmblems.setText(res.getString("cbEmblems_Text"));
    cbResidentialItems = new JABSCheckBox();
    cbResidentialItems.setText(res.getString("ResidentialItems"));
    cbAllMerchandiseTypes = new JABSCheckBox();
    cbAllMerchandiseTypes.setText(res.getString("lblAll"));
    // Unticking "All" enables the five type boxes with every box ticked; ticking it locks them,
    // all ticked again.
    cbAllMerchandiseTypes.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setMerchandiseTypeSelectionEnabled(!cbAllMerchandiseTypes.isSelected());        
      }      
    });
    
    lblShowLevels = new JABSFaddingLabel();
    lblShowLevels.setText(res.getString("lblShowLevels_Text"));

    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

    lblFromProductGroup = new JLabel();
    lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
    cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
    cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToProductGroup = new JLabel();
    lblToProductGroup.setText(res.getString("lblToCustomer_Text"));
    cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
    cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromProductGroup, cmbToProductGroup);
    
    cbAllProductGroups = new JABSCheckBox();
    cbAllProductGroups.setText(res.getString("lblAll"));
    cbAllProductGroups.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
      }      
    });

    lblFromProduct = new JLabel();
    lblFromProduct.setText(res.getString("lblFromProduct_Text"));
    srfFromProduct = new JABSProductSearchField();
    srfFromProduct.setType('B');
    // The allowed codes are the same five numbers MyThread sends as merchandise types in
    // PARAM_TYPE_OF_MERCHANDISE.
    srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
    srfFromProduct.setSearchForNotExisting(true);
    srfFromProduct.setFilterForActive(false);
    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToProduct = new JLabel();
    lblToProduct.setText(res.getString("lblToCustomer_Text"));
    srfToProduct = new JABSProductSearchField();
    srfToProduct.setType('B');
    srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
    srfToProduct.setSearchForNotExisting(true);
    srfToProduct.setFilterForActive(false);
    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(srfFromProduct, srfToProduct);
    
    cbAllProducts = new JABSCheckBox();
    cbAllProducts.setText(res.getString("lblAll"));
    cbAllProducts.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setProductSelectionEnabled(!cbAllProducts.isSelected());
      }      
    });
    
    lblFromFinishingMethod = new JLabel();
    lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
    cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
    cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Both finishing-method combos are set not-null, consistent with actionOk requiring a value in
    // each when "All" is off.
    cmbFromFinishingMethod.setNotNull(true);
    
    lblToFinishingMethod = new JLabel();
    lblToFinishingMethod.setText(res.getString("lblToCustomer_Text"));
    cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
    cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToFinishingMethod.setNotNull(true);
    linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);

    cbAllFinishingMethods = new JABSCheckBox();
    cbAllFinishingMethods.setText(res.getString("lblAll"));
    cbAllFinishingMethods.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
      }
    });
    
    cbDepartmentLevel = new JABSCheckBox();
    cbDepartmentLevel.setText(res.getString("cbDepartmentLevel_Text"));
    // The two listeners tie the levels together: unticking the department level clears the
    // distribution level, and ticking the distribution level ticks the department level. Ticking
    // the distribution level alone therefore leaves both ticked.
    cbDepartmentLevel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if( !cbDepartmentLevel.isSelected() ){
          cbDistributionLevel.setSelected(false);
        }                
      }      
    });
    
    cbDistributionLevel = new JABSCheckBox();
    cbDistributionLevel.setText(res.getString("cbDistributionLevel_Text"));
    cbDistributionLevel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if( cbDistributionLevel.isSelected() ){
          cbDepartmentLevel.setSelected(true);
        }
      }
    });
    
    cbProductGroupLevel = new JABSCheckBox();
    cbProductGroupLevel.setText(res.getString("cbProductGroupLevel_Text"));

    cbSize = new JABSCheckBox();
    cbSize.setText(res.getString("cbSize_Text"));
    
    cbShowPackContents = new JABSCheckBox();
    cbShowPackContents.setText(res.getString("cbShowPackContents_Text"));
    
    cbShowModels = new JABSCheckBox();
    cbShowModels.setText(res.getString("cbShowModels_Text"));
    
    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));

    cbPagePerCustomer = new JABSCheckBox();
    cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));

    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));

    cbCustomerLanguage = new JABSCheckBox();
    cbCustomerLanguage.setText(res.getString("cbCustomerLanguage_Text"));
    // Ticking enables and requires a language and reloads the list with a fresh SelectionCriteria.
    // It preselects the current language when its isTranslateDescription is set, and otherwise the
    // language of the current business unit's plant. Unticking empties and locks the combo.
    // actionOk picks the same default language when the box is off.
    cbCustomerLanguage.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if( cbCustomerLanguage.isSelected() ){
          cmbLanguage.setEnabled(true);
          cmbLanguage.setNotNull(true);
          cmbLanguage.refresh(new SelectionCriteria());
          if( ABSSettings.getCurrentLanguage().isTranslateDescription() ){
            cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
          }
          else{
            cmbLanguage.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
          }
        }
        else{
          cmbLanguage.setNotNull(false);
          cmbLanguage.setSelectedItem(null);
          cmbLanguage.setEnabled(false);
        }
      }
    });
    
    // The listener above reads cmbLanguage only when it is clicked, so the combo can be created
    // after that listener is registered.
    cmbLanguage = LanguageComboBox.createComboBox();
    cmbLanguage.setNotNull(false);
    cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    // Each row uses index i. The label goes in column 1, the from-field in column 2 spanning 3,
    // the to-label in column 5, the to-field in column 6 spanning 3 and the "All" box in column 9.
    // Section headers span all 9 columns. Inserting a row only needs another i++, because every
    // later row moves down with it.
    mainPanel = new ABSGridBagPanel();
    int i = 1;
    mainPanel.addFilledComponent(lblWeekSelection, i,1,9,1,2);
    i++;
    mainPanel.addComponent(lblYear, i,1);
    mainPanel.addComponent(dfYear, i,2,1,1);
    i++;
    mainPanel.addComponent(lblWeek, i,1);
    mainPanel.addComponent(dfWeek, i,2,1,1);
    i++;
    mainPanel.addFilledComponent(lblCustomerSelection, i,1,9,1,2);
    if( !onlyOneBU ){
      i++;
      mainPanel.addComponent(btnCustomerBu.getRBButton(1), i, 2, 3, 1);
      mainPanel.addComponent(btnCustomerBu.getRBButton(2), i, 6, 3, 1);
    }
    i++;
    mainPanel.addComponent(lblFromCustomer, i,1);
    mainPanel.addComponent(srfFromCustomer, i,2,3,1);
    mainPanel.addComponent(lblToCustomer, i,5);
    mainPanel.addComponent(srfToCustomer, i,6,3,1);
    mainPanel.addComponent(cbAllCustomers, i,9,1,1);
    i++;
    mainPanel.addComponent(lblFromDepartment, i,1);
    mainPanel.addComponent(cmbFromDepartment, i,2,3,1);
    mainPanel.addComponent(lblToDepartment, i,5);
    mainPanel.addComponent(cmbToDepartment, i,6,3,1);
    mainPanel.addComponent(cbAllDepartments, i,9,1,1);
    i++;
    mainPanel.addComponent(lblFromDistributionPoint, i,1);
    mainPanel.addComponent(cmbFromDistributionPoint, i,2,3,1);
    mainPanel.addComponent(lblToDistributionPoint, i,5);
    mainPanel.addComponent(cmbToDistributionPoint, i,6,3,1);
    mainPanel.addComponent(cbAllDistributionPoints, i,9,1,1);

    i++;
    mainPanel.addFilledComponent(lblProductSelections, i,1,9,1,2);
    i++;
    mainPanel.addComponent(lblTypeOfMerchandise, i,1);
    mainPanel.addComponent(cbNonGarments, i,2,1,1);
    mainPanel.addComponent(cbGarments, i,3,1,1);
    mainPanel.addComponent(cbSales, i,4,1,1);
    mainPanel.addComponent(cbEmblems, i,6,1,1);
    mainPanel.addComponent(cbResidentialItems, i,7,1,1);
    mainPanel.addComponent(cbAllMerchandiseTypes, i,9,1,1);
    i++;
    mainPanel.addComponent(lblFromProductGroup, i,1);
    mainPanel.addComponent(cmbFromProductGroup, i,2,3,1);
    mainPanel.addComponent(lblToProductGroup, i,5);
    mainPanel.addComponent(cmbToProductGroup, i,6,3,1);
    mainPanel.addComponent(cbAllProductGroups, i,9,1,1);
    i++;

    mainPanel.addComponent(lblFromProduct, i,1);
    mainPanel.addComponent(srfFromProduct, i,2,3,1);
    mainPanel.addComponent(lblToProduct, i,5);
    mainPanel.addComponent(srfToProduct, i,6,3,1);
    mainPanel.addComponent(cbAllProducts, i,9,1,1);
    
    i++;
    mainPanel.addComponent(lblFromFinishingMethod, i,1);
    mainPanel.addComponent(cmbFromFinishingMethod, i,2,3,1);
    mainPanel.addComponent(lblToFinishingMethod, i,5);
    mainPanel.addComponent(cmbToFinishingMethod, i,6,3,1);
    mainPanel.addComponent(cbAllFinishingMethods, i,9,1,1);

    i++;    
    // The lower part splits into two columns: display levels starting at column 1 under a 5-column
    // header, and miscellaneous options starting at column 6 under a 4-column header.
    mainPanel.addFilledComponent(lblShowLevels,i,1,5,1,2);
    mainPanel.addFilledComponent(lblMiscellaneousSelection, i,6,4,1,2);
    i++;    
    mainPanel.addComponent(cbDepartmentLevel, i,1,2,1);
    mainPanel.addComponent(cbSelections, i,6,2,1);
    
    i++;
    mainPanel.addComponent(cbDistributionLevel, i,1,2,1);
    mainPanel.addComponent(cbPreview, i,6,2,1);
    i++;
    mainPanel.addComponent(cbProductGroupLevel, i,1,2,1);
    mainPanel.addComponent(cbPagePerCustomer, i,6,2,1);    
    i++;
    mainPanel.addComponent(cbSize, i,1,2,1);
    mainPanel.addComponent(cbCustomerLanguage, i,6,2,1);
    i++;
    mainPanel.addComponent(cbShowPackContents, i,1,2,1);    
    mainPanel.addComponent(cmbLanguage, i,6,2,1);
    i++;
    mainPanel.addComponent(cbShowModels, i,1,2,1);    
    
    fillDefaults();
  }

  /**
   * Validation runs in this order: year, week, customers, departments, distribution points,
   * merchandise types, product groups, products, finishing methods, language. The first failure
   * shows an error dialog and returns false. On success it starts MyThread and returns true
   * without waiting for the report. An exception while creating or starting the thread is reported
   * and also returns false.
   */
  @Override
  public boolean actionOk() {
    // getIntValue returning 0 is treated as an unfilled field, for both year and week.
    int year = dfYear.getIntValue();
    if (year == 0) {
      JOptionPane.showMessageDialog(this, res.getString("msgYear_should_be_filled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }

    int week = dfWeek.getIntValue();
    if (week == 0) {
      JOptionPane.showMessageDialog(this, res.getString("msgWeek_should_be_filled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    // Report period: maxDate is the week's last day as given by ABSUtil.getLastDayOfWeek, and
    // minDate is six days earlier, giving seven dates inclusive. Both go into the report
    // parameters and into the stored ReportParam.
    Date maxDate = ABSUtil.getDateFromYearWeekDay(year, week, ABSUtil.getLastDayOfWeek());  
    Date minDate = ABSUtil.getDatePlusDays(maxDate, -6);
        
    long minCustomerNo, maxCustomerNo;
    // With "All" ticked, or when the chosen range equals the extremes loaded in fillDefaults, the
    // bounds widen to 0 and 999999999999. For example, with extremes 1001 and 88000 left
    // untouched, the report receives 0 and 999999999999. A choice of 1001 to 5000 is sent as is.
    if (!cbAllCustomers.isSelected()) {
      if (srfFromCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
      if (srfToCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
      if( (minCustomer != null) && (maxCustomer != null) && (minCustomerNo == minCustomer.getNumber()) && (maxCustomerNo == maxCustomer.getNumber()) ){
        minCustomerNo = 0L;
        maxCustomerNo = 999999999999L;
      }
    } else {
      minCustomerNo = 0L;
      maxCustomerNo = 999999999999L;
    }

    // A reversed range such as 5000 to 1001 is rejected here.
    if (minCustomerNo > maxCustomerNo) {
      JOptionPane.showMessageDialog(this, res.getString("msgMax_cust"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    // Only radio value 1 turns the business-unit filter on; the report receives it as
    // PARAM_CUSTOMER_BU_FILTER.
    boolean customerBuFilter = btnCustomerBu.getSelectedValue() == 1;

    long minDepartmentCode, maxDepartmentCode;
    // A missing department bound falls back to 0 or 999999 instead of raising an error. For
    // example, from-department 12 with an empty to-field gives the range 12 to 999999.
    if (!cbAllDepartments.isSelected()) {
      if( cmbFromDepartment.getSelectedItem() != null )
        minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
      else minDepartmentCode = 0;
      if (cmbToDepartment.getSelectedItem() != null)
        maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
      else maxDepartmentCode = 999999;
    }
    else {
      minDepartmentCode = 0;
      maxDepartmentCode = 999999;
    }

    if (minDepartmentCode > maxDepartmentCode) {
      JOptionPane.showMessageDialog(this, res.getString("msgMaximum_dept"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    long minDistributionPointNo, maxDistributionPointNo;
    // Distribution points follow the same rule, with fallbacks 0 and 999999999.
    if (!cbAllDistributionPoints.isSelected()){
      if (cmbFromDistributionPoint.getSelectedItem() != null)
        minDistributionPointNo = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
      else minDistributionPointNo = 0L;
      if (cmbToDistributionPoint.getSelectedItem() != null)
        maxDistributionPointNo = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
      else maxDistributionPointNo = 999999999L;
    }
    else {
      minDistributionPointNo = 0L;
      maxDistributionPointNo = 999999999L;
    }

    if (minDistributionPointNo > maxDistributionPointNo) {
      JOptionPane.showMessageDialog(this, res.getString("msgMaximum_cons"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
        
    boolean type_Garments, type_NonGarments, type_Emblems, type_Sales, type_ResidentialItems;
    // With "All" off, at least one type must be ticked. That guarantees MyThread builds a
    // non-empty type list before it strips the leading comma.
    if (!cbAllMerchandiseTypes.isSelected()) {
      type_Garments = cbGarments.isSelected();
      type_NonGarments = cbNonGarments.isSelected();
      type_Emblems = cbEmblems.isSelected();
      type_Sales = cbSales.isSelected();
      type_ResidentialItems = cbResidentialItems.isSelected();
      if( !type_Garments && !type_NonGarments && !type_Emblems && !type_Sales && !type_ResidentialItems){
        JOptionPane.showMessageDialog(this, res.getString("msgMerchandise_type"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;        
      }
        
    }
    else {
      type_Garments = true;
      type_NonGarments = true;
      type_Emblems = true;
      type_Sales = true;
      type_ResidentialItems = true;
    }
    
    // Product-group codes are compared as strings, character by character, with " " and "ZZZZZZ"
    // as the open bounds. For example, from "9" to "10" is rejected, because '9' sorts after '1',
    // even though the numbers ascend.
    String minProductGroup, maxProductGroup;
    if (!cbAllProductGroups.isSelected()) {
      if (cmbFromProductGroup.getSelectedItem() != null)
        minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
      else minProductGroup = " ";
      if (cmbToProductGroup.getSelectedItem() != null )
        maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
      else maxProductGroup = "ZZZZZZ";
    }
    else{
      minProductGroup = " ";
      maxProductGroup = "ZZZZZZ";
    }
        
    if (minProductGroup.compareTo(maxProductGroup) > 0) {
      JOptionPane.showMessageDialog(this, res.getString("msgMaximum_prodgroupt"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
        
    // Products follow the same string rule; the open upper bound is twelve Z characters.
    String minProduct, maxProduct;
    if (!cbAllProducts.isSelected()) {
      if( srfFromProduct.getSelectedProduct() != null )
        minProduct = srfFromProduct.getSelectedProduct().getCode();
      else minProduct = " ";
      if( srfToProduct.getSelectedProduct() != null )
        maxProduct = srfToProduct.getSelectedProduct().getCode();
      else maxProduct = "ZZZZZZZZZZZZ";
    }
    else {
      minProduct = " ";
      maxProduct = "ZZZZZZZZZZZZ";
    }
        
    if (minProduct.compareTo(maxProduct) > 0) {
      JOptionPane.showMessageDialog(this, res.getString("msgMaximum_product1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Unlike the other ranges, an empty finishing-method field with "All" off is an error rather
    // than a fallback.
    String minFinishingMethod, maxFinishingMethod;
    if (!cbAllFinishingMethods.isSelected()) {
      if (cmbFromFinishingMethod.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_finishing_method"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minFinishingMethod = ((FinishingMethod) cmbFromFinishingMethod.getSelectedItem()).getCode();
      if (cmbToFinishingMethod.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_finishing_method"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxFinishingMethod = ((FinishingMethod) cmbToFinishingMethod.getSelectedItem()).getCode();
    }
    else {
      minFinishingMethod = " ";
      maxFinishingMethod ="ZZZZZZ";
    }
    if( minFinishingMethod.compareTo(maxFinishingMethod) > 0 ){
      JOptionPane.showMessageDialog(this, res.getString("msgMax_fm"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
                
    boolean showPackContents = cbShowPackContents.isSelected();
    boolean showModels = cbShowModels.isSelected();
    
    boolean departmentLevel = cbDepartmentLevel.isSelected();
    boolean distributionLevel = cbDistributionLevel.isSelected();
    boolean productGroupLevel = cbProductGroupLevel.isSelected();
    boolean size = cbSize.isSelected();
    boolean selections = cbSelections.isSelected();
    boolean PagePerCustomer = cbPagePerCustomer.isSelected();
    boolean preview = cbPreview.isSelected();
    // A language code is always sent. With the filter on it is the user's choice. With the filter
    // off it is the same default the checkbox listener would preselect, reloaded from the server
    // by its ID before its code is read. PARAM_FILTER_ON_CUST_LANGUAGECODE tells the report
    // whether to apply it.
    boolean useCustomerLanguage = cbCustomerLanguage.isSelected();
    String languageCode;
    if( cbCustomerLanguage.isSelected() ){
      if( cmbLanguage.getSelectedItem() == null ){
        JOptionPane.showMessageDialog(this, res.getString("msgLanguage"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      languageCode = ((Language)cmbLanguage.getSelectedItem()).getCode(); 
    }
    else{
      Language language = null;
      if( ABSSettings.getCurrentLanguage().isTranslateDescription() ){
        language = ABSSettings.getCurrentLanguage();
      }
      else{
        language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
      }
      try {
        language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
      } catch (Exception e) {
      }
      languageCode = language.getCode();
    }
    
    try {
      // MyThread receives every value by argument, so run reads none of the dialog's widgets. The
      // constructor takes 33 positional parameters, many of them booleans or Strings of the same
      // type. Swapping two of them compiles without error, so this call and the constructor
      // signature must be changed together.
      MyThread t = new MyThread(year, week, minCustomerNo, maxCustomerNo, customerBuFilter, minDepartmentCode, maxDepartmentCode, 
          minDistributionPointNo, maxDistributionPointNo, minProductGroup, maxProductGroup, minProduct, maxProduct,
          departmentLevel, distributionLevel, productGroupLevel, size, selections, preview, PagePerCustomer, useCustomerLanguage, languageCode,
          type_Garments, type_NonGarments, type_Emblems, type_Sales, type_ResidentialItems, minFinishingMethod, maxFinishingMethod,
          minDate, maxDate, showPackContents, showModels);
      t.start();
      return true;
    } catch (Exception e) {
      ExceptionHandler.handle(e);
      return false;
    }
    
  }
  
  /**
   * Returns without changes while either customer field is empty. When both name the same
   * customer, it unlocks the department "All" box and limits product groups and product search to
   * that customer's ID. Otherwise it locks departments and resets the product filters, passing -1L
   * in place of a customer ID. In both branches departments and distribution points go back to
   * "All".
   */
  public void checkCustomerSelection(){
    if( (srfFromCustomer.getSelectedCustomer() == null) || (srfToCustomer.getSelectedCustomer() == null) ){
      return;
    }
    if( srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()) ){
      cbAllDepartments.setSelected(true);
      cbAllDepartments.setEnabled(true);
      setDepartmentSelectionEnabled(false);
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(false);
      setDistributionPointSelectionEnabled(false);
      cmbFromProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
      cmbToProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
      srfFromProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
      srfToProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
      // After the reload, the product-group range is preset to the full list again only if the
      // user has it enabled. When it is locked, the fields stay empty, as
      // setProductGroupSelectionEnabled(false) left them.
      if (cmbFromProductGroup.isEnabled()){
        cmbFromProductGroup.setSelectedIndex(0);
        cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
      }
    }
    else{
      cbAllDepartments.setSelected(true);
      cbAllDepartments.setEnabled(false);
      setDepartmentSelectionEnabled(false);
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(false);
      setDistributionPointSelectionEnabled(false);
      cmbFromProductGroup.refresh();
      cmbToProductGroup.refresh();
      srfFromProduct.setFilterForCustomer(-1L);
      srfToProduct.setFilterForCustomer(-1L);
    }      
    
  }
  
  /**
   * Returns without changes while either department is empty. One shared department enables the
   * distribution-point "All" box; two different departments lock it. Both branches reset
   * distribution points to "All", so any department change discards an earlier distribution-point
   * range.
   */
  public void checkDepartmentSelection(){
    if( (cmbFromDepartment.getSelectedItem() == null) || (cmbToDepartment.getSelectedItem() == null)  ){
      return;
    }
    if( cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem()) ){
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(true);
      setDistributionPointSelectionEnabled(false);
    }
    else{
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(false);
      setDistributionPointSelectionEnabled(false);
    }
    
  }
  
  /**
   * Background job that runs the report from a snapshot of the dialog's values, taken in the
   * constructor.
   */
  private class MyThread extends Thread{

    int year, week;

    long minCustomerNo, maxCustomerNo;
    boolean customerBuFilter;
    long minDepartmentCode, maxDepartmentCode;
    long minDistributionPointNo, maxDistributionPointNo;
    String minProduct, maxProduct;
    String minProductGroup, maxProductGroup;
    boolean departmentLevel, distributionLevel, productGroupLevel, size, selections, preview, PagePerCustomer, useCustomerLanguage;
    String languageCode;
    boolean type_Garments, type_NonGarments, type_Emblems, type_Sales, type_ResidentialItems;
    String minFinishingMethod, maxFinishingMethod;
    boolean showPackContents, showModels;
    Date minDate, maxDate;
    
    MyThread(int year, int week, long minCustomerNo, long maxCustomerNo, boolean customerBuFilter, 
        long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo, long maxDistributionPointNo, String minProductGroup, String maxProductGroup, 
        String minProduct, String maxProduct, boolean departmentLevel, boolean distributionLevel, boolean productGroupLevel, 
        boolean size, boolean selections, boolean preview, boolean PagePerCustomer, boolean useCustomerLanguage, String languageCode,  
        boolean type_Garments, boolean type_NonGarments, boolean type_Emblems, boolean type_Sales, boolean type_ResidentialItems,  
        String minFinishingMethod, String maxFinishingMethod, Date minDate, Date maxDate, boolean showPackContents, boolean showModels) throws RemoteException {
      // As a daemon thread, a running report does not keep the JVM alive on exit.
      setDaemon(true);

      this.year = year;
      this.week = week;
      this.minCustomerNo = minCustomerNo;
      this.maxCustomerNo = maxCustomerNo;
      this.customerBuFilter = customerBuFilter;
      this.minDepartmentCode = minDepartmentCode;
      this.maxDepartmentCode = maxDepartmentCode;
      this.minDistributionPointNo = minDistributionPointNo;
      this.maxDistributionPointNo = maxDistributionPointNo;
      this.minProductGroup = minProductGroup;
      this.maxProductGroup = maxProductGroup;
      this.minProduct = minProduct;
      this.maxProduct = maxProduct;
      this.departmentLevel = departmentLevel;
      this.distributionLevel = distributionLevel;
      this.productGroupLevel = productGroupLevel;
      this.size = size;
      this.selections = selections;
      this.preview = preview;
      this.PagePerCustomer = PagePerCustomer;
      this.useCustomerLanguage = useCustomerLanguage;
      this.languageCode = languageCode;
      this.type_NonGarments = type_NonGarments;
      this.type_Garments = type_Garments;
      this.type_Sales = type_Sales;
      this.type_Emblems = type_Emblems;
      this.type_ResidentialItems = type_ResidentialItems;
      this.minFinishingMethod = minFinishingMethod;
      this.maxFinishingMethod = maxFinishingMethod;
      this.minDate = minDate;
      this.maxDate = maxDate;
      this.showPackContents = showPackContents;
      this.showModels = showModels;
    }

    /**
     * Fills in all report parameters, stores a report-run record, then prints or previews. Any
     * exception from creating the engine, setting parameters or printing is reported, and the
     * thread ends.
     */
    public void run() {
      try{
        ReportEngineNew ren = new ReportEngineNew(reportName);
        ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
        ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
        ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
        ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
        ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}", String.valueOf(minDistributionPointNo));
        ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}", String.valueOf(maxDistributionPointNo));
        ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
        ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
        ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
        ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
        ren.setParameter("{?PARAM_YEAR}", String.valueOf(year));
        ren.setParameter("{?PARAM_WEEK}", String.valueOf(week));
        ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
        ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
        ren.setParameter("{?PARAM_SHOW_SIZE}", String.valueOf(size));
        ren.setParameter("{?PARAM_SHOW_PRODUCTGROUPS}", String.valueOf(productGroupLevel));
        ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(departmentLevel));  
        ren.setParameter("{?PARAM_SHOW_DISTRIBUTIONPOINTS}", String.valueOf(distributionLevel));
        ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}", String.valueOf(PagePerCustomer));
        // String.valueOf on a java.sql.Date yields the yyyy-mm-dd form, so the week's dates reach
        // the report as, for example, two strings six days apart.
        ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
        ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
        ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(useCustomerLanguage));
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));        
        // Builds a comma list in the fixed order 2,1,4,3,5, whatever the order of the boxes on
        // screen. For example, garments plus sales gives ",2,3", and substring(1) turns it into
        // "2,3". The leading comma always exists because actionOk requires at least one type.
        String types = "";
        if( type_Garments ) types += ",2";
        if( type_NonGarments ) types += ",1";
        if( type_Emblems ) types += ",4";
        if( type_Sales ) types += ",3";
        if( type_ResidentialItems ) types += ",5";
        ren.setParameter("{?PARAM_TYPE_OF_MERCHANDISE}", types.substring(1));
        ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", String.valueOf(minFinishingMethod));
        ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", String.valueOf(maxFinishingMethod));
        ren.setParameter("{?PARAM_SHOW_MODELS}", String.valueOf(showModels));
        ren.setParameter("{?PARAM_SHOW_PACK_CONTENTS}", String.valueOf(showPackContents));
        ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
        ren.setParameter("{?PARAM_CUSTOMER_BU_FILTER}", String.valueOf(customerBuFilter));
        // One parameter row carries the business-unit ID and the report period. The ID that
        // createReportParams returns for it is passed to the report as PARAM_REPORT_RUN_ID.
        ReportParam rp = new ReportParam(0);
        rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
        ArrayList parameters = new ArrayList();
        parameters.add(rp);
        rp.setDateValue1(minDate);
        rp.setDateValue2(maxDate);
        // If storing the parameters fails, the error is shown and the report is not run.
        long reportRunID = -1;
        try{
          reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
        }
        catch(Exception e){
          ExceptionHandler.handle(e);
          return;
        }
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        // If reading the DELIVERYDAYS_US setting fails, the error is only logged and false is
        // used. The report still runs, unlike when storing the parameters fails.
        boolean delDays = false;
        try {
          delDays = ProxyAppServer.getInstance().getBooleanSettingValue("DELIVERYDAYS_US");
        } catch (Exception e) {
          ExceptionHandler.handleWithLogOnly(e, "");
          delDays = false;
        }
        ren.setParameter("{?PARAM_DELIVERYDAYS_US}", String.valueOf(delDays));
        // The preview flag taken from the dialog chooses between sending the report straight to
        // print and opening a preview.
        if( !preview )
          PrintingEngineManager.getInstance().print(ren);
        else
          PrintingEngineManager.getInstance().printPreview(ren);
      } catch (Exception e1) {
        ExceptionHandler.handle(e1);
      }
    }
  }

}
