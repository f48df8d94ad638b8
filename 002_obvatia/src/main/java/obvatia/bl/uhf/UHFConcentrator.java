/*
 * Describes one UHF concentrator as a PersistentObject: a code and description, the host name and
 * HTTP port to reach it, the plant it belongs to, and whether it is accessible from central. Every
 * field is set and read through plain accessors.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class UHFConcentrator extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean accessibleFromCentral;
	private String code;
	private String description;
	private String hostName;
	/**
	 * An int primitive, so a port that was never set reads as 0, not null.
	 */
	private int httpPortNumber;
	private Plant plant;

	public UHFConcentrator() {
	}

	/**
	 * Passes the id to the PersistentObject constructor, while the no-argument constructor leaves
	 * it to PersistentObject.
	 */
	public UHFConcentrator(long id) {
		super(id);
	}

	public boolean isAccessibleFromCentral() {
		return accessibleFromCentral;
	}

	public void setAccessibleFromCentral(boolean accessibleFromCentral) {
		this.accessibleFromCentral = accessibleFromCentral;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getHttpPortNumber() {
		return httpPortNumber;
	}

	public void setHttpPortNumber(int httpPortNumber) {
		this.httpPortNumber = httpPortNumber;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}
}
