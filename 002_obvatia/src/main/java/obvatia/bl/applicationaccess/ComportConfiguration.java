/*
 * Ties a serial port number on a workstation to a SerialDevice and to a sort device with its rows
 * and boxes per row, plus the IPOChild storage flag.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class ComportConfiguration extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private int comport;
	/**
	 * Starts as a space character, not the char default of zero.
	 */
	private char dbFlag = ' ';
	private SerialDevice serialDevice;
	/**
	 * These three ints and comport default to 0 and are stored as given, with no range check.
	 */
	private int sortBoxesPerRow;
	private int sortDeviceNumber;
	private int sortRows;
	/**
	 * The device and workstation links are both null until their setters are called.
	 */
	private Workstation workstation;

	public ComportConfiguration() {
	}

	public int getComport() {
		return comport;
	}

	public void setComport(int comport) {
		this.comport = comport;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public SerialDevice getSerialDevice() {
		return serialDevice;
	}

	public void setSerialDevice(SerialDevice serialDevice) {
		this.serialDevice = serialDevice;
	}

	public int getSortBoxesPerRow() {
		return sortBoxesPerRow;
	}

	public void setSortBoxesPerRow(int sortBoxesPerRow) {
		this.sortBoxesPerRow = sortBoxesPerRow;
	}

	public int getSortDeviceNumber() {
		return sortDeviceNumber;
	}

	public void setSortDeviceNumber(int sortDeviceNumber) {
		this.sortDeviceNumber = sortDeviceNumber;
	}

	public int getSortRows() {
		return sortRows;
	}

	public void setSortRows(int sortRows) {
		this.sortRows = sortRows;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}
}
