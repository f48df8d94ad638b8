/*
 * Reads and writes the stack trace kept in ABSLOGSTACKTRACE for a message of ABSLOG, one row per
 * message, keyed by that message's ID. Unlike the other delegates, create draws no new ID and
 * reuses the message's ID instead. So getAbsLog must be set before create and loadInfo, while
 * store binds the object's own ID, which readDataIntoObject fills from abslog_id.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogStackTrace;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The stack trace of a message of the server log (ABSLOG), by the ID of the message.
 */
@Repository
public class PDAbsLogStackTrace extends PersistenceDelegate<AbsLogStackTrace> implements IPDAbsLogStackTrace {
	private static final String FIELDS = "abslog_id,stacktrace,systemuser_id,timestamp";

	public PDAbsLogStackTrace() {
		TABLENAME = "ABSLOGSTACKTRACE";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into ABSLOGSTACKTRACE (" + FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update ABSLOGSTACKTRACE set stacktrace = ?, systemuser_id = ?, timestamp = ? where abslog_id = ?";
		LOAD = "select " + FIELDS + " from ABSLOGSTACKTRACE where abslog_id = ?";
		REMOVE = "delete from ABSLOGSTACKTRACE where abslog_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from ABSLOGSTACKTRACE where abslog_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, AbsLogStackTrace obj, long sysUserID) throws SQLException {
		// The stack trace is bound as its toString text, and a null trace is stored as NULL.
		stmt.setString(idx++, obj.getStackTrace() == null ? null : obj.getStackTrace().toString());
		stmt.setLong(idx++, sysUserID);
		// The stored time is always the current time, not the object's timestamp.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, AbsLogStackTrace obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setStackTrace(rs.getString(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, AbsLogStackTrace obj, long sysUserID) throws Exception {
		// No sequence is used: the row takes the ID of its message, which is also returned as the
		// new ID.
		long id = obj.getAbsLog().getID();
		stmt.setLong(1, id);
		// bind fills trace 2, user 3 and time 4.
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, AbsLogStackTrace obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		// bind filled 1 to 3 and returned 4, the placeholder of the where clause.
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AbsLogStackTrace obj) throws Exception {
		// Loading looks up the row by the referenced message, so getAbsLog must not be null here.
		stmt.setLong(1, obj.getAbsLog().getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<AbsLogStackTrace> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from ABSLOGSTACKTRACE where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by abslog_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<AbsLogStackTrace> result = new ArrayList<AbsLogStackTrace>();
			while (rs.next()) {
				AbsLogStackTrace obj = new AbsLogStackTrace();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Callers get null, not an empty list, when handle returns after a failure.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "ABSLOG_ID";
		// The row's key is the message's ID, so both properties name the same column.
		if (property.equals("absLog"))
			return "ABSLOG_ID";
		return property;
	}
}
