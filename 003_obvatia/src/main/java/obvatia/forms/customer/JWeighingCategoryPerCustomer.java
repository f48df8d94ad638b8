/*
 * Edits one weighing-category-per-customer record: the customer, weighing category, validity
 * dates, soil and clean weighing flags with their charge methods, soil percentage, prices, EAN
 * suffix, cost specification, budget usage and special charges. jbInit reads the module flags
 * first, then builds the controls in initialize and lays them out, so each feature-dependent
 * control exists only if its flag was true at build time. mapObjectToScreen fills the controls
 * from a record and mapScreenToObject copies them back. validateObject checks the edited record
 * against server data and may add a missing customer activity. Listeners keep the soil and clean
 * radio groups consistent with the four invoice-method codes and refresh prices through
 * pricesContainer, whose parent record is the record being edited.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerCostSpecification;
import obvatia.bl.customer.EDIFactNumber;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.bl.product.Activity;
import obvatia.bl.product.WeighingCategory;
import obvatia.forms.billing.WCPCSpecialChargeTable;
import obvatia.forms.product.WeighingCategoryComboBox;
import obvatia.models.customer.WeighingCategoryPerCustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class JWeighingCategoryPerCustomer extends JABSPresentationObject {
	
	/**
	 * Resource bundle for every label and message. It is loaded in jbInit and in initialize, and
	 * the radio-group models load it themselves if it is still null when they are built.
	 */
	ABSResourceBundle res1;
	
	protected JPanel panelMain = null;
	protected JLabel lblCustomer = null;
	protected JABSRedisplayField txtCustomer = null;
	protected JLabel lblWeighingCategory = null;
	protected WeighingCategoryComboBox cmbWeighingCategory = null;
	protected JLabel lblStartDate = null;
	protected JABSDateField txtStartDate = null;
	protected JLabel lblEndDate = null;
	protected JABSDateField txtEndDate = null;
	protected JABSCheckBox cbSoiled = null;
	protected JABSCheckBox cbClean = null;
	protected JLabel lblRemark = null;
	protected JABSStringTextField txtRemark = null;
	protected JABSFaddingLabel titleGeneral;
	protected JABSFaddingLabel titleRegisterSoilWeights;
	protected JLabel lblSoilCharge;
	protected ABSRBBtnGroup rbSoilChargeMethod;
	protected JLabel lblCleanCharge;
	protected JABSFaddingLabel titleRegisterCleanWeights;
	protected ABSRBBtnGroup rbCleanChargeMethod;
	protected JABSFaddingLabel titlePricing;
	protected JABSFaddingLabel titleVarious;
	protected JLabel lblSoilPerc;
	protected JABSRealTextField txtSoilPerc = null;
	/**
	 * Parent customer, read again from getParentObject on every map in either direction.
	 * validateObject and the date listener use whatever an earlier mapObjectToScreen stored here.
	 */
	protected Customer customer = null;
	/**
	 * Price panel whose parent record is the record being edited. The category, invoice-method and
	 * date listeners write into that parent record and re-query prices through it, so each of them
	 * checks it for null first.
	 */
	protected PricesContainer pricesContainer = null;
	protected JLabel lblGroupingCode = null;
	protected JABSStringTextField txtGroupingCode = null;
	private JLabel lblEANNumber;
	private JABSRedisplayField txtILNNumber;
	private JABSStringTextField dfEANNumber;
	protected JABSRedisplayField dfCheckDigit;
	/**
	 * Business unit whose ILN number feeds the EAN prefix, the check digit and the store warning.
	 * The constructor loads it from the plant manager.
	 */
	private BusinessUnit bu;
	/**
	 * Module flags are set once by readModulesAndSettings before initialize runs. Controls guarded
	 * by these flags are created and laid out only when the flag is true, and every later use
	 * repeats the same guard.
	 */
	private boolean hasSoilToDeliveryNoteModule;
	private boolean hasCustomerCostSpec;
	private JLabel lblCustomerCostSpecification;
	private CustomerCostSpecificationComboBox cmbCustomerCostSpecification;
	private CustomerBudgetDefinitionComboBox cmbCustomerBudgetDef;
	private ABSRBBtnGroup btnGroupBudgetUsage;
	private WCPCSpecialChargeTable wcpcSpecialChargeTable;
	/**
	 * When settlement is active, the special-charge table is never built and stays null, so every
	 * access to wcpcSpecialChargeTable is guarded by !isSettlementActive.
	 */
	private boolean isSettlementActive;
	boolean hasInvoicePerActivity;
	private JLabel lblSpecialUseFor;
	private JABSRedisplayField txtRegistrationUnitCode;
	private JABSCheckBox cbExtraInput;
	private boolean hasBudgetControl;
	private boolean hasWebPortalBI;
	private JLabel lblBudget;
	protected JABSCheckBox cbReferenceWeighingSoil;
	protected JABSCheckBox cbReferenceWeighingClean;
	/**
	 * The two reference-weighing checkboxes are created only when this is true; any code touching
	 * them checks this flag first.
	 */
	protected boolean hasReferenceWeighing;
	private boolean hasTextileControlling;
	private boolean hasBudgetMgmtInvoicing;
	/**
	 * Integer value of the WCPCCHARGESOILWTDEFAULT setting. getDefaultValueForSoilChargeMethod
	 * turns it into a soil charge option value.
	 */
	private int ssWCPCCHARGESOILWTDEFAULT;
	/**
	 * True when that setting is in use as its default. actionCheckSoilOrClean enables the soil
	 * charge radio group only when this is true.
	 */
	private boolean defaultSsWCPCCHARGESOILWTDEFAULT;
	/**
	 * True while mapObjectToScreen is filling the controls, so that
	 * showMessageWhenChangingSoilTransferToClean stays silent for changes made by loading rather
	 * than by the user.
	 */
	private boolean fromMapObjectToScreen;
	/**
	 * Invoice method as stored, captured at the start of mapObjectToScreen before any reset.
	 * validateObject compares the edited method with it.
	 */
	private int invoiceMethod;
	/**
	 * Inactive date as loaded. validateObject compares it with the edited end date to tell whether
	 * the end date was changed.
	 */
	private Date dateInactive;
	
	
	public JWeighingCategoryPerCustomer() {
		super();
		 try {
			// Reloads the business unit from the server so its ILN number is current. On failure
			// the business unit held in ABSSettings is kept and the exception is only logged.
			bu = (BusinessUnit)ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitInfo(ABSSettings.getCurrentBusinessUnit().getID());
		} catch (Exception ex) {
			bu = ABSSettings.getCurrentBusinessUnit();
			ExceptionHandler.handleWithLogOnly(ex, "");
		}
		 // The integer value and the "used as default" state of the same setting are read
		 // separately. Both are needed for the soil charge defaults.
		 ssWCPCCHARGESOILWTDEFAULT = ProxyAppServer.getInstance().getIntegerSettingValue("WCPCCHARGESOILWTDEFAULT");
		 defaultSsWCPCCHARGESOILWTDEFAULT = ProxyAppServer.getInstance().isSettingUsedAsDefaultNoMsg("WCPCCHARGESOILWTDEFAULT");
		// Starts with an empty record so that getCurrentObject is never null before a record is
		// loaded.
		setCurrentObject(new WeighingCategoryPerCustomer());
	}
	
	/**
	 * Asks the server on every call whether the current plant has the EDIFAKT module. Any
	 * exception counts as not having it. The result decides the EAN row layout, the check-digit
	 * listener and the warning in store.
	 */
	public boolean hasEdiFakt() {		
		try {
			return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EDIFAKT");
		} catch (Exception ex) {
			// do nothing
			return false;
		}
	}
	
	public void setPriceSettings(int noOfDecimals, Hashtable pricePriorities, Hashtable discountPriorities) {		
		// Passes the decimal count and the price and discount priority tables through to
		// pricesContainer, with 0 as the first argument. It needs initialize to have created
		// pricesContainer first.
		pricesContainer.setSettings(0, noOfDecimals, pricePriorities, discountPriorities);
	}
	
	//redefined methods
	public void create() throws Exception {
		PersistentObject po = (PersistentObject)getCurrentObject();
		// genericCreate returns the new ID. Writing it back onto the current object lets later
		// store and remove calls address the created row.
		po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
	}
	
	public PersistentObject load(long id) throws Exception {
		// Loads by ID through the generic loader, naming WeighingCategoryPerCustomer as the class
		// to build.
		PersistentObject po = ProxyAppServer.getInstance().getContractMgr().genericLoad(id, 
				WeighingCategoryPerCustomer.class);			
		return po;
	}

	public void remove() throws Exception {
		// Deletes by the current object's ID. The record must already have an ID from create or
		// load.
		ProxyAppServer.getInstance().getContractMgr().genericDelete(getCurrentObject().getID(), 
				WeighingCategoryPerCustomer.class);
	}

	public void store() throws Exception {
		// The warning only informs the user; genericUpdate runs whether or not the business unit
		// has an ILN number.
		if (hasEdiFakt() && bu.getILNNumber() == 0 ) {
			JOptionPane.showMessageDialog(this, res1.getString("msgILNOfBussinesUnit") //"The business unit, where the customer is point of delivery, has not got a ILN-number."
					, res1.getString("msgWarning") //"Warning"
					, JOptionPane.WARNING_MESSAGE);
		}
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		// Captures the external-data flag before super.propertyChange can alter it. For events
		// from the EAN field, the form is marked as changed but the flag is restored, so an EAN
		// edit counts only as a local change.
		boolean ext = this.isExternalDataChanged();
		super.propertyChange(evt);
		if (evt.getSource() == dfEANNumber) {
			this.setSomethingChanged(true);
			this.setExternalDataChanged(ext);
		}
	}
	
	/**
	 * Copies the controls into the given record. For a category with weighting use 1, the weighing
	 * flags are forced (soiled off, clean on, invoice method 3) and the extra-input flag is
	 * written onto the category itself. Otherwise the checkboxes, radio groups and soil percentage
	 * are copied. Feature-dependent parts are copied only under the flags that created their
	 * controls.
	 */
	protected void mapScreenToObject(PersistentObject po) {
		WeighingCategoryPerCustomer wCategCust = (WeighingCategoryPerCustomer)po;
		
		customer = (Customer)getParentObject();
		
		//set customer
		wCategCust.setCustomer(customer);
		
		//set selected combo
		wCategCust.setWeighingCategory((WeighingCategory)cmbWeighingCategory.getSelectedItem());
	
		//set start date
		wCategCust.setDateActive(txtStartDate.getSQLDate());
		
		//set inactive date
		try {
			// If reading the end date throws a NullPointerException, the record gets
			// ABSUtil.getABSMaxDate() as its inactive date instead.
			wCategCust.setDateInactive(txtEndDate.getSQLDate());
		} catch (NullPointerException e) {
			wCategCust.setDateInactive(ABSUtil.getABSMaxDate());
		}	
		
		wCategCust.setInvoiceGroupingCode(txtGroupingCode.getText());
		wCategCust.setRemark(txtRemark.getText());
		
		// The EAN field accepts at most five digits, so parseLong sees only digits: for example
		// "00042" is stored as 42. An empty field stores 0, which setEANValue shows back as an
		// empty field.
		if (dfEANNumber.isFilled()) {
			wCategCust.setEANNumber(Long.parseLong(dfEANNumber.getText()));
		} else {
			wCategCust.setEANNumber(0);
		}
		//set Specification
		if (hasCustomerCostSpec) {			
			wCategCust.setCustomerCostSpecification((CustomerCostSpecification)cmbCustomerCostSpecification.getSelectedItem());
		}
		// set Budget
		if (hasTextileControlling || hasBudgetMgmtInvoicing || (hasBudgetControl && hasWebPortalBI)) {
			// Budget usage 0 stores no budget definition. Any other usage value stores the combo's
			// current selection, which may itself be null.
			wCategCust.setBudgetUsage(btnGroupBudgetUsage.getSelectedValue());
			if (btnGroupBudgetUsage.getSelectedValue() == 0) {
				wCategCust.setCustomerBudgetDef(null);
			} else {
				wCategCust.setCustomerBudgetDef((CustomerBudgetDefinition)cmbCustomerBudgetDef.getSelectedItem());
				
			}
		}
		
		//special charges
		if (!isSettlementActive) {
			// The special-charge rows are taken from the table's model only when the table exists,
			// that is, when settlement is inactive.
			wCategCust.setAllWCPCSpecialCharges(wcpcSpecialChargeTable.getTableModel().getDataArray());
		} 
		// Weighting use 1 ignores the checkboxes, radio groups and soil percentage; invoice method
		// 3 matches updateControlsForWeighingCategory, which forces the same value on the price
		// record.
		if (wCategCust.getWeighingCategory() != null && wCategCust.getWeighingCategory().getWeightingUse() == 1) {
			wCategCust.getWeighingCategory().setExtraInput(cbExtraInput.isSelected());
			wCategCust.setWeightSoiled(false);
			wCategCust.setWeightClean(true);
			wCategCust.setInvoiceMethod(3);
		} else {	
			wCategCust.setWeightSoiled(cbSoiled.isSelected());
			wCategCust.setWeightClean(cbClean.isSelected());
			wCategCust.setInvoiceMethod(getInvoiceMethodFromControls());
			wCategCust.setSoilPercentage(txtSoilPerc.getValue());
		}
		// Reference-weighing values are written only when their checkboxes exist; otherwise the
		// record keeps its stored values.
		if (hasReferenceWeighing) {
			wCategCust.setReferenceWeighingSoil(cbReferenceWeighingSoil.isSelected());
			wCategCust.setReferenceWeighing(cbReferenceWeighingClean.isSelected());
		}
	}
	
	/**
	 * Fills the controls from a record. The order matters: the checkboxes are set before
	 * actionCheckSoilOrClean and the default soil method are applied; for records outside mode 1,
	 * the stored invoice method then overrides that default. After that, category-dependent
	 * visibility and the price, EAN, cost-specification, budget and special-charge sections are
	 * filled.
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		// Silences the soil-transfer information dialog while the controls are filled; it is
		// cleared again at the end of the method.
		fromMapObjectToScreen = true;
		
		WeighingCategoryPerCustomer wCategCust = (WeighingCategoryPerCustomer)po;

		if (po == null) {
			return;
		}
		// Snapshots taken before the adjustments below, so validateObject compares against what
		// was stored and not against the reset values.
		invoiceMethod = wCategCust.getInvoiceMethod();
		dateInactive = wCategCust.getDateInactive();
		customer = (Customer) getParentObject();
		
		//set customer
		wCategCust.setCustomer(customer);
		
		if (customer == null)
			return;

		// In modes 2 and 4, a stored invoice method 4 without the soil-to-delivery-note module is
		// changed to 1 with a warning. Option 4 of the soil group is not laid out without that
		// module (see jbInit).
		if ((getMode() == 2 || getMode() == 4 ) && 
				!hasSoilToDeliveryNoteModule && wCategCust.getInvoiceMethod() == 4) {
			wCategCust.setInvoiceMethod(1);
			JOptionPane.showMessageDialog(this,
	                res1.getString("msgInvalidInvoiceMeth"), //"Soil-part is no longet transfer to clean part.
	                res1.getString("msgWarning"), //"Warning",
	                JOptionPane.WARNING_MESSAGE);
		}
		
		//residential customers get all weighing categories
		try {
			// Residential customers get the full category list through refresh(); all other
			// customers get refresh(false). An exception is reported and the combo keeps its
			// current items.
			if (ProxyAppServer.getInstance().getPWBMgr().isResidentialCustomer(customer.getID())) {
				cmbWeighingCategory.refresh();
			} else {
				cmbWeighingCategory.refresh(false);
			}
			
		} catch(Exception e) {
			ExceptionHandler.handle(e);
		}
		
		//set selected customer
		txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());

		//set selected combo
		cmbWeighingCategory.setSelectedItem(wCategCust.getWeighingCategory());

		//We need to refresh extra objects in combo, because when an inactive object is saved and it is selected in combo boxes they may not be loaded 
		// and the corresponding value will be blank
		if (wCategCust.getWeighingCategory() != null && !wCategCust.getWeighingCategory().isActive()) {
			cmbWeighingCategory.refreshExtraObjectAndSelect(wCategCust.getWeighingCategory());
		}
		
		// In mode 1, the record starts at today's date and ends at the ABS maximum date,
		// overriding any dates it carried.
		if (getMode() == 1) {
			wCategCust.setDateActive( new java.sql.Date(Calendar.getInstance().getTime().getTime()) );
			wCategCust.setDateInactive( ABSUtil.getABSMaxDate() );	
		}
		
		//set start date
		txtStartDate.setDate(wCategCust.getDateActive());
				
		//set inactive date
		txtEndDate.setDate(wCategCust.getDateInactive());
		
		txtGroupingCode.setText(wCategCust.getInvoiceGroupingCode());
		cbSoiled.setSelected(wCategCust.isWeightSoiled());
		cbClean.setSelected(wCategCust.isWeightClean());
		if ( hasReferenceWeighing ) {
			cbReferenceWeighingSoil.setSelected(wCategCust.isReferenceWeighingSoil());
			cbReferenceWeighingClean.setSelected(wCategCust.isReferenceWeighing());
		}
		txtRemark.setText(wCategCust.getRemark());
		// Applies the enable rules for the checkboxes just set, then preselects the default soil
		// charge option. For records outside mode 1, setInvoiceMethodToControls then replaces that
		// selection with the stored method.
		actionCheckSoilOrClean();
		setDefaultValueForSoilChargeMethod();
		
		if (getMode() != 1) {
			setInvoiceMethodToControls(wCategCust.getInvoiceMethod());
			int defaultValueForSoilChargeMethod = getDefaultValueForSoilChargeMethod();
			// When the setting is not default-used, actionCheckSoilOrClean has disabled the soil
			// group. If soiled is weighed and the stored method differs from the default, only the
			// default's button is enabled, so the user can move to it. Example: setting 1 gives
			// default 2; a stored method 1 then enables button 2. If the default is 4 and clean is
			// also weighed, the button stays disabled.
			if (!defaultSsWCPCCHARGESOILWTDEFAULT && wCategCust.getInvoiceMethod() != defaultValueForSoilChargeMethod && cbSoiled.isSelected()) {
				boolean canEnable = getAccessLevel() == 0 && getMode() != 3;
				if (defaultValueForSoilChargeMethod == 4 && cbClean.isSelected()) {
					canEnable = false;
				}
				rbSoilChargeMethod.getRBButton(defaultValueForSoilChargeMethod).setEnabled(canEnable);
			}
		} else {
			// A record in mode 1 takes the default soil option as its invoice method. Soil options
			// 1, 2 and 4 with clean option 1 map to invoice methods 1, 2 and 4 in
			// getInvoiceMethodFromControls.
			wCategCust.setInvoiceMethod(getDefaultValueForSoilChargeMethod());
		}
		// The soil percentage is editable only for invoice method 3 and access level 0.
		txtSoilPerc.setEnabled(wCategCust.getInvoiceMethod() == 3 && getAccessLevel() == 0);
		txtSoilPerc.setValue(wCategCust.getSoilPercentage());
		
        // The weighing category cannot be changed in modes 2 and 3.
        if (getMode() == 2 || getMode() == 3) {
			cmbWeighingCategory.setEnabled(false);
        } else {
			cmbWeighingCategory.setEnabled(true);
        }
		
        // Runs before the record is given to pricesContainer below, so any price update inside it
        // works on pricesContainer's current parent.
        updateControlsForWeighingCategory();
        
		// The grouping code row is shown only when the customer's split-invoices value is 1.
		boolean showGroupingCode = (customer.getSplitInvoices() == 1);
		txtGroupingCode.setVisible(showGroupingCode);
		lblGroupingCode.setVisible(showGroupingCode);
		
		//use this PO to set prices, specials
		try {
			// From here on, pricesContainer's parent is this record, so the category,
			// invoice-method and date listeners write into it.
			pricesContainer.setParentPO(wCategCust);
			pricesContainer.setAccessLevel(getAccessLevel());
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res1.getString("msgCannot_retrieve"));
		}
		
		setEANValue(wCategCust.getEANNumber());	
		// cost specification of the customer
		if (hasCustomerCostSpec && customer != null) {
			// Lists only this customer's cost specifications. In mode 1 a single candidate is
			// preselected, and the combo is mandatory whenever at least one item exists.
			cmbCustomerCostSpecification.refresh(customer.getID());
			cmbCustomerCostSpecification.setSelectedItem(wCategCust.getCustomerCostSpecification());
			int items = cmbCustomerCostSpecification.getItemCount();
			if(getMode() == 1 && items == 1) {
				cmbCustomerCostSpecification.setSelectedIndex(0);
			}
			cmbCustomerCostSpecification.setNotNull(items >= 1);
		}
		
		// budget definition of the current weighing category per customer
		if (hasTextileControlling || hasBudgetMgmtInvoicing || (hasBudgetControl && hasWebPortalBI)) {
			cmbCustomerBudgetDef.setBgColor(Color.WHITE);
			if (customer != null)  {
				// The budget definition list depends on the customer and on the dates now shown in
				// the date fields.
				cmbCustomerBudgetDef.refresh(customer.getID(),
						(txtStartDate != null ? txtStartDate.getSQLDate() : null),
						(txtEndDate != null ? txtEndDate.getSQLDate() : null), false);
			}
			cmbCustomerBudgetDef.setSelectedItem(wCategCust.getCustomerBudgetDef());
			// If the stored definition is not in the refreshed list for these dates,
			// refreshExtraObjectAndSelect adds it and selects it, so it does not show blank.
			if ( cmbCustomerBudgetDef.getSelectedItem() == null ) {
				cmbCustomerBudgetDef.refreshExtraObjectAndSelect(wCategCust.getCustomerBudgetDef());
			}
			int items = cmbCustomerBudgetDef.getItemCount();
			if(getMode() == 1 && items == 1) {
				cmbCustomerBudgetDef.setSelectedIndex(0);
			}	
			btnGroupBudgetUsage.setEnabled(getAccessLevel() == 0 && getMode() != 3);
			// With no stored definition, except in mode 1 when items exist, the combo is disabled
			// and optional, the stored usage is shown, and usage option 2 is enabled only if
			// definitions exist. Otherwise usage is set to 2 and the combo becomes mandatory and
			// editable at access level 0 outside mode 3.
			if (wCategCust.getCustomerBudgetDef() == null && !(getMode() == 1 && items >= 1)) {
				cmbCustomerBudgetDef.setNotNull(false);
				cmbCustomerBudgetDef.setEnabled(false);
				btnGroupBudgetUsage.setSelectedValue(wCategCust.getBudgetUsage());
				btnGroupBudgetUsage.getRBButton(2).setEnabled(items >= 1);
			} else {
				cmbCustomerBudgetDef.setNotNull(true);
				cmbCustomerBudgetDef.setEnabled(getAccessLevel() == 0 && getMode() != 3);
				btnGroupBudgetUsage.setSelectedValue(2);
				if(getMode() == 1) {
					btnGroupBudgetUsage.getRBButton(2).setEnabled(items >= 1);
				}
			}
		}
		
		// load special charges for particular weighing category and customer
		if (!isSettlementActive) {
			// The special-charge table is pointed at this record and reloaded only when it exists,
			// that is, when settlement is inactive.
			wcpcSpecialChargeTable.setParentObject(wCategCust);
			wcpcSpecialChargeTable.populate();
		}
		// The extra-input flag and registration unit are read-only here; the extra-input value
		// goes back to the category only through mapScreenToObject.
		cbExtraInput.setEnabled(false);
		txtRegistrationUnitCode.setEnabled(false);
		// In effect, this tests for a non-null category with a weighting use other than 0. Such a
		// category hides the soil and clean controls and shows its registration unit code and
		// extra-input flag. A null category, or weighting use 0, hides those two fields and shows
		// the soil and clean controls.
		if (wCategCust.getWeighingCategory() != null && (wCategCust.getWeighingCategory() == null || (wCategCust.getWeighingCategory().getWeightingUse() != 0))) {		
			setVisibleControlsForSoilAndClean(false);
			if (wCategCust.getWeighingCategory() != null && wCategCust.getWeighingCategory().getRegistrationUnit() != null) {				
				txtRegistrationUnitCode.setText(wCategCust.getWeighingCategory().getRegistrationUnit().getCode());
				cbExtraInput.setSelected(wCategCust.getWeighingCategory().isExtraInput());
			}
		} else {
			txtRegistrationUnitCode.setVisible(false);
			cbExtraInput.setVisible(false);
			setVisibleControlsForSoilAndClean(true);
		}
		fromMapObjectToScreen = false;
	}
	/**
	 * Shows or hides the soil and clean weighing block as a whole. The reference-weighing
	 * checkboxes are touched only when they exist.
	 */
	private void setVisibleControlsForSoilAndClean(boolean visible) {
		titleRegisterSoilWeights.setVisible(visible);
		titleRegisterCleanWeights.setVisible(visible);
		cbClean.setVisible(visible);
		cbSoiled.setVisible(visible);
		if (hasReferenceWeighing) {
			cbReferenceWeighingSoil.setVisible(visible);
			cbReferenceWeighingClean.setVisible(visible);
		}
		rbSoilChargeMethod.setVisible(visible);
		rbCleanChargeMethod.setVisible(visible);
		lblSoilCharge.setVisible(visible);
		lblCleanCharge.setVisible(visible);
	}
	
	
	
	/**
	 * Shows the ILN prefix as ILN / 1,000,000 in seven positions, for example 1234567890123 gives
	 * 1234567. With no ILN both fields are cleared. EAN values 0 and -999 show as an empty field;
	 * any other value is formatted to five positions.
	 */
	private void setEANValue(long eanNumber) {
		if (bu.getILNNumber() == 0 ) {
			txtILNNumber.setText("");
			dfEANNumber.setText("");
		} else {
			txtILNNumber.setText(ABSUtil.getFixLengthLong(bu.getILNNumber() / 1000000, 7, true));
		}
		if (eanNumber == 0 || eanNumber == -999) {
			dfEANNumber.setText("");
		} else {
			dfEANNumber.setText(ABSUtil.getFixLengthLong(eanNumber, 5, true));
		}
	}

	/**
	 * Rebuilds the number passed to the check-digit calculation as (ILN / 1,000,000) × 100,000 +
	 * EAN. Example: ILN 1234567890123 and EAN 42 give 1234567 × 100000 + 42 = 123456700042. The
	 * field is cleared while the EAN is empty or the business unit has no ILN.
	 */
	private void updateCheckDigit() {
		if (dfEANNumber.isFilled() && bu.getILNNumber() != 0 ) {
			long number = bu.getILNNumber() / 1000000L;
			number = number * 100000L;
			number += Long.parseLong(dfEANNumber.getText());
			dfCheckDigit.setText(""+EDIFactNumber.calculateCheckDigit(number));
		} else {
			dfCheckDigit.setText("");
		}
	}
	public JComponent getFocusedComponent(int mode) {
		// The weighing category combo gets the focus in every mode.
		return cmbWeighingCategory;
	}
	
	/**
	 * Runs on each category combo action and from mapObjectToScreen. Weighting use 0 shows the
	 * soil and clean block, and use 1 shows the registration unit and extra-input fields instead;
	 * any other use value leaves visibility as it was. A residential-laundry category forces
	 * soiled only and locks both checkboxes. Finally the selection is written to the price record
	 * and prices are looked up again.
	 */
	private void updateControlsForWeighingCategory() {
		WeighingCategory wc = (WeighingCategory)cmbWeighingCategory.getSelectedItem();
		
		if (null != wc && wc.getWeightingUse() == 0) {
			lblSpecialUseFor.setVisible(false);
			txtRegistrationUnitCode.setVisible(false);
			cbExtraInput.setVisible(false);
			cbExtraInput.setSelected(wc.isExtraInput());
			cbExtraInput.setEnabled(false);
			setVisibleControlsForSoilAndClean(true);

			txtSoilPerc.setVisible(true);
			lblSoilPerc.setVisible(true);
			// txtSoilPerc is set visible twice; once would be enough.
			txtSoilPerc.setVisible(true);			
		} else if (null != wc && wc.getWeightingUse() == 1) {
			lblSpecialUseFor.setVisible(true);
			txtRegistrationUnitCode.setVisible(true);
			cbExtraInput.setVisible(true);	
			setVisibleControlsForSoilAndClean(false);
			
			lblSoilPerc.setVisible(false);
			txtSoilPerc.setVisible(false);
			if (wc.getRegistrationUnit() != null) {
				txtRegistrationUnitCode.setText(wc.getRegistrationUnit().getCode());
			}
			cbExtraInput.setSelected(wc.isExtraInput());
		}
		
		if (null != wc && wc.isResidentialLaundry()) {
			cbSoiled.setSelected(true);
			cbClean.setSelected(false);
			if ( hasReferenceWeighing ) {
				cbReferenceWeighingClean.setSelected(false);
			}
			cbSoiled.setEnabled(false);
			cbClean.setEnabled(false);
			if ( hasReferenceWeighing ) {
				cbReferenceWeighingClean.setEnabled(false);
			}
		} else {
			// For categories that are not residential laundry, the checkboxes are editable at
			// access level 0 outside mode 3. The clean checkbox stays locked while soil option 4
			// is selected, matching actionSoilChargeMethodSelected.
			boolean canEnable = getAccessLevel() == 0 && getMode() != 3;
			cbSoiled.setEnabled(canEnable);
			cbClean.setEnabled(canEnable && rbSoilChargeMethod.getSelectedValue() != 4);
		}
		
		WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer)pricesContainer.getParentPO();
		// Before any record has been given to pricesContainer there is nothing to update, so only
		// the controls change.
		if (wcpc == null)
			return;
		wcpc.setWeighingCategory((WeighingCategory)cmbWeighingCategory.getSelectedItem());
		// Weighting use 1 always means invoice method 3, the same value mapScreenToObject stores.
		if (wcpc.getWeighingCategory() != null && wcpc.getWeighingCategory().getWeightingUse() == 1) {
			wcpc.setInvoiceMethod(3);
		}
		updatePrices(wcpc);
	}
	
	/**
	 * Pushes a new invoice method into the price record and looks up prices again. If the method
	 * is unchanged it does nothing, which skips server lookups when radio events repeat.
	 */
	private void updateControlsForInvoiceMethod(int invoiceMethod) { 
		WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer)pricesContainer.getParentPO();
		if (wcpc == null) {
			return;
		} else if (wcpc.getInvoiceMethod() == invoiceMethod) {
			return;
		}
		txtSoilPerc.setEnabled(invoiceMethod == 3 && getAccessLevel() == 0);
		wcpc.setInvoiceMethod(invoiceMethod);
		updatePrices(wcpc);
	}
	
	private void actionSoilChargeMethodSelected() {
		// Soil options 2 and 4 pair only with clean option 1 in getInvoiceMethodFromControls, so
		// the clean group is reset to 1. Otherwise, for example, soil 2 with clean 3 would map to
		// invoice method 1.
		if (rbSoilChargeMethod.getSelectedValue() == 2 || 
				rbSoilChargeMethod.getSelectedValue() == 4) {
			rbCleanChargeMethod.setSelectedValue(1);
		} 
		// Soil option 4 locks the clean checkbox; any other option unlocks it at access level 0
		// outside mode 3.
		if ( rbSoilChargeMethod.getSelectedValue() == 4) {
			cbClean.setEnabled(false);
		} else {
			cbClean.setEnabled(getAccessLevel() == 0 && getMode() != 3);
		}
		updateControlsForInvoiceMethod(getInvoiceMethodFromControls());
	}
	
		private void actionCleanChargeMethodSelected() {
			// Clean option 3 pairs only with soil option 1, so the soil group is reset to 1, with
			// a notice if it was on option 4.
			if ( rbCleanChargeMethod.getSelectedValue() == 3) {
				if ( rbSoilChargeMethod.getSelectedValue() == 4) {
					showMessageWhenChangingSoilTransferToClean();
				}
				rbSoilChargeMethod.setSelectedValue(1);
			}
			updateControlsForInvoiceMethod(getInvoiceMethodFromControls());
		}
		
		private void showMessageWhenChangingSoilTransferToClean() {
			// The notice appears only for user actions, not while mapObjectToScreen is filling the
			// controls.
			if ( ! fromMapObjectToScreen) {
				JOptionPane.showMessageDialog(this,  res1.getString("msgSoilTransferToCleanChanged") //"Soil-part is no longer transfered to clean part."
		                , res1.getString("msgInfo") //"Information"
		                , JOptionPane.INFORMATION_MESSAGE);
			}
		}
	private void updatePrices(WeighingCategoryPerCustomer wcpc) {
		try {
			// There are no prices to show when no category is selected, or when invoice method 1
			// (both groups on option 1) applies to a category with weighting use 0.
			// pricesContainer is then disabled and nothing is looked up.
			if ((wcpc.getInvoiceMethod() == 1 &&
					wcpc.getWeighingCategory()!=null && wcpc.getWeighingCategory().getWeightingUse() == 0)
					|| (wcpc.getWeighingCategory()==null) ) {
				pricesContainer.disableAllPrices();
				return;
			}
			//set immediate discounts/prices
			wcpc.setPrice(null);  //destroy price cache
			wcpc.setDiscount(null);  //destroy discount cache
			wcpc.setCurrentPrice(5,
					ProxyAppServer.getInstance().getContractMgr().findPrice(5, wcpc, ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))));
			wcpc.setCurrentDiscount(5,
					ProxyAppServer.getInstance().getContractMgr().findDiscount(5, wcpc, ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()))));
			//Instruct price container to redisplay itself with new prices
			pricesContainer.setParentPO(wcpc);
		} catch (Exception ex) {
			// A failed lookup is shown in a dialog, and pricesContainer keeps what it displayed
			// before.
			ExceptionHandler.handleWithDialog(ex, res1.getString("msgCannot_retrieve"));
		}			
	}
	
	/**
	 * Turns the setting into a soil option value: 0 gives 1, 1 gives 2, 2 gives 4 only with the
	 * soil-to-delivery-note module, and every other case gives 1. Example: setting 2 without the
	 * module falls through the break to 1.
	 */
	private int getDefaultValueForSoilChargeMethod() {
		switch ( ssWCPCCHARGESOILWTDEFAULT ) {
		case 0:
			return 1;
		case 1:
			return 2;
		case 2:
			if (hasSoilToDeliveryNoteModule) {
				return 4;
			}
			break;
		case 3:
			if (hasSoilToDeliveryNoteModule) {
				return 1;
			}
			break;
		}
		return 1;
	}
	
	private void actionCheckSoilOrClean() {		
		// Controls are editable only at access level 0 outside mode 3.
		boolean canEnable = getAccessLevel() == 0 && getMode() != 3;
		// The soil group is enabled only when soiled is weighed, the form is editable and the
		// setting is default-used. Disabling it resets the selection to option 1.
		setEnabledControlsForSoil(cbSoiled.isSelected() && canEnable && defaultSsWCPCCHARGESOILWTDEFAULT);
		setEnabledControlsForClean(cbClean.isSelected() && canEnable);
		
		// Setting value 3 locks soil option 2 whenever soiled is weighed.
		if (cbSoiled.isSelected() && ssWCPCCHARGESOILWTDEFAULT == 3) {
			rbSoilChargeMethod.getRBButton(2).setEnabled(false);
		}
		// soil transfer to clean is not possible when both soiled and clean are weighed
		if (cbSoiled.isSelected() && cbClean.isSelected()) {
			// With both soiled and clean weighed, option 4 is locked, and if it was selected it
			// falls back to 1 with a notice.
			rbSoilChargeMethod.getRBButton(4).setEnabled(false);
			if (rbSoilChargeMethod.getSelectedValue() == 4) {
				showMessageWhenChangingSoilTransferToClean();
				rbSoilChargeMethod.setSelectedValue(1);
			}
			if ( hasReferenceWeighing ) {
				// Each reference-weighing checkbox is editable only while the other one is
				// unchecked, so at most one can be ticked.
				cbReferenceWeighingSoil.setEnabled( !cbReferenceWeighingClean.isSelected() && canEnable);
				cbReferenceWeighingClean.setEnabled( !cbReferenceWeighingSoil.isSelected() && canEnable);
			}
		}
	}
	
	/**
	 * Preselects the default soil option only while soiled is weighed. A default of 4 becomes 1
	 * when clean is also weighed, because option 4 is not allowed with both.
	 */
	private void setDefaultValueForSoilChargeMethod() {
		if ( cbSoiled.isSelected() ) {
			int defaultValueForSoilChargeMethod = getDefaultValueForSoilChargeMethod(); 
			if ( defaultValueForSoilChargeMethod == 4 &&
					cbSoiled.isSelected() && cbClean.isSelected()) {
				rbSoilChargeMethod.setSelectedValue(1);
			} else {
				rbSoilChargeMethod.setSelectedValue(defaultValueForSoilChargeMethod);
			}
		}
	}
	
	/**
	 * Enables or disables the soil group. Disabling also resets it to option 1 (with a notice if
	 * it was 4) and clears the soil reference-weighing checkbox.
	 */
	private void setEnabledControlsForSoil(boolean enabled) {
		rbSoilChargeMethod.setEnabled(enabled);
		if (! enabled) {
			if ( rbSoilChargeMethod.getSelectedValue() == 4 ) {
				showMessageWhenChangingSoilTransferToClean();
			}
			rbSoilChargeMethod.setSelectedValue(1);
		}
		if ( hasReferenceWeighing ) {
			cbReferenceWeighingSoil.setEnabled(enabled);
			if (! enabled ) {
				cbReferenceWeighingSoil.setSelected(false);
			}
		}
	}
	/**
	 * Same as setEnabledControlsForSoil for the clean side: disabling resets the clean group to
	 * option 1 and clears the clean reference-weighing checkbox.
	 */
	private void setEnabledControlsForClean(boolean enabled) {
		rbCleanChargeMethod.setEnabled(enabled);
		if (! enabled) {
			rbCleanChargeMethod.setSelectedValue(1);
		}
		if ( hasReferenceWeighing ) {
			cbReferenceWeighingClean.setEnabled(enabled);
			if (! enabled ) {
				cbReferenceWeighingClean.setSelected(false);
			}
		}
	}

	/**
	 * Builds every control but does not lay them out. It reads hasReferenceWeighing and the budget
	 * flags, so readModulesAndSettings must run first or those controls are never created.
	 */
	protected void initialize() {
		res1 = ABSResourceBundle.getBundle("WeighingCategoryPerCustomer_Res");
		
		//weighing category
		titleGeneral = new JABSFaddingLabel();
		titleGeneral.setText(res1.getString("titleGeneral"));
		
		//labels
		lblCustomer = new JLabel();
		lblCustomer.setText(res1.getString("lblCustomer_Text"));  //"Customer:"
		
		lblWeighingCategory = new JLabel();
		lblWeighingCategory.setText(res1.getString("lblWeighingCategory_Text"));  //"Weighing Category:"
		
		lblStartDate = new JLabel();
		lblStartDate.setText(res1.getString("lblStartDate_Text"));  //"Start Date:"
		
		lblEndDate = new JLabel();
		lblEndDate.setText(res1.getString("lblEndDate_Text"));  //"End Date:"
		
		lblRemark = new JLabel();
		lblRemark.setText(res1.getString("lblRemark_Text"));  //"Remark:"
		
		//text fields and combos
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(txtCustomer);
				
		cmbWeighingCategory = WeighingCategoryComboBox.createComboBox();
		cmbWeighingCategory.setNotNull(true);
		cmbWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Each category change re-runs the visibility rules and the price lookup.
		cmbWeighingCategory.addActionListener(ev -> updateControlsForWeighingCategory());
		lblWeighingCategory.setLabelFor(cmbWeighingCategory);
		
		txtStartDate = new JABSDateField();
		txtStartDate.setNotNull(true);
		lblStartDate.setLabelFor(txtStartDate);
		
		txtEndDate = new JABSDateField();
		txtEndDate.setNotNull(true);
		txtEndDate.setEndDateField();
		lblEndDate.setLabelFor(txtEndDate);
		
		lblGroupingCode = new JLabel();
		lblGroupingCode.setText(res1.getString("lblGroupingCode_Text"));

		txtGroupingCode = new JABSStringTextField();
		txtGroupingCode.setNoOfChars(12);
		txtGroupingCode.setNotNull(false);
		txtGroupingCode.setUppercase(true);
		txtGroupingCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblGroupingCode.setLabelFor(txtGroupingCode);
		
		cbSoiled = new JABSCheckBox();
		cbSoiled.setText(res1.getString("cbSoiled_Text"));
		// Ticking soiled re-applies the enable rules and then the default soil option; ticking
		// clean only re-applies the enable rules.
		cbSoiled.addActionListener(ev -> {
				actionCheckSoilOrClean();
				setDefaultValueForSoilChargeMethod();
		});
		cbClean = new JABSCheckBox();
		cbClean.setText(res1.getString("cbClean_Text"));
		cbClean.addActionListener(ev -> actionCheckSoilOrClean());	

		if ( hasReferenceWeighing ) {
			cbReferenceWeighingSoil = new JABSCheckBox();
			cbReferenceWeighingSoil.setText(res1.getString("cbReferenceWeighing_Text"));
			// Each reference-weighing checkbox gets its own MyItemListener, which keeps the two
			// mutually exclusive.
			cbReferenceWeighingSoil.addItemListener(new MyItemListener());

			cbReferenceWeighingClean = new JABSCheckBox();
			cbReferenceWeighingClean.setText(res1.getString("cbReferenceWeighing_Text"));
			cbReferenceWeighingClean.addItemListener(new MyItemListener());
		}
		
		txtRemark = new JABSStringTextField();
		txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtRemark.setNoOfChars(60);
		lblRemark.setLabelFor(txtRemark);
		
		/** charging method */
		titleRegisterSoilWeights = new JABSFaddingLabel();
		titleRegisterSoilWeights.setText(res1.getString("titleRegisterSoilWeights"));
		
		lblSoilCharge = new JLabel(res1.getString("lblSoilCharge"));
		// The soil group's values 1, 2 and 4 and the clean group's values 1 and 3 are the codes
		// combined by getInvoiceMethodFromControls. Each selection change fires the matching
		// action method through a property change listener.
		rbSoilChargeMethod = new SoilChargeMethodRBBtnGroup().createABSRBBtnGroup();
		rbSoilChargeMethod.setName("rbSoilChargeMethod");
		rbSoilChargeMethod.addPropertyChangeListener(ev -> actionSoilChargeMethodSelected());
		rbSoilChargeMethod.getRBButton(1).setName("Soil_DONT_CHARGE");
		rbSoilChargeMethod.getRBButton(2).setName("Soil_BASED_SOILED");
		rbSoilChargeMethod.getRBButton(4).setName("Soil_SOIL_TRANSFER_TO_CLEAN");
		
		titleRegisterCleanWeights = new JABSFaddingLabel();
		titleRegisterCleanWeights.setText(res1.getString("titleRegisterCleanWeights"));
		lblCleanCharge = new JLabel(res1.getString("lblCleanCharge"));
		rbCleanChargeMethod = new CleanChargeMethodRBBtnGroup().createABSRBBtnGroup();
		rbCleanChargeMethod.setName("rbCleanChargeMethod");
		rbCleanChargeMethod.addPropertyChangeListener(ev -> actionCleanChargeMethodSelected());
		rbCleanChargeMethod.getRBButton(1).setName("Clean_DONT_CHARGE");
		rbCleanChargeMethod.getRBButton(3).setName("Clean_BASED_CLEAN");
		
		lblSoilPerc = new JLabel();
		lblSoilPerc.setText(res1.getString("lblSoilPerc_Text"));
		txtSoilPerc = new JABSRealTextField(5, 2);
		txtSoilPerc.setNotNull(true);
		txtSoilPerc.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblSoilPerc.setLabelFor(txtSoilPerc);

		titlePricing = new JABSFaddingLabel();
		titlePricing.setText(res1.getString("titlePricing"));
		
		//customer prices			
		pricesContainer = new PricesContainer();
		// Price type 5 is the only type added, and it is the type updatePrices looks up.
		pricesContainer.addPriceType(5);
		pricesContainer.setParentTitle(res1.getString("titlePricesContainer_Parent"));		
		
		titleVarious = new JABSFaddingLabel();
		titleVarious.setText(res1.getString("titleVarious"));
		
		lblEANNumber = new JLabel();
		lblEANNumber.setText(res1.getString("lblEAN"));
		txtILNNumber = new JABSRedisplayField();
		txtILNNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		
		dfEANNumber = new JABSStringTextField();
		dfEANNumber.setNoOfChars(5);
		dfEANNumber.setAllowOnlyDigits(true);
		dfEANNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// The check digit is recomputed on every insert, removal or change in the EAN field, but
		// only when the EDIFAKT module is present.
		if (hasEdiFakt()) {
			dfEANNumber.getDocument().addDocumentListener(
				new DocumentListener() {
					// implements javax.swing.event.DocumentListener
					public void changedUpdate(DocumentEvent e) {
						updateCheckDigit();
					}
					public void insertUpdate(DocumentEvent e) {
						updateCheckDigit();
					}
					public void removeUpdate(DocumentEvent e) {
						updateCheckDigit();
					}
				}
			);
		}
		lblEANNumber.setLabelFor(dfEANNumber);
		
		dfCheckDigit = new JABSRedisplayField();
		// The check-digit field is as wide as SHORT_FIELD minus SHORT_2_FIELD minus 2, and as tall
		// as SHORT_FIELD.
		int width = (int)(ABSGridBagPanel.SHORT_FIELD.getWidth() - ABSGridBagPanel.SHORT_2_FIELD.getWidth() - 2);
		int heigth = (int)ABSGridBagPanel.SHORT_FIELD.getHeight();
		dfCheckDigit.setPreferredSize(new Dimension(width, heigth));
		
		// One listener serves both date fields and tells them apart by event source.
		MyDateListener dateListener = new MyDateListener();
		txtStartDate.addDateChangeListener(dateListener);
		txtEndDate.addDateChangeListener(dateListener);

		lblCustomerCostSpecification = new JLabel();
		lblCustomerCostSpecification.setText(res1.getString("cmbCostSpecification"));
		cmbCustomerCostSpecification = CustomerCostSpecificationComboBox.createEmptyComboBox();
		cmbCustomerCostSpecification.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbCustomerCostSpecification.setOptimiseCombo(true);
		lblCustomerCostSpecification.setLabelFor(cmbCustomerCostSpecification);
		
		if (hasTextileControlling || hasBudgetMgmtInvoicing || (hasBudgetControl && hasWebPortalBI)) {
			// The first budget list uses the price record's dates if one exists. Otherwise it uses
			// today to the ABS maximum date in mode 1, or the date fields in other modes.
			Date activeD = null;
			Date inactiveD = null;
			if (pricesContainer.getParentPO() != null) {
				activeD = ((WeighingCategoryPerCustomer)pricesContainer.getParentPO()).getDateActive();
				inactiveD = ((WeighingCategoryPerCustomer)pricesContainer.getParentPO()).getDateInactive();
			} else {
				if (getMode() == 1) {
					activeD = new java.sql.Date(Calendar.getInstance().getTime().getTime());
					inactiveD = ABSUtil.getABSMaxDate();
				} else {
					activeD = txtStartDate.getSQLDate();
					inactiveD = txtEndDate.getSQLDate();
				}
			}
			btnGroupBudgetUsage = new BudgetUsageRBBtnGroup().createABSRBBtnGroup();
			btnGroupBudgetUsage.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only usage value 2 enables the budget combo and makes it mandatory. Any
					// other usage clears its selection, so mapScreenToObject stores a null
					// definition for it.
					boolean enabled = btnGroupBudgetUsage.getSelectedValue() == 2;
					cmbCustomerBudgetDef.setBgColor(Color.WHITE);
					cmbCustomerBudgetDef.setEnabled(enabled);
					cmbCustomerBudgetDef.setNotNull(enabled);
					if (!enabled) {
						cmbCustomerBudgetDef.setSelectedItem(null);
					}
				}
			});
	
			cmbCustomerBudgetDef = CustomerBudgetDefinitionComboBox.createComboBox(true, activeD, inactiveD);
			lblBudget = new JLabel();
			lblBudget.setText(res1.getString("lblCustomerBudget"));
			cmbCustomerBudgetDef.setHighlightUnavailableObject(true);
			cmbCustomerBudgetDef.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			JLabel cbdComboLabel = new JLabel(res1.getString("lblIn_Budget_Definition"));
			cbdComboLabel.setLabelFor(cmbCustomerBudgetDef);
			if (customer != null) { 
				cmbCustomerBudgetDef.refresh(customer.getID(),
						(txtStartDate != null ? txtStartDate.getSQLDate() : null),
						(txtEndDate != null ? txtEndDate.getSQLDate() : null), false);
			}
			cmbCustomerBudgetDef.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					CustomerBudgetDefinition cbd = (CustomerBudgetDefinition)cmbCustomerBudgetDef.getSelectedItem();
					// When a definition other than the stored one is picked, the combo background
					// is reset to white.
					if (cbd != null 
							&& ((WeighingCategoryPerCustomer)getObject()).getCustomerBudgetDef() != null 
							&& cbd.getID() != ((WeighingCategoryPerCustomer)getObject()).getCustomerBudgetDef().getID()) {
						cmbCustomerBudgetDef.setBgColor(Color.WHITE);
					}
				}
			});
		}
		
		lblSpecialUseFor = new JLabel();
		lblSpecialUseFor.setText(res1.getString("lblSpecialUseFor"));
		lblSpecialUseFor.setVisible(false);
		
		txtRegistrationUnitCode = new JABSRedisplayField();
		txtRegistrationUnitCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtRegistrationUnitCode.setVisible(false);
		
		cbExtraInput = new JABSCheckBox();
		cbExtraInput.setText(res1.getString("cbExtraInput"));
		cbExtraInput.setVisible(false);
	}
	
	protected class MyDateListener implements DateChangeListener {
		/**
		 * After a date change, reloads the budget definitions for the new range and keeps the
		 * previous selection if it is still present. It then copies the new date into the price
		 * record. An exception is shown in a dialog.
		 */
		public void dateChanged(DateChangeEvent ev) {
			try {
				Calendar cal = (Calendar)ev.getNewValue();
				// A cleared date yields a null calendar and nothing is updated.
				if (cal != null) {
					Date newDate =  new java.sql.Date(((Calendar)ev.getNewValue()).getTime().getTime());
					if (( hasTextileControlling || hasBudgetMgmtInvoicing || (hasBudgetControl && hasWebPortalBI)) && 
							customer != null && cmbCustomerBudgetDef != null) {
						CustomerBudgetDefinition cbd = (CustomerBudgetDefinition)cmbCustomerBudgetDef.getSelectedItem();
						cmbCustomerBudgetDef.refresh(customer.getID(),
								(txtStartDate != null ? txtStartDate.getSQLDate() : null),
								(txtEndDate != null ? txtEndDate.getSQLDate() : null), 
								false);
						if (cbd != null) {
							cmbCustomerBudgetDef.setSelectedItem(cbd);
						}
						// If no definitions fall in the new range, usage is forced to 0 and option
						// 2 is disabled. Otherwise usage is forced to 2, and option 2 and the
						// combo are editable at access level 0 outside mode 3.
						int items = cmbCustomerBudgetDef.getItemCount();
						if (items == 0) {
							cmbCustomerBudgetDef.setNotNull(false);
							cmbCustomerBudgetDef.setEnabled(false);
							btnGroupBudgetUsage.setSelectedValue(0);
							btnGroupBudgetUsage.getRBButton(2)
								.setEnabled(false);
						} else {
							cmbCustomerBudgetDef.setNotNull(true);
							cmbCustomerBudgetDef.setEnabled(getAccessLevel() == 0 && getMode() != 3);
							btnGroupBudgetUsage.setSelectedValue(2);
							btnGroupBudgetUsage.getRBButton(2)
									.setEnabled(getAccessLevel() == 0 && getMode() != 3);
						}
					}
					// The price record is updated only for the field that fired, so its dates
					// follow the fields.
					if (ev.getSource() == txtStartDate && (pricesContainer.getParentPO() != null)) {
						((WeighingCategoryPerCustomer)pricesContainer.getParentPO()).setDateActive(newDate);
					}
					if (ev.getSource() == txtEndDate && (pricesContainer.getParentPO() != null)) {
						((WeighingCategoryPerCustomer)pricesContainer.getParentPO()).setDateInactive(newDate);
					}
				}
			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, res1.getString("msgError"));
			}
		}
	}

	/**
	 * Reads module flags, builds the controls, then lays them out in a grid. The order matters:
	 * the layout adds the same flag-guarded controls that initialize created.
	 */
	protected void jbInit() {
		res1 = ABSResourceBundle.getBundle("WeighingCategoryPerCustomer_Res");
		
		readModulesAndSettings();
		
		initialize();	
		
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		
		// Running row index; each section increments it after placing its components.
		int idx = 1;
		//Title
		gridBagPanel.addFilledComponent(titleGeneral, idx, 1, 5, 1, GridBagConstraints.HORIZONTAL);
		idx++;
		//first row
		gridBagPanel.addComponent(lblCustomer, idx, 1);
		gridBagPanel.addComponent(txtCustomer, idx, 2, 2, 1);
		idx++;
		//second row
		gridBagPanel.addComponent(lblWeighingCategory, idx, 1);
		gridBagPanel.addComponent(cmbWeighingCategory, idx, 2, 2, 1);
		idx++;
		//third row
		gridBagPanel.addComponent(lblStartDate, idx, 1);
		gridBagPanel.addComponent(txtStartDate, idx, 2, 1, 1);
		idx++;
		//fourth row
		gridBagPanel.addComponent(lblEndDate, idx, 1);
		gridBagPanel.addComponent(txtEndDate, idx, 2, 1, 1);
		idx++;		
		//5th row
		gridBagPanel.addComponent(lblGroupingCode, idx, 1);
		gridBagPanel.addComponent(txtGroupingCode, idx, 2);
		idx++;	
		gridBagPanel.addComponent(lblSpecialUseFor, idx, 1);
		gridBagPanel.addComponent(txtRegistrationUnitCode, idx, 2);
		gridBagPanel.addComponent(cbExtraInput, idx, 3, 3, 1);
		idx++; 
		//7th row
		gridBagPanel.addComponent(lblRemark, idx, 1);
		gridBagPanel.addComponent(txtRemark, idx, 2, 3, 1);
		idx++; 
		gridBagPanel.addFilledComponent(titleRegisterSoilWeights, idx, 1, 5, 1, GridBagConstraints.HORIZONTAL);
		idx++;
		gridBagPanel.addComponent(cbSoiled, idx, 2);
		if ( hasReferenceWeighing ) {
			gridBagPanel.addComponent(cbReferenceWeighingSoil, idx, 3, 2, 1);
		}
		idx++;
		gridBagPanel.addComponent(lblSoilCharge, idx, 1);
		gridBagPanel.addComponent(rbSoilChargeMethod.getRBButton(1), idx, 2, 1, 1);
		gridBagPanel.addComponent(rbSoilChargeMethod.getRBButton(2), idx, 3, 1, 1);
		// Soil option 4 is placed only with the soil-to-delivery-note module; otherwise it exists
		// in the group but is not on screen.
		if (hasSoilToDeliveryNoteModule) {
			gridBagPanel.addComponent(rbSoilChargeMethod.getRBButton(4), idx, 4, 2, 1);
		}
		idx++;
		gridBagPanel.addFilledComponent(titleRegisterCleanWeights, idx, 1, 5, 1, GridBagConstraints.HORIZONTAL);
		idx++;
		gridBagPanel.addComponent(cbClean, idx, 2);
		if ( hasReferenceWeighing ) {
			gridBagPanel.addComponent(cbReferenceWeighingClean, idx, 3, 2, 1);
		}
		idx++;
		gridBagPanel.addComponent(lblCleanCharge, idx, 1);
		gridBagPanel.addComponent(rbCleanChargeMethod.getRBButton(1), idx, 2, 1, 1);
		gridBagPanel.addComponent(rbCleanChargeMethod.getRBButton(3), idx, 3, 1, 1);
		gridBagPanel.addComponent(lblSoilPerc, idx, 4);
		gridBagPanel.addComponent(txtSoilPerc, idx, 5);
		idx++;
		gridBagPanel.addFilledComponent(titlePricing, idx, 1, 5, 1, GridBagConstraints.HORIZONTAL);
		idx++;
		// The price block starts at row idx; idx then moves down four rows before the next title
		// is placed.
		pricesContainer.layoutContainer(gridBagPanel, 1, 1, idx, 1, false);
		idx++;
		idx++;
		idx++;

		idx++;
		
		//final Title
		gridBagPanel.addFilledComponent(titleVarious, idx, 1, 5, 1, GridBagConstraints.HORIZONTAL);
		idx++;
		
		// Checked once here and reused for the "various" title decision below.
		boolean hasEdiFakt = hasEdiFakt();
		if (hasEdiFakt) {
			gridBagPanel.addComponent(lblEANNumber, idx, 1);
			gridBagPanel.addComponent(txtILNNumber, idx, 2);
			gridBagPanel.addComponent(dfEANNumber, idx, 3);
			gridBagPanel.addAnchoredComponent(dfCheckDigit, idx, 4, 1, 1, GridBagConstraints.WEST);
			idx++;
		}

		if (hasCustomerCostSpec) {
			gridBagPanel.addComponent(lblCustomerCostSpecification, idx, 1);
			gridBagPanel.addFilledComponent(cmbCustomerCostSpecification, idx, 2, 3, 1, GridBagConstraints.HORIZONTAL);
			idx++;
		}

		if (hasTextileControlling || hasBudgetMgmtInvoicing || (hasBudgetControl && hasWebPortalBI)) {
			gridBagPanel.addComponent(lblBudget, idx, 1);
			gridBagPanel.addFilledComponent(btnGroupBudgetUsage.getRBButton(2), 
											idx, 2, 1, 1, GridBagConstraints.HORIZONTAL);
			
			gridBagPanel.addFilledComponent(cmbCustomerBudgetDef, idx, 3, 2, 1, GridBagConstraints.HORIZONTAL);
			idx++;
			gridBagPanel.addFilledComponent(btnGroupBudgetUsage.getRBButton(0), 
											idx, 2, 3, 1, GridBagConstraints.HORIZONTAL);
			idx++;
			gridBagPanel.addFilledComponent(btnGroupBudgetUsage.getRBButton(1), 
											idx, 2, 3, 1, GridBagConstraints.HORIZONTAL);
			idx++;
		}
		
		// The "various" title is hidden when none of its sections are present, so no empty heading
		// shows.
		boolean existVariousComponents = hasEdiFakt || hasCustomerCostSpec || hasTextileControlling || hasBudgetMgmtInvoicing || (hasBudgetControl && hasWebPortalBI);
		if (!existVariousComponents) {
			titleVarious.setVisible(false);
		}
		
		JPanel firstTab = new JPanel(new BorderLayout());
		firstTab.add(gridBagPanel, BorderLayout.NORTH);
		
		JTabbedPane tabPane = new JTabbedPane(); 
		tabPane.add(res1.getString("tabGeneral"),firstTab);
		
		// The special-charges tab is added only when settlement is inactive, matching the guards
		// in the map methods.
		if (!isSettlementActive) {
			wcpcSpecialChargeTable = new WCPCSpecialChargeTable(this);
			wcpcSpecialChargeTable.setPreferredSize(new Dimension(480, 600));
			tabPane.add(res1.getString("tabSpecialCharges"),wcpcSpecialChargeTable);
		}	
		
		setLayout(new BorderLayout());
		add(tabPane, BorderLayout.CENTER);
		// Adds 60 to the preferred height computed from the laid-out content.
		setPreferredSize(new Dimension((int)getPreferredSize().getWidth(), (int)getPreferredSize().getHeight() + 60));
	}

	private void readModulesAndSettings() {
		// Each module is checked in its own try block, so one failure leaves only that flag at its
		// default false. A failure for the soil-to-delivery-note module goes through
		// ExceptionHandler.handle; the others are only logged.
		String plantCode = ABSSettings.getCurrentBusinessUnit().getPlant().getCode();
		
		isSettlementActive = ProxyAppServer.getInstance().isSettlementActive();
		
		//check for module
		try	{
			hasSoilToDeliveryNoteModule = ProxyAppServer.getInstance().hasModule(plantCode, "SOILTODELIVERYNOTE");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		
		//check for module
		try	{
			hasCustomerCostSpec = ProxyAppServer.getInstance().hasModule(plantCode, "CUSTOMERCOSTSPEC");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex , "");
		}
		
		try {
			hasInvoicePerActivity = ProxyAppServer.getInstance().hasModule(plantCode, "INVOICEPERACTIVITY");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module INVOICEPERACTIVITY");
		}
		
		
		try {
			hasWebPortalBI = ProxyAppServer.getInstance().hasModule(plantCode, "WEBPORTALBI");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module WEBPORTALBI");
		}
		
		try {
			hasBudgetControl = ProxyAppServer.getInstance().hasModule(plantCode, "BUDGETCONTROL");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module BUDGETCONTROL");
		}
		try {
			hasReferenceWeighing = ProxyAppServer.getInstance().hasModule(plantCode, "REFERENCEWEIGHING");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module REFERENCEWEIGHING");
		}
		try {
			hasTextileControlling = ProxyAppServer.getInstance().hasModule(plantCode, "TEXTILECONTROLLING");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module TEXTILECONTROLLING");
		}
		try {
			hasBudgetMgmtInvoicing = ProxyAppServer.getInstance().hasModule(plantCode, "BUDGETMGMTINVOICING");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module BUDGETMGMTINVOICING");
		}
		
	}

	private WeighingCategory getWeighingCategory(String code) {
		
		int n = cmbWeighingCategory.getItemCount();
		for (int i = 0; i < n; i++) {
			WeighingCategory wc = (WeighingCategory)cmbWeighingCategory.getItemAt(i);
			if (wc.getCode().equals(code)) {
				return wc;
			}
		}
		return null;
	}
	
	/**
	 * Checks run in order and stop at the first refusal: base validation, residential-laundry
	 * uniqueness, EAN uniqueness (with confirmation), start not after end, no overlapping
	 * validity, invoice-method and end-date changes against tickets and delivery notes not yet
	 * invoiced, and, outside mode 2, a customer activity for the category's activity. The activity
	 * is created here if it is missing.
	 */
	protected boolean validateObject() {
		if (! super.validateObject()) return false;
		
		if (null != cmbWeighingCategory.getSelectedItem()) {
			WeighingCategory wc = (WeighingCategory)cmbWeighingCategory.getSelectedItem();
			
			
			if (wc.isResidentialLaundry()) {
				//check if there is any other that is uniqially residential laundry
				WeighingCategory _wc = null;
				// Scans the customer's rows in the parent dialog's table and takes the first whose
				// category (code in column 1, looked up in the combo) is residential laundry.
				WeighingCategoryPerCustomerTable table = (WeighingCategoryPerCustomerTable)((JDataEntryDialog)this.getParentDataEntryForm()).getTablePanel();
				ArrayList data = ((WeighingCategoryPerCustomerTableModel)table.getTableModel()).getDataArray();
				for (int i=0; i<data.size(); i++) {
					ArrayList row = (ArrayList)data.get(i);
					String wcCode = row.get(1).toString();
					WeighingCategory __wc = getWeighingCategory(wcCode);
					if (__wc != null && __wc.isResidentialLaundry()) {
						_wc = __wc;
						break;
					}
				}
				
				// A second, different residential-laundry category is refused. If the one found is
				// the selected category itself, the IDs match and validation continues.
				if (null != _wc && _wc.getID() != wc.getID()) {
					JOptionPane.showMessageDialog(this, _wc.getCode() + " " + res1.getString("msgUnique_residential_wc"));
					return false;
				} 
			}
		}
		
		// EAN number should be unique
		try {
			// A duplicate EAN only asks for confirmation; answering anything other than Yes
			// (option 0) stops validation. An exception here is reported and validation continues.
			if (dfEANNumber.isFilled() && 
					!ProxyAppServer.getInstance().getContractMgr().isEANWNumberUnique(
							customer.getID(), 
							(long) ((WeighingCategoryPerCustomer) currentObject).getID(), 
							Long.parseLong(dfEANNumber.getText()))) {
				int option = JOptionPane.showConfirmDialog(this,  res1.getString("msgEanExist")
						,  res1.getString("msgWarning"), JOptionPane.YES_NO_OPTION
						, JOptionPane.QUESTION_MESSAGE);
				//option = 0 - 'Yes'; option = 1 - 'No' 
				if (option != 0)
					return false;
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		
		// invalid end date, checked after the other validations
		if (txtStartDate.getSQLDate().compareTo(txtEndDate.getSQLDate()) > 0) { 
			JOptionPane.showMessageDialog(this, res1.getString("msgDate_inactive_should")
					, res1.getString("msgError") , JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		WeighingCategoryPerCustomer wCategCust = (WeighingCategoryPerCustomer)getCurrentObject();
		

		try {
			// Asks the server whether another record for the same category and customer overlaps
			// this validity, passing this record's ID. An overlap refuses validation and puts
			// focus on the start date.
			ArrayList fields = new ArrayList(1);
			ArrayList values = new ArrayList(1);
			fields.add("WEIGHINGCATEGORY_ID");
			fields.add("CUSTOMER_ID");
			values.add(wCategCust.getWeighingCategory().getID());
			values.add(wCategCust.getCustomer().getID());
			if (! ProxyAppServer.getInstance().getContractMgr().checkLifeSpanWeighingCategoryPerCustomer(
					wCategCust.getID(), 
					ABSUtil.fromDateToLong(wCategCust.getDateActive()), 
					ABSUtil.fromDateToLong(wCategCust.getDateInactive()),
					fields, values)
			) {
				txtStartDate.requestFocus();
				JOptionPane.showMessageDialog(this, res1.getString("msgThere_is_another")
					, res1.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}		
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		try {
			// The new inactive date is sent only if the end date was changed; otherwise -1 is
			// sent.
			boolean bExistsWT = ProxyAppServer.getInstance().getDeliveryMgr().existsNotInvoicedWeighingTicket(customer.getID(), wCategCust.getWeighingCategory().getID(),
					ABSUtil.compareSQLDates(dateInactive, wCategCust.getDateInactive()) != 0 ? ABSUtil.fromDateToLong(wCategCust.getDateInactive()) : -1, wCategCust.getInvoiceMethod());
			boolean bExistsDN = ProxyAppServer.getInstance().getDeliveryMgr().existsNotInvoicedDeliveryNote(customer.getID(), wCategCust.getWeighingCategory().getID(),
					ABSUtil.compareSQLDates(dateInactive, wCategCust.getDateInactive()) != 0 ? ABSUtil.fromDateToLong(wCategCust.getDateInactive()) : -1, wCategCust.getInvoiceMethod());
			if (bExistsWT || bExistsDN){ 
		      	// While uninvoiced tickets or delivery notes exist, moving into or out of invoice
		      	// method 4 is refused outright. A changed end date, or any other change of method,
		      	// needs confirmation.
		      	if ((invoiceMethod == 4 && wCategCust.getInvoiceMethod() != 4) ||
		      			(invoiceMethod != 4 && wCategCust.getInvoiceMethod() == 4)) {
		      		String msg = res1.getString("msgNotInvoiceCTDN1") + "\n" + res1.getString("msgNotInvoiceCTDN2") + "\n\n" + res1.getString("msgNotInvoiceCTDN6");
		      		JOptionPane.showMessageDialog(this, msg , res1.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		      		return false;
		      	}
		      	else if (ABSUtil.compareSQLDates(dateInactive, wCategCust.getDateInactive()) != 0) {
		      		String msg = res1.getString("msgNotInvoiceCTDN1") + "\n" + res1.getString("msgNotInvoiceCTDN2") + "\n\n" + res1.getString("msgNotInvoiceCTDN3") + " " + res1.getString("msgNotInvoiceCTDN5"); 
		      		int option = JOptionPane.showConfirmDialog(this,  msg, res1.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		      		if (option != 0) {
		      			return false;
		      		}
		      	} else if (invoiceMethod != wCategCust.getInvoiceMethod()) {
		      		String msg = res1.getString("msgNotInvoiceCTDN1") + "\n" + res1.getString("msgNotInvoiceCTDN2") + "\n\n" + res1.getString("msgNotInvoiceCTDN3") + " " + res1.getString("msgNotInvoiceCTDN7");
		      		int option = JOptionPane.showConfirmDialog(this, msg, res1.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		      		if (option != 0){
		      			return false;
		      		}
		      	}
		    } 
		} catch (Exception exx) {
			ExceptionHandler.handle(exx);
		}
		
		// Mode 2 skips the customer-activity check entirely.
		if (getMode() == 2) return true;
				
		//get activity ID from WC/PC
		long activity_id = wCategCust.getWeighingCategory().getActivity().getID();
				
		//get customer id
		long customer_id = wCategCust.getCustomer().getID();
		
		customer.getDefaultBU().getID();
		
		try {		
					
			//search for customer activity with specified ID
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("customer_id", 1, customer_id, 9);
			sc.addCondition("activity_id", 1, activity_id, 9);
			ArrayList act = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerActivitiess(sc);

			// With no customer activity for this activity, one is built from the customer's
			// default and default invoice business units and added. That happens only if the
			// default business unit performs the activity.
			if (act == null || act.size() == 0) {
				//get business units for the customer and check activity between them
				//and, if that activity is found, make a CustomerActivity
						
				//find Customer's invoice and process business units
				BusinessUnit defaultBU = null;
				BusinessUnit invoiceBU = null;
				try {
					defaultBU = (BusinessUnit)ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitInfoAndActivities(customer.getDefaultBU().getID());
					invoiceBU = (BusinessUnit)ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitInfoAndActivities(customer.getDefaultInvoiceBU().getID());
				 } catch (Exception e) {
					 ExceptionHandler.handle(e);
					 return false;
				 }
				//check to see if the Pr.BU performs activity
				ArrayList activities = defaultBU.getAllActivities();
				
		 		int nr = activities.size();
				boolean found = false;
				// Stops at the first business-unit activity whose ID equals the activity ID.
				for(int i = 0; i < nr && !found; i++) {
					if(((BusinessUnitActivities)activities.get(i)).getID() == activity_id)
						found = true;	
				}
		 		 		
		 		if(!found) {
		 			JOptionPane.showMessageDialog(this, res1.getString("msgWeighCat") + res1.getString("msgCheckBU")
		 			+ defaultBU.getDescription(),
		 			res1.getString("msgError"),
		 			JOptionPane.ERROR_MESSAGE);
		 			return false;
		 		}
		 		//set custactivity
		 		CustomerActivities custAct = new CustomerActivities();
		 		// The ID is set to the customer's ID because the two check methods query
		 		// customer_id with custAct.getID().
		 		custAct.setID(customer.getID());
		 		custAct.setCustomer(customer);
		 		custAct.setActivity(new Activity(activity_id));
		 		custAct.setInvoiceBusinessUnit(invoiceBU);
		 		custAct.setProcessBusinessUnit(defaultBU);
				 		try {
			 					Date dateActivitiesCombined = null;
				 				// Starts from the server's cut-off date. With invoicing per
				 				// activity, a default frequency (ID not -1) and no activities yet
				 				// for this customer at the invoice business unit, it is replaced
				 				// by the frequency's default. A financial year start other than 1
				 				// counts as clustered.
				 				dateActivitiesCombined  = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getCustomerMgr().getCutOffDate(
					 					customer.getID(),
					 					invoiceBU.getID(),
					 					null,
					 					custAct.getInvoiceFrequency(),
					 					hasInvoicePerActivity,
					 					true));
				 				// default cut-off date for invoicing per activity
					 			InvoiceFrequency frequency = ProxyAppServer.getInstance().getCustomerMgr().getCustomerDefaultFrequency(customer.getID());
								SelectionCriteria sc1 = new SelectionCriteria();
								sc1.addCondition("customer_id", 1, customer.getID(), 9);
								sc1.addCondition("invoicebusinessunit", 1, invoiceBU.getID(), 9);
								ArrayList data = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerActivitiess(sc1);
							    if (hasInvoicePerActivity && frequency.getID()!= -1 && data.size() < 1) {
							    	int clusterFinacialYearStart = ProxyAppServer.getInstance().getCustomerMgr().getClusterFinancialYearStart(customer.getID(),frequency.getID());
							    	boolean clusterFinancial= (clusterFinacialYearStart != 1 ? true : false); 
							        dateActivitiesCombined = InvoiceFrequency.getDefaultCutOffDateForInvoicePerActivity(dateActivitiesCombined,
					 					frequency.getInvoiceFrequencyNumber(),
					 					clusterFinancial,
					 					clusterFinacialYearStart
							        );
					 			}
					 			// With still no cut-off date, the day before the customer's active
					 			// date is used.
					 			if (dateActivitiesCombined == null) {
					 				//no cut-off date yet: use the day before the dateActive of the customer
					 				dateActivitiesCombined = ABSUtil.getDatePlusDays(customer.getDateActive(), -1);
					 			}
								custAct.setCutOffDate(dateActivitiesCombined);					 					    		
				 		} catch (Exception e) {
				 			ExceptionHandler.handle(e);
				 			return false;
				 		}
		 		// Both checks must pass before the new activity is saved. Each check shows its own
		 		// error message.
		 		if(!checkValidCustomerActivityForProcessing(custAct)) return false;
				if(!checkValidCustomerActivityForInvoicing(custAct))  return false;
						 		
		 		try {
					// Returns true as soon as the activity is added; failure to add refuses
					// validation.
					ProxyAppServer.getInstance().getCustomerMgr().addCustomerActivities(custAct);
					return true;
		 		} catch (Exception e) {
		 			ExceptionHandler.handle(e);
		 			return false;
		 		}
			}	
			
		} catch (Exception exx) {
			// An exception in the outer activity lookup is reported, and validation still returns
			// true.
			ExceptionHandler.handle(exx);
		}
		return true;
	}

	/**
	 * Radio model for the soil group with values 1, 2 and 4, in that order.
	 */
	private class SoilChargeMethodRBBtnGroup extends ABSRBBtnGroupModel {
		SoilChargeMethodRBBtnGroup() {
			super();
			if (res1 == null) {// resource bundle not loaded yet
				res1 = ABSResourceBundle.getBundle("WeighingCategoryPerCustomer_Res");
			}
			optionValues = new int[3];
			optionText = new String[3];
			
			optionValues[0] = 1;
			optionText[0] = res1.getString("rbNo");
			
			optionValues[1] = 2;
			optionText[1] = res1.getString("rbYes");
			
			optionValues[2] = 4;
			optionText[2] = res1.getString("rbSoilBasedOnClean"); //"Transfer to clean part"
		}
	}

	/**
	 * Radio model for the clean group with values 1 and 3.
	 */
	private class CleanChargeMethodRBBtnGroup extends ABSRBBtnGroupModel {
		CleanChargeMethodRBBtnGroup() {
			super();
			if (res1 == null) {// resource bundle not loaded yet
				res1 = ABSResourceBundle.getBundle("WeighingCategoryPerCustomer_Res");
			}
			optionValues = new int[2];
			optionText = new String[2];
			
			optionValues[0] = 1;
			optionText[0] = res1.getString("rbNo");
			optionValues[1] = 3;
			optionText[1] = res1.getString("rbYes");
		}
	}
	
	/**
	 * Activities do not cross regions:
	 * check if the activity is already processed at another business unit of the same plant.
	 */
	public boolean checkValidCustomerActivityForProcessing(CustomerActivities custAct) {
		// Looks up this customer's activities for the same activity, using condition 2 on the
		// process business unit. A match at a different process business unit of the same plant is
		// refused.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customer_id", 1, custAct.getID(), 9);
		sc.addCondition("activity_id", 1, custAct.getActivity().getID(), 9);
		sc.addCondition("processbusinessunit", 2, custAct.getProcessBusinessUnit().getID(), 9);
		try {
			ArrayList data = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerActivitiess(sc);
			// For each match, the matched and the new process business units are loaded to compare
			// their plant IDs; a server error refuses the check.
			if (data.size() > 0) {
				int nr = data.size();
				BusinessUnit bu1 = (BusinessUnit)ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitInfo(custAct.getProcessBusinessUnit().getID());
				for (int i=0; i<nr; i++) {
					CustomerActivities ca = (CustomerActivities)data.get(i);
					BusinessUnit bu2 = (BusinessUnit)ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitInfo(ca.getProcessBusinessUnit().getID());
					if ( ca.getProcessBusinessUnit().getID() != custAct.getProcessBusinessUnit().getID() 
							&& bu2.getPlant().getID() == bu1.getPlant().getID() ) {
						JOptionPane.showMessageDialog(this, res1.getString("msgActivityPr") + "\n" + res1.getString("msgActivityPr2"),
					 			res1.getString("msgError") //"Error"
								, JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	}
	
	public boolean checkValidCustomerActivityForInvoicing(CustomerActivities custAct) {
		// Any existing activity matching the customer, activity and condition 2 on the invoice
		// business unit refuses the check. The message names the first match's invoice business
		// unit.
		SelectionCriteria sc1 = new SelectionCriteria();
		sc1.addCondition("customer_id", 1, custAct.getID(), 9);
		sc1.addCondition("activity_id", 1, custAct.getActivity().getID(), 9);
		sc1.addCondition("invoicebusinessunit", 2, custAct.getInvoiceBusinessUnit().getID(), 9);
		try {
			ArrayList data = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerActivitiess(sc1);
			if (data.size() > 0) {
				CustomerActivities ca = (CustomerActivities)data.get(0);
				String invoicedBU = ca.getInvoiceBusinessUnit().getDescription();
				JOptionPane.showMessageDialog(this, res1.getString("msgActivityPr3") + "\n" + res1.getString("msgActivityPr4")+ invoicedBU + " !",
					 		res1.getString("msgError") //"Error"
							, JOptionPane.ERROR_MESSAGE);
				return false;
			} 
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	}
	
	public void actionDestroy() {
		//remove listeners
		cmbWeighingCategory.removeActionListener(cmbWeighingCategory.getActionListeners()[0]);
		cbSoiled.removeActionListener(cbSoiled.getActionListeners()[0]);
		super.actionDestroy();
	}
	// maps the selected soil and clean charge methods to an invoice method
	private int getInvoiceMethodFromControls() {
		if (1 == rbSoilChargeMethod.getSelectedValue() &&
				1 == rbCleanChargeMethod.getSelectedValue() ) {
			return 1;
		} else if (1 == rbSoilChargeMethod.getSelectedValue() && 
				3 == rbCleanChargeMethod.getSelectedValue() ) {
			return 3;
		} else if (2 == rbSoilChargeMethod.getSelectedValue() &&
				1 == rbCleanChargeMethod.getSelectedValue() ) {
			return 2; 
		} else if (4 == rbSoilChargeMethod.getSelectedValue() &&
				1 == rbCleanChargeMethod.getSelectedValue() ) {
			return 4;
		}
		return 1; 
	}
	
	/**
	 * The inverse of getInvoiceMethodFromControls. A value outside 1 to 4 leaves both groups as
	 * they are.
	 */
	private void setInvoiceMethodToControls(int invoiceMethod) {
		switch(invoiceMethod) {  
		case 1:
			rbSoilChargeMethod.setSelectedValue(1);
			rbCleanChargeMethod.setSelectedValue(1);
			break;
		case 2:
			rbSoilChargeMethod.setSelectedValue(2);
			rbCleanChargeMethod.setSelectedValue(1);
			break;
		case 3:
			rbSoilChargeMethod.setSelectedValue(1);
			rbCleanChargeMethod.setSelectedValue(3);
			break;
		case 4:
			rbSoilChargeMethod.setSelectedValue(4);  
			rbCleanChargeMethod.setSelectedValue(1);
			break;
		}
		
	}
	
	/**
	 * Budget usage options 0, 1 and 2. Only 2 ties the record to a budget definition; the combo is
	 * enabled only for that value.
	 */
	private class BudgetUsageRBBtnGroup extends ABSRBBtnGroupModel {
		BudgetUsageRBBtnGroup() {
			super();
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 0;
			optionText[0] = res1.getString("lblNotIn_Budget_Definition");
			optionValues[1] = 1;
			optionText[1] = res1.getString("lblSelf_Paid");
			optionValues[2] = 2;
			optionText[2] = res1.getString("lblIn_Budget_Definition");
		}
	}
	
	private class MyItemListener implements ItemListener  {   
		/**
		 * Ticking one reference-weighing checkbox unticks and locks the other. Unticking it
		 * re-enables the other only if its weighing checkbox is ticked and the form is editable
		 * (access level 0, not mode 3).
		 */
		public void itemStateChanged(ItemEvent ie) {
			if ( ie.getSource() == cbReferenceWeighingSoil ) {
				if ( cbReferenceWeighingSoil.isSelected() ) {
					cbReferenceWeighingClean.setSelected(false);
					cbReferenceWeighingClean.setEnabled(false);
				} else {
					cbReferenceWeighingClean.setEnabled( cbClean.isSelected() && 
							getAccessLevel() == 0 &&
							getMode() != 3 );
				}
			}
			if ( ie.getSource() == cbReferenceWeighingClean ) {
				if ( cbReferenceWeighingClean.isSelected() ) {
					cbReferenceWeighingSoil.setSelected(false);
					cbReferenceWeighingSoil.setEnabled(false);
				} else {
					cbReferenceWeighingSoil.setEnabled( cbSoiled.isSelected() && 
							getAccessLevel() == 0 &&
							getMode() != 3 );
				}
			}
		}
	}
}
