package obvatia.dto;

import obvatia.bl.PersistentObject;

/**
 * The ID, code, description and long description of a row, read in one go where the full object
 * is not needed.
 */
public class DTOCodeDescription extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private String longDescription;

	public DTOCodeDescription(long id, String code, String description) {
		super(id);
		this.code = code;
		this.description = description;
	}

	public DTOCodeDescription(long id, String code, String description, String longDescription) {
		this(id, code, description);
		this.longDescription = longDescription;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getLongDescription() {
		return longDescription;
	}
}
