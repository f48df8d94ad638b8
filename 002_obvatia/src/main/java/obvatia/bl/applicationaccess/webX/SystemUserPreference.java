/*
 * Keeps one preference as a persistent code and value pair of strings, stored as given with no
 * checks; both read null until set.
 */
package obvatia.bl.applicationaccess.webX;

import obvatia.bl.PersistentObject;

public class SystemUserPreference extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String value;
	private String code;

	public SystemUserPreference() {
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
