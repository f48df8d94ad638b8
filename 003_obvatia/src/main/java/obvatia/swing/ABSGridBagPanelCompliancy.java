package obvatia.swing;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractProductGroup;
import obvatia.bl.customer.ProductListPerCustomer;

/**
 * Grid bag panel acting as a compliancy field.
 */
public class ABSGridBagPanelCompliancy extends ABSGridBagPanel implements ICompliancyField {
	
	private JABSCompliancyLabel label;
	private String name;
	private String componentName; // Name of component
	private ProductListPerCustomer plpc;
	private ContractProductGroup contractProductGroup;
	private Contract contract;

	/**
	 * The label, labelText and contract-related fields start as null and are set only through
	 * their setters, if at all.
	 */
	public ABSGridBagPanelCompliancy(String name, String componentName) {
		super();
		this.name = name;
		this.componentName = componentName;
		
	}
	
	public String getComponentName() {
		return componentName;
	}

	public void setCompliancyLabel(JABSCompliancyLabel label) {
		this.label = label;
	}

	/**
	 * The value is compliant when it is a non-null Boolean set to true.
	 */
	public boolean isCompliant(Object obj) {
		// Any non-null value that is not a Boolean throws ClassCastException here; null counts as
		// not compliant.
		return obj != null ? ((Boolean) obj).booleanValue() : false;
	}

	public void actionDestroy() {
		// Nothing to do
	}

	private String labelText;
	
	/**
	 * @return Returns the labelText.
	 */
	public String getLabelText() {
		return labelText;
	}
	/**
	 * @param labelText The labelText to set.
	 */
	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}
	
}
