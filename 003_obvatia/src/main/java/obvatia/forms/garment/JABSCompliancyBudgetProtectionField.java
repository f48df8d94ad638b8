/*
 * Base for a budget protection field that takes part in compliancy checks. It requires a non-blank
 * component name, which becomes the Swing component name, and it refreshes the linked compliancy
 * label after each OK action. Subclasses supply the rule for what counts as compliant.
 */
package obvatia.forms.garment;

import obvatia.forms.customer.BudgetProtectionField;
import obvatia.swing.ICompliancyField;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.swing.JABSPresentationObjectGeneric;

import javax.swing.JDialog;

public abstract class JABSCompliancyBudgetProtectionField extends BudgetProtectionField 
	implements ICompliancyField {

    private JABSCompliancyLabel label;

    public JABSCompliancyBudgetProtectionField(JABSPresentationObjectGeneric<?> parentDataEntryForm, String componentName, boolean hasMERCHANDISEBUYOUTCHARGE) {
    	super(parentDataEntryForm, hasMERCHANDISEBUYOUTCHARGE);
    	// A null, empty or whitespace-only name is rejected with IllegalArgumentException.
    	if (componentName == null || "".equals(componentName.trim())) 
    		throw new IllegalArgumentException("Invalid componentName argument!");
    	setName(componentName);
	}

	public JABSPresentationObjectGeneric<?> getParentDataEntryForm() {
		return parentPresentation;
	}

	public String getComponentName(){
		return getName();
	}

	public void setCompliancyLabel(JABSCompliancyLabel label) {
		this.label = label;
	}

	public void actionOk() {
		// The label is refreshed after the superclass has applied the OK, so setCompliancyLabel
		// must have been called before this runs.
		super.actionOk();
		label.refreshCompliancy();
	}

	protected void setDialogTitle() {

		((JDialog)dialog).setTitle(res.getString("titleContractBudgetProtection"));
	}

	/**
	 * Overridden so that no overrule warning is shown.
	 */
	protected void showOverruleWarning() {}
}
