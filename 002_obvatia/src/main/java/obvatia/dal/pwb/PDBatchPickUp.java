package obvatia.dal.pwb;

import obvatia.bl.pwb.BatchPickUp;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of BatchPickUp.
 */
@Repository
public class PDBatchPickUp implements IPDBatchPickUp {

	@Override
	public void create(BatchPickUp batchPickUp) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList determineDayDescriptionsForBPU(long bpulanguageID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Date determinePickUpDateForBPU(long cdnbatchID, long cdncustomerlinkID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void removeBatchPickUpForBatch(long batchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void store(BatchPickUp batchPickUp) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
