/*
 * Persists the tag filters in UHFTAGFILTER through the statements the constructor gives the
 * PersistenceDelegate base, and stores the container flag as 'Y' or 'N'. create and store both
 * bind through bind, and readDataIntoObject reads back in FIELDS order. existsUHFTagForContainers
 * answers whether any container filter exists, and getDBColumnByProperty turns criteria properties
 * into columns.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFTagFilter;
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
 * The filters of the UHF tags (UHFTAGFILTER): which tags (by their scan prefix) the readers accept, and
 * which of them are the tags of containers.
 */
@Repository
public class PDUHFTagFilter extends PersistenceDelegate<UHFTagFilter> implements IPDUHFTagFilter {

	private static final String FIELDS = "UHFTAGFILTER_ID,SCANPREFIXFILTER,CONTAINERTAG,SYSTEMUSER_ID,TIMESTAMP";

	public PDUHFTagFilter() {
		TABLENAME = "UHFTAGFILTER";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into UHFTAGFILTER (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update UHFTAGFILTER set SCANPREFIXFILTER = ?, CONTAINERTAG = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UHFTAGFILTER_ID = ?";
		LOAD = "select " + FIELDS + " from UHFTAGFILTER where UHFTAGFILTER_ID = ?";
		REMOVE = "delete from UHFTAGFILTER where UHFTAGFILTER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UHFTAGFILTER where UHFTAGFILTER_ID = ? for update";
	}

	/** @return whether a filter for the tags of containers is defined */
	@Override
	public boolean existsUHFTagForContainers() throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from UHFTAGFILTER where containertag = 'Y'");
			rs = stmt.executeQuery();
			// No row or a zero count gives false, and so does an error if the handler returns.
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, UHFTagFilter obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getScanPrefixFilter());
		// Only the boolean is stored: 'Y' for true and 'N' for false.
		stmt.setString(idx++, obj.isContainerTag() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, UHFTagFilter obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setScanPrefixFilter(rs.getString(idx++));
		// Anything other than exactly "Y", null included, reads back as false.
		obj.setContainerTag("Y".equals(rs.getString(idx++)));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, UHFTagFilter obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "UHFTAGFILTER");
		obj.setID(id);
		stmt.setLong(1, id);
		// Placeholder 1 holds the new ID, and bind fills 2 to 5 in FIELDS order.
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UHFTagFilter obj, long sysUserID) throws Exception {
		// bind fills 1 to 4 and returns 5, the place of the ID in STORE's where clause. Zero
		// updated rows means the ID is not stored and raises NO_DATA_FOUND.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UHFTagFilter obj) throws Exception {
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

	@Override
	public ArrayList<UHFTagFilter> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// Rows are ordered by ID, and without criteria every filter is read.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from UHFTAGFILTER"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by UHFTAGFILTER_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<UHFTagFilter> result = new ArrayList<UHFTagFilter>();
			while (rs.next()) {
				UHFTagFilter obj = new UHFTagFilter();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns after an error, the caller gets null rather than a list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// The two properties used by criteria map to their columns, and any other name is passed
		// through unchanged as a column name.
		if (property.equals("scanPrefixFilter"))
			return "SCANPREFIXFILTER";
		if (property.equals("containerTag"))
			return "CONTAINERTAG";
		return property;
	}
}
