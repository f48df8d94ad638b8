package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Intrastat of the product domain, as its callers use it.
 */
public class Intrastat extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String description;
	private String intrastatNumber;

	public Intrastat() {
	}

	public String getDescription() {
		return description;
	}

	public String getIntrastatNumber() {
		return intrastatNumber;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIntrastatNumber(String intrastatNumber) {
		this.intrastatNumber = intrastatNumber;
	}
}
