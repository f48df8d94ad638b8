/*
 * Builds and runs a Swing panel for editing the garment charge settings of a contract component
 * (ContractComponentGrmCharges), which is the panel's current object. jbInit loads the resource
 * bundle, calls initialize to create every widget, and then lays out only the rows whose license
 * flag is set. mapObjectToScreen copies the object into the widgets and mapScreenToObject copies
 * them back, and both pass the same object on to a nested charges panel. store and create send the
 * current object to the contract manager. The annotated boolean flags are read by layout, mode
 * changes and both mapping methods, and a widget is only created when its flag allows, so each use
 * of it is guarded.
 */
package obvatia.forms.contract;

import obvatia.bl.POCodeDescription;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.applicationaccess.SystemSettingValue;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractComponentGrmCharges;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.IPOPrice;
import obvatia.forms.garment.JABSCompliancyGrmChargesBudgetProtectionField;
import obvatia.forms.garment.JABSCompliancyPriceField;
import obvatia.forms.garment.JABSPriceTable;
import obvatia.forms.garment.PricePrepChargeTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSCompliancyCheckBox;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.swing.button.JABSDeleteButton;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * This panel contains all information for the charges of this contract. 
 * 
 */
public class JContractComponentsProductSettingsCharges extends
		JAbsPresentationObjectForCompliency<ContractComponentGrmCharges> {

	/**
	 * Loaded lazily in jbInit and read by every initialize method, so it must be set before
	 * initialize runs.
	 */
	private ABSResourceBundle res;
	
	private JABSFaddingLabel flGarmentCharges;
	private JABSFaddingLabel flGrmCharges; 
	
	private JABSCompliancyLabel lblGeneralPrepCharge;
	private JABSCheckBox cbGeneralPrepCharge;
	private JABSCompliancyPriceField txtPrepChargePrice;

	private JABSCompliancyLabel lblCustomGarmentCharge;
	private JABSCompliancyCheckBox cbCustomGarmentCharge;

	private JABSCompliancyLabel lblBudgetProtection;
	private JABSCompliancyGrmChargesBudgetProtectionField budgetProtectionField;

	// Charge Production Size Surcharge Pricing
	private JABSCompliancyLabel lblUseProdSizeSurchargePricing;
	private JABSCompliancyCheckBox cbUseProdSizeSurchargePricing;
		  
	// Garment Rent Specification
	private JABSCompliancyLabel lblGarmRentSpecification;
	private GarmentRentSpecComboBox cmbGarmentRentSpecification;

	// Special size charge
	private JABSCompliancyLabel lblSpecialSizeCharge;
	private JABSCompliancyCheckBox cbSpecialSizeCharge;

	// Merchandise buyout charge
	private JABSCompliancyLabel lblMerchandiseBuyoutCharge;
	private JABSCompliancyCheckBox cbMerchandiseBuyoutCharge;
	
	/**
	 * Nested panel added as the last grid row, which receives the same charges object in both
	 * mapping directions.
	 */
	ContractComponentsProdSettingsGrmChargesPanel garmChargesPanel;

	/**
	 * When this flag is false, the custom garment charge label and checkbox are never created and
	 * stay null, so every access checks the flag first.
	 */
	@LicenseModuleAvailable(moduleCode = "CUSTOMGARMENTCHARGE")
	private boolean hasCustomGarmentCharge;

	/**
	 * Also guards setMode and the merchandise buyout listener, because budgetProtectionField is
	 * only created when this is true.
	 */
	@LicenseModuleAvailable(moduleCode = "BUDGETPROTECTION")
	private boolean hasBudgetProtection;

	@LicenseModuleAvailable(moduleCode = "CHARGESPECIALSIZE")
	private boolean hasChargeSpecialSize;

	/**
	 * Picks the default garment rent specification ID in mapObjectToScreen: 1 when true, 4 when
	 * false.
	 */
	@SystemSettingValue(settingCode = "SETTLEMENTACTIVE") 
	private boolean isSettlementActive;

	@LicenseModuleAvailable(moduleCode = "ONEOFFSPECIALSIZECHARGE")
	private boolean hasOneOffSpecialSizeCharge;

	/**
	 * Decides whether the merchandise buyout row is laid out and mapped, and is passed into the
	 * budget protection field's constructor.
	 */
	@LicenseModuleAvailable(moduleCode = "MERCHANDISEBUYOUTCHARGE")
	private boolean hasMERCHANDISEBUYOUTCHARGE;

	/**
	 * Starts with an empty charges object so the current object exists before any data is mapped.
	 */
	public JContractComponentsProductSettingsCharges() {
		setCurrentObject(new ContractComponentGrmCharges());
	}

	/**
	 * Same as the no-argument constructor, but tied to a parent data entry form.
	 */
	public JContractComponentsProductSettingsCharges(
			final DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
		setCurrentObject(new ContractComponentGrmCharges());
	}

	@Override
	protected void jbInit() {
		// Keeps an existing bundle, so only the first call loads it.
		if (res == null) {
			/*
			 * Initialize resource bundle
			 */
			res = ABSResourceBundle.getBundle("ContractComponents_Res");
		}
		// Every widget must exist before layout, because the grid calls below add fields that
		// initialize assigns.
		initialize();

		JPanel pnlMain = new JPanel();
		pnlMain.setLayout(new BorderLayout());

		/*
		 * Contract pricing
		 */
		ABSGridBagPanel pricesPanel = new ABSGridBagPanel();
		// Each row is post-incremented only when something is placed on it, so unlicensed rows
		// leave no gaps. For example, with only the custom garment charge licensed, the rows run
		// as heading 1, prep charge 2, charges heading 3, custom charge 4, rent specification 5
		// and nested panel 6.
		int line = 1;
		pricesPanel.addFilledComponent(flGarmentCharges, line++, 1, 3, 1, 2);
		pricesPanel.addComponent(lblGeneralPrepCharge, line, 1);
		pricesPanel.addComponent(cbGeneralPrepCharge, line, 2);
		pricesPanel.addComponent(txtPrepChargePrice, line++, 3);

		pricesPanel.addFilledComponent(flGrmCharges, line++, 1, 3, 1, 2); 

		if (hasCustomGarmentCharge) {  
			pricesPanel.addComponent(lblCustomGarmentCharge, line, 1);
			pricesPanel.addComponent(cbCustomGarmentCharge, line++, 2);          
		} 
 
		// Charging / Surcharging
		if (hasChargeSpecialSize) {  
			pricesPanel.addComponent(lblUseProdSizeSurchargePricing, line, 1);
		  	pricesPanel.addComponent(cbUseProdSizeSurchargePricing, line++, 2);
		} 
				
		if (hasOneOffSpecialSizeCharge) {   
			pricesPanel.addComponent(lblSpecialSizeCharge, line, 1);		
		  	pricesPanel.addComponent(cbSpecialSizeCharge, line++, 2);
		} 

		if (hasMERCHANDISEBUYOUTCHARGE) { 
			pricesPanel.addComponent(lblMerchandiseBuyoutCharge, line, 1);		
		  	pricesPanel.addComponent(cbMerchandiseBuyoutCharge, line++, 2);
		} 
		
		/*
		 *  Garment Rent Specification 
		 */
		ABSGridBagPanel garmRentSpec = new ABSGridBagPanel();
		garmRentSpec.addComponent(lblGarmRentSpecification, 1, 1);
		garmRentSpec.addComponent(cmbGarmentRentSpecification, 1, 2, 2, 1);
		// The rent specification row is always present, whatever the license flags are.
		pricesPanel.addComponent(garmRentSpec, line++, 1, 2, 1); 
 
		// Budget protection sits in the south of the main panel, outside the grid, so it follows
		// every grid row.
		if (hasBudgetProtection) {
			JPanel budgetProtectionPanel = new JPanel();
			budgetProtectionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			budgetProtectionPanel.add(lblBudgetProtection);
			budgetProtectionPanel.add(budgetProtectionField);

			pnlMain.add(budgetProtectionPanel, BorderLayout.SOUTH);
		}
		
		pricesPanel.addComponent(garmChargesPanel, line++, 1, 3, 5);

		pnlMain.add(pricesPanel, BorderLayout.NORTH);

		setLayout(new BorderLayout());
		// Adding to NORTH keeps the panel at its preferred height instead of stretching it to
		// fill.
		add(pnlMain, BorderLayout.NORTH);
	}

	@Override
	public void setMode(int mode) {
		// The budget protection field is not covered by the superclass mode handling here, so the
		// mode is passed to it explicitly, but only when it was created.
		super.setMode(mode);
		if (hasBudgetProtection) {
			budgetProtectionField.setMode(getMode());
		}
	}

	/**
	 * Initializes al components
	 */
	private void initialize() {
		flGarmentCharges = new JABSFaddingLabel(
				res.getString("flGarmentCharges"),
				UIManager.getFont("FaddingLabel.font"));
		flGrmCharges = new JABSFaddingLabel(
				res.getString("flGrmCharges"),
				UIManager.getFont("FaddingLabel.font")); 

		initializeGeneralPrepCharge();
		initializeCustomGarmentCharge();
		initializeBudgetProtection();
		initializeChargeSpecialSize();
		initializeGarmentRentSpecification();  
		initializeSpecialSizeCharging();
		initializeMerchandiseBuyoutCharge();
		
		garmChargesPanel = new ContractComponentsProdSettingsGrmChargesPanel();
	}

	/**
	 * Initializes general prep charge components
	 */
	private void initializeGeneralPrepCharge() {
		lblGeneralPrepCharge = new JABSCompliancyLabel();
		lblGeneralPrepCharge.setName("lblGeneralPrepCharge");
		cbGeneralPrepCharge = new JABSCheckBox();
		cbGeneralPrepCharge.setText(res.getString("lblGeneral_Prep_Charge"));
		// Toggling the checkbox re-runs the enable and clear logic for the prep charge price
		// field.
		cbGeneralPrepCharge.addActionListener(ev -> actionPrepStockCharges());

		// An anonymous subclass that changes how the price dialog is built, how it refreshes and
		// when defined prices may be loaded.
		txtPrepChargePrice = new JABSCompliancyPriceField(this,
				IContractFields.FIELDS.txtPrepChargePrice.getName()) {
			@Override
			public JABSPriceTable createDialog() {
				myFrame = createDummyFrame();
				// The price table gets an extra delete action, bound to the Delete key and
				// triggered on key release.
				dialog = new PricePrepChargeTable(parentDataEntryForm, this) {

					@SuppressWarnings("serial")
					@Override
					protected void createActionsAndButtons() {
						super.createActionsAndButtons();
						actionDelete = new JABSTablePanel.DeleteAction();
						btnDelete = new JABSDeleteButton(true);
						linkActionToButton(actionDelete, btnDelete, KeyStroke
								.getKeyStroke(KeyEvent.VK_DELETE, 0, true));
					}
				};
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(dialog, BorderLayout.CENTER);
				myFrame.getContentPane().add(panel);
				// The dialog content gets a fixed preferred size of 620 by 180, and pack then
				// sizes the frame around it.
				panel.setPreferredSize(new Dimension(620, 180));

				myFrame.pack();
				centerDialog(myFrame);
				myFrame.setVisible(true);
				dialog.setVisible(true);
				// Whenever the search button loses focus, focus moves back into the dialog if one
				// exists.
				btnStartSearch.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						if (dialog != null)
							dialog.requestFocus();
					}
				});
				return dialog;
			}

			@Override
			public void refresh(final IPOPrice currentPrice,
					final ArrayList prices) {
				// The passed price list is ignored, and the prices are reloaded through
				// getAllDefinedPrices, which may set them to null.
				setPersistentObject(currentPrice);
				setAllPrices(getAllDefinedPrices());
			}

			@Override
			protected ArrayList<?> getAllDefinedPrices() {
				// Returns null when there is no parent form or the parent object is unsaved (ID
				// below 1, for example a new contract with ID 0), so no lookup runs for a contract
				// without an ID.
				if ((parentDataEntryForm == null)
						|| (getParentPO() == null || getParentPO().getID() < 1))
					return null;
				return super.getAllDefinedPrices();
			}
		};
		txtPrepChargePrice.setOptimizePriceField(false);
		txtPrepChargePrice.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		// Tells the price field which price type its prices belong to.
		txtPrepChargePrice.setPriceType("CONTRACTPRICEGENERALPREPCHARGE");
		txtPrepChargePrice.getAccessibleContext().setAccessibleName( 
				cbGeneralPrepCharge.getText());
		// Binds the label to the price field, so that refreshCompliancy on the label reflects this
		// field.
		lblGeneralPrepCharge.setCompliancyLabelFor(txtPrepChargePrice);
	}

	/**
	 * Initializes 'Charge Production Size Surcharge Pricing' components
	 */
	private void initializeChargeSpecialSize() {
		// The surcharge pricing widgets are created only under the special size charge license,
		// matching the guarded layout and mapping.
		if (hasChargeSpecialSize) {
			lblUseProdSizeSurchargePricing = new JABSCompliancyLabel();
			lblUseProdSizeSurchargePricing.setName("lblUseProdSizeSurchargePricing");
			cbUseProdSizeSurchargePricing = new JABSCompliancyCheckBox(IContractFields.FIELDS.cbUseProdSizeSurchargePricing
					.getName());
			cbUseProdSizeSurchargePricing
					.setText(res.getString("cbUseProdSizeSurchargePricing"));
			cbUseProdSizeSurchargePricing
					.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
			lblUseProdSizeSurchargePricing.setCompliancyLabelFor(cbUseProdSizeSurchargePricing);
		}
	}

	/**
	 * Initializes budget protection components
	 */
	private void initializeBudgetProtection() {
		if (hasBudgetProtection) {
			lblBudgetProtection = new JABSCompliancyLabel();
			lblBudgetProtection.setName("lblBudgetProtection");
			lblBudgetProtection.setText(res.getString("customerBudgetProtectionField"));
			
			budgetProtectionField = new JABSCompliancyGrmChargesBudgetProtectionField(this,
					IContractFields.FIELDS.budgetProtectionField.getName(),hasMERCHANDISEBUYOUTCHARGE);			
			budgetProtectionField.setText(res.getString("customerBudgetProtectionField"));
			budgetProtectionField.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
			budgetProtectionField.setAlwaysEnabled(true);
			lblBudgetProtection.setCompliancyLabelFor(budgetProtectionField);
		}
	}

	/**
	 * Initializes custom garment charge components
	 */
	private void initializeCustomGarmentCharge() {
		if (hasCustomGarmentCharge) {
			lblCustomGarmentCharge = new JABSCompliancyLabel();
			lblCustomGarmentCharge.setName("lblCustomGarmentCharge");
			cbCustomGarmentCharge = new JABSCompliancyCheckBox(IContractFields.FIELDS.cbCustomGarmentCharge
					.getName());
			cbCustomGarmentCharge.setText(res.getString("cbCustomGarmentCharge"));
			cbCustomGarmentCharge.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD); 
			lblCustomGarmentCharge.setCompliancyLabelFor(cbCustomGarmentCharge);
		}
	} 

	/**
	 * Initializes Garment Rent Specification
	 */
	private void initializeGarmentRentSpecification() {
		lblGarmRentSpecification = new JABSCompliancyLabel();
		lblGarmRentSpecification.setName("lblGarmRentSpecification");  
		lblGarmRentSpecification.setText(res.getString("lblGarmRentSpecification"));  
		// refresh fills the combo with its items before a selection is made; setNotNull below
		// marks a value as required.
		cmbGarmentRentSpecification = GarmentRentSpecComboBox.createComboBox();
		cmbGarmentRentSpecification.setName(IContractFields.FIELDS.cmbGarmentRentSpecification.getName());
		cmbGarmentRentSpecification.refresh();
		cmbGarmentRentSpecification.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cmbGarmentRentSpecification.setNotNull(true);
		lblGarmRentSpecification.setCompliancyLabelFor(cmbGarmentRentSpecification); 
	} 
	
	/**
	 * Initializes special size charge components
	 */
	private void initializeSpecialSizeCharging() {
			// Created whatever the license flag says, but laid out and mapped only when
			// hasOneOffSpecialSizeCharge is true.
			lblSpecialSizeCharge = new JABSCompliancyLabel();
			lblSpecialSizeCharge.setName("lblSpecialSizeCharge"); 	
			cbSpecialSizeCharge = new JABSCompliancyCheckBox(IContractFields.FIELDS.cbSpecialSizeCharge
					.getName());
			cbSpecialSizeCharge.setName("cbSpecialSizeCharge"); 					
			cbSpecialSizeCharge.setText(res.getString("lblSpecialSizeCharge"));
			cbSpecialSizeCharge.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
			lblSpecialSizeCharge.setCompliancyLabelFor(cbSpecialSizeCharge);			 
	} 

	/**
	 * Initializes merchandise buyout charge components
	 */
	private void initializeMerchandiseBuyoutCharge() {
			// Created whatever the license flag says, so isMerchandiseBuyoutChargeSelected still
			// works when the row is not shown.
			lblMerchandiseBuyoutCharge = new JABSCompliancyLabel();
			lblMerchandiseBuyoutCharge.setName("lblMerchandiseBuyoutCharge"); 	
			cbMerchandiseBuyoutCharge = new JABSCompliancyCheckBox(IContractFields.FIELDS.cbMerchandiseBuyoutCharge
					.getName());
			// Checking or unchecking runs the confirmation and budget protection update in
			// actionMerchandiseBuyoutChargeSelected.
			cbMerchandiseBuyoutCharge.addActionListener(ev -> actionMerchandiseBuyoutChargeSelected());	
			cbMerchandiseBuyoutCharge.setName("cbMerchandiseBuyoutCharge"); 					
			cbMerchandiseBuyoutCharge.setText(res.getString("lblMerchandiseBuyoutCharge"));
			cbMerchandiseBuyoutCharge.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
			lblMerchandiseBuyoutCharge.setCompliancyLabelFor(cbMerchandiseBuyoutCharge);			 
	} 
	
    /**
	 * Enables the prep charge price field only when the prep charge is selected
	 * and clears its prices when it is deselected
	 */
	protected void actionPrepStockCharges() {
		// The field is enabled only when the checkbox is both selected and enabled, so a selected
		// checkbox in read-only state still leaves the price field disabled.
		txtPrepChargePrice.setEnabled(cbGeneralPrepCharge.isSelected()
				&& cbGeneralPrepCharge.isEnabled());
		txtPrepChargePrice.refresh();
		// remove data
		if (!cbGeneralPrepCharge.isSelected()) {
			// Deselecting drops both the price list and the shown value, so mapScreenToObject then
			// writes whatever the emptied field returns.
			txtPrepChargePrice.setAllPrices(null);
			txtPrepChargePrice.clearField();
		}
		lblGeneralPrepCharge.refreshCompliancy();
	}

	@Override
	protected void mapObjectToScreen(ContractComponentGrmCharges ccgc) { 
		// Nothing is mapped without a charges object or a parent, since the parent is cast to
		// Contract below.
		if (ccgc == null)
			return;
		if (getParentObject() == null)
			return;

		// The parent must be set before prices are fetched, because the price lookup depends on
		// the parent object.
		txtPrepChargePrice.setParentPO(getParentObject());
		txtPrepChargePrice.getAllPricesToPopulatePriceTable();
		txtPrepChargePrice.setMode(2);

		Contract contract = (Contract) getParentObject();
		// The contract currency sets how many decimals the price field shows; with no currency the
		// previous setting stays.
		Currency curr = CompliancyRuleCustomersTable.getContractCurrency(contract);
		if (curr != null)
			txtPrepChargePrice.setFractionDigits(curr.getDecimals());
		
		// The checkbox is set before actionPrepStockCharges, so the enable and clear logic runs on
		// the loaded value.
		cbGeneralPrepCharge.setSelected(ccgc.isChargePrepCharge());

		actionPrepStockCharges();
		if (hasCustomGarmentCharge) {
			cbCustomGarmentCharge.setSelected(ccgc.isCustomGarmentCharge());
		}

		if (hasBudgetProtection) {
			budgetProtectionField.setContractComponentGrmCharges(ccgc);
			budgetProtectionField.setValue();
			budgetProtectionField.setScreenFields(); 
			lblBudgetProtection.refreshCompliancy();
		}  

		if (hasChargeSpecialSize)
			cbUseProdSizeSurchargePricing.setSelected(ccgc.isUseProdSizeSurchargePricing());
		
		if (hasOneOffSpecialSizeCharge) {
			cbSpecialSizeCharge.setSelected(ccgc.isSpecialSizeCharge());
		}  

		if (hasMERCHANDISEBUYOUTCHARGE) {
			cbMerchandiseBuyoutCharge.setSelected(ccgc
					.isMerchandiseBuyoutCharge());
		}		
		/*
		 *  Garment Rent Specification; defaults depend on whether settlement is active
		 */
		if (getMode() != 1 &&  ccgc.getGarmentRentSpecification() != 0) {
			cmbGarmentRentSpecification.setSelectedItemByID(ccgc.getGarmentRentSpecification());
		} else if (isSettlementActive) {
			cmbGarmentRentSpecification
					.setSelectedItemByID(1L);
		} else
			cmbGarmentRentSpecification
					.setSelectedItemByID(4L);
		
		// The nested panel is mapped last, with the same object.
		garmChargesPanel.mapObjectToScreen(ccgc);
	} 

	@Override
	@SuppressWarnings("cast")
	protected void mapScreenToObject(ContractComponentGrmCharges ccgc) {
		if (ccgc == null)
			return;

		// The prep charge flag and prices are always written, because their widgets exist
		// regardless of license.
		ccgc.setChargePrepCharge(cbGeneralPrepCharge.isSelected());
		ccgc.setAllPrepChargePrices(txtPrepChargePrice.getAllPrices());

		if (hasCustomGarmentCharge) {
			ccgc.setCustomGarmentCharge(cbCustomGarmentCharge.isSelected());
		}
		
		if (hasChargeSpecialSize)
			ccgc.setUseProdSizeSurchargePricing(cbUseProdSizeSurchargePricing.isSelected());

		// The combo is read when it has a selection or is enabled. A null selection leaves the
		// stored value unchanged, and a non-numeric code makes Integer.parseInt throw
		// NumberFormatException.
		if (cmbGarmentRentSpecification.getSelectedItem() != null
				|| cmbGarmentRentSpecification.isEnabled()) {
			POCodeDescription poCodeDescription = ((POCodeDescription) cmbGarmentRentSpecification.getSelectedItem());
			if (poCodeDescription != null) {
				ccgc.setGarmentRentSpecification(Integer.parseInt(poCodeDescription.getCode()));
			}
		}
		
		if (hasOneOffSpecialSizeCharge) {
			ccgc.setSpecialSizeCharge(cbSpecialSizeCharge.isSelected());
		}

		if (hasMERCHANDISEBUYOUTCHARGE) {
			ccgc.setMerchandiseBuyoutCharge(cbMerchandiseBuyoutCharge.isSelected());
		}	

		// The nested panel writes its own fields into the same object last, so its values override
		// any overlapping ones set above.
		garmChargesPanel.mapScreenToObject(ccgc); 
	}

	/**
	 * Persists the UI-value to the database
	 */
	@Override
	public void store() throws Exception {
		// Sends the whole current object to storeContractComponents; any exception reaches the
		// caller.
		ProxyAppServer.getInstance().getContractMgr()
				.storeContractComponents(getCurrentObject());
	}

	/**
	 * Persists the UI-value to the database
	 */
	@Override
	public void create() throws Exception { 
		// Sends the whole current object to createContractComponents; any exception reaches the
		// caller.
		ProxyAppServer.getInstance().getContractMgr()
				.createContractComponents(getCurrentObject()); 
	} 
	  
	/**
	 * Returns the flag cbMerchandiseBuyoutCharge.
	 * 
	 * @return the flag cbMerchandiseBuyoutCharge
	 */
	public boolean isMerchandiseBuyoutChargeSelected() {
		// The checkbox is null only before initialize has run, and then the result is false.
		if (cbMerchandiseBuyoutCharge != null)
			return cbMerchandiseBuyoutCharge.isSelected();
		return false;	
	}	
	
	/**
	 * When the checkbox is unchecked while a merchandise buyout percentage is set,
	 * asks for confirmation and restores the selection if the user declines.
	 * Otherwise passes the selection on to the budget protection field.
	 */
	private void actionMerchandiseBuyoutChargeSelected() {
		
		// Confirmation is asked only when the box was just unchecked and a positive MBYO
		// percentage exists. If the user declines, for example with a percentage of 5, the box is
		// checked again and the budget protection field is left unchanged.
		if (!cbMerchandiseBuyoutCharge.isSelected()
				&& getObject().getBudgetProtectionComponent() != null
				&& getObject().getBudgetProtectionComponent()
						.getMBYOPercentage() > 0) {
			int answer = JOptionPane.showConfirmDialog(JContractComponentsProductSettingsCharges.this,
					res.getString("msgConfirmDeleteMBYOPercentage") + "\n"
							+ res.getString("msgAreYouSure"), res.getString("msgWarning"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			if (answer != JOptionPane.YES_OPTION) {
				cbMerchandiseBuyoutCharge.setSelected(true);
				return;
			}
		}
		
		// Any change that is not reverted is passed to the budget protection field, which exists
		// only with its license.
		if (hasBudgetProtection) {
			budgetProtectionField
					.setContractUsesMerchandiseBuyoutCharge(cbMerchandiseBuyoutCharge
							.isSelected());
		}
	}		
}
