/*
 * Pairs a persistent object's ID with an active flag that is set after construction.
 */
package obvatia.dto;

import obvatia.bl.PersistentObject;

public class DTOActive extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;

	public DTOActive(long id) {
		super(id);
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
