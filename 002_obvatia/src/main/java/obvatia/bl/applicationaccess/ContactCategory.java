/*
 * A persistent lookup value for contact categories, with a code, a default flag and a description;
 * Contact refers to it through its contactCategory field.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class ContactCategory extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * A plain flag that defaults to false; nothing here stops several categories from having it
	 * set.
	 */
	private boolean defaultContactCategory;
	private String description;

	public ContactCategory() {
	}

	public ContactCategory(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isDefaultContactCategory() {
		return defaultContactCategory;
	}

	public void setDefaultContactCategory(boolean defaultContactCategory) {
		this.defaultContactCategory = defaultContactCategory;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
