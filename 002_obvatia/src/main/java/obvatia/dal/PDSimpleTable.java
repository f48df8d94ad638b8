package obvatia.dal;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.function.Supplier;

/**
 * Base of the delegates of one table whose columns (the ID first, SYSTEMUSER_ID and TIMESTAMP last) the subclass binds
 * and reads: it creates a row with the table's sequence, stores, loads and lists the rows that selection criteria on
 * those columns select.
 */
public abstract class PDSimpleTable<T extends PersistentObject> extends PersistenceDelegate<T> {

	private final String orderBy;
	private final Supplier<T> factory;

	/**
	 * @param fields the columns: TABLE_ID, the value columns, SYSTEMUSER_ID, TIMESTAMP
	 * @param orderBy the columns the rows are listed by
	 */
	protected PDSimpleTable(String table, String fields, String orderBy, Supplier<T> factory) {
		this.orderBy = orderBy;
		this.factory = factory;
		TABLENAME = table;
		TABLENAME_ID = table + "_ID";
		TABLE_FIELDS = fields;
		CREATE = "insert into " + table + " (" + fields + ") values (" + getParams(fields.split(",").length) + ")";
		STORE = "update " + table + " set " + fields.substring(fields.indexOf(',') + 1).replace(",", " = ?, ") + " = ? where " + TABLENAME_ID + " = ?";
		LOAD = "select " + fields + " from " + table + " where " + TABLENAME_ID + " = ?";
		REMOVE = "delete from " + table + " where " + TABLENAME_ID + " = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from " + table + " where " + TABLENAME_ID + " = ? for update";
	}

	/** @return a new object of the table, without values */
	protected T newObject() {
		return factory.get();
	}

	/** binds the value columns from idx on; @return the next index */
	protected abstract int bindValues(PreparedStatement stmt, int idx, T obj) throws SQLException;

	/** reads the value columns from idx on; @return the next index */
	protected abstract int readValues(ResultSet rs, T obj, int idx) throws SQLException;

	@Override
	public int readDataIntoObject(ResultSet rs, T obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		idx = readValues(rs, obj, idx);
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** binds the value columns, then the user and the time of the change; @return the next index */
	private int bind(PreparedStatement stmt, int idx, T obj, long sysUserID) throws SQLException {
		idx = bindValues(stmt, idx, obj);
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, T obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), TABLENAME);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, T obj, long sysUserID) throws Exception {
		stmt.setLong(bind(stmt, 1, obj, sysUserID), obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, T obj) throws Exception {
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

	/** the rows that the criteria select (conditions on the columns), in the order of the table's listing */
	@Override
	public ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from " + TABLENAME
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by " + orderBy);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<T> result = new ArrayList<T>();
			while (rs.next()) {
				T obj = newObject();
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
}
