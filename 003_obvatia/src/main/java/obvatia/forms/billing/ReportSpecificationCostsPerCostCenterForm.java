/*
 * A dialog where the user picks a customer number range, or all customers, and a period, either a
 * range of year/week pairs or one year and month, plus sorting, VAT, preview and selections
 * options, and then runs the cost-centre report. initializeMainPanel loads the resource bundle,
 * builds the components and their grid, and finally calls fillDefaults, which fetches the lowest
 * and highest customer from the application server and fills the period fields. A listener on the
 * period radio group and setPeriodSelectionEnabled switch which period fields are editable and
 * reset them to the stored defaults. actionOk validates the input and, if it passes, hands the
 * values to a daemon MyThread that sets the report parameters and prints or previews the report.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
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
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportSpecificationCostsPerCostCenterForm extends ABSReportFormSelectionDialog {

	/**
	 * Assigned only in initializeMainPanel, so that method must have run before the constructor
	 * reads the title and before actionOk builds its messages.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblMainSelections;
	JABSFaddingLabel lblMiscSelections;

	// MainSelections
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	private JLabel lblSelectDate;
	private ABSRBBtnGroup btnGroupSelectDate;
	private JABSSpinField dfMinYear;
	private JLabel lblToYearWeek;
	private JABSSpinField dfMaxYear;
	private JABSSpinField dfMinWeek;
	private JABSSpinField dfMaxWeek;
	private JLabel lblYearMonth;
	private JABSSpinField dfYear;
	private JABSSpinField dfMonth;
	private JABSCheckBox cbIncludeVat;

	// MiscSelections
	private JLabel lblSortOn;
	private ABSRBBtnGroup btnGroupSorting;
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbSelections;

	/**
	 * Fetched once in fillDefaults and reused by setCustomerSelectionEnabled to refill the range
	 * when "all" is unchecked; they stay null if the server call fails.
	 */
	Customer minCustomer;
	Customer maxCustomer;

	private static final String reportName = "SpecificationCostsPerCostCentre.rpt";

	/**
	 * Captured once in fillDefaults; setPeriodSelectionEnabled writes these back on every mode
	 * switch, so values the user typed are replaced.
	 */
	int defaultMonth;
	int defaultYear;

	int defaultMinYear;
	int defaultMinWeek;
	int defaultMaxYear;
	int defaultMaxWeek;

	public ReportSpecificationCostsPerCostCenterForm(java.awt.Frame f)
			throws Exception {
		super(f);
		this.setTitle(res.getString("titleSpecificationCostsPerCostCenter"));
	}

	/**
	 * Writes into the fields, so it must run only after initializeMainPanel has created them.
	 */
	private void fillDefaults() {
		try {
			minCustomer = (Customer) ProxyAppServer.getInstance()
					.getCustomerMgr().getMinCustomer(false, false, 0L, false,
							null);
			maxCustomer = (Customer) ProxyAppServer.getInstance()
					.getCustomerMgr().getMaxCustomer(false, false, 0L, false,
							null);

			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);

		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		btnGroupSelectDate.setSelectedValue(1);

		Calendar calMax = Calendar.getInstance();
		// Today's date; the maximum week is the week containing it, because zero weeks are added.
		java.sql.Date d2 = new java.sql.Date(calMax.getTime().getTime());
		calMax.setTime(ABSUtil.getDatePlusWeeks(d2, 0));
		dfMaxWeek.setIntValue(ABSUtil.getWeekNumber(calMax.getTime()));
		dfMaxYear.setIntValue(ABSUtil.getYearNumberOfWeek(calMax.getTime()));

		Calendar calMin = Calendar.getInstance();
		// The minimum is four weeks earlier, e.g. today in week 20 gives week 16 to week 20; near
		// a year start the year comes from getYearNumberOfWeek for that earlier date, so it can be
		// the previous year.
		calMin.setTime(ABSUtil.getDatePlusWeeks(d2, -4));
		dfMinWeek.setIntValue(ABSUtil.getWeekNumber(calMin.getTime()));
		dfMinYear.setIntValue(ABSUtil.getYearNumberOfWeek(calMin.getTime()));

		// Read back from the fields rather than from the computed values, so the stored defaults
		// are whatever the spin fields hold.
		defaultMinYear = dfMinYear.getIntValue();
		defaultMinWeek = dfMinWeek.getIntValue();
		defaultMaxYear = dfMaxYear.getIntValue();
		defaultMaxWeek = dfMaxWeek.getIntValue();

		dfYear.setIntValue(ABSUtil.getYearNumber(Calendar.getInstance()
				.getTime()));
		dfMonth.setIntValue(ABSUtil.getMonthNumber(Calendar.getInstance()
				.getTime()));
		defaultMonth = dfMonth.getIntValue();
		defaultYear = dfYear.getIntValue();

		// Puts the dialog in year/week mode to match the radio selection made above, and rewrites
		// the defaults into the enabled fields.
		setPeriodSelectionEnabled(1);

		cbAllCustomers.setSelected(false);

		btnGroupSorting.setSelectedValue(1);

		cbIncludeVat.setSelected(true);

		// Looks up a saved print configuration for this form and report on this workstation; when
		// there is none, preview defaults to on.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance()
				.hasPrintConfiguration(
						"ReportSpecificationCostsPerCostCenter", reportName,
						ABSSettings.getWorkstationSettings());
		this.cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
		this.cbSelections.setSelected(true);

	}

	/**
	 * Value 1 means year/week and value 2 means year/month; the listener,
	 * setPeriodSelectionEnabled and actionOk all test these numbers.
	 */
	private class SelectDateRBBtnGroup extends ABSRBBtnGroupModel {

		ABSResourceBundle res = ABSResourceBundle
				.getBundle("ReportSpecificationCostsPerCostCenterForm_Res");

		SelectDateRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbYearWeek");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbYearMonth");

		}
	}

	/**
	 * Value 1 sorts on customer number and value 2 on name; MyThread sends only whether the value
	 * equals 1.
	 */
	private class SortingRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle
				.getBundle("ReportSpecificationCostsPerCostCenterForm_Res");

		SortingRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbCustomerNumber");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbCustomerName");
		}
	}

	/**
	 * Disabling clears both fields. Enabling always restores the cached min and max customers
	 * rather than the user's earlier choice.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		if (!enabled) {
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		if (enabled) {
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
	}

	/**
	 * Reacts only to events from the period radio group; any value other than 1 is treated as
	 * year/month mode.
	 */
	private class MyRBChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {

			if (evt.getSource() == btnGroupSelectDate) {
				if (btnGroupSelectDate.getSelectedValue() == 1) {
					dfMinYear.setEnabled(true);
					dfMaxYear.setEnabled(true);

					dfMinWeek.setEnabled(true);
					dfMaxWeek.setEnabled(true);

					dfYear.setEnabled(false);
					dfMonth.setEnabled(false);

					// Besides repeating the enabling above, this call also resets the period
					// values to their defaults.
					setPeriodSelectionEnabled(1);
				} else {
					dfMinYear.setEnabled(false);
					dfMaxYear.setEnabled(false);

					dfMinWeek.setEnabled(false);
					dfMaxWeek.setEnabled(false);

					dfYear.setEnabled(true);
					dfMonth.setEnabled(true);

					setPeriodSelectionEnabled(2);
				}
			}

		}
	}

	/**
	 * Option 2 enables the month fields; any other value enables the week fields. For example, if
	 * the user enters week 10, switches to month and back, the week fields show the default weeks
	 * again.
	 */
	private void setPeriodSelectionEnabled(int option) {
		boolean perMonth = (option == 2);
		dfYear.setEnabled(perMonth);
		dfMonth.setEnabled(perMonth);

		dfMinYear.setEnabled(!perMonth);
		dfMaxYear.setEnabled(!perMonth);
		dfMinWeek.setEnabled(!perMonth);
		dfMaxWeek.setEnabled(!perMonth);

		// Tests the enabled state just set above, so this matches perMonth.
		if (dfMonth.isEnabled()) {
			dfMonth.setIntValue(defaultMonth);
			dfYear.setIntValue(defaultYear);
		}
		if (dfMinWeek.isEnabled()) {
			dfMinYear.setIntValue(defaultMinYear);
			dfMinWeek.setIntValue(defaultMinWeek);
			dfMaxYear.setIntValue(defaultMaxYear);
			dfMaxWeek.setIntValue(defaultMaxWeek);
		}
	}

	/**
	 * Initializes the main panel and sets defaults
	 */
	@Override
	public void initializeMainPanel() throws Exception {

		// Must come first, because every label below and the constructor's title read from it.
		res = ABSResourceBundle
				.getBundle("ReportSpecificationCostsPerCostCenterForm_Res");

		lblMainSelections = new JABSFaddingLabel();
		lblMainSelections.setText(res.getString("lblMainSelections_Text"));

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo"));

		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setNotNull(true);

		// Called after both search fields exist, since it receives both.
		linkFromToField(srfFromCustomer, srfToCustomer);

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));
		cbAllCustomers.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Ticking "all" clears and locks the range fields; unticking restores the cached
				// range.
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}

		});

		lblSelectDate = new JLabel();
		lblSelectDate.setText(res.getString("lblSelectDate_Text"));

		btnGroupSelectDate = new SelectDateRBBtnGroup().createABSRBBtnGroup();
		// Added right after creation so every later change of the period mode updates the fields.
		btnGroupSelectDate.addPropertyChangeListener(new MyRBChangeListener());

		dfMinYear = new JABSSpinField();
		// The year limits 1980 to 2099 are the same ones actionOk checks in month mode.
		dfMinYear.setMinMaxValues(1980, 2099);

		lblToYearWeek = new JLabel();
		lblToYearWeek.setText(res.getString("lblTo"));

		dfMaxYear = new JABSSpinField();
		dfMaxYear.setMinMaxValues(1980, 2099);
		lblToYearWeek.setLabelFor(dfMaxYear);

		dfMinWeek = new JABSSpinField();
		dfMinWeek.setMinMaxValues(1, 53);

		dfMaxWeek = new JABSSpinField();
		dfMaxWeek.setMinMaxValues(1, 53);

		lblYearMonth = new JLabel();
		lblYearMonth.setText(res.getString("lblYearMonth_Text"));

		dfYear = new JABSSpinField();
		dfYear.setMinMaxValues(1980, 2099);
		dfMonth = new JABSSpinField();
		dfMonth.setMinMaxValues(1, 12);

		lblMiscSelections = new JABSFaddingLabel();
		lblMiscSelections.setText(res.getString("lblMiscSelections_Text"));

		lblSortOn = new JLabel();
		lblSortOn.setText(res.getString("lblSortOn_Text"));

		btnGroupSorting = new SortingRBBtnGroup().createABSRBBtnGroup();

		cbIncludeVat = new JABSCheckBox();
		cbIncludeVat.setText(res.getString("cbIncludeVat_Text"));
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		// add components to panel
		mainPanel = new ABSGridBagPanel();
		// Layout rows: 1 main header, 2 customers, 3 week radio and week fields, 4 month radio and
		// month fields, 5 misc header, 6 first sort option and selections, 7 second sort option
		// and preview, 8 VAT; headers span columns 1 to 9.
		int row = 1;

		// Main Selections
		mainPanel.addFilledComponent(lblMainSelections, row++, 1, 9, 1,
				GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromCustomer, row, 1);
		mainPanel.addComponent(srfFromCustomer, row, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, row, 5);
		mainPanel.addComponent(srfToCustomer, row, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, row, 9, 1, 1); 
		row++;
		mainPanel.addComponent(lblSelectDate, row, 1);
		mainPanel.addComponent(btnGroupSelectDate
				.getRBButton(1), row, 2, 1,
				1);
		// Placed one row down, next to the year and month fields added after the following row++.
		mainPanel.addComponent(btnGroupSelectDate
				.getRBButton(2), row + 1, 2,
				1, 1);
		mainPanel.addComponent(dfMinYear, row, 3, 1, 1);
		mainPanel.addComponent(dfMinWeek, row, 4, 1, 1);
		mainPanel.addComponent(lblToYearWeek, row, 5, 1, 1);
		mainPanel.addComponent(dfMaxYear, row, 6, 1, 1);
		mainPanel.addComponent(dfMaxWeek, row, 7, 1, 1);
		row++;
		mainPanel.addComponent(dfYear, row, 3, 1, 1);
		mainPanel.addComponent(dfMonth, row, 4, 1, 1);

		// Misc Selections
		row++;
		mainPanel.addFilledComponent(lblMiscSelections, row++, 1, 9, 1,
				GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblSortOn, row, 1);
		mainPanel.addComponent(btnGroupSorting
				.getRBButton(1), row, 2, 3, 1);
		mainPanel.addComponent(cbSelections, row, 6, 2, 1);
		row++;
		mainPanel.addComponent(btnGroupSorting
				.getRBButton(2), row, 2, 3, 1);
		mainPanel.addComponent(cbPreview, row, 6, 2, 1);
		row++;
		mainPanel.addComponent(cbIncludeVat, row, 2, 3, 1);

		// Last, because it fills the components created above.
		fillDefaults();
	}

	/**
	 * Validates the user input fields and starts the report
	 */
	@Override
	public boolean actionOk() {

		// Returns false after an error message on the first failed check, and returns true only
		// once the report thread has started.
		long minCustomerNo;
		long maxCustomerNo;

		// From Customer
		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane
						.showMessageDialog(this, res
								.getString("msgMinimumCustomer"), res
								.getString("msgError"),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

			// To Customer
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane
						.showMessageDialog(this, res
								.getString("msgMaximumCustomer"), res
								.getString("msgError"),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

			// Equal numbers pass, so a single customer can be reported.
			if (maxCustomerNo < minCustomerNo) {
				JOptionPane
						.showMessageDialog(this, res
								.getString("msgMaximumCustomer1"), res
								.getString("msgError"),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}

		} else {
			// All Customers
			minCustomerNo = 0;
			maxCustomerNo = 999999999999L;
		}

		int minyear;
		int maxyear;
		int minweek;
		int maxweek;
		int month;
		int year;

		if (btnGroupSelectDate.getSelectedValue() == 1) {
			minyear = dfMinYear.getIntValue();
			maxyear = dfMaxYear.getIntValue();
			minweek = dfMinWeek.getIntValue();
			maxweek = dfMaxWeek.getIntValue();
			month = 0;
			year = 0;

			// A zero value is treated as an empty field.
			if (minyear == 0) {
				JOptionPane
						.showMessageDialog(this, res
								.getString("msgMinimum_Year_should"), res
								.getString("msgError"),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (maxyear == 0) {
				JOptionPane
						.showMessageDialog(this, res
								.getString("msgMaximum_Year_should"), res
								.getString("msgError"),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (minweek == 0) {
				JOptionPane
						.showMessageDialog(this, res
								.getString("msgMinimum_week_should"), res
								.getString("msgError"),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (maxweek == 0) {
				JOptionPane
						.showMessageDialog(this, res
								.getString("msgMaximum_week_should"), res
								.getString("msgError"),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// Years are compared first and weeks only within the same year, so e.g. 2023 week 50
			// to 2024 week 2 passes.
			if (maxyear < minyear) {
				JOptionPane
						.showMessageDialog(this, res
								.getString("msgMaximum_year_should"), res
								.getString("msgError"),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (maxyear == minyear && minweek > maxweek) {
				JOptionPane
						.showMessageDialog(this, res
								.getString("msgMaximum_week_should1"), res
								.getString("msgError"),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// The start uses the smallest DAY_OF_WEEK of the first week and the end the largest of
			// the last week, so whole weeks are spanned; six or more weeks between them are
			// rejected.
			java.sql.Date minDate = ABSUtil.getDateFromYearWeekDay(minyear,
					minweek, java.util.Calendar.getInstance().getMinimum(
							java.util.Calendar.DAY_OF_WEEK));

			java.sql.Date maxDate = ABSUtil.getDateFromYearWeekDay(maxyear,
					maxweek, java.util.Calendar.getInstance().getMaximum(
							java.util.Calendar.DAY_OF_WEEK));

			int noOfWeeks = ABSUtil.getNoWeeksInBetween(minDate, maxDate);

			if (noOfWeeks >= 6) {
				JOptionPane
						.showMessageDialog(this, res
								.getString("msgMaximum_week_should2"), res
								.getString("msgError"),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// Month mode zeroes the week values and week mode zeroes year and month; MyThread
			// tells the modes apart by month != 0.
			year = dfYear.getIntValue();
			minyear = 0;
			maxyear = 0;
			minweek = 0;
			maxweek = 0;
			if (!(year >= 1980 && year <= 2099)) {
				JOptionPane.showMessageDialog(this, res.getString("msgYear"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			month = dfMonth.getIntValue();
			if (!(month >= 1 && month <= 12)) {
				JOptionPane.showMessageDialog(this, res.getString("msgMonth"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		int sortOn = btnGroupSorting.getSelectedValue();

		boolean includeVat = cbIncludeVat.isSelected();
		boolean preview = cbPreview.isSelected();
		boolean selections = cbSelections.isSelected();

		// All values are read here and copied into the thread, so the thread never reads the Swing
		// fields.
		try {
			new MyThread(minCustomerNo, maxCustomerNo, includeVat, minyear,
					maxyear, minweek, maxweek, year, month, sortOn, selections, preview).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		return false;

	}

	/**
	 * Runs the report away from the dialog's event handling, using only the values copied in the
	 * constructor.
	 */
	private class MyThread extends Thread {

		long minCustomerNo;
		long maxCustomerNo;
		boolean includeVat;
		int minyear;
		int maxyear;
		int minweek;
		int maxweek;
		int year;
		int month;
		int sortOn;
		boolean selections;
		boolean preview;

		MyThread(long minCustomerNo, long maxCustomerNo, boolean includeVat,
				int minyear, int maxyear, int minweek, int maxweek, int year,
				int month, int sortOn, boolean selections, boolean preview) throws RemoteException {

			// A daemon thread does not keep the JVM running if the application exits during
			// printing.
			setDaemon(true);
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.includeVat = includeVat;
			this.minyear = minyear;
			this.maxyear = maxyear;
			this.minweek = minweek;
			this.maxweek = maxweek;
			this.year = year;
			this.month = month;
			this.sortOn = sortOn;
			this.selections = selections;
			this.preview = preview;
		}

		@Override
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);

				// Add parameters
				ren.setParameter("{?PARAM_YEAR}", String.valueOf(year));
				ren.setParameter("{?PARAM_MONTH}", String.valueOf(month));

				ren.setParameter("{?PARAM_FROM_YEAR}", String.valueOf(minyear));
				ren.setParameter("{?PARAM_TO_YEAR}", String.valueOf(maxyear));

				// In month mode the start week is the week number of day 1 of the chosen month,
				// passing month - 1 (e.g. month 3 passes 2); in week mode it is the chosen minimum
				// week.
				if (month != 0)
					ren.setParameter("{?PARAM_FROM_WEEK}", String
							.valueOf(ABSUtil.getWeekNumber(ABSUtil
									.getDateFromYearMonthDay(year, month - 1,
											1))));
				else
					ren.setParameter("{?PARAM_FROM_WEEK}", String
							.valueOf(minweek));
				// In month mode this sends 0, as maxweek was zeroed in actionOk.
				ren.setParameter("{?PARAM_TO_WEEK}", String.valueOf(maxweek));

				// Computed from minyear, which is 0 in month mode.
				ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String
						.valueOf(ABSUtil.getWeeksInYear(minyear)));

				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String
						.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String
						.valueOf(maxCustomerNo));

				// The selections flag is sent under this name and again, with the same value,
				// under PARAM_SHOW_SELECTIONS below.
				ren.setParameter("{?PARAM_SHOW_SLECTIONS}", String
						.valueOf(selections));
				ren.setParameter("{?PARAM_SORT_ON_CUST_NR}", String
						.valueOf(sortOn == 1));
				ren.setParameter("{?PARAM_INCLUDE_VAT}", String
						.valueOf(includeVat));
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
				// Preview off prints directly; preview on shows the report on screen.
				if (!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
			} catch (Exception e) {
				// Errors here are only reported, because actionOk has already returned true.
				ExceptionHandler.handle(e);
			}
		}
	}
}
