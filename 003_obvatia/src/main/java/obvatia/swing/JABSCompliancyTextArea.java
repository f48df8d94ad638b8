package obvatia.swing;

public class JABSCompliancyTextArea extends JABSTextArea implements ICompliancyField {

	private JABSCompliancyLabel label;

	/**
	 * @param componentName the name of the component for which the compliancy rule will be set.
	 */
	public JABSCompliancyTextArea(String componentName) {
		// The name is the key for the compliancy lookup, so blank names are rejected.
		if (componentName == null || "".equals(componentName.trim())) {
			throw new IllegalArgumentException("Invalid componentName argument!");
		}
		setName(componentName);
	}

	@Override
	public String getComponentName() {
		return this.getName();
	}

	@Override
	public void setCompliancyLabel(JABSCompliancyLabel label) {
		this.label = label;
	}

	@Override
	public boolean isCompliant(Object value) {
		// Compares the text with the value through String.equals, so a null or non-String value is
		// never compliant.
		return getText().equals(value);
	}

}
