/*
 * Collects the filters for the average-delivery-per-day report in a Swing dialog and runs that
 * report on a background thread. initializeMainPanel builds, wires and lays out every control,
 * then calls fillDefaults, which seeds a week range counted back from today and the customers
 * returned by getMinCustomer and getMaxCustomer. The "All" check boxes and the check... methods
 * form a cascade: departments can be narrowed only for a single customer, distribution points only
 * for a single department, and finishing methods only for a single product, and each change resets
 * the levels below it. actionOk validates the inputs, turns unchecked or half-filled ranges into
 * open bounds, and copies every value into MyThread. MyThread stores a ReportParam row on the
 * server and prints or previews the report with the run ID the server returns.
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
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportAverageDeliveryPerDayForm extends ABSReportFormSelectionDialog {
	
	/**
	 * Resource bundle for every text in the dialog; it is assigned only at the start of
	 * initializeMainPanel, so all reads of it, including the title set in the constructor, depend
	 * on that method having already run.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblWeekSelection;
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblProductSelections;
	JABSFaddingLabel lblShowLevels;
	JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblFromYear;
	private JABSSpinField dfMinYear;
	private JLabel lblToYear;
	private JABSSpinField dfMaxYear;
	private JLabel lblFromWeek;
	private JABSSpinField dfMinWeek;
	private JLabel lblToWeek;
	private JABSSpinField dfMaxWeek;
	private JLabel lblCustomerSelection1;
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
	private JLabel lblDataSelection;
	private ABSRBBtnGroup btnProductBu;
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
	private JABSCheckBox cbSize;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPagePerCustomer;
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbPrintBold;
	private JLabel lblPrintBold2;
	private JABSRealTextField edPrintBold;
	
	/**
	 * Customer range loaded from the server by fillDefaults; setCustomerSelectionEnabled writes
	 * these back into the search fields whenever the "All" customer box is unticked. Either stays
	 * null if its server call fails, and fillDefaults checks for that before enabling the
	 * department "All" box.
	 */
	Customer minCustomer;
	Customer maxCustomer;
	
	
	/**
	 * Report file name, used both to look up the workstation print configuration in fillDefaults
	 * and to create the ReportEngineNew in MyThread, so both refer to the same report.
	 */
	private static final String reportName = "AverageDeliveryPerDay.rpt";

	public ReportAverageDeliveryPerDayForm(Frame f) throws Exception {
		super(f);
		// res is only assigned in initializeMainPanel, so it must have run during super(f) for
		// this lookup to find a bundle.
		setTitle(res.getString("titleReport_Average_Delivery_Per_Day"));
	}
	
	/**
	 * Ticks all five merchandise types whatever the argument, and only then enables or locks them.
	 * Unticking "All" therefore starts the user from a full selection, and ticking "All" again
	 * leaves all five ticked, which matches the all-true values actionOk uses when "All" is
	 * selected.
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
	 * Radio model with two options, value 1 and value 2. fillDefaults selects value 1, and
	 * actionOk turns value 1 into customerBuFilter true and value 2 into false.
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
	 * Same two values and texts as the customer group; actionOk turns value 1 into productBuFilter
	 * true and value 2 into false.
	 */
	private class ProductBuRBBtnGroup extends ABSRBBtnGroupModel {
		ProductBuRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			
			optionValues[0] = 1;
			optionText[0] = res.getString("rbCustomerCurBu");
			
			optionValues[1] = 2;
			optionText[1] = res.getString("rbCustomerAllBu");
		}
	}
	
	/**
	 * Puts every control into its start state. It is called once, at the end of
	 * initializeMainPanel, because it touches nearly every component and the set...Enabled methods
	 * it calls read the search fields and combos.
	 */
	private void fillDefaults() {
		Calendar calMax = Calendar.getInstance();
		Date d2 = new Date(calMax.getTime().getTime());
		
		// Week and year of each bound are read from the same shifted date: today moved by -1 week
		// gives the upper bound, and below today moved by -4 weeks gives the lower bound, so the
		// default range covers four weeks ending with the previous week.
		calMax.setTime(ABSUtil.getDatePlusWeeks(d2, -1));
		
		dfMaxWeek.setIntValue(ABSUtil.getWeekNumber(calMax.getTime()));
		dfMaxYear.setIntValue(ABSUtil.getYearNumberOfWeek(calMax.getTime()));
		
		Calendar calMin = Calendar.getInstance();
		
		calMin.setTime(ABSUtil.getDatePlusWeeks(d2, -4));
		
		dfMinWeek.setIntValue(ABSUtil.getWeekNumber(calMin.getTime()));
		dfMinYear.setIntValue(ABSUtil.getYearNumberOfWeek(calMin.getTime()));
		
		// On failure the exception goes to ExceptionHandler and the search fields keep their
		// previous content; minCustomer or maxCustomer then stays null or unset, which the enable
		// check for the department "All" box below takes into account.
		try{
			minCustomer = 
				(Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer
					(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
			maxCustomer = 
				(Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer
					(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
						
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
		catch(Exception e) {ExceptionHandler.handle(e);}
		
		cbAllCustomers.setSelected(false);
		
		btnCustomerBu.setSelectedValue(1);
		
		cbAllDepartments.setSelected(true);
		// Departments can only be narrowed when the customer range holds exactly one customer, so
		// the "All" box is enabled only when both bounds were loaded and are equal.
		cbAllDepartments.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
		setDepartmentSelectionEnabled(false);
		
		// Distribution points need a single department and none is chosen yet, so this level
		// starts ticked and locked.
		cbAllDistributionPoints.setSelected(true);
		cbAllDistributionPoints.setEnabled(false);
		setDistributionPointSelectionEnabled(false);
		
		cbAllMerchandiseTypes.setSelected(true);
		setMerchandiseTypeSelectionEnabled(false);
		
		cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);
		
		btnProductBu.setSelectedValue(1);
		
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		
		// Reloads both finishing-method lists before they are locked; they are only used after
		// checkProductSelection enables the "All" box for a single product.
		cmbFromFinishingMethod.refresh();
		cmbToFinishingMethod.refresh();
		cbAllFinishingMethods.setSelected(true);
		cbAllFinishingMethods.setEnabled(false);
		setFinishingMethodSelectionEnabled(false);
		
		cbSelections.setSelected(true);
		
		// Preview follows the print configuration saved for this report on this workstation, and
		// defaults to true when none is found.
		FormPrintConfiguration fpc = 
			PrintingEngineManager.getInstance().hasPrintConfiguration(
				"ReportAverageDeliveryPerDay", 
				reportName,
				ABSSettings.getWorkstationSettings());			
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
		
		cbPagePerCustomer.setSelected(false);
		
		// The percentage field is only read when Print bold is ticked; the listener in
		// initializeMainPanel re-enables it with 0.00.
		cbPrintBold.setSelected(false);
		edPrintBold.clearField();
		edPrintBold.setEnabled(false);		
	}
	
	/**
	 * Disabling clears both combos so no stale group stays selected. Enabling selects the first
	 * and the last entry, so the range starts out covering the whole list: with five groups the
	 * from side gets index 0 and the to side index 4.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled) {		
		if (!enabled) {
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
		}
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		
		if (enabled) {
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
		}
	}
	
	/**
	 * Any change here also runs checkProductSelection, which resets the finishing methods, because
	 * they may only be narrowed for one specific product.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		if (enabled) {
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		}
		else {
			srfFromProduct.clearField();
			srfToProduct.clearField();
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}
		checkProductSelection();
	}
	
	/**
	 * Same pattern as product groups: cleared when locked, first and last entry selected when
	 * opened so the initial range spans the whole list.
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
			cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize()-1);
		}
	}
	
	/**
	 * Disabling resets both combos to no selection. Enabling needs a selected customer and
	 * department; without either it returns with the combos enabled but not refreshed.
	 */
	private void setDistributionPointSelectionEnabled(boolean enabled) {
		
		cmbFromDistributionPoint.setEnabled(enabled);
		cmbToDistributionPoint.setEnabled(enabled);
		if (!enabled) {
			cmbFromDistributionPoint.setSelectedItem(null);
			cmbToDistributionPoint.setSelectedItem(null);
		}
		
		if (enabled) {
			if (srfFromCustomer.getSelectedCustomer() == null ||
				srfToCustomer.getSelectedCustomer() == null )
				return;
			if (cmbFromDepartment.getSelectedItem() == null ||
				cmbToDepartment.getSelectedItem() == null)
				return;
			
			// The list is loaded from the customer number and department number of the from-side
			// fields only. This level is only opened after checkDepartmentSelection found from and
			// to department equal, and departments after checkCustomerSelection found a single
			// customer, so one lookup serves both combos.
			cmbFromDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(), 
				((Department)cmbFromDepartment.getSelectedItem()).getNumber());
			cmbFromDistributionPoint.setSelectedIndex(0);
			cmbToDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(), 
				((Department)cmbFromDepartment.getSelectedItem()).getNumber());
			// The to side takes the last entry so the initial range covers every distribution
			// point of that department.
			cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize()-1);
		}
	}
	
	/**
	 * Turning customers off clears both fields and cascades departments and distribution points
	 * back to "All" and locked. Turning them on restores the range cached in minCustomer and
	 * maxCustomer and re-runs checkCustomerSelection so the lower levels and product filters match
	 * the restored range.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {		
		if (!enabled) {
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		
		if (enabled) {
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			checkCustomerSelection();
		}
	}
	
	/**
	 * Locking departments also forces distribution points back to "All", since they depend on a
	 * single department. Opening them needs both customer fields filled, otherwise it returns with
	 * the combos enabled but empty.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled) {		
		if (!enabled) {
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
		}
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		if (enabled) {
			if (srfFromCustomer.getSelectedCustomer() == null ||
				srfToCustomer.getSelectedCustomer() == null )
				return; 
			
			// Departments are loaded by customer ID, while distribution points use the customer
			// number. After first and last are selected, checkDepartmentSelection decides the next
			// level: for a customer with a single department both ends hold index 0, they are
			// equal, and the distribution point "All" box becomes enabled.
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
			checkDepartmentSelection();
		}
	}
	
	@Override
	public void initializeMainPanel() throws Exception  {
		// Must come first, since every control below reads its text from res.
		res = ABSResourceBundle.getBundle("ReportAverageDeliveryPerDayForm_Res");
		// The business unit filter rows are only shown when more than one BU is used.
		boolean onlyOneBU = true;

		lblWeekSelection = new JABSFaddingLabel();
		lblWeekSelection.setText(res.getString("lblWeekSelection_Text"));
		
		lblFromYear = new JLabel();
		lblFromYear.setText(res.getString("lblFromYear_Text"));
		
		dfMinYear = new JABSSpinField();
		// Years are limited to 1980 through 2099 and weeks below to 1 through 53; actionOk
		// additionally rejects 0 for any of the four fields.
		dfMinYear.setMinMaxValues(1980, 2099);
		lblFromYear.setLabelFor(dfMinYear);
		
		lblToYear = new JLabel();
		lblToYear.setText(res.getString("lblToYear_Text"));
		
		dfMaxYear = new JABSSpinField();
		dfMaxYear.setMinMaxValues(1980, 2099);
		lblToYear.setLabelFor(dfMaxYear);
		
		lblFromWeek = new JLabel();
		lblFromWeek.setText(res.getString("lblFromWeek_Text"));
		
		dfMinWeek = new JABSSpinField();
		dfMinWeek.setMinMaxValues(1, 53);
		lblFromWeek.setLabelFor(dfMinWeek);
		
		lblToWeek = new JLabel();
		lblToWeek.setText(res.getString("lblToYear_Text"));
		
		dfMaxWeek = new JABSSpinField();
		dfMaxWeek.setMinMaxValues(1, 53);
		lblToWeek.setLabelFor(dfMaxWeek);
		
		lblCustomerSelection1 = new JLabel();
		lblCustomerSelection1.setText(res.getString("lblCustomerSelection_Text"));
		
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
		
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setSearchForNotExisting(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		// Every change in either customer field re-runs checkCustomerSelection, which opens or
		// locks the department level and filters product groups and product search by customer.
		srfFromCustomer.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					checkCustomerSelection();
				}
			});
		
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblToYear_Text"));
		
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setSearchForNotExisting(true);
		srfToCustomer.setFilterForActive(false);
		srfToCustomer.setFilterForProcessedOrDefaultBU(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		srfToCustomer.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						checkCustomerSelection();
					}
				});
		
		linkFromToField(srfFromCustomer, srfToCustomer);
		
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));
		
		
		// Ticking "All" disables the customer fields and cascades the lower levels to "All";
		// unticking re-enables them with the cached min and max customers.
		cbAllCustomers.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
					
				}
			});
		
		btnCustomerBu = new CustomerBuRBBtnGroup().createABSRBBtnGroup();
		
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		// Department changes decide whether a single department is chosen, which controls whether
		// distribution points can be narrowed.
		cmbFromDepartment.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					checkDepartmentSelection();
				}
			});
	
		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("lblToYear_Text"));
		
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		cmbToDepartment.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					checkDepartmentSelection();
				}
			});	
			
		linkFromToField(cmbFromDepartment, cmbToDepartment);
		
		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("lblAll"));
		
		
		// Ticking "All" departments locks the department combos and the distribution point level;
		// unticking loads the departments of the selected customer.
		cbAllDepartments.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
				}
			});
		
		lblFromDistributionPoint = new JLabel();
		lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
		
		// The distribution point combos carry no listener, because no other control depends on
		// their values.
		cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToDistributionPoint = new JLabel();
		lblToDistributionPoint.setText(res.getString("lblToYear_Text"));
		
		cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);
		
		cbAllDistributionPoints = new JABSCheckBox();
		cbAllDistributionPoints.setText(res.getString("lblAll"));
		
		
		cbAllDistributionPoints.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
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
		
		
		// Unticking "All" types unlocks the five type boxes, all ticked; ticking it locks them
		// again, still ticked.
		cbAllMerchandiseTypes.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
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
		lblToProductGroup.setText(res.getString("lblToYear_Text"));
		
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("lblAll"));
		
		
		// Unticking "All" product groups opens the combos with the full range preselected; ticking
		// it clears and locks them.
		cbAllProductGroups.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
				}
			});
		
		lblDataSelection = new JLabel();
		lblDataSelection.setText(res.getString("lblDataSelection_Text"));
		
		btnProductBu = new ProductBuRBBtnGroup().createABSRBBtnGroup();
		
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setType('B');
		
		// The same five type values MyThread later sends in PARAM_TYPE_OF_MERCHANDISE; the to
		// field below is given the same list.
		srfFromProduct
		.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		
		srfFromProduct.setSearchForNotExisting(true);
		srfFromProduct.setFilterForActive(false);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		// Product changes re-run checkProductSelection, which resets finishing methods and enables
		// their "All" box only when one product is chosen.
		srfFromProduct.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					checkProductSelection();
				}
			});
		
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblToYear_Text"));
		
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setSearchForNotExisting(true);
		srfToProduct
			.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfToProduct.setFilterForActive(false);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		srfToProduct.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					checkProductSelection();
				}
			});
		
		linkFromToField(srfFromProduct, srfToProduct);
		
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll"));
		
		
		// Unticking "All" products enables both product fields; ticking it clears them and,
		// through checkProductSelection, locks finishing methods.
		cbAllProducts.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setProductSelectionEnabled(!cbAllProducts.isSelected());
				}
			});
		
		lblFromFinishingMethod = new JLabel();
		lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
		
		cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromFinishingMethod.setNotNull(true);
		
		lblToFinishingMethod = new JLabel();
		lblToFinishingMethod.setText(res.getString("lblToYear_Text"));
		
		cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToFinishingMethod.setNotNull(true);
		
		linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
		
		cbAllFinishingMethods = new JABSCheckBox();
		cbAllFinishingMethods.setText(res.getString("lblAll"));
		
		
		// The finishing-method "All" box is only enabled by checkProductSelection, so this
		// listener can only open the combos for a single product.
		cbAllFinishingMethods.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
				}
			});
		
		cbDepartmentLevel = new JABSCheckBox();
		cbDepartmentLevel.setText(res.getString("cbDepartmentLevel_Text"));
		
		
		// Unticking department level also clears distribution level, and ticking distribution
		// level below also ticks department level, so the distribution level is never requested
		// without the department level.
		cbDepartmentLevel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (!cbDepartmentLevel.isSelected())
						cbDistributionLevel.setSelected(false);
				}
			});
		
		cbDistributionLevel = new JABSCheckBox();
		cbDistributionLevel.setText(res.getString("cbDistributionLevel_Text"));
		
		
		cbDistributionLevel.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (cbDistributionLevel.isSelected())
							cbDepartmentLevel.setSelected(true);
					}
				});
		
		cbProductGroupLevel = new JABSCheckBox();
		cbProductGroupLevel.setText(res.getString("cbProductGroupLevel_Text"));
		
		cbSize = new JABSCheckBox();
		cbSize.setText(res.getString("cbSize_Text"));
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		
		cbPagePerCustomer = new JABSCheckBox();
		cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));
		
		cbPrintBold = new JABSCheckBox();
		cbPrintBold.setText(res.getString("cbPrintBold"));
		
		// Ticking Print bold enables the field with 0.00, a value actionOk rejects, so the user
		// has to enter a real percentage; unticking clears and locks it. edPrintBold is created
		// only below, which works because the listener runs only on later clicks.
		cbPrintBold.addActionListener( 
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (!cbPrintBold.isSelected()){
						edPrintBold.clearField();
						edPrintBold.setEnabled(false);
					}
					else {
						edPrintBold.setEnabled(true);
						edPrintBold.setValue(0.00);
					}
				}
			});	
				
		edPrintBold = new JABSRealTextField();
		edPrintBold.setNoOfChars(5);
		edPrintBold.setFractionDigits(2);
		edPrintBold.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		
		lblPrintBold2 = new JLabel();
		lblPrintBold2.setText(res.getString("lblPrintBold2"));
		
		// i is the grid row; each block increments it before adding its row, so inserting or
		// removing a row shifts every row after it. From fields sit in column 2, to fields in
		// column 6 and the "All" boxes in column 9.
		mainPanel = new ABSGridBagPanel();

		int i = 1;
		mainPanel.addFilledComponent(lblWeekSelection, i, 1,9,1,2);
		
		i++;
		mainPanel.addComponent(lblFromYear, i, 1);
		mainPanel.addComponent(dfMinYear, i, 2,1,1);
		mainPanel.addComponent(lblToYear, i, 5);
		mainPanel.addComponent(dfMaxYear, i, 6,1,1);
		
		i++;
		mainPanel.addComponent(lblFromWeek, i, 1);
		mainPanel.addComponent(dfMinWeek, i, 2,1,1);
		mainPanel.addComponent(lblToWeek, i, 5);
		mainPanel.addComponent(dfMaxWeek, i, 6,1,1);
		
		i++;
		mainPanel.addFilledComponent(lblCustomerSelection, i, 1,9,1,2);
		
		i++;
		
		// With onlyOneBU set to true above, this block is skipped and btnCustomerBu keeps the
		// value 1 chosen in fillDefaults.
		if (!onlyOneBU) {
			mainPanel.addComponent(lblCustomerSelection1, i, 1,1,1); 
			mainPanel.addComponent(btnCustomerBu.getRBButton(1), i, 2,3,1); 
			mainPanel.addComponent(btnCustomerBu.getRBButton(2), i, 6,3,1); 
			
			i++;
		}
		mainPanel.addComponent(lblFromCustomer, i, 1);
		mainPanel.addComponent(srfFromCustomer, i, 2,3,1);
		mainPanel.addComponent(lblToCustomer, i, 5);
		mainPanel.addComponent(srfToCustomer, i, 6,3,1);
		mainPanel.addComponent(cbAllCustomers, i, 9,1,1);
		
		i++;
		mainPanel.addComponent(lblFromDepartment, i, 1);
		mainPanel.addComponent(cmbFromDepartment, i, 2,3,1);
		mainPanel.addComponent(lblToDepartment, i, 5);
		mainPanel.addComponent(cmbToDepartment, i, 6,3,1);
		mainPanel.addComponent(cbAllDepartments, i, 9,1,1);
		
		i++;
		mainPanel.addComponent(lblFromDistributionPoint, i, 1);
		mainPanel.addComponent(cmbFromDistributionPoint, i, 2,3,1);
		mainPanel.addComponent(lblToDistributionPoint, i, 5);
		mainPanel.addComponent(cmbToDistributionPoint, i, 6,3,1);
		mainPanel.addComponent(cbAllDistributionPoints, i, 9,1,1);
		
		i++;
		mainPanel.addFilledComponent(lblProductSelections, i, 1,9,1,2);
		
		i++;
		mainPanel.addComponent(lblTypeOfMerchandise, i, 1);
		mainPanel.addComponent(cbNonGarments, i, 2,1,1);
		mainPanel.addComponent(cbGarments, i, 3,1,1);
		mainPanel.addComponent(cbSales, i, 4,1,1);
		mainPanel.addComponent(cbEmblems, i, 6,1,1);
		mainPanel.addComponent(cbResidentialItems, i, 7,1,1);
		mainPanel.addComponent(cbAllMerchandiseTypes, i, 9,1,1);
		
		i++;
		mainPanel.addComponent(lblFromProductGroup, i, 1);
		mainPanel.addComponent(cmbFromProductGroup, i, 2,3,1);
		mainPanel.addComponent(lblToProductGroup, i, 5);
		mainPanel.addComponent(cmbToProductGroup, i, 6,3,1);
		mainPanel.addComponent(cbAllProductGroups, i, 9,1,1);
		
		i++;
		
		// Same condition for the product business-unit row; when skipped, btnProductBu keeps the
		// value 1 from fillDefaults.
		if (!onlyOneBU) {
			mainPanel.addComponent(lblDataSelection, i, 1,1,1);
			mainPanel.addComponent(btnProductBu.getRBButton(1), i, 2,3,1); 
			mainPanel.addComponent(btnProductBu.getRBButton(2), i, 6,3,1); 
			
			i++;
		}
		mainPanel.addComponent(lblFromProduct, i, 1);
		mainPanel.addComponent(srfFromProduct, i, 2,3,1);
		mainPanel.addComponent(lblToProduct, i, 5);
		mainPanel.addComponent(srfToProduct, i, 6,3,1);
		mainPanel.addComponent(cbAllProducts, i, 9,1,1);
		
		i++;
		mainPanel.addComponent(lblFromFinishingMethod, i, 1);
		mainPanel.addComponent(cmbFromFinishingMethod, i, 2,3,1);
		mainPanel.addComponent(lblToFinishingMethod, i, 5);
		mainPanel.addComponent(cmbToFinishingMethod, i, 6,3,1);
		mainPanel.addComponent(cbAllFinishingMethods, i, 9,1,1);
		
		i++;
		// The last section is split in two: report levels on the left starting at column 1,
		// miscellaneous options on the right starting at column 6.
		mainPanel.addFilledComponent(lblShowLevels, i, 1,5,1,2);
		mainPanel.addFilledComponent(lblMiscellaneousSelection, i, 6,4,1,2);
		
		i++;
		mainPanel.addComponent(cbDepartmentLevel, i, 1,2,1);
		mainPanel.addComponent(cbSelections, i, 6,2,1);
		
		i++;
		mainPanel.addComponent(cbDistributionLevel, i, 1,2,1);
		mainPanel.addComponent(cbPreview, i, 6,2,1);
		
		i++;
		mainPanel.addComponent(cbProductGroupLevel, i, 1,2,1);
		mainPanel.addComponent(cbPagePerCustomer, i, 6,2,1);
		
		i++;
		mainPanel.addComponent(cbSize, i, 1,2,1);
		mainPanel.addComponent(cbPrintBold, i, 6,4,1);
		
		i++;
		mainPanel.addComponent(edPrintBold, i, 6,1,1);
		mainPanel.addComponent(lblPrintBold2, i, 7,2,1);
		
		i++;

		// Runs only after every component and listener exists, because fillDefaults and the
		// methods it calls touch almost all of them.
		fillDefaults();


	}

	/**
	 * Validates in a fixed order and stops at the first error with a message box, returning false.
	 * On success it starts MyThread and returns true at once, without waiting for the report to be
	 * built.
	 */
	@Override
	public boolean actionOk() {


		int minyear = dfMinYear.getIntValue();
		int maxyear = dfMaxYear.getIntValue();
		int minweek = dfMinWeek.getIntValue();
		int maxweek = dfMaxWeek.getIntValue();
		
		// A 0 in any of the four year and week fields is treated as not filled in.
		if (minyear == 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Year_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (maxyear == 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Year_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (minweek == 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinimum_week_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (maxweek == 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_week_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}		
		// Years are compared first and weeks only within the same year: 2023 week 50 to 2024 week
		// 3 passes, while 2024 week 5 to 2024 week 3 is rejected.
		if (maxyear < minyear ) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_year_should"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (maxyear == minyear && minweek > maxweek ) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_week_should1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		Calendar cd = Calendar.getInstance();
		
		// Start and end dates use different day numbers: with Monday as the locale's first day of
		// week (Calendar value 2), minDate is built with 2 and maxDate with 1. noOfWeeks is
		// derived from these two dates, not from the year and week fields.
		Date minDate = ABSUtil.getDateFromYearWeekDay(minyear, minweek, cd.getFirstDayOfWeek());
		Date maxDate = ABSUtil.getDateFromYearWeekDay(maxyear, maxweek, cd.getFirstDayOfWeek()-1);	
		
		int noOfWeeks = ABSUtil.getNoWeeksInBetween(minDate, maxDate);
		
		
		// weeksinyear is taken from the start year only and is passed to both the report and the
		// ReportParam row.
		int weeksinyear = ABSUtil.getWeeksInYear(minyear);
		
		long minCustomerNo;
		long maxCustomerNo;
		// A specific customer range needs both ends; unlike departments, a missing end here is an
		// error, not an open bound.
		if(!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false; 
			}	
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}		
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber(); 
		}
		else {
			// With "All" customers the range becomes 0 to 999999999999, wide enough to include
			// every customer number.
			minCustomerNo = 0;
			maxCustomerNo = 999999999999L;
		}
		
		// Radio value 1 means true; with the radio rows not on the panel this stays at the
		// fillDefaults value.
		boolean customerBuFilter = btnCustomerBu.getSelectedValue() == 1;
		
		long minDepartmentCode;
		long maxDepartmentCode;
		
		// Missing department ends fall back to 0 and 999999, the same bounds "All" uses, so a
		// half-filled range is open on its empty side.
		if (!cbAllDepartments.isSelected()) {
			if (cmbFromDepartment.getSelectedItem() != null) {
				minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
			} else {
				minDepartmentCode = 0L;
			}
			if (cmbToDepartment.getSelectedItem() != null) {
				maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
			}
			else {
				maxDepartmentCode = 999999L;
			}
		}
		else {
			minDepartmentCode = 0L;
			maxDepartmentCode = 999999L;
		}
		
		long minDistributionPointNo;
		long maxDistributionPointNo;
		
		// Distribution point numbers follow the same pattern, with 0 and 999999999 as open bounds.
		if (!cbAllDistributionPoints.isSelected()) {
			if (cmbFromDistributionPoint.getSelectedItem() != null) {
				minDistributionPointNo = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
			} else {
				minDistributionPointNo = 0L;
			}
			if (cmbToDistributionPoint.getSelectedItem() != null) {
				maxDistributionPointNo = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
			}
			else {
				maxDistributionPointNo = 999999999L;
			}
		}
		else {
			minDistributionPointNo = 0L;
			maxDistributionPointNo = 999999999L;
		}
		
		boolean type_Garments;
		boolean type_NonGarments;
		boolean type_Emblems;
		boolean type_Sales;
		boolean type_ResidentialItems;
		
		// With "All" off at least one type must stay ticked; together with the all-true branch
		// this ensures MyThread never builds an empty type list.
		if (!cbAllMerchandiseTypes.isSelected()) {
			type_Garments = cbGarments.isSelected();
			type_NonGarments = cbNonGarments.isSelected();
			type_Emblems = cbEmblems.isSelected();		
			type_Sales = cbSales.isSelected();
			type_ResidentialItems = cbResidentialItems.isSelected();
			
			if (!type_Garments && !type_NonGarments && !type_Emblems && !type_Sales && !type_ResidentialItems) {
				JOptionPane.showMessageDialog(this, res.getString("msgMerchandise_type"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			type_Garments = true;
			type_NonGarments = true;
			type_Emblems = true;
			type_Sales = true;
			type_ResidentialItems = true;
		}

		
		String minProductGroup;
		String maxProductGroup;
		
		// Code ranges use " " and a run of Z characters as their open bounds: six for product
		// groups and finishing methods, twelve for products. A missing end falls back to the
		// matching open bound.
		if (!cbAllProductGroups.isSelected()) {
			if (cmbFromProductGroup.getSelectedItem() != null) {
				minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
			} else {
				minProductGroup = " ";
			}
			if (cmbToProductGroup.getSelectedItem() != null) {
				maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
			}
			else {
				maxProductGroup = "ZZZZZZ";
			}
		}
		else {
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}
		
		boolean productBuFilter = btnProductBu.getSelectedValue() == 1;
		
		String minProduct;
		String maxProduct;
		
		// Products follow the same pattern as product groups, with an empty field on either side
		// taken as an open bound.
		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() != null) {
				minProduct = srfFromProduct.getSelectedProduct().getCode();
			} else {
				minProduct = " ";
			}
			if (srfToProduct.getSelectedProduct() != null) {
				maxProduct = srfToProduct.getSelectedProduct().getCode();
			}
			else {
				maxProduct = "ZZZZZZZZZZZZ";
			}
		}
		else {
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}
		
		String minFinishingMethod;
		String maxFinishingMethod;
		
		// Unlike product groups and products, both finishing-method ends are required when
		// narrowing; this branch is only reachable for a single product, since only then can "All"
		// be unticked.
		if (!cbAllFinishingMethods.isSelected()) { 
			if (cmbFromFinishingMethod.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_finishing_method"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}								
			minFinishingMethod = ((FinishingMethod)cmbFromFinishingMethod.getSelectedItem()).getCode();
			if (cmbToFinishingMethod.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_finishing_method"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}			
			maxFinishingMethod = ((FinishingMethod)cmbToFinishingMethod.getSelectedItem()).getCode();
		}
		else 
		{
			minFinishingMethod = " ";
			maxFinishingMethod = "ZZZZZZ";
		}
		

		// The level and option boxes are read as they stand; the listeners already keep
		// distribution level from being on without department level.
		boolean departmentLevel = cbDepartmentLevel.isSelected();
		boolean distributionLevel = cbDistributionLevel.isSelected();
		boolean productGroupLevel = cbProductGroupLevel.isSelected();
		boolean size = cbSize.isSelected();
		boolean selections = cbSelections.isSelected();
		boolean PagePerCustomer = cbPagePerCustomer.isSelected();
		boolean preview = cbPreview.isSelected();
		
		double percentage;
		
		// A ticked Print bold needs a non-zero percentage; unticked, the value is passed on as
		// 0.00.
		if (cbPrintBold.isSelected()) {
			percentage = edPrintBold.getValue();
			if (percentage == 0.00){
				JOptionPane.showMessageDialog(this, res.getString("msgPercentage"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); 
				return false;
			}
		}
		else
			percentage = 0.00;
		
		// The report language is the user's current language when it translates descriptions,
		// otherwise the language of the current business unit's plant.
		Language language = null;
		
		if (ABSSettings.getCurrentLanguage() 
				.isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.
				getCurrentBusinessUnit().getPlant().getLanguage();

		// Reloads the language from the server by its ID before its code is read; if loading fails
		// the exception is dropped and the language chosen above is used as it is.
		try{
			language = 
				(Language)ProxyAppServer.getInstance().
					getCustomerMgr().genericLoad(
						language.getID(), 
						Language.class);
		}
		catch(Exception e){}
		String languageCode = language.getCode();
		
		// Every value is copied into the thread, so the background run reads no control, and later
		// changes in the dialog don't affect the report already started.
		try {
			new MyThread(
					minyear, 
					maxyear, 
					minweek,
					maxweek,
					weeksinyear,
					minCustomerNo, 
					maxCustomerNo, 
					customerBuFilter, 
					minDepartmentCode, 
					maxDepartmentCode, 
					minDistributionPointNo, 
					maxDistributionPointNo, 
					minProductGroup, 
					maxProductGroup, 
					productBuFilter, 
					minProduct, 
					maxProduct, 
					departmentLevel, 
					distributionLevel, 
					productGroupLevel, 
					size, 
					selections, 
					preview, 
					PagePerCustomer, 
					languageCode,
					type_Garments, 
					type_NonGarments, 
					type_Emblems, 
					type_Sales, 
					type_ResidentialItems, 
					minFinishingMethod, 
					maxFinishingMethod, 
					percentage, 
					minDate, 
					maxDate, 
					noOfWeeks
					).start();
		
			return true;
		}
		catch (Exception e) {
			// Reached only if creating or starting the thread throws; the error is handed to
			// ExceptionHandler and false is returned.
			ExceptionHandler.handle(e); 
			return false;
		}		
	}
	
	/**
	 * Always resets finishing methods to "All" and locked first, then enables the "All" box only
	 * when "All" products is off and both product fields hold the same product: P1 to P1 enables
	 * it, P1 to P2 or an empty field keeps it locked. Called from setProductSelectionEnabled and
	 * from both product field listeners.
	 */
	public void checkProductSelection() {
		cbAllFinishingMethods.setSelected(true);
		this.setFinishingMethodSelectionEnabled(false);
		if (srfFromProduct.getSelectedProduct() == null || 
			srfToProduct.getSelectedProduct() == null) {
			cbAllFinishingMethods.setEnabled(false);
			return;
		}		
		if (!cbAllProducts.isSelected() &&
			srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()))
			cbAllFinishingMethods.setEnabled(true);
		else
			cbAllFinishingMethods.setEnabled(false);
	}
	
	/**
	 * Does nothing while either customer field is empty, so the lower levels keep their previous
	 * state. A single customer (both fields equal and "All" off) enables the department "All" box
	 * and restricts product groups and product search to that customer; any other range locks
	 * departments and distribution points and removes the customer filter by passing -1.
	 */
	public void checkCustomerSelection() {
		if (srfFromCustomer.getSelectedCustomer() == null ||
			srfToCustomer.getSelectedCustomer() == null) {
			return;
		}		
		if (!cbAllCustomers.isSelected() && 
			srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(true);
			setDepartmentSelectionEnabled(false);
			
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
			
			// Product groups are reloaded for the chosen customer, taken from the to field, which
			// equals the from field in this branch.
			cmbFromProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
			cmbToProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
			
			srfFromProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
			srfToProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
			
			// After the reload, an open product group range is set back to the first and last
			// entry of the customer's list.
			if (cmbFromProductGroup.isEnabled()) {
				cmbFromProductGroup.setSelectedIndex(0);
				cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
			}
		}		
		else {
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
			
			cmbFromProductGroup.refresh();
			cmbToProductGroup.refresh();
			
			srfFromProduct.setFilterForCustomer(-1L);
			srfToProduct.setFilterForCustomer(-1L);
		}
	}
	
	/**
	 * Same pattern one level down: does nothing while either department is empty, and a single
	 * department enables the distribution point "All" box. Both branches reset distribution points
	 * to "All"; they differ only in whether the box can then be unticked.
	 */
	public void checkDepartmentSelection() {
		if (cmbFromDepartment.getSelectedItem() == null ||
			cmbToDepartment.getSelectedItem() == null) {
			return;
		}
		if (!cbAllDepartments.isSelected() &&
			cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem())) {
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(true);
			setDistributionPointSelectionEnabled(false);			
		}		
		else {
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
		}
	}
	
	/**
	 * Background worker holding a copy of every report value taken in actionOk; run hands them to
	 * the report engine and to the server, then prints or previews. The constructor marks it a
	 * daemon, so a running report does not keep the JVM alive on exit.
	 */
	private class MyThread extends Thread{
		
		/**
		 * Mirror of the constructor arguments; each is set once in the constructor and only read
		 * in run.
		 */
		int minyear; int maxyear; int minweek; int maxweek; int weeksinyear; long minCustomerNo; 
		long maxCustomerNo; boolean customerBuFilter; long minDepartmentCode; long maxDepartmentCode;
		long minDistributionPointNo; long maxDistributionPointNo; boolean productBuFilter;
		String minProduct; String maxProduct; String minProductGroup; String maxProductGroup; 
		boolean departmentLevel; boolean distributionLevel; boolean productGroupLevel; boolean size;
		boolean selections; boolean preview; boolean PagePerCustomer; String languageCode;
		boolean type_Garments; boolean type_NonGarments; boolean type_Emblems; 
		boolean type_Sales; boolean type_ResidentialItems; String minFinishingMethod; 
		String maxFinishingMethod; double percentage;
		Date minDate; Date maxDate; int noOfWeeks;
		
		MyThread (
				int minyear, 
				int maxyear, 
				int minweek,
				int maxweek,
				int weeksinyear,
				long minCustomerNo, 
				long maxCustomerNo, 
				boolean customerBuFilter, 
				long minDepartmentCode, 
				long maxDepartmentCode, 
				long minDistributionPointNo, 
				long maxDistributionPointNo, 
				String minProductGroup, 
				String maxProductGroup, 
				boolean productBuFilter, 
				String minProduct, 
				String maxProduct, 
				boolean departmentLevel, 
				boolean distributionLevel, 
				boolean productGroupLevel, 
				boolean size, 
				boolean selections, 
				boolean preview, 
				boolean PagePerCustomer, 
				String languageCode, 
				boolean type_Garments, 
				boolean type_NonGarments, 
				boolean type_Emblems, 
				boolean type_Sales, 
				boolean type_ResidentialItems, 
				String minFinishingMethod, 
				String maxFinishingMethod, 
				double percentage,
				Date minDate,
				Date maxDate,
				int noOfWeeks
				) throws RemoteException {
			this.setDaemon(true);
			this.minyear = minyear;
			this.maxyear = maxyear;
			this.minweek = minweek;
			this.maxweek = maxweek;
			this.weeksinyear= weeksinyear;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.customerBuFilter = customerBuFilter;
			this.minDepartmentCode = minDepartmentCode;
			this.maxDepartmentCode = maxDepartmentCode;
			this.minDistributionPointNo = minDistributionPointNo;
			this.maxDistributionPointNo = maxDistributionPointNo;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.productBuFilter = productBuFilter;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.departmentLevel = departmentLevel;
			this.distributionLevel = distributionLevel;
			this.productGroupLevel = productGroupLevel;
			this.size = size;
			this.selections = selections;
			this.preview = preview;
			this.PagePerCustomer = PagePerCustomer;
			this.languageCode = languageCode;
			this.type_NonGarments = type_NonGarments;
			this.type_Garments = type_Garments;
			this.type_Sales = type_Sales;
			this.type_Emblems = type_Emblems;
			this.type_ResidentialItems = type_ResidentialItems;
			this.minFinishingMethod = minFinishingMethod;
			this.maxFinishingMethod = maxFinishingMethod;
			this.percentage = percentage;
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.noOfWeeks = noOfWeeks;
		}
		
		/**
		 * Sets all report parameters as strings, stores the same filters as a ReportParam row,
		 * then prints or previews. Any exception goes to ExceptionHandler; nothing is reported
		 * back to the dialog, which has already returned.
		 */
		public void run(){
			try {	
				long reportRunID;
				ReportEngineNew ren = new ReportEngineNew(reportName);
				
				
				// Numbers and flags go through String.valueOf, so booleans reach the report as
				// "true" or "false".
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
				
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
				
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
				
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
				
				ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}", String.valueOf(minDistributionPointNo));
				
				ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}", String.valueOf(maxDistributionPointNo));
				
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
				
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
				
				ren.setParameter("{?PARAM_PRODUCT_BU_FILTER}", String.valueOf(productBuFilter));
				
				ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
				
				ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
				
				ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
				
				ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));
				
				ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));
				
				ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
				
				ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(weeksinyear));
				
				ren.setParameter("{?PARAM_NO_OF_WEEKS}", String.valueOf(noOfWeeks));
				
				ren.setParameter("{?PARAM_DIFFERENCE}", String.valueOf(percentage));
				
				// String.valueOf on a java.sql.Date yields the yyyy-mm-dd form.
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
				
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
				
				// Plant name and business unit are read from ABSSettings when the thread runs, not
				// from the values captured in actionOk.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				
				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
				
				ren.setParameter("{?PARAM_SHOW_SIZE}", String.valueOf(size));
				
				ren.setParameter("{?PARAM_SHOW_PRODUCTGROUPS}", String.valueOf(productGroupLevel));
				
				ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(departmentLevel));
				
				ren.setParameter("{?PARAM_SHOW_DISTRIBUTIONPOINTS}", String.valueOf(distributionLevel));
				
				ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}", String.valueOf(PagePerCustomer));
				
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				
				// Each selected type is prefixed with a comma and substring(1) drops the first
				// one; actionOk guarantees at least one type, so the string is never empty at that
				// call.
				String types = "";
				if (type_Garments)
					types += ",2";
				
				if (type_NonGarments)
					types += ",1";
					
				if (type_Emblems) 
					types += ",4";
				
				if (type_Sales)
					types += ",3";
				
				// Every enabled type reaches the report, comma separated in this order: with all
				// five selected the value is 2,1,4,3,5, with only Garments and Emblems it is 2,4.
				if (type_ResidentialItems) 
					types += ",5";
				ren.setParameter("{?PARAM_TYPE_OF_MERCHANDISE}", types.substring(1));
				
				ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", String.valueOf(minFinishingMethod));
				
				ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", String.valueOf(maxFinishingMethod));	
				
				ren.setParameter("{?PARAM_CUSTOMER_BU_FILTER}", String.valueOf(customerBuFilter));
				
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", 
						String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				
				ren.setParameter("{?PARAM_PRODUCT_BU_FILTER}", String.valueOf(productBuFilter));
																	
				// The same filters are stored a second time in the numbered slots of a
				// ReportParam: business unit in Number9, year-weeks in Number1 and Number2, the
				// numeric ranges in Number3 to Number8, and the language and code ranges in the
				// string slots.
				ReportParam rp = new ReportParam(0L);
				rp.setNumber9Value(ABSSettings.
					getCurrentBusinessUnit().getID());
				// Year and week are packed into one number, year times 100 plus week: year 2024
				// week 7 gives 202407, and because the week fills the last two digits, the packed
				// values sort in the same order as year and week.
				int minyearweek = minyear * 100 + minweek;
				int maxyearweek = maxyear * 100 + maxweek;
				rp.setNumberValue(weeksinyear);
				rp.setNumber1Value(minyearweek);
				rp.setNumber2Value(maxyearweek);
				rp.setDateValue1(minDate);
				rp.setDateValue2(maxDate);
				rp.setNumber3Value(minCustomerNo);
				rp.setNumber4Value(maxCustomerNo);
				rp.setNumber5Value(minDepartmentCode);
				rp.setNumber6Value(maxDepartmentCode);
				rp.setNumber7Value(minDistributionPointNo);
				rp.setNumber8Value(maxDistributionPointNo);
				rp.setStringValue(languageCode);
				rp.setStringValue1(minProductGroup);
				rp.setStringValue2(maxProductGroup);
				rp.setStringValue3(minProduct);
				rp.setStringValue4(maxProduct);
				rp.setStringValue5(minFinishingMethod);
				rp.setStringValue6(maxFinishingMethod);
												
				ArrayList parameters = new ArrayList();
				parameters.add(rp);			
					
				// If creating the report parameters fails, the error is handled and the report
				// is not run.
				reportRunID = -1;
				
				try {
				reportRunID = 
					ProxyAppServer.
					getInstance().
					getApplicationAccessMgr().
					createReportParams(parameters);
				}
				catch (Exception e) { ExceptionHandler.handle(e); return; }
				
				// The run ID exists only once the parameters are stored, so it is the last
				// parameter set before printing.
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));	
				
				// The preview choice captured in actionOk decides between printing directly and
				// opening a print preview.
				if (!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
				
			}
			catch(Exception e){ExceptionHandler.handle(e);}
		}
	}
}
