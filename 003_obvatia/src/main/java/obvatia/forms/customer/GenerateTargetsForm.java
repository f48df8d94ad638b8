/*
 * Collects a time frame (calendar months, customer months or periods), a start date and an
 * adjustment percentage for one customer and budget unit, then starts usage-target generation on
 * the application server. The constructor builds the dialog, hides time-frame options the server
 * says are undefined, and fills defaults. Changes to the time-frame, year, month and period combos
 * refresh the dependent combos and the two date labels. actionOk validates the range and asks
 * before overwriting or preceding existing targets. It then hands the values to a worker thread
 * that reports progress in a dialog and refreshes the parent table when it ends.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.bl.garment.BudgetUnit;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog that parameterises usage-target generation. Time-frame option values are 1 for calendar
 * month, 2 for customer month and 3 for period, as defined by TimeFrameRBBtnGroupModel, and every
 * branch in this class tests those three values.
 */
public class GenerateTargetsForm extends ABSSelectionDialog {

    /**
     * Resource bundle for all labels and messages. It is assigned only in initializeMainPanel, so
     * it stays null until that method has run.
     */
    private transient ABSResourceBundle res;

    /**
     * Customer and budget unit the targets are generated for; their IDs are read in mapFields,
     * setDefaults, actionOk and the year listeners without a null check.
     */
    Customer customer;
    BudgetUnit budgetUnit;
    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    private JLabel lblBudgetUnit;
    private JABSRedisplayField txtBudgetUnit;
    private JABSFaddingLabel titleGenerateUsageOccupation;
    private JLabel lblTimeFrame;
    private JABSOptionsComboBox cmbTimeFrame;
    private JLabel lblFromYear;
    /**
     * In modes 2 and 3 the year is chosen from this combo; in mode 1 spFromYear is used instead,
     * and both occupy the same grid cell with only one visible.
     */
    private YearsComboBox cmbFromYear;
    private JABSSpinField spFromYear;
    private MonthsComboBox cmbFromMonth;
    /**
     * Period selector that replaces cmbFromMonth in mode 3, sharing its grid cell.
     */
    private MonthsComboBox cmbFromPeriod;
    private JLabel lblFromMonth;
    private JLabel lblToYear;
    private YearsComboBox cmbToYear;
    private JABSSpinField spToYear;
    private JLabel lblToMonth;
    private MonthsComboBox cmbToMonth;
    private MonthsComboBox cmbToPeriod;
    private JLabel lblFirstDayOfFromPeriod;
    private JLabel lblLastDayOfEndPeriod;
    private JLabel lblStartDate;
    private JABSDateField dfStartDate;
    private JLabel lblAdjustment;
    private JABSSpinField spAdjustment;
    private JLabel lblPerc;
    /**
     * Owning table form; actionClose and MyThread cast it to JTargetUsagePerBudgetUnit, so any
     * other implementation fails with a ClassCastException there.
     */
    private JABSPresentationObjectGeneric<TargetUsagePerBudgetUnit> parentDataEntryForm;
    private JABSFaddingLabel titleSettingGenerateTargets;
    /**
     * Progress dialog of the running generation, assigned by the MyThread constructor and used
     * from its run method.
     */
    private JGenerationProgress progressDlg;


    /**
     * Opens the dialog without a parent form, customer or budget unit.
     */
    public GenerateTargetsForm(Frame frame) {
        this(frame, null, null, null);
    }

    public GenerateTargetsForm(JABSPresentationObjectGeneric<TargetUsagePerBudgetUnit> parentDataEntryForm, Customer customer, BudgetUnit budgetUnit) {
        this(MainFrame.getInstance(), parentDataEntryForm, customer, budgetUnit);
    }

    /**
     * Main constructor; the two shorter constructors delegate here.
     */
    public GenerateTargetsForm(Frame frame, JABSPresentationObjectGeneric<TargetUsagePerBudgetUnit> parentDataEntryForm, Customer customer, BudgetUnit budgetUnit) {
        super(frame);
        this.parentDataEntryForm = parentDataEntryForm;
        setResizable(false);

        this.customer = customer;
        this.budgetUnit = budgetUnit;
        // res and all widgets are created in initializeMainPanel, so it must already have run by
        // this point or this line fails on a null bundle.
        setTitle(res.getString("txtTitelGenerateTargets"));
        btnCancel.setVisible(true);
        setVisible(true);
        if (customer != null) {
            txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
        }
        if (budgetUnit != null) {
            String budgetUnitDescr = budgetUnit.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
            txtBudgetUnit.setText(budgetUnit.getCode(), budgetUnitDescr);
        }
        // mapFields hides unavailable time-frame options before setDefaults fills the combos for
        // the selected option.
        mapFields();
        setDefaults();
    }

    /**
     * Hides the customer month and period time frames when they are not defined.
     */
    protected void mapFields() {
        boolean monthsDefined = false;
        boolean periodsDefined = false;
        // Each server query is tried separately; if one throws, the error is reported and its flag
        // stays false, so that option is hidden.
        try {
            monthsDefined = ProxyAppServer.getInstance().getCustomerMgr().areMonthsDefinedforCustomer(customer.getID());
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        try {
            periodsDefined = ProxyAppServer.getInstance().getCustomerMgr().arePeriodsDefined();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        // Hides option 2 when the customer has no months defined and option 3 when no periods are
        // defined.
        if (!monthsDefined) {
            cmbTimeFrame.setOptionVisible(2, false);
        }
        if (!periodsDefined) {
            cmbTimeFrame.setOptionVisible(3, false);
        }
    }

    /**
     * Resets years and months for the selected time frame to the current year and first entry,
     * then updates the date labels.
     */
    protected void setDefaults() {
        int currentYear = ABSUtil.getYearNumber(new Date(System.currentTimeMillis()));
        // Calendar mode uses the free spin fields and the fixed calendar month list.
        if (cmbTimeFrame.getSelectedOption() == 1) {
            spFromYear.setIntValue(currentYear);
            spToYear.setIntValue(currentYear);
            cmbFromMonth.refreshForCalendarMonths();
            cmbToMonth.refreshForCalendarMonths();
        }
        // Customer-month mode loads only the years defined for this customer, then that customer's
        // months for the current year.
        if (cmbTimeFrame.getSelectedOption() == 2) {
            cmbFromYear.refreshForCustomer(customer.getID());
            cmbToYear.refreshForCustomer(customer.getID());
            cmbFromYear.setSelectedItem(currentYear);
            cmbToYear.setSelectedItem(currentYear);
            cmbFromMonth.refreshForCustomerYear(customer.getID(), currentYear);
            cmbToMonth.refreshForCustomerYear(customer.getID(), currentYear);
        }
        // Period mode loads the years and periods defined on the server.
        if (cmbTimeFrame.getSelectedOption() == 3) {
            cmbFromYear.refreshForPeriods();
            cmbToYear.refreshForPeriods();
            cmbFromYear.setSelectedItem(currentYear);
            cmbToYear.setSelectedItem(currentYear);
            cmbFromPeriod.refreshForPeriods(currentYear);
            cmbToPeriod.refreshForPeriods(currentYear);
        }
        // Month combos are reset to 1 in every mode, including mode 3, where they are hidden.
        cmbFromMonth.setSelectedItem(1);
        cmbToMonth.setSelectedItem(1);
        fillFields();
    }

    /**
     * Shows the first day of the start period and the last day of the end period.
     */
    protected void fillFields() {
        // Computes the first date of the start selection and the last date of the end selection
        // and shows each in parentheses. Calendar dates are computed locally; customer-month and
        // period dates come from the customer manager as longs.
        Date date = null;
        Integer fromYear;
        // The year comes from the spin field in mode 1 and from the year combo otherwise.
        if (cmbTimeFrame.getSelectedOption() == 1) {
            fromYear = spFromYear.getIntValue();
        } else {
            fromYear = (Integer) cmbFromYear.getSelectedItem();
        }
        if (cmbTimeFrame.getSelectedOption() == 1) {
            Integer fromMonth = (Integer) cmbFromMonth.getSelectedItem();
            if (fromYear != null && fromMonth != null) {
                // Builds a date from the year, the month and day 1, then moves it back one month
                // before display.
                date = ABSUtil.getDateFromYearMonthDay(fromYear, fromMonth, 1);
                date = ABSUtil.getDatePlusMonths(date, -1);
            }
        }
        if (cmbTimeFrame.getSelectedOption() == 2) {
            Integer fromMonth = (Integer) cmbFromMonth.getSelectedItem();
            try {
                if (fromYear != null && fromMonth != null) {
                    // Asks the server for the start of the given customer month; a server error is
                    // reported and leaves the date unchanged.
                    date = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getCustomerMgr().getCustomerMonthStartDate(customer.getID(), fromYear, fromMonth));
                }
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
        if (cmbTimeFrame.getSelectedOption() == 3) {
            // The period combo is empty while it is being reloaded.
            Integer fromPeriod = (Integer) cmbFromPeriod.getSelectedItem();
            try {
                if (fromYear != null && fromPeriod != null) {
                    date = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getCustomerMgr().getPeriodStartDate(fromYear, fromPeriod));
                }
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }

        // When no date could be computed, the label keeps whatever text it had before.
        if (date != null) {
            lblFirstDayOfFromPeriod.setText("(" + String.valueOf(ABSUtil.getABSDateFormatted(Locale.getDefault(), date)) + ")");
        }

        // The end date is worked out the same way from the "to" fields; date is not reset in
        // between.
        Integer toYear;
        if (cmbTimeFrame.getSelectedOption() == 1) {
            toYear = spToYear.getIntValue();
        } else {
            toYear = (Integer) cmbToYear.getSelectedItem();
        }
        if (cmbTimeFrame.getSelectedOption() == 1) {
            Integer month = (Integer) cmbToMonth.getSelectedItem();
            if (toYear != null && month != null) {
                // For year 2024 and month 3 the date built for (2024, 3, 1) is moved back one
                // month, then to the last day of that month.
                date = ABSUtil.getDateFromYearMonthDay(toYear, month, 1);
                date = ABSUtil.getDatePlusMonths(date, -1);
                date = ABSUtil.getDateLastDayOfMonth(date);
            }
        }
        if (cmbTimeFrame.getSelectedOption() == 2) {
            Integer month = (Integer) cmbToMonth.getSelectedItem();
            try {
                if (toYear != null && month != null) {
                    date = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getCustomerMgr().getCustomerMonthEndDate(customer.getID(), toYear, month));
                }
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
        if (cmbTimeFrame.getSelectedOption() == 3) {
            Integer toPeriod = (Integer) cmbToPeriod.getSelectedItem();
            try {
                if (toYear != null && toPeriod != null) {
                    date = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getCustomerMgr().getPeriodEndDate(toYear, toPeriod));
                }
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
        if (date != null) {
            lblLastDayOfEndPeriod.setText("(" + String.valueOf(ABSUtil.getABSDateFormatted(Locale.getDefault(), date)) + ")");
        }
    }

    public void initializeMainPanel() {

        // Loaded first because every label below reads its text from it.
        res = ABSResourceBundle.getBundle("TargetUsagePerBudgetUnit_Res");
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblBudgetUnit = new JLabel();
        lblBudgetUnit.setText(res.getString("lblBudgetUnit_Text"));
        txtBudgetUnit = new JABSRedisplayField();
        txtBudgetUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        titleGenerateUsageOccupation = new JABSFaddingLabel();
        titleGenerateUsageOccupation.setText(res.getString("titleGenerateUsageOccupation"));
        titleSettingGenerateTargets = new JABSFaddingLabel();
        titleSettingGenerateTargets.setText(res.getString("titleSettingGenerateTargets"));
        lblTimeFrame = new JLabel();
        lblTimeFrame.setText(res.getString("lblTimeFrame_Text"));
        // Options come from TimeFrameRBBtnGroupModel, so the selected option is 1, 2 or 3.
        cmbTimeFrame = new TimeFrameRBBtnGroupModel().createComboBox();
        // On a time-frame change, shows either spin fields or year combos and either month or
        // period combos, relabels the month labels, then reloads defaults.
        cmbTimeFrame.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (cmbTimeFrame.getSelectedOption() == 1) {
                            cmbFromYear.setVisible(false);
                            spFromYear.setVisible(true);
                            cmbToYear.setVisible(false);
                            spToYear.setVisible(true);
                            cmbToMonth.setVisible(true);
                            cmbFromMonth.setVisible(true);
                            cmbToPeriod.setVisible(false);
                            cmbFromPeriod.setVisible(false);
                            lblFromMonth.setText(GenerateTargetsForm.this.res.getString("lblFromMonth_Text"));
                            lblToMonth.setText(GenerateTargetsForm.this.res.getString("lblToMonth_Text"));
                        }
                        if (cmbTimeFrame.getSelectedOption() == 2) {
                            spFromYear.setVisible(false);
                            cmbFromYear.setVisible(true);
                            spToYear.setVisible(false);
                            cmbToYear.setVisible(true);
                            cmbToMonth.setVisible(true);
                            cmbFromMonth.setVisible(true);
                            cmbToPeriod.setVisible(false);
                            cmbFromPeriod.setVisible(false);
                            lblFromMonth.setText(GenerateTargetsForm.this.res.getString("lblFromMonth_Text"));
                            lblToMonth.setText(GenerateTargetsForm.this.res.getString("lblToMonth_Text"));
                        }
                        if (cmbTimeFrame.getSelectedOption() == 3) {
                            spFromYear.setVisible(false);
                            cmbFromYear.setVisible(true);
                            spToYear.setVisible(false);
                            cmbToYear.setVisible(true);
                            cmbToMonth.setVisible(false);
                            cmbFromMonth.setVisible(false);
                            cmbToPeriod.setVisible(true);
                            cmbFromPeriod.setVisible(true);
                            lblFromMonth.setText(GenerateTargetsForm.this.res.getString("lblFromPeriod_Text"));
                            lblToMonth.setText(GenerateTargetsForm.this.res.getString("lblToPeriod_Text"));
                        }
                        // Reloads the combo contents for the new mode and recomputes the date
                        // labels.
                        setDefaults();
                    }
                });
        lblFromYear = new JLabel();
        lblFromYear.setText(res.getString("lblFromYear_Text"));
        spFromYear = new JABSSpinField();
        // Calendar years are limited to 2000 to 2099.
        spFromYear.setMinMaxValues(2000, 2099);
        spFromYear.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
        cmbFromYear = YearsComboBox.createEmptyComboBox();
        cmbFromYear.setVisible(false);
        cmbFromYear.setNotNull(true);
        // When the start year changes, reloads the start months or periods for that year according
        // to the mode.
        cmbFromYear.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        Integer year = (Integer) cmbFromYear.getSelectedItem();
                        if (cmbTimeFrame.getSelectedOption() == 1) {
                            cmbFromMonth.refreshForCalendarMonths();
                        } else if (cmbTimeFrame.getSelectedOption() == 2) {
                            cmbFromMonth.refreshForCustomerYear(customer.getID(), year);
                        } else {
                            cmbFromPeriod.refreshForPeriods(year);
                        }
                    }
                });
        lblFromMonth = new JLabel();
        lblFromMonth.setText(res.getString("lblFromMonth_Text"));
        cmbFromMonth = MonthsComboBox.createEmptyComboBox(1);
        cmbFromMonth.setNotNull(true);
        // Any month or period change only recomputes the date labels.
        cmbFromMonth.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        fillFields();
                    }
                });
        cmbFromPeriod = MonthsComboBox.createEmptyComboBox(2);
        cmbFromPeriod.setNotNull(true);
        cmbFromPeriod.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        fillFields();
                    }
                });
        lblToYear = new JLabel();
        lblToYear.setText(res.getString("lblToYear_Text"));
        spToYear = new JABSSpinField();
        spToYear.setMinMaxValues(2000, 2099);
        spToYear.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
        cmbToYear = YearsComboBox.createEmptyComboBox();
        cmbToYear.setVisible(false);
        cmbToYear.setNotNull(true);
        cmbToYear.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        Integer year = (Integer) cmbToYear.getSelectedItem();
                        if (cmbTimeFrame.getSelectedOption() == 1) {
                            cmbToMonth.refreshForCalendarMonths();
                        } else if (cmbTimeFrame.getSelectedOption() == 2) {
                            cmbToMonth.refreshForCustomerYear(customer.getID(), year);
                        } else {
                            cmbToPeriod.refreshForPeriods(year);
                        }
                    }
                });
        lblToMonth = new JLabel();
        lblToMonth.setText(res.getString("lblToMonth_Text"));
        cmbToMonth = MonthsComboBox.createEmptyComboBox(1);
        cmbToMonth.setNotNull(true);
        cmbToMonth.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        fillFields();
                    }
                });
        cmbToPeriod = MonthsComboBox.createEmptyComboBox(2);
        cmbToPeriod.setNotNull(true);
        cmbToPeriod.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        fillFields();
                    }
                });
        lblFirstDayOfFromPeriod = new JLabel();
        lblFirstDayOfFromPeriod.setText(res.getString("lblFirstDayOfFromPeriod_Text"));
        lblLastDayOfEndPeriod = new JLabel();
        lblLastDayOfEndPeriod.setText(res.getString("lblLastDayOfEndPeriod_Text"));
        lblStartDate = new JLabel();
        lblStartDate.setText(res.getString("lblStartDate_Text"));
        dfStartDate = new JABSDateField();
        dfStartDate.setNotNull(true);
        lblStartDate.setLabelFor(dfStartDate);
        lblAdjustment = new JLabel();
        lblAdjustment.setText(res.getString("lblAdjustment_Text"));
        spAdjustment = new JABSSpinField();
        // Adjustment ranges from -99 to 99 and is passed to the server as the adjustment
        // percentage.
        spAdjustment.setMinMaxValues(-99, 99);
        spAdjustment.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
        lblPerc = new JLabel();
        lblPerc.setText("%");
        // Row 5 holds the start selection and row 6 the end selection. Spin field and year combo
        // share column 4, and month and period combos share column 7; visibility set by the
        // time-frame listener decides which one shows.
        mainPanel = new ABSGridBagPanel();
        mainPanel.addComponent(lblCustomer, 1, 1, 2, 1);
        mainPanel.addComponent(txtCustomer, 1, 3, 2, 1);
        mainPanel.addComponent(lblBudgetUnit, 2, 1, 2, 1);
        mainPanel.addComponent(txtBudgetUnit, 2, 3, 2, 1);
        mainPanel.addFilledComponent(titleGenerateUsageOccupation, 3, 1, 10, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblTimeFrame, 4, 1, 2, 1);
        mainPanel.addFilledComponent(cmbTimeFrame, 4, 3, 2, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblFromYear, 5, 3, 1, 1);
        mainPanel.addComponent(spFromYear, 5, 4);
        mainPanel.addFilledComponent(cmbFromYear, 5, 4, 1, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblFromMonth, 5, 5, 1, 1);
        mainPanel.addFilledComponent(cmbFromMonth, 5, 7, 1, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addFilledComponent(cmbFromPeriod, 5, 7, 1, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblFirstDayOfFromPeriod, 5, 8, 1, 1);
        mainPanel.addComponent(lblToYear, 6, 3, 2, 1);
        mainPanel.addComponent(spToYear, 6, 4);
        mainPanel.addFilledComponent(cmbToYear, 6, 4, 1, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblToMonth, 6, 5, 1, 1);
        mainPanel.addFilledComponent(cmbToMonth, 6, 7, 1, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addFilledComponent(cmbToPeriod, 6, 7, 1, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblLastDayOfEndPeriod, 6, 8, 1, 1);
        mainPanel.addFilledComponent(titleSettingGenerateTargets, 7, 1, 10, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblStartDate, 8, 1, 2, 1);
        mainPanel.addComponent(dfStartDate, 8, 3, 1, 1);
        mainPanel.addComponent(lblAdjustment, 9, 1, 2, 1);
        JPanel adjPanel = new JPanel();
        adjPanel.add(spAdjustment);
        adjPanel.add(lblPerc);
        mainPanel.addComponent(adjPanel, 9, 3);
    }

    /**
     * Closing the window through the frame goes through actionClose, so the parent form is also
     * notified.
     */
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) actionClose();

    }

    /**
     * Validates the range, checks the server for existing targets with the same or a later start
     * date, and asks the user before continuing. It then starts generation in a MyThread and
     * returns without waiting for it.
     */
    public boolean actionOk() {
        boolean ret = true;

        // A failed validation has already shown its message, so the dialog simply stays open.
        if (!validation()) return false;

        ArrayList tubuList = null;

        try {
            // Fetches the existing targets of this customer and budget unit for the entered start
            // date.
            tubuList = ProxyAppServer.getInstance().getCustomerMgr().getTargetUsagePerBudgetUnitForCustomer(ABSUtil.fromDateToLong(dfStartDate.getSQLDate()), customer.getID(), budgetUnit.getID());
            if (tubuList != null) {

                // Ask for confirmation when a target with the same start date exists
                Iterator it = tubuList.iterator();
                while (it.hasNext()) {
                    TargetUsagePerBudgetUnit targetUsagePerBudgetUnit = (TargetUsagePerBudgetUnit) it.next();
                    if (ABSUtil.compareSQLDates(targetUsagePerBudgetUnit.getStartDate(), dfStartDate.getDate()) == 0) {
                        int option = JOptionPane.showConfirmDialog(this, res.getString("msgTargetAlreadyExists") + " " + String.valueOf(ABSUtil.getABSDateFormatted(Locale.getDefault(), dfStartDate.getSQLDate())) + ". " + res.getString("msgTargetAlreadyExists2"), res.getString("msgExistingTargets"), JOptionPane.YES_NO_OPTION);
                        // Yes ends the pass and proceeds; No or closing the prompt aborts and
                        // keeps the dialog open.
                        if (option == JOptionPane.YES_OPTION) {
                            break;
                        } else if (option == JOptionPane.NO_OPTION || option == JOptionPane.CLOSED_OPTION) {
                            return false;
                        }
                    }
                }

                // Ask for confirmation when a target with a later start date exists
                Iterator it2 = tubuList.iterator();
                while (it2.hasNext()) {
                    TargetUsagePerBudgetUnit targetUsagePerBudgetUnit = (TargetUsagePerBudgetUnit) it2.next();
                    if (ABSUtil.compareSQLDates(targetUsagePerBudgetUnit.getStartDate(), dfStartDate.getDate()) > 0) {
                        int option = JOptionPane.showConfirmDialog(this, res.getString("msgTargetAlreadyExistsDateGreater") + " " + String.valueOf(ABSUtil.getABSDateFormatted(Locale.getDefault(), dfStartDate.getSQLDate())) + ". " + res.getString("msgTargetAlreadyExistsDateGreater2"), res.getString("msgExistingTargets"), JOptionPane.YES_NO_OPTION);
                        if (option == JOptionPane.YES_OPTION) {
                            break;
                        } else if (option == JOptionPane.NO_OPTION || option == JOptionPane.CLOSED_OPTION) {
                            return false;
                        }
                    }

                }
            }
        } catch (Exception ex) {
            // If the lookup fails, the error is reported and generation still proceeds without
            // confirmation.
            ExceptionHandler.handle(ex);
        }

        // Collects the range for the server; in mode 3 the "month" values are period numbers.
        Integer fromYear;
        if (cmbTimeFrame.getSelectedOption() == 1) {
            fromYear = spFromYear.getIntValue();
        } else {
            fromYear = (Integer) cmbFromYear.getSelectedItem();
        }
        Integer fromMonth;
        if (cmbTimeFrame.getSelectedOption() == 3) {
            fromMonth = (Integer) cmbFromPeriod.getSelectedItem();
        } else {
            fromMonth = (Integer) cmbFromMonth.getSelectedItem();
        }
        Integer toYear;
        if (cmbTimeFrame.getSelectedOption() == 1) {
            toYear = spToYear.getIntValue();
        } else {
            toYear = (Integer) cmbToYear.getSelectedItem();
        }
        Integer toMonth;
        if (cmbTimeFrame.getSelectedOption() == 3) {
            toMonth = (Integer) cmbToPeriod.getSelectedItem();
        } else {
            toMonth = (Integer) cmbToMonth.getSelectedItem();
        }
        try {
            // The Integer values unbox to int here, so a null selection throws inside this try and
            // is only logged, returning false.
            new GenerateTargetsForm.MyThread(customer.getID(), budgetUnit.getID(), ABSUtil.fromDateToLong(dfStartDate.getSQLDate()), spAdjustment.getIntValue(), cmbTimeFrame.getSelectedOption(), fromYear, toYear, fromMonth, toMonth).start();
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
            return false;
        }
        // True means generation was started, not that it finished; results arrive through the
        // progress dialog and processFinished.
        return ret;
    }

    /**
     * Tells the parent form to disable its generate button, then hides and disposes this dialog.
     */
    public boolean actionClose() {
        ( (JTargetUsagePerBudgetUnit) parentDataEntryForm).disableBtnGenerateTargets();
        setVisible(false);
        dispose();
        return true;
    }

    /**
     * Supplies the three time-frame options with values 1, 2 and 3 and their localized texts.
     */
    public class TimeFrameRBBtnGroupModel extends ABSRBBtnGroupModel {
        public TimeFrameRBBtnGroupModel() {
            // Array positions 0 to 2 map to option values 1 to 3 in that order.
            optionValues = new int[3];
            optionText = new java.lang.String[3];
            int option = 0;
            optionValues[option] = 1;
            optionText[option++] = res.getString("optCalendarMonth");
            optionValues[option] = 2;
            optionText[option++] = res.getString("optCustomerMonth");
            optionValues[option] = 3;
            optionText[option++] = res.getString("optPeriod");
        }

        /**
         * A field initializer runs before the constructor body, so this bundle is ready when the
         * constructor reads it; it shadows the outer res.
         */
        transient ABSResourceBundle res = ABSResourceBundle.getBundle("TargetUsagePerBudgetUnit_Res");
    }

    /**
     * Shows an error and returns false when the start lies after the end: the years are compared
     * first, and the months or periods only when the years are equal.
     */
    public boolean validation() {
        boolean ret = true;
        String msg = "";
        if (cmbTimeFrame.getSelectedOption() == 1) {
            if (spFromYear.getIntValue() > spToYear.getIntValue()) {
                msg = res.getString("StartYearGreaterEndYear");
                JOptionPane.showMessageDialog(this, msg, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else if (spFromYear.getIntValue() == spToYear.getIntValue() && (Integer) cmbFromMonth.getSelectedItem() > (Integer) cmbToMonth.getSelectedItem()) {
                msg = res.getString("StartMonthGreaterEndMonth");
                JOptionPane.showMessageDialog(this, msg, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else if (cmbTimeFrame.getSelectedOption() == 2) {
            if ((Integer) cmbFromYear.getSelectedItem() > (Integer) cmbToYear.getSelectedItem()) {
                msg = res.getString("StartYearGreaterEndYear");
                JOptionPane.showMessageDialog(this, msg, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else if (((Integer) cmbFromYear.getSelectedItem()).equals((Integer) cmbToYear.getSelectedItem()) && (Integer) cmbFromMonth.getSelectedItem() > (Integer) cmbToMonth.getSelectedItem()) {
                msg = res.getString("StartMonthGreaterEndMonth");
                JOptionPane.showMessageDialog(this, msg, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            if ((Integer) cmbFromYear.getSelectedItem() > (Integer) cmbToYear.getSelectedItem()) {
                msg = res.getString("StartYearGreaterEndYear");
                JOptionPane.showMessageDialog(this, msg, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else if (((Integer) cmbFromYear.getSelectedItem()).equals((Integer) cmbToYear.getSelectedItem()) && (Integer) cmbFromPeriod.getSelectedItem() > (Integer) cmbToPeriod.getSelectedItem()) {
                msg = res.getString("StartPeriodGreaterEndPeriod");
                JOptionPane.showMessageDialog(this, msg, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return ret;
    }

    /**
     * Worker thread that runs the server-side generation while a progress dialog shows the
     * callback output; it is also that dialog's process listener.
     */
    private class MyThread extends Thread implements ABSProcessListener {
        transient ABSResourceBundle res = ABSResourceBundle.getBundle("TargetUsagePerBudgetUnit_Res");

        /**
         * Called from run's finally block, so the parent table is refreshed after success,
         * cancellation or failure alike, on this worker thread.
         */
        public void processFinished() {
            ( (JTargetUsagePerBudgetUnit) parentDataEntryForm).refreshTable();
        }

        public void processStarted() {}

        long customerID;
        long budgetUnitID;
        long targetUsageDate;
        int adjustmentPercentage;
        int periodType;
        int startYear;
        int endYear;
        int startMonth;
        int endMonth;

        /**
         * Runs on the caller's thread, before start: it opens the progress dialog and starts a
         * CallbackThread that feeds it from a callback object identified by this thread's hash
         * code.
         */
        MyThread(long customerID, long budgetUnitID, long targetUsageDate, int adjustmentPercentage, int periodType, int startYear, int endYear, int startMonth, int endMonth) throws RemoteException {
            this.customerID = customerID;
            this.budgetUnitID = budgetUnitID;
            this.targetUsageDate = targetUsageDate;
            this.adjustmentPercentage = adjustmentPercentage;
            this.periodType = periodType;
            this.startYear = startYear;
            this.endYear = endYear;
            this.startMonth = startMonth;
            this.endMonth = endMonth;
            progressDlg = new JGenerationProgress(res.getString("GenerateUsageTargets"));
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            CallbackObject callbackObj = new CallbackObject(this.hashCode() + "");
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        /**
         * Generates targets on the server, then writes the resulting process-job log through the
         * callback object and hands the returned file to the progress dialog.
         */
        public void run() {

            try {
                long abslogprocessjobID = ProxyAppServer.getInstance().getCustomerMgr().generateUsageTargets(customerID, budgetUnitID, targetUsageDate, adjustmentPercentage, periodType, startYear, endYear, startMonth, endMonth);

                // The job ID returned by the generation call selects which log is written.
                File fileToSave = ProxyAppServer.getInstance().getApplicationAccessMgr().writeAbsLogProcessJob(progressDlg.getCallbackObject(), abslogprocessjobID, -1L);

                progressDlg.setFileToSave(fileToSave);

            } catch (ProcessCancelledException pce) {
                progressDlg.dispose();
                return;
            } catch (Exception ex) {
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_Generate"));
                return;
            } finally {
                processFinished();
            }
        }
    }
}
