/*
 * Persists waste sites, a code and a description per row, in the five columns of TABLE_FIELDS. The
 * base PersistenceDelegate prepares the texts set in the constructor. create and store both bind
 * through createOrStore, and every read goes through readDataIntoObject. After a successful write,
 * the object holds the writing user and the stored timestamp.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.WasteSite;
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
 * Persistence of the waste sites (table WASTESITE): code and description.
 */
@Repository
public class PDWasteSite extends PersistenceDelegate<WasteSite> implements IPDWasteSite {

	public PDWasteSite() {
		TABLENAME = "WASTESITE";
		// Column order that readDataIntoObject and createOrStore follow by position.
		TABLE_FIELDS = "WASTESITE_ID,CODE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from WASTESITE where WASTESITE_ID = ? ";
		CREATE = "insert into WASTESITE (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update WASTESITE set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WASTESITE_ID = ? ";
		REMOVE = "delete from WASTESITE where WASTESITE_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WASTESITE where WASTESITE_ID = ? for update";
	}

	/**
	 * Reads the five columns from idx on and returns idx + 5, so the same code can read them out
	 * of a wider row.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, WasteSite wasteSite, int idx) throws SQLException {
		wasteSite.setID(rs.getLong(idx++));
		wasteSite.setCode(rs.getString(idx++));
		wasteSite.setDescription(rs.getString(idx++));
		wasteSite.setSystemUserID(rs.getLong(idx++));
		wasteSite.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * Binds the ID into LOAD; no row raises NO_DATA_FOUND.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, WasteSite wasteSite) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, wasteSite.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, wasteSite, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Rows matching sc, or all rows when getSQLWhere gives null, ordered by code; the statement is
	 * closed in finally after readList closed the result set.
	 */
	@Override
	public ArrayList<WasteSite> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from WASTESITE "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by WASTESITE.CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Reached only if handle returns without throwing.
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Builds a new WasteSite for each row; it closes only the result set, and the caller owns the
	 * statement.
	 */
	private ArrayList<WasteSite> readList(PreparedStatement stmt) throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<WasteSite> list = new ArrayList<WasteSite>();
			while (rs.next()) {
				WasteSite wasteSite = new WasteSite();
				readDataIntoObject(rs, wasteSite, 1);
				list.add(wasteSite);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Create binds ID, code, description, user and time, five in all; store binds code through
	 * time at 1 to 4 and the ID at 5 for the where clause.
	 */
	private long createOrStore(PreparedStatement stmt, WasteSite wasteSite, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = wasteSite.getID();
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "WASTESITE");
			wasteSite.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, wasteSite.getCode());
		stmt.setString(index++, wasteSite.getDescription());
		stmt.setLong(index++, sysUserID);
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		// Only an update is checked; no row updated means the ID is not in the table.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		wasteSite.setSystemUserID(sysUserID);
		wasteSite.setTimestamp(timestamp);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, WasteSite wasteSite, long sysUserID) throws Exception {
		return createOrStore(stmt, wasteSite, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, WasteSite wasteSite, long sysUserID) throws Exception {
		createOrStore(stmt, wasteSite, sysUserID, false);
	}

	/**
	 * Only ID, code and description map to columns; any other property throws
	 * IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("ID"))
			return "WASTESITE.WASTESITE_ID";
		if (property.equals("code"))
			return "WASTESITE.CODE";
		if (property.equals("description"))
			return "WASTESITE.DESCRIPTION";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
