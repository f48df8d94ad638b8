/*
 * A business unit as seen in a workflow, with a code, a description, a division, a plant and a
 * region, read through getters only; the class defines no setters.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Division;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.Region;

public class BusinessUnitPerWorkflow extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private Division division;
	private Plant plant;
	private Region region;

	public BusinessUnitPerWorkflow() {
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public Division getDivision() {
		return division;
	}

	public Plant getPlant() {
		return plant;
	}

	public Region getRegion() {
		return region;
	}
}
