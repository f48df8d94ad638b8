/*
 * A serializable snapshot of the application server's state, handed to a console of the server
 * window through ICallbackObjectServerElements. The version, the connection figures and the port
 * can be set only through this class's own setters. The interface can also set the GUI state,
 * host, database SID, user and button flag. The three change lists start empty, and their getters
 * return the object's own lists.
 */
package obvatia.callback.server;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The state of the application server for a console of the server window; see
 * ICallbackObjectServerElements.
 */
public class CallbackObjectServerElements implements ICallbackObjectServerElements, Serializable {
	private static final long serialVersionUID = 1L;

	private String serverVersion;
	private long connectionsSingleOpened;
	private long connectionsFullOpened;
	private long maxConnectionsSingle;
	private long maxConnectionsFull;
	private boolean enterpriseMode;
	/**
	 * Starts at 2, which the interface documents as stopped.
	 */
	private int guiState = 2;
	private String hostName;
	/**
	 * Starts at -1 and keeps that value until setPortNumber is called.
	 */
	private int portNumber = -1;
	private String dbSID;
	private String user;
	private boolean enableButtons;
	/**
	 * No setter replaces these lists, so each getter returns the same list for the object's whole
	 * life and whoever builds the object adds entries to it in place. The lists and their String,
	 * User and PlantProcessSrv entries are all serializable, so the whole object can be sent.
	 */
	private ArrayList<User> users = new ArrayList<User>();
	private ArrayList<String> logs = new ArrayList<String>();
	private ArrayList<PlantProcessSrv> processes = new ArrayList<PlantProcessSrv>();

	@Override
	public String getServerVersion() {
		return serverVersion;
	}

	@Override
	public long getConnectionsSingleOpened() {
		return connectionsSingleOpened;
	}

	@Override
	public long getConnectionsFullOpened() {
		return connectionsFullOpened;
	}

	@Override
	public long getMaxConnectionsSingle() {
		return maxConnectionsSingle;
	}

	@Override
	public long getMaxConnectionsFull() {
		return maxConnectionsFull;
	}

	@Override
	public boolean isEnterpriseMode() {
		return enterpriseMode;
	}

	@Override
	public int getGuiState() {
		return guiState;
	}

	@Override
	public void setGuiState(int guiState) {
		this.guiState = guiState;
	}

	@Override
	public String getHostName() {
		return hostName;
	}

	@Override
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	@Override
	public int getPortNumber() {
		return portNumber;
	}

	@Override
	public String getDbSID() {
		return dbSID;
	}

	@Override
	public void setDbSID(String dbSID) {
		this.dbSID = dbSID;
	}

	@Override
	public String getUser() {
		return user;
	}

	@Override
	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public boolean getEnableButtons() {
		return enableButtons;
	}

	@Override
	public void setEnableButtons(boolean enableButtons) {
		this.enableButtons = enableButtons;
	}

	@Override
	public ArrayList<User> getUsers() {
		return users;
	}

	@Override
	public ArrayList<String> getLogs() {
		return logs;
	}

	@Override
	public ArrayList<PlantProcessSrv> getProcesses() {
		return processes;
	}

	/**
	 * Setters for the values that the interface exposes only for reading; they are called on this
	 * class, not through the interface.
	 */
	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	public void setConnectionsSingleOpened(long connectionsSingleOpened) {
		this.connectionsSingleOpened = connectionsSingleOpened;
	}

	public void setConnectionsFullOpened(long connectionsFullOpened) {
		this.connectionsFullOpened = connectionsFullOpened;
	}

	public void setMaxConnectionsSingle(long maxConnectionsSingle) {
		this.maxConnectionsSingle = maxConnectionsSingle;
	}

	public void setMaxConnectionsFull(long maxConnectionsFull) {
		this.maxConnectionsFull = maxConnectionsFull;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}
}
