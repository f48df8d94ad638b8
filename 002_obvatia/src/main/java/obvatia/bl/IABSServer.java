package obvatia.bl;

import obvatia.exceptions.ServerArchipelException;

import java.util.Map;

/**
 * What the application server (AppServer) asks of the server that hosts it: the bookkeeping of
 * the connected users and the modules of the licence.
 */
public interface IABSServer {

	void addUser(String userName, long sessionID, String sessionUUID, boolean singleTaskUser, String stationName);

	/** records that a user logged on again with the session he already had */
	void addUserMsgReused(String userName, long sessionID);

	void updateUser(long sessionID, String stationName);

	void removeUser(long sessionID, String sessionUUID, boolean writeInLog);

	void disconnect(long sessionID);

	/** the number of users with a full licence that may be connected at once */
	long getMaxConnectionsFull();

	/** the number of users that may be connected at once */
	long getMaxActiveConnectionsCount();

	/** shows the current state of the server */
	void refresh();

	/** @return per plant code: the module codes with their values */
	Map<String, Map<String, String>> cacheModuleLists() throws ServerArchipelException;

	/** @return 0 when the plant has the module, 1 when it has expired, another value when it has not */
	int hasModule(String plantCode, String moduleCode);

	/** @return 0 when the plant has one of the modules, 1 when they have expired, another value otherwise */
	int hasOneOfModules(String plantCode, String... modules);

	String getModuleValue(String plantCode, String moduleCode) throws ServerArchipelException;
}
