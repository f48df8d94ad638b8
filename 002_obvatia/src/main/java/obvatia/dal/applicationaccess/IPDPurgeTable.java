/*
 * Generic delegate for PurgeTable with one plant-scoped query.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PurgeTable;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of PurgeTable objects.
 */
public interface IPDPurgeTable extends IPersistenceDelegate<PurgeTable> {

	/**
	 * The onlyCount flag is passed with the plant ID; the result is a raw ArrayList in both cases.
	 */
	public ArrayList getAvailableTablesForPlant(long plantID, boolean onlyCount) throws ServerArchipelException;
}
