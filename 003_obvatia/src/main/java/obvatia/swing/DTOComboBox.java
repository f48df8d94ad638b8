package obvatia.swing;

/**
 * The remembered state of a combo box of a form, under its key: the chosen item and whether it
 * is enabled.
 */
public class DTOComboBox {

	private final String key;
	private final Object selectedItem;
	private final boolean enabled;

	public DTOComboBox(String key, Object selectedItem, boolean enabled) {
		this.key = key;
		this.selectedItem = selectedItem;
		this.enabled = enabled;
	}

	public String getKey() {
		return key;
	}

	public Object getSelectedItem() {
		return selectedItem;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
