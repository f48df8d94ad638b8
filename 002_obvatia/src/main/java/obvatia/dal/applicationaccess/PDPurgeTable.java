/*
 * Maps purge tables, each an ID and a description, to rows of PURGETABLE, and finds the tables a
 * plant has no purge configuration for yet. Writes bind through bindValues in the column order of
 * the constructor's SQL strings. Reads, single or listed, go through readDataIntoObject, which
 * takes FIELDS by position.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PurgeTable;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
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

/**
 * Delegate of PurgeTable (PURGETABLE).
 */
@Repository
public class PDPurgeTable extends PersistenceDelegate<PurgeTable> implements IPDPurgeTable {

	private static final String FIELDS = "PURGETABLE_ID,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP";

	public PDPurgeTable() {
		// create binds four parameters, PURGETABLE_ID first; in the update it comes last.
		CREATE = "insert into PURGETABLE (" + FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update PURGETABLE set DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PURGETABLE_ID = ?";
		REMOVE = "delete from PURGETABLE where PURGETABLE_ID = ?";
		TABLENAME = "PURGETABLE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PURGETABLE where PURGETABLE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PURGETABLE where PURGETABLE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, PurgeTable o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "PURGETABLE");
		// The new ID is set on o as well as returned.
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// bindValues fills parameters 2 to 4: description, user and timestamp.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PurgeTable o, long sysUserID) throws Exception {
		// Started at 1, bindValues returns 4, the slot of the ID in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			// No updated row means no purge table with that ID, raised with NO_DATA_FOUND as the
			// vendor code.
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PurgeTable o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getDescription());
		stmt.setLong(idx++, sysUserID);
		// The time written is the moment of binding, on every create and store.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PurgeTable o) throws Exception {
		ResultSet rs = null;
		try {
			// The statement belongs to the caller; only the result set is closed here.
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
	public int readDataIntoObject(ResultSet rs, PurgeTable o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setDescription(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<PurgeTable> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PurgeTable> result = new ArrayList<PurgeTable>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// The condition, when there is one, opens the where clause; rows come out in ID order.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PURGETABLE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PURGETABLE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PurgeTable o = new PurgeTable();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// A failure goes to the handler; rows read before it stay in the list, which is empty
			// rather than null when none were read.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Every property name is used unchanged as the column name.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<PurgeTable> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PurgeTable> result = new ArrayList<PurgeTable>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PurgeTable o = new PurgeTable();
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
	public ArrayList getAvailableTablesForPlant(long plantID, boolean onlyCount) throws ServerArchipelException {
		// the tables that have no purge configuration for the plant yet (configurations of other plants don't count);
		// onlyCount: a list of their number alone
		String notConfigured = " from PURGETABLE PT where not exists (select 1 from PURGEPLANTCONFIG PPC where PPC.PURGETABLE_ID = PT.PURGETABLE_ID"
				+ " and PPC.PLANT_ID = ?)";
		// Example: with tables 1, 2 and 3, of which only 2 has a configuration for plant 5, the
		// list holds tables 1 and 3, or with onlyCount a single Long, 2.
		if (onlyCount) {
			ArrayList<Long> count = new ArrayList<Long>();
			count.add(SqlHelper.queryLong(0, "select count(*)" + notConfigured, plantID));
			return count;
		}
		// The pattern puts "PT." at the start and after each comma, so
		// "PURGETABLE_ID,DESCRIPTION,..." becomes "PT.PURGETABLE_ID,PT.DESCRIPTION,...", keeping
		// the FIELDS order that readDataIntoObject reads by position.
		return select("select " + FIELDS.replaceAll("(^|,)", "$1PT.") + notConfigured + " order by PT.DESCRIPTION", plantID);
	}
}
