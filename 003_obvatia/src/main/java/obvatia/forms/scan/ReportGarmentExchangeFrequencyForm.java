/*
 * Builds a dialog that gathers a customer, a year and week, and display options, then runs a
 * garment exchange frequency report over the twelve weeks ending at the chosen week.
 * initializeMainPanel loads the resource bundle, creates the widgets, lays them out in a grid and
 * then calls fillDefaults. actionOk validates the input, works out where the twelve-week period
 * starts and resolves a language code. It then hands everything to a daemon thread, which fills
 * the report parameters and either prints or previews the report.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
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
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportGarmentExchangeFrequencyForm extends ABSReportFormSelectionDialog {
    ABSResourceBundle res;
    
    JABSFaddingLabel lblCustomerSelection;
    JABSFaddingLabel lblMiscellaneousSelection;
    private JLabel lblCustomerSelection1;
    private JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    private ABSRBBtnGroup btnCustomerBu;
    private JLabel lblYear;
    private JABSSpinField dfYear;
    private JLabel lblWeek;
    private JABSSpinField dfWeek;
    private JLabel lblShowInfo;
    private ABSRBBtnGroup btnGroupShowInfo;
    private JLabel lblShowWearers;
    private ABSRBBtnGroup btnGroupShowWearers;
    private JLabel lblSort;
    private ABSRBBtnGroup btnGroupSort;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;
    
    Customer minCustomer;
    Customer maxCustomer;
    
    /**
     * The same report file name is used to look up this workstation's stored print configuration
     * in fillDefaults and to create the report engine in MyThread.
     */
    private static final String reportName = "GarmentExchangeFrequency.rpt";
    
    public ReportGarmentExchangeFrequencyForm(Frame owner) throws Exception{
    	super(owner);
        
        // res is assigned only in initializeMainPanel, so this line needs that method to have run
        // during super(owner); otherwise res is still null here and getString fails.
        setTitle(res.getString("titleReportGarmentExchangeFrequency"));
        
    }
    
    /**
     * Reads the outer res field, so it can only be built after initializeMainPanel has loaded the
     * bundle. Option value 1 selects the current business unit and 2 selects all of them.
     */
    private class CustomerBuRBBtnGroup extends ABSRBBtnGroupModel {
        CustomerBuRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbCustomerCurBu");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbCustomerAllBu");
        }
    }
    
    /**
     * Sets the dialog's starting values; it must run after initializeMainPanel has created every
     * widget it touches.
     */
    private void fillDefaults() {
        Date date = new Date(Calendar.getInstance().getTime().getTime());
        // The default period ends with last week rather than the current, possibly unfinished,
        // week.
        date = ABSUtil.getDatePlusWeeks(date, -1);
        // The year comes from getYearNumberOfWeek rather than from the calendar date, so it pairs
        // with the week number when that week spans New Year.
        dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(date));
        dfWeek.setIntValue(ABSUtil.getWeekNumber(date));
        
        try {
            // The fetched customer is kept in minCustomer as well as shown in the field. If the
            // lookup throws, the error is reported and the remaining defaults are still applied.
            minCustomer = (Customer)srfFromCustomer.getMinMaxValue(true);
            srfFromCustomer.setPersistentObject(minCustomer);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
            
        btnCustomerBu.setSelectedValue(1);

        btnGroupShowInfo.setSelectedValue(1); // inscan wearers
        btnGroupShowWearers.setSelectedValue(3); // both
        btnGroupSort.setSelectedValue(1); // sort on department
        cbSelections.setSelected(true);
        // Uses the preview flag stored for this report and workstation; when no configuration
        // exists, preview defaults to on.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportGarmentExchangeFrequency", reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }

    private void setCustomerSelectionEnabled(boolean enabled) {
        if (!enabled) {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
        if(enabled){
        	srfFromCustomer.setPersistentObject(minCustomer);
        	srfToCustomer.setPersistentObject(maxCustomer);
        }
    }
   
    public void initializeMainPanel() throws Exception {

    	// Must be the first step, because the label texts below and the CustomerBuRBBtnGroup
    	// constructor all read res.
    	res = ABSResourceBundle.getBundle("ReportGarmentExchangeFrequencyForm_Res");

    	boolean onlyOneBU = true;
        
        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
        lblCustomerSelection1 = new JLabel();
        lblCustomerSelection1.setText(res.getString("lblCustomerSelection_Text"));
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        btnCustomerBu = new CustomerBuRBBtnGroup().createABSRBBtnGroup();
        lblWeek = new JLabel();
        lblWeek.setText(res.getString("lblWeek_Text"));
        dfWeek = new JABSSpinField();
        // The spinner only limits the week to 1..53; actionOk later rejects week 53 in a year that
        // has fewer weeks.
        dfWeek.setMinMaxValues(1,53);
        lblYear = new JLabel();
        lblYear.setText(res.getString("lblYear_Text"));
        dfYear = new JABSSpinField();
        dfYear.setMinMaxValues(1980,2099);
        lblYear.setLabelFor(dfYear);
        
        lblShowInfo = new JLabel();
        lblShowInfo.setText(res.getString("lblShowInfo"));        
        btnGroupShowInfo = new ShowInfoRBBtnGroup().createABSRBBtnGroup();
        
        lblShowWearers = new JLabel();
        lblShowWearers.setText(res.getString("lblShowWearers"));        
        btnGroupShowWearers = new ShowWearersRBBtnGroup().createABSRBBtnGroup();
        
        lblSort = new JLabel();
        lblSort.setText(res.getString("lblSort"));        
        btnGroupSort = new SortRBBtnGroup().createABSRBBtnGroup();

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        
        // line is the current grid row; each line++ moves the following components onto a new row.
        mainPanel = new ABSGridBagPanel();
        int line = 1;
        // The section header spans nine columns so it stretches across the whole form.
        mainPanel.addFilledComponent(lblCustomerSelection,       line, 1, 9, 1, 2);
        line++;
        // This block adds the business unit row only when onlyOneBU is false; the line++ inside
        // its last call then moves the customer fields down one row.
        if (!onlyOneBU) {
            mainPanel.addComponent(lblCustomerSelection1,            line, 1, 1, 1);
            mainPanel.addComponent(btnCustomerBu.getRBButton(1),     line, 2, 3, 1);
            mainPanel.addComponent(btnCustomerBu.getRBButton(2),     line++, 6, 3, 1);
        }
        mainPanel.addComponent(lblFromCustomer,                  line, 1);
        mainPanel.addComponent(srfFromCustomer,                  line, 2, 3, 1);
        line++;
        mainPanel.addComponent(lblWeek,                          line, 1);
        mainPanel.addComponent(dfWeek,                           line, 2, 1, 1);
        mainPanel.addComponent(lblYear,                          line, 3, 1, 1);
        mainPanel.addComponent(dfYear,                           line, 4, 1, 1);
        line++;
        mainPanel.addComponent(lblShowInfo,               line, 1);
        mainPanel.addComponent(btnGroupShowInfo.getRBButton(1),  line, 2, 3, 1);
        mainPanel.addComponent(btnGroupShowInfo.getRBButton(2),  line, 6, 3, 1);
        line++;
        mainPanel.addComponent(lblShowWearers,               line, 1);
        mainPanel.addComponent(btnGroupShowWearers.getRBButton(1),  line, 2, 1, 1);
        mainPanel.addComponent(btnGroupShowWearers.getRBButton(2),  line, 4, 2, 1);
        mainPanel.addComponent(btnGroupShowWearers.getRBButton(3),  line, 6, 3, 1);
        line++;
        mainPanel.addFilledComponent(lblMiscellaneousSelection,       line, 1, 9, 1, 2);
        line++;
        
        // The three sort buttons stack in column 2 over three rows, while the selections and
        // preview checkboxes fill column 6 of the first two of those rows.
        mainPanel.addComponent(lblSort,               line, 1);
        mainPanel.addComponent(btnGroupSort.getRBButton(1),  line, 2, 3, 1);
        mainPanel.addComponent(cbSelections, line, 6, 3, 1);
        line++;
        mainPanel.addComponent(btnGroupSort.getRBButton(2),  line, 2, 3, 1);
        mainPanel.addComponent(cbPreview, line, 6, 3, 1);
        line++;
        mainPanel.addComponent(btnGroupSort.getRBButton(3),  line, 2, 3, 1);
        
        // Called last, because fillDefaults sets values on widgets created above.
        fillDefaults();
    }

    /**
     * Carries its own bundle field, which shadows the outer res, so it does not depend on
     * initializeMainPanel having loaded it. Value 1 (inscan) is the default and 2 is outscan; the
     * chosen value becomes PARAM_SHOW_INFO.
     */
    private class ShowInfoRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportGarmentExchangeFrequencyForm_Res");
        ShowInfoRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbInscan_Text");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbOutscan_Text");
        }
    }    
    
    /**
     * Values 1 active, 2 inactive and 3 both are sent as PARAM_SHOW_WEARERS; fillDefaults selects
     * 3.
     */
    private class ShowWearersRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportGarmentExchangeFrequencyForm_Res");
        ShowWearersRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbActive_Text");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbInactive_Text");
            optionValues[2] = 3;
            optionText[2] = res.getString("rbBoth_Text");                        
        }
    }
    
    /**
     * Values 1 department, 2 cost center and 3 wearer number are sent as PARAM_SORT_ON;
     * fillDefaults selects 1.
     */
    private class SortRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportGarmentExchangeFrequencyForm_Res");
        SortRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbDepartment_Text");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbCostCenter_Text");
            optionValues[2] = 3;
            optionText[2] = res.getString("rbWearerNumber_Text");                        
        }
    }
        
    

    /**
     * Returns false and keeps the dialog open after showing an error for a missing customer, an
     * empty year or week, or a week beyond the year's length. Returns true once the report thread
     * has started.
     */
    public boolean actionOk() {
        if (srfFromCustomer.getSelectedCustomer() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        long minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
        // Minimum and maximum are the same number, so the report covers exactly the one selected
        // customer.
        long maxCustomerNo = minCustomerNo;
        boolean customerBuFilter = btnCustomerBu.getSelectedValue() == 1;

        int maxYear = dfYear.getIntValue();
        // The spinner reports 0 when the field is empty, so 0 is treated as missing rather than as
        // a year.
        if(maxYear == 0){
            JOptionPane.showMessageDialog(this, res.getString("msgYear_should_be_filled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;            
        }

        int maxWeek = dfWeek.getIntValue();
        if(maxWeek == 0){
            JOptionPane.showMessageDialog(this, res.getString("msgWeek_should_be_filled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;            
        }
        
        // Catches a week 53 chosen for a year that has only 52 weeks.
        if(maxWeek > ABSUtil.getWeeksInYear(maxYear)){
            JOptionPane.showMessageDialog(this, res.getString("msgWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;                        
        }
        
        // period of 12 weeks ending with the selected week, possibly starting in the previous year
        int minWeek, minYear, weeksInYear;
        // If the end week is 12 or later, the period stays inside the year; for example, week 20
        // gives a start week of 9, and weeks 9 to 20 are twelve weeks. weeksInYear is always the
        // length of the year in which the period starts.
        if(maxWeek > 11){
            minWeek = maxWeek - 12 + 1;
            minYear = maxYear;
            weeksInYear = ABSUtil.getWeeksInYear(maxYear);
        }
        else{
            // For end weeks 1 to 11 the period starts in the previous year. For example, end week
            // 5 after a 52-week year gives 5 + 52 - 12 + 1 = 46: weeks 46 to 52 (seven) plus weeks
            // 1 to 5 (five) make twelve.
            minYear = maxYear - 1;
            weeksInYear = ABSUtil.getWeeksInYear(minYear);
            minWeek = maxWeek + weeksInYear - 12 + 1;
        }

        int showInfo = btnGroupShowInfo.getSelectedValue();
        int showWearers = btnGroupShowWearers.getSelectedValue();
        int sortOn = btnGroupSort.getSelectedValue();
        
        boolean selections = cbSelections.isSelected();
        
        boolean preview = cbPreview.isSelected();
        
        Language language = null;
        // Uses the user's current language when descriptions are translated, otherwise the
        // language of the current business unit's plant.
        if(ABSSettings.getCurrentLanguage().isTranslateDescription()) {
            language = ABSSettings.getCurrentLanguage();
        } else {
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        try {
            // Reloads the full Language record through the application server. If that fails, the
            // exception is ignored and the object from the settings is used for its code.
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        } catch(Exception e) {
            ;
        }
        String languageCode = language.getCode();
        
        try {
            // The report runs off the dialog's thread, so the dialog can close at once. Errors
            // raised while the report runs are handled inside the thread and do not change the
            // value returned here.
            new MyThread(minYear, maxYear, minWeek, maxWeek, weeksInYear, minCustomerNo, maxCustomerNo, customerBuFilter, showInfo, showWearers, sortOn, selections, preview, languageCode).start();
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return false;
    }
    
    
    /**
     * Holds a copy of every report setting taken at the time of OK, so later changes in the dialog
     * do not affect a running report.
     */
    private class MyThread extends Thread {
        int minYear, maxYear, minWeek, maxWeek, weeksInYear, showInfo, showWearers, sortOn;
        long minCustomerNo;
        boolean selections;
        boolean preview;
        String languageCode;
        
        MyThread(int minYear, int maxYear, int minWeek, int maxWeek, int weeksInYear, long minCustomerNo, long maxCustomerNo, boolean customerBuFilter,
        		int showInfo, int showWearers, int sortOn, boolean selections, boolean preview, String languageCode) throws RemoteException {
            super();
            // A daemon thread does not keep the JVM alive if the application exits while a report
            // is still running.
            setDaemon(true);
            this.minCustomerNo = minCustomerNo;
            this.minYear = minYear;
            this.maxYear = maxYear;
            this.minWeek = minWeek;
            this.maxWeek = maxWeek;
            this.weeksInYear = weeksInYear;
            this.showInfo = showInfo;
            this.showWearers = showWearers;
            this.sortOn = sortOn;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;
        }


        /**
         * Every parameter is passed as a string under the report's {?NAME} keys; any exception is
         * passed to ExceptionHandler instead of escaping the thread.
         */
        public void run() {
            try {
            	ReportEngineNew ren = new ReportEngineNew(reportName);
            	ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minYear));
                ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxYear));

                ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minWeek));
                ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxWeek));
                ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(weeksInYear));

                ren.setParameter("{?PARAM_SHOW_INFO}", String.valueOf(showInfo));
                ren.setParameter("{?PARAM_SHOW_WEARERS}", String.valueOf(showWearers));
                ren.setParameter("{?PARAM_SORT_ON}", String.valueOf(sortOn));
                // The plant name is read from the current business unit when the thread runs, not
                // when OK is pressed.
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant()
                        .getName());
                // String.valueOf on a boolean yields "true" or "false", which is what the report
                // receives for the selections flag.
                ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));

                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

                // Unchecked preview sends the report straight to the printer; checked opens a
                // preview instead.
                if(!preview){
                    PrintingEngineManager.getInstance().print(ren);
                }else{
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }
}
