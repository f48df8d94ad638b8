/*
 * Builds a report dialog that collects a date range, customer, department and container-type
 * ranges and some print options, then prints or previews a delivered-containers report.
 * initializeMainPanel creates and lays out every widget and ends with fillDefaults; the "All"
 * checkboxes call the set...SelectionEnabled helpers to clear or fill their range fields.
 * Department choice is tied to customer choice: checkCustomerSelection enables the department
 * "All" checkbox only when the from and to customer are equal. actionOk checks the ranges in a
 * fixed order and turns each "All" into a wide numeric or text range. It then hands everything to
 * a daemon MyThread, which sets named report parameters and prints or previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.ContainerType;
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
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Module		: Delivery / Customer Reports<br>
 * Description	: Reports the delivered containers for a given period<br>
 */
public class ReportDeliveredContainersForm extends ABSReportFormSelectionDialog {

	private static final long serialVersionUID = 1L;

	// Internationalization Resource Bundle
	private transient ABSResourceBundle res;

	// Form's Components.
	// label widgets
	JABSFaddingLabel lblMiscellaneousSelection;

	// entry widgets
	private JLabel lblFromDate;
	private JABSDateField dfFromDate;

	private JLabel lblToDate;
	private JABSDateField dfToDate;

	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;

	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfToCustomer;

	/**
	 * When ticked, the customer fields are cleared and disabled, and actionOk sends the range 0 to
	 * 999999999999 instead of the chosen customer numbers.
	 */
	private JABSCheckBox cbAllCustomers;

	private JLabel lblFromDepartment;
	private DepartmentComboBox cmbFromDepartment;

	private JLabel lblToDepartment;
	private DepartmentComboBox cmbToDepartment;

	/**
	 * Can only be enabled while both customer fields hold the same customer, because the
	 * department lists are loaded for a single customer ID.
	 */
	private JABSCheckBox cbAllDepartments;

	private JLabel lblFromContainertype;
	private JLabel lblToContainertype;

	private ContainerTypeComboBox cmbFromContainertype;
	private ContainerTypeComboBox cmbToContainertype;

	private JABSCheckBox cbAllContainertypes;

	private JLabel lblShowLevel;
	/**
	 * Holds values 0, 1 or 2 as defined in ShowLevelsRBBtnGroup; fillDefaults selects 2, and the
	 * value is passed to the report unchanged as PARAM_SHOWLEVEL.
	 */
	private ABSRBBtnGroup btnGroupShowLevel;

	private JABSCheckBox cbPagePerCustomer;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;

	/**
	 * Name of the report file.
	 */
	static private final String reportName = "DeliveredContainers.rpt";

	// Default values.
	Customer minCustomer;
	/**
	 * Together with minCustomer, these are the default customer bounds. When both are set and the
	 * user's range matches their numbers exactly, actionOk sends the full open customer range
	 * instead.
	 */
	Customer maxCustomer;
	
	/**
	 * Set once in initializeMainPanel and used there to pick which business-unit filter the
	 * customer search fields get; it falls back to false if the module lookup throws.
	 */
	private boolean hasInternalCalc;

	/**
	 * Constructs the ReportDeliveredContainersForm.
	 * 
	 * @param owner
	 * @throws Exception
	 */
	public ReportDeliveredContainersForm(Frame owner) throws Exception {
		// New ReportForm
		super(owner);
		// Reads res, so it relies on initializeMainPanel, the only method that assigns res, having
		// already run by this point.
		this.setTitle(res.getString("Delivered_Containers"));
	}

	/**
	 * Enables/disables the customer entry widgets in the dialog.
	 * 
	 * @param enabled
	 *            <code>true</code> if the entry widgets are enabled
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		// Disabling customer selection clears both fields and forces departments to "All" and
		// locked, since a department range only makes sense for a single customer.
		if (!enabled) {
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		if (enabled) {
			// Re-enabling restores the default bounds, then lets checkCustomerSelection decide
			// whether the department checkbox may be unlocked.
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			checkCustomerSelection();
		}
	}

	/**
	 * Enables/disables the department entry widgets in the dialog.
	 * 
	 * @param enabled
	 *            <code>true</code> is the entry widgets are enabled
	 */
	private void setDepartmentSelectionEnabled(boolean enabled) {
		// The combos are emptied before being disabled, so actionOk never reads a stale department
		// while "All" is ticked.
		if (!enabled) {
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
		}
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		if (enabled) {
			// Both combos are loaded from the from-customer's ID. This is only reached after the
			// department checkbox was enabled for equal customers, so that ID also stands for the
			// to-customer. getSelectedCustomer must not be null here.
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer()
					.getID(), false, true);
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer()
					.getID(), false, true);
			// Uses the from-combo's size for the to-combo's last index; both were just refreshed
			// with the same customer ID, so the lists match and the default range spans first to
			// last department.
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel()
					.getSize() - 1);
		}
	}

	/**
	 * Enables/disables the containertype entry widgets in the dialog.
	 * 
	 * @param enabled
	 *            <code>true</code> is the entry widgets arre enabled
	 */
	private void setContainertypeSelectionEnabled(boolean enabled) {
		// Enabling reloads both lists and preselects the whole span, first entry in the from-combo
		// and last entry in the to-combo.
		if (enabled) {
			cmbFromContainertype.setEnabled(true);
			cmbToContainertype.setEnabled(true);
			cmbFromContainertype.refresh();
			cmbFromContainertype.setSelectedIndex(0);
			cmbToContainertype.refresh();
			cmbToContainertype.setSelectedIndex(cmbToContainertype.getModel()
					.getSize() - 1);
		} else {
			// Cleared before disabling so the container-type range is empty while "All" is ticked.
			cmbFromContainertype.clearField();
			cmbToContainertype.clearField();

			cmbFromContainertype.setEnabled(false);
			cmbToContainertype.setEnabled(false);
		}
	}

	/**
	 * Sets the default values for the various components in the dialog.
	 */
	private void fillDefaults() {
		// Fill default values for customer fields.
		try {
			// Guarded separately so a failure here is reported and the remaining defaults are
			// still applied.
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		cbAllCustomers.setSelected(true);
		// With "All" ticked, this then clears and disables the customer fields and locks
		// departments.
		setCustomerSelectionEnabled(false);
		// Fill default values for department fields.
		cbAllDepartments.setSelected(true);
		// Departments can be unlocked by default only when the default bounds are one and the same
		// customer.
		cbAllDepartments.setEnabled((minCustomer != null && maxCustomer != null && minCustomer
				.equals(maxCustomer)));
		setDepartmentSelectionEnabled(false);
		// Fill default values for containertype fields.
		cbAllContainertypes.setSelected(true);
		setContainertypeSelectionEnabled(false);
		// Fill RadioButtonGroup
		btnGroupShowLevel.setSelectedValue(2);
		// Print per customer
		cbPagePerCustomer.setSelected(false);
		// Print with selections
		cbSelections.setSelected(true);
		// Preview
		cbPreview.setSelected(true);
	}

	/**
	 * Builds every widget, wires the "All" checkboxes and customer fields to their handlers,
	 * places everything on the grid and applies defaults.
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		// Create resource-bundle
		res = ABSResourceBundle.getBundle("ReportDeliveredContainersForm_Res");
		// Asks the application server whether the current plant has the INTERNALCALC module; any
		// failure is reported and treated as absent.
		try {
			hasInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"INTERNALCALC");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			hasInternalCalc = false;
		}
		
		// lblFromDate
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("From_Date"));

		// *** dfFromDate ***
		dfFromDate = new JABSDateField();
		// setNotNull marks the fields required; actionOk still checks for null dates itself and
		// shows its own message.
		dfFromDate.setNotNull(true);

		// lblToDate
		lblToDate = new JLabel();
		lblToDate.setText(res.getString("to"));

		// *** dfToDate ***
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);

		// lblFromCustomer
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("From_Customer"));

		// *** srfFromCustomer ***
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Any change in either customer field re-runs checkCustomerSelection, which resets the
		// department section every time.
		srfFromCustomer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});

		// lblToCustomer
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("to"));

		// *** srfToCustomer ***
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setFilterForActive(false);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setNotNull(true);
		srfToCustomer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});
		// Made a link between the from-field and the to-field
		linkFromToField(srfFromCustomer, srfToCustomer);

		// Filter on customer
		long buID = ABSSettings.getCurrentBusinessUnit().getID();
		// With INTERNALCALC, customers linked through the internal business unit are also offered;
		// otherwise only default, processing or invoicing links to the current business unit
		// count.
		if (hasInternalCalc) {
			srfFromCustomer.setFilterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId(buID);
			srfToCustomer.setFilterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId(buID);
		} else {
			srfFromCustomer.setFilterForDefaultOrProcessingOrInvoicingBusinessUnitId(buID);
			srfToCustomer.setFilterForDefaultOrProcessingOrInvoicingBusinessUnitId(buID);
		}
			
		
		// *** cbAllCustomers ***
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("All"));
		// Ticking "All" disables the customer fields; unticking enables them with the default
		// bounds.
		cbAllCustomers.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});

		// lblFromDepartment
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("From_Department"));

		// *** cmbFromDepartment ***
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setNotNull(true);
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// lblToDepartment
		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("to"));

		// *** cmbToDepartment ***
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.setNotNull(true);

		// Linking cmbFromDepartment & cmbToDepartment
		linkFromToField(cmbFromDepartment, cmbToDepartment);

		// *** cbAllDepartments ***
		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("All"));
		// Unticking "All" loads the department lists; this is reachable only while the checkbox is
		// enabled, that is for equal customers.
		cbAllDepartments.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});

		// lblFromContainertype
		lblFromContainertype = new JLabel();
		lblFromContainertype.setText(res.getString("From_Containertype"));

		// *** cmbFromContainertype ***
		cmbFromContainertype = ContainerTypeComboBox.createComboBox();
		cmbFromContainertype.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromContainertype.setNotNull(true);

		// lblToContainertype
		lblToContainertype = new JLabel();
		lblToContainertype.setText(res.getString("to"));

		// *** cmbToContainertype ***
		cmbToContainertype = ContainerTypeComboBox.createComboBox();
		cmbToContainertype.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToContainertype.setNotNull(true);

		// *** cbAllContainertypes ***
		cbAllContainertypes = new JABSCheckBox();
		cbAllContainertypes.setText(res.getString("All"));
		// Toggles the container-type range the same way, without any dependency on the customer
		// choice.
		cbAllContainertypes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setContainertypeSelectionEnabled(!cbAllContainertypes
						.isSelected());
			}
		});

		// lblMiscellaneousSelection
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));

		// lblShowLevel
		lblShowLevel = new JLabel();
		lblShowLevel.setText(res.getString("lblShowLevel"));

		// *** btnGroupShowLevel ***
		btnGroupShowLevel = new ShowLevelsRBBtnGroup().createABSRBBtnGroup();

		// *** cbPagePerCustomer ***
		cbPagePerCustomer = new JABSCheckBox();
		cbPagePerCustomer.setText(res.getString("New_Page_Per_Customer"));

		// *** cbSelections ***
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("Print_Selections"));

		// *** cbPreview ***
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("Preview_Before_Print"));

		// *** mainPanel ***
		mainPanel = new ABSGridBagPanel();
		// Placering af dato
		mainPanel.addComponent(lblFromDate, 1, 1);
		mainPanel.addComponent(dfFromDate, 1, 2, 1, 1);
		mainPanel.addComponent(lblToDate, 1, 5, 1, 1);
		mainPanel.addComponent(dfToDate, 1, 6, 1, 1);

		// Placering af customer
		mainPanel.addComponent(lblFromCustomer, 2, 1);
		mainPanel.addComponent(srfFromCustomer, 2, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 2, 5);
		mainPanel.addComponent(srfToCustomer, 2, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, 2, 9);

		// Placering af department
		mainPanel.addComponent(lblFromDepartment, 3, 1);
		mainPanel.addComponent(cmbFromDepartment, 3, 2, 3, 1);
		mainPanel.addComponent(lblToDepartment, 3, 5);
		mainPanel.addComponent(cmbToDepartment, 3, 6, 3, 1);
		mainPanel.addComponent(cbAllDepartments, 3, 9);

		// Placering af Containertype
		mainPanel.addComponent(lblFromContainertype, 4, 1);
		mainPanel.addComponent(cmbFromContainertype, 4, 2, 3, 1);
		mainPanel.addComponent(lblToContainertype, 4, 5);
		mainPanel.addComponent(cmbToContainertype, 4, 6, 3, 1);
		mainPanel.addComponent(cbAllContainertypes, 4, 9);

		// lblMiscellaneousSelection
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 5, 1, 8, 1, 2);
		// Placering af lblShowLevel
		mainPanel.addComponent(lblShowLevel, 6, 1, 3, 1);
		// Placering af btnGroupShowLevel
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(0), 6, 2, 2, 1);
		// The three radio buttons from ShowLevelsRBBtnGroup are placed one per row, in the order
		// of their option indices 0, 1 and 2.
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(1), 7, 2, 2, 1);
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(2), 8, 2, 2, 1);
		// Placering af checkboksen
		mainPanel.addComponent(cbPagePerCustomer, 6, 6, 3, 1);
		mainPanel.addComponent(cbSelections, 7, 6, 3, 1);
		mainPanel.addComponent(cbPreview, 8, 6, 3, 1);

		// Must run last, because it touches every widget created above and would fail on any that
		// were still null.
		fillDefaults();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see obvatia.forms.ABSReportFormSelectionDialog#actionOk()
	 */
	@Override
	public boolean actionOk() {
		// Validation stops at the first problem, shows a localized error dialog and returns false.
		// On success the report thread is started and true is returned without waiting for the
		// report.
		Date minDate = null;
		Date maxDate = null;
		// mindate
		if (dfFromDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("Minimum_date"),
					res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		minDate = dfFromDate.getSQLDate();

		// maxdate
		if (dfToDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("Maximum_date"),
					res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		maxDate = dfToDate.getSQLDate();

		// Only a start date later than the end date is rejected, so a single-day range with equal
		// dates is allowed.
		if (minDate.compareTo(maxDate) > 0) {
			JOptionPane.showMessageDialog(this,
					res.getString("Maximum_date1"), res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		long minCustomerNo, maxCustomerNo;
		// Customers are compared and sent by number, not by ID.
		if (!cbAllCustomers.isSelected()) {
			// Minimum
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("Minimum_customer"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

			// Maximum
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("Maximum_customer"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

			// Equal numbers pass, giving a single-customer report.
			if (maxCustomerNo < minCustomerNo) {
				JOptionPane.showMessageDialog(this, res
						.getString("Maximum_customer1"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// A range equal to the default bounds is widened. For example, defaults numbered 100
			// and 900 with the user picking 100 to 900 are sent as 0 to 999999999999, so customers
			// outside the default pair are also included.
			if (minCustomer != null && maxCustomer != null
					&& minCustomerNo == minCustomer.getNumber()
					&& maxCustomerNo == maxCustomer.getNumber()) {
				minCustomerNo = 0;
				maxCustomerNo = 999999999999L;
			}
		} else {
			// With "All" ticked, the customer fields are not read at all.
			minCustomerNo = 0;
			maxCustomerNo = 999999999999L;
		}

		long minDepartmentCode, maxDepartmentCode;
		// Departments are compared and sent by their number.
		if (!cbAllDepartments.isSelected()) {
			// Minimum
			if (cmbFromDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("Minimum_Department"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDepartmentCode = ((Department) cmbFromDepartment
					.getSelectedItem()).getNumber();

			// Maximum
			if (cmbToDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("Maximum_Department"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem())
					.getNumber();

			if (maxDepartmentCode < minDepartmentCode) {
				JOptionPane.showMessageDialog(this, res
						.getString("Maximum_Department1"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// Open range used when "All" is ticked or the section is locked.
			minDepartmentCode = 0;
			maxDepartmentCode = 999999;
		}

		String minContainertype, maxContainertype;
		if (!cbAllContainertypes.isSelected()) {
			// Minimum
			if (cmbFromContainertype.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("Minimum_Containertype"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			minContainertype = ((ContainerType) cmbFromContainertype
					.getSelectedItem()).getCode();

			// Maximum
			if (cmbToContainertype.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("Maximum_Containertype"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			maxContainertype = ((ContainerType) cmbToContainertype
					.getSelectedItem()).getCode();

			// Codes are compared as strings, character by character. For example, "B1" against
			// "A9" gives a positive result and is rejected, even though 1 is less than 9.
			if (minContainertype.compareTo(maxContainertype) > 0) {
				JOptionPane.showMessageDialog(this, res
						.getString("Maximum_Containertype1"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// Text bounds for "All"; the report receives them like any other container-type codes
			// and compares them as text.
			minContainertype = " ";
			maxContainertype = "ZZZZZZ";
		}

		int showLevel = btnGroupShowLevel.getSelectedValue();
		boolean pagePerCustomer = cbPagePerCustomer.isSelected();
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();

		// Sprog håndtering
		Language language = null;
		// Uses the user's language only when it translates descriptions; otherwise it uses the
		// plant's language.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant()
					.getLanguage();
		try {
			// Reloads the language through the customer manager. On failure the error is reported
			// and the unreloaded object is used for its code.
			language = (Language) ProxyAppServer
					.getInstance()
					.getCustomerMgr()
					.genericLoad(language.getID(), Language.class);
		} catch (Exception exc) {
			ExceptionHandler.handle(exc);
		}
		String languageCode = language.getCode();

		// The report runs on its own thread, so this returns right away. The catch covers a
		// failure while creating or starting the thread.
		try {
			// Generate and print the report.
			new MyThread(minDate, maxDate, minCustomerNo, maxCustomerNo,
					minDepartmentCode, maxDepartmentCode, minContainertype,
					maxContainertype, pagePerCustomer, selections, preview,
					languageCode, showLevel).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Checks whether the values in the from and to fields for customer are
	 * equal. If this is the case, the allDepartment checkbox will be enabled.
	 */
	public void checkCustomerSelection() {
		// Does nothing until both fields hold a customer, so a half-filled range leaves the
		// department section as it was.
		if (srfFromCustomer.getSelectedCustomer() == null
				|| srfToCustomer.getSelectedCustomer() == null)
			return;

		// Both branches tick "All" and disable the department combos. The only difference is that
		// equal customers unlock the checkbox, while different customers keep it locked.
		if (srfFromCustomer.getSelectedCustomer().equals(
				srfToCustomer.getSelectedCustomer())) {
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
	 * Class which generates the radio buttongroup in the report form.
	 */
	private class ShowLevelsRBBtnGroup extends ABSRBBtnGroupModel {

		/**
		 * Fills the inherited parallel arrays so that each option value equals its index: 0 for
		 * customer, 1 for department, 2 for container type. It reads the outer res, so it must be
		 * built after res is assigned.
		 */
		ShowLevelsRBBtnGroup() {
			// initialize the option-groups
			optionValues = new int[3];
			optionText = new String[3];
			// customer
			optionValues[0] = 0;
			optionText[0] = res.getString("rbCustomer");
			// department
			optionValues[1] = 1;
			optionText[1] = res.getString("rbDepartment");
			// containertype
			optionValues[2] = 2;
			optionText[2] = res.getString("rbContainertype");
		}
	}

	/**
	 * Thread for generating and printing the report.
	 */
	private class MyThread extends Thread {

		// Report parameters.
		Date minDate, maxDate;
		long minCustomerNo, maxCustomerNo;
		long minDepartmentCode, maxDepartmentCode;
		String minContainertype, maxContainertype;
		boolean pagePerCustomer, selections, preview;
		String languageCode;
		int showLevel;

		/**
		 * Copies all values once, so later edits in the dialog cannot change a report that is
		 * already running.
		 */
		MyThread(Date minDate, Date maxDate, long minCustomerNo,
				long maxCustomerNo, long minDepartmentCode,
				long maxDepartmentCode, String minContainertype,
				String maxContainertype, boolean pagePerCustomer,
				boolean selections, boolean preview, String languageCode,
				int showLevel) throws RemoteException {
			// As a daemon, this thread does not keep the JVM alive if the application exits while
			// the report is still being produced.
			this.setDaemon(true);
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minDepartmentCode = minDepartmentCode;
			this.maxDepartmentCode = maxDepartmentCode;
			this.minContainertype = minContainertype;
			this.maxContainertype = maxContainertype;
			this.pagePerCustomer = pagePerCustomer;
			this.selections = selections;
			this.preview = preview;
			this.languageCode = languageCode;
			this.showLevel = showLevel;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			// Every parameter is passed as a string. Dates use java.sql.Date's yyyy-mm-dd form,
			// and booleans become "true" or "false". The business unit is read when the thread
			// runs, not when OK was pressed.
			try {
				// Generate report
				ReportEngineNew ren = new ReportEngineNew(reportName);

				// Set parameter for date interval
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
				// Set parameter for Customer interval
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String
						.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String
						.valueOf(maxCustomerNo));
				// Set parameter for Department interval
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String
						.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String
						.valueOf(maxDepartmentCode));
				// Set parameter for Containertype interval
				ren.setParameter("{?PARAM_MIN_CONTAINERTYPE}", minContainertype);
				ren.setParameter("{?PARAM_MAX_CONTAINERTYPE}", maxContainertype);
				// Set parameter for showlevel
				ren.setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(showLevel));
				// Set parameter for pagebreak after customer
				ren.setParameter("{?PARAM_PAGEBREAKPERCUSTOMER}", String
						.valueOf(pagePerCustomer));
				// Set parameter for print selections
				ren.setParameter("{?PARAM_PRINTSELECTIONS}", String
						.valueOf(selections));
				// Set parameter for Business unit id
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String
						.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				// Set parameter for language
				ren.setParameter("{?PARAM_LANGUAGE}", String
						.valueOf(languageCode));
				
				// Generate and print the report.
				if (!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					
					PrintingEngineManager.getInstance().printPreview(ren);
				
			} catch (Exception e) {
				// Any failure while building or printing is only reported through the handler, and
				// the thread then ends. The dialog has already returned true at this point.
				ExceptionHandler.handle(e);
			}

		}
	}
}
