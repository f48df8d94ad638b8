/*
 * Holds a contact category (code, id, description and a default flag) for the handheld. Each field
 * is set through a setter, and none is read back within this class.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ContactCategoryDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private long contactCategory_ID;
	private boolean defaultValue;
	private String description;

	public ContactCategoryDTO() {
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setContactCategory_ID(long contactCategory_ID) {
		this.contactCategory_ID = contactCategory_ID;
	}

	/**
	 * The field cannot be named default, which is a Java keyword, so the setter and field names
	 * differ. Property-based tools see a write-only property called default, while serialization
	 * writes the field name defaultValue.
	 */
	public void setDefault(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
