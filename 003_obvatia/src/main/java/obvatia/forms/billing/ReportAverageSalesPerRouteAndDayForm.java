/*
 * Shows a dialog that asks for a range of week-years, weeks and routes plus layout options, checks
 * them, and then produces the average-sales-per-route-and-day report on a background daemon
 * thread. initializeMainPanel builds the controls and sets their defaults through fillDefaults.
 * actionOk validates the input, works out the first and last date and the number of weeks, and
 * picks a language code. It then copies these values into a MyThread. The thread adds plant,
 * currency decimals, user and a stored report-run id, then prints or previews the report.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.delivery.RouteComboBox;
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
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportAverageSalesPerRouteAndDayForm extends ABSReportFormSelectionDialog {

    /**
     * Assigned in initializeMainPanel and read by the constructor right after super(f). It has no
     * initializer, so a value assigned while the superclass constructor runs is not reset when
     * this class's field initializers run.
     */
    ABSResourceBundle res;

    JABSFaddingLabel lblMainSelection, lblShowLevels, lblMiscellaneousSelection;

    //main
    private JLabel lblFromYear;
    /**
     * The year and week spinners are bounded in initializeMainPanel: years to 1980–2099 and weeks
     * to 1–53. A value of 0 is outside these bounds and is rejected by actionOk.
     */
    private JABSSpinField dfMinYear;
    private JLabel lblToYear;
    private JABSSpinField dfMaxYear;
    private JLabel lblFromWeek;
    private JABSSpinField dfMinWeek;
    private JLabel lblToWeek;
    private JABSSpinField dfMaxWeek;
    private JLabel lblFromRoute;
    private JLabel lblToRoute;
    /**
     * The from and to route pickers. They are only enabled when cbAllRoutes is cleared.
     */
    private RouteComboBox cmbFromRoute, cmbToRoute;
    private JABSCheckBox cbAllRoutes, cbPgBreakPerBU, cbPgBreakPerRoute, cbShowTotalPerBU, cbShowTotalPerRoute, cbSelections, cbPreview;

    /**
     * Passed to the report engine and also used to look up the workstation's stored print
     * configuration, so both places must use the same name.
     */
    private final static String reportName = "AverageSalesPerRoutAndDay.rpt";

    public ReportAverageSalesPerRouteAndDayForm(Frame f) throws Exception {
        super(f);

        // Relies on res already holding the bundle. If initializeMainPanel has not run by now, res
        // is null and this call throws.
        setTitle(res.getString("titleReport_AverageSalesPerRoutAndDay"));
    }

    /**
     * Reloads both route lists for the current business unit's plant and selects the first route
     * as "from". The last route is selected as "to" only when that list is not empty.
     */
    private void refreshRouteComboboxes() {
        cmbFromRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        cmbToRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        cmbFromRoute.setSelectedIndex(0);
        if (cmbToRoute.getModel().getSize() >= 1) {
            cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
        }
    }

    /**
     * Defaults the period to the weeks from six weeks ago up to two weeks ago. For example, if
     * today falls in week 20, max is week 18 and min is week 14. Each year is taken from the same
     * shifted date as its week, so both values of a pair come from one calendar date.
     */
    private void fillDefaults() {
        Calendar calMax = Calendar.getInstance();
        Date today = new java.sql.Date(calMax.getTime().getTime());

        calMax.setTime(ABSUtil.getDatePlusWeeks(today, -2));

        dfMaxWeek.setIntValue(ABSUtil.getWeekNumber(calMax.getTime()));
        dfMaxYear.setIntValue(ABSUtil.getYearNumberOfWeek(calMax.getTime()));

        Calendar calMin = Calendar.getInstance();
        calMin.setTime(ABSUtil.getDatePlusWeeks(today, -6));

        dfMinWeek.setIntValue(ABSUtil.getWeekNumber(calMin.getTime()));
        dfMinYear.setIntValue(ABSUtil.getYearNumberOfWeek(calMin.getTime()));

        // Starts with all routes selected, so the pickers are cleared and disabled.
        setRouteSelectionEnabled(false);
        cbAllRoutes.setSelected(true);
        cbAllRoutes.setEnabled(true);
        cbPgBreakPerBU.setSelected(true);
        cbPgBreakPerRoute.setSelected(false);
        cbShowTotalPerBU.setSelected(true);
        cbShowTotalPerRoute.setSelected(true);
        cbSelections.setSelected(true);
        // Preview defaults to the stored print configuration for this report when there is one,
        // and to true otherwise.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportAverageSalesPerRouteAndDay", reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }

    /**
     * When disabling, both pickers are cleared first so no stale route stays visible. When
     * enabling, they are set to span the whole list, first to last.
     */
    private void setRouteSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromRoute.clearField();
            cmbToRoute.clearField();
        }

        cmbFromRoute.setEnabled(enabled);
        cmbToRoute.setEnabled(enabled);

        if (enabled) {
            cmbFromRoute.setSelectedIndex(0);
            cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
        }
    }

    /**
     * Builds every label, field and checkbox, lays them out on a grid of rows 1–9 and columns 1–9,
     * and fills in the defaults. The resource bundle is loaded first because every text below
     * comes from it.
     */
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("ReportAverageSalesPerRouteAndDayForm_Res");
        lblMainSelection = new JABSFaddingLabel();
        lblMainSelection.setText(res.getString("lblMainSelection_Text"));

        //lblFromYear, dfMinYear, lblToYear, dfMaxYear
        lblFromYear = new JLabel();
        lblFromYear.setText(res.getString("lblFromYear_Text"));
        dfMinYear = new JABSSpinField();
        dfMinYear.setMinMaxValues(1980, 2099);
        lblFromYear.setLabelFor(dfMinYear);

        lblToYear = new JLabel();
        lblToYear.setText(res.getString("lblTo"));
        dfMaxYear = new JABSSpinField();
        dfMaxYear.setMinMaxValues(1980, 2099);
        lblToYear.setLabelFor(dfMaxYear);

        //lblFromWeek, dfMinWeek, lblToWeek, dfMaxWeek
        lblFromWeek = new JLabel();
        lblFromWeek.setText(res.getString("lblFromWeek_Text"));
        dfMinWeek = new JABSSpinField();
        dfMinWeek.setMinMaxValues(1, 53);
        lblFromWeek.setLabelFor(dfMinWeek);

        lblToWeek = new JLabel();
        lblToWeek.setText(res.getString("lblTo"));
        dfMaxWeek = new JABSSpinField();
        dfMaxWeek.setMinMaxValues(1, 53);
        lblToWeek.setLabelFor(dfMaxWeek);

        //lblFromRoute, cmbFromRoute, lblToRoute, cmbToRoute, cbAllRoutes 
        lblFromRoute = new JLabel();
        lblFromRoute.setText(res.getString("lblFromRoute"));
        cmbFromRoute = RouteComboBox.createComboBox(true);
        cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromRoute.setNotNull(true);
        // Passes an empty string to setRouteActive on both pickers. The same call is made for the
        // "to" picker below.
        cmbFromRoute.setRouteActive("");

        lblToRoute = new JLabel();
        lblToRoute.setText(res.getString("lblTo"));
        cmbToRoute = RouteComboBox.createComboBox(true);
        cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToRoute.setNotNull(true);
        cmbToRoute.setRouteActive("");
        // Ties the from and to pickers together through the superclass helper.
        this.linkFromToField(cmbFromRoute, cmbToRoute);

        cbAllRoutes = new JABSCheckBox();
        cbAllRoutes.setText(res.getString("lblAll"));
        // Checking "all" disables and clears the pickers, and clearing it enables them. In both
        // cases refreshRouteComboboxes then runs, reloading the plant's routes and setting first
        // and last selections again.
        cbAllRoutes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setRouteSelectionEnabled(!cbAllRoutes.isSelected());
                refreshRouteComboboxes();
            }
        });

        //lblMiscellaneousSelection
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        //cbPgBreakPerBU, cbPgBreakPerRoute, cbShowTotalPerBU, cbShowTotalPerRoute, cbSelections, cbPreview
        cbPgBreakPerBU = new JABSCheckBox();
        cbPgBreakPerBU.setText(res.getString("cbPgBreakPerBU_Text"));

        cbPgBreakPerRoute = new JABSCheckBox();
        cbPgBreakPerRoute.setText(res.getString("cbPgBreakPerRoute_Text"));

        cbShowTotalPerBU = new JABSCheckBox();
        cbShowTotalPerBU.setText(res.getString("cbShowTotalPerBU_Text"));

        cbShowTotalPerRoute = new JABSCheckBox();
        cbShowTotalPerRoute.setText(res.getString("cbShowTotalPerRoute_Text"));

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));

        //main panel
        mainPanel = new ABSGridBagPanel();

        // The two section headers span all nine columns and stretch horizontally. Fields are
        // placed at columns 2 and 6, and their labels at columns 1 and 5.
        mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(lblFromYear, 2, 1);
        mainPanel.addComponent(dfMinYear, 2, 2, 1, 1);
        mainPanel.addComponent(lblToYear, 2, 5);
        mainPanel.addComponent(dfMaxYear, 2, 6, 1, 1);

        mainPanel.addComponent(lblFromWeek, 3, 1);
        mainPanel.addComponent(dfMinWeek, 3, 2, 1, 1);
        mainPanel.addComponent(lblToWeek, 3, 5);
        mainPanel.addComponent(dfMaxWeek, 3, 6, 1, 1);

        mainPanel.addComponent(lblFromRoute, 4, 1);
        mainPanel.addComponent(cmbFromRoute, 4, 2, 3, 1);
        mainPanel.addComponent(lblToRoute, 4, 5);
        mainPanel.addComponent(cmbToRoute, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllRoutes, 4, 9, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 5, 1, 9, 1, GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(cbPgBreakPerBU, 6, 2, 3, 1);
        mainPanel.addComponent(cbSelections, 6, 5, 3, 1);

        mainPanel.addComponent(cbPgBreakPerRoute, 7, 2, 3, 1);
        mainPanel.addComponent(cbPreview, 7, 5, 3, 1);

        mainPanel.addComponent(cbShowTotalPerBU, 8, 2, 3, 1);
        mainPanel.addComponent(cbShowTotalPerRoute, 9, 2, 3, 1);

        // Must come after every control above is created, because it sets values on all of them.
        fillDefaults();
    }

    /**
     * Returns true once the report thread has started. It returns false, leaving the dialog for
     * correction, on the first failed check, with an error dialog for that check. Report errors
     * that happen later are handled inside the thread and do not change this result.
     */
    public boolean actionOk() {
        int minyear = dfMinYear.getIntValue();
        int maxyear = dfMaxYear.getIntValue();
        int minweek = dfMinWeek.getIntValue();
        int maxweek = dfMaxWeek.getIntValue();

        if (minyear == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Year_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (maxyear == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Year_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (minweek == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_week_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (maxweek == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_week_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Years are compared first. Weeks are only compared when both years are equal, so 2023
        // week 50 to 2024 week 2 passes these checks.
        if (maxyear < minyear) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_year_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (maxyear == minyear && minweek > maxweek) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_week_should1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Turns the period into dates: the start uses the smallest DAY_OF_WEEK value
        // (Calendar.SUNDAY) of the first week, and the end uses the largest (Calendar.SATURDAY) of
        // the last week.
        Date minDate = ABSUtil.getDateFromYearWeekDay(minyear, minweek, Calendar.getInstance().getMinimum(Calendar.DAY_OF_WEEK));
        Date maxDate = ABSUtil.getDateFromYearWeekDay(maxyear, maxweek, Calendar.getInstance().getMaximum(Calendar.DAY_OF_WEEK));
        int noOfWeeks = ABSUtil.getNoWeeksInBetween(minDate, maxDate);

        // The range must span more than four weeks as counted by getNoWeeksInBetween. A count of
        // four or less is rejected.
        if (noOfWeeks <= 4) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaximum_week_should2"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // When specific routes are chosen, both pickers must have a selection and the from route
        // number must not exceed the to route number.
        long minRouteNo, maxRouteNo;
        if (!cbAllRoutes.isSelected()) {

            if (cmbFromRoute.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Route"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minRouteNo = ((Route) cmbFromRoute.getSelectedItem()).getRouteNumber();

            if (cmbToRoute.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxRouteNo = ((Route) cmbToRoute.getSelectedItem()).getRouteNumber();

            if (minRouteNo > maxRouteNo) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // "All routes" is sent to the report as the fixed range 0 to 999999.
            minRouteNo = 0;
            maxRouteNo = 999999;
        }

        boolean pgBreakPerBU = cbPgBreakPerBU.isSelected();
        boolean pgBreakPerRoute = cbPgBreakPerRoute.isSelected();
        boolean showTotalPerBU = cbShowTotalPerBU.isSelected();
        boolean showTotalPerRoute = cbShowTotalPerRoute.isSelected();
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();

        // Uses the current language when it translates descriptions. Otherwise it uses the plant's
        // language.
        Language language = null;
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
            language = ABSSettings.getCurrentLanguage();
        } else {
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }

        try {
            // Reloads the language from the server. On failure the exception is dropped and the
            // language picked above is used for its code.
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        } catch (Exception e) {
            // keep the language as it was when loading fails
        }

        String languageCode = language.getCode();

        try {
            // Every value is copied into the thread now, so later edits in the dialog cannot
            // change a report that is already running.
            MyThread mt = new MyThread(minyear, maxyear, minweek, maxweek, minRouteNo, maxRouteNo, pgBreakPerBU, pgBreakPerRoute, showTotalPerBU, showTotalPerRoute, preview, selections, languageCode, minDate, maxDate, noOfWeeks);
            mt.start();
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        return false;
    }

    /**
     * Builds and runs one report off the event thread, using only the values passed to its
     * constructor plus plant, country and user data read when it runs.
     */
    private class MyThread extends Thread {

        int minyear, maxyear, minweek, maxweek;
        long minRouteNo, maxRouteNo;
        boolean pgBreakPerBU, pgBreakPerRoute, showTotalPerBU, showTotalPerRoute, preview, selections;
        String languageCode;
        Date minDate, maxDate;
        int noOfWeeks;

        MyThread(int minyear, int maxyear, int minweek, int maxweek, long minRouteNo, long maxRouteNo, boolean pgBreakPerBU, boolean pgBreakPerRoute, boolean showTotalPerBU, boolean showTotalPerRoute, boolean preview, boolean selections, String languageCode, Date minDate, Date maxDate, int noOfWeeks)
                throws RemoteException {

            // Set here, before start() can be called, since setDaemon fails on a thread that is
            // already alive. As a daemon, the thread does not keep the JVM running if the
            // application exits while a report is still being produced.
            setDaemon(true);

            this.minyear = minyear;
            this.maxyear = maxyear;
            this.minweek = minweek;
            this.maxweek = maxweek;
            this.minRouteNo = minRouteNo;
            this.maxRouteNo = maxRouteNo;
            this.pgBreakPerBU = pgBreakPerBU;
            this.pgBreakPerRoute = pgBreakPerRoute;
            this.showTotalPerBU = showTotalPerBU;
            this.showTotalPerRoute = showTotalPerRoute;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;

            this.minDate = minDate;
            this.maxDate = maxDate;
            this.noOfWeeks = noOfWeeks;

        }

        /**
         * Any failure from the engine, the server calls or printing is passed to ExceptionHandler.
         * The rest of the report is then abandoned.
         */
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew(reportName);

                // Reads the invoice-amount decimals from the default currency of the plant's
                // country, reloaded from the server. If any step fails, the error is reported and
                // 0 decimals are used, so the report still runs.
                int decimals = 0;
                try {
                    Country country = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry();
                    country = (Country) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(country.getID(), Country.class);
                    decimals = country.getDefaultCurrency().getInvoiceAmountDecimals();
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    decimals = 0;
                }

                // All parameters are passed as strings. Booleans become "true" or "false", and
                // java.sql.Date values use their yyyy-mm-dd form.
                ren.setParameter("{?PARAM_MIN_ROUTENUMBER}", String.valueOf(minRouteNo));
                ren.setParameter("{?PARAM_MAX_ROUTENUMBER}", String.valueOf(maxRouteNo));
                ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
                ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));
                ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));
                ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
                ren.setParameter("{?PARAM_WEEKSINPERIOD}", String.valueOf(noOfWeeks));
                ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
                ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
                ren.setParameter("{?PARAM_PAGEBREAKPERBU}", String.valueOf(pgBreakPerBU));
                ren.setParameter("{?PARAM_PAGEBREAKPERROUTE}", String.valueOf(pgBreakPerRoute));
                ren.setParameter("{?PARAM_TOTALPERBU}", String.valueOf(showTotalPerBU));
                ren.setParameter("{?PARAM_TOTALPERROUTE}", String.valueOf(showTotalPerRoute));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                ren.setParameter("{?PARAM_INVOICEDECIMALS}", String.valueOf(decimals));
                ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(ProxyAppServer.getInstance().getCurrentSysUserID()));

                // Stores the start and end dates on the server as one ReportParam. The run id
                // returned is passed to the report as PARAM_REPORT_RUN_ID, so it must be set
                // before printing.
                ReportParam rp = new ReportParam();
                rp.setDateValue1(minDate);
                rp.setDateValue2(maxDate);
                ArrayList parameters = new ArrayList();
                parameters.add(rp);

                long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

                // The preview flag chosen in the dialog decides whether the report goes straight
                // to the printer or to the preview window.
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
