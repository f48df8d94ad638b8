/*
 * Builds a dialog for choosing filters for a report on containers, either held at customers or in
 * the laundry, and prints or previews that report on a background thread. initializeMainPanel
 * loads the texts, creates and lays out the widgets, wires their listeners and finishes with
 * fillDefaults. Each filter is a from/to pair with an "All" checkbox, and the set…SelectionEnabled
 * helpers toggle, clear or pre-fill each pair. The location radio group decides which pairs are
 * usable. actionOk turns the widget state into plain ranges and flags and hands them to MyThread,
 * which fills the report parameters and prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.delivery.ContainerTypeComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Every range filter follows one rule: while its "All" box is ticked, its combos are disabled and
 * cleared, and actionOk sends a fixed wide range instead of the selection.
 */
public class ReportContainersPerLocationForm extends ABSReportFormSelectionDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned only in initializeMainPanel, and every label text and error message is read through
	 * it.
	 */
	private transient ABSResourceBundle res;

	JABSFaddingLabel lblLocationSelection; // Location

	JABSFaddingLabel lblContainerSelection; // Container

	JABSFaddingLabel lblShowLevelsSelection; // ShowLevels

	JABSFaddingLabel lblMiscellaneousSelection; // Miscellaneous

	private JLabel lblBusinessUnit;

	private BusinessUnitComboBox cmbBusinessUnit;

	private ABSRBBtnGroup btnGroupLocation; // Location

	private JLabel lblFromCustomer; // Customer

	private JLabel lblToCustomer; // Customer

	private JABSCustomerSearchField srfFromCustomer; // Customer

	private JABSCustomerSearchField srfToCustomer; // Customer

	private JABSCheckBox cbAllCustomers; // Customer

	private JLabel lblFromDepartment; // Department

	private JLabel lblToDepartment; // Department

	private DepartmentComboBox cmbFromDepartment; // Department

	private DepartmentComboBox cmbToDepartment; // Department

	private JABSCheckBox cbAllDepartments; // Department

	/**
	 * This second stay range is sent only with the at-customer report (location value 1) and is
	 * filled with the Between variant of the stay list.
	 */
	private JLabel lblFromStay2; // Stay for Over	

	private JLabel lblToStay2; // Stay for Over

	private StayComboBox cmbFromStay2; // Stay for Over

	private StayComboBox cmbToStay2; // Stay for Over

	private JABSCheckBox cbAllStays2; // Stay for Over

        /**
         * This stay range is sent only with the in-laundry report (location value 2) and is filled
         * with the Outside variant of the stay list.
         */
        private JLabel lblFromStay;

	private JLabel lblToStay;

	private StayComboBox cmbFromStay;

	private StayComboBox cmbToStay;

	private JABSCheckBox cbAllStays;
        
	private JLabel lblFromContainerType; // ContainerType

	private JLabel lblToContainerType; // ContainerType

	private ContainerTypeComboBox cmbFromContainerType; // ContainerType

	private ContainerTypeComboBox cmbToContainerType; // ContainerType

	private JABSCheckBox cbAllContainerTypes; // ContainerType

	private JLabel lblNoOfDays; // Timeframe Selection

	private JABSNumberTextField nfNoOfDays; // Timeframe Selection

	private JABSCheckBox cbShowDepartmentLevel; // SHowLevel

	private JABSCheckBox cbShowIDCodes; // SHowLevel

	private JABSCheckBox cbStay; // SHowLevel

	private JABSCheckBox cbPreview; // Miscellaneous

	private JABSCheckBox cbSelections; // Miscellaneous

	/**
	 * minCustomer and maxCustomer are not assigned anywhere here. fillDefaults and
	 * setCustomerSelectionEnabled copy them into the customer search fields, and they let the
	 * department "All" box be enabled only when both are set and equal.
	 */
	Customer minCustomer;

	Customer maxCustomer;

	/**
	 * True when the server reports the INTERNALCALC module for the current plant. It selects which
	 * customer filter setFiltersOnScreen applies.
	 */
	private boolean hasInternalCalc;

	/**
	 * setTitle reads res, which only initializeMainPanel assigns, so this constructor depends on
	 * that method having run inside super(f).
	 */
	public ReportContainersPerLocationForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("titleReport"));
	}

	/**
	 * Puts the dialog in its starting state, the at-customer location. Customer search stays
	 * enabled, and departments, laundry stays and container types are all set to "All".
	 */
	private void fillDefaults() {
		cmbBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
		btnGroupLocation.setSelectedValue(1);
		// Applies the business unit filter to the customer fields and clears them before the
		// default customers are copied in below.
		setFiltersOnScreen();
		cbAllCustomers.setSelected(false);
		try {
		srfFromCustomer.setPersistentObject(minCustomer);
		srfToCustomer.setPersistentObject(maxCustomer);
		cbAllDepartments.setSelected(true);
		// A department range only makes sense for a single customer. For example, from 1200 to
		// 1200 enables the box, while from 1200 to 1300, or either side missing, leaves it
		// disabled.
		cbAllDepartments.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
		setDepartmentSelectionEnabled(false);
		} catch (Exception e){			
			ExceptionHandler.handle(e);
		}
		// The laundry stay range belongs to the in-laundry option, so at the default location its
		// "All" box is locked on.
		cbAllStays.setSelected(true);
		cbAllStays.setEnabled(false);
		setStaySelectionEnabled(false);
		cbAllContainerTypes.setSelected(true);
		cbAllContainerTypes.setEnabled(true); 
		setContainerTypeSelectionEnabled(false);
		cbSelections.setSelected(true);
                cbPreview.setSelected(true);
	}

	/**
	 * Called with the inverse of the customer "All" box. It always resets departments to "All"
	 * first, because a department range depends on the exact customers picked. Disabling clears
	 * both fields and locks the department box. Enabling restores minCustomer and maxCustomer into
	 * the fields.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		cbAllDepartments.setSelected(true);
		setDepartmentSelectionEnabled(false);
		if (!enabled) {
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
			cbAllDepartments.setEnabled(false);
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		if (enabled) {
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			// When either stored customer is null, the department box keeps the disabled state it
			// already has.
			if (maxCustomer != null && minCustomer != null){
			cbAllDepartments.setEnabled(minCustomer.equals(maxCustomer));
			}
		}
	}

	/**
	 * Enabling selects the first and last entries, so the range starts out covering the whole
	 * list. Disabling clears both combos, and actionOk then sends the fixed default range.
	 */
	private void setStay2SelectionEnabled(boolean enabled) {
		cmbFromStay2.setEnabled(enabled);
		cmbToStay2.setEnabled(enabled);
		if (!enabled) {
			cmbFromStay2.clearField();
			cmbToStay2.clearField();
		}
		if (enabled) {
			cmbFromStay2.setSelectedIndex(0);
			cmbToStay2.setSelectedIndex(cmbToStay2.getModel().getSize() - 1);
		}
	}
        
        /**
         * Same pattern as the other stay pair, but for the in-laundry stay combos.
         */
        private void setStaySelectionEnabled(boolean enabled) {
		cmbFromStay.setEnabled(enabled);
		cmbToStay.setEnabled(enabled);
		if (!enabled) {
			cmbFromStay.clearField();
			cmbToStay.clearField();
		}
		if (enabled) {
			cmbFromStay.setSelectedIndex(0);
			cmbToStay.setSelectedIndex(cmbToStay.getModel().getSize() - 1);
		}
	}

	/**
	 * Enabling pre-selects the first and last container types, so an untouched range includes
	 * every entry in the list.
	 */
	private void setContainerTypeSelectionEnabled(boolean enabled) {
		cmbFromContainerType.setEnabled(enabled);
		cmbToContainerType.setEnabled(enabled);
		if (!enabled) {
			cmbFromContainerType.clearField();
			cmbToContainerType.clearField();
		}
		if (enabled) {
			cmbFromContainerType.setSelectedIndex(0);
			cmbToContainerType.setSelectedIndex(cmbToContainerType.getModel()
					.getSize() - 1);
		}
	}

	/**
	 * Both department lists are loaded for the from-customer's ID. The department "All" box is
	 * enabled only when from and to are the same customer, so both lists then belong to that one
	 * customer.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled) {
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		if (!enabled) {
			cmbFromDepartment.clearField();
			cmbToDepartment.clearField();
		}
		if (enabled) {
			// Without two chosen customers there is nothing to load, so the combos are left
			// enabled but empty.
			if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
				return;
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.setSelectedIndex(cmbToDepartment.getModel()
					.getSize() - 1);
		}
	}

	@Override
	public void initializeMainPanel() throws Exception {
		// Loaded before anything else, because every widget text below comes from this bundle.
		res = ABSResourceBundle.getBundle("ReportContainersPerLocationForm_Res");
		
		try {
			// A failed lookup is reported and treated as "module absent", so the dialog still
			// opens with the non-internal customer filter.
			hasInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
		} catch (Exception ex){
			ExceptionHandler.handle(ex);
			hasInternalCalc = false;
		}
		
		lblBusinessUnit = new JLabel();
		lblBusinessUnit.setText(res.getString("lblBusinessUnit_Text"));
		cmbBusinessUnit = new BusinessUnitComboBox();
		cmbBusinessUnit.setNotNull(true);
		cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		// Changing the business unit refilters and clears the customer and department choices.
		cmbBusinessUnit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFiltersOnScreen();
			}
		});

		lblLocationSelection = new JABSFaddingLabel(); // Location Selection
		lblLocationSelection.setText(res.getString("lblLocationSelection_Text"));

		// The group's option values are 1 (at customer) and 2 (in laundry), as defined in
		// LocationRBBtnGroup. These numbers are what the listener switch and MyThread.run test.
		btnGroupLocation = new LocationRBBtnGroup().createABSRBBtnGroup();
		btnGroupLocation.addPropertyChangeListener(new MyRBChangeListener());

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("to"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});
		// linkFromToField is also applied to the department, both stay and container type pairs
		// below.
		linkFromToField(srfFromCustomer, srfToCustomer);

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("All"));
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(! cbAllCustomers.isSelected());
			}

		});

		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromDepartment.setNotNull(true);

		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("to"));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.setNotNull(true);
		linkFromToField(cmbFromDepartment, cmbToDepartment);

		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("All"));
		cbAllDepartments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}

		});


                lblFromStay2 = new JLabel();
                lblFromStay2.setText(res.getString("lblFromStay_Text"));
                cmbFromStay2 = StayComboBox.createComboBox();
                cmbFromStay2.setNotNull(true);
                cmbFromStay2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
                // Both combos of a pair must be filled with the same call and arguments, so that
                // first-to-last spans one list.
                cmbFromStay2.refreshAllStayNumbersBetween(2, 20, 21);
                lblToStay2 = new JLabel();
                lblToStay2.setText(res.getString("to"));
                cmbToStay2 = StayComboBox.createComboBox();
                cmbToStay2.setNotNull(true);
                cmbToStay2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
                cmbToStay2.refreshAllStayNumbersBetween(2, 20, 21);
                linkFromToField(cmbFromStay2, cmbToStay2);
                cbAllStays2 = new JABSCheckBox();
                cbAllStays2.setText(res.getString("All"));
                cbAllStays2.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                                setStay2SelectionEnabled(!cbAllStays2.isSelected());
                        }
                });


		lblFromStay = new JLabel();
		lblFromStay.setText(res.getString("lblFromStay_Text"));
		cmbFromStay = StayComboBox.createComboBox();
		cmbFromStay.setNotNull(true);
		cmbFromStay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Uses the Outside variant with the same three arguments as the Between lists above, so
		// the two stay pairs offer different entries.
		cmbFromStay.refreshAllStayNumbersOutside(2, 20, 21);
		lblToStay = new JLabel();
		lblToStay.setText(res.getString("to"));
		cmbToStay = StayComboBox.createComboBox();
		cmbToStay.setNotNull(true);
		cmbToStay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToStay.refreshAllStayNumbersOutside(2, 20, 21);
                linkFromToField(cmbFromStay, cmbToStay);
                cbAllStays = new JABSCheckBox();
		cbAllStays.setText(res.getString("All"));
		cbAllStays.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setStaySelectionEnabled(!cbAllStays.isSelected());
			}
		});




		lblContainerSelection = new JABSFaddingLabel(); // Container Selection
		lblContainerSelection
				.setText(res.getString("lblContainerSelection_Text"));

		lblFromContainerType = new JLabel();
		lblFromContainerType
				.setText(res.getString("lblFromContainerType_Text"));
		cmbFromContainerType = ContainerTypeComboBox.createComboBox();
		cmbFromContainerType.setNotNull(true);
		cmbFromContainerType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromContainerType.refresh();

		lblToContainerType = new JLabel();
		lblToContainerType.setText(res.getString("to"));
		cmbToContainerType = ContainerTypeComboBox.createComboBox();
		cmbToContainerType.setNotNull(true);
		cmbToContainerType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToContainerType.refresh();
		linkFromToField(cmbFromContainerType, cmbToContainerType);

		cbAllContainerTypes = new JABSCheckBox();
		cbAllContainerTypes.setText(res.getString("All"));
		cbAllContainerTypes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setContainerTypeSelectionEnabled(!cbAllContainerTypes
						.isSelected());
			}

		});
		lblNoOfDays = new JLabel();
		lblNoOfDays.setText(res.getString("lblNoOfDays_Text"));
		nfNoOfDays = new JABSNumberTextField(0, 3);
		nfNoOfDays.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblNoOfDays.setLabelFor(nfNoOfDays);

		lblShowLevelsSelection = new JABSFaddingLabel(); // Show Levels
		lblShowLevelsSelection.setText(res
				.getString("lblShowLevelsSelection_Text"));

		lblMiscellaneousSelection = new JABSFaddingLabel(); // Miscellaneous
		lblMiscellaneousSelection.setText(res
				.getString("lblMiscellaneousSelection_Text"));

		cbShowDepartmentLevel = new JABSCheckBox();
		cbShowDepartmentLevel.setText(res.getString("cbShowDepartmentLevel_Text"));

		cbShowIDCodes = new JABSCheckBox();
		cbShowIDCodes.setText(res.getString("cbShowIDCodes_Text"));

		cbStay = new JABSCheckBox();
		cbStay.setText(res.getString("cbStay_Text"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));

		// The first number of each placement is shared by a whole line of label, from-field,
		// to-field and "All" box, so it acts as the row.
		mainPanel = new ABSGridBagPanel();

		mainPanel.addFilledComponent(lblLocationSelection, 1, 1, 9, 1, 2);

		mainPanel.addComponent(lblBusinessUnit, 2, 1);
		mainPanel.addComponent(cmbBusinessUnit, 2, 2, 3, 1);

		// The at-customer radio button heads the customer, department and second stay rows under
		// it.
		mainPanel.addComponent(btnGroupLocation.getRBButton(1), 3, 1, 4, 1);

		mainPanel.addComponent(lblFromCustomer, 4, 1);
		mainPanel.addComponent(srfFromCustomer, 4, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 4, 5);
		mainPanel.addComponent(srfToCustomer, 4, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, 4, 9, 1, 1);

		mainPanel.addComponent(lblFromDepartment, 5, 1);
		mainPanel.addComponent(cmbFromDepartment, 5, 2, 3, 1);
		mainPanel.addComponent(lblToDepartment, 5, 5);
		mainPanel.addComponent(cmbToDepartment, 5, 6, 3, 1);
		mainPanel.addComponent(cbAllDepartments, 5, 9, 1, 1);

		mainPanel.addComponent(lblFromStay2, 6, 1);
                mainPanel.addComponent(cmbFromStay2, 6, 2, 3, 1);
		mainPanel.addComponent(lblToStay2, 6, 5);
                mainPanel.addComponent(cmbToStay2, 6, 6, 3, 1);
		mainPanel.addComponent(cbAllStays2, 6, 9, 1, 1);

		// The in-laundry radio button sits directly above the laundry stay row it controls.
		mainPanel.addComponent(btnGroupLocation.getRBButton(2), 7, 1, 4, 1);

		mainPanel.addComponent(lblFromStay, 8, 1);
                mainPanel.addComponent(cmbFromStay, 8, 2, 3, 1);
		mainPanel.addComponent(lblToStay, 8, 5);
		mainPanel.addComponent(cmbToStay, 8, 6, 3, 1);
		mainPanel.addComponent(cbAllStays, 8, 9, 1, 1);

		mainPanel.addFilledComponent(lblContainerSelection, 9, 1, 9, 1, 2); // Container
																				
		mainPanel.addComponent(lblFromContainerType, 10, 1);
		mainPanel.addComponent(cmbFromContainerType, 10, 2, 3, 1);
		mainPanel.addComponent(lblToContainerType, 10, 5);
		mainPanel.addComponent(cmbToContainerType, 10, 6, 3, 1);
		mainPanel.addComponent(cbAllContainerTypes, 10, 9, 1, 1);

		mainPanel.addComponent(lblNoOfDays, 11, 1);
		mainPanel.addFilledComponent(nfNoOfDays, 11, 2, 1, 1, 2);

		mainPanel.addFilledComponent(lblShowLevelsSelection, 12, 1, 5, 1, 2); // SHowLEvel
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 12, 6, 4, 1, 2); // Miscellaneous

		mainPanel.addComponent(cbShowDepartmentLevel, 13, 2, 2, 1);
		mainPanel.addComponent(cbSelections, 13, 6, 3, 1);

		mainPanel.addComponent(cbShowIDCodes, 14, 2, 2, 1);
		mainPanel.addComponent(cbPreview, 14, 6, 3, 1);

		mainPanel.addComponent(cbStay, 15, 2, 2, 1);

		// Must run last, because it touches nearly every widget created above.
		fillDefaults();
	}

	@Override
	public boolean actionOk() {

		// Widget values are read here, on the calling thread, and only plain values are passed to
		// MyThread. The thread itself reads no widget state.
		int locationType = btnGroupLocation.getSelectedValue();

		if (cmbBusinessUnit.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgBusinessUnit"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Each failed check below shows an error dialog and returns false before any thread is
		// started.
		String buCode = ((BusinessUnit) cmbBusinessUnit.getSelectedItem()).getCode();

		long minCustomerNo;
		long maxCustomerNo;
		if (! cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			// Customers are compared by number, not by the order of their names. For example, from
			// 1200 to 1100 is rejected with msgMaxCustomer1.
			if (maxCustomerNo < minCustomerNo) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// "All" customers becomes the numeric range 0 to 999999999999, which is sent as the
			// customer parameters.
			minCustomerNo = 0L;
			maxCustomerNo = 999999999999L;
		}

		long minDepartmentCode;
		long maxDepartmentCode;
		if (! cbAllDepartments.isSelected()) {
			if (cmbFromDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinDepartment"), res
								.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDepartmentCode = ((Department) cmbFromDepartment
					.getSelectedItem()).getNumber();
			if (cmbToDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxDepartment"), res
								.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem())
					.getNumber();
			if (maxDepartmentCode < minDepartmentCode) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxDepartment1"), res
								.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minDepartmentCode = 0L;
			// With all departments, the range 0 to 999999 is sent instead of a selection.
			maxDepartmentCode = 999999L;
		}


                String minStay2;
                String maxStay2;
		if (! cbAllStays2.isSelected()) {
			if (cmbFromStay2.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinStay"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
                        }
                        minStay2 = ((Stay) cmbFromStay2.getSelectedItem()).getCode();
			if (cmbToStay2.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxStay"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
                        }
			maxStay2 = ((Stay) cmbToStay2.getSelectedItem()).getCode();
			// Stay codes are strings and are compared with String.compareTo, character by
			// character. "05" to "12" passes because '0' < '1', but "3" to "20" would fail because
			// '3' > '2'.
			if (minStay2.compareTo(maxStay2) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxStay1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
                        }
                } else {
                        // These fixed codes are the range used when the at-customer stay box is
                        // ticked.
                        minStay2 = "20";
                        maxStay2 = "29";
                }           


		String minStay;
		String maxStay;
		if (! cbAllStays.isSelected()) {
			if (cmbFromStay.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinStay"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minStay = ((Stay) cmbFromStay.getSelectedItem()).getCode();
			if (cmbToStay.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxStay"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxStay = ((Stay) cmbToStay.getSelectedItem()).getCode();
			if (minStay.compareTo(maxStay) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxStay1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// When all laundry stays are wanted, the range "00" to "99" is sent, which covers
			// every two-digit stay code under string comparison.
			minStay = "00";
			maxStay = "99";
		}
                
		
		String minContainerType;
		String maxContainerType;
		if (! cbAllContainerTypes.isSelected()) {
			if (cmbFromContainerType.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinContainerType"), res
								.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minContainerType = ((ContainerType) cmbFromContainerType
					.getSelectedItem()).getCode();
			if (cmbToContainerType.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxContainerType"), res
								.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxContainerType = ((ContainerType) cmbToContainerType
					.getSelectedItem()).getCode();
			// Container type codes are also compared as strings, so the range check follows
			// character order, not numeric order.
			if (minContainerType.compareTo(maxContainerType) > 0) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaxContainerType1"), res
								.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// A single space sorts before letters and digits, so " " to "ZZZZZZ" acts as the "all
			// container types" range.
			minContainerType = " ";
			maxContainerType = "ZZZZZZ";
		}

		// Sent to the report as-is, with no range check here.
		long noOfDays = nfNoOfDays.getValue();
	
		boolean showDepartmentLevel = cbShowDepartmentLevel.isSelected();
		boolean showIDCodes = cbShowIDCodes.isSelected();
		boolean stay = cbStay.isSelected();
		boolean preview = cbPreview.isSelected();
		boolean selections = cbSelections.isSelected();

		// With description translation on, the user's current language is used; otherwise the
		// plant's language of the current business unit.
		Language language = null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant()
					.getLanguage();
		// reload the language from the server before reading its code
		try {
			// If genericLoad throws, the handler reports it and the language picked above is kept,
			// so a code is still produced.
			language =
			(Language) ProxyAppServer.getInstance().getCustomerMgr()
					.genericLoad(language.getID(), Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		String languageCode = language.getCode();

		try {
			// Start failures, including the RemoteException the constructor declares, are reported
			// and keep the dialog from reporting success.
			new MyThread(buCode, locationType, minCustomerNo,
					maxCustomerNo, minDepartmentCode, maxDepartmentCode, minStay2, maxStay2, minStay, maxStay,
					minContainerType, maxContainerType, noOfDays,
					showDepartmentLevel, showIDCodes, stay, preview, selections, languageCode).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	}

	/**
	 * Runs whenever either customer field fires an action, and from the location listener.
	 * Departments are always reset to "All". The department box's enabled state is updated only
	 * when both customers are present.
	 */
	public void checkCustomerSelection() {
		cbAllDepartments.setSelected(true);
		setDepartmentSelectionEnabled(false);
		if (srfFromCustomer.getSelectedCustomer() == null
				|| srfToCustomer.getSelectedCustomer() == null) {
			return;
		}
		// The box is enabled only for one and the same customer, matching the rule in
		// setDepartmentSelectionEnabled.
		cbAllDepartments
				.setEnabled(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()));
	}

	/**
	 * Carries an immutable snapshot of the chosen filters and generates the report off the calling
	 * thread.
	 */
	private class MyThread extends Thread {
		
		String buCode;
		
		int locationType;

		long minCustomerNo;

		long maxCustomerNo;

		long minDepartmentCode;

		long maxDepartmentCode;

		String minStay2;

		String maxStay2;

		String minStay;

		String maxStay;

		String minContainerType;

		String maxContainerType;

		long noOfDays;

		boolean showDepartmentLevel;

		boolean showIDCodes;

		boolean stay;

		boolean preview;

		boolean selections;

		String languageCode;

		/**
		 * Resolved in the constructor from the business unit combo, the only widget read in this
		 * class.
		 */
		String plantName;

		MyThread(String buCode, int locationType, long minCustomerNo,
				long maxCustomerNo, long minDepartmentCode,
				long maxDepartmentCode, String minStay2, String maxStay2, String minStay, String maxStay,
				String minContainerType, String maxContainerType,
				long noOfDays, boolean showDepartmentLevel,
				boolean showIDCodes, boolean stay, boolean preview, boolean selections,
				String languageCode) throws RemoteException {
			// As a daemon, a running report does not keep the JVM alive on exit.
			setDaemon(true);
			this.buCode = buCode;
			this.locationType = locationType;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minDepartmentCode = minDepartmentCode;
			this.maxDepartmentCode = maxDepartmentCode;
			this.minStay2 = minStay2;
			this.maxStay2 = maxStay2;
			this.minStay = minStay;
			this.maxStay = maxStay;
			this.minContainerType = minContainerType;
			this.maxContainerType = maxContainerType;
			this.noOfDays = noOfDays;
			this.showDepartmentLevel = showDepartmentLevel;
			this.showIDCodes = showIDCodes;
			this.stay = stay;
			this.preview = preview;
			this.selections = selections;
			this.languageCode = languageCode;
			this.plantName = ((BusinessUnit) cmbBusinessUnit.getSelectedItem()).getPlant().getName();
		}

		/**
		 * Errors anywhere in building or printing are caught here and passed to ExceptionHandler.
		 * They are not returned to actionOk, which has already returned true.
		 */
		public void run() {
			try {
				String reportName = "ContainersAtCustomer.rpt";
				// Location value 2 selects the in-laundry report; any other value falls back to
				// the at-customer report.
				if (locationType == 2) {
					reportName = "ContainersInLaundry.rpt";
				}
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setParameter("{?PARAM_BUSINESSUNIT}", String.valueOf(buCode));
				// Both branches use the same MIN_STAY/MAX_STAY parameter names. In laundry mode
				// they carry the laundry stay range. In customer mode they carry the second stay
				// range, together with customer, department and show-department values. The report
				// therefore never receives both stay ranges.
				if (locationType == 2) {
					ren.setParameter("{?PARAM_MIN_STAY}", String.valueOf(minStay));
					ren.setParameter("{?PARAM_MAX_STAY}", String.valueOf(maxStay));
				} else { 
					ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
					ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
					ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
					ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
					ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(showDepartmentLevel));
					ren.setParameter("{?PARAM_MIN_STAY}", String.valueOf(minStay2));
					ren.setParameter("{?PARAM_MAX_STAY}", String.valueOf(maxStay2));
				}
				// These parameters go to both reports. Booleans arrive as the strings "true" or
				// "false" through String.valueOf.
				ren.setParameter("{?PARAM_MIN_CONTAINERTYPE}", String.valueOf(minContainerType));
				ren.setParameter("{?PARAM_MAX_CONTAINERTYPE}", String.valueOf(maxContainerType));
				ren.setParameter("{?PARAM_NUMBER_OF_DAYS}", String.valueOf(noOfDays));
                                ren.setParameter("{?PARAM_SHOW_IDCODES}", String.valueOf(showIDCodes));
				ren.setParameter("{?PARAM_SHOWSTAY}", String.valueOf(stay));
				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

                                // The plant name comes from the business unit chosen in the combo
                                // when the thread was created.
                                ren.setParameter("{?PARAM_PLANT}", plantName);

				// The preview checkbox decides between a direct print and a preview through the
				// shared PrintingEngineManager instance.
				if (!preview) {
					PrintingEngineManager.getInstance().print(ren);
				} else {
					PrintingEngineManager.getInstance().printPreview(ren);
				}

			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}

	/**
	 * Keeps the enabled and selected states of the filters in line with the chosen location.
	 */
	private class MyRBChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {			
			// Only changes from the location group are handled, and values other than 1 or 2 leave
			// the screen unchanged.
			if (evt.getSource() == btnGroupLocation) {
				switch (btnGroupLocation.getSelectedValue()) {
				// setCustomerSelectionEnabled(true) restores the stored customers before
				// checkCustomerSelection recomputes the department box, so the order of these two
				// calls matters. The laundry stay range is locked to "All", while the second stay
				// range stays selectable.
				case 1: // customer						
					setCustomerSelectionEnabled(true);
					cbAllCustomers.setSelected(false);
					cbAllCustomers.setEnabled(true);
					checkCustomerSelection();
					cbAllStays2.setSelected(true);
					setStay2SelectionEnabled(false);
                                        cbAllStays2.setEnabled(true);
                                        cbAllStays.setSelected(true);
					setStaySelectionEnabled(false);
					cbAllStays.setEnabled(false);
					cbShowDepartmentLevel.setEnabled(true);
					break;
				// The customer, department and second stay filters are forced to "All" and locked,
				// and only the laundry stay range stays open. Those filters are not sent for
				// location 2 anyway.
				case 2: // laundry 
					setCustomerSelectionEnabled(false);
					cbAllCustomers.setSelected(true);
					cbAllCustomers.setEnabled(false);
					cbAllDepartments.setSelected(true);
					cbAllDepartments.setEnabled(false);
					setDepartmentSelectionEnabled(false);
					cmbFromDepartment.setSelectedNullItem();
					cmbToDepartment.setSelectedNullItem();
					cbAllStays2.setSelected(true);
                                        setStay2SelectionEnabled(false);
                                        cbAllStays2.setEnabled(false);
                                        cbAllStays.setSelected(true);
                                        setStaySelectionEnabled(false);
                                        cbAllStays.setEnabled(true);
					// Cleared and locked because the in-laundry branch of run() does not send
					// PARAM_SHOW_DEPARTMENTS.
					cbShowDepartmentLevel.setSelected(false);
					cbShowDepartmentLevel.setEnabled(false);
					break;
				}
			}
		}
	}

	/**
	 * Defines the two location options. The option values match the numbers tested in
	 * MyRBChangeListener and MyThread.run. The texts come from its own load of the same resource
	 * bundle.
	 */
	private class LocationRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle
				.getBundle("ReportContainersPerLocationForm_Res");

		LocationRBBtnGroup() {
			super();
			// Both arrays are sized 2 and indexed in parallel: entry i's value pairs with entry
			// i's text.
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1; // at customer
			optionText[0] = res.getString("rbAtCustomer");
			optionValues[1] = 2; // in laundry
			optionText[1] = res.getString("rbInLaundry");
		}
	}

	/**
	 * Points both customer search fields at the selected business unit and drops any earlier
	 * choice, since a customer picked under another unit may not match the new filter. Returns
	 * early while the combo or its selection is missing.
	 */
	private void setFiltersOnScreen() {
		if (cmbBusinessUnit == null || cmbBusinessUnit.getSelectedItem() == null)
			return;
		long buID = ((BusinessUnit) cmbBusinessUnit.getSelectedItem()).getID();
		// With INTERNALCALC the filter also admits the internal business unit; otherwise it covers
		// the default, processing and invoicing ones.
		if (hasInternalCalc) {
			srfFromCustomer.setFilterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId(buID);
			srfToCustomer.setFilterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId(buID);
		} else {
			srfFromCustomer.setFilterForDefaultOrProcessingOrInvoicingBusinessUnitId(buID);
			srfToCustomer.setFilterForDefaultOrProcessingOrInvoicingBusinessUnitId(buID);
		}
		// Clearing customers also invalidates departments, so both department combos are emptied
		// and disabled and "All" is ticked.
		srfFromCustomer.clearField();
		srfToCustomer.clearField();
		cmbFromDepartment.setSelectedNullItem();
		cmbFromDepartment.setEnabled(false);
		cmbToDepartment.setSelectedNullItem();
		cmbToDepartment.setEnabled(false);
		cbAllDepartments.setSelected(true);
	}

}
