/*
 * Declares persistence for GarmentBatchScan rows: an explicit create that returns a long,
 * int-valued checks of whether a unique item was scanned into this or another batch, and a list of
 * a batch's scans.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.garment.GarmentBatchScan;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of GarmentBatchScan objects.
 */
public interface IPDGarmentBatchScan extends IPersistenceDelegate<PersistentObject> {

	long create(GarmentBatchScan gbsc) throws ServerArchipelException;

	int isUniqueItemScannedIn(long currentGarmentBatchID, long uniqueItemID, int scanType) throws ServerArchipelException;

	int isUniqueItemScannedInAnotherBatch(long currentGarmentBatchID, long uniqueItemID) throws ServerArchipelException;

	ArrayList<GarmentBatchScan> getScansInGarmentBatch(long garmentBatchID) throws ServerArchipelException;
}
