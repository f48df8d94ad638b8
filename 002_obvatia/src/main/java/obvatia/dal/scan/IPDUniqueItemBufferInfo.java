/*
 * Declares the persistence contract for UniqueItemBufferInfo records, adding one lookup keyed by a
 * unique item's ID to the inherited delegate operations.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemBufferInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of UniqueItemBufferInfo objects, implemented by PDUniqueItemBufferInfo.
 */
public interface IPDUniqueItemBufferInfo extends IPersistenceDelegate<UniqueItemBufferInfo> {

	/**
	 * The lookup takes a plain long ID and declares ServerArchipelException for failures.
	 */
	public UniqueItemBufferInfo findUniqueItemBufferInfoForUniqueItemID(long uniqueItemID) throws ServerArchipelException;
}
