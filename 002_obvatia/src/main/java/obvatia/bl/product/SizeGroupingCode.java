/*
 * Persistent size grouping code with a single code and a single description, exposed through
 * IPOCodeDescription; both strings start null and can be set after it is built empty or around an
 * existing ID.
 */
package obvatia.bl.product;

import obvatia.bl.IPOCodeDescription;
import obvatia.bl.PersistentObject;

public class SizeGroupingCode extends PersistentObject implements IPOCodeDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public SizeGroupingCode() {
	}

	public SizeGroupingCode(long id) {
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
