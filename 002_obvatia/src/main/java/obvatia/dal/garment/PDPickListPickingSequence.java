/*
 * Maps the picking steps of pick list lines between PickListPickingSequence objects and the
 * PICKLISTPICKINGSEQUENCE table. The constructor fills the SQL strings held by the
 * PersistenceDelegate base, and create, store and loadInfo bind parameters for statements built
 * from them. create and store share bindValues, so the order of FIELDS, CREATE, STORE and
 * bindValues must stay aligned. readDataIntoObject turns a row back into an object for loadInfo
 * and getCollection, and existLinesNotConfirmedForPickLine answers a count query of its own.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PickListLineOrigin;
import obvatia.bl.garment.PickListPickingSequence;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;
import obvatia.dal.SqlHelper;

/**
 * Delegate of PickListPickingSequence (PICKLISTPICKINGSEQUENCE).
 */
@Repository
public class PDPickListPickingSequence extends PersistenceDelegate<PickListPickingSequence> implements IPDPickListPickingSequence {

	/**
	 * Column order is load-bearing: CREATE takes its placeholders in this order, and
	 * readDataIntoObject reads the columns by position in the same order.
	 */
	private static final String FIELDS = "PICKLISTPICKINGSEQUENCE_ID,QTYPICKED,PICKLISTLINEORIGIN_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDPickListPickingSequence() {
		// getParams(5) supplies one placeholder per column of FIELDS, so the count must change
		// whenever a column is added or removed.
		CREATE = "insert into PICKLISTPICKINGSEQUENCE (" + FIELDS + ") values (" + getParams(5) + ")";
		// The value columns come first and the ID last, which is why store binds the ID at the
		// index that bindValues returns.
		STORE = "update PICKLISTPICKINGSEQUENCE set QTYPICKED = ?, PICKLISTLINEORIGIN_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PICKLISTPICKINGSEQUENCE_ID = ?";
		REMOVE = "delete from PICKLISTPICKINGSEQUENCE where PICKLISTPICKINGSEQUENCE_ID = ?";
		TABLENAME = "PICKLISTPICKINGSEQUENCE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PICKLISTPICKINGSEQUENCE where PICKLISTPICKINGSEQUENCE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PICKLISTPICKINGSEQUENCE where PICKLISTPICKINGSEQUENCE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, PickListPickingSequence o, long sysUserID) throws Exception {
		// The ID is drawn from the table's sequence before the insert and written into the object,
		// so the caller's object carries its new ID even before the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "PICKLISTPICKINGSEQUENCE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The ID takes parameter 1, so bindValues starts at 2 and fills 2 to 5 (quantity, origin,
		// user, timestamp), matching the five placeholders.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PickListPickingSequence o, long sysUserID) throws Exception {
		// bindValues fills parameters 1 to 4 and returns 5, the placeholder of the WHERE clause's
		// ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this ID; that case is reported as an SQLException
		// carrying NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PickListPickingSequence o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getQtyPicked());
		// A step without an origin stores NULL in PICKLISTLINEORIGIN_ID, which readDataIntoObject
		// reads back as a null origin.
		if (o.getPickListLineOrigin() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPickListLineOrigin().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The timestamp is always the current time of the write, never the one held by the object.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PickListPickingSequence o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An ID with no row raises NO_DATA_FOUND rather than leaving the object unchanged.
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
	public int readDataIntoObject(ResultSet rs, PickListPickingSequence o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setQtyPicked(rs.getInt(idx++));
		long pickListLineOriginID = rs.getLong(idx++);
		// getLong returns 0 for NULL, so wasNull is checked right after it to tell a missing
		// origin apart from an origin with ID 0.
		o.setPickListLineOrigin(rs.wasNull() ? null : new PickListLineOrigin(pickListLineOriginID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<PickListPickingSequence> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PickListPickingSequence> result = new ArrayList<PickListPickingSequence>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// The WHERE clause is added only when the criteria produce one, and rows always come
			// back in ID order.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PICKLISTPICKINGSEQUENCE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PICKLISTPICKINGSEQUENCE_ID");
			if (sqlWhere != null) {
				// Variables are bound only when there is a WHERE clause to hold them.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The 0 passed here is replaced by readDataIntoObject, which sets the ID from the
				// row.
				PickListPickingSequence o = new PickListPickingSequence(0);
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<PickListPickingSequence> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PickListPickingSequence> result = new ArrayList<PickListPickingSequence>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound by position, so the first element fills placeholder 1.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PickListPickingSequence o = new PickListPickingSequence(0);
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
	public boolean existLinesNotConfirmedForPickLine(long picklistLineID) throws ServerArchipelException {
		// picking steps of the line, directly or through its origins, not yet confirmed
		return SqlHelper.queryLong(0, "select count(*) from PICKLISTPICKINGSEQUENCE where NVL(CONFIRMED, 'N') <> 'Y' and (PICKLISTLINE_ID = ?"
				+ " or PICKLISTLINEORIGIN_ID in (select PICKLISTLINEORIGIN_ID from PICKLISTLINEORIGIN where PICKLISTLINE_ID = ?))", picklistLineID,
				picklistLineID) > 0;
	}
}
