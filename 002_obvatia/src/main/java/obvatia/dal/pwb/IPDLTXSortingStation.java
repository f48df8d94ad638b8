/*
 * Extends IPersistenceDelegate for LTXSortingStation with two void operations keyed by a sort
 * session.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.LTXSortingStation;
import obvatia.bl.pwb.URIScanInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of LTXSortingStation objects.
 */
public interface IPDLTXSortingStation extends IPersistenceDelegate<LTXSortingStation> {

	/**
	 * Returns nothing; callers learn of any problem only through the declared
	 * ServerArchipelException.
	 */
	public void checkSortSessionLocationForClient(long sortSessionID, long clientID) throws ServerArchipelException;

	/**
	 * Being void, it can hand data back only through the URIScanInfo argument or through stored
	 * state.
	 */
	public void loadRowCodeAndPositionCode(URIScanInfo usi, long ltxsortsessionID) throws ServerArchipelException;
}
