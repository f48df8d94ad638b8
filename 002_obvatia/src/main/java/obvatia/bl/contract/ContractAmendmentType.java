/*
 * A code-and-description lookup bean that classifies ContractAmendment records. Both strings start
 * null, and the setters accept any value, including null or a code another type already uses.
 */
package obvatia.bl.contract;

import obvatia.bl.IPOCodeDescription;
import obvatia.bl.PersistentObject;

public class ContractAmendmentType extends PersistentObject implements IPOCodeDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public ContractAmendmentType() {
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
