/*
 * Extends IPersistenceDelegate for LTXSortSessionLocation with a collection query and a void
 * release, both keyed by a sort session ID.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.LTXSortSessionLocation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of LTXSortSessionLocation objects.
 */
public interface IPDLTXSortSessionLocation extends IPersistenceDelegate<LTXSortSessionLocation> {

	/**
	 * Takes a session ID, a client ID and a boolean, and returns a raw ArrayList.
	 */
	public ArrayList getCollectionForProcessSortDeviceScan(long ltxSortSessionID, long clientID, boolean isLaundryServicesParticipant) throws ServerArchipelException;

	/**
	 * Returns nothing, so callers see its effect only in stored state.
	 */
	public void releaseUnusedForSortDeviceScan(long ltxSortSessionID) throws ServerArchipelException;
}
