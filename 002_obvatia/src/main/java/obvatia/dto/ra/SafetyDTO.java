package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Safety DTO of the ra domain, as its callers use it.
 */
public class SafetyDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean maintenance;
	private boolean ok;

	public SafetyDTO() {
	}

	public void setMaintenance(boolean maintenance) {
		this.maintenance = maintenance;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}
}
