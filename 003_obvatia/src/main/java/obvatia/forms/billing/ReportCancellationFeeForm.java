/*
 * A report dialog that collects a cancellation date, one customer and from/to ranges for
 * departments, consumption points, products, sizes and finishing methods, then prints or previews
 * a cancellation fee report. initializeMainPanel builds and lays out the widgets, wires their
 * listeners and ends with fillDefaults, which sets every range to All. The check... and
 * set...SelectionEnabled methods form a cascade: choosing a customer resets the departments, equal
 * from/to departments unlock consumption points, and equal from/to products unlock sizes and
 * finishing methods. actionOk validates each section and turns it into bounds. It then hands them
 * to a daemon MyThread, which asks the billing manager to calculate the fees, stores them as
 * report parameters and fills the report engine.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProcessCancelledException;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * The widget fields are shared by three groups of methods: initializeMainPanel creates them, the
 * cascade methods enable, clear and reload them, and actionOk reads them once when the user
 * confirms.
 */
public class ReportCancellationFeeForm extends ABSReportFormSelectionDialog {

	/**
	 * Assigned at the start of initializeMainPanel; every label, title and error message text is
	 * read from it.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblDateCancellation;

	JABSFaddingLabel lblCustomerSelections;

	JABSFaddingLabel lblProductSelections;

	JABSFaddingLabel lblShowLevelsSelections;

	JABSFaddingLabel lblMiscellaneousSelection;

	private javax.swing.JLabel lblDate;

	private JABSDateField dfCancellationDate;

	private javax.swing.JLabel lblFromCustomer;

	private obvatia.forms.customer.JABSCustomerSearchField srfFromCustomer;

	private javax.swing.JLabel lblFromDepartment;

	private obvatia.forms.customer.DepartmentComboBox cmbFromDepartment;

	private javax.swing.JLabel lblToDepartment;

	private obvatia.forms.customer.DepartmentComboBox cmbToDepartment;

	private JABSCheckBox cbAllDepartments;

	private javax.swing.JLabel lblFromConsumptionPoint;

	private obvatia.forms.customer.DistributionPointComboBox cmbFromConsumptionPoint;

	private javax.swing.JLabel lblToConsumptionPoint;

	private obvatia.forms.customer.DistributionPointComboBox cmbToConsumptionPoint;

	private JABSCheckBox cbAllConsumptionPoints;

	private javax.swing.JLabel lblFromProduct;

	private javax.swing.JLabel lblToProduct;

	private obvatia.forms.product.JABSProductSearchField srfFromProduct;

	private obvatia.forms.product.JABSProductSearchField srfToProduct;

	private JABSCheckBox cbAllProducts;

	private javax.swing.JLabel lblFromSize;

	private javax.swing.JLabel lblToSize;

	private obvatia.forms.product.SizeDefinitionComboBox cmbFromSize;

	private obvatia.forms.product.SizeDefinitionComboBox cmbToSize;

	private JABSCheckBox cbAllSizes;

	private javax.swing.JLabel lblFromFinishingMethod;

	private javax.swing.JLabel lblToFinishingMethod;

	private obvatia.forms.product.FinishingMethodComboBox cmbFromFinishingMethod;

	private obvatia.forms.product.FinishingMethodComboBox cmbToFinishingMethod;

	private JABSCheckBox cbAllFinishingMethods;

	private JABSCheckBox cbSelections;

	private JABSCheckBox cbPreview;

	/**
	 * Holds the default customer loaded in fillDefaults; its only read decides whether the
	 * all-departments checkbox is usable, and it stays null when that load fails.
	 */
	Customer customer;

	/**
	 * setTitle reads res, which is only assigned in initializeMainPanel, so that method must
	 * already have run by the time this line executes or the call fails on a null bundle.
	 */
	public ReportCancellationFeeForm(java.awt.Frame frame) throws Exception {
		super(frame);
		setTitle(res.getString("Report_Cancellation_Fee"));
	}

	/**
	 * With bb false both department combos are cleared and disabled. With bb true they are enabled
	 * only if a customer is chosen, reloaded with that customer's departments and preset to the
	 * widest range, and the consumption point controls are then re-evaluated.
	 */
	private void setDepartmentSelectionEnabled(boolean bb) {
		if (!bb) {
			// will trigger losing field's value
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
		}
		cmbFromDepartment.setEnabled(bb);
		cmbToDepartment.setEnabled(bb);

		if (bb) {
			// Departments are loaded per customer, so without a customer there is nothing to offer
			// and both combos stay disabled even when enabling was asked for.
			if (srfFromCustomer.getSelectedCustomer() == null) {
				cmbFromDepartment.setEnabled(false);
				cmbToDepartment.setEnabled(false);
				return;
			}

			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer()
					.getID(), true);
			// select first
			cmbFromDepartment.setSelectedIndex(0);

			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer()
					.getID(), true);
			// select last
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel()
					.getSize() - 1);

			// Both ends are now set, so this decides whether the consumption point checkbox may be
			// unchecked for the new range.
			checkDepartmentSelection();
		}
	}

	/**
	 * Same pattern as the department method, one level down: disabling clears both combos, and
	 * enabling needs a department in each department combo, then loads the points and selects
	 * first and last.
	 */
	private void setConsumptionPointSelectionEnabled(boolean bb) {
		if (!bb) {
			// will trigger losing field's value
			cmbFromConsumptionPoint.setSelectedItem(null);
			cmbFromConsumptionPoint.clearField();
			cmbToConsumptionPoint.setSelectedItem(null);
			cmbToConsumptionPoint.clearField();
		}
		cmbFromConsumptionPoint.setEnabled(bb);
		cmbToConsumptionPoint.setEnabled(bb);

		if (bb) {
			// Without both department ends there is no department to load points for, so the
			// combos stay disabled.
			if (cmbFromDepartment.getSelectedItem() == null
					|| cmbToDepartment.getSelectedItem() == null) {
				cmbFromConsumptionPoint.setEnabled(false);
				cmbToConsumptionPoint.setEnabled(false);
				return;
			}

			// Both combos are loaded from the from-department's ID; checkDepartmentSelection only
			// lets the user reach this path when from and to are the same department.
			cmbFromConsumptionPoint
					.refresh(((Department) cmbFromDepartment.getSelectedItem())
							.getID());
			// select first
			cmbFromConsumptionPoint.setSelectedIndex(0);

			cmbToConsumptionPoint
					.refresh(((Department) cmbFromDepartment.getSelectedItem())
							.getID());
			// select last
			cmbToConsumptionPoint.setSelectedIndex(cmbToConsumptionPoint
					.getModel().getSize() - 1);
		}
	}

	/**
	 * Enabling keeps whatever the two product fields hold, while disabling clears them first so
	 * that no stale product is left behind the All checkbox.
	 */
	private void setProductSelectionEnabled(boolean bb) {
		if (bb) {
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		} else {
			srfFromProduct.clearField();
			srfToProduct.clearField();
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}

		// Called on both branches, so sizes and finishing methods fall back to All whenever the
		// product selection mode changes.
		checkProductsSelection();
	}

	/**
	 * Precondition for bb true: the from product is set, because checkProductsSelection enables
	 * cbAllSizes only when both product fields hold the same product. Unchecking that box is the
	 * only path here with true.
	 */
	private void setSizeSelectionEnabled(boolean bb) {
		if (bb) {
			cmbFromSize.setEnabled(true);
			cmbToSize.setEnabled(true);

			// On this path from and to hold the same product, so one product ID feeds both size
			// combos.
			long idProduct = srfFromProduct.getSelectedProduct().getID();
			cmbFromSize.refreshAndSortWithoutStar(idProduct);
			cmbToSize.refreshAndSortWithoutStar(idProduct);
			cmbFromSize.setSelectedIndex(0);
			// Selects the last size so the default range spans the whole list; with 5 sizes the to
			// index is 4.
			cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
		} else {
			cmbFromSize.clearField();
			cmbToSize.clearField();
			cmbFromSize.setEnabled(false);
			cmbToSize.setEnabled(false);
		}
	}

	/**
	 * Mirrors setSizeSelectionEnabled for finishing methods, with the same precondition that a
	 * single product is selected in both product fields.
	 */
	private void setFinishingMethodSelectionEnabled(boolean bb) {
		if (bb) {
			cmbFromFinishingMethod.setEnabled(true);
			cmbToFinishingMethod.setEnabled(true);
			long idProduct = srfFromProduct.getSelectedProduct().getID();
			cmbFromFinishingMethod.refresh(idProduct, false);
			cmbToFinishingMethod.refresh(idProduct, false);
			cmbFromFinishingMethod.setSelectedIndex(0);
			cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod
					.getModel().getSize() - 1);
		} else {
			cmbFromFinishingMethod.clearField();
			cmbToFinishingMethod.clearField();
			cmbFromFinishingMethod.setEnabled(false);
			cmbToFinishingMethod.setEnabled(false);
		}
	}

	/**
	 * Puts the dialog into its start state: a default customer and All for every range. The
	 * cascade methods it calls leave the dependent combos cleared and disabled.
	 */
	private void fillDefaults() {

		try {
			// If the load throws, the error is reported and customer keeps its previous value
			// (null on first use), which leaves the department checkbox disabled below.
			customer = (Customer) ProxyAppServer.getInstance()
					.getCustomerMgr().getMinCustomer(false, false, 0, false,
							null);
			srfFromCustomer.setPersistentObject(customer);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		cbAllDepartments.setSelected(true);
		cbAllDepartments.setEnabled(customer != null);
		setDepartmentSelectionEnabled(false);
		cbAllConsumptionPoints.setSelected(true);
		// Consumption points start locked; only checkDepartmentSelection re-enables this checkbox,
		// once from and to departments are equal.
		cbAllConsumptionPoints.setEnabled(false);
		setConsumptionPointSelectionEnabled(false);

		cbAllProducts.setSelected(true);
		// This call also runs checkProductsSelection, which resets and locks the size and
		// finishing method controls.
		setProductSelectionEnabled(false);

		cbSelections.setSelected(true);
		cbPreview.setSelected(true);
	}

	/**
	 * Builds every widget before laying them out, because the listeners and fillDefaults refer to
	 * the fields. The bundle is loaded first since every setText call reads it.
	 */
	@Override
	public void initializeMainPanel() throws Exception {

		res = ABSResourceBundle
				.getBundle("ReportCancellationFee_Res");

		lblDateCancellation = new JABSFaddingLabel();
		lblDateCancellation.setText(res.getString("lblDateCancellation"));

		lblDate = new javax.swing.JLabel();
		lblDate.setText(res.getString("lblDateCancellation"));

		dfCancellationDate = new JABSDateField();
		dfCancellationDate.setNotNull(true);

		lblCustomerSelections = new JABSFaddingLabel();
		lblCustomerSelections.setText(res.getString("Customer_Selection"));

		lblFromCustomer = new javax.swing.JLabel();
		lblFromCustomer.setText(res.getString("From_Customer"));

		srfFromCustomer = new obvatia.forms.customer.JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Picking a customer resets the departments to All and restricts both product searches to
		// that customer.
		srfFromCustomer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				checkCustomerSelection();
			}
		});

		lblFromDepartment = new javax.swing.JLabel();
		lblFromDepartment.setText(res.getString("From_Department"));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setNotNull(true);
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Both department combos call the same check, so changing either end re-decides whether
		// consumption points can be narrowed.
		cmbFromDepartment.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				checkDepartmentSelection();
			}
		});

		lblToDepartment = new javax.swing.JLabel();
		lblToDepartment.setText(res.getString("to"));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.setNotNull(true);
		cmbToDepartment.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				checkDepartmentSelection();
			}
		});
		linkFromToField(cmbFromDepartment, cmbToDepartment);

		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("All"));
		// The checkbox is inverted into the enable flag: checked All means the range combos are
		// cleared and disabled.
		cbAllDepartments.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});

		lblFromConsumptionPoint = new javax.swing.JLabel();
		lblFromConsumptionPoint.setText(res.getString("From_Consumption_Point"));
		cmbFromConsumptionPoint = DistributionPointComboBox.createComboBox();
		cmbFromConsumptionPoint.setNotNull(true);
		cmbFromConsumptionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToConsumptionPoint = new javax.swing.JLabel();
		lblToConsumptionPoint.setText(res.getString("to"));
		cmbToConsumptionPoint = DistributionPointComboBox.createComboBox();
		cmbToConsumptionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToConsumptionPoint.setNotNull(true);
		linkFromToField(cmbFromConsumptionPoint, cmbToConsumptionPoint);

		cbAllConsumptionPoints = new JABSCheckBox();
		cbAllConsumptionPoints.setText(res.getString("All"));
		cbAllConsumptionPoints
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						setConsumptionPointSelectionEnabled(!cbAllConsumptionPoints
								.isSelected());
					}
				});

		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("Product_Selection"));

		lblFromProduct = new javax.swing.JLabel();
		lblFromProduct.setText(res.getString("From_Product"));
		srfFromProduct = new obvatia.forms.product.JABSProductSearchField();
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfFromProduct.setSearchForNotExisting(true);
		srfFromProduct.setFilterForActive(false);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromProduct.setNotNull(true);
		// A change at either product end resets sizes and finishing methods, since those lists
		// depend on the single selected product.
		srfFromProduct.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				checkProductsSelection();
			}
		});

		lblToProduct = new javax.swing.JLabel();
		lblToProduct.setText(res.getString("to"));
		srfToProduct = new obvatia.forms.product.JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfToProduct.setSearchForNotExisting(true);
		srfToProduct.setFilterForActive(false);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.setNotNull(true);
		srfToProduct.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				checkProductsSelection();
			}
		});
		linkFromToField(srfFromProduct, srfToProduct);

		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("All"));
		cbAllProducts.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		lblFromSize = new javax.swing.JLabel();
		lblFromSize.setText(res.getString("From_Size"));
		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromSize.setNotNull(true);

		lblToSize = new javax.swing.JLabel();
		lblToSize.setText(res.getString("to"));
		cmbToSize = SizeDefinitionComboBox.createComboBox();
		cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToSize.setNotNull(true);
		linkFromToField(cmbFromSize, cmbToSize);

		cbAllSizes = new JABSCheckBox();
		cbAllSizes.setText(res.getString("All"));
		cbAllSizes.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Unchecking All loads the sizes of the selected product into both size combos.
				setSizeSelectionEnabled(!cbAllSizes.isSelected());
			}
		});

		lblFromFinishingMethod = new javax.swing.JLabel();
		lblFromFinishingMethod.setText(res.getString("From_FinishingMethod"));
		cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromFinishingMethod.setNotNull(true);

		lblToFinishingMethod = new javax.swing.JLabel();
		lblToFinishingMethod.setText(res.getString("to"));
		cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToFinishingMethod.setNotNull(true);
		linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);

		cbAllFinishingMethods = new JABSCheckBox();
		cbAllFinishingMethods.setText(res.getString("All"));
		cbAllFinishingMethods
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						setFinishingMethodSelectionEnabled(!cbAllFinishingMethods
								.isSelected());
					}
				});

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));

		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("Print_Selections"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("Preview_Before_Print"));

		/************************************************************************/
		mainPanel = new ABSGridBagPanel();

		// Each section header and each finished row uses line++, so the next row lands one below.
		// Widgets on one row share the value: the date header takes row 1, the date row 2, the
		// customer header 3, the customer row 4 and the department row 5.
		int line = 1;

		// Date
		mainPanel.addFilledComponent(lblDateCancellation, line++, 1, 9, 1, 2);
		// In the rows below, the column argument is 1 for labels, 2 for from fields, 5 and 6 for
		// the to label and field and 9 for the All checkbox, matching the trailing remarks.
		mainPanel.addComponent(lblDate, line, 1); // label
		mainPanel.addComponent(dfCancellationDate, line++, 2, 1, 1); // date field

		// Customer
		mainPanel.addFilledComponent(lblCustomerSelections, line++, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromCustomer, line, 1); // label
		mainPanel.addComponent(srfFromCustomer, line++, 2, 3, 1); // from
		// Department
		mainPanel.addComponent(lblFromDepartment, line, 1); // label
		mainPanel.addComponent(cmbFromDepartment, line, 2, 3, 1); // from
		mainPanel.addComponent(lblToDepartment, line, 5); // label
		mainPanel.addComponent(cmbToDepartment, line, 6, 3, 1); // to
		mainPanel.addComponent(cbAllDepartments, line++, 9); // All
		// Consumption Point
		mainPanel.addComponent(lblFromConsumptionPoint, line, 1); // label
		mainPanel.addComponent(cmbFromConsumptionPoint, line, 2, 3, 1); // from
		mainPanel.addComponent(lblToConsumptionPoint, line, 5); // label
		mainPanel.addComponent(cmbToConsumptionPoint, line, 6, 3, 1); // to
		mainPanel.addComponent(cbAllConsumptionPoints, line++, 9); // All

		// Products
		mainPanel.addFilledComponent(lblProductSelections, line++, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromProduct, line, 1); // label
		mainPanel.addComponent(srfFromProduct, line, 2, 3, 1); // from
		mainPanel.addComponent(lblToProduct, line, 5); // label
		mainPanel.addComponent(srfToProduct, line, 6, 3, 1); // to
		mainPanel.addComponent(cbAllProducts, line++, 9); // All
		mainPanel.addComponent(lblFromSize, line, 1); // label
		mainPanel.addComponent(cmbFromSize, line, 2, 3, 1); // from
		mainPanel.addComponent(lblToSize, line, 5); // label
		mainPanel.addComponent(cmbToSize, line, 6, 3, 1); // to
		mainPanel.addComponent(cbAllSizes, line++, 9); // All
		mainPanel.addComponent(lblFromFinishingMethod, line, 1); // label
		mainPanel.addComponent(cmbFromFinishingMethod, line, 2, 3, 1); // from
		mainPanel.addComponent(lblToFinishingMethod, line, 5); // label
		mainPanel.addComponent(cmbToFinishingMethod, line, 6, 3, 1); // to
		mainPanel.addComponent(cbAllFinishingMethods, line++, 9, 1, 1); // All

		// Miscellaneous
		mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9,
				1, 2);
		mainPanel.addComponent(cbSelections, line++, 1, 3, 1);
		mainPanel.addComponent(cbPreview, line++, 1, 3, 1);

		// Runs last because it enables, disables and clears the widgets created above.
		fillDefaults();
	}

	/**
	 * Checks the sections in screen order and stops at the first failure, showing its message and
	 * returning false. On success it packs the bounds into a MyThread, starts it and returns true
	 * without waiting for the report.
	 */
	@Override
	public boolean actionOk() {

		/***********************************************************************************************
		 * Check Date Selection *
		 **********************************************************************************************/
		Date DeliveryDate = null;
		if (dfCancellationDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res
					.getString("Cancellation_date"), res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Despite its name, this variable carries the cancellation date into MyThread.
		DeliveryDate = dfCancellationDate.getSQLDate();

		/***********************************************************************************************
		 * Check Customer Selection *
		 **********************************************************************************************/
		long customerID;
		if (srfFromCustomer.getSelectedCustomer() == null) {
			JOptionPane.showMessageDialog(this, res.getString("customer"), res
					.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Two values are kept: the number is only shown on the report, while the ID drives the fee
		// calculation.
		long fromCustomerNumber = srfFromCustomer.getSelectedCustomer()
				.getNumber();
		customerID = srfFromCustomer.getSelectedCustomer().getID();

		/***********************************************************************************************
		 * Check Department Selection *
		 **********************************************************************************************/
		long fromDepartmentNumber;
		long toDepartmentNumber;

		// A narrowed range needs both ends, and the to department's number may not be below the
		// from number; the combos' objects are compared by number, not by ID.
		if (!cbAllDepartments.isSelected()) {
			if (cmbFromDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("Minimum_Department"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			fromDepartmentNumber = ((Department) cmbFromDepartment
					.getSelectedItem()).getNumber();

			if (cmbToDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("Maximum_Department"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			toDepartmentNumber = ((Department) cmbToDepartment.getSelectedItem())
					.getNumber();

			// For example from 20 to 10 is rejected, while from 10 to 10 passes as a
			// one-department range.
			if (toDepartmentNumber < fromDepartmentNumber) {
				JOptionPane.showMessageDialog(this, res
						.getString("Maximum_Department1"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With All checked, the fixed bounds 0 and 999999 are sent in place of a selection.
			fromDepartmentNumber = 0;
			toDepartmentNumber = 999999l;
		}

		/***********************************************************************************************
		 * Check Consumption Point Selection *
		 **********************************************************************************************/
		long fromConsumptionPointNumber;
		long toConsumptionPointNumber;

		if (!cbAllConsumptionPoints.isSelected()) {
			if (cmbFromConsumptionPoint.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("Minimum_Consumption_Point"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			fromConsumptionPointNumber = ((DistributionPoint) cmbFromConsumptionPoint
					.getSelectedItem()).getDistributionPointNumber();

			if (cmbToConsumptionPoint.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("Maximum_Consumption_Point"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			toConsumptionPointNumber = ((DistributionPoint) cmbToConsumptionPoint
					.getSelectedItem()).getDistributionPointNumber();

			// Same ordering rule as departments, applied to the distribution point numbers of the
			// two selected points.
			if (toConsumptionPointNumber < fromConsumptionPointNumber) {
				JOptionPane.showMessageDialog(this, res
						.getString("Maximum_Consumption_Point1"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			fromConsumptionPointNumber = 0;
			// The All upper bound here is 999999999, not the department value 999999.
			toConsumptionPointNumber = 999999999l;
		}

		/***********************************************************************************************
		 * Check Products Selection *
		 **********************************************************************************************/
		String fromProductCode;
		String toProductCode;

		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("Minimum_Product"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			fromProductCode = srfFromProduct.getSelectedProduct()
					.getCode();

			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("Maximum_Product"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			toProductCode = srfToProduct.getSelectedProduct().getCode();

			// Codes are compared with String.compareTo, which is character by character: "10"
			// sorts before "9", so a range from "9" to "10" is rejected.
			if (fromProductCode.compareTo(toProductCode) > 0) {
				JOptionPane.showMessageDialog(this, res
						.getString("Maximum_Product1"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// A single space sorts before letters and digits under compareTo, so these fixed
			// strings act as lower and upper bounds when All is checked.
			fromProductCode = " ";
			toProductCode = "ZZZZZZZZZZZZ";
		}

		/***********************************************************************************************
		 * Check Size Selection *
		 **********************************************************************************************/
		String fromSizeCode;
		String toSizeCode;

		if (!cbAllSizes.isSelected()) {
			if (cmbFromSize.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("Minimum_Size"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			fromSizeCode = ((SizeDefinition) cmbFromSize.getSelectedItem())
					.getCode();

			if (cmbToSize.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("Maximum_Size"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			toSizeCode = ((SizeDefinition) cmbToSize.getSelectedItem())
					.getCode();

			// Size codes are ordered by the same character-by-character comparison as product
			// codes.
			if (fromSizeCode.compareTo(toSizeCode) > 0) {
				JOptionPane.showMessageDialog(this, res
						.getString("Maximum_Size1"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			fromSizeCode = " "; // within same product
			toSizeCode = "ZZZZZZZZZZZZ";
		}


		/***********************************************************************************************
		 * Check FinishingMethod Selection *
		 **********************************************************************************************/
		String fromFinishingMethodCode;
		String toFinishingMethodCode;

		if (!cbAllFinishingMethods.isSelected()) {
			if (cmbFromFinishingMethod.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("Minimum_FinishingMethod"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			fromFinishingMethodCode = ((FinishingMethod) cmbFromFinishingMethod
					.getSelectedItem()).getCode();

			if (cmbToFinishingMethod.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res
						.getString("Maximum_FinishingMethod"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			toFinishingMethodCode = ((FinishingMethod) cmbToFinishingMethod
					.getSelectedItem()).getCode();

			if (fromFinishingMethodCode.compareTo(toFinishingMethodCode) > 0) {
				JOptionPane.showMessageDialog(this, res
						.getString("Maximum_FinishingMethod1"), res
						.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			fromFinishingMethodCode = " "; // within same product
			// The finishing method upper bound is six Zs, shorter than the twelve used for
			// products and sizes.
			toFinishingMethodCode = "ZZZZZZ";
		}


		// Both flags are read here on the calling thread so MyThread only works with plain copied
		// values.
		boolean selections = cbSelections.isSelected();
		boolean preview = this.cbPreview.isSelected();

		try {
			// MyThread's constructor declares RemoteException; this catch reports that and any
			// failure from start, and keeps the dialog from returning true.
			MyThread t = new MyThread(DeliveryDate, customerID,
					fromDepartmentNumber, toDepartmentNumber,
					fromConsumptionPointNumber, toConsumptionPointNumber,
					fromProductCode, toProductCode, fromSizeCode, toSizeCode, 
					fromFinishingMethodCode, toFinishingMethodCode, selections,
					preview);
			// customerNumber is not a constructor argument, so it must be assigned before start;
			// assigning it afterwards would give the new thread no guarantee of seeing it.
			t.customerNumber = fromCustomerNumber;
			t.start();
			// true only means the thread was started; errors from the calculation or printing are
			// reported inside the thread.
			return true;

		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return false;
		}
	}

	/**
	 * Clearing the customer changes nothing. A new customer re-enables and checks the department
	 * All box, clears the department combos and filters both product searches by the new
	 * customer's ID.
	 */
	public void checkCustomerSelection() {
		if (srfFromCustomer.getSelectedCustomer() == null)
			return;

		this.cbAllDepartments.setEnabled(true);
		this.cbAllDepartments.setSelected(true);
		setDepartmentSelectionEnabled(false);

		this.srfFromProduct.setFilterForCustomer(srfFromCustomer
				.getSelectedCustomer().getID());
		this.srfToProduct.setFilterForCustomer(srfFromCustomer
				.getSelectedCustomer().getID());
	}

	/**
	 * Does nothing until both department ends are set. Either way consumption points are forced
	 * back to All and cleared, and the checkbox is only enabled when from and to are the same
	 * department, because points are loaded for one department.
	 */
	public void checkDepartmentSelection() {
		if (cmbFromDepartment.getSelectedItem() == null
				|| cmbToDepartment.getSelectedItem() == null)
			return;

		if (cmbFromDepartment.getSelectedItem().equals(
				cmbToDepartment.getSelectedItem())) {
			cbAllConsumptionPoints.setSelected(true);
			cbAllConsumptionPoints.setEnabled(true);
			setConsumptionPointSelectionEnabled(false);
		} else {
			cbAllConsumptionPoints.setSelected(true);
			cbAllConsumptionPoints.setEnabled(false);
			setConsumptionPointSelectionEnabled(false);
		}
	}

	/**
	 * Sizes and finishing methods are always reset to All and cleared. Their checkboxes are
	 * enabled only when both product fields are set and equal: from P1 to P1 unlocks them, while
	 * P1 to P2 or an empty field locks them.
	 */
	public void checkProductsSelection() {
		cbAllSizes.setSelected(true);
		cbAllFinishingMethods.setSelected(true);
		if (srfFromProduct.getSelectedProduct() != null
				&& srfToProduct.getSelectedProduct() != null
				&& srfFromProduct.getSelectedProduct().equals(
						srfToProduct.getSelectedProduct())) {
			cbAllSizes.setEnabled(true);
			cbAllFinishingMethods.setEnabled(true);
		} else {
			cbAllSizes.setEnabled(false);
			cbAllFinishingMethods.setEnabled(false);
		}
		setSizeSelectionEnabled(false);
		setFinishingMethodSelectionEnabled(false);
	}

	/**
	 * Carries one validated set of bounds off the dialog's thread and does the slow work in run:
	 * the server calculation, storing report parameters, and printing or previewing.
	 */
	private class MyThread extends Thread {

		Date cancellationDate;

		long customerID;

		/**
		 * Assigned by actionOk after construction; it only reaches the report as PARAM_CUSTOMER,
		 * while customerID is what the calculation uses.
		 */
		long customerNumber;

		long minDepartment;

		long maxDepartment;

		long minConsumptionPoint;

		long maxConsumptionPoint;

		String minProduct;

		String maxProduct;

		String minSize;

		String maxSize;

		String minFinishingMethod;

		String maxFinishingMethod;

		boolean selections;

		boolean preview;

		MyThread(Date cancellationDate, long customerID, long minDepartment,
				long maxDepartment, long minConsumptionPoint,
				long maxConsumptionPoint, String minProduct, String maxProduct,
				String minSize, String maxSize, String minFinishingMethod, String  maxFinishingMethod, 
				boolean selections, boolean preview) throws RemoteException {
			super();
			// Daemon status has to be set before start, and as a daemon this thread does not keep
			// the JVM alive on its own.
			this.setDaemon(true);
			this.cancellationDate = cancellationDate;
			this.customerID = customerID;
			this.minDepartment = minDepartment;
			this.maxDepartment = maxDepartment;
			this.minConsumptionPoint = minConsumptionPoint;
			this.maxConsumptionPoint = maxConsumptionPoint;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.minSize = minSize;
			this.maxSize = maxSize;
			this.minFinishingMethod = minFinishingMethod;
			this.maxFinishingMethod = maxFinishingMethod;
			this.selections = selections;
			this.preview = preview;
		}

		public void run() {
			try {

				// The server call takes the date as a long converted by ABSUtil, while the report
				// below gets the date's string form.
				long dateCancellation = obvatia.util.ABSUtil
						.fromDateToLong(cancellationDate);
				// The returned list is not inspected here; it is passed on unchanged to
				// createReportParams.
				ArrayList parameters = ProxyAppServer.getInstance()
						.getBillingMgr().calculateCancellationFee(
								dateCancellation, customerID, minDepartment,
								maxDepartment, minConsumptionPoint,
								maxConsumptionPoint, minProduct, maxProduct,
								minSize, maxSize, minFinishingMethod, maxFinishingMethod);

				ReportEngineNew ren = new ReportEngineNew(
						"CancellationFee.rpt");

				/****** Get language ******/
				Language language = null;
				// Uses the user's current language when it translates descriptions; otherwise it
				// uses the language of the current business unit's plant.
				if (ABSSettings.getCurrentLanguage().isTranslateDescription())
					language = ABSSettings.getCurrentLanguage();
				else
					language = ABSSettings.getCurrentBusinessUnit().getPlant()
							.getLanguage();

				/****** Reload language object */
				language = (Language) ProxyAppServer.getInstance()
						.getCustomerMgr().genericLoad(language.getID(),
								Language.class);

				/****** Create report parameters */
				long reportRunID = ProxyAppServer.getInstance()
						.getApplicationAccessMgr().createReportParams(
								parameters);

				/****** Set report parameters */

				ren.setParameter("{?PARAM_REPORTPARAM_ID}", String
						.valueOf(reportRunID));
				// String.valueOf on a java.sql.Date gives the yyyy-mm-dd form.
				ren.setParameter("{?PARAM_CANCELDATA}", String
						.valueOf(cancellationDate));
				ren
						.setParameter("{?PARAM_CUSTOMER}",
								String
										.valueOf(customerNumber));
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String
						.valueOf(minDepartment));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String
						.valueOf(maxDepartment));
				ren.setParameter("{?PARAM_MIN_CONSPOINT}", String
						.valueOf(minConsumptionPoint));
				ren.setParameter("{?PARAM_MAX_CONSPOINT}", String
						.valueOf(maxConsumptionPoint));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", String
						.valueOf(minProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCT}", String
						.valueOf(maxProduct));
				ren.setParameter("{?PARAM_MIN_SIZEDEFINITION}", String
						.valueOf(minSize));
				ren.setParameter("{?PARAM_MAX_SIZEDEFINITION}", String
						.valueOf(maxSize));
				ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", String
						.valueOf(minFinishingMethod));
				ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", String
						.valueOf(maxFinishingMethod));
				// The flag reaches the report as the text "true" or "false".
				ren.setParameter("{?PARAM_PRINTSELECTIONS}", String
						.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String
						.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));

				/* print the report */
				if (preview) { // preview
					PrintingEngineManager.getInstance().printPreview(ren);
					
				} else { // print
					PrintingEngineManager.getInstance().print(ren);
				}
			} catch (ProcessCancelledException pce) {
				// Do nothing
			} catch (Exception ex) {
				// A ProcessCancelledException is ignored without a message, while any other
				// failure is shown in a dialog from this background thread, since actionOk has
				// already returned.
				ExceptionHandler.handleWithDialog(ex, "err");
			}
		}

	}
}
