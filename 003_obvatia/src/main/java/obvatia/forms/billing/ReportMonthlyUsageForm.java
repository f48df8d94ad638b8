/*
 * Builds a Swing dialog that collects a year, a month range, a patient-days mode, one customer and
 * optional from/to ranges for departments, activities, product groups, products, sizes and
 * finishing methods, then produces the monthly usage report from them. initializeMainPanel creates
 * and lays out the controls and ends in fillDefaults. Each "All" checkbox toggles its pair of
 * range fields through a set...SelectionEnabled method, and a customer change resets those pairs
 * through checkCustomerSelection. actionOk validates the inputs in order, turns each range into
 * bounds (fixed outer values when "All" is ticked) and hands them to a daemon MyThread. That
 * thread loads patient-day figures from the application server, stores per-cost-centre parameter
 * rows, sets the report parameters and prints or previews the report.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.product.Activity;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.ActivityComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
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
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportMonthlyUsageForm extends ABSReportFormSelectionDialog {

	/**
	 * Resource bundle for all texts of the dialog; it stays null until initializeMainPanel assigns
	 * it, and the constructor's title and every validation message read it.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblDateSelection;
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblProductSelections;
	JABSFaddingLabel lblShowLevels;
	JABSFaddingLabel lblMiscellaneousSelection;

	private JLabel lblYear;
	private JABSSpinField dfYear;

	private JLabel lblFromMonth;
	private JLabel lblToMonth;
	private JABSSpinField dfFromMonth;
	private JABSSpinField dfToMonth;

	private JABSFaddingLabel lblPatientDaysSelection;
	private JLabel lblPatientDays;
	private ABSRBBtnGroup btnGroupPatientDays;

	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;

	private JLabel lblFromDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private JLabel lblToDepartment;
	private DepartmentComboBox cmbToDepartment;
	private JABSCheckBox cbAllDepartments;

	private JLabel lblFromActivity;
	private JLabel lblToActivity;
	private ActivityComboBox cmbFromActivity;
	private ActivityComboBox cmbToActivity;
	private JABSCheckBox cbAllActivities;

	private JLabel lblFromProductGroup;
	private JLabel lblToProductGroup;
	private ProductGroupComboBox cmbFromProductGroup;
	private ProductGroupComboBox cmbToProductGroup;
	private JABSCheckBox cbAllProductGroups;

	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;

	private JLabel lblFromSize;
	private JLabel lblToSize;
	private SizeDefinitionComboBox cmbFromSize;
	private SizeDefinitionComboBox cmbToSize;
	private JABSCheckBox cbAllSizes;

	private JLabel lblFromFinishingMethod;
	private JLabel lblToFinishingMethod;
	private FinishingMethodComboBox cmbFromFinishingMethod;
	private FinishingMethodComboBox cmbToFinishingMethod;
	private JABSCheckBox cbAllFinishingMethods;

	private ABSRBBtnGroup btnGroupShowLevel;

	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbPagePerLevel;

	//Report to use
	private static final String reportName = "MonthlyUsage.rpt";

	public ReportMonthlyUsageForm(Frame f) throws Exception {
		super(f);
		// res is assigned only in initializeMainPanel, so that method must already have run by
		// this line or getString is called on null.
		setTitle(res.getString("Monthly_Usage"));
	}

	/**
	 * Switches the department pair between cleared-and-disabled and enabled-with-full-range. On
	 * enabling it reloads both lists for the selected customer and selects the first entry in From
	 * and the last in To, so the initial range spans every listed department. Clearing happens
	 * before disabling so no department from a former customer stays selected while the fields are
	 * locked.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled) {

		if(!enabled) {
			cmbFromDepartment.clearField();
			cmbToDepartment.clearField();
		}

		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);

		if(enabled) {

			// without a selected customer there are no departments to load
			if(srfFromCustomer.getSelectedCustomer()==null) return;

			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			cmbFromDepartment.setSelectedIndex(0);

			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			// The To index is taken from the From list's size; both lists were just refreshed with
			// the same arguments, so with, say, 5 departments From gets index 0 and To gets index
			// 4.
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);

		}
	}

	/**
	 * Same pattern as the department pair, but enabling dereferences getSelectedCustomer() without
	 * a null check, so it may only be called with true while a customer is selected.
	 */
	private void setActivitySelectionEnabled(boolean enabled) {
		if (enabled) {
			cmbFromActivity.setEnabled(true);
			cmbToActivity.setEnabled(true);

			cmbFromActivity.refresh(srfFromCustomer.getSelectedCustomer().getID());
			cmbToActivity.refresh(srfFromCustomer.getSelectedCustomer().getID());

			cmbFromActivity.setSelectedIndex(0);
			cmbToActivity.setSelectedIndex(cmbToActivity.getModel().getSize()-1);
		} else {
			cmbFromActivity.clearField();
			cmbToActivity.clearField();
			cmbFromActivity.setEnabled(false);
			cmbToActivity.setEnabled(false);
		}
	}

	/**
	 * Disabling clears both product-group lists and reloads them with activity -1 through
	 * refreshForActivity; enabling reloads them for the selected customer and preselects the first
	 * and last entries for the widest range. Like the activity pair, enabling needs a selected
	 * customer.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled) {
		if(!enabled) {
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
			cmbFromProductGroup.refreshForActivity(-1L);
			cmbToProductGroup.refreshForActivity(-1L);
		}
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);

		if(enabled) {
			cmbFromProductGroup.refresh(srfFromCustomer.getSelectedCustomer().getID());
			cmbToProductGroup.refresh(srfFromCustomer.getSelectedCustomer().getID());


			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
		}

	}

	/**
	 * Product search fields hold no list, so enabling only restricts their search to the selected
	 * customer's products, while disabling clears any chosen product. Enabling needs a selected
	 * customer.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		if(enabled) {
			srfFromProduct.setFilterForCustomer(srfFromCustomer.getSelectedCustomer().getID());
			srfToProduct.setFilterForCustomer(srfFromCustomer.getSelectedCustomer().getID());
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		} else {
			srfFromProduct.clearField();
			srfToProduct.clearField();
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}
	}

	/**
	 * Size lists do not depend on the customer: they are loaded once in fillDefaults, and enabling
	 * only preselects the first and last entries.
	 */
	private void setSizeSelectionEnabled(boolean enabled) {

		if(!enabled) {
			cmbFromSize.clearField();
			cmbToSize.clearField();
		}
		cmbFromSize.setEnabled(enabled);
		cmbToSize.setEnabled(enabled);
		if(enabled) {
			cmbFromSize.setSelectedIndex(0);
			cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize()-1);
		}

	}

	/**
	 * Mirrors setSizeSelectionEnabled for the finishing-method pair, picking entries from the
	 * lists loaded in fillDefaults.
	 */
	private void setFinishingMethodSelectionEnabled(boolean enabled) {

		if(!enabled) {
			cmbFromFinishingMethod.clearField();
			cmbToFinishingMethod.clearField();
		}

		cmbFromFinishingMethod.setEnabled(enabled);
		cmbToFinishingMethod.setEnabled(enabled);

		if(enabled) {
			cmbFromFinishingMethod.setSelectedIndex(0);
			cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize()-1);
		}

	}

	/**
	 * Option model for the report level group with values 1, 2 and 3 and their texts from the
	 * bundle. MyThread maps level 3 to both PARAM_SHOW_DISTRIBUTIONPOINTS and
	 * PARAM_SHOW_DEPARTMENTS true, level 2 to departments only, and level 1 to neither.
	 */
	private class SelectLevelRBBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * Loads the same bundle name as the form's res field, independent of whether that field is
		 * set yet.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportMonthlyUsageForm_Res");
		SelectLevelRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbLevelCustomer");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbLevelDepartment");
			optionValues[2] = 3;
			optionText[2] = res.getString("rbLevelConsumptionPoint");
		}
	}

	/**
	 * Keeps the level and department controls consistent with the patient-days choice. Value 1
	 * re-enables page-per-level, the department "All" checkbox and levels 2 and 3. Any other value
	 * forces level 1, all departments and no page per level, and locks those controls.
	 */
	private class MyRBChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == btnGroupPatientDays) {
				if (btnGroupPatientDays.getSelectedValue() == 1) {
					// Page per level is unticked on each switch to value 1, so it is up to the
					// user to tick it again.
					cbPagePerLevel.setSelected(false);
					cbPagePerLevel.setEnabled(true);
					cbAllDepartments.setEnabled(true);
					btnGroupShowLevel.getRBButton(2).setEnabled(true);
					btnGroupShowLevel.getRBButton(3).setEnabled(true);
				} else {
					btnGroupShowLevel.setSelectedValue(1);
					// doClick rather than setSelected, so the checkbox's action listener runs and
					// setDepartmentSelectionEnabled(false) clears and locks the department pair.
					if (!cbAllDepartments.isSelected())
						cbAllDepartments.doClick();
					cbAllDepartments.setEnabled(false);
					cbPagePerLevel.setSelected(false);
					cbPagePerLevel.setEnabled(false);
					btnGroupShowLevel.getRBButton(2).setEnabled(false);
					btnGroupShowLevel.getRBButton(3).setEnabled(false);
				}
			}
		}
	}

	/**
	 * Option model for the patient-days mode with values 1 and 2; actionOk passes value 2 to
	 * MyThread as adjPatientDays = true.
	 */
	private class PatientDaysRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportMonthlyUsageForm_Res");
		PatientDaysRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbPatientDays");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbAdjPatientDays");
		}
	}

	/**
	 * Customer fetched in fillDefaults as the initial selection; when it is null (none found or
	 * the load failed), the "All" checkboxes for departments, activities, product groups and
	 * products start unticked.
	 */
	Customer minCustomer;

	/**
	 * Puts every control into its starting state; it is called at the end of initializeMainPanel,
	 * after all fields exist.
	 */
	private void fillDefaults() {

		try {
			// A failed load is reported through ExceptionHandler and leaves minCustomer null, so
			// the dialog still opens, with no customer.
			minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0, false, null);
			srfFromCustomer.setPersistentObject(minCustomer);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// Defaults to the month before the current date: one month is subtracted, then the year
		// and both month fields are read from that same shifted date, so year and month stay
		// consistent when the shift crosses into the previous year.
		java.util.Calendar cal = java.util.Calendar.getInstance();
		java.sql.Date d2 = new java.sql.Date(cal.getTime().getTime());
		d2 = ABSUtil.getDatePlusMonths(d2,-1);
		dfYear.setIntValue(ABSUtil.getYearNumber(d2));
		dfFromMonth.setIntValue(ABSUtil.getMonthNumber(d2));
		dfToMonth.setIntValue(ABSUtil.getMonthNumber(d2));
		btnGroupPatientDays.setSelectedValue(1);
		// Each All checkbox is set first and its pair disabled right after, so checkbox state and
		// field state match; disabling a pair needs no customer, unlike enabling it.
		cbAllDepartments.setSelected(minCustomer!=null);
		setDepartmentSelectionEnabled(false);
		cbAllActivities.setSelected(minCustomer!=null);
		setActivitySelectionEnabled(false);
		cbAllProductGroups.setSelected(minCustomer!=null);
		setProductGroupSelectionEnabled(false);
		cbAllProducts.setSelected(minCustomer!=null);
		setProductSelectionEnabled(false);
		// These lists are loaded only here; the size and finishing-method enable methods just pick
		// entries from them.
		cmbFromSize.refresh();
		cmbToSize.refresh();
		cbAllSizes.setSelected(true);
		setSizeSelectionEnabled(false);
		cmbFromFinishingMethod.refresh();
		cmbToFinishingMethod.refresh();
		cbAllFinishingMethods.setSelected(true);
		setFinishingMethodSelectionEnabled(false);
		cbSelections.setSelected(true);

		// Looks up a stored print configuration for this report and workstation; without one,
		// preview defaults to on.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
				"WebRptMonthlyUsage", "MonthlyUsage.rpt", ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc!=null?fpc.isPreview():true);
		// Set after the patient-days group is set to 1, because the listener on that group unticks
		// this box; in the reverse order the default could be lost if that change notifies the
		// listener.
		cbPagePerLevel.setSelected(true);
		btnGroupShowLevel.setSelectedValue(1);

	}

	/**
	 * Creates every control with its texts and limits, wires the listeners, places everything on
	 * an ABSGridBagPanel and finally applies defaults. fillDefaults must stay last, since it reads
	 * and drives almost every field created here.
	 */
	public void initializeMainPanel() throws Exception {

		res = ABSResourceBundle.getBundle("ReportMonthlyUsageForm_Res");

		lblDateSelection = new JABSFaddingLabel();
		lblDateSelection.setText(res.getString("Date_Selection"));

        lblYear = new JLabel();
        lblYear.setText(res.getString("lblYear_Text"));
        dfYear = new JABSSpinField();
        dfYear.setMinMaxValues(1980, 2099);

        lblFromMonth = new JLabel();
		lblFromMonth.setText(res.getString("lblFromMonth_Text"));
		dfFromMonth = new JABSSpinField();
		// Month fields are limited to 1..12 here, and actionOk checks the same range again before
		// building dates.
		dfFromMonth.setMinMaxValues(1, 12);

		lblToMonth = new JLabel();
	    lblToMonth.setText(res.getString("lblToMonth_Text"));
	    dfToMonth = new JABSSpinField();
	    dfToMonth.setMinMaxValues(1, 12);

        btnGroupPatientDays = new PatientDaysRBBtnGroup().createABSRBBtnGroup();
        // The listener is attached before fillDefaults sets the value to 1, so any change made
        // there reaches it.
        btnGroupPatientDays.addPropertyChangeListener(new MyRBChangeListener());

		lblPatientDaysSelection = new JABSFaddingLabel();
		lblPatientDaysSelection.setText(res.getString("lblPatientDaysSelection_Text"));
		lblPatientDays = new JLabel();
		lblPatientDays.setText(res.getString("lblPatientDays_Text"));

		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("Customer_Selection"));

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("From_Customer"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Choosing a customer resets every customer-dependent range to All through
		// checkCustomerSelection.
		srfFromCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});

		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("From_Department"));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setNotNull(true);
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("to"));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.setNotNull(true);

		linkFromToField(cmbFromDepartment,cmbToDepartment);

		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("All"));
		cbAllDepartments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});


		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("Product_Selection"));


		lblFromActivity = new JLabel();
		lblFromActivity.setText(res.getString("From_Activity"));
		cmbFromActivity = ActivityComboBox.createComboBox();
		cmbFromActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromActivity.setNotNull(true);

		lblToActivity = new JLabel();
		lblToActivity.setText(res.getString("to"));
		cmbToActivity = ActivityComboBox.createComboBox();
		cmbToActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToActivity.setNotNull(true);

		cbAllActivities = new JABSCheckBox();
		cbAllActivities.setText(res.getString("All"));
		cbAllActivities.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setActivitySelectionEnabled(!cbAllActivities.isSelected());
			}
		});

		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("From_Product_Group"));
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromProductGroup.setNotNull(true);

		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("to"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.setNotNull(true);

		linkFromToField(cmbFromProductGroup,cmbToProductGroup);

		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("All"));
		cbAllProductGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});

		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("From_Product"));
		// Both product fields get identical search settings, so the same set of products can be
		// picked as lower and as upper bound.
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfFromProduct.setSearchForNotExisting(true);
		srfFromProduct.setFilterForActive(false);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromProduct.setNotNull(true);

		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("to"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfToProduct.setSearchForNotExisting(true);
		srfToProduct.setFilterForActive(false);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.setNotNull(true);

		linkFromToField(srfFromProduct,srfToProduct);

		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("All"));
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		lblFromSize = new JLabel();
		lblFromSize.setText(res.getString("lblFromSize_Text"));
		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromSize.setNotNull(true);

		lblToSize = new JLabel();
		lblToSize.setText(res.getString("to"));
		cmbToSize = SizeDefinitionComboBox.createComboBox();
		cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToSize.setNotNull(true);

		linkFromToField(cmbFromSize,cmbToSize);

		cbAllSizes = new JABSCheckBox();
		cbAllSizes.setText(res.getString("All"));
		cbAllSizes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSizeSelectionEnabled(!cbAllSizes.isSelected());
			}
		});

	    cbAllFinishingMethods = new JABSCheckBox();
		cbAllFinishingMethods.setText(res.getString("All"));
		cbAllFinishingMethods.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSizeSelectionEnabled(!cbAllSizes.isSelected());
			}
		});

		lblFromFinishingMethod = new JLabel();
		lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
		cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromFinishingMethod.setNotNull(true);

		lblToFinishingMethod = new JLabel();
		lblToFinishingMethod.setText(res.getString("to"));
		cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToFinishingMethod.setNotNull(true);

		linkFromToField(cmbFromFinishingMethod,cmbToFinishingMethod);

		cbAllFinishingMethods = new JABSCheckBox();
		cbAllFinishingMethods.setText(res.getString("All"));
		cbAllFinishingMethods.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
			}
		});

	    lblShowLevels = new JABSFaddingLabel();
		lblShowLevels.setText(res.getString("Show_Levels"));

		btnGroupShowLevel = new SelectLevelRBBtnGroup().createABSRBBtnGroup();

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));

		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("Print_Selections"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("Preview_Before_Print"));

		cbPagePerLevel = new JABSCheckBox();
		cbPagePerLevel.setText(res.getString("PagePerLevel"));

		mainPanel = new ABSGridBagPanel();

		// Rows count from 1 and grow by one per visual line; section headings span nine columns,
		// From fields start at column 2, To labels sit at 5 with their fields at 6, and All
		// checkboxes at column 9.
		int row=1;

		mainPanel.addFilledComponent(lblDateSelection, row, 1, 9, 1, 2);
		row++;
		mainPanel.addComponent(lblYear, row, 1);
		mainPanel.addComponent(dfYear, row, 2, 1, 1);
		row++;
		mainPanel.addComponent(lblFromMonth, row, 1);
		mainPanel.addComponent(dfFromMonth, row, 2, 1, 1);
		mainPanel.addComponent(lblToMonth, row, 3, 1, 1);
		mainPanel.addComponent(dfToMonth, row, 4, 1, 1);
		row++;
		mainPanel.addFilledComponent(lblPatientDaysSelection, row, 1, 9, 1, 2);
		row++;
		mainPanel.addComponent(lblPatientDays, row, 1);
		mainPanel.addComponent(btnGroupPatientDays.getRBButton(1), row, 2, 2, 1);
		row++;
		mainPanel.addComponent(btnGroupPatientDays.getRBButton(2), row, 2, 2, 1);
		row++;
		mainPanel.addFilledComponent(lblCustomerSelection, row, 1, 9, 1, 2);
		row++;
		mainPanel.addComponent(lblFromCustomer, row, 1);
		mainPanel.addComponent(srfFromCustomer, row, 2, 3, 1);
		row++;
		mainPanel.addComponent(lblFromDepartment, row, 1);
		mainPanel.addComponent(cmbFromDepartment, row, 2, 3, 1);
		mainPanel.addComponent(lblToDepartment, row, 5);
		mainPanel.addComponent(cmbToDepartment, row, 6, 3, 1);
		mainPanel.addComponent(cbAllDepartments, row, 9);
		row++;
		mainPanel.addFilledComponent(lblProductSelections, row, 1, 9, 1, 2);
		row++;
		mainPanel.addComponent(lblFromActivity, row, 1);
		mainPanel.addComponent(cmbFromActivity, row, 2, 3, 1);
		mainPanel.addComponent(lblToActivity, row, 5);
		mainPanel.addComponent(cmbToActivity, row, 6, 3, 1);
		mainPanel.addComponent(cbAllActivities, row, 9);
		row++;
		mainPanel.addComponent(lblFromProductGroup, row, 1);
		mainPanel.addComponent(cmbFromProductGroup, row, 2, 3, 1);
		mainPanel.addComponent(lblToProductGroup, row, 5);
		mainPanel.addComponent(cmbToProductGroup, row, 6, 3, 1);
		mainPanel.addComponent(cbAllProductGroups, row, 9);
		row++;
		mainPanel.addComponent(lblFromProduct, row, 1);
		mainPanel.addComponent(srfFromProduct, row, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, row, 5);
		mainPanel.addComponent(srfToProduct, row, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, row, 9);
		row++;
		mainPanel.addComponent(lblFromSize, row, 1);
		mainPanel.addComponent(cmbFromSize, row, 2, 3, 1);
		mainPanel.addComponent(lblToSize, row, 5);
		mainPanel.addComponent(cmbToSize, row, 6, 3, 1);
		mainPanel.addComponent(cbAllSizes, row, 9);
		row++;
		mainPanel.addComponent(lblFromFinishingMethod, row, 1);
		mainPanel.addComponent(cmbFromFinishingMethod, row, 2, 3, 1);
		mainPanel.addComponent(lblToFinishingMethod, row, 5);
		mainPanel.addComponent(cmbToFinishingMethod, row, 6, 3, 1);
		mainPanel.addComponent(cbAllFinishingMethods, row, 9, 1, 1);
		row++;
		// The level and miscellaneous headings share one row, splitting the nine columns into 5
		// and 4, so the level buttons and the print options below them run side by side.
		mainPanel.addFilledComponent(lblShowLevels, row, 1, 5, 1, 2);
		mainPanel.addFilledComponent(lblMiscellaneousSelection, row, 6, 4, 1, 2);
		row++;
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(1), row, 2, 3, 1);
		mainPanel.addComponent(cbSelections, row, 6, 3, 1);
		row++;
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(2), row, 2, 3, 1);
		mainPanel.addComponent(cbPreview, row, 6, 3, 1);
		row++;
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(3), row, 2, 3, 1);
		row++;
		mainPanel.addComponent(cbPagePerLevel, row, 2, 3, 1);

		// Called last because it sets values on every field created above and triggers the enable
		// logic that refreshes them.
		fillDefaults();

	}

	/**
	 * Validates the inputs in screen order and stops at the first problem with an error dialog and
	 * false. For each range, a ticked All checkbox replaces the chosen values with fixed outer
	 * bounds; otherwise both ends must be chosen and the lower must not exceed the upper. On
	 * success every value is read here, on the calling thread, and copied into a MyThread, so the
	 * worker never touches the Swing components; true is returned as soon as the thread starts,
	 * not when the report is done.
	 */
	public boolean actionOk() {

		Date startDate = null;
		Date endDate = null;

		int year = dfYear.getIntValue();
		// A year of 0 is rejected; the spin field itself is limited to 1980..2099.
		if(year==0)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgYear"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int minmonth = dfFromMonth.getIntValue();
		if(minmonth<=0 || minmonth>12)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgMinMonth"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int maxmonth = dfToMonth.getIntValue();
		if(maxmonth<=0 || maxmonth>12)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgMaxMonth"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if(maxmonth<minmonth)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgMaxMonth1"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Month numbers are passed minus one, so months 3 to 5 become 2 and 4; the range runs from
		// day 1 of the first month to the day that getMaxDayOfMonth returns for the last month.
		startDate = ABSUtil.getDateFromYearMonthDay(year,minmonth-1,1);
		endDate = ABSUtil.getDateFromYearMonthDay(year,maxmonth-1, ABSUtil.getMaxDayOfMonth(year,maxmonth-1));

		if(srfFromCustomer.getSelectedCustomer()==null)
		{
			JOptionPane.showMessageDialog(this,res.getString("Minimum_customer"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The customer number (for the report parameter) and its ID (for server queries) both come
		// from the one selected customer.
		long minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
		long customerID = srfFromCustomer.getSelectedCustomer().getID();

		long minDepartmentCode, maxDepartmentCode;
		// Department bounds are compared as numbers; with All ticked, the fixed bounds 0 and
		// 999999 are sent instead.
		if(!cbAllDepartments.isSelected())
		{
			if(cmbFromDepartment.getSelectedItem()==null)
			{
				JOptionPane.showMessageDialog(this,res.getString("Minimum_Department"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
			if(cmbToDepartment.getSelectedItem()==null)
			{
				JOptionPane.showMessageDialog(this,res.getString("Maximum_Department"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
			if(maxDepartmentCode<minDepartmentCode)
			{
				JOptionPane.showMessageDialog(this,res.getString("Maximum_Department1"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minDepartmentCode = 0;
			maxDepartmentCode = 999999;
		}

		String minActivityCode, maxActivityCode;
		if (!cbAllActivities.isSelected()) {
			if (cmbFromActivity.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Minimum_Activity"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minActivityCode = ((Activity) cmbFromActivity.getSelectedItem()).getCode();
			if (cmbToActivity.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Activity"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxActivityCode = ((Activity) cmbToActivity.getSelectedItem()).getCode();
			// Codes are compared as strings, so the order is lexicographic: a range from "9" to
			// "10" is rejected because "9".compareTo("10") is positive.
			if (minActivityCode.compareTo(maxActivityCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("Maximum_Activity1"), res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			// With All ticked, a single space and a run of Z characters are sent as bounds;
			// product and size use a longer run of Z than activity, product group and finishing
			// method.
			minActivityCode = " ";
			maxActivityCode = "ZZZZZZ";
		}

		String minProductGroup, maxProductGroup;
		if(!cbAllProductGroups.isSelected())
		{
			if(cmbFromProductGroup.getSelectedItem()==null)
			{
				JOptionPane.showMessageDialog(this,res.getString("Minimum_Product_Group"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
			if(cmbToProductGroup.getSelectedItem()==null)
			{
				JOptionPane.showMessageDialog(this,res.getString("Maximum_Product_Group"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
			if(minProductGroup.compareTo(maxProductGroup)>0)
			{
				JOptionPane.showMessageDialog(this,res.getString("Maximum_Product_Group1"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
		    minProductGroup = " ";
		    maxProductGroup = "ZZZZZZ";
		}

		String minProduct, maxProduct;
		if(!cbAllProducts.isSelected())
		{
			if(srfFromProduct.getSelectedProduct()==null)
			{
				JOptionPane.showMessageDialog(this,res.getString("Minimum_Product"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			if(srfToProduct.getSelectedProduct()==null)
			{
				JOptionPane.showMessageDialog(this,res.getString("Maximum_Product"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			if(minProduct.compareTo(maxProduct)>0)
			{
				JOptionPane.showMessageDialog(this,res.getString("Maximum_Product1"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}

		String minSize, maxSize;
    	// Sizes and finishing methods follow the same scheme, using lists that are not tied to the
    	// customer.
    	if(!cbAllSizes.isSelected())
    	{
    		if(cmbFromSize.getSelectedItem()==null)
    		{
    			JOptionPane.showMessageDialog(this,res.getString("msgMinimum_Size"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
    		}
    		minSize = ((SizeDefinition) cmbFromSize.getSelectedItem()).getCode();
    		if(cmbToSize.getSelectedItem()==null)
    		{
    			JOptionPane.showMessageDialog(this,res.getString("msgMaximum_Size"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
    		}
    		maxSize = ((SizeDefinition) cmbToSize.getSelectedItem()).getCode();
    		if(minSize.compareTo(maxSize)>0)
    		{
    			JOptionPane.showMessageDialog(this,res.getString("msgMaximum_Size1"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
    		}
    	}
    	else
    	{
    		minSize = " ";
		    maxSize = "ZZZZZZZZZZZZ";
    	}

        String minFinishingMethod, maxFinishingMethod;
    	if(!cbAllFinishingMethods.isSelected())
    	{
        	if(cmbFromFinishingMethod.getSelectedItem()==null)
    		{
    			JOptionPane.showMessageDialog(this,res.getString("msgMinimum_finishing_method"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
    		}
    		minFinishingMethod = ((FinishingMethod) cmbFromFinishingMethod.getSelectedItem()).getCode();
    		if(cmbToFinishingMethod.getSelectedItem()==null)
    		{
    			JOptionPane.showMessageDialog(this,res.getString("msgMaximum_finishing_method"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
    		}
    		maxFinishingMethod = ((FinishingMethod) cmbToFinishingMethod.getSelectedItem()).getCode();
    		if(minFinishingMethod.compareTo(maxFinishingMethod)>0)
    		{
    			JOptionPane.showMessageDialog(this,res.getString("msgMaximum_finishing_method1"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
    		}
    	}
        else
    	{
    		minFinishingMethod = " ";
		    maxFinishingMethod = "ZZZZZZ";
    	}

		// The patient-days value is read further down as value == 2 and passed as adjPatientDays.
		int level = btnGroupShowLevel.getSelectedValue();
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		boolean pagePerLevel = cbPagePerLevel.isSelected();

		// Exceptions here come from the MyThread constructor, which declares RemoteException; on
		// such a failure the error is shown and false is returned.
		try {
			new MyThread(startDate,endDate,minCustomerNo,customerID,minDepartmentCode,maxDepartmentCode,
					     minActivityCode, maxActivityCode, minProductGroup, maxProductGroup,
					     minProduct,maxProduct,level,selections,preview,pagePerLevel,
					     minSize,maxSize,minFinishingMethod,maxFinishingMethod,year,
					     minmonth,maxmonth, btnGroupPatientDays.getSelectedValue()==2).start();
			return true;
		} catch(Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}

    }

	/**
	 * Resets the customer-dependent ranges whenever the customer field fires an action. Every pair
	 * is set back to All and disabled. The All checkboxes stay usable only when a customer is
	 * selected, and the department one only while patient-days value 1 is chosen, matching
	 * MyRBChangeListener.
	 */
	public void checkCustomerSelection() {
		if (srfFromCustomer.getSelectedCustomer() != null) {
			cbAllDepartments.setSelected(true);
			setDepartmentSelectionEnabled(false);
			if (btnGroupPatientDays.getSelectedValue()==1)
				cbAllDepartments.setEnabled(true);
			else
				cbAllDepartments.setEnabled(false);
			cbAllActivities.setSelected(true);
			cbAllActivities.setEnabled(true);
			setActivitySelectionEnabled(false);
			cbAllProductGroups.setSelected(true);
			cbAllProductGroups.setEnabled(true);
			setProductGroupSelectionEnabled(false);
			cbAllProducts.setSelected(true);
			cbAllProducts.setEnabled(true);
			setProductSelectionEnabled(false);

		} else {
			// Without a customer the All checkboxes are locked, since enabling the department,
			// activity, product group or product pair needs the customer's ID.
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);
			cbAllActivities.setSelected(true);
			cbAllActivities.setEnabled(false);
			setActivitySelectionEnabled(false);
			cbAllProductGroups.setSelected(true);
			cbAllProductGroups.setEnabled(false);
			setProductGroupSelectionEnabled(false);
			cbAllProducts.setSelected(true);
			cbAllProducts.setEnabled(false);
			setProductSelectionEnabled(false);
		}
	}

		/**
		 * Worker that produces the report off the event thread from values copied in actionOk, so
		 * later edits to the dialog do not affect a running report. If the server calls for
		 * figures fail, the error is shown and the report still runs with zero patient days and no
		 * cost-centre rows. If storing the rows fails, the run ends without printing.
		 */
		private class MyThread extends Thread {

			Date startDate;
		    Date endDate;
		    long minCustomerNo;
		    long customerID;
		    long minDepartmentCode;
		    long maxDepartmentCode;
		    String minActivityCode;
		    String maxActivityCode;
		    String minProductGroup;
		    String maxProductGroup;
		    String minProduct;
		    String maxProduct;
		    int level;
		    boolean selections;
		    boolean preview;
		    boolean pagePerLevel;
		    String minSize;
		    String maxSize;
		    String minFinishingMethod;
		    String maxFinishingMethod;
		    int year,minmonth,maxmonth;
		    boolean adjPatientDays;

			MyThread(Date startDate, Date endDate, long minCustomerNo, long customerID, long minDepartmentCode,
					 long maxDepartmentCode, String minActivityCode, String maxActivityCode, String minProductGroup, String maxProductGroup,
					 String minProduct, String maxProduct, int level,
					 boolean selections,boolean preview, boolean pagePerLevel,
					 String minSize, String maxSize,String minFinishingMethod, String maxFinishingMethod, int year,
					 int minmonth, int maxmonth, boolean adjPatientDays) throws RemoteException {

				// Daemon, so a report still running does not keep the JVM alive once the other
				// threads end.
				this.setDaemon(true);

				this.startDate = startDate;
				this.endDate = endDate;
				this.minCustomerNo = minCustomerNo;
				this.customerID = customerID;
				this.minDepartmentCode = minDepartmentCode;
				this.maxDepartmentCode = maxDepartmentCode;
				this.minActivityCode = minActivityCode;
				this.maxActivityCode = maxActivityCode;
				this.minProductGroup = minProductGroup;
				this.maxProductGroup = maxProductGroup;
				this.minProduct = minProduct;
				this.maxProduct = maxProduct;
				this.level = level;
				this.selections = selections;
				this.preview = preview;
				this.pagePerLevel = pagePerLevel;
				this.minSize = minSize;
				this.maxSize = maxSize;
				this.minFinishingMethod = minFinishingMethod;
				this.maxFinishingMethod = maxFinishingMethod;
				this.year = year;
				this.minmonth = minmonth;
				this.maxmonth = maxmonth;
				this.adjPatientDays = adjPatientDays;

			}
			@Override
			public void run() {
				try {

                    // The report language is the current language when it has
                    // translate-description set, otherwise the language of the current business
                    // unit's plant.
                    Language language = null;
                    if(ABSSettings.getCurrentLanguage().isTranslateDescription())
                        language = ABSSettings.getCurrentLanguage();
                    else
                        language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

                    // Reloads the language from the server by its ID; on failure the error is
                    // shown and the object taken from the settings is kept.
                    try {
                        language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
                    } catch (Exception ex) {
                        ExceptionHandler.handle(ex);
                    }

                    String languageCode = language.getCode();

					ReportEngineNew ren = new ReportEngineNew(reportName);

					// Values used when the server calls below fail: zero patient days and, after
					// the null check, an empty list.
					long customerPatientDays = 0;
					ArrayList results = null;
					try {
					      // Two separate queries: the customer's total patient days for the month
					      // range, and the per-cost-centre list that feeds the parameter rows. The
					      // boolean passed before each min code is true only when that code equals
					      // the empty string; with All ticked the lower bound is a single space,
					      // so it is false.
					      customerPatientDays = ProxyAppServer.getInstance().getCustomerMgr().getNoOfPatientDays(-1,customerID,year,year,minmonth,maxmonth,minDepartmentCode,maxDepartmentCode,adjPatientDays, null);
						  results = ProxyAppServer.getInstance().getCustomerMgr().getNoOfPatientDaysPerCostCentre(
								-1,customerID,year,minmonth,maxmonth,minDepartmentCode, maxDepartmentCode, !adjPatientDays,
								minProduct.equals(""), minProduct, maxProduct, minSize.equals(""), minSize,
								maxSize, minFinishingMethod.equals(""), minFinishingMethod,
								maxFinishingMethod, minProductGroup.equals(""), minProductGroup,
								maxProductGroup, minActivityCode.equals(""), minActivityCode,
								maxActivityCode, ABSUtil.fromDateToLong(startDate),
								ABSUtil.fromDateToLong(endDate));
					} catch (Exception e) {
						ExceptionHandler.handle(e);
					}
					// A null result is turned into an empty list so the loop below needs no check.
					if(results == null) results = new ArrayList();

					ren.setParameter("{?PARAM_STARTDATE}", String.valueOf(startDate));
					ren.setParameter("{?PARAM_ENDDATE}", String.valueOf(endDate));
					ren.setParameter("{?PARAM_YEAR}", String.valueOf(year));
					ren.setParameter("{?PARAM_STARTMONTH}", String.valueOf(minmonth));
					ren.setParameter("{?PARAM_ENDMONTH}", String.valueOf(maxmonth));
					ren.setParameter("{?PARAM_CUSTOMER_NUMBER}", String.valueOf(minCustomerNo));
					ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
					ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
					ren.setParameter("{?PARAM_MIN_ACTIVITY}", minActivityCode);
					ren.setParameter("{?PARAM_MAX_ACTIVITY}", maxActivityCode);
					ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
					ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
					ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
					ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
					ren.setParameter("{?PARAM_MIN_SIZE}", minSize);
					ren.setParameter("{?PARAM_MAX_SIZE}", maxSize);
					ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", minFinishingMethod);
					ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", maxFinishingMethod);
					// Level 3 turns on both distribution points and departments, level 2 only
					// departments, level 1 neither.
					ren.setParameter("{?PARAM_SHOW_DISTRIBUTIONPOINTS}", String.valueOf(level==3));
					ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(level==2 || level==3));
					ren.setParameter("{?PARAM_SHOW_SELECTION}",String.valueOf(selections));
					ren.setParameter("{?PARAM_ADJUSTPATIENTDAYS}", String.valueOf(adjPatientDays));
					ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
					ren.setParameter("{?PARAM_PAGE_PER_LEVEL}", String.valueOf(pagePerLevel));
					ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());

					ArrayList parameters = new ArrayList();
					ReportParam rp = null;
					CostCenter cc;
					// Builds one ReportParam per returned cost centre, skipping entries with ID
					// -1. Each row carries the cost centre ID, year, month range, department range
					// and both dates, plus that cost centre customer's remaining contract weeks as
					// its number 6 value.
					Iterator itc = results.iterator();
					while(itc.hasNext())
					{
						// Each element is cast to CostCenter, so the list must hold only that
						// type.
						cc = (CostCenter) itc.next();
						if(cc.getID()!=-1)
						{
							rp = new ReportParam(cc.getID(),year,"",minmonth,maxmonth,-1.0,minDepartmentCode,
									maxDepartmentCode,endDate,startDate);
							rp.setNumber6Value(cc.getCustomer().getContractWeeksLeft());
		                    parameters.add(rp);
						}
				   }
					ren.setParameter("{?PARAM_CUSTOMER_PATIENTDAYS}", String.valueOf(customerPatientDays));
					long reportRunID = -1;
					try {
						// The server stores the parameter rows under a run ID, which the report
						// uses to find them. If the call fails, the error is shown and the report
						// is not run.
						reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
					} catch (Exception e) {
						ExceptionHandler.handle(e);
						return;
					}
					// Set only after the rows are stored, since the ID exists only once
					// createReportParams returns.
					ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

					// With preview unticked, the report goes straight to printing; otherwise a
					// preview is shown.
					if(!preview)
						PrintingEngineManager.getInstance().print(ren);
					else
						PrintingEngineManager.getInstance().printPreview(ren);

				} catch (Exception e1) {
					// Any other failure, including in the report engine or in printing, is shown
					// through ExceptionHandler, and the thread then ends.
					ExceptionHandler.handle(e1);
				}
			}
		}


}
