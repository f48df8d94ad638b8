package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.garment.WorkOrderLineReplacement;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of WorkOrderLineReplacement.
 */
@Repository
public class PDWorkOrderLineReplacement extends PersistenceDelegate<PersistentObject> implements IPDWorkOrderLineReplacement {


	@Override
	public void create(WorkOrderLineReplacement wolr) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateWorkOrderLineReplacementForIssue(long workOrderLineID, long uniqueItemToBeReplacedID, long uniqueItemID, long wearerInventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWorkOrderLineReplacement reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWorkOrderLineReplacement reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDWorkOrderLineReplacement reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrderLineReplacement reads and writes with its own queries");
	}
}
