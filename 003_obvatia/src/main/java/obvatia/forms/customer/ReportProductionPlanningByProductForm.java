/*
 * Collects one product, an optional size range and two numeric settings, then runs the
 * production-planning report for them. initializeMainPanel builds the widgets, places them on a
 * grid and applies defaults. Ticking "all sizes" or choosing a product goes through
 * setSizeSelectionEnabled, which enables and reloads the size combos or clears them. actionOk
 * validates the choices, copies them into plain values and starts a daemon thread. That thread
 * picks the report language, stores the parameters on the application server to get a run ID, then
 * prints or previews the report, writing the dialog's currentDate as it goes.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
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

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportProductionPlanningByProductForm extends ABSReportFormSelectionDialog {
    /**
     * Assigned in initializeMainPanel; every label text and error message in the dialog comes from
     * this bundle.
     */
    ABSResourceBundle res;

    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblFromProduct;
    private JABSProductSearchField srfFromProduct;

    private JLabel lblFromSize;
    private JLabel lblToSize;
    private SizeDefinitionComboBox cmbFromSize;
    private SizeDefinitionComboBox cmbToSize;
    private JABSCheckBox cbAllSizes;

    private JLabel lblShowLessThan;
    private JLabel lblCalculateAverage;
    private JABSSpinField sfShowLessThanDays;
    private JABSSpinField sfCalculateAverage;
    private JLabel lblDays;
    private JLabel lblWeeks;

    private JABSCheckBox cbSelections;

    private JABSCheckBox cbPreview;

    /**
     * Written by the report thread on each run and used as "today" when the week window for the
     * averages is derived.
     */
    private Date currentDate;
    private final static String reportName = "ProductionPlanningByProduct.rpt";

    public ReportProductionPlanningByProductForm(Frame f) throws Exception {
        super(f);
        // res is assigned only in initializeMainPanel, so this line relies on that method having
        // run inside super(f); otherwise res is still null here.
        setTitle(res.getString("ProductionPlanningByProduct"));
    }

    /**
     * Disabling clears the field before disabling it, so the field holds no product while it is
     * off.
     */
    private void setProductSelectionEnabled(boolean aValue) {
        if (aValue) {
            srfFromProduct.setEnabled(true);
        } else {
            srfFromProduct.clearField();
            srfFromProduct.setEnabled(false);
        }
    }

    /**
     * The combos are enabled or disabled first. When enabled with no product chosen, the method
     * returns early, leaving them enabled but not reloaded, since the size lists are loaded per
     * product ID.
     */
    private void setSizeSelectionEnabled(boolean aValue) {
        cmbFromSize.setEnabled(aValue);
        cmbToSize.setEnabled(aValue);
        if (aValue) {
            if (srfFromProduct.getSelectedProduct() == null) {
                return;
            }

            cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
            // Selecting the first entry here and the last entry in the "to" combo makes the
            // default range cover every size the product lists.
            cmbFromSize.setSelectedIndex(0);
            cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());
            // Index size-1 is the last entry: with five sizes the "to" combo selects index 4.
            cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
        } else {
            cmbFromSize.clearField();
            cmbToSize.clearField();
        }
    }

    /**
     * Must run after all widgets exist. With "all sizes" ticked the combos start disabled and
     * cleared, and the averages default to 90 days and 13 weeks.
     */
    private void fillDefaults() {
        // Size Selection
        cbAllSizes.setSelected(true);
        setSizeSelectionEnabled(false);

        // Miscellaneous Selection
        sfShowLessThanDays.setIntValue(90);
        sfCalculateAverage.setIntValue(13);

        // Print Selections
        cbSelections.setSelected(true);

        // Preview before print
        cbPreview.setSelected(true);
    }

    @Override
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("ReportProductionPlanningByProductForm_Res");
        // Product selection
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("From_Product"));

        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
        srfFromProduct.setSearchForNotExisting(true);
        srfFromProduct.setFilterForActive(true);
        srfFromProduct.setFilterForBusinessUnit(true);
        SelectionCriteria scProduct = new SelectionCriteria();
        // Restricts the product search to items whose uniquePoolItem value is "Y", on top of the
        // active and business-unit filters set above.
        scProduct.addCondition("uniquePoolItem", 1, "Y", 9);
        srfFromProduct.setAdditionalSelectionCriteria(scProduct);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromProduct.setNotNull(true);
        // The size lists depend on the chosen product, so a new product reloads the combos
        // whenever "all sizes" is unticked.
        srfFromProduct.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setSizeSelectionEnabled(!cbAllSizes.isSelected());
            }
        });

        // Size selection
        lblFromSize = new JLabel();
        lblFromSize.setText(res.getString("From_Size"));

        cmbFromSize = SizeDefinitionComboBox.createComboBox();
        cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromSize.setNotNull(true);
        cmbFromSize.setOptimiseCombo(false);

        lblToSize = new JLabel();
        lblToSize.setText(res.getString("to"));

        cmbToSize = SizeDefinitionComboBox.createComboBox();
        cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToSize.setNotNull(true);
        cmbToSize.setOptimiseCombo(false);

        linkFromToField(cmbFromSize, cmbToSize);

        cbAllSizes = new JABSCheckBox();
        cbAllSizes.setText(res.getString("All"));
        // Unticking enables and refills the size combos for the current product; ticking disables
        // and clears them.
        cbAllSizes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setSizeSelectionEnabled(!cbAllSizes.isSelected());
            }
        });

        // Miscellaneous selection
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));

        lblShowLessThan = new JLabel();
        lblShowLessThan.setText(res.getString("lblShowLessThan_Text"));

        sfShowLessThanDays = new JABSSpinField();
        // Days are limited to 1..999, and the average spans 1..53 weeks below.
        sfShowLessThanDays.setMinMaxValues(1, 999);

        lblDays = new JLabel();
        lblDays.setText(res.getString("lblDays_Text"));

        lblCalculateAverage = new JLabel();
        lblCalculateAverage.setText(res.getString("lblCalculatBasedOn_Text"));

        sfCalculateAverage = new JABSSpinField();
        sfCalculateAverage.setMinMaxValues(1, 53);

        lblWeeks = new JLabel();
        lblWeeks.setText(res.getString("lblWeeks_Text"));

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("Print_Selections"));

        // Preview before print
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("Preview_Before_Print"));

        mainPanel = new ABSGridBagPanel();

        // The row counter advances only on the last component of each row, so all components added
        // with plain "line" share that row.
        int line = 1;

        // Product selection
        mainPanel.addComponent(lblFromProduct, line, 1);
        mainPanel.addComponent(srfFromProduct, line++, 2, 3, 1);

        // Size selection
        mainPanel.addComponent(lblFromSize, line, 1);
        mainPanel.addComponent(cmbFromSize, line, 2, 3, 1);

        mainPanel.addComponent(lblToSize, line, 5);
        mainPanel.addComponent(cmbToSize, line, 6, 3, 1);

        mainPanel.addComponent(cbAllSizes, line++, 9);

        // Miscellaneous selection
        mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);

        mainPanel.addComponent(lblShowLessThan, line, 1, 2, 1);
        mainPanel.addComponent(sfShowLessThanDays, line, 3, 1, 1);
        mainPanel.addComponent(lblDays, line++, 4);

        mainPanel.addComponent(lblCalculateAverage, line, 1, 2, 1);
        mainPanel.addComponent(sfCalculateAverage, line, 3, 1, 1);
        mainPanel.addComponent(lblWeeks, line++, 4);

        mainPanel.addComponent(cbPreview, line, 2, 3, 1);
        mainPanel.addComponent(cbSelections, line++, 6, 3, 1);

        fillDefaults();
    }

    /**
     * Receives values already read from the widgets in actionOk, so run works only from these
     * fields and never reads the form's controls.
     */
    private class MyThread extends Thread {
        long productID;
        String minSize;
        String maxSize;
        int showLessThanDays;
        int calculateAverage;
        boolean selections;
        boolean preview;

        MyThread(long aProductID, String aMinSize, String aMaxSize, int aShowLessThanDays, int aCalculateAverage, boolean aSelections, boolean aPreview) throws RemoteException {
            // As a daemon, a report still running does not keep the JVM alive.
            setDaemon(true);

            productID = aProductID;
            minSize = aMinSize;
            maxSize = aMaxSize;
            showLessThanDays = aShowLessThanDays;
            calculateAverage = aCalculateAverage;
            selections = aSelections;
            preview = aPreview;
        }

        @Override
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setDialogCode("ReportProductionPlanningByProduct");

                // The user's current language is used when it translates descriptions; otherwise
                // the plant language of the current business unit is used.
                Language language = null;
                if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                    language = ABSSettings.getCurrentLanguage();
                } else {
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                }
                // The language is reloaded from the server by ID. If that fails, the error is
                // shown and the language already in hand supplies the code.
                try {
                    language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
                            language.getID(), Language.class);
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }
                String languageCode = language.getCode();

                ren.setParameter("{?PARAM_PRODUCT_ID}", String.valueOf(productID));
                ren.setParameter("{?PARAM_MIN_SIZE}", minSize);
                ren.setParameter("{?PARAM_MAX_SIZE}", maxSize);
                ren.setParameter("{?PARAM_SHOW_ONLYITEMS}", String.valueOf(showLessThanDays));
                ren.setParameter("{?PARAM_CALCULATE_BASEDONWEEKS}", String.valueOf(calculateAverage));
                // String.valueOf on a boolean passes "true" or "false".
                ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

                long systemUserId = ProxyAppServer.getInstance().getCurrentSysUserID();
                ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(systemUserId));

                currentDate = new Date(System.currentTimeMillis());

                // Speichere Parameter im DB
                ArrayList parameters = new ArrayList();
                // All chosen values, the user and the language are stored in one ReportParam row
                // tied to the current business unit.
                ReportParam rp = null;
                rp = new ReportParam(ABSSettings.getCurrentBusinessUnit().getID());
                rp.setNumber1Value(productID);
                rp.setNumber2Value(showLessThanDays);
                rp.setNumber3Value(calculateAverage);
                rp.setNumber4Value(systemUserId);
                rp.setStringValue(languageCode);
                rp.setStringValue1(minSize);
                rp.setStringValue2(maxSize);
                // The window runs from the first day of the week calculateAverage weeks back to
                // the last day of last week, using ABSUtil's week rules. With 13 and today in some
                // week W, it spans weeks W-13 to W-1, so the current week is excluded.
                rp.setDateValue1(ABSUtil.getDateABSFirstDayOfWeek(ABSUtil.getDatePlusWeeks(currentDate, -1 * calculateAverage)));
                rp.setDateValue2(ABSUtil.getDateABSLastDayOfWeek(ABSUtil.getDatePlusWeeks(currentDate, -1)));

                parameters.add(rp);
                // -1 is only a placeholder; it is either replaced by the server's run ID or the
                // method returns before it is used.
                long reportRunID = -1;
                try {
                    // The parameters are stored server side and the report receives only the
                    // returned run ID; if storing fails, the error is shown and the report is not
                    // run.
                    reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return;
                }
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                // The preview flag decides between sending the report straight to print and
                // opening a preview.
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
     * Validates on the calling thread and returns false, keeping the dialog's inputs, at the first
     * problem. It returns true once the report thread has started, before the report has finished.
     */
    @Override
    public boolean actionOk() {

        if (srfFromProduct.getSelectedProduct() == null) {
            JOptionPane.showMessageDialog(this, res.getString("Minimum_Product"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        long productID = srfFromProduct.getSelectedProduct().getID();
        String minSize;
        String maxSize;

        // Both combos must have a selection when a size range is requested; each missing one gets
        // its own message.
        if (!cbAllSizes.isSelected()) {
            if (cmbFromSize.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Size"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minSize = ((SizeDefinition) cmbFromSize.getSelectedItem()).getCode();

            if (cmbToSize.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Size"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxSize = ((SizeDefinition) cmbToSize.getSelectedItem()).getCode();

            // Codes are compared as strings, not as numbers. "M" to "L" is rejected because "M"
            // sorts after "L", and "10" to "9" passes because '1' sorts before '9'.
            if (minSize.compareTo(maxSize) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Size1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // With all sizes, fixed bounds replace size codes. A space sorts before digits and
            // uppercase letters, and the upper bound is twelve Z characters.
            minSize = " ";
            maxSize = "ZZZZZZZZZZZZ";
        }

        int showLessThanDays = sfShowLessThanDays.getIntValue();
        int calculateAverage = sfCalculateAverage.getIntValue();

        boolean selections;
        selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        try {
            // If creating or starting the thread throws, the error is shown and false is returned,
            // so no report is run.
            new MyThread(productID, minSize, maxSize, showLessThanDays, calculateAverage, selections, preview).start();
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }


}
