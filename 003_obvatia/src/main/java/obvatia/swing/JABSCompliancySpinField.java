package obvatia.swing;

/**
 * Spin field of a contract field that a compliancy rule watches; the rule knows it by its name.
 */
public class JABSCompliancySpinField extends JABSSpinField implements ICompliancyField {

	private JABSCompliancyLabel label;

	/**
	 * @param componentName the name of the component for which the compliancy rule will be set.
	 */
	public JABSCompliancySpinField(String componentName) {
		// The name is the key for the compliancy lookup, so blank names are rejected.
		if (componentName == null || "".equals(componentName.trim())) {
			throw new IllegalArgumentException("Invalid componentName argument!");
		}
		setName(componentName);
	}

	@Override
	public String getComponentName() {
		return getName();
	}

	@Override
	public void setCompliancyLabel(JABSCompliancyLabel label) {
		this.label = label;
	}

	/**
	 * @return whether the field shows the value (a number)
	 */
	@Override
	public boolean isCompliant(Object value) {
		return value != null && getIntValue() == ((Number) value).intValue();
	}
}
