/*
 * Declares CustomersPerCluster persistence keyed by customer ID, though its base interface is
 * typed to PersistentObject rather than CustomersPerCluster.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.customer.CustomersPerCluster;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of CustomersPerCluster objects, implemented by PDCustomersPerCluster.
 */
public interface IPDCustomersPerCluster extends IPersistenceDelegate<PersistentObject> {

	public ArrayList<CustomersPerCluster> loadAll(long customerID) throws ServerArchipelException;

	/**
	 * Takes the customer ID with a raw list, so its element type is not checked at compile time.
	 */
	public void storeAll(long customerID, ArrayList customerPerClusterDelete) throws ServerArchipelException;
}
