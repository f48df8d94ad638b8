package obvatia.proxy;

import java.sql.Timestamp;

/**
 * The window of the application server: the state, the connection counts, the logged-in users,
 * the running plant processes and the log messages it shows.
 */
public interface IServerUI {

	void enableButtons(boolean enable);

	void setSIDUserNamePassword(String dbSID, String dbUser, String dbPassword, String dbServerName);

	/**
	 * 0 started, 2 stopped, 4 connecting, 5 not connected, 6 connected.
	 */
	void showState(int state);

	void beginWaitCursor();

	void endWaitCursor();

	void setConnectionsSingleOpened(long openedConnections);

	void setConnectionsFullOpened(long openedConnections);

	void setMaxConnectionsSingle(long maxConnections);

	void setMaxConnectionsFull(long maxConnections);

	void addUser(String userName, long sessionID, boolean isSingleTask, String stationName);

	void updateUser(long sessionID, String stationName);

	void removeUser(long sessionID);

	void addPlantProcess(long executionId, String plant, String plantProcessDescription, Timestamp startTimestamp,
			Timestamp endTimestamp, int status);

	void updatePlantProcess(long executionId, Timestamp endTimestamp, int status);

	void removePlantProcess(long executionId);

	void addMessage(String msg);

	void updateUI();

	void setServerVersion(String serverVersion);

	void setTitle(String hostName, int portNumber, String dbSID, String dbUser);
}
