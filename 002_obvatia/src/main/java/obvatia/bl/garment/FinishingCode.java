/*
 * A described finishing code that can be switched active, with a sort code kept beside its code
 * and a marker for mat finishing codes.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.IPOActive;

public class FinishingCode extends PersistentObjectDesc implements IPOActive, IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	private boolean matFinishingCode;
	/**
	 * Held as its own string beside code; nothing in this class derives one from the other.
	 */
	private String sortCode;

	public FinishingCode() {
	}

	/**
	 * Sets only the ID and code; active and matFinishingCode stay false and sortCode stays null.
	 */
	public FinishingCode(long id, String code) {
		super(id);
		this.code = code;
	}

	/**
	 * Leaves code null as well, so getCode returns null until setCode is called.
	 */
	public FinishingCode(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public String getCode() {
		return code;
	}

	public boolean isMatFinishingCode() {
		return matFinishingCode;
	}

	public void setMatFinishingCode(boolean matFinishingCode) {
		this.matFinishingCode = matFinishingCode;
	}

	public String getSortCode() {
		return sortCode;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}
}
