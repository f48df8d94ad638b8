package obvatia.swing;

/**
 * The remembered state of an options combo box of a form, under its key: the chosen option
 * index and whether it is enabled.
 */
public class DTOOptionComboBox {

	private final String key;
	private final int selectedIndex;
	private final boolean enabled;

	public DTOOptionComboBox(String key, int selectedIndex, boolean enabled) {
		this.key = key;
		this.selectedIndex = selectedIndex;
		this.enabled = enabled;
	}

	public String getKey() {
		return key;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
