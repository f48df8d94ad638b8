/*
 * Extends IPersistenceDelegate for LTXSortSessionLocContents with two overloads of one
 * sort-session query.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.LTXSortSessionLocContents;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of LTXSortSessionLocContents objects, implemented by PDLTXSortSessionLocContents.
 */
public interface IPDLTXSortSessionLocContents extends IPersistenceDelegate<LTXSortSessionLocContents> {

	/**
	 * This overload takes only the session ID.
	 */
	public ArrayList<LTXSortSessionLocContents> offLoadGetLocationsForSortDeviceScan(long ltxSortSessionID)
			throws ServerArchipelException;

	/**
	 * This overload adds a boolean; both overloads return a list typed to
	 * LTXSortSessionLocContents.
	 */
	public ArrayList<LTXSortSessionLocContents> offLoadGetLocationsForSortDeviceScan(long ltxSortSessionID, boolean onlyAvailableStatus)
			throws ServerArchipelException;
}
