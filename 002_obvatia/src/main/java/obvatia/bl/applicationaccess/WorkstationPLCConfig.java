/*
 * Holds one PLC setting of a workstation as a persistent child record: the relais number and sound
 * it uses, and the business unit, depot and workstation it belongs to. Each field is reached
 * through a plain getter and setter pair, with no checks and no values worked out from others.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Sound;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;

public class WorkstationPLCConfig extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';

	private BusinessUnit businessUnit;
	private Depot depot;
	/**
	 * A primitive int, so it reads 0 until set, and an unset number cannot be told apart from a
	 * real 0.
	 */
	private int relaisNumber;
	private Sound sound;
	private Workstation workstation;

	public WorkstationPLCConfig() {
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Depot getDepot() {
		return depot;
	}

	public void setDepot(Depot depot) {
		this.depot = depot;
	}

	public int getRelaisNumber() {
		return relaisNumber;
	}

	public void setRelaisNumber(int relaisNumber) {
		this.relaisNumber = relaisNumber;
	}

	public Sound getSound() {
		return sound;
	}

	public void setSound(Sound sound) {
		this.sound = sound;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
