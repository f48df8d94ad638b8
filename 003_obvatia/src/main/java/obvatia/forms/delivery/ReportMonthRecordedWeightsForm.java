/*
 * Builds a report dialog that collects one month, a soil-or-clean choice, and from/to ranges for
 * customer, department, distribution point and weighing category, then prints or previews the
 * report file named in reportName. initializeMainPanel creates and lays out the widgets, wires
 * their listeners and ends by calling fillDefaults. The listeners keep the ranges nested:
 * departments can only be narrowed when one customer is chosen, and distribution points only when
 * one department is chosen. actionOk checks the inputs and turns each "All" box or empty field
 * into wide bounds. It then starts a background thread that sends these values as report
 * parameters, registers a run ID with the application server and prints or previews.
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
import obvatia.forms.customer.MonthComboBox;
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
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Selection dialog for the monthly recorded-weights report; the fields below are the widgets, and
 * all state is read back from them in actionOk.
 */
public class ReportMonthRecordedWeightsForm extends ABSReportFormSelectionDialog
{
	
	ABSResourceBundle res;
	JABSFaddingLabel lblMonthSelection;
	JABSFaddingLabel lblWeightSelection;
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblWeighingCategorySelection;
	JABSFaddingLabel lblShowLevelsSelection;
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
	 * Lowest and highest customers as loaded in fillDefaults. They are used to refill the customer
	 * fields when "All" is cleared, and to spot in actionOk that the user kept the full default
	 * range.
	 */
	Customer minCustomer;
	Customer maxCustomer;
	
	/**
	 * Report file shared by the stored print-configuration lookup in fillDefaults and the
	 * ReportEngineNew built in the worker thread.
	 */
	private static final String reportName="MonthReportWeights.rpt";
	
	public ReportMonthRecordedWeightsForm(Frame f) throws Exception
	{
		super(f);
		// res is assigned only in initializeMainPanel, so that method has to have run by this
		// point or this line fails with a null reference.
		setTitle(res.getString("Recorded_Weights_Per"));
	}
	/**
	 * Radio model with option 1 for the current business unit and option 2 for all business units;
	 * actionOk treats value 1 as "filter on business unit". It reads the outer res, so it can only
	 * be built after the bundle is loaded.
	 */
	private class CustomerBuRBBtnGroup extends ABSRBBtnGroupModel 
	{
		CustomerBuRBBtnGroup()
		{
			super();
			optionValues=new int[2];
			optionText=new String[2];
			optionValues[0]=1;
			optionText[0]=res.getString("rbCustomerCurBu");
			optionValues[1]=2;
			optionText[1]=res.getString("rbCustomerAllBu");
		}

	}

	/**
	 * Puts every widget in its start state: the current year and month, the full customer range,
	 * "All" for the lower levels, soil weights, and the stored preview setting. It runs at the end
	 * of initializeMainPanel, after every widget exists.
	 */
	private void fillDefaults()
	{
		dfYear.setIntValue(ABSUtil.getYearNumber(Calendar.getInstance().getTime()));
		// Combo indexes start at zero, so the calendar month number is reduced by one; for March,
		// 3 becomes index 2.
		cmbMonth.setSelectedIndex(ABSUtil.getMonthNumber(Calendar.getInstance().getTime()) - 1);

		try
		{
			// The true/false argument asks the search field for the lowest and highest customer;
			// both are kept in fields for reuse in setCustomerSelectionEnabled and actionOk.
			minCustomer = (Customer) srfFromCustomer.getMinMaxValue(true);
			maxCustomer = (Customer) srfToCustomer.getMinMaxValue(false);
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
		catch (Exception e) 
		{	
			ExceptionHandler.handle(e);
		}
				
		// The business-unit radio buttons are not laid out while onlyOneBU is true, so this value
		// 1 stays in place and actionOk sends customerBuFilter as true.
		btnCustomerBu.setSelectedValue(1);
		cbAllCustomers.setSelected(false);
		cbAllDepartments.setSelected(true);
		// Narrowing departments only makes sense for a single customer, so the department "All"
		// box is usable only if the lowest and highest customer are the same one.
		cbAllDepartments.setEnabled(minCustomer!=null && maxCustomer!=null && minCustomer.equals(maxCustomer));
		setDepartmentSelectionEnabled(false);
		cbAllDistributionPoints.setSelected(true);
		cbAllDistributionPoints.setEnabled(false);
		setDistributionPointSelectionEnabled(false);
		cmbFromWeighingCategory.loadDataFromLinkTable(); 
		cmbToWeighingCategory.loadDataFromLinkTable(); 
		cbAllWeighingCategories.setSelected(true);
		setWeighingCategorySelectionEnabled(false);
		cbSelections.setSelected(true);
		btnGroupSoilClean.setSelectedValue(1);

		// Looks up a saved print configuration for this form and report on the current
		// workstation; null means none is stored.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportMonthRecordedWeights",
		          reportName,ABSSettings.getWorkstationSettings());

		// With no stored configuration the dialog defaults to preview rather than direct printing.
		cbPreview.setSelected(fpc != null ?  fpc.isPreview() : true);
		cbPagePerCustomer.setSelected(false);
		cbCustomerLanguage.setSelected(false);
		// The language combo starts optional, empty and disabled; the language checkbox listener
		// makes it required and fills it.
		cmbLanguage.setNotNull(false);
		cmbLanguage.setSelectedItem(null);
		cmbLanguage.setEnabled(false);
	}
	/**
	 * Turns the from/to weighing-category combos on or off. Disabling clears them first so that no
	 * stale range is shown. Enabling selects the first and last entries, so the range starts out
	 * covering everything loaded.
	 */
	private void setWeighingCategorySelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromWeighingCategory.clearField();
			cmbToWeighingCategory.clearField();
		}
		cmbFromWeighingCategory.setEnabled(enabled);
		cmbToWeighingCategory.setEnabled(enabled);
		if (enabled)
		{
			cmbFromWeighingCategory.setSelectedIndex(0);
			// The last index is size - 1; with 5 categories loaded the "to" combo is set to index
			// 4.
			cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().getSize()-1);
		}
	}

	/**
	 * Turns the distribution-point combos on or off. When enabled, it fills them only if both
	 * customers and both departments are chosen, and otherwise leaves them enabled but unfilled.
	 */
	private void setDistributionPointSelectionEnabled(boolean enabled)
	{
		cmbFromDistributionPoint.setEnabled(enabled);
		cmbToDistributionPoint.setEnabled(enabled);
		if (!enabled)
		{
			cmbFromDistributionPoint.setSelectedItem(null);
			cmbToDistributionPoint.setSelectedItem(null);
		}

		if(enabled)
		{
			if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null )
				return;

			if ( (cmbFromDepartment.getSelectedItem() == null) ||
				(cmbToDepartment.getSelectedItem() == null) )
				return;

			// Both combos are loaded with the "from" customer number and the "from" department
			// number; checkDepartmentSelection only enables this path when the two departments are
			// equal.
			cmbFromDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(), 
				((Department)cmbFromDepartment.getSelectedItem()).getNumber());
			cmbFromDistributionPoint.setSelectedIndex(0);

			cmbToDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(), 
				((Department)cmbFromDepartment.getSelectedItem()).getNumber() );
			// Selecting the first and last point presets the range to every point returned by the
			// refresh.
			cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize()-1);
		}
	}
	
	/**
	 * Called from the customer "All" box with the negated box state. Turning the customer range
	 * off resets everything below it, and turning it back on restores the cached default range.
	 */
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		// Clearing the customers also forces departments and distribution points back to "All" and
		// disables them, because neither can be narrowed without a single customer.
		if (!enabled)
		{
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);
			cbAllDistributionPoints.setSelected(true);
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);

			// With no customer chosen, categories are reloaded from the general link table instead
			// of per customer.
			cmbFromWeighingCategory.loadDataFromLinkTable(); 
			cmbToWeighingCategory.loadDataFromLinkTable(); 
			
			if (cmbFromWeighingCategory.isEnabled())
			{
				cmbFromWeighingCategory.setSelectedIndex(0);
				cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().getSize()-1);
			}
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		// Restoring minCustomer and maxCustomer and then running checkCustomerSelection re-applies
		// the single-customer rules to the restored range.
		if (enabled)
		{
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			checkCustomerSelection();
		}
	}
	
	
	/**
	 * Turns the from/to department combos on or off. When enabled with both customers set, they
	 * are loaded for the "from" customer's ID and preset to first and last entry, and then
	 * checkDepartmentSelection sets up the distribution-point controls.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
		}
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		
		if(enabled)
		{
			if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null )
				return;

			// Only the "from" customer's ID is used; this path is reached only when
			// checkCustomerSelection has found both customers equal.
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true );
			cmbFromDepartment.setSelectedIndex(0);

			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
			checkDepartmentSelection();
			

		}	
	}

	/**
	 * Loads the resource bundle, builds every widget with its listener, places them row by row on
	 * mainPanel and finally calls fillDefaults. The bundle must load first because almost every
	 * widget reads its label from res.
	 */
	public void initializeMainPanel() throws Exception
	{
	
		res = ABSResourceBundle.getBundle("ReportMonthRecordedWeightsForm_Res");
		
		// Fixed to true, which keeps the business-unit radio row out of the layout below.
		boolean onlyOneBU=true;
		
		lblMonthSelection = new JABSFaddingLabel();
		lblMonthSelection.setText(res.getString("Month_Selection"));
		
		lblYear = new JLabel();
		lblYear.setText(res.getString("Year"));
		dfYear = new JABSSpinField();
		// The spinner allows 1980 to 2099; actionOk also checks the typed year against its own
		// bounds.
		dfYear.setMinMaxValues(1980, 2099);
		lblYear.setLabelFor(dfYear);

		lblMonth = new JLabel();
		lblMonth.setText(res.getString("Month"));
		cmbMonth = new MonthComboBox();
		cmbMonth.createComboBox();
		lblMonth.setLabelFor(cmbMonth);
		
		lblWeightSelection = new JABSFaddingLabel();
		lblWeightSelection.setText(res.getString("Weight_Selection"));
		// This radio model loads its own copy of the bundle, so it does not depend on the outer
		// res field.
		btnGroupSoilClean = new SoilCleanRBBtnGroup().createABSRBBtnGroup();
		
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("Customer_Selection"));
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("From_Customer"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setSearchForNotExisting(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Any change to either customer field re-runs checkCustomerSelection, which decides
		// whether departments may be narrowed.
		srfFromCustomer.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				checkCustomerSelection();
			}
		});
		
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("to"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setSearchForNotExisting(true);
		srfToCustomer.setFilterForActive(false);
		srfToCustomer.setFilterForProcessedOrDefaultBU(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				checkCustomerSelection();
			}
		});
		linkFromToField(srfFromCustomer,srfToCustomer);
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("All"));
		cbAllCustomers.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The box is passed negated: ticking "All" disables the customer range and
				// unticking it re-enables the range.
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});
		// Built even though its buttons are not placed while onlyOneBU is true, because
		// fillDefaults and actionOk both read it.
		btnCustomerBu = new CustomerBuRBBtnGroup().createABSRBBtnGroup();
		
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("From_Department"));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromDepartment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				checkDepartmentSelection();
			}
		});
		
		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("to"));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepartment.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				checkDepartmentSelection();
			}
		});
		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("All"));
		cbAllDepartments.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Same negation as the customer box: ticking "All" clears and disables the
				// department combos.
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});
		linkFromToField(cmbFromDepartment, cmbToDepartment);

		lblFromDistributionPoint = new JLabel();
		lblFromDistributionPoint.setText(res.getString("From_Consumption"));
		cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToDistributionPoint = new JLabel();
		lblToDistributionPoint.setText(res.getString("to"));
		cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);

		cbAllDistributionPoints = new JABSCheckBox();
		cbAllDistributionPoints.setText(res.getString("All"));
		cbAllDistributionPoints.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());
			}
		});

		lblWeighingCategorySelection = new JABSFaddingLabel();
		lblWeighingCategorySelection.setText(res.getString("Weighing_Category"));
		lblFromWeighingCategory = new JLabel();
		lblFromWeighingCategory.setText(res.getString("From_Weighing"));
		cmbFromWeighingCategory = WeighingCategoryComboBox.createComboBox();
		cmbFromWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToWeighingCategory = new JLabel();
		lblToWeighingCategory.setText(res.getString("to"));
		cmbToWeighingCategory = WeighingCategoryComboBox.createComboBox();
		cmbToWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromWeighingCategory, cmbToWeighingCategory);

		cbAllWeighingCategories = new JABSCheckBox();
		cbAllWeighingCategories.setText(res.getString("All"));
		cbAllWeighingCategories.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Ticking "All" clears and disables the category combos. Unticking enables them
				// and selects the full list.
				setWeighingCategorySelectionEnabled(!cbAllWeighingCategories.isSelected());				
			}
		});
		
		lblShowLevelsSelection = new JABSFaddingLabel();
		lblShowLevelsSelection.setText(res.getString("Show_Levels"));
		cbCustomerLevel = new JABSCheckBox();
		cbCustomerLevel.setText(res.getString("cbCustomerLevel_Text"));
		// The three level boxes form a chain: customer, then department, then distribution point.
		// Clearing the customer level also clears both lower levels.
		cbCustomerLevel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (!cbCustomerLevel.isSelected())
				{
					cbDepartmentLevel.setSelected(false);
					cbDistributionLevel.setSelected(false);
				}
			}
		});
		cbDepartmentLevel = new JABSCheckBox();
		cbDepartmentLevel.setText(res.getString("Department_Level"));
		// Ticking the department level forces the customer level on, and clearing it also clears
		// the distribution level. Example: ticking only department leaves customer and department
		// on and distribution off.
		cbDepartmentLevel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (cbDepartmentLevel.isSelected())
					cbCustomerLevel.setSelected(true);
				else
					cbDistributionLevel.setSelected(false);
			}
		});

		cbDistributionLevel = new JABSCheckBox();
		cbDistributionLevel.setText(res.getString("Consumption_Point"));
		// Ticking the distribution level forces both higher levels on, so the chain never has a
		// gap.
		cbDistributionLevel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (cbDistributionLevel.isSelected()){
					cbDepartmentLevel.setSelected(true);
					cbCustomerLevel.setSelected(true);
				}
			}
		});
		
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("Print_Selections"));
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("Preview_Before_Print"));
		cbPagePerCustomer = new JABSCheckBox();
		cbPagePerCustomer.setText(res.getString("New_Page_Per_Customer"));

		cbCustomerLanguage = new JABSCheckBox();
		cbCustomerLanguage.setText(res.getString("Only_Print_Report_for"));
		// When ticked, the language combo becomes required, is reloaded with an empty
		// SelectionCriteria and is preset to a default language. When cleared, it goes back to
		// optional, empty and disabled, as fillDefaults leaves it.
		cbCustomerLanguage.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (cbCustomerLanguage.isSelected())
				{
					cmbLanguage.setEnabled(true);
					cmbLanguage.setNotNull(true);
					cmbLanguage.refresh(new SelectionCriteria());
					// The current user language is the default only if its isTranslateDescription
					// flag is set; otherwise the language of the current business unit's plant is
					// used. actionOk repeats this choice when the box is not ticked.
					if (ABSSettings.getCurrentLanguage().isTranslateDescription())
						cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
					else
						cmbLanguage.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
				}
				else
				{
					cmbLanguage.setNotNull(false);
					cmbLanguage.setSelectedItem(null);
					cmbLanguage.setEnabled(false);
				}
			}
		});
		cmbLanguage = LanguageComboBox.createComboBox();
		cmbLanguage.setNotNull(false);
		cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);


		
		// i counts grid rows and is increased before each new row. The second number is the
		// column: range fields start at 2, "to" labels sit at 5, "to" fields at 6 and "All" boxes
		// at 9.
		mainPanel = new ABSGridBagPanel();
		int i=1;
		mainPanel.addFilledComponent(lblMonthSelection,i,1,5,1, 2);
		mainPanel.addFilledComponent(lblWeightSelection,i,6,4,1, 2);
		
		i++;
		mainPanel.addComponent(lblYear,i,1);
		mainPanel.addComponent(dfYear,i,2,1,1);
		mainPanel.addComponent(btnGroupSoilClean.getRBButton(1),i,6);
		
		i++;
		mainPanel.addComponent(lblMonth,i,1);
		mainPanel.addComponent(cmbMonth,i,2,1,1);
		mainPanel.addComponent(btnGroupSoilClean.getRBButton(2),i,6);
			
		i++;
		mainPanel.addFilledComponent(lblCustomerSelection,i,1,9,1, 2);
		// Skipped while onlyOneBU is true, so no row is used for the business-unit buttons.
		if (!onlyOneBU)
		{
			i++;
			mainPanel.addComponent(btnCustomerBu.getRBButton(1),i,2,3,1);
			mainPanel.addComponent(btnCustomerBu.getRBButton(2),i,6,3,1);
		}
		i++;
		mainPanel.addComponent(lblFromCustomer,i,1);
		mainPanel.addComponent(srfFromCustomer,i,2,3,1);
		mainPanel.addComponent(lblToCustomer,i,5);
		mainPanel.addComponent(srfToCustomer,i,6,3,1);
		mainPanel.addComponent(cbAllCustomers,i,9,1,1);
		i++;
		mainPanel.addComponent(lblFromDepartment,i,1);
		mainPanel.addComponent(cmbFromDepartment,i,2,3,1);
		mainPanel.addComponent(lblToDepartment,i,5);
		mainPanel.addComponent(cmbToDepartment,i,6,3,1);
		mainPanel.addComponent(cbAllDepartments,i,9,1,1);
		i++;
		mainPanel.addComponent(lblFromDistributionPoint,i,1);
		mainPanel.addComponent(cmbFromDistributionPoint,i,2,3,1);
		mainPanel.addComponent(lblToDistributionPoint,i,5);
		mainPanel.addComponent(cmbToDistributionPoint,i,6,3,1);
		mainPanel.addComponent(cbAllDistributionPoints,i,9,1,1);
		i++;
		mainPanel.addFilledComponent(lblWeighingCategorySelection,i,1,9,1, 2);
		i++;
		mainPanel.addComponent(lblFromWeighingCategory,i,1);
		mainPanel.addComponent(cmbFromWeighingCategory,i,2,3,1);
		mainPanel.addComponent(lblToWeighingCategory,i,5);
		mainPanel.addComponent(cmbToWeighingCategory,i,6,3,1);
		mainPanel.addComponent(cbAllWeighingCategories,i,9,1,1);
		i++;
		mainPanel.addFilledComponent(lblShowLevelsSelection,i,1,5,1, 2);
		mainPanel.addFilledComponent(lblMiscellaneousSelection,i,6,4,1, 2);
		i++;
		mainPanel.addComponent(cbCustomerLevel,i,1,4,1);
		mainPanel.addComponent(cbSelections,i,6,2,1);
		i++;
		mainPanel.addComponent(cbDepartmentLevel,i,1,2,1);
		mainPanel.addComponent(cbPreview,i,6,2,1);
		i++;
		mainPanel.addComponent(cbDistributionLevel,i,1,2,1);
		mainPanel.addComponent(cbPagePerCustomer,i,6,2,1);
		i++;
		mainPanel.addComponent(cbCustomerLanguage,i,6,2,1);
		i++;
		mainPanel.addComponent(cmbLanguage,i,6,2,1);
		// Defaults are applied only after every widget above exists, since fillDefaults touches
		// almost all of them.
		fillDefaults();
	}
	

	/**
	 * Checks year, month, customers and language, shows the first error found and returns false.
	 * Otherwise it turns each range into min/max bounds, starts the report thread and returns
	 * true. The report itself runs after this method has returned.
	 */
	public boolean actionOk() 
	{
		int year = dfYear.getIntValue();
		// A year of 0 is treated as empty and gets its own message, separate from the range check
		// below.
		if (year == 0)
		{
			JOptionPane.showMessageDialog(this, res.getString("Year_should_be_filled"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Accepts 1900 to 2099 inclusive; for example 1899 or 2100 is rejected with the range
		// message.
		if (!(year >= 1900 && year <= 2099))
		{
			JOptionPane.showMessageDialog(this, res.getString("Year_should_be"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// A month of 0 means nothing is selected in the combo.
		int month = cmbMonth.getSelectedABSMonth();
		if (month == 0)
		{
			JOptionPane.showMessageDialog(this, res.getString("Month_should_be"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
			return false;
		}

		long minCustomerNo;
		long maxCustomerNo;
		
		// Each side must have a customer when "All" is not ticked. The missing side gets its own
		// message, and the "from" side is checked first.
		if (!cbAllCustomers.isSelected())
		{
			if (srfFromCustomer.getSelectedCustomer() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("Minimum_customer"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

			if (srfToCustomer.getSelectedCustomer() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("Maximum_customer"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			// If the user kept exactly the lowest and highest customer loaded in fillDefaults, the
			// same wide bounds as "All" are sent. Example: defaults 100 to 950 left unchanged
			// become 0 and 999999999999.
			if (minCustomer != null && maxCustomer != null
				&& minCustomerNo == minCustomer.getNumber() && maxCustomerNo == maxCustomer.getNumber())
			{
				minCustomerNo = 0;
				maxCustomerNo = 999999999999L;
			}
		}
		else
		{
			minCustomerNo = 0;
			maxCustomerNo = 999999999999L;
		}

		// Radio value 1 (current business unit) becomes true and value 2 becomes false.
		boolean customerBuFilter = (btnCustomerBu.getSelectedValue() == 1);
		
		long minDepartmentCode;
		long maxDepartmentCode;
		// With "All" ticked, or with one side empty, that side falls back to 0 for the lower bound
		// or 999999 for the upper bound. The distribution-point and category blocks below follow
		// the same pattern with their own bounds.
		if (!cbAllDepartments.isSelected())
		{
			if (cmbFromDepartment.getSelectedItem() != null)
				minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
			else
				minDepartmentCode = 0;
			if (cmbToDepartment.getSelectedItem() != null)
				maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
			else
				maxDepartmentCode = 999999;
		}
		else
		{
			minDepartmentCode = 0;
			maxDepartmentCode = 999999;
		}
		
		long minDistributionPointNo;
		long maxDistributionPointNo;
		if (!cbAllDistributionPoints.isSelected()){
			if (cmbFromDistributionPoint.getSelectedItem() != null)
				minDistributionPointNo = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
			else
				minDistributionPointNo = 0;
			if (cmbToDistributionPoint.getSelectedItem() != null)
				maxDistributionPointNo = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
			else
				maxDistributionPointNo = 999999999;
		}
		else
		{
			minDistributionPointNo = 0;
			maxDistributionPointNo = 999999999;
		}

		String minWeighingCategory;
		String maxWeighingCategory;
		// Category bounds are codes rather than numbers, so the fallbacks are the strings " " and
		// "ZZZZZZ" instead of numeric limits.
		if (!cbAllWeighingCategories.isSelected())
		{
			if (cmbFromWeighingCategory.getSelectedItem() != null)
				minWeighingCategory = ((WeighingCategory)cmbFromWeighingCategory.getSelectedItem()).getCode();
			else
				minWeighingCategory = " ";
			if (cmbToWeighingCategory.getSelectedItem() != null)
				maxWeighingCategory = ((WeighingCategory)cmbToWeighingCategory.getSelectedItem()).getCode();
			else
				maxWeighingCategory = "ZZZZZZ";
		}
		else
		{
			minWeighingCategory = " ";
			maxWeighingCategory = "ZZZZZZ";
		}		

		boolean customerLevel = cbCustomerLevel.isSelected();
		boolean departmentLevel = cbDepartmentLevel.isSelected();
		boolean distributionLevel = cbDistributionLevel.isSelected();
		boolean selections = cbSelections.isSelected();
		// Option 1 of the soil/clean group is soil weights, so soil is true only for that option.
		boolean soil = btnGroupSoilClean.getSelectedValue()==1;
		boolean preview = cbPreview.isSelected();
		boolean PagePerCustomer = cbPagePerCustomer.isSelected();
		boolean useCustomerLanguage = cbCustomerLanguage.isSelected();
		String languageCode;
		
		// A ticked language box requires a selected language, and its code is sent. Otherwise the
		// default language is chosen the same way as in the language checkbox listener.
		if (cbCustomerLanguage.isSelected())
		{
			if (cmbLanguage.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("Language_should_be"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			languageCode = ((Language)cmbLanguage.getSelectedItem()).getCode();
		}
		else
		{
			Language language = null;
			if(ABSSettings.getCurrentLanguage().isTranslateDescription())
				language = ABSSettings.getCurrentLanguage();
			else
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			try{
				// The chosen language is reloaded by its ID through the customer manager before
				// its code is read.
				language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad( language.getID(), Language.class);
			}
			catch(Exception e)	{}
			languageCode = language.getCode();

		}
		try 
		{
			// The thread takes a copy of every value as a constructor argument, so it reads no
			// widget while it runs. true is returned as soon as the thread has started, not when
			// printing ends.
			new MyThread(year, month, minCustomerNo, maxCustomerNo, customerBuFilter,
				minDepartmentCode, maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo,
				minWeighingCategory, maxWeighingCategory, customerLevel, departmentLevel, distributionLevel,
				selections, soil, preview, PagePerCustomer, useCustomerLanguage, languageCode).start();
			return true;	
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
			return false;
		}

	}

	/**
	 * Re-runs the nested-range rules when either customer field changes. It does nothing until
	 * both sides are set. Either outcome resets departments and distribution points to "All"; only
	 * a single customer makes the department "All" box usable.
	 */
	public void checkCustomerSelection()
	{
		if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null )
			return;

		// With one customer, weighing categories are loaded for that customer's ID; with a range
		// of customers they come from the general link table in the else branch.
		if ( srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()))
		{
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(true);
			setDepartmentSelectionEnabled(false);
			cbAllDistributionPoints.setSelected(true); 
			cbAllDistributionPoints.setEnabled(false);
			setDistributionPointSelectionEnabled(false);

			cmbFromWeighingCategory.refresh(srfToCustomer.getSelectedCustomer().getID()); 
			cmbToWeighingCategory.refresh(srfToCustomer.getSelectedCustomer().getID());
			
			// The combos are preset to the full list only while category narrowing is active, that
			// is, while the category "All" box is unticked.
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
	 * Applies the same rule one level down. Distribution points can only be narrowed when both
	 * department combos hold the same department. Both branches reset the points to "All"; only
	 * the equal case leaves that box usable.
	 */
	public void checkDepartmentSelection()
	{
		if ( (cmbFromDepartment.getSelectedItem() == null) ||
			(cmbToDepartment.getSelectedItem() == null) )
			return;

		if ( cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem()))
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

	/**
	 * Radio model for the weight type: value 1 is soil weights and value 2 is clean weights,
	 * matching the soil flag in actionOk.
	 */
	private class SoilCleanRBBtnGroup extends ABSRBBtnGroupModel 
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportMonthRecordedWeightsForm_Res");
		
		SoilCleanRBBtnGroup()
		{
			super();
			optionValues=new int[2];
			optionText=new String[2];
			optionValues[0]=1;
			optionText[0]=res.getString("Soil_Weights");
			optionValues[1]=2;
			optionText[1]=res.getString("Clean_Weights");
		}

	}

	/**
	 * Worker thread that runs one report with the values fixed in actionOk. Its run sets every
	 * report parameter, obtains a report-run ID from the server and then prints or previews.
	 */
	private class MyThread extends Thread
	{
		int year;
		int month;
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

		

		MyThread(int year, int month, long minCustomerNo,
				 long maxCustomerNo, boolean customerBuFilter, long minDepartmentCode,
				 long maxDepartmentCode, long minDistributionPointNo,
				 long maxDistributionPointNo, String minWeighingCategory,
				 String maxWeighingCategory, boolean customerLevel, boolean departmentLevel,
				 boolean distributionLevel, boolean selections, boolean soil, boolean preview, 
				 boolean PagePerCustomer, boolean useCustomerLanguage, String languageCode)
				 		 throws RemoteException
		{
			super();
			// As a daemon thread it does not keep the application alive if the application exits
			// while a report is still running.
			setDaemon(true);
			this.year=year;
			this.month=month;
			this.minCustomerNo=minCustomerNo;
			this.maxCustomerNo=maxCustomerNo;
			this.customerBuFilter=customerBuFilter;
			this.minDepartmentCode=minDepartmentCode;
			this.maxDepartmentCode=maxDepartmentCode;
			this.minDistributionPointNo=minDistributionPointNo;
			this.maxDistributionPointNo=maxDistributionPointNo;
			this.minWeighingCategory=minWeighingCategory;
			this.maxWeighingCategory=maxWeighingCategory;
			this.customerLevel=customerLevel;
			this.departmentLevel=departmentLevel;
			this.distributionLevel=distributionLevel;
			this.selections=selections;
			this.PagePerCustomer = PagePerCustomer ;
			this.soil=soil;
			this.preview=preview;
			this.useCustomerLanguage = useCustomerLanguage;
			this.languageCode = languageCode;
		}
		
		/**
		 * Every value is passed to the report engine as a string, with booleans sent as true or
		 * false. The plant name and business-unit ID are read from the current settings at run
		 * time, not at dialog time.
		 */
		public void run()
		{
			try
			{
				// One engine instance per run, created from the same report file used for the
				// print-configuration lookup.
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setParameter("{?PARAM_MIN_CUSTOMER}",String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}",String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}",String.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}",String.valueOf(maxDepartmentCode));
				ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}",String.valueOf(minDistributionPointNo));
				ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}",String.valueOf(maxDistributionPointNo));
				ren.setParameter("{?PARAM_MIN_WEIGHINGCATEGORY}",minWeighingCategory);
				ren.setParameter("{?PARAM_MAX_WEIGHINGCATEGORY}",maxWeighingCategory);
				ren.setParameter("{?PARAM_YEAR}",String.valueOf(year));
				ren.setParameter("{?PARAM_MONTH}",String.valueOf(month));
				ren.setParameter("{?PARAM_PLANT}",ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_SHOW_SELECTION}",String.valueOf(selections));
				ren.setParameter("{?PARAM_SHOW_CUSTOMERS}",String.valueOf(customerLevel));
				ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}",String.valueOf(departmentLevel));
				ren.setParameter("{?PARAM_SHOW_DISTRIBUTIONPOINTS}",String.valueOf(distributionLevel));
				ren.setParameter("{?PARAM_SOIL}",String.valueOf(soil));
				ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}",String.valueOf(PagePerCustomer));
				ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}",String.valueOf(useCustomerLanguage));
				ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}",String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				ren.setParameter("{?PARAM_CUSTOMER_BU_FILTER}",String.valueOf(customerBuFilter));


				// A single report parameter record carries the business-unit ID. The server stores
				// it and returns the run ID that links this run to the stored record.
				ReportParam rp = new ReportParam(0);
				rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());

				ArrayList parameters = new ArrayList();
				parameters.add(rp);
						
				// If the server call fails, the error is shown and the report is not run.
				long reportRunID = -1;
				try
				{
					reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				}
				catch (Exception e)
				{
					ExceptionHandler.handle(e);
					return;
				}

				// The run ID is set only after the server call succeeds, so the report never
				// receives the -1 placeholder.
				ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));

				// The preview flag chosen in the dialog decides between sending the report
				// straight to the printer and opening a preview.
				if(!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}	

		}
	}	

}
