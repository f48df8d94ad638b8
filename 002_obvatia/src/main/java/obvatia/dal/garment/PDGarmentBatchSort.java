package obvatia.dal.garment;

import obvatia.bl.garment.GarmentBatchSort;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of GarmentBatchSort.
 */
@Repository
public class PDGarmentBatchSort extends PersistenceDelegate<GarmentBatchSort> implements IPDGarmentBatchSort {

	@Override
	public long create(PreparedStatement stmt, GarmentBatchSort o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void store(PreparedStatement stmt, GarmentBatchSort o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GarmentBatchSort o) throws Exception {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<GarmentBatchSort> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int getBoxNumberInBatchForId(long batchID, long itemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public boolean isCustomerScannedInBatch(long batchID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
