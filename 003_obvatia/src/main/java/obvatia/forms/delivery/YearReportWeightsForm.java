/*
 * Builds and runs a selection dialog for a yearly weights report covering a span of at most 13
 * four-week periods. initializeMainPanel loads the resource bundle, creates and wires every
 * control, lays them out row by row in a grid, and finally calls fillDefaults to preset the latest
 * 13 periods and the full customer range. Listeners cascade the customer, department and
 * distribution-point ranges: a level can only be narrowed when the level above it is a single
 * entry, and the weighing-category lists follow the chosen customer. actionOk validates the input,
 * turns every range into numeric or text bounds, and hands a copy of them to a background
 * MyThread. That thread sets the report parameters, registers a report run on the application
 * server, and then prints or previews the report.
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
 * Everything is read from res, which is assigned only in initializeMainPanel. The bundle must
 * therefore be loaded before the title is set, before either radio-button model is built, and
 * before any label text is read.
 */
public class YearReportWeightsForm extends ABSReportFormSelectionDialog {

	// Resourcebundle
	ABSResourceBundle res;

	/**
	 * Section headings placed across the top of each block in the grid.
	 */
	JABSFaddingLabel lblPeriodSelection;
	JABSFaddingLabel lblWeightSelection;
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblWeighingCategorySelection;
	JABSFaddingLabel lblShowLevelsSelection;
	JABSFaddingLabel lblMiscellaneousSelection;

	private JLabel lblFromYear;
	private JABSSpinField dfMinYear;
	private JLabel lblToYear;
	private JABSSpinField dfMaxYear;
	private JLabel lblFromPeriod;
	private JABSSpinField dfMinPeriod;
	private JLabel lblToPeriod;
	private JABSSpinField dfMaxPeriod;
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
	 * Lowest and highest customer, loaded once in fillDefaults. They serve as the default customer
	 * bounds, and actionOk uses them to recognise that the full range was picked. Both stay null
	 * if loading them fails.
	 */
	Customer minCustomer;
	Customer maxCustomer;

	/**
	 * Report file opened by ReportEngineNew in MyThread.run. fillDefaults looks up the stored
	 * print configuration under the same file name, written there as a literal.
	 */
	private static final String reportName = "YearReportWeights.rpt";

	/**
	 * Sets the title from res. Because res is assigned only in initializeMainPanel, the bundle
	 * must already be loaded when super(f) returns.
	 */
	public YearReportWeightsForm( Frame f) throws Exception {
		super( f );

		setTitle(res.getString( "titleYear_Report_Weights" ));

	}

	/**
	 * Radio-button model with two options: value 1 (text rbCustomerCurBu) and value 2 (text
	 * rbCustomerAllBu). actionOk turns value 1 into customerBuFilter true. Its text comes from
	 * res, so the model can only be built after the bundle is loaded.
	 */
	private class CustomerBuRBBtnGroup extends ABSRBBtnGroupModel {
		CustomerBuRBBtnGroup() {
			optionValues = new int[ 2 ];
			optionText = new String[ 2 ];
			optionValues[ 0 ] = 1;
			optionText[ 0 ] = res.getString("rbCustomerCurBu");
			optionValues[ 1 ] = 2;
			optionText[ 1 ] = res.getString("rbCustomerAllBu");
		}
	}

	/**
	 * Presets the dialog to the last 13 complete periods ending before the previous week, the full
	 * customer range, and "all" for every lower level. It also presets the weight type, the
	 * preview flag and the language controls. It runs once, at the end of initializeMainPanel,
	 * when every control exists.
	 */
	private void fillDefaults(){
		Calendar cal = Calendar.getInstance();
		Date d2 = new Date(cal.getTime().getTime());
		// The reference date is one week before today; both the week number and its year are taken
		// from that date.
		d2 = ABSUtil.getDatePlusWeeks( d2, -1);
		// Integer division maps the week number to the last period of four weeks that is fully
		// covered. Week 27 gives 6, week 52 or 53 gives 13, and weeks 1 to 3 give 0.
		dfMaxPeriod.setIntValue(ABSUtil.getWeekNumber(d2)/4);
		int maxperiod = dfMaxPeriod.getIntValue();
		
		// Zero means no period of the reference year is complete yet, so the whole previous year,
		// periods 1 to 13, is preset.
		if ( maxperiod == 0 ){
			dfMaxPeriod.setIntValue(13);
			dfMinPeriod.setIntValue(1);

			dfMaxYear.setIntValue(ABSUtil.getYearNumberOfWeek( d2 ) - 1); 
			dfMinYear.setIntValue(ABSUtil.getYearNumberOfWeek( d2 ) - 1); 
		}else{
			// Otherwise the span starts right after maxperiod in the year before, which gives 13
			// periods. For example, maxperiod 6 gives period 7 of the previous year to period 6 of
			// this year. maxperiod 13 wraps to period 1, and then both years are the current year.
			dfMinPeriod.setIntValue(maxperiod % 13 + 1);
			
			dfMinYear.setIntValue(ABSUtil.getYearNumberOfWeek( d2 ) - (maxperiod == 13 ? 0 : 1)); 
			dfMaxYear.setIntValue(ABSUtil.getYearNumberOfWeek( d2 )); 
		}
		
		// The server calls load the default bounds. On failure the error goes to ExceptionHandler
		// and the fields keep their old values, which the null checks below and in actionOk allow
		// for.
		try {
			minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer( false, false, 0L, false, null );
			maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer( false, false, 0L, false, null );
			srfFromCustomer.setPersistentObject( minCustomer );
			srfToCustomer.setPersistentObject( maxCustomer );
		}catch (Exception e) {
			ExceptionHandler.handle( e );
		}
		// Option 1 of the business-unit group becomes customerBuFilter true in actionOk.
		btnCustomerBu.setSelectedValue(1);
		cbAllCustomers.setSelected(false);
		cbAllDepartments.setSelected(true);
		// Department narrowing is offered only when the lowest and highest customer are the same
		// customer, that is, when the default range holds a single customer.
		cbAllDepartments.setEnabled( minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer) );
		setDepartmentSelectionEnabled(false);
		cbAllDistributionPoints.setSelected(true);
		cbAllDistributionPoints.setEnabled(false);
		setDistributionPointSelectionEnabled(false);

		// With a customer range rather than a single customer, weighing categories come from the
		// link table.
		cmbFromWeighingCategory.loadDataFromLinkTable();
		cmbToWeighingCategory.loadDataFromLinkTable();

		cbAllWeighingCategories.setSelected(true);
		setWeighingCategorySelectionEnabled(false);
		cbSelections.setSelected(true);
		btnGroupSoilClean.setSelectedValue(1);
		// A stored print configuration for this report and workstation decides the preview
		// default. Without one, preview is on.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("YearReportWeights", "YearReportWeights.rpt" , ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
		cbPagePerCustomer.setSelected(false);
		cbCustomerLanguage.setSelected( false );
		// The language combo is optional, empty and locked until cbCustomerLanguage is checked;
		// its listener makes it mandatory.
		cmbLanguage.setNotNull(false);
		cmbLanguage.setSelectedItem(null);
		cmbLanguage.setEnabled(false);
	}

	/**
	 * Enabling presets the widest category range by selecting the first and the last entry.
	 * Disabling clears both fields before locking them; actionOk then sends the open bounds
	 * because cbAllWeighingCategories is checked.
	 */
	private void setWeighingCategorySelectionEnabled(boolean enabled){
		if (!enabled){
			cmbFromWeighingCategory.clearField();
			cmbToWeighingCategory.clearField();
		}
		cmbFromWeighingCategory.setEnabled(enabled);
		cmbToWeighingCategory.setEnabled(enabled);

		if (enabled){
			cmbFromWeighingCategory.setSelectedIndex(0);
			cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().getSize() - 1);
		}
	}

	/**
	 * Disabling clears both combos. Enabling refreshes both with the distribution points of the
	 * from customer and from department, then presets the first-to-last range. If a customer or
	 * department bound is missing, it returns early and leaves the combos enabled but not
	 * refreshed.
	 */
	private void setDistributionPointSelectionEnabled(boolean enabled){
		cmbFromDistributionPoint.setEnabled(enabled);
		cmbToDistributionPoint.setEnabled(enabled);
		if (!enabled){
			cmbFromDistributionPoint.setSelectedItem( null );
			cmbToDistributionPoint.setSelectedItem( null );
		}

		if (enabled){
			if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) return;
			if (cmbFromDepartment.getSelectedItem()   == null || cmbToDepartment.getSelectedItem()   == null) return;

			cmbFromDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(), ((Department) cmbFromDepartment.getSelectedItem()).getNumber());
			cmbFromDistributionPoint.setSelectedIndex(0);
			cmbToDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(), ((Department) cmbFromDepartment.getSelectedItem()).getNumber());
			cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize()-1);
		}				
	}
	
	/**
	 * Switches the customer range on or off. Disabling clears both fields and resets the lower
	 * levels: departments and distribution points fall back to all with their checkboxes locked,
	 * and weighing categories reload from the link table. Enabling restores the minCustomer and
	 * maxCustomer defaults and reruns checkCustomerSelection, so the lower levels match that pair.
	 */
	private void setCustomerSelectionEnabled(boolean enabled){
		if (!enabled){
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
			// The first-to-last category preset is applied only while the category range is
			// editable, that is, while cbAllWeighingCategories is cleared.
			if (cmbFromWeighingCategory.isEnabled()){
				cmbFromWeighingCategory.setSelectedIndex(0);
				cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().getSize() - 1);
			}
		}
		srfFromCustomer.setEnabled( enabled );
		srfToCustomer.setEnabled( enabled );
		if (enabled){
			srfFromCustomer.setPersistentObject( minCustomer );
			srfToCustomer.setPersistentObject( maxCustomer );
			checkCustomerSelection();
		}
	}
	
	/**
	 * Disabling clears and locks both department combos. Enabling loads the departments of the
	 * from customer's ID into both combos, presets from-first and to-last, and re-evaluates the
	 * distribution-point level. It is reached with true only from cbAllDepartments, whose checkbox
	 * is unlocked only when the from and to customer are the same.
	 */
	private void setDepartmentSelectionEnabled( boolean enabled ) {
		if (!enabled){
			cmbFromDepartment.setSelectedItem( null );
			cmbToDepartment.setSelectedItem( null );
		}
		cmbFromDepartment.setEnabled( enabled );
		cmbToDepartment.setEnabled( enabled );
		if (enabled){
			if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) return;
	
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);

			// A preset range normally spans several departments, which keeps distribution points
			// locked to all.
			checkDepartmentSelection();
		}		
	}

	/**
	 * Creates every control, wires its listener, and places it in the grid, in this order. res
	 * must be loaded first because every label and both radio-button models read from it.
	 * Listeners may refer to controls created further down, such as cmbLanguage, since they only
	 * run on user actions later. fillDefaults runs last because it touches nearly every field.
	 */
	public void initializeMainPanel() throws Exception {

		// Read the properties file that matches with the current locale.
		res = ABSResourceBundle.getBundle( "YearReportWeightsForm_Res" );

		// The business-unit radio buttons get a grid row of their own only when this is false.
		boolean onlyOneBU = true;
		
		lblPeriodSelection = new JABSFaddingLabel();
		lblPeriodSelection.setText( res.getString( "lblPeriodSelection_Text" ) );

		lblFromYear = new JLabel();
		lblFromYear.setText(res.getString("lblFromYear_Text"));
		dfMinYear = new JABSSpinField();
		// Years are bounded to 1980 through 2099, so 0 never comes from a valid year choice.
		dfMinYear.setMinMaxValues( 1980, 2099 );
		lblFromYear.setLabelFor(dfMinYear);

		lblToYear = new JLabel();
		lblToYear.setText(res.getString("lblToYear_Text"));
		dfMaxYear = new JABSSpinField();
		dfMaxYear.setMinMaxValues( 1980, 2099 );
		lblToYear.setLabelFor(dfMaxYear);

		lblFromPeriod = new JLabel();
		lblFromPeriod.setText(res.getString("lblFromPeriod_Text"));
		dfMinPeriod = new JABSSpinField();
		// Periods run from 1 to 13, each covering four weeks, as actionOk's week calculation
		// assumes.
		dfMinPeriod.setMinMaxValues( 1, 13 );
		lblFromPeriod.setLabelFor(dfMinPeriod);

		lblToPeriod = new JLabel();
		lblToPeriod.setText(res.getString("lblToYear_Text"));
		dfMaxPeriod = new JABSSpinField();
		dfMaxPeriod.setMinMaxValues( 1, 13 );
		lblToPeriod.setLabelFor(dfMaxPeriod);

		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText( res.getString( "lblCustomerSelection_Text" ) );

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		// The from field and the to field below are configured the same way, so both can find the
		// same customers.
		srfFromCustomer.setSearchForNotExisting( true );
		srfFromCustomer.setFilterForActive( false );
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		srfFromCustomer.setPreferredSize( ABSGridBagPanel.LONG_FIELD);
		// Picking a customer in either field reruns checkCustomerSelection, which resets the
		// department, distribution-point and category controls for the new pair.
		srfFromCustomer.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				checkCustomerSelection();
			}
		});

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblToYear_Text"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setSearchForNotExisting( true );
		srfToCustomer.setFilterForActive( false );
		srfToCustomer.setFilterForProcessedOrDefaultBU(true);
		srfToCustomer.setPreferredSize( ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				checkCustomerSelection();
			}
		});
		linkFromToField( srfFromCustomer, srfToCustomer );

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText( res.getString( "lblAll" ) );
		// Checking All clears and locks the customer range. Unchecking restores the default lowest
		// and highest customer.
		cbAllCustomers.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				setCustomerSelectionEnabled( !cbAllCustomers.isSelected() );
			}
		});

		// Built here rather than as a field initialiser because the model reads res, which is only
		// loaded at the top of this method.
		btnCustomerBu = ( new CustomerBuRBBtnGroup() ).createABSRBBtnGroup();

		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setPreferredSize( ABSGridBagPanel.LONG_FIELD);
		// A change on either department side decides whether the distribution-point range may be
		// narrowed.
		cmbFromDepartment.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				checkDepartmentSelection();
			}
		});
		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("lblToYear_Text"));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize( ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				checkDepartmentSelection();
			}
		});
		linkFromToField( cmbFromDepartment, cmbToDepartment );
		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText( res.getString( "lblAll" ) );
		cbAllDepartments.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				setDepartmentSelectionEnabled( !cbAllDepartments.isSelected() );
			}
		});

		lblFromDistributionPoint = new JLabel();
		lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
		cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbFromDistributionPoint.setPreferredSize( ABSGridBagPanel.LONG_FIELD);
		lblToDistributionPoint = new JLabel();
		lblToDistributionPoint.setText(res.getString("lblToYear_Text"));
		cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbToDistributionPoint.setPreferredSize( ABSGridBagPanel.LONG_FIELD);
		linkFromToField( cmbFromDistributionPoint, cmbToDistributionPoint );
		cbAllDistributionPoints = new JABSCheckBox();
		cbAllDistributionPoints.setText( res.getString( "lblAll" ) );
		cbAllDistributionPoints.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				setDistributionPointSelectionEnabled( !cbAllDistributionPoints.isSelected() );
			}
		});

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText( res.getString( "lblMiscellaneousSelection_Text" ) );

		lblFromWeighingCategory = new JLabel();
		lblFromWeighingCategory.setText(res.getString("lblFromWeighingCategory_Text"));
		cmbFromWeighingCategory = WeighingCategoryComboBox.createComboBox();
		// Both category combos start with the link-table data, the same source used whenever the
		// customer range is not a single customer.
		cmbFromWeighingCategory.loadDataFromLinkTable();
		cmbFromWeighingCategory.setPreferredSize( ABSGridBagPanel.LONG_FIELD);
		lblToWeighingCategory = new JLabel();
		lblToWeighingCategory.setText(res.getString("lblToYear_Text"));
		cmbToWeighingCategory = WeighingCategoryComboBox.createComboBox();
		cmbToWeighingCategory.loadDataFromLinkTable();
		cmbToWeighingCategory.setPreferredSize( ABSGridBagPanel.LONG_FIELD);
		linkFromToField( cmbFromWeighingCategory, cmbToWeighingCategory );
		cbAllWeighingCategories = new JABSCheckBox();
		cbAllWeighingCategories.setText( res.getString( "lblAll" ) );
		cbAllWeighingCategories.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				setWeighingCategorySelectionEnabled( !cbAllWeighingCategories.isSelected() );
			}
		});

		cbCustomerLevel = new JABSCheckBox();
		cbCustomerLevel.setText( res.getString( "cbCustomerLevel_Text" ) );
		// The three level checkboxes form a chain: customer, then department, then distribution
		// point. Clearing the customer level also clears the two levels below it.
		cbCustomerLevel.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				if ( !cbCustomerLevel.isSelected() ) {
					cbDepartmentLevel.setSelected( false );
					cbDistributionLevel.setSelected( false );
				}
			}
		});
		cbDepartmentLevel = new JABSCheckBox();
		cbDepartmentLevel.setText( res.getString( "cbDepartmentLevel_Text" ) );
		cbDepartmentLevel.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				// Selecting the department level also selects the customer level; clearing it
				// clears the distribution level.
				if ( cbDepartmentLevel.isSelected() ) {
					cbCustomerLevel.setSelected( true );
				} else {
					cbDistributionLevel.setSelected( false );
				}
			}
		});
		cbDistributionLevel = new JABSCheckBox();
		cbDistributionLevel.setText( res.getString( "cbDistributionLevel_Text" ) );
		cbDistributionLevel.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				// Selecting the distribution level selects both levels above it. Clearing it
				// leaves the other two as they are.
				if ( cbDistributionLevel.isSelected() ) {
					cbDepartmentLevel.setSelected( true );
					cbCustomerLevel.setSelected( true );
				}
			}
		});
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText( res.getString( "cbSelections_Text" ) );
		btnGroupSoilClean = ( new SoilCleanRBBtnGroup() ).createABSRBBtnGroup();
		
		lblWeightSelection = new JABSFaddingLabel();
		lblWeightSelection.setText( res.getString( "lblWeightSelection_Text" ) );
		lblWeighingCategorySelection = new JABSFaddingLabel();
		lblWeighingCategorySelection.setText( res.getString( "lblWeighingCategorySelection_Text" ) );
		lblShowLevelsSelection = new JABSFaddingLabel();
		lblShowLevelsSelection.setText( res.getString( "lblShowLevelsSelection_Text" ) );
		cbPreview = new JABSCheckBox();
		cbPreview.setText( res.getString( "cbPreview_Text" ) );
		cbPagePerCustomer = new JABSCheckBox();
		cbPagePerCustomer.setText( res.getString( "cbPagePerCustomer_Text" ) );
		
		cbCustomerLanguage = new JABSCheckBox();
		cbCustomerLanguage.setText( res.getString( "cbCustomerLanguage_Text" ) );
		// Checking makes a language mandatory, loads all languages, and preselects the user's
		// language if it translates descriptions, otherwise the plant's language. Unchecking
		// clears the combo, makes it optional and locks it again, which is also the state
		// fillDefaults sets.
		cbCustomerLanguage.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				if ( cbCustomerLanguage.isSelected() ) {
					cmbLanguage.setEnabled(true);
					cmbLanguage.setNotNull(true);
					cmbLanguage.refresh(new SelectionCriteria() );
					if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
						cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
					}else{
						cmbLanguage.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
					}
				}else{
					cmbLanguage.setNotNull(false);
					cmbLanguage.setSelectedItem(null);
					cmbLanguage.setEnabled(false);
				}
			}
		});

		cmbLanguage =  LanguageComboBox.createComboBox();
		cmbLanguage.setNotNull(false);
		cmbLanguage.setPreferredSize( ABSGridBagPanel.LONG_FIELD);

		// mainPanel is the field that holds the dialog body.
		mainPanel = new ABSGridBagPanel();
		
		// i is the current grid row; each block places the controls of one row and then moves i
		// on.
		int i = 1;
		
		// 1st row headers
		mainPanel.addFilledComponent( lblPeriodSelection, i, 1, 5, 1, 2 );
		mainPanel.addFilledComponent( lblWeightSelection, i, 6, 4, 1, 2 );
		i++;
		
		// 2nd row
		mainPanel.addComponent( lblFromYear, i, 1 );
		mainPanel.addComponent( dfMinYear, i, 2, 1, 1 );
		mainPanel.addComponent( lblToYear, i, 3 );
		mainPanel.addComponent( dfMaxYear, i, 4, 1, 1 );
		mainPanel.addComponent( btnGroupSoilClean.getRBButton( 1 ), i, 6 );
		i++;
		
		// 3rd row
		mainPanel.addComponent( lblFromPeriod, i, 1 );
		mainPanel.addComponent( dfMinPeriod, i, 2, 1, 1 );
		mainPanel.addComponent( lblToPeriod, i, 3 );
		mainPanel.addComponent( dfMaxPeriod, i, 4, 1, 1 );
		mainPanel.addComponent( btnGroupSoilClean.getRBButton( 2 ), i, 6 );
		i++;
		
		// 4th row headers
		mainPanel.addFilledComponent( lblCustomerSelection, i, 1, 9, 1, 2 );
		// The extra row is only inserted when onlyOneBU is false. Either way, i ends one past the
		// header row.
		if (!onlyOneBU){ 
			i++;
			mainPanel.addComponent( btnCustomerBu.getRBButton( 1 ), i, 2, 3, 1 );
			mainPanel.addComponent( btnCustomerBu.getRBButton( 2 ), i, 6, 3, 1 );
	    }
		i++;
		
		// 5th row
		mainPanel.addComponent( lblFromCustomer, i, 1 );
		mainPanel.addComponent( srfFromCustomer, i, 2, 3, 1 );
		mainPanel.addComponent( lblToCustomer, i, 5 );
		mainPanel.addComponent( srfToCustomer, i, 6, 3, 1 );
		mainPanel.addComponent( cbAllCustomers, i, 9, 1, 1 );
		i++;
		
		// 6th row
		mainPanel.addComponent( lblFromDepartment, i, 1 );
		mainPanel.addComponent( cmbFromDepartment, i, 2, 3, 1 );
		mainPanel.addComponent( lblToDepartment, i, 5 );
		mainPanel.addComponent( cmbToDepartment, i, 6, 3, 1 );
		mainPanel.addComponent( cbAllDepartments, i, 9, 1, 1 );
		i++;
		
		// 7th row
		mainPanel.addComponent( lblFromDistributionPoint, i, 1 );
		mainPanel.addComponent( cmbFromDistributionPoint, i, 2, 3, 1 );
		mainPanel.addComponent( lblToDistributionPoint, i, 5 );
		mainPanel.addComponent( cmbToDistributionPoint, i, 6, 3, 1 );
		mainPanel.addComponent( cbAllDistributionPoints, i, 9, 1, 1 );
		i++;

		// 8th row headers
		mainPanel.addFilledComponent( lblWeighingCategorySelection, i, 1, 8, 1, 2 );
		i++;
		
		// 9th row
		mainPanel.addComponent( lblFromWeighingCategory, i, 1 );
		mainPanel.addComponent( cmbFromWeighingCategory, i, 2, 3, 1 );
		mainPanel.addComponent( lblToWeighingCategory, i, 5 );
		mainPanel.addComponent( cmbToWeighingCategory, i, 6, 3, 1 );
		mainPanel.addComponent( cbAllWeighingCategories, i, 9, 1, 1 );
		i++;
		
		// 10th row headers
		mainPanel.addFilledComponent( lblShowLevelsSelection, i, 1, 5, 1, 2 );
		mainPanel.addFilledComponent( lblMiscellaneousSelection, i, 6, 4, 1, 2 );
		i++;
				
		// 11th row
		mainPanel.addComponent( cbCustomerLevel, i, 1,4,1 );
		mainPanel.addComponent( cbSelections, i, 6,2,1 );
		i++;
		
		// 12th row
		mainPanel.addComponent( cbDepartmentLevel, i, 1,2,1 );
		mainPanel.addComponent( cbPreview, i, 6,2,1 );
		i++;

		// 13th row
		mainPanel.addComponent( cbDistributionLevel, i, 1,2,1 );
		mainPanel.addComponent( cbPagePerCustomer, i, 6,2,1 );
		i++;

		// 14th row
		mainPanel.addComponent( cbCustomerLanguage, i, 6,2,1 );
		i++;
		
		// 15th row
		mainPanel.addComponent( cmbLanguage, i, 6,2,1 );
				
		// Runs after layout so every control exists before its default is set.
		fillDefaults();
	}

	/**
	 * Validates the dialog, converts each range into the bounds the report expects, and starts
	 * MyThread. Returns false after showing an error for invalid input, or when the thread cannot
	 * be started. Returns true as soon as the thread is running.
	 */
	public boolean actionOk() {
		int minyear = dfMinYear.getIntValue();
		int maxyear = dfMaxYear.getIntValue();
		int minperiod = dfMinPeriod.getIntValue();
		int maxperiod = dfMaxPeriod.getIntValue();

		// Each of the four bounds must be non-zero; the spin ranges never offer 0, so 0 marks a
		// missing value.
		if (minyear == 0){
			JOptionPane.showMessageDialog( this, res.getString( "msgMinimum_year_should" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
			return false;		
		}if (maxyear == 0){
			JOptionPane.showMessageDialog( this, res.getString( "msgMaximum_year_should" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
			return false;		
		}if (minperiod == 0){
			JOptionPane.showMessageDialog( this, res.getString( "msgMinimum_period_should" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
			return false;		
		}if (maxperiod == 0){
			JOptionPane.showMessageDialog( this, res.getString( "msgMaximum_period_should" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
			return false;		
		}if (maxyear < minyear){
			JOptionPane.showMessageDialog( this, res.getString( "msgMaximum_year_should1" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
			return false;		
		}if (maxyear == minyear && minperiod > maxperiod){
			JOptionPane.showMessageDialog( this, res.getString( "msgMaximum_period_should1" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
			return false;		
		}if (maxyear > minyear +1){
			JOptionPane.showMessageDialog( this, res.getString( "msgMaximum_13_periods" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
			return false;		
		}if (maxyear == minyear +1 && maxperiod >= minperiod){
			JOptionPane.showMessageDialog( this, res.getString( "msgMaximum_13_periods" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
			return false;		
		}
		// Period p covers weeks 4p-3 through 4p, so period 7 starts at week 25 and period 6 ends
		// at week 24.
		int minweek = ((minperiod-1)*4)+1;
		int maxweek;
		// Period 13 is stretched to week 53, so the extra week of a 53-week year is counted in its
		// last period.
		if (maxperiod == 13){
			maxweek = 53;
		}else{
			maxweek = maxperiod * 4;
		}
		// Only the start year's week count is computed; the report receives it as
		// PARAM_WEEKS_IN_YEAR.
		int weeksinyear = ABSUtil.getWeeksInYear(minyear);
		long minCustomerNo, maxCustomerNo;
		// With a customer range, both sides must be filled. Otherwise, or with All checked, the
		// open range 0 to 999999999 is sent.
		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null){
				JOptionPane.showMessageDialog( this, res.getString( "msgMinimum_customer" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
				return false;		
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			if (srfToCustomer.getSelectedCustomer() == null){
				JOptionPane.showMessageDialog( this, res.getString( "msgMaximum_customer" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
				return false;		
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			// Choosing exactly the lowest and the highest customer is handled the same as checking
			// All.
			if (minCustomer != null && maxCustomer != null && minCustomerNo == minCustomer.getNumber() && maxCustomerNo == maxCustomer.getNumber()){
				// minCustomer and maxCustomer are only set by fillDefaults. If loading them failed
				// there, they are still null and the chosen range is sent as it is.
				minCustomerNo = 0;   //for the report no customer selection is done when all customers
				maxCustomerNo = 999999999;  //for the report no customer selection is done when all customers
			}
		}else{
			minCustomerNo = 0;  //for the report no customer selection is done when all customers
			maxCustomerNo = 999999999;   //for the report no customer selection is done when all customers
		}
		
		// True for option 1 of the business-unit group, the option fillDefaults selects.
		boolean customerBuFilter = btnCustomerBu.getSelectedValue() == 1;
  		
		long minDepartmentCode, maxDepartmentCode;
		// An empty department side falls back to 0 for the start or 999999 for the end, so only
		// the filled side restricts. With All checked, both ends are open.
		if (!cbAllDepartments.isSelected()) {
			if (cmbFromDepartment.getSelectedItem() != null){
				minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
			}else{
				minDepartmentCode = 0;
			}
			if (cmbToDepartment.getSelectedItem() != null){
				maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
			}else{
				maxDepartmentCode = 999999;
			}
		}else{
			minDepartmentCode = 0;
			maxDepartmentCode = 999999;
		}
		long minDistributionPointNo, maxDistributionPointNo;
		// Distribution points use the same rule, with 0 and 999999999 as the open bounds.
		if (!cbAllDistributionPoints.isSelected()){
			if (cmbFromDistributionPoint.getSelectedItem() != null){
				minDistributionPointNo = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
			}else{
				minDistributionPointNo = 0;
			}
			if (cmbToDistributionPoint.getSelectedItem() != null){
				maxDistributionPointNo = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
			}else{
				maxDistributionPointNo = 999999999;
			}
		}else{
			minDistributionPointNo = 0;
			maxDistributionPointNo = 999999999;
		}
		
		String minWeighingCategory, maxWeighingCategory;
		// Categories are bounded by their codes. An empty side, or All, takes the fixed text
		// bounds given here.
		if (!cbAllWeighingCategories.isSelected()) {
			if (cmbFromWeighingCategory.getSelectedItem() != null){
				minWeighingCategory = ((WeighingCategory)cmbFromWeighingCategory.getSelectedItem()).getCode();
			}else{
				minWeighingCategory = " ";
			}
			if (cmbToWeighingCategory.getSelectedItem() != null){
				maxWeighingCategory = ((WeighingCategory)cmbToWeighingCategory.getSelectedItem()).getCode();
			}else{
				maxWeighingCategory = "ZZZZZZ";
			}
		}else{
			minWeighingCategory = " ";
			maxWeighingCategory = "ZZZZZZ";
		}

		boolean customerLevel = cbCustomerLevel.isSelected();		
		boolean departmentLevel = cbDepartmentLevel.isSelected();
		boolean distributionLevel = cbDistributionLevel.isSelected();
		boolean selections = cbSelections.isSelected();		
		boolean soil       = btnGroupSoilClean.getSelectedValue() == 1;		
		boolean preview    = cbPreview.isSelected();		
		boolean PagePerCustomer    = cbPagePerCustomer.isSelected();		
		boolean useCustomerLanguage = cbCustomerLanguage.isSelected();
		String languageCode;
		// With the customer-language filter on, a language must be chosen, and its code is sent.
		if (cbCustomerLanguage.isSelected()) {
			if (cmbLanguage.getSelectedItem()== null ){
				JOptionPane.showMessageDialog( this, res.getString( "msgLanguage" ), res.getString( "msgError" ), JOptionPane.ERROR_MESSAGE );
				return false;
			}
			languageCode = ((Language)cmbLanguage.getSelectedItem()).getCode();
		}else{
			// Without the filter the report still gets a language code: the user's language if it
			// translates descriptions, otherwise the plant's language.
			Language language = null;
			if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
				language = ABSSettings.getCurrentLanguage();
			}else{
				language =  ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			}
			try {
				// Reloads that language from the server by its ID. If this fails, the language
				// taken from the settings is used as it is.
				language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
			}catch (Exception e) {
				//do nothing no language known
			}
			languageCode = language.getCode();
		}
		
		try {
			// All values are copied into the thread here, so later edits in the dialog do not
			// affect the run that was started.
			new MyThread( minyear, maxyear, minperiod, maxperiod, minweek, maxweek, weeksinyear, minCustomerNo, maxCustomerNo, customerBuFilter, minDepartmentCode, maxDepartmentCode,  minDistributionPointNo, maxDistributionPointNo, minWeighingCategory, maxWeighingCategory, customerLevel, departmentLevel, distributionLevel, selections, soil, preview, PagePerCustomer, useCustomerLanguage, languageCode).start();
		} catch (Exception e ) {
			ExceptionHandler.handle( e );
			return false;
		}
		
		return true;
	}

	/**
	 * Recomputes the lower levels after the customer pair changes, and does nothing while either
	 * side is empty. For a single customer, the department All checkbox is unlocked but left
	 * checked, and the categories become those of that customer's ID. For a range, departments
	 * stay locked to all and categories come from the link table. In both cases distribution
	 * points are reset to all and locked.
	 */
	public void checkCustomerSelection() {
		if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) return;
		if (srfFromCustomer.getSelectedCustomer().equals( srfToCustomer.getSelectedCustomer() )) {
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(true);
			setDepartmentSelectionEnabled(false);
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);

			cmbFromWeighingCategory.refresh(srfToCustomer.getSelectedCustomer().getID());
			cmbToWeighingCategory.refresh(srfToCustomer.getSelectedCustomer().getID());
			// Categories are preset first-to-last only while the category range is editable.
			if (cmbFromWeighingCategory.isEnabled()){
				cmbFromWeighingCategory.setSelectedIndex(0);
				cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().getSize() - 1);
			}
			
		} else {
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
			cmbFromWeighingCategory.loadDataFromLinkTable();
			cmbToWeighingCategory.loadDataFromLinkTable();
			if (cmbFromWeighingCategory.isEnabled()){
				cmbFromWeighingCategory.setSelectedIndex(0);
				cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().getSize() - 1);
			}
		}
	}

	/**
	 * Same rule one level down: only a single department unlocks the distribution-point All
	 * checkbox. Either way the checkbox is re-checked and both combos are cleared. Returns early
	 * while either department is empty.
	 */
	public void checkDepartmentSelection() {
		if (cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null) return;
		if (cmbFromDepartment.getSelectedItem().equals( cmbToDepartment.getSelectedItem() )) {
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(true);
			setDistributionPointSelectionEnabled(false);

		} else {
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);
		}
	}

	/**
	 * Radio-button model for the weight type. Option 1 (Soil_Weights text) makes actionOk send
	 * PARAM_SOIL true, and option 2 (Clean_Weights text) sends false. fillDefaults selects option
	 * 1.
	 */
	private class SoilCleanRBBtnGroup extends ABSRBBtnGroupModel {
        SoilCleanRBBtnGroup() {
            optionValues = new int[ 2 ];
            optionText = new String[ 2 ];

            optionValues[ 0 ] = 1;
            optionText[ 0 ] = res.getString( "Soil_Weights" );

            optionValues[ 1 ] = 2;
            optionText[ 1 ] = res.getString( "Clean_Weights" );
        }
    }    

	/**
	 * Runs the report away from the calling thread, working only on the values copied in by
	 * actionOk. It is a daemon thread, so a running report does not keep the JVM alive once all
	 * non-daemon threads have ended.
	 */
	private class MyThread extends Thread {  

		int minyear;
		int maxyear;
		int minperiod;
		int maxperiod;
		int minweek;
		int maxweek;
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

		MyThread( int minyear,
				int maxyear,
				int minperiod,
				int maxperiod,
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
				String minWeighingCategory,
				String maxWeighingCategory,
				boolean customerLevel,
				boolean departmentLevel,
				boolean distributionLevel,
				boolean selections,
				boolean soil,
				boolean preview,
				boolean  PagePerCustomer,
				boolean useCustomerLanguage,
				String languageCode
				) throws RemoteException {

			super();

			// setDaemon has to be called before start, which actionOk calls only after
			// construction; calling it on a started thread throws IllegalThreadStateException.
			setDaemon( true );
			this.minyear = minyear; 
			this.maxyear = maxyear;
			this.minperiod = minperiod;
			this.maxperiod = maxperiod;
			this.minweek = minweek;
			this.maxweek = maxweek;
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
			this.soil       = soil;
			this.preview = preview;
			this.useCustomerLanguage = useCustomerLanguage;
			this.languageCode = languageCode;
		}

		/**
		 * Passes every value to the report as a string, converting numbers and flags with
		 * String.valueOf. It then stores a report-parameter record, passes its run ID, and finally
		 * prints or previews. Any exception in these steps goes to ExceptionHandler, and nothing
		 * is reported back to the dialog.
		 */
		public void run() {
			try {
		        ReportEngineNew ren = new ReportEngineNew( YearReportWeightsForm.reportName );
		        ren.setParameter( "{?PARAM_MIN_CUSTOMER}", String.valueOf( minCustomerNo ));
		        ren.setParameter( "{?PARAM_MAX_CUSTOMER}", String.valueOf( maxCustomerNo ));
		        ren.setParameter( "{?PARAM_MIN_DEPARTMENT}",  String.valueOf( minDepartmentCode ));
		        ren.setParameter( "{?PARAM_MAX_DEPARTMENT}",  String.valueOf( maxDepartmentCode ));
		        ren.setParameter( "{?PARAM_MIN_DISTRIBUTIONPOINT}",  String.valueOf( minDistributionPointNo ));
		        ren.setParameter( "{?PARAM_MAX_DISTRIBUTIONPOINT}",  String.valueOf( maxDistributionPointNo ));
		        ren.setParameter( "{?PARAM_MIN_WEIGHINGCATEGORY}",  minWeighingCategory );
		        ren.setParameter( "{?PARAM_MAX_WEIGHINGCATEGORY}",  maxWeighingCategory );
		        ren.setParameter( "{?PARAM_MIN_YEAR}",  String.valueOf( minyear ));
		        ren.setParameter( "{?PARAM_MAX_YEAR}",  String.valueOf( maxyear ));
		        ren.setParameter( "{?PARAM_MIN_PERIOD}", String.valueOf( minperiod ));
		        ren.setParameter( "{?PARAM_MAX_PERIOD}", String.valueOf( maxperiod ));
		        ren.setParameter( "{?PARAM_MIN_WEEK}", String.valueOf( minweek ));
		        ren.setParameter( "{?PARAM_MAX_WEEK}", String.valueOf( maxweek ));
		        ren.setParameter( "{?PARAM_WEEKS_IN_YEAR}" ,String.valueOf( weeksinyear ));
		        // Plant name and business unit ID are read from the current settings when the
		        // thread runs, not when OK was pressed.
		        ren.setParameter( "{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName() );
		        ren.setParameter( "{?PARAM_SHOW_SELECTION}", String.valueOf(selections) );
		        ren.setParameter( "{?PARAM_SHOW_CUSTOMERS}", String.valueOf(customerLevel) );
		        ren.setParameter( "{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(departmentLevel) );
		        ren.setParameter( "{?PARAM_SHOW_DISTRIBUTIONPOINTS}", String.valueOf(distributionLevel) );
		        ren.setParameter( "{?PARAM_SOIL}", String.valueOf(soil) );
		        ren.setParameter( "{?PARAM_PAGE_PER_CUSTOMER}", String.valueOf(PagePerCustomer) );
		        ren.setParameter( "{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(useCustomerLanguage) );
		        ren.setParameter( "{?PARAM_LANGUAGECODE}", String.valueOf(languageCode) );
		        ren.setParameter( "{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
		        ren.setParameter( "{?PARAM_CUSTOMER_BU_FILTER}", String.valueOf(customerBuFilter) );

		        
				// One ReportParam carrying the current business unit ID in its Number9 slot is
				// stored. The ID the server returns for it identifies this run and is passed as
				// PARAM_REPORT_RUN_ID.
				ReportParam rp = new ReportParam(0L);
				rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
				ArrayList parameters = new ArrayList();
				parameters.add(rp);
				long reportRunID = -1;
				// If the report parameters cannot be stored, the error is shown and the report is
				// not printed.
				try {
					reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				} catch (Exception e ) {
					ExceptionHandler.	handle( e );
					return;
				}
				ren.setParameter( "{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

				// The preview flag from the dialog chooses between printing directly and showing a
				// preview.
				if (!preview) {
				    PrintingEngineManager.getInstance().print( ren );
				} else {
				    PrintingEngineManager.getInstance().printPreview( ren );
				}
			} catch (Exception e ) {
				ExceptionHandler.	handle( e );
			}
		}
	}
}
