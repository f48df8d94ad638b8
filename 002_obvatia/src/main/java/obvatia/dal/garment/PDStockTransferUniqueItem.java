/*
 * Maps StockTransferUniqueItem rows, each tying a unique item and its code to a transfer header
 * and line, to objects and back. create and store share bindValues, which stamps the current user
 * and time on every write. loadInfo and getCollection share readDataIntoObject, which reads the
 * FIELDS columns in order. Two queries work on the item code held in PRIMARY_ID: one finds the
 * work order number of the item's transfer, and the other moves rows from an old code to a new
 * one.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.StockTransferLine;
import obvatia.bl.garment.StockTransferUniqueItem;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;
import obvatia.dal.SqlHelper;

/**
 * Delegate of StockTransferUniqueItem.
 */
@Repository
public class PDStockTransferUniqueItem extends PersistenceDelegate<StockTransferUniqueItem> implements IPDStockTransferUniqueItem {

	/**
	 * Column order for CREATE, LOAD, getCollection and readDataIntoObject; SYSTEMUSER_ID and
	 * TIMESTAMP come last and are written by bindValues from the caller's user ID and the clock,
	 * not from the object.
	 */
	private static final String FIELDS = "STOCKTRANSFERUNIQUEITEM_ID,STOCKTRANSFERHEADER_ID,STOCKTRANSFERLINE_ID,UNIQUEITEM_LINK_ID,PRIMARY_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDStockTransferUniqueItem() {
		TABLENAME = "STOCKTRANSFERUNIQUEITEM";
		TABLENAME_ID = "STOCKTRANSFERUNIQUEITEM_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into STOCKTRANSFERUNIQUEITEM (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update STOCKTRANSFERUNIQUEITEM set STOCKTRANSFERHEADER_ID = ?, STOCKTRANSFERLINE_ID = ?, UNIQUEITEM_LINK_ID = ?, PRIMARY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKTRANSFERUNIQUEITEM_ID = ?";
		REMOVE = "delete from STOCKTRANSFERUNIQUEITEM where STOCKTRANSFERUNIQUEITEM_ID = ?";
		LOAD = "select " + FIELDS + " from STOCKTRANSFERUNIQUEITEM where STOCKTRANSFERUNIQUEITEM_ID = ?";
		// Reads the row's user and timestamp by ID and locks the row with for update.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKTRANSFERUNIQUEITEM where STOCKTRANSFERUNIQUEITEM_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, StockTransferUniqueItem o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "STOCKTRANSFERUNIQUEITEM");
		o.setID(id);
		stmt.setLong(1, id);
		// Parameter 1 is the ID, and bindValues fills 2 to 7 in FIELDS order.
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, StockTransferUniqueItem o, long sysUserID) throws Exception {
		// Starting at 1, bindValues returns 7, the position of the ID in STORE.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the header, line, unique item, primary ID, user and timestamp from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, StockTransferUniqueItem o, long sysUserID) throws SQLException {
		// Six parameters in all: three link IDs, the code, the user given by the caller and the
		// current time, so a start of 2 returns 8.
		bindID(stmt, idx++, o.getStockTransferHeader());
		bindID(stmt, idx++, o.getStockTransferLine());
		bindID(stmt, idx++, o.getUniqueItemLink());
		stmt.setString(idx++, o.getPrimaryId());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the time of this write, not the timestamp held by the object.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	private static void bindID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		// A missing link is stored as SQL NULL; otherwise only its ID is stored.
		if (po == null) {
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setLong(idx, po.getID());
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StockTransferUniqueItem o) throws Exception {
		ResultSet rs = null;
		try {
			// Only the result set is closed; the statement belongs to the caller.
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, StockTransferUniqueItem o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// One variable is reused for the three links, with wasNull checked right after each
		// getLong, because a NULL ID reads as 0.
		long id = rs.getLong(idx++);
		o.setStockTransferHeader(rs.wasNull() ? null : new StockTransferHeader(id));
		id = rs.getLong(idx++);
		o.setStockTransferLine(rs.wasNull() ? null : new StockTransferLine(id));
		id = rs.getLong(idx++);
		o.setUniqueItemLink(rs.wasNull() ? null : new UniqueItemPool(id));
		o.setPrimaryId(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, StockTransferUniqueItem o, int idx, boolean loadAll) throws SQLException {
		// The loadAll flag changes nothing; both overloads read the same seven columns.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<StockTransferUniqueItem> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<StockTransferUniqueItem> result = new ArrayList<StockTransferUniqueItem>();
		try {
			// Without conditions, no where clause is added and nothing is bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from STOCKTRANSFERUNIQUEITEM"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by STOCKTRANSFERUNIQUEITEM_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				StockTransferUniqueItem o = new StockTransferUniqueItem();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public String getWOFromStockTransferUniqueItem(String idCode) throws ServerArchipelException {
		// the number of the push order whose transfer last sent the item of the code
		Object number = SqlHelper.value("select W.WORKORDERNUMBER from STOCKTRANSFERUNIQUEITEM STUI, STOCKTRANSFERHEADER STH, WORKORDER W"
				+ " where STUI.PRIMARY_ID = ? and STH.STOCKTRANSFERHEADER_ID = STUI.STOCKTRANSFERHEADER_ID and W.WORKORDER_ID = STH.STOCKDELIVERYWORKORDER_ID"
				+ " order by STUI.STOCKTRANSFERUNIQUEITEM_ID desc", idCode);
		// The number is read as a Number and turned into the string of its long value, so a
		// numeric 1234 becomes 1234; when no value comes back, null is returned.
		return number == null ? null : String.valueOf(((Number) number).longValue());
	}

	@Override
	public void updatePrimaryIDForStockTransferUniqueItem(long uniqueItemID, String oldIDCode, String newIDCode) throws ServerArchipelException {
		// the item got a new code: its transfer rows carry it too
		SqlHelper.execute("update STOCKTRANSFERUNIQUEITEM set PRIMARY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_LINK_ID = ? and PRIMARY_ID = ?",
				newIDCode, getSysUserID(), new Timestamp(System.currentTimeMillis()), uniqueItemID, oldIDCode);
	}
}
