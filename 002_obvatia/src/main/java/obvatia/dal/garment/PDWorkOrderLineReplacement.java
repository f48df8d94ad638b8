/*
 * Records, for a work order line, the unique item it replaces and later the item issued in its
 * place, in WORKORDERLINEREPLACEMENT. create writes the row, filling the replacement column only
 * when a replacement is already known. updateWorkOrderLineReplacementForIssue sets the
 * replacement, wearer inventory, user and time when an item is issued, so the row must already
 * exist. Both write through SqlHelper, and the generic statement hooks of PersistenceDelegate
 * throw UnsupportedOperationException.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import java.sql.Timestamp;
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
		// the item that the work order line replaces; the item that replaces it comes with the issue
		Object replacement = wolr.getReplacementUniqueitemLink();
		// Missing line or item links are written as NULL. A replacement that is not a
		// PersistentObject, null included, leaves REPLACEMENTUNIQUEITEM_ID NULL, which is what the
		// issue update looks for when it picks a waiting row.
		SqlHelper.execute("insert into WORKORDERLINEREPLACEMENT (WORKORDERLINE_ID, UNIQUEITEM_ID, REPLACEMENTUNIQUEITEM_ID, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, ?, ?)", wolr.getWorkOrderLine() == null ? null : wolr.getWorkOrderLine().getID(),
				wolr.getUniqueItemLink() == null ? null : wolr.getUniqueItemLink().getID(),
				replacement instanceof PersistentObject ? ((PersistentObject) replacement).getID() : null, getSysUserID(),
				new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public void updateWorkOrderLineReplacementForIssue(long workOrderLineID, long uniqueItemToBeReplacedID, long uniqueItemID, long wearerInventoryID) throws ServerArchipelException {
		// the issued item replaces the given item of the line; without one (-1), the first item of
		// the line still waiting for its replacement
		long replacedID = uniqueItemToBeReplacedID > 0 ? uniqueItemToBeReplacedID : SqlHelper.queryLong(-1, "select min(UNIQUEITEM_ID) from"
				+ " WORKORDERLINEREPLACEMENT where WORKORDERLINE_ID = ? and REPLACEMENTUNIQUEITEM_ID is null", workOrderLineID);
		// The row is matched by line and replaced item, and a wearer inventory ID of 0 or less is
		// written as NULL. For example, with 0 given and items 40 and 52 still waiting on the
		// line, the row of item 40 gets the issued item.
		SqlHelper.execute("update WORKORDERLINEREPLACEMENT set REPLACEMENTUNIQUEITEM_ID = ?, WEARERINVENTORY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where WORKORDERLINE_ID = ? and UNIQUEITEM_ID = ?", uniqueItemID, wearerInventoryID > 0 ? Long.valueOf(wearerInventoryID) : null,
				getSysUserID(), new Timestamp(System.currentTimeMillis()), workOrderLineID, replacedID);
	}

	/**
	 * The generic create, store, load and collection paths are not used for this table; each one
	 * throws.
	 */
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
