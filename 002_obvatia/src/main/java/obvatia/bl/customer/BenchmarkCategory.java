/*
 * Persistent benchmark category: a code and description pair exposed through IPOCodeDescription.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOCodeDescription;
import obvatia.bl.PersistentObject;

public class BenchmarkCategory extends PersistentObject implements IPOCodeDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public BenchmarkCategory() {
	}

	/**
	 * Wraps an existing id; code and description stay null until set.
	 */
	public BenchmarkCategory(long id) {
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
