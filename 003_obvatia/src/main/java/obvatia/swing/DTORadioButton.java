package obvatia.swing;

/**
 * The remembered state of a radio button of a form: selected and enabled.
 */
public class DTORadioButton {

	private final boolean selected;
	private final boolean enabled;

	public DTORadioButton(boolean selected, boolean enabled) {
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
