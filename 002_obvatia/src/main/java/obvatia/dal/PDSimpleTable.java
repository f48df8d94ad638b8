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
import java.util.List;

/**
 * Persistence of a table of one object per row: its columns TABLE_ID, the value columns that the
 * subclass names, SYSTEMUSER_ID and TIMESTAMP, its keys from the sequence SEQ_TABLE. The properties of a
 * selection name the columns (a reference by its _ID column). Each subclass names its table, its value
 * columns and its order, binds and reads its values and makes its objects.
 */
public abstract class PDSimpleTable<T extends PersistentObject> extends PersistenceDelegate<T> {

	private final String orderBy;
	/** the select of LOAD and of the lists, up to their where; a subclass that joins other tables sets it and LOAD */
	protected String SELECT;

	protected PDSimpleTable(String table, String orderBy, String... valueColumns) {
		this.orderBy = orderBy;
		TABLENAME = table;
		TABLE_FIELDS = table + "_ID," + String.join(",", valueColumns) + ",SYSTEMUSER_ID,TIMESTAMP";
		SELECT = "select " + TABLE_FIELDS + " from " + table;
		LOAD = SELECT + " where " + table + "_ID = ? ";
		CREATE = "insert into " + table + " (" + TABLE_FIELDS + ") values (" + getParams(valueColumns.length + 3) + ")";
		STORE = "update " + table + " set " + String.join(" = ?, ", valueColumns) + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where "
				+ table + "_ID = ? ";
		REMOVE = "delete from " + table + " where " + table + "_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from " + table + " where " + table + "_ID = ? for update";
	}

	/** @return a new object of the table, without values */
	protected abstract T newObject();

	/** binds the values of the value columns from idx on; @return the next index */
	protected abstract int bindValues(PreparedStatement stmt, int idx, T o) throws SQLException;

	/** reads the values of the value columns from idx on; @return the next index */
	protected abstract int readValues(ResultSet rs, int idx, T o) throws SQLException;

	/** @return the select of a list with the condition of its selection (null for none) */
	protected String selectWhere(String sqlWhere) {
		return SELECT + (sqlWhere != null ? " where " + sqlWhere : "");
	}

	/** stores what the object holds in other tables, once its row is written */
	protected void storeDetails(T o, long sysUserID) throws SQLException {
	}

	@Override
	public int readDataIntoObject(ResultSet rs, T o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		idx = readValues(rs, idx, o);
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, T o) throws Exception {
		loadInfoByID(stmt, o);
	}

	/**
	 * takes the options of a list (names that stand for no column) out of its criteria
	 * @return their condition, its values added to params; null for none
	 */
	protected String ownSelection(SelectionCriteria sc, List<Object> params) {
		return null;
	}

	@Override
	public ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		List<Object> params = new ArrayList<Object>();
		String own = ownSelection(sc, params);
		String sqlWhere = getSQLWhere(sc);
		return selectCollection(selectWhere(own == null ? sqlWhere : sqlWhere == null ? own : own + " and " + sqlWhere) + " order by " + orderBy, params,
				sqlWhere != null ? sc : null, this::newObject);
	}

	@Override
	public long create(PreparedStatement stmt, T o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), TABLENAME);
		o.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, o, sysUserID);
		stmt.execute();
		storeDetails(o, sysUserID);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, T o, long sysUserID) throws Exception {
		stmt.setLong(bind(stmt, 1, o, sysUserID), o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		storeDetails(o, sysUserID);
	}

	/** binds the values, the user and the time from idx on; @return the next index */
	private int bind(PreparedStatement stmt, int idx, T o, long sysUserID) throws SQLException {
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		idx = bindValues(stmt, idx, o);
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, timestamp);
		o.setSystemUserID(sysUserID);
		o.setTimestamp(timestamp);
		return idx;
	}
}
