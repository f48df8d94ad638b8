/*
 * Maps DatabaseScriptExecution objects to rows of the DATABASESCRIPTEXECUTION table, with the SQL
 * held in the strings the constructor fills in from PersistenceDelegate. create, store and
 * loadInfo get their statement from the caller, while getCollection prepares its own on
 * Transaction.getConnection(). create and store share bind for the seven columns after the ID, and
 * readDataIntoObject reads all eight back by position, so every part relies on the column order in
 * FIELDS.
 */
package obvatia.dal.database;

import obvatia.bl.database.DatabaseScript;
import obvatia.bl.database.DatabaseScriptExecution;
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
 * The executions of the database scripts: the script as it ran, its result and the reference of the run.
 */
@Repository
public class PDDatabaseScriptExecution extends PersistenceDelegate<DatabaseScriptExecution> implements IPDDatabaseScriptExecution {
	/**
	 * readDataIntoObject reads columns by position in this order, and bind writes
	 * databasescript_id through timestamp in it, so any change here needs the same change in both.
	 */
	private static final String FIELDS = "databasescriptexecution_id,databasescript_id,reference,result,executioncomment,script,systemuser_id,timestamp";

	public PDDatabaseScriptExecution() {
		TABLENAME = "DATABASESCRIPTEXECUTION";
		TABLE_FIELDS = FIELDS;
		// The 8 matches the eight columns: create binds the ID at 1 and bind fills 2 to 8.
		CREATE = "insert into DATABASESCRIPTEXECUTION (" + FIELDS + ") values (" + getParams(8) + ")";
		// The ID comes last here, at index 8, which is where store binds it after bind returns.
		STORE = "update DATABASESCRIPTEXECUTION set databasescript_id = ?, reference = ?, result = ?, executioncomment = ?, script = ?, systemuser_id = ?, timestamp = ? where databasescriptexecution_id = ?";
		LOAD = "select " + FIELDS + " from DATABASESCRIPTEXECUTION where databasescriptexecution_id = ?";
		REMOVE = "delete from DATABASESCRIPTEXECUTION where databasescriptexecution_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from DATABASESCRIPTEXECUTION where databasescriptexecution_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, DatabaseScriptExecution obj, long sysUserID) throws SQLException {
		// A missing script is written as a NUMERIC NULL, which readDataIntoObject turns back into
		// null.
		if (obj.getDatabaseScript() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getDatabaseScript().getID());
		stmt.setString(idx++, obj.getReference());
		stmt.setInt(idx++, obj.getResult());
		stmt.setString(idx++, obj.getComment());
		stmt.setString(idx++, obj.getScript() == null ? null : obj.getScript().toString());
		stmt.setLong(idx++, sysUserID);
		// The user and time come from the argument and the clock at binding, not from obj. From
		// index 1 the seven values take indexes 1 to 7, and 8 is returned.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, DatabaseScriptExecution obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		// getLong gives 0 for NULL, so wasNull is checked right after it, before the next column
		// is read.
		long databasescriptID = rs.getLong(idx++);
		obj.setDatabaseScript(rs.wasNull() ? null : new DatabaseScript(databasescriptID));
		obj.setReference(rs.getString(idx++));
		obj.setResult(rs.getInt(idx++));
		obj.setComment(rs.getString(idx++));
		obj.setScript(toStringBuffer(rs.getString(idx++)));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, DatabaseScriptExecution obj, long sysUserID) throws Exception {
		// The new ID comes from getTableNextID for this table before the insert, is bound first
		// and is returned to the caller.
		long id = getTableNextID(Transaction.getConnection(), "DATABASESCRIPTEXECUTION");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, DatabaseScriptExecution obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// An update count of zero means no row has this ID, and it is raised as an SQLException
		// that carries NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DatabaseScriptExecution obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			// Only the result set is closed here; the statement stays with the caller.
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<DatabaseScriptExecution> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// "0 = 0" is always true, so the optional filter can be appended after " and ". With
			// no filter, every row is returned, ordered by ID.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from DATABASESCRIPTEXECUTION where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by databasescriptexecution_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<DatabaseScriptExecution> result = new ArrayList<DatabaseScriptExecution>();
			while (rs.next()) {
				DatabaseScriptExecution obj = new DatabaseScriptExecution();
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
		// Maps "id" and "databaseScript" to their columns and returns any other property
		// unchanged, for example "reference". A null property throws NullPointerException.
		if (property.equals("id"))
			return "DATABASESCRIPTEXECUTION_ID";
		if (property.equals("databaseScript"))
			return "DATABASESCRIPT_ID";
		return property;
	}

	private static StringBuffer toStringBuffer(String text) {
		return text == null ? null : new StringBuffer(text);
	}
}
