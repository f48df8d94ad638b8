/*
 * Persistent record of a check scheme identified by a code and a description; it is built from an
 * id, and both strings stay null until set, with no checks on them.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

public class TreatmentCheckScheme extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public TreatmentCheckScheme(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
