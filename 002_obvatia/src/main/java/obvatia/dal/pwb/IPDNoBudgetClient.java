/*
 * Adds to the IPDPOChild contract for NoBudgetClient one query keyed by three IDs.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.NoBudgetClient;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of NoBudgetClient objects.
 */
public interface IPDNoBudgetClient extends IPDPOChild<NoBudgetClient> {

	/**
	 * Takes a client, parent and department ID, and returns a list typed to NoBudgetClient.
	 */
	public ArrayList<NoBudgetClient> getAllNoBudgetClient(long clientID, long parentID, long departmentID) throws ServerArchipelException;
}
