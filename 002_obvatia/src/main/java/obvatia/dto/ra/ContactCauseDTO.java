/*
 * Holds a contact cause (code, id, description and a default flag) for the handheld. It has
 * setters only and no getters.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ContactCauseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private long contactCause_ID;
	private boolean defaultValue;
	private String description;

	public ContactCauseDTO() {
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setContactCause_ID(long contactCause_ID) {
		this.contactCause_ID = contactCause_ID;
	}

	/**
	 * Bean tools see this as a property named default, while the serialized form uses the field
	 * name defaultValue. Renaming either one changes a different interface.
	 */
	public void setDefault(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
