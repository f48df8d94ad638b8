/*
 * Pairs a code with a description on a PersistentObject, with no validation in either setter; the
 * id constructor hands the id to the superclass and sets nothing else.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class MRPCode extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public MRPCode() {
	}

	public MRPCode(long id) {
		super(id);
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
