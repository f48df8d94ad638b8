/*
 * Builds a dialog that collects the selections for a period report of recorded weights and then
 * runs that report. initializeMainPanel creates the widgets, wires their listeners and lays them
 * out on a grid, then calls fillDefaults to seed them. The customer, department,
 * distribution-point and weighing-category ranges cascade: a narrower range can only be chosen
 * when the broader one above it covers a single item, so changing a higher level resets the levels
 * below it. actionOk validates the inputs and turns them into numeric and text bounds, using wide
 * sentinel values for "all". It also derives the end week and year, then hands everything to a
 * daemon thread that sets the report parameters, registers a server-side run ID, and prints or
 * previews the report.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.product.WeighingCategory;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.forms.product.WeighingCategoryComboBox;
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
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Report selection dialog. The base class supplies mainPanel, linkFromToField and the OK handling
 * that calls actionOk. This class owns only the selection widgets and the rules that keep them
 * consistent with each other.
 */
public class ReportPeriodRecordedWeightsForm extends ABSReportFormSelectionDialog 
{
	/**
	 * Resource bundle for every label and message. It is assigned only in initializeMainPanel, so
	 * anything that reads it, including the two radio-group models and setTitle in the
	 * constructor, depends on that method having run first.
	 */
	ABSResourceBundle res;
	
	JABSFaddingLabel lblWeekSelection;
	JABSFaddingLabel lblWeightSelection;
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblWeighingCategorySelection;
	JABSFaddingLabel lblShowLevelsSelection;
	JABSFaddingLabel lblMiscellaneousSelection;

	private JLabel lblYear;
	private JABSSpinField dfYear;
	private JLabel lblWeek;
	private JABSSpinField dfMinWeek;
	private JLabel lblToWeek;
	private JABSSpinField dfNoOfWeeks;
	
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
	
	private JLabel lblFromWeighingCategory;
	private JLabel lblToWeighingCategory;
	private WeighingCategoryComboBox cmbFromWeighingCategory;
	private WeighingCategoryComboBox cmbToWeighingCategory;
	private JABSCheckBox cbAllWeighingCategories;
	
	private JABSCheckBox cbCustomerLevel;
	private JABSCheckBox cbDepartmentLevel;
	private JABSCheckBox cbDistributionLevel;
	private JABSCheckBox cbSelections;
	private ABSRBBtnGroup btnGroupSoilClean;
	
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbPagePerCustomer;
	
	private JABSCheckBox cbCustomerLanguage;
	private LanguageComboBox cmbLanguage;
	
	
	
		
	/**
	 * Radio model for the customer business-unit filter. Option value 1 becomes customerBuFilter
	 * true in actionOk and value 2 becomes false. The constructor reads the outer res, so it can
	 * only be built after res is loaded.
	 */
	private class CustomerBuRBBtnGroup extends ABSRBBtnGroupModel{
		CustomerBuRBBtnGroup(){
			optionValues = new int[2];
			optionText = new String[2];
			
			optionValues[0] = 1;
			optionText[0] = res.getString("rbCustomerCurBu");
			
			optionValues[1] = 2;
			optionText[1] = res.getString("rbCustomerAllBu");					
		}
	}
	
	/**
	 * Lowest and highest customers found when defaults were filled.
	 * setCustomerSelectionEnabled(true) restores these two values when the "all customers" box is
	 * cleared again.
	 */
	Customer minCustomer;
	Customer maxCustomer;

	
	public ReportPeriodRecordedWeightsForm(Frame f) throws Exception {
		super(f);
		// res is set only by initializeMainPanel, so this line relies on super(f) having already
		// built the main panel.
		setTitle(
		res.getString("titlePeriod_Report_Weights"));
	}
	
	/**
	 * Puts every control into its starting state. All ranges except customers are set to "all",
	 * and the lower-level checkboxes are locked because no single customer or department is chosen
	 * yet. Called once, at the end of initializeMainPanel, after every widget it touches exists.
	 */
	private void fillDefaults() {

		// week and year			
		Date d2 = new Date(Calendar.getInstance().getTime().getTime());
		// Moves today back by four weeks (the -4 argument), so the default five-week window starts
		// there. The year comes from getYearNumberOfWeek rather than the calendar year, so the
		// year stays consistent with the week number when that week crosses a year boundary.
		d2 = ABSUtil.getDatePlusWeeks(d2, -4);
		dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
		dfMinWeek.setIntValue(ABSUtil.getWeekNumber(d2));
		btnCustomerBu.setSelectedValue(1);
		
		// number of weeks
		dfNoOfWeeks.setIntValue(5);	
		
		// customers
		try {
			// Asks the search fields for the extreme customers (true for the minimum, false for
			// the maximum), so the default customer range spans every customer the field can find.
			// A failure is reported, and both bounds stay as they were, possibly null.
			minCustomer = (Customer) srfFromCustomer.getMinMaxValue(true);
			maxCustomer = (Customer) srfToCustomer.getMinMaxValue(false);			
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		cbAllCustomers.setSelected(false);
		cbAllDepartments.setSelected(true);
		// The departments box can only be cleared when the default range is one single customer.
		// With a null bound, or with two different customers, departments stay locked to "all".
		cbAllDepartments.setEnabled(minCustomer!=null && maxCustomer != null && minCustomer.equals(maxCustomer));
		setDepartmentSelectionEnabled(false);
		cbAllDistributionPoints.setSelected(true);
		cbAllDistributionPoints.setEnabled(false);
		setDistributionPointSelectionEnabled(false);	
		// Fills both weighing-category lists from the general link table rather than from a
		// specific customer. checkCustomerSelection switches them to a customer's own categories
		// once one customer is selected.
		cmbFromWeighingCategory.loadDataFromLinkTable();
		cmbToWeighingCategory.loadDataFromLinkTable();
		cbAllWeighingCategories.setSelected(true);
		setWeighingCategorySelectionEnabled(false);	
		cbSelections.setSelected(true);		
		
		
		// weights 1=soil, 2=without soil
		btnGroupSoilClean.setSelectedValue(1);
		
		//preview in configuration
        FormPrintConfiguration fpc= PrintingEngineManager.getInstance().hasPrintConfiguration("ReportPeriodRecordedWeights", "PeriodReportWeights.rpt", ABSSettings.getWorkstationSettings());
        // Uses the preview flag stored in the workstation's print configuration for this form and
        // report file. If no configuration exists, preview is on by default. The file name here
        // must match reportName, which the worker thread prints.
        cbPreview.setSelected(fpc!=null ?fpc.isPreview() : true);
        cbPagePerCustomer.setSelected(false);
        
        // customer language
        cbCustomerLanguage.setSelected(false);       
        // With the language box not required and emptied, actionOk ignores it until
        // cbCustomerLanguage is checked.
        cmbLanguage.setNotNull(false);
        cmbLanguage.setSelectedItem(null);
        cmbLanguage.setEnabled(false);        
	}
	

	/**
	 * Switches the weighing-category range on or off. Disabling clears both combos. Enabling
	 * selects the first entry as the lower bound and the last entry as the upper bound, so the
	 * newly enabled range initially covers the whole list. For example, with 4 categories the
	 * indexes used are 0 and 3.
	 */
	private void setWeighingCategorySelectionEnabled(boolean enabled)
	{
		if (! enabled)
		{
			cmbFromWeighingCategory.clearField();
			cmbToWeighingCategory.clearField();
		}
		
		cmbFromWeighingCategory.setEnabled(enabled);
		cmbToWeighingCategory.setEnabled(enabled);
		
		if (enabled)
		{
			cmbFromWeighingCategory.setSelectedIndex(0);
			cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().getSize()-1);
		}
		
	}
	
	/**
	 * Switches the distribution-point range on or off. Disabling empties both selections, which
	 * makes actionOk fall back to 0 and 999999999 if the "all" box is ever unchecked while they
	 * are empty. Enabling only reloads the combos when both customers and both departments are
	 * selected. Otherwise they stay enabled but unchanged.
	 */
	private void setDistributionPointSelectionEnabled(boolean enabled)
	{
		cmbFromDistributionPoint.setEnabled(enabled);
		cmbToDistributionPoint.setEnabled(enabled);
		
		if ( ! enabled)
		{
			cmbFromDistributionPoint.setSelectedItem(null);
			cmbToDistributionPoint.setSelectedItem(null);			
		}
				
		if (enabled)
		{
			if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) return;
			if (cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null) return;
			
			// Loads the points for one customer number and department number, then selects the
			// first and last entries so the initial range spans them all.
			cmbFromDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(),((Department)cmbFromDepartment.getSelectedItem() ).getNumber());
			cmbFromDistributionPoint.setSelectedIndex(0);
			cmbToDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(),((Department)cmbFromDepartment.getSelectedItem()).getNumber());
			cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize()-1);
		}
	}
	
	/**
	 * Reacts to the "all customers" checkbox. Clearing the customer range forces departments and
	 * distribution points back to "all" and locked, because those levels only make sense for one
	 * customer. It also reloads the weighing categories from the link table. Re-enabling restores
	 * the default bounds and lets checkCustomerSelection decide which lower levels may open.
	 */
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		if ( ! enabled)
		{
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
			
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);
			
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);	
			
			cmbFromWeighingCategory.loadDataFromLinkTable();
			cmbToWeighingCategory.loadDataFromLinkTable();
			// Only re-selects the first and last category when the category range itself is
			// active. While "all categories" is checked, the combos stay as the reload left them.
			if (cmbFromWeighingCategory.isEnabled())
			{
				cmbFromWeighingCategory.setSelectedIndex(0);
				cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().getSize()-1);
			}
		}
		
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);

		if (enabled)
		{
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			checkCustomerSelection();			
		}
	}
	
	
	/**
	 * Switches the department range on or off. Selections are emptied before the combos are
	 * disabled, so a disabled combo never shows a stale department. On enable, both lists are
	 * reloaded for the lower customer's ID and set to first and last. checkDepartmentSelection
	 * then decides whether the distribution-point box may be unlocked.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled)
	{
		if ( ! enabled)
		{
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
		}
		
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		
		if (enabled)
		{
			// Without both customers selected the combos are enabled but not reloaded, so they
			// keep whatever list they had.
			if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) return;
			
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
			checkDepartmentSelection();			
		}
	}
	
	

	/**
	 * Creates and wires every control, then places them on mainPanel, with the time and customer
	 * filters on the left and the weight type and miscellaneous options on the right. fillDefaults
	 * runs last because it reads and changes the controls built here.
	 */
	@Override
	public void initializeMainPanel() throws Exception
	{
		res = ABSResourceBundle.getBundle("ReportPeriodRecordedWeights_Res");
		// While this stays true, the business-unit radio row is not laid out, and btnCustomerBu
		// keeps the value 1 that fillDefaults selects.
		boolean onlyOneBU=true;
		
		// week selection
		lblWeekSelection = new JABSFaddingLabel();		
		lblWeekSelection.setText(res.getString("lblWeekSelection_Text"));		
		
		lblYear = new JLabel();
		lblYear.setText(res.getString("lblYear_Text"));
		dfYear = new JABSSpinField();
		// Accepts years from 1980 to 2099 and weeks from 1 to 53. Week 53 is allowed because
		// ABSUtil.getWeeksInYear can report a 53-week year.
		dfYear.setMinMaxValues(1980, 2099);
		lblYear.setLabelFor(dfYear);
		
		lblWeek = new JLabel();
		lblWeek.setText(res.getString("lblWeek_Text"));
		dfMinWeek = new JABSSpinField();
		dfMinWeek.setMinMaxValues(1, 53);
		lblWeek.setLabelFor(dfMinWeek);
		
		lblToWeek = new JLabel();
		lblToWeek.setText(res.getString("lblToWeek_Text"));		
		dfNoOfWeeks = new JABSSpinField();
		// The report takes one to five consecutive weeks. actionOk derives the end week and year
		// from this count.
		dfNoOfWeeks.setMinMaxValues(1,5);
		lblToWeek.setLabelFor(dfNoOfWeeks);
		
		

		// Customer selection
		lblCustomerSelection = new JABSFaddingLabel();		
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));			
		srfFromCustomer = new JABSCustomerSearchField();
		// Both customer fields can also find customers that no longer exist or are inactive,
		// limited to the processed or default business unit. This lets the report cover historical
		// weights.
		srfFromCustomer.setSearchForNotExisting(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Any change to either customer bound re-evaluates whether departments, distribution
		// points and customer-specific weighing categories can be narrowed.
		srfFromCustomer.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();

			}});

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblToCustomer_Text"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setSearchForNotExisting(true);
		srfToCustomer.setFilterForActive(false);
		srfToCustomer.setFilterForProcessedOrDefaultBU(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();

			}});

        linkFromToField(srfFromCustomer, srfToCustomer);
		
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));
		// Checking "all customers" disables the customer range, and unchecking it re-enables the
		// range. The cascade happens inside setCustomerSelectionEnabled.
		cbAllCustomers.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}});
		
		btnCustomerBu = new CustomerBuRBBtnGroup ().createABSRBBtnGroup();
		
		// Department selection
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// A changed department bound decides, through checkDepartmentSelection, whether the
		// distribution-point range may be narrowed.
		cmbFromDepartment.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				checkDepartmentSelection();
			}});
		
		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("lblToCustomer_Text")) ;
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				checkDepartmentSelection();

			}});

        linkFromToField(cmbFromDepartment, cmbToDepartment);
		
		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("lblAll"));
		cbAllDepartments.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());

			}});
		
		// Distribution point selection
		lblFromDistributionPoint = new JLabel();
		lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
		// The distribution-point combos have no listeners of their own. Their contents are loaded
		// only by setDistributionPointSelectionEnabled.
		cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToDistributionPoint = new JLabel();
		lblToDistributionPoint.setText(res.getString("lblToCustomer_Text")) ;
		cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
				
		linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);
		
		cbAllDistributionPoints = new JABSCheckBox();
		cbAllDistributionPoints.setText(res.getString("lblAll"));
		cbAllDistributionPoints.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());
			}});
		
		
		//miscellaneous selection
		lblMiscellaneousSelection = new JABSFaddingLabel();		
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		
		// weighingCategory selection
		lblFromWeighingCategory = new JLabel();
		lblFromWeighingCategory.setText(res.getString("lblFromWeighingCategory_Text"));
		cmbFromWeighingCategory = WeighingCategoryComboBox.createComboBox();
		cmbFromWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToWeighingCategory = new JLabel();
		lblToWeighingCategory.setText(res.getString("lblToCustomer_Text")) ;
		cmbToWeighingCategory = WeighingCategoryComboBox.createComboBox();
		cmbToWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
				
		linkFromToField(cmbFromWeighingCategory, cmbToWeighingCategory);
		
		cbAllWeighingCategories = new JABSCheckBox();
		cbAllWeighingCategories.setText(res.getString("lblAll"));
		cbAllWeighingCategories.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setWeighingCategorySelectionEnabled(!cbAllWeighingCategories.isSelected());
			}});
		
		
		// The three level checkboxes form a hierarchy: customer, then department, then
		// distribution point. Clearing the customer level also clears the two deeper levels, so a
		// deeper level is never shown without its parent.
		cbCustomerLevel = new JABSCheckBox();
		cbCustomerLevel.setText(res.getString("cbCustomerLevel_Text"));
		cbCustomerLevel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if(! cbCustomerLevel.isSelected())
					{
					cbDepartmentLevel.setSelected(false);
					cbDistributionLevel.setSelected(false);
					}
			}});
		
		
		cbDepartmentLevel = new JABSCheckBox();
		cbDepartmentLevel.setText(res.getString("cbDepartmentLevel_Text"));
		// Selecting the department level also turns on the customer level. Clearing it also clears
		// the distribution level, which keeps the same parent-child rule.
		cbDepartmentLevel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if(cbDepartmentLevel.isSelected())
				{
					cbCustomerLevel.setSelected(true);
				}
				else
				{
					cbDistributionLevel.setSelected(false);
				}
			}});
		
		cbDistributionLevel = new JABSCheckBox();
		cbDistributionLevel.setText(res.getString("cbDistributionLevel_Text"));
		// Selecting the distribution level turns on both parent levels. Clearing it changes
		// nothing else, because the parents remain valid without it.
		cbDistributionLevel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if(cbDistributionLevel.isSelected())
				{
					cbDepartmentLevel.setSelected(true);
					cbCustomerLevel.setSelected(true);
				}
			}});
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));	
	
		//soil or clean weights
		btnGroupSoilClean = new SoilCleanRBBtnGroup().createABSRBBtnGroup();
		
		//main label
		lblWeightSelection = new JABSFaddingLabel();		
		lblWeightSelection.setText(res.getString("lblWeightSelection_Text"));
		
		//main label
		lblWeighingCategorySelection = new JABSFaddingLabel();		
		lblWeighingCategorySelection.setText(res.getString("lblWeighingCategorySelection_Text"));
		
		//main label
		lblShowLevelsSelection = new JABSFaddingLabel();		
		lblShowLevelsSelection.setText(res.getString("lblShowLevelsSelection_Text"));
		
		// preview
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		
		// page per customer
		cbPagePerCustomer = new JABSCheckBox();
		cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));
		
		// customer language
		cbCustomerLanguage = new JABSCheckBox();
		cbCustomerLanguage.setText(res.getString("cbCustomerLanguage_Text"));
		// Checking this makes a language mandatory, loads all languages, and preselects one. That
		// is the user's current language when it translates descriptions, and otherwise the
		// plant's language, which is the same rule actionOk applies when the box is unchecked.
		cbCustomerLanguage.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if(cbCustomerLanguage.isSelected())
				{
					cmbLanguage.setEnabled(true);
					cmbLanguage.setNotNull(true);
					cmbLanguage.refresh(new SelectionCriteria());
					if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
						cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
					}else{
						cmbLanguage.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
					}
				}
				else
				{
					cmbLanguage.setNotNull(false);
					cmbLanguage.setSelectedItem(null);
					cmbLanguage.setEnabled(false);
				}

			}});
		
		// The language combo is created after the listener above is registered, which works
		// because the listener reads the field only when it fires.
		cmbLanguage = LanguageComboBox.createComboBox();
		cmbLanguage.setNotNull(false);
		cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
						
		mainPanel = new ABSGridBagPanel();	
		
		//rowcounter
		int i = 1;
		
		// The left section header spans columns 1 to 5 and the right header spans columns 6 to 9,
		// matching the two halves used by the rows that follow.
		mainPanel.addFilledComponent(lblWeekSelection, i, 1, 5, 1, 2);
		mainPanel.addFilledComponent(lblWeightSelection, i, 6, 4, 1, 2);
		
		i++;		
		mainPanel.addComponent(lblYear, i, 1);
		mainPanel.addComponent(dfYear, i, 2, 1, 1);
		mainPanel.addComponent(btnGroupSoilClean.getRBButton(1), i, 6);
		
		i++;		
		mainPanel.addComponent(lblWeek, i, 1);
		mainPanel.addComponent(dfMinWeek, i, 2, 1, 1);
		mainPanel.addComponent(lblToWeek, i, 3, 1, 1);
		mainPanel.addComponent(dfNoOfWeeks, i, 4, 1, 1);
		mainPanel.addComponent(btnGroupSoilClean.getRBButton(2), i, 6);
		
		i++;				
		mainPanel.addFilledComponent(lblCustomerSelection, i, 1, 9, 1, 2);
		
		if (!onlyOneBU)
		{
			i++;			
			mainPanel.addComponent(btnCustomerBu.getRBButton(1), i, 2, 3, 1);
			mainPanel.addComponent(btnCustomerBu.getRBButton(2), i, 6, 3, 1);			
		}
		
		i++;		
		mainPanel.addComponent(lblFromCustomer, i, 1);
		mainPanel.addComponent(srfFromCustomer, i, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, i, 5);
		mainPanel.addComponent(srfToCustomer, i, 6, 3, 1);
		// The "all" checkboxes sit in column 9 of each range row, after the lower-bound field
		// (columns 2 to 4) and the upper-bound field (columns 6 to 8).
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
		mainPanel.addFilledComponent(lblWeighingCategorySelection, i, 1, 8, 1, 2);
			
		i++;
		mainPanel.addComponent(lblFromWeighingCategory, i, 1);
		mainPanel.addComponent(cmbFromWeighingCategory, i, 2, 3, 1);
		mainPanel.addComponent(lblToWeighingCategory, i, 5);
		mainPanel.addComponent(cmbToWeighingCategory, i, 6, 3, 1);
		mainPanel.addComponent(cbAllWeighingCategories, i, 9, 1, 1);
		
		i++;
		mainPanel.addFilledComponent(lblShowLevelsSelection, i, 1, 5, 1, 2);
		mainPanel.addFilledComponent(lblMiscellaneousSelection, i, 6, 4, 1, 2);
		
		i++;		
		mainPanel.addComponent(cbCustomerLevel, i, 1, 4, 1);
		mainPanel.addComponent(cbSelections, i, 6, 2, 1);
		
		i++;		
		mainPanel.addComponent(cbDepartmentLevel, i, 1, 2, 1);
		mainPanel.addComponent(cbPreview, i, 6, 2, 1);
		
		i++;		
		mainPanel.addComponent(cbDistributionLevel, i, 1, 2, 1);
		mainPanel.addComponent(cbPagePerCustomer, i, 6, 2, 1);
		
		i++;
		mainPanel.addComponent(cbCustomerLanguage, i, 6, 2, 1);
		
		i++;
		mainPanel.addComponent(cmbLanguage, i, 6, 2, 1);
		
		// Must run after every control above exists, since fillDefaults touches almost all of
		// them.
		fillDefaults();
		
	}
   
   /**
    * Radio model for the weight type, with values 1 and 2 as read in actionOk. Like the
    * business-unit model, it reads res and must be constructed after the bundle is loaded.
    */
   private class SoilCleanRBBtnGroup extends ABSRBBtnGroupModel{
	  SoilCleanRBBtnGroup(){
		  optionValues=new int[2];
		  optionText=new String[2];
		  
		  optionValues[0]= 1;
		  optionText[0]  = res.getString("Soil_Weights");
		  
		  optionValues[1]= 2;
		  optionText[1]  = res.getString("Clean_Weights");	
	  }
   }
   
	/**
	 * Report file run by the worker thread. fillDefaults looks up the print configuration under
	 * the same file name.
	 */
	private static final String reportName = "PeriodReportWeights.rpt"; 
	/**
	 * Runs the report away from the Swing event thread. All selections are copied into fields when
	 * the thread is built, so later changes in the dialog cannot affect a run already started.
	 */
	private class MyThread extends Thread {
		int minyear; 
		int maxyear;
		int minweek;
		int maxweek;
		int noofweeks;
		int weeksinyear;
		long minCustomerNo;
		long maxCustomerNo;
		boolean customerBuFilter;
		long minDepartmentCode;
		long maxDepartmentCode;
		long minDistributionPointNo;
		long maxDistributionPointNo;
		String minWeighingCategory;
		String maxWeighingCategory;
		boolean customerLevel;
		boolean departmentLevel;
		boolean distributionLevel;
		boolean selections;
		boolean soil;
		boolean preview;
		boolean PagePerCustomer;
		boolean useCustomerLanguage;
		String languageCode;
		
		MyThread(int minyear, 
				int maxyear,
				int minweek,
				int maxweek,
				int noofweeks,
				int weeksinyear,
				long minCustomerNo,
				long maxCustomerNo,
				boolean customerBuFilter,
				long minDepartmentCode,
				long maxDepartmentCode,
				long minDistributionPointNo,
				long maxDistributionPointNo,
				String minWeighingCategory,
				String maxWeighingCategory,
				boolean customerLevel,
				boolean departmentLevel,
				boolean distributionLevel,
				boolean selections,
				boolean soil,
				boolean preview,
				boolean PagePerCustomer,
				boolean useCustomerLanguage,
				String languageCode) throws RemoteException {
										
			// Set in the constructor, before start() can be called, because a thread's daemon flag
			// cannot be changed once it is running. As a daemon, a pending report does not keep
			// the JVM alive on exit.
			this.setDaemon(true);
			
			this.minyear = minyear;		
			this.maxyear = maxyear;		
			this.minweek = minweek;		
			this.maxweek = maxweek;		
			this.noofweeks = noofweeks;		
			this.weeksinyear = weeksinyear;	
			this.minCustomerNo = minCustomerNo;	
			this.maxCustomerNo = maxCustomerNo;	
			this.customerBuFilter = customerBuFilter;
			this.minDepartmentCode = minDepartmentCode;	
			this.maxDepartmentCode = maxDepartmentCode;
			this.minDistributionPointNo = minDistributionPointNo;	
			this.maxDistributionPointNo = maxDistributionPointNo;
			this.minWeighingCategory = minWeighingCategory;
			this.maxWeighingCategory = maxWeighingCategory;
			this.customerLevel = customerLevel;				
			this.departmentLevel = departmentLevel;				
			this.distributionLevel = distributionLevel;				
			this.selections = selections;				
			this.PagePerCustomer = PagePerCustomer;				
			this.soil = soil;
			this.preview = preview;
			this.useCustomerLanguage = useCustomerLanguage;
			this.languageCode = languageCode;
		}			

		/**
		 * Fills every report parameter as a string and obtains a run ID from the application
		 * server. It then either prints directly or opens a preview, depending on the preview
		 * flag. Any failure is passed to ExceptionHandler, so the dialog that started the thread
		 * never sees it.
		 */
		public void run() {
			try {		
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
				
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
			
				ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}", String.valueOf(minDistributionPointNo));
				ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}", String.valueOf(maxDistributionPointNo));
				
				ren.setParameter("{?PARAM_MIN_WEIGHINGCATEGORY}", minWeighingCategory);
				ren.setParameter("{?PARAM_MAX_WEIGHINGCATEGORY}", maxWeighingCategory);
				
				ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
				ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));			
				ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));
				ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
				ren.setParameter("{?PARAM_NUMBER_OF_WEEKS}", String.valueOf(noofweeks));
				ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(weeksinyear));
				// The plant name and business-unit ID are read when the thread runs, not when OK
				// was pressed.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				
				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
				ren.setParameter("{?PARAM_SHOW_CUSTOMERS}", String.valueOf(customerLevel));
				ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(departmentLevel));
				ren.setParameter("{?PARAM_SHOW_DISTRIBUTIONPOINTS}", String.valueOf(distributionLevel));
				ren.setParameter("{?PARAM_SOIL}", String.valueOf(soil));
				ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}", String.valueOf(PagePerCustomer));
				ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(useCustomerLanguage));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				ren.setParameter("{?PARAM_CUSTOMER_BU_FILTER}", String.valueOf(customerBuFilter));
				
				// The business unit ID is stored on the server as a report parameter row, and the
				// run ID returned is passed to the report. If that call fails, the error is
				// handled and the report is not run.
				ReportParam rp = new ReportParam(0);
				rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
				ArrayList parameters = new ArrayList();
				parameters.add(rp);
				
				// Stays -1 only until the server call succeeds. On failure the method returns
				// before the parameter is set, so no report is run with -1.
				long reportRunID = -1;
				try {
					reportRunID =ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
					return;
				} 
				
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				
				// Preview takes priority only when the flag is set. Otherwise the report goes
				// straight to the printer chosen by PrintingEngineManager.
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
	
	@Override
	public boolean actionOk() {
		
		int minyear, minweek, maxyear, maxweek,noofweeks, weeksinyear;
		
		// check from date
		minyear = dfYear.getIntValue();
		// A value of 0 is treated as "not filled in" for the year, the start week and the week
		// count.
		if (minyear == 0) {
			JOptionPane.showMessageDialog(this, 
					res.getString("msgYear_should_be_filled"), 
					res.getString("msgError"), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		minweek = dfMinWeek.getIntValue();
		if (minweek == 0) {
			JOptionPane.showMessageDialog(this, 
					res.getString("msgMinimum_Week_should"), 
					res.getString("msgError"), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		noofweeks = dfNoOfWeeks.getIntValue();
		if (noofweeks == 0) {
			JOptionPane.showMessageDialog(this, 
					res.getString("msgNumber_Of_Weeks"), 
					res.getString("msgError"), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
	   // Works out where the week window ends. If it runs past the last week of the year, it wraps
	   // into the next year. For example, with 52 weeks, start week 50 and 5 weeks: 50+5-52 = 3 >
	   // 1, so the end is week 2 of the next year, covering 50, 51, 52, 1 and 2. With start week
	   // 48: 48+5-52 = 1 is not > 1, so the end is week 52 of the same year.
	   weeksinyear = ABSUtil.getWeeksInYear(minyear);
	   if (minweek+noofweeks-weeksinyear > 1)
	   {
		   maxweek = minweek+noofweeks-weeksinyear-1;
		   maxyear = minyear + 1; 
	   }
	   else
	   {
		   maxyear = minyear;
		   maxweek =  minweek+noofweeks-1;
	   }
	   
	   
	   long minCustomerNo, maxCustomerNo;
	   // With a customer range active, both bounds are required. With "all", 0 and 999999999999
	   // are used as the widest bounds.
	   if (! cbAllCustomers.isSelected())
	   {   
		   if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, 
						res.getString("msgMinimum_customer"), 
						res.getString("msgError"), 
						JOptionPane.ERROR_MESSAGE);
				return false;
		   }
		   minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
		   
		   if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, 
						res.getString("msgMaximum_customer"), 
						res.getString("msgError"), 
						JOptionPane.ERROR_MESSAGE);
				return false;
		   }
		   maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
	   }		   
	   else
	   {	 
		   minCustomerNo = 0;
		   maxCustomerNo = 999999999999L;
	   }      
	   // True when option 1 of the business-unit group is selected, which is the default from
	   // fillDefaults.
	   boolean customerBuFilter = (btnCustomerBu.getSelectedValue()==1? true: false);
	   
	   long minDepartmentCode;
	   long maxDepartmentCode;
	   // Department bounds fall back to 0 and 999999 when a combo is empty or "all" is checked, so
	   // a missing bound widens the range instead of failing.
	   if (!cbAllDepartments.isSelected() )
	   {
		   if (cmbFromDepartment.getSelectedItem() != null)
			{
				minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
			}
			else
			{
				minDepartmentCode = 0;
			}
		   if (cmbToDepartment.getSelectedItem() != null)
		   {
			   maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
		   }
		   else
		   {
			   maxDepartmentCode = 999999;
		   }
	   }			
	   else
	   {
		   minDepartmentCode = 0;
		   maxDepartmentCode = 999999;
	   }		
	   
	   long minDistributionPointNo;
	   long maxDistributionPointNo;
	   // Same fallback rule for distribution points, using 0 and 999999999 as the widest bounds.
	   if (!cbAllDistributionPoints.isSelected() )
	   {
		   if (cmbFromDistributionPoint.getSelectedItem() != null)
		   {
			   minDistributionPointNo = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
		   }
	       else
	       {
	    	   minDistributionPointNo = 0;	       
	       }
		   if (cmbToDistributionPoint.getSelectedItem() != null)
		   {
			   maxDistributionPointNo = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();			   
		   }
		   else
		   {
			   maxDistributionPointNo = 999999999;			   
		   }
	   }			
	   else
	   {
		   minDistributionPointNo = 0;
		   maxDistributionPointNo = 999999999;
	   }
	   
	   //weigheingCategory
	   String minWeighingCategory;
	   String maxWeighingCategory;
	   // Weighing categories are compared as codes. A single space serves as the lowest bound and
	   // "ZZZZZZ" as the highest when a bound is empty or "all" is checked.
	   if (!cbAllWeighingCategories.isSelected() )
	   {
		   if (cmbFromWeighingCategory.getSelectedItem() != null)
			{
				minWeighingCategory = ((WeighingCategory)cmbFromWeighingCategory.getSelectedItem()).getCode();
			}
			else
			{
				minWeighingCategory = " ";
			}
		   if (cmbToWeighingCategory.getSelectedItem() != null)
		   {
			   maxWeighingCategory = ((WeighingCategory)cmbToWeighingCategory.getSelectedItem()).getCode();
		   }
		   else
		   {
			   maxWeighingCategory = "ZZZZZZ";
		   }
	   }			
	   else
	   {
		   minWeighingCategory = " ";
		   maxWeighingCategory = "ZZZZZZ";
	   }		
	   
	   boolean customerLevel, departmentLevel,distributionLevel,selections,soil,preview,PagePerCustomer;
	   customerLevel = cbCustomerLevel.isSelected();
	   departmentLevel = cbDepartmentLevel.isSelected();
	   distributionLevel = cbDistributionLevel.isSelected();
	   selections = cbSelections.isSelected();
	   // True only for option 1 (weights including soil). Option 2 gives false.
	   soil = (btnGroupSoilClean.getSelectedValue()==1? true : false);
	   preview = cbPreview.isSelected();
	   PagePerCustomer = cbPagePerCustomer.isSelected();
	   boolean useCustomerLanguage = cbCustomerLanguage.isSelected();
	   String languageCode;
	   // When filtering on customer language, a chosen language is required. Otherwise the code
	   // comes from the current language if it translates descriptions, and from the plant's
	   // language if not.
	   if(cbCustomerLanguage.isSelected()){
		    if (cmbLanguage.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, 
						res.getString("msgLanguage"), 
						res.getString("msgError"), 
						JOptionPane.ERROR_MESSAGE);
				return false;
		   }
	   		languageCode = ((Language)cmbLanguage.getSelectedItem()).getCode();
	   }else{
		    Language language = null;
			if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
				language = ABSSettings.getCurrentLanguage(); 
			}else{
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			}
			try {
				// Reloads the language from the server by its ID before reading the code. If the
				// load throws, the object already in hand is kept and its code is used.
				language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
			} catch (Exception e) {
			}		
			languageCode=language.getCode();
	   }
	   
	   try {
		   // The thread copies every value now and does its work after actionOk has returned. Only
		   // an exception while creating or starting the thread makes this method return false.
		   new MyThread(minyear, maxyear,minweek, maxweek, noofweeks, weeksinyear,minCustomerNo, maxCustomerNo,
				   		customerBuFilter, minDepartmentCode	, maxDepartmentCode, minDistributionPointNo	, maxDistributionPointNo,			   	 			
				   		minWeighingCategory,maxWeighingCategory,customerLevel,departmentLevel,
				   		distributionLevel,selections,soil,preview,PagePerCustomer,useCustomerLanguage,languageCode).start();		   
		} 
	   catch (Exception e) 
	   { 
			ExceptionHandler.handle(e);
			return false;
	   }

		return true;	   
	}	
	
	/**
	 * Called when either customer bound changes and when the customer range is re-enabled. Nothing
	 * happens until both bounds are chosen. A single customer unlocks the department checkbox and
	 * loads that customer's weighing categories. A true range locks departments and uses the
	 * link-table categories. Both branches reset departments and distribution points to "all".
	 */
	public void checkCustomerSelection()
	{
		if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) return;
		
		if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()))
		{
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(true);
			setDepartmentSelectionEnabled(false);
			
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);	
			
			// Loads both category lists with the categories of the one selected customer,
			// identified by its ID.
			cmbFromWeighingCategory.refresh(srfToCustomer.getSelectedCustomer().getID());
			cmbToWeighingCategory.refresh(srfToCustomer.getSelectedCustomer().getID());
			if (cmbFromWeighingCategory.isEnabled())
			{
				cmbFromWeighingCategory.setSelectedIndex(0);
				cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().getSize()-1);
			}
		}
		else
		{
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);

			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
			
			cmbFromWeighingCategory.loadDataFromLinkTable();
			cmbToWeighingCategory.loadDataFromLinkTable();
			if (cmbFromWeighingCategory.isEnabled())
			{
				cmbFromWeighingCategory.setSelectedIndex(0);
				cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().getSize()-1);
			}
		}

	}
	
	/**
	 * Called when either department bound changes and after departments are reloaded. Only when
	 * both bounds are the same department does the distribution-point checkbox unlock. In every
	 * case the distribution points are reset to "all" and their range disabled, so the user must
	 * uncheck "all" deliberately.
	 */
	public void checkDepartmentSelection()
	{
		if (cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null) return;
			
		if (cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem()))
		{
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(true);
			setDistributionPointSelectionEnabled(false);
		}
		else
		{
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
		}

	}

}
