/*
 * Extends IPersistenceDelegate for PresortBatch with reads, checks, closes and updates. Most are
 * keyed by a batch ID paired with an int presort number. Each method declares
 * ServerArchipelException.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.PresortBatch;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of PresortBatch objects, implemented by PDPresortBatch.
 */
public interface IPDPresortBatch extends IPersistenceDelegate<PresortBatch> {

	/**
	 * Returns a long for the batch ID and presort-number pair.
	 */
	public long getUniquePresortBatch(long batchID, int presortNumber) throws ServerArchipelException;

	/**
	 * Argument order is batchID, RDNCreated, presortNumber.
	 */
	public void updatePresortBatches(long batchID, int RDNCreated, int presortNumber) throws ServerArchipelException;

	public boolean isPresortBatchClosed(long batchID, int presortNumber) throws ServerArchipelException;

	public boolean isPresortDefinedForCustomer(long customerId, int presortNumber) throws ServerArchipelException;

	public boolean existPresortBatchesNotClosed(long batchID, int presortNumber) throws ServerArchipelException;

	public void closePresortBatch(long batchID, int presortNumber) throws ServerArchipelException;

	/**
	 * Differs from the two-argument overload only by the trailing boolean.
	 */
	public void closePresortBatch(long batchID, int presortNumber, boolean reopen) throws ServerArchipelException;

	/**
	 * Takes the same three types as updatePresortBatches, but with the two ints in the opposite
	 * order: presortNumber before rdnCreated. Mixing up the two methods compiles silently.
	 */
	public void updatePresortBatchRDNCreated(long batchID, int presortNumber, int rdnCreated)
			throws ServerArchipelException;

	/**
	 * Takes only a batch ID, with no presort number, and returns a java.sql.Date.
	 */
	public Date getDeliveryDateForClosedPresortBatch(long batchID) throws ServerArchipelException;

	/**
	 * Returns an int, not a boolean.
	 */
	public int existsPresortNotClosedWithRDNGenerated(long batchID, int presortNumber) throws ServerArchipelException;

	public ArrayList getPresortBatchDetails(long batchID) throws ServerArchipelException;
}
