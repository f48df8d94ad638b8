package obvatia.dto;

import java.io.Serializable;

/**
 * DTOActive of the dto domain, as its callers use it.
 */
public class DTOActive implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;

	public DTOActive() {
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
