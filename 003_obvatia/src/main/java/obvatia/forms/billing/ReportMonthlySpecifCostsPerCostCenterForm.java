/*
 * Collects a customer number range or all customers, a year and month, a sort order, VAT inclusion
 * and two display flags, then prints or previews a monthly cost report for those values. The
 * layout and the defaults are built in initializeMainPanel, which ends by calling fillDefaults.
 * The constructor's title lookup reads res, which is assigned only in initializeMainPanel, so that
 * method must already have run during super(frame). actionOk checks the input, stops at the first
 * failure, copies the values into a daemon thread and returns; that thread sets the report
 * parameters and hands the report to the printing engine.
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
import java.rmi.RemoteException;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportMonthlySpecifCostsPerCostCenterForm extends ABSReportFormSelectionDialog {
	/**
	 * Assigned in initializeMainPanel; the dialog title and every validation message read it.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblMainSelections; // Fading label
	JABSFaddingLabel lblMiscSelections; // Fading label

	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	private JLabel lblYearMonth;
	private JABSSpinField dfYear;
	private JABSSpinField dfMonth;
	private JABSCheckBox cbIncludeVat;
	private JLabel lblSortOn;
	private ABSRBBtnGroup btnGroupSorting;
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbSelections;

	/**
	 * Lowest and highest customers, fetched once in fillDefaults and put back into the range
	 * fields each time "all customers" is unticked; a fetch that throws leaves its field
	 * unassigned.
	 */
	Customer minCustomer;
	Customer maxCustomer;

	/**
	 * One name serves both the workstation print-configuration lookup and the report engine, so
	 * the two stay in step.
	 */
	private final static String reportName = "MonthlySpecificationCostsPerCostCentre.rpt";

	public ReportMonthlySpecifCostsPerCostCenterForm(Frame frame) throws Exception {
		super(frame);
		this.setTitle(res.getString("titleMonthlySpecificationCostsPerCostCenter"));
	}

	/**
	 * Sets the customer bounds, the current year and month, sorting on value 1, VAT on, selections
	 * shown, and the preview flag from the saved configuration.
	 */
	private void fillDefaults() {

		// Fetch errors are handled here so that the year, month and flag defaults below are still
		// set.
		try {
			minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0L,
					false, null);
			maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0L,
					false, null);
			this.srfFromCustomer.setPersistentObject(minCustomer);
			this.srfToCustomer.setPersistentObject(maxCustomer);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		dfYear.setIntValue(ABSUtil.getYearNumber(Calendar.getInstance().getTime())); // Fill
																						// current
																						// year
		dfMonth.setIntValue(ABSUtil.getMonthNumber(Calendar.getInstance().getTime())); // by
																						// default
																						// current
																						// month
		cbAllCustomers.setSelected(false); // No selection by default
		btnGroupSorting.setSelectedValue(1); // by default on customer number
		cbIncludeVat.setSelected(true);

		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
				"ReportMonthlySpecifCostsPerCostCenter", reportName, ABSSettings.getWorkstationSettings());
		// With no saved configuration for this workstation the lookup gives null, and preview then
		// defaults to on.
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
		cbSelections.setSelected(true);

	}

	/**
	 * Option value 1 stands for customer number and 2 for customer name; the report thread turns
	 * sortOn == 1 into its customer-number sort flag.
	 */
	private class SortingRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportMonthlySpecificationCostsPerCostCenterForm_Res");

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
	 * Disabling clears both fields. Enabling refills them with minCustomer and maxCustomer, so the
	 * range comes back at full span rather than at the user's earlier values.
	 */
	private void setCustomerSelectionEnabled(boolean enable) {
		if (!enable) {
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}
		srfFromCustomer.setEnabled(enable);
		srfToCustomer.setEnabled(enable);

		if (enable) {
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);

		}
	}

	/**
	 * The widgets are created before the panel is filled and before fillDefaults, which writes to
	 * every field and would fail on any that was still null.
	 */
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportMonthlySpecificationCostsPerCostCenterForm_Res");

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

		linkFromToField(srfFromCustomer, srfToCustomer);

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});

		lblYearMonth = new JLabel();
		lblYearMonth.setText(res.getString("lblYearMonth_Text"));
		dfYear = new JABSSpinField();
		// Keeps the same 1980 to 2099 bounds that actionOk checks again.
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

		mainPanel = new ABSGridBagPanel();

		mainPanel.addFilledComponent(lblMainSelections, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromCustomer, 2, 1);
		mainPanel.addComponent(srfFromCustomer, 2, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 2, 5);
		mainPanel.addComponent(srfToCustomer, 2, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, 2, 9, 1, 1);

		mainPanel.addComponent(lblYearMonth, 3, 1);
		mainPanel.addComponent(dfYear, 3, 2, 1, 1);
		mainPanel.addComponent(dfMonth, 3, 4, 1, 1);

		mainPanel.addFilledComponent(lblMiscSelections, 4, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblSortOn, 5, 1);
		mainPanel.addComponent(btnGroupSorting.getRBButton(1), 5, 2, 3, 1);
		mainPanel.addComponent(cbSelections, 5, 6, 2, 1);
		mainPanel.addComponent(btnGroupSorting.getRBButton(2), 6, 2, 3, 1);
		mainPanel.addComponent(cbPreview, 6, 6, 2, 1);
		mainPanel.addComponent(cbIncludeVat, 7, 2, 3, 1);

		// Runs last, after every field it sets has been created and placed.
		fillDefaults();
	}

	/**
	 * Returns false after an error message for the first failed check, and true once the report
	 * thread has started.
	 */
	public boolean actionOk() {
		long minCustomerNo, maxCustomerNo;

		// ---Check if valid data

		if (!cbAllCustomers.isSelected()) {
			// A null selection is caught before getNumber is called on it.
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimumCustomer"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumCustomer"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

			// Equal numbers pass, so a single customer can be reported; for example from 500 to
			// 400 is rejected.
			if (maxCustomerNo < minCustomerNo) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumCustomer1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

		} else {
			// With "all customers" ticked the fields are ignored, and 0 to 999999999999 covers any
			// customer number of up to twelve digits.
			minCustomerNo = 0;
			maxCustomerNo = 999999999999L;
		}

		// Checked again here even though the spin field has the same limits.
		int year = dfYear.getIntValue();
		if (year < 1980 || year > 2099) {
			JOptionPane.showMessageDialog(this, res.getString("msgYear"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		int month = dfMonth.getIntValue();
		if (month < 1 || month > 12) {
			JOptionPane.showMessageDialog(this, res.getString("msgMonth"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		int sortOn = btnGroupSorting.getSelectedValue();
		boolean includeVat = cbIncludeVat.isSelected();
		boolean preview = cbPreview.isSelected();
		boolean selections = cbSelections.isSelected();

		try {

			// The report is built and printed on a separate thread so that this method can return
			// at once.
			new MyThread(minCustomerNo, maxCustomerNo, includeVat, year, month, sortOn, selections, preview).start();
			return true;

		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Holds a copy of the values read on the dialog thread, so later changes in the widgets do not
	 * reach a report that is running.
	 */
	private class MyThread extends Thread {

		long minCustomerNo;
		long maxCustomerNo;
		boolean includeVat;
		int year;
		int month;
		int sortOn;
		boolean selections;
		boolean preview;

		MyThread(long minCustomerNo, long maxCustomerNo, boolean includeVat, int year, int month, int sortOn,
				boolean selections, boolean preview) throws RemoteException {
			// Marked as a daemon so that a report still running does not keep the JVM alive on its
			// own.
			setDaemon(true);
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.includeVat = includeVat;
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
				ren.setParameter("{?PARAM_YEAR}", String.valueOf(year));
				ren.setParameter("{?PARAM_MONTH}", String.valueOf(month));
				// The start week is the week number of the first day of the chosen month; the
				// helper is given month - 1, so March (3) is passed as 2, a zero-based month.
				ren.setParameter("{?PARAM_STARTWEEK}",
						String.valueOf(ABSUtil.getWeekNumber(ABSUtil.getDateFromYearMonthDay(year, month - 1, 1))));
				ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(ABSUtil.getWeeksInYear(year)));
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_SHOW_SLECTIONS}", String.valueOf(selections));
				// Sends "true" for option 1, customer number, and "false" for option 2, customer
				// name.
				ren.setParameter("{?PARAM_SORT_ON_CUST_NR}", String.valueOf(sortOn == 1));
				ren.setParameter("{?PARAM_INCLUDE_VAT}", String.valueOf(includeVat));
				// The same selections value is also sent under this second parameter name.
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));

				// Preview opens the report on screen; otherwise it is sent straight to the
				// printer.
				if (preview)
					PrintingEngineManager.getInstance().printPreview(ren);
				else
					PrintingEngineManager.getInstance().print(ren);

			} catch (Exception e) {
				// actionOk has already returned true by now, so errors from building or printing
				// the report show up only through this handler.
				ExceptionHandler.handle(e);
			}

		}
	}

}
