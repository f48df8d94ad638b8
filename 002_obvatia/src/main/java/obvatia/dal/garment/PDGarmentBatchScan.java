package obvatia.dal.garment;

import obvatia.bl.garment.GarmentBatchScan;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of GarmentBatchScan.
 */
@Repository
public class PDGarmentBatchScan implements IPDGarmentBatchScan {


	@Override
	public long create(GarmentBatchScan gbsc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int isUniqueItemScannedIn(long currentGarmentBatchID, long uniqueItemID, int scanType) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int isUniqueItemScannedInAnotherBatch(long currentGarmentBatchID, long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
