/*
 * A Swing report dialog that collects range filters for business units, customers, wearers,
 * product groups, products and sizes, plus radio-button options, and runs the
 * InternalValueCirculatingInventory report from them. initializeMainPanel builds and lays out
 * every component, wires listeners that enable, clear or reset dependent ranges (business unit →
 * customer → wearer, and product → size), and finishes with fillDefaults. actionOk validates each
 * range in turn, or substitutes wide bounds when its "All" box is ticked, resolves a language code
 * and hands every value to a background MyThread. That thread sets the report parameters, stores
 * the price-list values on the server to obtain a run ID, and then prints or previews. The nli
 * flag, read from the database code, changes how business units are loaded and forces all
 * customers.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.GeneralPriceListComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportInternalValueCirculatingInventoryForm extends ABSReportFormSelectionDialog
{
	//Resource bundle
	ABSResourceBundle res;

	
	//Components
	JABSFaddingLabel lblShowCirculatingSelection;	
	JABSFaddingLabel lblMiscellaneousSelection;
	
	private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
	private JABSCheckBox cbAllBusinessUnits;

	private JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;

	private JLabel lblFromWearer;
	private JLabel lblToWearer;
	private JABSWearerEmploymentSearchField srfFromWearer;
	private JABSWearerEmploymentSearchField srfToWearer;
	private JABSCheckBox cbAllWearers;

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

	private JLabel lblFromSize;
	private JLabel lblToSize;
	private SizeDefinitionComboBox cmbFromSize;
	private SizeDefinitionComboBox cmbToSize;
	private JABSCheckBox cbAllSizes;

	
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;	
	private Customer minCustomer;
	private Customer maxCustomer;
	
		
	private ABSRBBtnGroup btnGroupSelect;
	private JLabel lblSelect;

	private JLabel lblPrice;
	private ABSRBBtnGroup btnGroupPrice;
	private GeneralPriceListComboBox cmbReplacementPriceList;

	private JLabel lblLevel;
	private ABSRBBtnGroup btnGroupLevel;

	
	/**
	 * Starts at -1, which is not a real option value, so the first price-type change event always
	 * passes the inequality check in MyRBChangeListener.
	 */
	private int prevPriceTypeValue = -1;
	/**
	 * Used both for the stored print-configuration lookup in fillDefaults and for the
	 * ReportEngineNew instance in MyThread, so both refer to the same report file.
	 */
	private static final String reportName = "InternalValueCirculatingInventory.rpt";

	//true if the database belongs to the NLI customer code
	private boolean nli;


	public ReportInternalValueCirculatingInventoryForm(Frame f) throws Exception
	{
		super(f);
		// res is assigned in initializeMainPanel, so that method must already have run when this
		// line executes, or getString would be called on null.
		setTitle(res.getString("titleReport"));
	}

	private void fillDefaults()
	{
		// Both ends start at the current business unit. checkBUSelection must run after these two
		// lines because it compares the two selections: with equal ends it limits the customer
		// searches to that unit.
		cmbFromBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
		cmbToBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());				

		if(!nli){
			checkBUSelection();
		}
		else{//for NLI, always select all customers
			// With nli the business-unit listeners never call checkBUSelection, so customers are
			// fixed to "all" here and their fields are disabled.
			cbAllCustomers.setSelected(true);
			setCustomerSelectionEnabled(false);
		}
		
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);

		cbAllSizes.setSelected(true);
		// setSizeSelectionEnabled below recomputes whether cbAllSizes is enabled from the product
		// fields. Both fields were just cleared, so it stays disabled.
		cbAllSizes.setEnabled(false);
		setSizeSelectionEnabled(false);
		cbSelections.setSelected(true);
		cbPreview.setSelected(true);


		cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);

		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);

		// Value 3 is the third option of SelectRBBtnGroup. Only value 1 lets MyRBChangeListener
		// enable level option 4.
		btnGroupSelect.setSelectedValue(3);

		// Value 1 is the internal-price option of PriceRBBtnGroup, the choice that needs no
		// replacement price list in actionOk.
		btnGroupPrice.setSelectedValue(1);

		btnGroupLevel.setSelectedValue(1);
		
		cbSelections.setSelected(true);			
		// The preview default comes from any print configuration stored for this form, report and
		// workstation. When none exists, the result is null and preview is switched on.
		FormPrintConfiguration fpc =
			PrintingEngineManager
				.getInstance()
				.hasPrintConfiguration("ReportInternalValueCirculatingInventory", reportName, ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
	}

	
	/**
	 * Radiobutton utility class 
	 */
	private class PriceRBBtnGroup extends ABSRBBtnGroupModel
	{
		//Resource bundle
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportInternalValueCirculatingInventoryForm_Res");

		//Construct constants
		PriceRBBtnGroup()
		{
			// These option values are what getSelectedValue returns. actionOk and
			// MyRBChangeListener treat 2 as the choice that requires cmbReplacementPriceList, and
			// 1 as the one that leaves it disabled.
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("Internal_Price");

			optionValues[1] = 2;
			optionText[1] = res.getString("Replacement_Price_List");
		}
		
	}


	/**
		 * Set size selection dependencies
		 */ 
	private void setSizeSelectionEnabled(boolean enabled)
	{
		// Disabling clears both size combos and ticks "All", so actionOk falls back to the wide
		// size bounds.
		if(!enabled)
		{
			cmbFromSize.setSelectedNullItem();
			cmbToSize.setSelectedNullItem();
				
			cbAllSizes.setSelected(true);
		}
		cmbFromSize.setEnabled(enabled);
		cmbToSize.setEnabled(enabled);
		// Whatever the enabled flag, the "All sizes" box is usable only while at least one product
		// end is chosen.
		cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct() != null || srfToProduct.getSelectedProduct() != null);
		if(enabled)
		{
			// Sizes are loaded per product ID, so a concrete size range is offered only when both
			// product ends are set and are the same product. With two different products the
			// combos are emptied and "All" keeps its state.
			if(srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null)
				return;
			if(!srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()))
			{
				cmbFromSize.setSelectedNullItem();
				cmbToSize.setSelectedNullItem();

				return;
			}
			// The from product's ID is used for both combos; the check above guarantees it equals
			// the to product.
			cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
			cmbFromSize.setSelectedIndex(0);
			cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());
			// Picking the first and last entries makes the initial range cover the whole list.
			// With 5 sizes, from gets index 0 and to gets index 4.
			cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);

				
			// An explicit range is now shown, so "All" is cleared. This makes actionOk read the
			// combos instead of the wide bounds.
			cbAllSizes.setSelected(false);
		}
	}

	/**
	 * Set product group selection dependencies
	 */ 
	private void setProductGroupSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			// Fields are cleared before being disabled so that a hidden earlier choice is not
			// kept.
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
		}
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if(enabled)
		{
			// Enabling preselects the first and last groups, so the range starts out covering
			// every group in the list.
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
		}
	}

	/**
	 * Set product selection dependencies
	 */ 
	private void setProductSelectionEnabled(boolean enabled)
	{
		if(enabled)
		{
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
			// Sizes are enabled first and then checkProductSelection re-evaluates them from the
			// current product ends. Because the product fields were cleared when disabled, this
			// normally ends with sizes disabled until both ends are chosen.
			setSizeSelectionEnabled(true);
			checkProductSelection();
		}
		else
		{
			// The fields are cleared before setSizeSelectionEnabled(false) runs, so its check of
			// the product fields sees them empty and disables the "All sizes" box.
			srfFromProduct.clearField();
			srfToProduct.clearField();
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
			setSizeSelectionEnabled(false);
		}
	}

	/**
	 * Set customer selection dependencies
	 */ 
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		// Wearers depend on the chosen customers, so turning customers off also forces wearers to
		// "all" and locks their checkbox.
		if(!enabled)
		{
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
			
			cbAllWearers.setSelected(true);
			cbAllWearers.setEnabled(false);
			setWearerSelectionEnabled(false);
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		if(enabled)
		{
			// On enabling, the search fields are prefilled from the minCustomer and maxCustomer
			// fields.
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
	}

	/**
	 * Set wearer selection dependencies
	 */ 
	private void setWearerSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			// Clearing before disabling keeps actionOk from reading stale wearers if the fields
			// are later re-enabled.
			srfFromWearer.clearField();
			srfToWearer.clearField();
		}
		srfFromWearer.setEnabled(enabled);
		srfToWearer.setEnabled(enabled);
		if(enabled)
		{
			// The customer filter is applied only when both customer ends are set. Otherwise the
			// wearer fields are enabled with whatever filter they had before.
			if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
				return;
			srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
			srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
		}
	}


	//======================================================================
	//Event listeners
	//======================================================================


	/**
	 * Check customer selection dependencies 
	 */ 
	public void checkCustomerSelection()
	{
		// Any change that leaves both customer ends set resets wearers to "all". The wearer
		// checkbox can be unticked only when both ends are the same customer: customers 100 to 100
		// enable it, 100 to 200 disable it. If either end is empty, nothing changes.
		if(srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null)
		{
			cbAllWearers.setSelected(true);
			if(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()))
				cbAllWearers.setEnabled(true);
			else
				cbAllWearers.setEnabled(false);
			setWearerSelectionEnabled(false);
		}

	}

	/**
	 * Check product selection dependencies
	 */ 
	public void checkProductSelection()
	{
		// "All sizes" is ticked before the product ends are examined, so every path starts from
		// the full size range.
		cbAllSizes.setSelected(true);
		if(srfFromProduct.getSelectedProduct() != null && srfToProduct.getSelectedProduct() != null)
		{
			cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
			// setSizeSelectionEnabled sets cbAllSizes' enabled state again itself, so its value,
			// not the one from the line above, is what remains.
			setSizeSelectionEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
		}
		else
		{
			cbAllSizes.setEnabled(false);
			setSizeSelectionEnabled(false);
		}
	}

	/**
	 * Check business unit dependencies 
	 */ 
	private void checkBUSelection()
	{
		// Any business-unit change returns customers to "all", because a customer range chosen for
		// another unit may no longer fit.
		cbAllCustomers.setSelected(true);
		
		// The disabling cascade, which clears customers and wearers, runs only when the customer
		// fields are currently enabled.
		if(srfFromCustomer.isEnabled())
			setCustomerSelectionEnabled(false);

		// A single business unit (from equals to) adds a defaultbu_id condition with that unit's
		// ID to both customer searches. With from and to both the unit with ID 7, the condition
		// uses 7. Any other combination removes the extra criteria.
		if(cmbFromBusinessUnit.getSelectedItem() != null &&
			cmbToBusinessUnit.getSelectedItem() != null &&
			cmbToBusinessUnit.getSelectedItem().equals(cmbFromBusinessUnit.getSelectedItem()))
		{
			long buID = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getID();
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("defaultbu_id", 1, buID, 9);
			srfFromCustomer.setAdditionalSelectionCriteria(sc);
			srfToCustomer.setAdditionalSelectionCriteria(sc);
		}
		else
		{
			srfFromCustomer.setAdditionalSelectionCriteria(null);
			srfToCustomer.setAdditionalSelectionCriteria(null);
		}
	}


	/**
	 * Set business unit selection dependencies 
	 */ 
	private void setBusinessUnitSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			// Both the selection and the field are reset, so neither end keeps a value while
			// disabled.
			cmbFromBusinessUnit.setSelectedItem(null);
			cmbFromBusinessUnit.clearField();
			cmbToBusinessUnit.setSelectedItem(null);
			cmbToBusinessUnit.clearField();
		}
		cmbFromBusinessUnit.setEnabled(enabled);
		cmbToBusinessUnit.setEnabled(enabled);
		if(enabled)
		{
			// Enabling spans the whole list, from the first business unit to the last.
			cmbFromBusinessUnit.setSelectedIndex(0);
			cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);	
		}
	}

	/**
	 * Builds the whole panel. The order matters: res is loaded first because every label reads it,
	 * nli is determined before the business-unit combos are filled, and fillDefaults runs last
	 * because it touches every component.
	 */
	@Override
	public void initializeMainPanel() throws Exception
	{
		//Resource bundle
		res = ABSResourceBundle.getBundle("ReportInternalValueCirculatingInventoryForm_Res");

		try{
			// If the database code cannot be read, the error is handled and nli keeps its default
			// false, so the form behaves as for a non-NLI database.
			nli = CustomerCode.NLI.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		}
		catch(Exception e){
			ExceptionHandler.handle(e);
		}

		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));

		cmbFromBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromBusinessUnit.setNotNull(true);
		
		// Outside nli, the list holds the business units allowed for the system user. With nli, it
		// holds the units of the current business unit's plant.
		if(!nli){
			cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		}
		else{
			cmbFromBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		}

		// Only outside nli does a business-unit change re-check the customers. With nli, customers
		// stay fixed to "all" from fillDefaults.
		cmbFromBusinessUnit.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				if(!nli){
					checkBUSelection();
				}

			}
		});

		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("lblTo"));

		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToBusinessUnit.setNotNull(true);
		
		if(!nli){
			cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		}
		else{
			cmbToBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		}

		cmbToBusinessUnit.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				if(!nli){
					checkBUSelection();
				}
			}
		});

		linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);

		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("cbAll"));
		cbAllBusinessUnits.addActionListener(
		new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// Ticking "All" disables the combos; unticking enables them with the full
				// first-to-last range.
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
			}
		});

		
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setNotNull(true);
		
		//To filter the SRF for BU_ID
		if(!nli){
			// Search-field filtering to the current user group's business units is applied only
			// outside nli, matching how the business-unit list is filled.
			srfFromCustomer.setFilterForBUOfCurrentUserGroup(true);
		}

		srfFromCustomer.addActionListener(
		new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				checkCustomerSelection();
			}
		});

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo"));

		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		//To filter the SRF for BU_ID
		
		if(!nli){
			srfToCustomer.setFilterForBUOfCurrentUserGroup(true);
		}
		srfToCustomer.addActionListener(
		new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				checkCustomerSelection();
			}
		});

		linkFromToField(srfFromCustomer, srfToCustomer);

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("cbAll"));
		cbAllCustomers.addActionListener(
		new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// Unticking "All" enables the customer fields; ticking it clears customers and
				// cascades to wearers.
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});
		
		lblFromWearer = new JLabel();
		lblFromWearer.setText(res.getString("lblFromWearer_Text"));

		srfFromWearer = new JABSWearerEmploymentSearchField();
		srfFromWearer.setNotNull(true);
		srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromWearer.setFilterForActive(false);

		lblToWearer = new JLabel();
		lblToWearer.setText(res.getString("lblTo"));

		srfToWearer = new JABSWearerEmploymentSearchField();
		srfToWearer.setNotNull(true);
		srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToWearer.setFilterForActive(false);
		linkFromToField(srfFromWearer, srfToWearer);

		cbAllWearers = new JABSCheckBox();
		cbAllWearers.setText(res.getString("cbAll"));
		cbAllWearers.addActionListener(
		new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// Unticking "All wearers" enables the wearer fields and, when both customers are
				// set, filters them to the chosen customer.
				setWearerSelectionEnabled(!cbAllWearers.isSelected());
			}
		});

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

		lblShowCirculatingSelection = new JABSFaddingLabel();
		lblShowCirculatingSelection.setText(res.getString("lblCirculatingInventorySelection_Text"));

		
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));

		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblTo"));

		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromProductGroup, cmbToProductGroup);

		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("cbAll"));
		cbAllProductGroups.addActionListener(
		new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});

		lblFromProduct= new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));

		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(new int[]{1, 2, 4, 3});
		// Both product fields call checkProductSelection, so sizes are re-evaluated whenever
		// either end changes.
		srfFromProduct.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				checkProductSelection();
			}
		});

		lblToProduct= new JLabel();
		lblToProduct.setText(res.getString("lblTo"));

		srfToProduct = new JABSProductSearchField();
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(new int[]{1, 2, 4, 3});
		linkFromToField(srfFromProduct,srfToProduct);
		
		srfToProduct.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				checkProductSelection();
			}
		});

		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("cbAll"));
		cbAllProducts.addActionListener(
		new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		lblFromSize= new JLabel();
		lblFromSize.setText(res.getString("lblFromSize_Text"));

		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromSize.setNotNull(true);
		lblToSize = new JLabel();
		lblToSize.setText(res.getString("lblTo"));
		cmbToSize = SizeDefinitionComboBox.createComboBox();
		cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToSize.setNotNull(true);
		linkFromToField(cmbFromSize, cmbToSize);
		cbAllSizes = new JABSCheckBox();
		cbAllSizes.setText(res.getString("cbAll"));
		cbAllSizes.addActionListener(
		new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				setSizeSelectionEnabled(!cbAllSizes.isSelected());
			}
		});

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

		lblSelect = new JLabel();
		lblSelect.setText(res.getString("lblSelect_Text"));
		// The select and price groups each get their own MyRBChangeListener, which tells them
		// apart by event source. The level group gets no listener because the select group
		// controls it.
		btnGroupSelect = new SelectRBBtnGroup().createABSRBBtnGroup();
		btnGroupSelect.addPropertyChangeListener(new MyRBChangeListener());

		lblPrice = new JLabel();
		lblPrice.setText(res.getString("lblPrice_Text"));
		btnGroupPrice = new PriceRBBtnGroup().createABSRBBtnGroup();
		btnGroupPrice.addPropertyChangeListener(new MyRBChangeListener());

		cmbReplacementPriceList = GeneralPriceListComboBox.createComboBox();
		cmbReplacementPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbReplacementPriceList.refresh(true, 3);

		lblLevel = new JLabel();
		lblLevel.setText(res.getString("lblLevel_Text"));
		btnGroupLevel = new LevelRBBtnGroup().createABSRBBtnGroup();
				
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		// Rows 1 to 6 share one grid pattern: label in column 1, from field in columns 2-4, the
		// "to" label in column 5, to field in columns 6-8 and the "All" box in column 9.
		mainPanel = new ABSGridBagPanel();
		int col = 1;
		int row = 1;
		mainPanel.addComponent(lblFromBusinessUnit, row, col);
		mainPanel.addComponent(cmbFromBusinessUnit, row, col + 1, 3, 1);
		mainPanel.addComponent(lblToBusinessUnit, row, col + 4);
		mainPanel.addComponent(cmbToBusinessUnit, row, col + 5, 3, 1);
		mainPanel.addComponent(cbAllBusinessUnits, row, col + 8, 1, 1);
	
		row = 2;
		col = 1;
		mainPanel.addComponent(lblFromCustomer, row, col);
		mainPanel.addComponent(srfFromCustomer, row, col + 1, 3, 1);
		mainPanel.addComponent(lblToCustomer, row, col + 4);
		mainPanel.addComponent(srfToCustomer, row, col + 5, 3, 1);
		mainPanel.addComponent(cbAllCustomers, row, col + 8, 1, 1);
	
		row = 3;
		col = 1;
		mainPanel.addComponent(lblFromWearer, row, col);
		mainPanel.addComponent(srfFromWearer, row, col + 1, 3, 1);
		mainPanel.addComponent(lblToWearer, row, col + 4);
		mainPanel.addComponent(srfToWearer, row, col + 5, 3, 1);
		mainPanel.addComponent(cbAllWearers, row, col + 8, 1, 1);
	
		row = 4;
		col = 1;
		mainPanel.addComponent(lblFromProductGroup, row, col);
		mainPanel.addComponent(cmbFromProductGroup, row, col + 1, 3, 1);
		mainPanel.addComponent(lblToProductGroup, row, col + 4);
		mainPanel.addComponent(cmbToProductGroup, row, col + 5, 3, 1);
		mainPanel.addComponent(cbAllProductGroups, row, col + 8, 1, 1);
		
		row=5;
		col = 1;
		mainPanel.addComponent(lblFromProduct, row, col);
		mainPanel.addComponent(srfFromProduct, row, col + 1, 3, 1);
		mainPanel.addComponent(lblToProduct, row, col + 4);
		mainPanel.addComponent(srfToProduct, row, col + 5, 3, 1);
		mainPanel.addComponent(cbAllProducts, row, col + 8, 1, 1);
		
		row=6;
		col = 1;
		mainPanel.addComponent(lblFromSize, row, col);
		mainPanel.addComponent(cmbFromSize, row, col + 1, 3, 1);
		mainPanel.addComponent(lblToSize, row, col + 4);
		mainPanel.addComponent(cmbToSize, row, col + 5, 3, 1);
		mainPanel.addComponent(cbAllSizes, row, col + 8);
		
		row=7;
		col = 1;
		mainPanel.addFilledComponent(lblShowCirculatingSelection, row, col, 9, 1, 2);
			
		row=8;
		col = 1;
		mainPanel.addComponent(lblSelect, row, col);
		// The post-increment places select buttons 1, 2 and 3 on rows 8, 9 and 10, which is why
		// the next header starts at row 11.
		mainPanel.addComponent(btnGroupSelect.getRBButton(1), row++, col + 1);
		mainPanel.addComponent(btnGroupSelect.getRBButton(2), row++, col + 1);
		mainPanel.addComponent(btnGroupSelect.getRBButton(3), row++, col + 1);
			
		row = 11;
		col = 1;
		mainPanel.addFilledComponent(lblMiscellaneousSelection, row, col, 9, 1, 2);
			
		row=12;
		col=1;
		mainPanel.addComponent(lblPrice, row, col);
		// Price button 1 sits on row 12. Button 2 and the replacement price-list combo share row
		// 13, with the combo starting at column 6.
		mainPanel.addComponent(btnGroupPrice.getRBButton(1), row++, col + 1, 3, 1);
		mainPanel.addComponent(btnGroupPrice.getRBButton(2), row, col + 1, 3, 1);
		mainPanel.addComponent(cmbReplacementPriceList, row, col + 1 + 4, 3, 1);
		
		row=14;
		col=1;
		mainPanel.addComponent(lblLevel, row, col);
		// Level buttons 1 to 4 fill rows 14 to 17 on the left.
		mainPanel.addComponent(btnGroupLevel.getRBButton(1), row++, col + 1, 3, 1);
		mainPanel.addComponent(btnGroupLevel.getRBButton(2), row++, col + 1, 3, 1);
		mainPanel.addComponent(btnGroupLevel.getRBButton(3), row++, col + 1, 3, 1);
		mainPanel.addComponent(btnGroupLevel.getRBButton(4), row++, col + 1, 3, 1);
	
		//right side
		row=14;
		col = 6;
		// The right-hand column reuses rows 14 and 15 beside the level buttons.
		mainPanel.addComponent(cbSelections, row++, col , 3, 1);
		mainPanel.addComponent(cbPreview, row, col, 3, 1);

		
		fillDefaults();
		
	}

	/**
	 * @see obvatia.forms.ABSReportFormSelectionDialog#actionOk()
	 */
	@Override
	public boolean actionOk()
	{
		//ok pressed
		String minBUCode;
		String maxBUCode;

		// Ranges are checked in the order business unit, customer, wearer, product group, product,
		// size. The first missing or reversed end shows an error and returns false, so the dialog
		// stays open with the input intact.
		if(!cbAllBusinessUnits.isSelected())
		{
			if (cmbFromBusinessUnit.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_BusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minBUCode = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();

			if (cmbToBusinessUnit.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_BusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxBUCode = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
			
			// Business-unit codes are compared as strings, so ordering is lexicographic: "B10"
			// counts as lower than "B9".
			if(minBUCode.compareTo(maxBUCode) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_BusinessUnit1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}		
		
		}
		else
		{
			// When "All" is ticked, these fixed strings are sent to the report as the lower and
			// upper code bounds in place of real codes.
			minBUCode = " ";//the lowest char
			maxBUCode = "ZZZZZZ";//the highest char
		}
		
		long minCustomerNo;
		long maxCustomerNo;

		if(!cbAllCustomers.isSelected())
		{
			if(srfFromCustomer.getSelectedCustomer() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMincustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			if(srfToCustomer.getSelectedCustomer() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxcustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

			// Customer numbers are compared numerically, unlike the code ranges.
			if(maxCustomerNo < minCustomerNo)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minCustomerNo = 0;
			// The "all customers" range runs from 0 to twelve nines; the wearer range below uses
			// the same bounds.
			maxCustomerNo = 999999999999L;
		
		}


		//wearer
		long minWearerNo;
		long maxWearerNo;

		if(!cbAllWearers.isSelected())
		{
			if(srfFromWearer.getPersistentObject() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinWearer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		
			// The wearer number comes from the wearer behind the selected employment, not from the
			// employment itself.
			minWearerNo = ((WearerEmployment)srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();

			if(srfToWearer.getPersistentObject() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			maxWearerNo = ((WearerEmployment)srfToWearer.getPersistentObject()).getWearer().getWearerNumber();

			if(maxWearerNo < minWearerNo)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minWearerNo = 0;
			maxWearerNo = 999999999999L;
		}
	
		String minProductGroup;
		String maxProductGroup;

		if(!cbAllProductGroups.isSelected())
		{
			if (cmbFromProductGroup.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();

			if (cmbToProductGroup.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
			
			if(minProductGroup.compareTo(maxProductGroup) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		
		}
		else
		{
			minProductGroup = " ";//the lowest char
			maxProductGroup = "ZZZZZZ";//the highest char
		}


		String minProduct;
		String maxProduct;

		if(!cbAllProducts.isSelected())
		{
			if(srfFromProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			if(srfToProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			if(minProduct.compareTo(maxProduct) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minProduct = " ";//the lowest char
			maxProduct = "ZZZZZZZZZZZZ";//the highest char
		}

		String minSizeDefinition;
		String maxSizeDefinition;

		if(!cbAllSizes.isSelected())
		{
			if (cmbFromSize.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minSizeDefinition = ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode();
			if (cmbToSize.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxSizeDefinition = ((SizeDefinition)cmbToSize.getSelectedItem()).getCode();

			// Size codes are compared ignoring case, unlike business-unit, product-group and
			// product codes.
			if(maxSizeDefinition.compareToIgnoreCase(minSizeDefinition) < 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxSize1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minSizeDefinition = " ";
			maxSizeDefinition = "ZZZZZZ";
		}

		//Show Circulating Inventory Selection
		int circInvSelection = btnGroupSelect.getSelectedValue();
			
		//Price option
		int pricetype = btnGroupPrice.getSelectedValue();
		// For internal price these defaults (-1 and empty strings) are still passed on and stored
		// with the report run.
		long priceListID = -1;
		String priceListCode = "";
		String priceListDesc = "";
		if(pricetype == 2)
		{
			if (cmbReplacementPriceList.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgReplacementPriceList"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			priceListID = ((GeneralPriceList)cmbReplacementPriceList.getSelectedItem()).getID();
			priceListCode = ((GeneralPriceList)cmbReplacementPriceList.getSelectedItem()).getCode();
			priceListDesc = ((GeneralPriceList)cmbReplacementPriceList.getSelectedItem()).getDescription();
		}
		
		int showLevel = btnGroupLevel.getSelectedValue();

		boolean  preview = cbPreview.isSelected();
		boolean selections = cbSelections.isSelected();

			// The report language is the current language when it translates descriptions,
			// otherwise the plant's language. It is then reloaded from the server. If the reload
			// fails, the error is handled and the object obtained before is used.
			Language language = null;
			if (ABSSettings.getCurrentLanguage().isTranslateDescription())
				language = ABSSettings.getCurrentLanguage();
			else
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			try {
				language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
			String languageCode = language.getCode();
	
		
		//report
		try
		{

			(new MyThread(minBUCode, maxBUCode, minCustomerNo, maxCustomerNo, minWearerNo, maxWearerNo, minProductGroup, maxProductGroup, minProduct, maxProduct, minSizeDefinition, maxSizeDefinition, circInvSelection, pricetype, priceListID, priceListCode, priceListDesc, showLevel, selections, preview, languageCode)).start();				
			// True is returned as soon as the thread starts, so errors while the report is built
			// or printed never keep the dialog open.
			return true;
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
			return false;
		}
	}

	//Runs the report in a background thread
	private class MyThread extends Thread
	{
		/**
		 * These fields hold values taken from the components on the calling thread, so run() reads
		 * no Swing component state.
		 */
		String minBUCode;
		String maxBUCode;
		long minCustomerNo;
		long maxCustomerNo;
		long minWearerNo;
		long maxWearerNo;
		String minSize;
		String maxSize;
		String minProductGroup;
		String maxProductGroup;
		String minProduct;
		String maxProduct;
		
		int circInvSelection;
		int priceType;
		int showLevel;
		long priceListID;
		String priceListCode;
		String priceListDesc;
		boolean selections;
		boolean preview;
		String languageCode;
		
		MyThread(String minBUCode, String maxBUCode, long minCustomerNo, long maxCustomerNo, long minWearerNo, long maxWearerNo,  String minProductGroup, String maxProductGroup, String minProduct, String maxProduct, String minSize, String maxSize,  int circInvSelection, int priceType, long priceListID, String priceListCode, String priceListDesc, int showLevel, boolean selections, boolean preview, String languageCode)throws RemoteException
		{
			// As a daemon, a report still running does not keep the JVM alive on exit.
			this.setDaemon(true);
			
			this.minBUCode = minBUCode;
			this.maxBUCode = maxBUCode;
			
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			
			this.minWearerNo = minWearerNo;
			this.maxWearerNo = maxWearerNo;
			
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			
			this.minSize = minSize;
			this.maxSize = maxSize;
			
			this.circInvSelection = circInvSelection;
			this.priceType = priceType;
			this.priceListID = priceListID;
			this.priceListCode = priceListCode;
			this.priceListDesc = priceListDesc;
			
			this.showLevel = showLevel;

			this.selections = selections;
			this.preview = preview;
			this.languageCode = languageCode;

		}

		public void run()
		{
			try
			{
				// Every value goes to the engine as a string; String.valueOf turns numbers into
				// decimal text and the booleans into "true" or "false".
				ReportEngineNew ren = new ReportEngineNew(reportName);
	
				ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBUCode));
				ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBUCode));
				// The user group ID is fetched from the server when the thread runs, not when the
				// dialog was confirmed.
				ren.setParameter("{?PARAM_USERGROUP_ID}", String.valueOf(ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID()));
				ren.setParameter("{?PARAM_MIN_CUSTOMERNUMBER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMERNUMBER}", String.valueOf(maxCustomerNo));
				
				ren.setParameter("{?PARAM_MIN_WEARERNUMBER}", String.valueOf(minWearerNo));
				ren.setParameter("{?PARAM_MAX_WEARERNUMBER}", String.valueOf(maxWearerNo));
				
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);

				ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
				ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);

				ren.setParameter("{?PARAM_MIN_SIZECODE}", minSize);
				ren.setParameter("{?PARAM_MAX_SIZECODE}", maxSize);
				
				ren.setParameter("{?PARAM_CIRC_SELECT}", String.valueOf(circInvSelection));
				ren.setParameter("{?PARAM_PRICE_TYPE}", String.valueOf(priceType));
				ren.setParameter("{?PARAM_SHOW_LEVEL}", String.valueOf(showLevel));
				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

				//price list parameters are passed through a stored report run
				ArrayList parameters = new ArrayList();
				ReportParam rp;
				
				// A single ReportParam carries the price type, price-list ID, code and
				// description. createReportParams stores it and returns a run ID, which reaches
				// the report through PARAM_REPORT_RUN_ID.
				rp = new ReportParam();
				rp.setNumber1Value(priceType);
				rp.setNumber2Value(priceListID);
				rp.setStringValue1(priceListCode);
				rp.setStringValue2(priceListDesc);
				parameters.add(rp);

				long reportRunID = -1;
				
				
				try
					{
						// If storing the parameters fails, the error is reported and the report
						// is not run.
						reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
					}
					catch (Exception e)
					{
						ExceptionHandler.handle(e);
						return;
					}

					ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));


				// The preview choice captured in actionOk picks between direct printing and
				// on-screen preview.
				if(!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
			}
			catch(Exception e)
			{
				ExceptionHandler.handle(e);
			}
			
		}
	}

	private class SelectRBBtnGroup extends ABSRBBtnGroupModel
	{
		//Resource bundle
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportInternalValueCirculatingInventoryForm_Res");

		//Construct constants
		SelectRBBtnGroup()
		{
			// Value 3 is the default set in fillDefaults. MyRBChangeListener enables level option
			// 4 only for value 1.
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("lblUnique");

			optionValues[1] = 2;
			optionText[1] = res.getString("lblNonUnique");

			optionValues[2] = 3;
			optionText[2] = res.getString("lblBoth");
		}
		
	}

	/**
	 * Radio button change listener
	 */
	private class MyRBChangeListener implements PropertyChangeListener
	{
		/**
		 * One class serves both the price and the select groups. Each branch checks the event
		 * source, so an event from one group never changes the other group's dependents.
		 */
		public void propertyChange(PropertyChangeEvent evt)
		{
			// Price type
			if (evt.getSource() == btnGroupPrice)
			{
				// Events that do not change the price type are ignored. On a real change the
				// price-list combo is always cleared, then enabled only for value 2.
				if(btnGroupPrice.getSelectedValue() != prevPriceTypeValue)
				{
					cmbReplacementPriceList.clearField();
					switch(btnGroupPrice.getSelectedValue())
					{
						case 1:
							cmbReplacementPriceList.setEnabled(false);	
							break;
						case 2:
							cmbReplacementPriceList.setEnabled(true);
							break;
					}
					prevPriceTypeValue = btnGroupPrice.getSelectedValue();
				}
			}//~priceType
			// level: the ID code level is only available for unique circulating inventory
			if (evt.getSource() == btnGroupSelect)
			{
				// Option 4 is first disabled and, if it was selected, the level falls back to 1.
				// It is re-enabled only for select value 1. Example: level 4 with select 1, then
				// switching select to 2, leaves level 1 selected and option 4 greyed out.
				btnGroupLevel.getRBButton(4).setEnabled(false);
				if(btnGroupLevel.getSelectedValue() == 4)
					btnGroupLevel.setSelectedValue(1);
				
				if(btnGroupSelect.getSelectedValue() == 1)
					btnGroupLevel.getRBButton(4).setEnabled(true);


			}

		}
	}

	
	/**
	 * Radiobutton utility class 
	 */
	private class LevelRBBtnGroup extends ABSRBBtnGroupModel
	{
		//Resource bundle
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportInternalValueCirculatingInventoryForm_Res");

		//Construct constants
		LevelRBBtnGroup()
		{
			// Values 1 to 4 are sent to the report as PARAM_SHOW_LEVEL. Whether value 4 can be
			// chosen is controlled by MyRBChangeListener.
			optionValues = new int[4];
			optionText = new String[4];
			optionValues[0] = 1;
			optionText[0] = res.getString("lblWearer");

			optionValues[1] = 2;
			optionText[1] = res.getString("lblProduct");

			optionValues[2] = 3;
			optionText[2] = res.getString("lblSize");

			optionValues[3] = 4;
			optionText[3] = res.getString("lblIDCode");
		}
		
	}

}
