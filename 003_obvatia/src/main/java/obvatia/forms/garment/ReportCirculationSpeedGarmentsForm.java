/*
 * Shows a selection dialog for a circulation speed report on garments, checks the chosen ranges
 * and hands them to a background thread that fills the report parameters and then prints or
 * previews the report. initializeMainPanel builds the fields for week, customer, product, size,
 * finishing method, levels and miscellaneous options, lays them out and finally calls
 * fillDefaults. Each "All" check box calls a matching set...SelectionEnabled method that clears or
 * refills its from/to pair. Product changes go through checkProductSelection, which resets the
 * size group and lets the size range be opened only when both product fields hold the same
 * product. actionOk validates every range in a fixed order, turns ticked "All" groups into fixed
 * wide bounds, resolves the report language and starts MyThread with the collected values.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.models.POCodeMLDescriptionTableModel;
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
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportCirculationSpeedGarmentsForm extends
        ABSReportFormSelectionDialog {

    /**
     * Bundle for all texts on the form. It is assigned only in initializeMainPanel, so the
     * constructor's setTitle and every message in actionOk depend on that method having run first.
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

    private JLabel lblFromProduct;

    private JLabel lblToProduct;

    private JABSProductSearchField srfFromProduct;

    private JABSProductSearchField srfToProduct;

    private JABSCheckBox cbAllProducts;

    private JLabel lblFromSize;

    private JLabel lblToSize;

    private SizeDefinitionComboBox cmbFromSize;

    private SizeDefinitionComboBox cmbToSize;

    private JABSCheckBox cbAllSizes;

    private JLabel lblFromFinishingMethod;

    private JLabel lblToFinishingMethod;

    private FinishingMethodComboBox cmbFromFinishingMethod;

    private FinishingMethodComboBox cmbToFinishingMethod;

    private JABSCheckBox cbAllFinishingMethods;

    private ABSRBBtnGroup btnGroupLevelsType;

    private JABSCheckBox cbSelections;

    private JABSCheckBox cbPreview;

    /**
     * Lowest and highest customer loaded from the server in fillDefaults. They are kept so that
     * unticking the customer All box can put the full customer range back into the two search
     * fields.
     */
    Customer minCustomer;

    Customer maxCustomer;

    /**
     * Report file name, used both to build the ReportEngineNew in MyThread and to look up the
     * stored print configuration in fillDefaults.
     */
    private static final String reportName = "CirculationSpeedGarment.rpt";

    public ReportCirculationSpeedGarmentsForm(Frame f) throws Exception {
        super(f);
        // res is set only in initializeMainPanel, so this line needs that method to have run by
        // the time the superclass constructor returns.
        setTitle(res.getString("titleCirculationSpeedGarmentsReport"));
    }

    /**
     * Puts the form into its starting state: the current week at both ends of the week range, the
     * full customer range with All unticked, All ticked for products, sizes and finishing methods,
     * the customer level, selections shown, and the preview flag from the stored print
     * configuration. It is called once, at the end of initializeMainPanel, after every field
     * exists.
     */
    private void fillDefaults() {

        Date today = new Date(Calendar.getInstance().getTime().getTime());
        today = ABSUtil.getDatePlusWeeks(today, 0);

        // The from and to fields both get the year and week of this one date, so the default range
        // is a single week, and year and week are derived from the same date so the pair stays
        // consistent.
        dfToYear.setIntValue(ABSUtil.getYearNumberOfWeek(today));
        dfToWeek.setIntValue(ABSUtil.getWeekNumber(today));
        dfFromYear.setIntValue(ABSUtil.getYearNumberOfWeek(today));
        dfFromWeek.setIntValue(ABSUtil.getWeekNumber(today));

        try {
            // Both server calls sit in one try block. If either call fails, the error goes to
            // ExceptionHandler, neither search field is filled, and the dialog still gets the
            // remaining defaults below.
            minCustomer = (Customer) ProxyAppServer.getInstance()
                    .getCustomerMgr().getMinCustomer(false, false, 0, false,
                            null);
            maxCustomer = (Customer) ProxyAppServer.getInstance()
                    .getCustomerMgr().getMaxCustomer(false, false, 0, false,
                            null);

            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);

        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        // Unlike the other groups, the customer range starts active, so the min and max customers
        // just placed in the fields are what the report receives unless the user changes them.
        cbAllCustomers.setSelected(false);

        cbAllProducts.setSelected(true);
        // Clears and disables both product fields. Through checkProductSelection this also ticks
        // All sizes and disables the size check box, because no product is chosen yet.
        setProductSelectionEnabled(false);

        cbAllSizes.setSelected(true);
        // Disabled again explicitly: the size check box becomes usable only when both product
        // fields hold the same product, which checkProductSelection decides on each product
        // change.
        cbAllSizes.setEnabled(false);
        setSizeSelectionEnabled(false);

        // Only the from-list is refreshed. The to-list's model is given the from-list's data
        // array, so both lists offer the same finishing methods without a second load.
        cmbFromFinishingMethod.refresh();
        ((POCodeMLDescriptionTableModel) cmbToFinishingMethod.getModel())
                .setDataArray(((POCodeMLDescriptionTableModel) cmbFromFinishingMethod
                        .getModel()).getDataArray());
        cbAllFinishingMethods.setSelected(true);
        setFinishingMethodSelectionEnabled(false);

        // Value 1 is the customer-level option defined in LevelsTypeRBBtnGroup.
        btnGroupLevelsType.setSelectedValue(1);

        // The selections check box starts ticked; MyThread passes its value on as
        // PARAM_SHOW_SELECTIONS.
        cbSelections.setSelected(true);

        // Init Setting for preview and print
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance()
                .hasPrintConfiguration("ReportCirculationSpeedGarments",
                        reportName, ABSSettings.getWorkstationSettings());
        // When no configuration is stored for this form name, report and workstation, preview
        // defaults to on.
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);

    }

    /**
     * Option model for the two levels radio buttons: value 1 is the customer level and value 2 the
     * product level. MyThread turns the chosen value into PARAM_SHOW_CUSTOMERS, which is true only
     * for value 1.
     */
    private class LevelsTypeRBBtnGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle
                .getBundle("ReportCirculationSpeedGarmentsForm_Res");

        LevelsTypeRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("CustomerLevel");
            optionValues[1] = 2;
            optionText[1] = res.getString("ProductLevel");
        }
    }

    /**
     * Called with the inverse of the customer All box. Disabling clears both fields so no old
     * customer stays visible. Enabling refills them with the cached minCustomer and maxCustomer,
     * so unticking All starts from the full customer range rather than the user's last choice.
     */
    private void setCustomerSelectionEnabled(boolean b) {
        if (!b) {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }

        srfFromCustomer.setEnabled(b);
        srfToCustomer.setEnabled(b);

        if (b) {
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            checkCustomerSelection();
        }
    }

    /**
     * Unlike the customer group, enabling leaves the product fields empty for the user to fill.
     * checkProductSelection runs in both directions, so the size group is reset to All whenever
     * the product group is switched on or off.
     */
    private void setProductSelectionEnabled(boolean b) {
        if (!b) {
            srfFromProduct.clearField();
            srfToProduct.clearField();
        }

        srfFromProduct.setEnabled(b);
        srfToProduct.setEnabled(b);

        checkProductSelection();
    }

    /**
     * Enabling selects the first entry of the from-list and the last entry of the to-list, the
     * widest range the lists offer. Disabling clears both, and actionOk then uses fixed bounds in
     * their place.
     */
    private void setFinishingMethodSelectionEnabled(boolean b) {
        if (!b) {
            cmbFromFinishingMethod.clearField();
            cmbToFinishingMethod.clearField();
        }

        cmbFromFinishingMethod.setEnabled(b);
        cmbToFinishingMethod.setEnabled(b);

        if (b) {
            cmbFromFinishingMethod.setSelectedIndex(0);
            cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod
                    .getModel().getSize() - 1);
        }

    }

    /**
     * Sizes belong to a product, so the lists are filled only when both product fields are set;
     * otherwise enabling stops after switching the lists on, without loading them. Both lists are
     * refreshed from the from-product's ID because checkProductSelection enables the size All box
     * only when both products are equal, so that ID stands for the single product in the range.
     */
    private void setSizeSelectionEnabled(boolean b) {
        if (!b) {
            cmbFromSize.clearField();
            cmbToSize.clearField();
        }

        cmbFromSize.setEnabled(b);
        cmbToSize.setEnabled(b);

        if (b) {
            if (srfFromProduct.getSelectedProduct() == null
                    || srfToProduct.getSelectedProduct() == null) {
                return;
            }

            cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
            // First and last size of the product form the full size range as the starting choice.
            cmbFromSize.setSelectedIndex(0);
            cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());
            cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
        }

    }

    /**
     * Runs on every product field action and whenever the product group is switched on or off. It
     * always falls back to All sizes with the size lists cleared, so size codes loaded for an
     * earlier product never stay selected. The size All box can be unticked only when both ends
     * hold products that are equal by equals: from A to A enables it, while from A to B, or any
     * empty field, disables it.
     */
    public void checkProductSelection() {
        cbAllSizes.setSelected(true);
        setSizeSelectionEnabled(false);

        if (srfFromProduct.getSelectedProduct() == null
                || srfToProduct.getSelectedProduct() == null) {
            cbAllSizes.setEnabled(false);
        } else {

            cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().equals(
                    srfToProduct.getSelectedProduct()));
        }

    }

    /**
     * Builds every field and its listeners, lays them out on a new ABSGridBagPanel assigned to
     * mainPanel and finally calls fillDefaults. The bundle must be loaded first because every text
     * comes from it, and fillDefaults must come last because it touches all the fields.
     */
    @Override
    public void initializeMainPanel() throws Exception {

        res = ABSResourceBundle.getBundle("ReportCirculationSpeedGarmentsForm_Res");
        // -----------------------------------------------------------
        lblWeekSelection = new JABSFaddingLabel();
        lblWeekSelection.setText(res.getString("lblWeekSelection_Text"));

        lblFromYear = new JLabel();
        lblFromYear.setText(res.getString("lblFromYear_Text"))

        ;

        dfFromYear = new JABSSpinField();
        // Years are limited to 1980 through 2099. Since 0 is outside that range, actionOk treats a
        // value of 0 as a field that was not filled in.
        dfFromYear.setMinMaxValues(1980, 2099);
        dfFromYear.setNotNull(true);

        // -----------------------------------------------------------
        lblToYear = new JLabel();
        lblToYear.setText(res.getString("lblTo"));

        dfToYear = new JABSSpinField();
        dfToYear.setMinMaxValues(1980, 2099);
        dfToYear.setNotNull(true);

        // -----------------------------------------------------------
        lblFromWeek = new JLabel();
        lblFromWeek.setText(res.getString("lblFromWeek_Text"))

        ;
        dfFromWeek = new JABSSpinField();
        // Weeks 1 to 53, since a year can have 53 numbered weeks.
        dfFromWeek.setMinMaxValues(1, 53);
        dfFromWeek.setNotNull(true);

        // -----------------------------------------------------------
        lblToWeek = new JLabel();
        lblToWeek.setText(res.getString("lblTo"));

        dfToWeek = new JABSSpinField();
        dfToWeek.setMinMaxValues(1, 53);
        dfToWeek.setNotNull(true);

        // -----------------------------------------------------------
        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"))

        ;
        // Both customer fields get the same search settings, so either end of the range picks from
        // the same set of customers.
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setSearchForNotExisting(true);
        srfFromCustomer.setFilterForActive(false);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setNotNull(true);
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
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setNotNull(true);

        srfToCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });

        linkFromToField(srfFromCustomer, srfToCustomer);

        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        // Ticking All passes false, which clears and disables the fields; unticking passes true,
        // which restores the cached full range.
        cbAllCustomers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });

        // -----------------------------------------------------------
        lblProductSelections = new JABSFaddingLabel();
        lblProductSelections.setText(res.getString("lblProductSelections_Text"));

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"))

        ;
        srfFromProduct = new JABSProductSearchField();
        // Both product fields get identical type and merchandise settings, so the two ends of the
        // range search the same set of products.
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfFromProduct.setNotNull(true);
        srfFromProduct.setSearchForNotExisting(true);
        srfFromProduct.setFilterForActive(false);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // A change at either end resets the size group, since the size lists depend on which
        // product is chosen.
        srfFromProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkProductSelection();
            }
        });

        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo"));

        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfToProduct.setNotNull(true);
        srfToProduct.setSearchForNotExisting(true);
        srfToProduct.setFilterForActive(false);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkProductSelection();

            }
        });
        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll"));
        cbAllProducts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

        // -----------------------------------------------------------
        lblFromSize = new JLabel();
        lblFromSize.setText(res.getString("lblFromSize_Text"))

        ;
        // Size lists start empty; only setSizeSelectionEnabled loads them, from the selected
        // product.
        cmbFromSize = SizeDefinitionComboBox.createComboBox();
        cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromSize.setNotNull(true);

        lblToSize = new JLabel();
        lblToSize.setText(res.getString("lblTo"));

        cmbToSize = SizeDefinitionComboBox.createComboBox();
        cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToSize.setNotNull(true);

        linkFromToField(cmbFromSize, cmbToSize);

        cbAllSizes = new JABSCheckBox();
        cbAllSizes.setText(res.getString("lblAll"));
        // Reachable only while the box is enabled, which checkProductSelection allows just for a
        // range over a single product.
        cbAllSizes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setSizeSelectionEnabled(!cbAllSizes.isSelected());
            }
        });

        // -----------------------------------------------------------
        lblFromFinishingMethod = new JLabel();
        lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));

        cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFromFinishingMethod.setNotNull(true);
        cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToFinishingMethod = new JLabel();
        lblToFinishingMethod.setText(res.getString("lblTo"));

        cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbToFinishingMethod.setNotNull(true);
        cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);

        cbAllFinishingMethods = new JABSCheckBox();
        cbAllFinishingMethods.setText(res.getString("lblAll"));
        cbAllFinishingMethods.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setFinishingMethodSelectionEnabled(!cbAllFinishingMethods
                        .isSelected());
            }
        });
        // -----------------------------------------------------------
        lblShowLevels = new JABSFaddingLabel();
        lblShowLevels.setText(res.getString("lblShowLevels_Text"));
        // The model builds the button group; the layout below asks the group for buttons 1 and 2,
        // the same numbers as the model's option values.
        btnGroupLevelsType = new LevelsTypeRBBtnGroup().createABSRBBtnGroup();

        // -----------------------------------------------------------
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));

        // mainPanel is inherited from the superclass; every component below is placed on this new
        // panel.
        mainPanel = new ABSGridBagPanel();

        // Section headings span 9 grid cells, the same width as a full from/to row: a label, a
        // field 3 cells wide, a label, a second field 3 cells wide and the All box.
        mainPanel.addFilledComponent(lblWeekSelection, 1, 1, 9, 1,
                GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(lblFromYear, 2, 1);
        mainPanel.addComponent(dfFromYear, 2, 2, 1, 1);
        mainPanel.addComponent(lblToYear, 2, 3);
        mainPanel.addComponent(dfToYear, 2, 4, 1, 1);

        mainPanel.addComponent(lblFromWeek, 3, 1);
        mainPanel.addComponent(dfFromWeek, 3, 2, 1, 1);
        mainPanel.addComponent(lblToWeek, 3, 3, 1, 1);
        mainPanel.addComponent(dfToWeek, 3, 4, 1, 1);

        mainPanel.addFilledComponent(lblCustomerSelection, 4, 1, 9, 1,
                GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(lblFromCustomer, 5, 1);
        mainPanel.addComponent(srfFromCustomer, 5, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, 5, 5);
        mainPanel.addComponent(srfToCustomer, 5, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, 5, 9, 1, 1);

        mainPanel.addFilledComponent(lblProductSelections, 6, 1, 9, 1,
                GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(lblFromProduct, 7, 1);
        mainPanel.addComponent(srfFromProduct, 7, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 7, 5);
        mainPanel.addComponent(srfToProduct, 7, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 7, 9);

        mainPanel.addComponent(lblFromSize, 8, 1);
        mainPanel.addComponent(cmbFromSize, 8, 2, 3, 1);
        mainPanel.addComponent(lblToSize, 8, 5);
        mainPanel.addComponent(cmbToSize, 8, 6, 3, 1);
        mainPanel.addComponent(cbAllSizes, 8, 9);

        mainPanel.addComponent(lblFromFinishingMethod, 9, 1);
        mainPanel.addComponent(cmbFromFinishingMethod, 9, 2, 3, 1);
        mainPanel.addComponent(lblToFinishingMethod, 9, 5);
        mainPanel.addComponent(cmbToFinishingMethod, 9, 6, 3, 1);
        mainPanel.addComponent(cbAllFinishingMethods, 9, 9, 1, 1);

        // The levels heading spans 5 cells from column 1 and the miscellaneous heading 4 cells
        // from column 6, so the two groups sit side by side on the same rows.
        mainPanel.addFilledComponent(lblShowLevels, 10, 1, 5, 1,
                GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(btnGroupLevelsType.getRBButton(1), 11, 1, 2, 1);
        mainPanel.addComponent(btnGroupLevelsType.getRBButton(2), 12, 1, 2, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 10, 6, 4, 1,
                GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(cbSelections, 11, 6, 3, 1);
        mainPanel.addComponent(cbPreview, 12, 6, 3, 1);

        fillDefaults();

    }

    /**
     * Validates the selections in the order weeks, customers, products, sizes, finishing methods.
     * The first failure shows an error box and returns false without starting the report. On
     * success the values go to a new MyThread, and true is returned as soon as the thread starts,
     * before the report is built.
     */
    public boolean actionOk() {
        // Week Selection
        int minyear = dfFromYear.getIntValue();
        // 0 is treated as an empty year field, since the spin range never allows 0 as a real year.
        if (minyear == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinYear"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        int maxyear = dfToYear.getIntValue();
        if (maxyear == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxYear"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (minyear > maxyear) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxYear1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        int minweek = dfFromWeek.getIntValue();
        if (minweek == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinWeek"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        int maxweek = dfToWeek.getIntValue();
        if (maxweek == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxWeek"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Week order is checked only within one year: from year Y week 50 to year Y+1 week 2
        // passes because the years differ, while year Y week 12 to year Y week 10 is rejected.
        if (minyear == maxyear && minweek > maxweek) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxWeek1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Both dates start from day 1 of their week and are then moved to the week's first and
        // last day, so the range covers whole weeks. MyThread sends them as PARAM_STARTDATE and
        // PARAM_ENDDATE and also stores them in the report run parameters.
        Date minDate = ABSUtil.getDateFirstDayOfWeek(ABSUtil
                .getDateFromYearWeekDay(minyear, minweek, 1));
        Date maxDate = ABSUtil.getDateLastDayOfWeek(ABSUtil
                .getDateFromYearWeekDay(maxyear, maxweek, 1));

        long minCustomerNo;
        long maxCustomerNo;

        //customer 
        if (!cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res
                        .getString("msgMinCustomer"), res
                        .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Customers are compared by number, numerically, so a range from customer 20 to
            // customer 100 is accepted.
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res
                        .getString("msgMaxCustomer"), res
                        .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            if (minCustomerNo > maxCustomerNo) {
                JOptionPane.showMessageDialog(this, res
                        .getString("msgMaxCustomer1"), res
                        .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // With All ticked, fixed bounds take the place of the user's range, so the report gets
            // a numeric customer range in every case.
            minCustomerNo = 0;
            maxCustomerNo = 999999999999l;
        }

        // Product
        String minProduct;
        String maxProduct;

        if (!cbAllProducts.isSelected()) {
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res
                        .getString("msgMinProduct"), res
                        .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res
                        .getString("msgMaxProduct"), res
                        .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();
            // Codes are compared as Java strings, character by character, not numerically: from
            // A100 to A20 passes because '1' sorts before '2', while from A20 to A100 is rejected.
            if (minProduct.compareTo(maxProduct) > 0) {
                JOptionPane.showMessageDialog(this, res
                        .getString("msgMaxProduct1"), res
                        .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // With All ticked, the report still gets a product range made of these fixed codes,
            // the same way the size and finishing method groups do below.
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }
        
        //Size
        String minSize;
        String maxSize;

        if (!cbAllSizes.isSelected()) {
            if (cmbFromSize.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res
                        .getString("msgMinSize"), res
                        .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // The selected item is cast to SizeDefinition and its code taken; the order check uses
            // string order as for products.
            minSize = ((SizeDefinition) cmbFromSize.getSelectedItem()).getCode();
            if (cmbToSize.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res
                        .getString("msgMaxSize"), res
                        .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxSize = ((SizeDefinition) cmbToSize.getSelectedItem()).getCode();
            if (minSize.compareTo(maxSize) > 0) {
                JOptionPane.showMessageDialog(this, res
                        .getString("msgMaxSize1"), res
                        .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Size and finishing method bounds use six Z characters, fewer than the twelve used
            // for products.
            minSize = " ";
            maxSize = "ZZZZZZ";
        }
        
        //Finishing Method
        String minFinishingMethod; 
        String maxFinishingMethod;
        
        if (!cbAllFinishingMethods.isSelected()) {
            if (cmbFromFinishingMethod.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res
                        .getString("msgMinFinishingMethod"), res
                        .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minFinishingMethod = ((FinishingMethod) cmbFromFinishingMethod.getSelectedItem()).getCode();
            if (cmbToFinishingMethod.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res
                        .getString("msgMaxFinishingMethod"), res
                        .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxFinishingMethod = ((FinishingMethod) cmbToFinishingMethod.getSelectedItem()).getCode();
            if (minFinishingMethod.compareTo(maxFinishingMethod) > 0) {
                JOptionPane.showMessageDialog(this, res
                        .getString("msgMaxFinishingMethod1"), res
                        .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minFinishingMethod = " ";
            maxFinishingMethod = "ZZZZZZ";
        }

        // Levels Type
        int levelsType = btnGroupLevelsType.getSelectedValue();

        // Miscellaneous Selection
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();

        //Language
        Language language = null;
        
        // If the current language translates descriptions, the report uses that language;
        // otherwise it uses the language of the current business unit's plant.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription() == true) {
            language = ABSSettings.getCurrentLanguage();
        } else {
            language = ABSSettings.getCurrentBusinessUnit().getPlant()
                    .getLanguage();
        }

        // Reloads the language by its ID through the customer manager. If that load throws, the
        // exception is dropped and the language object chosen above is used as it is; only its
        // code is needed from here on.
        try {
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr()
                    .genericLoad(language.getID(), Language.class);
        } catch (Exception e) {
        }

        String languageCode = language.getCode();

        try {

            // The values computed here are handed to the thread, so edits made in the dialog
            // afterwards do not affect a report already started. The catch below covers only
            // creating and starting the thread; errors while building the report are handled
            // inside MyThread.run.
            new MyThread(minyear, maxyear, minweek, maxweek, minDate, maxDate,
                    minCustomerNo, maxCustomerNo, minProduct, maxProduct,
                    minSize, maxSize, minFinishingMethod, maxFinishingMethod,
                    levelsType, selections, preview, languageCode).start();
            return true;

        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }

    }

    public void checkCustomerSelection() {

        if ((srfFromCustomer.getSelectedCustomer() != null)
                && (srfToCustomer.getSelectedCustomer() != null)) {
            return;
        }
    }

    /**
     * Background thread that builds and outputs the report, so the dialog's action returns without
     * waiting for server calls or printing. It holds every value passed from actionOk; only the
     * plant name is read while it runs.
     */
    private class MyThread extends Thread {

        int minyear;

        int maxyear;

        int minweek;

        int maxweek;

        Date minDate;

        Date maxDate;

        long minCustomerNo;

        long maxCustomerNo;

        String minProduct;

        String maxProduct;

        String minSize;

        String maxSize;

        String minFinishingMethod;

        String maxFinishingMethod;

        int levelsType;

        boolean selections;

        boolean preview;

        String languageCode;

        MyThread(int minyear, int maxyear, int minweek, int maxweek,
                Date minDate, Date maxDate, long minCustomerNo,
                long maxCustomerNo, String minProduct, String maxProduct,
                String minSize, String maxSize, String minFinishingMethod,
                String maxFinishingMethod, int levelsType, boolean selections,
                boolean preview, String languageCode)
                throws RemoteException {
            // A daemon thread, so an unfinished report does not keep the JVM running on exit.
            setDaemon(true);
            this.minyear = minyear;
            this.maxyear = maxyear;
            this.minweek = minweek;
            this.maxweek = maxweek;
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.minSize = minSize;
            this.maxSize = maxSize;
            this.minFinishingMethod = minFinishingMethod;
            this.maxFinishingMethod = maxFinishingMethod;
            this.levelsType = levelsType;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;
        }

        /**
         * Sets every report parameter as a string, registers the date range with the application
         * server to get a report run ID, then prints or previews. Any failure, including the
         * server call, goes to ExceptionHandler on this thread, and nothing is passed back to the
         * dialog.
         */
        public void run() {
            try {

                ReportEngineNew ren = new ReportEngineNew(reportName);

                ren.setParameter("{?PARAM_FROM_YEAR}", String
                        .valueOf(minyear));
                ren.setParameter("{?PARAM_TO_YEAR}", String.valueOf(maxyear));

                ren.setParameter("{?PARAM_FROM_WEEK}", String
                        .valueOf(minweek));
                ren.setParameter("{?PARAM_TO_WEEK}", String.valueOf(maxweek));

                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String
                        .valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String
                        .valueOf(maxCustomerNo));
                
                ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
                ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
                
                ren.setParameter("{?PARAM_MIN_SIZE}", minSize);
                ren.setParameter("{?PARAM_MAX_SIZE}", maxSize);
                
                ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", minFinishingMethod);
                ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", maxFinishingMethod);
                
                // String.valueOf on a java.sql.Date gives its yyyy-mm-dd form.
                ren.setParameter("{?PARAM_STARTDATE}", String.valueOf(minDate));
                ren.setParameter("{?PARAM_ENDDATE}", String.valueOf(maxDate));
                
                // The report gets "true" for the customer level (value 1) and "false" for the
                // product level (value 2).
                ren.setParameter("{?PARAM_SHOW_CUSTOMERS}", String
                        .valueOf(levelsType == 1));

                // The plant name is read here, when the thread runs, rather than being captured in
                // actionOk.
                ren.setParameter("{?PARAM_PLANT}", ABSSettings
                        .getCurrentBusinessUnit().getPlant().getName());

                ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String
                        .valueOf(selections));

                ren.setParameter("{?PARAM_LANGUAGECODE}", String
                        .valueOf(languageCode));

                // The date range is also stored on the server as a ReportParam. The ID returned by
                // createReportParams links this run's stored parameters to the report through
                // PARAM_REPORT_RUN_ID.
                ReportParam rp = new ReportParam();
                rp.setDateValue1(minDate);
                rp.setDateValue2(maxDate);
                ArrayList parameters = new ArrayList();
                parameters.add(rp);
                long reportRunID = ProxyAppServer.getInstance()
                        .getApplicationAccessMgr().createReportParams(
                                parameters);
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String
                        .valueOf(reportRunID));

                // The preview flag from the dialog decides between printing directly and showing a
                // print preview.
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
