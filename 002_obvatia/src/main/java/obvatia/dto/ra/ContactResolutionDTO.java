/*
 * Holds a contact resolution (code, id, description and a default flag) for the handheld. Like the
 * category and cause types, it has setters only.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ContactResolutionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private long contactResolution_ID;
	private boolean defaultValue;
	private String description;

	public ContactResolutionDTO() {
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setContactResolution_ID(long contactResolution_ID) {
		this.contactResolution_ID = contactResolution_ID;
	}

	/**
	 * The setter name default differs from the field name defaultValue because default is a Java
	 * keyword. Bean tools see the property default, and serialization writes defaultValue.
	 */
	public void setDefault(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
