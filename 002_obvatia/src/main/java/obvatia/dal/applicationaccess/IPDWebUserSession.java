package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebUserSession;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of WebUserSession objects.
 */
public interface IPDWebUserSession extends IPersistenceDelegate<WebUserSession> {

	/**
	 * Keyed by customer ID rather than by web user, and returns a single WebUserSession instead of
	 * a list.
	 */
	public WebUserSession getFirstWebuserSessionForCustomer(long customerID) throws ServerArchipelException;
}
