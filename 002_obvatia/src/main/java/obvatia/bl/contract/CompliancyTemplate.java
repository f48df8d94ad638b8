/*
 * A compliancy template holding a code and a description; CompliancyTemplateLine objects point
 * back to it.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

public class CompliancyTemplate extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public CompliancyTemplate() {
	}

	/**
	 * Passes the ID to PersistentObject.
	 */
	public CompliancyTemplate(long id) {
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
