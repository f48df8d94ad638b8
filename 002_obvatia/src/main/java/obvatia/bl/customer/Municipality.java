/*
 * A stored municipality with a code and a description; it has only the no-argument constructor, so
 * its ID is not set here.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class Municipality extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public Municipality() {
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
