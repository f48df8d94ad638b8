package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * Serial Device of the applicationaccess domain, as its callers use it.
 */
public class SerialDevice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Object baudrate;
	private String brandtype;
	private Object databits;
	private Object devicetype;
	private Object parity;
	private Object stopbits;

	public SerialDevice() {
	}

	public Object getBaudrate() {
		return baudrate;
	}

	public String getBrandtype() {
		return brandtype;
	}

	public Object getDatabits() {
		return databits;
	}

	public Object getDevicetype() {
		return devicetype;
	}

	public Object getParity() {
		return parity;
	}

	public Object getStopbits() {
		return stopbits;
	}
}
