package obvatia.dal;

import obvatia.bl.IPOCodeDescription;
import obvatia.bl.PersistentObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Persistence of a table of codes with one description: its columns TABLE_ID, CODE, DESCRIPTION,
 * SYSTEMUSER_ID and TIMESTAMP, its keys from the sequence SEQ_TABLE, its lists ordered by code.
 * Each subclass names its table and makes its objects.
 */
public abstract class PDCodeDescription<T extends PersistentObject & IPOCodeDescription> extends PersistenceDelegate<T> {

	protected PDCodeDescription(String table) {
		TABLENAME = table;
		TABLE_FIELDS = table + "_ID,CODE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from " + table + " where " + table + "_ID = ? ";
		CREATE = "insert into " + table + " (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update " + table + " set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + table + "_ID = ? ";
		REMOVE = "delete from " + table + " where " + table + "_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from " + table + " where " + table + "_ID = ? for update";
	}

	/** @return a new object of the table, without values */
	protected abstract T newObject();

	@Override
	public int readDataIntoObject(ResultSet rs, T o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, T o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<T> list = new ArrayList<T>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from " + TABLENAME
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				T o = newObject();
				readDataIntoObject(rs, o, 1);
				list.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	@Override
	public long create(PreparedStatement stmt, T o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), TABLENAME);
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, T o, long sysUserID) throws Exception {
		stmt.setLong(bindValues(stmt, 1, o, sysUserID), o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds the code, the description, the user and the time from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, T o, long sysUserID) throws SQLException {
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, timestamp);
		o.setSystemUserID(sysUserID);
		o.setTimestamp(timestamp);
		return idx;
	}
}
