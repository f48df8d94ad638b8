/*
 * Edits the budget-protection settings of one contract product, shown under a read-only header of
 * the parent product's fields with a compliancy label. mapObjectToScreen takes the parent
 * ContractProduct, builds a compliancy delegate and its single-entry compliancy list, loads the
 * contract-level protection and the allow-return-to-stock value from the server, and feeds them
 * into the BudgetProtectionContractControls. It passes them together with a ProductListPerCustomer
 * built from the product. mapScreenToObject copies checkbox and percentage states back, and
 * validateObject checks the buyout percentage and the protection prices.
 * synchronizeWithOtherComponents keeps the return-to-stock value in step with the product ordering
 * component.
 */
package obvatia.forms.contract;

import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductBgProtection;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSProductCompliancyLabel;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class JContractProductBudgetProtection
		extends JAbsPresentationObjectForCompliency<ContractProductBgProtection> {

	private transient ABSResourceBundle res;
	private transient ABSResourceBundle resBudgetProtection;

	private transient ContractProductPanel contractProductPanel;
	private JABSProductCompliancyLabel compliancyLabelBudgetProtection;
	private JABSFaddingLabel flBudgetProtectionSettings;

	private BudgetProtectionContractControls plpcBudgetProtectionField;
	private CompliancyDelegate compliancyDelegate;
	private List<ContractCompliancy> contractCompliancyList = null;
	/**
	 * Compliancy rule used in add mode; it starts at 999 and keeps its last value if the server
	 * lookup fails.
	 */
	private int commonProductCompliancy = 999;
	
	/**
	 * Gates the merchandise buyout percentage and price handling in mapping and validation; it
	 * carries the license-module annotation for MERCHANDISEBUYOUTCHARGE and is not assigned in
	 * this class.
	 */
	@LicenseModuleAvailable(moduleCode="MERCHANDISEBUYOUTCHARGE")
	private boolean hasMERCHANDISEBUYOUTCHARGE;
	
	public JContractProductBudgetProtection() {
		setCurrentObject(new ContractProductBgProtection());
	}

	public JContractProductBudgetProtection(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
		setCurrentObject(new ContractProductBgProtection());
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void synchronizeWithOtherComponents() {
		// The shared area maps a component class to the value it publishes; only the
		// JContractProductOrdering entry is read, and its value must be an Integer.
		for (Map.Entry<Class, Object> synchronizedComponent : getComponentValueSynchronizingArea().entrySet()) {
			if (synchronizedComponent.getKey().equals(JContractProductOrdering.class)) {
				int productOrderingAllowReturnToStock = (Integer) synchronizedComponent.getValue();
				// Only a differing value refreshes the controls and flags a change, so repeated
				// synchronization with the same value does nothing.
				if (plpcBudgetProtectionField.getAllowReturnToStock() != productOrderingAllowReturnToStock) {
					plpcBudgetProtectionField.setAllowReturnToStock(productOrderingAllowReturnToStock);
					plpcBudgetProtectionField.refreshComponentsForAllowReturnToStock();
					super.setOnlySomethingChanged(true);
				}
			}
		}
	}
	
	@Override
	protected void jbInit() {
		// The bundles load before initialize because it reads label texts from res.
		if (res == null)
			res = ABSResourceBundle.getBundle("ContractComponents_Res");
		if (resBudgetProtection == null)
			resBudgetProtection = ABSResourceBundle.getBundle("BudgetProtection_Res");

		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		// Header rows advance only after a completed row: contract is row 1, product with start
		// date is row 2, and size, finishing method and end date are row 3, with the dates in
		// columns 4 and 5.
		int index = 1;

		ABSGridBagPanel myPanel = new ABSGridBagPanel();
		myPanel.addComponent(contractProductPanel.lblContract, index, 1, 1, 1);
		myPanel.addComponent(contractProductPanel.txtContract, index++, 2, 2, 1);

		myPanel.addComponent(contractProductPanel.lblProduct, index, 1, 1, 1);
		myPanel.addComponent(contractProductPanel.txtProduct, index, 2, 2, 1);

		myPanel.addComponent(contractProductPanel.lblStartDate, index, 4, 1, 1);
		myPanel.addComponent(contractProductPanel.dfStartDate, index++, 5, 1, 1);

		myPanel.addComponent(contractProductPanel.lblSizeFinishingMethod, index, 1, 1, 1);
		myPanel.addComponent(contractProductPanel.txtSize, index, 2, 1, 1);
		myPanel.addComponent(contractProductPanel.txtFinishingMethod, index, 3, 1, 1);
		myPanel.addComponent(contractProductPanel.lblEndDate, index, 4, 1, 1);
		myPanel.addComponent(contractProductPanel.dfEndDate, index, 5, 1, 1);

		// The outer panel restarts at row 1: header panel in row 1, settings label in row 2,
		// protection controls in row 3.
		index = 1;
		gridBagPanel.addComponent(myPanel, index++, 1, 5, 1);
		gridBagPanel.addFilledComponent(flBudgetProtectionSettings, index++, 1, 5, 1, 2);
		gridBagPanel.addComponent(plpcBudgetProtectionField, index++, 1, 5, 1);
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.NORTH);
	}

	private void initialize() {
		contractProductPanel = new ContractProductPanel();
		
		compliancyLabelBudgetProtection = new JABSProductCompliancyLabel();
		compliancyLabelBudgetProtection.setOpaque(true);		
		compliancyLabelBudgetProtection.setBackground(ABSStyleProperties.freshBlue);
		compliancyLabelBudgetProtection.setName("compliancyLabelBudgetProtection");

		flBudgetProtectionSettings = new JABSFaddingLabel();
		flBudgetProtectionSettings.setText(res.getString("flBudgetProtectionSettings"));
		// The compliancy label sits in the fading header's west panel and is bound to the controls
		// whose compliancy it shows.
		flBudgetProtectionSettings.getWestPanel().add(compliancyLabelBudgetProtection);

		plpcBudgetProtectionField = new BudgetProtectionContractControls(
				IContractFields.FIELDS.plpcBudgetProtectionField.getName(),
				IContractFields.FIELDS.plpcBudgetProtectionField.getName());
		plpcBudgetProtectionField.setLabelText(res.getString("lblBudgetProtection"));
		compliancyLabelBudgetProtection.setCompliancyLabelFor(plpcBudgetProtectionField);

	}

	@Override
	protected void mapObjectToScreen(ContractProductBgProtection po) {
		ContractProduct cp = (ContractProduct) getParentObject();
		// Without a protection object or parent product, or for a parent with a negative ID, the
		// controls are cleared and nothing is loaded.
		if ((po == null) || (cp == null) || (cp.getID() < 0)) {
			plpcBudgetProtectionField.clearFields();
			return;
		}
		
		contractProductPanel.mapObjectToPanel(cp);
		// The delegate must exist before calculateCompliancy, which calls its setData; the
		// compliancy list is only filled afterwards, hence this order.
		initCompliancyDelegate(cp);
		calculateCompliancy(cp, po);
		compliancyDelegate.setContractCompliancyList(contractCompliancyList);
		setCompliancyDelegate(compliancyDelegate);
		compliancyLabelBudgetProtection.refreshCompliancy();
		
		// Built only to pass the product, size, finishing method and active dates of the contract
		// product to the price controls.
		ProductListPerCustomer dummyPLPC = new ProductListPerCustomer();
		dummyPLPC.setProduct(cp.getProduct());
		dummyPLPC.setSizeDefinition(cp.getSizeDefinition());
		dummyPLPC.setFinishingMethod(cp.getFinishingMethod());
		dummyPLPC.setDateActive(cp.getStartDate());
		dummyPLPC.setDateInactive(cp.getEndDate());
		
		ContractComponentBgProtection contractBgProtection = null;
		try {
			// A failed load passes null to the controls as the contract-level protection.
			contractBgProtection = (ContractComponentBgProtection)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(cp.getContract().getID(), ContractComponentBgProtection.class, false);
		} catch (ServerArchipelException e) {
			contractBgProtection = null;
		}

		int allowReturnToStock = 0;
		try {
			// On failure the value stays 0 and the error is only logged.
			allowReturnToStock = ProxyAppServer.getInstance().getContractMgr().getAllowReturnToStockForContractProduct(cp.getID());
		} catch(ServerArchipelException e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		
		plpcBudgetProtectionField.setContract(cp.getContract());
		plpcBudgetProtectionField.setContractBudgetProtection(contractBgProtection);
		plpcBudgetProtectionField.setProductBudgetProtection(po);
		plpcBudgetProtectionField.setPLPC(dummyPLPC);
		plpcBudgetProtectionField.setAllowReturnToStock(allowReturnToStock);
		// Contract, protections, PLPC and return-to-stock value are all set before these calls,
		// which configure the controls from them.
		plpcBudgetProtectionField.setContractForPriceFields();
		plpcBudgetProtectionField.enableProtection();
		plpcBudgetProtectionField.setCbForGarmentProtection();
		plpcBudgetProtectionField.setCbForMerchandiseBuyoutProtection();

		setScreenFields(cp.getContract().getCurrency(), dummyPLPC, po);		
		compliancyLabelBudgetProtection.setContractProductGroup(po);
		compliancyLabelBudgetProtection.setMode(compliancyDelegate.getMode());
	}
	
	@Override
	public void setMode(int mode) {
		super.setMode(mode);
		// Keeps the controls' mode in step with this component's mode.
		plpcBudgetProtectionField.setMode(mode);
	}


	protected void initCompliancyDelegate(ContractProduct cp) {
		compliancyDelegate = new CompliancyDelegate();
		compliancyDelegate.setContract(cp.getContract());
		compliancyDelegate.setAccessLevel(getAccessLevel());
		compliancyDelegate.setMode(getMode());
	}

	/**
	 * Price fields are set up for the currency and product first, then material maintenance state,
	 * then the stored prices, and only then are the price fields enabled.
	 */
	protected void setScreenFields(Currency currency, ProductListPerCustomer plpc, ContractProductBgProtection contractProductBgProtection) {
		plpcBudgetProtectionField.setPriceFieldsForContract(currency, plpc);
		plpcBudgetProtectionField.setCbMaterialMaintenanceProtection();
		plpcBudgetProtectionField.actionMaterialMaintenance();
		plpcBudgetProtectionField.setPrices(contractProductBgProtection);
		plpcBudgetProtectionField.enablePriceFields();
	}

	
	protected void calculateCompliancy(ContractProduct cp, ContractProductBgProtection po){
		try {
			// Holds a single entry, for the budget protection field.
			contractCompliancyList = new ArrayList<ContractCompliancy>(1);
			ContractCompliancy cc = new ContractCompliancy();
			cc.setContract(cp.getContract());
			// add mode
			if(getMode()==1){
				try {
					commonProductCompliancy = ProxyAppServer.getInstance().getContractMgr()
							.getContractCompliancyForContractAttributeName(cp.getContract().getID(), IContractFields.FIELDS.plpcBudgetProtectionField.getName());
				} catch(ServerArchipelException e) {
					ExceptionHandler.handle(e);
				}
				cc.setCompliancyRule(commonProductCompliancy);
			} else {
				cc.setCompliancyRule(po.getCompliancyRule());
			}
			
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("internalName", 7, IContractFields.FIELDS.plpcBudgetProtectionField.getName(), 9);
		
			try {
				// Only the first matching contract attribute is used; with no match the entry has
				// no attribute.
				List<ContractAttribute> caList = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, ContractAttribute.class);
				if(caList.size()>0) {
					cc.setContractAttribute(caList.get(0));
				}
			} catch(ServerArchipelException e) {
				ExceptionHandler.handle(e);
			}
			contractCompliancyList.add(cc);

			// A failure here skips setData, but the compliancy entry is already in the list.
			List<DTOCustomerContractCompliancy> customersList = ProxyAppServer.getInstance().getContractMgr().getCustomerBudgetProtectionForContractProduct(cp.getID());

			compliancyDelegate.setData(customersList);
            
		} catch(ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
	}
	
	@Override
	protected void mapScreenToObject(ContractProductBgProtection contractProductBGProtection) {
		ContractProduct cp = (ContractProduct) getParentObject();
		// Copies nothing when there is no protection object or the parent ID is negative; the
		// protection takes the parent product's ID.
		if ((contractProductBGProtection != null) && (cp.getID() >= 0)) {
			contractProductBGProtection.setID(cp.getID());
			contractProductBGProtection.setMmpSpecificPercentage(plpcBudgetProtectionField.txtMaintenancePercentage.getValue());
			contractProductBGProtection.setGarmentMaintenance(plpcBudgetProtectionField.cbGarmentMaintenanceProtection.isSelected());
			contractProductBGProtection.setGarmentSetup(plpcBudgetProtectionField.cbGarmentSetupProtection.isSelected());
			contractProductBGProtection.setGarmentRepair(plpcBudgetProtectionField.cbGarmentRepairProtection.isSelected());
			contractProductBGProtection.setGarmentLoss(plpcBudgetProtectionField.cbGarmentLossProtection.isSelected());
			if (hasMERCHANDISEBUYOUTCHARGE) {
				contractProductBGProtection.setMBYOPercentage((int) plpcBudgetProtectionField.txtMBYOPPercentage.getValue());
			}
			
			// delegate is set through setCompliancyDelegate during mapping; until then the
			// compliancy rule on the object is left as it was.
			if(delegate != null) {
				contractProductBGProtection.setCompliancyRule(compliancyLabelBudgetProtection
						.getCompliancyRule(IContractFields.FIELDS.plpcBudgetProtectionField.getName()));
			}
		}
	}
	
	@Override
	public void setCompliancyDelegate(CompliancyDelegate delegate) {
		this.delegate = delegate;
		// The registered labels are recomputed for each new delegate.
		this.registeredLabels = getRegisteredLabels(this);
	}
	
	@Override
	protected boolean validateObject() {
		if(!super.validateObject())
			return false;

		// With buyout protection selected, an empty or zero percentage blocks the save.
		if (hasMERCHANDISEBUYOUTCHARGE && plpcBudgetProtectionField.cbMerchandiseBuyoutProtection.isSelected() && (
			(!plpcBudgetProtectionField.txtMBYOPPercentage.isFilled()) ||
			(plpcBudgetProtectionField.txtMBYOPPercentage.getValue() == 0.0))) {
			
			JOptionPane.showMessageDialog(this,	
				res.getString("msgFillPercentageForMBYO"),
				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// error only if some selected protection lacks a price and no selected protection has one
		if(((plpcBudgetProtectionField.cbGarmentSetupProtection.isSelected() && (plpcBudgetProtectionField.gspPriceField.getGenericPrice() == null)) || 
		    (plpcBudgetProtectionField.cbGarmentRepairProtection.isSelected() && (plpcBudgetProtectionField.grpPriceField.getGenericPrice() == null)) ||
		    (plpcBudgetProtectionField.cbGarmentLossProtection.isSelected() && (plpcBudgetProtectionField.glpPriceField.getGenericPrice() == null)) ||
		    (plpcBudgetProtectionField.cbGarmentMaintenanceProtection.isSelected() && (plpcBudgetProtectionField.gmpPriceField.getGenericPrice() == null)) ||
			(hasMERCHANDISEBUYOUTCHARGE && 
					 (plpcBudgetProtectionField.cbMerchandiseBuyoutProtection.isSelected() && (plpcBudgetProtectionField.mbyopPriceField.getGenericPrice() == null))) ) &&
   		    (!((plpcBudgetProtectionField.cbGarmentSetupProtection.isSelected()) && !(plpcBudgetProtectionField.gspPriceField.getGenericPrice() == null)) && 
		    !((plpcBudgetProtectionField.cbGarmentRepairProtection.isSelected()) && !(plpcBudgetProtectionField.grpPriceField.getGenericPrice() == null)) &&
		    !((plpcBudgetProtectionField.cbGarmentLossProtection.isSelected()) && !(plpcBudgetProtectionField.glpPriceField.getGenericPrice() == null)) &&
		    !((plpcBudgetProtectionField.cbGarmentMaintenanceProtection.isSelected()) && !(plpcBudgetProtectionField.gmpPriceField.getGenericPrice() == null)) &&
				!(hasMERCHANDISEBUYOUTCHARGE &&
			  (plpcBudgetProtectionField.cbMerchandiseBuyoutProtection.isSelected() && !(plpcBudgetProtectionField.mbyopPriceField.getGenericPrice() == null))))
		   ) {
			// Example: setup selected with a price plus repair selected without one passes, since
			// setup has a price; repair alone selected without a price reaches this message.
			JOptionPane.showMessageDialog(this,	
				res.getString("msgFillBudgetProtectionPrice"),
				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}
