/*
 * Builds a dialog that collects a year/week range, a customer number range, a totals choice,
 * margin percentage filters and a sort order, then runs a profitability report.
 * initializeMainPanel creates and lays out the widgets, wires their listeners and calls
 * fillDefaults to load the current week and the lowest and highest customer. actionOk validates
 * the input, turns it into plain values and hands them to MyThread. MyThread picks the report
 * file, sets its parameters, stores a parameter row on the server and prints or previews the
 * report.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportProfitabilityPerCustomerPerWeekForm extends ABSReportFormSelectionDialog
{	
	/**
	 * Assigned only in initializeMainPanel, so every lookup of a text or message depends on that
	 * method having run first.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblPeriodSelection;
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblShowLevels;
	JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel    lblFromYear;
	private JLabel    lblToYear;
	private JABSSpinField dfMinYear;
	private JABSSpinField dfMaxYear;
	private JLabel    lblFromWeek;
	private JLabel    lblToWeek;
	private JABSSpinField dfMinWeek;
	private JABSSpinField dfMaxWeek;
	private JLabel    lblFromCustomer;
	private JLabel    lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	private JABSCheckBox cbShowTotals;
	private JABSCheckBox cbShowLower;
	private JABSRealTextField edShowLower;
	private JLabel    lblPercLower;
	private JABSCheckBox cbShowHigher;
	private JABSRealTextField edShowHigher;
	private JLabel    lblPercHigher;
	private JABSCheckBox cbShowDescendingMargin;
	private JABSCheckBox cbShowDescendingAdded;
	private JABSCheckBox cbShowAscending;
	private JABSCheckBox cbPreview;

	/**
	 * Loaded once in fillDefaults and pushed into both search fields each time the customer
	 * selection is toggled; they stay null if loading them failed.
	 */
	Customer minCustomer;
	Customer maxCustomer;

	/**
	 * The totals checkbox decides between the two files: detail layout when unchecked, totals
	 * layout when checked. The detail name is also the key used to look up the saved print
	 * configuration.
	 */
	private static final String reportNameDetails = "ProfitabilityByAccount.rpt";
	private static final String reportNameTotals =  "ProfitabilityByAccountTotals.rpt";	
	
	public ReportProfitabilityPerCustomerPerWeekForm(java.awt.Frame f) throws Exception
	{
		super(f);
		// res is only set in initializeMainPanel, so that method must already have run when this
		// line is reached, or getString would be called on null.
		setTitle(res.getString("titleReportProfitabilityPerCustomerPerWeek"));
	}
	
	/**
	 * Resets every input to its starting state, so it must run after initializeMainPanel has
	 * created all the widgets. Both ends of the period are set to the current week, so by default
	 * the report covers exactly one week.
	 */
	private void fillDefaults()
	{
		Calendar calMax = Calendar.getInstance();
		dfMinYear.setIntValue(ABSUtil.getYearNumberOfWeek(calMax.getTime()));
		dfMaxYear.setIntValue(ABSUtil.getYearNumberOfWeek(calMax.getTime()));
		dfMinWeek.setIntValue(ABSUtil.getWeekNumber(calMax.getTime()));
		dfMaxWeek.setIntValue(ABSUtil.getWeekNumber(calMax.getTime()));
		try {
			// If either server call throws, the exception is reported and the field it was loading
			// keeps its previous value.
			minCustomer = (Customer) ((ProxyAppServer.getInstance()).getCustomerMgr()).getMinCustomer(true,true,ABSSettings.getCurrentBusinessUnit().getID(),true,true);
			maxCustomer = (Customer) ((ProxyAppServer.getInstance()).getCustomerMgr()).getMaxCustomer(true,true,ABSSettings.getCurrentBusinessUnit().getID(),true,true);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		cbAllCustomers.setSelected(true);
		// Called after minCustomer and maxCustomer are loaded, so the disabled search fields show
		// the full customer range.
		setCustomerSelectionEnabled(false);
		// Totals start checked, which matches the enabled state that the totals listener gives to
		// the percentage and sort options.
		cbShowTotals.setSelected(true);
		cbShowLower.setSelected(false);
		edShowLower.clearField();
		edShowLower.setEnabled(false);
		cbShowHigher.setSelected(false);
		edShowHigher.clearField();
		edShowHigher.setEnabled(false);
		cbShowDescendingMargin.setSelected(false);
		cbShowDescendingAdded.setSelected(false);
		cbShowAscending.setSelected(true);
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportProfitabilityPerCustomerPerWeek",reportNameDetails,ABSSettings.getWorkstationSettings()); 
		// With no saved configuration for this report on the workstation, preview is selected by
		// default.
		cbPreview.setSelected((fpc!=null? fpc.isPreview() : true));
	}

	/**
	 * In both branches the fields end up showing minCustomer and maxCustomer. When disabling, the
	 * fields are cleared first so that no earlier manual choice remains behind the defaults. When
	 * enabling, the user starts editing from the full range.
	 */
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
        if (enabled)
        {
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
        }
	}

	/**
	 * Initializes the fields of this form.
	 */
	@Override
	public void initializeMainPanel() throws Exception
	{		
		res = ABSResourceBundle.getBundle("ReportProfitabilityPerCustomerPerWeekForm_Res");
				
		lblPeriodSelection = new JABSFaddingLabel();
		lblPeriodSelection.setText(res.getString("lblPeriodSelection_Text"));
		
		lblFromYear = new JLabel();
		lblFromYear.setText(res.getString("lblFromYear_Text"));
		dfMinYear = new JABSSpinField();
		// The year spinners are limited to 1980 through 2099, and the week spinners below to 1
		// through 53.
		dfMinYear.setMinMaxValues(1980,2099);
		lblFromYear.setLabelFor(dfMinYear);

		lblToYear =	new JLabel();
		lblToYear.setText(res.getString("to"));
		dfMaxYear = new JABSSpinField();
		dfMaxYear.setMinMaxValues(1980,2099);
		lblToYear.setLabelFor(dfMaxYear);
		
		lblFromWeek = new JLabel();
		lblFromWeek.setText(res.getString("lblFromWeek_Text"));
		dfMinWeek = new JABSSpinField();
		dfMinWeek.setMinMaxValues(1,53);
		lblFromWeek.setLabelFor(dfMinWeek);
		
		lblToWeek =	new JLabel();
		lblToWeek.setText(res.getString("to"));
		dfMaxWeek = new JABSSpinField();
		dfMaxWeek.setMinMaxValues(1,53);
		lblToWeek.setLabelFor(dfMaxWeek);
		
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
		
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setFilterForDefaultBU(true);
		srfFromCustomer.setFilterForInvoicedBU(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToCustomer =	new JLabel();
		lblToCustomer.setText(res.getString("to"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setFilterForDefaultBU(true);
		srfToCustomer.setFilterForInvoicedBU(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		// Couples the two customer search fields through the base dialog as a from/to pair.
		linkFromToField(srfFromCustomer,srfToCustomer);
	
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));
		cbAllCustomers.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{	
					// Checking "all" locks the search fields on the full range, and unchecking
					// unlocks them.
					setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
				}
			}
		);
	
		lblShowLevels = new JABSFaddingLabel();
		lblShowLevels.setText(res.getString("lblShowLevels_Text"));

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

		cbShowTotals = new JABSCheckBox();
		cbShowTotals.setText(res.getString("cbShowTotals_Text"));
		// The checkboxes and fields used in this listener are created further down, but they
		// already exist by the time a click can run it.
		cbShowTotals.addActionListener(
		   new java.awt.event.ActionListener()
		   {
		      public void actionPerformed(java.awt.event.ActionEvent e)
		      {
				// Unchecking totals clears and disables every margin filter and sort option, so
				// none of them reach the report. Checking totals re-enables them with empty
				// filters and ascending sorting as the default, which is the same state
				// fillDefaults sets.
				if(!cbShowTotals.isSelected())
				{ 
					cbShowLower.setSelected(false);
					cbShowLower.setEnabled(false);
					edShowLower.clearField();
					edShowLower.setEnabled(false);
					cbShowHigher.setSelected(false);
					cbShowHigher.setEnabled(false);
					edShowHigher.clearField();
					edShowHigher.setEnabled(false);
					cbShowDescendingMargin.setSelected(false);
					cbShowDescendingMargin.setEnabled(false);
					cbShowDescendingAdded.setSelected(false);
					cbShowDescendingAdded.setEnabled(false);
					cbShowAscending.setSelected(false);
					cbShowAscending.setEnabled(false);
				} else {
					cbShowLower.setSelected(false);
					cbShowLower.setEnabled(true);
					edShowLower.clearField();
					edShowLower.setEnabled(false);
					cbShowHigher.setSelected(false);
					cbShowHigher.setEnabled(true);
					edShowHigher.clearField();
					edShowHigher.setEnabled(false);
					cbShowDescendingMargin.setSelected(false);
					cbShowDescendingMargin.setEnabled(true);
					cbShowDescendingAdded.setSelected(false);
					cbShowDescendingAdded.setEnabled(true);
					cbShowAscending.setSelected(true);
					cbShowAscending.setEnabled(true);
				}
		      }
		   }
		);
		
		cbShowLower = new JABSCheckBox();
		cbShowLower.setText(res.getString("cbShowLower_Text"));
		cbShowLower.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{	
					// Checking the box enables the field and fills in 0.0, which actionOk rejects,
					// so the user must type a non-zero percentage before the report can run.
					if(!cbShowLower.isSelected())
					{ 
						edShowLower.clearField();
						edShowLower.setEnabled(false);
					} else {
						edShowLower.setEnabled(true);
						edShowLower.setValue(0.0);
					}
				}
			}
		);
		edShowLower = new JABSRealTextField();
		// Up to 8 characters with 2 decimal places, positive values only; the higher-margin field
		// below has the same limits.
		edShowLower.setNoOfChars(8);
		edShowLower.setFractionDigits(2);
		edShowLower.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		edShowLower.setPositive(true);
		lblPercLower = new JLabel();
		lblPercLower.setText(res.getString("lblPerc_Text"));
		
		cbShowHigher = new JABSCheckBox();
		cbShowHigher.setText(res.getString("cbShowHigher_Text"));
		cbShowHigher.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{	
					if(!cbShowHigher.isSelected())
					{ 
						edShowHigher.clearField();
						edShowHigher.setEnabled(false);
					} else {
						edShowHigher.setEnabled(true);
						edShowHigher.setValue(0.0);
					}
				}
			}
		);
		edShowHigher = new JABSRealTextField();
		edShowHigher.setNoOfChars(8);
		edShowHigher.setFractionDigits(2);
		edShowHigher.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		edShowHigher.setPositive(true);
		lblPercHigher = new JLabel();
		lblPercHigher.setText(res.getString("lblPerc_Text"));
		
		cbShowDescendingMargin = new JABSCheckBox();
		cbShowDescendingMargin.setText(res.getString("cbShowDescendingMargin_Text"));
		cbShowDescendingMargin.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{	
					// The three sort checkboxes exclude one another: checking one clears the other
					// two. Unchecking a box only clears that box, so all three can end up
					// unchecked.
					if(!cbShowDescendingMargin.isSelected())
					{ 
						cbShowDescendingMargin.setSelected(false);
					} else {
						cbShowDescendingMargin.setSelected(true);
						cbShowDescendingAdded.setSelected(false);
						cbShowAscending.setSelected(false);
					}
				}
			}
		);
		cbShowDescendingAdded = new JABSCheckBox();
		cbShowDescendingAdded.setText(res.getString("cbShowDescendingAdded_Text"));
		cbShowDescendingAdded.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{	
					if(!cbShowDescendingAdded.isSelected())
					{ 
						cbShowDescendingAdded.setSelected(false);
					} else {
						cbShowDescendingMargin.setSelected(false);
						cbShowDescendingAdded.setSelected(true);
						cbShowAscending.setSelected(false);
					}
				}
			}
		);
		cbShowAscending = new JABSCheckBox();
		cbShowAscending.setText(res.getString("cbShowAscending_Text"));
		cbShowAscending.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{	
					if(!cbShowAscending.isSelected())
					{ 
						cbShowAscending.setSelected(false);
					} else {
						cbShowDescendingMargin.setSelected(false);
						cbShowDescendingAdded.setSelected(false);
						cbShowAscending.setSelected(true);
					}
				}
			}
		);
		
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		
		// The panel is built row by row. The period and customer headers span the full width, and
		// the show-levels and miscellaneous sections sit side by side below them.
		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblPeriodSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		
		mainPanel.addComponent(lblFromYear, 2, 1);
		mainPanel.addComponent(dfMinYear, 2, 2, 1, 1);
		
		mainPanel.addComponent(lblToYear, 2, 5);
		mainPanel.addComponent(dfMaxYear, 2, 6, 1, 1);

		mainPanel.addComponent(lblFromWeek, 3, 1);
		mainPanel.addComponent(dfMinWeek, 3, 2, 1, 1);

		mainPanel.addComponent(lblToWeek, 3, 5);
		mainPanel.addComponent(dfMaxWeek, 3, 6, 1, 1);
		
		mainPanel.addFilledComponent(lblCustomerSelection, 4, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		
		mainPanel.addComponent(lblFromCustomer, 5, 1);
		mainPanel.addComponent(srfFromCustomer, 5, 2, 3, 1);

		mainPanel.addComponent(lblToCustomer, 5, 5);
		mainPanel.addComponent(srfToCustomer, 5, 6, 3, 1);
		
		mainPanel.addComponent(cbAllCustomers, 5, 9, 1, 1);

		mainPanel.addFilledComponent(lblShowLevels, 6, 1, 5, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 6, 6, 4, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(cbShowTotals, 7, 1, 2, 1);
		mainPanel.addComponent(cbShowLower, 7, 6, 1, 1);
		mainPanel.addComponent(edShowLower, 7, 7, 1, 1);
		mainPanel.addComponent(lblPercLower, 7, 8, 1, 1);

		mainPanel.addComponent(cbPreview, 8, 1, 2, 1);
		mainPanel.addComponent(cbShowHigher, 8, 6, 1, 1);
		mainPanel.addComponent(edShowHigher, 8, 7, 1, 1);
		mainPanel.addComponent(lblPercHigher, 8, 8, 1, 1);
		
		mainPanel.addComponent(cbShowDescendingMargin, 9, 6, 3, 1);

		mainPanel.addComponent(cbShowDescendingAdded, 10, 6, 3, 1);
		
		mainPanel.addComponent(cbShowAscending, 11, 6, 3, 1);
		
		// Runs last because fillDefaults touches nearly every widget created above.
		fillDefaults();
	}

	/**
	 * Validates the input in a fixed order and stops at the first error: years, year order, weeks,
	 * week order, customers, then percentages. Each check shows an error message and returns false
	 * so the dialog stays open. On success it starts the report in the background and returns
	 * true.
	 */
	@Override
	public boolean actionOk()
	{	
		// Used as-is when the matching filter is unchecked: lower defaults to the maximum allowed
		// value and higher to its negative.
		double percLower = 99999.99;
		double percHigher = -99999.99;
		int minyear = dfMinYear.getIntValue();
		int maxyear = dfMaxYear.getIntValue();
		int minweek = dfMinWeek.getIntValue();
		int maxweek = dfMaxWeek.getIntValue();
		
		// A value of 0 is treated as a missing entry for the year and week fields.
		if(minyear == 0)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgMinYear"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(maxyear == 0)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgMaxYear"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(maxyear < minyear) {
			JOptionPane.showMessageDialog(this,res.getString("msgMaxYear1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(minweek == 0)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgMinWeek"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(maxweek == 0)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgMaxWeek"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Week order is checked only within one year. For example, 2024 week 50 to 2025 week 2
		// passes, but 2024 week 10 to 2024 week 5 is rejected.
		if((maxyear == minyear) && (minweek > maxweek)) {
			JOptionPane.showMessageDialog(this,res.getString("msgMaxWeek1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		long minCustomerNo;
		long maxCustomerNo;
		// The null checks come before getNumber so that an empty search field shows a message
		// instead of throwing.
		if(!cbAllCustomers.isSelected())
		{
			if (srfFromCustomer.getSelectedCustomer() == null)
			{ 
				JOptionPane.showMessageDialog(this,res.getString("msgMinCustomer"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
		
			if (srfToCustomer.getSelectedCustomer() == null)
			{ 
				JOptionPane.showMessageDialog(this,res.getString("msgMaxCustomer"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
		
			if(minCustomerNo > maxCustomerNo)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaxCustomer1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With "all" checked, the limits are set to 0 and 999999999999 instead of using the
			// loaded minCustomer and maxCustomer numbers.
			minCustomerNo = 0;
			maxCustomerNo = 999999999999L;
		}

		boolean showTotals = cbShowTotals.isSelected();
		boolean preview = cbPreview.isSelected();

		// Always passed to MyThread as false.
		boolean selections = false;
		
		boolean showLower = cbShowLower.isSelected();
		if(showLower)
		{
			percLower = edShowLower.getValue();
			// Zero is rejected, and with setPositive on the field, the accepted values run from
			// just above 0 up to 99999.99.
			if(percLower == 0.0)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgPercLower"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if(percLower > 99999.99)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgPercLower1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		boolean showHigher = cbShowHigher.isSelected();
		if(showHigher)
		{
			percHigher = edShowHigher.getValue();
			if(percHigher == 0.0)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgPercHigher"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if(percHigher > 99999.99)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgPercHigher1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		boolean showDescendingMargin = cbShowDescendingMargin.isSelected();
		boolean showDescendingAdded = cbShowDescendingAdded.isSelected();
		boolean showAscending = cbShowAscending.isSelected();
		
		Language language = null;
		// Starts from the language of the current business unit's plant. If reloading it from the
		// server fails, that language object is kept and its code is still used.
		language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		try {
			language = (Language) (ProxyAppServer.getInstance().getCustomerMgr()).genericLoad(language.getID(),Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		String languageCode = language.getCode();	
		// The report runs on its own thread so the dialog can return at once. Exceptions thrown
		// inside the thread are handled in run, so only failures while creating or starting it
		// reach this catch.
		try {
			(new MyThread(minyear,maxyear,minweek,maxweek,minCustomerNo,maxCustomerNo,showTotals,preview,selections,showLower,showHigher,showDescendingMargin,showDescendingAdded,showAscending,percLower,percHigher,languageCode)).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	}
	
	/**
	 * Holds a snapshot of the validated selection, so the report does not read the dialog's
	 * widgets after the dialog has returned.
	 */
	private class MyThread extends Thread
	{
		int minyear;
		int maxyear;
		int minweek;
		int maxweek;
		long minCustomerNo;
		long maxCustomerNo;
		boolean showTotals;
		boolean preview;
		boolean showDescendingMargin;
		boolean showDescendingAdded;
		boolean showAscending;
		double percLower;
		double percHigher;
		String languageCode;
		
		/**
		 * The selections, showLower and showHigher arguments are not stored. The percentage values
		 * alone carry the filters, already set to their defaults when a filter is off.
		 */
		MyThread(int minyear, int maxyear, int minweek, int maxweek, long minCustomerNo, long maxCustomerNo, boolean showTotals, boolean preview,
				 boolean selections, boolean showLower, boolean showHigher, boolean showDescendingMargin, boolean showDescendingAdded, boolean showAscending, double percLower, double percHigher, String languageCode) throws java.rmi.RemoteException
		{
			// As a daemon thread, it does not keep the application alive if the application exits
			// while a report is running.
			setDaemon(true);
			this.minyear = minyear;
			this.maxyear = maxyear;
			this.minweek = minweek;
			this.maxweek = maxweek;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.showTotals = showTotals;
			this.preview = preview;
			this.showDescendingMargin = showDescendingMargin;
			this.showDescendingAdded = showDescendingAdded;
			this.showAscending = showAscending;
			this.percLower = percLower;
			this.percHigher = percHigher;
			this.languageCode = languageCode;
		}

		public void run()
		{
			ReportEngineNew ren;
			try {
				ren = null;
				// The totals checkbox both selects the report file and is passed below as
				// PARAM_TOTALSPERWEEKANDCUSTOMER.
				if(!showTotals)
				{
			 		ren = new ReportEngineNew(reportNameDetails);
				} else {
			 		ren = new ReportEngineNew(reportNameTotals);
				}
				// Every parameter is sent as a string, so numbers use their default Java text
				// form; for example percLower 99999.99 becomes "99999.99".
				ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
				ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));
				ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));
				ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_TOTALSPERWEEKANDCUSTOMER}", String.valueOf(showTotals));
				ren.setParameter("{?PARAM_LOWERMARGINPERCENTAGE}", String.valueOf(percLower));
				ren.setParameter("{?PARAM_HIGHERMARGINPERCENTAGE}", String.valueOf(percHigher));
				// The sort flags map as follows: descending added value goes to
				// PARAM_SORTCUSTADDEDVALUE, descending margin to PARAM_SORTCUSTLOWERMARGIN, and
				// ascending to PARAM_SORTCUSTHIGHESTMARGIN.
				ren.setParameter("{?PARAM_SORTCUSTADDEDVALUE}", String.valueOf(showDescendingAdded));
				ren.setParameter("{?PARAM_SORTCUSTLOWERMARGIN}", String.valueOf(showDescendingMargin));
				ren.setParameter("{?PARAM_SORTCUSTHIGHESTMARGIN}", String.valueOf(showAscending));
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				// The number of weeks between the two year/week points is computed by ABSUtil and
				// passed to the report.
				int weeksSelected = ABSUtil.getNoWeeksInBetween(minyear, minweek, maxyear, maxweek);
				ren.setParameter("{?PARAM_NUMBEROFWEEKSSELECTED}", String.valueOf(weeksSelected));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				
				// The same selection is also saved on the server as a single ReportParam row in
				// numbered slots: start year and week, end year and week, both percentages, both
				// customer numbers and the business unit ID.
				ReportParam rp = new ReportParam();
				rp.setNumber1Value(minyear);
				rp.setNumber2Value(minweek);
				rp.setNumber3Value(maxyear);
				rp.setNumber4Value(maxweek);
				rp.setNumber5Value(percLower);
				rp.setNumber6Value(percHigher);
				rp.setNumber7Value(minCustomerNo);
				rp.setNumber8Value(maxCustomerNo);
				rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
				ArrayList parameters = new ArrayList();
				parameters.add(rp);
				// The run ID returned by the server must be set before printing, because it is the
				// last parameter set on the report engine.
				long reportRunID = (ProxyAppServer.getInstance().getApplicationAccessMgr()).createReportParams(parameters);
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

				// Sends the report straight to the printer, or opens a preview, depending on the
				// checkbox captured when OK was pressed.
				if(!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
			} catch (Exception e) {
				// Any failure while building or printing the report is reported here; the dialog
				// has already closed at this point.
				ExceptionHandler.handle(e);
			}
		}
	}
}
