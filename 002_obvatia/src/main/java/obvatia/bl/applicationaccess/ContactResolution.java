/*
 * A persistent lookup value for the resolution of a contact, with a code and the same two default
 * flags as ContactCause. Contact refers to it through contactResolution.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class ContactResolution extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Both flags start false and are set independently of each other.
	 */
	private boolean defaultCause;
	private boolean defaultResolution;

	public ContactResolution() {
	}

	public ContactResolution(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean getDefaultCause() {
		return defaultCause;
	}

	public void setDefaultCause(boolean defaultCause) {
		this.defaultCause = defaultCause;
	}

	public boolean isDefaultResolution() {
		return defaultResolution;
	}

	public void setDefaultResolution(boolean defaultResolution) {
		this.defaultResolution = defaultResolution;
	}
}
