/*
 * Holds one compartment of a device configuration as a persistent child object. It keeps rack, box
 * and compartment numbers, a one-character flag and a back reference to the owning
 * SorTexxDeviceConfig, all as plain get/set pairs.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import obvatia.bl.IPOChild;

public class SorTexxDevCompartment extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private int boxNumber;
	private int compartmentNumber;
	/**
	 * Starts as a space character, not the char default of zero; the class gives it no other
	 * meaning.
	 */
	private char dbFlag = ' ';
	private int rackNumber;
	private SorTexxDeviceConfig sorTexxDeviceConfig;

	public SorTexxDevCompartment() {
	}

	public int getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	public int getCompartmentNumber() {
		return compartmentNumber;
	}

	public void setCompartmentNumber(int compartmentNumber) {
		this.compartmentNumber = compartmentNumber;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getRackNumber() {
		return rackNumber;
	}

	public void setRackNumber(int rackNumber) {
		this.rackNumber = rackNumber;
	}

	public SorTexxDeviceConfig getSorTexxDeviceConfig() {
		return sorTexxDeviceConfig;
	}

	public void setSorTexxDeviceConfig(SorTexxDeviceConfig sorTexxDeviceConfig) {
		this.sorTexxDeviceConfig = sorTexxDeviceConfig;
	}
}
