/*
 * Holds a server's key, name, port and active flag as plain properties and prints itself as name
 * and port.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.loadbalancer.IApplicationServer;

/**
 * An application server registered in the database (its host name and RMI registry port).
 */
public class ApplicationServer extends PersistentObject implements IApplicationServer {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays false until setActive is called.
	 */
	private boolean active;
	private String serverKey;
	private String serverName;
	/**
	 * Defaults to 0 until setServerPort is called.
	 */
	private int serverPort;

	public ApplicationServer() {
	}

	public ApplicationServer(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getServerKey() {
		return serverKey;
	}

	public void setServerKey(String serverKey) {
		this.serverKey = serverKey;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	@Override
	public String toString() {
		// Joins name and port with a colon: for example, "hostA" and 1099 give "hostA:1099", and
		// an unset name prints as "null".
		return serverName + ":" + serverPort;
	}
}
