package obvatia.forms.contract;

import obvatia.swing.ICompliancyField;
import obvatia.swing.JABSCompliancyLabel;

/**
 * Allow-charge check boxes of a contract field that a compliancy rule watches; the rule knows the
 * field by its name, and its label is refreshed after every change.
 */
public class JABSCompliancyAllowChargeCBWrapper extends JABSAllowChargeCBWrapper implements ICompliancyField {

	private final String componentName;
	private JABSCompliancyLabel label;

	public JABSCompliancyAllowChargeCBWrapper(String componentName) {
		if (componentName == null || "".equals(componentName.trim())) {
			throw new IllegalArgumentException("Invalid componentName argument!");
		}
		this.componentName = componentName;
	}

	@Override
	public String getComponentName() {
		return componentName;
	}

	@Override
	public void setCompliancyLabel(JABSCompliancyLabel label) {
		this.label = label;
	}

	/** @return whether the boxes stand for the value (a Number); no value is not allowed */
	@Override
	public boolean isCompliant(Object value) {
		int expected = value instanceof Number ? ((Number) value).intValue() : NOT_ALLOWED;
		return mapComponentsToValue() == expected;
	}

	@Override
	protected void valueChanged() {
		if (label != null) {
			label.refreshCompliancy();
		}
	}

	@Override
	public void actionDestroy() {
		label = null;
	}
}
