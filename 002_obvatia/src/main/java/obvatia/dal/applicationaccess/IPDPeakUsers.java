/*
 * Generic delegate for PeakUsers that covers storing user and license counts, a login check, and
 * current and historical peak queries. Most queries return raw ArrayLists, so callers cast their
 * elements.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PeakUsers;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of PeakUsers objects, implemented by PDPeakUsers.
 */
public interface IPDPeakUsers extends IPersistenceDelegate<PeakUsers> {

	/**
	 * Takes no arguments and returns a raw ArrayList.
	 */
	public ArrayList getCollectionForLogin() throws ServerArchipelException;

	public void updateTotalPeakUsers() throws ServerArchipelException;

	/**
	 * Takes two long counts named stl and ftl.
	 */
	public void storeLicenses(long stl, long ftl) throws ServerArchipelException;

	/**
	 * The only method here that declares no checked exception.
	 */
	public void addPeakUsersTotalsRow();

	/**
	 * Takes separate long counts for single and full users.
	 */
	public void storeUsers(long singleUsers, long fullUsers) throws ServerArchipelException;

	/**
	 * Returns an int and declares plain Exception; the flag tells whether the user is a
	 * single-task system user.
	 */
	public int checkLogin(boolean isSingleTaskSysUser) throws Exception;

	/**
	 * Scoped by server name, server port and a start date.
	 */
	public ArrayList getPeakUsers(String serverName, int serverPort, java.sql.Date dateFrom)
			throws ServerArchipelException;

	public ArrayList getActualPeakUsers() throws ServerArchipelException;

	/**
	 * Takes only a start date, with no server name or port.
	 */
	public ArrayList getHistoryPeakUsers(java.sql.Date datefrom) throws ServerArchipelException;

	/**
	 * Returns a typed list of Integer values.
	 */
	public ArrayList<Integer> getDataForLicenseScreen() throws ServerArchipelException;

	/**
	 * Uses the same server name and port pair as getPeakUsers but returns a single PeakUsers
	 * object.
	 */
	public PeakUsers getCurrentPeakUsers(String serverName, int serverPort) throws ServerArchipelException;
}
