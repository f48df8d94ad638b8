/*
 * Maintains the links between sort boxes and unique items in CGPSORTBOXUNIQUEITEM. It inserts a
 * link from a CGPSortBoxUniqueItem, deletes one by its two IDs, lists the item IDs of a box,
 * counts links, and passes removeRecords on to the base class. Hand-written statements run on
 * Transaction.getConnection() and pass their errors to ExceptionHandlerServer.handle. The generic
 * statement hooks throw UnsupportedOperationException.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.util.SelectionCriteria;

import obvatia.bl.scan.CGPSortBoxUniqueItem;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CGPSortBoxUniqueItem.
 */
@Repository
public class PDCGPSortBoxUniqueItem extends PersistenceDelegate<PersistentObject> implements IPDCGPSortBoxUniqueItem {

	/**
	 * The IDs are sorted ascending, so repeated calls list them in the same order.
	 */
	@Override
	public ArrayList getCGPSortBoxUniqueItemForSortBox(long cgpSortBoxID) throws ServerArchipelException {
		// the IDs of the items linked to the sort box
		return obvatia.dal.SqlHelper.longs("select UNIQUEITEM_ID from CGPSORTBOXUNIQUEITEM where CGPSORTBOX_ID = ? order by UNIQUEITEM_ID", cgpSortBoxID);
	}

	@Override
	public void removeCGPSortBoxUniqueItem(long cgpSortBoxID, long uniqueItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from CGPSORTBOXUNIQUEITEM where CGPSORTBOX_ID = ? and UNIQUEITEM_ID = ?");
			stmt.setObject(1, cgpSortBoxID);
			stmt.setObject(2, uniqueItemID);
			// The row count from executeUpdate is not checked, so removing a link that does not
			// exist changes nothing and raises nothing.
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// The finally block closes the statement whether the delete succeeds or fails.
			DbUtils.close(stmt);
		}
	}

	@Override
	public int getCGPSortBoxUniqueItemForUIAndSortBox(long sortBoxID, long uniqueItemID) throws ServerArchipelException {
		// the number of links of the item (-1: of every item) with the sort box
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from CGPSORTBOXUNIQUEITEM where CGPSORTBOX_ID = ?" + (uniqueItemID == -1 ? "" : " and UNIQUEITEM_ID = ?"));
			stmt.setLong(1, sortBoxID);
			if (uniqueItemID != -1)
				stmt.setLong(2, uniqueItemID);
			rs = stmt.executeQuery();
			// A count(*) query returns one row, so rs.next() is a guard and not a real case.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If handle returns instead of throwing, the caller gets 0, the same value as a box
			// without links.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void create(CGPSortBoxUniqueItem cgpSortBoxUniqueItem) throws ServerArchipelException {
		// getCgpSortBox() and getUniqueItem() are dereferenced without checks, so both must be set
		// before create is called.
		obvatia.dal.SqlHelper.execute("insert into CGPSORTBOXUNIQUEITEM (CGPSORTBOX_ID, UNIQUEITEM_ID) values (?, ?)", cgpSortBoxUniqueItem.getCgpSortBox().getID(),
				cgpSortBoxUniqueItem.getUniqueItem().getID());
	}

	@Override
	public void removeRecords(String tableName, String columnWhere, Long valueWhere, String columnWhere2, Long valueWhere2) throws ServerArchipelException {
		// The casts to Object make Java choose the base class's overload that takes Object values,
		// not this Long-typed override.
		super.removeRecords(tableName, columnWhere, (Object) valueWhere, columnWhere2, (Object) valueWhere2);
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCGPSortBoxUniqueItem reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCGPSortBoxUniqueItem reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDCGPSortBoxUniqueItem reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCGPSortBoxUniqueItem reads and writes with its own queries");
	}
}
