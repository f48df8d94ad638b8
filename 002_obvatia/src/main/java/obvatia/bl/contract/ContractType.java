/*
 * Persistent record that holds a code and a description through plain accessors, with no
 * validation; both fields stay null until their setters are called.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

public class ContractType extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public ContractType() {
	}

	/**
	 * Passes the id straight to PersistentObject.
	 */
	public ContractType(long id) {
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
