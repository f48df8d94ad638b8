/*
 * Collects the filters for the shortages report, checks them and runs the report on a background
 * daemon thread. initializeMainPanel builds every widget, wires its listeners, lays out the grid
 * and then calls fillDefaults. The "All" check boxes switch the paired from/to pickers on or off
 * through the set...SelectionEnabled methods. The customer, department and distribution point rows
 * cascade: a department range can be chosen only when both customer fields hold the same customer,
 * and a distribution point range only when both department fields hold the same department.
 * actionOk validates each range, replaces every range marked "All" with wide fixed bounds, works
 * out a language code and hands everything to MyThread, which sets the report parameters and
 * prints or previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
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
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportShortagesForm extends ABSReportFormSelectionDialog {
    /**
     * Resource bundle for every caption and message. It is assigned only in initializeMainPanel,
     * so any code that reads it must run after that method.
     */
    ABSResourceBundle res;
    JABSFaddingLabel lblWeekSelection;
    JABSFaddingLabel lblCustomerSelection;
    JABSFaddingLabel lblProductSelections;
    JABSFaddingLabel lblShowLevels;
    JABSFaddingLabel lblMiscellaneousSelection;
    private JLabel lblFromYear;
    private JLabel lblToYear;
    private JABSSpinField dfFromYear;
    private JABSSpinField dfToYear;
    private JLabel lblFromWeek;
    private JLabel lblToWeek;
    private JABSSpinField dfFromWeek;
    private JABSSpinField dfToWeek;
    private JLabel lblFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    private JLabel lblFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;
    private JLabel lblFromDistributionPoint;
    private JLabel lblToDistributionPoint;
    private DistributionPointComboBox cmbFromDistributionPoint;
    private DistributionPointComboBox cmbToDistributionPoint;
    private JABSCheckBox cbAllDistributionPoints;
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
    private JLabel lblShowLevel;
    private ABSRBBtnGroup btnGroupShowLevel;
    private JLabel lblReportType;
    private ABSRBBtnGroup btnGroupReportType;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;
    private JABSCheckBox cbCustomerLanguage;
    private LanguageComboBox cmbLanguage;
    /**
     * Lowest and highest customers found by fillDefaults. setCustomerSelectionEnabled copies them
     * back into the customer fields whenever the "All" box is unticked. Either may stay null if
     * loading them failed.
     */
    Customer minCustomer;
    Customer maxCustomer;
    /**
     * Report file run by MyThread. fillDefaults repeats the same literal when it looks up the
     * print configuration, so the two must be changed together.
     */
    private static final String reportName = "Shortages.rpt";

    public ReportShortagesForm(Frame f) throws Exception {
        super(f);
        // res is non-null here only because initializeMainPanel has already run by the time this
        // line executes. If it has not, this call fails.
        setTitle(res.getString("titleReportShortages"));
    }

    /**
     * Sets every control to its starting state. It is the last step of initializeMainPanel because
     * it touches every field created there.
     */
    private void fillDefaults() {
        // The "to" week and its year come from today. The "from" values come from the same date
        // moved back one week, so the default range covers two weeks. For example, if today is in
        // week 10, the range is week 9 to week 10, and the years may differ when week 1 is
        // crossed.
        Date d2 = new Date(Calendar.getInstance().getTime().getTime());
        dfToYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
        dfToWeek.setIntValue(ABSUtil.getWeekNumber(d2));
        d2 = ABSUtil.getDatePlusWeeks(d2, -1);
        dfFromYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
        dfFromWeek.setIntValue(ABSUtil.getWeekNumber(d2));
        try {
            // Two queries with different flag sets are run for the minimum. The smaller customer
            // number wins: if the first query returns number 100 and the second returns 50,
            // minCustomer becomes the customer numbered 50.
            minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false,
                    ABSSettings.getCurrentBusinessUnit().getID(), false, null);
            Customer minCust = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false,
                    ABSSettings.getCurrentBusinessUnit().getID(), true, null);
            if (minCustomer.getNumber() > minCust.getNumber()) minCustomer = minCust;
            // The same is done for the maximum, keeping the larger number, so the default range
            // covers the results of both queries.
            maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false,
                    ABSSettings.getCurrentBusinessUnit().getID(), false, null);
            Customer maxCust = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false,
                    ABSSettings.getCurrentBusinessUnit().getID(), true, null);
            if (maxCustomer.getNumber() < maxCust.getNumber()) maxCustomer = maxCust;
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        }
        catch (Exception e) {ExceptionHandler.handle(e);}
        cbAllCustomers.setSelected(false);
        cbAllDepartments.setSelected(true);
        // Picking a department is only meaningful for a single customer, so the departments' "All"
        // box can be unticked only when the lowest and highest customer are the same one.
        cbAllDepartments.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
        // Turning department selection off also ticks and disables the distribution points' "All"
        // box and clears those pickers, so distribution points need no separate reset here.
        setDepartmentSelectionEnabled(false);
        cbAllProductGroups.setSelected(true);
        setProductGroupSelectionEnabled(false);
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
        // Both finishing method lists are loaded before setFinishingMethodSelectionEnabled later
        // selects their first and last entries.
        cmbFromFinishingMethod.refresh();
        cmbToFinishingMethod.refresh();
        cbAllFinishingMethods.setSelected(true);
        setFinishingMethodSelectionEnabled(false);
        cbSelections.setSelected(true);
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportShortages", "Shortages.rpt",
                ABSSettings.getWorkstationSettings());
        // With no stored print configuration for this report and workstation, preview defaults to
        // on.
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
        // Value 1 is the "normal" option of ReportTypeRBBtnGroup, and value 2 is the "customer"
        // option of ShowLevelsRBBtnGroup.
        btnGroupReportType.setSelectedValue(1);
        btnGroupShowLevel.setSelectedValue(2);
        cbCustomerLanguage.setSelected(false);
        // The language picker starts in the same state that the cbCustomerLanguage listener sets
        // when the box is unticked: not required, empty and disabled.
        cmbLanguage.setNotNull(false);
        cmbLanguage.setSelectedItem(null);
        cmbLanguage.setEnabled(false);
    }

    /**
     * Turning off clears both pickers before disabling them. Turning on selects the first entry in
     * "from" and the last in "to", so the starting range spans the whole list.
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
     * Product search fields have no list to preselect from, so enabling them leaves them empty.
     * actionOk then rejects an empty field until the user picks a product.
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
     * Follows the same pattern as the product group pickers: clear when turning off, and
     * first-to-last entry when turning on.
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
     * Runs when "All customers" is toggled and receives the box's inverted state.
     */
    private void setCustomerSelectionEnabled(boolean enabled) {
        // With all customers chosen there is no single customer, so the department and
        // distribution point ranges are forced back to "All" and their boxes are locked.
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
        // Re-enabling puts back the lowest/highest pair from fillDefaults. checkCustomerSelection
        // then sets whether the departments' "All" box may be unticked for that pair.
        if (enabled) {
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            checkCustomerSelection();
        }
    }

    /**
     * Clearing the departments always resets the distribution points too, because their lists
     * depend on the chosen department.
     */
    private void setDepartmentSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromDepartment.setSelectedItem(null);
            cmbToDepartment.setSelectedItem(null);
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
        }
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);
        if (enabled) {
            // Without both customers the pickers stay enabled but empty, and the method stops
            // here.
            if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) return;
            // Departments are loaded for the "from" customer only. This branch is reachable from
            // the UI only when checkCustomerSelection has found both customers equal, so that
            // customer stands for both.
            cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
            cmbFromDepartment.setSelectedIndex(0);
            cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
            // The "to" index is computed from the "from" model's size. This is correct because
            // both models were just refreshed with the same arguments, so their sizes match.
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
            // The first and last department differ whenever the list has more than one entry. In
            // that case this call locks the distribution points at "All".
            checkDepartmentSelection();
        }
    }

    /**
     * Enabling needs a chosen customer and both departments. Otherwise the pickers stay enabled
     * but empty.
     */
    private void setDistributionPointSelectionEnabled(boolean enabled) {
        cmbFromDistributionPoint.setEnabled(enabled);
        cmbToDistributionPoint.setEnabled(enabled);
        if (!enabled) {
            cmbFromDistributionPoint.setSelectedItem(null);
            cmbToDistributionPoint.setSelectedItem(null);
        }
        if (enabled) {
            if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) return;
            if (cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null) return;
            // Distribution points are loaded by the "from" customer's number and the "from"
            // department's number. This branch is reached from the UI only after
            // checkDepartmentSelection found both departments equal.
            cmbFromDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(), ((Department)(cmbFromDepartment.
                    getSelectedItem())).getNumber());
            cmbFromDistributionPoint.setSelectedIndex(0);
            cmbToDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(), ((Department)(cmbFromDepartment.
                    getSelectedItem())).getNumber());
            // The "to" picker is set to the last entry so the starting range covers every
            // distribution point of that department.
            cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize()-1);
        }
    }

    /**
     * Builds the whole panel. The bundle must be loaded first because every caption comes from it,
     * and fillDefaults must run last because it needs all the fields.
     */
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("ReportShortagesForm_Res");
        lblWeekSelection = new JABSFaddingLabel();
        lblWeekSelection.setText(res.getString("lblWeekSelection_Text"));
        lblFromYear = new JLabel();
        lblFromYear.setText(res.getString("lblFromYear_Text"));
        dfFromYear = new JABSSpinField();
        dfFromYear.setNotNull(true);
        // The years are limited to 1980–2099. A week field accepts 1–53 so that week-numbering
        // years with 53 weeks can be entered.
        dfFromYear.setMinMaxValues(1980, 2099);
        lblToYear = new JLabel();
        lblToYear.setText(res.getString("lblTo"));
        dfToYear = new JABSSpinField();
        dfToYear.setNotNull(true);
        dfToYear.setMinMaxValues(1980, 2099);
        lblFromWeek = new JLabel();
        lblFromWeek.setText(res.getString("lblFromWeek_Text"));
        dfFromWeek = new JABSSpinField();
        dfFromWeek.setNotNull(true);
        dfFromWeek.setMinMaxValues(1, 53);
        lblToWeek = new JLabel();
        lblToWeek.setText(res.getString("lblTo"));
        dfToWeek = new JABSSpinField();
        dfToWeek.setNotNull(true);
        dfToWeek.setMinMaxValues(1, 53);
        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setSearchForNotExisting(true);
        srfFromCustomer.setFilterForActive(false);
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Any change to either customer field re-runs the cascade, which may enable or lock the
        // departments' "All" box.
        srfFromCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {checkCustomerSelection();}});
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setSearchForNotExisting(true);
        srfToCustomer.setFilterForActive(false);
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForProcessedOrDefaultBU(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {checkCustomerSelection();}});
        linkFromToField(srfFromCustomer, srfToCustomer);
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        cbAllCustomers.addActionListener(new ActionListener() {
            // The box's state is inverted: ticked means the customer range fields are disabled and
            // cleared.
            public void actionPerformed(ActionEvent e) {setCustomerSelectionEnabled(!cbAllCustomers.isSelected());}});
        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromDepartment.setNotNull(true);
        // Changing either department re-runs checkDepartmentSelection to unlock or lock the
        // distribution points' "All" box.
        cmbFromDepartment.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {checkDepartmentSelection();}});
        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("lblTo"));
        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDepartment.setNotNull(true);
        cmbToDepartment.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {checkDepartmentSelection();}});
        linkFromToField(cmbFromDepartment, cmbToDepartment);
        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("lblAll"));
        cbAllDepartments.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());}});
        lblFromDistributionPoint = new JLabel();
        lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
        // The distribution point pickers have no listeners because nothing further depends on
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
        cbAllDistributionPoints.setText(res.getString("lblAll"));
        cbAllDistributionPoints.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());}});
        lblProductSelections = new JABSFaddingLabel();
        lblProductSelections.setText(res.getString("lblProductSelections_Text"));
        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
        // The product group lists are filled when created, unlike the department and distribution
        // point lists, which are refreshed later for the chosen customer.
        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromProductGroup.setNotNull(true);
        lblToProductGroup = new JLabel();
        lblToProductGroup.setText(res.getString("lblTo"));
        cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProductGroup.setNotNull(true);
        linkFromToField(cmbFromProductGroup, cmbToProductGroup);
        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("lblAll"));
        cbAllProductGroups.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());}});
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfFromProduct.setSearchForNotExisting(true);
        srfFromProduct.setFilterForActive(false);
        srfFromProduct.setNotNull(true);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfToProduct.setSearchForNotExisting(true);
        srfToProduct.setFilterForActive(false);
        srfToProduct.setNotNull(true);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(srfFromProduct, srfToProduct);
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll"));
        cbAllProducts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {setProductSelectionEnabled(!cbAllProducts.isSelected());}});
        lblFromFinishingMethod = new JLabel();
        lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
        cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromFinishingMethod.setNotNull(true);
        lblToFinishingMethod = new JLabel();
        lblToFinishingMethod.setText(res.getString("lblTo"));
        cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToFinishingMethod.setNotNull(true);
        linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
        cbAllFinishingMethods = new JABSCheckBox();
        cbAllFinishingMethods.setText(res.getString("lblAll"));
        cbAllFinishingMethods.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());}});
        lblShowLevels = new JABSFaddingLabel();
        lblShowLevels.setText(res.getString("lblShowLevels_Text"));
        btnGroupShowLevel = new ShowLevelsRBBtnGroup().createABSRBBtnGroup();
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
        lblReportType = new JLabel();
        lblReportType.setText(res.getString("lblReportType_Text"));
        btnGroupReportType = new ReportTypeRBBtnGroup().createABSRBBtnGroup();
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        cbCustomerLanguage = new JABSCheckBox();
        cbCustomerLanguage.setText(res.getString("cbCustomerLanguage_Text"));
        // Ticking the box makes a language mandatory, loads every language using empty criteria
        // and preselects a default. Unticking it returns the picker to its starting state from
        // fillDefaults.
        cbCustomerLanguage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (cbCustomerLanguage.isSelected()) {
                    cmbLanguage.setEnabled(true);
                    cmbLanguage.setNotNull(true);
                    cmbLanguage.refresh(new SelectionCriteria());
                    // The user's current language is preselected only if its
                    // isTranslateDescription flag is set. Otherwise the plant's language of the
                    // current business unit is used, which is the same rule actionOk applies when
                    // the box is unticked.
                    if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                        cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
                    }
                    else
                        cmbLanguage.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
                }
                else {
                    cmbLanguage.setNotNull(false);
                    cmbLanguage.setSelectedItem(null);
                    cmbLanguage.setEnabled(false);
                }
            }
        });
        // The picker is created after the listener above refers to it. This works because the
        // listener runs only on a later click.
        cmbLanguage = LanguageComboBox.createComboBox();
        cmbLanguage.setNotNull(false);
        cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // The two numbers after each component are its place in the grid. Each of the three range
        // sections has a header row and then one row per range, ending with its "All" box. Rows 12
        // and below split into the show-level buttons and the other options.
        mainPanel = new ABSGridBagPanel();
        mainPanel.addFilledComponent(lblWeekSelection, 1, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromYear, 2, 1);
        mainPanel.addComponent(dfFromYear, 2, 2, 1, 1);
        mainPanel.addComponent(lblToYear, 2, 3);
        mainPanel.addComponent(dfToYear, 2, 4,1, 1);
        mainPanel.addComponent(lblFromWeek, 3, 1);
        mainPanel.addComponent(dfFromWeek, 3, 2,1, 1);
        mainPanel.addComponent(lblToWeek, 3, 3);
        mainPanel.addComponent(dfToWeek, 3, 4,1, 1);

        mainPanel.addFilledComponent(lblCustomerSelection, 4, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromCustomer, 5, 1);
        mainPanel.addComponent(srfFromCustomer, 5, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, 5, 5);
        mainPanel.addComponent(srfToCustomer, 5, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, 5, 9, 1, 1);
        mainPanel.addComponent(lblFromDepartment, 6, 1);
        mainPanel.addComponent(cmbFromDepartment, 6, 2, 3, 1);
        mainPanel.addComponent(lblToDepartment, 6, 5);
        mainPanel.addComponent(cmbToDepartment, 6, 6, 3, 1);
        mainPanel.addComponent(cbAllDepartments, 6, 9, 1, 1);
        mainPanel.addComponent(lblFromDistributionPoint, 7, 1);
        mainPanel.addComponent(cmbFromDistributionPoint, 7, 2, 3, 1);
        mainPanel.addComponent(lblToDistributionPoint, 7, 5);
        mainPanel.addComponent(cmbToDistributionPoint, 7, 6, 3, 1);
        mainPanel.addComponent(cbAllDistributionPoints, 7, 9, 1, 1);

        mainPanel.addFilledComponent(lblProductSelections, 8, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromProductGroup, 9, 1);
        mainPanel.addComponent(cmbFromProductGroup, 9, 2,3,1);
        mainPanel.addComponent(lblToProductGroup, 9, 5);
        mainPanel.addComponent(cmbToProductGroup, 9, 6,3,1);
        mainPanel.addComponent(cbAllProductGroups, 9, 9,1,1);
        mainPanel.addComponent(lblFromProduct, 10, 1);
        mainPanel.addComponent(srfFromProduct, 10, 2,3,1);
        mainPanel.addComponent(lblToProduct, 10, 5);
        mainPanel.addComponent(srfToProduct, 10, 6,3,1);
        mainPanel.addComponent(cbAllProducts, 10, 9,1,1);
        mainPanel.addComponent(lblFromFinishingMethod, 11, 1);
        mainPanel.addComponent(cmbFromFinishingMethod, 11, 2,3,1);
        mainPanel.addComponent(lblToFinishingMethod, 11, 5);
        mainPanel.addComponent(cmbToFinishingMethod, 11, 6,3,1);
        mainPanel.addComponent(cbAllFinishingMethods, 11, 9,1,1);
        mainPanel.addFilledComponent(lblShowLevels, 12, 1, 5, 1, 2);
        mainPanel.addFilledComponent(lblMiscellaneousSelection, 12, 6, 4, 1, 2);
        // The buttons are fetched by their option values 1–4, which are the values set in
        // ShowLevelsRBBtnGroup.
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(1), 13, 2, 2, 1);
        mainPanel.addComponent(cbSelections, 13, 6, 3, 1);
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(2), 14, 2, 2, 1);
        mainPanel.addComponent(cbPreview, 14, 6, 3, 1);
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(3), 15, 2, 2, 1);
        mainPanel.addComponent(lblReportType, 15, 6, 1, 1);
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(4), 16, 2, 2, 1);
        mainPanel.addComponent(btnGroupReportType.getRBButton(1), 16, 7, 1, 1);
        mainPanel.addComponent(btnGroupReportType.getRBButton(2), 16, 8, 1, 1);
        mainPanel.addComponent(cbCustomerLanguage, 17, 6, 3, 1);
        mainPanel.addComponent(cmbLanguage, 18, 6, 3, 1);
        // Defaults go in only after every widget exists and has its listener, so the cascade calls
        // they trigger find their fields.
        fillDefaults();
    }

    /**
     * Checks the inputs in screen order and stops at the first problem with an error dialog,
     * returning false so the dialog stays open. It returns true as soon as the report thread has
     * started, so errors while the report runs do not reach the caller.
     */
    public boolean actionOk() {
        int minyear = dfFromYear.getIntValue();
        // A value of 0 is taken to mean the field holds nothing. A real year is at least 1980 and
        // a real week at least 1.
        if (minyear == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinYear"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        int maxyear = dfToYear.getIntValue();
        if (maxyear == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxYear"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (maxyear < minyear) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxYear1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        int minweek = dfFromWeek.getIntValue();
        if (minweek == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        int maxweek = dfToWeek.getIntValue();
        if (maxweek == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The week order is checked only inside a single year. From 2024 week 50 to 2025 week 3
        // passes, while 2024 week 50 to 2024 week 3 is rejected.
        if (minyear == maxyear && minweek > maxweek) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxWeek1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // For each range below, an unticked "All" box requires both ends and "from" ≤ "to". A
        // ticked box replaces the range with fixed wide bounds.
        long minCustomerNo, maxCustomerNo;
        if (!cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            if (minCustomerNo > maxCustomerNo) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            minCustomerNo = 0;
            // The "All customers" bounds are 0 to a twelve-digit value of nines. The other numeric
            // ranges use their own widths below.
            maxCustomerNo = 999999999999l;
        }
        long minDepartmentCode, maxDepartmentCode;
        if (!cbAllDepartments.isSelected()) {
            if (cmbFromDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
            if (cmbToDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
            if (minDepartmentCode > maxDepartmentCode) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            minDepartmentCode = 0;
            maxDepartmentCode = 999999;
        }
        long minDistributionPointNo, maxDistributionPointNo;
        if (!cbAllDistributionPoints.isSelected()) {
            if (cmbFromDistributionPoint.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinDistribPoint"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minDistributionPointNo = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
            if (cmbToDistributionPoint.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDistribPoint"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxDistributionPointNo = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
            if (minDistributionPointNo > maxDistributionPointNo) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDistribPoint1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            minDistributionPointNo = 0;
            maxDistributionPointNo = 999999999;
        }
        String minProductGroup, maxProductGroup;
        if (!cbAllProductGroups.isSelected()) {
            if (cmbFromProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
            if (cmbToProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
            // Codes are compared as strings in String.compareTo order, so "A10" sorts before "A9".
            if (minProductGroup.compareTo(maxProductGroup) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            // A single space sorts before digits and upper-case letters, so it serves as the lower
            // bound when every product group is selected.
            minProductGroup = " ";
            maxProductGroup = "ZZZZZZ";
        }
        String minProduct, maxProduct;
        if (!cbAllProducts.isSelected()) {
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();
            if (minProduct.compareTo(maxProduct) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }
        String minFinishingMethod, maxFinishingMethod;
        if (!cbAllFinishingMethods.isSelected()) {
            if (cmbFromFinishingMethod.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinFinishingMethod"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minFinishingMethod = ((FinishingMethod)cmbFromFinishingMethod.getSelectedItem()).getCode();
            if (cmbToFinishingMethod.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxFinishingMethod"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxFinishingMethod = ((FinishingMethod)cmbToFinishingMethod.getSelectedItem()).getCode();
            if (minFinishingMethod.compareTo(maxFinishingMethod) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxFinishingMethod1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            minFinishingMethod = " ";
            maxFinishingMethod = "ZZZZZZ";
        }
        int showLevel = btnGroupShowLevel.getSelectedValue();
        int reportType = btnGroupReportType.getSelectedValue();
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        // The checkbox state is passed to the report as its own flag, separate from the language
        // code.
        boolean useCustomerLanguage = cbCustomerLanguage.isSelected();
        String languageCode;
        if (cbCustomerLanguage.isSelected()) {
            if (cmbLanguage.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgLanguage"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            languageCode = ((Language)cmbLanguage.getSelectedItem()).getCode();
        }
        else {
            // With no language chosen, the code follows the same rule as the checkbox listener:
            // the current language if its isTranslateDescription flag is set, otherwise the
            // plant's language.
            Language language = null;
            if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                language = ABSSettings.getCurrentLanguage();
            }
            else
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            try {
                // The language is reloaded by ID through the customer manager. If loading fails,
                // the error is ignored and the object from the settings supplies the code.
                language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
            }
            catch (Exception e) {}
            languageCode = language.getCode();
        }
        // The values are copied into the thread so that it never reads Swing widgets itself. A
        // failure while creating the thread is reported and keeps the dialog open.
        try {
            (new MyThread(minyear, maxyear, minweek, maxweek, minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode,
                    minDistributionPointNo, maxDistributionPointNo, minProduct, maxProduct, minProductGroup, maxProductGroup, selections, preview,
                    languageCode, minFinishingMethod, maxFinishingMethod, reportType, showLevel, useCustomerLanguage)).start();
        }
        catch (Exception e) {ExceptionHandler.handle(e); return false;}
        return true;
    }

    /**
     * Does nothing until both departments are chosen. Either way the distribution points go back
     * to "All" and are cleared. Their "All" box can be unticked only when both departments are the
     * same.
     */
    public void checkDepartmentSelection() {
        if (cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null) return;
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
     * Does nothing until both customers are chosen. Otherwise departments and distribution points
     * always go back to "All". The departments' box is unlocked only for a single customer, and
     * the distribution points' box stays locked until checkDepartmentSelection unlocks it.
     */
    public void checkCustomerSelection() {
        if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) return;
        if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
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
     * Radio options for the report's grouping level. The values 1–4 are looked up by getRBButton
     * during layout and are sent unchanged as PARAM_LEVEL_TYPE.
     */
    private class ShowLevelsRBBtnGroup extends ABSRBBtnGroupModel {

        ShowLevelsRBBtnGroup() {
            // The two arrays are parallel: index i holds the value and caption of the same option,
            // and their order is the order of the buttons.
            optionValues = new int[4];
            optionText = new String[4];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbBusinessUnit");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbCustomer");
            optionValues[2] = 3;
            optionText[2] = res.getString("rbDepartment");
            optionValues[3] = 4;
            optionText[3] = res.getString("rbConsumptionPoint");
        }
    }

    /**
     * Radio options for the report layout. Only value 2 counts: MyThread turns it into
     * PARAM_CONDENSED true, and any other value gives false.
     */
    private class ReportTypeRBBtnGroup extends ABSRBBtnGroupModel {

        ReportTypeRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbNormal");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbCondensed");
        }
    }

    /**
     * Runs the report off the event thread so the dialog is not blocked while the report is built,
     * printed or previewed.
     */
    private class MyThread  extends Thread {
        int minyear, maxyear, minweek, maxweek;
        long minCustomerNo, maxCustomerNo;
        long minDepartmentCode, maxDepartmentCode;
        long minDistributionPointNo, maxDistributionPointNo;
        String minProduct, maxProduct;
        String minProductGroup, maxProductGroup;
        boolean selections, preview;
        String languageCode;
        String minFinishingMethod, maxFinishingMethod;
        int reportType, showLevel;
        boolean useCustomerLanguage;

        MyThread(int minyear, int maxyear, int minweek, int maxweek, long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode,
                 long minDistributionPointNo, long maxDistributionPointNo, String minProduct, String maxProduct, String minProductGroup, String maxProductGroup,
                 boolean selections, boolean preview, String languageCode, String minFinishingMethod, String maxFinishingMethod, int reportType, int showLevel,
                        boolean useCustomerLanguage) throws RemoteException {
            // As a daemon thread it does not keep the JVM alive if the application exits while a
            // report is still running.
            setDaemon(true);
            this.minyear = minyear;
            this.maxyear = maxyear;
            this.minweek = minweek;
            this.maxweek = maxweek;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minDepartmentCode = minDepartmentCode;
            this.maxDepartmentCode = maxDepartmentCode;
            this.minDistributionPointNo = minDistributionPointNo;
            this.maxDistributionPointNo = maxDistributionPointNo;
            this.minProductGroup = minProductGroup;
            this.maxProductGroup = maxProductGroup;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.minFinishingMethod = minFinishingMethod;
            this.maxFinishingMethod = maxFinishingMethod;
            this.showLevel = showLevel;
            this.selections = selections;
            this.preview = preview;
            this.reportType = reportType;
            this.useCustomerLanguage = useCustomerLanguage;
            this.languageCode = languageCode;
        }

        /**
         * Every parameter is passed as a string, so numbers become decimal text and booleans
         * become "true" or "false". The plant name and business unit ID are read from the settings
         * when the thread runs, not when OK was pressed.
         */
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew(ReportShortagesForm.reportName);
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
                ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", String.valueOf(minFinishingMethod));
                ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", String.valueOf(maxFinishingMethod));
                ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
                ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));
                ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));
                ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
                // String.valueOf turns a null code into the text "null" instead of passing null to
                // the engine.
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                ren.setParameter("{?PARAM_CONDENSED}", String.valueOf(reportType == 2));
                ren.setParameter("{?PARAM_LEVEL_TYPE}", String.valueOf(showLevel));
                ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(useCustomerLanguage));
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                // The preview flag chosen in the dialog decides between printing directly and
                // opening a preview.
                if (!preview)
                    PrintingEngineManager.getInstance().print(ren);
                else
                    PrintingEngineManager.getInstance().printPreview(ren);
            }
            catch (Exception e) {
                // Failures while running the report are reported here, on the background thread,
                // because actionOk has already returned true.
                ExceptionHandler.handle(e);
            }
        }
    }
}
