/*
 * Persistent kind of container with a code, description, active flag, default tare weight and a
 * flag for disinfection before delivery. Its accessors only read and write these fields.
 */
package obvatia.bl.delivery;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class ContainerType extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	/**
	 * defaultTareWeight is separate from each Container's own tareWeight; nothing here copies one
	 * into the other.
	 */
	private double defaultTareWeight;
	private String description;
	private boolean disinfectBeforeDelivery;

	public ContainerType() {
	}

	public ContainerType(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getDefaultTareWeight() {
		return defaultTareWeight;
	}

	public String getDescription() {
		return description;
	}

	public boolean isDisinfectBeforeDelivery() {
		return disinfectBeforeDelivery;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDefaultTareWeight(double defaultTareWeight) {
		this.defaultTareWeight = defaultTareWeight;
	}

	public void setDisinfectBeforeDelivery(boolean disinfectBeforeDelivery) {
		this.disinfectBeforeDelivery = disinfectBeforeDelivery;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
