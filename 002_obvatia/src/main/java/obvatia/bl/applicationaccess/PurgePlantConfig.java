/*
 * Holds how many weeks to keep for one plant and one purge table. The week count is stored as
 * given: zero or a negative number is not checked or changed.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class PurgePlantConfig extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A plain int with no default beyond 0, so a new object keeps zero weeks until the setter is
	 * called.
	 */
	private int numberOfWeeksToKeep;
	private Plant plant;
	private PurgeTable purgeTable;

	public PurgePlantConfig() {
	}

	public int getNumberOfWeeksToKeep() {
		return numberOfWeeksToKeep;
	}

	public void setNumberOfWeeksToKeep(int numberOfWeeksToKeep) {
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

	public void setPurgeTable(PurgeTable purgeTable) {
		this.purgeTable = purgeTable;
	}
}
