/*
 * Builds the survey report dialog, checks the ranges the user enters, and prints or previews the
 * survey report in the background. initializeMainPanel creates each field, wires the "All" check
 * boxes to the set...SelectionEnabled helpers, lays out the grid and ends by calling fillDefaults.
 * actionOk reads the fields in a fixed order and stops at the first invalid range with an error
 * message. It turns each "All" choice into a wide numeric or text range, picks a language code,
 * and hands all values to a daemon thread. That thread fills the report parameters, stores the
 * route range on the server to get a run ID, and sends the report to print or preview.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.SurveyType;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.EmployeeComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportPrintSurveyForm extends
		ABSReportFormSelectionDialog {
	/**
	 * Loaded at the start of initializeMainPanel; every label text and error message in the dialog
	 * is read from it.
	 */
	ABSResourceBundle res;

	// Labels
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblSurveySelection;
	JABSFaddingLabel lblMiscellaneousSelection;

	private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
	private JABSCheckBox cbAllBusinessUnits;
	private JLabel lblFromRoute;
	private JLabel lblToRoute;
	private RouteComboBox cmbFromRoute;
	private RouteComboBox cmbToRoute;
	private JABSCheckBox cbAllRoutes;
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	private JLabel lblFromSurveyType;
	private JLabel lblToSurveyType;
	private SurveyTypeComboBox cmbFromSurveyType;
	private SurveyTypeComboBox cmbToSurveyType;
	private JABSCheckBox cbAllSurveyTypes;
	private JLabel lblFromNextSurveyDate;
	private JLabel lblToNextSurveyDate;
	private JABSDateField dfFromNextSurveyDate;
	private JABSDateField dfToNextSurveyDate;
	private JABSRedisplayDate rdFromNextSurveyDate;
	private JABSRedisplayDate rdToNextSurveyDate;
	private JLabel lblFromFreq;
	private JLabel lblToFreq;
	private JABSSpinField sfFromFreq;
	private JABSSpinField sfToFreq;
	private JABSCheckBox cbAllFreqs;
	private JLabel lblFromEmployee;
	private JLabel lblToEmployee;
	private EmployeeComboBox cmbFromEmployee;
	private EmployeeComboBox cmbToEmployee;
	private JABSCheckBox cbAllEmployees;
	private JABSCheckBox cbPrintComments;
	private JABSCheckBox cbPreview;

	/**
	 * Read only by setCustomerSelectionEnabled, which puts these into the customer search fields
	 * when the customer range is switched on.
	 */
	Customer minCustomer;
	Customer maxCustomer;

	/**
	 * Used both to build the report engine in the worker thread and to look up this workstation's
	 * saved print configuration in fillDefaults.
	 */
	private static final String reportName = "PrintSurveyForm.rpt";

	/**
	 * setTitle reads res, which is assigned only in initializeMainPanel, so the title lookup needs
	 * that method to have run before this line.
	 */
	public ReportPrintSurveyForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("titlePrintSurveyReport"));
	}

	/**
	 * Sets the starting state once all fields exist. Every list is loaded for the current plant,
	 * and both dates are set to today. Business units, routes, customers, survey types and
	 * employees start on "All" with their fields disabled. Frequency is the one range left
	 * editable.
	 */
	private void fillDefaults() {
		// Both business unit lists are loaded from the same plant ID, so "from" and "to" offer the
		// same entries.
		cmbFromBusinessUnit.refresh(ABSSettings
				.getCurrentBusinessUnit().getPlant().getID());
		cmbToBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit()
				.getPlant().getID());
		
		cmbFromRoute.refresh(ABSSettings.getCurrentBusinessUnit()
				.getPlant().getID());
		cmbToRoute.refresh(ABSSettings.getCurrentBusinessUnit()
				.getPlant().getID());
		
		cmbFromEmployee.refresh(ABSSettings.getCurrentBusinessUnit()
				.getPlant());
		cmbToEmployee.refresh(ABSSettings.getCurrentBusinessUnit()
				.getPlant());

		// Today's time taken as java.sql.Date, the type the date fields and the report date
		// parameters use.
		Calendar cal = Calendar.getInstance();
		java.sql.Date d2 = new java.sql.Date(cal.getTime().getTime());
		cal.setTime(d2);

		dfFromNextSurveyDate.setDate(d2);
		dfToNextSurveyDate.setDate(d2);

		// All business units
		cbAllBusinessUnits.setSelected(true);
		// disable fields
		setBusinessUnitSelectionEnabled(false);

		// All routes
		cbAllRoutes.setSelected(true);
		
		// disable route fields
		setRouteSelectionEnabled(false);

		// All customers
		cbAllCustomers.setSelected(true);

		// Disable customerSearch Field
		setCustomerSelectionEnabled(false);

		// All survey types
		cbAllSurveyTypes.setSelected(true);

		// Disable Survey Type Fields
		setSurveyTypeSelectionEnabled(false);

		// All employees.
		cbAllEmployees.setSelected(true);

		// Disabled employees fields
		setEmployeeSelectionEnabled(false);

		// Frequency range defaults to 1 - 1
		sfFromFreq.setIntValue(1);
		// Unlike the other sections, frequency starts on a fixed 1 to 1 range with "All" unticked.
		// The report therefore covers only frequency 1 until the user changes it.
		sfToFreq.setIntValue(1);
		cbAllFreqs.setSelected(false);

		// Print comments
		cbPrintComments.setSelected(true);

		// preview
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance()
				.hasPrintConfiguration("ReportPrintSurvey", reportName,
						ABSSettings.getWorkstationSettings());
		// The saved print configuration decides whether preview starts ticked. With no
		// configuration for this report and workstation, preview defaults to on.
		cbPreview.setSelected((fpc != null ? fpc.isPreview() : true));
	}

	/**
	 * Resets both spin fields to 1 whether the range is switched on or off. Ticking and unticking
	 * "All" therefore always returns the range to 1 to 1.
	 */
	private void setFreqSelectionEnabled(boolean enabled) {
		sfFromFreq.setIntValue(1);
		sfToFreq.setIntValue(1);

		sfFromFreq.setEnabled(enabled);
		sfToFreq.setEnabled(enabled);
	}

	/**
	 * On enable, selects the first and last list entries, so the range starts out covering the
	 * whole list. On disable, the fields are cleared, because actionOk ignores them while "All" is
	 * ticked.
	 */
	private void setSurveyTypeSelectionEnabled(boolean enabled) {
		cmbFromSurveyType.setEnabled(enabled);
		cmbToSurveyType.setEnabled(enabled);

		if (!enabled) {
			cmbFromSurveyType.clearField();
			cmbToSurveyType.clearField();
		}

		if (enabled) {
			cmbFromSurveyType.setSelectedIndex(0);
			cmbToSurveyType.setSelectedIndex(cmbToSurveyType.getModel()
					.getSize() - 1);
		}
	}

	/**
	 * Works like the survey type helper: clear on disable, and select the first and last employee
	 * on enable, so the whole list is covered.
	 */
	private void setEmployeeSelectionEnabled(boolean enabled) {
		cmbFromEmployee.setEnabled(enabled);
		cmbToEmployee.setEnabled(enabled);

		if (!enabled) {
			cmbFromEmployee.clearField();
			cmbToEmployee.clearField();
		}

		if (enabled) {
			cmbFromEmployee.setSelectedIndex(0);
			cmbToEmployee.setSelectedIndex(cmbToEmployee.getModel().getSize() - 1);
		}
	}

	private void setDateSelectionEnabled(boolean enabled) {
		if (!enabled) {
			dfFromNextSurveyDate.clearField();

			dfToNextSurveyDate.clearField();
		}
		dfFromNextSurveyDate.setEnabled(enabled);

		dfToNextSurveyDate.setEnabled(enabled);
	}

	/**
	 * Runs whenever either business unit selection changes. It resets customers to "All", because
	 * a customer already picked may not belong to the new business unit. It then narrows or widens
	 * what the customer search fields can find.
	 */
	private void checkBUSelection() {
		cbAllCustomers.setSelected(true);

		// The disable step runs only if the fields are currently enabled; when "All" was already
		// ticked they are already cleared and disabled.
		if (srfFromCustomer.isEnabled()) {
			setCustomerSelectionEnabled(false);
		}

		// The customer search is filtered to one business unit only when both ends name the same
		// unit. For a real range, such as unit A to unit C, the filter is removed and customers of
		// every unit can be found.
		if (cmbFromBusinessUnit.getSelectedItem() != null
				&& cmbToBusinessUnit.getSelectedItem() != null
				&& cmbToBusinessUnit.getSelectedItem().equals(
						cmbFromBusinessUnit.getSelectedItem())) {
			long buID = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem())
					.getID();
			SelectionCriteria sc = new SelectionCriteria();
			// The condition ties the customer's business unit ID column to the single selected
			// unit; the two numeric arguments are passed through as they stand.
			sc.addCondition("DPbusinessunit_id", 1,
					Long.valueOf(buID), 9);
			srfFromCustomer.setAdditionalSelectionCriteria(sc);
			srfToCustomer.setAdditionalSelectionCriteria(sc);
		} else {
			srfFromCustomer.setAdditionalSelectionCriteria(null);
			srfToCustomer.setAdditionalSelectionCriteria(null);
		}
	}

	/**
	 * Unlike the other helpers, this always selects the first and last business unit at the end,
	 * even when disabling. With "All" ticked, the disabled combos therefore still hold the full
	 * range, and actionOk, which reads them without checking cbAllBusinessUnits, gets the first
	 * and last codes.
	 */
	private void setBusinessUnitSelectionEnabled(boolean enabled) {
		if (!enabled) {
			// Clearing before the index calls below means the disabled state always ends on the
			// full first-to-last range, whatever was picked before.
			cmbFromBusinessUnit.setSelectedItem(null);
			cmbFromBusinessUnit.clearField();
			cmbToBusinessUnit.setSelectedItem(null);
			cmbToBusinessUnit.clearField();
		}
		cmbFromBusinessUnit.setEnabled(enabled);
		cmbToBusinessUnit.setEnabled(enabled);

		cmbFromBusinessUnit.setSelectedIndex(0);
		cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
	}

	/**
	 * Clear on disable, full first-to-last range on enable. While disabled, actionOk skips these
	 * fields and uses its own wide route range.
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
			cmbToRoute.setSelectedIndex(cmbToRoute.getModel()
					.getSize() - 1);
		}
	}

	/**
	 * Fields are cleared before being disabled, so no old customer stays visible while "All" is
	 * ticked. On enable they are filled from minCustomer and maxCustomer.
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
	 * Creates every component, then places them on the grid. fillDefaults runs last because it
	 * needs every field built first.
	 */
	@Override
	public void initializeMainPanel() throws Exception {

		// Must come first: every setText below and all later messages read from this bundle.
		res = ABSResourceBundle.getBundle("ReportPrintSurveyForm"
				+ "_Res");
		// Section labels
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res
				.getString("lblCustomerSelection_Text"));

		// //////////////////////
		// FROM BUSINESSUNIT
		//
		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));

		cmbFromBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromBusinessUnit.setNotNull(true);

		// Both business unit combos call checkBUSelection, so changing either end resets the
		// customer range and updates the customer search filter.
		cmbFromBusinessUnit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkBUSelection();
			}
		});

		// //////////////////////
		// TO BUSINESSUNIT
		//
		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("lblTo"));

		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToBusinessUnit.setNotNull(true);

		cmbToBusinessUnit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkBUSelection();
			}
		});
		linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);

		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("lblAll"));

		// A ticked box means "all", so the fields are enabled only when it is unticked; the same
		// inverted call is used by every "All" box below.
		cbAllBusinessUnits.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits
						.isSelected());
			}
		});

		// //////////////////////
		// FROM ROUTE
		//
		lblFromRoute = new JLabel();
		lblFromRoute.setText(res.getString("lblFromRoute_Text"));

		// Both route combos are built through the factory with the same argument, so they list the
		// same routes.
		cmbFromRoute = RouteComboBox.createComboBox(true);
		cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromRoute.setNotNull(true);

		// //////////////////////
		// TO ROUTE
		//
		lblToRoute = new JLabel();
		lblToRoute.setText(res.getString("lblTo"));

		cmbToRoute = RouteComboBox.createComboBox(true);
		cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToRoute.setNotNull(true);

		linkFromToField(cmbFromRoute, cmbToRoute);

		cbAllRoutes = new JABSCheckBox();
		cbAllRoutes.setText(res.getString("lblAll"));

		cbAllRoutes.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setRouteSelectionEnabled(!cbAllRoutes
						.isSelected());
			}
		});

		// //////////////////////
		// FROM CUSTOMER
		//
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		// Turned off on both ends so customers can be found whatever their active state.
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// //////////////////////
		// TO CUSTOMER
		//
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo"));

		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setFilterForActive(false);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(srfFromCustomer, srfToCustomer);

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));

		cbAllCustomers.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});

		// //////////////////////
		// SURVEY SELECTION
		//
		lblSurveySelection = new JABSFaddingLabel();
		lblSurveySelection.setText(res.getString("lblSurveySelection_Text"));

		// //////////////////////
		// FROM SURVEY TYPE
		//
		lblFromSurveyType = new JLabel();
		lblFromSurveyType.setText(res.getString("lblFromSurveyType_Text"));

		cmbFromSurveyType = SurveyTypeComboBox.createComboBox();
		cmbFromSurveyType.setNotNull(true);
		cmbFromSurveyType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// //////////////////////
		// TO SURVEY TYPE
		lblToSurveyType = new JLabel();
		lblToSurveyType.setText(res.getString("lblTo"));

		cmbToSurveyType = SurveyTypeComboBox.createComboBox();
		cmbToSurveyType.setNotNull(true);
		cmbToSurveyType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		cbAllSurveyTypes = new JABSCheckBox();
		cbAllSurveyTypes.setText(res.getString("lblAll"));

		cbAllSurveyTypes.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSurveyTypeSelectionEnabled(!cbAllSurveyTypes
						.isSelected());
			}
		});

		// Linked after the "All" listener, unlike the other pairs; the order has no effect on the
		// listener.
		linkFromToField(cmbFromSurveyType, cmbToSurveyType);

		// //////////////////////
		// FROM NEXTSURVEYDATE
		//
		lblFromNextSurveyDate = new JLabel();
		lblFromNextSurveyDate.setText(res.getString("lblFromNextSurveyDate_Text"));

		// The date range has no "All" option, and actionOk always requires both dates.
		dfFromNextSurveyDate = new JABSDateField();
		dfFromNextSurveyDate.setNotNull(true);

		// A redisplay label bound to its date field and shown beside it; only the date fields
		// themselves are placed on the grid below.
		rdFromNextSurveyDate = new JABSRedisplayDate();
		rdFromNextSurveyDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdFromNextSurveyDate.setRedisplayFor(dfFromNextSurveyDate);

		// //////////////////////
		// TO NEXTSURVEYDATE
		//
		lblToNextSurveyDate = new JLabel();
		lblToNextSurveyDate.setText(res.getString("lblTo"));

		dfToNextSurveyDate = new JABSDateField();
		dfToNextSurveyDate.setNotNull(true);

		rdToNextSurveyDate = new JABSRedisplayDate();
		rdToNextSurveyDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdToNextSurveyDate.setRedisplayFor(dfToNextSurveyDate);

		// //////////////////////////////////////////////////////////
		// MIN.FREQ.
		//
		lblFromFreq = new JLabel();
		lblFromFreq.setText(res.getString("lblFromFreq_Text"));

		sfFromFreq = new JABSSpinField();
		// The spinner is limited to 1 to 999. The "All" branch in actionOk sends the same bounds,
		// so ticking "All" equals picking 1 to 999.
		sfFromFreq.setMinMaxValues(1, 999);
		sfFromFreq.setNotNull(true);

		// //////////////////////
		// MAX.FREQ.
		//
		lblToFreq = new JLabel();
		lblToFreq.setText(res.getString("lblTo"));

		sfToFreq = new JABSSpinField();
		sfToFreq.setMinMaxValues(1, 999);
		sfToFreq.setNotNull(true);

		// //////////////////////
		// ALL FREQUENCIES?
		//
		cbAllFreqs = new JABSCheckBox();
		cbAllFreqs.setText(res.getString("lblAll"));

		cbAllFreqs.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFreqSelectionEnabled(!cbAllFreqs.isSelected());
			}
		});

		// //////////////////////
		// FROM EMPLOYEE
		//
		lblFromEmployee = new JLabel();
		lblFromEmployee.setText(res.getString("lblFromEmployee_Text"));

		cmbFromEmployee = EmployeeComboBox.createComboBox();
		cmbFromEmployee.setNotNull(true);
		cmbFromEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// //////////////////////
		// TO Employee
		//
		lblToEmployee = new JLabel();
		lblToEmployee.setText(res.getString("lblTo"));

		cmbToEmployee = EmployeeComboBox.createComboBox();
		cmbToEmployee.setNotNull(true);
		cmbToEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromEmployee, cmbToEmployee);

		// //////////////////////
		// ALL EMPLOYEES?
		//
		cbAllEmployees = new JABSCheckBox();
		cbAllEmployees.setText(res.getString("lblAll"));

		cbAllEmployees.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setEmployeeSelectionEnabled(!cbAllEmployees.isSelected());
			}
		});

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res
				.getString("lblMiscellaneousSelection_Text"));

		cbPrintComments = new JABSCheckBox();
		cbPrintComments.setText(res.getString("cbPrintComments_Text"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		// The first argument grows by one for each line of the dialog. The three fading labels
		// split it into customer lines (2 to 4), survey lines (6 to 9) and the two miscellaneous
		// check boxes (11 and 12).
		mainPanel = new ABSGridBagPanel();

		mainPanel.addFilledComponent(lblCustomerSelection, 1, 1, 9, 1,
				2);

		mainPanel.addComponent(lblFromBusinessUnit, 2, 1);
		mainPanel.addComponent(cmbFromBusinessUnit, 2, 2, 3, 1);
		mainPanel.addComponent(lblToBusinessUnit, 2, 5);
		mainPanel.addComponent(cmbToBusinessUnit, 2, 6, 3, 1);
		mainPanel.addComponent(cbAllBusinessUnits, 2, 9, 1, 1);

		mainPanel.addComponent(lblFromRoute, 3, 1);
		mainPanel.addComponent(cmbFromRoute, 3, 2, 3, 1);
		mainPanel.addComponent(lblToRoute, 3, 5);
		mainPanel.addComponent(cmbToRoute, 3, 6, 3, 1);
		mainPanel.addComponent(cbAllRoutes, 3, 9, 1, 1);

		mainPanel.addComponent(lblFromCustomer, 4, 1);
		mainPanel.addComponent(srfFromCustomer, 4, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 4, 5);
		mainPanel.addComponent(srfToCustomer, 4, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, 4, 9, 1, 1);

		mainPanel.addFilledComponent(lblSurveySelection, 5, 1, 9, 1,
				2);

		mainPanel.addComponent(lblFromSurveyType, 6, 1);
		mainPanel.addComponent(cmbFromSurveyType, 6, 2, 3, 1);
		mainPanel.addComponent(lblToSurveyType, 6, 5);
		mainPanel.addComponent(cmbToSurveyType, 6, 6, 3, 1);
		mainPanel.addComponent(cbAllSurveyTypes, 6, 9, 1, 1);

		mainPanel.addComponent(lblFromNextSurveyDate, 7, 1);
		mainPanel.addComponent(dfFromNextSurveyDate, 7, 2, 1, 1);
		mainPanel.addComponent(lblToNextSurveyDate, 7, 5);
		mainPanel.addComponent(dfToNextSurveyDate, 7, 6, 1, 1);

		mainPanel.addComponent(lblFromFreq, 8, 1);
		mainPanel.addComponent(sfFromFreq, 8, 2, 1, 1);
		mainPanel.addComponent(lblToFreq, 8, 5);
		mainPanel.addComponent(sfToFreq, 8, 6, 1, 1);
		mainPanel.addComponent(cbAllFreqs, 8, 9, 1, 1);

		mainPanel.addComponent(lblFromEmployee, 9, 1);
		mainPanel.addComponent(cmbFromEmployee, 9, 2, 3, 1);
		mainPanel.addComponent(lblToEmployee, 9, 5);
		mainPanel.addComponent(cmbToEmployee, 9, 6, 3, 1);
		mainPanel.addComponent(cbAllEmployees, 9, 9, 1, 1);

		mainPanel.addFilledComponent(lblMiscellaneousSelection, 10, 1, 9, 1,
				2);

		mainPanel.addComponent(cbPrintComments, 11, 6, 2, 1);

		mainPanel.addComponent(cbPreview, 12, 6, 2, 1);

		// Called only after mainPanel is filled, so the enable and disable helpers act on fields
		// that are already built and placed.
		fillDefaults();
	}

	/**
	 * Checks each range in a fixed order: business unit, route, customer, survey type, date,
	 * frequency, employee. The first failure shows its message and returns false without starting
	 * the report. When every check passes, the values are handed to MyThread, and true is returned
	 * as soon as the thread starts, not when printing ends.
	 */
	@Override
	public boolean actionOk() {
		// ///////////////////////////////////////////////////////////
		// minBUCode
		//
		String minBUCode;
		// Business units have no "All" branch here. With "All" ticked, the disabled combos still
		// hold the first and last unit, so these checks still pass for a non-empty list.
		if (cmbFromBusinessUnit.getSelectedItem() == null) {
			JOptionPane
					.showMessageDialog(this,
							res.getString("msgMinimum_BusinessUnit"), res
									.getString("msgError"),
							JOptionPane.ERROR_MESSAGE);
			return false;
		} else
			minBUCode = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem())
					.getCode();

		// ///////////////////////////////////////////////////////////
		// maxBUCode
		//
		String maxBUCode;
		if (cmbToBusinessUnit.getSelectedItem() == null) {
			JOptionPane
					.showMessageDialog(this,
							res.getString("msgMaximum_BusinessUnit"), res
									.getString("msgError"),
							JOptionPane.ERROR_MESSAGE);
			return false;
		} else
			maxBUCode = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem())
					.getCode();

		// Units are ordered by comparing code strings, not numbers: "10" sorts before "9". So a
		// range from unit "9" to unit "10" is rejected.
		if (minBUCode.compareTo(maxBUCode) > 0) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgMaximum_BusinessUnit1"), res
							.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// ///////////////////////////////////////////////////////////
		// minRoute
		//
		long minRoute;
		long maxRoute;
		// With "All" unticked, both ends must be picked and the minimum must not exceed the
		// maximum. Routes compare by route number.
		if (!cbAllRoutes.isSelected()) {
			if (cmbFromRoute.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinimum_Route"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				minRoute = ((Route) cmbFromRoute
						.getSelectedItem()).getRouteNumber();

			// ///////////////////////////////////////////////////////////
			// maxRoute
			//
			if (cmbToRoute.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_Route"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				maxRoute = ((Route) cmbToRoute
						.getSelectedItem()).getRouteNumber();

			if (maxRoute < minRoute) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_Route1"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// Stands for every route: 0 to 999999 brackets any route number within six digits.
			minRoute = 0;
			maxRoute = 999999;
		}

		// ///////////////////////////////////////////////////////////
		// minCustomerNo
		//
		long minCustomerNo;
		long maxCustomerNo;

		// Customers are compared by customer number; for example, 1200 to 1100 is rejected with
		// msgMaximum_customer1.
		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinimum_customer"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				minCustomerNo = srfFromCustomer.getSelectedCustomer()
						.getNumber();

			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_customer"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				maxCustomerNo = srfToCustomer.getSelectedCustomer()
						.getNumber();

			if (maxCustomerNo < minCustomerNo) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_customer1"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// Customer numbers get a wider upper bound than routes and employees: nine digits
			// instead of six.
			minCustomerNo = 0;
			maxCustomerNo = 999999999;
		}

		// ///////////////////////////////////////////////////////////
		// minSurveyType
		//
		String minSurveyType;
		String maxSurveyType;
		// Survey types are ordered by their code strings, the same way as business units.
		if (!cbAllSurveyTypes.isSelected()) {
			if (cmbFromSurveyType.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinimum_SurveyType"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				minSurveyType = ((SurveyType) cmbFromSurveyType
						.getSelectedItem()).getCode();

			// ///////////////////////////////////////////////////////////
			// maxSurveyType
			//
			if (cmbToSurveyType.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_SurveyType"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				maxSurveyType = ((SurveyType) cmbToSurveyType
						.getSelectedItem()).getCode();

			if (minSurveyType.compareTo(maxSurveyType) > 0) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_SurveyType1"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// A single space sorts below any digit or letter under String.compareTo, and "zzzzzz"
			// sorts above codes made of digits and capital letters. For example, code "A1" falls
			// inside this range.
			minSurveyType = " ";
			maxSurveyType = "zzzzzz";
		}
		// ///////////////////////////////////////////////////////////
		// minDate
		//
		java.sql.Date minDate;
		java.sql.Date maxDate;

		// Dates are always checked, whatever the other "All" boxes say. A missing date stops the
		// dialog, and so does a start date after the end date.
		if (dfFromNextSurveyDate.getDate() == null) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgMinimum_date"), res
							.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		minDate = dfFromNextSurveyDate.getSQLDate();

		// ///////////////////////////////////////////////////////////
		// maxDate
		//
		if (dfToNextSurveyDate.getDate() == null) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgMaximum_date"), res
							.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		maxDate = dfToNextSurveyDate.getSQLDate();

		if (minDate.compareTo(maxDate) > 0) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgMinimum_date1"), res
							.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// ///////////////////////////////////////////////////////////
		// minFreq
		//
		int minFreq;
		int maxFreq;

		// The check lets values 0 through 999 through. A value outside that range clears the field
		// before the message, so the user starts that end again.
		if (!cbAllFreqs.isSelected()) {
			if (sfFromFreq.getIntValue() < 0
					|| sfFromFreq.getIntValue() > 999) {
				sfFromFreq.clearField();
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinimum_freq"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				minFreq = sfFromFreq.getIntValue();

			// ///////////////////////////////////////////////////////////
			// maxFreq
			//
			if (sfToFreq.getIntValue() < 0
					|| sfToFreq.getIntValue() > 999) {
				sfToFreq.clearField();
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_freq"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				maxFreq = sfToFreq.getIntValue();

			// Equal ends are allowed: the default 1 to 1 passes and selects only frequency 1.
			if (maxFreq < minFreq) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_freq1"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// Same bounds as the spinner limits, so "All" reads as 1 to 999.
			minFreq = 1;
			maxFreq = 999;
		}
		// ///////////////////////////////////////////////////////////
		// minEmployee
		//
		long minEmployee;
		long maxEmployee;
		if (!cbAllEmployees.isSelected()) {
			if (cmbFromEmployee.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinEmployee"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				minEmployee = ((Employee) cmbFromEmployee.getSelectedItem())
						.getEmployeeNumber();

			// ///////////////////////////////////////////////////////////
			// maxEmployee
			//
			if (cmbToEmployee.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxEmployee"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				maxEmployee = ((Employee) cmbToEmployee.getSelectedItem())
						.getEmployeeNumber();

			// Employees are compared by employee number, not by the order the combo lists them in.
			if (minEmployee > maxEmployee) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxEmployee1"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minEmployee = 0;
			maxEmployee = 999999;
		}
		// ///////////////////////////////////////////////////////////
		// printComments
		//
		boolean printComments = cbPrintComments.isSelected();
		// ///////////////////////////////////////////////////////////
		// preview
		//
		boolean preview = cbPreview.isSelected();

		// ///////////////////////////////////////////////////////////
		// language
		//
		Language language = null;
		// Uses the user's current language when it translates descriptions; otherwise it falls
		// back to the language of the current business unit's plant.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant()
					.getLanguage();

		// Reloads the language by ID from the customer manager. If that fails, the handler runs
		// and the object chosen above is kept, so a code is still read below.
		try {
			language = (Language) ProxyAppServer.getInstance()
					.getCustomerMgr().genericLoad(language.getID(),
							Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		String languageCode = language.getCode();

		// All validated values are passed by value. The thread never reads the Swing fields, which
		// may change or be closed once this method returns.
		try {
			new MyThread(minBUCode, maxBUCode, minRoute, maxRoute,
					minCustomerNo, maxCustomerNo, minSurveyType, maxSurveyType,
					minDate, maxDate, minFreq, maxFreq, minEmployee,
					maxEmployee, printComments, preview, languageCode).start();
			// True is returned once the thread is started; errors during printing are handled
			// inside the thread and cannot change this result.
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}

	}

	/**
	 * Runs the report off the calling thread with a fixed copy of the chosen ranges and options.
	 */
	private class MyThread extends Thread {
		String minBUCode;
		String maxBUCode;

		long minRoute;
		long maxRoute;

		long minCustomerNo;
		long maxCustomerNo;

		String minSurveyType;
		String maxSurveyType;

		java.sql.Date minDate;
		java.sql.Date maxDate;

		int minFreq;
		int maxFreq;

		long minEmployee;
		long maxEmployee;

		boolean printComments;
		boolean preview;
		String languageCode;

		/**
		 * Only stores its arguments. The RemoteException it declares is what actionOk's catch
		 * around construction and start handles.
		 */
		MyThread(String minBUCode, String maxBUCode, long minRoute,
				long maxRoute, long minCustomerNo, long maxCustomerNo,
				String minSurveyType, String maxSurveyType,
				java.sql.Date minDate, java.sql.Date maxDate, int minFreq,
				int maxFreq, long minEmployee, long maxEmployee,
				boolean printComments, boolean preview, String languageCode)
				throws RemoteException {

			// As a daemon thread it does not keep the application alive if the application exits
			// while a report is being produced.
			setDaemon(true);

			this.minBUCode = minBUCode;
			this.maxBUCode = maxBUCode;

			this.minRoute = minRoute;
			this.maxRoute = maxRoute;

			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;

			this.minSurveyType = minSurveyType;
			this.maxSurveyType = maxSurveyType;

			this.minDate = minDate;
			this.maxDate = maxDate;

			this.minFreq = minFreq;
			this.maxFreq = maxFreq;

			this.minEmployee = minEmployee;
			this.maxEmployee = maxEmployee;

			this.printComments = printComments;
			this.preview = preview;
			this.languageCode = languageCode;
		}

		/**
		 * Fills every report parameter as a string, registers the route range with the application
		 * server, adds the returned run ID, and then prints or previews. Any exception from the
		 * engine, the server or printing goes to the exception handler and ends the thread.
		 */
		@Override
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				// String.valueOf on a null code would give the text "null" rather than failing;
				// the business unit codes come from combos actionOk already checked.
				ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}",String.valueOf(minBUCode));
				ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}",String.valueOf(maxBUCode));
				
				ren.setParameter("{?PARAM_MIN_ROUTE}",String.valueOf(minRoute));
				ren.setParameter("{?PARAM_MAX_ROUTE}",String.valueOf(maxRoute));
				
				ren.setParameter("{?PARAM_MIN_CUSTOMER}",String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}",String.valueOf(maxCustomerNo));
				
				ren.setParameter("{?PARAM_MIN_SURVEYTYPE}",String.valueOf(minSurveyType));
				ren.setParameter("{?PARAM_MAX_SURVEYTYPE}",String.valueOf(maxSurveyType));
				
				// java.sql.Date turns into text as yyyy-mm-dd, for example 2020-03-15 style
				// values.
				ren.setParameter("{?PARAM_MIN_SURVEY_DATE}",String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_SURVEY_DATE}",String.valueOf(maxDate));
				
				// These two parameter keys are written as they stand and are passed to the engine
				// exactly as here.
				ren.setParameter("{?PARMA_MIN_SURVEYFREQUENCY}",String.valueOf(minFreq));
				ren.setParameter("{?PARMA_MAX_SURVEYFREQUENCY}",String.valueOf(maxFreq));
				
				ren.setParameter("{?PARAM_MIN_EMPLOYEE}",String.valueOf(minEmployee));
				ren.setParameter("{?PARAM_MAX_EMPLOYEE}",String.valueOf(maxEmployee));
				
				// Sent as the text "true" or "false".
				ren.setParameter("{?PARAM_SHOW_COMMENT}",String.valueOf(printComments));
				ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
				// The plant name is read from the current settings when the thread runs, not fixed
				// when OK was pressed.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings
						.getCurrentBusinessUnit().getPlant().getName());
				
				// Holds a single ReportParam with the route range as its two number values. The
				// server stores it and returns an ID that the report receives as
				// PARAM_REPORT_RUN_ID.
				ArrayList parameters = new ArrayList();
				ReportParam rp;

				rp = new ReportParam();
				rp.setNumber1Value(minRoute);
				rp.setNumber2Value(maxRoute);
				parameters.add(rp);
				long reportRunID = ProxyAppServer.getInstance()
						.getApplicationAccessMgr().createReportParams(
								parameters);
				ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));

				// The preview choice made in the dialog picks between printing directly and
				// opening a preview.
				if (!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}

}
