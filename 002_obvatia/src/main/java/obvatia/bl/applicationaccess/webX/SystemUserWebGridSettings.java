/*
 * Keeps a persistent pair of strings, a component and its value, for web grid settings; both are
 * stored as given, unchecked, and read null until set.
 */
package obvatia.bl.applicationaccess.webX;

import obvatia.bl.PersistentObject;

public class SystemUserWebGridSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String component;
	private String value;

	public SystemUserWebGridSettings() {
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
