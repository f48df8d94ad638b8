/*
 * Registration unit with a code, a count of decimals and the multilingual descriptions inherited
 * from PersistentObjectDesc; it can only be built around an ID.
 */
package obvatia.bl.product;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class RegistrationUnit extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Number of decimal places for this unit, an int with no range check here.
	 */
	private int decimals;

	public RegistrationUnit(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}
}
