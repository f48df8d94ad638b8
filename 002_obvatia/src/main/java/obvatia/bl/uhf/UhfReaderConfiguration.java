/*
 * Holds the configuration of one UHF reader as a PersistentObject: how to reach it (IP address and
 * port), where it sits (plant and attached workstation), its region and reader model, its antenna
 * configurations and frequency list, and a set of power, mode and timing settings. Many of those
 * settings are typed as Object, so their runtime type depends only on whatever code fills them in.
 * Accessors return the stored references themselves.
 */
package obvatia.bl.uhf;

import java.util.ArrayList;
import java.util.Collection;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.Plant;

public class UhfReaderConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw Collection, so the compiler checks no element type and any code that reads it must
	 * cast each element.
	 */
	private Collection allUhfAntennaConfiguration;
	/**
	 * getAllUhfReaderFrequency returns this list itself, so changes a caller makes to it show up
	 * in this configuration.
	 */
	private ArrayList<UhfReaderFrequency> allUhfReaderFrequency;
	private boolean antennaHub;
	private Workstation attachedWorkstation;
	private String description;
	private int freqAutoset;
	/**
	 * Fields typed Object read as null until filled and give callers no type, so callers must test
	 * or cast them before use.
	 */
	private Object incrementPower;
	private String ipAddress;
	private Object ldcEmptyFieldTimeout;
	private Object ldcFieldPingInterval;
	private Object maxNumberAntennas;
	/**
	 * maxPower is an int while minPower is an Object, and UhfRegion keeps its own maxPower.
	 * Nothing in this class compares these values or limits one by another.
	 */
	private int maxPower;
	private Object minPower;
	private Plant plant;
	private int portNumber;
	private Object readerMode;
	private int readerStartStopControl;
	private Object searchMode;
	private int sensorConfiguration;
	private Object sessionNumber;
	private String singleMulti;
	private Object timeOutPeriod;
	private UhfRegion uhfRegion;
	private UhfReaderModel uhfreadermodel;

	public UhfReaderConfiguration() {
	}

	public Collection getAllUhfAntennaConfiguration() {
		return allUhfAntennaConfiguration;
	}

	public ArrayList<UhfReaderFrequency> getAllUhfReaderFrequency() {
		return allUhfReaderFrequency;
	}

	public boolean hasAntennaHub() {
		return antennaHub;
	}

	public Workstation getAttachedWorkstation() {
		return attachedWorkstation;
	}

	public String getDescription() {
		return description;
	}

	public int getFreqAutoset() {
		return freqAutoset;
	}

	public Object getIncrementPower() {
		return incrementPower;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public Object getLDCEmptyFieldTimeout() {
		return ldcEmptyFieldTimeout;
	}

	public Object getLDCFieldPingInterval() {
		return ldcFieldPingInterval;
	}

	public Object getMaxNumberAntennas() {
		return maxNumberAntennas;
	}

	public int getMaxPower() {
		return maxPower;
	}

	public Object getMinPower() {
		return minPower;
	}

	public Plant getPlant() {
		return plant;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public Object getReaderMode() {
		return readerMode;
	}

	public int getReaderStartStopControl() {
		return readerStartStopControl;
	}

	public Object getSearchMode() {
		return searchMode;
	}

	public int getSensorConfiguration() {
		return sensorConfiguration;
	}

	public Object getSessionNumber() {
		return sessionNumber;
	}

	public String getSingleMulti() {
		return singleMulti;
	}

	/** "S" for a reader of single reads, "M" for one of multi reads */
	public void setSingleMulti(String singleMulti) {
		// Any string is stored, including null; the values named in the comment above are not
		// checked.
		this.singleMulti = singleMulti;
	}

	public Object getTimeOutPeriod() {
		return timeOutPeriod;
	}

	public UhfRegion getUhfRegion() {
		return uhfRegion;
	}

	public void setUhfRegion(UhfRegion uhfRegion) {
		this.uhfRegion = uhfRegion;
	}

	public UhfReaderModel getUhfreadermodel() {
		return uhfreadermodel;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public void setAttachedWorkstation(Workstation attachedWorkstation) {
		this.attachedWorkstation = attachedWorkstation;
	}

	public void setUhfreadermodel(UhfReaderModel uhfreadermodel) {
		this.uhfreadermodel = uhfreadermodel;
	}

	public void setAllUhfAntennaConfiguration(Collection allUhfAntennaConfiguration) {
		this.allUhfAntennaConfiguration = allUhfAntennaConfiguration;
	}
}
