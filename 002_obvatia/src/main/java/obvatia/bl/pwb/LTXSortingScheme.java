package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * LTXSorting Scheme of the pwb domain, as its callers use it.
 */
public class LTXSortingScheme extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public LTXSortingScheme() {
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
