/*
 * Declares WearerTempAssignment data access beyond IPersistenceDelegate<WearerTempAssignment>.
 * Every method is keyed by a unique item id, and two also take a java.sql.Timestamp, which carries
 * time of day as well as date. The methods cover lookup, update, disconnect and an
 * already-assigned check.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WearerTempAssignment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;

/**
 * Data access of WearerTempAssignment objects, implemented by PDWearerTempAssignment.
 */
public interface IPDWearerTempAssignment extends IPersistenceDelegate<WearerTempAssignment> {

	/**
	 * The Timestamp argument keeps the time of day, so records on the same date can still be
	 * ordered against it.
	 */
	public WearerTempAssignment getHighestCleanedLowerThanSoiled(long uniqueItemID, Timestamp issueSoiledDate)
			throws ServerArchipelException;

	/**
	 * The transaction type is passed as a long next to the Timestamp. Neither value is checked by
	 * the compiler against any set of types.
	 */
	public void updateWearerTempAssignment(long uniqueItemID, long transactionType, Timestamp timestamp)
			throws ServerArchipelException;

	public void disconnectPoolGarmentFromTemporaryAssignment(long uniqueItemID) throws ServerArchipelException;

	/**
	 * Two lookups take the same single uniqueItemID and return a WearerTempAssignment: this one
	 * and getWearerTempAssignmentDetailsForLastUser.
	 */
	public WearerTempAssignment getWearerTempAssignment(long uniqueItemID) throws ServerArchipelException;

	public WearerTempAssignment getWearerTempAssignmentDetailsForLastUser(long uniqueItemID)
			throws ServerArchipelException;

	/**
	 * Returns only a boolean, for callers that need the yes/no answer without loading the record.
	 */
	public boolean alreadyAssigned(long uniqueItemID) throws ServerArchipelException;
}
