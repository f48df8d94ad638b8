/*
 * Declares persistence for GarmentBatchSort rows, looking up the box number of an item in a batch
 * and checking whether a customer was scanned into a batch.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.GarmentBatchSort;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of GarmentBatchSort objects.
 */
public interface IPDGarmentBatchSort extends IPersistenceDelegate<GarmentBatchSort> {

	int getBoxNumberInBatchForId(long batchID, long itemID) throws ServerArchipelException;

	boolean isCustomerScannedInBatch(long batchID, long customerID) throws ServerArchipelException;
}
