/*
 * Builds a dialog that collects a year-and-month range, one customer and an optional cost-center
 * range. When OK is pressed it checks those values and hands them to a background thread, which
 * fills in the report parameters and prints or previews the patient-days report.
 * initializeMainPanel creates and lays out the components, then calls fillDefaults.
 * setCostCenterSelectionEnabled keeps the two cost-center combos in step with the all-cost-centers
 * check box and with the chosen customer. actionOk reads every value on the calling thread, so
 * MyThread only works with the copies it receives.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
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

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Fills the inherited mainPanel and supplies actionOk; the component fields below are only
 * assigned in initializeMainPanel, so they stay null until that method has run.
 */
public class ReportCostsPerPatientDaysForm extends ABSReportFormSelectionDialog {

    // Resource
    ABSResourceBundle res;

    // Grid bag panel Labels
    JABSFaddingLabel lblPeriodSelection;
    JABSFaddingLabel lblCustomerSelection;
    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblYear;
    private JABSSpinField dfFromYear;
    private JABSSpinField dfToYear;

    private JLabel lblMonth;
    private JABSSpinField dfFromMonth;
    private JABSSpinField dfToMonth;

    private JLabel lblCustomer;
    private JABSCustomerSearchField srfCustomer;
    private JLabel lblFromCostCenter;
    private JLabel lblToCostCenter;
    private CostCenterComboBox cmbFromCostCenter;
    private CostCenterComboBox cmbToCostCenter;
    private JABSCheckBox cbAllCostCenters;

    private JABSCheckBox cbPreview;
    private JABSCheckBox cbShowPerMonth;

    /**
     * Report file name given to ReportEngineNew and, together with the form name, used as the key
     * when looking up the print configuration.
     */
    private static final String reportName = "PatientDays.rpt";

    /**
     * Constructor
     *
     * @param f Frame
     */
    public ReportCostsPerPatientDaysForm(Frame f) throws Exception {
        // res is only assigned in initializeMainPanel, so setTitle below depends on that method
        // having run by the time super returns; otherwise getString would be called on null.
        super(f);
        setTitle(res.getString("titleCostsPerPatientDays"));
    }


    /**
     * Sets the start values: both ends of the period become last month, all cost centers are
     * chosen, and preview follows the workstation print configuration. It touches the spin fields,
     * combos and check boxes, so it must run after initializeMainPanel has created them, which is
     * why it is called last there.
     */
    private void fillDefaults() {
        // default period is the previous month
        Calendar cal = Calendar.getInstance();
        Date d2 = new Date(cal.getTime().getTime());
        // Shifting back one month from January lands in December of the prior year, so both year
        // and month are read from the shifted date rather than from today.
        d2 = ABSUtil.getDatePlusMonths(d2, -1);
        // The year is the calendar year of d2, so it always matches the month's year.
        dfFromYear.setIntValue(ABSUtil.getYearNumber(d2));
        dfToYear.setIntValue(ABSUtil.getYearNumber(d2));

        dfFromMonth.setIntValue(ABSUtil.getMonthNumber(d2));
        dfToMonth.setIntValue(ABSUtil.getMonthNumber(d2));

        // set cost center selection
        cbAllCostCenters.setSelected(true);
        cbAllCostCenters.setEnabled(true);
        setCostCenterSelectionEnabled(false);

        // preview default from the print configuration
        FormPrintConfiguration fpc =
                PrintingEngineManager.getInstance().hasPrintConfiguration("ReportCostsPerPatientDays",
                        reportName, ABSSettings.getWorkstationSettings());
        // With no stored configuration for this form and report, preview is on by default.
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }

    /**
     * Sets cost center selection enabled or disabled (clear fields if disabled)
     *
     * @param enabled If enabled
     */
    private void setCostCenterSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromCostCenter.setSelectedItem(null);
            cmbFromCostCenter.clearField();
            cmbToCostCenter.setSelectedItem(null);
            cmbToCostCenter.clearField();
        }
        cmbFromCostCenter.setEnabled(enabled);
        cmbToCostCenter.setEnabled(enabled);

        if (enabled) {
            if (srfCustomer.getSelectedCustomer() == null) return;
            cmbFromCostCenter.refresh(srfCustomer.getSelectedCustomer().getID());
            cmbFromCostCenter.setSelectedIndex(0);
            cmbToCostCenter.refresh(srfCustomer.getSelectedCustomer().getID());
            // getSize() - 1 is the last index; for a list of five cost centers this selects index
            // 4.
            cmbToCostCenter.setSelectedIndex(cmbToCostCenter.getModel().getSize() - 1);
        }
    }

    /**
     * Method to initialize all textfields and buttons in this form.
     * All components are created here with all their parameters.
     * Also the main grid bag panel 'mainPanel' is created and all
     * initialized components are added to the panel with grid bag
     * constraints.
     */
    public void initializeMainPanel() throws Exception {
        // Get the correct resource bundle
        res = ABSResourceBundle.getBundle("ReportCostsPerPatientDaysForm_Res");

        // Create all the components

        // Labels on grid bag panel
        lblPeriodSelection = new JABSFaddingLabel();
        lblPeriodSelection.setText(res.getString("lblPeriodSelection_Text"));

        lblYear = new JLabel();
        // lblYear labels the row holding the from year and from month, whatever its name suggests;
        // lblMonth below labels the row with the to year and to month.
        lblYear.setText(res.getString("lblFromYearMonth_Text"));

        // JABSSpinField with all settings (not the initial value)
        dfFromYear = new JABSSpinField();
        dfFromYear.setMinMaxValues(1980, 2099);
        dfFromYear.setNotNull(true);

        dfToYear = new JABSSpinField();
        dfToYear.setMinMaxValues(1980, 2099);
        dfToYear.setNotNull(true);

        lblMonth = new JLabel();
        lblMonth.setText(res.getString("lblToYearMonth_Text"));

        dfFromMonth = new JABSSpinField();
        dfFromMonth.setNotNull(true);
        dfFromMonth.setMinMaxValues(1, 12);

        dfToMonth = new JABSSpinField();
        dfToMonth.setNotNull(true);
        dfToMonth.setMinMaxValues(1, 12);


        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));

        // JABSCustomerSearchField with all settings (not the initial item)
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setNotNull(true);
        srfCustomer.setFilterForActive(true);
        srfCustomer.setFilterForDefaultBU(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Choosing another customer switches back to all cost centers and clears the combos,
        // because the combo lists are loaded per customer ID in setCostCenterSelectionEnabled.
        srfCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cbAllCostCenters.setSelected(true);
                setCostCenterSelectionEnabled(false);
            }
        });

        lblFromCostCenter = new JLabel();
        lblFromCostCenter.setText(res.getString("lblFromCostCenter_Text"));

        cmbFromCostCenter = CostCenterComboBox.createComboBox();
        cmbFromCostCenter.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromCostCenter.setNotNull(true);

        lblToCostCenter = new JLabel();
        lblToCostCenter.setText(res.getString("lblTo_Text"));

        cmbToCostCenter = CostCenterComboBox.createComboBox();
        cmbToCostCenter.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToCostCenter.setNotNull(true);
        linkFromToField(cmbFromCostCenter, cmbToCostCenter);

        cbAllCostCenters = new JABSCheckBox();
        cbAllCostCenters.setText(res.getString("lblAll_Text"));
        // Unchecking All enables the combos and reloads them for the current customer; checking it
        // clears and disables them.
        cbAllCostCenters.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCostCenterSelectionEnabled(!cbAllCostCenters.isSelected());
            }
        });

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        cbShowPerMonth = new JABSCheckBox();
        cbShowPerMonth.setText(res.getString("cbShowPerMonth_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));


        // Create the mainPanel
        mainPanel = new ABSGridBagPanel();

        // Now add all the components to the form
        // First the elements which take up one row
        mainPanel.addFilledComponent(lblPeriodSelection, 1, 1, 9, 1, 2);

        mainPanel.addComponent(lblYear, 2, 1);
        mainPanel.addComponent(dfFromYear, 2, 2, 1, 1);
        mainPanel.addComponent(dfFromMonth, 2, 3, 1, 1);

        mainPanel.addComponent(lblMonth, 3, 1);
        mainPanel.addComponent(dfToYear, 3, 2, 1, 1);
        mainPanel.addComponent(dfToMonth, 3, 3, 1, 1);


        mainPanel.addFilledComponent(lblCustomerSelection, 4, 1, 9, 1, 2);

        mainPanel.addComponent(lblCustomer, 5, 1);
        mainPanel.addComponent(srfCustomer, 5, 2, 3, 1);

        mainPanel.addComponent(lblFromCostCenter, 6, 1);
        mainPanel.addComponent(cmbFromCostCenter, 6, 2, 3, 1);

        mainPanel.addComponent(lblToCostCenter, 6, 5);
        mainPanel.addComponent(cmbToCostCenter, 6, 6, 3, 1);

        mainPanel.addComponent(cbAllCostCenters, 6, 9, 1, 1);


        mainPanel.addFilledComponent(lblMiscellaneousSelection, 7, 1, 9, 1, 2);

        mainPanel.addComponent(cbShowPerMonth, 8, 2, 2, 1);

        mainPanel.addComponent(cbPreview, 8, 6, 2, 1);


        // Give all components default values
        fillDefaults();
    }


    /**
     * Checks run in this order: period, customer, language lookup, cost centers. On the first
     * failure it shows one error dialog and returns false. Only after every check passes does it
     * start MyThread and return true. The report runs after this method has returned, so a print
     * failure is handled inside the thread and never changes the return value.
     */
    public boolean actionOk() {
        // general validation
        // Validate the min/max paramaters

        int minyear = dfFromYear.getIntValue();
        // A value of 0 is taken as no year entered; the month checks below also reject anything
        // outside 1 to 12.
        if (minyear == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinYear"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        int minmonth = dfFromMonth.getIntValue();
        if (minmonth <= 0 || minmonth > 12) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinMonth"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        int maxyear = dfToYear.getIntValue();
        if (maxyear == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxYear"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        int maxmonth = dfToMonth.getIntValue();
        if (maxmonth <= 0 || maxmonth > 12) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxMonth"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Order is checked on the year first and on the month only within the same year: 2023/11
        // to 2024/02 passes, while 2024/05 to 2024/03 fails.
        if (minyear > maxyear) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxYear1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (minyear == maxyear && maxmonth < minmonth) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxMonth1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (srfCustomer.getSelectedCustomer() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgCustomer"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The customer number is what goes to the report, while the language lookup below uses the
        // customer ID.
        long customerNo = srfCustomer.getSelectedCustomer().getNumber();
        Language l = null;
        try {
            l = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(srfCustomer.getSelectedCustomer().getID());
        }
        catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return false;
        }
        // If the lookup above throws, the handler runs and the dialog stays open.
        String languageCode = l.getCode();


        String minCostCenter, maxCostCenter;
        // Codes are compared with String.compareTo, so the order is lexicographic: "10" sorts
        // before "9", and a from code of "9" with a to code of "10" is rejected.
        if (!cbAllCostCenters.isSelected()) {
            if (cmbFromCostCenter.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinCostCenter"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCostCenter = ((CostCenter) cmbFromCostCenter.getSelectedItem()).getCode();
            if (cmbToCostCenter.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCostCenter"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCostCenter = ((CostCenter) cmbToCostCenter.getSelectedItem()).getCode();
            if (minCostCenter.compareTo(maxCostCenter) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCostCenter1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            // With All checked, this fixed pair of bounds is sent as the cost-center range in
            // place of codes taken from the combos.
            minCostCenter = " ";
            maxCostCenter = "ZZZZZZZZZZZZ";
        }

        // Check-box states are read here on the calling thread and passed by value, so the thread
        // never touches Swing components.
        boolean preview = cbPreview.isSelected();
        boolean showPerMonth = cbShowPerMonth.isSelected();
        try {
            new MyThread(minyear, maxyear, minmonth, maxmonth, customerNo, minCostCenter, maxCostCenter,
                    preview, languageCode, showPerMonth).start();
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }

        return true;
    }

    /**
     * Thread that fills in the report parameters and prints or previews the report
     */
    private class MyThread extends Thread {
        /**
         * Copies of the validated selection taken by actionOk; they are set once in the
         * constructor and only read in run.
         */
        int minyear;
        int minmonth;
        int maxyear;
        int maxmonth;
        long customerNo;
        String minCostCenter;
        String maxCostCenter;
        boolean preview;
        boolean showPerMonth;

        String languageCode;

        MyThread(int minyear, int maxyear, int minmonth, int maxmonth, long customerNo,
                 String minCostCenter, String maxCostCenter, boolean preview, String languageCode,
                 boolean showPerMonth)
                throws RemoteException {
            // Daemon status lets the application exit without waiting for a report that is still
            // printing or previewing.
            setDaemon(true);
            this.minyear = minyear;
            this.maxyear = maxyear;
            this.minmonth = minmonth;
            this.maxmonth = maxmonth;
            this.customerNo = customerNo;
            this.minCostCenter = minCostCenter;
            this.maxCostCenter = maxCostCenter;
            this.preview = preview;
            this.languageCode = languageCode;
            this.showPerMonth = showPerMonth;
        }


        /**
         * Creates a fresh report engine for each run and sets every parameter as a string, so
         * showPerMonth becomes "true" or "false". It then prints directly or opens a preview. Any
         * exception goes to ExceptionHandler, since nothing waits on the thread's outcome.
         */
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
                ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));
                ren.setParameter("{?PARAM_MIN_MONTH}", String.valueOf(minmonth));
                ren.setParameter("{?PARAM_MAX_MONTH}", String.valueOf(maxmonth));
                ren.setParameter("{?PARAM_CUSTOMER}", String.valueOf(customerNo));
                ren.setParameter("{?PARAM_MIN_COSTCENTER}", minCostCenter);
                ren.setParameter("{?PARAM_MAX_COSTCENTER}", maxCostCenter);
                ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
                ren.setParameter("{?PARAM_SHOW_PER_MONTH}", String.valueOf(showPerMonth));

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
