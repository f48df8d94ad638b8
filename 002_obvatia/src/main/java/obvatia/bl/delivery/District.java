/*
 * Persistent district record with a code and a description, both plain strings stored as given
 * without checks.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

public class District extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public District() {
	}

	public District(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
