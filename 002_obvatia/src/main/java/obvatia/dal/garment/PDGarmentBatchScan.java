package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.garment.GarmentBatchScan;
import obvatia.bl.garment.GarmentBatchSort;
import obvatia.dal.SqlHelper;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of GarmentBatchScan.
 */
@Repository
public class PDGarmentBatchScan extends PersistenceDelegate<PersistentObject> implements IPDGarmentBatchScan {


	@Override
	public long create(GarmentBatchScan gbsc) throws ServerArchipelException {
		// the scan of the item into (0) or out of (1) a box of the batch; a box that is new with the
		// item is made first
		GarmentBatchSort box = gbsc.getGarmentBatchSort();
		if (box != null && box.getID() <= 0) {
			box.setID(genericCreate(box));
		}
		SqlHelper.execute("insert into GARMENTBATCHSCAN (UNIQUEITEM_ID, GARMENTBATCH_ID, SCANTYPE, GARMENTBATCHSORT_ID, DELIVERYDATE, ROUTECONTROL_ID)"
				+ " values (?, ?, ?, ?, ?, ?)", gbsc.getUniqueItem() == null ? null : gbsc.getUniqueItem().getID(),
				gbsc.getGarmentBatch() == null ? null : gbsc.getGarmentBatch().getID(), gbsc.getScanType(), box == null ? null : box.getID(),
				gbsc.getDeliveryDate(), gbsc.getRouteControl() == null ? null : gbsc.getRouteControl().getID());
		return box == null ? -1 : box.getID();
	}

	@Override
	public int isUniqueItemScannedIn(long currentGarmentBatchID, long uniqueItemID, int scanType) throws ServerArchipelException {
		// the box of the batch that the item was scanned into with the scan type; 0: none
		return (int) SqlHelper.queryLong(0, "select GBS.BOXNUMBER from GARMENTBATCHSCAN GBSC, GARMENTBATCHSORT GBS where GBSC.GARMENTBATCH_ID = ?"
				+ " and GBSC.UNIQUEITEM_ID = ? and GBSC.SCANTYPE = ? and GBS.GARMENTBATCHSORT_ID = GBSC.GARMENTBATCHSORT_ID", currentGarmentBatchID,
				uniqueItemID, scanType);
	}

	@Override
	public int isUniqueItemScannedInAnotherBatch(long currentGarmentBatchID, long uniqueItemID) throws ServerArchipelException {
		// the number of another batch that the item was scanned into and not yet out of; 0: none
		return (int) SqlHelper.queryLong(0, "select GB.GARMENTBATCHNUMBER from GARMENTBATCHSCAN GBSC, GARMENTBATCH GB where GBSC.UNIQUEITEM_ID = ?"
				+ " and GBSC.GARMENTBATCH_ID <> ? and GBSC.SCANTYPE = 0 and GB.GARMENTBATCH_ID = GBSC.GARMENTBATCH_ID and not exists (select 1 from"
				+ " GARMENTBATCHSCAN O where O.GARMENTBATCH_ID = GBSC.GARMENTBATCH_ID and O.UNIQUEITEM_ID = GBSC.UNIQUEITEM_ID and O.SCANTYPE = 1)",
				uniqueItemID, currentGarmentBatchID);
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
