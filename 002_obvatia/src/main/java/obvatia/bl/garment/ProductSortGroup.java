/*
 * A persistent lookup entry made of a code and a description, with its identity held by
 * PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class ProductSortGroup extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public ProductSortGroup() {
	}

	/**
	 * Passes the id to PersistentObject and leaves code and description null.
	 */
	public ProductSortGroup(long id) {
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
