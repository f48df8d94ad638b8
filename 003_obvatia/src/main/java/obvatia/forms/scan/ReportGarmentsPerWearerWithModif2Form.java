/*
 * Collects filter choices for a garments-per-wearer report with modifications and hands them to a
 * background thread, which fills the report's parameters and prints or previews it.
 * initializeMainPanel builds every component, wires their listeners and ends with fillDefaults.
 * The customer field drives checkCustomerSelection, which resets and unlocks the wearer-side
 * ranges, while the two product fields drive checkProductSelection, which decides whether the
 * finishing-method range may be used. Most ranges are a from/to pair plus an All checkbox, and
 * each pair has a set*SelectionEnabled helper that clears the pair when disabled and, for most
 * pairs, reloads or presets it when enabled. actionOk validates the ranges in order, puts open
 * default bounds in place of unused ones, works out a language code, and starts MyThread with
 * copies of all values.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.product.FinishingMethod;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.FlagComboBox;
import obvatia.forms.garment.GarmentDispenserComboBox;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.forms.garment.WearerFunctionComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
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
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.Calendar;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 *
 * <p>Title: GarmentsPerWearer report form </p>
 *
 * <p>Description: Garments Per Wearer </p>
 *
 */
public class ReportGarmentsPerWearerWithModif2Form extends ABSReportFormSelectionDialog {

	// Resource bundle
	ABSResourceBundle res;

	// Components
	JABSFaddingLabel lblWearerSelection;
	/**
	 * Section header labels, one for each group of controls: wearer, product and miscellaneous.
	 */
	JABSFaddingLabel lblProductSelections;
	JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JLabel lblFromDepartment;
	private JLabel lblToDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private DepartmentComboBox cmbToDepartment;
	/**
	 * Each All checkbox, when selected, disables its from/to pair, and actionOk then sends that
	 * range's default bounds instead of the pair's values.
	 */
	private JABSCheckBox cbAllDepartments;
	private JLabel lblFromWearer;
	private JLabel lblToWearer;
	private JABSWearerEmploymentSearchField srfFromWearer;
	private JABSWearerEmploymentSearchField srfToWearer;
	private JABSCheckBox cbAllWearers;
	private JLabel lblFromEmployment;
	private JLabel lblToEmployment;
	/**
	 * Employment numbers are typed by hand, and actionOk accepts only values from 1 to 9 when All
	 * is off.
	 */
	private JABSNumberTextField fromEmployment;
	private JABSNumberTextField toEmployment;
	private JABSCheckBox cbAllEmployments;
	private JLabel lblFromFunction;
	private JLabel lblToFunction;
	private WearerFunctionComboBox cmbFromFunction;
	private WearerFunctionComboBox cmbToFunction;
	private JABSCheckBox cbAllWearerFunctions;
	private JLabel lblFromGarmentDispenser;
	private JLabel lblToGarmentDispenser;
	private GarmentDispenserComboBox cmbFromGarmentDispenser;
	private GarmentDispenserComboBox cmbToGarmentDispenser;
	private JABSCheckBox cbAllGarmentDispensers;
	/**
	 * Unlike the All checkboxes, this one enables its combo when it is selected, not when it is
	 * cleared.
	 */
	private JABSCheckBox cbOnlyWearersWithFlag;
	private FlagComboBox cmbFlag;

	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
	private JLabel lblFromFinishingMethod;
	private JLabel lblToFinishingMethod;
	private FinishingMethodComboBox cmbFromFinishingMethod;
	private FinishingMethodComboBox cmbToFinishingMethod;
	private JABSCheckBox cbAllFinishingMethods;
	private JLabel lblCustomerOwned;
	/**
	 * Holds option values 1, 2 and 3, which actionOk turns into the owned codes 'Y', 'N' and 'B'.
	 */
	private ABSRBBtnGroup btnGroupCustomerOwned;
	private JLabel lblSort;
	/**
	 * The selected index plus one becomes the sort parameter, so the entry order in
	 * SortOnComboModel defines the sort codes.
	 */
	private JComboBox cmbSortOn;
	private ComboBoxModel cmbSortOnModel;
	private JLabel lblShowWearers;
	/**
	 * Values 1, 2 and 3 choose active, inactive or both. MyRBChangeListener uses them to decide
	 * which date filter may be used.
	 */
	private ABSRBBtnGroup btnGroupShowWearers;
	/**
	 * The active-date filter is usable only while show-wearers is 1. The inactive-date filter is
	 * usable only while it is 2.
	 */
	private JABSCheckBox cbOnlyFromActiveDate;
	private JLabel lblToActiveDate;
	private JABSDateField dfFromActiveDate;
	private JABSDateField dfToActiveDate;
	private JABSCheckBox cbOnlyFromInactiveDate;
	private JLabel lblToInactiveDate;
	private JABSDateField dfFromInactiveDate;
	private JABSDateField dfToInactiveDate;
	private JABSCheckBox cbDepartmentLevel;
	private JABSCheckBox cbPagePerWearer;
	/**
	 * Decides in MyThread.run whether the report goes straight to print or to preview.
	 */
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbCustomerLanguage;
	private JABSCheckBox cbShowOnlyGarmentsAtCustomer;
	private JABSCheckBox cbDontShowNonUnique;
	private JABSCheckBox cbShowOnlyWithModif;

	/**
	 * Report file loaded by MyThread. fillDefaults repeats the same file name as a literal for the
	 * print-configuration lookup, so a rename has to change both.
	 */
	private static final String reportName = "GarmentsPerWearerWithModif.rpt";

	/**
	 * Constructor.
	 * @param f Frame
	 */
	public ReportGarmentsPerWearerWithModif2Form(Frame f) throws Exception {
		// res is assigned only in initializeMainPanel, so that method must already have run by the
		// time the next line reads the title from it.
		super(f);
		// The title comes from the form's resource bundle, not from a fixed string.
		setTitle(res.getString("Garments_Per_Wearer"));
	}

	// fillDefaults
	private void fillDefaults() {
		// Wearer selection
		cbAllDepartments.setSelected(true);
		// Every wearer-side range starts on All, so if the user changes nothing the report covers
		// all departments, wearers, employments, functions and dispensers.
		cbAllWearers.setSelected(true);
		cbAllEmployments.setSelected(true);
		cbAllWearerFunctions.setSelected(true);
		cbAllGarmentDispensers.setSelected(true);
		// These checkboxes stay locked until a customer is chosen, because every wearer-side list
		// is loaded per customer. checkCustomerSelection unlocks them.
		cbAllDepartments.setEnabled(false);
		cbAllWearers.setEnabled(false);
		cbAllEmployments.setEnabled(false);
		cbAllWearerFunctions.setEnabled(false);
		cbAllGarmentDispensers.setEnabled(false);
		// With All selected the pairs must be empty and disabled. These helpers clear them and
		// drop their not-null requirement.
		setDepartmentSelectionEnabled(false);
		setWearerSelectionEnabled(false);
		setEmploymentSelectionEnabled(false);
		setFunctionSelectionEnabled(false);
		setGarmentDispenserSelectionEnabled(false);

		// Flag
		cbOnlyWearersWithFlag.setSelected(false);
		// The flag combo starts cleared and disabled to match the unchecked flag checkbox.
		setFlagSelectionEnabled(false);

		// Product selection
		cbAllProducts.setSelected(true);
		// The product All checkbox is usable at once because product search does not depend on the
		// chosen customer.
		cbAllProducts.setEnabled(true);
		setProductSelectionEnabled(false);
		cbAllFinishingMethods.setSelected(true);
		// Finishing methods stay locked until checkProductSelection sees the same product in both
		// product fields.
		cbAllFinishingMethods.setEnabled(false);
		setFinishingMethodSelectionEnabled(false);

		// Miscellaneous
		btnGroupCustomerOwned.setSelectedValue(3);
		// Index 0 is Wearer_Number, which actionOk sends as sort code 1.
		cmbSortOn.setSelectedIndex(0);

		// Value 3 is Both, which leaves both date filters disabled.
		btnGroupShowWearers.setSelectedValue(3);

		cbSelections.setSelected(true);

		// Looks up a stored print configuration for this report and this workstation. A null
		// result means none is stored.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportGarmentsPerWearerWithModif", "GarmentsPerWearerWithModif.rpt", ABSSettings.getWorkstationSettings());
		// Preview defaults to on when no configuration is stored. Otherwise it follows the stored
		// preview setting.
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);

		cbPagePerWearer.setSelected(false);

		// Non-unique garments are hidden by default, and the modification-only filter starts off.
		cbDontShowNonUnique.setSelected(true);
		cbShowOnlyWithModif.setSelected(false);

		cbCustomerLanguage.setSelected(false);
	}

	/**
	 * Keeps the date filters in line with the show-wearers choice: any change resets both date
	 * checkboxes and clears all four date fields before enabling the controls that fit the new
	 * value.
	 */
	private class MyRBChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			// The listener is attached only to btnGroupShowWearers. This check also ignores
			// changes from any other source.
			if (evt.getSource() == btnGroupShowWearers) {
				cbOnlyFromActiveDate.setSelected(false);
				cbOnlyFromInactiveDate.setSelected(false);

				// The fields are cleared before the switch, so no date from an earlier choice can
				// reach actionOk.
				dfFromActiveDate.clearField();
				dfToActiveDate.clearField();
				dfFromInactiveDate.clearField();
				dfToInactiveDate.clearField();

				// The values match the options of ShowWearersRBBtnGroup: 1 active only, 2 inactive
				// only, 3 both.
				switch (btnGroupShowWearers.getSelectedValue()) {
					// Active only: the active-date checkbox becomes available. The inactive filter
					// and its fields are locked, and the active date fields are then switched by
					// their checkbox.
					case 1: {
						cbOnlyFromActiveDate.setEnabled(true);
						cbOnlyFromInactiveDate.setEnabled(false);
						dfFromInactiveDate.setEnabled(false);
						dfToInactiveDate.setEnabled(false);
						break;
					}
					// Inactive only: the mirror of case 1, with the active filter and its fields
					// locked.
					case 2: {
						cbOnlyFromActiveDate.setEnabled(false);
						dfFromActiveDate.setEnabled(false);
						dfToActiveDate.setEnabled(false);
						cbOnlyFromInactiveDate.setEnabled(true);
						break;
					}
					// Both: no date filtering is offered, which matches actionOk forcing
					// selectionOnDate to false for this value.
					case 3: {
						cbOnlyFromActiveDate.setEnabled(false);
						dfFromActiveDate.setEnabled(false);
						dfToActiveDate.setEnabled(false);
						cbOnlyFromInactiveDate.setEnabled(false);
						dfFromInactiveDate.setEnabled(false);
						dfToInactiveDate.setEnabled(false);
						break;
					}
				}
			}
		}
	}

	/**
	 * Radio options for which wearers to show. Values 1 to 3 are also the button numbers used in
	 * the layout and the cases in MyRBChangeListener.
	 */
	private class ShowWearersRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportGarmentsPerWearerForm_Res");

		ShowWearersRBBtnGroup() {
			// The two arrays run in parallel: index i pairs a value with its label text.
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("activeOnly");
			optionValues[1] = 2;
			optionText[1] = res.getString("inactiveOnly");
			optionValues[2] = 3;
			optionText[2] = res.getString("Both");
		}
	}

	/**
	 * Radio options for ownership. actionOk maps value 1 to 'Y', 2 to 'N' and any other value to
	 * 'B'.
	 */
	private class CustomerOwnedRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportGarmentsPerWearerForm_Res");

		CustomerOwnedRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("Yes"); // Customer Owned
			optionValues[1] = 2;
			optionText[1] = res.getString("No"); // Wearer Owned
			optionValues[2] = 3;
			optionText[2] = res.getString("Both"); // both
		}
	}

	/**
	 * Sort choices. The position of each entry, plus one, is the sort code sent to the report; for
	 * example Wearer_Name at index 2 becomes 3.
	 */
	private class SortOnComboModel extends DefaultComboBoxModel {
		/**
		 * Leaves the model empty.
		 */
		public SortOnComboModel() {
		}

		/**
		 * The String argument is ignored. It only selects this constructor, which fills the five
		 * entries from the outer res bundle.
		 */
		public SortOnComboModel(String dummy) {
			addElement(res.getString("Wearer_Number"));
			addElement(res.getString("Wearer_Search_Name"));
			addElement(res.getString("Wearer_Name"));
			addElement(res.getString("Wearer_Admin"));
			addElement(res.getString("Wearer_Cupboard"));
		}
	}

	/**
	 * Disabling clears both finishing-method combos. Enabling reloads them for the chosen product
	 * and preselects the widest range.
	 */
	private void setFinishingMethodSelectionEnabled(boolean enabled) {
		// Clearing runs before the combos are disabled, so a disabled pair never holds a stale
		// choice.
		if (enabled == false) {
			cmbFromFinishingMethod.clearField();
			cmbToFinishingMethod.clearField();
		}
		cmbFromFinishingMethod.setEnabled(enabled);
		cmbToFinishingMethod.setEnabled(enabled);
		if (enabled == true) {
			// With either product missing, the combos are left enabled but not reloaded.
			if (srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null) {
				return;
			}
			// Both combos load by the from-product ID. This works because checkProductSelection
			// makes the All checkbox usable only when both fields hold the same product.
			cmbFromFinishingMethod.refresh(srfFromProduct.getSelectedProduct().getID());
			cmbFromFinishingMethod.setSelectedIndex(0);
			cmbToFinishingMethod.refresh(srfFromProduct.getSelectedProduct().getID());
			// First entry in from, last in to, so the preset covers every method in the list, for
			// example methods A to F for a list of six.
			cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);
		}
	}

	/**
	 * Disabling empties both product fields. Enabling only unlocks them and leaves them empty for
	 * the user.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		if (enabled == false) {
			srfFromProduct.clearField();
			srfToProduct.clearField();
		}
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);
	}

	/**
	 * Disabling clears the chosen flag, so actionOk never sees a leftover flag after the checkbox
	 * is cleared.
	 */
	private void setFlagSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFlag.clearField();
		}
		cmbFlag.setEnabled(enabled);
	}

	/**
	 * Works like the function helper: disabling clears both combos, and enabling loads dispensers
	 * for the selected customer and preselects first-to-last.
	 */
	private void setGarmentDispenserSelectionEnabled(boolean enabled) {
		if (enabled == false) {
			cmbFromGarmentDispenser.clearField();
			cmbToGarmentDispenser.clearField();
		}
		cmbFromGarmentDispenser.setEnabled(enabled);
		cmbToGarmentDispenser.setEnabled(enabled);
		if (enabled == true) {
			// Without a customer the combos stay enabled but empty, and actionOk then falls back
			// to the open bounds " " and "ZZZZZZ".
			if (srfFromCustomer.getSelectedCustomer() == null) {
				return;
			}
			cmbFromGarmentDispenser.refresh(srfFromCustomer.getSelectedCustomer().getID());
			cmbToGarmentDispenser.refresh(srfFromCustomer.getSelectedCustomer().getID());
			// Selecting index 0 and the last index spans the whole list, which is the same result
			// as choosing All.
			cmbFromGarmentDispenser.setSelectedIndex(0);
			cmbToGarmentDispenser.setSelectedIndex(cmbToGarmentDispenser.getModel().getSize() - 1);
		}
	}

	/**
	 * Function combos load per customer ID, so they can only be filled once a customer is
	 * selected.
	 */
	private void setFunctionSelectionEnabled(boolean enabled) {
		if (enabled == false) {
			cmbFromFunction.clearField();
			cmbToFunction.clearField();
		}
		cmbFromFunction.setEnabled(enabled);
		cmbToFunction.setEnabled(enabled);
		if (enabled == true) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				return;
			}
			cmbFromFunction.refresh(srfFromCustomer.getSelectedCustomer().getID());
			cmbToFunction.refresh(srfFromCustomer.getSelectedCustomer().getID());
			cmbFromFunction.setSelectedIndex(0);
			cmbToFunction.setSelectedIndex(cmbToFunction.getModel().getSize() - 1);
		}
	}

	/**
	 * Toggles the employment number fields and their not-null requirement together.
	 */
	private void setEmploymentSelectionEnabled(boolean enabled) {
		if (enabled == false) {
			// The not-null requirement is dropped before clearing, so that empty disabled fields
			// are allowed.
			fromEmployment.setNotNull(false);
			toEmployment.setNotNull(false);

			fromEmployment.clearField();
			toEmployment.clearField();
		}
		fromEmployment.setEnabled(enabled);
		toEmployment.setEnabled(enabled);
		if (enabled == true) {
			fromEmployment.setNotNull(true);
			toEmployment.setNotNull(true);

			// Enabling presets the range 1 to 5, which lies within the 1 to 9 bounds actionOk
			// checks.
			fromEmployment.setValue(1L);
			toEmployment.setValue(5L);
		}
	}

	/**
	 * Unlike the combo helpers, this one switches enabled state first and then sets the not-null
	 * requirement and the customer filter.
	 */
	private void setWearerSelectionEnabled(boolean enabled) {
		srfFromWearer.setEnabled(enabled);
		srfToWearer.setEnabled(enabled);

		if (enabled == false) {
			srfFromWearer.setNotNull(false);
			srfToWearer.setNotNull(false);
			// Setting the persistent object to null empties the search fields, so actionOk's null
			// checks apply only while the pair is in use.
			srfFromWearer.setPersistentObject(null);
			srfToWearer.setPersistentObject(null);
		}

		if (enabled == true) {
			srfFromWearer.setNotNull(true);
			srfToWearer.setNotNull(true);
			// The customer filter is applied only when a customer exists. The fields stay required
			// either way.
			if (srfFromCustomer.getSelectedCustomer() == null) {
				return;
			}
			srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
			srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
		}
	}

	/**
	 * Disabling empties both department combos and drops their not-null requirement. Enabling
	 * makes them required and loads the selected customer's departments.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled) {
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);

		if (enabled == false) {
			cmbFromDepartment.setNotNull(false);
			cmbToDepartment.setNotNull(false);

			// A null selected item is exactly what actionOk's department checks reject, but they
			// only run while All is cleared.
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
		}

		if (enabled == true) {
			cmbFromDepartment.setNotNull(true);
			cmbToDepartment.setNotNull(true);

			// Without a customer the combos are required but unloaded, so actionOk will stop at
			// the minimum-department message.
			if (srfFromCustomer.getSelectedCustomer() == null) {
				return;
			}
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			// Preselects first-to-last so the initial range covers the customer's departments.
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
		}
	}


	/**
	 * Initialise main panel of GarmentsPerWearerForm
	 */
	public void initializeMainPanel() throws Exception {
		// The bundle must be loaded before any label text below, and before the constructor's
		// setTitle call.
		res = ABSResourceBundle.getBundle("ReportGarmentsPerWearerForm_Res");

		//
		// Wearer Selection.........
		//
		lblWearerSelection = new JABSFaddingLabel();
		lblWearerSelection.setText(res.getString("Wearer_Selection"));

		// Customer
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("From_Customer"));

		// Exactly one customer is chosen. It is required, and its number becomes PARAM_CUSTOMER in
		// actionOk.
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setNotNull(true);
		// Choosing a customer resets and reloads every wearer-side range through
		// checkCustomerSelection.
		srfFromCustomer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});

		((JTextField) (srfFromCustomer.getEditor().getEditorComponent())).addFocusListener(new java.awt.event.FocusAdapter() {
			// Leaving the editor runs the same reset, so tabbing out of the customer field also
			// puts every wearer-side range back to All.
			public void focusLost(FocusEvent e) {
				checkCustomerSelection();
			}
		});

		// Department
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("From_Department"));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// These not-null settings are replaced by setDepartmentSelectionEnabled as soon as
		// fillDefaults runs.
		cmbFromDepartment.setNotNull(true);

		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("to"));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.setNotNull(true);

		// Make two departmentcombo's link
		linkFromToField(cmbFromDepartment, cmbToDepartment);

		// Its action flips the department pair: selected disables it, cleared enables and reloads
		// it.
		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("All"));
		cbAllDepartments.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});

		// Wearer
		lblFromWearer = new JLabel();
		lblFromWearer.setText(res.getString("From_Wearer"));
		srfFromWearer = new JABSWearerEmploymentSearchField();
		srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromWearer.setFilterForActive(false);

		lblToWearer = new JLabel();
		lblToWearer.setText(res.getString("to"));
		srfToWearer = new JABSWearerEmploymentSearchField();
		srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToWearer.setFilterForActive(false);

		// Make two Wearer search field's link
		linkFromToField(srfFromWearer, srfToWearer);

		cbAllWearers = new JABSCheckBox();
		cbAllWearers.setText(res.getString("All"));
		cbAllWearers.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setWearerSelectionEnabled(!cbAllWearers.isSelected());
			}
		});

		// Employment
		lblFromEmployment = new JLabel();
		lblFromEmployment.setText(res.getString("From_Employment"));
		fromEmployment = new JABSNumberTextField();
		// Only positive employment numbers may be typed, and actionOk still checks the 1 to 9
		// range.
		fromEmployment.setPositive(true);
		fromEmployment.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		fromEmployment.setNotNull(true);
		lblToEmployment = new JLabel();
		lblToEmployment.setText(res.getString("to"));
		toEmployment = new JABSNumberTextField();
		toEmployment.setPositive(true);
		toEmployment.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		toEmployment.setNotNull(true);
		cbAllEmployments = new JABSCheckBox();
		cbAllEmployments.setText(res.getString("All"));
		cbAllEmployments.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setEmploymentSelectionEnabled(!cbAllEmployments.isSelected());
			}
		});

		//
		// Wearer function
		//
		lblFromFunction = new JLabel();
		lblFromFunction.setText(res.getString("From_Function"));
		cmbFromFunction = WearerFunctionComboBox.createComboBox();
		cmbFromFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToFunction = new JLabel();
		lblToFunction.setText(res.getString("to"));
		cmbToFunction = WearerFunctionComboBox.createComboBox();
		cmbToFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// make two function-fields link
		linkFromToField(cmbFromFunction, cmbToFunction);
		cbAllWearerFunctions = new JABSCheckBox();
		cbAllWearerFunctions.setText(res.getString("All"));
		cbAllWearerFunctions.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFunctionSelectionEnabled(!cbAllWearerFunctions.isSelected());
			}
		});

		//
		// Garment dispenser
		//
		lblFromGarmentDispenser = new JLabel();
		lblFromGarmentDispenser.setText(res.getString("From_Garment"));

		cmbFromGarmentDispenser = GarmentDispenserComboBox.createComboBox();
		cmbFromGarmentDispenser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToGarmentDispenser = new JLabel();
		lblToGarmentDispenser.setText(res.getString("to"));
		cmbToGarmentDispenser = GarmentDispenserComboBox.createComboBox();
		cmbToGarmentDispenser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// make two GarmentDispenserCombo's link
		linkFromToField(cmbFromGarmentDispenser, cmbToGarmentDispenser);
		cbAllGarmentDispensers = new JABSCheckBox();
		cbAllGarmentDispensers.setText(res.getString("All"));
		cbAllGarmentDispensers.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setGarmentDispenserSelectionEnabled(!cbAllGarmentDispensers.isSelected());
			}
		});


		// Flag
		cbOnlyWearersWithFlag = new JABSCheckBox();
		cbOnlyWearersWithFlag.setText(res.getString("cbOnlyWearersWithFlag_Text"));
		cbOnlyWearersWithFlag.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes the checkbox state as it is: checked enables the flag combo, unchecked
				// clears and disables it.
				setFlagSelectionEnabled(cbOnlyWearersWithFlag.isSelected());
			}
		});
		cmbFlag = FlagComboBox.createComboBox();
		cmbFlag.refresh(1);
		cmbFlag.setNotNull(true);
		cmbFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		//
		// Product Selection.........
		//

		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("Product_Selection"));

		// Product
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("From_Product"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setAllowedTypesOfMerchandize(2, 1, 4, 3);
		srfFromProduct.setType('B');
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Both product fields call checkProductSelection, so the finishing-method state is worked
		// out again whichever end changes.
		srfFromProduct.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductSelection();
			}
		});
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("to"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setAllowedTypesOfMerchandize(2, 1, 4, 3);
		srfToProduct.setType('B');
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkProductSelection();
			}
		});

		// make two product-fields link
		linkFromToField(srfFromProduct, srfToProduct);

		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("All"));
		cbAllProducts.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		// FinishingMethod
		lblFromFinishingMethod = new JLabel();
		lblFromFinishingMethod.setText(res.getString("From_Finishing_Method"));
		cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToFinishingMethod = new JLabel();
		lblToFinishingMethod.setText(res.getString("to"));
		cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// make two finishingmethod-fields link
		linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
		cbAllFinishingMethods = new JABSCheckBox();
		cbAllFinishingMethods.setText(res.getString("All"));
		cbAllFinishingMethods.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
			}
		});

		//
		// Miscellaneous Selection............
		//

		lblCustomerOwned = new JLabel();
		lblCustomerOwned.setText(res.getString("Customer_Owned"));
		// The radio buttons are built from the option arrays. getRBButton(1) to (3) below place
		// them by value.
		btnGroupCustomerOwned = new CustomerOwnedRBBtnGroup().createABSRBBtnGroup();

		lblSort = new JLabel();
		lblSort.setText(res.getString("lblSort"));

		// The String argument picks the SortOnComboModel constructor that fills the entries.
		SortOnComboModel cmbSortOnModel = new SortOnComboModel("");
		cmbSortOn = new JComboBox(cmbSortOnModel);
		cmbSortOn.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));

		lblShowWearers = new JLabel();
		lblShowWearers.setText(res.getString("lblShowWearers"));
		btnGroupShowWearers = new ShowWearersRBBtnGroup().createABSRBBtnGroup();
		// This listener is what ties the date filters to the show-wearers choice.
		btnGroupShowWearers.addPropertyChangeListener(new MyRBChangeListener());

		cbOnlyFromActiveDate = new JABSCheckBox();
		cbOnlyFromActiveDate.setText(res.getString("cbOnlyFromActiveDate_Text"));

		// Toggling the checkbox clears both active dates and enables them only while it is
		// checked, so a date can never linger unseen.
		cbOnlyFromActiveDate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dfFromActiveDate.clearField();
				dfToActiveDate.clearField();
				dfFromActiveDate.setEnabled(cbOnlyFromActiveDate.isSelected());
				dfToActiveDate.setEnabled(cbOnlyFromActiveDate.isSelected());
			}
		});
		dfFromActiveDate = new JABSDateField();
		dfFromActiveDate.setNotNull(true);
		dfFromActiveDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblToActiveDate = new JLabel();
		lblToActiveDate.setText(res.getString("lblToActiveDate_Text"));

		dfToActiveDate = new JABSDateField();
		dfToActiveDate.setNotNull(true);
		dfToActiveDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		cbOnlyFromInactiveDate = new JABSCheckBox();
		cbOnlyFromInactiveDate.setText(res.getString("cbOnlyFromInactiveDate_Text"));
		// Same pattern as the active-date checkbox, for the inactive dates.
		cbOnlyFromInactiveDate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dfFromInactiveDate.clearField();
				dfToInactiveDate.clearField();
				dfFromInactiveDate.setEnabled(cbOnlyFromInactiveDate.isSelected());
				dfToInactiveDate.setEnabled(cbOnlyFromInactiveDate.isSelected());
			}
		});
		dfFromInactiveDate = new JABSDateField();
		dfFromInactiveDate.setNotNull(true);
		dfFromInactiveDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblToInactiveDate = new JLabel();
		lblToInactiveDate.setText(res.getString("lblToActiveDate_Text"));

		dfToInactiveDate = new JABSDateField();
		dfToInactiveDate.setNotNull(true);
		dfToInactiveDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		cbDepartmentLevel = new JABSCheckBox();
		cbDepartmentLevel.setText(res.getString("Show_Department_Level"));

		cbPagePerWearer = new JABSCheckBox();
		cbPagePerWearer.setText(res.getString("Page_Break_Per_Wearer"));
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("Preview_Before_Print"));
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("Print_Selections"));

		cbShowOnlyGarmentsAtCustomer = new JABSCheckBox();
		cbShowOnlyGarmentsAtCustomer.setText(res.getString("cbShowOnlyGarmentsAtCustomer_Text"));

		cbDontShowNonUnique = new JABSCheckBox();
		cbDontShowNonUnique.setText(res.getString("cbDontShowNonUnique_Text"));

		cbShowOnlyWithModif = new JABSCheckBox();
		cbShowOnlyWithModif.setText(res.getString("cbOnlyWithModif_Text"));

		cbCustomerLanguage = new JABSCheckBox();
		cbCustomerLanguage.setText(res.getString("Only_Print_for"));

		//
		// Put all components together.....
		//
		mainPanel = new ABSGridBagPanel();

		// Each range row follows one pattern: label, from control, "to" label, to control, then
		// its All checkbox in the last column. Section headers span the full width.
		mainPanel.addFilledComponent(lblWearerSelection, 1,  1,  9,1,GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblFromCustomer,                  2,  1);
		mainPanel.addComponent(srfFromCustomer,                  2,  2,   3,  1);


		mainPanel.addComponent(lblFromDepartment,                3,  1);
		mainPanel.addComponent(cmbFromDepartment,                3,  2,   3,  1);
		mainPanel.addComponent(lblToDepartment,                  3,  5);
		mainPanel.addComponent(cmbToDepartment,                  3,  6,   3,  1);
		mainPanel.addComponent(cbAllDepartments,                 3,  9,   1,  1);
		mainPanel.addComponent(lblFromWearer,                    4,  1);
		mainPanel.addComponent(srfFromWearer,                    4,  2,   3,  1);
		mainPanel.addComponent(lblToWearer,                      4,  5);
		mainPanel.addComponent(srfToWearer,                      4,  6,   3,  1);
		mainPanel.addComponent(cbAllWearers,                     4,  9,   1,  1);
		mainPanel.addComponent(lblFromEmployment,                5,  1);
		mainPanel.addComponent(fromEmployment,                   5,  2,   3,  1);
		mainPanel.addComponent(lblToEmployment,                  5,  5);
		mainPanel.addComponent(toEmployment,                     5,  6,   3,  1);
		mainPanel.addComponent(cbAllEmployments,                 5,  9,   1,  1);
		mainPanel.addComponent(lblFromFunction,                  6,  1);
		mainPanel.addComponent(cmbFromFunction,                  6,  2,   3,  1);
		mainPanel.addComponent(lblToFunction,                    6,  5);
		mainPanel.addComponent(cmbToFunction,                    6,  6,   3,  1);
		mainPanel.addComponent(cbAllWearerFunctions,             6,  9,   1,  1);
		mainPanel.addComponent(lblFromGarmentDispenser,          7,  1);
		mainPanel.addComponent(cmbFromGarmentDispenser,          7,  2,   3,  1);
		mainPanel.addComponent(lblToGarmentDispenser,            7,  5);
		mainPanel.addComponent(cmbToGarmentDispenser,            7,  6,   3,  1);
		mainPanel.addComponent(cbAllGarmentDispensers,           7,  9,   1,  1);

		mainPanel.addComponent(cbOnlyWearersWithFlag,            8,  1,   1,  1);
		mainPanel.addComponent(cmbFlag,                          8,  2,   3,  1);


		mainPanel.addFilledComponent(lblProductSelections, 9,  1,  9,1,GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblFromProduct,                   10,  1);
		mainPanel.addComponent(srfFromProduct,                   10,  2,   3,  1);
		mainPanel.addComponent(lblToProduct,                     10,  5);
		mainPanel.addComponent(srfToProduct,                     10,  6,   3,  1);
		mainPanel.addComponent(cbAllProducts,                    10,  9,   1,  1);
		mainPanel.addComponent(lblFromFinishingMethod,           11,  1);
		mainPanel.addComponent(cmbFromFinishingMethod,           11,  2,   3,  1);
		mainPanel.addComponent(lblToFinishingMethod,             11,  5);
		mainPanel.addComponent(cmbToFinishingMethod,             11,  6,   3,  1);
		mainPanel.addComponent(cbAllFinishingMethods,            11,  9,   1,  1);

		mainPanel.addFilledComponent(lblMiscellaneousSelection, 12,  1,  9,1,GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblSort,                          13,  1);
		mainPanel.addComponent(cmbSortOn,                        13,  2,   3,  1);
		mainPanel.addComponent(lblCustomerOwned,                 14,  1);
		// The three ownership buttons sit side by side on one row.
		mainPanel.addComponent(btnGroupCustomerOwned.getRBButton(1),      14,  2,   1,  1);
		mainPanel.addComponent(btnGroupCustomerOwned.getRBButton(2),      14,  3,   1,  1);
		mainPanel.addComponent(btnGroupCustomerOwned.getRBButton(3),      14,  4,   1,  1);

		mainPanel.addComponent(lblShowWearers,                   15,  1);
		// Each show-wearers button is followed on its row by the date filter that belongs to it.
		// Button 3 has no date filter.
		mainPanel.addComponent(btnGroupShowWearers.getRBButton(1),        15,  2,   1,  1);
		mainPanel.addComponent(cbOnlyFromActiveDate,             15,  3,  2,  1);
		mainPanel.addComponent(dfFromActiveDate,                 15,  6,   1,  1);
		mainPanel.addComponent(lblToActiveDate,                  15,  7,   1 , 1);
		mainPanel.addComponent(dfToActiveDate,                   15,  8,   1,  1);

		mainPanel.addComponent(btnGroupShowWearers.getRBButton(2),        16,  2,   1,  1);
		mainPanel.addComponent(cbOnlyFromInactiveDate,           16,  3,  2,  1);
		mainPanel.addComponent(dfFromInactiveDate,               16,  6,   1,  1);
		mainPanel.addComponent(lblToInactiveDate,                16,  7,   1 , 1);
		mainPanel.addComponent(dfToInactiveDate,                 16,  8,   1,  1);

		mainPanel.addComponent(btnGroupShowWearers.getRBButton(3),        17,  2,   1,  1);

		mainPanel.addComponent(cbDepartmentLevel,                18,  2,  3,  1);
		mainPanel.addComponent(cbPreview,                        18,  6,  3,  1);
		mainPanel.addComponent(cbPagePerWearer,                  19,  2,  3,  1);
		mainPanel.addComponent(cbSelections,                     19,  6,  3,  1);
		mainPanel.addComponent(cbShowOnlyGarmentsAtCustomer,     20,  2,  3,  1);
		mainPanel.addComponent(cbCustomerLanguage,               20,  6,  3,  1);

		mainPanel.addComponent(cbDontShowNonUnique, 21, 2, 3,1);
		mainPanel.addComponent(cbShowOnlyWithModif, 21, 6, 3,1);

		// Must stay last, because fillDefaults uses every component created above.
		fillDefaults();
	}

	/**
	 * Method that override the actionOk method of the super class ABSReportFormSelectionDialog.
	 * Validates the selections and starts the report.
	 */
	public boolean actionOk() {
		// check for user input
		//
		// Wearer
		//

		// Min value = 01-02-1900, max value = 31-12-2099;
		Calendar cal = Calendar.getInstance();
		// Calendar months count from 0, so month 1 is February and month 11 is December. The time
		// of day stays at the current time.
		cal.set(1900, 1, 1);
		java.sql.Date minDate = new java.sql.Date(cal.getTime().getTime());
		cal.set(2099, 11, 31);
		java.sql.Date maxDate = new java.sql.Date(cal.getTime().getTime());

		// Check the customer selection
		if (srfFromCustomer.getSelectedCustomer() == null) {
			// No customer means no report. The dialog stays open with false.
			JOptionPane.showMessageDialog(this, res.getString("Minimum_Customer_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// The customer's number, not its ID, goes to the report.
		long minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

		// Check the department selection
		long minDepartmentCode = 0, maxDepartmentCode = 999999;  // default values
		// With All selected the range stays 0 to 999999. Otherwise both ends are required and must
		// not be reversed.
		if (!cbAllDepartments.isSelected()) {
			if (cmbFromDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Department"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
			// Check maximum max department field
			if (cmbToDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Department"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
			// For example, from 20 to 10 is rejected. Equal numbers select a single department.
			if (maxDepartmentCode < minDepartmentCode) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Department1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// Check the wearer number selection
		long minWearerNo = 0, maxWearerNo = 999999999999L;  // default values
		// With All selected the wearer range stays 0 to 999999999999.
		if (!cbAllWearers.isSelected()) {
			if (srfFromWearer.getPersistentObject() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Wearer_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// The search fields hold wearer employments, and the bound is the wearer number of the
			// employment's wearer.
			minWearerNo = ((WearerEmployment) srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();
			if (srfToWearer.getPersistentObject() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			maxWearerNo = ((WearerEmployment) srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
			if (maxWearerNo < minWearerNo) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// Check the employment range
		int minEmployment = 0, maxEmployment = 9;  // default values
		if (!cbAllEmployments.isSelected()) {
			// The field's value is narrowed to int before the range check.
			minEmployment = (int) fromEmployment.getValue();
			// Each end must lie between 1 and 9. The All default is 0 to 9.
			if (minEmployment < 1 || minEmployment > 9) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Employment"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			maxEmployment = (int) toEmployment.getValue();
			if (maxEmployment < 1 || maxEmployment > 9) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Employment"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (maxEmployment < minEmployment) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Employment1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// Check the wearer function range
		String minFunctionCode = " ", maxFunctionCode = "ZZZZZZ";  // default values
		// An empty function combo is not an error here: that end falls back to the open bound " "
		// or "ZZZZZZ".
		if (!cbAllWearerFunctions.isSelected()) {
			if (cmbFromFunction.getSelectedItem() != null) {
				minFunctionCode = ((WearerFunction) cmbFromFunction.getSelectedItem()).getCode();
			} else {
				minFunctionCode = " ";
			}
			if (cmbToFunction.getSelectedItem() != null) {
				maxFunctionCode = ((WearerFunction) cmbToFunction.getSelectedItem()).getCode();
			} else {
				maxFunctionCode = "ZZZZZZ";
			}

			// Codes are compared as strings. From "B" to "A" is rejected, and from "A" to "A"
			// selects one function.
			if (minFunctionCode.compareTo(maxFunctionCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Wearer_Function"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// Check the garment dispenser range
		String minGarmentDispenser = " ", maxGarmentDispenser = "ZZZZZZ";  // default values
		// Same handling as functions: a missing end becomes an open bound, and only a reversed
		// pair is rejected.
		if (!cbAllGarmentDispensers.isSelected()) {
			if (cmbFromGarmentDispenser.getSelectedItem() != null) {
				minGarmentDispenser = ((GarmentDispenser) cmbFromGarmentDispenser.getSelectedItem()).getCode();
			} else {
				minGarmentDispenser = " ";
			}

			if (cmbToGarmentDispenser.getSelectedItem() != null) {
				maxGarmentDispenser = ((GarmentDispenser) cmbToGarmentDispenser.getSelectedItem()).getCode();
			} else {
				maxGarmentDispenser = "ZZZZZZ";
			}

			if (minGarmentDispenser.compareTo(maxGarmentDispenser) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Garment_Dispenser"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// Flag
		String flagCode;
		// With the flag filter off, flagCode is " " and the report receives false for
		// PARAM_FILTER_ON_FLAG.
		boolean filterOnFlag = cbOnlyWearersWithFlag.isSelected();
		if (filterOnFlag) {
			if (cmbFlag.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgFlag"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				flagCode = ((Flag) cmbFlag.getSelectedItem()).getCode();
			}
		} else {
			flagCode = " ";
		}


		//
		// Check product/finishing method
		//
		String minProductCode, maxProductCode, minFinishingMethodCode, maxFinishingMethodCode;
		// A specific product range requires both ends. Finishing methods are read only inside it,
		// so All products also opens the finishing-method range.
		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Product_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductCode = srfFromProduct.getSelectedProduct().getCode();
			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_must"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductCode = srfToProduct.getSelectedProduct().getCode();
			if (minProductCode.compareTo(maxProductCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Product1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// When the finishing-method pair is in use, a missing end becomes an open bound, like
			// functions.
			if (!cbAllFinishingMethods.isSelected()) {
				if (cmbFromFinishingMethod.getSelectedItem() != null) {
					minFinishingMethodCode = ((FinishingMethod) cmbFromFinishingMethod.getSelectedItem()).getCode();
				} else {
					minFinishingMethodCode = " ";
				}
				if (cmbToFinishingMethod.getSelectedItem() != null) {
					maxFinishingMethodCode = ((FinishingMethod) cmbToFinishingMethod.getSelectedItem()).getCode();
				} else {
					maxFinishingMethodCode = "ZZZZZZ";
				}

				if (minFinishingMethodCode.compareTo(maxFinishingMethodCode) > 0) {
					JOptionPane.showMessageDialog(this, res.getString("Maximum_Finishing_Method1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			} else {
				minFinishingMethodCode = " ";
				maxFinishingMethodCode = "ZZZZZZ";
			}
		} else {
			// All products: every product and finishing-method bound is open.
			minProductCode = " ";
			maxProductCode = "ZZZZZZ";
			minFinishingMethodCode = " ";
			maxFinishingMethodCode = "ZZZZZZ";
		}

		// Customer owned
		char customerOwned;
		// Turns the radio value into the one-character code sent as PARAM_OWNED.
		if (btnGroupCustomerOwned.getSelectedValue() == 1) {
			customerOwned = 'Y'; // yes
		} else if (btnGroupCustomerOwned.getSelectedValue() == 2) {
			customerOwned = 'N'; // no
		} else {
			customerOwned = 'B'; // both
		}

		//Sort on
		int sortOn = cmbSortOn.getSelectedIndex() + 1;
		// Show wearers
		int showWearers;
		// 1, 2 or 3 as defined in ShowWearersRBBtnGroup, sent unchanged as PARAM_SHOW_WEARERS.
		showWearers = btnGroupShowWearers.getSelectedValue();

		// When no date filter applies, minDate and maxDate keep the 1900 and 2099 defaults and are
		// still sent.
		boolean selectionOnDate;
		switch (showWearers) {
			// Active only: if the date filter is checked, both dates must be filled and in order,
			// and they replace the defaults.
			case 1: {
				//active only
				selectionOnDate = cbOnlyFromActiveDate.isSelected();
				if (selectionOnDate) {
					if (dfFromActiveDate.getDate() == null) {
						JOptionPane.showMessageDialog(this, res.getString("msgMinActiveDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;

					} else {
						// The SQL form of the date is what the report parameter receives.
						minDate = dfFromActiveDate.getSQLDate();
					}
					if (dfToActiveDate.getDate() == null) {
						JOptionPane.showMessageDialog(this, res.getString("msgMaxActiveDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;

					} else {
						maxDate = dfToActiveDate.getSQLDate();
					}

					// A from date after the to date is rejected. Equal dates select one day.
					if (minDate.compareTo(maxDate) > 0) {
						JOptionPane.showMessageDialog(this, res.getString("msgMaxActiveDate1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
				break;
			}
			// Inactive only: the same checks using the inactive date fields.
			case 2: {
				// inactive only
				selectionOnDate = cbOnlyFromInactiveDate.isSelected();
				if (selectionOnDate) {
					if (dfFromInactiveDate.getDate() == null) {
						JOptionPane.showMessageDialog(this, res.getString("msgMinInactiveDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;

					} else {
						minDate = dfFromInactiveDate.getSQLDate();
					}
					if (dfToInactiveDate.getDate() == null) {
						JOptionPane.showMessageDialog(this, res.getString("msgMaxInactiveDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;

					} else {
						maxDate = dfToInactiveDate.getSQLDate();
					}

					if (minDate.compareTo(maxDate) > 0) {
						JOptionPane.showMessageDialog(this, res.getString("msgMaxInactiveDate1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
				break;
			}
			// Both, or any other value: no date selection, whatever the date checkboxes hold.
			default: {
				// both
				selectionOnDate = false;
				break;
			}
		}

		// Show department level
		boolean departmentLevel = cbDepartmentLevel.isSelected();

		// Page break per wearer
		boolean pagePerWearer = cbPagePerWearer.isSelected();

		// Preview
		boolean preview = cbPreview.isSelected();

		//Print Selections
		boolean selections = cbSelections.isSelected();

		// Show only garments at customer location?
		boolean showOnlyGarmentsAtCustomer = cbShowOnlyGarmentsAtCustomer.isSelected();

		// Customer Language
		boolean useCustomerLanguage = cbCustomerLanguage.isSelected();

		// Show non unique garments
		boolean dontShowNonUnique = cbDontShowNonUnique.isSelected();

		// only with modif
		boolean showOnlyWithModif = cbShowOnlyWithModif.isSelected();

		// Languagecode stays empty if not defined
		String languageCode = "";

		// The customer's own language is tried first when this checkbox is on.
		if (cbCustomerLanguage.isSelected()) {
			Language custLang = null;
			try {
				// The lookup goes to the application server by customer ID.
				custLang = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(srfFromCustomer.getSelectedCustomer().getID());
			} catch (Exception ex) {
				// A failed lookup is reported and treated as no customer language, so the default
				// below is used.
				ExceptionHandler.handle(ex);
				custLang = null;
			}
			// A language without a code, or with an empty one, also leaves languageCode empty and
			// falls through to the default.
			if (custLang != null) {
				languageCode = custLang.getCode();
			}
		}

		// Default: the current user language if it translates descriptions, otherwise the plant's
		// language.
		if ("".equals(languageCode)) {
			// get the language-code for the current language
			Language language = null;
			if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
				language = ABSSettings.getCurrentLanguage();
			} else {
				// get the language for plant
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			}

			try {
				// Reloads the language by ID. If the load fails, the object read from the settings
				// is kept and its code is used.
				language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}

			languageCode = language.getCode();
		}

		// Every value is passed by copy into the thread, so the report runs without reading the
		// dialog's components.
		try {
			// Generate the report
			new MyThread(minCustomerNo, minDepartmentCode, maxDepartmentCode,
			             minWearerNo, maxWearerNo, minEmployment, maxEmployment, minFunctionCode, maxFunctionCode,
			             minGarmentDispenser, maxGarmentDispenser, minProductCode, maxProductCode,
			             minFinishingMethodCode, maxFinishingMethodCode, customerOwned, showWearers, departmentLevel,
			             pagePerWearer, preview, selections, useCustomerLanguage,
			             languageCode, sortOn, selectionOnDate, minDate, maxDate,
			             showOnlyGarmentsAtCustomer, filterOnFlag, flagCode, dontShowNonUnique, showOnlyWithModif).start();
			// True is returned as soon as the thread starts. Errors while printing are handled
			// inside the thread and do not change this result.
			return true;
		} catch (Exception e) {
			// A failure while creating or starting the thread is reported and the dialog gets
			// false.
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Decides, once both product fields are filled, whether a finishing-method range may be
	 * chosen. It resets that range to All each time.
	 */
	public void checkProductSelection() {
		// With either product empty nothing changes, and the finishing-method state stays as it
		// was.
		if (srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null) {
			return;
		}

		// Enable or disable the all-check-box for finishing methods ...
		cbAllFinishingMethods.setSelected(true);
		// Finishing methods load for one product only, so the All checkbox is usable only when
		// from and to are the same product, for example P1 to P1 but not P1 to P2.
		if (srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct())) {
			cbAllFinishingMethods.setEnabled(true);
		} else {
			cbAllFinishingMethods.setEnabled(false);
		}
		// The finishing-method pair is always cleared here. The user must clear All again to pick
		// methods.
		setFinishingMethodSelectionEnabled(false);
	}

	// checkCustomerSelection
	public void checkCustomerSelection() {
		// reset
		cbAllDepartments.setSelected(true);
		// Every wearer-side range goes back to All and its pair is cleared, because the lists
		// belong to the previous customer.
		cbAllWearers.setSelected(true);
		cbAllEmployments.setSelected(true);
		cbAllWearerFunctions.setSelected(true);
		cbAllGarmentDispensers.setSelected(true);

		// Disabling first makes sure no department, wearer or other choice for another customer
		// survives.
		setDepartmentSelectionEnabled(false);
		setWearerSelectionEnabled(false);
		setEmploymentSelectionEnabled(false);
		setFunctionSelectionEnabled(false);
		setGarmentDispenserSelectionEnabled(false);

		// The All checkboxes can be used only when a customer is selected. They stay selected
		// either way.
		if (srfFromCustomer.getSelectedCustomer() != null) {
			cbAllDepartments.setEnabled(true);
			cbAllWearers.setEnabled(true);
			cbAllEmployments.setEnabled(true);
			cbAllWearerFunctions.setEnabled(true);
			cbAllGarmentDispensers.setEnabled(true);
		} else {
			cbAllDepartments.setEnabled(false);
			cbAllWearers.setEnabled(false);
			cbAllEmployments.setEnabled(false);
			cbAllWearerFunctions.setEnabled(false);
			cbAllGarmentDispensers.setEnabled(false);

			// Without a customer, both product searches get the filter value -1.
			srfFromProduct.setFilterForCustomer(-1L);
			srfToProduct.setFilterForCustomer(-1L);
		}
	}

	/**
	 * Runs the report off the calling thread, using only the values copied into its fields.
	 */
	private class MyThread extends Thread {

		long minCustomerNo;
		long minDepartmentCode;
		long maxDepartmentCode;
		long minWearerNo;
		long maxWearerNo;
		int minEmployment;
		int maxEmployment;
		String minFunctionCode;
		String maxFunctionCode;
		String minGarmentDispenser;
		String maxGarmentDispenser;
		String minProductCode;
		String maxProductCode;
		String minFinishingMethodCode;
		String maxFinishingMethodCode;
		char customerOwned;
		boolean departmentLevel;
		boolean pagePerWearer;
		boolean preview;
		boolean selections;
		int sortOn;
		int showWearers;
		boolean selectionOnDate;
		java.sql.Date minDate;
		java.sql.Date maxDate;
		String languageCode;
		boolean showOnlyGarmentsAtCustomer;
		boolean filterOnFlag;
		String flagCode;
		boolean dontShowNonUnique;
		boolean showOnlyWithModif;

		MyThread(long minCustomerNo, long minDepartmentCode, long maxDepartmentCode,
		         long minWearerNo, long maxWearerNo, int minEmployment, int maxEmployment,
		         String minFunctionCode, String maxFunctionCode, String minGarmentDispenser,
		         String maxGarmentDispenser, String minProductCode, String maxProductCode, String minFinishingMethodCode, String maxFinishingMethodCode,
		         char customerOwned, int showWearers, boolean departmentLevel,
		         boolean pagePerWearer, boolean preview, boolean selections,
		         boolean useCustomerLanguage, String languageCode, int sortOn, boolean selectionOnDate,
		         java.sql.Date minDate, java.sql.Date maxDate,
		         boolean showOnlyGarmentsAtCustomer, boolean filterOnFlag, String flagCode, boolean dontShowNonUnique, boolean showOnlyWithModif
		) throws RemoteException {
			// As a daemon thread, it does not keep the JVM alive if the application exits during
			// printing.
			setDaemon(true);

			this.minCustomerNo = minCustomerNo;
			this.minDepartmentCode = minDepartmentCode;
			this.maxDepartmentCode = maxDepartmentCode;
			this.minWearerNo = minWearerNo;
			this.maxWearerNo = maxWearerNo;
			this.minEmployment = minEmployment;
			this.maxEmployment = maxEmployment;
			this.minFunctionCode = minFunctionCode;
			this.maxFunctionCode = maxFunctionCode;
			this.minGarmentDispenser = minGarmentDispenser;
			this.maxGarmentDispenser = maxGarmentDispenser;
			this.minProductCode = minProductCode;
			this.maxProductCode = maxProductCode;
			this.minFinishingMethodCode = minFinishingMethodCode;
			this.maxFinishingMethodCode = maxFinishingMethodCode;
			this.customerOwned = customerOwned;
			this.showWearers = showWearers;
			this.departmentLevel = departmentLevel;
			this.pagePerWearer = pagePerWearer;
			this.preview = preview;
			this.selections = selections;
			this.languageCode = languageCode;
			this.sortOn = sortOn;
			this.selectionOnDate = selectionOnDate;
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.showOnlyGarmentsAtCustomer = showOnlyGarmentsAtCustomer;
			this.filterOnFlag = filterOnFlag;
			this.flagCode = flagCode;
			this.dontShowNonUnique = dontShowNonUnique;
			this.showOnlyWithModif = showOnlyWithModif;
		}

		public void run() {
			try {
				// Loads the report file named by reportName and then fills its parameters by name.
				ReportEngineNew ren = new ReportEngineNew(reportName);

				// Every parameter is passed as a String through String.valueOf: booleans become
				// "true" or "false", chars a single letter, and numbers their decimal form.
				ren.setParameter("{?PARAM_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
				ren.setParameter("{?PARAM_MIN_WEARER}", String.valueOf(minWearerNo));
				ren.setParameter("{?PARAM_MAX_WEARER}", String.valueOf(maxWearerNo));
				ren.setParameter("{?PARAM_MIN_EMPLOYMENT}", String.valueOf(minEmployment));
				ren.setParameter("{?PARAM_MAX_EMPLOYMENT}", String.valueOf(maxEmployment));
				ren.setParameter("{?PARAM_MIN_FUNCTION}", String.valueOf(minFunctionCode));
				ren.setParameter("{?PARAM_MAX_FUNCTION}", String.valueOf(maxFunctionCode));
				ren.setParameter("{?PARAM_MIN_DISPENSER}", String.valueOf(minGarmentDispenser));
				ren.setParameter("{?PARAM_MAX_DISPENSER}", String.valueOf(maxGarmentDispenser));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProductCode));
				ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProductCode));
				ren.setParameter("{?PARAM_MIN_FINMETHOD}", String.valueOf(minFinishingMethodCode));
				ren.setParameter("{?PARAM_MAX_FINMETHOD}", String.valueOf(maxFinishingMethodCode));
				ren.setParameter("{?PARAM_OWNED}", String.valueOf(customerOwned));
				ren.setParameter("{?PARAM_SHOW_WEARERS}", String.valueOf(showWearers));
				ren.setParameter("{?PARAM_SELECTION_ON_DATE}", String.valueOf(selectionOnDate));
				// java.sql.Date turns into yyyy-mm-dd text, for example 2099-12-31 for the default
				// upper bound.
				ren.setParameter("{?PARAM_FROM_DATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_TO_DATE}", String.valueOf(maxDate));
				ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(departmentLevel));
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
				ren.setParameter("{?PARAM_NEW_PAGE_PER_WEARER}", String.valueOf(pagePerWearer));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				ren.setParameter("{?PARAM_SORT}", String.valueOf(sortOn));
				ren.setParameter("{?PARAM_SHOW_ONLY_GARMENTS_AT_CUST}", String.valueOf(showOnlyGarmentsAtCustomer));
				// Plant name and business unit are read from the settings when the thread runs,
				// not when OK is pressed.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_BUSINESSUNITID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				ren.setParameter("{?PARAM_FLAG}", String.valueOf(flagCode));
				ren.setParameter("{?PARAM_FILTER_ON_FLAG}", String.valueOf(filterOnFlag));

				ren.setParameter("{?PARAM_SHOW_ONLY_UNIQUE}", String.valueOf(dontShowNonUnique));
				ren.setParameter("{?PARAM_SHOWONLYMODIF}", String.valueOf(showOnlyWithModif));

				// The preview flag copied from cbPreview chooses direct printing or a preview.
				if (preview == false) {
					PrintingEngineManager.getInstance().print(ren);
				} else {
					PrintingEngineManager.getInstance().printPreview(ren);
				}
			} // of try
			catch (Exception e) {
				// Errors here are handled on the worker thread. The dialog already returned true.
				ExceptionHandler.handle(e);
			}
		}
	}
}
