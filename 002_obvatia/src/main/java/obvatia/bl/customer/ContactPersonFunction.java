/*
 * Persistent function of a contact person, with a code; it extends PersistentObjectDesc and
 * implements IPOCodeMLDescription.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class ContactPersonFunction extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Holds the text given to setDescription.
	 */
	private String description;

	public ContactPersonFunction() {
	}

	public ContactPersonFunction(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
