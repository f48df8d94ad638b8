/*
 * A competitor with a code and a description, exposed through IPOCodeDescription.
 */
package obvatia.bl.contract;

import obvatia.bl.IPOCodeDescription;
import obvatia.bl.PersistentObject;

public class Competitor extends PersistentObject implements IPOCodeDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public Competitor() {
	}

	public Competitor(long id) {
		super(id);
	}

	/**
	 * Sets the ID through PersistentObject and fills code and description in one step, whereas the
	 * one-argument constructor leaves both null.
	 */
	public Competitor(long id, String code, String description) {
		super(id);
		this.code = code;
		this.description = description;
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
