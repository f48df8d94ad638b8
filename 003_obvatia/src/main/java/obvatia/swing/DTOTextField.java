package obvatia.swing;

/**
 * The remembered state of a text field of a form, under its key: its text and whether it is
 * enabled.
 */
public class DTOTextField {

	private final String key;
	private final String text;
	private final boolean enabled;

	public DTOTextField(String key, String text, boolean enabled) {
		this.key = key;
		this.text = text;
		this.enabled = enabled;
	}

	public String getKey() {
		return key;
	}

	public String getText() {
		return text;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
