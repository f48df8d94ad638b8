/*
 * A persistent record extending PersistentObjectDesc that holds an active flag and a code string,
 * exposed through IPOCodeMLDescription.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class SalesJournalGroup extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false, so a group built with either constructor stays inactive until
	 * setActive(true) is called.
	 */
	private boolean active;
	private String code;

	public SalesJournalGroup() {
	}

	public SalesJournalGroup(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
