/*
 * Builds a report selection dialog and runs the detailed sets-in-circulation report from it. The
 * dialog asks for customer, wearer, department and product ranges, a start year and week with a
 * number of weeks, and display options. initializeMainPanel creates and lays out the widgets, then
 * fillDefaults fills them: a five-week window starting five weeks back, and the lowest and highest
 * customer from the application server. The checkbox listeners and checkCustomerSelection keep the
 * ranges consistent: wearer and department ranges can only be narrowed when the from and to
 * customer are the same customer. actionOk validates the input, turns each "All" choice into wide
 * bounds and computes the end week, then hands a snapshot of the values to MyThread, which sets
 * the report parameters and prints or previews the report.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.WearerEmployment;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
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
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportSQSetsInCircDetailedForm extends ABSReportFormSelectionDialog {
	
	/**
	 * Resource bundle for every label and message. It is assigned in initializeMainPanel, not in a
	 * field initializer, so whatever super(f) leaves in it is kept after the superclass
	 * constructor returns.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblMainSelection;
	JABSFaddingLabel lblMiscellaneousSelection;  	
  private JLabel   lblYear; 
  private JABSSpinField    dfYear;
  private JLabel   lblFromWeek; 
  private JABSSpinField    dfMinWeek;
  private JLabel   lblNoOfWeeks; 
  private JABSSpinField    dfNoOfWeeks;
  private JLabel  lblFromCustomer;
  private JLabel  lblToCustomer;
  private JABSCustomerSearchField srfFromCustomer;
  private JABSCustomerSearchField srfToCustomer;
  private JABSCheckBox cbAllCustomers;
  private JLabel  lblFromWearer;
  private JLabel  lblToWearer;
  private JABSWearerEmploymentSearchField srfFromWearer;
  private JABSWearerEmploymentSearchField srfToWearer;
  private JABSCheckBox cbAllWearers;
  private JLabel  lblFromDepartment;
  private JLabel  lblToDepartment;
  private DepartmentComboBox cmbFromDepartment;
  private DepartmentComboBox cmbToDepartment;
  private JABSCheckBox cbAllDepartments;
  private JLabel  lblFromProduct;
  private JLabel  lblToProduct;
  private JABSProductSearchField srfFromProduct;
  private JABSProductSearchField srfToProduct;
  private JABSCheckBox cbAllProducts;
  private JABSCheckBox cbWearerLevel;
  private JABSCheckBox cbDepartmentLevel;
  private JABSCheckBox cbSize;
  private JABSCheckBox cbGrandTotals;
  private JABSCheckBox cbPrintLegend;
  private JABSCheckBox cbSelections;
  private JABSCheckBox cbPreview;
 
  /**
   * Default customer bounds loaded in fillDefaults. setCustomerSelectionEnabled puts them back
   * into the customer fields when "All" customers is unchecked again, so the user's earlier picks
   * are not restored.
   */
  Customer minCustomer;
  Customer maxCustomer;
  	
  /**
   * Used both to look up the stored print configuration in fillDefaults and to create the report
   * engine in MyThread, so both refer to the same report file.
   */
  private static final String reportName = "SQSetsInCirculationDetail.rpt";
  		
 	/**
 	 * setTitle reads res, so res must already hold the bundle when super(f) returns. Only
 	 * initializeMainPanel assigns it.
 	 */
 	public ReportSQSetsInCircDetailedForm(Frame f)  throws Exception {
		super(f);
		setTitle(res.getString("titleReportSQSetsInCircDetailed"));
	}	
	
	private void fillDefaults() {
		// Converts the current time to a java.sql.Date. The start of the window is this date moved
		// back five weeks.
		Date mewDate  = new Date(Calendar.getInstance().getTime().getTime());
		Date minDate  = ABSUtil.getDatePlusWeeks(mewDate, -5);
		
		dfMinWeek.setIntValue(ABSUtil.getWeekNumber(minDate));
		// The year comes from getYearNumberOfWeek on the same date as the week number, so the year
		// and week fields describe the same week.
		dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(minDate));
		dfNoOfWeeks.setIntValue(5);

		try {			
			minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(
					false, true, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
			maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(
					false, true, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
			
			srfFromCustomer.setPersistentObject(minCustomer);
			
			srfToCustomer.setPersistentObject(maxCustomer);
			// The wearer and department "All" checkboxes can only be unchecked when a single
			// customer is selected. If either lookup returns null, both checkboxes stay disabled.
			cbAllWearers.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
			cbAllDepartments.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
			
		} catch (Exception e) {
			// If loading the customers fails, the exception is handled and the remaining defaults
			// are still applied, with the customer fields left as they were.
			ExceptionHandler.handle(e);
		}

		cbAllCustomers.setSelected(false);
		// Each range is set to "All" and its fields are disabled, which also clears them, so the
		// dialog opens with only the customer range narrowed.
		cbAllWearers.setSelected(true);
		setWearerSelectionEnabled(false);
		cbAllDepartments.setSelected(true);
		setDepartmentSelectionEnabled(false);
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		
		cbSelections.setSelected(true);
		
		FormPrintConfiguration fpc =
			PrintingEngineManager.getInstance().hasPrintConfiguration("ReportSQSetsInCircDetailed", reportName, ABSSettings.getWorkstationSettings()); 

    // With no stored configuration for this form and report, preview is checked by default.
    cbPreview.setSelected((fpc != null ? fpc.isPreview() : true));
			
	}
	
	/**
	 * Disabling clears both product fields first, so reenabling them always starts from empty
	 * fields.
	 */
	private void setProductSelectionEnabled(boolean enabled){
		
		if (!enabled) {	
			srfFromProduct.clearField();
			srfToProduct.clearField();
		}
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);
	}
	
	private void setWearerSelectionEnabled(boolean enabled){
		
  	// Both wearer fields are enabled or disabled together. Disabling also clears them.
  	srfFromWearer.setEnabled(enabled);
  	srfToWearer.setEnabled(enabled);
		
		if (!enabled) {
		  srfFromWearer.clearField();
		  srfToWearer.clearField();
		}
		
		if (enabled) {
    	// When enabling, if either customer is missing the fields stay enabled but get no customer
    	// filter.
    	if((srfFromCustomer.getSelectedCustomer() == null) || srfToCustomer.getSelectedCustomer() == null)
    		return;
    	
			// Both wearer fields filter on the from-customer. This is correct because the wearer
			// checkbox is only enabled when the from and to customer are equal.
			srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
			srfToWearer.setCustomerToFilterFor( srfFromCustomer.getSelectedCustomer());
    }   
		
	}
	
	private void setDepartmentSelectionEnabled(boolean enabled){
		
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		
		if (!enabled){
			cmbFromDepartment.clearField();
			cmbToDepartment.clearField();
		}
		
		if (enabled){
			if((srfFromCustomer.getSelectedCustomer() == null) || srfToCustomer.getSelectedCustomer() == null)
	    		return;
			
			// Both combos are reloaded with the from-customer's departments. The from combo
			// selects the first entry and the to combo the last, so the default range covers the
			// whole list. For example, with four departments it selects indexes 0 and 3.
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			// The last index is taken from the from combo's model. This matches the to combo only
			// because both were just refreshed for the same customer.
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
		}
	}
	
	/**
	 * Runs whenever either customer field fires. Any change resets the wearer and department
	 * ranges to "All", because wearers and departments picked for the old customer may not belong
	 * to the new one.
	 */
	public void checkCustomerSelection(){
		cbAllDepartments.setSelected(true);
		cbAllWearers.setSelected(true);
		setDepartmentSelectionEnabled(false);
		setWearerSelectionEnabled(false);
		
		// If either customer is empty, the method returns here and the two checkboxes keep their
		// earlier enabled state.
		if ((srfFromCustomer.getSelectedCustomer() == null) || (srfToCustomer.getSelectedCustomer()== null))
			return;
		
		// The wearer and department checkboxes become editable only when the from and to customer
		// are the same customer. Any other range keeps them locked on "All".
		cbAllDepartments.setEnabled(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()));
		cbAllWearers.setEnabled(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()));
		
	}
	
	private void setCustomerSelectionEnabled(boolean enabled){
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		// When all customers are chosen, the wearer and department ranges are forced to All and
		// their checkboxes are locked.
		if (!enabled){
			srfFromCustomer.setPersistentObject(null);
			srfToCustomer.setPersistentObject(null);
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);
			cbAllWearers.setSelected(true);
			cbAllWearers.setEnabled(false);
			setWearerSelectionEnabled(false);
		}
		else {
			// Reenabling restores the default lowest and highest customer loaded in fillDefaults,
			// then rechecks which dependent checkboxes may be used.
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			checkCustomerSelection();
		}
	}
	
	/**
	 * res must be loaded first, because every label below reads its text from it. fillDefaults
	 * runs at the end because it writes into the fields created here.
	 */
	public void initializeMainPanel() throws Exception{
						
		//Resources
	 	res = ABSResourceBundle.getBundle("ReportSQSetsInCircDetailedForm_Res");
		
		 //Line 1  SELECTION of FOLLOWING PARAMETERS
	  lblMainSelection = new JABSFaddingLabel();
	  lblMainSelection.setText(res.getString("lblMainSelection_Text"));
	  
    // Line 2 From Customer To Customer   All 	  			
  	lblFromCustomer = new JLabel();
  	lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
 
  	srfFromCustomer = new JABSCustomerSearchField();
  	srfFromCustomer.setFilterForInvoicedOrDefaultBU(true);
  	srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
   	srfFromCustomer.setNotNull(true);
  	// Editing either customer field reruns checkCustomerSelection, so the wearer and department
  	// ranges are reset on every customer change.
  	srfFromCustomer.addActionListener(new ActionListener() {
  		public void actionPerformed(ActionEvent e) {
  			checkCustomerSelection();
  		}
  	});    
  	
  	lblToCustomer = new JLabel();
  	lblToCustomer.setText(res.getString("to"));
  	
  	srfToCustomer = new JABSCustomerSearchField();
 	srfToCustomer.setFilterForInvoicedOrDefaultBU(true);
  	srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
  	srfToCustomer.setNotNull(true);
  	srfToCustomer.addActionListener(new ActionListener() {
  		public void actionPerformed(ActionEvent e) {
  			checkCustomerSelection();
  		}
  	});
  	linkFromToField(srfFromCustomer, srfToCustomer);	
  	
  	// #CUSTOMER  ALL Customers
  	cbAllCustomers = new JABSCheckBox();
  	cbAllCustomers.setText(res.getString("All"));
  	// When "All" is checked, the customer fields are cleared and disabled and the dependent ranges
  	// are locked. When it is unchecked, the default customers come back.
  	cbAllCustomers.addActionListener(new ActionListener() {
  		public void actionPerformed(ActionEvent e) {
  			setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
  		}
  	});
  	
  	// Line 3 From Wearer To Wearer   All Wearers	
  	lblFromWearer = new JLabel();
  	lblFromWearer.setText(res.getString("lblFromWearer_Text"));
  
  	srfFromWearer = new JABSWearerEmploymentSearchField();
  	srfFromWearer.setNotNull(true);
  	srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
  	srfFromWearer.setFilterForActive(false);
  	
  	lblToWearer = new JLabel(); 	
  	lblToWearer.setText(res.getString("to"));
  
  	srfToWearer = new JABSWearerEmploymentSearchField();
  	srfToWearer.setNotNull(true);
  	srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
  	srfToWearer.setFilterForActive(false);
  	linkFromToField(srfFromWearer, srfToWearer);
  		
  	// #WEARER  ALL Wearers
  	cbAllWearers = new JABSCheckBox();
  	cbAllWearers.setText(res.getString("All"));
  	// When "All" is unchecked, the wearer fields are enabled and filtered on the from-customer.
  	cbAllWearers.addActionListener(new ActionListener() {
  		public void actionPerformed(ActionEvent e) {
  			setWearerSelectionEnabled(!cbAllWearers.isSelected());
  		}
  	});
  	
  	// Line 4 From Department   To Department  All Departments
    lblFromDepartment = new JLabel();
    lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
  
    cmbFromDepartment = DepartmentComboBox.createComboBox();
    cmbFromDepartment.setNotNull(true);
    cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblToDepartment = new JLabel();
    lblToDepartment.setText(res.getString("to"));
  
    cmbToDepartment = DepartmentComboBox.createComboBox();
    cmbToDepartment.setNotNull(true);
    cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromDepartment, cmbToDepartment);
    
    // #DEPARTMENT ALL Departments
    cbAllDepartments = new JABSCheckBox();
    cbAllDepartments.setText(res.getString("All"));
    // When "All" is unchecked, both department combos are refreshed for the from-customer and set
    // to its first and last department.
    cbAllDepartments.addActionListener(new ActionListener() {
  		public void actionPerformed(ActionEvent e) {
  			setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
  		}
    });   
    
    // Line 5 From PRODUCT To PRODUCT   All PRODUCTs
    lblFromProduct = new JLabel();
    lblFromProduct.setText(res.getString("lblFromProduct_Text"));
  
    srfFromProduct = new JABSProductSearchField();
  	srfFromProduct.setNotNull(true);
    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    lblToProduct = new JLabel(); 
    lblToProduct.setText(res.getString("to"));
  
    srfToProduct = new JABSProductSearchField();
   	srfToProduct.setNotNull(true);
  	srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(srfFromProduct, srfToProduct);
      
    // #PRODUCT ALL PRODUCTs
    cbAllProducts = new JABSCheckBox();
    cbAllProducts.setText(res.getString("All"));
    cbAllProducts.addActionListener(new ActionListener() {
  		public void actionPerformed(ActionEvent e) {
  			setProductSelectionEnabled(!cbAllProducts.isSelected());
  		}
    });
    
    // Line 6 Year, line 7 From week and number of weeks
    lblYear = new JLabel();
    lblYear.setText(res.getString("lblYear_Text"));
  
    dfYear = new JABSSpinField();
    dfYear.setNotNull(true);
    // These bounds match the year check in actionOk.
    dfYear.setMinMaxValues(1980,2099);
    lblYear.setLabelFor(dfYear);
    
    lblFromWeek = new JLabel();
    lblFromWeek.setText(res.getString("lblFromWeek_Text"));
  
    dfMinWeek = new JABSSpinField();
    dfMinWeek.setNotNull(true);
    // The spinner allows 53 weeks, but actionOk also limits the start week to the number of weeks
    // in the chosen year.
    dfMinWeek.setMinMaxValues(1,53);
    lblFromWeek.setLabelFor(dfMinWeek);
    
    lblNoOfWeeks = new JLabel();
    lblNoOfWeeks.setText(res.getString("lblNoOfWeeks_Text"));

    dfNoOfWeeks = new JABSSpinField();
    dfNoOfWeeks.setNotNull(true);
    // The number of weeks is capped at 53, so the report window crosses into the next year at most
    // once.
    dfNoOfWeeks.setMinMaxValues(1,53);
    lblNoOfWeeks.setLabelFor(dfNoOfWeeks);
    
    // Line 8 Miscellaneous Selection
    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
  
    // #WEARERLEVEL
    cbWearerLevel = new JABSCheckBox();
    cbWearerLevel.setText(res.getString("cbWearerLevel_Text"));
    
    // #DEPARTMENTLEVEL
    cbDepartmentLevel = new JABSCheckBox();
    cbDepartmentLevel.setText(res.getString("Show_Department_level"));
    
    // #SIZE   ShowSize
    cbSize = new JABSCheckBox();
    cbSize.setText(res.getString("Show_size"));
    
    // #GrandTotals   ShowGrandTotals 
    cbGrandTotals = new JABSCheckBox();
    cbGrandTotals.setText(res.getString("Show_grand_totals"));
  
    // #PrintLegend 
    cbPrintLegend = new JABSCheckBox();
    cbPrintLegend.setText(res.getString("cbPrintLegend_Text"));
    
    // #Selections 
    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));
    
    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));
    
    // Rows follow the "Line n" comments above. The "All" checkboxes sit in column 9, at the end of
    // each range row.
    mainPanel = new ABSGridBagPanel();
 	  mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, 2);
  	mainPanel.addComponent(lblFromCustomer, 2, 1);
  	mainPanel.addComponent(srfFromCustomer, 2, 2,3,1);
  	mainPanel.addComponent(lblToCustomer, 2, 5);
  	mainPanel.addComponent(srfToCustomer, 2, 6, 3, 1);
  	mainPanel.addComponent(cbAllCustomers, 2, 9, 1, 1);
  	mainPanel.addComponent(lblFromWearer, 3, 1);
  	mainPanel.addComponent(srfFromWearer, 3, 2,3,1);
  	mainPanel.addComponent(lblToWearer, 3, 5);
  	mainPanel.addComponent(srfToWearer, 3, 6, 3, 1);
  	mainPanel.addComponent(cbAllWearers, 3, 9, 1, 1);
  	mainPanel.addComponent(lblFromDepartment,4, 1);
  	mainPanel.addComponent(cmbFromDepartment, 4, 2,3,1);
  	mainPanel.addComponent(lblToDepartment, 4, 5);
  	mainPanel.addComponent(cmbToDepartment, 4, 6, 3, 1);
  	mainPanel.addComponent(cbAllDepartments, 4, 9, 1, 1);
  	mainPanel.addComponent(lblFromProduct,5, 1);
  	mainPanel.addComponent(srfFromProduct, 5, 2,3,1);
  	mainPanel.addComponent(lblToProduct, 5, 5);
  	mainPanel.addComponent(srfToProduct, 5, 6, 3, 1);
  	mainPanel.addComponent(cbAllProducts, 5, 9, 1, 1);
    mainPanel.addComponent(lblYear, 6, 1);
    mainPanel.addComponent(dfYear, 6, 2,1,1);
    mainPanel.addComponent(lblFromWeek, 7, 1);
    mainPanel.addComponent(dfMinWeek, 7, 2,1,1);
    mainPanel.addComponent(lblNoOfWeeks, 7, 3);
    mainPanel.addComponent(dfNoOfWeeks, 7, 4,1,1);
    mainPanel.addFilledComponent(lblMiscellaneousSelection, 8, 1, 9, 1, 2);
    mainPanel.addComponent(cbWearerLevel, 9, 1, 2, 1);
    mainPanel.addComponent(cbSelections, 9, 6, 2, 1);
    mainPanel.addComponent(cbDepartmentLevel, 10, 1, 2, 1);
    mainPanel.addComponent(cbPreview, 10, 6, 2, 1);
    mainPanel.addComponent(cbSize, 11, 1, 2, 1);
    mainPanel.addComponent(cbGrandTotals, 12, 1, 2, 1);
    mainPanel.addComponent(cbPrintLegend, 13, 1, 2, 1);    
    
    fillDefaults();
    
  }

	/**
	 * Checks each range in turn. The first invalid or missing value shows an error and returns
	 * false. Each "All" choice is replaced by fixed wide bounds, so the report always gets a
	 * minimum and a maximum for every range.
	 */
	public boolean actionOk() {
		
		// customer range parameters 
		long minCustomerNo;
		long maxCustomerNo;
  	// When "All" customers is off, both customers are required and are compared by customer
  	// number.
  	if (!cbAllCustomers.isSelected()){
  		if (srfFromCustomer.getSelectedCustomer() == null) {
    		JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    		return false;
    	} 
  		minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
    	if (srfToCustomer.getSelectedCustomer() == null) {
    		JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    		return false;
    	}
    	maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
    	if (minCustomerNo > maxCustomerNo) {
    		JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    		return false;
    	}
  	}
  	else {
  		minCustomerNo = 0;
    	// Wide bounds stand for every customer. The wearer range below uses the same pair.
    	maxCustomerNo = 999999999999L;
  	}
   	
	  // wearer range parameters 
  	long minWearerNo;
		long maxWearerNo;
  	// When "All" wearers is off, both wearer fields are required. The bound is the wearer number
  	// of the selected employment's wearer.
  	if (!cbAllWearers.isSelected()){
	  	if (srfFromWearer.getPersistentObject() == null) {
	    	JOptionPane.showMessageDialog(this, res.getString("msgMinWearer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    	return false;
	    }
	  	minWearerNo = ((WearerEmployment)srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();
	    if (srfToWearer.getPersistentObject() == null) {
	    	JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    	return false;
	    }
	    maxWearerNo = ((WearerEmployment)srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
	    if (maxWearerNo < minWearerNo) {
	    	JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    	return false;
	    }
  	}
  	else {
  		minWearerNo = 0;
    	maxWearerNo = 999999999999L;
  	}
  	
	  // department range parameters 
  	long minDepartmentCode;
		long maxDepartmentCode;
  	// When "All" departments is off, both departments are required and compared by department
  	// number. "All" becomes 0 to 999999.
  	if (!cbAllDepartments.isSelected()){
	  	if (cmbFromDepartment.getSelectedItem() == null) {
	    	JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    	return false;
	    }
	  	minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
	    if (cmbToDepartment.getSelectedItem() == null) {
	    	JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    	return false;
	    }
	    maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
	    if (minDepartmentCode > maxDepartmentCode) {
	    	JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    	return false;
	    }
  	}
  	else {
	  		minDepartmentCode = 0;
	    	maxDepartmentCode = 999999;
	  	}   	
	  
	  // product range parameters 
  	String minProduct;
		String maxProduct;
  	if (!cbAllProducts.isSelected()){
	  	if (srfFromProduct.getSelectedProduct() == null) {
	    	JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    	return false;
	    }
	  	minProduct = srfFromProduct.getSelectedProduct().getCode();
	    if (srfToProduct.getSelectedProduct() == null) {
	    	JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    	return false;
	    }
	    maxProduct = srfToProduct.getSelectedProduct().getCode();
	    // Product codes are compared as strings, character by character, so "B10" sorts before
	    // "B9".
	    if (minProduct.compareTo(maxProduct) > 0) {
	    	JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    	return false;
	    }
  	}
  	else {
  		minProduct=" ";
  		// For "All", the bounds are a single space and a run of Z characters; these are the string
  		// bounds passed to the report.
  		maxProduct="ZZZZZZZZZZZZ";
  	}   	

  	// A year of 0 gets its own message before the range check.
  	if (dfYear.getIntValue() == 0) {
    	JOptionPane.showMessageDialog(this, res.getString("msgYear"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
   		return false;
  	}

  	if (dfYear.getIntValue() < 1980 || dfYear.getIntValue() > 2099) {
    	JOptionPane.showMessageDialog(this, res.getString("msgYear1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
  		return false;
  	}
    	
  	int minyear = 	dfYear.getIntValue();  
  	// The number of weeks in the start year sets the upper limit for the start week. For example,
  	// if it returns 52, week 53 is rejected and the count is added to the error message.
  	int weeksinyear = ABSUtil.getWeeksInYear(minyear);
  	
  	// As with the year, a start week of 0 gets its own message before the range check.
  	if (dfMinWeek.getIntValue() == 0) {
    	JOptionPane.showMessageDialog(this, res.getString("msgMinWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    	return false;
    }
    if (dfMinWeek.getIntValue() < 1 || dfMinWeek.getIntValue() > weeksinyear) {
    	JOptionPane.showMessageDialog(this, res.getString("msgMinWeek1")+String.valueOf(weeksinyear) +" "+res.getString("KEY") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    	return false;
    }
    
  	int minweek = dfMinWeek.getIntValue();
  
  	// As with the year, a number of weeks of 0 gets its own message before the range check.
  	if (dfNoOfWeeks.getIntValue() == 0) {
    	JOptionPane.showMessageDialog(this, res.getString("msgNumberOfWeeks"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    	return false;
    }    	
  	if (dfNoOfWeeks.getIntValue() > 53 || dfNoOfWeeks.getIntValue() < 1) {
    	JOptionPane.showMessageDialog(this, res.getString("msgNumberOfWeeks1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    	return false;
    }    	
    	
  	int noofweeks = dfNoOfWeeks.getIntValue();
  	int maxweek, maxyear;
 
    // Computes the last week of the window. For example, start week 50, 5 weeks and 52 weeks in
    // the year give 50+5-52 = 3, which is greater than 1, so the window ends at week 2 of the next
    // year (weeks 50, 51, 52, 1, 2). Start week 48 gives 1, so the window ends at week 52 of the
    // same year.
    if (minweek + noofweeks - weeksinyear > 1) {
    	maxweek = minweek + noofweeks - weeksinyear -1 ;
    	maxyear = minyear + 1;
    }  	
    else {
    	maxweek = minweek + noofweeks -1 ;
    	maxyear = minyear;
    }

  	// All option values are read here on the dialog's thread, so the worker thread below works
  	// only from these copies.
  	boolean wearerLevel = cbWearerLevel.isSelected();
  	boolean departmentLevel = cbDepartmentLevel.isSelected();
  	boolean size = cbSize.isSelected();
  	boolean grandTotals = cbGrandTotals.isSelected();
  	boolean printLegend = cbPrintLegend.isSelected();
  	boolean selections = cbSelections.isSelected();
  	boolean preview = cbPreview.isSelected();
  	
  	//	determine the language code to print out the labels from the report in the right language
  	Language language = null;
  	// Report labels use the user's language if it is marked for translated descriptions. Otherwise
  	// they use the language of the current business unit's plant.
  	if (ABSSettings.getCurrentLanguage().isTranslateDescription())
  		language = ABSSettings.getCurrentLanguage();
  	else
  		language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
  	
    // reload the language from the database
  	try {
  		// If the reload fails, the exception is handled and the language object already in memory
  		// is used.
  		language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
  	
  	String languageCode= language.getCode();
  	  	
  	// The report runs on its own thread. actionOk returns true as soon as the thread starts, not
  	// when the report has finished.
  	try {
  		(new MyThread(minyear, maxyear, minweek, maxweek, noofweeks, weeksinyear,
  				minCustomerNo, maxCustomerNo, minWearerNo, maxWearerNo, minDepartmentCode,
  				maxDepartmentCode, minProduct, maxProduct, wearerLevel, departmentLevel, size, grandTotals, printLegend, selections, preview, languageCode)).start();
  		return true;
	} catch (Exception e) {
		ExceptionHandler.handle(e);
	}

	// Reached only if creating or starting the thread throws.
	return false;
	}


  /**
   * Holds a snapshot of the validated selection and produces the report from it. The values come
   * in through the constructor, and run() builds the report parameters.
   */
  private class MyThread extends Thread {
  	
  	int minyear, maxyear, minweek, maxweek, noofweeks, weeksinyear;
  	long minCustomerNo, maxCustomerNo, minWearerNo, maxWearerNo, minDepartmentCode, maxDepartmentCode;
  	String minProduct, maxProduct;
  	boolean wearerLevel, departmentLevel, size, grandTotals, printLegend, selections, preview;
  	String languageCode;
  	
  	MyThread(int minyear, int maxyear, int minweek, int maxweek, int noofweeks, int weeksinyear,
  			long minCustomerNo, long maxCustomerNo, long minWearerNo, long maxWearerNo, long minDepartmentCode,
  			long maxDepartmentCode, String minProduct, String maxProduct, boolean wearerLevel, boolean departmentLevel,
  			boolean size, boolean grandTotals, boolean printLegend, boolean selections, boolean preview, String languageCode)
  	throws RemoteException {
  		// Marked as a daemon thread, so a running report does not keep the JVM alive at exit.
  		setDaemon(true);
  		this.minyear=minyear;
  		this.maxyear=maxyear;
  		this.minweek=minweek;
  		this.maxweek=maxweek;
  		this.noofweeks=noofweeks;
  		this.weeksinyear=weeksinyear;
  		this.minCustomerNo=minCustomerNo;
  		this.maxCustomerNo=maxCustomerNo;
  		this.minWearerNo=minWearerNo;
  		this.maxWearerNo=maxWearerNo;
  		this.minDepartmentCode=minDepartmentCode;
  		this.maxDepartmentCode=maxDepartmentCode;
  		this.minProduct=minProduct;
  		this.maxProduct=maxProduct;
  		this.wearerLevel=wearerLevel;
  		this.departmentLevel=departmentLevel;
  		this.size=size;
  		this.grandTotals=grandTotals;
  		this.printLegend=printLegend;
  		this.selections=selections;
  		this.preview=preview;
  		this.languageCode=languageCode;
  	} 
  	
  	public void run() {
  		try {
  			
  			// Defaults to true. If the setting cannot be read, a dialog names the setting and the
  			// report still runs with true.
  			boolean checkInvoiceBu = true;
      	try {
      		checkInvoiceBu = ProxyAppServer.getInstance().getBooleanSettingValue(
      				"CHECKINVOICEBUSINESSUNIT");
        } catch (Exception ex) {
          ExceptionHandler.handleWithDialog(ex, res.getString("msgSystem_setting") + 
              "CHECKINVOICEBUSINESSUNIT" + 
                  res.getString("msgdoes_not_exists_"));
      }
      
  			// Each parameter name must match a parameter in the report file. All values are passed
  			// as strings.
  			ReportEngineNew ren = new ReportEngineNew(reportName);
  			ren.setParameter("{?PARAM_MIN_CUSTOMER}",String.valueOf(minCustomerNo));
  			ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
  			ren.setParameter("{?PARAM_MIN_WEARER}",String.valueOf(minWearerNo));
  			ren.setParameter("{?PARAM_MAX_WEARER}", String.valueOf(maxWearerNo));
  			ren.setParameter("{?PARAM_MIN_DEPARTMENT}",String.valueOf(minDepartmentCode));
  			ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
  			ren.setParameter("{?PARAM_MIN_PRODUCT}",minProduct);
  			ren.setParameter("{?PARAM_MAX_PRODUCT}",maxProduct);
  			ren.setParameter("{?PARAM_MIN_YEAR}",String.valueOf(minyear));
  			ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));
  			ren.setParameter("{?PARAM_MIN_WEEK}",String.valueOf(minweek));
  			ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
  			ren.setParameter("{?PARAM_NUMBER_OF_WEEKS}", String.valueOf(noofweeks));
  			ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(weeksinyear));
  			// Boolean options are passed as the strings "true" or "false".
  			ren.setParameter("{?PARAM_SHOW_WEARER}",String.valueOf(wearerLevel));
  			ren.setParameter("{?PARAM_SHOW_DEPARTMENT}",String.valueOf(departmentLevel));
  			ren.setParameter("{?PARAM_SHOW_SIZE}",String.valueOf(size));
  			ren.setParameter("{?PARAM_SHOW_GRANT_TOTAL}",String.valueOf(grandTotals));
  			ren.setParameter("{?PARAM_PRINT_LEGEND}",String.valueOf(printLegend));
  			// Plant and business unit are read from the current settings when the thread runs, not
  			// when OK was pressed.
  			ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
  			ren.setParameter("{?PARAM_SHOW_SELECTION}",String.valueOf(selections));
  			// String.valueOf passes the text "null" if the language has no code.
  			ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
  			ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
  			ren.setParameter("{?PARAM_CHECK_INVOICEBU}", String.valueOf(checkInvoiceBu));
  		  // Sends the report straight to the printer when preview is off, or opens it in preview
  		  // otherwise.
  		  if (!preview) {
  		  	PrintingEngineManager.getInstance().print(ren);
  		  } else {
  		  	 PrintingEngineManager.getInstance().printPreview(ren);
  		  }
  		} catch (Exception e) {
  			// Any failure while building or printing the report is handled inside the thread. The
  			// caller has already received true from actionOk.
  			ExceptionHandler.handle(e);
  		}
  	} 
 }	
 
}
