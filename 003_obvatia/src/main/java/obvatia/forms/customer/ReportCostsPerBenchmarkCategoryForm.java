/*
 * Builds a selection dialog for a cost report per benchmark category, checks what the user
 * entered, and then runs the report on a background thread. initializeMainPanel creates the
 * widgets, lays them out on a grid and calls fillDefaults. The "all" checkboxes and
 * MyRBChangeListener keep the from/to fields enabled, cleared or refilled as the options change.
 * actionOk reads the fields, checks each range and turns each "all" choice into wide fixed bounds,
 * then hands the values to MyThread. MyThread picks the price or invoice report file, sets its
 * parameters, registers a report run on the server, and either previews or prints it.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.BenchmarkCategory;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.forms.ABSReportFormSelectionDialog;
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Contains the select criteria for the Rpt files CostsPerBenchmarkCategoryPrice.rpt
 * and CostsPerBenchmarkCategoryInvoice.rpt
 */

public class ReportCostsPerBenchmarkCategoryForm extends ABSReportFormSelectionDialog {

	/**
	 * Resource bundle loaded at the start of initializeMainPanel. Every label, message and radio
	 * text is read from it, so it must be set before the radio-group models are built and before
	 * the constructor's setTitle call.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblYear;
	private JABSSpinField dfYear;
	private JLabel lblPeriod;
	private ABSRBBtnGroup btnGroupPeriod;
	private JABSSpinField dfMinWeek;
	private JLabel lblToWeek;
	private JABSSpinField dfMaxWeek;
	private JABSSpinField dfMinMonth;
	private JLabel lblToMonth;
	private JABSSpinField dfMaxMonth;
	private JLabel lblFromDebtor;
	private JLabel lblToDebtor;
	private JABSCustomerSearchField srfFromDebtor;
	private JABSCustomerSearchField srfToDebtor;
	private JABSCheckBox cbAllDebtors;
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	private JLabel lblFromMarketSegment;
	private JLabel lblToMarketSegment;
	private MarketSegmentComboBox cmbFromMarketSegment;
	private MarketSegmentComboBox cmbToMarketSegment;
	private JABSCheckBox cbAllMarketSegments;
	private JLabel lblFromBenchmarkCategory;
	private JLabel lblToBenchmarkCategory;
	private BenchmarkCategoryComboBox cmbFromBenchmarkCategory;
	private BenchmarkCategoryComboBox cmbToBenchmarkCategory;
	private JABSCheckBox cbAllBenchmarkCategorys;
	private JLabel lblAmounts;
	private ABSRBBtnGroup btnGroupAmountType;
	private GeneralPriceListComboBox cmbPriceList;
	private JABSCheckBox cbVatIncluded;
    private JABSCheckBox cbPreview;
	private JABSCheckBox cbSelections;
    
	/**
	 * Current month and week, computed once in fillDefaults. setPeriodSelectionEnabled refills
	 * whichever from/to pair it enables with these values.
	 */
	int defaultMonth;
	int defaultWeek;
	
	/**
	 * Last applied option of the period group (prevValue) and of the amount group (prevValueAmt).
	 * MyRBChangeListener compares against them so that an event which leaves the option unchanged
	 * does not rerun an enable helper and wipe the user's entries.
	 */
	int prevValue;
	int prevValueAmt;
	/**
	 * Base report file. MyThread swaps "Price" for "Invoice" in this name when no price list is
	 * used, and fillDefaults uses it to look up the saved print configuration.
	 */
	private final static String reportName = "CostsPerBenchmarkCategoryPrice.rpt";

	/**
	 * res must already be set by initializeMainPanel when the title lookup runs, or getString
	 * would be called on null.
	 */
	public ReportCostsPerBenchmarkCategoryForm(Frame f) throws Exception {
		super(f);
        setTitle(res.getString("titleReportCostsPerBenchmarkCategory"));
	}

	/** {@inheritDoc} */
	public void initializeMainPanel() throws Exception {

		// Loaded first because every widget below takes its text from it, and the two radio-group
		// models read it in their constructors.
		res = ABSResourceBundle.getBundle("ReportCostsPerBenchmarkCategoryForm_Res");
        
		// group labels
        
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
		
		lblYear = new JLabel();
		lblYear.setText(res.getString("lblYear_Text"));
		dfYear = new JABSSpinField();
		// The year is limited to 1980–2099 and may not be empty. actionOk still rejects a value of
		// 0 as a missing year.
		dfYear.setMinMaxValues(1980,2099);
		dfYear.setNotNull(true);
		lblYear.setLabelFor(dfYear);
		
		lblPeriod = new JLabel();
		lblPeriod.setText(res.getString("lblPeriod_Text"));
		// The period group offers month (1) or week (2). Its listener enables one pair of spin
		// fields and clears the other.
		btnGroupPeriod = new PeriodRBBtnGroup().createABSRBBtnGroup();
		btnGroupPeriod.addPropertyChangeListener(new MyRBChangeListener());

		// Month bounds are limited to 1–12 and the week bounds below to 1–53.
		dfMinMonth = new JABSSpinField();
		dfMinMonth.setMinMaxValues(1,12);
		lblToMonth = new JLabel();
		lblToMonth.setText(res.getString("lblTo"));
		dfMaxMonth = new JABSSpinField();
		dfMaxMonth.setMinMaxValues(1,12);

		dfMinWeek = new JABSSpinField();
		dfMinWeek.setMinMaxValues(1,53);
		lblToWeek = new JLabel();
		lblToWeek.setText(res.getString("lblTo"));
		dfMaxWeek = new JABSSpinField();
		dfMaxWeek.setMinMaxValues(1,53);

		lblFromDebtor = new JLabel();
		lblFromDebtor.setText(res.getString("lblFromDebtor_Text"));
		srfFromDebtor = new JABSCustomerSearchField();
		srfFromDebtor.setNotNull(true);
		// The debtor fields include inactive entries (setFilterForActive(false)) and search among
		// debtors. The customer fields below use the same active filter but do not switch on
		// debtor search.
		srfFromDebtor.setFilterForActive(false);
		srfFromDebtor.setSearchForDebtor(true);
		srfFromDebtor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToDebtor = new JLabel();
		lblToDebtor.setText(res.getString("lblTo"));
		srfToDebtor = new JABSCustomerSearchField();
		srfToDebtor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToDebtor.setNotNull(true);
		srfToDebtor.setFilterForActive(false);
		srfToDebtor.setSearchForDebtor(true);
		linkFromToField(srfFromDebtor, srfToDebtor);
		
		cbAllDebtors = new JABSCheckBox();
		cbAllDebtors.setText(res.getString("lblAll"));
		// Ticking "all" clears and disables both debtor fields. Unticking re-enables them, still
		// empty from that clear, so actionOk then requires both ends to be chosen.
		cbAllDebtors.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDebtorSelectionEnabled(!cbAllDebtors.isSelected());
			}});
	
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setNotNull(true);
		srfToCustomer.setFilterForActive(false);
		linkFromToField(srfFromCustomer, srfToCustomer);
		
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));
		cbAllCustomers.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}});
	
		lblFromMarketSegment = new JLabel();
		lblFromMarketSegment.setText(res.getString("lblFromMarketSegment_Text"));
		cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
		cmbFromMarketSegment.setNotNull(true);
		cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToMarketSegment = new JLabel();
		lblToMarketSegment.setText(res.getString("lblTo"));
		cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
		cmbToMarketSegment.setNotNull(true);
		cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromMarketSegment, cmbToMarketSegment);
		
		cbAllMarketSegments = new JABSCheckBox();
		cbAllMarketSegments.setText(res.getString("lblAll"));
		// Unlike the customer and debtor checkboxes, unticking here preselects the first and last
		// segment, so the range starts out covering the whole list.
		cbAllMarketSegments.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setMarketSegmentSelectionEnabled(!cbAllMarketSegments.isSelected());
			}});
	
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection"));
		
		lblFromBenchmarkCategory = new JLabel();
		lblFromBenchmarkCategory.setText(res.getString("lblFromBenchmarkCategory_Text"));
		cmbFromBenchmarkCategory = BenchmarkCategoryComboBox.createComboBox();
		cmbFromBenchmarkCategory.setNotNull(true);
		// Both category boxes are refreshed before setBenchmarkCategorySelectionEnabled reads
		// their model size to pick the first and last entries.
		cmbFromBenchmarkCategory.refresh();
		cmbFromBenchmarkCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToBenchmarkCategory = new JLabel();
		lblToBenchmarkCategory.setText(res.getString("lblTo"));
		cmbToBenchmarkCategory = BenchmarkCategoryComboBox.createComboBox();
		cmbToBenchmarkCategory.setNotNull(true);
		cmbToBenchmarkCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToBenchmarkCategory.refresh();
		linkFromToField(cmbFromBenchmarkCategory, cmbToBenchmarkCategory);
		
		cbAllBenchmarkCategorys = new JABSCheckBox();
		cbAllBenchmarkCategorys.setText(res.getString("lblAll"));
		cbAllBenchmarkCategorys.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setBenchmarkCategorySelectionEnabled(!cbAllBenchmarkCategorys.isSelected());
			}});

				
		lblAmounts = new JLabel();
		lblAmounts.setText(res.getString("lblAmounts_Text"));
		// Amount type 1 reports against a chosen price list and type 2 against invoices. Each
		// group gets its own listener instance, and the listener tells the groups apart by event
		// source.
		btnGroupAmountType = new AmountTypeRBBtnGroup().createABSRBBtnGroup();		
		btnGroupAmountType.addPropertyChangeListener(new MyRBChangeListener());
		cmbPriceList = GeneralPriceListComboBox.createComboBox();
		cmbPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbPriceList.refresh(true,1);
		cmbPriceList.setNotNull(true);
		cbVatIncluded = new JABSCheckBox();
		cbVatIncluded.setText(res.getString("cbVatIncluded_Text"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
        
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
        
		// Main Panel
        
		mainPanel = new ABSGridBagPanel();
        // Positions are given as row then column, with optional column and row spans. The month
        // and week spin fields sit beside their radio buttons in rows 2 and 3.
        mainPanel.addComponent(lblYear, 1, 1);
		mainPanel.addComponent(dfYear, 1, 2, 3, 1);

		mainPanel.addComponent(lblPeriod, 2, 1);
		mainPanel.addComponent(btnGroupPeriod.getRBButton(1), 2, 2,2,1);

		mainPanel.addComponent(dfMinMonth, 2, 4,1,1, GridBagConstraints.EAST, GridBagConstraints.NONE);
		mainPanel.addComponent(lblToMonth, 2, 5);
		mainPanel.addComponent(dfMaxMonth, 2, 6,1,1);

		mainPanel.addComponent(btnGroupPeriod.getRBButton(2), 3, 2, 2, 1);
		mainPanel.addComponent(dfMinWeek, 3, 4,1,1, GridBagConstraints.EAST, GridBagConstraints.NONE);
		mainPanel.addComponent(lblToWeek, 3, 5);
		mainPanel.addComponent(dfMaxWeek, 3, 6,1,1);

		// Section headers span all nine columns and stretch horizontally.
		mainPanel.addFilledComponent(lblCustomerSelection, 4, 1, 9, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblFromDebtor, 5, 1);
		mainPanel.addComponent(srfFromDebtor, 5, 2, 3, 1);
		mainPanel.addComponent(lblToDebtor, 5, 5);
		mainPanel.addComponent(srfToDebtor, 5, 6, 3, 1);
		mainPanel.addComponent(cbAllDebtors, 5, 9, 1, 1);

		mainPanel.addComponent(lblFromCustomer, 6, 1);
		mainPanel.addComponent(srfFromCustomer, 6, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 6, 5);
		mainPanel.addComponent(srfToCustomer, 6, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, 6, 9, 1, 1);
		
		mainPanel.addComponent(lblFromMarketSegment,7,1);
		mainPanel.addComponent(cmbFromMarketSegment,7,2,3,1);
		mainPanel.addComponent(lblToMarketSegment,7,5);
		mainPanel.addComponent(cmbToMarketSegment,7,6,3,1);
		mainPanel.addComponent(cbAllMarketSegments,7,9,1,1);
		
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 8, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		
		mainPanel.addComponent(lblFromBenchmarkCategory,9,1);
		mainPanel.addComponent(cmbFromBenchmarkCategory,9,2,3,1);
		mainPanel.addComponent(lblToBenchmarkCategory,9,5);
		mainPanel.addComponent(cmbToBenchmarkCategory,9,6,3,1);
		mainPanel.addComponent(cbAllBenchmarkCategorys,9,9,1,1);
		
		mainPanel.addComponent(lblAmounts,10,1);
		mainPanel.addComponent(btnGroupAmountType.getRBButton(1),10,2,2,1);
		mainPanel.addComponent(cmbPriceList,10,6,3,1);
		mainPanel.addComponent(btnGroupAmountType.getRBButton(2),11,2,2,1);
		mainPanel.addComponent(cbVatIncluded,11,6,3,1);
		
        mainPanel.addComponent(cbSelections, 12, 2, 3, 1);
        mainPanel.addComponent(cbPreview, 13, 2, 3, 1);
       
		// init defaults:
        fillDefaults();
	}

    /**
     * Sets the initial state: the current year, month mode, invoice amounts, and "all" for
     * debtors, market segments and categories. Customer fields are left open for entry, selections
     * are shown, and preview comes from any saved print configuration. The enable helpers are
     * called directly after each setSelected or setSelectedValue, so the field states are set here
     * whether or not those calls fire the listeners.
     */
    private void fillDefaults() {

		Calendar cal = Calendar.getInstance();
		
		// Year, month and week are all taken from the same Calendar instant, so they agree with
		// each other.
		dfYear.setIntValue(ABSUtil.getYearNumber(cal.getTime()));
		defaultMonth = ABSUtil.getMonthNumber(cal.getTime());
		defaultWeek = ABSUtil.getWeekNumber(cal.getTime());
		
		dfMinMonth.setIntValue(defaultMonth);
		dfMaxMonth.setIntValue(defaultMonth);
		dfMinWeek.setIntValue(defaultWeek);
		dfMaxWeek.setIntValue(defaultWeek);
		
		btnGroupPeriod.setSelectedValue(1);
		// In month mode this rewrites the month pair with defaultMonth and clears the week pair
		// filled just above. The week defaults return when the user switches to weeks.
		setPeriodSelectionEnabled(1);
		// Recorded so that a later event for the same option does not rerun
		// setPeriodSelectionEnabled.
		prevValue = 1;
		
		// Invoice mode: the price list is cleared and disabled, and the VAT checkbox is enabled
		// but unticked.
		btnGroupAmountType.setSelectedValue(2);
		setAmountSelectionEnabled(2);
		prevValueAmt = 2;
		
		cbAllDebtors.setSelected(true);
		setDebtorSelectionEnabled(false);
		cbAllCustomers.setSelected(false);
		setCustomerSelectionEnabled(true);
		cbAllMarketSegments.setSelected(true);
		setMarketSegmentSelectionEnabled(false);
		cbAllBenchmarkCategorys.setSelected(true);
		setBenchmarkCategorySelectionEnabled(false);
		
		cbSelections.setSelected(true);

        // Looks up a saved print configuration for this form and report on this workstation.
        // Without one, preview is on by default.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportCostsPerBenchmarkCategory", reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected((fpc != null) ? fpc.isPreview() : true);

    }
    
	/**
	 * Set fields for selection of debtor numbers
	 */
	private void setDebtorSelectionEnabled(boolean enabled) {
		// The fields are cleared before they are disabled. While "all" is ticked, actionOk ignores
		// them and sends the full range instead.
		if(!enabled) {
			srfFromDebtor.clearField();
			srfToDebtor.clearField();
		}
		srfFromDebtor.setEnabled(enabled);
		srfToDebtor.setEnabled(enabled);
	}

	/**
	 * Set fields for selection of customer numbers
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		// Same pattern as the debtor fields: clear on disable, and leave the contents untouched on
		// enable.
		if(!enabled) {
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
		}		
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
	}
	
	/**
	 * Disabling drops both selections. Enabling preselects the first item in the from box and the
	 * last in the to box. For example, with segments A, B and C, enabling gives the range A to C,
	 * which actionOk accepts because "A" does not compare greater than "C".
	 */
	private void setMarketSegmentSelectionEnabled(boolean enabled) {
		if(!enabled) {
			cmbFromMarketSegment.setSelectedItem(null);
			cmbToMarketSegment.setSelectedItem(null);
		}
		cmbFromMarketSegment.setEnabled(enabled);
		cmbToMarketSegment.setEnabled(enabled);
		if(enabled) {
			cmbFromMarketSegment.setSelectedIndex(0);
			cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize()-1);
		}
	}


	/**
	 * Works like setMarketSegmentSelectionEnabled, applied to the benchmark category boxes.
	 */
	private void setBenchmarkCategorySelectionEnabled(boolean enabled) {
		if(!enabled) {
			cmbFromBenchmarkCategory.setSelectedItem(null);
			cmbToBenchmarkCategory.setSelectedItem(null);
		}
		cmbFromBenchmarkCategory.setEnabled(enabled);
		cmbToBenchmarkCategory.setEnabled(enabled);
		if(enabled) {
			cmbFromBenchmarkCategory.setSelectedIndex(0);
			cmbToBenchmarkCategory.setSelectedIndex(cmbToBenchmarkCategory.getModel().getSize()-1);
		}
	}

	/**
	 * Option 1 (price list) enables the price list and locks the VAT checkbox. Any other value
	 * clears and disables the price list and unlocks VAT. The VAT tick is reset in both cases, so
	 * it never carries over a mode switch.
	 */
	private void setAmountSelectionEnabled(int option) {
		cbVatIncluded.setSelected(false);
		if(option==1) {
			cmbPriceList.setEnabled(true);
			cbVatIncluded.setEnabled(false);
		} else {
			cmbPriceList.clearField();
			cmbPriceList.setEnabled(false);
			cbVatIncluded.setEnabled(true);
		}
	}
	
	/**
	 * Enables exactly one of the month or week pairs. The enabled pair is reset to the current
	 * month or week and the other pair is cleared. actionOk reads only the pair that matches the
	 * selected option.
	 */
	private void setPeriodSelectionEnabled(int option) {
		boolean perMonth = option==1;
		dfMinMonth.setEnabled(perMonth);
		dfMaxMonth.setEnabled(perMonth);
		dfMinWeek.setEnabled(!perMonth);
		dfMaxWeek.setEnabled(!perMonth);
		if(!dfMinMonth.isEnabled()) {
			dfMinMonth.clearField();
			dfMaxMonth.clearField();
		} else {
			dfMinMonth.setIntValue(defaultMonth);
			dfMaxMonth.setIntValue(defaultMonth);
		}
		if(!dfMinWeek.isEnabled()) {
			dfMinWeek.clearField();
			dfMaxWeek.clearField();
		} else {
			dfMinWeek.setIntValue(defaultWeek);
			dfMaxWeek.setIntValue(defaultWeek);
		}
	}
	



	/** {@inheritDoc} */
	public boolean actionOk() {		
		
		// Checks each section in screen order and stops at the first problem, showing an error
		// dialog and returning false. Only when every check passes does it start the report thread
		// and return true, which happens before the report itself has run.
		int year = dfYear.getIntValue();
		if(year==0) {
			JOptionPane.showMessageDialog(this,res.getString("msgYear"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		int minMonth;
		int maxMonth;
		int minWeek;
		int maxWeek;
		
		// Only the selected period's bounds are checked, and the other pair is sent as 0 to 0. For
		// example, month mode with 3 to 5 passes and sends weeks 0 and 0, while 5 to 3 is rejected
		// with msgMaxMonth1.
		if(btnGroupPeriod.getSelectedValue()==1) {
			minMonth = dfMinMonth.getIntValue();
			maxMonth = dfMaxMonth.getIntValue();
			
			if(minMonth==0) {
				JOptionPane.showMessageDialog(this,res.getString("msgMinMonth"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			if(maxMonth ==0) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxMonth"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			if(maxMonth < minMonth) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxMonth1"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			minWeek = 0;
			maxWeek = 0;
			
		} else {
			minWeek = dfMinWeek.getIntValue();
			maxWeek = dfMaxWeek.getIntValue();
			
			if(minWeek==0) {
				JOptionPane.showMessageDialog(this,res.getString("msgMinWeek"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			if(maxWeek==0) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxWeek"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			if(maxWeek<minWeek) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxWeek1"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			minMonth = 0;
			maxMonth = 0;
		}
		
		
		long minDebtorNumber;
		long maxDebtorNumber;
		
		// With "all" ticked, the range is sent as 0 to 999999999999 instead of the field values.
		// Otherwise both ends must be chosen and the from number must not exceed the to number, so
		// 1200 to 1100 is rejected.
		if(!cbAllDebtors.isSelected()) {
			
			if(srfFromDebtor.getSelectedCustomer()==null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMinDebtor"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDebtorNumber = srfFromDebtor.getSelectedCustomer().getNumber();
			
			if(srfToDebtor.getSelectedCustomer()==null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxDebtor"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);	
				return false;
			}
			maxDebtorNumber = srfToDebtor.getSelectedCustomer().getNumber();
			
			if(maxDebtorNumber < minDebtorNumber) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxDebtor1"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);	
				return false;
			}
		} else {
			minDebtorNumber =0;
			maxDebtorNumber =999999999999L;
		}
		
		
		long minCustomerNumber;
		long maxCustomerNumber;
		
		// Checked like the debtor range. MyThread sends this range as the deliver-customer
		// parameters, while the debtor range goes out as bill-to.
		if(!cbAllCustomers.isSelected()) {
			
			if(srfFromCustomer.getSelectedCustomer()==null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMinCustomer"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNumber = srfFromCustomer.getSelectedCustomer().getNumber();
			
			if(srfToCustomer.getSelectedCustomer()==null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxCustomer"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);	
				return false;
			}
			maxCustomerNumber = srfToCustomer.getSelectedCustomer().getNumber();
			
			if(maxCustomerNumber < minCustomerNumber) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxCustomer1"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);	
				return false;
			}
		} else {
			minCustomerNumber =0;
			maxCustomerNumber =999999999999L;
		}		

		String minMarketSegment;
		String maxMarketSegment;
		
		if(!cbAllMarketSegments.isSelected()) {
			if(cmbFromMarketSegment.getSelectedItem()==null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMinMarketSegment"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minMarketSegment = ((MarketSegment)cmbFromMarketSegment.getSelectedItem()).getCode();
			
			if(cmbToMarketSegment.getSelectedItem()==null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxMarketSegment"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);	
				return false;
			}
			maxMarketSegment = ((MarketSegment)cmbToMarketSegment.getSelectedItem()).getCode();
			
			// Codes are compared as strings, character by character. "A10" sorts before "A9", so
			// the range A10 to A9 is accepted and A9 to A10 is rejected.
			if(minMarketSegment.compareTo(maxMarketSegment)>0) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxMarketSegment1"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);	
				return false;
			}
		} else {
			// " " and "ZZZZZZ" are sent as the lower and upper bounds when every segment is
			// wanted.
			minMarketSegment =" ";
			maxMarketSegment ="ZZZZZZ";
		}

		String minBenchmarkCategory;
		String maxBenchmarkCategory;
		
		if(!cbAllBenchmarkCategorys.isSelected()) {
			if(cmbFromBenchmarkCategory.getSelectedItem()==null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMinBenchmarkCategory"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minBenchmarkCategory = ((BenchmarkCategory)cmbFromBenchmarkCategory.getSelectedItem()).getCode();
			
			if(cmbToBenchmarkCategory.getSelectedItem()==null) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxBenchmarkCategory"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);	
				return false;
			}
			maxBenchmarkCategory = ((BenchmarkCategory)cmbToBenchmarkCategory.getSelectedItem()).getCode();
			
			// Uses the same string comparison as the market segment codes.
			if(minBenchmarkCategory.compareTo(maxBenchmarkCategory)>0) {
				JOptionPane.showMessageDialog(this,res.getString("msgMaxBenchmarkCategory1"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);	
				return false;
			}
		} else {
			minBenchmarkCategory =" ";
			maxBenchmarkCategory ="ZZZZZZ";
		}

		long priceListID;
		boolean vatIncluded;
		
		// A price list run sends that list's ID with VAT off. An invoice run sends -1 as the ID,
		// which MyThread uses to choose the invoice report, together with the VAT tick as chosen.
		if(btnGroupAmountType.getSelectedValue()==1) {
			if(cmbPriceList.getSelectedItem()==null) {
				JOptionPane.showMessageDialog(this,res.getString("msgPriceList"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			priceListID = ((GeneralPriceList)cmbPriceList.getSelectedItem()).getID();
			vatIncluded = false;
		} else {
			priceListID = -1;
			vatIncluded = cbVatIncluded.isSelected();
		}

		boolean preview = cbPreview.isSelected();
		boolean selections = cbSelections.isSelected();
		Language language = null;
		// Report texts use the user's current language when it is set to translate descriptions,
		// and otherwise the language of the current business unit's plant.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
			language = ABSSettings.getCurrentLanguage();
		} else {
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
		try {
			// The chosen language is reloaded from the server by ID before its code is read. If
			// that load throws, the handler is called and the code is taken from the object
			// already held.
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		String languageCode = language.getCode();
		
		try {
			// Every value passed here is a primitive or a String, so later edits to the dialog
			// cannot change a report that is already running.
			new MyThread( year
					 	, minMonth
					 	, maxMonth
					 	, minWeek
					 	, maxWeek
					 	, minDebtorNumber
					 	, maxDebtorNumber
					 	, minCustomerNumber
					 	, maxCustomerNumber
					 	, minMarketSegment
					 	, maxMarketSegment
					 	, minBenchmarkCategory
					 	, maxBenchmarkCategory
					 	, priceListID
					 	, vatIncluded
					 	, selections
					 	, preview
                        , languageCode
					).start();
			// True means the report thread was started, not that it printed. Failures inside the
			// thread go to ExceptionHandler there.
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}
	
	/**
	 * Holds one fixed set of selection values and runs the report outside the calling thread, so
	 * building and printing do not block the dialog.
	 */
	private class MyThread extends Thread {

		int year;
		int minMonth;
		int maxMonth;
		int minWeek;
		int maxWeek;
		long minDebtorNumber;
		long maxDebtorNumber;
		long minCustomerNumber;
		long maxCustomerNumber;
		String minMarketSegment;
		String maxMarketSegment;
		String minBenchmarkCategory;
		String maxBenchmarkCategory;
		long priceListID;
		boolean vatIncluded;
		boolean selections;
		boolean preview;
        String languageCode;
        
		MyThread( int year
				, int minMonth
				, int maxMonth
				, int minWeek
				, int maxWeek
				, long minDebtorNumber
				, long maxDebtorNumber
				, long minCustomerNumber
				, long maxCustomerNumber
				, String minMarketSegment
				, String maxMarketSegment
				, String minBenchmarkCategory
				, String maxBenchmarkCategory
				, long priceListID
				, boolean vatIncluded
				, boolean selections
				, boolean preview
				, String languageCode) throws RemoteException{
			// A daemon thread, so the JVM can exit without waiting for a report still in progress.
			setDaemon(true);
			
			this.year = year;
			this.minWeek = minWeek;
			this.maxWeek = maxWeek;
			this.minMonth = minMonth;
			this.maxMonth = maxMonth;
			this.minDebtorNumber = minDebtorNumber;
			this.maxDebtorNumber = maxDebtorNumber;
			this.minCustomerNumber = minCustomerNumber;
			this.maxCustomerNumber = maxCustomerNumber;
			this.minMarketSegment = minMarketSegment;
			this.maxMarketSegment = maxMarketSegment;
			this.minBenchmarkCategory = minBenchmarkCategory;
			this.maxBenchmarkCategory = maxBenchmarkCategory;
			this.priceListID = priceListID;
			this.vatIncluded = vatIncluded;
			this.selections = selections;
			this.preview = preview;
            this.languageCode = languageCode;
		}
		
		public void run() {
			try {
				
   	            ReportEngineNew ren = null;
				// -1 marks an invoice run, turning "CostsPerBenchmarkCategoryPrice.rpt" into
				// "CostsPerBenchmarkCategoryInvoice.rpt". Any other ID uses the price report.
				// replaceAll treats "Price" as a pattern, which here matches only those literal
				// letters.
				if(priceListID==-1) {
					ren = new ReportEngineNew(reportName.replaceAll("Price","Invoice"));
				} else {
					ren = new ReportEngineNew(reportName);
				}
				// Both period pairs are always sent, with the unused pair as 0 and 0.
				ren.setParameter("{?PARAM_YEAR}", String.valueOf(year));
				ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minWeek));
				ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxWeek));
				ren.setParameter("{?PARAM_MIN_MONTH}", String.valueOf(minMonth));
				ren.setParameter("{?PARAM_MAX_MONTH}", String.valueOf(maxMonth));
				ren.setParameter("{?PARAM_MIN_BILLTO_CUSTOMER}", String.valueOf(minDebtorNumber));
				ren.setParameter("{?PARAM_MAX_BILLTO_CUSTOMER}", String.valueOf(maxDebtorNumber));
				ren.setParameter("{?PARAM_MIN_DELIVER_CUSTOMER}", String.valueOf(minCustomerNumber));
				ren.setParameter("{?PARAM_MAX_DELIVER_CUSTOMER}", String.valueOf(maxCustomerNumber));
				ren.setParameter("{?PARAM_MIN_MARKETSEGMENT}", String.valueOf(minMarketSegment));
				ren.setParameter("{?PARAM_MAX_MARKETSEGMENT}", String.valueOf(maxMarketSegment));
				ren.setParameter("{?PARAM_MIN_BENCHMARKCATEGORY}", String.valueOf(minBenchmarkCategory));
				ren.setParameter("{?PARAM_MAX_BENCHMARKCATEGORY}", String.valueOf(maxBenchmarkCategory));
				
				ren.setParameter("{?PARAM_PRICELIST_ID}", String.valueOf(priceListID));
				ren.setParameter("{?PARAM_VATINCLUDED}", String.valueOf(vatIncluded));
				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
                // The business unit is read when the thread runs, not captured when actionOk
                // accepted the dialog.
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));

				// The year and period bounds are also stored on the server as a ReportParam. The
				// returned run ID is passed to the report as PARAM_REPORT_RUN_ID, so this server
				// call must finish before printing starts.
				ReportParam rp = new ReportParam();
				rp.setNumber1Value(year);
				rp.setNumber2Value(minWeek);
				rp.setNumber3Value(maxWeek);
				rp.setNumber4Value(minMonth);
				rp.setNumber5Value(maxMonth);

				ArrayList parameters = new ArrayList();
				parameters.add(rp);
				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                
				// Preview or direct print, according to the checkbox value captured in actionOk.
				if(preview) {
					PrintingEngineManager.getInstance().printPreview(ren);
				} else {
					PrintingEngineManager.getInstance().print(ren); 
				}
				
			} catch (Exception e) {
				// Any failure here, from building the engine to printing, goes to
				// ExceptionHandler. actionOk has already returned true by this point.
				ExceptionHandler.handle(e);
			}
		}
	}
	
	/**
	 * Period options use value 1 for month and 2 for week. fillDefaults, actionOk and the listener
	 * compare against these numbers.
	 */
	private class PeriodRBBtnGroup extends ABSRBBtnGroupModel {
		PeriodRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1; optionText[0] = res.getString("rbMonth");
			optionValues[1] = 2; optionText[1] = res.getString("rbWeek");
		}
	}

	/**
	 * Amount options use value 1 for price list and 2 for invoices. setAmountSelectionEnabled and
	 * actionOk test for 1.
	 */
	private class AmountTypeRBBtnGroup extends ABSRBBtnGroupModel {
		AmountTypeRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1; optionText[0] = res.getString("rbPriceList");
			optionValues[1] = 2; optionText[1] = res.getString("rbInvoices");
		}
	}
	
	/**
	 * The source check sends each event to the branch for its group. The prev fields make an
	 * enable helper run only when the option actually changes. Rerunning setPeriodSelectionEnabled
	 * would overwrite the user's bounds with the defaults, and rerunning setAmountSelectionEnabled
	 * would clear the chosen price list and VAT tick.
	 */
	private class MyRBChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if(evt.getSource()==btnGroupPeriod) {
				switch(btnGroupPeriod.getSelectedValue()) {
					case 1:
						if(prevValue!=1) setPeriodSelectionEnabled(1);
						break;
					case 2:
						if(prevValue!=2) setPeriodSelectionEnabled(2);
						break;
				}
				// Updated after the switch, so the comparison above always sees the previous
				// option.
				prevValue = btnGroupPeriod.getSelectedValue();
			}
			if(evt.getSource()==btnGroupAmountType) {
				switch(btnGroupAmountType.getSelectedValue()) {
					case 1:
						if(prevValueAmt!=1) setAmountSelectionEnabled(1);
						break;
					case 2:
						if(prevValueAmt!=2) setAmountSelectionEnabled(2);
						break;
				}
				prevValueAmt = btnGroupAmountType.getSelectedValue();
			}
		}
	}
}
