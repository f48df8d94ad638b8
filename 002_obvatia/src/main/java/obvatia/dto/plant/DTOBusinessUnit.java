/*
 * Carries a business unit's ID, code, description, plant ID and status bar colour, and rebuilds a
 * BusinessUnit from them in toBusinessUnit.
 */
package obvatia.dto.plant;

import java.io.Serializable;

public class DTOBusinessUnit implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private String statusBarColor;
	private long id;
	private long plantId;

	public DTOBusinessUnit(long id, String code, String description, long plantId, String statusBarColor) {
		this.id = id;
		this.code = code;
		this.description = description;
		this.plantId = plantId;
		this.statusBarColor = statusBarColor;
	}

	/**
	 * Leaves code, description and colour null and plantId 0, so toBusinessUnit on such an object
	 * sets no plant.
	 */
	public DTOBusinessUnit(long id) {
		this.id = id;
	}

	public long getID() {
		return id;
	}

	public long getPlantId() {
		return plantId;
	}

	public void setPlantId(long plantId) {
		this.plantId = plantId;
	}

	/** The business unit this transfer object describes, with its plant by ID only. */
	public obvatia.bl.plant.BusinessUnit toBusinessUnit() {
		obvatia.bl.plant.BusinessUnit bu = new obvatia.bl.plant.BusinessUnit(id, description);
		bu.setCode(code);
		bu.setStatusBarColor(statusBarColor);
		// With plantId 0 or below, setPlant is not called and the plant stays as the BusinessUnit
		// constructor leaves it.
		if (plantId > 0) {
			bu.setPlant(new obvatia.bl.plant.Plant(plantId));
		}
		return bu;
	}
}
