/*
 * Holds one batch color as a persistent record: an active flag, a color number, a description and
 * a screen color string. Each is read and written through plain getters and setters with no
 * checks, so any int or null string is accepted.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

public class BatchColor extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private int batchColorNumber;
	private String description;
	private String screenColor;

	public BatchColor() {
	}

	public BatchColor(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getBatchColorNumber() {
		return batchColorNumber;
	}

	public void setBatchColorNumber(int batchColorNumber) {
		this.batchColorNumber = batchColorNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getScreenColor() {
		return screenColor;
	}

	public void setScreenColor(String screenColor) {
		this.screenColor = screenColor;
	}
}
