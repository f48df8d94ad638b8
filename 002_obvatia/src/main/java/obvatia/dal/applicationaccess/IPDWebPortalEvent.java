/*
 * Adds to the generic persistence delegate for WebPortalEvent a timestamp lookup, a session
 * listing and event creation for the mobile app.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebEventType;
import obvatia.bl.applicationaccess.WebPortalEvent;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of WebPortalEvent objects, implemented by PDWebPortalEvent.
 */
public interface IPDWebPortalEvent extends IPersistenceDelegate<WebPortalEvent> {

	/**
	 * Keyed by a wearer ID rather than a web user ID, and returns the timestamp as a long.
	 */
	public long getLastWebActiveTimestamp(long wearerID) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList; its only filter is the onlyCurrentPlant flag.
	 */
	public ArrayList getActiveWebUserSessions(boolean onlyCurrentPlant) throws ServerArchipelException;

	/**
	 * Takes the web user ID, a WebEventType and a details string, and returns a long to the
	 * caller.
	 */
	public long createWebPortalEventForSITagMobileApp(long webUserID, WebEventType webEventType, String details)
			throws ServerArchipelException;
}
