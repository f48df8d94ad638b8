/*
 * Describes one setting with a display name, a description and a default value, all held as text
 * through plain accessors.
 */
package obvatia.bl.garment.mua;

import obvatia.bl.PersistentObject;

public class MUASettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a String whatever kind of value the setting takes; nothing here parses it.
	 */
	private String defaultValue;
	private String description;
	private String displayName;

	public MUASettings() {
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
