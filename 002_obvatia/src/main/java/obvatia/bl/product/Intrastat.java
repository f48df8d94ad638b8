/*
 * Pairs a text description with a long Intrastat number, both read and written through plain
 * getters and setters that store values as given with no checks.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class Intrastat extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String description;
	private long intrastatNumber;

	public Intrastat() {
	}

	public String getDescription() {
		return description;
	}

	public long getIntrastatNumber() {
		return intrastatNumber;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIntrastatNumber(long intrastatNumber) {
		this.intrastatNumber = intrastatNumber;
	}
}
