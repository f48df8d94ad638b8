/*
 * Defines one safety check: a code, a description, an active flag and an int frequency, each
 * stored as given with no check.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class SafetyCheck extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	private String description;
	/**
	 * Any int is accepted, including zero and negative values.
	 */
	private int frequency;

	public SafetyCheck() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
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

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
}
