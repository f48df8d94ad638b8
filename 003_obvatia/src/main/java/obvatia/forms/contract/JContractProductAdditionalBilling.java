/*
 * Builds and drives a Swing form for a contract product's additional-billing settings: season
 * handling, rent charging, residual value, and systematic replacement of stock. jbInit first runs
 * initialize, which reads server settings and module flags and creates the widgets; then it lays
 * them out. mapObjectToScreen fills the widgets from a ContractProductAddBilling and runs the
 * enable/disable cascades, and mapScreenToObject copies the widget values back. The flags
 * ssSettlementActive, hasRAS and hasSRCRent decide which optional widgets exist at all, so every
 * later use of those widgets checks the same flag. load and store go through the contract manager
 * on ProxyAppServer, and the compliancy delegate is rebuilt on each mapping.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductAddBilling;
import obvatia.bl.contract.ContractProductBilling;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.SeasonType;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.ResidualValueSchemeComboBox;
import obvatia.forms.customer.SeasonTypeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSGridBagPanelCompliancy;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.ComponentValueChangedEvent;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSProductCompliancyLabel;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Form bound to ContractProductAddBilling; the parent object is cast to ContractProduct wherever
 * product type, contract or ID is needed.
 */
public class JContractProductAdditionalBilling extends JAbsPresentationObjectForCompliency<ContractProductAddBilling> {
	private transient ABSResourceBundle res;
	private transient ContractProductPanel contractProductPanel;
	private JABSFaddingLabel flAdditionalBillingSettings;
	private JABSCheckBox cbSeasonRelated;
	private SeasonTypeComboBox cmbSeasonType;
	private JLabel lblChargeRent;
	private ABSRBBtnGroup btnGroupChargeRent;
	/**
	 * True when the server setting SETTLEMENTACTIVE is on; while true, cbShowFOCInv is never
	 * created and every access to it is skipped.
	 */
	private boolean ssSettlementActive;
	private JABSCheckBox cbShowFOCInv;
	/**
	 * Integer setting read once in initialize; only the value 1 lets cbChargeResValueNewOnly
	 * become visible, and a failed read leaves 0.
	 */
	private int ssPlpcResetRvOnReissue;
	private JABSCheckBox cbChargeResValueNewOnly;
	private JABSCheckBox cbChargeWashInactiveSeason;
	private JLabel lblResidualValueScheme;
	private ResidualValueSchemeComboBox cmbResidualValueScheme;
	private JABSFaddingLabel flInventoryControl;
	private JABSCheckBox cbSystematicReplacement;
	/**
	 * Module flag; together with ssSettlementActive it decides whether txtPercOfBilledQty and the
	 * fourth replacement option exist. Stays false if the module lookup fails.
	 */
	private boolean hasRAS;
	private ABSRBBtnGroup btnGroupSystematicReplacement;
	private transient MyPropertyChangeListener rbGroupListener;
	private JABSRealTextField txtPercOfSoilCount;
	private JABSRealTextField txtPercOfCircInv;
	private JABSRealTextField txtPercOfBilledQty;
	private JABSCheckBox cbDeliverSystematicRepl;
	private JLabel lblChangeEvery;
	private JABSOptionsComboBox cmbChangeEvery;
	/**
	 * Module flag; cbChargeAdditionalRent is created, laid out, mapped and enabled only while this
	 * is true.
	 */
	private boolean hasSRCRent;
	private JABSCheckBox cbChargeAdditionalRent;
	// compliance
	private CompliancyDelegate compliancyDelegate;

	/**
	 * Holds a single ContractCompliancy built by calculateCompliancy; it stays null until the
	 * first mapObjectToScreen.
	 */
	private List<ContractCompliancy> contractCompliancyList = null;

	private JABSProductCompliancyLabel compliancyLabelAdditionalBilling;
	private ABSGridBagPanelCompliancy billingGroup = null;

	private int commonProductCompliancy = 999;
	/**
	 * Billing record loaded in load with the same ID as the add-billing row, and handed to the
	 * compliancy label; it keeps its previous value if that load fails.
	 */
	private ContractProductBilling contractProductBilling;

	public JContractProductAdditionalBilling() {
		// Starts with an empty object so the form has a current object before any load.
		setCurrentObject(new ContractProductAddBilling());
	}

	public JContractProductAdditionalBilling(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
		setCurrentObject(new ContractProductAddBilling());
	}

	@Override
	protected void jbInit() {
		// The bundle has to be loaded before initialize, because initialize reads every caption
		// from it.
		if(res == null){
			res = ABSResourceBundle
					.getBundle("ContractComponents_Res");
		}
		// Creates the widgets and reads the flags that the layout below depends on; laying out
		// first would add null components.
		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		// In each addComponent call, index is the row and the next number the column; index is
		// incremented only on the last component of a row.
		int index = 1;
		ABSGridBagPanel myPanel = new ABSGridBagPanel();
		myPanel.addComponent(contractProductPanel.lblContract, index, 1, 1, 1);
		myPanel.addComponent(contractProductPanel.txtContract, index, 2, 2, 1);
		myPanel.addComponent(contractProductPanel.lblOwner, index, 4, 1, 1);
		myPanel.addComponent(contractProductPanel.txtOwner, index++, 5, 1, 1);
		myPanel.addComponent(contractProductPanel.lblProduct, index, 1, 1, 1);
		myPanel.addComponent(contractProductPanel.txtProduct, index, 2, 2, 1);
		myPanel.addComponent(contractProductPanel.lblStartDate, index, 4, 1, 1);
		myPanel.addComponent(contractProductPanel.dfStartDate, index++, 5, 1, 1);
		myPanel.addComponent(contractProductPanel.lblSizeFinishingMethod, index, 1, 1, 1);
		myPanel.addComponent(contractProductPanel.txtSize, index, 2, 1, 1);
		myPanel.addComponent(contractProductPanel.txtFinishingMethod, index, 3, 1, 1);
		myPanel.addComponent(contractProductPanel.lblEndDate, index, 4, 1, 1);
		myPanel.addComponent(contractProductPanel.dfEndDate, index, 5, 1, 1);

		// The row counter restarts because the header block sits in its own nested panel, which
		// takes row 1 of the outer grid.
		index = 1;
		gridBagPanel.addComponent(myPanel, index++, 1, 5, 1);

		gridBagPanel.addFilledComponent(flAdditionalBillingSettings, index++, 1, 5, 1,
				GridBagConstraints.HORIZONTAL);

		gridBagPanel.addComponent(cbSeasonRelated, index, 1, 1, 1);

		gridBagPanel.addComponent(cmbSeasonType, index, 2, 1, 1);
		// Both branches advance the row, so the layout below does not shift when cbShowFOCInv is
		// absent. Example: the season row is row 3, and the next row is 4 either way.
		if (!ssSettlementActive){
			gridBagPanel.addComponent(cbShowFOCInv, index++, 3, 1, 1);
		}else{
			++index;
		}

		gridBagPanel.addComponent(lblChargeRent, index, 1, 1, 1);

		// Only options 1 and 2 of the charge-rent group are placed; option 0 carries no text and
		// stands for no selection.
		gridBagPanel.addFilledComponent(btnGroupChargeRent.getRBButton(1), index, 2, 1, 1, GridBagConstraints.HORIZONTAL);

		gridBagPanel.addComponent(cbChargeResValueNewOnly, index++, 3, 1, 1);

		gridBagPanel.addFilledComponent(btnGroupChargeRent.getRBButton(2), index++, 2, 1, 1, GridBagConstraints.HORIZONTAL);

		gridBagPanel.addComponent(cbChargeWashInactiveSeason, index++, 2, 1, 1);

		gridBagPanel.addComponent(lblResidualValueScheme, index, 1, 1, 1);

		gridBagPanel.addComponent(cmbResidualValueScheme, index++, 2, 1, 1);

		gridBagPanel.addFilledComponent(flInventoryControl, index++, 1, 5, 1, GridBagConstraints.HORIZONTAL);

		gridBagPanel.addComponent(cbSystematicReplacement, index, 1, 1, 1);

		gridBagPanel.addFilledComponent(btnGroupSystematicReplacement.getRBButton(1), index, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		// Each percentage field shares a row with its radio button and is wrapped with a "%" label
		// in a left-aligned flow panel.
		JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel1.add(txtPercOfSoilCount);
		panel1.add(new JLabel("%"));
		gridBagPanel.addComponent(panel1, index++, 3, 1, 1);

		gridBagPanel.addFilledComponent(btnGroupSystematicReplacement.getRBButton(2), index, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel2.add(txtPercOfCircInv);
		panel2.add(new JLabel("%"));
		gridBagPanel.addComponent(panel2, index++, 3, 1, 1);

		// percentage of billed quantity is only offered with RAS and active settlement
		if(hasRAS && ssSettlementActive) {
			gridBagPanel.addFilledComponent(btnGroupSystematicReplacement.getRBButton(4), index, 2, 1, 1, GridBagConstraints.HORIZONTAL);
			JPanel panel3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			panel3.add(txtPercOfBilledQty);
			panel3.add(new JLabel("%"));
			gridBagPanel.addComponent(panel3, index++, 3, 1, 1);
		}

		gridBagPanel.addComponent(cbDeliverSystematicRepl, index++, 2, 1, 1);

		ABSGridBagPanel myPanel2 = new ABSGridBagPanel();
		myPanel2.addComponent(lblChangeEvery, 1, 1, 1, 1);
		myPanel2.addComponent(cmbChangeEvery, 1, 2, 1, 1);
		// The change-every label and combo sit together in one nested panel, so they fill a single
		// grid cell in column 2.
		gridBagPanel.addComponent(myPanel2, index++, 2, 1, 1);

		if(hasSRCRent) {
			gridBagPanel.addComponent(cbChargeAdditionalRent, index++, 2, 1, 1);
		}

		// The grid is anchored at NORTH so it keeps its preferred height instead of stretching
		// over the form.
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.NORTH);
	}

	private void initialize() {
		// Each server lookup has its own try block, so one failure does not stop the rest; a
		// failed boolean lookup leaves its flag false, which hides the optional widgets.
		try {
			ssSettlementActive = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTACTIVE");
		} catch(Exception e) {
			ExceptionHandler.handle(e);
		}
		
		try {
			hasRAS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RAS");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}
		try {
			hasSRCRent = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SRCRENT");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}
		try {
			ssPlpcResetRvOnReissue = ProxyAppServer.getInstance().getIntegerSettingValue("PLPCRESETRVONREISSUE");
		} catch(Exception e) {
			// Resetting to 0 keeps cbChargeResValueNewOnly hidden when the setting cannot be read.
			ssPlpcResetRvOnReissue = 0;
			ExceptionHandler.handle(e);			
		}
		contractProductPanel = new ContractProductPanel();
		flAdditionalBillingSettings = new JABSFaddingLabel(res.getString("flAdditionalBillingSettings"),
				UIManager.getFont("FaddingLabel.font"));
		cbSeasonRelated = new JABSCheckBox();
		cbSeasonRelated.setText(res.getString("cbSeasonRelated"));
		cbSeasonRelated.addActionListener(ev -> actionSeasonRelated());
		// The combo is created with the argument true and starts as nullable; actionSeasonRelated
		// makes it mandatory only while cbSeasonRelated is ticked.
		cmbSeasonType = SeasonTypeComboBox.createComboBox(true);
		cmbSeasonType.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cmbSeasonType.setNotNull(false);
		cmbSeasonType.addActionListener(ev -> actionSeasonType());
		lblChargeRent = new JLabel();
		lblChargeRent.setText(res.getString("lblChargeRent"));

		// buttonGroup
		btnGroupChargeRent = new ChargeRentRBGroup().createABSRBBtnGroup();
		// Created only without settlement; mapObjectToScreen, mapScreenToObject,
		// componentValueChanged and setCbShowFOCInvEnabled all check the same flag before touching
		// it.
		if(!ssSettlementActive){
			cbShowFOCInv = new JABSCheckBox();
			cbShowFOCInv.setText(res.getString("cbShowFOCInv"));
		}
		cbChargeResValueNewOnly = new JABSCheckBox();
		cbChargeResValueNewOnly.setText(res.getString("cbChargeResValueNewOnly"));
		cbChargeWashInactiveSeason = new JABSCheckBox();
		cbChargeWashInactiveSeason.setText(res.getString("cbChargeWashInactiveSeason"));
		lblResidualValueScheme = new JLabel();
		lblResidualValueScheme.setText(res.getString("lblResidualValueScheme"));
		cmbResidualValueScheme = ResidualValueSchemeComboBox.createComboBox();
		cmbResidualValueScheme.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblResidualValueScheme.setLabelFor(cmbResidualValueScheme);

		flInventoryControl = new JABSFaddingLabel(res.getString("flInventoryControl"), UIManager.getFont("FaddingLabel.font"));

		cbSystematicReplacement = new JABSCheckBox();
		cbSystematicReplacement.setText(res.getString("cbSystematicReplacement"));
		cbSystematicReplacement.addActionListener(ev -> actionSystematicReplacement());

		btnGroupSystematicReplacement = new SystematicReplacementRBGroup().createABSRBBtnGroup();

		// add property change listener
		rbGroupListener = new MyPropertyChangeListener();
		// Choosing a replacement option fires this listener, which reruns setSystematicReplacement
		// to enable the matching fields and zero the percentages.
		btnGroupSystematicReplacement.addPropertyChangeListener(rbGroupListener);

		// All three percentage fields take up to 6 characters with a fixed 2 decimals, limited to
		// 0.0 through 100.0, so 12.5 is shown as 12.50.
		txtPercOfSoilCount = new JABSRealTextField();
		txtPercOfSoilCount.setNoOfChars(6);
		txtPercOfSoilCount.setFractionDigits(2);
		txtPercOfSoilCount.useFixedFractionDigits(true);
		txtPercOfSoilCount.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtPercOfSoilCount.setMaxValue(100.0);
		txtPercOfSoilCount.setMinValue(0.0);

		txtPercOfCircInv = new JABSRealTextField();
		txtPercOfCircInv.setNoOfChars(6);
		txtPercOfCircInv.setFractionDigits(2);
		txtPercOfCircInv.useFixedFractionDigits(true);
		txtPercOfCircInv.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtPercOfCircInv.setMaxValue(100.0);
		txtPercOfCircInv.setMinValue(0.0);
		
		// Created under the same condition that places the fourth replacement option in jbInit;
		// every other access checks this condition too.
		if(hasRAS && ssSettlementActive) {
			txtPercOfBilledQty = new JABSRealTextField();
			txtPercOfBilledQty.setNoOfChars(6);
			txtPercOfBilledQty.setFractionDigits(2);
			txtPercOfBilledQty.useFixedFractionDigits(true);
			txtPercOfBilledQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
			txtPercOfBilledQty.setMinValue(0.0);
			txtPercOfBilledQty.setMaxValue(100.0);
		}

		cbDeliverSystematicRepl = new JABSCheckBox();
		cbDeliverSystematicRepl.setText(res.getString("cbDeliverSystematicRepl"));
		cbDeliverSystematicRepl.addActionListener(ev -> actionDeliverSystematicReplacement());

		lblChangeEvery = new JLabel();
		lblChangeEvery.setText(res.getString("lblChangeEvery"));
		cmbChangeEvery = new SrcFrequencyComboBoxModel().createComboBox();
		cmbChangeEvery.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
		lblChangeEvery.setLabelFor(cmbChangeEvery);

		if(hasSRCRent) {
			cbChargeAdditionalRent = new JABSCheckBox();
			cbChargeAdditionalRent.setText(res.getString("cbChargeAdditionalRent"));
		}
		compliancyLabelAdditionalBilling = new JABSProductCompliancyLabel();
		compliancyLabelAdditionalBilling.setOpaque(true);
		compliancyLabelAdditionalBilling.setBackground(ABSStyleProperties.freshBlue);
		compliancyLabelAdditionalBilling.setName("compliancyLabelAdditionalBilling");
		// The compliancy panel is keyed by the billingGroup field name, the same key
		// mapScreenToObject uses to read the compliancy rule back.
		billingGroup = new ABSGridBagPanelCompliancy(IContractFields.FIELDS.billingGroup.getName(), IContractFields.FIELDS.billingGroup.getName());
		billingGroup.setLabelText(res.getString("lblBilling"));
		compliancyLabelAdditionalBilling.setCompliancyLabelFor(billingGroup);
		// The compliancy label is shown in the west area of the additional-billing heading.
		flAdditionalBillingSettings.getWestPanel().add(compliancyLabelAdditionalBilling);
	}

	private void actionSeasonRelated() {
		// Edit mode is false when the access level is 1 or the mode is 3; the same test is
		// repeated in each enable/disable method.
		boolean editMode = getAccessLevel() != 1
				&& getMode() != 3;

		cmbSeasonType.setEnabled(editMode && cbSeasonRelated.isSelected());
		// The season type is required only while the box is ticked, and unticking clears it, so
		// mapScreenToObject then stores a null season type.
		cmbSeasonType.setNotNull(cbSeasonRelated.isSelected());
		if (!cbSeasonRelated.isSelected()) {
			cmbSeasonType.setSelectedNullItem();
		}
		// Cascades to the controls that depend on the season type, because clearing the combo does
		// not reach them otherwise.
		actionSeasonType();
	}

	private void actionSeasonType() {
		boolean editMode = getAccessLevel() != 1
				&& getMode() != 3;

		// Charge-rent options need edit mode, a selected season type and a product of merchandise
		// type 2.
		btnGroupChargeRent.setEnabled(editMode && cmbSeasonType.getSelectedItem() != null && isProductGarment());
		cbChargeWashInactiveSeason.setEnabled(editMode && cmbSeasonType.getSelectedItem() != null);
		// Whenever the wash box is disabled, including read-only mode, charge rent is reset to 0
		// and wash is unticked; mapObjectToScreen therefore sets both values only after calling
		// this cascade.
		if (!cbChargeWashInactiveSeason.isEnabled()) {
			btnGroupChargeRent.setSelectedValue(0);
			cbChargeWashInactiveSeason.setSelected(false);
		}
	}

	private void actionSystematicReplacement() {
		boolean editMode = getAccessLevel() != 1
				&& getMode() != 3;

		ContractProduct contractProduct = (ContractProduct)getParentObject();

		// The main checkbox is usable only for merchandise type 1; the radio group additionally
		// requires it to be ticked.
		cbSystematicReplacement.setEnabled(editMode && isProductLinen());
		btnGroupSystematicReplacement.setEnabled(editMode && cbSystematicReplacement.isSelected());

		// soil count option is unavailable when the contract has no soil count
		if(contractProduct != null && contractProduct.getDtoContractForContractProduct() != null
				&& !contractProduct.getDtoContractForContractProduct().isSoilCount()) {
			// Even in edit mode, option 1 and its field stay disabled when the contract DTO
			// reports no soil count. A missing product or DTO falls through to the else branch.
			btnGroupSystematicReplacement.getRBButton(1).setEnabled(false);
			txtPercOfSoilCount.setEnabled(false);
		} else {
			btnGroupSystematicReplacement.getRBButton(1).setEnabled(editMode && cbSystematicReplacement.isSelected());
			txtPercOfSoilCount.setEnabled(editMode && cbSystematicReplacement.isSelected());
		}

		// Runs last, so the per-option rules in setSystematicReplacement override the soil-count
		// field state set just above.
		setSystematicReplacement();
	}

	private void actionDeliverSystematicReplacement() {
		// cbChargeAdditionalRent does not exist without the module, so the method leaves before
		// touching it.
		if(!hasSRCRent)
			return;
		boolean editMode = getAccessLevel() != 1
				&& getMode() != 3;

		// Extra rent can be charged only when some replacement method (value other than 0) is
		// chosen and delivery is ticked.
		cbChargeAdditionalRent.setEnabled(editMode && btnGroupSystematicReplacement.getSelectedValue() != 0 && cbDeliverSystematicRepl.isSelected());

	}

	@Override
	protected void mapObjectToScreen(ContractProductAddBilling cpab) {

		ContractProduct contractProduct = (ContractProduct)getParentObject();

		// No mapping happens without an object and a parent; a parent ID below 0 also leaves the
		// widgets untouched.
		if (cpab == null || contractProduct == null || contractProduct.getID() < 0) {
			return;
		}

		boolean editMode = getAccessLevel() != 1
				&& getMode() != 3;
		contractProductPanel.mapObjectToPanel(contractProduct);

		cbSeasonRelated.setEnabled(editMode);
		// Mode 1 fills defaults instead of stored values: no season, charge rent 0.
		if (getMode() != 1) {
			cbSeasonRelated.setSelected(cpab.getSeasonType() != null);
			if (cbSeasonRelated.isSelected()) {
				cmbSeasonType.refreshExtraObjectAndSelect(cpab.getSeasonType());
			} else {
				cmbSeasonType.setSelectedNullItem();
			}
		} else { // MODE_CREATE
			cbSeasonRelated.setSelected(false);
			cmbSeasonType.setSelectedNullItem();
		}
		// enable/disable
		actionSeasonRelated();

		// Repeats the enablement from actionSeasonRelated after the cascade has run, so the combo
		// ends up enabled exactly when editable and ticked.
		cmbSeasonType.setEnabled(editMode && cbSeasonRelated.isSelected());
		if (getMode() != 1) {
			// Set after the cascade, because actionSeasonType resets charge rent to 0 whenever the
			// wash box is disabled.
			btnGroupChargeRent.setSelectedValue(cpab.getSeasonalRent());
		} else {
			btnGroupChargeRent.setSelectedValue(0);
		}
		if(!ssSettlementActive){
			// The free-of-charge box is shown only for merchandise type 2; for other products it
			// stays hidden but keeps its previous selection.
			if(isProductGarment()){
				cbShowFOCInv.setSelected(cpab.isShowFOCRentOnInvoice());
				cbShowFOCInv.setVisible(true);
			}else{
				cbShowFOCInv.setVisible(false);
			}
		}
		// The stored flag is the integer 1 for ticked; anything else shows unticked.
		cbChargeResValueNewOnly.setSelected(cpab.getResetRVUponReissue() == 1);
		setCbChargeResValueNewOnlyVisible();

		cbChargeWashInactiveSeason.setSelected(cpab.isChargeWashInactiveSeason());
		cmbResidualValueScheme.setSelectedItem(cpab.getResidualValueScheme());

		// Any method other than 0 ticks the main checkbox, and the same value picks the radio
		// button; the cascade afterwards enables the dependent fields.
		cbSystematicReplacement.setSelected(cpab.getSrcMethod() != 0);
		btnGroupSystematicReplacement.setSelectedValue(cpab.getSrcMethod());
		cbDeliverSystematicRepl.setSelected(cpab.isDeliverReplacementQty());
		// enable/disable
		actionSystematicReplacement();

		// Percentages are filled after actionSystematicReplacement, because
		// setSystematicReplacement zeros every percentage field.
		txtPercOfSoilCount.setValue(cpab.getSrcPercentageSoilCount());
		txtPercOfCircInv.setValue(cpab.getSrcPercentageInventory());
		
		if(hasRAS && ssSettlementActive) {
			txtPercOfBilledQty.setValue(cpab.getSrcPercentageBilledQty());
		}
		
		cmbChangeEvery.setSelectedOption(cpab.getSrcFrequency());

		if(hasSRCRent) {
			cbChargeAdditionalRent.setSelected(cpab.getSrcChargeRent() == 1);
		}

		// The delegate is rebuilt on every mapping so it carries the current contract, access
		// level and mode; calculateCompliancy needs it to exist first.
		initCompliancyDelegate(contractProduct);
		calculateCompliancy(contractProduct, cpab);
		compliancyDelegate.setContractCompliancyList(contractCompliancyList);

		// Registering the delegate also refreshes the registered labels before the billing label
		// is refreshed and given its group and mode.
		setCompliancyDelegate(compliancyDelegate);
		compliancyLabelAdditionalBilling.refreshCompliancy();
		compliancyLabelAdditionalBilling.setContractProductGroup(contractProductBilling);
		compliancyLabelAdditionalBilling.setMode(compliancyDelegate.getMode());
	}

	@Override
	protected void mapScreenToObject(ContractProductAddBilling cpab) {

		if (cpab == null) {
			return;
		}

		ContractProduct contractProduct = (ContractProduct)getParentObject();

		// The contract always comes from the parent product, not from the screen.
		cpab.setContract(contractProduct.getContract());

		// A null selection is stored as no season; actionSeasonRelated clears the combo whenever
		// the box is unticked.
		cpab.setSeasonType((SeasonType) cmbSeasonType.getSelectedItem());
		cpab.setSeasonalRent(btnGroupChargeRent.getSelectedValue());
		if(!ssSettlementActive){
			cpab.setShowFOCRentOnInvoice(cbShowFOCInv.isSelected());
		}
		// Converted to the integer form that mapObjectToScreen reads back: 1 for ticked, 0
		// otherwise.
		cpab.setResetRVUponReissue(cbChargeResValueNewOnly.isSelected() ? 1 : 0);
		cpab.setChargeWashInactiveSeason(cbChargeWashInactiveSeason.isSelected());
		cpab.setResidualValueScheme((ResidualValueScheme) cmbResidualValueScheme.getSelectedItem());
		// Percentages are stored as they stand; setSystematicReplacement has already zeroed those
		// of unselected options whenever the option changed.
		cpab.setSrcMethod(btnGroupSystematicReplacement.getSelectedValue());
		cpab.setSrcPercentageSoilCount((float) txtPercOfSoilCount.getValue());
		cpab.setSrcPercentageInventory((float) txtPercOfCircInv.getValue());

		if(hasRAS && ssSettlementActive) {
			cpab.setSrcPercentageBilledQty((float) txtPercOfBilledQty.getValue());
		}
		cpab.setDeliverReplacementQty(cbDeliverSystematicRepl.isSelected());
		cpab.setSrcFrequency(cmbChangeEvery.getSelectedOption());

		if(hasSRCRent) {
			cpab.setSrcChargeRent(cbChargeAdditionalRent.isSelected() ?1:0);
		}

		// compliancy attribute
		if(delegate != null) {

			cpab.setCompliancyRule(compliancyLabelAdditionalBilling.getCompliancyRule(IContractFields.FIELDS.billingGroup.getName()));
		}

	}
	
	private boolean isProductGarment() {

		ContractProduct contractProduct = (ContractProduct)getParentObject();
		// Merchandise type 2 counts as garment here; a missing parent or product gives false.
		return contractProduct != null && contractProduct.getProduct() != null && contractProduct.getProduct().getTypeOfMerchandise() == 2;
	}
	
	private boolean isProductLinen() {

		ContractProduct contractProduct = (ContractProduct)getParentObject();
		return contractProduct != null && contractProduct.getProduct() != null && contractProduct.getProduct().getTypeOfMerchandise() == 1;
	}
	
	@Override
	public void componentValueChanged(ComponentValueChangedEvent evt) {
			
		// Only billing-method changes from the billing form affect both the free-of-charge box and
		// the residual-value box; the other two component names affect just the free-of-charge
		// box.
		if ("ContractProductBilling.BillingMethod".equals(evt.getComponentName()) && evt.getNewValue() != null){
			if (!ssSettlementActive){
				// The incoming value is recorded as related data for the component, which
				// setCbShowFOCInvEnabled and setCbChargeResValueNewOnlyVisible later read back by
				// the same name.
				setInitialValue(cbShowFOCInv, "ContractProductBilling.BillingMethod", evt.getNewValue());
			}
			setInitialValue(cbChargeResValueNewOnly, "ContractProductBilling.BillingMethod", evt.getNewValue());
		
			// if temporary do not enable/disable with code
			if (evt.isTemporary()) 
				return;
			
			setCbShowFOCInvEnabled();
			setCbChargeResValueNewOnlyVisible();
		}	
		
		if(! ssSettlementActive){
			if ("ContractProductBilling.InventoryBillingType".equals(evt.getComponentName()) && evt.getNewValue() != null){
				setInitialValue(cbShowFOCInv, "ContractProductBilling.InventoryBillingType", evt.getNewValue());
				
				// if temporary do not enable/disable with code
				if (evt.isTemporary()) 
					return;
				
				setCbShowFOCInvEnabled();

			}
	
			if ("ContractProductBilling.PriceUsage".equals(evt.getComponentName()) && evt.getNewValue() != null){
				setInitialValue(cbShowFOCInv, "ContractProductBilling.PriceUsage", evt.getNewValue());
				
				// if temporary do not enable/disable with code
				if (evt.isTemporary()) 
					return;
				
				setCbShowFOCInvEnabled();
			}
		}
	}
		
	private void setCbShowFOCInvEnabled(){
			
		if(ssSettlementActive){
			return;
		}
		
		boolean editMode = getAccessLevel() != 1
				&& getMode() != 3;

		Integer billMethod = (Integer) getRelatedValueForComponent(cbShowFOCInv, "ContractProductBilling.BillingMethod");
		Integer inventoryBilling = (Integer) getRelatedValueForComponent(cbShowFOCInv, "ContractProductBilling.InventoryBillingType");
		Integer priceUsage = (Integer) getRelatedValueForComponent(cbShowFOCInv, "ContractProductBilling.PriceUsage");

		// All three related values must be known. Example: billing method 3, inventory billing 1
		// and price usage 2 enable the box; price usage 3 or any null disables it.
		cbShowFOCInv.setEnabled(editMode &&
				billMethod != null && billMethod.intValue() == 3 &&
				inventoryBilling != null && inventoryBilling.intValue() == 1 &&
				priceUsage != null && priceUsage.intValue() != 3);

		// A disabled box is also unticked, so mapScreenToObject never stores a stale true.
		if (!cbShowFOCInv.isEnabled()) {
			cbShowFOCInv.setSelected(false);
		}
	}

	private void setCbChargeResValueNewOnlyVisible(){
		Integer billMethod = (Integer) getRelatedValueForComponent(cbChargeResValueNewOnly, "ContractProductBilling.BillingMethod");
		// Example: setting 1, billing method 4 and merchandise type 2 show the box; billing method
		// 5 or an unknown billing method hides it.
		cbChargeResValueNewOnly.setVisible(ssPlpcResetRvOnReissue == 1 && 
										   (billMethod != null && billMethod.intValue() != 5) &&
										   isProductGarment());
	}
	
	private void setSystematicReplacement() {
		
		boolean editMode = getAccessLevel() != 1
				&& getMode() != 3;

		// Each case enables only the field that belongs to the chosen option and zeroes all
		// percentage values, so switching options discards earlier percentages.
		switch (btnGroupSystematicReplacement.getSelectedValue()) {
		// Value 0 means no replacement method: every dependent control is disabled.
		case 0:
			txtPercOfSoilCount.setEnabled(false);
			txtPercOfSoilCount.setValue(0.0);
			txtPercOfCircInv.setEnabled(false);
			txtPercOfCircInv.setValue(0.0);
			if(hasRAS && ssSettlementActive) {
				txtPercOfBilledQty.setEnabled(false);
				txtPercOfBilledQty.setValue(0.0);
			}
			cbDeliverSystematicRepl.setEnabled(false);
			cmbChangeEvery.setEnabled(false);
			if(hasSRCRent)
				cbChargeAdditionalRent.setEnabled(false);
			break;
		// Soil-count percentage: only that field is editable; delivery is offered, but there is no
		// change-every frequency.
		case 1:
			txtPercOfSoilCount.setEnabled(editMode);
			txtPercOfSoilCount.setValue(0.0);
			txtPercOfCircInv.setEnabled(false);
			txtPercOfCircInv.setValue(0.0);
			if(hasRAS && ssSettlementActive) {
				txtPercOfBilledQty.setEnabled(false);
				txtPercOfBilledQty.setValue(0.0);
			}
			cbDeliverSystematicRepl.setEnabled(editMode);
			cmbChangeEvery.setEnabled(false);
			if(hasSRCRent)
				cbChargeAdditionalRent.setEnabled(editMode && cbDeliverSystematicRepl.isSelected());
			break;
		// Circulating-inventory percentage: that field, delivery and frequency become editable.
		case 2:
			txtPercOfSoilCount.setEnabled(false);
			txtPercOfSoilCount.setValue(0.0);
			txtPercOfCircInv.setEnabled(editMode);
			txtPercOfCircInv.setValue(0.0);
			if(hasRAS && ssSettlementActive) {
				txtPercOfBilledQty.setEnabled(false);
				txtPercOfBilledQty.setValue(0.0);
			}
			cbDeliverSystematicRepl.setEnabled(editMode);
			cmbChangeEvery.setEnabled(editMode);
			if(hasSRCRent)
				cbChargeAdditionalRent.setEnabled(editMode && cbDeliverSystematicRepl.isSelected());
			break;
		// Option 3 has no percentage field; only delivery and frequency are editable.
		case 3:
			txtPercOfSoilCount.setEnabled(false);
			txtPercOfSoilCount.setValue(0.0);
			txtPercOfCircInv.setEnabled(false);
			txtPercOfCircInv.setValue(0.0);
			if(hasRAS && ssSettlementActive) {
				txtPercOfBilledQty.setEnabled(false);
				txtPercOfBilledQty.setValue(0.0);
			}
			cbDeliverSystematicRepl.setEnabled(editMode);
			cmbChangeEvery.setEnabled(editMode);
			if(hasSRCRent)
				cbChargeAdditionalRent.setEnabled(editMode && cbDeliverSystematicRepl.isSelected());
			break;			
		// Billed-quantity percentage: the field exists only with RAS and settlement. Delivery is
		// disabled here while the frequency combo is enabled.
		case 4:
			txtPercOfSoilCount.setEnabled(false);
			txtPercOfSoilCount.setValue(0.0);
			txtPercOfCircInv.setEnabled(false);
			txtPercOfCircInv.setValue(0.0);
			if(hasRAS && ssSettlementActive) {
				txtPercOfBilledQty.setEnabled(editMode);
				txtPercOfBilledQty.setValue(0.0);
			}
			cbDeliverSystematicRepl.setEnabled(false);
			cmbChangeEvery.setEnabled(true);
			if(hasSRCRent)
				cbChargeAdditionalRent.setEnabled(editMode && cbDeliverSystematicRepl.isSelected());
			break;
		}
	
	}

	public static class ChargeRentRBGroup extends ABSRBBtnGroupModel {

		ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");

		public ChargeRentRBGroup() {
			// optionValues and optionText are parallel arrays; index 0 holds value 0 with empty
			// text, which the form treats as nothing chosen.
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 0;
			optionText[0] = "";

			optionValues[1] = 1;
			optionText[1] = res.getString("rbChargeRentActiveSeasonOnly");

			optionValues[2] = 2;
			optionText[2] = res.getString("rbChargeRentActiveAndInactiveSeason");
		}
	}

	public static class SystematicReplacementRBGroup extends ABSRBBtnGroupModel {

		ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");

		public SystematicReplacementRBGroup() {
			// Values 0 to 4 equal their indexes, so the srcMethod stored on the object is also the
			// button position passed to getRBButton.
			optionValues = new int[5];
			optionText = new String[5];

			optionValues[0] = 0;
			optionText[0] = "";

			optionValues[1] = 1;
			optionText[1] = res.getString("rbPercentageSoilCount");

			optionValues[2] = 2;
			optionText[2] = res.getString("rbPercentageCircInv");

			optionValues[3] = 3;
			optionText[3] = res.getString("rbFixedQuantity");
			
			optionValues[4] = 4;
			optionText[4] = res.getString("rbPercentageBilledQty");
		}	
	}

	public static class SrcFrequencyComboBoxModel extends ABSRBBtnGroupModel {

		ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");

		public SrcFrequencyComboBoxModel() {
			// Unlike the radio groups, this list has no 0 entry; the stored srcFrequency is one of
			// 1, 2 or 3.
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbEveryDelivery");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbEveryWeekFirstDelivery");

			optionValues[2] = 3;
			optionText[2] = res.getString("rbEveryWeekLastDelivery");
		}	
	}

	private class MyPropertyChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {	
			// it comes only from the systematic replacement radio button group
			if (evt.getSource() == btnGroupSystematicReplacement) {
				setSystematicReplacement();
			}
		}
	}

	protected void initCompliancyDelegate(ContractProduct cp) {
		compliancyDelegate = new CompliancyDelegate();
		compliancyDelegate.setContract(cp.getContract());
		compliancyDelegate.setAccessLevel(getAccessLevel());
		compliancyDelegate.setMode(getMode());
	}

	protected void calculateCompliancy (ContractProduct cp, ContractProductAddBilling po) {
		try {
			// Builds a one-entry list for the billingGroup attribute; the entry is added even if
			// the attribute lookup fails, just without its attribute.
			contractCompliancyList = new ArrayList<ContractCompliancy>(1);
			ContractCompliancy cc = new ContractCompliancy();
			cc.setContract(cp.getContract());
			cc.setCompliancyRule(po.getCompliancyRule());
			SelectionCriteria sc = new SelectionCriteria();
			// Selects ContractAttribute rows by internalName equal to the billingGroup field name;
			// only the first match is used.
			sc.addCondition("internalName", 7, IContractFields.FIELDS.billingGroup.getName(), 9);
			try {
				List<ContractAttribute> caList = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, ContractAttribute.class);
				if (!caList.isEmpty()) {
					cc.setContractAttribute(caList.get(0));
				}
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
			}
			contractCompliancyList.add(cc);

			// The customer compliancy rows are fetched by the add-billing object's ID; if this
			// call fails, the delegate keeps no new data.
			List<DTOCustomerContractCompliancy> customersList = ProxyAppServer.getInstance().getContractMgr().getCustomerAddBillingCompliancyForContractProduct(po.getID());
			compliancyDelegate.setData(customersList);
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}

	}

	@Override
	public void setCompliancyDelegate(CompliancyDelegate delegate) {
		// Overrides the inherited delegate; mapScreenToObject checks this field before reading the
		// compliancy rule.
		this.delegate = delegate;
		// The labels are collected from this form each time a delegate is set.
		registeredLabels = getRegisteredLabels(this);
	}

	@Override
	public ContractProductAddBilling load(long oID, boolean logNoDataFound)
			throws Exception {
		// Fallback result: if the server load throws, the caller gets a fresh object that carries
		// only the requested ID.
		ContractProductAddBilling product = new ContractProductAddBilling(oID);
		try{
			product = ProxyAppServer.getInstance().getContractMgr().loadContractProductAddBilling(oID, logNoDataFound);
			// The billing record is loaded with the same ID; if the first load throws, this line
			// is skipped and contractProductBilling keeps its previous value.
			contractProductBilling = (ContractProductBilling) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(oID, ContractProductBilling.class, logNoDataFound);
		}catch(Exception ex){
			// a new contract product has no add-billing row yet: a missing row is logged only when the caller asks for it
			if (logNoDataFound || !(ex instanceof NoDataFoundException))
				ExceptionHandler.handleWithLogOnly(ex, "");
		}
		return product;
	}

	@Override
	public void store() throws Exception {
		// Stores the current object, which the framework is expected to have filled through
		// mapScreenToObject.
		ProxyAppServer.getInstance().getContractMgr().storeContractProductAddBilling(getCurrentObject());
	}

	@Override
	protected boolean validateObject(){
		if(!super.validateObject())
			return false;
		// A missing residual value scheme only triggers a warning dialog; the method still returns
		// true, so the store is not blocked.
		if(cmbResidualValueScheme.getSelectedItem() == null){
			JOptionPane.showMessageDialog(this, res
                    .getString("msgNoContractProductBillingDefined"),
                    res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
		}
			
		return true;
	}
}
