/*
 * A persistent lookup value for the cause of a contact, with a code and two flags: one for default
 * cause and one for default resolution. Contact refers to it through contactCause.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class ContactCause extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Both flags start false and are set independently; setting one never changes the other.
	 */
	private boolean defaultCause;
	private boolean defaultResolution;

	public ContactCause() {
	}

	public ContactCause(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isDefaultCause() {
		return defaultCause;
	}

	public void setDefaultCause(boolean defaultCause) {
		this.defaultCause = defaultCause;
	}

	public boolean getDefaultResolution() {
		return defaultResolution;
	}

	public void setDefaultResolution(boolean defaultResolution) {
		this.defaultResolution = defaultResolution;
	}
}
