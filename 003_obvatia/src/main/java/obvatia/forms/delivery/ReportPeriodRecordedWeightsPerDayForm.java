/*
 * A Swing dialog that gathers the filters for a report of recorded weights per day and then runs
 * that report in a background thread. The filters are a week range, soil or clean weights, nested
 * customer, department and distribution point ranges, a weighing category range, the report levels
 * to show and a language. initializeMainPanel builds and lays out the widgets and then calls
 * fillDefaults. The "All" checkboxes and range pickers drive each other through the
 * set…SelectionEnabled methods and the two check… methods, so a department range can only be
 * chosen for a single customer and a distribution point range only for a single department.
 * actionOk validates the state and turns it into bounds, using wide fixed bounds when "All" is
 * ticked, and hands them to MyThread, which fills the report parameters and prints or previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.product.WeighingCategory;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.forms.product.WeighingCategoryComboBox;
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Selection dialog for the report of recorded weights per day over a period.
 */
public class ReportPeriodRecordedWeightsPerDayForm extends ABSReportFormSelectionDialog {

  /**
   * Within this class it is only assigned at the start of initializeMainPanel; the constructor's
   * title lookup and the radio group constructors all read it, so it must be loaded before either
   * runs.
   */
  ABSResourceBundle res;    //The application specific resource bundle.
  // Selection panes labels
  JABSFaddingLabel lblWeekSelection, lblWeightSelection, lblCustomerSelection, lblWeighingCategorySelection, lblShowLevelsSelection, lblMiscellaneousSelection;
  // Fixed week selection
  private JLabel lblFromYear;
  private JLabel lblToYear;
  /**
   * Both year spinners accept 1980 to 2099 and must not be empty; fillDefaults puts the year of
   * the chosen weeks into them.
   */
  private JABSSpinField dfFromYear;
  private JABSSpinField dfToYear;
  private JLabel lblFromWeek;
  private JLabel lblToWeek;
  /**
   * Week spinners accept 1 to 53; each is read together with its year spinner, never on its own.
   */
  private JABSSpinField dfFromWeek;
  private JABSSpinField dfToWeek;

  // Customer selection
  private JLabel lblFromCustomer;
  private JLabel lblToCustomer;
  /**
   * From/to customer range; actionOk compares the customers' numbers, and the selected From
   * customer also decides which departments and distribution points can be loaded.
   */
  private JABSCustomerSearchField srfFromCustomer;
  private JABSCustomerSearchField srfToCustomer;
  /**
   * When ticked, the customer fields are cleared and disabled, and actionOk sends the range 0 to
   * 999999999999 instead of the chosen customers.
   */
  private JABSCheckBox cbAllCustomers;
  /**
   * Option 1 restricts the customer search fields to the processed or default BU, option 2 lifts
   * that filter; MyRBChangeListener applies the change.
   */
  private ABSRBBtnGroup btnCustomerBu;

  private JLabel lblFromDepartment;
  private JLabel lblToDepartment;
  private DepartmentComboBox cmbFromDepartment;
  private DepartmentComboBox cmbToDepartment;
  /**
   * Only enabled while the From and To customer are the same customer; otherwise it stays ticked
   * and locked, so departments are not filtered.
   */
  private JABSCheckBox cbAllDepartments;

  private JLabel lblFromDistributionPoint;
  private JLabel lblToDistributionPoint;
  private DistributionPointComboBox cmbFromDistributionPoint;
  private DistributionPointComboBox cmbToDistributionPoint;
  /**
   * Only enabled while the From and To department are the same department, which in turn needs a
   * single customer.
   */
  private JABSCheckBox cbAllDistributionPoints;

  private JLabel lblProductBu;
  /**
   * Its value 1 becomes productBuFilter true in actionOk. Because onlyOneBU is true in
   * initializeMainPanel, its buttons are not placed on the panel and it keeps the value 1 that
   * fillDefaults sets.
   */
  private ABSRBBtnGroup btnProductBu;

  private JLabel lblFromWeighingCategory;
  private JLabel lblToWeighingCategory;
  private WeighingCategoryComboBox cmbFromWeighingCategory;
  private WeighingCategoryComboBox cmbToWeighingCategory;
  private JABSCheckBox cbAllWeighingCategories;

  // level selection
  private JABSCheckBox cbCustomerLevel, cbDepartmentLevel, cbDistributionLevel, cbSelections;

  // weight selection
  private ABSRBBtnGroup btnGroupSoilClean;

  // miscellaneous selection
  private JABSCheckBox cbPreview, cbCustomerLanguage;
  /**
   * Enabled and required only while cbCustomerLanguage is ticked; otherwise it is cleared and
   * actionOk works out the language itself.
   */
  private LanguageComboBox cmbLanguage;

  // minimum/maximum customer for the currently selected customer BU filter
  Customer minCustomer;
  Customer maxCustomer;

  /**
   * The same name is used to look up the workstation print configuration in fillDefaults and to
   * build the ReportEngineNew in MyThread.
   */
  private static final String reportName = "PeriodRecordedWeightsPerDay.rpt";


  /**
   * Creates new panel and initializes.
   *
   * @param f the parent frame
   */
  public ReportPeriodRecordedWeightsPerDayForm(Frame f) throws Exception {
    super(f);
    // res must already be loaded here, so initializeMainPanel has to have run during super(f).
    setTitle(res.getString("titlePeriodRecordedWeightsPerDayReport"));
  }

   /**
   * Thie class represents the radio buttons for customer level filtering
   * selection.
   */
  private class CustomerBuRBBtnGroup extends ABSRBBtnGroupModel {
    CustomerBuRBBtnGroup() {
      optionValues = new int[2];
      optionText = new String[2];
      // Value 1 is the current-BU filter, which actionOk sends as customerBuFilter true; value 2
      // covers all BUs.
      optionValues[0] = 1;
      optionText[0] = res.getString("rbCustomerCurBu");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbCustomerAllBu");
    }
  }

  /**
   * This class represents the radio buttons for product level filtering
   * selection.
   */
  private class ProductBuRBBtnGroup extends ABSRBBtnGroupModel {
    ProductBuRBBtnGroup() {
      optionValues = new int[2];
      optionText = new String[2];
      // Same values and the same customer BU captions as the customer group; value 1 becomes
      // productBuFilter true.
      optionValues[0] = 1;
      optionText[0] = res.getString("rbCustomerCurBu");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbCustomerAllBu");
    }
  }

  /**
   * Fill initial forms from set selection criteria
   */
  private void fillDefaults() {
    //Select the previous week as "to" and the week before as "from"
    Date d2 = new Date(Calendar.getInstance().getTime().getTime());
    // Steps back one week from today to get the "to" week. For example, if today lies in week 10,
    // the "to" week is 9 and the next step back gives a "from" week of 8.
    d2 = ABSUtil.getDatePlusWeeks(d2, -1);

    // Year and week are both taken from the same date through ABSUtil, so each year/week pair
    // belongs together.
    dfToYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
    dfToWeek.setIntValue(ABSUtil.getWeekNumber(d2));

    d2 = ABSUtil.getDatePlusWeeks(d2, -1);

    dfFromYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
    dfFromWeek.setIntValue(ABSUtil.getWeekNumber(d2));

    // preselect the lowest and highest customer
    try {
      minCustomer = (Customer) srfFromCustomer.getMinMaxValue(true);
      maxCustomer = (Customer) srfToCustomer.getMinMaxValue(false);

      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    // The customer range starts active and preset to the lowest..highest customer, so without
    // further input it covers every customer under the BU filter.
    cbAllCustomers.setSelected(false);
    btnCustomerBu.setSelectedValue(1);
    //Select if department key field needs to be locked down
    //This depends on if the minn customer and max customer are the same
    cbAllDepartments.setSelected(true);
    // The department "All" box is unlocked only when the lowest and highest customer are equal,
    // meaning exactly one customer passes the filter, because departments can only be listed for
    // one customer.
    cbAllDepartments.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
    // Clears and disables the department combos while "All" is ticked; the distribution point
    // range is then locked the same way.
    setDepartmentSelectionEnabled(false);
    cbAllDistributionPoints.setSelected(true);
    cbAllDistributionPoints.setEnabled(false);
    setDistributionPointSelectionEnabled(false);
    btnProductBu.setSelectedValue(1);
    // Both category lists are loaded here so that a later enable can preselect the first and last
    // entries.
    cmbFromWeighingCategory.loadDataFromLinkTable();
    cmbToWeighingCategory.loadDataFromLinkTable();
    cbAllWeighingCategories.setSelected(true);
    setWeighingCategorySelectionEnabled(false);
    cbSelections.setSelected(true);
    btnGroupSoilClean.setSelectedValue(1);

    // The configuration is looked up by form key, report name and workstation settings; without
    // one, preview defaults to ticked.
    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
        "ReportPeriodRecordedWeightsPerDay", reportName, ABSSettings.
        getWorkstationSettings());
    cbPreview.setSelected( (fpc != null) ? fpc.isPreview() : true);
    cbCustomerLanguage.setSelected(false);
    // Language starts disabled, optional and empty, matching the unticked customer-language box,
    // so the report language is derived in actionOk.
    cmbLanguage.setNotNull(false);
    cmbLanguage.setSelectedItem(null);
    cmbLanguage.setEnabled(false);
  }

  /**
   * Sets preference text fields enabled/disabled
   *
   * @param enabled shows enables/disables selection fields
   */
  private void setWeighingCategorySelectionEnabled(boolean enabled) {
    // Disabling clears both combos before locking them, so actionOk never sees stale category
    // codes while "All" is ticked.
    if (!enabled) {
      cmbFromWeighingCategory.clearField();
      cmbToWeighingCategory.clearField();
    }
    cmbFromWeighingCategory.setEnabled(enabled);
    cmbToWeighingCategory.setEnabled(enabled);
    // Enabling preselects the first and last entries, so the range starts out covering every
    // loaded category.
    if (enabled) {
      cmbFromWeighingCategory.setSelectedIndex(0);
      cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().
                                             getSize() - 1);
    }
  }

  /**
   * Sets preference text fields enabled/disabled
   *
   * @param enabled shows enables/disables selection fields
   */
  private void setDistributionPointSelectionEnabled(boolean enabled) {
    cmbFromDistributionPoint.setEnabled(enabled);
    cmbToDistributionPoint.setEnabled(enabled);
    // Clearing when disabled keeps the distribution point fields empty while "All" is ticked.
    if (!enabled) {
      cmbFromDistributionPoint.setSelectedItem(null);
      cmbToDistributionPoint.setSelectedItem(null);
    }
    if (enabled) {
      // Without both customers, or below without both departments, the combos are left enabled but
      // unloaded and empty; actionOk then reports the missing bound.
      if ( (srfFromCustomer.getSelectedCustomer() == null) ||
          (srfToCustomer.getSelectedCustomer() == null)) {
        return;
      }
      if ( (cmbFromDepartment.getSelectedItem() == null) ||
          (cmbToDepartment.getSelectedItem() == null)) {
        return;
      }

      // Both combos are loaded from the From customer's number and the From department's number.
      // This only gives the right list because the "All" box is unlocked only when From and To
      // customer and From and To department are equal.
      cmbFromDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().
                                       getNumber(),
                                       ( (Department) cmbFromDepartment.
                                        getSelectedItem()).getNumber());
      cmbFromDistributionPoint.setSelectedIndex(0);
      cmbToDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().
                                     getNumber(),
                                     ( (Department) cmbFromDepartment.
                                      getSelectedItem()).getNumber());
      // The To combo is set to the last entry, so the preset range spans every distribution point
      // of that department.
      cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().
                                              getSize() - 1);
    }
  }

  /**
   * Choose selection mode
   *
   * @param enabled true = enable specific selection field
   */
  private void setCustomerSelectionEnabled(boolean enabled) {
    // Turning the customer range off also forces departments and distribution points back to "All"
    // and locks them, because those ranges depend on a single chosen customer.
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
      // Re-enabling restores the cached lowest and highest customer instead of leaving the fields
      // cleared, then works out again whether the department box may be unlocked.
      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);
      checkCustomerSelection();
    }
  }

  /**
   * Sets preference text fields enabled/disabled
   *
   * @param enabled shows enables/disables selection fields
   */
  private void setDepartmentSelectionEnabled(boolean enabled) {
    // Clearing first means a disabled department range never keeps a value from an earlier
    // customer.
    if (!enabled) {
      cmbFromDepartment.setSelectedItem(null);
      cmbToDepartment.setSelectedItem(null);
    }
    cmbFromDepartment.setEnabled(enabled);
    cmbToDepartment.setEnabled(enabled);
    if (enabled) {
      // Departments are listed per customer, so nothing is loaded until both customer fields hold
      // a customer.
      if ( (srfFromCustomer.getSelectedCustomer() == null) ||
          (srfToCustomer.getSelectedCustomer() == null)) {
        return;
      }
      // Both lists are loaded from the From customer's ID; the caller only unlocks this path when
      // From and To customer are the same.
      cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().
                                getID(), false, true);
      cmbFromDepartment.setSelectedIndex(0);
      cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(),
                              false, true);
      // The To combo's last index is taken from the From combo's model, which holds the same list
      // because both were just loaded for the same customer.
      cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() -
                                       1);
      // If the customer has only one department, first and last are equal, so this call unlocks
      // the distribution point "All" box.
      checkDepartmentSelection();
    }
  }

  /**
   * Reacts to changes of the customer BU filter radio buttons.
   */
  private class MyRBChangeListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      // Only the customer BU group is handled; the product BU group has no listener.
      if (evt.getSource() == btnCustomerBu) {
        switch (btnCustomerBu.getSelectedValue()) {
          case 1:
            srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
            srfToCustomer.setFilterForProcessedOrDefaultBU(true);
            break;
          case 2 :
            srfFromCustomer.setFilterForProcessedOrDefaultBU(false);
            srfToCustomer.setFilterForProcessedOrDefaultBU(false);
            break;
        }
        // determine the minimum/maximum customer again for the new filter
      minCustomer = (Customer) srfFromCustomer.getMinMaxValue(true);
      maxCustomer = (Customer) srfToCustomer.getMinMaxValue(false);
      // The new bounds are written into the fields only when the customer range is active; with
      // "All" ticked the fields stay cleared and the cache is used on re-enable.
      if (!cbAllCustomers.isSelected()){
        srfFromCustomer.setPersistentObject(minCustomer);
        srfToCustomer.setPersistentObject(maxCustomer);
        checkCustomerSelection();
      }

        repaint();
      }
    }
  }

  /**
   * Builds every widget, registers the listeners that link the "All" boxes, ranges and level
   * boxes, places everything in a grid, and then applies the defaults.
   */
  public void initializeMainPanel() throws Exception {

    // Must come first: every caption below, and the radio group constructors, read from this
    // bundle.
    res = ABSResourceBundle.getBundle(
        "ReportPeriodRecordedWeightsPerDayForm_Res");
    // Fixed to true, so the two BU radio button rows are skipped in the layout and their row
    // numbers are not used.
    boolean onlyOneBU = true;

    lblWeekSelection = new JABSFaddingLabel();
    lblWeekSelection.setText(res.getString("lblWeekSelection_Text"));

    lblFromYear = new JLabel();
    lblFromYear.setText(res.getString("lblFromYear_Text"));

    dfFromYear = new JABSSpinField();
    dfFromYear.setMinMaxValues(1980, 2099);
    dfFromYear.setNotNull(true);

    lblToYear = new JLabel();
    lblToYear.setText(res.getString("lblTo"));

    dfToYear = new JABSSpinField();
    dfToYear.setMinMaxValues(1980, 2099);
    dfToYear.setNotNull(true);

    lblFromWeek = new JLabel();
    lblFromWeek.setText(res.getString("lblFromWeek_Text"));

    dfFromWeek = new JABSSpinField();
    dfFromWeek.setMinMaxValues(1, 53);
    dfFromWeek.setNotNull(true);

    lblToWeek = new JLabel();
    lblToWeek.setText(res.getString("lblTo"));

    dfToWeek = new JABSSpinField();
    dfToWeek.setMinMaxValues(1, 53);
    dfToWeek.setNotNull(true);

    // customer selection(level 1)
    lblCustomerSelection = new JABSFaddingLabel();
    lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

    srfFromCustomer = new JABSCustomerSearchField();
    // Both search fields use the same flags, and the processed-or-default BU filter starts on to
    // match the default customer BU option 1.
    srfFromCustomer.setSearchForNotExisting(true);
    srfFromCustomer.setFilterForActive(false);
    srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromCustomer.setNotNull(true);
    // Every change of either customer re-runs checkCustomerSelection, which resets the department
    // and distribution point ranges to "All".
    srfFromCustomer.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          checkCustomerSelection();
        }
      });

    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("lblTo"));

    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setSearchForNotExisting(true);
    srfToCustomer.setFilterForActive(false);
    srfToCustomer.setFilterForProcessedOrDefaultBU(true);
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToCustomer.setNotNull(true);
    srfToCustomer.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          checkCustomerSelection();
        }
      });

    linkFromToField(srfFromCustomer, srfToCustomer);

    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("lblAll")); // NO18N
    // The "All" box works inversely on the range: ticked disables the customer fields, unticked
    // enables and refills them.
    cbAllCustomers.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
      }
    });

    // customer Bu filter buttons(level 1)
    btnCustomerBu = (new CustomerBuRBBtnGroup()).createABSRBBtnGroup();
    btnCustomerBu.addPropertyChangeListener(new MyRBChangeListener());

    // department selection (level 2)
    lblFromDepartment = new JLabel();
    lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));

    cmbFromDepartment = DepartmentComboBox.createComboBox();
    cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromDepartment.setNotNull(true);
    // A change of either department re-runs checkDepartmentSelection, which decides whether the
    // distribution point "All" box may be unlocked.
    cmbFromDepartment.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          checkDepartmentSelection();
        }
      });

    lblToDepartment = new JLabel();
    lblToDepartment.setText(res.getString("lblTo"));

    cmbToDepartment = DepartmentComboBox.createComboBox();
    cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToDepartment.setNotNull(true);
    cmbToDepartment.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkDepartmentSelection();
      }
    });
    linkFromToField(cmbFromDepartment, cmbToDepartment);

    cbAllDepartments = new JABSCheckBox();
    cbAllDepartments.setText(res.getString("lblAll")); // NO18N
    cbAllDepartments.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
      }
    });

    // distribution point selection(level 3)
    lblFromDistributionPoint = new JLabel();
    lblFromDistributionPoint.setText(res.getString(
        "lblFromDistributionPoint_Text"));

    // The distribution point combos have no action listener, since nothing further down depends on
    // them.
    cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
    cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromDistributionPoint.setNotNull(true);

    lblToDistributionPoint = new JLabel();
    lblToDistributionPoint.setText(res.getString("lblTo"));

    cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
    cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToDistributionPoint.setNotNull(true);
    linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);

    cbAllDistributionPoints = new JABSCheckBox();
    cbAllDistributionPoints.setText(res.getString("lblAll")); // NO18N
    cbAllDistributionPoints.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setDistributionPointSelectionEnabled(!cbAllDistributionPoints.
                                             isSelected());
      }
    });

    // product bu filter buttons(level 1)
    lblProductBu = new JLabel();
    lblProductBu.setText(res.getString("lblProductBu"));
    btnProductBu = (new ProductBuRBBtnGroup()).createABSRBBtnGroup();

    // weighing category selection(level 1)
    lblWeighingCategorySelection = new JABSFaddingLabel();
    lblWeighingCategorySelection.setText(res.getString(
        "lblWeighingCategorySelection_Text"));

    lblFromWeighingCategory = new JLabel();
    lblFromWeighingCategory.setText(res.getString(
        "lblFromWeighingCategory_Text"));

    cmbFromWeighingCategory = WeighingCategoryComboBox.createComboBox();
    cmbFromWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromWeighingCategory.setNotNull(true);

    lblToWeighingCategory = new JLabel();
    lblToWeighingCategory.setText(res.getString("lblTo"));

    cmbToWeighingCategory = WeighingCategoryComboBox.createComboBox();
    cmbToWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToWeighingCategory.setNotNull(true);
    linkFromToField(cmbFromWeighingCategory,cmbToWeighingCategory);

    cbAllWeighingCategories = new JABSCheckBox();
    cbAllWeighingCategories.setText(res.getString("lblAll")); // NO18N
    cbAllWeighingCategories.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setWeighingCategorySelectionEnabled(!cbAllWeighingCategories.
                                            isSelected());
      }
    });

    // weight selection(level 1)
    lblWeightSelection = new JABSFaddingLabel();
    lblWeightSelection.setText(res.getString("lblWeightSelection_Text"));

    // SoilCleanRBBtnGroup reads res in its constructor, so this too must come after the bundle is
    // loaded.
    btnGroupSoilClean = (new SoilCleanRBBtnGroup()).createABSRBBtnGroup();

    // select levels (level 1)
    lblShowLevelsSelection = new JABSFaddingLabel();
    lblShowLevelsSelection.setText(res.getString("lblShowLevelsSelection_Text")); // NO18N

    cbCustomerLevel = new JABSCheckBox();
    cbCustomerLevel.setText(res.getString("cbCustomerLevel_Text")); // NO18N
    cbCustomerLevel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Unticking the customer level also unticks the two lower levels, keeping the chain
        // distribution ⇒ department ⇒ customer.
        if (!cbCustomerLevel.isSelected()) {
          cbDepartmentLevel.setSelected(false);
          cbDistributionLevel.setSelected(false);
        }
      }
    });

    cbDepartmentLevel = new JABSCheckBox();
    cbDepartmentLevel.setText(res.getString("cbDepartmentLevel_Text")); // NO18N
    cbDepartmentLevel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Ticking the department level forces the customer level on; unticking it drops the
        // distribution level.
        if (cbDepartmentLevel.isSelected()) {
          cbCustomerLevel.setSelected(true);
        }
        else {
          cbDistributionLevel.setSelected(false);
        }
      }
    });

    cbDistributionLevel = new JABSCheckBox();
    cbDistributionLevel.setText(res.getString("cbDistributionLevel_Text")); // NO18N
    cbDistributionLevel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Ticking the distribution level forces both higher levels on; unticking it leaves them as
        // they are.
        if (cbDistributionLevel.isSelected()) {
          cbDepartmentLevel.setSelected(true);
          cbCustomerLevel.setSelected(true);
        }
      }
    });

    // miscellaneous selection (level 1)
    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text")); // NO18N

    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text")); // NO18N

    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text")); // NO18N

    cbCustomerLanguage = new JABSCheckBox();
    cbCustomerLanguage.setText(res.getString("cbCustomerLanguage_Text")); // NO18N
    cbCustomerLanguage.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Ticking loads every language with an empty SelectionCriteria and preselects the user's
        // current language if it translates descriptions, otherwise the plant language of the
        // current business unit. These are the same rules actionOk uses when the box is unticked.
        if (cbCustomerLanguage.isSelected()) {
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
        else {
          cmbLanguage.setNotNull(false);
          cmbLanguage.setSelectedItem(null);
          cmbLanguage.setEnabled(false);
        }
      }
    });

    // Created after the listener above refers to it; this works because the listener only runs on
    // a later click.
    cmbLanguage = LanguageComboBox.createComboBox();
    cmbLanguage.setNotNull(false);
    cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    mainPanel = new ABSGridBagPanel();

    // week selection panel
    int i = 1;
    // i counts grid rows. The week and weight headers share row 1, and the soil and clean radio
    // buttons sit in column 6 of the next two rows, beside the year and week spinners.
    mainPanel.addFilledComponent(lblWeekSelection, i, 1, 5, 1,
                                 2);

    mainPanel.addFilledComponent(lblWeightSelection, i, 6, 4, 1,
                                 2);

    i++;

    mainPanel.addComponent(lblFromYear, i, 1);
    mainPanel.addComponent(dfFromYear, i, 2, 1, 1);
    mainPanel.addComponent(lblToYear, i, 3);
    mainPanel.addComponent(dfToYear, i, 4, 1, 1);
    // soil selection
    mainPanel.addComponent(btnGroupSoilClean.getRBButton(1), i, 6);

    i++;

    mainPanel.addComponent(lblFromWeek, i, 1);
    mainPanel.addComponent(dfFromWeek, i, 2, 1, 1);
    mainPanel.addComponent(lblToWeek, i, 3, 1, 1);
    mainPanel.addComponent(dfToWeek, i, 4, 1, 1);
    mainPanel.addComponent(btnGroupSoilClean.getRBButton(2), i, 6);

    i++;

    mainPanel.addFilledComponent(lblCustomerSelection, i, 1, 9, 1,
                                 2);

    // With onlyOneBU true this block is skipped and i is not advanced, so the customer fields
    // directly follow the header row.
    if (!onlyOneBU) {
      i++;
      mainPanel.addComponent(btnCustomerBu.getRBButton(1), i, 2, 3, 1);
      mainPanel.addComponent(btnCustomerBu.getRBButton(2), i, 6, 3, 1);
    }

    i++;

    //customer selection
    mainPanel.addComponent(lblFromCustomer, i, 1);
    mainPanel.addComponent(srfFromCustomer, i, 2, 3, 1);
    mainPanel.addComponent(lblToCustomer, i, 5);
    mainPanel.addComponent(srfToCustomer, i, 6, 3, 1);
    mainPanel.addComponent(cbAllCustomers, i, 9, 1, 1);

    i++;

    mainPanel.addComponent(lblFromDepartment, i, 1);
    mainPanel.addComponent(cmbFromDepartment, i, 2, 3, 1);
    mainPanel.addComponent(lblToDepartment, i, 5);
    mainPanel.addComponent(cmbToDepartment, i, 6, 3, 1);
    mainPanel.addComponent(cbAllDepartments, i, 9, 1, 1);

    i++;

    mainPanel.addComponent(lblFromDistributionPoint, i, 1);
    mainPanel.addComponent(cmbFromDistributionPoint, i, 2, 3, 1);
    mainPanel.addComponent(lblToDistributionPoint, i, 5);
    mainPanel.addComponent(cmbToDistributionPoint, i, 6, 3, 1);
    mainPanel.addComponent(cbAllDistributionPoints, i, 9, 1, 1);

    i++;

    mainPanel.addFilledComponent(lblWeighingCategorySelection, i, 1, 8, 1,
                                 2);
    if (!onlyOneBU) {
      i++;
      mainPanel.addComponent(btnProductBu.getRBButton(1), i, 2, 3, 1);
      mainPanel.addComponent(btnProductBu.getRBButton(2), i, 6, 3, 1);
    }

    i++;

    mainPanel.addComponent(lblFromWeighingCategory, i, 1);
    mainPanel.addComponent(cmbFromWeighingCategory, i, 2, 3, 1);
    mainPanel.addComponent(lblToWeighingCategory, i, 5);
    mainPanel.addComponent(cmbToWeighingCategory, i, 6, 3, 1);
    mainPanel.addComponent(cbAllWeighingCategories, i, 9, 1, 1);

    i++;

    mainPanel.addFilledComponent(lblShowLevelsSelection, i, 1, 5, 1,
                                 2);
    mainPanel.addFilledComponent(lblMiscellaneousSelection, i, 6, 4, 1,
                                 2);

    i++;

    // Levels fill the left side and the miscellaneous options column 6 of the same rows; the
    // language combo gets its own row below the customer-language box.
    mainPanel.addComponent(cbCustomerLevel, i, 1,4,1);
    mainPanel.addComponent(cbSelections, i, 6, 2, 1);

    i++;
    mainPanel.addComponent(cbDepartmentLevel,i,1,2,1);
    mainPanel.addComponent(cbPreview, i, 6, 2, 1);

    i++;
    mainPanel.addComponent(cbDistributionLevel,i,1,2,1);
    mainPanel.addComponent(cbCustomerLanguage, i, 6, 2, 1);
    i++;
    mainPanel.addComponent(cmbLanguage,i,6,2,1);

  // Runs last because it writes into every widget created above.
  fillDefaults();
}

/**
 * Checks the fields in screen order and stops at the first error with a message and false. If all
 * checks pass, it converts the selection into bounds and flags, starts the report thread and
 * returns true without waiting for the report.
 */
public boolean actionOk() {

  int minyear = dfFromYear.getIntValue();

  // A spinner value of 0 is treated as a missing year.
  if (minyear == 0) {
    JOptionPane.showMessageDialog(this, res.getString("msgMinYear"),
                                  res.getString("msgError"),
                                  JOptionPane.ERROR_MESSAGE);
    return false;
  }

  int maxyear = dfToYear.getIntValue();

  if (maxyear == 0) {
    JOptionPane.showMessageDialog(this, res.getString("msgMaxYear"),
                                  res.getString("msgError"),
                                  JOptionPane.ERROR_MESSAGE);
    return false;
  }
  // Only the years are compared here; the week order is checked further down.
  if (minyear > maxyear) {
    JOptionPane.showMessageDialog(this, res.getString("msgMaxYear1"),
                                  res.getString("msgError"),
                                  JOptionPane.ERROR_MESSAGE);
    return false;
  }

  // week
  int minweek = dfFromWeek.getIntValue();

  if (minweek == 0) {
    JOptionPane.showMessageDialog(this, res.getString("msgMinWeek"),
                                  res.getString("msgError"),
                                  JOptionPane.ERROR_MESSAGE);
    return false;
  }

  int maxweek = dfToWeek.getIntValue();

  if (maxweek == 0) {
    JOptionPane.showMessageDialog(this, res.getString("msgMaxWeek"),
                                  res.getString("msgError"),
                                  JOptionPane.ERROR_MESSAGE);
    return false;
  }
  // The week order matters only inside one year. For example, year 2020 week 50 to 2021 week 2
  // passes, while week 5 to week 3 of the same year is rejected.
  if ( (minyear == maxyear) && (minweek > maxweek)) {
    JOptionPane.showMessageDialog(this, res.getString("msgMaxWeek1"),
                                  res.getString("msgError"),
                                  JOptionPane.ERROR_MESSAGE);
    return false;
  }

  // Customer
  long minCustomerNo;
  long maxCustomerNo;

  // Customers are compared by number, not by their order in the search field.
  if (!cbAllCustomers.isSelected()) {
    if (srfFromCustomer.getSelectedCustomer() == null) {
      JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

    if (srfToCustomer.getSelectedCustomer() == null) {
      JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
    if (minCustomerNo > maxCustomerNo) {
      JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }
  else {
    // With "All" ticked the customer range becomes 0 to 999999999999, so the report is not limited
    // by customer number.
    minCustomerNo = 0;
    maxCustomerNo = 999999999999L;
  }

  // filter on customer BU
  boolean customerBuFilter = (btnCustomerBu.getSelectedValue() == 1) ? true :
      false;

  //Department
  long minDepartmentCode;
  long maxDepartmentCode;

  // Department bounds come from Department.getNumber; with "All" ticked the range becomes 0 to
  // 999999.
  if (!cbAllDepartments.isSelected()) {
    if (cmbFromDepartment.getSelectedItem() == null) {
      JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    minDepartmentCode = ( (Department) cmbFromDepartment.getSelectedItem()).
        getNumber();

    if (cmbToDepartment.getSelectedItem() == null) {
      JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    maxDepartmentCode = ( (Department) cmbToDepartment.getSelectedItem()).
        getNumber();
    if (minDepartmentCode > maxDepartmentCode) {
      JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment1"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }
  else {
    minDepartmentCode = 0;
    maxDepartmentCode = 999999L;
  }

  //DistribitutionPoint
  long minDistributionPointNo;
  long maxDistributionPointNo;

  // Distribution point bounds come from getDistributionPointNumber; with "All" ticked the range
  // becomes 0 to 999999999.
  if (!cbAllDistributionPoints.isSelected()) {
    if (cmbFromDistributionPoint.getSelectedItem() == null) {
      JOptionPane.showMessageDialog(this, res.getString("msgMinDistribPoint"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    minDistributionPointNo = ( (DistributionPoint) cmbFromDistributionPoint.
                              getSelectedItem()).getDistributionPointNumber();

    if (cmbToDistributionPoint.getSelectedItem() == null) {
      JOptionPane.showMessageDialog(this, res.getString("msgMaxDistribPoint"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    maxDistributionPointNo = ( (DistributionPoint) cmbToDistributionPoint.
                              getSelectedItem()).getDistributionPointNumber();

    if (minDistributionPointNo > maxDistributionPointNo) {
      JOptionPane.showMessageDialog(this, res.getString("msgMaxDistribPoint1"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }
  else {
    minDistributionPointNo = 0;
    maxDistributionPointNo = 999999999;
  }

  // filter on product BU
  boolean productBuFilter = (btnProductBu.getSelectedValue() == 1) ? true :false;

  // Weighing Category
  String minWeighingCategory;
  String maxWeighingCategory;

  // Category codes are strings, so the check below uses String.compareTo and lexicographic order.
  // For example, "AZ" to "B" passes, but "B" to "AZ" is rejected.
  if (!cbAllWeighingCategories.isSelected()) {
    if (cmbFromWeighingCategory.getSelectedItem() == null) {
      JOptionPane.showMessageDialog(this, res.getString("msgMinWeighing"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    minWeighingCategory = ( (WeighingCategory) cmbFromWeighingCategory.
                           getSelectedItem()).getCode();

    if (cmbToWeighingCategory.getSelectedItem() == null) {
      JOptionPane.showMessageDialog(this, res.getString("msgMaxWeighing"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    maxWeighingCategory = ( (WeighingCategory) cmbToWeighingCategory.
                           getSelectedItem()).getCode();

    if (minWeighingCategory.compareTo(maxWeighingCategory) > 0) {
      JOptionPane.showMessageDialog(this, res.getString("msgMaxWeighing1"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }
  else {
    // With "All" ticked the bounds become a single space and "ZZZZZZ", which are sent to the
    // report as they are.
    minWeighingCategory = " ";
    maxWeighingCategory = "ZZZZZZ";
  }

  // levels
  boolean customerLevel = cbCustomerLevel.isSelected();
  // The level flags are read as they are; the checkbox listeners have already kept them in the
  // chain order.
  boolean departmentLevel = cbDepartmentLevel.isSelected();
  boolean distributionLevel = cbDistributionLevel.isSelected();

  // Miscellaneous
  boolean selections = cbSelections.isSelected();
  // Option 1 of the soil/clean group means soil, so soil is true only when value 1 is selected.
  boolean soil = (btnGroupSoilClean.getSelectedValue() == 1) ? true : false;
  boolean preview = cbPreview.isSelected();
  boolean useCustomerLanguage = cbCustomerLanguage.isSelected();
  String languageCode;
  // The language code comes from the combo when customer language is on. Otherwise it comes from
  // the current language, or from the plant language if the current one does not translate
  // descriptions.
  if (cbCustomerLanguage.isSelected()) {
    if (cmbLanguage.getSelectedItem() == null) {
      JOptionPane.showMessageDialog(this, res.getString("msgLanguage"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    languageCode = ((Language) cmbLanguage.getSelectedItem()).getCode();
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
      // The language is reloaded through the customer manager before its code is read. If the
      // reload fails, the exception is ignored and the code of the object already held is used.
      language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
    }
    catch (Exception e) {
    }
    languageCode = language.getCode();
  }


  try {
    // All values are copied into the thread, so later edits in the dialog do not affect a report
    // that is already running.
    new MyThread(minyear,
                 maxyear,
                 minweek,
                 maxweek,
                 minCustomerNo,
                 maxCustomerNo,
                 customerBuFilter,
                 minDepartmentCode,
                 maxDepartmentCode,
                 minDistributionPointNo,
                 maxDistributionPointNo,
                 productBuFilter,
                 minWeighingCategory,
                 maxWeighingCategory,
                 customerLevel,
                 departmentLevel,
                 distributionLevel,
                 selections,
                 soil,
                 preview,
                 useCustomerLanguage,
                 languageCode).start();

    // Returns true once the thread has started; errors while building or printing the report are
    // shown by MyThread and do not change this result.
    return true;
  }
  catch (Exception e) {
    ExceptionHandler.handle(e);
    return false;
  }
}

  /**
   * Modify selection mode for department and distribution point depending
   * on the selected customers
   */
  public void checkCustomerSelection() {
    // Nothing changes until both customers are chosen, so half-finished input leaves the current
    // department and distribution state as it is.
    if ( (srfFromCustomer.getSelectedCustomer() == null) ||
        (srfToCustomer.getSelectedCustomer() == null)) {
      return;
    }
    // Both branches reset departments and distribution points to "All" and lock the distribution
    // box; they differ only in unlocking the department box when From and To are the same
    // customer.
    if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.
        getSelectedCustomer())) {
      cbAllDepartments.setSelected(true);
      cbAllDepartments.setEnabled(true);
      setDepartmentSelectionEnabled(false);
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(false);
      setDistributionPointSelectionEnabled(false);
    }
    else {
      cbAllDepartments.setSelected(true);
      cbAllDepartments.setEnabled(false);
      setDepartmentSelectionEnabled(false);
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(false);
      setDistributionPointSelectionEnabled(false);
    }
  }

   /**
    * Modify selection mode for department number
    */
   public void checkDepartmentSelection() {
     if ( (cmbFromDepartment.getSelectedItem() == null) ||
         (cmbToDepartment.getSelectedItem() == null)) {
       return;
     }
     // The same pattern one level down: a single department unlocks the distribution point "All"
     // box, and a real range keeps it locked.
     if (cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.
         getSelectedItem())) {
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
   * This class represents the radio buttons for soil or clean weights
   * selection.
   */
  private class SoilCleanRBBtnGroup extends ABSRBBtnGroupModel {
    SoilCleanRBBtnGroup() {
      optionValues = new int[2];
      optionText = new String[2];
      // Value 1 is soil and value 2 is clean; actionOk maps value 1 to soil true.
      optionValues[0] = 1;
      optionText[0] = res.getString("rbSoil_Weights");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbClean_Weights");
    }
  }

   //Let's do the work in a separate thread.

   private class MyThread extends Thread {
     /**
      * These fields hold the values actionOk validated, so run() does not touch the dialog's
      * widgets.
      */
     int minyear, maxyear, minweek, maxweek;
     long minCustomerNo, maxCustomerNo;
     boolean customerBuFilter;
     long minDepartmentCode, maxDepartmentCode;
     long minDistributionPointNo, maxDistributionPointNo;
     boolean productBuFilter;
     String minWeighingCategory, maxWeighingCategory;
     boolean customerLevel, departmentLevel, distributionLevel;
     boolean selections, soil, preview, useCustomerLanguage;
     String languageCode;

     MyThread(int minyear, int maxyear, int minweek, int maxweek,
              long minCustomerNo, long maxCustomerNo,
              boolean customerBuFilter, long minDepartmentCode,
              long maxDepartmentCode, long minDistributionPointNo,
              long maxDistributionPointNo, boolean productBuFilter,
              String
              minWeighingCategory, String maxWeighingCategory,
              boolean customerLevel,
              boolean departmentLevel, boolean distributionLevel,
              boolean selections, boolean soil, boolean preview,
              boolean useCustomerLanguage, String languageCode) throws
         RemoteException {
       // As a daemon thread it does not keep the JVM alive on its own if the application exits
       // while a report is running.
       setDaemon(true);
       this.minyear = minyear;
       this.maxyear = maxyear;
       this.minweek = minweek;
       this.maxweek = maxweek;
       this.minCustomerNo = minCustomerNo;
       this.maxCustomerNo = maxCustomerNo;
       this.customerBuFilter = customerBuFilter;
       this.minDepartmentCode = minDepartmentCode;
       this.maxDepartmentCode = maxDepartmentCode;
       this.minDistributionPointNo = minDistributionPointNo;
       this.maxDistributionPointNo = maxDistributionPointNo;
       this.productBuFilter = productBuFilter;
       this.minWeighingCategory = minWeighingCategory;
       this.maxWeighingCategory = maxWeighingCategory;
       this.customerLevel = customerLevel;
       this.departmentLevel = departmentLevel;
       this.distributionLevel = distributionLevel;
       this.selections = selections;
       this.soil = soil;
       this.preview = preview;
       this.useCustomerLanguage = useCustomerLanguage;
       this.languageCode = languageCode;
     }

     /**
      * Fills every report parameter as a string, stores a ReportParam row to get a run ID, and
      * then prints or previews. Any failure is passed to ExceptionHandler, because no caller is
      * waiting for this thread.
      */
     public void run() {
    try {
      ReportEngineNew ren = new ReportEngineNew(
          reportName);
      // The numeric bounds, including the wide fixed bounds used for "All", are sent as decimal
      // strings.
      ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
      ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
      ren.setParameter("{?PARAM_MIN_DEPARTMENT}",
                       String.valueOf(minDepartmentCode));
      ren.setParameter("{?PARAM_MAX_DEPARTMENT}",
                       String.valueOf(maxDepartmentCode));
      ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}",
                       String.valueOf(minDistributionPointNo));
      ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}",
                       String.valueOf(maxDistributionPointNo));
      ren.setParameter("{?PARAM_MIN_WEIGHINGCATEGORY}", minWeighingCategory);
      ren.setParameter("{?PARAM_MAX_WEIGHINGCATEGORY}", maxWeighingCategory);
      ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
      ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));
      ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));
      ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
      // The plant name and business unit ID are read from ABSSettings when the thread runs, not
      // when OK was pressed.
      ren.setParameter("{?PARAM_PLANT}",
                       ABSSettings.getCurrentBusinessUnit().getPlant().getName());
      ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
      ren.setParameter("{?PARAM_SHOW_CUSTOMERS}", String.valueOf(customerLevel));
      ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}",
                       String.valueOf(departmentLevel));
      ren.setParameter("{?PARAM_SHOW_DISTRIBUTIONPOINTS}",
                       String.valueOf(distributionLevel));
      ren.setParameter("{?PARAM_SOIL}", String.valueOf(soil));
      ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(useCustomerLanguage));
      // String.valueOf turns a null language code into the text "null" instead of failing.
      ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
      ren.setParameter("{?PARAM_BUSINESSUNIT_ID}",
                       String.valueOf(ABSSettings.getCurrentBusinessUnit().
                                      getID()));
      ren.setParameter("{?PARAM_CUSTOMER_BU_FILTER}",
                       String.valueOf(customerBuFilter));
      ren.setParameter("{?PARAM_PRODUCT_BU_FILTER}",
                       String.valueOf(productBuFilter));
      // A single ReportParam holding the current business unit ID in its Number9 value is stored
      // through the application access manager.
      ReportParam rp = new ReportParam(0L);
      rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
      ArrayList parameters = new ArrayList();
      parameters.add(rp);
      // If storing the parameters fails, the error is shown and the report is not run.
      long reportRunID = -1;
      try {
        reportRunID = ProxyAppServer.getInstance().
                      getApplicationAccessMgr().createReportParams(parameters);
      }
      catch (Exception e) {
        ExceptionHandler.handle(e);
        return;
      }

      // The ID returned by createReportParams ties this report run to the parameter row stored
      // above.
      ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

      // The preview flag comes from cbPreview, which fillDefaults seeds from the workstation print
      // configuration.
      if (!preview) {
        PrintingEngineManager.getInstance().print(ren);
      }
      else {
        PrintingEngineManager.getInstance().printPreview(ren);
      }
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
  }
}


}
