/*
 * Persists safety checks in SAFETYCHECK using the row layout in FIELDS, with active stored as Y or
 * N and frequency as an integer. create and store share bind for every column after the ID, and
 * bind stamps the acting user and the current time. readDataIntoObject reads the same layout back
 * for loadInfo and getCollection.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SafetyCheck;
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
 * The SafetyCheck rows of the SAFETYCHECK table: code, description, active and frequency (0 daily,
 * 1 weekly, 2 monthly).
 */
@Repository
public class PDSafetyCheck extends PersistenceDelegate<SafetyCheck> implements IPDSafetyCheck {
	/**
	 * Column order used by CREATE, LOAD, getCollection and readDataIntoObject, with the ID first.
	 */
	private static final String FIELDS = "safetycheck_id, code, description, active, frequency, systemuser_id, timestamp";

	public PDSafetyCheck() {
		TABLENAME = "SAFETYCHECK";
		TABLENAME_ID = "SAFETYCHECK_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into SAFETYCHECK (" + FIELDS + ") values (" + getParams(7) + ")";
		// Six value placeholders precede the ID, so store gets 7 back from bind and binds the ID
		// there.
		STORE = "update SAFETYCHECK set code = ?, description = ?, active = ?, frequency = ?, systemuser_id = ?, timestamp = ? where safetycheck_id = ?";
		LOAD = "select " + FIELDS + " from SAFETYCHECK where safetycheck_id = ?";
		REMOVE = "delete from SAFETYCHECK where safetycheck_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from SAFETYCHECK where safetycheck_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, SafetyCheck obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.getDescription());
		// Active is written as "Y" or "N"; readDataIntoObject reads anything but "Y" as inactive.
		stmt.setString(idx++, obj.isActive() ? "Y" : "N");
		// Frequency is bound as a plain int with no range check here.
		stmt.setInt(idx++, obj.getFrequency());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the time of the write.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, SafetyCheck obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setCode(rs.getString(idx++));
		obj.setDescription(rs.getString(idx++));
		// A NULL or any non-"Y" value reads as inactive.
		obj.setActive("Y".equals(rs.getString(idx++)));
		obj.setFrequency(rs.getInt(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, SafetyCheck obj, long sysUserID) throws Exception {
		// The ID is reserved before the insert and set on the object, which is how the caller
		// learns it.
		long id = getTableNextID(Transaction.getConnection(), "SAFETYCHECK");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SafetyCheck obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means the ID does not exist, which is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SafetyCheck obj) throws Exception {
		// Binds the ID into LOAD; the caller owns the statement, so only the result set is closed
		// below.
		stmt.setLong(1, obj.getID());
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

	/** the safety checks that the criteria select (on code, description, active, frequency), by code */
	@Override
	public ArrayList<SafetyCheck> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Without criteria, or when they yield no condition, every safety check is returned.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SAFETYCHECK"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by code");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<SafetyCheck> result = new ArrayList<SafetyCheck>();
			while (rs.next()) {
				SafetyCheck obj = new SafetyCheck();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			// The handler receives the failure; null is returned if it does not throw.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
