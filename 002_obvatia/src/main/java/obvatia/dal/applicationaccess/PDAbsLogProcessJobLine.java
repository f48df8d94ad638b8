/*
 * Maps rows of ABSLOGPROCESSJOBLINE to AbsLogProcessJobLine objects and back, filling in the SQL
 * strings of the PersistenceDelegate base in the constructor. FIELDS fixes one column order that
 * CREATE, LOAD, readDataIntoObject and getCollection all share. STORE instead puts the ID last, so
 * bind writes only the columns after the ID: create starts it at index 2 and store at index 1. The
 * part that owns a line is kept as an AbsLogProcessJobPart holding only its ID.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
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

/**
 * The lines a process writes into its log, per part of the log of the job.
 */
@Repository
public class PDAbsLogProcessJobLine extends PersistenceDelegate<AbsLogProcessJobLine> implements IPDAbsLogProcessJobLine {
	/**
	 * Adding a column here means changing the count given to getParams, bind and
	 * readDataIntoObject, all in this same order.
	 */
	private static final String FIELDS = "abslogprocessjobline_id,abslogprocessjobpart_id,message,priority,systemuser_id,timestamp";

	public PDAbsLogProcessJobLine() {
		TABLENAME = "ABSLOGPROCESSJOBLINE";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into ABSLOGPROCESSJOBLINE (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update ABSLOGPROCESSJOBLINE set abslogprocessjobpart_id = ?, message = ?, priority = ?, systemuser_id = ?, timestamp = ? where abslogprocessjobline_id = ?";
		LOAD = "select " + FIELDS + " from ABSLOGPROCESSJOBLINE where abslogprocessjobline_id = ?";
		REMOVE = "delete from ABSLOGPROCESSJOBLINE where abslogprocessjobline_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from ABSLOGPROCESSJOBLINE where abslogprocessjobline_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, AbsLogProcessJobLine obj, long sysUserID) throws SQLException {
		// A missing part is written as SQL NULL, and readDataIntoObject turns it back into null
		// through wasNull.
		if (obj.getAbsLogProcessJobPart() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getAbsLogProcessJobPart().getID());
		stmt.setString(idx++, obj.getMessage());
		stmt.setInt(idx++, obj.getPriority());
		stmt.setLong(idx++, sysUserID);
		// The stored time is always the server's current time; the object's own timestamp is never
		// written.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, AbsLogProcessJobLine obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long abslogprocessjobpartID = rs.getLong(idx++);
		// wasNull must be asked right after getLong and before the next read, because getLong
		// gives 0 for NULL.
		obj.setAbsLogProcessJobPart(rs.wasNull() ? null : new AbsLogProcessJobPart(abslogprocessjobpartID));
		obj.setMessage(rs.getString(idx++));
		obj.setPriority(rs.getInt(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, AbsLogProcessJobLine obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "ABSLOGPROCESSJOBLINE");
		stmt.setLong(1, id);
		// With the ID at 1, bind fills part 2, message 3, priority 4, user 5 and time 6, the order
		// of FIELDS.
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, AbsLogProcessJobLine obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		// bind filled 1 to 5 and returned 6, the placeholder of the where clause.
		stmt.setLong(idx, obj.getID());
		// No updated row means no row has this ID; it is reported as an SQLException carrying the
		// NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AbsLogProcessJobLine obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			// Only the result set is closed here; the statement was passed in by the caller.
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<AbsLogProcessJobLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// The always-true 0 = 0 lets the optional condition be appended with and.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from ABSLOGPROCESSJOBLINE where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by abslogprocessjobline_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<AbsLogProcessJobLine> result = new ArrayList<AbsLogProcessJobLine>();
			while (rs.next()) {
				AbsLogProcessJobLine obj = new AbsLogProcessJobLine();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Reached when handle returns instead of throwing, so callers get null rather than an
			// empty list after a failure.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "ABSLOGPROCESSJOBLINE_ID";
		// Matched ignoring case; any other property is used unchanged as the column name.
		if (property.equalsIgnoreCase("absLogProcessJobPart")) // AbsLogProcessJobLineTable: ABSLOGPROCESSJOBPART
			return "ABSLOGPROCESSJOBPART_ID";
		return property;
	}
}
