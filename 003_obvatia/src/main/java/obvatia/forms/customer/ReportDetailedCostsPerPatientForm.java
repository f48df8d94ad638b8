/*
 * Collects and checks the parameters of a detailed cost-per-patient report, then runs that report
 * on a background thread. initializeMainPanel builds the fields, wires their listeners, lays them
 * out and ends with fillDefaults, which presets the current week. A radio group switches between a
 * year/week range and a year/period range. The customer and cost-center check boxes, together with
 * checkCustomerSelection, decide which range fields can be edited. actionOk validates the chosen
 * ranges, puts full ranges in place of the "all" boxes, resolves the report language and hands the
 * captured values to MyThread. MyThread sets the report parameters, stores the selection and a
 * preceding comparison range on the server, then prints or previews.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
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
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Gets the Parameters for the DetailedCostsPerPatient Report
 */
public class ReportDetailedCostsPerPatientForm extends ABSReportFormSelectionDialog
{
    /**
     * Resource bundle for every label, title and message. It is assigned only in
     * initializeMainPanel, so each read of it depends on that method having run first.
     */
    ABSResourceBundle res;
    /**
     * Section heading placed across the full grid width, above the "show" options.
     */
    JABSFaddingLabel lblMiscellaneousSelection;
    
	//RadioButtons for selecting by year/week or by year/period
	private ABSRBBtnGroup btnGroupPeriodSelection;
	private JLabel lblToYearWeek;
 	private JABSSpinField dfFromYear1;
 	private JABSSpinField dfToYear1;
    private JABSSpinField   dfFromWeek;
    private JABSSpinField   dfToWeek;
	private JLabel lblToYearPeriod;
 	private JABSSpinField dfFromYear2;
 	private JABSSpinField dfToYear2;
    private JABSSpinField   dfFromPeriod;
    private JABSSpinField   dfToPeriod;
    private JLabel          lblFromCustomer;
	private JLabel          lblToCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	private JLabel          lblFromCostCenter;
	private JLabel          lblToCostCenter;
	private CostCenterComboBox cmbFromCostCenter;
	private CostCenterComboBox cmbToCostCenter;
	private JABSCheckBox cbAllCostCenters;
	private JLabel          lblShow;
    private JABSCheckBox cbLineGraph;
    private JABSCheckBox cbBarChart;
    private JABSCheckBox cbPageBreakPerCustomer;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;

    /**
     * Clock snapshot taken once in fillDefaults. d2 below is the same moment as an SQL date.
     */
    private java.util.Calendar cal;
    /**
     * Serves as the "current week" both for the defaults and for every reset done by
     * MyRBChangeListener. Later resets therefore use the moment fillDefaults ran, not the moment
     * of the switch.
     */
    private java.sql.Date d2;
    
    /**
     * Report file opened by each run of MyThread.
     */
    private static final String reportName = "DetailedCostsPerPatient.rpt";
    
    /**
     * Constructor of the Dialog
     * @param f Parent Frame
     */
    public ReportDetailedCostsPerPatientForm(Frame f) throws Exception
    {
        super(f);
        // Reads res, which only initializeMainPanel assigns, so res must already be set when this
        // line runs.
        this.setTitle(res.getString("titleDetailedCostsPerPatient"));
    }

    /**
     * Puts the dialog into week mode on the current week, with all customers and all cost centers.
     * It touches every component, so it may only run after initializeMainPanel has created them
     * all, which is why it is the last call there.
     */
    private void fillDefaults()
    {
		cal = java.util.Calendar.getInstance();
		// d2 is assigned before the radio value is set. If setSelectedValue fires
		// MyRBChangeListener, the listener therefore finds d2 already set.
		d2 = new java.sql.Date(cal.getTime().getTime());
    	btnGroupPeriodSelection.setSelectedValue(0);
        dfFromYear1.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
        dfToYear1.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
        dfFromWeek.setIntValue(ABSUtil.getWeekNumber(d2));
        dfToWeek.setIntValue(ABSUtil.getWeekNumber(d2));
        dfFromYear2.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
        dfToYear2.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
        // Derives the default period from the current week at four weeks per period, rounding up.
        // Week 9 gives ceil(9/4.0) = 3; week 53 would give 14, so the result is capped at the
        // field's maximum of 13.
        dfFromPeriod.setIntValue(Math.min(13, (int)Math.ceil((double)ABSUtil.getWeekNumber(d2) / 4.0)));
        dfToPeriod.setIntValue(Math.min(13, (int)Math.ceil((double)ABSUtil.getWeekNumber(d2) / 4.0)));
        
        // Value 0 selects the year/week row, so the year/period row starts disabled.
        dfFromYear2.setEnabled(false);
        dfToYear2.setEnabled(false);
        dfFromPeriod.setEnabled(false);
        dfToPeriod.setEnabled(false);

        // With all customers ticked, both customer fields are cleared and locked.
        cbAllCustomers.setSelected(true);
        cbAllCustomers.setEnabled(true);
        setCustomerSelectionEnabled(false);

        cbAllCostCenters.setSelected(true);
        // The "all cost centers" box stays locked until checkCustomerSelection sees the same
        // customer in both fields.
        cbAllCostCenters.setEnabled(false);
        setCostCenterSelectionEnabled(false);

        // Default report options: both charts, a page break per customer and preview on; printing
        // the selections off.
        cbLineGraph.setSelected(true);
        cbBarChart.setSelected(true);
    	cbPageBreakPerCustomer.setSelected(true);
    	cbSelections.setSelected(false);
    	cbPreview.setSelected(true);
    }

    /**
     * Clears both customer fields when disabling them, so no earlier pick stays visible. Enabling
     * leaves whatever the fields hold.
     */
    private void setCustomerSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
    }

    /**
     * Only allows choosing single CostCenters if both CustomerFields are filled and have the same Customer selected
     * 
     * Has to be called explicitely by the ActionListener for JABSCustomerSearchFields 
     */        
    public void checkCustomerSelection()
    {
    	// While either field is empty, the cost-center controls keep their current state.
    	if (srfFromCustomer.getSelectedCustomer() == null ||
   		    srfToCustomer.getSelectedCustomer() == null)
    	{
    		return;
    	}
        
    	// Both branches reset cost centers to "all" and clear and lock the combo boxes. They
    	// differ only in whether the "all" box may then be unticked: it may with one customer in
    	// both fields, and not with two different customers.
    	if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) // Check selected customer equality
    	{
    		cbAllCostCenters.setSelected(true);
    		cbAllCostCenters.setEnabled(true);
    		setCostCenterSelectionEnabled(false);
    	}
    	else
    	{
    		cbAllCostCenters.setSelected(true);
    		cbAllCostCenters.setEnabled(false);
    		setCostCenterSelectionEnabled(false);
    	}
    }

    /**
     * Disabling empties both combo boxes. Enabling unlocks them and reloads them, but only when
     * both customer fields hold the same customer.
     */
    private void setCostCenterSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
        	// Both the selected item and the field text are cleared, so neither combo box keeps a
        	// stale cost center.
        	cmbFromCostCenter.setSelectedItem(null);
        	cmbFromCostCenter.clearField();
        	cmbToCostCenter.setSelectedItem(null);
        	cmbToCostCenter.clearField();
        }
        cmbFromCostCenter.setEnabled(enabled);
        cmbToCostCenter.setEnabled(enabled);
        if (enabled)
        {
	    	// With a missing customer, or with two different ones, the combo boxes are unlocked
	    	// but not reloaded.
	    	if (srfFromCustomer.getSelectedCustomer() == null ||
	   		    srfToCustomer.getSelectedCustomer() == null)
	    	{
	    		return;
	    	}
	        
	    	if (!srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) // Check selected customer equality
	    	{
	    		return;
	    	}

	    	// Both lists are loaded from the From customer, which equals the To customer here.
	    	// From gets the first entry and To the last, so the default range covers every cost
	    	// center the list holds.
	    	cmbFromCostCenter.refresh(srfFromCustomer.getSelectedCustomer().getID());
            cmbFromCostCenter.setSelectedIndex(0);
            cmbToCostCenter.refresh(srfFromCustomer.getSelectedCustomer().getID());
            cmbToCostCenter.setSelectedIndex(cmbToCostCenter.getModel().getSize()-1);
        }
    }

    /**
     * Initializes the necessary components for the parameters.
     */
    public void initializeMainPanel() throws Exception
    {
    	// Must come first, because every label below reads res and so does the
    	// PeriodSelectionRBBtnGroup constructor.
    	res = ABSResourceBundle.getBundle("ReportDetailedCostsPerPatientForm_Res");
    	
    	// Option value 0 means year/week and 1 means year/period. The listener is attached before
    	// fillDefaults sets the initial value.
    	btnGroupPeriodSelection = new PeriodSelectionRBBtnGroup().createABSRBBtnGroup();
    	btnGroupPeriodSelection.addPropertyChangeListener(new MyRBChangeListener());
    	
    	dfFromYear1 = new JABSSpinField();
    	// Years are limited to 1980–2099 and weeks to 1–53. Both week fields are required.
    	dfFromYear1.setMinMaxValues(1980, 2099);
    	dfFromYear1.setNotNull(true);
   	    dfFromWeek = new JABSSpinField();
   	    dfFromWeek.setNotNull(true);
   	    dfFromWeek.setMinMaxValues(1, 53);

   	    lblToYearWeek = new JLabel();
        lblToYearWeek.setText(res.getString("lblTo_Text"));

    	dfToYear1 = new JABSSpinField();
    	dfToYear1.setMinMaxValues(1980, 2099);
    	dfToYear1.setNotNull(true);
   	    dfToWeek = new JABSSpinField();
   	    dfToWeek.setNotNull(true);
   	    dfToWeek.setMinMaxValues(1, 53);

    	dfFromYear2 = new JABSSpinField();
    	dfFromYear2.setMinMaxValues(1980, 2099);
    	dfFromYear2.setNotNull(true);
   	    dfFromPeriod = new JABSSpinField();
   	    dfFromPeriod.setNotNull(true);
   	    // Periods are limited to 1–13, matching four-week periods; 13 × 4 = 52 weeks.
   	    dfFromPeriod.setMinMaxValues(1, 13);

   	    lblToYearPeriod = new JLabel();
        lblToYearPeriod.setText(res.getString("lblTo_Text"));

    	dfToYear2 = new JABSSpinField();
    	dfToYear2.setMinMaxValues(1980, 2099);
    	dfToYear2.setNotNull(true);
   	    dfToPeriod = new JABSSpinField();
   	    dfToPeriod.setNotNull(true);
   	    dfToPeriod.setMinMaxValues(1, 13);

   	    lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForActive(true);
        srfFromCustomer.setFilterForInvoicedOrDefaultBU(true); 
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Picking a customer in either field re-evaluates whether single cost centers may be
        // chosen.
        srfFromCustomer.addActionListener (
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                    	checkCustomerSelection();
                    }
                }
        ); 

   	    lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo_Text"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForActive(true);
        srfToCustomer.setFilterForInvoicedOrDefaultBU(true); 
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.addActionListener (
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                    	checkCustomerSelection();
                    }
                }
        ); 

        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll_Text"));
        // Ticking "all" clears and locks the customer fields and forces cost centers back to
        // "all", locked. Unticking only unlocks the customer fields; the cost-center box then
        // waits for checkCustomerSelection.
        cbAllCustomers.addActionListener (
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
                        if (cbAllCustomers.isSelected())
                        {
                            cbAllCostCenters.setSelected(true);
                            cbAllCostCenters.setEnabled(false);
                            setCostCenterSelectionEnabled(false);
                        }
                    }
                }
        ); 
        
        linkFromToField(srfFromCustomer, srfToCustomer);
        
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
        // Unticking "all cost centers" unlocks and reloads the combo boxes. Ticking it clears and
        // locks them.
        cbAllCostCenters.addActionListener (
                new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        setCostCenterSelectionEnabled(!cbAllCostCenters.isSelected());
                    }
                }
        ); 
        
        lblMiscellaneousSelection = new JABSFaddingLabel();
    	lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
    	
        lblShow = new JLabel();
        lblShow.setText(res.getString("lblShow_Text"));
        cbLineGraph = new JABSCheckBox();
        cbLineGraph.setText(res.getString("cbLineGraph_Text"));
        cbBarChart = new JABSCheckBox();
        cbBarChart.setText(res.getString("cbBarChart_Text"));
        cbPageBreakPerCustomer = new JABSCheckBox();
        cbPageBreakPerCustomer.setText(res.getString("cbPageBreakperCustomer_Text"));
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        
    	// Row counter for the grid. The post-increment on the last component of each row moves the
    	// next component to a new row.
    	int line=1;
    	mainPanel = new ABSGridBagPanel();

    	mainPanel.addComponent(btnGroupPeriodSelection.getRBButton(0), line, 1);
    	mainPanel.addComponent(dfFromYear1, line, 2, 1, 1);
    	mainPanel.addComponent(dfFromWeek, line, 3, 1, 1);
        mainPanel.addComponent(lblToYearWeek, line, 5);
        mainPanel.addComponent(dfToYear1, line, 6, 1, 1);
    	mainPanel.addComponent(dfToWeek, line++, 7, 1, 1);
    	
    	mainPanel.addComponent(btnGroupPeriodSelection.getRBButton(1), line, 1);
    	mainPanel.addComponent(dfFromYear2, line, 2, 1, 1);
    	mainPanel.addComponent(dfFromPeriod, line, 3, 1, 1);
        mainPanel.addComponent(lblToYearPeriod, line, 5);
        mainPanel.addComponent(dfToYear2, line, 6, 1, 1);
    	mainPanel.addComponent(dfToPeriod, line++, 7, 1, 1);
    	
    	mainPanel.addComponent(lblFromCustomer, line, 1);
    	mainPanel.addComponent(srfFromCustomer, line, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, line, 5);
        mainPanel.addComponent(srfToCustomer, line, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, line++, 9, 1, 1);

    	mainPanel.addComponent(lblFromCostCenter, line, 1);
    	mainPanel.addComponent(cmbFromCostCenter, line, 2, 3, 1);
        mainPanel.addComponent(lblToCostCenter, line, 5);
        mainPanel.addComponent(cmbToCostCenter, line, 6, 3, 1);
        mainPanel.addComponent(cbAllCostCenters, line++, 9, 1, 1);
        
        // The heading spans nine columns on its own row.
        mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);
        mainPanel.addComponent(lblShow, line, 1, 2, 1);
        mainPanel.addComponent(cbLineGraph, line, 2, 2, 1);
        mainPanel.addComponent(cbPageBreakPerCustomer, line++, 6, 2, 1);
        mainPanel.addComponent(cbBarChart, line, 2, 2, 1);
        mainPanel.addComponent(cbSelections, line++, 6, 2, 1);
        mainPanel.addComponent(cbPreview, line++, 6, 2, 1);
        
        // Defaults are applied only after every field exists and has been placed.
        fillDefaults();
    }


    /**
     * Checks the parameters and executes the Report.
     * If parameters are not correct, shows a message and returns false.
     * Otherwise starts the report and returns true.
     */
    public boolean actionOk()
    {

        int minYear, maxYear, minWeek, maxWeek, minPeriod, maxPeriod;
        long minCustomerNo, maxCustomerNo;
        String minCostCenter, maxCostCenter;

        // Value 0 is week mode, and any other value is period mode. Checks run in order (each
        // bound, then order, then span), and only the first failure is shown.
        if (btnGroupPeriodSelection.getSelectedValue() == 0)
        {
            minYear = dfFromYear1.getIntValue();
            // A zero year is rejected. The field's own range is 1980–2099.
            if (minYear == 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinYear"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minWeek = dfFromWeek.getIntValue();
            if (minWeek <= 0 || minWeek > 53)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinWeek"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxYear = dfToYear1.getIntValue();
            if (maxYear == 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxYear"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxWeek = dfToWeek.getIntValue();
            if (maxWeek <= 0 || maxWeek > 53)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWeek"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (minYear > maxYear)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxYear1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Week order matters only within one year. When minYear < maxYear, any pair of weeks
            // passes here and only the span check limits it.
            if (minYear == maxYear && maxWeek < minWeek)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWeek1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Counts the weeks between the bounds, adding the weeks of each year crossed, so the
            // limit of 26 applies the same within one year (week 1 to week 27 gives 26) and across
            // a year boundary.
            int weekSpan = maxWeek - minWeek;
            for (int y = minYear; y < maxYear; y++)
                weekSpan += ABSUtil.getWeeksInYear(y);
            if (weekSpan > 26)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxYearWeek"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // In week mode both period bounds are -1. They are still passed to the report as "-1".
            minPeriod = -1;
            maxPeriod = -1;
        }
        else
        {
            // Period mode follows the same order of checks, using periods 1–13 in place of weeks.
            minYear = dfFromYear2.getIntValue();
            if (minYear == 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinYear"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minPeriod = dfFromPeriod.getIntValue();
            if (minPeriod <= 0 || minPeriod > 13)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinPeriod"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxYear = dfToYear2.getIntValue();
            if (maxYear == 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxYear"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxPeriod = dfToPeriod.getIntValue();
            if (maxPeriod <= 0 || maxPeriod > 13)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxPeriod"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (minYear > maxYear)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxYear1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (minYear == maxYear && maxPeriod < minPeriod)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxPeriod1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Encodes year and period as year*13+period, with a limit of 13 periods. Within one
            // year, period 1 to 13 gives 12 and passes. Across a year boundary, 2023/13 to 2024/1
            // gives 1 and passes.
            if ((maxYear * 13 + maxPeriod) - (minYear * 13 + minPeriod) > 13)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxYearPeriod"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Period p covers weeks 4p−3 to 4p. Periods 3 to 5 become weeks 9 to 20, and period 13
            // ends at week 52. These weeks feed both the report and the comparison range in
            // MyThread.
            minWeek = 1 + 4 * (minPeriod - 1);
            maxWeek = 4 * maxPeriod;
        }
        
        // Customers are compared by number, not by ID. A From number above the To number is
        // rejected.
        if (!cbAllCustomers.isSelected())
        {
	        if (srfFromCustomer.getSelectedCustomer() == null)
	        {
	            JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"),
	                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
	        }
	        else
	        {
	            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
	        }
	        if (srfToCustomer.getSelectedCustomer() == null)
	        {
	            JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"),
	                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
	        }
	        else
	        {
	            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
	        }
	        if (minCustomerNo > maxCustomerNo)
	        {
	            JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"),
	                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
	        }
        }
        else
        {
        	// With all customers, the bounds become 0 to 999999999999.
        	minCustomerNo = 0L;
        	maxCustomerNo = 999999999999L;
        }
        
        Language language = null;
        
        // Uses the user's current language when it translates descriptions, and otherwise the
        // language of the current business unit's plant.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription())
		{
        	language = ABSSettings.getCurrentLanguage();
		}
		else
		{
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
        
        try
        {
            // Reloads the language by ID through the server. If that throws, the handler runs and
            // the language object already held supplies the code below.
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
        String languageCode = language.getCode();
        // This check comes after the language lookup, so the server call happens even when
        // validation then stops here.
        if (!cbAllCostCenters.isSelected())
        {
	        if (cmbFromCostCenter.getSelectedItem() == null)
	        {
	            JOptionPane.showMessageDialog(this, res.getString("msgMinCostCenter"),
	                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
	        }
	        else
	        {
	            minCostCenter = ((CostCenter)cmbFromCostCenter.getSelectedItem()).getCode();
	        }
	        if (cmbToCostCenter.getSelectedItem() == null)
	        {
	            JOptionPane.showMessageDialog(this, res.getString("msgMaxCostCenter"),
	                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
	        }
	        else
	        {
	            maxCostCenter = ((CostCenter)cmbToCostCenter.getSelectedItem()).getCode();
	        }
	        // Codes are compared as strings, so "B10" sorts before "B2" and the range B10 to B2
	        // passes.
	        if (minCostCenter.compareTo(maxCostCenter) > 0)
	        {
	            JOptionPane.showMessageDialog(this, res.getString("msgMaxCostCenter1"),
	                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
	        }
        }
        else
        {
        	// With all cost centers, the bounds are a single space and twelve Z characters.
        	minCostCenter = " ";
        	maxCostCenter = "ZZZZZZZZZZZZ";
        }
        
        // Check box states are read here, on the calling thread, and copied into the worker
        // thread.
        boolean lineGraph = cbLineGraph.isSelected();
        boolean barChart = cbBarChart.isSelected();
        boolean pageBreak = cbPageBreakPerCustomer.isSelected();
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        try
        {
            // start returns at once, so actionOk returns true before the report exists. Failures
            // during the run are handled inside run and do not affect this return value.
            MyThread t = new MyThread(minYear, maxYear, minWeek, maxWeek, minPeriod, maxPeriod,
                    				  minCustomerNo, maxCustomerNo, minCostCenter, maxCostCenter,
            						  lineGraph, barChart, pageBreak, selections, preview, languageCode);
            t.start();
        }
        catch (Exception e)
        {
            // The thread constructor declares RemoteException. Any exception here is handled and
            // the dialog reports failure by returning false.
            ExceptionHandler.handle(e);
            return false;
        }
        return true;
    }

    /**
     * Class defining the Thread that actually runs the report
     */
    private class MyThread extends Thread
    {
        /**
         * Copies of the validated selection. The thread reads only these, not the dialog's fields.
         */
        int minYear;
        int maxYear;
        int minWeek;
        int maxWeek;
        int minPeriod;
        int maxPeriod;
        long minCustomerNo;
        long maxCustomerNo;
        String minCostCenter;
        String maxCostCenter;
        boolean lineGraph;
        boolean barChart;
        boolean pageBreak;
        boolean selections;
        boolean preview;
        String languageCode;

        MyThread(int minYear, int maxYear, int minWeek, int maxWeek, int minPeriod, int maxPeriod, 
        	     long minCustomerNo, long maxCustomerNo, String minCostCenter, String maxCostCenter,
        	     boolean lineGraph, boolean barChart, boolean pageBreak, boolean selections, boolean preview,
        	     String languageCode) throws java.rmi.RemoteException
        {
            // As a daemon thread, it does not keep the JVM alive on its own.
            this.setDaemon(true);
            this.minYear = minYear;
            this.maxYear = maxYear;
            this.minWeek = minWeek;
            this.maxWeek = maxWeek;
            this.minPeriod = minPeriod;
            this.maxPeriod = maxPeriod;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minCostCenter = minCostCenter;
            this.maxCostCenter = maxCostCenter;
            this.lineGraph = lineGraph;
            this.barChart = barChart;
            this.pageBreak = pageBreak;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;
        }

        public void run()
        {
            try
            {
                // Each run opens the report file afresh and fills every parameter before printing.
                ReportEngineNew ren = new ReportEngineNew(reportName);
                // Week and period parameters are always both set. In period mode the weeks are
                // derived from the periods; in week mode the periods are -1.
                ren.setParameter("{?PARAM_FROMYEAR}", String.valueOf(minYear));
                ren.setParameter("{?PARAM_TOYEAR}", String.valueOf(maxYear));
                ren.setParameter("{?PARAM_FROMWEEK}", String.valueOf(minWeek));
                ren.setParameter("{?PARAM_TOWEEK}", String.valueOf(maxWeek));
                ren.setParameter("{?PARAM_FROMPERIOD}", String.valueOf(minPeriod));
                ren.setParameter("{?PARAM_TOPERIOD}", String.valueOf(maxPeriod));
                ren.setParameter("{?PARAM_FROMCUSTOMERNR}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_TOCUSTOMERNR}", String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_FROMCOSTCENTER}", minCostCenter);
                ren.setParameter("{?PARAM_TOCOSTCENTER}", maxCostCenter);
                ren.setParameter("{?PARAM_SHOWLINEGRAPH}", String.valueOf(lineGraph));
                ren.setParameter("{?PARAM_SHOWBARCHART}", String.valueOf(barChart));
                ren.setParameter("{?PARAM_PAGEBREAKPERCUSTOMER}", String.valueOf(pageBreak));
                ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
                // The business unit is read here at run time, unlike the other values, which were
                // captured in actionOk.
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);

                // store the selections as report parameters on the server
                ReportParam rp = new ReportParam();
                // Slots used: Number = first year, Number1 = first week, Number2 = last week,
                // Number3 = last year.
                rp.setNumberValue(minYear);
                rp.setNumber1Value(minWeek);
                rp.setNumber2Value(maxWeek);
                rp.setNumber3Value(maxYear);
                
                // The selection runs from day 1 of its first week to day 7 of its last week.
                // dateDifference holds the day count between those two dates.
                java.sql.Date dateMin = ABSUtil.getDateFromYearWeekDay(minYear, minWeek, 1);
                java.sql.Date dateMax = ABSUtil.getDateFromYearWeekDay(maxYear, maxWeek, 7);
                int dateDifference = ABSUtil.getDaysBetween(dateMin, dateMax);
                
                // preceding range of the same length, ending the day before the selected range
                dateMax = ABSUtil.getDatePlusDays(dateMin, -1);
                // If the selection spans D days, the comparison range runs from (dateMin − 1 − D)
                // to (dateMin − 1), so it covers as many days as the selection and ends right
                // before it.
                dateMin = ABSUtil.getDatePlusDays(dateMax, -1 * dateDifference);

                // Slots 4–7 hold the comparison range's first week, last week, first year and last
                // year.
                rp.setNumber4Value(ABSUtil.getWeekNumber(dateMin));
                rp.setNumber5Value(ABSUtil.getWeekNumber(dateMax));
                rp.setNumber6Value(ABSUtil.getYearNumber(dateMin));
                rp.setNumber7Value(ABSUtil.getYearNumber(dateMax));
                
                // Slots 8–9 hold the customer number bounds. The string slots hold the language
                // code and the cost-center bounds.
                rp.setNumber8Value(minCustomerNo);
                rp.setNumber9Value(maxCustomerNo);
                rp.setStringValue(languageCode);
                rp.setStringValue1(minCostCenter);
                rp.setStringValue2(maxCostCenter);
                ArrayList parameters = new ArrayList();
                parameters.add(rp);
                // The parameters must be stored before printing, because the returned ID is passed
                // to the report as PARAM_REPORT_RUN_ID.
                long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                
                // When preview is ticked the report goes to print preview; otherwise it is printed
                // directly.
                if (!preview)
                {
	                PrintingEngineManager.getInstance().print(ren);
                }
                else
                {
	                PrintingEngineManager.getInstance().printPreview(ren);
                }
            }
            catch (Exception e)
            {
                // Any failure in the run is handled here on the worker thread, after the dialog
                // has already returned true.
                ExceptionHandler.handle(e);
            }
        }
    }

    /**
     * Radio model for the two range modes: value 0 is year/week and value 1 is year/period. Its
     * constructor reads res, so it can only be built after res is loaded.
     */
    private class PeriodSelectionRBBtnGroup extends ABSRBBtnGroupModel
    {
        PeriodSelectionRBBtnGroup()
        {
          optionValues = new int[2];
          optionText   = new String[2];

          optionValues[0] = 0;
          optionText[0] = res.getString("rbFromYearWeek_Text");
          optionValues[1] = 1;
          optionText[1] = res.getString("rbFromYearPeriod_Text");
        }
    }

    /**
     * On every property change of the radio group, whatever the property, both rows are reset to
     * the week of d2. The chosen row is then enabled and the other disabled, so earlier edits in
     * both rows are lost.
     */
    private class MyRBChangeListener implements PropertyChangeListener
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
            	if (btnGroupPeriodSelection.getSelectedValue() == 0)
            	{
                    dfFromYear1.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
                    dfToYear1.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
                    dfFromWeek.setIntValue(ABSUtil.getWeekNumber(d2));
                    dfToWeek.setIntValue(ABSUtil.getWeekNumber(d2));
                    dfFromYear1.setEnabled(true);
                    dfToYear1.setEnabled(true);
                    dfFromWeek.setEnabled(true);
                    dfToWeek.setEnabled(true);

                    dfFromYear2.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
                    dfToYear2.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
                    // Period from week number: week 9 gives ceil(9 / 4.0) = 3.
                    dfFromPeriod.setIntValue((int)Math.ceil((double)ABSUtil.getWeekNumber(d2) / 4.0));
                    dfToPeriod.setIntValue((int)Math.ceil((double)ABSUtil.getWeekNumber(d2) / 4.0));
            		
                    dfFromYear2.setEnabled(false);
                    dfToYear2.setEnabled(false);
                    dfFromPeriod.setEnabled(false);
                    dfToPeriod.setEnabled(false);
            	}
            	else
            	{
                    dfFromYear1.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
                    dfToYear1.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
                    dfFromWeek.setIntValue(ABSUtil.getWeekNumber(d2));
                    dfToWeek.setIntValue(ABSUtil.getWeekNumber(d2));
                    dfFromYear1.setEnabled(false);
                    dfToYear1.setEnabled(false);
                    dfFromWeek.setEnabled(false);
                    dfToWeek.setEnabled(false);

                    dfFromYear2.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
                    dfToYear2.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
                    // Here the period is capped at 13, the field's maximum, so week 53 gives 13.
                    dfFromPeriod.setIntValue(Math.min(13, (int)Math.ceil((double)ABSUtil.getWeekNumber(d2) / 4.0)));
                    dfToPeriod.setIntValue(Math.min(13, (int)Math.ceil((double)ABSUtil.getWeekNumber(d2) / 4.0)));
                    dfFromYear2.setEnabled(true);
                    dfToYear2.setEnabled(true);
                    dfFromPeriod.setEnabled(true);
                    dfToPeriod.setEnabled(true);
            		
            	}
                
                
               }
        }
}
