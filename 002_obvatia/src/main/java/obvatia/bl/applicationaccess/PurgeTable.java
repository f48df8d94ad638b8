/*
 * A persistent object whose only own state is a free-text description; PurgePlantConfig points to
 * it.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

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
