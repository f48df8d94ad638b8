package obvatia.swing;

/**
 * The remembered state of a check box of a form: selected and enabled.
 */
public class DTOCheckBox {

	private final boolean selected;
	private final boolean enabled;

	public DTOCheckBox(boolean selected, boolean enabled) {
		this.selected = selected;
		this.enabled = enabled;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
