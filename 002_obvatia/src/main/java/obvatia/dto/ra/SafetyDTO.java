/*
 * Holds one safety check item: a safety code and description plus two boolean flags, ok and
 * maintenance, each set by its own setter.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class SafetyDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private boolean maintenance;
	private boolean ok;
	private String safetycode;

	public SafetyDTO() {
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMaintenance(boolean maintenance) {
		this.maintenance = maintenance;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public void setSafetycode(String safetycode) {
		this.safetycode = safetycode;
	}
}
