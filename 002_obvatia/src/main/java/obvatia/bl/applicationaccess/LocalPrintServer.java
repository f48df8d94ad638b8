/*
 * Describes a print server of a plant as plain data: its code and description, the host name, the
 * plant it belongs to and a port number. Each field has its own getter and setter, and none of
 * them checks or converts the value.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class LocalPrintServer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private String hostname;
	private Plant plant;
	/**
	 * An int that stays 0 until setWebsrvPort is called; no range check is made on it here.
	 */
	private int websrvPort;

	public LocalPrintServer() {
	}

	public LocalPrintServer(long id) {
		super(id);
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

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public int getWebsrvPort() {
		return websrvPort;
	}

	public void setWebsrvPort(int websrvPort) {
		this.websrvPort = websrvPort;
	}
}
