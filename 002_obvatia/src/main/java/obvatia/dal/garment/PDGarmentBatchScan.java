package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.garment.GarmentBatchScan;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of GarmentBatchScan.
 */
@Repository
public class PDGarmentBatchScan extends PersistenceDelegate<PersistentObject> implements IPDGarmentBatchScan {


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

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDGarmentBatchScan reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDGarmentBatchScan reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDGarmentBatchScan reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDGarmentBatchScan reads and writes with its own queries");
	}
}
