/*
 * Holds a location type as a persistent, described record: a code, a factory description, an
 * active flag and the picking, priority, useForPurchReqCalculation and value contribution settings
 * of locations of that type. Every field is read and written only through its plain accessor, with
 * no checks or conversions.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.IPOActive;
import obvatia.bl.PersistentObjectDesc;

public class LocationType extends PersistentObjectDesc implements IPOActive, IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	/**
	 * False on a new instance, so a type stays inactive until setActive(true) is called.
	 */
	private boolean active;
	private String code;
	private String factoryDescription;
	private boolean pickingLocation;
	private int priority;
	/**
	 * An int rather than a flag; its getter keeps the is-prefix of a boolean accessor yet returns
	 * the stored number unchanged.
	 */
	private int useForPurchReqCalculation;
	private boolean valueContribution;

	public LocationType() {
	}

	public LocationType(long id) {
		super(id);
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

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public boolean isPickingLocation() {
		return pickingLocation;
	}

	public void setPickingLocation(boolean pickingLocation) {
		this.pickingLocation = pickingLocation;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int isUseForPurchReqCalculation() {
		return useForPurchReqCalculation;
	}

	public void setUseForPurchReqCalculation(int useForPurchReqCalculation) {
		this.useForPurchReqCalculation = useForPurchReqCalculation;
	}

	public boolean isValueContribution() {
		return valueContribution;
	}

	public void setValueContribution(boolean valueContribution) {
		this.valueContribution = valueContribution;
	}
}
