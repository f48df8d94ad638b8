/*
 * Holds the settings of one serial device as a persistent object: baud rate, data bits, parity,
 * stop bits, brand type and device type. Each is a plain get/set pair with no checks and no
 * defaults beyond Java's 0 or null.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class SerialDevice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int baudrate;
	private String brandtype;
	private int databits;
	private String devicetype;
	/**
	 * Parity is kept as free text, not as a number like the other line settings, and any string is
	 * accepted.
	 */
	private String parity;
	private int stopbits;

	public SerialDevice() {
	}

	public int getBaudrate() {
		return baudrate;
	}

	public void setBaudrate(int baudrate) {
		this.baudrate = baudrate;
	}

	public String getBrandtype() {
		return brandtype;
	}

	public void setBrandtype(String brandtype) {
		this.brandtype = brandtype;
	}

	public int getDatabits() {
		return databits;
	}

	public void setDatabits(int databits) {
		this.databits = databits;
	}

	public String getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}

	public String getParity() {
		return parity;
	}

	public void setParity(String parity) {
		this.parity = parity;
	}

	public int getStopbits() {
		return stopbits;
	}

	public void setStopbits(int stopbits) {
		this.stopbits = stopbits;
	}
}
