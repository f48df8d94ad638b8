/*
 * Builds a report dialog for delivered products. The report covers at most thirteen four-week
 * periods and can be narrowed by ranges of customers, departments, distribution points,
 * merchandise types, product groups, products and finishing methods. initializeMainPanel creates
 * every control, wires its listeners, lays the rows out on a grid and ends by calling
 * fillDefaults, which proposes the thirteen periods ending with the last one completed by the week
 * before today, and the full customer range. The All checkboxes drive the setXSelectionEnabled
 * helpers. checkCustomerSelection and checkDepartmentSelection form a cascade: departments open
 * only for a single customer, and distribution points only for a single department. actionOk
 * validates the inputs, turns every unset bound into a fixed open value and hands plain copies to
 * a daemon MyThread, which fills the report parameters, stores a report run record on the
 * application server and prints or previews the report.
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

/**
 * Report dialog for the year report of delivered products.
 * It offers a start period - end period selection with year and period, a start - end selection for customers,
 * departments, distribution points, product groups, products and finishing methods, and generates the report.
 */
public class YearReportDeliveredProductsForm extends ABSReportFormSelectionDialog {

  /**
   * Resource bundle for every label, title and message text. It is assigned only at the start of
   * initializeMainPanel, so the constructor's setTitle and the CustomerBuRBBtnGroup constructor
   * both depend on that method having run first.
   */
  ABSResourceBundle res;

  // Labels for the report sections.
  JABSFaddingLabel lblWeekSelection;
  JABSFaddingLabel lblCustomerSelection;
  JABSFaddingLabel lblProductSelections;
  JABSFaddingLabel lblShowLevels;
  JABSFaddingLabel lblMiscellaneousSelection;

  // Start period - End period selection combo for year and period.
  private JLabel lblFromYear;
  /**
   * The year fields are limited to 1980-2099 and the period fields to 1-13 in initializeMainPanel.
   * actionOk still rejects a 0 in any of the four fields before checking the range.
   */
  private JABSSpinField dfMinYear;
  private JLabel lblToYear;
  private JABSSpinField dfMaxYear;
  private JLabel lblFromPeriod;
  private JABSSpinField dfMinPeriod;
  private JLabel lblToPeriod;
  private JABSSpinField dfMaxPeriod;

  // Customer search field with Start Customer and End Customer
  private JLabel lblFromCustomer;
  private JABSCustomerSearchField srfFromCustomer;
  private JLabel lblToCustomer;
  private JABSCustomerSearchField srfToCustomer;
  /**
   * Unlike the other All boxes, this one starts unticked in fillDefaults, so the customer fields
   * show the default range. Ticking it clears both fields and sets the department and distribution
   * point rows to All and disables them.
   */
  private JABSCheckBox cbAllCustomers;

  // Customer Business Unit selection radio buttons.
  private ABSRBBtnGroup btnCustomerBu;

  // Department combo box with start and end department.
  private JLabel lblFromDepartment;
  private DepartmentComboBox cmbFromDepartment;
  private JLabel lblToDepartment;
  private DepartmentComboBox cmbToDepartment;
  /**
   * Enabled only when the From and To customer are the same customer (see checkCustomerSelection
   * and fillDefaults). Otherwise it stays ticked and disabled, so actionOk sends the department
   * range 0-999999.
   */
  private JABSCheckBox cbAllDepartments;

  // Distribution point combo box with start and end distribution point.
  private JLabel lblFromDistributionPoint;
  private DistributionPointComboBox cmbFromDistributionPoint;
  private JLabel lblToDistributionPoint;
  private DistributionPointComboBox cmbToDistributionPoint;
  /**
   * Only checkDepartmentSelection enables this box, and only when both department combos hold the
   * same department. Every other path that touches it ticks it and disables it.
   */
  private JABSCheckBox cbAllDistributionPoints;

  // Merchandise type selection label and check boxes.
  private JLabel lblTypeOfMerchandise;
  private JABSCheckBox cbGarments;
  private JABSCheckBox cbNonGarments;
  private JABSCheckBox cbEmblems;
  private JABSCheckBox cbSales;
  private JABSCheckBox cbResidentialItems;
  /**
   * When this box is ticked, actionOk ignores the five type boxes and sends all five type codes.
   * When it is unticked, at least one of the five boxes must be ticked or the report is refused.
   */
  private JABSCheckBox cbAllMerchandiseTypes;

  // product group start and end fields.
  private JLabel lblFromProductGroup;
  private JLabel lblToProductGroup;
  private ProductGroupComboBox cmbFromProductGroup;
  private ProductGroupComboBox cmbToProductGroup;
  private JABSCheckBox cbAllProductGroups;

  // product start and end fields.
  private JLabel lblFromProduct;
  private JLabel lblToProduct;
  private JABSProductSearchField srfFromProduct;
  private JABSProductSearchField srfToProduct;
  private JABSCheckBox cbAllProducts;

  // Finishing method start and end fields.
  private JLabel lblFromFinishingMethod;
  private JLabel lblToFinishingMethod;
  private FinishingMethodComboBox cmbFromFinishingMethod;
  private FinishingMethodComboBox cmbToFinishingMethod;
  private JABSCheckBox cbAllFinishingMethods;

  // Check boxes for show levels section
  private JABSCheckBox cbDepartmentLevel;
  private JABSCheckBox cbDistributionLevel;
  private JABSCheckBox cbProductGroupLevel;
  private JABSCheckBox cbSize;

  // Check boxes for show levels section
  private JABSCheckBox cbShowPackContents;
  private JABSCheckBox cbShowModels;
  private JABSCheckBox cbShowGrandTotal;

  // Check boxes and fields for miscellaneous selection section
  private JABSCheckBox cbSelections;
  private JABSCheckBox cbPagePerCustomer;
  private JABSCheckBox cbPreview;
  private JABSCheckBox cbCustomerLanguage;
  /**
   * Enabled and marked not-null only while cbCustomerLanguage is ticked. Otherwise it is emptied,
   * and actionOk derives the language code from the current settings instead.
   */
  private LanguageComboBox cmbLanguage;

  /**
   * Set in fillDefaults from getMinMaxValue(true) and getMinMaxValue(false). They refill the
   * search fields whenever the customer range is re-enabled. actionOk compares against their
   * numbers: a range equal to exactly these two is sent as 0-999999999, the same as All. Either
   * may stay null if loading failed, and every comparison checks for that first.
   */
  Customer minCustomer;
  Customer maxCustomer;
  /**
   * Report file name used twice: to look up this workstation's stored print configuration in
   * fillDefaults, and to create the ReportEngineNew in MyThread.run.
   */
  private static final String reportName = "YearReportDeliveredProducts.rpt";


  /**
   * res is assigned nowhere but in initializeMainPanel, so that method must have run by the time
   * setTitle reads the title text below; otherwise this line throws a NullPointerException.
   */
  public YearReportDeliveredProductsForm(Frame f) throws Exception {
    super(f);
    setTitle(res.getString("titleYear_Report_Delivered"));
  }

  /**
   * Ticks all five merchandise boxes on every call, whether enabling or disabling, so after All is
   * unticked the user starts from the full set. Only the enabled state follows the argument. It is
   * called from fillDefaults and with the negated state of cbAllMerchandiseTypes.
   */
  private void setMerchandiseTypeSelectionEnabled(boolean enabled) {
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
   * Radio group model with two options: value 1 with text rbCustomerCurBu and value 2 with text
   * rbCustomerAllBu. Index i of optionValues pairs with index i of optionText, so both arrays must
   * grow together. It reads res, so it can only be built after initializeMainPanel has loaded the
   * bundle.
   */
  private class CustomerBuRBBtnGroup extends ABSRBBtnGroupModel {
    CustomerBuRBBtnGroup() {
      optionValues = new int[2];
      optionText = new String[2];
      optionValues[0] = 1;
      optionText[0] = res.getString("rbCustomerCurBu");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbCustomerAllBu");
    }
  }

  /**
   * Puts the dialog into its start state. It is called as the last step of initializeMainPanel,
   * after every control exists. The period logic works on the date one week before today: the week
   * number of that date, divided by 4 with integer division, gives the last four-week period
   * completed by that week. The proposed range is then the thirteen periods ending there.
   */
  private void fillDefaults() {
    Calendar cal = Calendar.getInstance();
    Date d2 = new Date(cal.getTime().getTime());
    d2 = ABSUtil.getDatePlusWeeks(d2,-1);
    // Example: a week 12 date gives 12 / 4 = 3, so the range runs from period 4 of the previous
    // year to period 3 of this year, 10 + 3 = 13 periods. Weeks 52 and 53 both give 13.
    dfMaxPeriod.setIntValue( ABSUtil.getWeekNumber(d2) / 4 );
    int maxperiod = dfMaxPeriod.getIntValue();
    // Weeks 1-3 give 0, which is not a valid period, so the whole previous week-based year,
    // periods 1-13, is proposed instead.
    if (maxperiod == 0) {
      dfMaxPeriod.setIntValue(13);
      dfMinPeriod.setIntValue(1);
      dfMaxYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2)-1);
      dfMinYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2)-1);
    }
    else if (maxperiod == 13) {
      dfMinPeriod.setIntValue(1);
      dfMinYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
      dfMaxYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
    }
    else {
      // For any other value, the range starts one period after the end period, in the previous
      // year. This gives a rolling span of exactly thirteen periods, which the span check in
      // actionOk accepts.
      dfMinPeriod.setIntValue( maxperiod + 1);
      dfMinYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2)-1);
      dfMaxYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
    }
    // If loading the customer bounds throws, the error is handled and minCustomer or maxCustomer
    // may stay null. The null checks below then keep the department All box disabled.
    try {
      minCustomer = (Customer)srfFromCustomer.getMinMaxValue(true);
      maxCustomer = (Customer)srfToCustomer.getMinMaxValue(false);
      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    btnCustomerBu.setSelectedValue(1);

    cbAllCustomers.setSelected(false);


    cbAllDepartments.setSelected(true);
    // Departments can only be chosen for a single customer, so this box is usable only when the
    // default range starts and ends at the same customer.
    cbAllDepartments.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer) );
    setDepartmentSelectionEnabled(false);

    // Distribution points start ticked and disabled; only checkDepartmentSelection can make the
    // box usable, once one single department is chosen.
    cbAllDistributionPoints.setSelected(true);
    cbAllDistributionPoints.setEnabled(false);
    setDistributionPointSelectionEnabled(false);

    cbAllMerchandiseTypes.setSelected(true);
    setMerchandiseTypeSelectionEnabled(false);

    cbAllProductGroups.setSelected(true);
    setProductGroupSelectionEnabled(false);

    cbAllProducts.setSelected(true);
    setProductSelectionEnabled(false);

    // The finishing method lists are reloaded first; setFinishingMethodSelectionEnabled(false)
    // then clears both selections, so the reloaded lists are ready when the user unticks All.
    cmbFromFinishingMethod.refresh();
    cmbToFinishingMethod.refresh();
    cbAllFinishingMethods.setSelected(true);
    setFinishingMethodSelectionEnabled(false);

    cbSelections.setSelected(true);

    // The print configuration stored for this form and report on this workstation decides the
    // preview default. When no configuration exists, preview starts ticked.
    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("YearReportDeliveredProducts",reportName,ABSSettings.getWorkstationSettings());
    cbPreview.setSelected(fpc != null?fpc.isPreview():true);

    cbPagePerCustomer.setSelected(false);

    cbCustomerLanguage.setSelected(false);
    // Same steps, in the same order, as the cbCustomerLanguage listener uses when that box is
    // unticked, so the language box starts empty, optional and disabled.
    cmbLanguage.setNotNull(false);
    cmbLanguage.setSelectedItem(null);
    cmbLanguage.setEnabled(false);
  }

  /**
   * Disabling clears both combos. Enabling selects the first and the last entry of the current
   * list, so the range starts as the whole list. The list may already be filtered to one customer
   * by checkCustomerSelection.
   */
  private void setProductGroupSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromProductGroup.clearField();
      cmbToProductGroup.clearField();
    }
    cmbFromProductGroup.setEnabled(enabled);
    cmbToProductGroup.setEnabled(enabled);
    if (enabled) {
      cmbFromProductGroup.setSelectedIndex(0);
      cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
    }
  }

  /**
   * Unlike the combo-based ranges, enabling leaves both product fields empty. actionOk then sends
   * a single space for an empty From field and twelve Z characters for an empty To field.
   */
  private void setProductSelectionEnabled(boolean enabled) {
    if (enabled) {
      srfFromProduct.setEnabled(true);
      srfToProduct.setEnabled(true);
    }
    else {
      srfFromProduct.clearField();
      srfToProduct.clearField();
      srfFromProduct.setEnabled(false);
      srfToProduct.setEnabled(false);
    }
  }

  /**
   * Same pattern as the product group range. Both combos are set not-null in initializeMainPanel,
   * and actionOk refuses an empty From or To while All is unticked.
   */
  private void setFinishingMethodSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromFinishingMethod.clearField();
      cmbToFinishingMethod.clearField();
    }
    cmbFromFinishingMethod.setEnabled(enabled);
    cmbToFinishingMethod.setEnabled(enabled);
    if (enabled) {
      cmbFromFinishingMethod.setSelectedIndex(0);
      cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize()-1);
    }
  }

  /**
   * Disabling empties and greys out both combos and returns. Enabling reloads both lists only when
   * both customers and both departments are chosen. If any of them is missing, the combos are
   * enabled but keep their previous content.
   */
  private void setDistributionPointSelectionEnabled(boolean enabled) {

    cmbFromDistributionPoint.setEnabled(enabled);
    cmbToDistributionPoint.setEnabled(enabled);
    if (!enabled) {
      cmbFromDistributionPoint.setSelectedItem(null);
      cmbToDistributionPoint.setSelectedItem(null);
    }

    if (!enabled) {
      return;
    }

    if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) {
      return;
    }

    if (cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null) {
      return;
    }

        // Both lists load from the From customer's number and the From department's number. One
        // pair is enough because the All box that leads here is enabled only when the From and To
        // customer match and the From and To department match.
        cmbFromDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(),((Department)cmbFromDepartment.getSelectedItem()).getNumber());
        cmbFromDistributionPoint.setSelectedIndex(0);
        cmbToDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(),((Department)cmbFromDepartment.getSelectedItem()).getNumber());
        cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize()-1);
  }

  /**
   * Disabling clears both customer fields and resets the department and distribution point rows to
   * All, because those rows depend on one chosen customer. Enabling refills the fields with
   * minCustomer and maxCustomer, then runs checkCustomerSelection so the dependent rows and the
   * product filters match the restored range.
   */
  private void setCustomerSelectionEnabled(boolean enabled) {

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
   * Disabling empties both department combos. Enabling loads the From customer's departments into
   * both combos, selects the first and the last entry, and then calls checkDepartmentSelection,
   * which decides whether distribution points may be chosen. If either customer is missing, it
   * returns after enabling and leaves the lists unloaded.
   */
  private void setDepartmentSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromDepartment.setSelectedItem(null);
      cmbToDepartment.setSelectedItem(null);
    }
    cmbFromDepartment.setEnabled(enabled);
    cmbToDepartment.setEnabled(enabled);
    if (enabled) {
      if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) {
        return;
      }
      cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(),false,true);
      cmbFromDepartment.setSelectedIndex(0);
      cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(),false,true);
      cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
      checkDepartmentSelection();
    }
  }

  /**
   * This method initializes the main panel
   * @throws Exception if something failed
   */
  @Override
  public void initializeMainPanel() throws Exception {
    // Loaded first because every control built below reads its text from it, and so does
    // CustomerBuRBBtnGroup.
    res = ABSResourceBundle.getBundle("YearReportDeliveredProductsForm_Res");
    // Set to true here, so the business unit radio buttons are never added to the panel, and
    // btnCustomerBu keeps the value 1 that fillDefaults selects.
    boolean onlyOneBU = true;

    // Section header with a dotted separating line drawn under it to make the section blocks easier to see.
    lblWeekSelection = new JABSFaddingLabel();
    lblWeekSelection.setText(res.getString("lblWeekSelection_Text"));


    // Period selection with year and period
    lblFromYear = new JLabel();
    lblFromYear.setText(res.getString("lblFromYear_Text"));
    dfMinYear = new JABSSpinField();
    // The 1-13 bound on the period fields below matches the thirteen four-week periods that
    // actionOk turns into weeks.
    dfMinYear.setMinMaxValues(1980, 2099);
    lblFromYear.setLabelFor(dfMinYear);

    lblToYear = new JLabel();
    lblToYear.setText(res.getString("lblToYear_Text"));
    dfMaxYear = new JABSSpinField();
    dfMaxYear.setMinMaxValues(1980, 2099);
    lblToYear.setLabelFor(dfMaxYear);

    lblFromPeriod = new JLabel();
    lblFromPeriod.setText(res.getString("lblFromPeriod_Text"));
    dfMinPeriod = new JABSSpinField();
    dfMinPeriod.setMinMaxValues(1, 13);
    lblFromPeriod.setLabelFor(dfMinPeriod);

    lblToPeriod  = new JLabel();
    lblToPeriod.setText(res.getString("lblToYear_Text"));
    dfMaxPeriod = new JABSSpinField();
    dfMaxPeriod.setMinMaxValues(1, 13);
    lblToPeriod.setLabelFor(dfMaxPeriod);


    // Customer section header.
    lblCustomerSelection = new JABSFaddingLabel();
    lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));


    // Customer search fields: two labels and two fields for a Start - End selection.
    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setSearchForNotExisting(true);
    srfFromCustomer.setFilterForActive(false);
    srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Choosing a customer in either field reruns checkCustomerSelection. That method decides
    // whether the department row may open and reloads the product groups for a single customer.
    srfFromCustomer.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          checkCustomerSelection();
        }
      }
    );

    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("lblToYear_Text"));
    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setSearchForNotExisting(true);
    srfToCustomer.setFilterForActive(false);
    srfToCustomer.setFilterForProcessedOrDefaultBU(true);
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToCustomer.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          checkCustomerSelection();
        }
      }
    );

    // Every From/To pair in this dialog goes through linkFromToField: customers, departments,
    // distribution points, product groups, products and finishing methods.
    linkFromToField(srfFromCustomer,srfToCustomer);

    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("lblAll"));
    cbAllCustomers.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // The customer fields are enabled exactly when All is unticked; the same negation drives
          // every other All box below.
          setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
        }
      }
    );

    // Customer Business Unit radio buttons, only shown when onlyOneBU is false.
      btnCustomerBu = new CustomerBuRBBtnGroup().createABSRBBtnGroup();


    // Department section: two labels and two fields.
    lblFromDepartment = new JLabel();
    lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
    cmbFromDepartment = DepartmentComboBox.createComboBox();
    cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // A change in either department combo reruns checkDepartmentSelection, which opens the
    // distribution point row only when both combos hold one department.
    cmbFromDepartment.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          checkDepartmentSelection();
        }
      }
    );


    lblToDepartment = new JLabel();
    lblToDepartment.setText(res.getString("lblToYear_Text"));
    cmbToDepartment = DepartmentComboBox.createComboBox();
    cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToDepartment.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          checkDepartmentSelection();
        }
      }
    );

    linkFromToField(cmbFromDepartment, cmbToDepartment);

    cbAllDepartments = new JABSCheckBox();
    cbAllDepartments.setText(res.getString("lblAll"));
    cbAllDepartments.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
        }
      }
    );

    // The distribution point combos have no listener of their own. Only
    // setDistributionPointSelectionEnabled fills them.
    lblFromDistributionPoint = new JLabel();
    lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
    cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
    cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToDistributionPoint = new JLabel();
    lblToDistributionPoint.setText(res.getString("lblToYear_Text"));
    cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
    cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);

    cbAllDistributionPoints = new JABSCheckBox();
    cbAllDistributionPoints.setText(res.getString("lblAll"));
    cbAllDistributionPoints.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());
        }
      }
    );

    // Create the type of product checkbox selection.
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
    cbAllMerchandiseTypes.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          setMerchandiseTypeSelectionEnabled(!cbAllMerchandiseTypes.isSelected());
        }
      }
    );


    lblShowLevels = new JABSFaddingLabel();
    lblShowLevels.setText(res.getString("lblShowLevels_Text"));

    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));


    lblFromProductGroup = new JLabel();
    lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
    cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
    cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToProductGroup = new JLabel();
    lblToProductGroup.setText(res.getString("lblToYear_Text"));
    cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
    cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    linkFromToField(cmbFromProductGroup,cmbToProductGroup);

    cbAllProductGroups = new JABSCheckBox();
    cbAllProductGroups.setText(res.getString("lblAll"));
    cbAllProductGroups.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
        }
      }
    );

    // Create the product start and end fields.
    lblFromProduct = new JLabel();
    lblFromProduct.setText(res.getString("lblFromProduct_Text"));
    srfFromProduct = new JABSProductSearchField();
    // Both product fields get the same type and the merchandise codes 1 to 5, the same codes
    // MyThread.run sends for the five merchandise boxes.
    srfFromProduct.setType('B');
    srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
    srfFromProduct.setSearchForNotExisting(true);
    srfFromProduct.setFilterForActive(false);
    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToProduct = new JLabel();
    lblToProduct.setText(res.getString("lblToYear_Text"));
    srfToProduct = new JABSProductSearchField();
    srfToProduct.setType('B');
    srfToProduct.setSearchForNotExisting(true);
    srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
    srfToProduct.setFilterForActive(false);
    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    linkFromToField(srfFromProduct, srfToProduct);

    cbAllProducts = new JABSCheckBox();
    cbAllProducts.setText(res.getString("lblAll"));
    cbAllProducts.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          setProductSelectionEnabled(!cbAllProducts.isSelected());
        }
      }
    );


    // Create two labels and two combo boxes for the Start and End Finishing method
    lblFromFinishingMethod = new JLabel();
    lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
    cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
    cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Not-null matches the rule in actionOk, which rejects an empty finishing method while its All
    // box is unticked.
    cmbFromFinishingMethod.setNotNull(true);

    lblToFinishingMethod = new JLabel();
    lblToFinishingMethod.setText(res.getString("lblToYear_Text"));
    cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
    cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToFinishingMethod.setNotNull(true);

    linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);

    cbAllFinishingMethods = new JABSCheckBox();
    cbAllFinishingMethods.setText(res.getString("lblAll"));
    cbAllFinishingMethods.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
        }
      }
    );

    // Create check boxes for the show levels section.
    // The distribution level requires the department level.
    cbDepartmentLevel = new JABSCheckBox();
    cbDepartmentLevel.setText(res.getString("cbDepartmentLevel_Text"));
    // Unticking the department level also unticks the distribution level, and the distribution
    // listener below ticks the department level. Together, clicks can never leave distribution on
    // with department off.
    cbDepartmentLevel.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          if (!cbDepartmentLevel.isSelected()) {
            cbDistributionLevel.setSelected(false);
          }
        }
      }
    );

    cbDistributionLevel = new JABSCheckBox();
    cbDistributionLevel.setText(res.getString("cbDistributionLevel_Text"));
    cbDistributionLevel.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          if (cbDistributionLevel.isSelected()) {
            cbDepartmentLevel.setSelected(true);
          }
        }
      }
    );

    cbProductGroupLevel = new JABSCheckBox();
    cbProductGroupLevel.setText(res.getString("cbProductGroupLevel_Text"));

    cbSize = new JABSCheckBox();
    cbSize.setText(res.getString("cbSize_Text"));

    cbShowPackContents = new JABSCheckBox();
    cbShowPackContents.setText(res.getString("cbShowPackContents_Text"));

    cbShowModels = new JABSCheckBox();
    cbShowModels.setText(res.getString("cbShowModels_Text"));

    cbShowGrandTotal = new JABSCheckBox();
    cbShowGrandTotal.setText(res.getString("cbShowGrandTotal_Text"));


    // Create check boxes for the miscellaneous selection section: Selections, Preview and Page per Customer.
    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));

    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));

    cbPagePerCustomer = new JABSCheckBox();
    cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));

    // customer language check box and language selection
    cbCustomerLanguage = new JABSCheckBox();
    cbCustomerLanguage.setText(res.getString("cbCustomerLanguage_Text"));
    // Ticking loads all languages with an empty SelectionCriteria and preselects one. It picks the
    // current language when that language has isTranslateDescription set, and otherwise the
    // language of the current business unit's plant. actionOk uses the same rule to pick the code
    // when this box stays unticked.
    cbCustomerLanguage.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          if (cbCustomerLanguage.isSelected() == false ) {
            cmbLanguage.setNotNull(false);
            cmbLanguage.setSelectedItem(null);
            cmbLanguage.setEnabled(false);
          }
          else {
            cmbLanguage.setEnabled(true);
            cmbLanguage.setNotNull(true);
            cmbLanguage.refresh(new SelectionCriteria());
            if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
              cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
            }
            else {
              cmbLanguage.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
            }
          }
        }
      }
    );

    // Created after the listener above is attached; the listener only runs on a user click, by
    // which time this field is set.
    cmbLanguage = LanguageComboBox.createComboBox();
    cmbLanguage.setNotNull(false);
    cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    // mainPanel is inherited from the parent dialog
    mainPanel = new ABSGridBagPanel();

    // Row counter for the grid: each i++ moves the components that follow to the next row, so
    // adding a row only needs another increment in the right place.
    int i = 1;

    // Week / Period selection block
    mainPanel.addFilledComponent(lblWeekSelection,i,1,9,1,2);
    i++;
    mainPanel.addComponent(lblFromYear, i, 1);
    mainPanel.addComponent(dfMinYear, i, 2,1,1);
    mainPanel.addComponent(lblToYear, i, 5);
    mainPanel.addComponent(dfMaxYear, i, 6,1,1);
    i++;
    mainPanel.addComponent(lblFromPeriod, i, 1);
    mainPanel.addComponent(dfMinPeriod, i, 2,1,1);
    mainPanel.addComponent(lblToPeriod, i, 5);
    mainPanel.addComponent(dfMaxPeriod, i, 6,1,1);

    i++;
    // Customer block
    mainPanel.addFilledComponent(lblCustomerSelection, i, 1, 9, 1,2);
    // directly under the Customer header line is an optional Customer Business Unit selection
    if (!onlyOneBU) {
      i++;
      mainPanel.addComponent(btnCustomerBu.getRBButton(1), i, 2, 3, 1);
      mainPanel.addComponent(btnCustomerBu.getRBButton(2), i, 6, 3, 1);
    }
    i++;
    // Start - End customer selection
    mainPanel.addComponent(lblFromCustomer,i,1);
    mainPanel.addComponent(srfFromCustomer,i,2, 3, 1);
    mainPanel.addComponent(lblToCustomer,i,5);
    mainPanel.addComponent(srfToCustomer,i,6, 3, 1);
    mainPanel.addComponent(cbAllCustomers,i,9, 1, 1);
    // Start - End department selection block
    i++;
    mainPanel.addComponent(lblFromDepartment,i,1);
    mainPanel.addComponent(cmbFromDepartment,i,2,3,1);
    mainPanel.addComponent(lblToDepartment,i,5);
    mainPanel.addComponent(cmbToDepartment,i,6,3,1);
    mainPanel.addComponent(cbAllDepartments,i,9,1,1);
    // Start - End distribution point selection block
    i++;
    mainPanel.addComponent(lblFromDistributionPoint,i,1);
    mainPanel.addComponent(cmbFromDistributionPoint,i,2,3,1);
    mainPanel.addComponent(lblToDistributionPoint,i,5);
    mainPanel.addComponent(cmbToDistributionPoint,i,6,3,1);
    mainPanel.addComponent(cbAllDistributionPoints,i,9,1,1);

    // Type of merchandise selection block
    i++;
    mainPanel.addFilledComponent(lblProductSelections, i, 1, 9, 1, 2);
    i++;
    mainPanel.addComponent(lblTypeOfMerchandise,i, 1);
    mainPanel.addComponent(cbNonGarments,i, 2, 1, 1);
    mainPanel.addComponent(cbGarments,i, 3, 1, 1);
    mainPanel.addComponent(cbSales,i, 4, 1, 1);
    mainPanel.addComponent(cbEmblems,i, 6, 1, 1);
    mainPanel.addComponent(cbResidentialItems,i,7,1,1);
    mainPanel.addComponent(cbAllMerchandiseTypes,i, 9, 1, 1);
    // Product Group block
    i++;
    mainPanel.addComponent(lblFromProductGroup,i,1);
    mainPanel.addComponent(cmbFromProductGroup,i,2,3,1);
    mainPanel.addComponent(lblToProductGroup,i,5);
    mainPanel.addComponent(cmbToProductGroup,i,6,3,1);
    mainPanel.addComponent(cbAllProductGroups,i,9,1,1);
    // Product block
    i++;
    mainPanel.addComponent(lblFromProduct,i,1);
    mainPanel.addComponent(srfFromProduct,i,2,3,1);
    mainPanel.addComponent(lblToProduct,i,5);
    mainPanel.addComponent(srfToProduct,i,6,3,1);
    mainPanel.addComponent(cbAllProducts,i,9,1,1);
    // Finishing method block
    i++;
    mainPanel.addComponent(lblFromFinishingMethod,i,1);
    mainPanel.addComponent(cmbFromFinishingMethod,i,2,3,1);
    mainPanel.addComponent(lblToFinishingMethod,i,5);
    mainPanel.addComponent(cmbToFinishingMethod,i,6,3,1);
    mainPanel.addComponent(cbAllFinishingMethods,i,9,1,1);

    // One line with headers followed by the lines with check boxes.
    //Header block  -  lblShowLevels  |  lblMiscellaneousSelection
    i++;
    // The two lower sections share rows: show-level boxes on the left, miscellaneous boxes on the
    // right, with the language combo directly under its checkbox.
    mainPanel.addFilledComponent(lblShowLevels, i, 1, 5, 1,2);
    mainPanel.addFilledComponent(lblMiscellaneousSelection, i, 6, 4, 1,2);
    // Check box lines -  lblShowLevels  |  lblMiscellaneousSelection
    i++;
    mainPanel.addComponent(cbDepartmentLevel,i, 1, 2, 1);
    mainPanel.addComponent(cbSelections,i, 6, 2, 1);
    i++;
    mainPanel.addComponent(cbDistributionLevel,i, 1, 2, 1);
    mainPanel.addComponent(cbPreview,i, 6, 2, 1);
    i++;
    mainPanel.addComponent(cbProductGroupLevel,i, 1, 2, 1);
    mainPanel.addComponent(cbPagePerCustomer,i, 6, 2, 1);
    i++;
    mainPanel.addComponent(cbSize,i, 1, 2, 1);
    mainPanel.addComponent(cbCustomerLanguage,i, 6, 2, 1);
    i++;
    mainPanel.addComponent(cbShowPackContents,i, 1, 2, 1);
    mainPanel.addComponent(cmbLanguage,i, 6, 2, 1);
    i++;
    mainPanel.addComponent(cbShowModels,i, 1, 2, 1);
    i++;
    mainPanel.addComponent(cbShowGrandTotal,i, 1, 2, 1);

    // lastly populate the fields with default values.
    fillDefaults();
  }

  /**
   * Validates the selections in order and stops at the first problem with an error dialog and
   * false. When everything passes, it turns each range into concrete bounds, using fixed open
   * values where All is ticked or a field is empty. It then starts MyThread and returns true. If
   * creating or starting the thread throws, the error is handled and false is returned.
   */
  @Override
  public boolean actionOk() {
    int minyear = dfMinYear.getIntValue();
    int maxyear = dfMaxYear.getIntValue();
    int minperiod = dfMinPeriod.getIntValue();
    int maxperiod = dfMaxPeriod.getIntValue();

    // A 0 in any of the four period fields is rejected before any range check runs.
    if (minyear == 0) {
      JOptionPane.showMessageDialog(this,res.getString("msgMinimum_Year_should") , res.getString("msgError") , JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if (maxyear == 0) {
      JOptionPane.showMessageDialog(this,res.getString("msgMaximum_Year_should") , res.getString("msgError") , JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if (minperiod == 0) {
      JOptionPane.showMessageDialog(this,res.getString("msgMinimum_period_should") , res.getString("msgError") , JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if (maxperiod == 0) {
      JOptionPane.showMessageDialog(this,res.getString("msgMaximum_period_should") , res.getString("msgError") , JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Range rules: the end may not lie before the start, and the span may not exceed thirteen
    // periods. Example: 2023 period 3 to 2024 period 2 passes (11 + 2 = 13 periods). 2023 period 3
    // to 2024 period 3 is refused below as 14 periods, and an end year two or more after the start
    // is refused outright.
    if (maxyear < minyear){
      JOptionPane.showMessageDialog(this,res.getString("msgMaximum_year_should"), res.getString("msgError") , JOptionPane.ERROR_MESSAGE);
      return false;
    }

    if (maxyear == minyear && minperiod > maxperiod){
      JOptionPane.showMessageDialog(this,res.getString("msgMaximum_period_should1"), res.getString("msgError") , JOptionPane.ERROR_MESSAGE);
      return false;
    }

    if (maxyear > minyear+1){
      JOptionPane.showMessageDialog(this,res.getString("msgMaximum_13_periods"), res.getString("msgError") , JOptionPane.ERROR_MESSAGE);
      return false;
    }

    if (maxyear == minyear+1 && maxperiod >= minperiod){
      JOptionPane.showMessageDialog(this,res.getString("msgMaximum_13_periods"), res.getString("msgError") , JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Periods are four weeks long: period p starts at week (p-1)*4+1, so period 3 starts at week
    // 9. The end week is p*4, so period 2 ends at week 8. Period 13 is the exception and is
    // stretched to week 53, so a year with 53 weeks loses no week.
    int minweek = (minperiod-1) * 4 + 1;
    int maxweek;
    if (maxperiod == 13)
      maxweek = 53;
    else
      maxweek = maxperiod * 4;

    // Only the start year's week count is computed and passed to the report.
    int weeksinyear = ABSUtil.getWeeksInYear(minyear);

    long minCustomerNo;
    long maxCustomerNo;
    // With All unticked, both customer fields must hold a customer; an empty one stops the report
    // with its own message.
    if (!cbAllCustomers.isSelected()) {
      if (srfFromCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this,res.getString("msgMinimum_customer"), res.getString("msgError") , JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

      if (srfToCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this,res.getString("msgMaximum_customer"), res.getString("msgError") , JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

      // A range still equal to the defaults from fillDefaults is sent as 0-999999999, the same
      // bounds used when All is ticked.
      if (minCustomer != null && maxCustomer != null && minCustomerNo == minCustomer.getNumber() && maxCustomerNo == maxCustomer.getNumber()) {
        minCustomerNo = 0L;
        maxCustomerNo = 999999999L;
      }
    }
    else {
      minCustomerNo = 0L;
      maxCustomerNo = 999999999L;
    }

    boolean customerBuFilter;
    // Value 1 gives true; any other value gives false.
    if (btnCustomerBu.getSelectedValue() == 1)
      customerBuFilter = true;
    else
      customerBuFilter = false;


    long minDepartmentCode;
    long maxDepartmentCode;
    // Department and distribution point bounds fall back per side: an empty From becomes 0 and an
    // empty To becomes the top bound, so a half-filled range is still sent. The department top
    // bound is 999999 and the distribution point top bound is 999999999.
    if (!cbAllDepartments.isSelected()) {
      if (cmbFromDepartment.getSelectedItem() != null) {
         minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
      }
      else {
        minDepartmentCode = 0L;
      }
      if (cmbToDepartment.getSelectedItem() != null) {
        maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
      }
      else {
        maxDepartmentCode = 999999L;
      }
    }
    else {
      minDepartmentCode = 0L;
      maxDepartmentCode = 999999L;
    }

    long minDistributionPointNo;
    long maxDistributionPointNo;
    if (!cbAllDistributionPoints.isSelected()) {
      if (cmbFromDistributionPoint.getSelectedItem() != null) {
        // The distribution point bound uses getDistributionPointNumber, while departments use
        // getNumber.
        minDistributionPointNo = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
      }
      else {
        minDistributionPointNo = 0L;
      }
      if (cmbToDistributionPoint.getSelectedItem() != null) {
        maxDistributionPointNo = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
      }
      else {
        maxDistributionPointNo = 999999999L;
      }
    }
    else {
      minDistributionPointNo = 0L;
      maxDistributionPointNo = 999999999L;
    }

    boolean type_Garments;
    boolean type_NonGarments;
    boolean type_Emblems;
    boolean type_Sales;
    boolean type_ResidentialItems;
    if (!cbAllMerchandiseTypes.isSelected()) {
      type_Garments = cbGarments.isSelected();
      type_NonGarments = cbNonGarments.isSelected();
      type_Emblems = cbEmblems.isSelected();
      type_Sales = cbSales.isSelected();
      type_ResidentialItems = cbResidentialItems.isSelected();

      // With All unticked, at least one type must be ticked. This also keeps the type list built
      // in MyThread.run from being empty.
      if (!type_Garments && !type_NonGarments && !type_Emblems && !type_Sales && !type_ResidentialItems){
        JOptionPane.showMessageDialog(this,res.getString("msgMerchandise_type"), res.getString("msgError") , JOptionPane.ERROR_MESSAGE);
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


    String minProductGroup;
    String maxProductGroup;
    // Product group, product and finishing method bounds are codes passed as text. A single space
    // is the lower bound, and a run of Z characters is the upper one: six for groups and finishing
    // methods, twelve for products.
    if (!cbAllProductGroups.isSelected()) {
      if (cmbFromProductGroup.getSelectedItem() != null) {
        minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
      }
      else {
        minProductGroup = " ";
      }
      if (cmbToProductGroup.getSelectedItem() != null) {
        maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
      }
      else {
        maxProductGroup = "ZZZZZZ";
      }
    }
    else {
      minProductGroup = " ";
      maxProductGroup = "ZZZZZZ";
    }

    String minProduct;
    String maxProduct;
    if (!cbAllProducts.isSelected()) {
      if (srfFromProduct.getSelectedProduct() != null) {
        minProduct = srfFromProduct.getSelectedProduct().getCode();
      }
      else {
        minProduct = " ";
      }
      if (srfToProduct.getSelectedProduct() != null) {
        maxProduct = srfToProduct.getSelectedProduct().getCode();
      }
      else {
        maxProduct = "ZZZZZZZZZZZZ";
      }
    }
    else {
      minProduct = " ";
      maxProduct = "ZZZZZZZZZZZZ";
    }

    String minFinishingMethod;
    String maxFinishingMethod;
    // Finishing methods differ from product groups here: an empty combo is an error instead of a
    // fallback to an open bound.
    if (!cbAllFinishingMethods.isSelected()) {
      if (cmbFromFinishingMethod.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,res.getString("msgMinimum_finishing_method"), res.getString("msgError") , JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minFinishingMethod = ((FinishingMethod)cmbFromFinishingMethod.getSelectedItem()).getCode();

      if (cmbToFinishingMethod.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,res.getString("msgMaximum_finishing_method"), res.getString("msgError") , JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxFinishingMethod = ((FinishingMethod)cmbToFinishingMethod.getSelectedItem()).getCode();
    }
    else {
      minFinishingMethod = " ";
      maxFinishingMethod = "ZZZZZZ";
    }


    // The display flags are copied as they are. The department and distribution dependency is kept
    // by the checkbox listeners and is not checked again here.
    boolean showPackContents = cbShowPackContents.isSelected();
    boolean showModels = cbShowModels.isSelected();
    boolean showGrandTotal = cbShowGrandTotal.isSelected();
    boolean departmentLevel = cbDepartmentLevel.isSelected();
    boolean distributionLevel = cbDistributionLevel.isSelected();
    boolean productGroupLevel = cbProductGroupLevel.isSelected();
    boolean size = cbSize.isSelected();
    boolean selections = cbSelections.isSelected();
    boolean PagePerCustomer = cbPagePerCustomer.isSelected();
    boolean preview = cbPreview.isSelected();

    boolean useCustomerLanguage = cbCustomerLanguage.isSelected();
    String languageCode;
    // With the customer language box ticked, a language must be chosen and its code is sent.
    // Otherwise the code follows the same rule as the cbCustomerLanguage listener and is reloaded
    // from the server by ID. If that load throws, the language object from the settings is used
    // unchanged.
    if (cbCustomerLanguage.isSelected()) {
      if (cmbLanguage.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,res.getString("msgLanguage") , res.getString("msgError") , JOptionPane.ERROR_MESSAGE);
        return false;
      }
      languageCode = ((Language)cmbLanguage.getSelectedItem()).getCode();
    }
    else {
      Language language = null;
      if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
        language = ABSSettings.getCurrentLanguage();
      }
      else {
        language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
      }
      try {
        language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
      }
      catch (Exception e) {
      }
      languageCode = language.getCode();

    }
    try {
      // Every value goes to the thread as a plain copy, so the thread reads no Swing component and
      // later changes in the dialog do not affect a running report.
      MyThread sothd = new MyThread(
        minyear, maxyear, minperiod, maxperiod, minweek, maxweek, weeksinyear,
        minCustomerNo, maxCustomerNo, customerBuFilter,
        minDepartmentCode, maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo,
        minProductGroup, maxProductGroup, minProduct, maxProduct,
        departmentLevel, distributionLevel, productGroupLevel, size,
        selections, preview, PagePerCustomer,
        useCustomerLanguage, languageCode,
        type_Garments, type_NonGarments, type_Emblems, type_Sales, type_ResidentialItems,
        minFinishingMethod, maxFinishingMethod,
        showPackContents, showModels, showGrandTotal);
      sothd.start();
      return true;
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
      return false;
    }
  }

  /**
   * Checks if both the from and to contain the same customer. When they are the same, the department selection
   * becomes available and product groups and products are filtered for that customer.
   * Otherwise the department and distribution point selections are disabled.
   */
  public void checkCustomerSelection() {
    // Does nothing while either customer field is empty, so the dependent rows keep their previous
    // state.
    if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) {
      return;
    }
    // Both branches reset departments and distribution points to All. They differ in whether the
    // department All box is enabled and in the product filtering. For one customer, the product
    // groups are reloaded for that customer's ID and both product fields filter on it. The
    // first-to-last group range is reselected only while the group combos are enabled.
    if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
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
      if (cmbFromProductGroup.isEnabled()) {
        cmbFromProductGroup.setSelectedIndex(0);
      cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
      }
    }
    else {
      cbAllDepartments.setSelected(true);
      cbAllDepartments.setEnabled(false);
      setDepartmentSelectionEnabled(false);
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(false);
      setDistributionPointSelectionEnabled(false);

      // Here the groups are reloaded without a customer, and both product fields get -1 instead of
      // a customer ID.
      cmbFromProductGroup.refresh();
      cmbToProductGroup.refresh();
      srfFromProduct.setFilterForCustomer(-1L);
      srfToProduct.setFilterForCustomer(-1L);
    }
  }

  /**
   * The distribution point selection is only available when the from and to department are the same.
   */
  public void checkDepartmentSelection() {
    // Does nothing while either department combo is empty. Both branches tick All and clear the
    // distribution point range; only the enabled state of the All box differs, so the user must
    // untick it to pick points.
    if (cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null) {
      return;
    }

    if (cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem())) {
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(true);
      setDistributionPointSelectionEnabled(false);
    }
    else {
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(false);
      setDistributionPointSelectionEnabled(false);
    }
  }


  /**
   * This Class runs as thread to generate the report.
   * It contains fields for all the values needed on the report, so the user can continue to work
   * in the application while the report is generated.
   * The setParameter names should match the parameter names in the RPT.
   */
  private class MyThread extends Thread {

    /**
     * Plain copies of the values validated in actionOk. The constructor writes them once before
     * start(), and run() only reads them.
     */
    int minyear;
    int maxyear;
    int minperiod;
    int maxperiod;
    int minweek;
    int maxweek;
    int weeksinyear;

    long minCustomerNo;
    long maxCustomerNo;
    boolean customerBuFilter;
    long minDepartmentCode;
    long maxDepartmentCode;
    long minDistributionPointNo;
    long maxDistributionPointNo;
    String minProduct;
    String maxProduct;
    String minProductGroup;
    String maxProductGroup;

    boolean departmentLevel;
    boolean distributionLevel;
    boolean productGroupLevel;
    boolean size;
    boolean selections;
    boolean preview;
    boolean PagePerCustomer;
    boolean useCustomerLanguage;
    String languageCode;

    boolean type_Garments;
    boolean type_NonGarments;
    boolean type_Emblems;
    boolean type_Sales;
    boolean type_ResidentialItems;

    String minFinishingMethod;
    String maxFinishingMethod;

    boolean showPackContents;
    boolean showModels;
    boolean showGrandTotal;


    MyThread(
      int minyear, int maxyear, int minperiod, int maxperiod, int minweek, int maxweek, int weeksinyear,
      long minCustomerNo, long maxCustomerNo, boolean customerBuFilter,
      long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo, long maxDistributionPointNo,
      String minProductGroup, String maxProductGroup, String minProduct, String maxProduct,
      boolean departmentLevel, boolean distributionLevel, boolean productGroupLevel, boolean size,
      boolean selections, boolean preview, boolean PagePerCustomer,
      boolean useCustomerLanguage, String languageCode,
      boolean type_Garments, boolean type_NonGarments, boolean type_Emblems, boolean type_Sales, boolean type_ResidentialItems,
      String minFinishingMethod, String maxFinishingMethod,
      boolean showPackContents, boolean showModels, boolean showGrandTotal
    ) throws RemoteException {
      // A daemon thread does not keep the JVM alive, so exiting the application does not wait for
      // a report still in progress.
      setDaemon(true);

      // Every argument is stored unchanged; the constructor reads nothing from the dialog.
      this.minyear = minyear;
      this.maxyear = maxyear;
      this.minperiod = minperiod;
      this.maxperiod = maxperiod;
      this.minweek = minweek;
      this.maxweek = maxweek;
      this.weeksinyear = weeksinyear;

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

      this.showPackContents = showPackContents;
      this.showModels = showModels;
      this.showGrandTotal = showGrandTotal;
    }

    /**
     * This method gets called to generate the report.
     */
    @Override
    public void run() {
      try {
        // Runs on the worker thread: each value becomes a string parameter, then a report run
        // record is stored and its ID added before printing or preview.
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

        ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
        ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));
        ren.setParameter("{?PARAM_MIN_PERIOD}", String.valueOf(minperiod));
        ren.setParameter("{?PARAM_MAX_PERIOD}", String.valueOf(maxperiod));
        ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));
        ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
        ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(weeksinyear));

        // The plant name and the business unit ID are read from the current settings when the
        // thread runs, not captured in actionOk.
        ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
        ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
        ren.setParameter("{?PARAM_SHOW_SIZE}", String.valueOf(size));
        ren.setParameter("{?PARAM_SHOW_PRODUCTGROUPS}", String.valueOf(productGroupLevel));
        ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(departmentLevel));
        ren.setParameter("{?PARAM_SHOW_DISTRIBUTIONPOINTS}", String.valueOf(distributionLevel));

        ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}", String.valueOf(PagePerCustomer));
        ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(useCustomerLanguage));
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

        // Builds a comma-separated list of type codes: each ticked type appends a comma and its
        // code, and substring(1) drops the leading comma. Example: garments and emblems give
        // ",2,4", which is sent as "2,4". actionOk ensures at least one flag is true, so the
        // string is not empty here.
        String types = "";
        if (type_Garments) {
          types += ",2";
        }
        if (type_NonGarments) {
          types += ",1";
        }
        if (type_Emblems) {
          types += ",4";
        }
        if (type_Sales) {
          types += ",3";
        }
        if (type_ResidentialItems) {
          types += ",5";
        }
        ren.setParameter("{?PARAM_TYPE_OF_MERCHANDISE}", types.substring(1));

        ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", String.valueOf(minFinishingMethod));
        ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", String.valueOf(maxFinishingMethod));

        ren.setParameter("{?PARAM_SHOW_MODELS}", String.valueOf(showModels));
        ren.setParameter("{?PARAM_SHOW_PACK_CONTENTS}", String.valueOf(showPackContents));
        ren.setParameter("{?PARAM_SHOW_GRAND_TOTAL}", String.valueOf(showGrandTotal));

        ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));

        ren.setParameter("{?PARAM_CUSTOMER_BU_FILTER}", String.valueOf(customerBuFilter));

        // The parameter list holds one ReportParam carrying the current business unit's ID.
        // createReportParams returns the ID that is then passed as PARAM_REPORT_RUN_ID.
        ReportParam rp = new ReportParam(0L);
        rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
        ArrayList parameters = new ArrayList();
        parameters.add(rp);
        // If storing the parameters fails, the error is shown and the report is not produced.
        long reportRunID = -1;
        try {
          reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
        }
        catch (Exception e) {
           ExceptionHandler.handle(e);
           return;
        }
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

        // The preview flag copied from cbPreview chooses between print and printPreview on the
        // printing engine.
        if (preview == false) {
           PrintingEngineManager.getInstance().print(ren);
        }
        else {
           PrintingEngineManager.getInstance().printPreview(ren);
        }
      }
      catch(Exception e) {
        // Any other failure while the report is built or printed is handled here, on the worker
        // thread.
        ExceptionHandler.handle(e);
      }
    }
  }
}
