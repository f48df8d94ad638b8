/*
 * Collects filters for a monthly report of delivered articles and sends them to the report engine
 * on a background thread. The filters are a year and month plus from/to ranges for customers,
 * departments, distribution points, product groups, products and finishing methods, along with
 * merchandise types, detail levels and print options. initializeMainPanel builds and lays out the
 * widgets, then calls fillDefaults to set the starting state. Listeners keep the ranges in step:
 * picking one customer unlocks the department range, and picking one department unlocks the
 * distribution-point range. actionOk checks the input, fills unticked or empty ranges with wide
 * bounds, and starts MyThread, which sets the report parameters and prints or previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.forms.customer.MonthComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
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
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportMonthDeliveredArticlesForm extends ABSReportFormSelectionDialog {
	/**
	 * Resource bundle for every label, title and error message. Only initializeMainPanel assigns
	 * it, and the constructor reads it for the title.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblMonthSelection;

	JABSFaddingLabel lblCustomerSelection;

	JABSFaddingLabel lblProductSelections;

	JABSFaddingLabel lblShowLevels;

	JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblYear;
	private JABSSpinField dfYear;
	private JLabel lblMonth;
	private MonthComboBox cmbMonth;
	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	private ABSRBBtnGroup btnCustomerBu;
	private JLabel lblFromDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private JLabel lblToDepartment;
	private DepartmentComboBox cmbToDepartment;
	private JABSCheckBox cbAllDepartments;
	private JLabel lblFromDistributionPoint;
	private DistributionPointComboBox cmbFromDistributionPoint;
	private JLabel lblToDistributionPoint;
	private DistributionPointComboBox cmbToDistributionPoint;
	private JABSCheckBox cbAllDistributionPoints;
	private JLabel lblTypeOfMerchandise;
	private JABSCheckBox cbGarments;

	private JABSCheckBox cbNonGarments;

	private JABSCheckBox cbEmblems;

	private JABSCheckBox cbSales;

	private JABSCheckBox cbResidentialItems;

	private JABSCheckBox cbAllMerchandiseTypes;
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
	private JLabel lblFromFinishingMethod;
	private JLabel lblToFinishingMethod;
	private FinishingMethodComboBox cmbFromFinishingMethod;
	private FinishingMethodComboBox cmbToFinishingMethod;
	private JABSCheckBox cbAllFinishingMethods;
	private JABSCheckBox cbDepartmentLevel;

	private JABSCheckBox cbDistributionLevel;

	private JABSCheckBox cbProductGroupLevel;

	private JABSCheckBox cbSizeLevel;

	private JABSCheckBox cbShowPackContents;

	private JABSCheckBox cbShowModels;

	private JABSCheckBox cbSelections;

	private JABSCheckBox cbPagePerCustomer;

	private JABSCheckBox cbPreview;
	private JABSCheckBox cbCustomerLanguage;
	private LanguageComboBox cmbLanguage;
	/**
	 * Lowest and highest customer, read from the server in fillDefaults.
	 * setCustomerSelectionEnabled puts them back into the search fields. They stay null if the
	 * server call failed.
	 */
	Customer minCustomer;
	Customer maxCustomer;

	/**
	 * File name given to ReportEngineNew. fillDefaults repeats the same literal for the
	 * print-configuration lookup, so a rename must change both.
	 */
	private static final String reportName = "MonthReportDeliveredArticles.rpt";

	/**
	 * Sets the title from res, so res must already be loaded by the time this line runs.
	 */
	public ReportMonthDeliveredArticlesForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("titleMonthReport"));

	}

	/**
	 * Every call ticks all five type boxes, whether it enables or disables them. When "all" is
	 * unticked, the user starts with every type selected and removes some; actionOk then requires
	 * that at least one stays ticked.
	 */
	private void setMerchandiseTypeSelectionEnabled(boolean enabled) {
		cbGarments.setSelected(true);
		cbNonGarments.setSelected(true);
		cbEmblems.setSelected(true);
		cbSales.setSelected(true);
		cbResidentialItems.setSelected(true);
		cbNonGarments.setEnabled(enabled);
		cbGarments.setEnabled(enabled);
		cbEmblems.setEnabled(enabled);
		cbSales.setEnabled(enabled);
		cbResidentialItems.setEnabled(enabled);
	}

	/**
	 * Radio model with two options, values 1 and 2. actionOk turns value 1 into customerBuFilter =
	 * true and any other value into false.
	 */
	private class CustomerBuRBBtnGroup extends ABSRBBtnGroupModel {
		CustomerBuRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbCustomerCurBu");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbCustomerAllBu");
		}
	}

	/**
	 * Sets the starting state of the form. It ends with every "all" box ticked except customers,
	 * so the customer range starts filled with the server's lowest and highest customer.
	 */
	private void fillDefaults() {
		dfYear.setIntValue(ABSUtil.getYearNumber(Calendar.getInstance().getTime()));
		// getMonthNumber is treated as 1-based and the combo index as 0-based. For example, month
		// 3 selects index 2.
		cmbMonth.setSelectedIndex(ABSUtil.getMonthNumber(Calendar.getInstance().getTime()) - 1);
		try {
			// The two lookups differ only in their first argument, which chooses the minimum or
			// the maximum. Both are scoped to the current business unit's ID.
			minCustomer = ProxyAppServer.getInstance().getCustomerMgr().getMinMaxCustomer(true, false, true,
				ABSSettings.getCurrentBusinessUnit().getID(), false, true, false, -1, false, false, true, null, false);
			maxCustomer = ProxyAppServer.getInstance().getCustomerMgr().getMinMaxCustomer(false, false,
				true, ABSSettings.getCurrentBusinessUnit().getID(), false, true, false, -1, false, false, true,
				null, false);
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		} catch (Exception e) {
			// On failure the error is shown and setup continues, leaving minCustomer and/or
			// maxCustomer null.
			ExceptionHandler.handle(e);
		}
		// Selects option 1, which is the value actionOk reads as the customer business-unit filter
		// being on.
		btnCustomerBu.setSelectedValue(1);
		cbAllCustomers.setSelected(false);
		cbAllDepartments.setSelected(true);
		// The department "all" box can only be unticked when both default customers exist and are
		// the same customer, because departments are listed for a single customer.
		cbAllDepartments.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
		setDepartmentSelectionEnabled(false);
		cbAllDistributionPoints.setSelected(true);
		// No single department is chosen yet, so the distribution-point "all" box is locked
		// ticked.
		cbAllDistributionPoints.setEnabled(false);
		setDistributionPointSelectionEnabled(false);
		cbAllMerchandiseTypes.setSelected(true);
		setMerchandiseTypeSelectionEnabled(false);
		cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		// Reloads both finishing-method lists so they have entries when
		// setFinishingMethodSelectionEnabled(true) later selects the first and last.
		cmbFromFinishingMethod.refresh();
		cmbToFinishingMethod.refresh();
		cbAllFinishingMethods.setSelected(true);
		setFinishingMethodSelectionEnabled(false);
		cbSelections.setSelected(true);
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
			"ReportMonthDeliveredArticles", "MonthReportDeliveredArticles.rpt",
			ABSSettings.getWorkstationSettings());
		// Preview defaults to ticked when the workstation has no stored print configuration for
		// this report; otherwise the stored preview flag is used.
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
		cbPagePerCustomer.setSelected(false);
		cbCustomerLanguage.setSelected(false);
		// The language combo may be empty while the customer-language box is unticked. The box's
		// listener makes it required again when ticked.
		cmbLanguage.setNotNull(false);
		cmbLanguage.setSelectedItem(null);
		cmbLanguage.setEnabled(false);
	}

	/**
	 * Enables or clears the product-group range. When enabled, the lists are scoped to one
	 * customer's ID only if both customer fields hold the same customer and "all customers" is
	 * unticked. Otherwise they are loaded with -1L.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled) {
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if (enabled) {
			if (srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null) {
				if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())
					&& !cbAllCustomers.isSelected()) {
					cmbFromProductGroup.refresh(srfFromCustomer.getSelectedCustomer().getID());
					cmbToProductGroup.refresh(srfFromCustomer.getSelectedCustomer().getID());
				} else {
					cmbFromProductGroup.refresh(-1L);
					cmbToProductGroup.refresh(-1L);
				}
			} else {
				cmbFromProductGroup.refresh(-1L);
				cmbToProductGroup.refresh(-1L);
			}
			// Selects the first and last entries so the enabled range starts out covering the
			// whole list.
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
		} else {
			// On disable both ends are cleared, so actionOk falls back to its " " to "ZZZZZZ"
			// bounds only if "all" is ticked.
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
		}
	}

	/**
	 * Clears the product fields before disabling them, so a stale product cannot remain behind a
	 * locked field.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		if (enabled) {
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
	 * Clears before disabling. On enable, selects the first and last method so both ends are
	 * filled, because actionOk rejects an empty end of this range.
	 */
	private void setFinishingMethodSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromFinishingMethod.clearField();
			cmbToFinishingMethod.clearField();
		}
		cmbFromFinishingMethod.setEnabled(enabled);
		cmbToFinishingMethod.setEnabled(enabled);
		if (enabled) {
			cmbFromFinishingMethod.setSelectedIndex(0);
			cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);
		}
	}

	/**
	 * Enables or resets the distribution-point range. Refreshing needs a customer number and a
	 * department number, so it stops early when either is missing, leaving the combos enabled but
	 * not reloaded.
	 */
	private void setDistributionPointSelectionEnabled(boolean enabled) {
		cmbFromDistributionPoint.setEnabled(enabled);
		cmbToDistributionPoint.setEnabled(enabled);
		if (!enabled) {
			cmbFromDistributionPoint.setSelectedItem(null);
			cmbToDistributionPoint.setSelectedItem(null);
		}
		if (enabled) {
			if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) {
				return;
			}
			if (cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null) {
				return;
			}
			// Both lists are loaded with the from-customer's number and the from-department's
			// number, then set to their first and last entries to span everything.
			cmbFromDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(),
				((Department)cmbFromDepartment.getSelectedItem()).getNumber());
			cmbFromDistributionPoint.setSelectedIndex(0);
			cmbToDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(),
				((Department)cmbFromDepartment.getSelectedItem()).getNumber());
			cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize() - 1);
		}
	}

	/**
	 * Toggles the customer range. Product groups are re-evaluated first, and again through
	 * checkCustomerSelection once the default customers are restored.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
		if (enabled) {
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			checkCustomerSelection();
		} else {
			// With no customer range, departments and distribution points cannot be narrowed, so
			// both are forced to "all" and locked.
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
		}
	}

	/**
	 * Enables or resets the department range, loading the list for the from-customer's ID. It does
	 * nothing more if either customer field is empty.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
		}
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		if (enabled) {
			if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) {
				return;
			}
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			// Selects the last entry so the to-end spans the whole list.
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
			// Runs the department check right away, so the distribution-point "all" box reflects
			// the freshly selected ends.
			checkDepartmentSelection();
		}
	}

	/**
	 * Initialize main panel
	 * 
	 * @exception Exception
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		// Must run before any widget is built, because every label below reads its text from res.
		res = ABSResourceBundle.getBundle("ReportMonthDeliveredArticles_Res");
		// With this set to true, the business-unit radio row is not laid out, and btnCustomerBu
		// keeps the value 1 set by fillDefaults.
		boolean onlyOneBU = true;
		lblMonthSelection = new JABSFaddingLabel();
		lblMonthSelection.setText(res.getString("lblMonthSelection_Text"));
		lblYear = new JLabel();
		lblYear.setText(res.getString("lblYear_Text"));
		dfYear = new JABSSpinField();
		// Limits the spinner to 1980 through 2099. actionOk treats 0 as "not filled".
		dfYear.setMinMaxValues(1980, 2099);
		lblYear.setLabelFor(dfYear);
		lblMonth = new JLabel();
		lblMonth.setText(res.getString("lblMonth_Text"));
		cmbMonth = new MonthComboBox();
		MonthComboBox.createComboBox();
		lblMonth.setLabelFor(cmbMonth);
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		// Both customer search fields use the same filter settings, so the from and to ends offer
		// the same set of customers.
		srfFromCustomer.setSearchForNotExisting(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// Each change to either customer end re-runs checkCustomerSelection, which decides whether
		// the department range may be narrowed.
		srfFromCustomer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				checkCustomerSelection();
			}
		});

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblToCustomer_Text"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setSearchForNotExisting(true);
		srfToCustomer.setFilterForActive(false);
		srfToCustomer.setFilterForProcessedOrDefaultBU(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				checkCustomerSelection();
			}
		});
		linkFromToField(srfFromCustomer, srfToCustomer);
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));
		// Ticking "all" disables the customer range; unticking restores the server's lowest and
		// highest customer.
		cbAllCustomers.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});
		btnCustomerBu = new CustomerBuRBBtnGroup().createABSRBBtnGroup();
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Changing either department end re-runs checkDepartmentSelection, which decides whether
		// distribution points may be narrowed.
		cmbFromDepartment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkDepartmentSelection();
			}
		});
		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("lblToCustomer_Text"));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				checkDepartmentSelection();
			}
		});
		linkFromToField(cmbFromDepartment, cmbToDepartment);
		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("lblAll"));
		cbAllDepartments.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});
		lblFromDistributionPoint = new JLabel();
		lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
		// The distribution-point combos have no change listener, because nothing further down
		// depends on their value.
		cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToDistributionPoint = new JLabel();
		lblToDistributionPoint.setText(res.getString("lblToCustomer_Text"));
		cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);
		cbAllDistributionPoints = new JABSCheckBox();
		cbAllDistributionPoints.setText(res.getString("lblAll"));
		cbAllDistributionPoints.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());
			}
		});
		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("lblProductSelections_Text"));
		lblTypeOfMerchandise = new JLabel();
		lblTypeOfMerchandise.setText(res.getString("lblType_Of_Merchandise_Text"));
		cbNonGarments = new JABSCheckBox();
		cbNonGarments.setText(res.getString("cbNonGarments_Text"));
		cbGarments = new JABSCheckBox();
		cbGarments.setText(res.getString("cbGarments_Text"));
		cbSales = new JABSCheckBox();
		cbSales.setText(res.getString("cbSales_Text"));
		cbEmblems = new JABSCheckBox();
		cbEmblems.setText(res.getString("cbEmblems_Text"));
		cbResidentialItems = new JABSCheckBox();
		cbResidentialItems.setText(res.getString("ResidentialItems"));
		cbAllMerchandiseTypes = new JABSCheckBox();
		cbAllMerchandiseTypes.setText(res.getString("lblAll"));
		// Unticking "all" enables the five type boxes, all ticked as a starting point.
		cbAllMerchandiseTypes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				setMerchandiseTypeSelectionEnabled(!cbAllMerchandiseTypes.isSelected());
			}
		});
		lblShowLevels = new JABSFaddingLabel();
		lblShowLevels.setText(res.getString("lblShowLevels_Text"));
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblToCustomer_Text"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("lblAll"));
		cbAllProductGroups.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setType('B');
		// The allowed merchandise codes 1 to 5 are the same codes MyThread writes into
		// PARAM_TYPE_OF_MERCHANDISE.
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfFromProduct.setSearchForNotExisting(true);
		srfFromProduct.setFilterForActive(false);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblToCustomer_Text"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfToProduct.setSearchForNotExisting(true);
		srfToProduct.setFilterForActive(false);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(srfFromProduct, srfToProduct);
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll"));
		cbAllProducts.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});
		lblFromFinishingMethod = new JLabel();
		lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
		cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Both finishing-method ends are marked not-null, matching actionOk's refusal of an empty
		// end when "all" is unticked.
		cmbFromFinishingMethod.setNotNull(true);
		lblToFinishingMethod = new JLabel();
		lblToFinishingMethod.setText(res.getString("lblToCustomer_Text"));
		cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToFinishingMethod.setNotNull(true);
		linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
		cbAllFinishingMethods = new JABSCheckBox();
		cbAllFinishingMethods.setText(res.getString("lblAll"));
		cbAllFinishingMethods.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
			}
		});
		cbDepartmentLevel = new JABSCheckBox();
		cbDepartmentLevel.setText(res.getString("cbDepartmentLevel_Text"));
		// Unticking the department level also unticks the distribution level, so a distribution
		// level is never shown without its department level.
		cbDepartmentLevel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (!cbDepartmentLevel.isSelected()) {
					cbDistributionLevel.setSelected(false);
				}
			}
		});
		cbDistributionLevel = new JABSCheckBox();
		cbDistributionLevel.setText(res.getString("cbDistributionLevel_Text"));
		// Ticking the distribution level forces the department level on as well, the reverse of
		// the rule above.
		cbDistributionLevel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (cbDistributionLevel.isSelected()) {
					cbDepartmentLevel.setSelected(true);
				}
			}
		});
		cbProductGroupLevel = new JABSCheckBox();
		cbProductGroupLevel.setText(res.getString("cbProductGroupLevel_Text"));
		cbShowPackContents = new JABSCheckBox();
		cbShowPackContents.setText(res.getString("cbShowPackContents_Text"));
		cbShowModels = new JABSCheckBox();
		cbShowModels.setText(res.getString("cbShowModels_Text"));
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		cbSizeLevel = new JABSCheckBox();
		cbSizeLevel.setText(res.getString("cbSizeLevel_Text"));
		cbPagePerCustomer = new JABSCheckBox();
		cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));
		cbCustomerLanguage = new JABSCheckBox();
		cbCustomerLanguage.setText(res.getString("cbCustomerLanguage_Text"));
		// When ticked, the language combo becomes required and is reloaded. It preselects the
		// current language if that language translates descriptions, and otherwise the plant's
		// language. When unticked, it is emptied and disabled.
		cbCustomerLanguage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cbCustomerLanguage.isSelected()) {
					cmbLanguage.setEnabled(true);
					cmbLanguage.setNotNull(true);
					cmbLanguage.refresh(new SelectionCriteria());
					if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
						cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
					} else {
						cmbLanguage.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
					}
				} else {
					cmbLanguage.setNotNull(false);
					cmbLanguage.setSelectedItem(null);
					cmbLanguage.setEnabled(false);
				}
			}
		});
		// Created after the listener that uses it; that listener only runs on a user click, by
		// which time the combo exists.
		cmbLanguage = LanguageComboBox.createComboBox();
		cmbLanguage.setNotNull(false);
		cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		mainPanel = new ABSGridBagPanel();
		// Row counter for the grid. Each i++ starts a new row, and columns run from 1 to 9, with
		// the "all" boxes in column 9.
		int i = 1;
		mainPanel.addFilledComponent(lblMonthSelection, i, 1, 9, 1, 2);

		i++;
		mainPanel.addComponent(lblYear, i, 1);
		mainPanel.addComponent(dfYear, i, 2, 1, 1);

		i++;
		mainPanel.addComponent(lblMonth, i, 1);
		mainPanel.addComponent(cmbMonth, i, 2, 1, 1);

		i++;
		mainPanel.addFilledComponent(lblCustomerSelection, i, 1, 9, 1, 2);

		if (!onlyOneBU) {
			i++;
			mainPanel.addComponent(btnCustomerBu.getRBButton(1), i, 2, 3, 1);
			mainPanel.addComponent(btnCustomerBu.getRBButton(2), i, 6, 3, 1);
		}

		i++;
		mainPanel.addComponent(lblFromCustomer, i, 1);
		mainPanel.addComponent(srfFromCustomer, i, 2, 3, 1);

		mainPanel.addComponent(lblToCustomer, i, 5);
		mainPanel.addComponent(srfToCustomer, i, 6, 3, 1);

		mainPanel.addComponent(cbAllCustomers, i, 9, 1, 1);

		i++;
		mainPanel.addComponent(lblFromDepartment, i, 1);
		mainPanel.addComponent(cmbFromDepartment, i, 2, 3, 1);

		mainPanel.addComponent(lblToDepartment, i, 5);
		mainPanel.addComponent(cmbToDepartment, i, 6, 3, 1);

		mainPanel.addComponent(cbAllDepartments, i, 9, 1, 1);

		i++;
		mainPanel.addComponent(lblFromDistributionPoint, i, 1);
		mainPanel.addComponent(cmbFromDistributionPoint, i, 2, 3, 1);

		mainPanel.addComponent(lblToDistributionPoint, i, 5);
		mainPanel.addComponent(cmbToDistributionPoint, i, 6, 3, 1);

		mainPanel.addComponent(cbAllDistributionPoints, i, 9, 1, 1);

		i++;
		mainPanel.addFilledComponent(lblProductSelections, i, 1, 9, 1, 2);

		i++;
		mainPanel.addComponent(lblTypeOfMerchandise, i, 1);
		mainPanel.addComponent(cbNonGarments, i, 2, 1, 1);
		mainPanel.addComponent(cbGarments, i, 3, 1, 1);
		mainPanel.addComponent(cbSales, i, 4, 1, 1);
		mainPanel.addComponent(cbEmblems, i, 6, 1, 1);
		mainPanel.addComponent(cbResidentialItems, i, 7, 1, 1);
		mainPanel.addComponent(cbAllMerchandiseTypes, i, 9, 1, 1);

		i++;
		mainPanel.addComponent(lblFromProductGroup, i, 1);
		mainPanel.addComponent(cmbFromProductGroup, i, 2, 3, 1);

		mainPanel.addComponent(lblToProductGroup, i, 5);
		mainPanel.addComponent(cmbToProductGroup, i, 6, 3, 1);

		mainPanel.addComponent(cbAllProductGroups, i, 9, 1, 1);

		i++;
		mainPanel.addComponent(lblFromProduct, i, 1);
		mainPanel.addComponent(srfFromProduct, i, 2, 3, 1);

		mainPanel.addComponent(lblToProduct, i, 5);
		mainPanel.addComponent(srfToProduct, i, 6, 3, 1);

		mainPanel.addComponent(cbAllProducts, i, 9, 1, 1);

		i++;
		mainPanel.addComponent(lblFromFinishingMethod, i, 1);
		mainPanel.addComponent(cmbFromFinishingMethod, i, 2, 3, 1);

		mainPanel.addComponent(lblToFinishingMethod, i, 5);
		mainPanel.addComponent(cmbToFinishingMethod, i, 6, 3, 1);

		mainPanel.addComponent(cbAllFinishingMethods, i, 9, 1, 1);

		i++;
		// The level options use columns 1 to 5 and the miscellaneous options use columns 6 to 9,
		// so the two groups sit side by side in the rows below.
		mainPanel.addFilledComponent(lblShowLevels, i, 1, 5, 1, 2);

		mainPanel.addFilledComponent(lblMiscellaneousSelection, i, 6, 4, 1, 2);

		i++;
		mainPanel.addComponent(cbDepartmentLevel, i, 1, 2, 1);
		mainPanel.addComponent(cbSelections, i, 6, 2, 1);

		i++;
		mainPanel.addComponent(cbDistributionLevel, i, 1, 2, 1);
		mainPanel.addComponent(cbPreview, i, 6, 2, 1);

		i++;
		mainPanel.addComponent(cbSizeLevel, i, 1, 2, 1);
		mainPanel.addComponent(cbPagePerCustomer, i, 6, 2, 1);

		i++;
		mainPanel.addComponent(cbProductGroupLevel, i, 1, 2, 1);
		mainPanel.addComponent(cbCustomerLanguage, i, 6, 2, 1);

		i++;
		mainPanel.addComponent(cbShowPackContents, i, 1, 2, 1);
		mainPanel.addComponent(cmbLanguage, i, 6, 2, 1);

		i++;
		mainPanel.addComponent(cbShowModels, i, 1, 2, 1);

		// Runs last because it sets values on nearly every widget created above.
		fillDefaults();
	}

	@Override
	public boolean actionOk() {
		int year = dfYear.getIntValue();
		if (year == 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgYear_should_be_filled"), res.getString("msgError"),
				javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// A month of 0 is treated as no month selected.
		int month = cmbMonth.getSelectedABSMonth();
		if (month == 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMonth_should_be_filled"), res.getString("msgError"),
				javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}

		long minCustomerNo, maxCustomerNo;

		// When a range is used, both customer ends are required; a missing end is an error rather
		// than a default.
		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"),
					javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			}
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res.getString("msgError"),
					javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			}
		} else {
			// With "all customers", these wide bounds stand in for a range that covers every
			// customer number.
			minCustomerNo = 0;
			maxCustomerNo = 999999999999L;
		}

		boolean customerBuFilter = btnCustomerBu.getSelectedValue() == 1;
		long minDepartmentCode, maxDepartmentCode;
		// Unlike customers, a missing department end falls back to a wide bound. For example, only
		// a from-department of 5 gives the range 5 to 999999.
		if (!cbAllDepartments.isSelected()) {
			if (cmbFromDepartment.getSelectedItem() != null) {
				minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
			} else {
				minDepartmentCode = 0;
			}
			if (cmbToDepartment.getSelectedItem() != null) {
				maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
			} else {
				maxDepartmentCode = 999999;
			}
		} else {
			minDepartmentCode = 0;
			maxDepartmentCode = 999999;
		}

		long minDistributionPointNo, maxDistributionPointNo;
		// Same fallback rule as departments: an empty end widens to 0 or 999999999.
		if (!cbAllDistributionPoints.isSelected()) {
			if (cmbFromDistributionPoint.getSelectedItem() != null) {
				minDistributionPointNo = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem())
					.getDistributionPointNumber();
			} else {
				minDistributionPointNo = 0;
			}
			if (cmbToDistributionPoint.getSelectedItem() != null) {
				maxDistributionPointNo = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem())
					.getDistributionPointNumber();
			} else {
				maxDistributionPointNo = 999999999;
			}
		} else {
			minDistributionPointNo = 0;
			maxDistributionPointNo = 999999999;
		}

		boolean type_Garments, type_NonGarments, type_Emblems, type_Sales, type_ResidentialItems;
		if (!cbAllMerchandiseTypes.isSelected()) {
			type_Garments = cbGarments.isSelected();
			type_NonGarments = cbNonGarments.isSelected();
			type_Emblems = cbEmblems.isSelected();
			type_Sales = cbSales.isSelected();
			type_ResidentialItems = cbResidentialItems.isSelected();
			// Rejects unticking every type. This also keeps the type list in MyThread non-empty
			// before it drops the leading comma.
			if (!type_Garments && !type_NonGarments && !type_Emblems && !type_Sales && !type_ResidentialItems) {
				JOptionPane.showMessageDialog(this, res.getString("msgMerchandise_type"), res.getString("msgError"),
					javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			type_Garments = true;
			type_NonGarments = true;
			type_Emblems = true;
			type_Sales = true;
			type_ResidentialItems = true;
		}
		String minProductGroup, maxProductGroup;
		// Product-group codes are compared as strings, with " " and "ZZZZZZ" as the open ends. An
		// empty from-end with a to-end of "B" gives " " to "B".
		if (!cbAllProductGroups.isSelected()) {
			if (cmbFromProductGroup.getSelectedItem() != null) {
				minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
			} else {
				minProductGroup = " ";
			}
			if (cmbToProductGroup.getSelectedItem() != null) {
				maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
			} else {
				maxProductGroup = "ZZZZZZ";
			}
		} else {
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}

		String minProduct, maxProduct;
		// Same string-bound scheme as product groups, with a twelve-letter upper bound for product
		// codes.
		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() != null) {
				minProduct = srfFromProduct.getSelectedProduct().getCode();
			} else {
				minProduct = " ";
			}
			if (srfToProduct.getSelectedProduct() != null) {
				maxProduct = srfToProduct.getSelectedProduct().getCode();
			} else {
				maxProduct = "ZZZZZZZZZZZZ";
			}
		} else {
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}

		String minFinishingMethod, maxFinishingMethod;
		// Here an empty end is an error instead of a fallback; the combos are not-null and start
		// at their first and last entries.
		if (!cbAllFinishingMethods.isSelected()) {
			if (cmbFromFinishingMethod.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_finishing_method"),
					res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				minFinishingMethod = ((FinishingMethod)cmbFromFinishingMethod.getSelectedItem()).getCode();
			}
			if (cmbToFinishingMethod.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_finishing_method"),
					res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				maxFinishingMethod = ((FinishingMethod)cmbToFinishingMethod.getSelectedItem()).getCode();
			}
		} else {
			minFinishingMethod = " ";
			maxFinishingMethod = "ZZZZZZ";
		}

		boolean showPackContents = cbShowPackContents.isSelected();
		boolean showModels = cbShowModels.isSelected();
		boolean departmentLevel = cbDepartmentLevel.isSelected();
		boolean distributionLevel = cbDistributionLevel.isSelected();
		boolean productGroupLevel = cbProductGroupLevel.isSelected();
		boolean selections = cbSelections.isSelected();
		boolean PagePerCustomer = cbPagePerCustomer.isSelected();
		boolean preview = cbPreview.isSelected();
		boolean showSizeLevel = cbSizeLevel.isSelected();

		boolean useCustomerLanguage = cbCustomerLanguage.isSelected();

		String languageCode;
		// With customer language ticked, the chosen language is required. Without it, the code is
		// taken from the current language if it translates descriptions, and otherwise from the
		// plant's language.
		if (cbCustomerLanguage.isSelected()) {
			if (cmbLanguage.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgLanguage"), res.getString("msgError"),
					javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				languageCode = ((Language)cmbLanguage.getSelectedItem()).getCode();
			}
		} else {
			Language language = null;
			if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
				language = ABSSettings.getCurrentLanguage();
			} else {
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			}
			// Reloads the language by ID before reading its code. If that load fails, the error is
			// shown and the code comes from the object already held.
			try {
				language = (Language)ProxyAppServer.getInstance().getCustomerMgr()
					.genericLoad(language.getID(), Language.class);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
			languageCode = language.getCode();
		}

		try {

			// All values are copied into the thread now, so the report uses the form's state at
			// the moment OK was pressed, even if the widgets change afterwards.
			new MyThread(year, month, minCustomerNo, maxCustomerNo, customerBuFilter, minDepartmentCode,
				maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo, minProductGroup, maxProductGroup,
				minProduct, maxProduct, departmentLevel, distributionLevel, productGroupLevel, selections, preview,
				PagePerCustomer, useCustomerLanguage, languageCode, type_Garments, type_NonGarments, type_Emblems,
				type_Sales, type_ResidentialItems, minFinishingMethod, maxFinishingMethod, showPackContents,
				showModels, showSizeLevel).start();
			return true;

		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Decides how far the lower ranges can be narrowed. It does nothing while either customer end
	 * is empty. Otherwise departments and distribution points are reset to "all"; the department
	 * "all" box is unlocked only for a single customer.
	 */
	public void checkCustomerSelection() {
		if (srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null) {
			if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
				cbAllDepartments.setSelected(true);
				cbAllDepartments.setEnabled(true);
				setDepartmentSelectionEnabled(false);
				cbAllDistributionPoints.setSelected(true);
				cbAllDistributionPoints.setEnabled(false);
				setDistributionPointSelectionEnabled(false);
				// With one customer, product searches are filtered to that customer's ID; a range
				// of several customers uses -1 instead.
				srfFromProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
				srfToProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
			} else {
				cbAllDepartments.setSelected(true);
				cbAllDepartments.setEnabled(false);
				setDepartmentSelectionEnabled(false);
				cbAllDistributionPoints.setSelected(true);
				cbAllDistributionPoints.setEnabled(false);
				setDistributionPointSelectionEnabled(false);
				srfFromProduct.setFilterForCustomer(-1);
				srfToProduct.setFilterForCustomer(-1);
			}
			// Product groups are reloaded because their customer scope may have just changed.
			setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
		}
	}

	/**
	 * Same pattern one level down: distribution points are reset to "all", and their "all" box is
	 * unlocked only when both department ends are the same department.
	 */
	public void checkDepartmentSelection() {
		if (cmbFromDepartment.getSelectedItem() != null && cmbToDepartment.getSelectedItem() != null) {
			if (cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem())) {
				cbAllDistributionPoints.setSelected(true);
				cbAllDistributionPoints.setEnabled(true);
				setDistributionPointSelectionEnabled(false);
			} else {
				cbAllDistributionPoints.setSelected(true);
				cbAllDistributionPoints.setEnabled(false);
				setDistributionPointSelectionEnabled(false);
			}
		}
	}

	/**
	 * Builds and runs the report off the event thread, using the values copied in by actionOk. It
	 * is a daemon thread, so it does not keep the JVM alive at exit.
	 */
	private class MyThread extends Thread {
		int year;
		int month;
		long minCustomerNo;
		long maxCustomerNo;
		boolean customerBuFilter;
		long minDepartmentCode;
		long maxDepartmentCode;
		long minDistributionPointNo;
		long maxDistributionPointNo;
		String minProduct;
		String maxProduct;
		String minProductGroup;
		String maxProductGroup;
		boolean departmentLevel;
		boolean distributionLevel;
		boolean productGroupLevel;
		boolean selections;
		boolean preview;
		boolean PagePerCustomer;
		boolean useCustomerLanguage;
		String languageCode;

		boolean type_Garments;
		boolean type_NonGarments;
		boolean type_Emblems;
		boolean type_Sales;
		boolean type_ResidentialItems;
		String minFinishingMethod;
		String maxFinishingMethod;
		boolean showPackContents;
		boolean showModels;
		boolean showSizeLevel;

		MyThread(int year, int month, long minCustomerNo, long maxCustomerNo, boolean customerBuFilter,
			long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo, long maxDistributionPointNo,
			String minProductGroup, String maxProductGroup, String minProduct, String maxProduct,
			boolean departmentLevel, boolean distributionLevel, boolean productGroupLevel, boolean selections,
			boolean preview, boolean PagePerCustomer, boolean useCustomerLanguage, String languageCode,
			boolean type_Garments, boolean type_NonGarments, boolean type_Emblems, boolean type_Sales,
			boolean type_ResidentialItems, String minFinishingMethod, String maxFinishingMethod,
			boolean showPackContents, boolean showModels, boolean showSizeLevel) throws RemoteException {
			setDaemon(true);
			this.year = year;
			this.month = month;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.customerBuFilter = customerBuFilter;
			this.minDepartmentCode = minDepartmentCode;
			this.maxDepartmentCode = maxDepartmentCode;
			this.minDistributionPointNo = minDistributionPointNo;
			this.maxDistributionPointNo = maxDistributionPointNo;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.departmentLevel = departmentLevel;
			this.distributionLevel = distributionLevel;
			this.productGroupLevel = productGroupLevel;
			this.selections = selections;
			this.preview = preview;
			this.PagePerCustomer = PagePerCustomer;
			this.useCustomerLanguage = useCustomerLanguage;
			this.languageCode = languageCode;
			this.type_NonGarments = type_NonGarments;
			this.type_Garments = type_Garments;
			this.type_Sales = type_Sales;
			this.type_Emblems = type_Emblems;
			this.type_ResidentialItems = type_ResidentialItems;
			this.minFinishingMethod = minFinishingMethod;
			this.maxFinishingMethod = maxFinishingMethod;
			this.showPackContents = showPackContents;
			this.showModels = showModels;
			this.showSizeLevel = showSizeLevel;
		}

		@Override
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);

				// Numeric bounds and flags are passed as strings, since every setParameter call
				// here takes a string value.
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
				ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}", String.valueOf(minDistributionPointNo));
				ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}", String.valueOf(maxDistributionPointNo));
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
				ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
				ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
				ren.setParameter("{?PARAM_YEAR}", String.valueOf(year));
				ren.setParameter("{?PARAM_MONTH}", String.valueOf(month));
				// The plant name and business-unit ID are read when the thread runs, not when OK
				// was pressed.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
				ren.setParameter("{?PARAM_SHOW_PRODUCTGROUPS}", String.valueOf(productGroupLevel));
				ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(departmentLevel));
				ren.setParameter("{?PARAM_SHOW_DISTRIBUTIONPOINTS}", String.valueOf(distributionLevel));
				ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}", String.valueOf(PagePerCustomer));
				ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(useCustomerLanguage));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				// Builds a comma list of type codes in the fixed order 2, 1, 4, 3, 5. Garments
				// plus emblems gives ",2,4", and dropping the first character leaves "2,4".
				String types = "";
				if (type_Garments) {
					types += ",2";
				}
				if (type_NonGarments) {
					types += ",1";
				}
				if (type_Emblems) {
					types += ",4";
				}
				if (type_Sales) {
					types += ",3";
				}
				if (type_ResidentialItems) {
					types += ",5";
				}
				ren.setParameter("{?PARAM_TYPE_OF_MERCHANDISE}", types.substring(1));
				ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", String.valueOf(minFinishingMethod));

				ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", String.valueOf(maxFinishingMethod));
				ren.setParameter("{?PARAM_SHOW_MODELS}", String.valueOf(showModels));
				ren.setParameter("{?PARAM_SHOW_PACK_CONTENTS}", String.valueOf(showPackContents));
				ren.setParameter("{?PARAM_SHOW_SIZE}", String.valueOf(showSizeLevel));

				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}",
					String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				ren.setParameter("{?PARAM_CUSTOMER_BU_FILTER}", String.valueOf(customerBuFilter));
				// One ReportParam row carrying the business unit ID is stored on the server. The
				// returned ID goes out as PARAM_REPORT_RUN_ID. If creating the rows fails, the error
				// is shown and the report is not run.
				ReportParam rp = new ReportParam(0);
				rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());

				ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
				parameters.add(rp);
				// Stays -1 only until the server returns an ID; if the call fails, the thread
				// returns before the ID is used.
				long reportRunID = -1;

				try {
					reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
					return;
				}
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				// Unticked preview sends the report straight to the printer; ticked preview opens
				// the preview.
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
}
