package obvatia.swing;

/**
 * The remembered state of a spin field of a form: its value and whether it is enabled.
 */
public class DTOSpinField {

	private final int intValue;
	private final boolean enabled;

	public DTOSpinField(int intValue, boolean enabled) {
		this.intValue = intValue;
		this.enabled = enabled;
	}

	public int getIntValue() {
		return intValue;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
