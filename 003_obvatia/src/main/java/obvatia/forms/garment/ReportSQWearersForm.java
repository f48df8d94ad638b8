/*
 * Collects the selection criteria for the status quo wearers report in a dialog and starts the
 * report on a background thread. initializeMainPanel loads the resource bundle, builds and wires
 * the controls, lays them out and finally calls fillDefaults. The customer and department controls
 * drive each other through checkCustomerSelection, setCustomerSelectionEnabled and
 * setDepartmentSelectionEnabled, so that a department range can only be opened when the from and
 * to customer are the same. actionOk validates the input, turns it into numeric customer and
 * department bounds plus a start and end year and week, and hands everything to MyThread. MyThread
 * passes the values to ReportEngineNew as string parameters and either prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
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

import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportSQWearersForm extends ABSReportFormSelectionDialog {
    
    /**
     * Assigned in initializeMainPanel rather than at declaration; every label and error message of
     * the dialog and of the report thread is read from it.
     */
    ABSResourceBundle res;
    
    JABSFaddingLabel lblMainSelection;
    JABSFaddingLabel lblQuantitySelection;
    JABSFaddingLabel lblMiscellaneousSelection;
    
    /**
     * Year and start week give the first week of the period, and the number of weeks gives its
     * length; actionOk derives the end year and week from these three.
     */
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
    
    private JLabel lblQuantity;
    /**
     * Radio groups built from the inner option models below; actionOk reads only their selected
     * values.
     */
    private ABSRBBtnGroup btnGroupShowWearers;
    private JLabel lblQuantityVariation;
    private ABSRBBtnGroup btnGroupQuantityVariation;
    
    /**
     * The first three boxes are sent to the report as boolean parameters, while cbPreview chooses
     * between printing and previewing.
     */
    private JABSCheckBox cbDepartmentLevel;
    private JABSCheckBox cbGrandTotals;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;
       
    /**
     * Default customer range fetched once in fillDefaults; it is used to refill the fields when
     * All customers is cleared and, in actionOk, to spot an untouched range and send it as the
     * open number range.
     */
    Customer minCustomer;
    Customer maxCustomer;
    
    /**
     * Used both as the report file for ReportEngineNew and as the key for looking up the stored
     * print configuration that sets the preview default.
     */
    private final static String reportName = "StatusQuoWearers.rpt";
    
    /**
     * Creates a new instance of ReportSQWearersForm
     */
    public ReportSQWearersForm(java.awt.Frame f) throws java.lang.Exception {
        super(f);      
        // res is read here after super(f) returns, so initializeMainPanel must already have
        // assigned it by this point.
        setTitle(res.getString("Status_Quo_Wearers"));
    }
    
    /**
     * Option values 1 to 8 map to the types of quantity; the selected value goes unchanged into
     * PARAM_TYPE_OF_QUANTITY, so these numbers have to stay in step with the report.
     */
    private class ShowWearersRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportSQWearersForm_Res");
        ShowWearersRBBtnGroup() {
            optionValues = new int[8];
            optionText = new String[8];
            optionValues[0] = 1;
            optionText[0] = res.getString("Active_Wearers");
            optionValues[1] = 2;
            optionText[1] = res.getString("Active_Wearers_with");
            optionValues[2] = 3;
            optionText[2] = res.getString("Inactive_Wearers");
            optionValues[3] = 4;
            optionText[3] = res.getString("Active_Employments");
            optionValues[4] = 5;
            optionText[4] = res.getString("Active_Employments1");
            optionValues[5] = 6;
            optionText[5] = res.getString("Inactive_Employments");
            optionValues[6] = 7;
            optionText[6] = res.getString("Lockers_in_Use");
            optionValues[7] = 8;
            optionText[7] = res.getString("Active_Wearers_with_F");
        }
    }
    
    /**
     * Value 1 makes actionOk send showQuantity as true; value 2 sends false.
     */
    private class QuantityVariationRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportSQWearersForm_Res");
        QuantityVariationRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("Quantity");
            optionValues[1] = 2;
            optionText[1] = res.getString("Variation_compared_to");
        }
                
    }
   
    private void fillDefaults() {
        java.sql.Date mewDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
        // The default period starts at the week that lies five weeks before today, and the year is
        // taken as the year of that week rather than the calendar year of the date.
        java.sql.Date minDate = ABSUtil.getDatePlusWeeks(mewDate, -5);        
        dfMinWeek.setIntValue(ABSUtil.getWeekNumber(minDate));
        dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(minDate));
        // Five weeks, the largest length the spinner and actionOk accept.
        dfNoOfWeeks.setIntValue(5); 
        try {
            // The two lookups differ only in their first argument: the call with true fills
            // minCustomer and the call with false fills maxCustomer. If either call throws, the
            // handler reports it, the fields are not set and the matching default may stay null.
            minCustomer = ProxyAppServer.getInstance().getCustomerMgr().getMinMaxCustomer(true, false, true, 
                    ABSSettings.getCurrentBusinessUnit().getID(), false, true, false, -1, false, false, true, null, false);
            maxCustomer = ProxyAppServer.getInstance().getCustomerMgr().getMinMaxCustomer(false, false, true,
                    ABSSettings.getCurrentBusinessUnit().getID(), false, true, false, -1, false, false, true, null, false);
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        } catch (java.lang.Exception e) {
            ExceptionHandler.handle(e);
        }
        cbAllCustomers.setSelected(false);
        cbAllDepartments.setSelected(true);  
        // The All departments box can only be toggled when the default range is a single customer;
        // with a null default it stays disabled.
        cbAllDepartments.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));        
        // Clears and disables both department combos, which matches All departments being selected
        // just above.
        setDepartmentSelectionEnabled(false);
        btnGroupShowWearers.setSelectedValue(1);
        btnGroupQuantityVariation.setSelectedValue(1);
        cbSelections.setSelected(true);
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
                "ReportSQWearers", reportName, ABSSettings.getWorkstationSettings());    
        // Preview is on by default when no print configuration is stored for this report and
        // workstation.
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }
    
    /**
     * Disabling clears both department combos. Enabling loads the departments of the from customer
     * into both combos and preselects the first entry as the lower bound and the last as the upper
     * bound, so the full list is covered. If either customer field is empty, it returns after
     * enabling and leaves the combos unloaded.
     */
    private void setDepartmentSelectionEnabled(boolean enabled) {
        cmbFromDepartment.setEnabled(enabled);
        cmbToDepartment.setEnabled(enabled);
        if (!enabled) {
            cmbFromDepartment.clearField();
            cmbToDepartment.clearField();
        }
        if (enabled) {
            if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) {
                return;
            }
            cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
            cmbFromDepartment.setSelectedIndex(0);

            cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
            cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
        }
    }
    
    /**
     * Called from the All customers box. Turning the range off empties both customer fields and
     * forces All departments, because a department range needs one concrete customer. Turning it
     * on restores the default first and last customers and lets checkCustomerSelection decide
     * whether departments may be narrowed.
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
            
        } else {
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            checkCustomerSelection();
        }
    }     
    
    @Override
    public void initializeMainPanel() throws java.lang.Exception {
        // Loaded before anything else because every label and radio option below reads its text
        // from it.
        res = ABSResourceBundle.getBundle("ReportSQWearersForm_Res");
        
        // formular components
        lblMainSelection = new JABSFaddingLabel();
        lblMainSelection.setText(res.getString("Main_selection"));
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("From_Customer"));
        
        srfFromCustomer = new JABSCustomerSearchField();                
        srfFromCustomer.setFilterForInvoicedOrDefaultBU(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setNotNull(true);  
        // Any change in either customer field re-evaluates whether a department range is allowed.
        srfFromCustomer.addActionListener(new java.awt.event.ActionListener() {
            @Override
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
            @Override
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }            
        });
        
        linkFromToField(srfFromCustomer, srfToCustomer);
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("All"));
        cbAllCustomers.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {                
                // A checked box means all customers, so the fields are enabled only while it is
                // unchecked.
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());                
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
        cbAllDepartments.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {                
                // A checked box means all departments; unchecking it loads and preselects the
                // department range.
                setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
            }
        });
        
        lblYear = new JLabel();
        lblYear.setText(res.getString("Year"));
        dfYear = new JABSSpinField();
        dfYear.setNotNull(true);
        // The spinner bounds match the year range that actionOk checks again before it runs.
        dfYear.setMinMaxValues(1980, 2099);
        lblYear.setLabelFor(dfYear);
        
        lblFromWeek = new JLabel();
        lblFromWeek.setText(res.getString("From_week"));
        dfMinWeek = new JABSSpinField();
        dfMinWeek.setNotNull(true);
        // The upper bound of 53 only limits input; actionOk narrows it to the real number of weeks
        // in the chosen year.
        dfMinWeek.setMinMaxValues(1, 53);
        lblFromWeek.setLabelFor(dfMinWeek);

        lblNoOfWeeks = new JLabel();
        lblNoOfWeeks.setText(res.getString("Number_of_weeks"));
        dfNoOfWeeks = new JABSSpinField();
        dfNoOfWeeks.setNotNull(true);
        // At most five weeks, the same limit that actionOk enforces.
        dfNoOfWeeks.setMinMaxValues(1, 5);     
        lblNoOfWeeks.setLabelFor(dfNoOfWeeks);                   
      
        lblQuantitySelection = new JABSFaddingLabel();
        lblQuantitySelection.setText(res.getString("Quantity_selection"));
        lblQuantity = new JLabel();
        lblQuantity.setText(res.getString("Show"));
        
        btnGroupShowWearers = new ShowWearersRBBtnGroup().createABSRBBtnGroup();         
        lblQuantityVariation = new JLabel();
        lblQuantityVariation.setText(res.getString("Quantity_Variation"));
        btnGroupQuantityVariation = new QuantityVariationRBBtnGroup().createABSRBBtnGroup();
            
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));
        cbDepartmentLevel = new JABSCheckBox();
        cbDepartmentLevel.setText(res.getString("Show_Department_level"));        
        cbGrandTotals = new JABSCheckBox();
        cbGrandTotals.setText(res.getString("Show_grand_totals"));
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("Show_selections"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("Preview_before_Print"));
        // main panel
        
        mainPanel = new ABSGridBagPanel();
        
        mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, 2);
        
        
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
        
        mainPanel.addComponent(lblYear, 4, 1);
        mainPanel.addComponent(dfYear,4, 2, 1, 1);
        mainPanel.addComponent(lblFromWeek, 5, 1);
        mainPanel.addComponent(dfMinWeek, 5, 2, 1, 1);
        mainPanel.addComponent(lblNoOfWeeks, 5, 3);
        mainPanel.addComponent(dfNoOfWeeks, 5, 4, 1, 1);
                   
        mainPanel.addFilledComponent(lblQuantitySelection, 6, 1, 9, 1, 2);
        
        mainPanel.addComponent(lblQuantity, 7, 1);        
        // Buttons are fetched by option value, not by array position. Values 1, 2, 8 and 3 are
        // added with one column argument and values 4 to 7 with another, so option 8 is placed
        // among values 1 to 3.
        mainPanel.addComponent(btnGroupShowWearers.getRBButton(1), 8, 2, 3, 1);
        mainPanel.addComponent(btnGroupShowWearers.getRBButton(2), 9, 2, 3, 1);
        mainPanel.addComponent(btnGroupShowWearers.getRBButton(8), 10, 2, 3, 1);
        mainPanel.addComponent(btnGroupShowWearers.getRBButton(3), 11, 2, 3, 1);       
        mainPanel.addComponent(btnGroupShowWearers.getRBButton(4), 8, 6, 3, 1);
        mainPanel.addComponent(btnGroupShowWearers.getRBButton(5), 9, 6, 3, 1);
        mainPanel.addComponent(btnGroupShowWearers.getRBButton(6), 10, 6, 3, 1);
        mainPanel.addComponent(btnGroupShowWearers.getRBButton(7), 11, 6, 3, 1);  
        
        mainPanel.addComponent(lblQuantityVariation, 12, 1);
        mainPanel.addComponent(btnGroupQuantityVariation.getRBButton(1), 13, 2, 3, 1);
        mainPanel.addComponent(btnGroupQuantityVariation.getRBButton(2), 13, 6, 3, 1);
               
        mainPanel.addFilledComponent(lblMiscellaneousSelection, 14, 1, 9, 1, 2);
        mainPanel.addComponent(cbDepartmentLevel, 15, 1, 2, 1); 
        mainPanel.addComponent(cbSelections, 15, 6, 2, 1);
        mainPanel.addComponent(cbGrandTotals, 16, 1, 2, 1);
        mainPanel.addComponent(cbPreview, 16, 6, 2, 1); 
        
        // Defaults are applied last, once every field they set has been created.
        fillDefaults();
    }
    
    @Override
    public boolean actionOk()  {
        long minCustomerNo;
        long maxCustomerNo;
        // Customer bounds: when All is off, both fields must be filled and their customer numbers
        // become the bounds.
        if (!cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Customer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Customer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            
            // A range still at the default first and last customer is sent as 0 to 999999999, the
            // same bounds that All customers uses.
            if (minCustomer != null && minCustomerNo == minCustomer.getNumber() && maxCustomer != null 
                    && maxCustomerNo == maxCustomer.getNumber()) {
                minCustomerNo = 0;
                maxCustomerNo = 999999999;
            }
            
        } else {
            minCustomerNo = 0;
            maxCustomerNo = 999999999;                
        }
        
        long minDepartmentCode;
        long maxDepartmentCode;
        // Department bounds are the numbers of the selected Department objects; with All
        // departments they span 0 to 999999.
        if (!cbAllDepartments.isSelected()) {
            if (cmbFromDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Department"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
            if (cmbToDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Department"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
            
                       
        } else {
            minDepartmentCode = 0;
            maxDepartmentCode = 999999;                
        }
        
        // Zero is checked first, so an empty year gets its own message before the range check.
        if (dfYear.getIntValue() == 0) {
            JOptionPane.showMessageDialog(this, res.getString("Year_should_be_filled"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Repeats the spinner bounds in case a value outside them reaches this point.
        if (dfYear.getIntValue() < 1980 || dfYear.getIntValue() > 2099) {
            JOptionPane.showMessageDialog(this, res.getString("Year_should_be"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        int minyear = dfYear.getIntValue();
        // The number of weeks in the chosen year bounds the start week and decides when the period
        // rolls into the next year.
        int weeksinyear = ABSUtil.getWeeksInYear(minyear);
        if (dfMinWeek.getIntValue() == 0) {
            JOptionPane.showMessageDialog(this, res.getString("Starting_Week_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The message includes the actual week count of the year, so the user sees the valid
        // maximum.
        if ((dfMinWeek.getIntValue() < 1) || (dfMinWeek.getIntValue() > weeksinyear)) {
            JOptionPane.showMessageDialog(this, res.getString("Starting_Week_should1") + 
                    String.valueOf(weeksinyear) + " " + res.getString("KEY"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        int minweek = dfMinWeek.getIntValue();
        
        if (dfNoOfWeeks.getIntValue() == 0) {
            JOptionPane.showMessageDialog(this, res.getString("Number_of_Weeks"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        } else if ((dfNoOfWeeks.getIntValue() > 5) || (dfNoOfWeeks.getIntValue() < 1)) {
            JOptionPane.showMessageDialog(this, res.getString("Number_of_Weeks1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Validated to lie between 1 and 5.
        int noofweeks = dfNoOfWeeks.getIntValue();
        int maxweek;
        int maxyear;
        // the period may run into the following year
        if (minweek + noofweeks - weeksinyear > 1) {
            maxweek = minweek + noofweeks - weeksinyear - 1;
            maxyear = minyear + 1;
        } else {
            maxyear = minyear;
            maxweek = minweek + noofweeks - 1;
        }

        int showWearersType = btnGroupShowWearers.getSelectedValue();
        
        // Value 1 of the second group means plain quantities, and any other value means variation.
        boolean showQuantity = btnGroupQuantityVariation.getSelectedValue() == 1;
        
        boolean departmentLevel = cbDepartmentLevel.isSelected();
        boolean grandTotals = cbGrandTotals.isSelected();        
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();    
        
        Language language = null;
        // The language whose code goes to the report is the user's current language when it
        // translates descriptions; otherwise it is the plant language of the current business
        // unit.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()){
              language = ABSSettings.getCurrentLanguage();
        } else {
              language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
      
        try{
            // Reloads the language by its ID before its code is read; if the load throws, the
            // exception is dropped and the language taken from the settings is used.
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
        }catch (Exception e){}
        
        String languageCode = language.getCode();
                
               
        try {
            // Every input is copied into the thread, so the report runs off the event thread with
            // the values exactly as validated. true is returned as soon as the thread starts,
            // before the report is produced.
            new MyThread(minyear, maxyear, minweek, maxweek, noofweeks, weeksinyear, minCustomerNo, 
                    maxCustomerNo, minDepartmentCode, maxDepartmentCode, departmentLevel, grandTotals,
                    selections, preview, languageCode, showWearersType, showQuantity).start();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;// error
        }
        return true;
    }
    
    /**
     * Does nothing unless both customer fields are filled. In both branches it resets to All
     * departments with the combos cleared and disabled. Only when both fields hold the same
     * customer is the All box left enabled, so the user can narrow the report to a department
     * range.
     */
    public void checkCustomerSelection() {
        if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) {
            return;
        }
        
        if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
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
     * Builds and outputs the report from the values captured in actionOk. It is marked as a daemon
     * in its constructor, so an unfinished report does not keep the JVM alive.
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
        boolean departmentLevel;
        boolean grandTotals;        
        boolean selections;
        boolean preview;        
        String languageCode;
        int showWearersType;
        boolean showQuantity;
        MyThread(int minyear, int maxyear, int minweek, int maxweek, int noofweeks, 
                int weeksinyear, long minCustomerNo, long maxCustomerNo, 
                long minDepartmentCode, long maxDepartmentCode, boolean departmentLevel, 
                boolean grandTotals, boolean selections, boolean preview, String languageCode,
                int showWearersType, boolean showQuantity) throws java.rmi.RemoteException {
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
            this.departmentLevel = departmentLevel;
            this.grandTotals = grandTotals;
            this.selections = selections;
            this.preview = preview;            
            this.languageCode = languageCode;
            this.showWearersType = showWearersType;
            this.showQuantity = showQuantity;
        }
        @Override
        public void run() {
            try {
                // Defaults to true. If the setting cannot be read, a dialog names it and the
                // report still runs with true.
                boolean checkInvoiceBu = true;
                try {
                    checkInvoiceBu = ProxyAppServer.getInstance().getBooleanSettingValue("CHECKINVOICEBUSINESSUNIT");
                } catch (Exception e) {
                    ExceptionHandler.handleWithDialog(e,
                            res.getString("msgSystem_setting") + "CHECKINVOICEBUSINESSUNIT" + res.getString("msgdoes_not_exists_"));
                } 
                
                // Every parameter is passed as a string, so booleans become true or false and
                // numbers become their decimal form.
                ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
                ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));     
                ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));        
                ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));                
                ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
                ren.setParameter("{?PARAM_NUMBER_OF_WEEKS}", String.valueOf(noofweeks));
                ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(weeksinyear));
                ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(departmentLevel));
                ren.setParameter("{?PARAM_SHOW_GRANT_TOTAL}", String.valueOf(grandTotals));
                ren.setParameter("{?PARAM_QUANTITY_OR_VARIATION}", String.valueOf(showQuantity));
                ren.setParameter("{?PARAM_TYPE_OF_QUANTITY}", String.valueOf(showWearersType));
                // Plant name and business unit ID are read from the settings when the thread runs,
                // not when OK was pressed.
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                ren.setParameter("{?PARAM_CHECK_INVOICEBU}", String.valueOf(checkInvoiceBu));
                if (!preview) {
                    PrintingEngineManager.getInstance().print(ren);
                } else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            } catch (Exception e) {
                // Any failure while building or printing the report is only reported through the
                // handler, because the dialog has already returned.
                ExceptionHandler.handle(e);
            }
        }
            
    }

   
    
}
