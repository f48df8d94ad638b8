/*
 * Declares data access for WebServiceLog records: the generic IPersistenceDelegate operations plus
 * a lookup and a date-based removal.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.WebServiceLog;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of WebServiceLog objects, implemented by PDWebServiceLog.
 */
public interface IPDWebServiceLog extends IPersistenceDelegate<WebServiceLog> {

	/**
	 * Needs both a message id and an application to find a single log.
	 */
	public WebServiceLog getWebSrvLog(String messageID, String application) throws ServerArchipelException;

	/**
	 * Takes an age in days as an int and returns a long.
	 */
	public long removeFromDate(int cleanDays) throws ServerArchipelException;
}
