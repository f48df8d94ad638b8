package obvatia.swing;

/**
 * Radio button group whose chosen option is checked against a compliance rule; its compliancy
 * label is refreshed when the choice changes.
 */
public class ABSCompliancyRBBtnGroup extends ABSRBBtnGroup implements ICompliancyField {

	private JABSCompliancyLabel label;

	public ABSCompliancyRBBtnGroup(int[] optionValues, JABSRadioButton[] rbButtons, String componentName) {
		super(optionValues, rbButtons);
		if (componentName == null || "".equals(componentName.trim())) {
			throw new IllegalArgumentException("Invalid componentName argument!");
		}
		setName(componentName);
		addActionListener(e -> {
			if (label != null) {
				label.refreshCompliancy();
			}
		});
	}

	public String getComponentName() {
		return getName();
	}

	public void setCompliancyLabel(JABSCompliancyLabel label) {
		this.label = label;
	}

	/**
	 * @return whether the chosen option is the value (an Integer); null matches no choice
	 */
	public boolean isCompliant(Object value) {
		if (value == null) {
			return isSelectedValueNone();
		}
		return !isSelectedValueNone() && getSelectedValue() == ((Integer) value).intValue();
	}

	public void setSelectedValue(int selectedValue) {
		super.setSelectedValue(selectedValue);
		if (label != null) {
			label.refreshCompliancy();
		}
	}
}
