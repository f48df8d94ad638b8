/*
 * Builds a report dialog for sets in circulation: the user picks a customer range, an optional
 * department range, a start year and week, a number of weeks, a quantity type and display options.
 * initializeMainPanel creates and lays out the controls and then calls fillDefaults, which loads
 * the lowest and highest customer of the current business unit into minCustomer and maxCustomer.
 * The checkbox listeners and checkCustomerSelection keep the customer and department controls
 * consistent. actionOk validates the input, turns it into numeric bounds and starts a MyThread,
 * which passes every value as a string parameter to the report engine and prints or previews the
 * result.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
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

public class ReportSQSetsInCirculationForm extends ABSReportFormSelectionDialog {
	/**
	 * Loaded only in initializeMainPanel; the constructor, the error dialogs in actionOk and the
	 * worker thread's error message all read it afterwards.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel  lblMainSelection;
	JABSFaddingLabel  lblQuantitySelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	
	private JLabel lblYear;
	private JABSSpinField dfYear;
    private JLabel lblFromWeek;
    private JABSSpinField dfMinWeek;   
    private JLabel lblNoOfWeeks;
    private JABSSpinField dfNoOfWeeks;
    private JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    private JLabel lblFromDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;
    private JLabel                lblQuantity;
    private ABSRBBtnGroup         btnGroupQuantity;
    private JLabel                lblQuantityVariation;
    private ABSRBBtnGroup         btnGroupQuantityVariation;
    private JABSCheckBox cbDepartmentLevel;
    private JABSCheckBox cbWearerLevel;
    private JABSCheckBox cbSize;
    private JABSCheckBox cbGrandTotals;
    private JABSCheckBox cbSelections;    
    private JABSCheckBox cbPreview;    
    /**
     * Lowest and highest customer of the current business unit, loaded by fillDefaults and null if
     * that load fails. They refill the customer fields when "All" is unchecked, and actionOk uses
     * them to recognise a selection that covers every customer.
     */
    Customer minCustomer;
    Customer maxCustomer;
		
	/**
	 * Report file handed to ReportEngineNew in MyThread.run; fillDefaults looks up the print
	 * configuration using the same file name as a literal.
	 */
	private static final String reportName="StatusQuoSetsInCirculation.rpt";
	/**
	 * Radio options for the quantity type; the selected value (1 to 4) is passed unchanged as the
	 * PARAM_TYPE_OF_QUANTITY report parameter.
	 */
	private class QuantityRBBtnGroup extends ABSRBBtnGroupModel {    	      
    	ABSResourceBundle res = ABSResourceBundle.getBundle("ReportSQSetsInCirculationForm_Res");    	     
    	QuantityRBBtnGroup(){                
            optionValues = new int [4];
            optionText   = new String[4];
            optionValues[0]=1;
            optionText[0]=res.getString("Rented");
            optionValues[1]=2;
            optionText[1]=res.getString("Free");
            optionValues[2]=3;
            optionText[2]=res.getString("Free_Temporary_Empl_Rent_Stop");
            optionValues[3]=4;
            optionText[3]=res.getString("Free_Temporary_Cust_Rent_Stop");  
        }        
    }
	/**
	 * Two radio options; actionOk turns value 1 into showQuantity true and value 2 into false,
	 * sent as PARAM_QUANTITY_OR_VARIATION.
	 */
	private class QuantityVariationRBBtnGroup extends ABSRBBtnGroupModel {    	      
    	ABSResourceBundle res = ABSResourceBundle.getBundle("ReportSQSetsInCirculationForm_Res");    	     
    	QuantityVariationRBBtnGroup(){                
            optionValues = new int [2];
            optionText   = new String[2];
            optionValues[0]=1;
            optionText[0]=res.getString("Quantity");
            optionValues[1]=2;
            optionText[1]=res.getString("Variation_compared_to");            
        }        
    }
	public ReportSQSetsInCirculationForm(Frame f) throws Exception{
		super(f);
		// res is assigned only in initializeMainPanel, so this line depends on that bundle having
		// been set by the time super(f) returns; otherwise it throws a NullPointerException.
		setTitle(res.getString("Status_Quo_Sets_in"));		
	}
	/**
	 * Sets the initial control values; it must run after every field it touches has been created
	 * in initializeMainPanel.
	 */
	private void fillDefaults(){
		Date mewDate = new Date(Calendar.getInstance().getTime().getTime());
		// The default period starts five weeks before today and spans five weeks, so it ends with
		// the current week.
		Date minDate=ABSUtil.getDatePlusWeeks(mewDate, -5);
		dfMinWeek.setIntValue(ABSUtil.getWeekNumber(minDate));
		// The year comes from the week-based year of the start date, not its calendar year, so
		// week and year stay consistent when the start date falls near a year boundary.
		dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(minDate));
		dfNoOfWeeks.setIntValue(5);
			
		try{
			minCustomer=(Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false,true,ABSSettings.getCurrentBusinessUnit().getID(),true,null);
			maxCustomer=(Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false,true,ABSSettings.getCurrentBusinessUnit().getID(),true,null);
			srfFromCustomer.setPersistentObject(minCustomer);
		    srfToCustomer.setPersistentObject(maxCustomer);
		}catch(Exception e){
			ExceptionHandler.handle(e);
		}
		cbAllCustomers.setSelected(false);
		cbAllDepartments.setSelected(true);		
		// Picking individual departments is offered only when the range is a single customer, so
		// the "All departments" box is enabled only when both bounds are the same non-null
		// customer.
		cbAllDepartments.setEnabled(minCustomer!=null && maxCustomer!=null && minCustomer.equals(maxCustomer));
		setDepartmentSelectionEnabled(false);
		btnGroupQuantity.setSelectedValue(1);
		btnGroupQuantityVariation.setSelectedValue(1);	
		cbSelections.setSelected(true);
		FormPrintConfiguration fpc=PrintingEngineManager.getInstance().hasPrintConfiguration("ReportSQSetsInCirculation", "StatusQuoSetsInCirculation.rpt", ABSSettings.getWorkstationSettings());
		// Without a stored print configuration for this report and workstation, preview is on by
		// default.
		cbPreview.setSelected(fpc!=null ? fpc.isPreview():true);
	}
	/**
	 * Turns the two department combos on or off. Turning them off also clears them, and actionOk
	 * then ignores them because "All departments" is selected.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled){
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		if (!enabled) {
			cmbFromDepartment.clearField();
			cmbToDepartment.clearField();
		}
		if (enabled) {
			// With either customer empty there is nothing to load; the combos stay enabled but
			// empty, and actionOk reports the missing department.
			if (srfFromCustomer.getSelectedCustomer()==null || srfToCustomer.getSelectedCustomer()==null) {
				return;
			}
			// Both lists are filled from the from-customer's departments. This matches
			// checkCustomerSelection, which offers department picking only when both customers are
			// the same.
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			// Preselects the first and last entries so that the initial range covers every
			// department of that customer.
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
		}
	}
	/**
	 * Called when "All customers" is toggled. Unchecking it restores the default min/max customers
	 * and re-evaluates the department controls. Checking it empties both customer fields and
	 * forces "All departments", because the department lists depend on one selected customer.
	 */
	private void setCustomerSelectionEnabled(boolean enabled){
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		if (!enabled) {
			srfFromCustomer.setPersistentObject(null);
			srfToCustomer.setPersistentObject(null);
		    cbAllDepartments.setSelected(true);		
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);		
		}else {
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			checkCustomerSelection();
		}
	}
	/**
	 * Creates every control and places it on a grid with rows 1 to 16 and up to nine columns;
	 * section labels span all nine columns.
	 */
	public void initializeMainPanel()throws Exception{
		final String nameSpace = "ReportSQSetsInCirculationForm_Res";
    	res = ABSResourceBundle.getBundle(nameSpace);
    	lblMainSelection  = new JABSFaddingLabel();
    	lblMainSelection.setText(res.getString("Main_selection"));
    	lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("From_Customer"));              
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setFilterForInvoicedOrDefaultBU(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setNotNull(true);
		// Each change to either customer field re-runs checkCustomerSelection, which resets the
		// department controls for the new pair.
		srfFromCustomer.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){				
				checkCustomerSelection();
			}
		});
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("to"));              
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setFilterForInvoicedOrDefaultBU(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setNotNull(true);
		srfToCustomer.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){				
				checkCustomerSelection();
			}
		});
		linkFromToField(srfFromCustomer,srfToCustomer);		
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("All"));
		// The checkbox is inverted: when it is selected, the customer fields are disabled.
		cbAllCustomers.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){				
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});
		
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("From_department"));              
		cmbFromDepartment= DepartmentComboBox.createComboBox();
	    cmbFromDepartment.setNotNull(true);
	    cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);		
	    lblToDepartment = new JLabel();
	    lblToDepartment.setText(res.getString("to"));              
	    cmbToDepartment= DepartmentComboBox.createComboBox();
	    cmbToDepartment.setNotNull(true);
	    cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    linkFromToField(cmbFromDepartment,cmbToDepartment);
	    
	    cbAllDepartments = new JABSCheckBox();
	    cbAllDepartments.setText(res.getString("All"));
	    cbAllDepartments.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){				
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});
	    
	    lblYear = new JLabel();
	    lblYear.setText(res.getString("Year"));
	    dfYear = new JABSSpinField();	   
		dfYear.setNotNull(true);
		// Same bounds as the year check in actionOk.
		dfYear.setMinMaxValues(1980,2099);
		lblYear.setLabelFor(dfYear);
		
		lblFromWeek = new JLabel();
		lblFromWeek.setText(res.getString("From_week"));
		dfMinWeek = new JABSSpinField();
		dfMinWeek.setNotNull(true);
		// Allows week 53; actionOk also rejects a week beyond the real number of weeks in the
		// chosen year.
		dfMinWeek.setMinMaxValues(1, 53);		
		lblFromWeek.setLabelFor(dfMinWeek);
		
		lblNoOfWeeks = new JLabel();
		lblNoOfWeeks.setText(res.getString("Number_of_weeks"));              
		dfNoOfWeeks = new JABSSpinField();
		dfNoOfWeeks.setNotNull(true);
		// The number of weeks is limited to 1–5, matching the check in actionOk and the five-week
		// default.
		dfNoOfWeeks.setMinMaxValues(1, 5);	    
		lblNoOfWeeks.setLabelFor(dfNoOfWeeks);
	    
		lblQuantitySelection  = new JABSFaddingLabel();
		lblQuantitySelection.setText(res.getString("Quantity_selection"));
		
		lblQuantity = new JLabel();
		lblQuantity.setText(res.getString("Show_Quantity"));
		btnGroupQuantity = new QuantityRBBtnGroup().createABSRBBtnGroup();
		
		lblQuantityVariation = new JLabel();
		lblQuantityVariation.setText(res.getString("Quantity_Variation"));
		btnGroupQuantityVariation = new QuantityVariationRBBtnGroup().createABSRBBtnGroup();
		
		lblMiscellaneousSelection  = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));
		
		cbDepartmentLevel = new JABSCheckBox();
		cbDepartmentLevel.setText(res.getString("Show_Department_level"));
	    
	    cbWearerLevel = new JABSCheckBox();
		cbWearerLevel.setText(res.getString("cbWearerLevel_Text"));
		
		cbSize = new JABSCheckBox();
		cbSize.setText(res.getString("Show_size"));
		
		cbGrandTotals = new JABSCheckBox();
		cbGrandTotals.setText(res.getString("Show_grand_totals"));		
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("Show_selections"));		
		
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("Preview_before_Print"));	
		
		mainPanel  = new ABSGridBagPanel();
       	mainPanel.addFilledComponent(lblMainSelection,1,1,9,1,GridBagConstraints.HORIZONTAL);
       	mainPanel.addComponent(lblFromCustomer,2,1);
       	mainPanel.addComponent(srfFromCustomer,2,2,3,1);
       	mainPanel.addComponent(lblToCustomer,2,5);
       	mainPanel.addComponent(srfToCustomer,2,6,3,1);
       	mainPanel.addComponent(cbAllCustomers,2,9,1,1);		
		mainPanel.addComponent(lblFromDepartment,3,1);
		mainPanel.addComponent(cmbFromDepartment,3,2,3,1);
		mainPanel.addComponent(lblToDepartment,3,5);
		mainPanel.addComponent(cmbToDepartment,3,6,3,1);
		mainPanel.addComponent(cbAllDepartments,3,9,1,1);
		mainPanel.addComponent(lblYear,4,1);
		mainPanel.addComponent(dfYear,4,2,1,1);
		mainPanel.addComponent(lblFromWeek,5,1);
		mainPanel.addComponent(dfMinWeek,5,2,1,1);
		mainPanel.addComponent(lblNoOfWeeks,5,3);
		mainPanel.addComponent(dfNoOfWeeks,5,4,1,1);
		mainPanel.addFilledComponent(lblQuantitySelection,6,1,9,1,GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblQuantity,7,1);
		mainPanel.addComponent(btnGroupQuantity.getRBButton(1),8,2,3,1);
		mainPanel.addComponent(btnGroupQuantity.getRBButton(2),8,6,3,1);
		mainPanel.addComponent(btnGroupQuantity.getRBButton(3),9,2,3,1);
		mainPanel.addComponent(btnGroupQuantity.getRBButton(4),9,6,3,1);

		mainPanel.addComponent(lblQuantityVariation,10,1);   
		mainPanel.addComponent(btnGroupQuantityVariation.getRBButton(1),11,2,3,1);
		mainPanel.addComponent(btnGroupQuantityVariation.getRBButton(2),11,6,3,1);
		mainPanel.addFilledComponent(lblMiscellaneousSelection,12,1,9,1,GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(cbDepartmentLevel,13,1,2,1);
		mainPanel.addComponent(cbSelections,13,6,2,1);
		mainPanel.addComponent(cbWearerLevel,14,1,2,1);
		mainPanel.addComponent(cbPreview,14,6,2,1);
		mainPanel.addComponent(cbSize,15,1,2,1);
		mainPanel.addComponent(cbGrandTotals,16,1,2,1);

		// Must come last, because it writes into the controls and the minCustomer/maxCustomer
		// fields that are set up above.
		fillDefaults();
		
	}
	/**
	 * Validates the form in a fixed order and stops at the first error, showing a message and
	 * returning false. It returns true once the report thread has started; the report itself runs
	 * on that thread and not on the caller's.
	 */
	public boolean actionOk(){
		long minCustomerNo=0;
		long maxCustomerNo=0;
		if (!cbAllCustomers.isSelected()){
			if (srfFromCustomer.getSelectedCustomer()==null) {
				JOptionPane.showMessageDialog(this,res.getString("Minimum_Customer"),
										                   res.getString("Error"), 
										                   JOptionPane.ERROR_MESSAGE);
				return false;
			}	
			minCustomerNo=srfFromCustomer.getSelectedCustomer().getNumber();
			if (srfToCustomer.getSelectedCustomer()==null) {
				JOptionPane.showMessageDialog(this,res.getString("Maximum_Customer"),
										                   res.getString("Error"), 
										                   JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo=srfToCustomer.getSelectedCustomer().getNumber();
			// A range that matches the default lowest and highest customer exactly is widened to
			// the bounds 0 and 999999999, the same bounds used when "All" is checked. This lets
			// the report cover customers beyond the loaded min and max.
			if (minCustomer!=null && maxCustomer!=null && minCustomerNo==minCustomer.getNumber() && maxCustomerNo==maxCustomer.getNumber()) {
				minCustomerNo=0;
				maxCustomerNo=999999999;
			}
		}else {
			minCustomerNo=0;
			maxCustomerNo=999999999;
		}
		long minDepartmentCode=0;
		long maxDepartmentCode=0;
		if (!cbAllDepartments.isSelected()) {
			if (cmbFromDepartment.getSelectedItem()==null) {
				JOptionPane.showMessageDialog(this,res.getString("Minimum_Department"),
                        res.getString("Error"), 
                        JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The department range is stored by department number, not by list position.
			minDepartmentCode=((Department)cmbFromDepartment.getSelectedItem()).getNumber();
			if (cmbToDepartment.getSelectedItem()==null) {
				JOptionPane.showMessageDialog(this,res.getString("Maximum_Department"),
                        res.getString("Error"), 
                        JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDepartmentCode=((Department)cmbToDepartment.getSelectedItem()).getNumber();			
		}else {
			minDepartmentCode=0;
			// 0 to 999999 stands for every department.
			maxDepartmentCode=999999;
		}
		if (dfYear.getIntValue()==0) {
			JOptionPane.showMessageDialog(this,res.getString("Year_should_be_filled"),
                    res.getString("Error"), 
                    JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (dfYear.getIntValue()<1980 || dfYear.getIntValue()>2099) {
			JOptionPane.showMessageDialog(this,res.getString("Year_should_be"),
                    res.getString("Error"), 
                    JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int minyear=dfYear.getIntValue();
		// Week validation below depends on this count, so it is computed for the start year before
		// the week checks.
		int weeksinyear=ABSUtil.getWeeksInYear(minyear);
		if (dfMinWeek.getIntValue()==0) {
			JOptionPane.showMessageDialog(this,res.getString("Starting_Week_should"),
                    res.getString("Error"), 
                    JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// For example, week 53 passes the spin field's limit but is rejected here when the start
		// year has 52 weeks; the message includes that count.
		if (dfMinWeek.getIntValue()<1||dfMinWeek.getIntValue()>weeksinyear) {
			JOptionPane.showMessageDialog(this,res.getString("Starting_Week_should1")+String.valueOf(weeksinyear)+" "+res.getString("KEY"),
                    res.getString("Error"), 
                    JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int minweek=dfMinWeek.getIntValue();
		if (dfNoOfWeeks.getIntValue()==0) {
			JOptionPane.showMessageDialog(this,res.getString("Number_of_Weeks"),
                    res.getString("Error"), 
                    JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (dfNoOfWeeks.getIntValue()>5 || dfNoOfWeeks.getIntValue()<1) {
			JOptionPane.showMessageDialog(this,res.getString("Number_of_Weeks1"),
                    res.getString("Error"), 
                    JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int noofweeks=dfNoOfWeeks.getIntValue();
		int maxweek;
		int maxyear;
		// the selected range may run into the following year
		if ((minweek+noofweeks-weeksinyear)>1){
			// Example: start week 51, 5 weeks, 52 weeks in the year gives 51+5-52 = 4, which is
			// greater than 1, so the period ends in week 3 of the next year (weeks 51, 52, 1, 2,
			// 3).
			maxweek=minweek+noofweeks-weeksinyear-1;
			maxyear=minyear+1;
		}else{
			maxyear=minyear;
			// Example: start week 48, 5 weeks, 52-week year gives 48+5-52 = 1, which is not
			// greater than 1, so the period ends in week 52 of the same year.
			maxweek=minweek+noofweeks-1;
		}
		
		int quantityType=btnGroupQuantity.getSelectedValue();		
		boolean showQuantity=btnGroupQuantityVariation.getSelectedValue()==1 ? true:false;
		boolean departmentLevel=cbDepartmentLevel.isSelected();
		boolean wearerLevel=cbWearerLevel.isSelected();
		boolean size=cbSize.isSelected();
		boolean grandTotals=cbGrandTotals.isSelected();
		boolean selections=cbSelections.isSelected();
		boolean preview=cbPreview.isSelected();
		
		Language language = null;
		// The user's language is used only if it is marked for translated descriptions; otherwise
		// the language of the current business unit's plant is used.
		if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
		     language = ABSSettings.getCurrentLanguage();
		}else{
			     language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();		     
		}
		try{
			// Reloads the language by ID to get its stored values; if that fails, the one already
			// in memory is kept and its code is used.
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
		} catch(Exception e){			
			// keep the language as it was
		}	  
		String languageCode=language.getCode();		
		try{
			// All inputs are copied into the thread at this point, so the report run never reads
			// the Swing controls. An exception here returns false, and no report is produced.
			MyThread thread = new MyThread(minyear,maxyear,minweek,maxweek,noofweeks,weeksinyear,minCustomerNo,maxCustomerNo,minDepartmentCode,maxDepartmentCode,departmentLevel,wearerLevel,size,grandTotals,selections,preview,languageCode,quantityType,showQuantity);
            thread.start();
		}catch(Exception e){
			ExceptionHandler.handle(e);
			return false;
		}
		return true;		
	}
	/**
	 * Called when either customer field changes and when customer selection is turned back on.
	 * Both branches select "All departments" and disable the department combos. They differ only
	 * in whether the user may uncheck "All departments", which is allowed only when both fields
	 * hold the same customer.
	 */
	public void  checkCustomerSelection(){
		// Does nothing while either customer field is empty, so the department controls keep their
		// previous state.
		if (srfFromCustomer.getSelectedCustomer()==null || srfToCustomer.getSelectedCustomer()==null)  return ;
		if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())){
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(true);
			setDepartmentSelectionEnabled(false);								
		}else{
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);								
		}
	}        
	 
	/**
	 * Worker that holds a copy of the validated selection and builds and outputs the report away
	 * from the dialog's thread.
	 */
	private class MyThread extends Thread{
		int minyear;
		int maxyear;
		int minweek;
		int maxweek;
		int noofweeks;
		int weeksinyear;
		long minCustomerNo;
		long maxCustomerNo;
		long minDepartmentCode;
		long maxDepartmentCode;
		boolean departmentLevel;
		boolean wearerLevel;
		boolean size;
		boolean grandTotals;
		boolean selections;
		boolean preview;
		String  languageCode;
		int		quantityType;	
		boolean showQuantity;
		
		MyThread(int minyear, int maxyear, int minweek, int maxweek,int noofweeks, int weeksinyear, long minCustomerNo,long maxCustomerNo,long minDepartmentCode, long maxDepartmentCode,boolean departmentLevel, boolean wearerLevel, boolean size, boolean grandTotals, boolean selections, boolean preview,String languageCode,int qunatityType,boolean showQuantity) throws RemoteException {
			// As a daemon thread, a running report does not keep the JVM alive on its own.
			setDaemon(true);
			this.minyear=minyear;
			this.maxyear=maxyear;
			this.minweek=minweek;
			this.maxweek=maxweek;
			this.noofweeks=noofweeks;
			this.weeksinyear=weeksinyear;
			this.minCustomerNo=minCustomerNo;
			this.maxCustomerNo=maxCustomerNo;
			this.minDepartmentCode=minDepartmentCode;
			this.maxDepartmentCode=maxDepartmentCode;
			this.departmentLevel=departmentLevel;
			this.wearerLevel=wearerLevel;
			this.size=size;
			this.grandTotals=grandTotals;
			this.selections=selections;
			this.preview=preview;
			this.languageCode=languageCode;
			this.showQuantity=showQuantity;
			this.quantityType=qunatityType;
		}
		public void run() {	       
			try {		
				// Stays true if reading the setting fails; in that case the error is shown in a
				// dialog and the report still runs.
				boolean checkInvoiceBu = true ;
				try {
					checkInvoiceBu = ProxyAppServer.getInstance().getBooleanSettingValue("CHECKINVOICEBUSINESSUNIT");   
				} catch(Exception ex) {
					ExceptionHandler.handleWithDialog(ex,res.getString("msgSystem_setting")+ "CHECKINVOICEBUSINESSUNIT"+res.getString("msgdoes_not_exists_") );
				}
				ReportEngineNew ren=new ReportEngineNew(reportName);
				// All parameters are passed as strings: numbers in decimal and flags as "true" or
				// "false". The plant name, business unit ID and language code are read at run
				// time, apart from the language code, which was fixed in actionOk.
				ren.setParameter("{?PARAM_MIN_CUSTOMER}",String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}",String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}",String.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}",String.valueOf(maxDepartmentCode));
				ren.setParameter("{?PARAM_MIN_YEAR}",String.valueOf(minyear));
				ren.setParameter("{?PARAM_MAX_YEAR}",String.valueOf(maxyear));
				ren.setParameter("{?PARAM_MIN_WEEK}",String.valueOf(minweek));
				ren.setParameter("{?PARAM_MAX_WEEK}",String.valueOf(maxweek));
				ren.setParameter("{?PARAM_NUMBER_OF_WEEKS}",String.valueOf(noofweeks));
				ren.setParameter("{?PARAM_WEEKS_IN_YEAR}",String.valueOf(weeksinyear));				
				ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}",String.valueOf(departmentLevel));
				ren.setParameter("{?PARAM_SHOW_WEARERS}",String.valueOf(wearerLevel));
				ren.setParameter("{?PARAM_SHOW_SIZE_LEVEL}",String.valueOf(size));
				ren.setParameter("{?PARAM_SHOW_GRANT_TOTAL}",String.valueOf(grandTotals));
				ren.setParameter("{?PARAM_QUANTITY_OR_VARIATION}",String.valueOf(showQuantity));
				ren.setParameter("{?PARAM_TYPE_OF_QUANTITY}",String.valueOf(quantityType));				
				ren.setParameter("{?PARAM_PLANT}",ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_SHOW_SELECTION}",String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));		
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}",String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				ren.setParameter("{?PARAM_CHECK_INVOICEBU}",String.valueOf(checkInvoiceBu));				

				// Prints directly when preview is off and opens a preview otherwise; any failure
				// in building or printing is passed to ExceptionHandler.
				if (!preview){
					PrintingEngineManager.getInstance().print(ren);					
				}else {
					PrintingEngineManager.getInstance().printPreview(ren);					
				}				
			} catch (Exception e) {
				ExceptionHandler.handle(e);   
			}                       
		}
	}
}
