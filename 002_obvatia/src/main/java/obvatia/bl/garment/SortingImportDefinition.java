/*
 * Persistent mapping that, for a plant and workstation, pairs a location string with a next
 * location string and a short transaction code. All fields are plain pass-through properties with
 * no checks, so strings may be null or empty.
 */
package obvatia.bl.garment;

import obvatia.bl.plant.Plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;

public class SortingImportDefinition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Plant plant;

	private String location;
	private String nextLocation;
	/**
	 * A short code that this class does not interpret.
	 */
	private short transaction;
	private Workstation workstation;

	public SortingImportDefinition() {
	}

	public Plant getPlant() {
		return plant;
	}

	public String getLocation() {
		return location;
	}

	public String getNextLocation() {
		return nextLocation;
	}

	public short getTransaction() {
		return transaction;
	}

	public void setTransaction(short transaction) {
		this.transaction = transaction;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setNextLocation(String nextLocation) {
		this.nextLocation = nextLocation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}
}
