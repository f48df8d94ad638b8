/*
 * Keeps a customer's budget protection settings and the checkboxes and percentage fields of a
 * protection dialog in step in both directions. setBudgetProtectionFields and setScreenFields copy
 * the customer's CustomerBudgetProtection onto the screen and work out which controls are enabled,
 * while actionBudgetProtection copies the screen back into that object, marks it for insert,
 * update or delete, and stores it on both the held customer and the parent JCustomer's object.
 * Merchandise buyout controls are used only when the field was built with merchandise buyout
 * support, and only while the parent JCustomer's buyout charge checkbox is ticked. setCustomer
 * must be called first, since several methods read the customer without a null check.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class CustomerBudgetProtectionField extends BudgetProtectionField {
	
	/**
	 * Both setting values are read once, when the object is built, so later changes to the setting
	 * are not seen by this instance.
	 */
	private int ssDEFAULTMBYOPPERCENTAGE = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTMBYOPPERCENTAGE");
	private boolean isDefaultDEFAULTMBYOPPERCENTAGE = ProxyAppServer.getInstance().isSettingUsedAsDefaultNoMsg("DEFAULTMBYOPPERCENTAGE");
	
	private Customer customer;

	public CustomerBudgetProtectionField(JABSPresentationObject parentPresentation,	boolean hasMERCHANDISEBUYOUTCHARGE) {
		super(parentPresentation, hasMERCHANDISEBUYOUTCHARGE);
	}

	protected void setScreenFields() {
		// A missing customer or a missing protection object both count as having no protection, so
		// every checkbox is cleared and the percentage fields are set to 0.
		boolean hasCustomerBudgetProtection = (customer != null && customer.getCustomerBudgetProtection() != null);
		CustomerBudgetProtection customerBudgetProtection = (customer != null ? customer.getCustomerBudgetProtection() : null);
		// Outside a JCustomer parent, or without buyout support, the customer is treated as not
		// using the buyout charge.
		boolean customerUsesMerchandiseBuyoutCharge = (hasMERCHANDISEBUYOUTCHARGE && parentPresentation instanceof JCustomer) ? ((JCustomer)parentPresentation).cbMerchandiseBuyoutCharge.isSelected() : false;
		
		/* Set/unset checkboxes */
		cbMaterialMaintenanceProtection.setSelected(hasCustomerBudgetProtection && customerBudgetProtection.getMaterialMaintenacePercentage() > 0);
		txtMaintenancePercentage.setValue(hasCustomerBudgetProtection ? customerBudgetProtection.getMaterialMaintenacePercentage() : 0.0);
		cbGarmentSetupProtection.setSelected(hasCustomerBudgetProtection && customerBudgetProtection.isGarmentSetup());
		cbGarmentMaintenanceProtection.setSelected(hasCustomerBudgetProtection && customerBudgetProtection.isGarmentMaintenance());
		cbGarmentLossProtection.setSelected(hasCustomerBudgetProtection && customerBudgetProtection.isGarmentLoss());
		cbGarmentRepairProtection.setSelected(hasCustomerBudgetProtection && customerBudgetProtection.isGarmentRepair());
		if (hasMERCHANDISEBUYOUTCHARGE) {
			if (!customerUsesMerchandiseBuyoutCharge) {
				cbMerchandiseBuyoutProtection.setSelected(false);
				txtMerchandiseBuyoutPercentage.setValue(0.0);
			} else {
				cbMerchandiseBuyoutProtection.setSelected(hasCustomerBudgetProtection && customerBudgetProtection.getMBYOPercentage() > 0);
				txtMerchandiseBuyoutPercentage.setValue(hasCustomerBudgetProtection ? customerBudgetProtection.getMBYOPercentage() : 0.0);				
			}
		}
		
		/* Enable/disable checkboxes */
		cbMaterialMaintenanceProtection.setEnabled(cbBudgetProtection.isSelected());
		// The selected states are set above before the enabled states here, because the
		// maintenance percentage field is enabled only when its checkbox is ticked.
		txtMaintenancePercentage.setEnabled(cbMaterialMaintenanceProtection.isSelected());
		cbGarmentSetupProtection.setEnabled(cbBudgetProtection.isSelected());
		cbGarmentMaintenanceProtection.setEnabled(cbBudgetProtection.isSelected());
		cbGarmentLossProtection.setEnabled(cbBudgetProtection.isSelected());
		cbGarmentRepairProtection.setEnabled(cbBudgetProtection.isSelected());
		
		if (hasMERCHANDISEBUYOUTCHARGE) {
			if (!customerUsesMerchandiseBuyoutCharge) {
				cbMerchandiseBuyoutProtection.setEnabled(false);
				txtMerchandiseBuyoutPercentage.setEnabled(false);
			} else {
				cbMerchandiseBuyoutProtection.setEnabled(cbBudgetProtection.isSelected());
				// The buyout percentage can be edited only when its checkbox is ticked and the
				// default setting flag is true.
				txtMerchandiseBuyoutPercentage.setEnabled(cbMerchandiseBuyoutProtection.isSelected() && isDefaultDEFAULTMBYOPPERCENTAGE);				
			}
		}
	}

	public void setValue() {
		// Requires setCustomer to have been called with a non-null customer.
		CustomerBudgetProtection customerBudgetProtection = customer.getCustomerBudgetProtection();
		if (customerBudgetProtection != null) {
			// The material maintenance and buyout entries are passed as booleans derived from
			// percentages above 0; buyout is always false without buyout support.
			setTextValue(customerBudgetProtection.getMaterialMaintenacePercentage() > 0, customerBudgetProtection.isGarmentMaintenance(), customerBudgetProtection.isGarmentSetup(),
					customerBudgetProtection.isGarmentLoss(), customerBudgetProtection.isGarmentRepair(),
					hasMERCHANDISEBUYOUTCHARGE	// merchandisebuyout protection is possible
							? customerBudgetProtection.getMBYOPercentage() > 0	// merchandisebuyout protection was given
							: false); 
		}
		else {
			resetValue();
		}
	}
	
	protected void setBudgetProtectionFields() {
		if (customer != null) {
			// The master checkbox is ticked exactly when the customer already has a protection
			// object; nothing happens while no customer is set.
			cbBudgetProtection.setSelected(customer.getCustomerBudgetProtection() != null);
			setScreenFields();
		}
	}
	
	protected void actionMerchandiseBuyoutSelection() {
		super.actionMerchandiseBuyoutSelection();
		if (cbMerchandiseBuyoutProtection.isSelected()) {
			// Ticking the checkbox fills in the percentage from the setting, and the field stays
			// editable only if the default flag allows it.
			txtMerchandiseBuyoutPercentage.setValue(ssDEFAULTMBYOPPERCENTAGE);
			txtMerchandiseBuyoutPercentage.setEnabled(isDefaultDEFAULTMBYOPPERCENTAGE);
		}
	}

	protected void actionBudgetProtection() {
		// A new object is used when the customer has none, so the screen values always have
		// somewhere to go.
		CustomerBudgetProtection customerBudgetProtection = customer.getCustomerBudgetProtection();
		if (customerBudgetProtection == null) {
			customerBudgetProtection = new CustomerBudgetProtection();
		}
		
		customerBudgetProtection.setMaterialMaintenacePercentage(txtMaintenancePercentage.getValue());
		customerBudgetProtection.setGarmentSetup(cbGarmentSetupProtection.isSelected());
		customerBudgetProtection.setGarmentMaintenance(cbGarmentMaintenanceProtection.isSelected());
		customerBudgetProtection.setGarmentLoss(cbGarmentLossProtection.isSelected());
		customerBudgetProtection.setGarmentRepair(cbGarmentRepairProtection.isSelected());
		if (hasMERCHANDISEBUYOUTCHARGE) {
			customerBudgetProtection.setMBYOPercentage(txtMerchandiseBuyoutPercentage.getValue());
		}
		
		setBudgetProtectionFlags(customerBudgetProtection);
		// Example: unticked with ID 17 and mode 2 keeps the object flagged 'D' so the delete can
		// be saved; unticked with ID 0 drops the object to null, since there is nothing stored to
		// delete.
		if (!cbBudgetProtection.isSelected() && !(customerBudgetProtection.getID() > 0 && parentPresentation.getMode() != 1))
			customerBudgetProtection = null;
		
		customer.setCustomerBudgetProtection(customerBudgetProtection);
		((Customer)((JCustomer)parentPresentation).getObject()).setCustomerBudgetProtection(customerBudgetProtection);
	}
	
	/**
	 * Ticked with ID 17 and mode 2 gives 'U'; ticked with ID 0, or in mode 1, gives 'I'; unticked
	 * sets 'D' only for a stored object outside mode 1 and otherwise leaves the flag unchanged.
	 */
	private void setBudgetProtectionFlags(CustomerBudgetProtection customerBudgetProtection) {
		if (!cbBudgetProtection.isSelected()) {
			if (customerBudgetProtection.getID() > 0 && parentPresentation.getMode() != 1) {
				customerBudgetProtection.setDbFlag('D');
			}
		} else {
			if (customerBudgetProtection.getID() > 0 && parentPresentation.getMode() != 1) {
				customerBudgetProtection.setDbFlag('U');
			} else {
				customerBudgetProtection.setDbFlag('I');
			}
		}
	}

	protected void showOverruleWarning() {
		CustomerBudgetProtection customerBudgetProtection = customer.getCustomerBudgetProtection();
		if (customerBudgetProtection == null) {
			customerBudgetProtection = new CustomerBudgetProtection();
		}
		
		// Doubles are compared with != so any difference at all raises the warning; with no stored
		// protection the compared object is a new one, so its values, rather than the customer's,
		// decide whether the screen differs.
		if ((customerBudgetProtection.getMaterialMaintenacePercentage() != txtMaintenancePercentage.getValue()) ||
				(customerBudgetProtection.isGarmentMaintenance() != cbGarmentMaintenanceProtection.isSelected()) ||
				(customerBudgetProtection.isGarmentSetup() != cbGarmentSetupProtection.isSelected()) ||
				(customerBudgetProtection.isGarmentLoss() != cbGarmentLossProtection.isSelected()) ||
				(customerBudgetProtection.isGarmentRepair() != cbGarmentRepairProtection.isSelected()) ||
				(hasMERCHANDISEBUYOUTCHARGE
						? (customerBudgetProtection.getMBYOPercentage() != txtMerchandiseBuyoutPercentage.getValue())
						: false)) {
			
			JOptionPane.showMessageDialog(this, res.getString("msgCustomerChangesOverrule"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
		}
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;	
	}

	protected void setDialogTitle() {
		((JDialog)dialog).setTitle(res.getString("titleCustomerBudgetProtection"));
	}

	public void setCustomerUsesMerchandiseBuyoutCharge(boolean customerUsesMerchandiseBuyoutCharge) {
		// The on-screen buyout controls are reset only while the dialog is visible; the stored
		// value below is handled whether or not it is shown.
		if (this.dialog != null && this.dialog.isVisible()) {
			cbMerchandiseBuyoutProtection.setSelected(false);
			txtMerchandiseBuyoutPercentage.setValue(0.0);
			if (!customerUsesMerchandiseBuyoutCharge) {
				cbMerchandiseBuyoutProtection.setEnabled(false);				
				txtMerchandiseBuyoutPercentage.setEnabled(false);				
			} else {
				if (isDefaultDEFAULTMBYOPPERCENTAGE) {
					cbMerchandiseBuyoutProtection.setEnabled(cbBudgetProtection.isSelected());				
					txtMerchandiseBuyoutPercentage.setEnabled(cbMerchandiseBuyoutProtection.isSelected());					
				} else {
					cbMerchandiseBuyoutProtection.setEnabled(cbBudgetProtection.isSelected());
					txtMerchandiseBuyoutPercentage.setEnabled(false);
				}
			}
		}
		// Runs only when the charge is switched off and a positive buyout percentage is stored.
		if (!customerUsesMerchandiseBuyoutCharge && customer != null && customer.getCustomerBudgetProtection() != null && customer.getCustomerBudgetProtection().getMBYOPercentage() > 0) {
			// Remove the merchandise buyout protection value when the customer no longer uses the merchandise buyout charge
			CustomerBudgetProtection customerBudgetProtectionObject = customer.getCustomerBudgetProtection();
			customerBudgetProtectionObject.setMBYOPercentage(0);
			// A pending 'D' or 'I' is kept so the record is still deleted or inserted; any other
			// state becomes an update.
			if (customerBudgetProtectionObject.getDbFlag() != 'D' && customerBudgetProtectionObject.getDbFlag() != 'I') {
				customerBudgetProtectionObject.setDbFlag('U');
			}
			// The screen is refreshed from the object that was just changed.
			setValue();
		}
	}

}
