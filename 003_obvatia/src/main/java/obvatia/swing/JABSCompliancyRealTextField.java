package obvatia.swing;

/**
 * Number field of a contract field that a compliancy rule watches; the rule knows it by its name.
 */
public class JABSCompliancyRealTextField extends JABSRealTextField implements ICompliancyField {

	private JABSCompliancyLabel label;

	/**
	 * @param componentName the name of the component for which the compliancy rule will be set.
	 */
	public JABSCompliancyRealTextField(String componentName) {
		super();
		init(componentName);
	}

	public JABSCompliancyRealTextField(String componentName, int columns, int decimals) {
		super(columns, decimals);
		init(componentName);
	}

	private void init(String componentName) {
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
	 * @return whether the field holds the value (a number); no value complies with an empty field
	 */
	@Override
	public boolean isCompliant(Object value) {
		if (value == null) {
			return getText().trim().equals("");
		}
		return getValue() == ((Number) value).doubleValue();
	}
}
