/*
 * Collects a start year and week, a count of weeks, an optional customer-number range and a
 * decrease percentage, checks them, and then produces a report on a background thread.
 * initializeMainPanel builds the fields, loads the resource bundle and fills defaults from the
 * application server. actionOk validates the input and works out the last year and week, possibly
 * in the next year. It hands the values to MyThread, which sets the report parameters and stores
 * one parameter row per week to get a run id. It then prints or previews the report.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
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
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportInventoryDecreaseAnalysisForm extends ABSReportFormSelectionDialog {
    //--Resource-Bundle-Attribute----------
    ABSResourceBundle res;
    //-------------------------------------

    //--UI-element-Attribute---------------
    JABSFaddingLabel lblPeriodSelection;
    JABSFaddingLabel lblCustomerSelection;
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
    /**
     * When checked, no customer filter applies: the search fields are disabled and cleared, and
     * actionOk uses the range 0 to 999999999999.
     */
    private JABSCheckBox cbAllCustomers;

    private JLabel lblDecreasePrc;
    private JABSSpinField dfDecreasePrc;

    /**
     * Its state is passed to the report as PARAM_SHOW_SELECTIONS.
     */
    private JABSCheckBox cbSelections;
    /**
     * Chooses between printPreview and print in MyThread.run; its default comes from the stored
     * print configuration.
     */
    private JABSCheckBox cbPreview;
    //-------------------------------------

    //--Other-Attribute--------------------
    Customer minCustomer;
    /**
     * minCustomer and maxCustomer hold the lowest and highest customer loaded in fillDefaults;
     * setCustomerSelectionEnabled puts them back into the search fields when "All" is unchecked.
     */
    Customer maxCustomer;
    /**
     * Used both as the report file for ReportEngineNew and as part of the key for looking up the
     * stored print configuration.
     */
    private static final String reportName = "InventoryDecreaseAnalysis.rpt";
    //-------------------------------------


    public ReportInventoryDecreaseAnalysisForm(Frame f) throws Exception {
        super(f);

        // res is only assigned in initializeMainPanel, so that method must already have run by
        // this line, or getString would be called on null.
        setTitle(res.getString("titleInventoryDecreases"));
    }

    /**
     * Default decrease percentage read from the ALLOWEDCIRCDECREASEPERC setting; it stays 0 if any
     * server call in the try block fails.
     */
    int decrPrcDef;
    private void fillDefaults()
    {
        // The default period starts five weeks before today and spans five weeks. The year is
        // taken from the week, not the calendar date, because a week near New Year can belong to
        // the other year.
        Date mewDate = new Date(Calendar.getInstance().getTime().getTime());
        Date minDate = ABSUtil.getDatePlusWeeks(mewDate, -5);
        dfMinWeek.setIntValue(ABSUtil.getWeekNumber(minDate));
        dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(minDate));
        dfNoOfWeeks.setIntValue(5);

        // Reset before the server calls so that a failed lookup still leaves a usable value for
        // dfDecreasePrc below.
        decrPrcDef = 0;

        try
        {
            minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0, false, null);
            maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0, false, null);

            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);

            decrPrcDef = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWEDCIRCDECREASEPERC");
        }
        catch( Exception e )
        {
            // A failure is reported but does not stop the rest of the defaults from being applied;
            // the customer fields may then stay empty.
            ExceptionHandler.handle(e);
        }

        dfDecreasePrc.setMinMaxValues(0, 100);
        dfDecreasePrc.setIntValue(decrPrcDef);

        // The dialog opens with all customers selected, which also clears the search fields that
        // were just filled; minCustomer and maxCustomer are kept for when the box is unchecked.
        cbAllCustomers.setSelected(true);
        setCustomerSelectionEnabled(false);

        cbSelections.setSelected(true);

        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportInventoryDecreaseAnalysis", reportName, ABSSettings.getWorkstationSettings());
        // Without a stored configuration for this workstation, preview is the default.
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }

    /**
     * Disabling clears both search fields. Enabling always restores the loaded minimum and maximum
     * customers, not any values the user had chosen before.
     */
    private void setCustomerSelectionEnabled(boolean enabled)
    {
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);

        if( !enabled )
        {
            srfFromCustomer.setPersistentObject(null);
            srfToCustomer.setPersistentObject(null);
        }
        else
        {
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        }
    }



    /**
     * Creates every component, lays them out and only then calls fillDefaults, which writes into
     * those components and would fail if they were not yet created.
     */
    public void initializeMainPanel() throws Exception {
        //--Resource-bundle--------------------
        res = ABSResourceBundle.getBundle("ReportInventoryDecreaseAnalysisForm_Res");
        //-------------------------------------

        //--UI-Elements------------------------
        //Period selection
        lblPeriodSelection = new JABSFaddingLabel();
        lblPeriodSelection.setText(res.getString("lblPeriodSelection_Text"));

        //Customer selection
        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

        lblFromCustomer = new javax.swing.JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForDefaultBU(true);

        lblToCustomer = new javax.swing.JLabel();
        lblToCustomer.setText(res.getString("to"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForDefaultBU(true);

        linkFromToField(srfFromCustomer, srfToCustomer);

        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("All"));
        cbAllCustomers.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Unchecking "All" enables the range fields; checking it disables and clears them.
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });


        lblYear = new JLabel();
        lblYear.setText(res.getString("lblYear_Text"));
        dfYear = new JABSSpinField();
        dfYear.setNotNull(true);
        // This range matches the year check in actionOk.
        dfYear.setMinMaxValues(1980, 2099);
        lblYear.setLabelFor(dfYear);

        lblFromWeek = new JLabel();
        lblFromWeek.setText(res.getString("lblFromWeek_Text"));
        dfMinWeek = new JABSSpinField();
        dfMinWeek.setNotNull(true);
        // 53 is the widest possible range here; actionOk narrows it to the number of weeks in the
        // chosen year.
        dfMinWeek.setMinMaxValues(1, 53);
        lblFromWeek.setLabelFor(dfMinWeek);

        lblNoOfWeeks = new JLabel();
        lblNoOfWeeks.setText(res.getString("lblNoOfWeeks_Text"));
        dfNoOfWeeks = new JABSSpinField();
        dfNoOfWeeks.setNotNull(true);
        // At most five weeks, the same limit that actionOk enforces.
        dfNoOfWeeks.setMinMaxValues(1, 5);
        lblNoOfWeeks.setLabelFor(dfNoOfWeeks);

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
        lblDecreasePrc = new JLabel();
        lblDecreasePrc.setText(res.getString("lblDecreasePrc_Text"));
        dfDecreasePrc = new JABSSpinField();
        dfDecreasePrc.setMinMaxValues(0, 100);
        lblDecreasePrc.setLabelFor(dfDecreasePrc);

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        //-------------------------------------

        //--Compose-Components-----------------
        mainPanel = new ABSGridBagPanel();

        mainPanel.addFilledComponent(lblPeriodSelection  , 1, 1, 9, 1, 2);

        mainPanel.addComponent(lblYear    , 2, 1);
        mainPanel.addComponent(dfYear     , 2, 2, 1, 1);
        mainPanel.addComponent(lblFromWeek  , 3, 1);
        mainPanel.addComponent(dfMinWeek  , 3, 2, 1, 1);
        mainPanel.addComponent(lblNoOfWeeks  , 3, 3);
        mainPanel.addComponent(dfNoOfWeeks  , 3, 4, 1, 1);

        mainPanel.addFilledComponent(lblCustomerSelection  , 4, 1, 9, 1, 2);

        mainPanel.addComponent(lblFromCustomer    , 5, 1);
        mainPanel.addComponent(srfFromCustomer , 5, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer   , 5, 5);
        mainPanel.addComponent(srfToCustomer , 5, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers   , 5, 9, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection  , 6, 1, 9, 1, 2);

        mainPanel.addComponent(lblDecreasePrc , 7, 1, 3, 1);
        mainPanel.addComponent(dfDecreasePrc  , 7, 4, 1, 1);

        mainPanel.addComponent(cbSelections, 7, 6, 1, 1);
        mainPanel.addComponent(cbPreview   , 8, 6, 1, 1);
        //-------------------------------------

        fillDefaults();
    }


    /**
     * Returns false, leaving the dialog open, on the first failed check and shows a message for
     * it. Returns true once the report thread has started, before the report is produced; errors
     * in the thread go to ExceptionHandler, not to this return value.
     */
    public boolean actionOk()
    {
        long minCustomerNo;
        long maxCustomerNo;
        // With a custom range, both ends are required and the from number may not exceed the to
        // number; equal numbers select a single customer.
        if( !cbAllCustomers.isSelected() )
        {
            if( srfFromCustomer.getSelectedCustomer() == null )
            {
                JOptionPane.showMessageDialog(this,
                    res.getString("msgMinCustomer"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }

            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

            if( srfToCustomer.getSelectedCustomer() == null )
            {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgMaxCustomer"),
                        res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

            if( minCustomerNo > maxCustomerNo )
            {
                JOptionPane.showMessageDialog(this,
                    res.getString("msgMaxCustomer1"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // The full range used when "All" is checked.
            minCustomerNo = 0;
            maxCustomerNo = 999999999999l;
        }

        // checken jaar
        if( dfYear.getIntValue() == 0 )
        {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgYear"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if( dfYear.getIntValue() < 1980 || dfYear.getIntValue() > 2099 )
        {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgYear1"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        int minyear = dfYear.getIntValue();
        // Only the start year's week count is used, both to limit the start week and to decide
        // whether the period runs into the next year.
        int weeksinyear = ABSUtil.getWeeksInYear(minyear);

        // checken begin week
        if( dfMinWeek.getIntValue() == 0 )
        {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgMinWeek"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if( dfMinWeek.getIntValue() < 1 || dfMinWeek.getIntValue() > weeksinyear )
        {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgMinWeek1") + String.valueOf(weeksinyear) + " " + res.getString("KEY"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        int minweek = dfMinWeek.getIntValue();

        // checken aantal weken
        if( dfNoOfWeeks.getIntValue() == 0 )
        {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgNumberOfWeeks"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if( dfNoOfWeeks.getIntValue() > 5 || dfNoOfWeeks.getIntValue() < 1 )
        {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgNumberOfWeeks1"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        int noofweeks = dfNoOfWeeks.getIntValue();

        int maxweek;
        int maxyear;
        // The period wraps when it goes past the last week of the year. For example, minweek 51,
        // noofweeks 5 and weeksinyear 52 give 51+5-52 = 4 > 1, so maxweek = 3 in the next year
        // (weeks 51, 52, 1, 2, 3). With minweek 48 the result is 1, not greater than 1, so maxweek
        // = 52 in the same year.
        if( (minweek + noofweeks - weeksinyear) > 1 )
        {
            maxweek = minweek + noofweeks - weeksinyear -1;
            maxyear = minyear + 1;
        }
        else
        {
            maxweek = minweek + noofweeks - 1;
            maxyear = minyear;
        }

        int decrPrc = dfDecreasePrc.getIntValue();

        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();

        try
        {
            // All values are handed over as primitives, so the thread works on the values checked
            // here, not on later changes in the dialog.
            new MyThread(minyear, maxyear, minweek,  maxweek, noofweeks, weeksinyear, minCustomerNo, maxCustomerNo, decrPrc, selections, preview).start();
        }
        catch( Exception e )
        {
            ExceptionHandler.handle(e);
            return false;
        }

        return true;
    }

    /**
     * Daemon thread, so a report still running does not keep the JVM alive. Values are fixed in
     * the constructor; the plant and business unit are read from ABSSettings only when run
     * executes.
     */
    private class MyThread extends Thread {
        int minyear, maxyear, minweek, maxweek, noofweeks, weeksinyear;
        long minCustomerNo, maxCustomerNo;
        int decrPrc;
        boolean selections;
        boolean preview;

        MyThread( int minyear, int maxyear, int minweek, int maxweek, int noofweeks, int weeksinyear, long minCustomerNo, long maxCustomerNo, int decrPrc, boolean selections, boolean preview ) throws RemoteException {
            setDaemon( true );
            this.minyear = minyear;
            this.maxyear = maxyear;
            this.minweek = minweek;
            this.maxweek = maxweek;
            this.noofweeks = noofweeks;
            this.weeksinyear = weeksinyear;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.decrPrc = decrPrc;
            this.selections = selections;
            this.preview = preview;
        }

        public void run() {
            try
            {
                ReportEngineNew ren = new ReportEngineNew(reportName);

                // Every report parameter is passed as a string, including the boolean for
                // PARAM_SHOW_SELECTIONS.
                ren.setParameter("{?PARAM_MIN_CUSTOMER}"     , String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}"     , String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_MIN_YEAR}"         , String.valueOf(minyear));
                ren.setParameter("{?PARAM_MAX_YEAR}"         , String.valueOf(maxyear));
                ren.setParameter("{?PARAM_MIN_WEEK}"         , String.valueOf(minweek));
                ren.setParameter("{?PARAM_MAX_WEEK}"         , String.valueOf(maxweek));
                ren.setParameter("{?PARAM_NUMBER_OF_WEEKS}"  , String.valueOf(noofweeks));
                ren.setParameter("{?PARAM_WEEKS_IN_YEAR}"    , String.valueOf(weeksinyear));
                ren.setParameter("{?PARAM_DECREASE_PRC}"     , String.valueOf(decrPrc));
                // Taken from the business unit current when the thread runs.
                ren.setParameter("{?PARAM_PLANT}"            , ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}"  , String.valueOf(selections));

                // SUbreport-parameters
                ReportParam rp = null;
                ArrayList parameters = new ArrayList();
                Date d = new Date(Calendar.getInstance().getTime().getTime());
                int crYear = minyear;
                int crWeek = maxweek;

                // Builds one ReportParam per week, numbered k from 1. The week k-1 weeks after the
                // start week is converted back to its own year and week number, so weeks past the
                // year end get the next year's numbering. For example, start week 52 with k = 2
                // yields week 1 of the following year in a 52-week year.
                for( int k = 1; k <= noofweeks; k++)
                {
                    d = ABSUtil.getDatePlusWeeks(ABSUtil.getDateFromYearWeekDay(minyear, minweek, 1), k-1);
                    crYear = ABSUtil.getYearNumberOfWeek(d);
                    crWeek = ABSUtil.getWeekNumber(d);

                    rp = new ReportParam(k);
                    // The comparison window starts 52 weeks before the current week. Number1
                    // encodes that week as year*100+week: week 7 of year Y-1 becomes (Y-1)*100+7,
                    // and Date1 is the first day of that week.
                    d = ABSUtil.getDatePlusWeeks(ABSUtil.getDateFromYearWeekDay(crYear, crWeek, 1), -52);
                    rp.setNumber1Value(ABSUtil.getYearNumberOfWeek(d)*100 + ABSUtil.getWeekNumber(d));
                    rp.setDateValue1(ABSUtil.getDateFirstDayOfWeek(d));

                    // The window ends with the week just before the current week. Number2 uses the
                    // same year*100+week encoding, and Date2 is the last day of that week, so each
                    // row covers the 52 weeks before its reported week.
                    d = ABSUtil.getDatePlusWeeks(ABSUtil.getDateFromYearWeekDay(crYear, crWeek, 1), -1);
                    rp.setNumber2Value(ABSUtil.getYearNumberOfWeek(d)*100 + ABSUtil.getWeekNumber(d));
                    rp.setDateValue2(ABSUtil.getDateLastDayOfWeek(d));

                    // The remaining values store the reported week itself, the customer range and
                    // the current business unit ID in each row.
                    rp.setNumber3Value(crYear);
                    rp.setNumber4Value(crWeek);
                    rp.setNumber5Value(minCustomerNo);
                    rp.setNumber6Value(maxCustomerNo);
                    rp.setStringValue( String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()) );
                    parameters.add(rp);
                }

                // The run id links the stored rows to this report run, so it must be fetched
                // before PARAM_REPORT_RUN_ID is set below.
                long reportRunID = -1;
                try
                {
                    // If the parameter rows cannot be stored, the error is reported and the report
                    // does not run.
                    reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                }
                catch( Exception e )
                {
                    ExceptionHandler.handle( e );
                    return;
                }

                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

                // Preview opens the report on screen; otherwise it goes straight to the printer.
                if( !preview )
                {
                    PrintingEngineManager.getInstance().print(ren);
                }
                else
                {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            }
            catch( Exception e )
            {
                // Any other failure in building or printing the report is passed to
                // ExceptionHandler; the dialog has already returned by this time.
                ExceptionHandler.handle(e);
            }
        }
    }
}
