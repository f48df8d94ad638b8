/*
 * Collects a reporting period of at most twelve months and ranges for customer, department,
 * distribution point, merchandise type, product group, product and finishing method, then runs the
 * YearReportDeliveredProductsMonth.rpt report with them. initializeMainPanel loads the resource
 * bundle, builds every widget and wires listeners so that enabling cascades from customers to
 * departments to distribution points. It ends by calling fillDefaults. actionOk checks the inputs
 * and turns each "all" choice or empty field into wide sentinel bounds. It then passes the whole
 * snapshot to a MyThread. That thread sets each value as a report parameter, registers a
 * report-run record on the application server and then prints or previews the report.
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
import obvatia.forms.customer.MonthComboBox;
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
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The dialog base class supplies mainPanel, linkFromToField and the OK handling; this subclass
 * fills mainPanel in initializeMainPanel and answers OK through actionOk, where returning false
 * leaves the report unstarted.
 */
public class YearReportDeliveredProductsMonthForm
    extends ABSReportFormSelectionDialog
{

        /**
         * Assigned as the first step of initializeMainPanel from the
         * "YearReportDeliveredProductsMonthForm_Res" bundle; every label, option text and error
         * message reads from it, so any res.getString call must run after that assignment.
         */
        ABSResourceBundle res;
    /**
     * The fading labels are section headings; each is laid out across the full nine-column width,
     * or across half of it for the two headings that share a row.
     */
    JABSFaddingLabel lblMonthSelection;

    JABSFaddingLabel lblCustomerSelection;
    JABSFaddingLabel lblProductSelections;
    JABSFaddingLabel lblShowLevels;

    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblFromYear;
    /**
     * Both year spinners accept 1980 to 2099 and start on the current year; actionOk rejects a
     * zero value and limits the spread to one calendar year.
     */
    private JABSSpinField dfMinYear;
    private JLabel lblTo_TextYear;
    private JABSSpinField dfMaxYear;
    private JLabel lblFromMonth;
    private JLabel lblTo_TextMonth;
    /**
     * Month combos start on the current month; actionOk reads them through getSelectedABSMonth,
     * rejects 0 and compares the two months with the years to cap the span at twelve months.
     */
    private MonthComboBox cmbMinMonth;
    private MonthComboBox cmbMaxMonth;

    /**
     * Option 1 is selected in fillDefaults and actionOk turns option 1 into customerBuFilter =
     * true; with onlyOneBU set to true the two radio buttons are not added to the panel, so the
     * default selection is the value actionOk reads.
     */
    private ABSRBBtnGroup btnCustomerBu;
    private JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblTo_TextCustomer;
    private JABSCustomerSearchField srfToCustomer;
    /**
     * Starts unticked, so a customer range is active by default; toggling it calls
     * setCustomerSelectionEnabled with the opposite state.
     */
    private JABSCheckBox cbAllCustomers;
    private JLabel lblFromDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private JLabel lblTo_TextDepartment;
    private DepartmentComboBox cmbToDepartment;
    /**
     * Stays disabled unless both customer fields hold the same customer, because the department
     * list is loaded for a single customer.
     */
    private JABSCheckBox cbAllDepartments;

    private JLabel lblFromDistributionPoint;
    private DistributionPointComboBox cmbFromDistributionPoint;
    private JLabel lblTo_TextDistributionPoint;
    private DistributionPointComboBox cmbToDistributionPoint;
    /**
     * Enabled only by checkDepartmentSelection when both department combos hold the same
     * department, since the distribution point list is loaded for one customer and one department.
     */
    private JABSCheckBox cbAllDistributionPoints;

    private JLabel lblTypeOfMerchandise;
    private JABSCheckBox cbGarments;
    private JABSCheckBox cbNonGarments;
    private JABSCheckBox cbEmblems;
    private JABSCheckBox cbSales;
    private JABSCheckBox cbResidentialItems;
    /**
     * When ticked, actionOk sends all five merchandise types; when unticked, the five boxes above
     * decide and at least one must be ticked.
     */
    private JABSCheckBox cbAllMerchandiseTypes;

    private JLabel lblFromProductGroup;
    private JLabel lblTo_TextProductGroup;
    private ProductGroupComboBox cmbFromProductGroup;
    private ProductGroupComboBox cmbToProductGroup;
    private JABSCheckBox cbAllProductGroups;

    private JLabel lblFromProduct;
    private JLabel lblTo_TextProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;

    private JLabel lblFromFinishingMethod;
    private JLabel lblTo_TextFinishingMethod;
    private FinishingMethodComboBox cmbFromFinishingMethod;
    private FinishingMethodComboBox cmbToFinishingMethod;
    private JABSCheckBox cbAllFinishingMethods;

    /**
     * The listeners in initializeMainPanel keep cbDistributionLevel from being ticked while
     * cbDepartmentLevel is unticked.
     */
    private JABSCheckBox cbDepartmentLevel;
    private JABSCheckBox cbDistributionLevel;
    private JABSCheckBox cbProductGroupLevel;
    private JABSCheckBox cbSize;
    private JABSCheckBox cbShowPackContents;
    private JABSCheckBox cbShowModels;
    private JABSCheckBox cbShowGrandTotal;

    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPagePerCustomer;
    private JABSCheckBox cbPreview;
    private JABSCheckBox cbCustomerLanguage;
    private LanguageComboBox cmbLanguage;

    /**
     * Customers returned by the two search fields' getMinMaxValue calls in fillDefaults.
     * setCustomerSelectionEnabled restores them when "all customers" is unticked, and actionOk
     * uses them to spot an unchanged full range. They stay null if that lookup throws.
     */
    Customer minCustomer;
    Customer maxCustomer;

    /**
     * Used both as the key for the saved print configuration in fillDefaults and as the report
     * file opened by ReportEngineNew in MyThread.
     */
    private static final String reportName = "YearReportDeliveredProductsMonth.rpt";

    /**
     * Creates the dialog on the given parent frame; any exception from the base class setup
     * propagates to the caller.
     */
    public YearReportDeliveredProductsMonthForm(Frame f)
            throws Exception
    {
        super(f);
        // Reads res after super(f) returns, so res must already hold the bundle by then or this
        // lookup fails.
        setTitle(res.getString("titleYear_Report_Delivered_Month"));
    }

       /**
        * Ticks all five merchandise type boxes whatever the argument, then enables or disables
        * them together; unticking "all" therefore starts with every type selected, and the user
        * removes the ones not wanted.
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
     * Two-option radio group model: value 1 uses the rbCustomerCurBu text and value 2 the
     * rbCustomerAllBu text; the arrays are sized exactly to these two entries.
     */
    private class CustomerBuRBBtnGroup
        extends ABSRBBtnGroupModel
    {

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
      * Puts every control into its starting state. The customer fields are filled first because
      * the department "all" box is enabled only when minCustomer equals maxCustomer, and each
      * later block clears and disables its own range before the print settings are applied.
      */
     private void fillDefaults() {
        // Both ends start on the current year, so the default period is a single month of the
        // current year.
        dfMinYear.setIntValue(ABSUtil.getYearNumber(Calendar.getInstance().getTime()));
        dfMaxYear.setIntValue(ABSUtil.getYearNumber(Calendar.getInstance().getTime()));

        // The month number is reduced by one to give a zero-based combo index; for the fifth
        // month, index 4 is selected in both combos.
        cmbMinMonth.setSelectedIndex(ABSUtil.getMonthNumber(Calendar.getInstance().getTime()) -1);
        cmbMaxMonth.setSelectedIndex(ABSUtil.getMonthNumber(Calendar.getInstance().getTime()) -1);

        btnCustomerBu.setSelectedValue(1);
        try {
            // If either lookup throws, the error is shown by ExceptionHandler and the code below
            // still runs with whatever minCustomer and maxCustomer then hold, which the null
            // checks further down allow for.
            minCustomer = (Customer) srfFromCustomer.getMinMaxValue(true);
            maxCustomer = (Customer) srfToCustomer.getMinMaxValue(false);

            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        cbAllCustomers.setSelected(false);
        cbAllDepartments.setSelected(true);
        // Example: if both lookups return the same customer, the department "all" box can be
        // unticked at once; with two different customers it stays locked on "all".
        cbAllDepartments.setEnabled(minCustomer != null &&
                                    maxCustomer != null &&
                                    minCustomer.equals(maxCustomer));
        setDepartmentSelectionEnabled(false);
        cbAllDistributionPoints.setSelected(true);
        // Distribution points stay on "all" and locked until a single department is chosen.
        cbAllDistributionPoints.setEnabled(false);
        setDistributionPointSelectionEnabled(false);

        cbAllMerchandiseTypes.setSelected(true);
        setMerchandiseTypeSelectionEnabled(false);

        cbAllProductGroups.setSelected(true);
        setProductGroupSelectionEnabled(false);

        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
         // The finishing method lists are reloaded here, so a later enable in
         // setFinishingMethodSelectionEnabled picks its first and last entries from fresh data.
         cmbFromFinishingMethod.refresh();
        cmbToFinishingMethod.refresh();
        cbAllFinishingMethods.setSelected(true);
        setFinishingMethodSelectionEnabled(false);

        cbSelections.setSelected(true);
        // Looks up a saved print configuration for this form key, report file and workstation;
        // preview defaults to true when none is stored, otherwise to the stored preview flag.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
        	                "YearReportDeliveredProductsMonth",
        	                reportName,
    				ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc!=null?fpc.isPreview():true);
        cbPagePerCustomer.setSelected(false);
        cbCustomerLanguage.setSelected(false);
        // Leaves the language combo empty and disabled, matching the unticked branch of the
        // cbCustomerLanguage listener, because customer language filtering starts off.
        cmbLanguage.setNotNull(false);
        cmbLanguage.setSelectedItem(null);
        cmbLanguage.setEnabled(false);
    }

     /**
      * Disabling clears both combos; enabling selects the first and the last entry so the range
      * covers the whole current list. The list content can differ per customer because
      * checkCustomerSelection refreshes it.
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
            // The last index is the model size minus one, so the "to" end lands on the last
            // product group in the list.
            cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() -
                                               1);
        }
    }

    /**
     * Enabling leaves both product fields empty; actionOk then substitutes its open bounds for any
     * empty end, so unticking "all" without choosing products still covers every product.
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
      * Follows the same pattern as product groups; unlike them, actionOk requires both finishing
      * method ends to be chosen when "all" is unticked.
      */
     private void setFinishingMethodSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromFinishingMethod.clearField();
            cmbToFinishingMethod.clearField();
        }
        cmbFromFinishingMethod.setEnabled(enabled);
        cmbToFinishingMethod.setEnabled(enabled);
        if(enabled) {
            cmbFromFinishingMethod.setSelectedIndex(0);
            cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);
        }
    }

    /**
     * The combos are enabled before the early returns below, so without both customers or both
     * departments they become enabled with their lists unchanged. Disabling also clears them,
     * which makes actionOk fall back to its open bounds.
     */
    private void setDistributionPointSelectionEnabled(boolean enabled) {
        cmbFromDistributionPoint.setEnabled(enabled);
        cmbToDistributionPoint.setEnabled(enabled);
        if (!enabled) {
            cmbFromDistributionPoint.setSelectedItem(null);
            cmbToDistributionPoint.setSelectedItem(null);
        }
        if (enabled) {
            if(srfFromCustomer.getSelectedCustomer()==null ||
              srfToCustomer.getSelectedCustomer()==null)
              return;
            if(cmbFromDepartment.getSelectedItem()== null ||
               cmbToDepartment.getSelectedItem()==null)
               return;

            // Both lists are loaded from the "from" customer number and the "from" department
            // number; this runs after checkDepartmentSelection has enabled the "all" box, which
            // requires both departments to be equal.
            cmbFromDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().
                                             getNumber(), ( (Department)
                    cmbFromDepartment.getSelectedItem()).getNumber());
            cmbFromDistributionPoint.setSelectedIndex(0);
            cmbToDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().
                                           getNumber(), ( (Department)cmbFromDepartment.getSelectedItem()).getNumber());
            // Selecting first and last entries gives a full range for that department by default.
            cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize() - 1);
        }
    }

    /**
     * Disabling clears both customer fields and forces departments and distribution points back to
     * "all" and locked, since they only make sense for a single chosen customer. Enabling restores
     * the customers found in fillDefaults and re-runs checkCustomerSelection so the dependent
     * controls match the restored pair.
     */
    private void setCustomerSelectionEnabled(boolean enabled) {
        if(!enabled) {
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
        if(enabled) {
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            checkCustomerSelection();
        }
    }

    /**
     * Disabling clears both department combos. Enabling is reached through the cbAllDepartments
     * listener, which is only enabled while both customer fields hold the same customer, so
     * loading from the "from" customer's ID covers both ends.
     */
    private void setDepartmentSelectionEnabled(boolean enabled) {
        if(!enabled) {
            cmbFromDepartment.setSelectedItem(null);
            cmbToDepartment.setSelectedItem(null);
        }
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);
        if(enabled)
        {
          if(srfFromCustomer.getSelectedCustomer()==null ||
              srfToCustomer.getSelectedCustomer()==null)
              return;
          cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(),
                                    false,
                                    true);
          // The first and the last department are selected, so the default is the full department
          // list of that customer.
          cmbFromDepartment.setSelectedIndex(0);
          cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(),
                                    false,
                                    true);
          cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()
                                           -1);
          // Re-evaluates the distribution point "all" box for the newly selected pair: with two or
          // more departments, first and last differ and distribution points stay locked.
          checkDepartmentSelection();
        }
    }
     /**
      * Builds every widget, attaches the listeners that tie the sections together, lays the
      * widgets out on an ABSGridBagPanel and finally applies fillDefaults; res is loaded first
      * because every later step reads texts from it.
      */
     public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle(
                "YearReportDeliveredProductsMonthForm_Res");
        // Kept at true, so the customer business unit radio row below is skipped in the layout.
        boolean onlyOneBU = true;
        //--------------------------------------------Period Selection
        lblMonthSelection = new JABSFaddingLabel();
        lblMonthSelection.setText(res.getString("lblMonthSelection_Text"));

        lblFromYear = new JLabel();
        lblFromYear.setText(res.getString("lblFromYear_Text"));
        dfMinYear = new JABSSpinField();
        // Limits the "from" year spinner to 1980 through 2099; the "to" spinner gets the same
        // limits.
        dfMinYear.setMinMaxValues(1980, 2099);
        lblFromYear.setLabelFor(dfMinYear);

        lblTo_TextYear = new JLabel();
        lblTo_TextYear.setText(res.getString("lblTo_Text"));
        dfMaxYear = new JABSSpinField();
        dfMaxYear.setMinMaxValues(1980, 2099);
        lblTo_TextYear.setLabelFor(dfMaxYear);

        lblFromMonth = new JLabel();
        lblFromMonth.setText(res.getString("lblFromMonth_Text"));
        lblTo_TextMonth = new JLabel();
        lblTo_TextMonth.setText(res.getString("lblTo_Text"));
        cmbMinMonth = new MonthComboBox();
        MonthComboBox.createComboBox();
        cmbMaxMonth = new MonthComboBox();
        MonthComboBox.createComboBox();

        //-----------------------------------------Customer Selection
        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        // The "to" field below gets the same search settings, so either end can take any customer
        // the other can.
        srfFromCustomer.setSearchForNotExisting(true);
        srfFromCustomer.setFilterForActive(false);
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Each action on either customer field re-runs checkCustomerSelection, so departments,
        // distribution points, product group lists and product filters follow every change of the
        // pair.
        srfFromCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });
        lblTo_TextCustomer = new JLabel();
        lblTo_TextCustomer.setText(res.getString("lblTo_Text"));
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
        cbAllCustomers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Passes the inverse of the box: ticking "all" disables and clears the customer
                // range, unticking restores it.
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });

        // The group is built from the model's two option values and texts; its selected value is
        // read in actionOk.
        btnCustomerBu = (new CustomerBuRBBtnGroup()).createABSRBBtnGroup();

        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // A change in either department combo re-runs checkDepartmentSelection, which decides
        // whether a single department allows choosing distribution points.
        cmbFromDepartment.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkDepartmentSelection();
            }
        });
        lblTo_TextDepartment = new JLabel();
        lblTo_TextDepartment.setText(res.getString("lblTo_Text"));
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
        lblFromDistributionPoint.setText(res.getString(
                "lblFromDistributionPoint_Text"));
        // The distribution point combos have no listeners of their own, because no other control
        // depends on their value.
        cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblTo_TextDistributionPoint = new JLabel();
        lblTo_TextDistributionPoint.setText(res.getString("lblTo_Text"));
        cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);
        cbAllDistributionPoints = new JABSCheckBox();
        cbAllDistributionPoints.setText(res.getString("lblAll"));
        cbAllDistributionPoints.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Same inverse pattern as the other "all" boxes; enabling loads the lists for the
                // current customer and department.
                setDistributionPointSelectionEnabled(!
                        cbAllDistributionPoints.isSelected());
            }
        });
        //---------------------------------------Product Selections
        lblProductSelections = new JABSFaddingLabel();
        lblProductSelections.setText(res.getString(
                "lblProductSelections_Text"));

        lblTypeOfMerchandise = new JLabel();
        lblTypeOfMerchandise.setText(res.getString(
                "lblType_Of_Merchandise_Text"));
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
        cbAllMerchandiseTypes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Unticking "all" enables the five type boxes with all of them ticked; ticking it
                // disables them, again all ticked.
                setMerchandiseTypeSelectionEnabled(!cbAllMerchandiseTypes.isSelected());
            }
        });

//-------------------------------------------------Show Levels
        lblShowLevels = new JABSFaddingLabel();
        lblShowLevels.setText(res.getString("lblShowLevels_Text"));
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString(
                "lblMiscellaneousSelection_Text"));

        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblTo_TextProductGroup = new JLabel();
        lblTo_TextProductGroup.setText(res.getString("lblTo_Text"));
        cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromProductGroup, cmbToProductGroup);
        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("lblAll"));
        cbAllProductGroups.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Unticking "all" selects the first and last product group of the current list;
                // ticking clears both combos.
                setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
            }
        });

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setType('B');
        // Allows the same five merchandise codes that MyThread can send in
        // PARAM_TYPE_OF_MERCHANDISE; the "to" field below gets the identical list.
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
        srfFromProduct.setSearchForNotExisting(true);
        srfFromProduct.setFilterForActive(false);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblTo_TextProduct = new JLabel();
        lblTo_TextProduct.setText(res.getString("lblTo_Text"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setSearchForNotExisting(true);
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
        srfToProduct.setFilterForActive(false);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll"));
        cbAllProducts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Unticking "all" only enables the product fields; ticking clears and disables
                // them.
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

        lblFromFinishingMethod = new JLabel();
        lblFromFinishingMethod.setText(res.getString(
                "lblFromFinishingMethod_Text"));
        cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromFinishingMethod.setNotNull(true);
        lblTo_TextFinishingMethod = new JLabel();
        lblTo_TextFinishingMethod.setText(res.getString("lblTo_Text"));
        cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToFinishingMethod.setNotNull(true);
        linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
        cbAllFinishingMethods = new JABSCheckBox();
        cbAllFinishingMethods.setText(res.getString("lblAll"));
        cbAllFinishingMethods.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Unticking "all" selects the first and last finishing method; ticking clears both
                // combos.
                setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.
                                      isSelected());
            }
        });

        cbDepartmentLevel = new JABSCheckBox();
        cbDepartmentLevel.setText(res.getString("cbDepartmentLevel_Text"));
        cbDepartmentLevel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Unticking the department level also unticks the distribution level, because the
                // distribution level is shown below the department level.
                if (!cbDepartmentLevel.isSelected()) {
                    cbDistributionLevel.setSelected(false);
                }
            }
        });
        cbDistributionLevel = new JABSCheckBox();
        cbDistributionLevel.setText(res.getString("cbDistributionLevel_Text"));
        cbDistributionLevel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Ticking the distribution level also ticks the department level; with the
                // listener above, the distribution level can only be on together with the
                // department level.
                if (cbDistributionLevel.isSelected()) {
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
        cbShowGrandTotal = new JABSCheckBox();
        cbShowGrandTotal.setText(res.getString("cbShowGrandTotal_Text"));
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        cbPagePerCustomer = new JABSCheckBox();
        cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));
        cbCustomerLanguage = new JABSCheckBox();
        cbCustomerLanguage.setText(res.getString("cbCustomerLanguage_Text"));
        cbCustomerLanguage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // When ticked, reloads all languages with an empty SelectionCriteria and
                // preselects a default. The current language is used if it translates
                // descriptions, otherwise the language of the current business unit's plant, the
                // same rule actionOk uses when this box is unticked.
                if (cbCustomerLanguage.isSelected()) {
                    cmbLanguage.setEnabled(true);
                    cmbLanguage.setNotNull(true);
                    cmbLanguage.refresh(new SelectionCriteria());
                    if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                        cmbLanguage.setSelectedItem(ABSSettings.
                                                    getCurrentLanguage());
                    }
                    else {
                        cmbLanguage.setSelectedItem(ABSSettings.
                                getCurrentBusinessUnit().getPlant().getLanguage());
                    }
                }
                else {
                    cmbLanguage.setNotNull(false);
                    cmbLanguage.setSelectedItem(null);
                    cmbLanguage.setEnabled(false);
                }
            }
        });
        // cmbLanguage is created after the listener above refers to it; this works because the
        // listener only runs on a later click, after this assignment.
        cmbLanguage = LanguageComboBox.createComboBox();
        cmbLanguage.setNotNull(false);
        cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

            //-----------------------------------------Layout
        mainPanel = new ABSGridBagPanel();
        // Row counter for the grid; each i++ starts a new row. Column 1 holds the label, column 2
        // the "from" field, column 5 the "to" label, column 6 the "to" field and column 9 the
        // "all" box.
        int i = 1; //row

        mainPanel.addFilledComponent(lblMonthSelection, i, 1, 9, 1, 2);
        i++;
        mainPanel.addComponent(lblFromYear, i, 1);
        mainPanel.addComponent(dfMinYear, i, 2, 1, 1);
        mainPanel.addComponent(lblTo_TextYear, i, 5);
        mainPanel.addComponent(dfMaxYear, i, 6, 1, 1);
        i++;
        mainPanel.addComponent(lblFromMonth, i, 1);
        mainPanel.addComponent(cmbMinMonth, i, 2, 1, 1);
        mainPanel.addComponent(lblTo_TextMonth, i, 5);
        mainPanel.addComponent(cmbMaxMonth, i, 6, 1, 1);
        i++;
        mainPanel.addFilledComponent(lblCustomerSelection, i, 1, 9, 1, 2);
        // With onlyOneBU true this block never runs and no row is used for the business unit radio
        // buttons.
        if (!onlyOneBU) {
            i++;
            mainPanel.addComponent(btnCustomerBu.getRBButton(1), i, 2, 3, 1);
            mainPanel.addComponent(btnCustomerBu.getRBButton(2), i, 6, 3, 1);
        }
        i++;
        mainPanel.addComponent(lblFromCustomer, i, 1);
        mainPanel.addComponent(srfFromCustomer, i, 2, 3, 1);
        mainPanel.addComponent(lblTo_TextCustomer, i, 5);
        mainPanel.addComponent(srfToCustomer, i, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, i, 9, 1, 1);
        i++;
        mainPanel.addComponent(lblFromDepartment, i, 1);
        mainPanel.addComponent(cmbFromDepartment, i, 2, 3, 1);
        mainPanel.addComponent(lblTo_TextDepartment, i, 5);
        mainPanel.addComponent(cmbToDepartment, i, 6, 3, 1);
        mainPanel.addComponent(cbAllDepartments, i, 9, 1, 1);
        i++;
        mainPanel.addComponent(lblFromDistributionPoint, i, 1);
        mainPanel.addComponent(cmbFromDistributionPoint, i, 2, 3, 1);
        mainPanel.addComponent(lblTo_TextDistributionPoint, i, 5);
        mainPanel.addComponent(cmbToDistributionPoint, i, 6, 3, 1);
        mainPanel.addComponent(cbAllDistributionPoints, i, 9, 1, 1);
        i++;
        mainPanel.addFilledComponent(lblProductSelections, i, 1, 9, 1, 2);
        i++;
        mainPanel.addComponent(lblTypeOfMerchandise, i, 1);
        mainPanel.addComponent(cbNonGarments, i, 2, 1, 1);
        mainPanel.addComponent(cbGarments, i, 3, 1, 1);
        mainPanel.addComponent(cbSales, i, 4, 1, 1);
        mainPanel.addComponent(cbEmblems, i, 6, 1, 1);
        mainPanel.addComponent(cbResidentialItems, i, 7, 1, 1);
        mainPanel.addComponent(cbAllMerchandiseTypes, i, 9, 1, 1);
        i++;
        mainPanel.addComponent(lblFromProductGroup, i, 1);
        mainPanel.addComponent(cmbFromProductGroup, i, 2, 3, 1);
        mainPanel.addComponent(lblTo_TextProductGroup, i, 5);
        mainPanel.addComponent(cmbToProductGroup, i, 6, 3, 1);
        mainPanel.addComponent(cbAllProductGroups, i, 9, 1, 1);
        i++;
        mainPanel.addComponent(lblFromProduct, i, 1);
        mainPanel.addComponent(srfFromProduct, i, 2, 3, 1);
        mainPanel.addComponent(lblTo_TextProduct, i, 5);
        mainPanel.addComponent(srfToProduct, i, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, i, 9, 1, 1);
        i++;
        mainPanel.addComponent(lblFromFinishingMethod, i, 1);
        mainPanel.addComponent(cmbFromFinishingMethod, i, 2, 3, 1);
        mainPanel.addComponent(lblTo_TextFinishingMethod, i, 5);
        mainPanel.addComponent(cmbToFinishingMethod, i, 6, 3, 1);
        mainPanel.addComponent(cbAllFinishingMethods, i, 9, 1, 1);
        i++;
        // The options area is split: level checkboxes under a heading in the left columns and
        // miscellaneous print options under a heading starting at column 6, placed row by row side
        // by side.
        mainPanel.addFilledComponent(lblShowLevels, i, 1, 5, 1, 2);
        mainPanel.addFilledComponent(lblMiscellaneousSelection, i, 6, 4, 1, 2);
        i++;
        mainPanel.addComponent(cbDepartmentLevel, i, 1, 2, 1);
        mainPanel.addComponent(cbSelections, i, 6, 2, 1);
        i++;
        mainPanel.addComponent(cbDistributionLevel, i, 1, 2, 1);
        mainPanel.addComponent(cbPreview, i, 6, 2, 1);
        i++;
        mainPanel.addComponent(cbProductGroupLevel, i, 1, 2, 1);
        mainPanel.addComponent(cbPagePerCustomer, i, 6, 2, 1);
        i++;
        mainPanel.addComponent(cbSize, i, 1, 2, 1);
        mainPanel.addComponent(cbCustomerLanguage, i, 6, 2, 1);
        i++;
        mainPanel.addComponent(cbShowPackContents, i, 1, 2, 1);
        mainPanel.addComponent(cmbLanguage, i, 6, 2, 1);
        i++;
        mainPanel.addComponent(cbShowModels, i, 1, 2, 1);
        i++;
        mainPanel.addComponent(cbShowGrandTotal, i, 1, 2, 1);
        //------------------------------------------Defaults
        fillDefaults();
    }

       /**
        * Validates the selection in a fixed order, showing one error dialog and returning false at
        * the first failure. It converts each range into numeric or string bounds, using sentinel
        * values for "all" or empty ends, and starts a MyThread with all values. It returns true
        * once that thread has started.
        */
       public boolean actionOk() {
        int minyear = dfMinYear.getIntValue();
        int maxyear = dfMaxYear.getIntValue();
        int minmonth = cmbMinMonth.getSelectedABSMonth();
        int maxmonth = cmbMaxMonth.getSelectedABSMonth();
        // A zero year or month is rejected before any range comparison.
        if (minyear ==
            0) {
            JOptionPane.showMessageDialog(this,
                                          res.getString(
                    "msgMinimum_Year_should"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (maxyear ==
            0) {
            JOptionPane.showMessageDialog(this,
                                          res.getString(
                    "msgMaximum_Year_should"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (minmonth ==
            0) {
            JOptionPane.showMessageDialog(this,
                                          res.getString(
                    "msgMinimum_Month_should"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (maxmonth ==
            0) {
            JOptionPane.showMessageDialog(this,
                                          res.getString(
                    "msgMaximum_Month_should"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The end year must not be before the start year.
        if (maxyear <
            minyear) {
            JOptionPane.showMessageDialog(this,
                                          res.getString(
                    "msgMaximum_year_should"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Within one year the end month must not be before the start month; from month 6 to month
        // 4 of the same year is rejected.
        if (maxyear == minyear &&
            minmonth > maxmonth) {
            JOptionPane.showMessageDialog(this,
                                          res.getString(
                    "msgMaximum_month_should1"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The end year may be at most one year after the start year; any larger gap is always more
        // than twelve months.
        if (maxyear >
            minyear + 1) {
            JOptionPane.showMessageDialog(this,
                                          res.getString(
                    "msgMaximum_12_months"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // In the next year the end month must be below the start month. Example: month 3 of year Y
        // to month 2 of Y+1 is twelve months and passes, while month 3 to month 3 of Y+1 would be
        // thirteen and is rejected.
        if (maxyear ==
            minyear + 1 &&
            maxmonth >=
            minmonth) {
            JOptionPane.showMessageDialog(this,
                                          res.getString(
                    "msgMaximum_12_months"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        long minCustomerNo;
        long maxCustomerNo;
        // With a customer range active, both ends must hold a customer; their numbers become the
        // bounds.
        if (!cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString(
                        "msgMinimum_customer"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else {
                minCustomerNo = srfFromCustomer.getSelectedCustomer().
                        getNumber();
            }
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString(
                        "msgMaximum_customer"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else {
                maxCustomerNo = srfToCustomer.getSelectedCustomer().
                        getNumber();
            }
            // If the range still equals the boundaries found in fillDefaults, it is widened to the
            // same 0 to 999999999 bounds used for "all". Example: with default customers 1000 and
            // 9000 left unchanged, the report receives 0 and 999999999 instead.
            if (minCustomer != null && maxCustomer != null &&
                minCustomerNo ==
                minCustomer.getNumber() &&
                maxCustomerNo ==
                maxCustomer.getNumber()) {
                minCustomerNo = 0;
                maxCustomerNo = 999999999;
            }
        }
        else {
            minCustomerNo = 0;
            maxCustomerNo = 999999999;
        }
        boolean customerBuFilter = (btnCustomerBu.getSelectedValue() == 1);
        long minDepartmentCode;
        long maxDepartmentCode;
        // Departments left empty fall back to 0 and 999999, the same bounds used when "all" is
        // ticked.
        if (!cbAllDepartments.isSelected()) {
            if (cmbFromDepartment.getSelectedItem() != null) {
                minDepartmentCode = ( (Department) cmbFromDepartment.
                                     getSelectedItem()).getNumber();
            }
            else {
                minDepartmentCode = 0;
            }
            if (cmbToDepartment.getSelectedItem() != null) {
                maxDepartmentCode = ( (Department) cmbToDepartment.
                                     getSelectedItem()).getNumber();
            }
            else {
                maxDepartmentCode = 999999L;
            }
        }
        else {
            minDepartmentCode = 0;
            maxDepartmentCode = 999999L;
        }

        long minDistributionPointNo;
        long maxDistributionPointNo;
        // Distribution points left empty fall back to 0 and 999999999, the same bounds used for
        // "all".
        if (!cbAllDistributionPoints.isSelected()) {
            if (cmbFromDistributionPoint.getSelectedItem() !=
                null) {
                minDistributionPointNo = ( (DistributionPoint)
                                          cmbFromDistributionPoint.getSelectedItem())
                        .getDistributionPointNumber();
            }
            else {
                minDistributionPointNo = 0;
            }
            if (cmbToDistributionPoint.getSelectedItem() !=
                null) {
                maxDistributionPointNo = ( (DistributionPoint)
                                          cmbToDistributionPoint.getSelectedItem())
                        .getDistributionPointNumber();
            }
            else {
                maxDistributionPointNo = 999999999L;
            }
        }
        else {
            minDistributionPointNo = 0;
            maxDistributionPointNo = 999999999L;
        }

        boolean type_Garments;
        boolean type_NonGarments;
        boolean type_Emblems;
        boolean type_Sales;
        boolean type_ResidentialItems;
        // When "all" is unticked, the individual boxes decide, and unticking every one of them is
        // rejected, which MyThread depends on when building its type list.
        if (!cbAllMerchandiseTypes.isSelected()) {
            type_Garments = cbGarments.isSelected();
            type_NonGarments = cbNonGarments.isSelected();
            type_Emblems = cbEmblems.isSelected();
            type_Sales = cbSales.isSelected();
            type_ResidentialItems = cbResidentialItems.isSelected();
            if(!type_Garments && !type_NonGarments && !type_Emblems &&
               !type_Sales && !type_ResidentialItems) {
               JOptionPane.showMessageDialog(this,
                                             res.getString(
                "msgMerchandise_type"),
                                             res.getString("msgError"),
                                             JOptionPane.ERROR_MESSAGE);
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
        // A missing product group end falls back to " " for the lower bound or "ZZZZZZ" for the
        // upper bound, the same strings used for "all".
        if (!cbAllProductGroups.isSelected()) {
            if (cmbFromProductGroup.getSelectedItem() !=
                null) {
                minProductGroup = ( (ProductGroup) cmbFromProductGroup.
                                   getSelectedItem()).getCode();
            }
            else {
                minProductGroup = " ";
            }
            if (cmbToProductGroup.getSelectedItem() != null) {
                maxProductGroup = ( (ProductGroup) cmbToProductGroup.
                                   getSelectedItem()).getCode();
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
        // Products use the same scheme with a longer upper bound string, and an empty product
        // field falls back to those bounds.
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
        // Finishing methods have no fallback: with "all" unticked both ends must be chosen,
        // otherwise an error is shown.
        if (!cbAllFinishingMethods.isSelected()) {
            if (cmbFromFinishingMethod.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString(
                        "msgMinimum_finishing_method"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minFinishingMethod = ( (FinishingMethod)
                                  cmbFromFinishingMethod.
                                  getSelectedItem()).getCode();

            if (cmbToFinishingMethod.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString(
                        "msgMaximum_finishing_method"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxFinishingMethod = ( (FinishingMethod)
                                  cmbToFinishingMethod.
                                  getSelectedItem()).getCode();

        }
        else {
            minFinishingMethod = " ";
            maxFinishingMethod = "ZZZZZZ";
        }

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

        // With customer language filtering on, a language must be chosen in cmbLanguage. Otherwise
        // the code falls back to the current language if it translates descriptions, or else to
        // the current plant's language, and reloads that language by ID through the customer
        // manager before reading its code.
        boolean useCustomerLanguage = cbCustomerLanguage.isSelected();
        String languageCode;
        if (cbCustomerLanguage.isSelected()) {
            if (cmbLanguage.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgLanguage"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            languageCode = ( (Language) cmbLanguage.getSelectedItem()).getCode();
        }
        else {
            Language language = null;
            if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                language = ABSSettings.getCurrentLanguage();
            }
            else {
                language = ABSSettings.getCurrentBusinessUnit().getPlant().
                        getLanguage();
            }
            try {
                language = (Language) ProxyAppServer.getInstance().
                           getCustomerMgr().
                           genericLoad(language.getID(),
                                       Language.class);
            }
            catch (Exception e) {}
            languageCode = language.getCode();
        }
        // All values are copied into the thread now, so later edits in the dialog do not change a
        // running report; a failure while creating or starting the thread is reported and makes
        // actionOk return false.
        try {
            (new MyThread(minyear, maxyear, minmonth, maxmonth,
                          minCustomerNo, maxCustomerNo,
                          customerBuFilter,
                          minDepartmentCode, maxDepartmentCode,
                          minDistributionPointNo, maxDistributionPointNo,
                          minProductGroup, maxProductGroup, minProduct,
                          maxProduct,
                          departmentLevel, distributionLevel, productGroupLevel,
                          size, selections, preview, PagePerCustomer,
                          useCustomerLanguage, languageCode,
                          type_Garments, type_NonGarments,
                          type_Emblems, type_Sales,
                          type_ResidentialItems,
                          minFinishingMethod, maxFinishingMethod,
                          showPackContents, showModels, showGrandTotal)).start();
            // The report is built after this return; errors inside the thread go to
            // ExceptionHandler there and do not reach this method's result.
            return true;
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }

   /**
    * Does nothing until both customer fields hold a customer. For one customer it unlocks the
    * department "all" box, loads that customer's product groups and restricts product searches to
    * that customer's ID. For two different customers it locks departments, reloads product groups
    * without a customer and passes -1L as the product filter. Both branches put departments and
    * distribution points back on "all".
    */
   public void checkCustomerSelection(){
    if(srfFromCustomer.getSelectedCustomer()==null ||
       srfToCustomer.getSelectedCustomer()==null)
       return;
    if(
        srfFromCustomer.getSelectedCustomer().equals(srfToCustomer. getSelectedCustomer())){
        cbAllDepartments.setSelected(true);
        cbAllDepartments.setEnabled(true);
        setDepartmentSelectionEnabled(false);
        cbAllDistributionPoints.setSelected(true);
        cbAllDistributionPoints.setEnabled(false);
        setDistributionPointSelectionEnabled(false);
        // Here both fields hold the same customer, so using the "to" customer's ID is the same as
        // using the "from" one.
        cmbFromProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
      cmbToProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
      srfFromProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
      srfToProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
      // The product group range is reselected over the new list only while its combos are enabled,
      // meaning "all product groups" is unticked; otherwise they stay cleared.
      if(cmbFromProductGroup.isEnabled()){
             cmbFromProductGroup.setSelectedIndex(0);
           cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
      }

      }
        else{
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(false);
            setDepartmentSelectionEnabled(false);
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);

            // Reloads the product group lists with no customer argument and replaces the customer
            // ID set in the branch above with -1L in both product fields.
            cmbFromProductGroup.refresh();
            cmbToProductGroup.refresh();
            srfFromProduct.setFilterForCustomer(-1L);
            srfToProduct.setFilterForCustomer(-1L);
        }
   }

   /**
    * Does nothing until both department combos hold a department. Both branches reset distribution
    * points to "all" and disable their selection; the only difference is that a single department
    * leaves the "all" box enabled so the user may untick it.
    */
   public void checkDepartmentSelection(){
    if(cmbFromDepartment.getSelectedItem()==null ||
       cmbToDepartment.getSelectedItem()==null)
       return;
    if(cmbFromDepartment.getSelectedItem().
       equals(cmbToDepartment.getSelectedItem())){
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
         * Background thread carrying one snapshot of the validated selection; its fields mirror
         * the values computed in actionOk and are only read in run.
         */
        private class MyThread
        extends Thread {

        int minyear;
        int maxyear;
        int minmonth;
        int maxmonth;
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

        /**
         * Only copies the arguments into the fields; the order of parameters must match the call
         * in actionOk exactly, since many neighbouring parameters share a type and a swap would
         * not be caught by the compiler.
         */
        MyThread(int minyear, int maxyear, int minmonth, int maxmonth,
                 long minCustomerNo, long maxCustomerNo, boolean customerBuFilter,
               long minDepartmentCode, long maxDepartmentCode,
               long minDistributionPointNo, long maxDistributionPointNo,
               String minProductGroup, String maxProductGroup, String minProduct,
               String maxProduct,
               boolean departmentLevel, boolean distributionLevel,
               boolean productGroupLevel, boolean size, boolean selections,
               boolean preview, boolean PagePerCustomer, boolean useCustomerLanguage,
               String languageCode, boolean type_Garments, boolean type_NonGarments,
               boolean type_Emblems, boolean type_Sales, boolean type_ResidentialItems,
               String minFinishingMethod, String maxFinishingMethod,
               boolean showPackContents, boolean showModels, boolean showGrandTotal) throws RemoteException {
            // Marked as a daemon before it is started, so a report still being built does not keep
            // the JVM running on exit.
            setDaemon(true);
            this.minyear = minyear;
            this.maxyear = maxyear;
            this.minmonth = minmonth;
            this.maxmonth = maxmonth;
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
         * Sets every report parameter as a string, creates the report-run record on the server and
         * then prints or previews. Any exception not caught on the way is passed to
         * ExceptionHandler on this thread.
         */
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew(reportName);
                // Numeric bounds, including the sentinel values from actionOk, are sent as decimal
                // strings.
                ren.setParameter("{?PARAM_MIN_CUSTOMER}",
                                 String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}",
                                 String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}",
                                 String.valueOf(minDepartmentCode));
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}",
                                 String.valueOf(maxDepartmentCode));
                ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}",
                                 String.valueOf(minDistributionPointNo));
                ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}",
                                 String.valueOf(maxDistributionPointNo));
                ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
                ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
                ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
                ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
                ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
                ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));
                ren.setParameter("{?PARAM_MIN_MONTH}", String.valueOf(minmonth));
                ren.setParameter("{?PARAM_MAX_MONTH}", String.valueOf(maxmonth));
                // The plant name and business unit ID are read from ABSSettings when the thread
                // runs, not when OK was pressed.
                ren.setParameter("{?PARAM_PLANT}",
                                 ABSSettings.getCurrentBusinessUnit().getPlant().
                                 getName()
                                 );
                ren.setParameter("{?PARAM_SHOW_SELECTION}",
                                 String.valueOf(selections));
                ren.setParameter("{?PARAM_SHOW_SIZE}", String.valueOf(size));
                ren.setParameter("{?PARAM_SHOW_PRODUCTGROUPS}",
                                 String.valueOf(productGroupLevel));
                ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}",
                                 String.valueOf(departmentLevel));
                ren.setParameter("{?PARAM_SHOW_DISTRIBUTIONPOINTS}",
                                 String.valueOf(distributionLevel));
                ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}",
                                 String.valueOf(PagePerCustomer));
                ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}",
                                 String.valueOf(useCustomerLanguage));
                // String.valueOf turns a null code into the text "null" instead of throwing.
                ren.setParameter("{?PARAM_LANGUAGECODE}",
                                 String.valueOf(languageCode));
                // Builds a comma-separated code list with a leading comma, one code per ticked
                // type. Example: with Garments and Sales ticked it becomes ",2,3", and the
                // substring below sends "2,3".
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
                // substring(1) drops the leading comma; it needs at least one ticked type, which
                // actionOk guarantees, because substring(1) on an empty string throws
                // StringIndexOutOfBoundsException.
                ren.setParameter("{?PARAM_TYPE_OF_MERCHANDISE}", types.substring(1));
                ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", String.valueOf(minFinishingMethod));
                ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", String.valueOf(maxFinishingMethod));
                ren.setParameter("{?PARAM_SHOW_MODELS}", String.valueOf(showModels));
                ren.setParameter("{?PARAM_SHOW_PACK_CONTENTS}", String.valueOf(showPackContents));
                ren.setParameter("{?PARAM_SHOW_GRAND_TOTAL}", String.valueOf(showGrandTotal));

                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}",
                                 String.valueOf(ABSSettings.
                                                getCurrentBusinessUnit().getID()));
                // True when option 1 of the business unit radio group was selected in the dialog.
                ren.setParameter("{?PARAM_CUSTOMER_BU_FILTER}",
                                 String.valueOf(customerBuFilter));


                // Stores the current business unit ID on the server as a report parameter record.
                // The returned run ID is passed to the report as PARAM_REPORT_RUN_ID. If creating
                // the record fails, the error is reported and the report is not run.
                ReportParam rp = new ReportParam(0L);
                rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
                ArrayList parameters = new ArrayList();
                parameters.add(rp);

                // The -1 default never reaches the report, because a failure in createReportParams
                // returns before the parameter is set.
                long reportRunID = -1;
                try {
                    reportRunID = ProxyAppServer.
                                  getInstance().
                                  getApplicationAccessMgr().
                                  createReportParams(parameters);
                }
                catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return;
                }
                ren.setParameter("{?PARAM_REPORT_RUN_ID}",
                                 String.valueOf(reportRunID));

                // The preview flag, initialised from the saved print configuration, chooses
                // between direct printing and a print preview of the same engine.
                if (!preview) {
                    PrintingEngineManager.getInstance().print(ren);
                }
                else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            }
            catch (Exception e) {
                // Catches failures from building the engine, setting parameters, reading settings
                // or printing, so none of them escapes the thread.
                ExceptionHandler.handle(e);
            }
        }
    }
}
