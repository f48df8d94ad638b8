/*
 * Holds a catalogue type's code and an active flag; active starts false, as boolean fields do, and
 * changes only through setActive.
 */
package obvatia.bl.product;

import obvatia.bl.IPOActive;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.IPOCodeMLDescription;

public class CatalogueType extends PersistentObjectDesc implements IPOCodeMLDescription, IPOActive {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean active;

	public CatalogueType() {
	}

	public CatalogueType(long id) {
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
