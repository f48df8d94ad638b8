package obvatia.swing;

/**
 * Check box of a contract field that a compliancy rule watches; the rule knows it by its name.
 */
public class JABSCompliancyCheckBox extends JABSCheckBox implements ICompliancyField {

	private JABSCompliancyLabel label;

	/**
	 * @param componentName the name of the component for which the compliancy rule will be set.
	 */
	public JABSCompliancyCheckBox(String componentName) {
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
	 * @return whether the box is ticked as the value (a Boolean) says; no value is not ticked
	 */
	@Override
	public boolean isCompliant(Object value) {
		boolean expected = value != null && ((Boolean) value).booleanValue();
		return isSelected() == expected;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (label != null) {
			label.refreshCompliancy();
		}
	}
}
