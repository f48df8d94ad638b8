/*
 * Names a placement by a code and a description, on the described persistent base.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class Placement extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	/**
	 * Both strings stay null until set; nothing checks their length or uniqueness.
	 */
	private String code;
	private String description;

	public Placement() {
	}

	public Placement(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
