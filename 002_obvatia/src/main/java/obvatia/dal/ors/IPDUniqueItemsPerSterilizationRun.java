/*
 * Adds to the generic UniqueItemsPerSterilizationRun delegate a count of ID codes per run and
 * product key, storing one ID code for a run and workstation, and disconnecting a unique item from
 * a run.
 */
package obvatia.dal.ors;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.ors.UniqueItemsPerSterilizationRun;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of UniqueItemsPerSterilizationRun objects, implemented by PDUniqueItemsPerSterilizationRun.
 */
public interface IPDUniqueItemsPerSterilizationRun extends IPersistenceDelegate<UniqueItemsPerSterilizationRun> {

	/**
	 * The product is keyed by product, size and fm IDs, and the count comes back as an int.
	 */
	public int getQtyIDCodesPerSterilizationRun(SterilizationRun sr, long productID, long sizeID, long fmID)
			throws ServerArchipelException;

	/**
	 * Returns the stored UniqueItemsPerSterilizationRun object built from the ID code string, run
	 * and workstation.
	 */
	public UniqueItemsPerSterilizationRun storeIDCodePerSterilizationRun(String IDCode, SterilizationRun sr, Workstation ws)
			throws ServerArchipelException;

	/**
	 * Needs the product, size and fm IDs in addition to the run and unique item IDs.
	 */
	public void disconnectUniqueItem(long sterilizationRunID, long uniqueItemID, long productID, long sizeID, long fmID)
			throws ServerArchipelException;
}
