/*
 * Stores and reads the web client preference rows of SYSTEMUSERPREFERENCE, each a code and value
 * pair tied to a system user. The constructor sets the inherited SQL texts, and create, store and
 * loadInfo bind their parameters in the order those texts expect. bind() writes the columns shared
 * by insert and update, and readDataIntoObject maps the five FIELDS columns back in the same
 * order. getCollection and getSystemUserPreferences run their own ordered queries on the
 * transaction's connection and pass any error to ExceptionHandlerServer.
 */
package obvatia.dal.applicationaccess.webX;

import obvatia.bl.applicationaccess.webX.SystemUserPreference;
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
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * The preferences of the system users (SYSTEMUSER_ID) in the web client, by their code.
 */
@Repository
public class PDSystemUserPreference extends PersistenceDelegate<SystemUserPreference> implements IPDSystemUserPreference {
	/**
	 * The column order is a contract: readDataIntoObject reads in this order, and CREATE takes the
	 * ID first and then bind()'s four values, so reordering breaks both.
	 */
	private static final String FIELDS = "systemuserpreference_id,code,value,systemuser_id,timestamp";

	public PDSystemUserPreference() {
		TABLENAME = "SYSTEMUSERPREFERENCE";
		TABLE_FIELDS = FIELDS;
		// Five placeholders, one per FIELDS column: create binds the ID at 1 and bind() fills 2 to
		// 5.
		CREATE = "insert into SYSTEMUSERPREFERENCE (" + FIELDS + ") values (" + getParams(5) + ")";
		// bind() fills positions 1 to 4 in this order, and store puts the ID at 5.
		STORE = "update SYSTEMUSERPREFERENCE set code = ?, value = ?, systemuser_id = ?, timestamp = ? where systemuserpreference_id = ?";
		LOAD = "select " + FIELDS + " from SYSTEMUSERPREFERENCE where systemuserpreference_id = ?";
		REMOVE = "delete from SYSTEMUSERPREFERENCE where systemuserpreference_id = ?";
		// Reads back the user and time columns that bind() writes on every change; "for update"
		// also locks the row for the rest of the transaction.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from SYSTEMUSERPREFERENCE where systemuserpreference_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, SystemUserPreference obj, long sysUserID) throws SQLException {
		// Binds four values and returns idx + 4: from 2 in create it returns 6, from 1 in store it
		// returns 5.
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.getValue());
		// The column gets the acting user passed in, not obj.getSystemUserID().
		stmt.setLong(idx++, sysUserID);
		// The time comes from the server clock at binding and is not read from obj.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, SystemUserPreference obj, int idx) throws SQLException {
		// Reads five columns from idx and returns idx + 5, so a caller can read columns that start
		// later in a wider row; from 1 it returns 6.
		obj.setID(rs.getLong(idx++));
		obj.setCode(rs.getString(idx++));
		obj.setValue(rs.getString(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, SystemUserPreference obj, long sysUserID) throws Exception {
		// The new ID is fetched before the insert, returned to the caller and not set on obj here.
		long id = getTableNextID(Transaction.getConnection(), "SYSTEMUSERPREFERENCE");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SystemUserPreference obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// An update that matches no row raises an SQLException whose vendor code is NO_DATA_FOUND,
		// rather than passing silently.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SystemUserPreference obj) throws Exception {
		// Only the ID is bound; the statement itself is left to the caller, and only the result
		// set is closed here.
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// A missing row becomes a NO_DATA_FOUND SQLException, and obj is left unchanged.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<SystemUserPreference> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// "0 = 0" lets the optional condition join with " and "; when getSQLWhere returns null
			// every row is selected.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SYSTEMUSERPREFERENCE where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by code");
			// Variables are bound only when a condition exists, so a condition-free statement gets
			// no parameters.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<SystemUserPreference> result = new ArrayList<SystemUserPreference>();
			while (rs.next()) {
				SystemUserPreference obj = new SystemUserPreference();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Reached only if handle() returns without throwing, so callers must allow for a null
			// list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<SystemUserPreference> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters bind in order from position 1; a long argument arrives boxed as a Long.
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			ArrayList<SystemUserPreference> result = new ArrayList<SystemUserPreference>();
			while (rs.next()) {
				SystemUserPreference obj = new SystemUserPreference();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps "id" and "code" to their columns; any other name is returned unchanged, for example
		// "value" stays "value", and a null property throws NullPointerException.
		if (property.equals("id"))
			return "SYSTEMUSERPREFERENCE_ID";
		if (property.equals("code"))
			return "CODE";
		return property;
	}

	/** @return the preferences of the system user by their code */
	@Override
	public Map<String, SystemUserPreference> getSystemUserPreferences(long sysUserID) throws ServerArchipelException {
		// The LinkedHashMap keeps the code order of the query; if two rows share a code, the later
		// row replaces the earlier one but keeps its position.
		Map<String, SystemUserPreference> preferences = new LinkedHashMap<String, SystemUserPreference>();
		ArrayList<SystemUserPreference> rows = select("select " + FIELDS + " from SYSTEMUSERPREFERENCE where systemuser_id = ? order by code",
				sysUserID);
		// A null list from select() after a handled error yields an empty map, not null.
		if (rows != null)
			for (SystemUserPreference preference : rows)
				preferences.put(preference.getCode(), preference);
		return preferences;
	}
}
