/*
 * Shows a report dialog for status-quo items in circulation and starts printing or previewing the
 * StatusQuoItemsInCirculation.rpt report. initializeMainPanel builds every widget, reads server
 * settings and lays out the grid, then calls fillDefaults. The constructor uses res and
 * btnGroupQuantity right after super(f), so initializeMainPanel must already have run by then.
 * Checkbox and search-field listeners keep the customer, department and product ranges consistent
 * through checkCustomerSelection and the set…SelectionEnabled helpers, and MyRBChangeListener
 * swaps the detail cards. actionOk validates the form, turns "All" choices into open bounds and
 * hands a snapshot of every value to MyThread, which fills the report parameters off the event
 * thread.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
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

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Radio groups are built from the inner ABSRBBtnGroupModel subclasses, whose option values start
 * at 1; the buttons are later fetched by those values, and actionOk and the listener compare
 * against them.
 */
public class ReportSQItemsInCirculationForm extends ABSReportFormSelectionDialog {

    /**
     * Loaded in initializeMainPanel and read later by the constructor, by actionOk for error texts
     * and by MyThread for its setting-missing message.
     */
    ABSResourceBundle res;

    JABSFaddingLabel lblMainSelection;
    JABSFaddingLabel lblQuantitySelection;
    JABSFaddingLabel lblDetailedQuantitySelection;
    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblYear;
    private JABSSpinField dfYear;
    private JLabel lblFromWeek;
    private JABSSpinField dfMinWeek;
    private JLabel lblNoOfWeeks;
    private JABSSpinField dfNoOfWeeks;
    private JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    private JLabel lblFromDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;
    private JLabel lblQuantity;
    private ABSRBBtnGroup btnGroupQuantity;
    private JLabel lblQuantityVariation;
    private ABSRBBtnGroup btnGroupQuantityVariation;
    private JLabel lblDetailedQuantity;
    private ABSRBBtnGroup btnGroupDetailedQuantityFree;
    private ABSRBBtnGroup btnGroupDetailedQuantityOther;
    /**
     * Last quantity type handled by MyRBChangeListener; the initial -1 matches no option, so the
     * first event for each value always switches the card.
     */
    private int prevValue = -1;
    private JABSCheckBox cbWearerLevel;
    private JABSCheckBox cbDepartmentLevel;
    private JABSCheckBox cbSize;
    private JABSCheckBox cbGrandTotals;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPageBreakPerCust;
    private JABSCheckBox cbPreview;
    /**
     * Default customer range loaded in fillDefaults; setCustomerSelectionEnabled restores it when
     * "All" is unticked, and actionOk compares against it to decide whether the range was left
     * untouched.
     */
    Customer minCustomer;
    Customer maxCustomer;

    /**
     * True when the INVOICEREPLACEMENTS setting reads false; the listener only lets free-quantity
     * option 9 become visible while this is true.
     */
    private boolean hasInvoiceReplacements = false;

    /**
     * Chooses between the two layouts of the miscellaneous checkboxes; when false cbWearerLevel is
     * never placed, so it stays unticked and the thread sends false for it.
     */
    private boolean sqOnWearerLevel;

    /**
     * Together with hasRentBasedOnReturnWeeks this decides whether options 5 to 7 of the "other"
     * detail group are placed on screen.
     */
    private boolean settlementActive;

    private boolean hasRentBasedOnReturnWeeks;
    /**
     * Used both to build the report engine and to look up the stored print configuration that sets
     * the preview default.
     */
    private static final String reportName = "StatusQuoItemsInCirculation.rpt";
    /**
     * Holds three cards named "1" (free-quantity details), "2" (other-quantity details) and "3"
     * (empty, for rented quantity); MyRBChangeListener shows one at a time by these names.
     */
    private JPanel cardPanel;
    private CardLayout cardLayout;

    public ReportSQItemsInCirculationForm(Frame f) throws Exception {
        super(f);

        try {
            // Any failure reading the setting leaves the flag false, which keeps option 9 hidden.
            hasInvoiceReplacements = !ProxyAppServer.getInstance().getBooleanSettingValue("INVOICEREPLACEMENTS");
        } catch (Exception e) {
            //default on false when exception occurs
            hasInvoiceReplacements = false;
            ExceptionHandler.handle(e);
        }

        // res is only set inside initializeMainPanel, so this line depends on that method having
        // run before the constructor body.
        setTitle(res.getString("Status_Quo_Items_in"));
        // Selecting 2 before pack() and 1 after lets the listener show card "1" while the dialog
        // is sized and then switch to the empty card "3", leaving prevValue at 1.
        btnGroupQuantity.setSelectedValue(2);
        pack();
        btnGroupQuantity.setSelectedValue(1);

    }

    /**
     * Top-level quantity choice: 1 rented, 2 free, 3 other. Value 2 or 3 also makes actionOk read
     * a detailed type from the matching detail group.
     */
    private class QuantityRBBtnGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportSQItemsInCirculationForm_Res");

        QuantityRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 1;
            optionText[0] = res.getString("rbQuantityRented");

            optionValues[1] = 2;
            optionText[1] = res.getString("rbQuantityFree");

            optionValues[2] = 3;
            optionText[2] = res.getString("rbQuantityOther");

        }
    }

    /**
     * Seven detail options for quantity type 3, valued 1 to 7. Options 5 to 7 are only laid out
     * when settlement is inactive and the rent-based-on-return-weeks module is present; otherwise
     * the user cannot pick them and the default 1 stays.
     */
    private class DetailedQuantityOtherRBBtnGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportSQItemsInCirculationForm_Res");

        DetailedQuantityOtherRBBtnGroup() {
            optionValues = new int[7];
            optionText = new String[7];

            optionValues[0] = 1;
            optionText[0] = res.getString("rbQuantityOtherChangesPerWeek");

            optionValues[1] = 2;
            optionText[1] = res.getString("rbQuantityOtherMaximumInCirc");
            optionValues[2] = 3;
            optionText[2] = res.getString("rbQuantityOtherTotalInCirc");
            optionValues[3] = 4;
            optionText[3] = res.getString("rbQuantityOtherInCirculation");

            optionValues[4] = 5;
            optionText[4] = res.getString("rbReturnRent");

            optionValues[5] = 6;
            optionText[5] = res.getString("rbMinimumRent");

            optionValues[6] = 7;
            optionText[6] = res.getString("rbCombined");
        }
    }

    /**
     * Ten detail options for quantity type 2, valued 1 to 10. noOfOptions is a field initializer,
     * so it already holds 10 when the constructor body sizes both arrays. Option 9 is the one
     * whose visibility the listener toggles.
     */
    private class DetailedQuantityFreeRBBtnGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportSQItemsInCirculationForm_Res");
        public int noOfOptions = 10;

        DetailedQuantityFreeRBBtnGroup() {
            optionValues = new int[noOfOptions];
            optionText = new String[noOfOptions];

            optionValues[0] = 1;
            optionText[0] = res.getString("rbQuantityFreeAll");

            optionValues[1] = 2;
            optionText[1] = res.getString("rbQuantityFreeStatusAssigned");

            optionValues[2] = 3;
            optionText[2] = res.getString("rbQuantityFreeChargedIssued");

            optionValues[3] = 4;
            optionText[3] = res.getString("rbQuantityFreeSeason");

            optionValues[4] = 5;
            optionText[4] = res.getString("rbQuantityFreeCalcWeeks");

            optionValues[5] = 6;
            optionText[5] = res.getString("rbQuantityFreeTempGarmRentStop");

            optionValues[6] = 7;
            optionText[6] = res.getString("rbQuantityFreeTempRentStop");

            optionValues[7] = 8;
            optionText[7] = res.getString("rbQuantityFreeCustOwned");

            optionValues[8] = 9;
            optionText[8] = res.getString("rbQuantityFreeReplacement");

            optionValues[9] = 10;
            optionText[9] = res.getString("rbQuantityFreeFullyAmortized");
        }
    }

    /**
     * Value 1 shows quantities and value 2 shows variation; actionOk sends showQuantity as true
     * only for 1, and the listener hides free option 9 whenever 2 is chosen.
     */
    private class QuantityVariationRBBtnGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportSQItemsInCirculationForm_Res");

        QuantityVariationRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 1;
            optionText[0] = res.getString("Quantity");

            optionValues[1] = 2;
            optionText[1] = res.getString("Variation_compared_to");
        }
    }

    /**
     * Sets every control to its start state and needs all widgets to exist, so initializeMainPanel
     * calls it last.
     */
    private void fillDefaults() {
        java.sql.Date mewDate = new java.sql.Date(java.util.Calendar.getInstance().getTime().getTime());
        // The default period begins five weeks back from today and, with dfNoOfWeeks set to 5
        // below, runs up to the current week, using the largest span the form allows.
        java.sql.Date minDate = ABSUtil.getDatePlusWeeks(mewDate, -5);

        dfMinWeek.setIntValue(ABSUtil.getWeekNumber(minDate));

        // The year is taken from the week rather than the calendar date, since a date in the first
        // days of January can belong to the last week of the previous year.
        dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(minDate));
        dfNoOfWeeks.setIntValue(5);
        try {
            // The two calls differ only in their first argument; the results become minCustomer
            // and maxCustomer. If either call throws, the fields may stay null, which disables
            // cbAllDepartments below and skips the range widening in actionOk.
            minCustomer = ProxyAppServer.getInstance().getCustomerMgr().
                    getMinMaxCustomer(true, false, true, ABSSettings.getCurrentBusinessUnit().getID(), false,
                    true, false, -1, false, false, true, null, false);
            maxCustomer = ProxyAppServer.getInstance().getCustomerMgr().
                    getMinMaxCustomer(false, false, true, ABSSettings.getCurrentBusinessUnit().getID(), false,
                    true, false, -1, false, false, true, null, false);
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        cbAllCustomers.setSelected(false);
        cbAllDepartments.setSelected(true);
        // Departments are loaded per customer, so choosing individual departments is only offered
        // when the default range covers a single customer.
        cbAllDepartments.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
        setDepartmentSelectionEnabled(false);
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
        btnGroupQuantity.setSelectedValue(1);
        btnGroupQuantityVariation.setSelectedValue(1);
        cbSelections.setSelected(true);
        cbPageBreakPerCust.setSelected(false);
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().
                hasPrintConfiguration("ReportSQItemsInCirculation", reportName, ABSSettings.getWorkstationSettings());
        // Without a stored print configuration for this report and workstation, preview defaults
        // to on.
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
        btnGroupDetailedQuantityFree.setSelectedValue(1);
        btnGroupDetailedQuantityOther.setSelectedValue(1);
    }

    /**
     * Disabling also clears both fields, so re-enabling the range always starts empty; actionOk
     * ignores these fields while cbAllProducts is ticked.
     */
    private void setProductSelectionEnabled(boolean enabled) {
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
     * On enabling, both combos are filled with the departments of the from-customer and set to the
     * full range, first item in "from" and last in "to"; with four departments that is index 0 and
     * index 3. The to-customer's ID is not used, which fits because cbAllDepartments is only
     * enabled when both customers are equal. If either customer is missing, the combos are enabled
     * but not refilled.
     */
    private void setDepartmentSelectionEnabled(boolean enabled) {
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);
        if (enabled) {
            if ((srfFromCustomer.getSelectedCustomer() != null) && (srfToCustomer.getSelectedCustomer() != null)) {
                cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
                cmbFromDepartment.setSelectedIndex(0);
                cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
                cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
            }
        } else {
            cmbFromDepartment.clearField();
            cmbToDepartment.clearField();
        }
    }

    /**
     * The parameter is the state of the "All" checkbox. Ticking it empties both customer fields,
     * forces all departments with the checkbox locked, and removes the customer filter (-1) from
     * the product fields. Unticking restores the default range from fillDefaults and then lets
     * checkCustomerSelection re-decide the department and product state.
     */
    private void setCustomerSelectionEnabled(boolean isAllCustomerSelected) {
        srfFromCustomer.setEnabled(!isAllCustomerSelected);
        srfToCustomer.setEnabled(!isAllCustomerSelected);
        if (isAllCustomerSelected) {
            srfFromCustomer.setPersistentObject(null);
            srfToCustomer.setPersistentObject(null);
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(false);
            setDepartmentSelectionEnabled(false);
            srfFromProduct.setFilterForCustomer(-1);
            srfToProduct.setFilterForCustomer(-1);
        } else {
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            // A chosen product range is cleared because checkCustomerSelection may narrow the
            // product fields to one customer.
            if (!cbAllProducts.isSelected()) {
                srfFromProduct.clearField();
                srfToProduct.clearField();
            }
            checkCustomerSelection();
        }
    }

    /**
     * Runs in this order: widgets and their listeners, server settings, grid layout, detail cards,
     * miscellaneous checkboxes, then fillDefaults. The SETTLEMENTACTIVE read has no try block, so
     * a failure there ends this method with the exception.
     */
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("ReportSQItemsInCirculationForm_Res");

        /*Main selection*/
        lblMainSelection = new JABSFaddingLabel();
        lblMainSelection.setText(res.getString("Main_selection"));
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("From_Customer"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setFilterForInvoicedOrDefaultBU(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setNotNull(true);
        // Any change to either customer field re-runs checkCustomerSelection, which resets the
        // department choice and the product filter.
        srfFromCustomer.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                checkCustomerSelection();
            }
        });
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("to"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setFilterForInvoicedOrDefaultBU(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setNotNull(true);
        srfToCustomer.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                checkCustomerSelection();
            }
        });

        linkFromToField(srfFromCustomer, srfToCustomer);


        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("All"));
        // The checkbox state is passed as-is, so true means "all customers" inside
        // setCustomerSelectionEnabled.
        cbAllCustomers.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                setCustomerSelectionEnabled(cbAllCustomers.isSelected());
            }
        });

        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("From_department"));
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setNotNull(true);
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("to"));
        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setNotNull(true);
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(cmbFromDepartment, cmbToDepartment);
        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("All"));
        // The argument is inverted: ticking "All" disables and clears the department combos.
        cbAllDepartments.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
            }
        });

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("From_Product"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setType('B');
        srfFromProduct.setNotNull(true);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("to"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setNotNull(true);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(srfFromProduct, srfToProduct);
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("All"));
        // Ticking "All" disables and clears the product fields through the inverted argument.
        cbAllProducts.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

        lblYear = new JLabel();
        lblYear.setText(res.getString("Year"));
        dfYear = new JABSSpinField();
        dfYear.setNotNull(true);
        // The same 1980 to 2099 bounds are checked again in actionOk.
        dfYear.setMinMaxValues(1980, 2099);
        lblYear.setLabelFor(dfYear);

        lblFromWeek = new JLabel();
        lblFromWeek.setText(res.getString("From_week"));
        dfMinWeek = new JABSSpinField();
        dfMinWeek.setNotNull(true);

        // 53 is only the widest possible bound; actionOk rejects week numbers above the actual
        // number of weeks in the chosen year.
        dfMinWeek.setMinMaxValues(1, 53);
        lblFromWeek.setLabelFor(dfMinWeek);

        lblNoOfWeeks = new JLabel();
        lblNoOfWeeks.setText(res.getString("Number_of_weeks"));
        dfNoOfWeeks = new JABSSpinField();
        dfNoOfWeeks.setNotNull(true);
        // Up to five weeks, the same limit actionOk enforces and fillDefaults uses.
        dfNoOfWeeks.setMinMaxValues(1, 5);

        lblNoOfWeeks.setLabelFor(dfNoOfWeeks);

        /*Quantity selection*/
        lblQuantitySelection = new JABSFaddingLabel();
        lblQuantitySelection.setText(res.getString("Quantity_selection"));
        lblDetailedQuantitySelection = new JABSFaddingLabel();
        lblDetailedQuantitySelection.setText(res.getString("lblDetailedQuantitySelection_Text"));
        lblQuantity = new JLabel();
        lblQuantity.setText(res.getString("Show_Quantity"));
        // Only the two top-level groups get a listener; the detail groups are read once, in
        // actionOk.
        btnGroupQuantity = new QuantityRBBtnGroup().createABSRBBtnGroup();
        btnGroupQuantity.addPropertyChangeListener(new MyRBChangeListener());
        lblQuantityVariation = new JLabel();
        lblQuantityVariation.setText(res.getString("Quantity_Variation"));
        btnGroupQuantityVariation =
                new QuantityVariationRBBtnGroup().createABSRBBtnGroup();
        btnGroupQuantityVariation.addPropertyChangeListener(new MyRBChangeListener());
        lblDetailedQuantity = new JLabel();
        lblDetailedQuantity.setText(res.getString("lblDetailedQuantity_Text"));
        btnGroupDetailedQuantityOther =
                new DetailedQuantityOtherRBBtnGroup().createABSRBBtnGroup();
        btnGroupDetailedQuantityFree =
                new DetailedQuantityFreeRBBtnGroup().createABSRBBtnGroup();
        

        /*miscellaneous selection*/
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));
        sqOnWearerLevel = false;
        try {
            sqOnWearerLevel = (ProxyAppServer.getInstance().getBooleanSettingValue("SQONWEARERLEVEL"));
        } catch (Exception e) {
            sqOnWearerLevel = false;
            ExceptionHandler.handle(e);
        }

        settlementActive = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTACTIVE");

        hasRentBasedOnReturnWeeks = false;

        try {
            hasRentBasedOnReturnWeeks = ProxyAppServer.getInstance().
                    hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RENTBASEDONRETURNWEEKS");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }


        cbWearerLevel = new JABSCheckBox();
        cbWearerLevel.setText(res.getString("cbWearerLevel_Text"));
        cbDepartmentLevel = new JABSCheckBox();
        cbDepartmentLevel.setText(res.getString("Show_Department_level"));
        cbSize = new JABSCheckBox();
        cbSize.setText(res.getString("Show_size"));
        cbGrandTotals = new JABSCheckBox();
        cbGrandTotals.setText(res.getString("Show_grand_totals"));
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("Show_selections"));
        cbPageBreakPerCust = new JABSCheckBox();
        cbPageBreakPerCust.setText(res.getString("Page_Break_Per_Cust"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("Preview_before_Print"));
        mainPanel = new ABSGridBagPanel();
        mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblFromCustomer, 2, 1);
        mainPanel.addComponent(srfFromCustomer, 2, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, 2, 5);
        mainPanel.addComponent(srfToCustomer, 2, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, 2, 9, 1, 1);
        mainPanel.addComponent(lblFromDepartment, 3, 1);
        mainPanel.addComponent(cmbFromDepartment, 3, 2, 3, 1);
        mainPanel.addComponent(lblToDepartment, 3, 5);
        mainPanel.addComponent(cmbToDepartment, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllDepartments, 3, 9, 1, 1);
        mainPanel.addComponent(lblFromProduct, 4, 1);
        mainPanel.addComponent(srfFromProduct, 4, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 4, 5);
        mainPanel.addComponent(srfToProduct, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 4, 9, 1, 1);
        mainPanel.addComponent(lblYear, 5, 1);
        mainPanel.addComponent(dfYear, 5, 2, 1, 1);
        mainPanel.addComponent(lblFromWeek, 6, 1);
        mainPanel.addComponent(dfMinWeek, 6, 2, 1, 1);
        mainPanel.addComponent(lblNoOfWeeks, 6, 3);
        mainPanel.addComponent(dfNoOfWeeks, 6, 4, 1, 1);

        mainPanel.addFilledComponent(lblQuantitySelection, 7, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblQuantity, 8, 1);
        // Buttons are fetched by option value, so 1 to 3 are rented, free and other, stacked on
        // rows 8 to 10.
        mainPanel.addComponent(btnGroupQuantity.getRBButton(1), 8, 2, 4, 1);
        mainPanel.addComponent(btnGroupQuantity.getRBButton(2), 9, 2, 4, 1);
        mainPanel.addComponent(btnGroupQuantity.getRBButton(3), 10, 2, 4, 1);
        mainPanel.addComponent(lblQuantityVariation, 11, 1);
        mainPanel.addComponent(btnGroupQuantityVariation.getRBButton(1), 11, 2, 3, 1);
        mainPanel.addComponent(btnGroupQuantityVariation.getRBButton(2), 11, 6, 3, 1);

        mainPanel.addFilledComponent(lblDetailedQuantitySelection, 12, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblDetailedQuantity, 13, 1);
        cardPanel = new JPanel();
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);

        ABSGridBagPanel gridBagPanel1 = new ABSGridBagPanel();
        // Options 1 to 3 sit in column 1, options 4 to 6 in column 6, options 7 to 9 in column 9,
        // and option 10 alone on row 4.
        gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(1), 1, 1, 3, 1);
        gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(2), 2, 1, 3, 1);
        gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(3), 3, 1, 3, 1);
        gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(4), 1, 6, 3, 1);
        gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(5), 2, 6, 3, 1);
        gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(6), 3, 6, 3, 1);
        gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(7), 1, 9, 3, 1);
        gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(8), 2, 9, 3, 1);
        gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(9), 3, 9, 3, 1);
        gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(9), 3, 9, 3, 1);
        gridBagPanel1.addComponent(btnGroupDetailedQuantityFree.getRBButton(10), 4, 1, 3, 1);

        ABSGridBagPanel gridBagPanel2 = new ABSGridBagPanel();
        gridBagPanel2.addComponent(btnGroupDetailedQuantityOther.getRBButton(1), 1, 1, 3, 1);
        gridBagPanel2.addComponent(btnGroupDetailedQuantityOther.getRBButton(2), 2, 1, 3, 1);
        gridBagPanel2.addComponent(btnGroupDetailedQuantityOther.getRBButton(3), 3, 1, 3, 1);
        gridBagPanel2.addComponent(btnGroupDetailedQuantityOther.getRBButton(4), 1, 6, 3, 1);

        // Options 5 to 7 are placed only when settlement is inactive and the plant has the
        // rent-based-on-return-weeks module.
        if (!settlementActive && hasRentBasedOnReturnWeeks) {
            gridBagPanel2.addComponent(btnGroupDetailedQuantityOther.getRBButton(5), 2, 6, 3, 1);
            gridBagPanel2.addComponent(btnGroupDetailedQuantityOther.getRBButton(6), 3, 6, 3, 1);
            gridBagPanel2.addComponent(btnGroupDetailedQuantityOther.getRBButton(7), 4, 6, 3, 1);
        }
        // Left empty on purpose: card "3" is shown for rented quantity, which has no detail
        // choice.
        ABSGridBagPanel gridBagPanel3 = new ABSGridBagPanel();

        // Card names must match the strings used by cardLayout.show in MyRBChangeListener.
        cardPanel.add(getRightTopAlignedPanel(gridBagPanel1), "1");
        cardPanel.add(getRightTopAlignedPanel(gridBagPanel2), "2");
        cardPanel.add(getRightTopAlignedPanel(gridBagPanel3), "3");

        // The card panel spans the remaining columns of row 13 beside the detail label, filling in
        // both directions.
        mainPanel.addFilledComponent(cardPanel, 13, 2, 9, 1, GridBagConstraints.BOTH);
        mainPanel.addFilledComponent(lblMiscellaneousSelection, 18, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        // The two branches place the same checkboxes except cbWearerLevel, which only appears when
        // status quo on wearer level is switched on.
        if (sqOnWearerLevel) {
            mainPanel.addComponent(cbWearerLevel, 19, 1, 2, 1);
            mainPanel.addComponent(cbSelections, 19, 6, 2, 1);
            mainPanel.addComponent(cbDepartmentLevel, 20, 1, 2, 1);
            mainPanel.addComponent(cbPageBreakPerCust, 20, 6, 2, 1);
            mainPanel.addComponent(cbSize, 21, 1, 2, 1);
            mainPanel.addComponent(cbPreview, 21, 6, 2, 1);
            mainPanel.addComponent(cbGrandTotals, 22, 1, 2, 1);
        } else {
            mainPanel.addComponent(cbDepartmentLevel, 19, 1, 2, 1);
            mainPanel.addComponent(cbSelections, 19, 6, 2, 1);
            mainPanel.addComponent(cbSize, 20, 1, 2, 1);
            mainPanel.addComponent(cbPageBreakPerCust, 20, 6, 2, 1);
            mainPanel.addComponent(cbGrandTotals, 21, 1, 2, 1);
            mainPanel.addComponent(cbPreview, 21, 6, 2, 1);

        }
        fillDefaults();

    }

    /**
     * Wraps a panel at the top (NORTH) of an inner panel and that inner panel at the left (WEST)
     * of an outer one, so each card keeps its preferred size in the top-left corner instead of
     * stretching with the card panel.
     */
    private JPanel getRightTopAlignedPanel(JPanel initialPanel) {
        JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout());

        panel1.add(initialPanel, BorderLayout.NORTH);

        JPanel panel2 = new JPanel();
        panel2.setLayout(new BorderLayout());

        panel2.add(panel1, BorderLayout.WEST);
        return panel2;
    }

    /**
     * Checks customers, departments, products, year, start week and number of weeks in that order;
     * the first failure shows an error and returns false. On success it builds the report values,
     * starts MyThread and returns true without waiting for the report.
     */
    @Override
    public boolean actionOk() {
        long tempMinCustomer;
        long tempMaxCustomer;
        if (!cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Customer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            tempMinCustomer = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Customer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            tempMaxCustomer = srfToCustomer.getSelectedCustomer().getNumber();

            // A range left at the defaults from fillDefaults is sent as the same open bounds as
            // "All", 0 to 999999999.
            if ((minCustomer != null) && (tempMinCustomer == minCustomer.getNumber()) && (maxCustomer != null) && (tempMaxCustomer == maxCustomer.getNumber())) {
                tempMinCustomer = 0;
                tempMaxCustomer = 999999999;
            }
        } else {
            tempMinCustomer = 0;
            tempMaxCustomer = 999999999;
        }
        long tempMinDepartment;
        long tempMaxDepartment;

        if (!cbAllDepartments.isSelected()) {
            if (cmbFromDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Department"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            tempMinDepartment = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
            if (cmbToDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Department"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            tempMaxDepartment = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
        } else {
            // With all departments ticked, the bounds are 0 and 999999; products use " " and
            // "ZZZZZZZZZZZZ" as their open bounds.
            tempMinDepartment = 0;
            tempMaxDepartment = 999999;
        }

        String tempMinProduct;
        String tempMaxProduct;

        if (!cbAllProducts.isSelected()) {
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Product"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            tempMinProduct = srfFromProduct.getSelectedProduct().getCode();
            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            tempMaxProduct = srfToProduct.getSelectedProduct().getCode();
        } else {
            tempMinProduct = " ";
            tempMaxProduct = "ZZZZZZZZZZZZ";
        }
        // A value of 0 counts as an empty field, so it gets its own message before the range
        // check.
        if (dfYear.getIntValue() == 0) {
            JOptionPane.showMessageDialog(this, res.getString("Year_should_be_filled"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if ((dfYear.getIntValue() < 1980) || (dfYear.getIntValue() > 2099)) {
            JOptionPane.showMessageDialog(this, res.getString("Year_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        int minyear = dfYear.getIntValue();

        int weeksinyear;
        // Weeks in the year follow the database's locale, taken from the first element of the
        // returned list; if anything in that lookup fails, the locale-less overload is used
        // instead.
        try {
            String localeString = String.valueOf((Object) ProxyAppServer.getInstance().getAppServerMgr().getDatabaseSettingsLocaleAndTimezone().get(0));
            weeksinyear = ABSUtil.getWeeksInYear(minyear, ABSUtil.getLocaleFromString(localeString));
        } catch (Exception e) {
            weeksinyear = ABSUtil.getWeeksInYear(minyear);
        }

        if (dfMinWeek.getIntValue() == 0) {
            JOptionPane.showMessageDialog(this, res.getString("Starting_Week_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The upper bound is the actual week count, so with a 52-week year, week 53 is rejected
        // here even though the spin field allows it.
        if ((dfMinWeek.getIntValue() < 1) || (dfMinWeek.getIntValue() > weeksinyear)) {
            JOptionPane.showMessageDialog(this, res.getString("Starting_Week_should1") +
                    String.valueOf(weeksinyear) + " " + res.getString("KEY"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        int minweek = dfMinWeek.getIntValue();

        if (dfNoOfWeeks.getIntValue() == 0) {
            JOptionPane.showMessageDialog(this, res.getString("Number_of_Weeks"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if ((dfNoOfWeeks.getIntValue() > 5) || (dfNoOfWeeks.getIntValue() < 1)) {
            JOptionPane.showMessageDialog(this, res.getString("Number_of_Weeks1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        int noofweeks = dfNoOfWeeks.getIntValue();
        // the selected period may run into the next year
        int maxweek, maxyear;
        // With 52 weeks in the year, week 50 and 5 weeks give 50+5-52=3, so the period ends in
        // week 2 of the next year (50, 51, 52, 1, 2). With 3 weeks the sum is 1, so it ends in
        // week 52 of the same year.
        if (minweek + noofweeks - weeksinyear > 1) {
            maxweek = minweek + noofweeks - weeksinyear - 1;
            maxyear = minyear + 1;
        } else {
            maxyear = minyear;
            maxweek = minweek + noofweeks - 1;
        }

        // Only free (2) and other (3) read a detail group; rented leaves the detail type at 0.
        int quantityType = btnGroupQuantity.getSelectedValue();
        int detailedQuantityType = 0;
        if (quantityType == 2) {
            detailedQuantityType = btnGroupDetailedQuantityFree.getSelectedValue();
        } else if (quantityType == 3) {
            detailedQuantityType = btnGroupDetailedQuantityOther.getSelectedValue();
        }
        boolean showQuantity = (btnGroupQuantityVariation.getSelectedValue() == 1);

        boolean wearerLevel = cbWearerLevel.isSelected();
        boolean departmentLevel = cbDepartmentLevel.isSelected();
        boolean size = cbSize.isSelected();
        boolean grandTotals = cbGrandTotals.isSelected();
        boolean selections = cbSelections.isSelected();
        boolean pageBreakPerCust = cbPageBreakPerCust.isSelected();
        boolean preview = cbPreview.isSelected();

        // The current language is used when it translates descriptions, otherwise the plant's
        // language; it is then reloaded from the server, and if that reload fails the settings
        // object is kept.
        Language language = null;
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
            language = ABSSettings.getCurrentLanguage();
        } else {
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        try {
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        String languageCode = language.getCode();

        try {
            // Every value is copied into the thread here, so later changes in the dialog do not
            // affect a report already started; errors in the thread are handled there and do not
            // change this return value.
            new MyThread(minyear, maxyear, minweek, maxweek, noofweeks, weeksinyear, tempMinCustomer, tempMaxCustomer, tempMinDepartment, tempMaxDepartment, tempMinProduct, tempMaxProduct, departmentLevel, size, grandTotals, selections, pageBreakPerCust, preview, languageCode, quantityType, showQuantity, detailedQuantityType, wearerLevel).start();
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Acts only when both customer fields are filled. Equal customers unlock the department
     * checkbox and filter products to that customer; different customers lock departments to "All"
     * and remove the product filter with -1. Both branches reset departments to "All".
     */
    public void checkCustomerSelection() {
        if ((srfFromCustomer.getSelectedCustomer() != null) && (srfToCustomer.getSelectedCustomer() != null)) {
            if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
                cbAllDepartments.setSelected(true);
                cbAllDepartments.setEnabled(true);
                setDepartmentSelectionEnabled(false);
                srfFromProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
                srfToProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
            } else {
                cbAllDepartments.setSelected(true);
                cbAllDepartments.setEnabled(false);
                setDepartmentSelectionEnabled(false);
                srfFromProduct.setFilterForCustomer(-1);
                srfToProduct.setFilterForCustomer(-1);
            }
        }
    }

    /**
     * Runs the report off the event thread with a fixed snapshot of the dialog values; as a daemon
     * thread it does not keep the application alive.
     */
    private class MyThread extends Thread {

        int minyear;
        int maxyear;
        int minweek;
        int maxweek;
        int noofweeks;
        int weeksinyear;
        long minCustomerNo;
        long maxCustomerNo;
        long minDepartmentCode;
        long maxDepartmentCode;
        String minProduct;
        String maxProduct;
        boolean departmentLevel;
        boolean size;
        boolean grandTotals;
        boolean selections;
        boolean pageBreakPerCust;
        boolean preview;
        String languageCode;
        int quantityType;
        boolean showQuantity;
        int detailedQuantityType;
        boolean wearerLevel;

        MyThread(int minyear, int maxyear, int minweek, int maxweek, int noofweeks, int weeksinyear, long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode, String minProduct, String maxProduct, boolean departmentLevel, boolean size, boolean grandTotals, boolean selections, boolean pageBreakPerCust, boolean preview, String languageCode, int quantityType, boolean showQuantity, int detailedQuantityType, boolean wearerLevel) throws RemoteException {

            setDaemon(true);
            this.minyear = minyear;
            this.maxyear = maxyear;
            this.minweek = minweek;
            this.maxweek = maxweek;
            this.noofweeks = noofweeks;
            this.weeksinyear = weeksinyear;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minDepartmentCode = minDepartmentCode;
            this.maxDepartmentCode = maxDepartmentCode;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.departmentLevel = departmentLevel;
            this.size = size;
            this.grandTotals = grandTotals;
            this.selections = selections;
            this.pageBreakPerCust = pageBreakPerCust;
            this.preview = preview;
            this.languageCode = languageCode;
            this.showQuantity = showQuantity;
            this.quantityType = quantityType;
            this.detailedQuantityType = detailedQuantityType;
            this.wearerLevel = wearerLevel;
        }

        /**
         * If CHECKINVOICEBUSINESSUNIT cannot be read, a dialog reports it and the parameter falls
         * back to true. Every parameter is passed as a string, booleans as "true" or "false";
         * plant name and business unit are read from the settings at run time, not from the
         * snapshot. preview chooses between printPreview and direct print, and any exception from
         * building or printing is handled at the end.
         */
        public void run() {
            boolean checkInvoiceBu = true;
            try {
                try {
                    checkInvoiceBu = (ProxyAppServer.getInstance().getBooleanSettingValue("CHECKINVOICEBUSINESSUNIT"));
                } catch (Exception ex) {
                    ExceptionHandler.handleWithDialog(ex, res.getString("msgSystem_setting") + "CHECKINVOICEBUSINESSUNIT" + res.getString("msgdoes_not_exists_"));
                }
                ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
                ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
                ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
                ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
                ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));
                ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));
                ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
                ren.setParameter("{?PARAM_NUMBER_OF_WEEKS}", String.valueOf(noofweeks));
                ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(weeksinyear));
                ren.setParameter("{?PARAM_SHOW_WEARERS}", String.valueOf(wearerLevel));
                ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(departmentLevel));
                ren.setParameter("{?PARAM_SHOW_SIZE_LEVEL}", String.valueOf(size));
                ren.setParameter("{?PARAM_SHOW_GRANT_TOTAL}", String.valueOf(grandTotals));
                ren.setParameter("{?PARAM_QUANTITY_OR_VARIATION}", String.valueOf(showQuantity));
                ren.setParameter("{?PARAM_TYPE_OF_QUANTITY}", String.valueOf(quantityType));
                ren.setParameter("{?PARAM_DETAIL_OF_QUANTITY}", String.valueOf(detailedQuantityType));
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                ren.setParameter("{?PARAM_CHECK_INVOICEBU}", String.valueOf(checkInvoiceBu));
                ren.setParameter("{?PARAM_PAGEBREAK_PER_CUSTOMER}", String.valueOf(pageBreakPerCust));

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

    /**
     * Watches both top-level groups. A quantity change shows the matching card once per real
     * change, tracked by prevValue: 1 shows the empty card "3", 2 shows card "1" and 3 shows card
     * "2". A variation change keeps free option 9 hidden unless quantity is shown, the quantity
     * type is free and hasInvoiceReplacements is true.
     */
    private class MyRBChangeListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == btnGroupQuantity) {
                switch (btnGroupQuantity.getSelectedValue()) {
                    case 1:
                        if (prevValue == 1) {
                            break;
                        }
                        cardLayout.show(cardPanel, "3");

                        break;
                    case 2:
                        if (prevValue == 2) {
                            break;
                        }

                        cardLayout.show(cardPanel, "1");
                        // Switching to free quantity only ever makes option 9 visible; hiding it
                        // is left to the variation branch below.
                        if (btnGroupQuantityVariation.getSelectedValue() == 1) {
                            if (hasInvoiceReplacements) {
                                btnGroupDetailedQuantityFree.getRBButton(9).setVisible(true);
                            }
                        }

                        break;
                    case 3:
                        if (prevValue == 3) {
                            break;
                        }

                        cardLayout.show(cardPanel, "2");
                        break;


                }
                // Recorded after the switch so a repeated event for the same value skips the card
                // change.
                prevValue = btnGroupQuantity.getSelectedValue();
                repaint();

            } else if (evt.getSource() == btnGroupQuantityVariation) {

                // Moving a selection off option 9 before it may be hidden keeps a hidden option
                // from staying selected; any variation change does this, even if 9 remains
                // visible.
                if (btnGroupDetailedQuantityFree.getSelectedValue() == 9) {
                    btnGroupDetailedQuantityFree.setSelectedValue(1);                    
                }
                if (btnGroupQuantityVariation.getSelectedValue() == 1) {
                    if (hasInvoiceReplacements) {
                        btnGroupDetailedQuantityFree.getRBButton(9).
                                setVisible(btnGroupQuantity.getSelectedValue() == 2);
                    }else{
                        btnGroupDetailedQuantityFree.getRBButton(9).
                                setVisible(false);
                    }
                }else{
                    btnGroupDetailedQuantityFree.getRBButton(9).
                            setVisible(false);
                }

            }
        }
    }
}
