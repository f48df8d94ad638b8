package obvatia.swing;

import obvatia.swing.table.IABSComboBoxModel;

/**
 * Combo box of a contract field that a compliancy rule watches. The rule knows the field by its
 * name ({@link #setName(String)}); its label shows whether the chosen item complies.
 */
public class JABSCompliancyComboBox extends JABSComboBox implements ICompliancyField {

	private JABSCompliancyLabel label;

	public JABSCompliancyComboBox(IABSComboBoxModel model) {
		super(model);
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
	 * @return whether the chosen item is the value; no item complies only with no value
	 */
	@Override
	public boolean isCompliant(Object value) {
		Object selected = getObjectSelected();
		return selected == null ? value == null : selected.equals(value);
	}

	/**
	 * Refreshes the compliancy label after every choice, so it stays current with the box.
	 */
	@Override
	public void setSelectedItem(Object item) {
		super.setSelectedItem(item);
		if (label != null) {
			label.refreshCompliancy();
		}
	}
}
