/*
 * Declares a per-batch existence check, two per-batch counts and a per-batch removal. It extends
 * IPersistenceDelegate typed on PersistentObject, so the inherited operations accept any
 * PersistentObject.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ReserveBoxesInBatch objects.
 */
public interface IPDReserveBoxesInBatch extends IPersistenceDelegate<PersistentObject> {

	/**
	 * Takes an ID, a batch ID and a boolean, and returns a boolean.
	 */
	public boolean existsReserveBoxeForClient(long id, long batchID, boolean outscan) throws ServerArchipelException;

	public int getNumberOfCDNsInBatchWithoutReservations(long batchID) throws ServerArchipelException;

	/**
	 * Returns an int count for a batch ID, like getNumberOfCDNsInBatchWithoutReservations.
	 */
	public int getNumberOfReservedBoxesPerBatch(long batchID) throws ServerArchipelException;

	public void removeBoxForBatch(long batchID) throws ServerArchipelException;
}
