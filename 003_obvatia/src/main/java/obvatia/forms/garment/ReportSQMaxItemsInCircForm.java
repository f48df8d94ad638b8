/*
 * Builds a selection dialog for the SQMaxItemsInCirc.rpt report and starts that report on a
 * background thread. initializeMainPanel creates and lays out the customer, cost center, product,
 * period, quantity and display fields, then calls fillDefaults, which loads a customer range from
 * the server and ticks every All box. The enable methods and checkCustomerSelection keep dependent
 * fields in step: cost centers can be picked only when the from and to customer are the same one,
 * and only then are products filtered by that customer. actionOk checks the input, turns All
 * choices into wide bounds, works out the end year and week, and passes a snapshot of the values
 * to MyThread, which sets the report parameters and prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.CostCenterComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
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
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportSQMaxItemsInCircForm extends ABSReportFormSelectionDialog {
	
	/**
	 * Assigned only in initializeMainPanel, then read by the constructor, actionOk and MyThread's
	 * error message; the inner radio group keeps its own copy.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblMainSelection;

	JABSFaddingLabel lblQuantitySelection;

	JABSFaddingLabel lblMiscellaneousSelection;

	private JLabel lblFromCustomer;

	private JABSCustomerSearchField srfFromCustomer;

	private JLabel lblToCustomer;

	private JABSCustomerSearchField srfToCustomer;

	private JABSCheckBox cbAllCustomers;

	private JLabel lblFromCostCenter;

	private CostCenterComboBox cmbFromCostCenter;

	private JLabel lblToCostCenter;

	private CostCenterComboBox cmbToCostCenter;

	private JABSCheckBox cbAllCostCenters;
	
	private JLabel lblFromProduct;

	private JLabel lblToProduct;

	private JABSProductSearchField srfFromProduct;

	private JABSProductSearchField srfToProduct;

	private JABSCheckBox cbAllProducts;
	
	private JLabel lblYear;

	private JABSSpinField dfYear;

	private JLabel lblFromWeek;

	private JABSSpinField dfMinWeek;

	private JLabel lblNoOfWeeks;

	private JABSSpinField dfNoOfWeeks;

	private JLabel lblQuantity;

	private ABSRBBtnGroup btnGroupQuantity;
	
	private JABSCheckBox cbCostCenterLevel;

	private JABSCheckBox cbSizeLevel;

	private JABSCheckBox cbGrandTotals;

	private JABSCheckBox cbSelections;

	private JABSCheckBox cbPreview;
	
	/**
	 * Customer chosen by the first lookup in fillDefaults; put back into the from field when All
	 * customers is unticked, and used by actionOk to spot a full-range selection. Stays null if
	 * the server lookup fails.
	 */
	Customer minCustomer;

	/**
	 * Counterpart of minCustomer for the upper end of the range, with the same uses and the same
	 * null case.
	 */
	Customer maxCustomer;
	
	/**
	 * Holds the second, business-unit-bound lookup result in fillDefaults while it is compared
	 * with minCustomer or maxCustomer.
	 */
	Customer temp;
	
	/**
	 * Holds the negated INVOICEREPLACEMENTS setting, or false when reading the setting throws.
	 */
	private boolean hasInvoiceReplacements = false;
	
	/**
	 * Report file loaded by ReportEngineNew in MyThread.run.
	 */
	private static final String reportName = "SQMaxItemsInCirc.rpt";
	
	/**
	 * The res bundle must already be set by initializeMainPanel when setTitle runs, since nothing
	 * else in this class assigns the outer res field.
	 */
	public ReportSQMaxItemsInCircForm(Frame f) throws Exception {
		super(f);

		try {
			// A failed read is reported through ExceptionHandler and the flag falls back to false,
			// so the dialog still opens.
			hasInvoiceReplacements = !ProxyAppServer.getInstance().getBooleanSettingValue("INVOICEREPLACEMENTS");
		} catch (Exception e) {
			hasInvoiceReplacements = false;
			ExceptionHandler.handle(e);
		}
		setTitle(res.getString("Status_Quo_Items_in"));
		
		// pack runs with quantity option 2 selected; option 1 is then selected again so the dialog
		// opens with the same quantity choice that fillDefaults sets.
		btnGroupQuantity.setSelectedValue(2);
		pack();
		btnGroupQuantity.setSelectedValue(1);
	}

	// ---------------
	// Other Classes
	// ---------------

	private class QuantityRBBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * Loads its own bundle because this field shadows the outer res; the group is built at the
		 * moment initializeMainPanel creates btnGroupQuantity.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportSQMaxItemsInCircForm_Res");

		QuantityRBBtnGroup() {
			// Four options whose values 1 to 4 are what actionOk reads back with getSelectedValue
			// and MyThread passes on as PARAM_TYPE_OF_QUANTITY.
			optionValues = new int[4];
			optionText = new String[4];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbQuantityRented");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbAdjustments");
			
			optionValues[2] = 3;
			optionText[2] = res.getString("rbMinAdjustments");
			
			optionValues[3] = 4;
			optionText[3] = res.getString("rbAll");
			
		}
	}

	/**
	 * Fills all default values in every GUI-component of the form
	 */
	private void fillDefaults() {
		// set current date+weeks
		java.sql.Date mewDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
		// The start week lies five weeks before today and the default length is five weeks, so
		// with a start of week 15 actionOk derives an end of week 19. Year and week are both taken
		// from the same minDate so they describe one point in time.
		java.sql.Date minDate = ABSUtil.getDatePlusWeeks(mewDate, -5);
		dfMinWeek.setIntValue(ABSUtil.getWeekNumber(minDate));
		dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(minDate));
		dfNoOfWeeks.setIntValue(5);

		// default customer selection
		try {
			// get minimum customer
			minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().
			getMinCustomer(false, true, ABSSettings.getCurrentBusinessUnit().getID(), false, true);

			// get minimum customer from current BU
			temp = (Customer) ProxyAppServer.getInstance().getCustomerMgr().
			getMinCustomer(false, false, ABSSettings.getCurrentBusinessUnit().getID(), true, true);

			// compare with minimum customer
			if (minCustomer.getNumber() > temp.getNumber()) {
				// set current bu minimum customer as customer (from)
				srfFromCustomer.setPersistentObject(temp);
			} else {
				// set minimum customer as customer (from)
				srfFromCustomer.setPersistentObject(minCustomer);
			}
			
			// get maximum customer
			maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().
			getMaxCustomer(false, true, ABSSettings.getCurrentBusinessUnit().getID(), false, true);

			// get maximum customer from current BU
			temp = (Customer) ProxyAppServer.getInstance().getCustomerMgr().
			getMaxCustomer(false, false, ABSSettings.getCurrentBusinessUnit().getID(), true, true);

			// compare with maximum customer
			if (maxCustomer.getNumber() < temp.getNumber()) {
				// set current bu maximum customer as customer (to)
				srfToCustomer.setPersistentObject(temp);
			} else {
				// set maximum customer as customer (to)
				srfToCustomer.setPersistentObject(maxCustomer);
			}
			
			
		} catch (Exception e) {
			// On failure minCustomer or maxCustomer may stay null; the null checks at the cost
			// center box and in actionOk allow for that.
			ExceptionHandler.handle(e);
		}
		cbAllCustomers.setSelected(true);
		// Clears the customer fields again, so the values just placed in them only matter once All
		// customers is unticked, when minCustomer and maxCustomer are restored.
		setCustomerSelectionEnabled(false);

		// default cost center selection
		cbAllCostCenters.setSelected(true);
		// Runs after setCustomerSelectionEnabled(false) disabled the box; it is enabled again only
		// when both lookups succeeded and returned the same customer, because cost centers belong
		// to a single customer.
		cbAllCostCenters.setEnabled((!(minCustomer == null || maxCustomer == null)) && minCustomer.equals(maxCustomer) ); 
		setCostCenterSelectionEnabled(false);
		
		// default product selection
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		
		// default quantity selection
		btnGroupQuantity.setSelectedValue(1);
		// Selections and preview start ticked; the cost center, size and grand total boxes are
		// left at their initial state.
		cbSelections.setSelected(true);
		cbPreview.setSelected(true);
	}
	
	/**
	 * Enables/disables the product selection fields
	 * @param enabled
	 */
	private void setProductSelectionEnabled(boolean enabled){
			// Disabling clears both fields first, so no stale product stays behind a disabled
			// field; actionOk ignores these fields anyway while All products is ticked.
			if(enabled){
			// enable product fields
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		} else {
			//disable product fields
			srfFromProduct.clearField();
			srfToProduct.clearField();
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}
	}

	/**
	 * Enables/disables the cost center selection fields
	 * @param enabled
	 */
	private void setCostCenterSelectionEnabled(boolean enabled){
		// Combo boxes are cleared whenever they are disabled. When enabled but a customer is
		// missing, the method returns with enabled, unfilled combos.
		cmbFromCostCenter.setEnabled(enabled);
		cmbToCostCenter.setEnabled(enabled);
		if (!enabled) {
			// disable cost center fields
			cmbFromCostCenter.clearField();
			cmbToCostCenter.clearField();
		}
		if((enabled) && (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)) {
			return;
		} else if ((srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null) && enabled) {
			// enable cost center fields and set values
			cmbFromCostCenter.refresh(srfFromCustomer.getSelectedCustomer().getID());
			cmbFromCostCenter.setSelectedIndex(0);
			cmbToCostCenter.refresh(srfFromCustomer.getSelectedCustomer().getID());
			// Selecting the first entry in from and the last in to starts with the full cost
			// center range, for example entries 0 and 4 of a five-item list.
			cmbToCostCenter.setSelectedIndex(cmbFromCostCenter.getModel().getSize()-1);
	
		}
	}

	/**
	 * Enables/disables the customer selection fields
	 * @param enabled
	 */
	private void setCustomerSelectionEnabled(boolean enabled){
		// Disabling empties both customer fields, forces All cost centers and removes the product
		// customer filter (-1). Enabling restores the full minCustomer to maxCustomer range and
		// lets checkCustomerSelection decide cost center and product state.
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		if (!enabled) {
			// disable customer fields
			srfFromCustomer.setPersistentObject(null);
			srfToCustomer.setPersistentObject(null);
			// disable cost center selection
			cbAllCostCenters.setSelected(true);
			cbAllCostCenters.setEnabled(false);
			setCostCenterSelectionEnabled(false);
			srfFromProduct.setFilterForCustomer(-1);
			srfToProduct.setFilterForCustomer(-1);
		} else {
			// enable customer fields and set values
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			checkCustomerSelection();
		}
	}

	/**
	 * Creates every component before fillDefaults runs at the end, because fillDefaults and the
	 * enable methods it calls touch nearly all of them.
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		
		// create resources
		res = ABSResourceBundle.getBundle("ReportSQMaxItemsInCircForm_Res");						
		
		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("Main_selection"));

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("From_Customer"));

		srfFromCustomer = new JABSCustomerSearchField();
		// Both customer fields react to a change by calling checkCustomerSelection, which keeps
		// the cost center box and product filter in step with the pair.
		srfFromCustomer.setFilterForInvoicedOrDefaultBU(true);
		srfFromCustomer.setFilterForActive(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e){
				checkCustomerSelection();
			}
		});

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("to"));

		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setFilterForInvoicedOrDefaultBU(true);
		srfToCustomer.setFilterForActive(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setNotNull(true);
		srfToCustomer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e){
				checkCustomerSelection();
			}
		});

		// set customer (from) and customer (to) linked (to may not be less 
		// than from)
		linkFromToField(srfFromCustomer,srfToCustomer);
		
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("All"));
		cbAllCustomers.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Ticking All hands control back to the wide default range; unticking refills the
				// fields from minCustomer and maxCustomer.
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});  
		
		lblFromCostCenter = new JLabel();
		lblFromCostCenter.setText(res.getString("From_Cost_Center"));

		cmbFromCostCenter = CostCenterComboBox.createComboBox();
		cmbFromCostCenter.setNotNull(true);
		cmbFromCostCenter.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToCostCenter = new JLabel();
		lblToCostCenter.setText(res.getString("to"));

		cmbToCostCenter = CostCenterComboBox.createComboBox();
		cmbToCostCenter.setNotNull(true);
		cmbToCostCenter.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromCostCenter, cmbToCostCenter);

		cbAllCostCenters = new JABSCheckBox();
		cbAllCostCenters.setText(res.getString("All"));
		cbAllCostCenters.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only reachable while the box is enabled, which checkCustomerSelection and
				// fillDefaults allow only for a single customer.
				setCostCenterSelectionEnabled(!cbAllCostCenters.isSelected());
			}
		});  
		
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("From_Product"));

		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("to"));

		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(srfFromProduct,srfToProduct);

		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("All"));
		cbAllProducts.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});  

		lblYear = new JLabel();
		lblYear.setText(res.getString("Year"));

		dfYear = new JABSSpinField();
		dfYear.setNotNull(true);
		// Same 1980 to 2099 range that actionOk checks again before use.
		dfYear.setMinMaxValues(1980, 2099);
		lblYear.setLabelFor(dfYear);
		
		lblFromWeek = new JLabel();
		lblFromWeek.setText(res.getString("From_week"));

		dfMinWeek= new JABSSpinField();
		dfMinWeek.setNotNull(true);
		// The spinner allows week 53, but actionOk narrows the upper limit to the weeks of the
		// chosen year.
		dfMinWeek.setMinMaxValues(1, 53);
		lblFromWeek.setLabelFor(dfMinWeek);

		lblNoOfWeeks = new JLabel();
		lblNoOfWeeks.setText(res.getString("Number_of_weeks"));

		dfNoOfWeeks = new JABSSpinField();
		dfNoOfWeeks.setNotNull(true);
		// Caps the period at five weeks, matching the check in actionOk.
		dfNoOfWeeks.setMinMaxValues(1, 5);
		lblNoOfWeeks.setLabelFor(dfNoOfWeeks);

		lblQuantitySelection = new JABSFaddingLabel();
		lblQuantitySelection.setText(res.getString("Quantity_selection"));

		lblQuantity = new JLabel();
		lblQuantity.setText(res.getString("Show_Quantity"));
		
		btnGroupQuantity = (new QuantityRBBtnGroup()).createABSRBBtnGroup();

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));

		cbCostCenterLevel = new JABSCheckBox();
		cbCostCenterLevel.setText(res.getString("Show_Cost_Center"));

		cbSizeLevel = new JABSCheckBox();
		cbSizeLevel.setText(res.getString("Show_size"));
		
		cbGrandTotals = new JABSCheckBox();
		cbGrandTotals.setText(res.getString("Show_grand_totals"));

		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("Show_selections"));
		
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("Preview_before_Print"));

		mainPanel = new ABSGridBagPanel();

		mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1,
				GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblFromCustomer, 2, 1);
		mainPanel.addComponent(srfFromCustomer, 2, 2, 3,
				1);
		mainPanel.addComponent(lblToCustomer, 2, 5);
		mainPanel.addComponent(srfToCustomer, 2, 6, 3,
				1);
		mainPanel.addComponent(cbAllCustomers, 2, 9, 1, 1);

		mainPanel.addComponent(lblFromCostCenter, 3, 1);
		mainPanel.addComponent(cmbFromCostCenter, 3, 2, 3, 1);
		mainPanel.addComponent(lblToCostCenter, 3, 5);
		mainPanel.addComponent(cmbToCostCenter, 3, 6, 3, 1);
		mainPanel.addComponent(cbAllCostCenters, 3, 9, 1, 1);

		mainPanel.addComponent(lblFromProduct, 4, 1);
		mainPanel.addComponent(srfFromProduct, 4, 2, 3,
				1);
		mainPanel.addComponent(lblToProduct, 4, 5);
		mainPanel.addComponent(srfToProduct, 4, 6, 3,
				1);
		mainPanel.addComponent(cbAllProducts, 4, 9, 1, 1);

		mainPanel.addComponent(lblYear, 5, 1);
		mainPanel.addComponent(dfYear, 5, 2, 1, 1);

		mainPanel.addComponent(lblFromWeek, 6, 1);
		mainPanel.addComponent(dfMinWeek, 6, 2, 1, 1);
		mainPanel.addComponent(lblNoOfWeeks, 6, 3);
		mainPanel.addComponent(dfNoOfWeeks, 6, 4, 1, 1);
		
		mainPanel.addFilledComponent(lblQuantitySelection, 7, 1, 9, 1,
				GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblQuantity, 8, 1);
		// Each quantity option gets its own row, 8 to 11, under the quantity label.
		mainPanel.addComponent(btnGroupQuantity.getRBButton(1), 8, 2, 4, 1);
		mainPanel.addComponent(btnGroupQuantity.getRBButton(2), 9, 2, 4, 1);
		mainPanel.addComponent(btnGroupQuantity.getRBButton(3), 10, 2, 4, 1);
		mainPanel.addComponent(btnGroupQuantity.getRBButton(4), 11, 2, 4, 1);

		
		// Rows 12 to 17 are left empty, so the miscellaneous block sits lower in the grid.
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 18, 1, 9, 1,
		GridBagConstraints.HORIZONTAL);
		
		mainPanel.addComponent(cbCostCenterLevel, 19, 2, 2, 1);
		mainPanel.addComponent(cbSelections, 19, 6, 2, 1);
		mainPanel.addComponent(cbPreview, 20, 6, 2, 1);
		mainPanel.addComponent(cbSizeLevel, 20, 2, 2, 1);		
		mainPanel.addComponent(cbGrandTotals, 21, 2, 2, 1);

		// fill in the default values
		fillDefaults();
	}

	/**
	 * Checks for OK - everything necessary entered
	 * @see obvatia.forms.ABSReportFormSelectionDialog#actionOk()
	 */
	@Override
	public boolean actionOk() {

		// Validates in order customers, cost centers, products, year, start week and number of
		// weeks; the first failure shows its message and returns false so the dialog stays open.
		long minCustomerNo;
		long maxCustomerNo;
		String minCostCenterCode;
		String maxCostCenterCode;
		String minProduct;
		String maxProduct;
		
		// check CUSTOMER (FROM) AND CUSTOMER (TO) is selected.
		if (!(cbAllCustomers.isSelected())) {
			if (srfFromCustomer.getSelectedCustomer() != null) {
				minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			} else {
				JOptionPane.showMessageDialog(this,res.getString("Minimum_Customer"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			if (srfToCustomer.getSelectedCustomer() != null) {
				maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			} else {
				JOptionPane.showMessageDialog(this,res.getString("Maximum_Customer"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// selection equal to the full customer range -> get all
			if (minCustomer != null && maxCustomer != null && minCustomerNo == minCustomer.getNumber() && maxCustomerNo == maxCustomer.getNumber()) {
				minCustomerNo = 0;
				maxCustomerNo = 999999999;
			}
		} else {
			// if 'ALL' customers checked -> get all!
			minCustomerNo = 0;
			maxCustomerNo = 999999999;
		}
	
		// Check MINIMUM and MAXIMUM COSTCENTER-CODE is selected.
		if (!(cbAllCostCenters.isSelected())) {
			if (cmbFromCostCenter.getSelectedItem() != null) {
				minCostCenterCode = ((CostCenter) cmbFromCostCenter.getSelectedItem()). getCode();
			} else {
				JOptionPane.showMessageDialog(this,res.getString("Minimum_Cost_Center"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			if (cmbToCostCenter.getSelectedItem() != null) {
				maxCostCenterCode = ((CostCenter) cmbToCostCenter.getSelectedItem()).getCode();
			} else {
				JOptionPane.showMessageDialog(this,res.getString("Maximum_Cost_Center"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// if 'ALL' cost centers checked -> get all!
			minCostCenterCode = " ";
			// Blank and twelve Z characters serve as string bounds for the All cost centers case;
			// products use the same pair.
			maxCostCenterCode = "ZZZZZZZZZZZZ";
		}

		// Check MINIMUM and MAXIMUM PRODUCT CODE is selected.
		if (!(cbAllProducts.isSelected())) {
			if (srfFromProduct.getSelectedProduct() != null) {
				minProduct = srfFromProduct.getSelectedProduct().getCode();
			} else {
				JOptionPane.showMessageDialog(this,res.getString("Minimum_Product"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			if (srfToProduct.getSelectedProduct() != null) {
				maxProduct = srfToProduct.getSelectedProduct().getCode();
			} else {
				JOptionPane.showMessageDialog(this,res.getString("Maximum_Product"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// if 'ALL' products checked -> get all!
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}

		/**		 
		 * Check YEAR.
		 */
		// Check if a year is filled correctly
		if (dfYear.getIntValue() == 0) { 
			JOptionPane.showMessageDialog(this,res.getString("Year_should_be_filled"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Check the year to be between 1980 and 2099
		if (dfYear.getIntValue() < 1980 || dfYear.getIntValue() > 2099) { 
			JOptionPane.showMessageDialog(this,res.getString("Year_should_be"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Assemble minYear. This is used by the report.
		int minyear = dfYear.getIntValue();
		// Used both as the upper limit for the start week and to detect a period that crosses into
		// the next year.
		int weeksinyear = ABSUtil.getWeeksInYear(minyear);


		/**		 
		 * Check WEEK.
		 */

		// Check the starting week
		if (dfMinWeek.getIntValue() == 0) { 
			JOptionPane.showMessageDialog(this,res.getString("Starting_Week_should"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Check the starting week to be more than 0 and less than the total number of weeks in a year
		if (dfMinWeek.getIntValue() < 1 || dfMinWeek.getIntValue() > weeksinyear) { 
			JOptionPane.showMessageDialog(this,res.getString("Starting_Week_should1")+String.valueOf(weeksinyear)+" "+res.getString("KEY"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Assemble minweek. This is used by the report.
		int minweek = dfMinWeek.getIntValue();


		/**		 
		 * Check NUMBER OF WEEKS.
		 */

		// Check the number of weeks must be filled correctly
		if (dfNoOfWeeks.getIntValue() == 0) { 
			JOptionPane.showMessageDialog(this,res.getString("Number_of_Weeks"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Check the number of weeks to be between 1 and 5
		if (dfNoOfWeeks.getIntValue() > 5 || dfNoOfWeeks.getIntValue() < 1) { 
			JOptionPane.showMessageDialog(this,res.getString("Number_of_Weeks1"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Assemble noofweeks. This is used by the report.
		int noofweeks = dfNoOfWeeks.getIntValue();


		/**
		 * Assemble max year and max week. This are used by the report
		 **/
		int maxweek;
		int maxyear;
		
		// if the period runs into the next year
		if ((minweek + noofweeks - weeksinyear) > 1) {
			maxweek = (minweek + noofweeks - weeksinyear) - 1;
			maxyear = minyear + 1;
		} else {
			maxyear = minyear;
			maxweek = minweek + noofweeks - 1;
		}

		// All remaining inputs are read here on the calling thread so MyThread never touches the
		// dialog's components.
		int quantityType = btnGroupQuantity.getSelectedValue();
		boolean CostCenterLevel = cbCostCenterLevel.isSelected();
		boolean size = cbSizeLevel.isSelected();
		boolean grandTotals = cbGrandTotals.isSelected();
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();

		// Obtain current language code
		Language language = null;
		// Uses the current language when it translates descriptions, otherwise the language of the
		// business unit's plant.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
			language = ABSSettings.getCurrentLanguage();
		} else {
			language = (ABSSettings.getCurrentBusinessUnit().getPlant()).getLanguage();
		}
		try {
			// Reloads the language from the server by its ID; if that fails the error is handled
			// and the code of the unreloaded object is used.
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),
					Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		String languageCode = language.getCode();

		/**
		 * Start the thread that prints the report.
		 **/
		try {
			MyThread t = new MyThread(minyear,maxyear,minweek,maxweek,noofweeks,weeksinyear,minCustomerNo, maxCustomerNo,
					 minCostCenterCode, maxCostCenterCode, minProduct, maxProduct, size, grandTotals,
					 selections, preview, languageCode, quantityType, CostCenterLevel);
			// The report runs asynchronously, so actionOk returns true at once; only a failure
			// while creating or starting the thread keeps the dialog open.
			t.start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}

		return true; // close dialog that called ABSReportFormSelectionDialog
	}

	/**
	 * Thread that fills the report parameters and prints or previews the report.
	 */
	private class MyThread extends Thread{

		/**
		 * Copies of the validated selection taken in actionOk, so the thread works only on its own
		 * values.
		 */
		int minyear;
		int maxyear;
		int minweek;
		int maxweek;
		int noofweeks;
		int weeksinyear;

		long minCustomerNo;
		long maxCustomerNo;
		String minCostCenterCode;
		String maxCostCenterCode;
		String minProduct;
		String maxProduct;
		boolean size;
		boolean grandTotals;
		boolean selections;
		boolean preview;
		String languageCode;
		int quantityType;
		boolean CostCenterLevel;
	
		MyThread(int minyear, int maxyear, int minweek, int maxweek, int noofweeks, 
				int weeksinyear, long minCustomerNo, long maxCustomerNo, 
				String minCostCenterCode, String maxCostCenterCode, 
				String minProduct, String maxProduct, boolean size, 
				boolean grandTotals, boolean selections, boolean preview, 
				String languageCode, int quantityType, boolean CostCenterLevel) 
				 throws RemoteException {

			// Daemon, so a report still being built does not keep the JVM alive on exit.
			setDaemon(true);

			this.minyear = minyear;
			this.maxyear = maxyear;
			this.minweek = minweek;
			this.maxweek = maxweek;
			this.noofweeks = noofweeks;
			this.weeksinyear = weeksinyear;
			this.minCustomerNo = minCustomerNo; 
			this.maxCustomerNo = maxCustomerNo;
			this.minCostCenterCode = minCostCenterCode; 
			this.maxCostCenterCode = maxCostCenterCode;
			this.minProduct = minProduct; 
			this.maxProduct = maxProduct;
			this.size = size;
			this.grandTotals = grandTotals; 
			this.selections = selections; 
			this.preview = preview; 
			this.languageCode = languageCode;
			this.quantityType = quantityType;
			this.CostCenterLevel = CostCenterLevel;
		}
		
		/**
		 * Any failure is handled inside run and nothing is reported back to the dialog, which has
		 * already been closed by then.
		 */
		@Override
		public void run() {
			try {
				boolean checkInvoiceBu = true;
				try {
					// Defaults to true when the setting cannot be read; the user is shown a
					// message naming the setting.
					checkInvoiceBu =  ProxyAppServer.getInstance().getBooleanSettingValue("CHECKINVOICEBUSINESSUNIT");
				} catch (Exception ex) {
					ExceptionHandler
							.handleWithDialog(ex, res.getString("msgSystem_setting")
									+ "CHECKINVOICEBUSINESSUNIT"
									+ res.getString("msgdoes_not_exists_"));
				}
				ReportEngineNew ren = new ReportEngineNew(
						reportName);
				
				// Every parameter is passed as a string, including booleans and numbers rendered
				// with String.valueOf.
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_COSTCENTER}", String.valueOf(minCostCenterCode));
				ren.setParameter("{?PARAM_MAX_COSTCENTER}", String.valueOf(maxCostCenterCode));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
				ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
				ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
				ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));
				ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));
				ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
				ren.setParameter("{?PARAM_NUMBER_OF_WEEKS}", String.valueOf(noofweeks));
				ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(weeksinyear));
				ren.setParameter("{?PARAM_SHOW_COSTCENTER}", String.valueOf(CostCenterLevel));
				ren.setParameter("{?PARAM_SHOW_SIZE_LEVEL}", String.valueOf(size));
				ren.setParameter("{?PARAM_SHOW_GRANT_TOTAL}", String.valueOf(grandTotals));
				ren.setParameter("{?PARAM_TYPE_OF_QUANTITY}", String.valueOf(quantityType));
				// Plant and business unit are read from ABSSettings when the thread runs, not when
				// OK was pressed.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				ren.setParameter("{?PARAM_CHECK_INVOICEBU}", String.valueOf(checkInvoiceBu));

				// The preview box chooses between printPreview and sending straight to the
				// printer.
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
	 * Checks customer (to) for customer (from)
	 * sets product (from/to) for customer (from)
	 * And it sets Cost Center (all) checkbox selected
	 */
	public void checkCustomerSelection() {
		// Nothing to do while the from/to customer is empty
		if (srfFromCustomer.getSelectedCustomer() == null	|| srfToCustomer.getSelectedCustomer() == null) {
			// Returns while either field is empty, leaving cost center and product state as it
			// was.
			return;
		} else if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
			// Customer From AND Customer To MUST HAVE THE SAME VALUE!
			cbAllCostCenters.setSelected(true);
			// Same customer in both fields: All cost centers stays ticked but may now be unticked,
			// and products are filtered by that customer's ID.
			cbAllCostCenters.setEnabled(true);
			setCostCenterSelectionEnabled(false);
			// set proper filter from customer id in product selection field
			srfFromProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
			srfToProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
		} else {
			// Different customers: cost centers are locked to All and the product filter is reset
			// with -1.
			cbAllCostCenters.setSelected(true);
			cbAllCostCenters.setEnabled(false);
			setCostCenterSelectionEnabled(false);
			// Reset the filter for products
			srfFromProduct.setFilterForCustomer(-1);
			srfToProduct.setFilterForCustomer(-1);
		}
	}
}
