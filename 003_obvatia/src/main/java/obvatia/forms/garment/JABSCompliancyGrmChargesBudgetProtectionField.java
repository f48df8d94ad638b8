/*
 * Budget protection field for a contract's garment charges component. It compares a customer's
 * protection with the contract's and edits the contract's protection object.
 * setContractComponentGrmCharges and setMode must be called first. setBudgetProtectionFields
 * copies the contract values into the boxes and percentage fields, which are editable only in mode
 * 1 or 2. actionBudgetProtection writes the screen back into a ContractComponentBgProtection, sets
 * its DB flag and stores it on both the component and the parent form's object. The merchandise
 * buyout inputs only count when hasMERCHANDISEBUYOUTCHARGE is true.
 */
package obvatia.forms.garment;

import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.contract.ContractComponentGrmCharges;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.forms.contract.JContractComponentsProductSettingsCharges;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ICompliancyComponent;
import obvatia.swing.JABSPresentationObjectGeneric;

public class JABSCompliancyGrmChargesBudgetProtectionField 
	extends JABSCompliancyBudgetProtectionField {
	private ContractComponentGrmCharges contractComponentGrmCharges;
	private boolean alwaysEnabled;
	private int mode;
	/**
	 * Both settings are read from the app server once per instance, during construction. The first
	 * is the percentage filled in when the buyout box is ticked; the second decides whether the
	 * user may edit that percentage.
	 */
	private int ssDEFAULTMBYOPPERCENTAGE=ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTMBYOPPERCENTAGE");
	private boolean isDefaultDEFAULTMBYOPPERCENTAGE = ProxyAppServer.getInstance().isSettingUsedAsDefaultNoMsg("DEFAULTMBYOPPERCENTAGE");
	
	public JABSCompliancyGrmChargesBudgetProtectionField(JABSPresentationObjectGeneric<?> parentDataEntryForm, String componentName, boolean hasMERCHANDISEBUYOUTCHARGE) {
		super(parentDataEntryForm, componentName, hasMERCHANDISEBUYOUTCHARGE);
	}
	
	public boolean isCompliant(Object value) {
		// When there is no component, or no protection on it, a null value is compliant and any
		// non-null value is not.
		ContractComponentBgProtection contractBudgetProtection = contractComponentGrmCharges != null ? (ContractComponentBgProtection)contractComponentGrmCharges.getBudgetProtectionComponent() : null;
		boolean compliant = false;
		if(value == null) 
			compliant = contractBudgetProtection == null;
		else if(contractBudgetProtection != null) {
			CustomerBudgetProtection inputBgProtection = (CustomerBudgetProtection)value;
			// The maintenance percentage and all four flags must match with ==. For example, 5.0
			// against 5.0 with the same flags is compliant, while 5.5 against 5.0 is not.
			compliant = inputBgProtection.getMaterialMaintenacePercentage() == contractBudgetProtection.getMaterialMaintenancePercentage() && 
			inputBgProtection.isGarmentLoss() == contractBudgetProtection.isGarmentLoss() && 
			inputBgProtection.isGarmentMaintenance() == contractBudgetProtection.isGarmentMaintenance() && 
			inputBgProtection.isGarmentRepair() == contractBudgetProtection.isGarmentRepair() && 
			inputBgProtection.isGarmentSetup() == contractBudgetProtection.isGarmentSetup();
			// The MBYO percentage is compared only when the field was built with
			// hasMERCHANDISEBUYOUTCHARGE.
			if(hasMERCHANDISEBUYOUTCHARGE)	compliant=compliant&& inputBgProtection.getMBYOPercentage() == contractBudgetProtection.getMBYOPercentage();
		}
		return compliant;
	}
	
	public void setScreenFields() {
		boolean hasContractBudgetProtection = contractComponentGrmCharges != null && contractComponentGrmCharges.getBudgetProtectionComponent() != null;
		ContractComponentBgProtection contractBudgetProtection = contractComponentGrmCharges != null ? (ContractComponentBgProtection)contractComponentGrmCharges.getBudgetProtectionComponent() : null;
		// The buyout charge counts as used only when the parent is a
		// JContractComponentsProductSettingsCharges with that charge selected. With any other
		// parent, the buyout inputs are cleared and disabled below.
		boolean contractUsesMerchandiseBuyoutCharge = hasMERCHANDISEBUYOUTCHARGE && 
			parentPresentation instanceof JContractComponentsProductSettingsCharges && ((JContractComponentsProductSettingsCharges)parentPresentation).isMerchandiseBuyoutChargeSelected();
			
		// Without a contract protection every box is cleared and the maintenance percentage is set
		// to 0.0. The maintenance box is ticked only for a percentage above 0.
		cbMaterialMaintenanceProtection.setSelected(hasContractBudgetProtection && contractBudgetProtection.getMaterialMaintenancePercentage() > 0);
		txtMaintenancePercentage.setValue(hasContractBudgetProtection ? contractBudgetProtection.getMaterialMaintenancePercentage() : 0.0);
		cbGarmentSetupProtection.setSelected(hasContractBudgetProtection &&  contractBudgetProtection.isGarmentSetup());
		cbGarmentMaintenanceProtection.setSelected(hasContractBudgetProtection && contractBudgetProtection.isGarmentMaintenance());
		cbGarmentLossProtection.setSelected(hasContractBudgetProtection && contractBudgetProtection.isGarmentLoss());
		cbGarmentRepairProtection.setSelected( hasContractBudgetProtection &&  contractBudgetProtection.isGarmentRepair());
		
		if(hasMERCHANDISEBUYOUTCHARGE) {
			if(!contractUsesMerchandiseBuyoutCharge) {
				cbMerchandiseBuyoutProtection.setSelected(false);
				txtMerchandiseBuyoutPercentage.setValue(0.0);
			} else {
				cbMerchandiseBuyoutProtection.setSelected(hasContractBudgetProtection && contractBudgetProtection.getMBYOPercentage() > 0);
				txtMerchandiseBuyoutPercentage.setValue(hasContractBudgetProtection ? contractBudgetProtection.getMBYOPercentage() : 0.0);
			}
		}

        // Only modes 1 and 2 allow editing. The detail inputs also need the main budget protection
        // box ticked, and each percentage field needs its own box ticked.
        boolean canEnable = mode == 2 || mode == 1;
        cbBudgetProtection.setEnabled(canEnable);
        cbMaterialMaintenanceProtection.setEnabled(canEnable && cbBudgetProtection.isSelected());
        txtMaintenancePercentage.setEnabled(cbMaterialMaintenanceProtection.isSelected() && canEnable);
        cbGarmentSetupProtection.setEnabled(canEnable && cbBudgetProtection.isSelected());
        cbGarmentMaintenanceProtection.setEnabled(canEnable && cbBudgetProtection.isSelected());
        cbGarmentLossProtection.setEnabled(canEnable && cbBudgetProtection.isSelected());
        cbGarmentRepairProtection.setEnabled(canEnable && cbBudgetProtection.isSelected());
        if(hasMERCHANDISEBUYOUTCHARGE) {
			if(!contractUsesMerchandiseBuyoutCharge) {
				cbMerchandiseBuyoutProtection.setEnabled(false);
				txtMerchandiseBuyoutPercentage.setEnabled(false);
			} else {
				cbMerchandiseBuyoutProtection.setEnabled(canEnable && cbBudgetProtection.isSelected());
				// The buyout percentage is editable only when the setting is used as default, the
				// same rule applied in actionMerchandiseBuyoutSelection.
				txtMerchandiseBuyoutPercentage.setEnabled(cbMerchandiseBuyoutProtection.isSelected() && canEnable && isDefaultDEFAULTMBYOPPERCENTAGE);
			}
		}

	}
	@Override
	protected void actionMerchandiseBuyoutSelection() {
		super.actionMerchandiseBuyoutSelection();
		// Ticking the box overwrites any typed buyout percentage with the setting's value;
		// unticking is left to the superclass.
		if(cbMerchandiseBuyoutProtection.isSelected()) {
			txtMerchandiseBuyoutPercentage.setValue(ssDEFAULTMBYOPPERCENTAGE);
			txtMerchandiseBuyoutPercentage.setEnabled(isDefaultDEFAULTMBYOPPERCENTAGE);
		}
	}
	public boolean isAlwaysEnabled() {
		return alwaysEnabled;
	}
	public void setAlwaysEnabled(boolean alwaysEnabled) {
		this.alwaysEnabled = alwaysEnabled;
	}
	
	public void setEnabled(boolean enabled) {
		if(accessRight != null) {
			// Any access right other than 0 forces the field disabled. alwaysEnabled then
			// overrides that, and the compliancy rule makes the final decision.
			enabled = enabled && accessRight.intValue() == 0;
		}
		
		if(alwaysEnabled) 
			enabled = true;
		
		enabled = ICompliancyComponent.setEnabled(this, enabled, complianceRuleDTO);
		super.setEnabled(enabled);
		// The old value passed is the opposite of the new one, so every call fires a property
		// change event, even when nothing changed.
		firePropertyChange("enabled", !isEnabled(), isEnabled());
	}

	protected void setBudgetProtectionFields() {
		// The main box shows whether the contract has any protection at all. The detail fields and
		// the OK button are refreshed only when a component is set.
		cbBudgetProtection.setSelected(contractComponentGrmCharges != null && contractComponentGrmCharges.getBudgetProtectionComponent()!=null);
		if (contractComponentGrmCharges != null){
			setScreenFields();
			refreshToolbar();
		}
	}
	
	private void refreshToolbar(){
		btnOk.setEnabled(mode == 2 || mode == 1);
	}

    protected void actionBudgetProtection(){
    	// Needs a component and a JContractComponentsProductSettingsCharges parent. A missing
    	// protection is created so the screen values have an object to go into.
    	ContractComponentBgProtection contractBudgetProtection = contractComponentGrmCharges.getBudgetProtectionComponent();
    	
    	if(contractBudgetProtection == null) {
    		contractBudgetProtection = new ContractComponentBgProtection();
    	}
    	contractBudgetProtection.setMaterialMaintenancePercentage(txtMaintenancePercentage.getValue());
    	contractBudgetProtection.setGarmentSetup(cbGarmentSetupProtection.isSelected());
    	contractBudgetProtection.setGarmentMaintenance(cbGarmentMaintenanceProtection.isSelected());
    	contractBudgetProtection.setGarmentLoss(cbGarmentLossProtection.isSelected());
    	contractBudgetProtection.setGarmentRepair(cbGarmentRepairProtection.isSelected());
    	if(hasMERCHANDISEBUYOUTCHARGE)	contractBudgetProtection.setMBYOPercentage(txtMerchandiseBuyoutPercentage.getValue());
    	
		setBudgetProtectionFlags(contractBudgetProtection);
    	// An unticked box discards the protection, unless it already has an ID and the parent is
    	// not in mode 1; in that case it is kept with the 'D' flag from setBudgetProtectionFlags.
    	if(!cbBudgetProtection.isSelected() && !(contractBudgetProtection.getID() > 0 && parentPresentation.getMode() != 1))
    		contractBudgetProtection = null;
    	
    	contractComponentGrmCharges.setBudgetProtectionComponent(contractBudgetProtection);
    	((JContractComponentsProductSettingsCharges)parentPresentation).getObject().setBudgetProtectionComponent(contractBudgetProtection);
    }

	/**
	 * Ticked: the flag becomes 'U' when the protection has an ID and the parent is not in mode 1,
	 * and 'I' otherwise. Unticked: it becomes 'D' in that same case, and is left unchanged
	 * otherwise.
	 */
	private void setBudgetProtectionFlags(
			ContractComponentBgProtection contractBudgetProtection) {
		// control the dbflag
    	
    	if(!cbBudgetProtection.isSelected()) {
    		if(contractBudgetProtection.getID() > 0 && parentPresentation.getMode() != 1) 
    			contractBudgetProtection.setDbFlag('D');
    	} else {
    		if(contractBudgetProtection.getID() > 0 && parentPresentation.getMode() != 1) 
        		contractBudgetProtection.setDbFlag('U');
    		else 	
    			contractBudgetProtection.setDbFlag('I');
    	}
	}
    
	public void setValue(){
		// Needs a component. The summary text reflects which protections are on, with each
		// percentage reduced to whether it is above 0. A missing protection resets the text.
		ContractComponentBgProtection budgetProtectionComponent = contractComponentGrmCharges.getBudgetProtectionComponent();
		if(budgetProtectionComponent != null){
			setTextValue(budgetProtectionComponent.getMaterialMaintenancePercentage() > 0,
						 budgetProtectionComponent.isGarmentMaintenance(), 
						 budgetProtectionComponent.isGarmentSetup(), 
						 budgetProtectionComponent.isGarmentLoss(), 
						 budgetProtectionComponent.isGarmentRepair(),
						 hasMERCHANDISEBUYOUTCHARGE && budgetProtectionComponent.getMBYOPercentage() > 0);
		}
		else
			resetValue();
		
	}
	  
	public ContractComponentGrmCharges getContractComponentGrmCharges() {
		return contractComponentGrmCharges;
	}

	public void setContractComponentGrmCharges(
			ContractComponentGrmCharges contractComponentGrmCharges) {
		this.contractComponentGrmCharges = contractComponentGrmCharges;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	public void setContractUsesMerchandiseBuyoutCharge(boolean contractUsesMerchandiseBuyoutCharge) {
		
		/**clean up*/
		cbMerchandiseBuyoutProtection.setSelected(false);
		// The buyout box is cleared first, so the percentage field below stays disabled in both
		// branches. When the charge is unused, both buyout inputs are disabled.
		txtMerchandiseBuyoutPercentage.setValue(0.0);
		if(!contractUsesMerchandiseBuyoutCharge) {
			cbMerchandiseBuyoutProtection.setEnabled(false);
			txtMerchandiseBuyoutPercentage.setEnabled(false);
		} else {
			cbMerchandiseBuyoutProtection.setEnabled(cbBudgetProtection.isSelected());
			txtMerchandiseBuyoutPercentage.setEnabled(cbMerchandiseBuyoutProtection.isSelected());
		}
		
		// When the charge is no longer used, an existing buyout percentage above 0 is set to 0.0
		// on the contract's protection. Its flag becomes 'U' unless it is already 'D' or 'I', and
		// setValue then refreshes the summary text.
		if(!contractUsesMerchandiseBuyoutCharge && contractComponentGrmCharges != null && 
				contractComponentGrmCharges.getBudgetProtectionComponent() != null &&
					contractComponentGrmCharges.getBudgetProtectionComponent().getMBYOPercentage() > 0) {
			ContractComponentBgProtection contractComponentBgProtectionObject = (ContractComponentBgProtection)contractComponentGrmCharges.getBudgetProtectionComponent();
			contractComponentBgProtectionObject.setMBYOPercentage(0.0);
			
			if(contractComponentBgProtectionObject.getDbFlag() != 'D' && contractComponentBgProtectionObject.getDbFlag() != 'I')
				contractComponentBgProtectionObject.setDbFlag('U');
			
			setValue();
		}
	}

}
