/*
 * Holds the settings of one HF reader on top of PersistentObject: its reader ID, login name and
 * password, a sensor flag and the workstation it belongs to. Each is exposed through a plain
 * getter and setter with no checks.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;

public class HFReaderConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored and returned exactly as given; this class does no encoding or masking of it.
	 */
	private String password;
	private String readerId;
	private boolean sensor;
	private String username;
	private Workstation workstation;

	public HFReaderConfiguration() {
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getReaderId() {
		return readerId;
	}

	public void setReaderId(String readerId) {
		this.readerId = readerId;
	}

	public boolean isSensor() {
		return sensor;
	}

	public void setSensor(boolean sensor) {
		this.sensor = sensor;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public Workstation getWorkstation() {
		return workstation;
	}
}
