package obvatia.dto;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

/**
 * The ID, code and description of a row, read in one go where the full object is not needed.
 */
public class DTOCode extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public DTOCode(String code) {
		this.code = code;
	}

	public DTOCode(long id, String description) {
		super(id);
		this.description = description;
	}

	public DTOCode(long id, String code, String description) {
		super(id);
		this.code = code;
		this.description = description;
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

	/**
	 * The description is read in one language only, so it is the same for every language; null
	 * when there is none.
	 */
	public obvatia.bl.DescriptionObject getDescription(Language language) {
		return description == null ? null : new obvatia.bl.DescriptionObject(' ', language, description);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return description;
	}
}
