/*
 * Builds a selection dialog for a weekly status-quo report of mats in circulation. It collects
 * ranges of customers, departments, distribution points and products, plus a year, a start week
 * and a week count, and hands them to a report engine. initializeMainPanel creates and lays out
 * the widgets and ends with fillDefaults. Listeners on the "All" boxes and the from/to fields keep
 * a cascade: departments open only for a single customer, and distribution points only for a
 * single department. actionOk validates the choices, turns them into numeric bounds and a week
 * window, and starts a daemon worker thread that sets the report parameters and then prints or
 * previews.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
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

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportSQMatsInCirculationForm extends ABSReportFormSelectionDialog {

    /**
     * Resource bundle for every label and message. It is assigned in initializeMainPanel, so it
     * must be set before the constructor's setTitle and before any listener, actionOk or the
     * worker thread reads it.
     */
    ABSResourceBundle res;

    // selection screen resource
    JABSFaddingLabel lblMainSelection;
    JABSFaddingLabel lblQuantitySelection;
    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblYear;
    /**
     * Together with dfMinWeek and dfNoOfWeeks this defines the report window: the year of the
     * first week, the first week within that year, and how many consecutive weeks (1 to 5) follow.
     * actionOk derives the end week and end year from these three values.
     */
    private JABSSpinField dfYear;

    private JLabel lblFromWeek;
    private JABSSpinField dfMinWeek;

    private JLabel lblNoOfWeeks;
    private JABSSpinField dfNoOfWeeks;

    private JLabel lblFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    /**
     * When ticked, the customer search fields are disabled and emptied, and actionOk keeps its
     * widest default customer range.
     */
    private JABSCheckBox cbAllCustomers;

    private JLabel lblFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private DepartmentComboBox cmbToDepartment;
    /**
     * Can be unticked only while both customer fields hold the same customer, because the
     * department combos are loaded for the from customer alone.
     */
    private JABSCheckBox cbAllDepartments;

    private JLabel lblFromDistributionPoint;
    private JLabel lblToDistributionPoint;
    private DistributionPointComboBox cmbFromDistributionPoint;
    private DistributionPointComboBox cmbToDistributionPoint;
    /**
     * Can be unticked only while both department combos hold the same department, because
     * distribution points are loaded for the from department.
     */
    private JABSCheckBox cbAllDistributionPoints;

    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;

    private JLabel lblQuantity;
    /**
     * Holds option values 1 to 4 from QuantityRBBtnGroup; the selected value is passed unchanged
     * as the quantity type report parameter.
     */
    private ABSRBBtnGroup btnGroupQuantity;

    private JLabel lblQuantityVariation;
    /**
     * Value 1 asks for plain quantities and value 2 for the variation; actionOk reduces this to
     * the boolean showQuantity.
     */
    private ABSRBBtnGroup btnGroupQuantityVariation;

    private JABSCheckBox cbDepartmentLevel;
    /**
     * Kept consistent with cbDepartmentLevel by two listeners: ticking this box also ticks
     * department level, and unticking department level also unticks this one.
     */
    private JABSCheckBox cbDPLevel;
    private JABSCheckBox cbSize;
    private JABSCheckBox cbGrandTotals;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;

    /**
     * First and last customers of the current business unit, loaded in fillDefaults and put back
     * into the search fields whenever the All customers box is unticked. Both stay null if loading
     * them failed.
     */
    Customer minCustomer;
    Customer maxCustomer;

    //Report name
    private final static String reportName = "StatusQuoMatsInCirculation.rpt";

    /**
     * Passes the frame to the base dialog and sets the title from res. Because res is assigned in
     * initializeMainPanel, that assignment must already have run when setTitle reads it.
     */
    public ReportSQMatsInCirculationForm(Frame f) throws Exception {
        super(f);
        setTitle(res.getString("Status_Quo_Mats_in"));
    }

    /**
     * Radio model for the kind of quantity: four options with values 1 to 4 in display order.
     * initializeMainPanel uses the same values 1 to 4 with getRBButton to place the buttons.
     */
    private class QuantityRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res;

        QuantityRBBtnGroup() {
            res = ABSResourceBundle.getBundle("ReportSQMatsInCirculationForm_Res");
            // optionValues and optionText are parallel arrays: position i pairs a value with its
            // label, so both must be the same length.
            optionValues = new int[4];
            optionText = new String[4];
            optionValues[0] = 1;
            optionText[0] = res.getString("Rented");
            optionValues[1] = 2;
            optionText[1] = res.getString("Free");
            optionValues[2] = 3;
            optionText[2] = res.getString("Free_Season");
            optionValues[3] = 4;
            optionText[3] = res.getString("Free_Rent_Stop");
        }
    }

    /**
     * Two options: value 1 for absolute quantities and value 2 for the variation. actionOk maps
     * value 1 to showQuantity true.
     */
    private class QuantityVariationRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res;

        QuantityVariationRBBtnGroup() {
            res = ABSResourceBundle.getBundle("ReportSQMatsInCirculationForm_Res");
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("Quantity");
            optionValues[1] = 2;
            optionText[1] = res.getString("Variation_compared_to");
        }
    }

    /**
     * Resets every selection to its starting state. This covers a five-week window ending just
     * before the current week, the full customer range, all departments, distribution points and
     * products, the first option in both radio groups, and preview taken from the saved print
     * configuration. It runs last in initializeMainPanel because it writes to every widget.
     */
    private void fillDefaults() {
        // year and week of (today - 5 weeks), number of weeks = 5
        Date mewDate = new Date(Calendar.getInstance().getTime().getTime());
        // Example: if today falls in week 20, the date five weeks earlier is in week 15, so the
        // window covers weeks 15 to 19. The year is read from that same earlier date through
        // getYearNumberOfWeek, so week and year come from one date.
        Date minDate = ABSUtil.getDatePlusWeeks(mewDate, -5);
        dfMinWeek.setIntValue(ABSUtil.getWeekNumber(minDate));
        dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(minDate));
        dfNoOfWeeks.setIntValue(5);

        // from first to last customer
        try {
            // Both bounds are fetched for the current business unit. If either call throws, the
            // error is reported and the remaining assignments are skipped, leaving the fields and
            // customers as they were.
            minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().
                    getMinCustomer(false, true, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
            maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().
                    getMaxCustomer(false, true, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        // Shows the explicit first-to-last customer range instead of All; departments become
        // reachable only if that range is a single customer.
        cbAllCustomers.setSelected(false);
        cbAllDepartments.setSelected(true);
        // tick departments only when minCustomer equals maxCustomer
        cbAllDepartments.setEnabled((minCustomer != null && maxCustomer != null) ? minCustomer.equals(maxCustomer) : false);
        // Disables and clears the department combos. Through setDepartmentSelectionEnabled this
        // also resets distribution points to All and disables them.
        setDepartmentSelectionEnabled(false);
        cbAllDistributionPoints.setSelected(true);
        // enable distribution points only when customer and departments are selected
        cbAllDistributionPoints.setEnabled(false);
        setDistributionPointSelectionEnabled(false);
        //from first to last product
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
        // Selects option value 1 in both radio groups, the first button of each.
        btnGroupQuantity.setSelectedValue(1);
        btnGroupQuantityVariation.setSelectedValue(1);
        cbSelections.setSelected(true);

        // Looks up a saved print configuration for this report on this workstation; without one,
        // preview defaults to ticked.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().
                hasPrintConfiguration("ReportSQMatsInCirculation", reportName, ABSSettings.
                                      getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }

    /**
     * Disabling empties both distribution point combos before locking them. Enabling reloads them
     * for the selected from department and selects the first and last entries, so the initial
     * range covers every point of that department. If either department combo is empty, the combos
     * are enabled but not reloaded.
     */
    private void setDistributionPointSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromDistributionPoint.clearField();
            cmbToDistributionPoint.clearField();
        }
        cmbFromDistributionPoint.setEnabled(enabled);
        cmbToDistributionPoint.setEnabled(enabled);
        if (enabled) {
            // update min & max distribution points
            if ((cmbFromDepartment.getSelectedItem() == null) ||
                (cmbToDepartment.getSelectedItem() == null)) {
                return;
            }

            // The list is loaded from the department in the from combo; because the All box is
            // enabled only when both department combos match, this is the single chosen
            // department.
            cmbFromDistributionPoint.refresh( ((Department) cmbFromDepartment.getSelectedItem()).getID());
            cmbFromDistributionPoint.setSelectedIndex(0);
            cmbToDistributionPoint.refresh( ( (Department) cmbFromDepartment.getSelectedItem()).getID());
            cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize() - 1);
        }
    }

    /**
     * Disabling clears both department combos and forces distribution points back to All and
     * disabled, since those depend on a single department. Enabling reloads both combos with the
     * from customer's departments, selects the first and last, and then lets
     * checkDepartmentSelection decide whether distribution points may be chosen.
     */
    private void setDepartmentSelectionEnabled(boolean enabled) {
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);
        if (!enabled) {
            cmbFromDepartment.clearField();
            cmbToDepartment.clearField();
            cbAllDistributionPoints.setSelected(true);
            setDistributionPointSelectionEnabled(false);
            cbAllDistributionPoints.setEnabled(false);
        }
        // Stops silently when either customer field is empty; the combos stay enabled but
        // unfilled, and actionOk later reports the empty department.
        if (enabled) {
            // update min & max departments
            if ( (srfFromCustomer.getSelectedCustomer() == null) ||
                (srfToCustomer.getSelectedCustomer() == null)) {
                return;
            }

            cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
            cmbFromDepartment.setSelectedIndex(0);
            cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);

            // After the reload, the first and last entries are equal only when the customer has
            // exactly one department; only then does the All distribution points box become
            // usable.
            checkDepartmentSelection();
        }
    }

    /**
     * Runs on every change in either department combo. It first resets distribution points to All,
     * disabled and cleared, so an earlier distribution point choice is lost on any department
     * change. It then enables the All box only when both combos hold the same department, so the
     * user must untick it deliberately to pick points.
     */
    public void checkDepartmentSelection() {
        cbAllDistributionPoints.setSelected(true);
        setDistributionPointSelectionEnabled(false);
        // With either combo empty, the All distribution points box keeps whatever enabled state it
        // had.
        if ( (cmbFromDepartment.getSelectedItem() == null) ||
            (cmbToDepartment.getSelectedItem() == null)) {
            return;
        }
        cbAllDistributionPoints.setEnabled(cmbFromDepartment.getSelectedItem().equals(
                cmbToDepartment.getSelectedItem()));
    }

    /**
     * Driven by the All customers box. Disabling blanks the search fields and locks departments,
     * and through them distribution points, to All. Enabling restores the first and last customers
     * from fillDefaults and rechecks whether departments may be chosen.
     */
    private void setCustomerSelectionEnabled(boolean enabled) {
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
        if (!enabled) {
            srfFromCustomer.setPersistentObject(null);
            srfToCustomer.setPersistentObject(null);
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(false);
            setDepartmentSelectionEnabled(false);
        }
        else {
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            checkCustomerSelection();
        }
    }

    /**
     * The product fields are read by actionOk only when All products is unticked. Disabling them
     * also empties them, so re-enabling starts from blank fields.
     */
    private void setProductSelectionEnabled(boolean enabled) {
        if (!enabled) {
            srfFromProduct.clearField();
            srfToProduct.clearField();
        }
        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);
    }

    /** this method fill the panel and initialise all the components in it,
     * all resources have been readed from the form's res file
     */
    public void initializeMainPanel() throws Exception {
        //init all the form's resources
        res = ABSResourceBundle.getBundle("ReportSQMatsInCirculationForm_Res");

        lblMainSelection = new JABSFaddingLabel();
        lblMainSelection.setText(res.getString("Main_selection"));

        //customer part
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("From_Customer"));

        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setFilterForInvoicedOrDefaultBU(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setNotNull(true);
        // Any change in either customer field re-runs checkCustomerSelection, which resets
        // departments to All.
        srfFromCustomer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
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
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });

        linkFromToField(srfFromCustomer, srfToCustomer);

        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("All"));
        cbAllCustomers.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });
        //department part
        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("From_department"));

        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setNotNull(true);
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Any change in either department combo re-runs checkDepartmentSelection, which resets
        // distribution points to All.
        cmbFromDepartment.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkDepartmentSelection();
            }
        });

        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("to"));

        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setNotNull(true);
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDepartment.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkDepartmentSelection();
            }
        });
        linkFromToField(cmbFromDepartment, cmbToDepartment);

        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("All"));
        cbAllDepartments.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
            }
        });

        //consumption part
        lblFromDistributionPoint = new JLabel();
        lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));

        // The distribution point combos have no listeners; nothing further depends on them, and
        // only actionOk reads them.
        cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbFromDistributionPoint.setNotNull(true);
        cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToDistributionPoint = new JLabel();
        lblToDistributionPoint.setText(res.getString("to"));

        cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDistributionPoint.setNotNull(true);
        linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);

        cbAllDistributionPoints = new JABSCheckBox();
        cbAllDistributionPoints.setText(res.getString("All"));
        cbAllDistributionPoints.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDistributionPointSelectionEnabled(! cbAllDistributionPoints.isSelected());
            }
        });
        //Products part
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("From_Product"));

        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("to"));

        srfToProduct = new JABSProductSearchField();
        srfToProduct.setNotNull(true);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("All"));
        cbAllProducts.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setProductSelectionEnabled(! cbAllProducts.isSelected());
            }
        });

        //Year and weeks selecters
        lblYear = new JLabel();
        lblYear.setText(res.getString("Year"));

        dfYear = new JABSSpinField();
        dfYear.setNotNull(true);
        // The same 1980 to 2099 range is checked again in actionOk before the report starts.
        dfYear.setMinMaxValues(1980, 2099); //min max values 1980 - 2099
        lblYear.setLabelFor(dfYear);

        lblFromWeek = new JLabel();
        lblFromWeek.setText(res.getString("From_week"));

        dfMinWeek = new JABSSpinField();
        dfMinWeek.setNotNull(true);
        // The field allows up to week 53, but actionOk narrows the start week to the number of
        // weeks in the chosen year.
        dfMinWeek.setMinMaxValues(1, 53); //min max values 1 - 53
        lblFromWeek.setLabelFor(dfMinWeek);

        lblNoOfWeeks = new JLabel();
        lblNoOfWeeks.setText(res.getString("Number_of_weeks"));

        dfNoOfWeeks = new JABSSpinField();
        dfNoOfWeeks.setNotNull(true);
        // The same limits of 1 to 5 are checked again in actionOk, and fillDefaults uses the top
        // value, 5.
        dfNoOfWeeks.setMinMaxValues(1, 5); //min max values 1 - 5
        lblNoOfWeeks.setLabelFor(dfNoOfWeeks);

        //quantity selections
        lblQuantitySelection = new JABSFaddingLabel();
        lblQuantitySelection.setText(res.getString("Quantity_selection"));

        lblQuantity = new JLabel();
        lblQuantity.setText(res.getString("Show_Quantity"));

        btnGroupQuantity = new QuantityRBBtnGroup().createABSRBBtnGroup();

        lblQuantityVariation = new JLabel();
        lblQuantityVariation.setText(res.getString("Quantity_Variation"));

        btnGroupQuantityVariation = new QuantityVariationRBBtnGroup().createABSRBBtnGroup();

        //Miscellaneous
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));

        cbDepartmentLevel = new JABSCheckBox();
        cbDepartmentLevel.setText(res.getString("Show_Department_level"));
        // Unticking department level also unticks the distribution point level, since that level
        // is nested inside departments.
        cbDepartmentLevel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!cbDepartmentLevel.isSelected())
                    cbDPLevel.setSelected(false);
            }
        });

        cbDPLevel = new JABSCheckBox();
        cbDPLevel.setText(res.getString("cbDPLevel_Text"));
        // Ticking the distribution point level forces department level on.
        cbDPLevel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (cbDPLevel.isSelected())
                    cbDepartmentLevel.setSelected(true);
            }
        });

        cbSize = new JABSCheckBox();
        cbSize.setText(res.getString("Show_size"));

        cbGrandTotals = new JABSCheckBox();
        cbGrandTotals.setText(res.getString("Show_grand_totals"));

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("Show_selections"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("Preview_before_Print"));

        // main panel composition
        mainPanel = new ABSGridBagPanel();

        // mainSelection
        mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1,
                                     GridBagConstraints.HORIZONTAL);

        //Customer
        mainPanel.addComponent(lblFromCustomer, 2, 1);
        mainPanel.addComponent(srfFromCustomer, 2, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, 2, 5);
        mainPanel.addComponent(srfToCustomer, 2, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, 2, 9, 1, 1);

        //departments
        mainPanel.addComponent(lblFromDepartment, 3, 1);
        mainPanel.addComponent(cmbFromDepartment, 3, 2, 3, 1);
        mainPanel.addComponent(lblToDepartment, 3, 5);
        mainPanel.addComponent(cmbToDepartment, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllDepartments, 3, 9, 1, 1);

        //consumption
        mainPanel.addComponent(lblFromDistributionPoint, 4, 1);
        mainPanel.addComponent(cmbFromDistributionPoint, 4, 2, 3, 1);
        mainPanel.addComponent(lblToDistributionPoint, 4, 5);
        mainPanel.addComponent(cmbToDistributionPoint, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllDistributionPoints, 4, 9);

        //products
        mainPanel.addComponent(lblFromProduct, 5, 1);
        mainPanel.addComponent(srfFromProduct, 5, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 5, 5);
        mainPanel.addComponent(srfToProduct, 5, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 5, 9, 1, 1);

        //Year and week selectors
        mainPanel.addComponent(lblYear, 6, 1);
        mainPanel.addComponent(dfYear, 6, 2, 1, 1);

        mainPanel.addComponent(lblFromWeek, 7, 1);
        mainPanel.addComponent(dfMinWeek, 7, 2, 1, 1);
        mainPanel.addComponent(lblNoOfWeeks, 7, 3);
        mainPanel.addComponent(dfNoOfWeeks, 7, 4, 1, 1);

        //quantity selections
        mainPanel.addFilledComponent(lblQuantitySelection, 8, 1, 9, 1,
                                     GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(lblQuantity, 9, 1);
        // The quantity buttons are fetched by their option values 1 to 4 and placed as two rows of
        // two.
        mainPanel.addComponent(btnGroupQuantity.getRBButton(1), 10, 2, 3, 1);
        mainPanel.addComponent(btnGroupQuantity.getRBButton(2), 10, 6, 3, 1);
        mainPanel.addComponent(btnGroupQuantity.getRBButton(3), 11, 2, 3, 1);
        mainPanel.addComponent(btnGroupQuantity.getRBButton(4), 11, 6, 3, 1);

        mainPanel.addComponent(lblQuantityVariation, 12, 1);
        mainPanel.addComponent(btnGroupQuantityVariation.getRBButton(1), 13, 2, 3, 1);
        mainPanel.addComponent(btnGroupQuantityVariation.getRBButton(2), 13, 6, 3, 1);

        //Miscellaneous
        mainPanel.addFilledComponent(lblMiscellaneousSelection, 14, 1, 9, 1, GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(cbDepartmentLevel, 15, 1, 2, 1);
        mainPanel.addComponent(cbSelections, 15, 6, 2, 1);
        mainPanel.addComponent(cbDPLevel, 16, 1, 2, 1);
        mainPanel.addComponent(cbPreview, 16, 6, 2, 1);
        mainPanel.addComponent(cbSize, 17, 1, 2, 1);
        mainPanel.addComponent(cbGrandTotals, 18, 1, 2, 1);
        // Must come after every widget above exists, because it sets values on all of them and
        // calls the enable/disable helpers.
        fillDefaults();
    }

    /**
     * Validates each range whose All box is unticked, in this order: customers, departments,
     * distribution points, products, then year, start week and week count. The first failure shows
     * an error dialog and returns false, so the dialog stays open. Ranges with a ticked All box
     * keep the wide default bounds. On success it computes the end week and year, resolves the
     * language code and starts the worker thread, returning true without waiting for the report.
     */
    public boolean actionOk() {
        // These default bounds apply when the matching All box is ticked; each spans a range meant
        // to include every number, so that dimension is effectively not filtered.
        long minCustomerNo = 0L;
        long maxCustomerNo = 999999999999L;
        long minDepartmentCode = 0L;
        long maxDepartmentCode = 999999L;
        long minDistributionPointNo = 0L;
        long maxDistributionPointNo = 999999999L;
        String minProduct = " ";
        // Product bounds are codes rather than numbers: a single space as the lowest and a run of
        // Z characters as the highest default.
        String maxProduct = "ZZZZZZZZZZZZ";

        if (!cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this,
                        res.getString("Minimum_Customer"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else
                minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this,
                        res.getString("Maximum_Customer"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else
                maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            // Customers are compared by number, so a to-customer with a lower number than the
            // from-customer is rejected even if both are valid.
            if (maxCustomerNo < minCustomerNo) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgMaxCustomer1"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        if (!cbAllDepartments.isSelected()) {
            if (cmbFromDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("Minimum_Department"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            } else
                minDepartmentCode = ( (Department) cmbFromDepartment.
                                     getSelectedItem()).getNumber();
            if (cmbToDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("Maximum_Department"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            } else
                maxDepartmentCode = ( (Department) cmbToDepartment.
                                     getSelectedItem()).getNumber();
            // Departments are compared by their number, not by their position in the combo list.
            if (maxDepartmentCode < minDepartmentCode) {
                JOptionPane.showMessageDialog(this,
                                              res.getString(
                                                      "msgMaxDepartment1"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        if (!cbAllDistributionPoints.isSelected()) {
            if (cmbFromDistributionPoint.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMinConsumption"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            } else
                minDistributionPointNo = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
            if (cmbToDistributionPoint.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxConsumption"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            } else
                maxDistributionPointNo = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
            if (maxDistributionPointNo < minDistributionPointNo) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxConsumption1"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        if (!cbAllProducts.isSelected()) {
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMinProduct"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            } else
                minProduct = srfFromProduct.getSelectedProduct().getCode();
            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxProduct"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            } else
                maxProduct = srfToProduct.getSelectedProduct().getCode();
            // Product codes are compared as strings, so the order is lexicographic: from "A9" with
            // to "A10" is rejected, because '9' sorts after '1'.
            if (minProduct.compareTo(maxProduct) > 0) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxProduct1"),
                                              res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // A zero value means the field was left empty; it is reported separately from an
        // out-of-range year.
        if (dfYear.getIntValue() == 0) {
            JOptionPane.showMessageDialog(this,
                                          res.getString(
                                                  "Year_should_be_filled"),
                                          res.getString("Error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (! (dfYear.getIntValue() >= 1980 && dfYear.getIntValue() <= 2099)) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("Year_should_be"),
                                          res.getString("Error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        int minyear = dfYear.getIntValue();

        // The number of weeks in the chosen year limits the start week and decides when the window
        // wraps into the next year.
        int weeksinyear = ABSUtil.getWeeksInYear(minyear);

        if (dfMinWeek.getIntValue() == 0) {
            JOptionPane.showMessageDialog(this,
                                          res.getString(
                                                  "Starting_Week_should"),
                                          res.getString("Error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Example: in a year with 52 weeks, a start week of 53 is rejected even though the spin
        // field allows it; the message includes the actual week count.
        if (! (dfMinWeek.getIntValue() >= 1 &&
               dfMinWeek.getIntValue() <= weeksinyear)) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("Starting_Week_should1") +
                                          String.valueOf(weeksinyear) + " " +
                                          res.getString("KEY"),
                                          res.getString("Error"),
                                          JOptionPane.ERROR_MESSAGE);

            return false;
        }

        int minweek = dfMinWeek.getIntValue();

        if (dfNoOfWeeks.getIntValue() == 0) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("Number_of_Weeks"),
                                          res.getString("Error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (! (dfNoOfWeeks.getIntValue() <= 5 &&
               dfNoOfWeeks.getIntValue() >= 1)) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("Number_of_Weeks1"),
                                          res.getString("Error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        int noofweeks = dfNoOfWeeks.getIntValue();
        int maxweek;
        int maxyear;
        // The window wraps when it runs more than one week past the last week of the year.
        // Example: 52 weeks, start week 51, 5 weeks gives 51+5-52=4, which is above 1, so the end
        // is week 3 of the next year (weeks 51, 52, 1, 2, 3).
        if ( (minweek + noofweeks - weeksinyear) > 1) {
            maxweek = minweek + noofweeks - weeksinyear - 1;
            maxyear = minyear + 1;
        } else {
            // Example: 52 weeks, start week 48, 5 weeks gives 48+5-52=1, which is not above 1, so
            // the window stays in the same year and ends at 48+5-1=52.
            maxyear = minyear;
            maxweek = (minweek + noofweeks - 1);
        }

        int quantityType = btnGroupQuantity.getSelectedValue();

        // Option value 1 of the variation group means plain quantities; value 2 gives false,
        // meaning the variation.
        boolean showQuantity = btnGroupQuantityVariation.getSelectedValue() == 1 ?
                               true : false;
        boolean departmentLevel = cbDepartmentLevel.isSelected();
        boolean dpLevel = cbDPLevel.isSelected();
        boolean size = cbSize.isSelected();
        boolean grandTotals = cbGrandTotals.isSelected();
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();

        // Uses the current UI language when it translates descriptions; otherwise it uses the
        // language of the current business unit's plant.
        Language language = null;
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
            language = ABSSettings.getCurrentLanguage();
        }
        else {
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        try {
            // Reloads the language by ID from the server to obtain its code. If the reload throws,
            // the language object already in hand is used unchanged.
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        }
        catch (Exception e) {
        }
        String languageCode = language.getCode();

        try {
            // Every value is read here from the Swing widgets and passed as primitives and
            // strings, so the worker thread works from a snapshot and never reads the form's
            // components.
            new MyThread(minyear, maxyear, minweek, maxweek, noofweeks,
                         weeksinyear, minCustomerNo, maxCustomerNo, minDepartmentCode,
                         maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo,
                         minProduct, maxProduct, departmentLevel, dpLevel,
                         size, grandTotals, selections, preview, languageCode, quantityType,
                         showQuantity).start();
        } catch (Exception e) {
            // The thread constructor declares RemoteException. A failure to create or start the
            // thread is reported, and returning false keeps the dialog open.
            ExceptionHandler.handle(e);
            return false;
        }
        // True lets the dialog close; errors from building or printing the report surface later
        // through the worker thread.
        return true;
    }

    /**
     * Does nothing while either customer field is empty. Otherwise it always resets departments to
     * All, disabled and cleared; the only difference between the two branches is whether the All
     * departments box may be unticked, which is allowed just for a single customer.
     */
    public void checkCustomerSelection() {
        if ((srfFromCustomer.getSelectedCustomer() == null) ||
            (srfToCustomer.getSelectedCustomer() == null)) {
            return;
        }
        if (srfFromCustomer.getSelectedCustomer().equals(
                srfToCustomer.getSelectedCustomer())) {
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(true);
            setDepartmentSelectionEnabled(false);
        } else {
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(false);
            setDepartmentSelectionEnabled(false);
        }
    }

    /**
     * This class is responsible for starting the report in a separated thread.
     */
    private class MyThread extends Thread {
        /**
         * Immutable-in-practice snapshot of the dialog's choices, set once in the constructor and
         * only read in run.
         */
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
        long minDistributionPointNo;
        long maxDistributionPointNo;
        String minProduct;
        String maxProduct;
        boolean departmentLevel;
        boolean dpLevel;
        boolean size;
        boolean grandTotals;
        boolean selections;
        boolean preview;
        String languageCode;
        int quantityType;
        boolean showQuantity;

        MyThread(int minyear, int maxyear, int minweek, int maxweek, int noofweeks,
                 int weeksinyear, long minCustomerNo, long maxCustomerNo, long minDepartmentCode,
                 long maxDepartmentCode, long minDistributionPointNo, long maxDistributionPointNo,
                 String minProduct, String maxProduct, boolean departmentLevel, boolean dpLevel,
                 boolean size, boolean grandTotals, boolean selections, boolean preview,
                 String languageCode, int quantityType, boolean showQuantity) throws
                RemoteException {
            // Marked as a daemon so a running report does not keep the JVM alive once the
            // application's other threads end.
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
            this.minDistributionPointNo = minDistributionPointNo;
            this.maxDistributionPointNo = maxDistributionPointNo;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.departmentLevel = departmentLevel;
            this.dpLevel = dpLevel;
            this.size = size;
            this.grandTotals = grandTotals;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;
            this.showQuantity = showQuantity;
            this.quantityType = quantityType;
        }

        public void run() {
            try {
                // Defaults to true when the server setting cannot be read; the error dialog then
                // names the missing setting, and the report still runs.
                boolean checkInvoiceBu = true;
                try{
                  checkInvoiceBu = ProxyAppServer.getInstance().
                      getBooleanSettingValue(
                      "CHECKINVOICEBUSINESSUNIT");
                } catch (Exception ex) {
                  ExceptionHandler.handleWithDialog(ex,
                    ReportSQMatsInCirculationForm.this.res.getString("msgSystem_setting") +
                     "CHECKINVOICEBUSINESSUNIT" +
                     ReportSQMatsInCirculationForm.this.res.
                                          getString("msgdoes_not_exists_"));
                }

                // Every parameter is passed as a string; the numbers use their decimal form and
                // the booleans become "true" or "false".
                ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_MIN_CUSTOMER}",
                                 String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}",
                                 String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}",
                                 String.valueOf(minDepartmentCode));
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}",
                                 String.valueOf(maxDepartmentCode));
                ren.setParameter("{?PARAM_MIN_CONSUMPTION}",
                                 String.valueOf(minDistributionPointNo));
                ren.setParameter("{?PARAM_MAX_CONSUMPTION}",
                                 String.valueOf(maxDistributionPointNo));

                ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
                ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);

                ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
                ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));

                ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));
                ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
                ren.setParameter("{?PARAM_NUMBER_OF_WEEKS}",
                                 String.valueOf(noofweeks));
                ren.setParameter("{?PARAM_WEEKS_IN_YEAR}",
                                 String.valueOf(weeksinyear));

                ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}",
                                 String.valueOf(departmentLevel));
                ren.setParameter("{?PARAM_SHOW_CONSUMPTIONPOINT}",
                                 String.valueOf(dpLevel));
                ren.setParameter("{?PARAM_SHOW_SIZE_LEVEL}", String.valueOf(size));
                ren.setParameter("{?PARAM_SHOW_GRANT_TOTAL}",
                                 String.valueOf(grandTotals));
                ren.setParameter("{?PARAM_QUANTITY_OR_VARIATION}",
                                 String.valueOf(showQuantity));
                ren.setParameter("{?PARAM_TYPE_OF_QUANTITY}",
                                 String.valueOf(quantityType));
                // The plant name and business unit ID are read from ABSSettings here on the worker
                // thread at run time, not captured in actionOk.
                ren.setParameter("{?PARAM_PLANT}",
                                 ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                ren.setParameter("{?PARAM_SHOW_SELECTION}",
                                 String.valueOf(selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}",
                                 String.valueOf(languageCode));
                ren.setParameter( "{?PARAM_BUSINESSUNIT_ID}",
                                  String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                ren.setParameter("{?PARAM_CHECK_INVOICEBU}",
                                 String.valueOf(checkInvoiceBu));

                // The preview flag chosen in the dialog, defaulted from the workstation print
                // configuration, decides between direct printing and an on-screen preview.
                if (!preview) {
                    PrintingEngineManager.getInstance().print(ren);
                }
                else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            } catch (Exception e) {
                // Any failure while building or printing the report is reported through
                // ExceptionHandler; by this point actionOk has already returned true.
                ExceptionHandler.handle(e);
            }
        }
    }

}
