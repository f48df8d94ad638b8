/*
 * Dialog that collects a date range and optional from/to ranges of business units, sales journal
 * groups and product groups, then prints or previews the LossCharges.rpt report with them.
 * initializeMainPanel builds and lays out the controls, then calls fillDefaults. Each All check
 * box drives a set...SelectionEnabled helper that either clears and disables its pair of combos,
 * or re-enables and preselects them. actionOk checks the entries in a fixed order and turns each
 * range into code bounds. It hands those bounds to a daemon MyThread, which fills the report
 * engine parameters and prints or previews away from the calling thread.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.SalesJournalGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportLossChargesForm extends ABSReportFormSelectionDialog {
    /**
     * Resource bundle for every label and error message; it is assigned in initializeMainPanel, so
     * any code reading it before that method has run gets null.
     */
    ABSResourceBundle res;

    private JLabel lblFromDate;
    private JABSDateField dfMinDate;
    private JLabel lblToDate;
    private JABSDateField dfMaxDate;

    private JLabel lblFromBusinessUnit;
    private BusinessUnitComboBox cmbMinBusinessUnit;
    private JLabel lblToBusinessUnit;
    private BusinessUnitComboBox cmbMaxBusinessUnit;
    /**
     * When checked, both business-unit combos are cleared and disabled, and actionOk ignores them
     * and uses a fixed code range instead; the two other All boxes work the same way for their
     * pairs.
     */
    private JABSCheckBox cbAllBusinessUnits;

    private JLabel lblFromSalesJournalGroup;
    private obvatia.forms.billing.SalesJournalGroupComboBox cmbMinSalesJournalGroup;
    private JLabel lblToSalesJournalGroup;
    private obvatia.forms.billing.SalesJournalGroupComboBox cmbMaxSalesJournalGroup;
    private JABSCheckBox cbAllSalesJournals;

    private JLabel lblFromProductGroup;
    private JLabel lblToProductGroup;
    private obvatia.forms.product.ProductGroupComboBox cmbFromProductGroup;
    private obvatia.forms.product.ProductGroupComboBox cmbToProductGroup;
    private JABSCheckBox cbAllProductGroups;

    /**
     * Its state is sent to the report as the text "true" or "false" in PARAM_PRINTSELECTIONS.
     */
    private JABSCheckBox cbPrintSelections;
    /**
     * Chooses between printPreview (checked) and a direct print (unchecked) in MyThread.run.
     */
    private JABSCheckBox cbPreview;

    /**
     * Title text comes from res, so this relies on initializeMainPanel having loaded the bundle
     * during super(f); otherwise getString is called on null.
     */
    public ReportLossChargesForm(Frame f) throws Exception {
        super(f);
        setTitle(res.getString("titleLossCharge"));
    }

    /**
     * Called last in initializeMainPanel because it touches every control built there. Both dates
     * start at today, so the default range is a single day, which passes the min-after-max check
     * since equal dates compare as 0.
     */
    private void fillDefaults() {
        Date now = new Date(System.currentTimeMillis());
        dfMinDate.setDate(now);
        dfMaxDate.setDate(now);

        cbAllBusinessUnits.setSelected(true);
        // Checking the box alone does not fire its action listener, so the helper is called
        // directly to clear and disable the combos to match.
        setBusinessUnitSelectionEnabled(false);

        cbAllSalesJournals.setSelected(true);
        setSalesJournalSelectionEnabled(false);

        cbAllProductGroups.setSelected(true);
        setProductGroupSelectionEnabled(false);

        cbPrintSelections.setSelected(true);
        cbPreview.setSelected(true);
    }

    /**
     * Clears the fields before disabling so a disabled pair holds no stale choice. On enabling it
     * spans the whole list, e.g. with 5 groups the from combo gets index 0 and the to combo index
     * 4, the last one.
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
            cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
        }
    }

    /**
     * Same clear-then-disable, enable-then-span pattern as the product-group helper: from is set
     * to the first entry and to to the last.
     */
    private void setSalesJournalSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbMinSalesJournalGroup.clearField();
            cmbMaxSalesJournalGroup.clearField();
        }
        cmbMinSalesJournalGroup.setEnabled(enabled);
        cmbMaxSalesJournalGroup.setEnabled(enabled);
        if (enabled) {
            cmbMinSalesJournalGroup.setSelectedIndex(0);
            cmbMaxSalesJournalGroup.setSelectedIndex(cmbMaxSalesJournalGroup.getModel().getSize() - 1);
        }
    }

    /**
     * Unlike the other two helpers, enabling sets both ends to the current business unit from
     * ABSSettings, so the default explicit range covers that single unit.
     */
    private void setBusinessUnitSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbMinBusinessUnit.clearField();
            cmbMaxBusinessUnit.clearField();
        }
        cmbMinBusinessUnit.setEnabled(enabled);
        cmbMaxBusinessUnit.setEnabled(enabled);
        if (enabled) {
            cmbMinBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
            cmbMaxBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
        }
    }

    @Override
    public void initializeMainPanel() throws Exception {
        // Loaded first because every label below and the constructor's title read from it.
        res = ABSResourceBundle.getBundle("ReportLossCharge_Res");
        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
        dfMinDate = new JABSDateField();
        lblFromDate.setLabelFor(dfMinDate);
        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblTo"));
        dfMaxDate = new JABSDateField();
        lblToDate.setLabelFor(dfMaxDate);
        dfMinDate.setNotNull(true);
        dfMinDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        dfMaxDate.setNotNull(true);
        dfMaxDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
        cmbMinBusinessUnit = new BusinessUnitComboBox();
        cmbMinBusinessUnit.setNotNull(true);
        cmbMinBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Both business-unit combos are filled with the units listed for the current system user,
        // so a user can only pick bounds from that set.
        cmbMinBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        lblFromBusinessUnit.setLabelFor(cmbMinBusinessUnit);
        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("lblTo"));
        cmbMaxBusinessUnit = new BusinessUnitComboBox();
        cmbMaxBusinessUnit.setNotNull(true);
        cmbMaxBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbMaxBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        lblToBusinessUnit.setLabelFor(cmbMaxBusinessUnit);
        linkFromToField(cmbMinBusinessUnit, cmbMaxBusinessUnit);
        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        // The listener passes the inverse of the box: checked means all units, so the explicit
        // selection is disabled.
        cbAllBusinessUnits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
            }
        });

        lblFromSalesJournalGroup = new JLabel();
        lblFromSalesJournalGroup.setText(res.getString("lblFromSalesJournalGroup_Text"));
        cmbMinSalesJournalGroup = SalesJournalGroupComboBox.createComboBox();
        cmbMinSalesJournalGroup.setNotNull(true);
        cmbMinSalesJournalGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFromSalesJournalGroup.setLabelFor(cmbMinSalesJournalGroup);
        lblToSalesJournalGroup = new JLabel();
        lblToSalesJournalGroup.setText(res.getString("lblTo"));
        cmbMaxSalesJournalGroup = SalesJournalGroupComboBox.createComboBox();
        cmbMaxSalesJournalGroup.setNotNull(true);
        cmbMaxSalesJournalGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToSalesJournalGroup.setLabelFor(cmbMaxSalesJournalGroup);
        linkFromToField(cmbMinSalesJournalGroup, cmbMaxSalesJournalGroup);
        cbAllSalesJournals = new JABSCheckBox();
        cbAllSalesJournals.setText(res.getString("lblAll"));
        cbAllSalesJournals.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setSalesJournalSelectionEnabled(!cbAllSalesJournals.isSelected());
            }
        });

        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
        // Product-group combos are created without setNotNull, unlike the business-unit and
        // sales-journal pairs; an empty choice is caught in actionOk instead.
        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToProductGroup = new JLabel();
        lblToProductGroup.setText(res.getString("lblTo"));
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

        cbPrintSelections = new JABSCheckBox();
        cbPrintSelections.setText(res.getString("cbPrintSelections_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));


        mainPanel = new ABSGridBagPanel();
        // idx is the row index passed first to addComponent; the post-increment on the last call
        // of each row moves the next components down, giving five rows from 1 to 5. Labels sit at
        // column 1 and 5, range fields at 2 and 6, and the All boxes at 9.
        int idx = 1;
        mainPanel.addComponent(lblFromDate, idx, 1);
        mainPanel.addComponent(dfMinDate, idx, 2, 3, 1);
        mainPanel.addComponent(lblToDate, idx, 5);
        mainPanel.addComponent(dfMaxDate, idx++, 6, 3, 1);
        mainPanel.addComponent(lblFromBusinessUnit, idx, 1);
        mainPanel.addComponent(cmbMinBusinessUnit, idx, 2, 3, 1);
        mainPanel.addComponent(lblToBusinessUnit, idx, 5);
        mainPanel.addComponent(cmbMaxBusinessUnit, idx, 6, 3, 1);
        mainPanel.addComponent(cbAllBusinessUnits, idx++, 9, 1, 1);
        mainPanel.addComponent(lblFromSalesJournalGroup, idx, 1);
        mainPanel.addComponent(cmbMinSalesJournalGroup, idx, 2, 3, 1);
        mainPanel.addComponent(lblToSalesJournalGroup, idx, 5);
        mainPanel.addComponent(cmbMaxSalesJournalGroup, idx, 6, 3, 1);
        mainPanel.addComponent(cbAllSalesJournals, idx++, 9, 1, 1);
        mainPanel.addComponent(lblFromProductGroup, idx, 1);
        mainPanel.addComponent(cmbFromProductGroup, idx, 2, 3, 1);
        mainPanel.addComponent(lblToProductGroup, idx, 5);
        mainPanel.addComponent(cmbToProductGroup, idx, 6, 2, 1);
        mainPanel.addComponent(cbAllProductGroups, idx++, 9, 1, 1);
        mainPanel.addComponent(cbPrintSelections, idx, 2, 1, 1);
        mainPanel.addComponent(cbPreview, idx++, 6, 1, 1);

        // Runs only after all components exist and are placed, since it calls methods on each of
        // them.
        fillDefaults();
    }

    /**
     * Checks dates first, then business units, sales journals and product groups, and stops at the
     * first problem: it shows an error dialog and returns false. It returns true once the report
     * thread has started, before the report is built, so later report failures do not change the
     * result.
     */
    public boolean actionOk() {
        if (dfMinDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("Min_date_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (dfMaxDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("Max_date_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        java.sql.Date minDate = dfMinDate.getSQLDate();
        java.sql.Date maxDate = dfMaxDate.getSQLDate();
        // Equal dates are accepted; only a start after the end is rejected, e.g. 2 to 1 of the
        // same month fails.
        if (minDate.compareTo(maxDate) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("Min_date_Max_date_"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        String minBusinessUnitCode;
        String maxBusinessUnitCode;
        // The null checks matter only when the range is explicit. Disabled combos were cleared by
        // the helper, so their contents are never read.
        if (!cbAllBusinessUnits.isSelected()) {
            if (cmbMinBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Min_BU_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else minBusinessUnitCode = ((BusinessUnit) cmbMinBusinessUnit.getSelectedItem()).getCode();

            if (cmbMaxBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Max_BU_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else maxBusinessUnitCode = ((BusinessUnit) cmbMaxBusinessUnit.getSelectedItem()).getCode();

            // Codes compare as strings by character, not as numbers, so "B10" counts as below "B9"
            // and that pair passes while "B9" to "B10" is rejected.
            if (minBusinessUnitCode.compareTo(maxBusinessUnitCode) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_BU_should1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // full code range covering every business unit
            minBusinessUnitCode = " ";
            maxBusinessUnitCode = "ZZZZZZ";
        }

        String minSalesJournalGroupCode;
        String maxSalesJournalGroupCode;
        // Same three-step check as for business units: min present, max present, then min not
        // above max by String.compareTo.
        if (!cbAllSalesJournals.isSelected()) {
            if (cmbMinSalesJournalGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Min_sales_journal"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;

            } else minSalesJournalGroupCode = ((SalesJournalGroup) cmbMinSalesJournalGroup.getSelectedItem()).getCode();


            if (cmbMaxSalesJournalGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Max_sales_journal"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else maxSalesJournalGroupCode = ((SalesJournalGroup) cmbMaxSalesJournalGroup.getSelectedItem()).getCode();

            if (minSalesJournalGroupCode.compareTo(maxSalesJournalGroupCode) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_SALES_should1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Same fixed bounds as the business-unit branch, sent as text to the report when all
            // sales journal groups are wanted.
            minSalesJournalGroupCode = " ";
            maxSalesJournalGroupCode = "ZZZZZZ";
        }

        String minProductGroup;
        String maxProductGroup;
        // The codes come from the selected ProductGroup objects; the cast relies on the combo
        // model holding ProductGroup items.
        if (!cbAllProductGroups.isSelected()) {
            if (cmbFromProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Product_Group"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
            if (cmbToProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_Group"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();

            if (minProductGroup.compareTo(maxProductGroup) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_Group1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // Same fixed bounds again for the all-product-groups case.
            minProductGroup = " ";
            maxProductGroup = "ZZZZZZ";
        }

        // Read here on the calling thread so the worker gets fixed values and never touches Swing
        // components.
        boolean selections = cbPrintSelections.isSelected();
        boolean preview = cbPreview.isSelected();

        try {
            // Everything the report needs is copied into the thread through its constructor, so
            // later edits in the dialog do not affect a running report.
            MyThread myThread = new MyThread(minDate, maxDate, minBusinessUnitCode, maxBusinessUnitCode, minSalesJournalGroupCode,
                    maxSalesJournalGroupCode, minProductGroup, maxProductGroup, selections, preview);
            myThread.start();
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Worker that builds and outputs the report away from the caller, so actionOk can return at
     * once. It holds only the values captured at construction.
     */
    private class MyThread extends Thread {
        java.sql.Date minDate;
        java.sql.Date maxDate;
        String minBusinessUnitCode;
        String maxBusinessUnitCode;
        String minSalesJournalGroupCode;
        String maxSalesJournalGroupCode;
        String minProductGroup;
        String maxProductGroup;
        boolean selections;
        boolean preview;

        MyThread(java.sql.Date minDate, java.sql.Date maxDate, String minBusinessUnitCode,
                 String maxBusinessUnitCode, String minSalesJournalGroupCode, String maxSalesJournalGroupCode,
                 String minProductGroup, String maxProductGroup, boolean selections, boolean preview) throws RemoteException {
            // As a daemon thread it does not keep the JVM alive, so an application exit can end a
            // report that is still printing.
            setDaemon(true);
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.minBusinessUnitCode = minBusinessUnitCode;
            this.maxBusinessUnitCode = maxBusinessUnitCode;
            this.minSalesJournalGroupCode = minSalesJournalGroupCode;
            this.maxSalesJournalGroupCode = maxSalesJournalGroupCode;
            this.minProductGroup = minProductGroup;
            this.maxProductGroup = maxProductGroup;
            this.selections = selections;
            this.preview = preview;

        }

        /**
         * Any failure while loading the language, setting parameters or printing goes to
         * ExceptionHandler here, because actionOk has already returned.
         */
        public void run() {
            try {
                ReportEngineNew ren = new obvatia.newprintingengine.ReportEngineNew("LossCharges.rpt");

                Language language = null;
                // If the user's current language is set to translate descriptions, the report uses
                // it. Otherwise it uses the language of the plant that owns the current business
                // unit.
                if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                    language = ABSSettings.getCurrentLanguage();
                } else {
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                }
                // The chosen Language is loaded again by its ID through the app server's customer
                // manager, and the loaded object supplies the code for PARAM_LANGUAGECODE.
                language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),
                        Language.class);

                // String.valueOf on a java.sql.Date gives the yyyy-mm-dd form, so the report
                // receives dates as text such as "2020-03-01".
                ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
                ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
                ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", minBusinessUnitCode);
                ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", maxBusinessUnitCode);
                ren.setParameter("{?PARAM_MIN_SALESJOURNALGROUP}", minSalesJournalGroupCode);
                ren.setParameter("{?PARAM_MAX_SALESJOURNALGROUP}", maxSalesJournalGroupCode);
                ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
                ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
                ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
                // Besides the chosen ranges, the report also receives the current business unit ID
                // and system user ID, read at run time rather than when the dialog was confirmed.
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(ProxyAppServer.getInstance().getCurrentSysUserID()));

                ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());

                // Preview is the default from fillDefaults; unchecking it sends the report
                // straight to print.
                if (!preview)
                    PrintingEngineManager.getInstance().print(ren);
                else PrintingEngineManager.getInstance().printPreview(ren);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }

    Plant minPlant;
    Plant maxPlant;

}
