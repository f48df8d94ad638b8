package obvatia.dto;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Language;

/**
 * The ID, code and description of a row with descriptions in several languages, read in one go
 * where the full object is not needed.
 */
public class DTOCodeDesc extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public DTOCodeDesc(long id) {
		super(id);
	}

	public DTOCodeDesc(long id, String code) {
		super(id);
		this.code = code;
	}

	public DTOCodeDesc(long id, String code, String description) {
		super(id);
		this.code = code;
		this.description = description;
	}

	/** the description object is kept as the description in its language */
	public DTOCodeDesc(long id, String code, DescriptionObject description) {
		super(id);
		this.code = code;
		if (description != null) {
			addDescription(description);
			this.description = description.getDescription();
		}
	}

	/** the description is kept as the description in the given language */
	public DTOCodeDesc(long id, String code, Language language, String description) {
		this(id, code, new DescriptionObject('X', language, description));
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

	@Override
	public String toString() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
