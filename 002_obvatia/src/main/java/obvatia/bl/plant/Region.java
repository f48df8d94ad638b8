/*
 * Describes a region as a described persistent record, adding only a code string to what
 * PersistentObjectDesc provides.
 */
package obvatia.bl.plant;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class Region extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;

	public Region() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
