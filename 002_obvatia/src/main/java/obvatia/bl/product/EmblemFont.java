/*
 * Holds an emblem font's description and an active flag; active reads false until setActive(true)
 * is called, since boolean fields default to false.
 */
package obvatia.bl.product;

import obvatia.bl.IPOActive;
import obvatia.bl.PersistentObject;

public class EmblemFont extends PersistentObject implements IPOActive {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String description;

	public EmblemFont() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
