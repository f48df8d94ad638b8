/*
 * Holds a contact person function (id, code and description) for the handheld, set through setters
 * only.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ContactPersonFunctionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private long contactPersonFunction_ID;
	private String description;

	public ContactPersonFunctionDTO() {
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * The underscore in the name carries into the bean property contactPersonFunction_ID.
	 */
	public void setContactPersonFunction_ID(long contactPersonFunction_ID) {
		this.contactPersonFunction_ID = contactPersonFunction_ID;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
