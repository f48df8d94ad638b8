package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * Purge Table of the applicationaccess domain, as its callers use it.
 */
public class PurgeTable extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String description;

	public PurgeTable() {
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
