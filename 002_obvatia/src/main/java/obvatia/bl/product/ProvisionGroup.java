/*
 * Persistent provision group with a code, a description and an active flag; it is built either
 * empty or around an existing ID, which goes to the persistent base class.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class ProvisionGroup extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/** stored ACTIVE, which the table's default makes 'Y' for a new group */
	private boolean active = true;

	public ProvisionGroup() {
	}

	/**
	 * Passes the ID to the PersistentObject constructor; code and description stay null and active
	 * stays true until they are set.
	 */
	public ProvisionGroup(long id) {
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

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
