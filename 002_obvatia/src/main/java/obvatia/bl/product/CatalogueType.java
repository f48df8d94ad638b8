package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Catalogue Type of the product domain, as its callers use it.
 */
public class CatalogueType extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;

	public CatalogueType() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
