/*
 * Holds a component name, label text and compliancy label for a text field that takes part in the
 * compliancy form; it only stores these values, and actionDestroy does nothing.
 */
package obvatia.forms.contract;

import obvatia.swing.ICompliancyField;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.swing.JABSTextField;

public class JABSCompliancyImageCare extends JABSTextField implements ICompliancyField {

	private String labelText;
	private String componentName;
	private JABSCompliancyLabel label;
	
	public JABSCompliancyImageCare(String componentName) {
		super();
		this.componentName = componentName; 	
	}

	public void setCompliancyLabel(JABSCompliancyLabel label) {
		this.label = label;		
	}

	/**
	 * Null means not compliant; a non-Boolean value throws ClassCastException.
	 */
	public boolean isCompliant(Object value) {
		return value != null ? (Boolean)value : false;
	}	

	public void actionDestroy() {
	}

	public String getLabelText() {
		return labelText;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}
	
	public String getComponentName() {
		return componentName;
	}

}
