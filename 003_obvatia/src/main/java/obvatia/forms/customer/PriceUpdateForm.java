/*
 * Builds and runs a Swing dialog that raises or lowers prices in bulk, either on general price
 * lists or on customer prices, over ranges of codes the user picks. The price type combo drives
 * the layout: setSelectedPriceType removes every type-dependent row and adds back only the rows
 * that type uses, and the general/customer radio group swaps the upper rows through
 * MyRBChangeListener. startPriceUpdateProcedure validates each range and the adjustment values,
 * then hands them to MyThread, which calls updatePrices on the customer manager with a progress
 * dialog as callback. A test run saves the selections to a properties file that fillDefaults
 * reloads when the dialog is built, while a committed run or Cancel deletes that file. The
 * cbSelectAll array ties each "All" checkbox to a range row by index, and setEnables(int, boolean)
 * maps that index to the row it governs for the current price type.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.RepairType;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.billing.SpecialChargeComboBox;
import obvatia.forms.garment.WearerFunctionComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.forms.product.WeighingCategoryComboBox;
import obvatia.forms.scan.RepairTypeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class PriceUpdateForm extends ABSSelectionDialog
{
	/**
	 * Passed to updatePrices as the last fixed argument before the budget protection values, in
	 * MyThread.run.
	 */
	public final static String DIALOG_CODE = "PriceUpdate";
    
    /**
     * Bundle for every label and message of the dialog; initializeMainPanel loads it again before
     * it builds the controls.
     */
    ABSResourceBundle res = 
        ABSResourceBundle.getBundle("PriceUpdateForm_Res");
    
    /**
     * Decimals accepted by txtPercentage and the precision the percentage is rounded to before the
     * range check, e.g. 2.34567 becomes 2.346.
     */
    static final int percentageDecimals = 3;
    /**
     * Default fraction digits of txtFixedAmount and its rounding precision in
     * startPriceUpdateProcedure; setDecimalsOnFixedAmount replaces the displayed digits with the
     * selected currency's decimals.
     */
    static final int fixedAmountDecimals = 5;
    /**
     * Lower bound of the changes-per-week range; when that row's "All" box is checked, this value
     * and maxChangesNumber are sent as the range.
     */
    static final int minChangesNumber = -1;
    /**
     * Upper bound of the changes-per-week range, also the value put in the "to" field when the row
     * is opened.
     */
    static int maxChangesNumber = 999;
    /**
     * Bounds of the frequency range, sent as-is when "All" is checked and used to reject typed
     * values outside 1 to 53.
     */
    static final int minFrequencyNumber = 1;
    static final int maxFrequencyNumber = 53;
    
    /**
     * Separator placed between the parts of the range error messages built in
     * startPriceUpdateProcedure.
     */
    static final String SP = " ";

    
	/**
	 * Runs the update without committing (canCommit false) and, if it starts, saves the selections
	 * to the properties file.
	 */
	JABSOKButton btnTest;
	
	JABSFaddingLabel titlePriceType;
    /**
     * Its heading text switches between the price table and the customer title when the radio
     * group changes.
     */
    JABSFaddingLabel titlePriceTableCustomer;
    JABSFaddingLabel titleProductSelection;
    JABSFaddingLabel titlePriceAdjustment;
    JABSFaddingLabel titleMiscellaneous;
    
    /**
     * Eight "to" labels and eight "All" boxes; indexes 0 and 1 belong to the two upper rows, 2 to
     * 7 to the product-selection rows, and what each index controls for the current price type is
     * decided in setEnables(int, boolean).
     */
    JLabel[] lblTo;
    JABSCheckBox[] cbSelectAll;

	// Price type controls
	ABSRBBtnGroup btnGroupPrice;
	JLabel lblPriceType;
	/**
	 * Its selected option number decides the layout, the validation blocks, the saved keys and the
	 * priceUpdateListType sent to the server.
	 */
	JABSOptionsComboBox cmbPriceType;

    // General price list controls
   	JLabel lblFromPriceIndexCode;
   	JLabel lblFromPriceList;
	/**
	 * Price index code combos; their items are Strings, cast directly in startPriceUpdateProcedure
	 * and saved by toString.
	 */
	PriceIndexCodeComboBox cmbFromPriceIndexCode;
	PriceIndexCodeComboBox cmbToPriceIndexCode;
	GeneralPriceListComboBox cmbFromPriceList;
	GeneralPriceListComboBox cmbToPriceList;
    
	// Customer price list controls
	JLabel lblFromMarketSegment;
	JLabel lblFromCustomer;
	MarketSegmentComboBox cmbFromMarketSegment;
	MarketSegmentComboBox cmbToMarketSegment;
	JABSCustomerSearchField srfFromCustomer;
	JABSCustomerSearchField srfToCustomer;
	/**
	 * Lowest and highest customer of the current business unit, loaded in fillDefaults and placed
	 * in the customer fields whenever the customer range is opened; both stay null if that lookup
	 * fails.
	 */
	Customer minCustomer;
	Customer maxCustomer;

	Chain minChain;
	Chain maxChain;
	
    // Product selection controls
	JLabel lblProductGroup;
	JLabel lblProduct;
	JLabel lblSize;
	JLabel lblFinishingMethod;
	JLabel lblChangesPerWeek;
	JLabel lblFrequencies;
	JLabel lblWeighingCategory;
	JLabel lblRepairType;
	JLabel lblSpecialCharge;    
	ProductGroupComboBox cmbFromProductGroup;
	ProductGroupComboBox cmbToProductGroup;
	JABSProductSearchField srfFromProduct;
	JABSProductSearchField srfToProduct;
	SizeDefinitionComboBox cmbFromSize;
	SizeDefinitionComboBox cmbToSize;
	FinishingMethodComboBox cmbFromFinishingMethod;
	FinishingMethodComboBox cmbToFinishingMethod;
	/**
	 * Budget protection component combos, filled from BudgetProtectionComponentRBBtnGroup with
	 * sorting off so entries keep their defined order.
	 */
	protected JLabel lblFromBudgetComponent;
	protected JABSComboBox cmbFromBudgetComponent;
	protected JABSComboBox cmbToBudgetComponent;
	/**
	 * Changes per week fields (four digits wide) and frequency fields (two digits wide) share row
	 * 13 and lblChangesPerWeek, so only one pair is shown at a time.
	 */
	JABSNumberTextField fromChangesNumber;
	JABSNumberTextField toChangesNumber;
	JABSNumberTextField fromFrequencyNumber;
	JABSNumberTextField toFrequencyNumber;
	

	WeighingCategoryComboBox cmbFromWeighingCategory;
	WeighingCategoryComboBox cmbToWeighingCategory;
	
	/**
	 * Repair-only choices; startPriceUpdateProcedure rejects a repair update when neither is
	 * checked.
	 */
	JABSCheckBox cbUpdateFixedRepairPrice;
	JABSCheckBox cbUpdatePricePerMinute;
	
	RepairTypeComboBox cmbFromRepairType;
	RepairTypeComboBox cmbToRepairType;

	SpecialChargeComboBox cmbFromSpecialCharge;
	SpecialChargeComboBox cmbToSpecialCharge;
	
	//Wearers
	JLabel lblFromWearerFunction;
	WearerFunctionComboBox cmbFromWearerFunction;
	WearerFunctionComboBox cmbToWearerFunction;
	
    /**
     * References to every type-dependent control, rebuilt by addAllComponents so setAllDisabled
     * can hide and detach them together.
     */
    ArrayList allComponents = null;
	
	JLabel lblPercentageSign;
	JLabel lblStartDateNewPrice;
    
    // Price adjustment controls
	JABSCheckBox cbPercentage;
	JABSCheckBox cbFixedAmount;
	JABSCheckBox cbOnlyCurrency;
	JABSRealTextField txtPercentage;
	JABSRealTextField txtFixedAmount;
	JABSDateField dfStartDate;
	CurrencyComboBox cmbOnlyCurrency;
    /**
     * Red note that is made visible only while both percentage and fixed amount are selected.
     */
    JLabel lblReminder;

    // Miscellaneous controls
	JABSCheckBox cbSkip;
	JABSCheckBox cbExclude;
	
	/**
	 * File name of the saved selections, appended to the user config folder by
	 * getPriceUpdateSelectionsFileName.
	 */
	String priceUpdateFileName = "PriceUpdateSelections.properties";

	/**
	 * ID of the last currency picked in cmbOnlyCurrency; restored into the combo when it turns
	 * from disabled to enabled.
	 */
	long previousCurrencyID;

	boolean isANG;
	/**
	 * Module flags for the current plant, refreshed by MyRBChangeListener on every property event;
	 * they decide which price type options are visible and how option 19 is reported.
	 */
	boolean hasImageCare;
	boolean hasEasyCare;
	boolean hasCustomerInsurancePriceProduct;
	boolean hasBudgetProtection;
	/**
	 * Visible only in customer mode; read into includeInactive before the update starts.
	 */
	JABSCheckBox cbIncludeInactive;

	/**
	 * Calls the dialog superclass with the owner frame and sets the title from the bundle.
	 */
	public PriceUpdateForm(Frame f) throws Exception
	{
		super(f);
		setTitle(res.getString("titlePrice_Update"));
	}

	/**
	 * Option model for the general/customer radio group: value 1 for the general price list
	 * update, value 2 for the customer update.
	 */
	private static class PriceChooseRBBtnGroup extends  ABSRBBtnGroupModel
	{
	    ABSResourceBundle res = 
	    		ABSResourceBundle.getBundle("PriceUpdateForm_Res");
	
		PriceChooseRBBtnGroup()
		{
			optionValues = new int [2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("titleUpdate_General");
			optionValues[1] = 2;
			optionText[1] = res.getString("titleUpdate_customer");
		}
	}
	
	/**
	 * Option model for the budget protection component combos; it lists values 1, 2, 4, 3 in that
	 * display order, while startPriceUpdateProcedure sends the selected position plus one, so the
	 * third entry (value 4) is sent as 3.
	 */
	private static class BudgetProtectionComponentRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle resources = ABSResourceBundle.getBundle("BudgetProtection_Res");

		BudgetProtectionComponentRBBtnGroup()
		{
			optionValues = new int [4];
			optionText = new String [4];
			optionValues[0] = 1; 
			optionText[0] = resources.getString("cbGarmentMaintenanceProtection");
			optionValues[1] = 2; 
			optionText[1] = resources.getString("cbGarmentSetupProtection");
			optionValues[2] = 4; 
			optionText[2] = resources.getString("cbGarmentLossProtection");
			optionValues[3] = 3;
			optionText[3] = resources.getString("cbGarmentRepairProtection");
		}
	}
	
	/**
	 * Maps the selected price type option to the number passed to refresh on the price index code
	 * and price list combos; for example options 13 and 24 give 1, option 6 gives 5, and an option
	 * not listed leaves 0.
	 */
	private int getPriceType()
	{
		int priceType = 0;
		switch(cmbPriceType.getSelectedOption())
		{
			case	1:
			case	13:
			case	15:
			case	24: priceType = 1;
										 break;
			case	2:
			case	3:
			case	4:
			case	11:
			case	12:
			case	14:
			case	16:
			case	17:
			case	21:
			case	22:
			case	23: priceType = 2;
										 break;
			case	5:
			case	6: priceType = 5;
										 break;
			case	7: priceType = 4;
										 break;
			case	8: priceType = 3;
										 break;
			case	9: priceType = 6;
										 break;
			case	10: priceType = 7;
										 break;
			case	18:
			case	19:
			case	26:
			case	27:
			case	28: priceType = 9;
										 break;
			case	20: priceType = 10;
										 break;
			case	25: priceType = 2;
										 break;
			default: break;
		}
		return priceType;
	}
	
	/**
	 * Rebuilds allComponents, then hides each non-null entry and detaches it from mainPanel, so
	 * the next layout starts with no type-dependent row in place.
	 */
	private void setAllDisabled()
	{
		addAllComponents();
	    for (int i = 0; i < allComponents.size(); i++)
	    {
		    Component comp = (Component)allComponents.get(i);
		    if (comp != null)
		    {	
		        comp.setVisible(false);
		        mainPanel.remove(comp);
		    }
	    }
	}
	
	/**
	 * Only toggles visibility between the general pair of rows and the customer rows (market
	 * segment, chain, customer); placing them on the panel is done by MyRBChangeListener.
	 */
	private void setPriceTableOrCustomerControls(boolean isGeneral)
	{
		lblFromPriceIndexCode.setVisible(isGeneral);
		cmbFromPriceIndexCode.setVisible(isGeneral);
		cmbToPriceIndexCode.setVisible(isGeneral);
		lblFromPriceList.setVisible(isGeneral);
		cmbFromPriceList.setVisible(isGeneral);
		cmbToPriceList.setVisible(isGeneral);

		lblFromMarketSegment.setVisible(!isGeneral);
		cmbFromMarketSegment.setVisible(!isGeneral);
		cmbToMarketSegment.setVisible(!isGeneral);
		lblFromCustomer.setVisible(!isGeneral);
		srfFromCustomer.setVisible(!isGeneral);
		srfToCustomer.setVisible(!isGeneral);

		lblFromChain.setVisible(!isGeneral);
		lblToChain.setVisible(!isGeneral);
		cmbFromChain.setVisible(!isGeneral);
		cmbToChain.setVisible(!isGeneral);
		cbAllChains.setVisible(!isGeneral);
	}
	
	/**
	 * Adds the product group row at grid row 9 with cbSelectAll[2] checked; the final call
	 * disables and clears the range, which also forces the product "All" box checked.
	 */
	private void addProductGroupControls()
	{
		lblProductGroup.setVisible(true);
		lblTo[2].setVisible(true);
		cbSelectAll[2].setVisible(true);
		cmbFromProductGroup.setVisible(true);
		cmbToProductGroup.setVisible(true);
		lblProductGroup.setText(res.getString("lblFrom_Product_Group"));
		lblProductGroup.setLabelFor(cmbFromProductGroup);
		lblTo[2].setLabelFor(cmbToProductGroup);
		cbSelectAll[2].setSelected(true);
		mainPanel.addComponent(lblProductGroup, 9, 1);
		mainPanel.addComponent(lblTo[2], 9, 5, 1, 1);
		mainPanel.addComponent(cbSelectAll[2], 9, 9, 1, 1);
		mainPanel.addComponent(cmbFromProductGroup, 9, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cmbToProductGroup, 9, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		
		setProductGroupSelectionEnabled(false);
	}
	
	/**
	 * Adds the product row at grid row 10; index is 3 for most types and 2 for the emblem layout,
	 * which has no product group row, so the product pair takes the first product-area checkbox
	 * there.
	 */
	private void addProductControls(int index)
	{
		lblProduct.setVisible(true);
		lblTo[index].setVisible(true);
		cbSelectAll[index].setVisible(true);
		srfFromProduct.setVisible(true);
		srfToProduct.setVisible(true);
		lblProduct.setText(res.getString("lblFrom_Product"));
		lblProduct.setLabelFor(srfFromProduct);
		lblTo[index].setLabelFor(srfToProduct);
		cbSelectAll[index].setSelected(true);
		mainPanel.addComponent(lblProduct, 10, 1);
		mainPanel.addComponent(lblTo[index], 10, 5, 1, 1);
		mainPanel.addComponent(cbSelectAll[index], 10, 9, 1, 1);
		mainPanel.addComponent(srfFromProduct, 10, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(srfToProduct, 10, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		
		setProductSelectionEnabled(false);
	}
	
	/**
	 * Places the wearer function range in row 9 with cbSelectAll[2]; the range stays empty until
	 * both customer fields hold the same customer (see setWearerFunctionSelectionEnabled).
	 */
	private void addWearerFunctionControls()
	{
		lblFromWearerFunction.setVisible(true);
		cmbFromWearerFunction.setVisible(true);
		cmbToWearerFunction.setVisible(true);
		lblTo[2].setVisible(true);
		cbSelectAll[2].setSelected(true);
		cbSelectAll[2].setVisible(true);
		mainPanel.addComponent(lblFromWearerFunction, 9, 1);
		mainPanel.addComponent(lblTo[2], 9, 5, 1, 1);
		mainPanel.addComponent(cbSelectAll[2], 9, 9, 1, 1);
		mainPanel.addComponent(cmbFromWearerFunction, 9, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cmbToWearerFunction, 9, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		
		setWearerFunctionSelectionEnabled(false);
	}
	
	/**
	 * Adds the size row at grid row 11; index is 4 after a product group and product row, and 3 in
	 * the emblem layout.
	 */
	private void addSizeControls(int index)
	{
		lblSize.setVisible(true);
		lblTo[index].setVisible(true);
		cbSelectAll[index].setVisible(true);
		cmbFromSize.setVisible(true);
		cmbToSize.setVisible(true);
		lblSize.setText(res.getString("lblFrom_Size"));
		lblSize.setLabelFor(cmbFromSize);
		lblTo[index].setLabelFor(cmbToSize);
		cbSelectAll[index].setSelected(true);
		mainPanel.addComponent(lblSize, 11, 1);
		mainPanel.addComponent(lblTo[index], 11, 5, 1, 1);
		mainPanel.addComponent(cbSelectAll[index], 11, 9, 1, 1);
		mainPanel.addComponent(cmbFromSize, 11, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cmbToSize, 11, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		
        setSizeDefinitionSelectionEnabled(false);
	}
	
	/**
	 * Adds the finishing method row at grid row 12 using cbSelectAll[5], then disables and clears
	 * it so it starts as "All".
	 */
	private void addFinishingMethodsControls()
	{
		lblFinishingMethod.setVisible(true);
		lblTo[5].setVisible(true);
		cbSelectAll[5].setVisible(true);
		cmbFromFinishingMethod.setVisible(true);
		cmbToFinishingMethod.setVisible(true);
		lblFinishingMethod.setText(res.getString("lblFrom_Finishing_Method"));
		lblFinishingMethod.setLabelFor(cmbFromFinishingMethod);
		lblTo[5].setLabelFor(cmbToFinishingMethod);
		cbSelectAll[5].setSelected(true);
		mainPanel.addComponent(lblFinishingMethod, 12, 1);
		mainPanel.addComponent(lblTo[5], 12, 5, 1, 1);
		mainPanel.addComponent(cbSelectAll[5], 12, 9, 1, 1);
		mainPanel.addComponent(cmbFromFinishingMethod, 12, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cmbToFinishingMethod, 12, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		
        setFinishingMethodSelectionEnabled(false);
	}
	
	/**
	 * Uses the same grid coordinates as the finishing method row; setSelectedPriceType never adds
	 * both for the same price type, since option 28 builds product group, product, size and this
	 * row only.
	 */
	private void addBudgetProtectionComponentsControls()
	{
		lblFromBudgetComponent.setVisible(true);
		cmbFromBudgetComponent.setVisible(true);
		lblTo[7].setVisible(true);
		cmbToBudgetComponent.setVisible(true);
		cbSelectAll[7].setVisible(true);
		mainPanel.addComponent(lblFromBudgetComponent, 12, 1);
		mainPanel.addComponent(lblTo[7], 12, 5, 1, 1);
		mainPanel.addComponent(cbSelectAll[7], 12, 9, 1, 1);
		mainPanel.addComponent(cmbFromBudgetComponent, 12, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cmbToBudgetComponent, 12, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		
        setBudgetProtectionSelectionEnabled(false);
	}
	
	/**
	 * Adds the changes-per-week row at grid row 13 with cbSelectAll[6]; addFrequencyControls
	 * reuses the same label, "to" label and checkbox, so the two rows are alternatives.
	 */
	private void addChangesPerWeekControls()
	{
		lblChangesPerWeek.setVisible(true);
		lblTo[6].setVisible(true);
		cbSelectAll[6].setVisible(true);
		fromChangesNumber.setVisible(true);
		toChangesNumber.setVisible(true);
		lblChangesPerWeek.setText(res.getString("lblFrom_Changes_per_week"));
		fromChangesNumber.setPositive(true);
		lblChangesPerWeek.setLabelFor(fromChangesNumber);
		toChangesNumber.setPositive(true);
		lblTo[6].setLabelFor(toChangesNumber);
		cbSelectAll[6].setSelected(true);
		mainPanel.addComponent(lblChangesPerWeek, 13, 1);
		mainPanel.addComponent(fromChangesNumber, 13, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(lblTo[6], 13, 5, 1, 1);
		mainPanel.addComponent(toChangesNumber, 13, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cbSelectAll[6], 13, 9, 1, 1);
		
		setChangesPerWeekSelectionEnabled(false);
	}

	/**
	 * Frequency counterpart of addChangesPerWeekControls, relabelling lblChangesPerWeek and
	 * placing the frequency fields in row 13.
	 */
	private void addFrequencyControls()
	{
		lblChangesPerWeek.setVisible(true);
		lblTo[6].setVisible(true);
		cbSelectAll[6].setVisible(true);
		fromFrequencyNumber.setVisible(true);
		toFrequencyNumber.setVisible(true);
		lblChangesPerWeek.setText(res.getString("lblFrom_Frequency"));
		fromFrequencyNumber.setPositive(true);
		lblChangesPerWeek.setLabelFor(fromFrequencyNumber);
		toFrequencyNumber.setPositive(true);
		lblTo[6].setLabelFor(toFrequencyNumber);
		mainPanel.addComponent(lblChangesPerWeek, 13, 1);
		mainPanel.addComponent(fromFrequencyNumber, 13, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(lblTo[6], 13, 5, 1, 1);
		mainPanel.addComponent(toFrequencyNumber, 13, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cbSelectAll[6], 13, 9, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		cbSelectAll[6].setSelected(true);

		setFrequencySelectionEnabled(false);
	}
	
	/**
	 * Shares row 9 and cbSelectAll[2] with the product group row; only the weighing price types
	 * call it, without a product group row.
	 */
	private void addWeighingCategoryControls()
	{
		lblWeighingCategory.setVisible(true);
		lblTo[2].setVisible(true);
		cbSelectAll[2].setVisible(true);
		cmbFromWeighingCategory.setVisible(true);
		cmbToWeighingCategory.setVisible(true);
		lblWeighingCategory.setText(res.getString("lblFrom_Weighing"));
		lblWeighingCategory.setLabelFor(cmbFromWeighingCategory);
		lblTo[2].setLabelFor(cmbToWeighingCategory);
		cbSelectAll[2].setSelected(true);
		mainPanel.addComponent(lblWeighingCategory, 9, 1);
		mainPanel.addComponent(lblTo[2], 9, 5, 1, 1);
		mainPanel.addComponent(cbSelectAll[2], 9, 9, 1, 1);
		mainPanel.addComponent(cmbFromWeighingCategory, 9, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cmbToWeighingCategory, 9, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		
        setWeighingCategorySelectionEnabled(false);
	}
	
	/**
	 * Clears both repair type selections and checks both update checkboxes before placing them in
	 * rows 9 to 11, so a repair update starts with both price kinds chosen.
	 */
	private void addRepairTypeControls()
	{
		lblRepairType.setVisible(true);
		cmbFromRepairType.setVisible(true);
		cmbToRepairType.setVisible(true);
        cbUpdateFixedRepairPrice.setVisible(true);
        cbUpdatePricePerMinute.setVisible(true);
		lblTo[2].setVisible(true);
		cbSelectAll[2].setVisible(true);
		cmbFromRepairType.setSelectedIndex(-1);
		cmbToRepairType.setSelectedIndex(-1);
        cbUpdateFixedRepairPrice.setSelected(true);
        cbUpdatePricePerMinute.setSelected(true);
		lblRepairType.setText(res.getString("lblFrom_Repair_Type"));
		lblRepairType.setLabelFor(cmbFromRepairType);
		lblTo[2].setLabelFor(cmbToRepairType);
		cbSelectAll[2].setSelected(true);
		mainPanel.addComponent(lblRepairType, 9, 1);
		mainPanel.addComponent(lblTo[2], 9, 5, 1, 1);
		mainPanel.addComponent(cbSelectAll[2], 9, 9, 1, 1);
		mainPanel.addComponent(cmbFromRepairType, 9, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cmbToRepairType, 9, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
        mainPanel.addComponent(cbUpdateFixedRepairPrice, 10, 1);
        mainPanel.addComponent(cbUpdatePricePerMinute, 11, 1);
		
		setRepairTypeSelectionEnabled(false);
	}

	/**
	 * Places the special charge range on row 9 with cbSelectAll[2] checked and the range disabled.
	 */
	private void addSpecialChargeControls()
	{
		lblSpecialCharge.setVisible(true);
		lblTo[2].setVisible(true);
		cbSelectAll[2].setVisible(true);
		cmbFromSpecialCharge.setVisible(true);
		cmbToSpecialCharge.setVisible(true);
		lblSpecialCharge.setText(res.getString("lblFrom_SpecialCharge"));
		lblSpecialCharge.setLabelFor(cmbFromSpecialCharge);
		lblTo[2].setLabelFor(cmbToSpecialCharge);
		cbSelectAll[2].setSelected(true);
		mainPanel.addComponent(lblSpecialCharge, 9, 1);
		mainPanel.addComponent(lblTo[2], 9, 5, 1, 1);
		mainPanel.addComponent(cbSelectAll[2], 9, 9, 1, 1);
		mainPanel.addComponent(cmbFromSpecialCharge, 9, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cmbToSpecialCharge, 9, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		
		setSpecialChargesSelectionEnabled(false);
	}

	/**
	 * Re-adds the product selection title at row 8, then the product group, product, size and
	 * finishing method rows in that order.
	 */
	private void setWashControls()
	{
		titleProductSelection.setText(res.getString("titleProduct_Selection"));
        mainPanel.addFilledComponent(titleProductSelection, 8, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        addProductGroupControls();
		addProductControls(3);
		addSizeControls(4);
		addFinishingMethodsControls();
	}
	
	private void setRentPieceControls()
	{
		setWashControls();
	}
	
	/**
	 * Builds the wash rows plus the changes-per-week row, then repaints so the extra row shows
	 * immediately.
	 */
	private void setRentWeekControls()
	{
		setWashControls();
		addChangesPerWeekControls();
		getContentPane().repaint();
	}
	
	/**
	 * Builds the wash rows plus the frequency row and repaints.
	 */
	private void setRentFrequencyControls()
	{
		setWashControls();
		addFrequencyControls();
		getContentPane().repaint();
	}
	
	/**
	 * Sets the weighing heading and adds only the weighing category row.
	 */
	private void setSoilWeighingControls()
	{
		titleProductSelection.setText(res.getString("titleWeighing_Category"));
		addWeighingCategoryControls();
		getContentPane().repaint();
	}
	
	private void setCleanWeighingControls()
	{
		setSoilWeighingControls();
	}
	
	/**
	 * Same rows as the wash layout minus finishing methods, and without re-adding the title
	 * component.
	 */
	private void setSalesControls()
	{
		titleProductSelection.setText(res.getString("titleProduct_Selection"));
        addProductGroupControls();
        addProductControls(3);
		addSizeControls(4);
	}

	/**
	 * Product group, product and size rows plus the budget protection component row in the grid
	 * slot used elsewhere by finishing methods.
	 */
	private void setBudgetProtectionControls()
	{
		titleProductSelection.setText(res.getString("titleProduct_Selection"));
		addProductGroupControls();
		addProductControls(3);
		addSizeControls(4);
		addBudgetProtectionComponentsControls();
	}
	
	private void setReplacementControls()
	{
		setSalesControls();
	}

	/**
	 * Repair layout: heading plus the repair type range and the two repair update checkboxes.
	 */
	private void setRepairControls()
	{
		titleProductSelection.setText(res.getString("titleRepairType_Selection"));
		addRepairTypeControls();
	}
	
	/**
	 * Emblem layout: no product group row, so product takes checkbox index 2 and size index 3,
	 * matching checkProduct(2) and checkSizeDefinition(3) in startPriceUpdateProcedure.
	 */
	private void setEmblemControls()
	{
		titleProductSelection.setText(res.getString("titleEmblem_Selection"));
		addProductControls(2);
		addSizeControls(3);
	}
	
	/**
	 * Sets the wearer heading and adds the wearer function range.
	 */
	private void setWearerFunctionControls()
	{
		titleProductSelection.setText(res.getString("titleWearer_Selection"));
		addWearerFunctionControls();
	}
	
	/**
	 * Sets the special charge heading and adds its range row.
	 */
	private void setSpecialChargeControls()
	{
		titleProductSelection.setText(res.getString("titleSpecialCharge_Selection"));
		addSpecialChargeControls();
	}
	
	private void setRentResidentialControls()
	{
		setWashControls();
	}
	
	/**
	 * Option for which the lower rows were last laid out; setSelectedPriceType skips work when it
	 * matches, and fillDefaults sets it to -1 to force a rebuild.
	 */
	private int savePriceType;

	/**
	 * Rebuilds the lower part of the dialog for the selected price type and resets the upper
	 * ranges, since the price index codes and price lists offered depend on getPriceType.
	 */
	private void setSelectedPriceType()
	{
		// Returning here stops repeated action events from the same option from resetting every
		// range the user has set.
		if (savePriceType == cmbPriceType.getSelectedOption()) 
		{
			return;
		}
		// In customer mode the general pairs are disabled and cleared; in general mode they are
		// refreshed for the new price type and the customer-side ranges are disabled.
		if (btnGroupPrice.getSelectedValue() == 2)
		{
			setPriceIndexSelectionEnabled(false);
			setPriceListSelectionEnabled(false);
		}
		else
		{
			// Keeps a narrowed price index or price list range across the type change when its
			// values still exist in the refreshed lists.
			refreshFromToComboBoxes(0, cmbFromPriceIndexCode, cmbToPriceIndexCode);
			refreshFromToComboBoxes(1, cmbFromPriceList, cmbToPriceList);
			setMarketSegmentSelectionEnabled(false);
			setCustomerSelectionEnabled(false);
			setChainSelectionEnabled(false);
		}
		// Every type-dependent control is detached first, so the switch below only has to add the
		// rows that type uses.
		setAllDisabled();
		switch(cmbPriceType.getSelectedOption())
		{
			case	1: setWashControls(); break;
			case	2:
			case	11:
			case	12: setRentPieceControls(); break;
			case	3: setRentWeekControls(); break;
			case	4: setRentFrequencyControls(); break;
			case	5: setSoilWeighingControls(); break;
			case	6: setCleanWeighingControls(); break;
			case	7:
			case	18:
			case	19:
			case	26:
			case	27: setSalesControls(); break;
			case	8: setReplacementControls(); break;
			case	9: setRepairControls(); break;
			case	10: setEmblemControls(); break;
			case	13: setWashControls(); break;
			case	14: setWashControls(); break;
			case	15:
			case	24: setWashControls(); break;
			case	16:
			case	21: setRentPieceControls(); break;
			case	17: setWashControls(); break;
			case	20: setSpecialChargeControls(); break;
			case	22:
			case	23: setRentResidentialControls(); break;
			case	25: setWearerFunctionControls(); break;
			case	28: setBudgetProtectionControls(); break;
			default: break;
		}
		// Restricts the merchandise types the product search fields offer: 1 for options 22 and
		// 23, 1 to 3 for option 7, and 1 and 2 for all others.
		if ((cmbPriceType.getSelectedOption() == 22) ||
		    (cmbPriceType.getSelectedOption() == 23))
		{
			srfFromProduct.setAllowedTypesOfMerchandize(1);
			srfToProduct.setAllowedTypesOfMerchandize(1);
		}
		else if (cmbPriceType.getSelectedOption() == 7)
		{
			srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 3);
			srfToProduct.setAllowedTypesOfMerchandize(1, 2, 3);	
		}
		else
		{
			srfFromProduct.setAllowedTypesOfMerchandize(1, 2);
			srfToProduct.setAllowedTypesOfMerchandize(1, 2);
		}
		// Packs the dialog to fit the new rows and records the option so the next call with the
		// same option returns at once.
		pack();
		savePriceType = cmbPriceType.getSelectedOption();
	}

	/**
	 * Re-initialises one upper range through setEnables while keeping a narrowed selection: with
	 * "All" unchecked and items "B" and "D" selected, setEnables reloads the lists and selects
	 * first and last, then B and D are selected again.
	 */
	private void refreshFromToComboBoxes(int indexInCbSelectAll, JABSComboBox fromComboBox, JABSComboBox toComboBox)
	{		
		Object fromObject = null, toObject = null;
		if (!cbSelectAll[indexInCbSelectAll].isSelected())
		{
			fromObject 	= fromComboBox.getSelectedItem();
			toObject 	= toComboBox.getSelectedItem();
		}
		setEnables(indexInCbSelectAll, cbSelectAll[indexInCbSelectAll].isSelected());
		if (!cbSelectAll[indexInCbSelectAll].isSelected())
		{
			fromComboBox.setSelectedItem(fromObject);
			toComboBox.setSelectedItem(toObject);
			// If restoring left either side without a selection, the range falls back to the first
			// and last entries so both ends are always filled.
			if ((fromComboBox.getSelectedItem() == null) ||	
				(toComboBox.getSelectedItem() == null))
			{
				fromComboBox.setSelectedIndex(0);  			// it will select the first element in the combo
				toComboBox.setSelectedIndex(toComboBox.getModel().getSize()-1);
			}
		}
	}
	
	/**
	 * Rebuilds the layout only for action events coming from the price type combo.
	 */
	private class MyComboActionListener implements ActionListener
	{
    	public void actionPerformed(ActionEvent e)
        {
    		if (e.getSource() == cmbPriceType)
    		{
				setSelectedPriceType();
    		}
        }
	}	

    /**
     * Collects the selection components that depend on the price type, so
     * they can be hidden and removed from the panel together.
     */
    private void addAllComponents()
    {
    	// Any previous list is dropped so repeated calls do not add the same controls twice.
    	if (allComponents != null)
    	{
    		allComponents.clear();
    		allComponents = null;	
    	}
    	allComponents = new ArrayList();
		allComponents.add(lblProductGroup);
		allComponents.add(lblProduct);
		allComponents.add(lblSize);
		allComponents.add(lblFinishingMethod);
		allComponents.add(lblChangesPerWeek);
		allComponents.add(lblFrequencies);
		allComponents.add(lblWeighingCategory);
	    allComponents.add(lblRepairType);
		allComponents.add(lblSpecialCharge);
	    allComponents.add(lblFromWearerFunction);
		allComponents.add(cmbFromProductGroup);
		allComponents.add(cmbToProductGroup);
		allComponents.add(srfFromProduct);
		allComponents.add(srfToProduct);
		allComponents.add(cmbFromSize);
		allComponents.add(cmbToSize);
		allComponents.add(cmbFromFinishingMethod);
		allComponents.add(cmbToFinishingMethod);
		allComponents.add(lblFromBudgetComponent);
		allComponents.add(cmbFromBudgetComponent);
		allComponents.add(cmbToBudgetComponent);
		allComponents.add(fromChangesNumber);
		allComponents.add(toChangesNumber);
    	allComponents.add(fromFrequencyNumber);
    	allComponents.add(toFrequencyNumber);
		allComponents.add(cmbFromWeighingCategory);
		allComponents.add(cmbToWeighingCategory);
		allComponents.add(cmbFromRepairType);
		allComponents.add(cmbToRepairType);
        allComponents.add(cbUpdateFixedRepairPrice);
        allComponents.add(cbUpdatePricePerMinute);
		allComponents.add(cmbFromSpecialCharge);
		allComponents.add(cmbToSpecialCharge);
		allComponents.add(cmbFromWearerFunction);
		allComponents.add(cmbToWearerFunction);
		// Indexes 0 and 1 are skipped because those labels and boxes belong to the upper rows,
		// which must stay on the panel across type changes.
		for(int i=2;i< lblTo.length;i++) allComponents.add(lblTo[i]);
		for(int i=2;i< cbSelectAll.length;i++) allComponents.add(cbSelectAll[i]);
    }	    
	
	public void initializeMainPanel() throws Exception
	{
	    // Loaded here too; field initializers run only after the superclass constructor returns,
	    // so a call made during that constructor would otherwise see res and priceUpdateFileName
	    // unset.
	    res = ABSResourceBundle.getBundle("PriceUpdateForm_Res");

		priceUpdateFileName = "PriceUpdateSelections.properties";

        btnTest= new JABSOKButton();
		btnTest.setText(res.getString("btnTest_Run"));
		// Closes the dialog and clears the main frame's button mark only when actionTestRun
		// reports true.
		btnTest.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
            	if (actionTestRun())
            	{
    				MainFrame.getInstance().markButtonSelected(false);
    				dispose();
            	}
            }
        });
	    // Cancel deletes the saved selections file before the normal cancel, so the next dialog
	    // opens with defaults.
	    btnCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                deletePriceUpdateSelectionsFile();
            	actionCancel();
            	debugUserAction("Cancel pressed");
            }
        });
	    
		// The south panel is rebuilt so the test-run button sits between OK and Cancel.
		southPanel.removeAll();
		southPanel.add(btnOk);
		southPanel.add(btnTest);
		southPanel.add(btnCancel);	
		
		// One listener instance serves the radio group, all "All" boxes, the three adjustment
		// checkboxes and the currency combo; it tells them apart by event source.
		MyRBChangeListener myRBChangeListener = new MyRBChangeListener(this); 
		btnGroupPrice = new PriceChooseRBBtnGroup().createABSRBBtnGroup();
        btnGroupPrice.addPropertyChangeListener(myRBChangeListener);
		
        // Eight "to" labels and eight "All" boxes, created before any row uses them.
        lblTo = new JLabel[8];
        for (int i = 0; i < lblTo.length; i++) 
		{
        	lblTo[i] = new JLabel();
			lblTo[i].setText(res.getString("lblTo"));
		}
		cbSelectAll = new JABSCheckBox[8];
		for (int i = 0; i < cbSelectAll.length; i++) 
		{
			cbSelectAll[i] = new JABSCheckBox();
			cbSelectAll[i].setText(res.getString("cbAll"));
			cbSelectAll[i].addPropertyChangeListener(myRBChangeListener);
		}
		
		titlePriceType = new JABSFaddingLabel();
		titlePriceType.setText(res.getString("titlePrice_Type"));
		lblPriceType = new JLabel();
		lblPriceType.setText(res.getString("lblPrice_Type"));
		// The price type combo's action listener is what rebuilds the layout when the user picks
		// another option.
		cmbPriceType = new PriceUpdateTypeRBGroup().createComboBox();
		cmbPriceType.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cmbPriceType.addActionListener(new MyComboActionListener());
		lblPriceType.setLabelFor(cmbPriceType);

		titlePriceTableCustomer = new JABSFaddingLabel();
		
		lblFromPriceIndexCode = new JLabel();
		lblFromPriceIndexCode.setText(res.getString("lblFrom_Price_Index_Code"));
		cmbFromPriceIndexCode = PriceIndexCodeComboBox.createComboBox();
		cmbFromPriceIndexCode.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblFromPriceIndexCode.setLabelFor(cmbFromPriceIndexCode);
		cmbToPriceIndexCode = PriceIndexCodeComboBox.createComboBox();
		cmbToPriceIndexCode.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

		// Market segment controls
		lblFromMarketSegment = new JLabel();
		lblFromMarketSegment.setText(res.getString("lblFrom_Market_Segment"));
		cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
		lblFromMarketSegment.setLabelFor(cmbFromMarketSegment);
		cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
		
		lblFromPriceList = new JLabel();
		lblFromPriceList.setText(res.getString("lblFrom_Pricelist"));
		cmbFromPriceList = GeneralPriceListComboBox.createComboBox();
		cmbToPriceList = GeneralPriceListComboBox.createComboBox();
		lblFromPriceList.setLabelFor(cmbFromPriceList);

		lblFromChain = new JLabel();
		lblFromChain.setText(res.getString("cmbFrom_Chain"));
		cmbFromChain = ChainComboBox.createComboBox();
		// The chain combos are created as required fields; setChainSelectionEnabled toggles that
		// flag later.
		cmbFromChain.setNotNull(true);
		cmbFromChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Choosing a "from" chain copies it into the "to" chain, so a single chain is selected by
		// one pick.
		cmbFromChain.addActionListener(new ActionListener()
        {
      	   public void actionPerformed(ActionEvent e)
            {
      		   cmbToChain.setSelectedItem(cmbFromChain.getSelectedItem());
            }
        });
		lblToChain = new JLabel();
		lblToChain.setText(res.getString("lblTo"));
		cmbToChain = ChainComboBox.createComboBox();
		cmbToChain.setNotNull(true);
		cmbToChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		cbAllChains = new JABSCheckBox();
		cbAllChains.setText(res.getString("cbAll"));
		// The chain "All" box has its own action listener instead of the shared property listener,
		// so setEnables(int, boolean) never handles the chain row.
		cbAllChains.addActionListener(new ActionListener()
        {
      	   public void actionPerformed(ActionEvent e)
            {
      		   setControlsSelectionEnabled(cmbFromChain, cmbToChain, !cbAllChains.isSelected());
            }
        });
		
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFrom_Customer"));
		srfFromCustomer = new JABSCustomerSearchField();
		// Both customer search fields are filtered by the invoiced and default business unit
		// flags.
		srfFromCustomer.setFilterForInvoicedBU(true);
		srfFromCustomer.setFilterForDefaultBU(true);
		lblFromCustomer.setLabelFor(srfFromCustomer);
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setFilterForInvoicedBU(true);
		srfToCustomer.setFilterForDefaultBU(true);

		// Choose product controls filling
		titleProductSelection = new JABSFaddingLabel();
		titleProductSelection.setText("");

		lblProductGroup = new JLabel();
		lblProductGroup.setText(res.getString("lblFrom_Product_Group"));
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		// Index -1 leaves the combo with no selected item until the range is opened.
		cmbFromProductGroup.setSelectedIndex(-1); // signifies an empty selection
		// Hidden combos are ignored, so setting selections while another price type is laid out
		// does not change the product checkbox or filter.
		cmbFromProductGroup.addActionListener(new java.awt.event.ActionListener()
	        {
	            public void actionPerformed(java.awt.event.ActionEvent e)
	            {
	            	if (!cmbFromProductGroup.isVisible())
	            	{
	            		return;
	            	}
	            	checkProductGroupSelection();
	            }
	        });
		lblProductGroup.setLabelFor(cmbFromProductGroup);
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setSelectedIndex(-1); // signifies an empty selection
		cmbToProductGroup.addActionListener(new java.awt.event.ActionListener()
	        {
	            public void actionPerformed(java.awt.event.ActionEvent e)
	            {
	            	if (!cmbToProductGroup.isVisible())
	            	{
	            		return;
	            	}
	            	checkProductGroupSelection();
	            }
	        });
		lblTo[2].setLabelFor(cmbToProductGroup);
		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblFrom_Product"));
		srfFromProduct = new JABSProductSearchField();
		// Product searches are not limited to the business unit; setSelectedPriceType narrows the
		// merchandise types per price type.
		srfFromProduct.setFilterForBusinessUnit(false);
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 3);
		srfFromProduct.getAccessibleContext().setAccessibleName(lblProduct.getText());
		lblProduct.setLabelFor(srfFromProduct);
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setFilterForBusinessUnit(false);
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 3);
		srfToProduct.getAccessibleContext().setAccessibleName(res.getString("lblTo_Product"));
		lblTo[3].setLabelFor(srfToProduct);
		lblSize = new JLabel();
		lblSize.setText(res.getString("lblFrom_Size"));
		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		lblSize.setLabelFor(cmbFromSize);
		cmbToSize = SizeDefinitionComboBox.createComboBox();
		lblTo[4].setLabelFor(cmbToSize);
		lblFinishingMethod = new JLabel();
		lblFinishingMethod.setText(res.getString("lblFrom_Finishing_Method"));
		cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
		// Finishing method lists are created with combo optimisation switched off on both sides.
		cmbFromFinishingMethod.setOptimiseCombo(false);
		lblFinishingMethod.setLabelFor(cmbFromFinishingMethod);
		cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbToFinishingMethod.setOptimiseCombo(false);
		lblTo[5].setLabelFor(cmbToFinishingMethod);
		
		lblFromBudgetComponent = new JLabel();
		lblFromBudgetComponent.setText(res.getString("lblFromBudgetComponent"));
		// Both component combos come from the same option model with sorting off, so selected
		// position plus one can be sent as the component number.
		cmbFromBudgetComponent = new BudgetProtectionComponentRBBtnGroup().createComboBox(false);
		cmbFromBudgetComponent.setSortingAllowed(false);
		cmbToBudgetComponent = new BudgetProtectionComponentRBBtnGroup().createComboBox(false);
		cmbToBudgetComponent.setSortingAllowed(false);
		
		lblChangesPerWeek = new JLabel();
		// The numbers give the field width in digits: four for changes per week, two for
		// frequency.
		fromChangesNumber = new JABSNumberTextField(4);
		toChangesNumber = new JABSNumberTextField(4);
    	fromFrequencyNumber = new JABSNumberTextField(2);
		toFrequencyNumber = new JABSNumberTextField(2);
		lblWeighingCategory = new JLabel();
		lblWeighingCategory.setText(res.getString("lblFrom_Weighing"));
		// Weighing category combos start empty and are filled on first use by
		// setWeighingCategorySelectionEnabled.
		cmbFromWeighingCategory = WeighingCategoryComboBox.createEmptyComboBox(); 
		lblWeighingCategory.setLabelFor(cmbFromWeighingCategory);	
		cmbToWeighingCategory = WeighingCategoryComboBox.createEmptyComboBox();
		lblTo[2].setLabelFor(cmbToWeighingCategory);
		lblRepairType = new JLabel();
		lblRepairType.setText(res.getString("lblRepair_Type"));
		cmbFromRepairType = RepairTypeComboBox.createComboBox(true);
		cmbFromRepairType.setSelectedIndex(-1); // signifies an empty selection
		lblRepairType.setLabelFor(cmbFromRepairType);
		cmbToRepairType = RepairTypeComboBox.createComboBox(true);
		cmbToRepairType.setSelectedIndex(-1); // signifies an empty selection
		lblTo[2].setLabelFor(cmbToRepairType);
		cbUpdateFixedRepairPrice = new JABSCheckBox();
		cbUpdateFixedRepairPrice.setText(res.getString("cbUpdate_Fixed_Repair"));
		cbUpdatePricePerMinute = new JABSCheckBox();
		cbUpdatePricePerMinute.setText(res.getString("cbUpdate_Price_Per"));
		lblSpecialCharge = new JLabel();
		lblSpecialCharge.setText(res.getString("lblFrom_SpecialCharge"));
		cmbFromSpecialCharge = SpecialChargeComboBox.createComboBox(true);
		lblSpecialCharge.setLabelFor(cmbFromSpecialCharge);
		cmbToSpecialCharge = SpecialChargeComboBox.createComboBox(true);
		lblTo[2].setLabelFor(cmbToSpecialCharge);

		// Price adjustment controls
		titlePriceAdjustment = new JABSFaddingLabel();
		titlePriceAdjustment.setText(res.getString("titlePrice_Adjustment"));		
		
		cbPercentage = new JABSCheckBox();
		cbPercentage.setText(res.getString("cbPercentage"));		
        cbPercentage.addPropertyChangeListener(myRBChangeListener);

		// Percentage field with nine characters and percentageDecimals fixed fraction digits.
		txtPercentage = new JABSRealTextField(9, percentageDecimals);
		txtPercentage.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtPercentage.useFixedFractionDigits(true);
		lblPercentageSign = new JLabel();
		lblPercentageSign.setText("%");
		
		cbFixedAmount = new JABSCheckBox();
		cbFixedAmount.setText(res.getString("cbFixed_Amount"));		
        cbFixedAmount.addPropertyChangeListener(myRBChangeListener);

		// Fixed amount field; its fraction digits later follow the selected currency through
		// setDecimalsOnFixedAmount.
		txtFixedAmount = new JABSRealTextField(9, fixedAmountDecimals);
		txtFixedAmount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtFixedAmount.useFixedFractionDigits(true);
		lblStartDateNewPrice = new JLabel();
		lblStartDateNewPrice.setText(res.getString("lblStart_Date_New_Price"));		
		dfStartDate = new JABSDateField();
		dfStartDate.setPreferredSize(ABSGridBagPanel.DATE_FIELD);
		
		cbOnlyCurrency = new JABSCheckBox();
		cbOnlyCurrency.setText(res.getString("cbOnly_Currency"));		
        cbOnlyCurrency.addPropertyChangeListener(myRBChangeListener);

		cmbOnlyCurrency = CurrencyComboBox.createComboBox();
		cmbOnlyCurrency.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Listening on the currency combo lets the fixed amount decimals follow the currency and
        // records previousCurrencyID.
        cmbOnlyCurrency.addPropertyChangeListener(myRBChangeListener);
        
        lblReminder = new JLabel();
        lblReminder.setText(res.getString("lblRemind_Fixed_amount"));
        lblReminder.setForeground(ABSStyleProperties.NEW_RED_COLOR);
        
		// Miscellaneous controls filling
		titleMiscellaneous = new JABSFaddingLabel();
		titleMiscellaneous.setText(res.getString("titleMiscellaneous"));
		cbSkip = new JABSCheckBox();
		cbSkip.setText(res.getString("cbSkip_products_that"));
		cbExclude = new JABSCheckBox();
		cbExclude.setText(res.getString("cbExclude_Customers"));
		cbIncludeInactive = new JABSCheckBox();
		cbIncludeInactive.setText(res.getString("cbIncludeInactive"));
		
		lblFromWearerFunction = new JLabel();
		lblFromWearerFunction.setText(res.getString("lblFromWearerFunction"));
		cmbFromWearerFunction = WearerFunctionComboBox.createComboBox();
		lblFromWearerFunction.setLabelFor(cmbFromWearerFunction);
		cmbToWearerFunction = WearerFunctionComboBox.createComboBox();
		lblTo[2].setLabelFor(cmbToWearerFunction);
		
		// Each from/to pair is linked through the inherited linkFromToField before the rows are
		// placed.
		linkFromToField(cmbFromPriceIndexCode, cmbToPriceIndexCode);
		linkFromToField(cmbFromPriceList, cmbToPriceList);
		linkFromToField(cmbFromMarketSegment, cmbToMarketSegment);
		linkFromToField(cmbFromChain, cmbToChain);
		linkFromToField(srfFromCustomer, srfToCustomer);
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		linkFromToField(srfFromProduct, srfToProduct);
		linkFromToField(cmbFromSize, cmbToSize);
		linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
		linkFromToField(cmbFromBudgetComponent, cmbToBudgetComponent);
		linkFromToField(cmbFromWeighingCategory, cmbToWeighingCategory);
		linkFromToField(cmbFromRepairType, cmbToRepairType);
		linkFromToField(cmbFromSpecialCharge, cmbToSpecialCharge);
		linkFromToField(cmbFromWearerFunction, cmbToWearerFunction);
		
        // Collects the type-dependent controls once so the first setAllDisabled has a list to work
        // from.
        addAllComponents();
		
		// The panel is created after all controls exist, and fillDefaults runs last because
		// setSelectedPriceType adds rows to this panel.
		mainPanel = new ABSGridBagPanel();
		
		// Price table or customer combo, only what is needed is visible at the moment
		mainPanel.addComponent(btnGroupPrice.getRBButton(1), 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(btnGroupPrice.getRBButton(2), 1, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		
		// Price type controls
		mainPanel.addFilledComponent(titlePriceType, 2, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblPriceType, 3, 1);
		mainPanel.addComponent(cmbPriceType, 3, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 1.0, 1.0);
		
		// Price table / customer controls
		mainPanel.addFilledComponent(titlePriceTableCustomer, 4, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		// Only the "to" labels and "All" boxes of the upper rows are placed here; the rows
		// themselves are added by MyRBChangeListener for the chosen mode.
		mainPanel.addComponent(lblTo[0], 5, 5, 1, 1);
		mainPanel.addComponent(cbSelectAll[0], 5, 9, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		
		mainPanel.addComponent(lblTo[1], 7, 5, 1, 1);
		mainPanel.addComponent(cbSelectAll[1], 7, 9, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		
		// The chain "to" label and "All" box sit in row 6, which the price list row also uses in
		// general mode; visibility from setPriceTableOrCustomerControls keeps just one set shown.
		mainPanel.addComponent(lblToChain, 6, 5, 1, 1);
		mainPanel.addComponent(cbAllChains, 6, 9, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		
		// Product selection controls
		mainPanel.addFilledComponent(titleProductSelection, 8, 1, 9, 1, GridBagConstraints.HORIZONTAL);

		// Price update controls
		mainPanel.addFilledComponent(titlePriceAdjustment, 14, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(cbPercentage, 15, 1);
		mainPanel.addComponent(txtPercentage, 15, 2, 1, 1);
		mainPanel.addComponent(lblPercentageSign, 15, 3, 1, 1);
		mainPanel.addComponent(lblStartDateNewPrice, 15, 6, 1, 1);
		mainPanel.addComponent(cbFixedAmount, 16, 1, 1, 1);
		mainPanel.addComponent(txtFixedAmount, 16, 2, 1, 1);
		mainPanel.addComponent(dfStartDate, 16, 6, 1, 1);
		mainPanel.addComponent(cbOnlyCurrency, 17, 1, 1, 1);
		mainPanel.addComponent(cmbOnlyCurrency, 17, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 1.0, 1.0);
		mainPanel.addComponent(lblReminder, 17, 4, 6, 1);

		// Miscellaneous controls
		mainPanel.addFilledComponent(titleMiscellaneous, 18, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(cbSkip, 19, 1, 9, 1);
		mainPanel.addComponent(cbIncludeInactive, 20, 1, 9, 1);
		mainPanel.addComponent(cbExclude, 21, 1, 9, 1);
		// Fills initial values and loads saved selections, which can rebuild the layout again for
		// the saved price type.
		fillDefaults();
	}
	
	/**
	 * Sets the initial state: customer bounds from the server, a forced layout, zero adjustments,
	 * every "All" box checked, then saved selections if present, else general mode with option 1.
	 */
	private void fillDefaults()
	{
        try 
        {
			long currentBusinessUnitID = ABSSettings.getCurrentBusinessUnit().getID();
			// Customer bounds are asked for the current business unit; a failure is reported
			// through ExceptionHandler and both stay null.
			minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, true,
					currentBusinessUnitID, true, true);
			maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, true,
					currentBusinessUnitID, true, true);
        }
        catch (Exception e)
		{
            ExceptionHandler.handle(e);
		}
		// -1 can never equal an option, so setSelectedPriceType always rebuilds the layout here.
		savePriceType = -1;
        setSelectedPriceType();
        savePriceType = cmbPriceType.getSelectedOption();
        txtPercentage.setValue(0.0);
        txtFixedAmount.setValue(0.0);
        cmbOnlyCurrency.clearField();
        cbPercentage.setSelected(true);
        cbFixedAmount.setSelected(false);
        cbOnlyCurrency.setSelected(false);
		setPriceAdjustmentEnables();
		dfStartDate.setValue(null);
		cbSkip.setSelected(true);
		cbExclude.setSelected(true);
		// Every range starts as "All" before loadSelections possibly narrows some of them.
		boolean selectAllChecked = true;
		for (int i = 0; i < cbSelectAll.length; i++) 
		{
			cbSelectAll[i].setSelected(selectAllChecked);
		}
		// Without a readable selections file the dialog falls back to general mode, price type
		// option 1 and inactive customers excluded.
		if (!loadSelections())
		{
			btnGroupPrice.setSelectedValue(1);
			cmbPriceType.setSelectedOption(1);
			setSelectedPriceType();
            cbIncludeInactive.setSelected(false);
		}
	}
	
	/**
	 * Applies the three adjustment checkboxes to their fields through setEnables(boolean, boolean,
	 * boolean).
	 */
	private void setPriceAdjustmentEnables()
	{
		setEnables(cbPercentage.isSelected(), 
				   cbFixedAmount.isSelected(), 
				   cbOnlyCurrency.isSelected());
	}
	
	/**
	 * Opening the price index range refreshes both combos for getPriceType, selects first and
	 * last, and closes the price list range, so at most one of the two general ranges is narrowed
	 * at a time.
	 */
	private void setPriceIndexSelectionEnabled(boolean enabled)
	{
		cmbFromPriceIndexCode.setEnabled(enabled);
		cmbFromPriceIndexCode.setNotNull(enabled);
        cmbToPriceIndexCode.setEnabled(enabled);
        cmbToPriceIndexCode.setNotNull(enabled);
        if (enabled)
        {
            cmbFromPriceIndexCode.refresh(getPriceType());
            cmbToPriceIndexCode.refresh(getPriceType());			
			cmbFromPriceIndexCode.setSelectedIndex(0);
			cmbToPriceIndexCode.setSelectedIndex(cmbToPriceIndexCode.getModel().getSize()-1);
            // Closing the other pair also clears it, so its old values cannot reach the update.
            if (enabled && cmbFromPriceList.isEnabled())
            {
                cmbFromPriceList.setEnabled(false);
                cmbToPriceList.setEnabled(false);
                cmbFromPriceList.setNotNull(false);
                cmbToPriceList.setNotNull(false);
                cmbFromPriceList.clearField();
                cmbToPriceList.clearField();
            }
        }
        else
        {
            cmbFromPriceIndexCode.clearField();
			cmbToPriceIndexCode.clearField();
        }
	}
	
	/**
	 * Mirror of setPriceIndexSelectionEnabled: opening the price list range refreshes it for the
	 * price type and closes the price index range.
	 */
	private void setPriceListSelectionEnabled(boolean enabled)
	{
		cmbFromPriceList.setEnabled(enabled);
		cmbFromPriceList.setNotNull(enabled);
        cmbToPriceList.setEnabled(enabled);
        cmbToPriceList.setNotNull(enabled);
        if (enabled)
        {
            cmbFromPriceList.refresh(getPriceType());
            cmbToPriceList.refresh(getPriceType());
			cmbFromPriceList.setSelectedIndex(0);
			cmbToPriceList.setSelectedIndex(cmbToPriceList.getModel().getSize()-1);
            if (enabled && cmbFromPriceIndexCode.isEnabled())
            {
                cmbFromPriceIndexCode.setEnabled(false);
                cmbToPriceIndexCode.setEnabled(false);
                cmbFromPriceIndexCode.setNotNull(false);
                cmbToPriceIndexCode.setNotNull(false);
                cmbFromPriceIndexCode.clearField();
                cmbToPriceIndexCode.clearField();
            }
        }
        else
        {
            cmbFromPriceList.clearField();
			cmbToPriceList.clearField();
        }
	}

	public void checkCustomerSelection()
	{
		if (srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null)
			return;
	}
	
	/**
	 * Opening the market segment range selects first and last and, if the customer fields are
	 * enabled, closes their search dialogs and clears them, so segment and customer ranges are
	 * exclusive.
	 */
	private void setMarketSegmentSelectionEnabled(boolean enabled)
	{
		cmbFromMarketSegment.setEnabled(enabled);
        cmbToMarketSegment.setEnabled(enabled);
        if (enabled)
        {
			cmbFromMarketSegment.setSelectedIndex(0);
			cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize()-1);
            if (enabled && srfFromCustomer.isEnabled())
            {
                srfFromCustomer.closeDialog();
                srfToCustomer.closeDialog();
                srfFromCustomer.setEnabled(false);
                srfToCustomer.setEnabled(false);
                srfFromCustomer.setNotNull(false);
                srfToCustomer.setNotNull(false);
                srfFromCustomer.clearField();
                srfToCustomer.clearField();
            }
        }
        else
        {
            cmbFromMarketSegment.clearField();
			cmbToMarketSegment.clearField();
        }
	}

	
	/**
	 * A product range is allowed only inside one product group: when from and to group are equal,
	 * the product "All" box is unchecked and the product fields open filtered to that group;
	 * otherwise the box is forced checked and locked.
	 */
	private void checkProductGroupSelection()
	{
		if ((cmbFromProductGroup.getSelectedItem() == null) 
			|| (cmbToProductGroup.getSelectedItem() == null))
		{
			// Nothing changes while either side has no group, e.g. right after clearField.
			return;
		}
		if (cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem()))
		{
			cbSelectAll[3].setSelected(false);
			cbSelectAll[3].setEnabled(true);
			setProductSelectionEnabled(true);
		}
		else
		{
			cbSelectAll[3].setSelected(true);
			cbSelectAll[3].setEnabled(false);
			setProductSelectionEnabled(false);
		}
	}
	
	/**
	 * Chain range controls, shown only in customer mode; the "All" box has its own listener set up
	 * in initializeMainPanel.
	 */
	JLabel lblFromChain;
	ChainComboBox cmbFromChain;
	JLabel lblToChain;
	ChainComboBox cmbToChain;
	JABSCheckBox cbAllChains;
	
	/**
	 * Disabling clears both sides and checks cbAllChains; enabling selects the first and last chain and
	 * unchecks it.
	 */
	private void setChainSelectionEnabled(boolean enabled)
	{
		cmbFromChain.setEnabled(enabled);
		cmbFromChain.setNotNull(enabled);
        cmbToChain.setEnabled(enabled);
        cmbToChain.setNotNull(enabled);
        if (enabled)
        {
			cmbFromChain.setSelectedIndex(0);
			cmbToChain.setSelectedIndex(cmbToChain.getModel().getSize()-1);
            cbAllChains.setSelected(false);
        }
        else
        {
            cmbFromChain.clearField();
			cmbToChain.clearField();
			cbAllChains.setSelected(true);
			cbAllChains.setEnabled(true);
        }
	}
	
	
	/**
	 * Opening the customer range puts minCustomer and maxCustomer into the fields and closes the
	 * market segment range; closing it clears the fields and re-checks and enables cbSelectAll[0].
	 */
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		srfFromCustomer.setEnabled(enabled);
		srfFromCustomer.setNotNull(enabled);
        srfToCustomer.setEnabled(enabled);
        srfToCustomer.setNotNull(enabled);
        if (enabled)
        {
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			checkCustomerSelection();
            if (enabled && cmbFromMarketSegment.isEnabled())
            {
                cmbFromMarketSegment.setEnabled(false);
                cmbToMarketSegment.setEnabled(false);
                cmbFromMarketSegment.setNotNull(false);
                cmbToMarketSegment.setNotNull(false);
                cmbFromMarketSegment.clearField();
                cmbToMarketSegment.clearField();
            }
			// Wearer functions are loaded for a customer only when the lowest and highest customer
			// are the same one and the wearer row is shown.
			if (minCustomer != null && maxCustomer != null && minCustomer.getID() == maxCustomer.getID() &&
				cmbFromWearerFunction.isVisible())
			{
				cmbFromWearerFunction.refresh(minCustomer.getID());
				cmbToWearerFunction.refresh(minCustomer.getID());
			}
        }
        else
        {
            srfFromCustomer.clearField();
			srfToCustomer.clearField();
			cbSelectAll[0].setSelected(true);
			cbSelectAll[0].setEnabled(true);
        }
	}
	
	/**
	 * Opening the group range selects first and last group and reruns checkProductGroupSelection;
	 * closing it resets the product row to a checked, enabled "All" with closed fields.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled)
	{
		cmbFromProductGroup.setEnabled(enabled);
		cmbFromProductGroup.setNotNull(enabled);
        cmbToProductGroup.setEnabled(enabled);
        cmbToProductGroup.setNotNull(enabled);
        if (enabled)
        {
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
			checkProductGroupSelection();
        }
        else
        {
            cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
			cbSelectAll[3].setSelected(true);
			cbSelectAll[3].setEnabled(true);
			setProductSelectionEnabled(false);
        }
	}
	
	/**
	 * Enables both product fields and clears any group filter (-1), then, only when both groups
	 * are equal, filters both searches by that group's ID.
	 */
	private void setProductSelectionEnabled(boolean enabled)
	{
		srfFromProduct.setEnabled(enabled);
		srfFromProduct.setNotNull(enabled);
        srfToProduct.setEnabled(enabled);
        srfToProduct.setNotNull(enabled);
		srfFromProduct.setFilterForProductGroup(-1L);
		srfToProduct.setFilterForProductGroup(-1L);
        if (enabled)
        {
			if ((cmbFromProductGroup.getSelectedItem() == null) 
				|| (cmbToProductGroup.getSelectedItem() == null))
			{
				// With a group side empty the product fields stay enabled but without a group
				// filter.
				return;
			}
			if (cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem()))
			{
				srfFromProduct.setFilterForProductGroup(((ProductGroup) cmbFromProductGroup.getSelectedItem()).getID());
				srfToProduct.setFilterForProductGroup(((ProductGroup) cmbFromProductGroup.getSelectedItem()).getID());
			}
        }
        else
        {
    		srfFromProduct.setFilterForProductGroup(-1L);
    		srfToProduct.setFilterForProductGroup(-1L);
            srfFromProduct.clearField();
			srfToProduct.clearField();
        }
	}
	
	/**
	 * Opening the size range loads the combos only if they are empty, using the emblem-specific
	 * list for option 10, then selects first and last.
	 */
	private void setSizeDefinitionSelectionEnabled(boolean enabled)
	{
		cmbFromSize.setEnabled(enabled);
		cmbFromSize.setNotNull(enabled);
        cmbToSize.setEnabled(enabled);
        cmbToSize.setNotNull(enabled);
        if (enabled)
        {
			if (cmbFromSize.getItemCount() == 0)
			{
				if (cmbPriceType.getSelectedOption() == 10)
				{
					cmbFromSize.refreshForEmblems();
					cmbToSize.refreshForEmblems();
				}
				else
				{
		            cmbFromSize.refresh();
					cmbToSize.refresh();
				}
			}
			cmbFromSize.setSelectedIndex(0);
			cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize()-1);
        }
        else
        {
            cmbFromSize.clearField();
			cmbToSize.clearField();
        }
	}
	
	/**
	 * Loads finishing methods on first use, then selects first and last; closing clears both
	 * sides.
	 */
	private void setFinishingMethodSelectionEnabled(boolean enabled)
	{
		cmbFromFinishingMethod.setEnabled(enabled);
		cmbFromFinishingMethod.setNotNull(enabled);
        cmbToFinishingMethod.setEnabled(enabled);
        cmbToFinishingMethod.setNotNull(enabled);
        if (enabled)
        {
			if (cmbFromFinishingMethod.getItemCount() == 0)
			{
				cmbFromFinishingMethod.refresh();
				cmbToFinishingMethod.refresh();
			}
			cmbFromFinishingMethod.setSelectedIndex(0);
			cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize()-1);
        }
        else
        {
            cmbFromFinishingMethod.clearField();
			cmbToFinishingMethod.clearField();
        }
	}
	
	/**
	 * Opening selects position 0 on the from side and position 3, the last of the four entries, on
	 * the to side.
	 */
	private void setBudgetProtectionSelectionEnabled(boolean enabled)
	{
		cmbFromBudgetComponent.setEnabled(enabled);
		cmbToBudgetComponent.setEnabled(enabled);
		if (!enabled)
		{
			cmbFromBudgetComponent.clearField();
			cmbToBudgetComponent.clearField();
		}
		else
		{
			cmbFromBudgetComponent.setSelectedIndex(0);
			cmbToBudgetComponent.setSelectedIndex(3);
		}
	}
	
	/**
	 * Opening the range preloads -1 and maxChangesNumber, the same bounds sent when "All" is
	 * checked.
	 */
	private void setChangesPerWeekSelectionEnabled(boolean enabled)
	{
		fromChangesNumber.setEnabled(enabled);
		fromChangesNumber.setNotNull(enabled);
        toChangesNumber.setEnabled(enabled);
        toChangesNumber.setNotNull(enabled);
        if (enabled)
        {
			fromChangesNumber.setValue(-1L);
			toChangesNumber.setValue(maxChangesNumber);
        }
        else
        {
            fromChangesNumber.clearField();
			toChangesNumber.clearField();
        }
	}

	/**
	 * Opening preloads 1 and 53, matching minFrequencyNumber and maxFrequencyNumber.
	 */
	private void setFrequencySelectionEnabled(boolean enabled)
	{
		fromFrequencyNumber.setEnabled(enabled);
		fromFrequencyNumber.setNotNull(enabled);
        toFrequencyNumber.setEnabled(enabled);
        toFrequencyNumber.setNotNull(enabled);
        if (enabled)
        {
			fromFrequencyNumber.setValue(1L);
			toFrequencyNumber.setValue(53L);
        }
        else
        {
            fromFrequencyNumber.clearField();
			toFrequencyNumber.clearField();
        }
	}

	/**
	 * Weighing categories are fetched when the combo is still empty, then first and last are
	 * selected.
	 */
	private void setWeighingCategorySelectionEnabled(boolean enabled)
	{
		cmbFromWeighingCategory.setEnabled(enabled);
		cmbFromWeighingCategory.setNotNull(enabled);
		cmbToWeighingCategory.setEnabled(enabled);
		cmbToWeighingCategory.setNotNull(enabled);
		if (enabled)
		{
			if (cmbFromWeighingCategory.getItemCount() == 0)
			{
				cmbFromWeighingCategory.refresh();
				cmbToWeighingCategory.refresh();
			}
			cmbFromWeighingCategory.setSelectedIndex(0);
			cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().getSize()-1);
		}
		else
		{
			cmbFromWeighingCategory.clearField();
			cmbToWeighingCategory.clearField();
		}
	}

	/**
	 * Special charges are loaded through refresh(true) on first use, then the full range is
	 * preselected.
	 */
	private void setSpecialChargesSelectionEnabled(boolean enabled)
	{
		cmbFromSpecialCharge.setEnabled(enabled);
		cmbFromSpecialCharge.setNotNull(enabled);
        cmbToSpecialCharge.setEnabled(enabled);
        cmbToSpecialCharge.setNotNull(enabled);
        if (enabled)
        {
			if (cmbFromSpecialCharge.getItemCount() == 0)
			{
				cmbFromSpecialCharge.refresh(true);
				cmbToSpecialCharge.refresh(true);
			}
			cmbFromSpecialCharge.setSelectedIndex(0);
			cmbToSpecialCharge.setSelectedIndex(cmbToSpecialCharge.getModel().getSize()-1);
        }
        else
        {
            cmbFromSpecialCharge.clearField();
			cmbToSpecialCharge.clearField();
        }
	}

	/**
	 * Wearer functions depend on one customer, so the lists are loaded only when both customer
	 * fields hold the same customer; otherwise they are cleared even when the row is enabled.
	 */
	private void setWearerFunctionSelectionEnabled(boolean enabled)
	{
		cmbFromWearerFunction.setEnabled(enabled);
		cmbFromWearerFunction.setNotNull(enabled);
        cmbToWearerFunction.setEnabled(enabled);
        cmbToWearerFunction.setNotNull(enabled);
        
        boolean allow = srfFromCustomer.getSelectedCustomer() != null && 
        		srfToCustomer.getSelectedCustomer() != null &&
        		srfFromCustomer.getSelectedCustomer().getID() == srfToCustomer.getSelectedCustomer().getID();
        
        if (enabled && allow)
        {
			cmbFromWearerFunction.refresh(srfFromCustomer.getSelectedCustomer().getID());
			cmbToWearerFunction.refresh(srfFromCustomer.getSelectedCustomer().getID());
			
			cmbFromWearerFunction.setSelectedIndex(0);
			cmbToWearerFunction.setSelectedIndex(cmbToWearerFunction.getModel().getSize()-1);
        }
        else
        {
            cmbFromWearerFunction.clearField();
			cmbToWearerFunction.clearField();
        }
	}
	
	/**
	 * Opening preselects the first and last repair type; closing clears them.
	 */
	private void setRepairTypeSelectionEnabled(boolean enabled)
	{
		cmbFromRepairType.setEnabled(enabled);
		cmbFromRepairType.setNotNull(enabled);
		cmbToRepairType.setEnabled(enabled);
		cmbToRepairType.setNotNull(enabled);
		if (enabled)
		{
			cmbFromRepairType.setSelectedIndex(0);
			cmbToRepairType.setSelectedIndex(cmbToRepairType.getModel().getSize()-1);
		}
		else
		{
			cmbFromRepairType.clearField();
			cmbToRepairType.clearField();
		}
	}

	/**
	 * Applies the adjustment checkboxes: each value field is reset to 0.0 when its enabled state
	 * flips, a fixed amount forces the currency restriction on and locks its checkbox, and the
	 * reminder shows when both kinds are chosen.
	 */
	private void setEnables( boolean hasPercentage, 
		 					 boolean hasFixedAmount,
							 boolean hasOnlyCurrency)
	{
		// Zeroing only on a state change keeps a value typed earlier while the field stays
		// enabled; loadControlProps sets the saved value after this call for that reason.
		if ((!txtPercentage.isEnabled() && hasPercentage) || (txtPercentage.isEnabled() && !hasPercentage))
		{
			txtPercentage.setValue(0.0);
		}
		txtPercentage.setEnabled(hasPercentage);
		
		if ((!txtFixedAmount.isEnabled() && hasFixedAmount) || (txtFixedAmount.isEnabled() && !hasFixedAmount))
		{
			txtFixedAmount.setValue(0.0);
		}
		txtFixedAmount.setEnabled(hasFixedAmount);

		// A fixed amount is tied to one currency, so the currency box is checked and locked and
		// the amount takes that currency's decimals.
		if (hasFixedAmount)
		{
			cbOnlyCurrency.setEnabled(false);
			cbOnlyCurrency.setSelected(true);
			setDecimalsOnFixedAmount();
		}
		else
		{
			cbOnlyCurrency.setEnabled(true);
		}
		// When the currency combo turns from disabled to enabled it gets back the last currency
		// chosen.
		boolean wasEnabled = cmbOnlyCurrency.isEnabled();
		cmbOnlyCurrency.setEnabled(hasOnlyCurrency || hasFixedAmount);
		if (!wasEnabled && cmbOnlyCurrency.isEnabled())
		{
			cmbOnlyCurrency.setSelectedItemByID(previousCurrencyID);
		}
		// The selection is cleared whenever the currency box is unchecked, so an unused currency
		// is never shown.
		if (!cbOnlyCurrency.isSelected()) cmbOnlyCurrency.setSelectedIndex(-1);
		// Packs only when the reminder's visibility really changed, avoiding a resize on every
		// checkbox event.
		boolean prevReminder = lblReminder.isVisible();
		lblReminder.setVisible((hasPercentage && hasFixedAmount));
		if (prevReminder != lblReminder.isVisible())
		{
		    pack();
		}
	}
	/**
	 * Applies an "All" box change to its row; checked is the box state, so each row is opened with
	 * !checked, and the meaning of indexes 2 and 3 depends on the price type and on general or
	 * customer mode.
	 */
	private void setEnables(int i, boolean checked)
	{
		boolean isGeneral = btnGroupPrice.getSelectedValue() == 1;		
		int priceUpdateListType = cmbPriceType.getSelectedOption();
		switch(i)
		{
			// Unchecking row 0 disables row 1's box (and row 1 does the same to row 0), so only
			// one of the two upper ranges can be narrowed.
			case 0: cbSelectAll[1].setEnabled(checked);
			        if (isGeneral) setPriceIndexSelectionEnabled(!checked);
			        else setMarketSegmentSelectionEnabled(!checked);
			        break;
			case 1: cbSelectAll[0].setEnabled(checked);
					if (isGeneral) setPriceListSelectionEnabled(!checked);
					else 
					{
						setCustomerSelectionEnabled(!checked);
						// Checking "All customers" also closes the market segment range.
						if (checked) setMarketSegmentSelectionEnabled(false);
					}
			        break;
			// For the product layouts listed here index 2 is the product group row, and the
			// product box is enabled only while all groups are selected; the other branches map
			// index 2 to the single range row of that type.
			case 2: if (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 3 ||
						priceUpdateListType == 4 || priceUpdateListType == 7 || priceUpdateListType == 8 ||
						priceUpdateListType == 11 || priceUpdateListType == 12 || priceUpdateListType == 13 ||
						priceUpdateListType == 14 || priceUpdateListType == 17 || priceUpdateListType == 18 ||
						priceUpdateListType == 19 || priceUpdateListType == 21 || priceUpdateListType == 22 ||
						priceUpdateListType == 23 || priceUpdateListType == 26 || priceUpdateListType == 27 ||
						priceUpdateListType == 28)
					 {
						cbSelectAll[3].setEnabled(checked);
						setProductGroupSelectionEnabled(!checked);
					 }
					 else if ((priceUpdateListType == 5) ||
							  (priceUpdateListType == 6))
				     {
						setWeighingCategorySelectionEnabled(!checked);
				     }
					 else if (priceUpdateListType == 10)
					 {
						setProductSelectionEnabled(!checked);
					 }
					 else if (priceUpdateListType == 9)
					 {
					 	setRepairTypeSelectionEnabled(!checked);
					 }
					 else if (priceUpdateListType == 20)
					 {
					 	setSpecialChargesSelectionEnabled(!checked);
					 }
					 else if (priceUpdateListType == 25)
					 {
					 	setWearerFunctionSelectionEnabled(!checked);
					 }
					 break;
			// Option 10 has no product group row, so index 3 there is the size row.
			case 3: if (priceUpdateListType == 10) 
					{
						setSizeDefinitionSelectionEnabled(!checked);
					}
					else
					{
						// cbSelectAll[2] follows this box when all groups are selected or the
						// group or product controls are missing or hidden.
						if (cbSelectAll[2].isSelected() || cmbFromProductGroup == null ||
								!cmbFromProductGroup.isVisible() ||
								srfFromProduct == null ||
								!srfFromProduct.isVisible())
						{
							cbSelectAll[2].setEnabled(checked);
						}
						setProductSelectionEnabled(!checked);
					}
					break;
			case 4: setSizeDefinitionSelectionEnabled(!checked);
			        break;
			case 5: setFinishingMethodSelectionEnabled(!checked);
					break;
			// Index 6 is the changes row for option 3 and the frequency row for option 4; other
			// types ignore it.
			case 6: if (cmbPriceType.getSelectedOption() == 3)
					{
						setChangesPerWeekSelectionEnabled(!checked);
					}
				    else if (cmbPriceType.getSelectedOption() == 4)
					{
						setFrequencySelectionEnabled(!checked);
					}
					break;
			// Index 7 acts only for option 28, the one layout that shows the budget protection
			// component row.
			case 7: if (priceUpdateListType == 28)
					{
						setBudgetProtectionSelectionEnabled(!checked);
					}
					break;
			default: break;
		}
	}

	/**
	 * With the group range narrowed, both ends must be chosen; the first missing one is reported
	 * and focused and false is returned.
	 */
	private boolean checkProductGroups()
	{
		boolean allProductGroups = cbSelectAll[2].isSelected();
		if (!allProductGroups)
		{
			if (cmbFromProductGroup.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,
					res.getString("msgFrom_Product_Group1"),
					res.getString("Error"), 
					JOptionPane.ERROR_MESSAGE);
				cmbFromProductGroup.requestFocus();
				return false;
			}
			if (cmbToProductGroup.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgTo_Product_Group_Code"),
											  res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				cmbToProductGroup.requestFocus();
				return false;
			}
		}
		return true;
	}

	/**
	 * Index i is the product row's checkbox (3, or 2 for option 10); a narrowed range needs a
	 * product on both sides.
	 */
	private boolean checkProduct(int i)
	{
		boolean allProducts = cbSelectAll[i].isSelected();
		if (!allProducts)
		{
			if (srfFromProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, 
					res.getString("msgFrom_Product_Code"),
					res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
				srfFromProduct.requestFocus();
				return false;
			}
			if (srfToProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgTo_Product_Code"),
					res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				srfToProduct.requestFocus();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Size check on checkbox index i (4, or 3 for option 10), same rule as checkProduct.
	 */
	private boolean checkSizeDefinition(int i)
	{
		boolean allSizes = cbSelectAll[i].isSelected();
		if (!allSizes)
		{
			if (cmbFromSize.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, 
					res.getString("msgFrom_Size_Code_should"),
					res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
				cmbFromSize.requestFocus();
				return false;
			}
			if (cmbToSize.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, 
					res.getString("msgTo_Size_Code_should"),
					res.getString("Error"), 
					JOptionPane.ERROR_MESSAGE);
				cmbToSize.requestFocus();
				return false;
			}
		}
		return true;
	}

	/**
	 * Finishing method check on cbSelectAll[5].
	 */
	private boolean checkFinishingMethods()
	{
		boolean allFinishingMethods = cbSelectAll[5].isSelected();
		if (!allFinishingMethods)
		{
			if (cmbFromFinishingMethod.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,
					res.getString("msgFrom_Finishing_Method1"),
					res.getString("Error"), 
					JOptionPane.ERROR_MESSAGE);
				cmbFromFinishingMethod.requestFocus();
				return false;
			}
			if (cmbToFinishingMethod.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, 
					res.getString("msgTo_Finishing_Method"),
					res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				cmbToFinishingMethod.requestFocus();
				return false;
			}
		}
		return true;
	}
	
	//****************************************************************************************
	//            Action Button Block
	//****************************************************************************************
	
	public boolean actionOk()
	{
		// Any answer other than Yes returns without updating.
		if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, 
											   res.getString("msgAre_you_sure_to_do"),
											   res.getString("msgQuestion"), 
											   JOptionPane.YES_NO_OPTION))
		{
			return false;
		}
		// A committed run (canCommit true) starts only after all validation passes; on failure
		// false is returned and the selections file is kept.
		if (!startPriceUpdateProcedure(true))
		{
			return false;
		}
		// Once the committed run has started the saved selections are deleted; false is returned
		// on this path as well.
		deletePriceUpdateSelectionsFile();
		return false;
	}
	
	/**
	 * Only delegates to the superclass; the Cancel listener deletes the selections file before
	 * calling it.
	 */
	public void actionCancel()
	{
		super.actionCancel();
	}
	
	/**
	 * Runs the update without committing and saves the current selections only when the run was
	 * started, so saved values are those that passed validation.
	 */
	public boolean actionTestRun()
	{
		if (startPriceUpdateProcedure(false))
		{
			saveSelections();
		}
		return false;
	}

    //****************************************************************************************
    //            Process data thread
    //****************************************************************************************

	private boolean startPriceUpdateProcedure(boolean canCommit)
	{
	 	// Reads and validates every section in order, stopping at the first problem with an error
	 	// message, focus on the field and false; when all pass it starts MyThread and returns
	 	// true.
	 	try
		{
			// Defaults sent for sections that do not apply to the chosen type; ranges whose "All"
			// box is checked keep these values.
			boolean updateGeneralPriceList = false;
			int priceUpdateListType = 1;
			boolean allPriceIndexCodes = true;
			String fromPriceIndexCode = "1";
			String toPriceIndexCode = "1";
			boolean allPriceList = true;
			String fromPriceCode = "1";
			String toPriceCode = "2";
			boolean allMarketSegments = true;
			String fromMarketSegmentCode = "";
			String toMarketSegmentCode = "";
			boolean allCustomers = true;
			
			boolean allChain = true;
			String fromChainCode = "";
			String toChainCode = "";

			
			long minCustomerNumber = 0;
			long maxCustomerNumber = 0;
		
			boolean allProductGroups = true;
			boolean allProducts = true;
			boolean allSizes = true;
			boolean allFinishingMethods = true;
			boolean allBudgetProtectionComponents = true;
			boolean allWeighingCategories = true;
			boolean allRepairTypes = true;
			boolean allChanges = true;
			boolean allSpecialCharges = true;
			boolean allWearerFunction = true;
			
			String fromProductGroupCode = "0";
			String toProductGroupCode = "0";
			String fromProductCode = "0";
			String toProductCode = "0";
			String fromSizeCode = "0";
			String toSizeCode = "0";
			String fromFinishingMethodCode = "0";
			String toFinishingMethodCode = "0";
			int fromBudgetProtectionComponent = 0;
			int toBudgetProtectionComponent = 4;
			String fromWeighingCategoryCode = "0";
			String toWeighingCategoryCode = "0";
			
			String fromSpecialChargeCode = "0";
			String toSpecialChargeCode = "0";
			
			long fromChanges = 0;
			long toChanges = 0;
			long fromFrequency = 0;
			long toFrequency = 0;
			
			String fromRepairType = "0";
			String toRepairType = "0";
			String fromWearerFunctionCode = "0";
			String toWearerFunctionCode = "0";
			boolean updateFixedRepairPrice = true;
			boolean updatePerMinutePrice = true;
			
			boolean applyPercentage = true;
			double percentage = 0.01;
			boolean applyFixedAmount = false;
			double fixedAmount = 0.01;
			boolean applyCurrency = false;
			long currencyID = 0;			
			
			boolean skipProduct = false;

			boolean includeInactive = false;
			
			boolean excludeAniversary = true;


			// Radio value 1 means the general price lists are updated.
			updateGeneralPriceList = (btnGroupPrice.getSelectedValue() == 1);
			// Option 19 may be sent as 27, see getSelectedOptionForPriceCmb; both values fall in
			// the same validation blocks below.
			priceUpdateListType = getSelectedOptionForPriceCmb(cmbPriceType);			
			
			if (updateGeneralPriceList)
			{
				// Row 0 is the price index code range in general mode; a narrowed range needs both
				// ends and from not after to.
				allPriceIndexCodes = (cbSelectAll[0].isSelected());
				if (!allPriceIndexCodes)
				{
					if (cmbFromPriceIndexCode.getSelectedItem() == null)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgFrom_Price_Index_Code1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbFromPriceIndexCode.requestFocus();
						return false;
					}
					fromPriceIndexCode = (String)cmbFromPriceIndexCode.getSelectedItem();
					if (cmbToPriceIndexCode.getSelectedItem() == null)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgTo_Price_Index_Code"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbToPriceIndexCode.requestFocus();
						return false;
					}
					toPriceIndexCode = (String)cmbToPriceIndexCode.getSelectedItem();
					// Codes are ordered as strings with compareTo, so "A10" counts as lower than
					// "A2".
					if (fromPriceIndexCode.compareTo(toPriceIndexCode) > 0)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgTo_Price_Index_Code1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbToPriceIndexCode.requestFocus();
						return false;
					}
				}
				allPriceList = cbSelectAll[1].isSelected();
				if (!allPriceList)
				{
					if (cmbFromPriceList.getSelectedItem() == null)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgFrom_Price_List_Code"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbFromPriceList.requestFocus();
						return false;
					}
					fromPriceCode = ((GeneralPriceList)cmbFromPriceList.getSelectedItem()).getCode();
					if (cmbToPriceList.getSelectedItem() == null)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgTo_Price_List_Code"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbToPriceList.requestFocus();
						return false;
					}
					toPriceCode = ((GeneralPriceList)cmbToPriceList.getSelectedItem()).getCode();
					if (fromPriceCode.compareTo(toPriceCode) > 0)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgTo_Price_List_Code1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbToPriceList.requestFocus();
						return false;
					}
				}
			}
			else
			{
				// In customer mode row 0 is the market segment range and row 1 the customer range,
				// with the chain range checked between them.
				allMarketSegments = (cbSelectAll[0].isSelected());
				if (!allMarketSegments)
				{
					if (cmbFromMarketSegment.getSelectedItem() == null)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgFrom_Market_Segment1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbFromMarketSegment.requestFocus();
						return false;
					}
					fromMarketSegmentCode = ((MarketSegment)cmbFromMarketSegment.getSelectedItem()).getCode();
					if (cmbToMarketSegment.getSelectedItem() == null)
					{
						JOptionPane.showMessageDialog(this, 
								res.getString("msgTo_Market_Segment"),
								res.getString("Error"),
								JOptionPane.ERROR_MESSAGE);
						cmbToMarketSegment.requestFocus();
						return false;
					}
					toMarketSegmentCode = ((MarketSegment)cmbToMarketSegment.getSelectedItem()).getCode();
					if (fromMarketSegmentCode.compareTo(toMarketSegmentCode) > 0)
					{
						JOptionPane.showMessageDialog(this, 
								res.getString("msgTo_Market_Segment1"),
								res.getString("Error"),
								JOptionPane.ERROR_MESSAGE);
						cmbToMarketSegment.requestFocus();
						return false;
					}
				}
				// The chain range uses cbAllChains instead of a cbSelectAll entry.
				allChain = (cbAllChains.isSelected());
				if (!allChain)
				{
					if (cmbFromChain.getSelectedItem() == null)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgFrom_Chain_should"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbFromChain.requestFocus();
						return false;
					}
					fromChainCode = ((Chain)cmbFromChain.getSelectedItem()).getCode();
					if (cmbToChain.getSelectedItem() == null)
					{
						JOptionPane.showMessageDialog(this, 
								res.getString("msgTo_Chain_should_be"),
								res.getString("Error"),
								JOptionPane.ERROR_MESSAGE);
						cmbToChain.requestFocus();
						return false;
					}
					toChainCode = ((Chain)cmbToChain.getSelectedItem()).getCode();
					if (fromChainCode.compareTo(toChainCode) > 0)
					{
						JOptionPane.showMessageDialog(this, 
								res.getString("msgToFrom_Chain_should_be"),
								res.getString("Error"),
								JOptionPane.ERROR_MESSAGE);
						cmbToChain.requestFocus();
						return false;
					}
				}
				// Customer bounds are compared by customer number; e.g. from 500 and to 300 gives
				// 500-300 > 0 and is rejected.
				allCustomers = (cbSelectAll[1].isSelected());
				if (!allCustomers)
				{
					if (srfFromCustomer.getPersistentObject() == null)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgFrom_Customer_should"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						srfFromCustomer.requestFocus();
						return false;
					}
					minCustomerNumber = ((Customer)srfFromCustomer.getPersistentObject()).getNumber();
					if (srfToCustomer.getPersistentObject() == null)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgTo_Customer_should_be"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						srfToCustomer.requestFocus();
						return false;
					}
					maxCustomerNumber = ((Customer)srfToCustomer.getPersistentObject()).getNumber();
					if ((minCustomerNumber - maxCustomerNumber) > 0)
					{
						JOptionPane.showMessageDialog(this, 
							res.getString("msgTo_Customer_should_be1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						srfToCustomer.requestFocus();
						return false;
					}
				}

                // Read only in customer mode; the final value is set again in step 5 below.
                includeInactive = cbIncludeInactive.isSelected();
			}
			// Price types that show product group, product and size rows; each check confirms a
			// narrowed range has both ends before the codes are read, so the casts below do not
			// meet a null.
			if ((priceUpdateListType == 1) || (priceUpdateListType == 2) || (priceUpdateListType == 3) ||
				(priceUpdateListType == 4) || (priceUpdateListType == 7) || (priceUpdateListType == 8) ||
				(priceUpdateListType == 13) || (priceUpdateListType == 14) || (priceUpdateListType == 12) ||
				(priceUpdateListType == 11) || (priceUpdateListType == 17) || (priceUpdateListType == 15) ||
				(priceUpdateListType == 24) || (priceUpdateListType == 16) || (priceUpdateListType == 21) ||
				(priceUpdateListType == 26) || (priceUpdateListType == 27) || (priceUpdateListType == 28) ||
				(priceUpdateListType == 18) || (priceUpdateListType == 19) || (priceUpdateListType == 22) ||
				(priceUpdateListType == 23))
			{
				if (!checkProductGroups())return false;
				if (!checkProduct(3))return false;
	            if (!checkSizeDefinition(4)) return false;
				allProductGroups = cbSelectAll[2].isSelected();
				if (!allProductGroups)
				{
					fromProductGroupCode = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
					toProductGroupCode = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
					if (fromProductGroupCode.compareTo(toProductGroupCode) > 0)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgTo_Product_Group_Code1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbToProductGroup.requestFocus();
						return false;
					}
				}
				allProducts = cbSelectAll[3].isSelected();
				if (!allProducts)
				{
					fromProductCode = srfFromProduct.getSelectedProduct().getCode();
					toProductCode = srfToProduct.getSelectedProduct().getCode();
					if (fromProductCode.compareTo(toProductCode) > 0)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgTo_Product_Code1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						srfToProduct.requestFocus();
						return false;
					}
				}
				allSizes = cbSelectAll[4].isSelected();
				if (!allSizes)
				{
					fromSizeCode = ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode();
					toSizeCode = ((SizeDefinition)cmbToSize.getSelectedItem()).getCode();
					if (fromSizeCode.compareTo(toSizeCode) > 0)
					{
						JOptionPane.showMessageDialog(this, 
							res.getString("msgTo_Size_Code_should1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbToSize.requestFocus();
						return false;
					}
				}
				// cbSelectAll[7] is checked by default and opened only for option 28, so other
				// types send all components with bounds 0 and 4.
				allBudgetProtectionComponents = cbSelectAll[7].isSelected();
				if (!allBudgetProtectionComponents)
				{					
					// Positions are sent one-based, e.g. the first and fourth entries give 1 and
					// 4; from must not exceed to.
					fromBudgetProtectionComponent = cmbFromBudgetComponent.getSelectedIndex() + 1;
					toBudgetProtectionComponent = cmbToBudgetComponent.getSelectedIndex() + 1;
					if (fromBudgetProtectionComponent > toBudgetProtectionComponent)
					{
						JOptionPane.showMessageDialog(this, 
							res.getString("msgFromCompLessThanToComp"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbFromBudgetComponent.requestFocus();
						return false;											
					}
				}
			}
			// Price types that also show the finishing method row.
			if ((priceUpdateListType == 1) || (priceUpdateListType == 2) || (priceUpdateListType == 3) ||
				(priceUpdateListType == 4) || (priceUpdateListType == 13) || (priceUpdateListType == 14) ||
				(priceUpdateListType == 12) || (priceUpdateListType == 11) || (priceUpdateListType == 17) ||
				(priceUpdateListType == 15) || (priceUpdateListType == 24) || (priceUpdateListType == 16) ||
				(priceUpdateListType == 21) || (priceUpdateListType == 22) || (priceUpdateListType == 23))
			{
				if (!checkFinishingMethods())return false;
				allFinishingMethods = cbSelectAll[5].isSelected();
				if (!allFinishingMethods)
				{
					fromFinishingMethodCode = ((FinishingMethod)cmbFromFinishingMethod.getSelectedItem()).getCode();
					toFinishingMethodCode = ((FinishingMethod)cmbToFinishingMethod.getSelectedItem()).getCode();
					if (fromFinishingMethodCode.compareTo(toFinishingMethodCode) > 0)
					{
						JOptionPane.showMessageDialog(this, 
							res.getString("msgTo_Finishing_Method1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbToFinishingMethod.requestFocus();
						return false;
					}
				}
			}

			// Option 10 uses product on index 2 and size on index 3, without a product group row.
			if (priceUpdateListType == 10)
			{
				if (!checkProduct(2))return false;
				if (!checkSizeDefinition(3)) return false;
				allProducts = cbSelectAll[2].isSelected();
				if (!allProducts)
				{
					fromProductCode = srfFromProduct.getSelectedProduct().getCode();
					toProductCode = srfToProduct.getSelectedProduct().getCode();
					if (fromProductCode.compareTo(toProductCode) > 0)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgTo_Product_Code1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						srfToProduct.requestFocus();
						return false;
					}
				}
				allSizes = cbSelectAll[3].isSelected();
				if (!allSizes)
				{
					fromSizeCode = ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode();
					toSizeCode = ((SizeDefinition)cmbToSize.getSelectedItem()).getCode();
					if (fromSizeCode.compareTo(toSizeCode) > 0)
					{
						JOptionPane.showMessageDialog(this, 
							res.getString("msgTo_Size_Code_should1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbToSize.requestFocus();
						return false;
					}
				}
			}
			// Changes per week: "All" sends -1 to 999; a narrowed range must stay inside those
			// bounds with from not above to, e.g. 5 to 3 is rejected.
			if (priceUpdateListType == 3)
			{
				allChanges = cbSelectAll[6].isSelected();
				if (allChanges)
				{
					fromChanges = minChangesNumber;
					toChanges = maxChangesNumber;
				}
				else
				{
					fromChanges = fromChangesNumber.getValue();
					toChanges = toChangesNumber.getValue();
					// An out-of-range message names both bounds, built from the bundle text,
					// minChangesNumber, "and" and maxChangesNumber.
					if (fromChanges < minChangesNumber || fromChanges > maxChangesNumber ||
						toChanges < minChangesNumber || toChanges > maxChangesNumber)
					{
						JOptionPane.showMessageDialog(this, 
							res.getString("msgChanges_Per_Week")+SP+minChangesNumber+SP+res.getString("and")+SP+maxChangesNumber+SP+"!",
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						return false;
					}
					if ((fromChanges-toChanges) > 0)
					{
						JOptionPane.showMessageDialog(this, 
							res.getString("msgTo_Changes_should_be"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
			
			// Frequency works like changes per week with bounds 1 and 53.
			if (priceUpdateListType == 4)
			{	
				boolean allFrequencies = cbSelectAll[6].isSelected();
				if (allFrequencies)
				{	
					fromFrequency = minFrequencyNumber;
					toFrequency = maxFrequencyNumber;
				}
				else
				{
					fromFrequency = fromFrequencyNumber.getValue();
					toFrequency = toFrequencyNumber.getValue();
					if (fromFrequency < minFrequencyNumber || fromFrequency > maxFrequencyNumber ||
						toFrequency < minFrequencyNumber || toFrequency > maxFrequencyNumber)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgFrequency_should_be")+SP+minFrequencyNumber+SP+res.getString("and")+SP+maxFrequencyNumber+SP+"!",
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						return false;
					}
					if ((fromFrequency - toFrequency) > 0)
					{
						JOptionPane.showMessageDialog(this, 
							res.getString("msgTo_Frequency_should"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
			// Repair types share cbSelectAll[2]; after the range check at least one of the two
			// repair price kinds must be selected.
			if (priceUpdateListType == 9)
			{
				allRepairTypes = cbSelectAll[2].isSelected();
				if (!allRepairTypes)
				{
					if (cmbFromRepairType.getSelectedItem() == null)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgFrom_Repair_Type1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbFromRepairType.requestFocus();
						return false;
					}
					fromRepairType = ((RepairType)cmbFromRepairType.getSelectedItem()).getCode();
					if (cmbToRepairType.getSelectedItem() == null)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgTo_Repair_Type_should"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbToRepairType.requestFocus();
						return false;
					}
					toRepairType = ((RepairType)cmbToRepairType.getSelectedItem()).getCode();
					if (fromRepairType.compareTo(toRepairType) > 0)
					{
						JOptionPane.showMessageDialog(this, 
							res.getString("msgTo_Repair_Type_should1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbToRepairType.requestFocus();
						return false;
					}
				}
                updateFixedRepairPrice = cbUpdateFixedRepairPrice.isSelected();
				updatePerMinutePrice = cbUpdatePricePerMinute.isSelected();
                if (!updateFixedRepairPrice && !updatePerMinutePrice)
				{
					JOptionPane.showMessageDialog(this, 
						res.getString("msgSelect_Fixed_Repair"),
						res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
					cbUpdateFixedRepairPrice.requestFocus();
					return false;
				}
			}
			
			// The two weighing price types both use the weighing category range on cbSelectAll[2].
			if ((priceUpdateListType == 6) ||
				(priceUpdateListType == 5))
			{
				allWeighingCategories = cbSelectAll[2].isSelected();
				if (!allWeighingCategories)
				{
					if (cmbFromWeighingCategory.getSelectedItem() == null)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgFrom_Weighing1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbFromWeighingCategory.requestFocus();
						return false;
					}
					fromWeighingCategoryCode = ((WeighingCategory)cmbFromWeighingCategory.getSelectedItem()).getCode();
					if (cmbToWeighingCategory.getSelectedItem() == null)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgTo_Weighing_Category"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbToWeighingCategory.requestFocus();
						return false;
					}
					toWeighingCategoryCode = ((WeighingCategory)cmbToWeighingCategory.getSelectedItem()).getCode();
					if (fromWeighingCategoryCode.compareTo(toWeighingCategoryCode) > 0)
					{
						JOptionPane.showMessageDialog(this, 
							res.getString("msgTo_Weighing_Category1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbToWeighingCategory.requestFocus();
						return false;
					}
				}
			}

			// Special charges, range on cbSelectAll[2].
			if ((priceUpdateListType == 20))
			{
				allSpecialCharges = cbSelectAll[2].isSelected();
				if (!allSpecialCharges)
				{
					if (cmbFromSpecialCharge.getSelectedItem() == null)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgFrom_SpecialCharge1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbFromSpecialCharge.requestFocus();
						return false;
					}
					fromSpecialChargeCode = ((SpecialCharge)cmbFromSpecialCharge.getSelectedItem()).getCode();
					if (cmbToSpecialCharge.getSelectedItem() == null)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgTo_SpecialCharge"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbToSpecialCharge.requestFocus();
						return false;
					}
					toSpecialChargeCode = ((SpecialCharge)cmbToSpecialCharge.getSelectedItem()).getCode();
					if (fromSpecialChargeCode.compareTo(toSpecialChargeCode) > 0)
					{
						JOptionPane.showMessageDialog(this, 
							res.getString("msgTo_SpecialCharge1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbToSpecialCharge.requestFocus();
						return false;
					}
				}
			}
			
			// Wearer functions, range on cbSelectAll[2], compared by code.
			if ((priceUpdateListType == 25))
			{
				allWearerFunction = cbSelectAll[2].isSelected();
				if (!allWearerFunction)
				{
					if (cmbFromWearerFunction.getSelectedItem() == null)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgFrom_WearerFunction1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbFromWearerFunction.requestFocus();
						return false;
					}
					fromWearerFunctionCode = ((WearerFunction)cmbFromWearerFunction.getSelectedItem()).getCode();
					if (cmbToWearerFunction.getSelectedItem() == null)
					{
						JOptionPane.showMessageDialog(this,
							res.getString("msgTo_WearerFunction"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbToWearerFunction.requestFocus();
						return false;
					}
					toWearerFunctionCode = ((WearerFunction)cmbToWearerFunction.getSelectedItem()).getCode();
					if (fromWearerFunctionCode.compareTo(toWearerFunctionCode) > 0)
					{
						JOptionPane.showMessageDialog(this, 
							res.getString("msgTo_WearerFunction1"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
						cmbToWearerFunction.requestFocus();
						return false;
					}
				}
			}
			
			// All entries are validated, ready to make the final call.
			
			// Step 1: check the percentage
			applyPercentage = cbPercentage.isSelected();
			percentage = 0.0;
			if (applyPercentage)
			{
				// The percentage is rounded to three decimals and must lie in -200 to 200
				// inclusive, so 200.0004 rounds to 200.0 and passes.
				percentage = ABSUtil.round(txtPercentage.getValue(), percentageDecimals);
				if (percentage < -200 || percentage > 200)
				{
					JOptionPane.showMessageDialog(this, 
						res.getString("msgPercentage_between"),
						res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			// Step 2: check the fixed amount
			applyFixedAmount = cbFixedAmount.isSelected();
			fixedAmount = 0.0;
			if (applyFixedAmount)
			{
				// The fixed amount is rounded to five decimals and must not be zero after
				// rounding, so 0.000004 is rejected.
				fixedAmount = ABSUtil.round(txtFixedAmount.getValue(), fixedAmountDecimals);
				if (fixedAmount == 0)
				{
					JOptionPane.showMessageDialog(this, 
						res.getString("msgFixed_Amount_should"),
						res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			// At least one kind of adjustment is required.
			if (!applyPercentage && !applyFixedAmount)
			{
				JOptionPane.showMessageDialog(this, 
					res.getString("msgFixed_Amount_or"),
					res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Step 3: check the currency
			applyCurrency = cbOnlyCurrency.isSelected();
			// -1 is sent when no currency restriction applies.
			currencyID = -1;
			if (applyCurrency)
			{
				if (cmbOnlyCurrency.getSelectedItem() == null)
				{
					JOptionPane.showMessageDialog(this, 
							res.getString("msgCurrency_should_be"),
												  res.getString("Error"),
												  JOptionPane.ERROR_MESSAGE);
					return false;
				}
				currencyID = ((Currency)cmbOnlyCurrency.getSelectedItem()).getID();
			}
			// The start date is required; today is built at local midnight so only the calendar
			// day is compared.
			Date startDate = dfStartDate.getSQLDate();
            Calendar todayCalendar = Calendar.getInstance();
            Calendar cal = Calendar.getInstance();
            // clear() zeroes every field, so after setting year, month and day the time part is
            // 00:00:00.000.
            todayCalendar.clear();
            todayCalendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			Date today = new Date(todayCalendar.getTimeInMillis());
			if (startDate == null)
			{
				JOptionPane.showMessageDialog(this, 
						res.getString("msgFillStart_date"),
											  res.getString("Error"),
											  JOptionPane.ERROR_MESSAGE);
				dfStartDate.requestFocus();
				return false;
			}
			// A start date before today needs a Yes in the warning; 0 is JOptionPane.YES_OPTION,
			// any other answer returns focus to the date field.
			if (ABSUtil.compareSQLDates(startDate, today) < 0)
			{
				if (0 != JOptionPane.showConfirmDialog
					(getParent(), 
					res.getString("msgStart_date_should_be"),
					res.getString("msgWarning"),
					JOptionPane.YES_NO_OPTION))
				{
					dfStartDate.requestFocus();
					return false;
				}
			}
			
			
			// Step 5: Miscellaneous
			skipProduct = cbSkip.isSelected();
			excludeAniversary = cbExclude.isSelected();
			// Replaces the value read in the customer branch: true when the box is checked, or
			// when the box is hidden and the type is 23.
			includeInactive = cbIncludeInactive.isSelected() || 
			    (!cbIncludeInactive.isVisible() && priceUpdateListType == 23);
			// new thread for the actual updating			
			MyThread mt = 
				  new MyThread(updateGeneralPriceList,
						  		priceUpdateListType,
						  		allPriceIndexCodes,
								fromPriceIndexCode,
								toPriceIndexCode,
								allPriceList,
								fromPriceCode,
								toPriceCode,
								allMarketSegments,
								fromMarketSegmentCode,
								toMarketSegmentCode,
								allChain,
								fromChainCode,
								toChainCode,
								allCustomers,
								minCustomerNumber,
								maxCustomerNumber,
								allProductGroups,
								allProducts,
								allSizes,
								allFinishingMethods,
								allBudgetProtectionComponents,
								allWeighingCategories,
								allRepairTypes,
								allChanges,
								allSpecialCharges,
								allWearerFunction,
								fromProductGroupCode,
								toProductGroupCode,
								fromProductCode,
								toProductCode,
								fromSizeCode,
								toSizeCode,
								fromFinishingMethodCode,
								toFinishingMethodCode,
								fromBudgetProtectionComponent,
								toBudgetProtectionComponent,
								fromWeighingCategoryCode,
								toWeighingCategoryCode,
								fromChanges,
								toChanges,
								fromFrequency,
								toFrequency,
								fromRepairType,
								toRepairType,
								fromSpecialChargeCode,
								toSpecialChargeCode,
								fromWearerFunctionCode,
								toWearerFunctionCode,
                                updateFixedRepairPrice,
								updatePerMinutePrice,
								applyPercentage,
								percentage,
								applyFixedAmount,
								fixedAmount,
								applyCurrency,
								currencyID,
								startDate,
								skipProduct,
								excludeAniversary,
								includeInactive,
								canCommit);
			// The update runs on the new thread; this method returns as soon as it is started, so
			// true means started, not finished.
			mt.start();
			return true;	
    	}
    	catch (Exception e)
		{
			// Any exception during validation or while creating the thread is reported and counts
			// as not started.
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Carries one update request to the server on its own thread, with a progress dialog that also
	 * serves as the process listener and callback channel.
	 */
	private static class MyThread extends Thread implements ABSProcessListener
	{
	    ABSResourceBundle res = 
	        ABSResourceBundle.getBundle("PriceUpdateForm_Res");
	
		/**
		 * false makes the server run a test update, true commits it.
		 */
		boolean canCommit;

		JGenerationProgress progressDlg;
		
		/**
		 * Copies every validated value into fields, then builds and shows the progress dialog;
		 * this runs on the caller's thread, before start().
		 */
		MyThread( boolean updateGeneralPriceList,
						  int priceUpdateListType,
						  boolean allPriceIndexCode, 
						  String fromPriceIndexCode,
						  String toPriceIndexCode,
						  boolean allPriceList,
						  String fromPriceCode,
						  String toPriceCode,
						  boolean allMarketSegments,
						  String fromMarketSegmentCode,
						  String toMarketSegmentCode,
						  boolean allChains,
						  String fromChainCode,
						  String toChainCode,
						  boolean allCustomers,
						  long minCustomerNumber,
						  long maxCustomerNumber,
						  boolean allProductGroups,
						  boolean allProducts,
						  boolean allSizes,
						  boolean allFinishingMethods,
						  boolean allBudgetProtectionComponents,
						  boolean allWeighingCategories, 
						  boolean allRepairTypes,
						  boolean allChanges,
						  boolean allSpecialCharges,
						  boolean allWearerFunction,
						  String fromProductGroupCode,
						  String toProductGroupCode,
						  String fromProductCode,
						  String toProductCode,
						  String fromSizeCode,
						  String toSizeCode,
						  String fromFinishingMethodCode,
						  String toFinishingMethodCode,
						  int fromBudgetProtectionComponent,
						  int toBudgetProtectionComponent,
						  String fromWeighingCategoryCode,
						  String toWeighingCategoryCode,
						  long fromChanges,
						  long toChanges,
						  long fromFrequency,
						  long toFrequency,
						  String fromRepairType,
						  String toRepairType,
						  String fromSpecialCharge,
						  String toSpecialCharge,
						  String fromWearerFunction,
						  String toWearerFunction,
                          boolean updateFixedRepairPrice,
						  boolean updatePerMinutePrice,
						  boolean applyPercentage,
						  double percentage,
						  boolean applyFixedAmount,
						  double fixedAmount,
						  boolean applyCurrency,
						  long currencyID,
						  Date startDate,
						  boolean skipProduct,
						  boolean excludeAniversary,
						  boolean includeInactive,
						  boolean canCommit) throws RemoteException
		{
			super();
			// A daemon thread does not keep the JVM running if the application exits during an
			// update.
			setDaemon(true);

			this.updateGeneralPriceList = updateGeneralPriceList;
			this.priceUpdateListType = priceUpdateListType;
			this.allPriceIndexCode = allPriceIndexCode;
			this.fromPriceIndexCode = fromPriceIndexCode;
			this.toPriceIndexCode= toPriceIndexCode;
			this.allPriceList = allPriceList;
			this.fromPriceCode = fromPriceCode;
			this.toPriceCode = toPriceCode;
			this.allMarketSegments = allMarketSegments;
			this.fromMarketSegmentCode = fromMarketSegmentCode;
			this.toMarketSegmentCode = toMarketSegmentCode;
			this.allChains = allChains;
			this.fromChainCode = fromChainCode;
			this.toChainCode = toChainCode;
			this.allCustomers = allCustomers;
			this.minCustomerNumber = minCustomerNumber;
			this.maxCustomerNumber = maxCustomerNumber;
			this.allProductGroups = allProductGroups;
			this.allProducts = allProducts;
			this.allSizes = allSizes;
			this.allFinishingMethods = allFinishingMethods;
			this.allBudgetProtectionComponents = allBudgetProtectionComponents;
			this.allWeighingCategories = allWeighingCategories;
			this.allRepairTypes = allRepairTypes;
			this.allChanges = allChanges;
			this.allSpecialCharges = allSpecialCharges;
			this.allWearerFunction = allWearerFunction;
			this.fromProductGroupCode = fromProductGroupCode;
			this.toProductGroupCode = toProductGroupCode;
			this.fromProductCode = fromProductCode;
			this.toProductCode = toProductCode;
			this.fromSizeCode = fromSizeCode;
			this.toSizeCode = toSizeCode;
			this.fromFinishingMethodCode = fromFinishingMethodCode;
			this.toFinishingMethodCode = toFinishingMethodCode;
			this.fromBudgetProtectionComponent = fromBudgetProtectionComponent;
			this.toBudgetProtectionComponent = toBudgetProtectionComponent;
			this.fromWeighingCategoryCode = fromWeighingCategoryCode;
			this.toWeighingCategoryCode = toWeighingCategoryCode;
			this.fromChanges = fromChanges;
			this.toChanges = toChanges;
			this.fromFrequency = fromFrequency;
			this.toFrequency = toFrequency;
			this.fromRepairType = fromRepairType;
			this.toRepairType = toRepairType;
			// These four fields have names different from their parameters, so they are assigned
			// without this.
			fromSpecialChargeCode = fromSpecialCharge;
			toSpecialChargeCode = toSpecialCharge;
			fromWearerFunctionCode = fromWearerFunction;
			toWearerFunctionCode = toWearerFunction;
			this.updateFixedRepairPrice = updateFixedRepairPrice;
			this.updatePerMinutePrice = updatePerMinutePrice;
			this.applyPercentage = applyPercentage;
			this.percentage = percentage;
			this.applyFixedAmount = applyFixedAmount;
			this.fixedAmount = fixedAmount;
			this.applyCurrency = applyCurrency;
			this.currencyID = currencyID;
			this.startDate = startDate;
			this.skipProduct = skipProduct;
			this.excludeAniversary = excludeAniversary;
			this.includeInactive = includeInactive;
			this.canCommit = canCommit;

            String Hlp_Message =
                    res.getString("titleUpdate_Prices");
            progressDlg = new JGenerationProgress(Hlp_Message, false, true, true, true, true, 1100000L);
    		progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
			// The callback object is named after this thread's hash code, attached to the progress
			// dialog and watched by a CallbackThread started right away; run passes it to
			// updatePrices.
			CallbackObject callbackObj = new CallbackObject("" + hashCode());
            progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}
		/**
		 * Listener methods required by ABSProcessListener; this thread does nothing on these
		 * notifications.
		 */
		public void processFinished() {}
		public void processStarted() {}
        /**
         * Field defaults match those in startPriceUpdateProcedure; the constructor overwrites each
         * of them.
         */
        boolean updateGeneralPriceList = false;
		int priceUpdateListType = 1;
		boolean allPriceIndexCode = true;
		String fromPriceIndexCode = "1";
		String toPriceIndexCode = "1";
		boolean allPriceList = true;
		String fromPriceCode = "1";
		String toPriceCode = "2";
		boolean allMarketSegments = true;
		String fromMarketSegmentCode = "";
		String toMarketSegmentCode = "";
		boolean allChains = true;
		String fromChainCode = "";
		String toChainCode = "";
		
		boolean allCustomers = true;
		long minCustomerNumber = 0;
		long maxCustomerNumber = 0;
		boolean allProductGroups = true;
		boolean allProducts = true;
		boolean allSizes = true;
		boolean allFinishingMethods = true;
		boolean allBudgetProtectionComponents = true;
		boolean allWeighingCategories = true;
		boolean allRepairTypes = true;
		boolean allChanges = true;
		boolean allSpecialCharges = true;
		boolean allWearerFunction = true;
		
		String fromProductGroupCode = "0";
		String toProductGroupCode = "0";
		String fromProductCode = "0";
		String toProductCode = "0";
		String fromSizeCode = "0";
		String toSizeCode = "0";
		String fromFinishingMethodCode = "0";
		String toFinishingMethodCode = "0";
		int fromBudgetProtectionComponent = 0;
		int toBudgetProtectionComponent = 4;
		String fromWeighingCategoryCode = "0";
		String toWeighingCategoryCode = "0";

		String fromSpecialChargeCode = "0";
		String toSpecialChargeCode = "0";

		long fromChanges = 0;
		long toChanges = 0;
		long fromFrequency = 0;
		long toFrequency = 0;
		
		String fromRepairType = "0";
		String toRepairType = "0";
		String fromWearerFunctionCode = "0";
		String toWearerFunctionCode = "0";
        boolean updateFixedRepairPrice = true;
		boolean updatePerMinutePrice = true;
		
		boolean applyPercentage = true;
		double percentage = 0.01;
		boolean applyFixedAmount = false;
		double fixedAmount = 0.01;
		boolean applyCurrency = false;
		long currencyID = 0;
		
		Date startDate;
		boolean skipProduct = false;
		boolean excludeAniversary = true;
		boolean includeInactive = false;
		
		/**
		 * Sends the whole request to the customer manager in one remote call, with the current
		 * business unit, DIALOG_CODE and the budget protection values last.
		 */
		public void run()
		{
			try
			{
			    ProxyAppServer.getInstance().getCustomerMgr().updatePrices
									(progressDlg.getCallbackObject(), 
                                     ABSSettings.getCurrentBusinessUnit().getID(),
									 updateGeneralPriceList,
						  			 priceUpdateListType,
						  			 allPriceIndexCode, 
						  			 fromPriceIndexCode,
						  			 toPriceIndexCode,
									 allPriceList,
								  	 fromPriceCode,
								 	 toPriceCode,
								 	 allMarketSegments,
								 	 fromMarketSegmentCode,
								 	 toMarketSegmentCode,
								 	 allChains,
								 	 fromChainCode,
								 	 toChainCode,
								 	 allCustomers,
								 	 minCustomerNumber,
								 	 maxCustomerNumber,
								 	 allProductGroups,
								 	 allProducts,
								 	 allSizes,
								 	 allFinishingMethods,
									 allWeighingCategories,
								 	 allRepairTypes,
								 	 allChanges,
								 	 allSpecialCharges,
								 	 allWearerFunction,
								 	 fromProductGroupCode,
									 toProductGroupCode,
									 fromProductCode,
									 toProductCode,
									 fromSizeCode,
									 toSizeCode,
									 fromFinishingMethodCode,
									 toFinishingMethodCode,
									 fromWeighingCategoryCode,
									 toWeighingCategoryCode,
									 fromChanges,
									 toChanges,
									 fromFrequency,
									 toFrequency,
									 fromRepairType,
									 toRepairType,
									 fromSpecialChargeCode,
									 toSpecialChargeCode,
									 fromWearerFunctionCode,
									 toWearerFunctionCode,
                                     updateFixedRepairPrice,
									 updatePerMinutePrice,
									 applyPercentage,
									 percentage,
									 applyFixedAmount,
									 fixedAmount,
									 applyCurrency,
									 currencyID,
									 ABSUtil.fromDateToLong(startDate),
									 skipProduct,
									 excludeAniversary,
									 includeInactive,
									 canCommit,
									 DIALOG_CODE,
									 allBudgetProtectionComponents,
									 fromBudgetProtectionComponent,
									 toBudgetProtectionComponent);
			}
            catch (ProcessCancelledException pce)	{}
			catch (Exception ex)
			{
                // A cancelled process ends quietly; any other failure closes the progress dialog
                // and shows an error with the bundle message.
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, 
                                                 res.getString("msgError_appeared_while"));
            }
		}
	}
	
	/**
	 * Handles the radio group, the "All" boxes, the adjustment checkboxes and the currency combo,
	 * telling them apart by event source.
	 */
	private class MyRBChangeListener implements PropertyChangeListener
	{
	    ABSResourceBundle res = ABSResourceBundle.getBundle("PriceUpdateForm_Res");
	    PriceUpdateForm thisForm;
    	
    	
		public MyRBChangeListener(PriceUpdateForm thisForm)
		{
			this.thisForm = thisForm;
		}
		
		/**
		 * Refreshes the setting and module flags on every event, then acts by source: the radio
		 * group swaps the upper rows, adjustment sources update their fields, and "All" boxes are
		 * routed to setEnables(int, boolean).
		 */
		public void propertyChange(PropertyChangeEvent evt) 
	    {
	    	int bill3PriceType = 0;
    		try
			{
    			// If any lookup fails the error is reported, bill3PriceType stays 0 and the module
    			// flags keep their earlier values.
    			bill3PriceType = ProxyAppServer.getInstance().getIntegerSettingValue("BILL3PRICETYPE");
    			hasImageCare = ProxyAppServer.getInstance().hasModule
    				(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "IMAGECARE");
				hasEasyCare = ProxyAppServer.getInstance().hasModule
					(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
				hasCustomerInsurancePriceProduct = ProxyAppServer.getInstance().hasModule
					(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CUSTOMERINSURANCEPRICEPRODUCT");
				hasBudgetProtection = ProxyAppServer.getInstance().hasModule
					(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETPROTECTION");
			} 
    		catch (Exception e)
			{
                ExceptionHandler.handle(e);
			}
			// Switching mode resets both upper "All" boxes, shows the miscellaneous customer
			// options only in customer mode and places the rows of the chosen mode.
			if (evt.getSource() == btnGroupPrice)
			{
				boolean isGeneral = (btnGroupPrice.getSelectedValue() == 1);
				setPriceTableOrCustomerControls(isGeneral);
				cbSelectAll[0].setSelected(true);
				setEnables(0, cbSelectAll[0].isSelected());
				cbSelectAll[1].setSelected(true);
				setEnables(1, cbSelectAll[1].isSelected());
                cbExclude.setVisible(!isGeneral);
			    cbIncludeInactive.setVisible(!isGeneral);
				if (isGeneral)
				{
					titlePriceTableCustomer.setText(res.getString("titlePrice_Table"));
					mainPanel.addComponent(lblFromPriceIndexCode, 5, 1);
					mainPanel.addComponent(cmbFromPriceIndexCode, 5, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
					mainPanel.addComponent(cmbToPriceIndexCode, 5, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
					setPriceIndexSelectionEnabled(false);
					mainPanel.addComponent(lblFromPriceList, 6, 1);
					mainPanel.addComponent(cmbFromPriceList, 6, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
					mainPanel.addComponent(cmbToPriceList, 6, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
					setPriceListSelectionEnabled(false);
					// Option visibility per mode: 19 needs either module, 11, 12 and 25 are shown
					// only for customers, 13 is shown when any of the four modules exists, and
					// with a non-zero BILL3PRICETYPE setting 15 is shown only in general mode
					// while 16 and 17 are shown in both.
					cmbPriceType.setOptionVisible(19, hasCustomerInsurancePriceProduct || hasBudgetProtection);
					cmbPriceType.setOptionVisible(11, false);					
					cmbPriceType.setOptionVisible(12, false);					
					if (hasImageCare || hasEasyCare || hasCustomerInsurancePriceProduct || hasBudgetProtection)
					{	
						cmbPriceType.setOptionVisible(13, true);
					}					
					if (bill3PriceType != 0)
					{
						cmbPriceType.setOptionVisible(15, true);
						cmbPriceType.setOptionVisible(16, true);
						cmbPriceType.setOptionVisible(17, true);
					}
					cmbPriceType.setOptionVisible(25, false);
					// The second row's "to" label and "All" box move to row 6 beside the price
					// lists in general mode, and to row 7 beside the customers in customer mode,
					// where row 6 holds the chains.
					mainPanel.remove(lblTo[1]);
					mainPanel.remove(cbSelectAll[1]);
					mainPanel.addComponent(lblTo[1], 6, 5, 1, 1);
					mainPanel.addComponent(cbSelectAll[1], 6, 9, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
				}
				else
				{
					titlePriceTableCustomer.setText(res.getString("titleCustomer"));
					mainPanel.addComponent(lblFromMarketSegment, 5, 1);
					mainPanel.addComponent(cmbFromMarketSegment, 5, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
					mainPanel.addComponent(cmbToMarketSegment, 5, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
					setMarketSegmentSelectionEnabled(false);
					mainPanel.addComponent(lblFromChain, 6, 1);
					mainPanel.addComponent(cmbFromChain, 6, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
					mainPanel.addComponent(cmbToChain, 6, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
					setChainSelectionEnabled(false);
					mainPanel.addComponent(lblFromCustomer, 7, 1);
					mainPanel.addComponent(srfFromCustomer, 7, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
					mainPanel.addComponent(srfToCustomer, 7, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
					setCustomerSelectionEnabled(false);
					cmbPriceType.setOptionVisible(19, hasCustomerInsurancePriceProduct ||  hasBudgetProtection);
					cmbPriceType.setOptionVisible(11, true);					
					cmbPriceType.setOptionVisible(12, true);					
					if (hasImageCare || hasEasyCare || hasCustomerInsurancePriceProduct ||  hasBudgetProtection)
					{	
						cmbPriceType.setOptionVisible(13, true);
					}					
					if (bill3PriceType != 0)
					{
						cmbPriceType.setOptionVisible(15, false);
						cmbPriceType.setOptionVisible(16, true);
						cmbPriceType.setOptionVisible(17, true);
					}
					cmbPriceType.setOptionVisible(25, true);
					mainPanel.remove(lblTo[1]);
					mainPanel.remove(cbSelectAll[1]);
					mainPanel.addComponent(lblTo[1], 7, 5, 1, 1);
					mainPanel.addComponent(cbSelectAll[1], 7, 9, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
				}
				if (thisForm != null)
				{
					thisForm.pack();
				}
                return;
			}
            // The remaining handlers react only to events with property name selectedItem.
            if (!evt.getPropertyName().equals("selectedItem")) return;
			if (evt.getSource() == cbPercentage || evt.getSource() == cbFixedAmount || evt.getSource() == cbOnlyCurrency)
			{
				setPriceAdjustmentEnables();
				return;	
			}
			if (evt.getSource() == cmbOnlyCurrency)
			{
				if (cmbOnlyCurrency.getSelectedItem() != null)
					previousCurrencyID = ((Currency)cmbOnlyCurrency.getSelectedItem()).getID();
				setDecimalsOnFixedAmount();
				return;				
			}
	    	// Finds which "All" box fired; sources not in the array are ignored.
	    	int i = 0;
			for (i = 0; i < cbSelectAll.length; i++) 
			{
				if (evt.getSource() == cbSelectAll[i]) break;
			}
			if (i >= cbSelectAll.length) return; // no change needed in this panel
			setEnables(i, cbSelectAll[i].isSelected());
	    }
	}
	
	/**
	 * Selects an item by ID in the combo field named "cmb" plus fieldName through reflection, e.g.
	 * "FromPriceList" reaches cmbFromPriceList.setSelectedItemByID; errors are printed, not
	 * thrown.
	 */
	private void setVal(String fieldName, long val)
	{
		try
		{
			Field f = PriceUpdateForm.class.getDeclaredField("cmb" + fieldName);
			Method m = f.getType().getMethod("setSelectedItemByID", new Class[]{long.class});
			m.invoke(f.get(this), new Object[]{val});
		}
		catch (InvocationTargetException ite)
		{
			ite.getTargetException().printStackTrace();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads the selected item's ID from the combo field named "cmb" plus fieldName; any failure,
	 * including no selection, is printed and 0 is returned.
	 */
	private long getVal(String fieldName)
	{
		long val = 0L;
		try
		{
			Field f = PriceUpdateForm.class.getDeclaredField("cmb" + fieldName);
			Method m = f.getType().getMethod("getSelectedItem", null);
			val = ((PersistentObject)m.invoke(f.get(this), null)).getID();  
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return val; 
	}
	
	/**
	 * Stores the combo's selected ID under the given key as text.
	 */
	private void saveValue(Properties props, String name)
	{
		long val = getVal(name);
		props.setProperty(name, ""+val);
	}
	/**
	 * Reads an ID saved by saveValue, 0 when the key is absent, and selects it in the matching
	 * combo.
	 */
	private void loadValue(Properties props, String name)
	{
		long val = Long.parseLong(props.getProperty(name, "0"));
		setVal(name, val);		
	}
	
	/**
	 * Restores one section from the saved properties: adjustments and miscellaneous by fixed keys,
	 * otherwise the row's "All" flag first and, only when it was unchecked, the saved range.
	 */
	private void loadControlProps(Properties props, String controlRootName, int checkBoxIndex)
	{
		if (controlRootName.equalsIgnoreCase("PriceAdjustment")) // Price adjustment area
		{
            // Each checkbox is set and applied before its value, because setEnables zeroes a value
            // field whose enabled state flips.
            cbPercentage.setSelected(props.getProperty("IsPercentage", "0").equals("1"));
            setPriceAdjustmentEnables();
			if (cbPercentage.isSelected())
			{
				txtPercentage.setValue(parseDouble(props.getProperty("PercentageValue", "0.0")));
			}
			cbFixedAmount.setSelected(props.getProperty("IsFixedAmount", "0").equals("1"));
            setPriceAdjustmentEnables();
			if (cbFixedAmount.isSelected())
			{
				txtFixedAmount.setValue(parseDouble(props.getProperty("FixedAmountValue", "0.0")));
			}
			cbOnlyCurrency.setSelected(props.getProperty("IsCurrency", "0").equals("1"));
            setPriceAdjustmentEnables();
			if (cbOnlyCurrency.isSelected())
			{
				cmbOnlyCurrency.setSelectedItemByID(Integer.parseInt(props.getProperty("CurrencyValue", "0")));
			}
			// With no saved StartDate the date field is set to the current time.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(Long.parseLong(props.getProperty("StartDate", ""+cal.getTimeInMillis())));
			dfStartDate.setValue(cal);
			return;
		}
		if (controlRootName.equalsIgnoreCase("Miscellaneous")) // Miscellaneous area
		{
			cbSkip.setSelected(props.getProperty("IsSkip", "0").equals("1"));
			cbExclude.setSelected(props.getProperty("IsExclude", "0").equals("1"));
			return;
		}
		// Index -1 is used only for the chain row, which has its own "All" box; only the Chain
		// branch is reached with -1, so cbSelectAll is never indexed with it.
		if (checkBoxIndex == -1)
		{
			cbAllChains.setSelected(props.getProperty("cbAllChains", "0").equals("1"));
			if (cbAllChains.isSelected())
			{	
				setChainSelectionEnabled(false); 
				return;
			}
		}
		else
		{
			// A missing flag reads as "0", so the row opens with its default range, which the
			// saved values then overwrite.
			cbSelectAll[checkBoxIndex].setSelected(props.getProperty("cbSelectAll"+checkBoxIndex, "0").equals("1"));
			setEnables(checkBoxIndex, cbSelectAll[checkBoxIndex].isSelected());
			if (cbSelectAll[checkBoxIndex].isSelected()) return; 
		}
		// Price index codes are plain strings, so they are matched by column 0 text rather than by
		// ID.
		if (controlRootName.equalsIgnoreCase("PriceIndexCode"))
		{
			setPriceIndexSelectionEnabled(!cbSelectAll[checkBoxIndex].isSelected());
			cmbFromPriceIndexCode.setSelectedItemByColumn(0, props.getProperty("From"+controlRootName, ""));
			cmbToPriceIndexCode.setSelectedItemByColumn(0, props.getProperty("To"+controlRootName, ""));
		}
		else if (controlRootName.equalsIgnoreCase("PriceList")) 
		{
			setPriceListSelectionEnabled(!cbSelectAll[checkBoxIndex].isSelected());
			loadValue(props, "From"+controlRootName);
			loadValue(props, "To"+controlRootName);
		}
		else if (controlRootName.equalsIgnoreCase("MarketSegment"))
		{
			setMarketSegmentSelectionEnabled(!cbSelectAll[checkBoxIndex].isSelected());
			loadValue(props, "From"+controlRootName);
			loadValue(props, "To"+controlRootName);
		}
		else if (controlRootName.equalsIgnoreCase("Chain"))
		{
			// The chain range is opened directly, which also unchecks cbAllChains, before the
			// saved chain IDs are selected.
			setChainSelectionEnabled(true);
			loadValue(props, "From"+controlRootName);
			loadValue(props, "To"+controlRootName);
		}
		else if (controlRootName.equalsIgnoreCase("Customer"))
		{
			// Customers are loaded by saved ID; a failed from lookup is only logged, a failed to
			// lookup is ignored, and either side can end up empty.
			setCustomerSelectionEnabled(!cbSelectAll[checkBoxIndex].isSelected());
			Customer customer = null;
			try 
			{
				customer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(Long.parseLong(props.getProperty("FromCustomer", "0")), Customer.class);
			}
			catch (Exception e)
			{
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			}
			srfFromCustomer.setPersistentObject(customer);
			customer = null;
			try 
			{
				customer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(Long.parseLong(props.getProperty("ToCustomer", "0")), Customer.class);
			}
			catch (Exception e)
			{
			}
			srfToCustomer.setPersistentObject(customer);
			customer = null;
		}
		else if (controlRootName.equalsIgnoreCase("ProductGroup"))
		{
			setProductGroupSelectionEnabled(!cbSelectAll[checkBoxIndex].isSelected());
			loadValue(props, "From"+controlRootName);
			loadValue(props, "To"+controlRootName);
			checkProductGroupSelection();
		}
		else if (controlRootName.equalsIgnoreCase("Product"))
		{
			// Products are fetched by saved ID; failures are ignored and leave that side empty.
			setProductSelectionEnabled(!cbSelectAll[checkBoxIndex].isSelected());
			Product product = null;
			try 
			{
				product = (Product)ProxyAppServer.getInstance().getProductMgr().getProduct(Long.parseLong(props.getProperty("FromProduct", "0")));
			}
			catch (Exception e)
			{
			}
			srfFromProduct.setPersistentObject(product);
			product = null;
			try 
			{
				product = (Product)ProxyAppServer.getInstance().getProductMgr().getProduct(Long.parseLong(props.getProperty("ToProduct", "0")));
			}
			catch (Exception e)
			{
			}
			srfToProduct.setPersistentObject(product);
			product = null;
		}
		else if (controlRootName.equalsIgnoreCase("Size"))
		{
			setSizeDefinitionSelectionEnabled(!cbSelectAll[checkBoxIndex].isSelected());
			loadValue(props, "From"+controlRootName);
			loadValue(props, "To"+controlRootName);
		}
		else if (controlRootName.equalsIgnoreCase("FinishingMethod"))
		{
			setFinishingMethodSelectionEnabled(!cbSelectAll[checkBoxIndex].isSelected());
			loadValue(props, "From"+controlRootName);
			loadValue(props, "To"+controlRootName);
		}
		else if (controlRootName.equalsIgnoreCase("Changes"))
		{
			// Missing changes or frequency values default to the same bounds as the "All" case.
			setChangesPerWeekSelectionEnabled(!cbSelectAll[checkBoxIndex].isSelected());
			fromChangesNumber.setValue(Long.parseLong(props.getProperty("FromChangesNumber", "" + minChangesNumber)));
			toChangesNumber.setValue(Long.parseLong(props.getProperty("ToChangesNumber", "" + maxChangesNumber)));
		}
		else if (controlRootName.equalsIgnoreCase("Frequency"))
		{
			setFrequencySelectionEnabled(!cbSelectAll[checkBoxIndex].isSelected());
			fromFrequencyNumber.setValue(Long.parseLong(props.getProperty("FromFrequencyNumber", "" + minFrequencyNumber)));
			toFrequencyNumber.setValue(Long.parseLong(props.getProperty("ToFrequencyNumber", "" + maxFrequencyNumber)));
		}
		else if (controlRootName.equalsIgnoreCase("RepairType"))
		{
			setRepairTypeSelectionEnabled(!cbSelectAll[checkBoxIndex].isSelected());
			loadValue(props, "From"+controlRootName);
			loadValue(props, "To"+controlRootName);
            cbUpdateFixedRepairPrice.setSelected(props.getProperty("UpdateFixedRepairPrice", "0").equals("1"));
			cbUpdatePricePerMinute.setSelected(props.getProperty("UpdatePricePerMinute", "0").equals("1"));
		}
		else if (controlRootName.equalsIgnoreCase("WeighingCategory"))
		{
			setWeighingCategorySelectionEnabled(!cbSelectAll[checkBoxIndex].isSelected());
			loadValue(props, "From"+controlRootName);
			loadValue(props, "To"+controlRootName);
		}
		else if (controlRootName.equalsIgnoreCase("SpecialCharge"))
		{
			setSpecialChargesSelectionEnabled(!cbSelectAll[checkBoxIndex].isSelected());
			loadValue(props, "From"+controlRootName);
			loadValue(props, "To"+controlRootName);
		}	
		else if (controlRootName.equalsIgnoreCase("WearerFunction"))
		{
			setWearerFunctionSelectionEnabled(!cbSelectAll[checkBoxIndex].isSelected());
			loadValue(props, "From"+controlRootName);
			loadValue(props, "To"+controlRootName);
		}
	}
	
	/**
	 * Formats with English symbols so the saved file reads the same in every locale, e.g. 1234.5
	 * becomes "1,234.5".
	 */
	private String formatDouble(double dbl)
	{
		NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
		return nf.format(dbl);
	}
	
	/**
	 * Parses values written by formatDouble with the same English format; unparsable text gives
	 * 0.0.
	 */
	private double parseDouble(String value)
	{
		NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
		double dbl = 0.0;
		try
		{
			dbl = nf.parse(value).doubleValue();
		}
		catch (Exception e)
		{
		}
		return dbl;
	}
	
	/**
	 * Writes one section to the properties; ranges are written only when their "All" box is
	 * unchecked, so loadControlProps stops at the same point on reading.
	 */
	private void saveControlProps(Properties props, String controlRootName, int checkBoxIndex)
	{
		if (controlRootName.equalsIgnoreCase("PriceAdjustment")) // Price adjustment area
		{
			props.setProperty("IsPercentage", ""+(cbPercentage.isSelected()?1:0));
			if (cbPercentage.isSelected())
			{
				props.setProperty("PercentageValue", formatDouble(txtPercentage.getValue()));
			}
			props.setProperty("IsFixedAmount", ""+(cbFixedAmount.isSelected()?1:0));
			if (cbFixedAmount.isSelected())
			{
				props.setProperty("FixedAmountValue", formatDouble(txtFixedAmount.getValue()));
			} 
			props.setProperty("IsCurrency", ""+(cbOnlyCurrency.isSelected()?1:0));
			if (cbOnlyCurrency.isSelected())
			{
				props.setProperty("CurrencyValue", "" + ((PersistentObject)cmbOnlyCurrency.getSelectedItem()).getID());
			}
			if (dfStartDate.getSQLDate() != null)
			{
				props.setProperty("StartDate", ""+dfStartDate.getSQLDate().getTime());
			}
			return;
		}
		if (controlRootName.equalsIgnoreCase("Miscellaneous")) // Miscellaneous area
		{
			props.setProperty("IsSkip", ""+(cbSkip.isSelected()?1:0));
			props.setProperty("IsExclude", ""+(cbExclude.isSelected()?1:0));
			return;
		}
		// The chain row stores its flag under cbAllChains; the other rows use "cbSelectAll" plus
		// their index.
		int selectedValue;
		if (checkBoxIndex == -1)
		{
			selectedValue = cbAllChains.isSelected()?1:0;
			props.setProperty("cbAllChains", ""+selectedValue);
			if (selectedValue == 1) return;
		}
		else
		{
			selectedValue = cbSelectAll[checkBoxIndex].isSelected()?1:0;
			props.setProperty("cbSelectAll"+checkBoxIndex, ""+selectedValue);
			if (cbSelectAll[checkBoxIndex].isSelected()) return; 
		}
		if (controlRootName.equalsIgnoreCase("PriceIndexCode"))
		{
			// Price index codes are saved as text, matching the column lookup in loadControlProps.
			props.setProperty("From"+controlRootName, cmbFromPriceIndexCode.getSelectedItem().toString());
			props.setProperty("To"+controlRootName, cmbToPriceIndexCode.getSelectedItem().toString());
		}
		else if (controlRootName.equalsIgnoreCase("Product"))
		{
			props.setProperty("FromProduct", ""+srfFromProduct.getSelectedProduct().getID());
			props.setProperty("ToProduct", ""+srfToProduct.getSelectedProduct().getID());
		}
		else if (controlRootName.equalsIgnoreCase("Customer"))
		{
			props.setProperty("FromCustomer", ""+srfFromCustomer.getSelectedCustomer().getID());
			props.setProperty("ToCustomer", ""+srfToCustomer.getSelectedCustomer().getID());
		}
		else if (controlRootName.equalsIgnoreCase("Chain"))
		{
			props.setProperty("FromChain", ""+((Chain)cmbFromChain.getSelectedItem()).getID());
			props.setProperty("ToChain", ""+((Chain)cmbToChain.getSelectedItem()).getID());
		}		
		else if (controlRootName.equalsIgnoreCase("Changes"))
		{
			props.setProperty("FromChangesNumber", ""+fromChangesNumber.getValue());
			props.setProperty("ToChangesNumber", ""+toChangesNumber.getValue());
		}
		else if (controlRootName.equalsIgnoreCase("Frequency"))
		{
			props.setProperty("FromFrequencyNumber", ""+fromFrequencyNumber.getValue());
			props.setProperty("ToFrequencyNumber", ""+toFrequencyNumber.getValue());
		}
		else if (controlRootName.equalsIgnoreCase("RepairType"))
		{
			saveValue(props, "From"+controlRootName);
			saveValue(props, "To"+controlRootName);
			props.setProperty("UpdateFixedRepairPrice", ""+(cbUpdateFixedRepairPrice.isSelected()?1:0));
			props.setProperty("UpdatePricePerMinute", ""+(cbUpdatePricePerMinute.isSelected()?1:0));
		}
		else 
		{
			// Other rows save the selected IDs through the reflection helpers, so the key must
			// match a "cmb" field name.
			saveValue(props, "From"+controlRootName);
			saveValue(props, "To"+controlRootName);
		}
	}
	
	/**
	 * Restores the last test-run selections: the group and price type come first so
	 * setSelectedPriceType builds the rows that the remaining sections are loaded into.
	 */
	private boolean loadSelections()
	{
		// A missing file means no saved selections, and false makes fillDefaults apply its
		// defaults.
		File f = new File(getPriceUpdateSelectionsFileName());
		boolean exists = f.isFile() && f.exists();
		f = null;
		if (!exists) return false;
		Properties props = new Properties();
		FileInputStream fio=null;
		try
		{
			fio = new FileInputStream(getPriceUpdateSelectionsFileName());
			props.load(fio);
		}
		catch (Exception e)
		{
			// A file that cannot be read is treated like a missing one.
			return false;
		}
		finally
		{
			try 
			{
				if (fio != null)
				{
					fio.close();
				}
				fio = null;
			} 
			catch (IOException e)
			{
			}
		}
		btnGroupPrice.setSelectedValue(Integer.parseInt(props.getProperty("GroupPrice", "1")));
		cmbPriceType.setSelectedOption(Integer.parseInt(props.getProperty("PriceType", "1")));
		setSelectedPriceType();
		if (btnGroupPrice.getSelectedValue() == 1)
		{
			loadControlProps(props, "PriceIndexCode", 0);
			loadControlProps(props, "PriceList", 1);
		}
		else
		{
			loadControlProps(props, "MarketSegment", 0);
			loadControlProps(props, "Customer", 1);
			loadControlProps(props, "Chain", -1);
		}
		// Rows are loaded per price type with the same checkbox indexes setSelectedPriceType gives
		// them, e.g. product on 3 normally and 2 for option 10.
		int priceUpdateListType = cmbPriceType.getSelectedOption();
		if ((priceUpdateListType == 1) || (priceUpdateListType == 2) || (priceUpdateListType == 3) ||
			(priceUpdateListType == 4) || (priceUpdateListType == 21) || (priceUpdateListType == 7) ||
			(priceUpdateListType == 8) || (priceUpdateListType == 11) || (priceUpdateListType == 12) ||
			(priceUpdateListType == 26) || (priceUpdateListType == 27) || (priceUpdateListType == 28) ||
			(priceUpdateListType == 18) || (priceUpdateListType == 19) || (priceUpdateListType == 22) ||
			(priceUpdateListType == 23))
		{
			loadControlProps(props, "ProductGroup", 2);
			loadControlProps(props, "Product", 3);
			loadControlProps(props, "Size", 4);
		}
		if ((priceUpdateListType == 1) || (priceUpdateListType == 2) || (priceUpdateListType == 3) ||
			(priceUpdateListType == 4) || (priceUpdateListType == 21) || (priceUpdateListType == 11) ||
			(priceUpdateListType == 12) || (priceUpdateListType == 22) || (priceUpdateListType == 23))
		{
			loadControlProps(props, "FinishingMethod", 5);
		}
		if (priceUpdateListType == 10)
		{
			loadControlProps(props, "Product", 2);
			loadControlProps(props, "Size", 3);
		}
		if (priceUpdateListType == 3)
		{
			loadControlProps(props, "Changes", 6);
		}
		if (priceUpdateListType == 4)
		{
			loadControlProps(props, "Frequency", 6);
		}
		if (priceUpdateListType == 9)
		{
			loadControlProps(props, "RepairType", 2);
		}
		if ((priceUpdateListType == 6) ||
			(priceUpdateListType == 5))
		{
			loadControlProps(props, "WeighingCategory", 2);
		}
		if (priceUpdateListType == 20)
		{
			loadControlProps(props, "SpecialCharge", 2);
		}
		if (priceUpdateListType == 25)
		{
			loadControlProps(props, "WearerFunction", 2);
		}
		loadControlProps(props, "PriceAdjustment", 0);
		loadControlProps(props, "Miscellaneous", 0);
		props = null;
		return true;
	}

	/**
	 * Writes the current selections over the selections file; called only after
	 * startPriceUpdateProcedure succeeded, so each narrowed range has both ends set.
	 */
	private void saveSelections()
	{
		Properties props = new Properties();
		props.setProperty("GroupPrice", ""+btnGroupPrice.getSelectedValue());
		if (btnGroupPrice.getSelectedValue() == 1)
		{
			saveControlProps(props, "PriceIndexCode", 0);
			saveControlProps(props, "PriceList", 1);
		}
		else
		{
			saveControlProps(props, "MarketSegment", 0);
			saveControlProps(props, "Customer", 1);
			saveControlProps(props, "Chain", -1);
		}
		int priceUpdateListType = cmbPriceType.getSelectedOption();
		props.setProperty("PriceType", ""+priceUpdateListType);
		if ((priceUpdateListType == 1) || (priceUpdateListType == 2) || (priceUpdateListType == 3) ||
			(priceUpdateListType == 4) || (priceUpdateListType == 7) || (priceUpdateListType == 8) ||
			(priceUpdateListType == 11) || (priceUpdateListType == 12) || (priceUpdateListType == 15) ||
			(priceUpdateListType == 24) || (priceUpdateListType == 16) || (priceUpdateListType == 21) ||
			(priceUpdateListType == 26) || (priceUpdateListType == 27) || (priceUpdateListType == 28) ||
			(priceUpdateListType == 18) || (priceUpdateListType == 19) || (priceUpdateListType == 22) ||
			(priceUpdateListType == 23))
		{		
			saveControlProps(props, "ProductGroup", 2);
			saveControlProps(props, "Product", 3);
			saveControlProps(props, "Size", 4);
		}
		if ((priceUpdateListType == 1) || (priceUpdateListType == 2) || (priceUpdateListType == 3) ||
			(priceUpdateListType == 4) ||
			(priceUpdateListType == 11) || (priceUpdateListType == 12) || (priceUpdateListType == 15) ||
			(priceUpdateListType == 24) || (priceUpdateListType == 16) || (priceUpdateListType == 21) ||
			(priceUpdateListType == 22) || (priceUpdateListType == 23))
		{
			saveControlProps(props, "FinishingMethod", 5);
		}
		if (priceUpdateListType == 10)
		{
			saveControlProps(props, "Product", 2);
			saveControlProps(props, "Size", 3);
		}
		if (priceUpdateListType == 3)
		{
			saveControlProps(props, "Changes", 6);
		}
		if (priceUpdateListType == 4)
		{
			saveControlProps(props, "Frequency", 6);
		}
		if (priceUpdateListType == 9)
		{
			saveControlProps(props, "RepairType", 2);
		}
		if ((priceUpdateListType == 6) ||
			(priceUpdateListType == 5))
		{
			saveControlProps(props, "WeighingCategory", 2);
		}
		if (priceUpdateListType == 20)
		{
			saveControlProps(props, "SpecialCharge", 2);
		}
		if (priceUpdateListType == 25)
		{
			saveControlProps(props, "WearerFunction", 2);
		}
		saveControlProps(props, "PriceAdjustment", 0);
		saveControlProps(props, "Miscellaneous", 0);					
		// A write failure is only printed; the update has already started at this point.
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(getPriceUpdateSelectionsFileName());
			props.store(fos, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try 
			{
				if (fos != null)
				{
					fos.close();
				}
				fos = null;
				props = null;
			} 
			catch (IOException iOException1)
			{
			}
		}
	}
	
	/**
	 * Joins the user config folder and the file name directly, without adding a separator.
	 */
	private String getPriceUpdateSelectionsFileName()
	{
        return MainFrame.getFolders().getUserConfigFolder() + priceUpdateFileName;
	}
	
	/**
	 * Deleting a file that does not exist raises no exception; other errors are printed.
	 */
	private void deletePriceUpdateSelectionsFile()
	{
		try
		{
            File file = new File(getPriceUpdateSelectionsFileName());
			file.delete();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * The fixed amount shows as many decimals as the selected currency, e.g. two for a currency
	 * with 2 decimals, or fixedAmountDecimals when no currency is selected.
	 */
	private void setDecimalsOnFixedAmount()
	{
		int noDecimals = fixedAmountDecimals;
		if (cmbOnlyCurrency.getSelectedItem() != null)
		{
			noDecimals = ((Currency)cmbOnlyCurrency.getSelectedItem()).getDecimals();
		}
		txtFixedAmount.setFractionDigits(noDecimals);
	}
	
	/**
	 * Reports option 19 as 27 when the customer insurance price product module is present; every
	 * other option is returned unchanged.
	 */
	private int getSelectedOptionForPriceCmb(JABSOptionsComboBox cmbPriceType)
	{
		if (cmbPriceType.getSelectedOption() == 19 && hasCustomerInsurancePriceProduct)
		{
			return 27;
		}
		
		return cmbPriceType.getSelectedOption();	
	}
}
