package obvatia.bl.applicationaccess;

import java.io.Serializable;
import obvatia.bl.plant.Plant;

/**
 * Purge Plant Config of the applicationaccess domain, as its callers use it.
 */
public class PurgePlantConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object numberOfWeeksToKeep;
	private Plant plant;
	private PurgeTable purgeTable;

	public PurgePlantConfig() {
	}

	public Object getNumberOfWeeksToKeep() {
		return numberOfWeeksToKeep;
	}

	public void setNumberOfWeeksToKeep(Object numberOfWeeksToKeep) {
		this.numberOfWeeksToKeep = numberOfWeeksToKeep;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public PurgeTable getPurgeTable() {
		return purgeTable;
	}
}
