package obvatia.callback.server;

import java.util.ArrayList;

/**
 * The state of the application server as a console of the server window shows it, with the
 * users, log lines and plant processes that changed since the console last asked.
 */
public interface ICallbackObjectServerElements {

	String getServerVersion();

	long getConnectionsSingleOpened();

	long getConnectionsFullOpened();

	long getMaxConnectionsSingle();

	long getMaxConnectionsFull();

	boolean isEnterpriseMode();

	/**
	 * 0 started, 2 stopped, 4 connecting, 5 not connected, 6 connected.
	 */
	int getGuiState();

	void setGuiState(int guiState);

	String getHostName();

	void setHostName(String hostName);

	int getPortNumber();

	String getDbSID();

	void setDbSID(String dbSID);

	String getUser();

	void setUser(String user);

	boolean getEnableButtons();

	void setEnableButtons(boolean enableButtons);

	ArrayList<User> getUsers();

	ArrayList<String> getLogs();

	ArrayList<PlantProcessSrv> getProcesses();
}
