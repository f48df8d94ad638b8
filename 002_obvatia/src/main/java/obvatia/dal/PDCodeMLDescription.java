package obvatia.dal;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Persistence of a table of codes with their descriptions per language: its columns TABLE_ID, CODE,
 * the subclass's own columns, SYSTEMUSER_ID and TIMESTAMP, the descriptions in TABLE_DESC, its keys
 * from the sequence SEQ_TABLE, its lists ordered by code. A selection names the table's columns
 * under the alias that the subclass gives. Each subclass names its table and makes its objects.
 */
public abstract class PDCodeMLDescription<T extends PersistentObjectDesc & IPOCodeMLDescription> extends PersistenceDelegate<T> {

	@Autowired
	private DescriptionObjectPDHelper pdDescr;

	private final String alias;

	/** @param moreColumns the subclass's own columns after CODE, each followed by a comma; "" for none */
	protected PDCodeMLDescription(String table, String alias, String moreColumns) {
		this.alias = alias;
		TABLENAME = table;
		TABLE_FIELDS = table + "_ID,CODE," + moreColumns + "SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from " + table + " where " + table + "_ID = ?";
		CREATE = "insert into " + table + " (" + TABLE_FIELDS + ") values (" + getParams(TABLE_FIELDS.split(",").length) + ")";
		STORE = "update " + table + " set " + TABLE_FIELDS.substring(TABLE_FIELDS.indexOf(',') + 1).replace(",", " = ?, ") + " = ? where " + table + "_ID = ?";
		REMOVE = "delete from " + table + " where " + table + "_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from " + table + " where " + table + "_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize(TABLENAME + "_DESC");
	}

	/** @return a new object of the table, without values */
	protected abstract T newObject();

	/** binds the subclass's own columns from idx on; @return the next index */
	protected int bindMoreValues(PreparedStatement stmt, int idx, T o) throws SQLException {
		return idx;
	}

	/** reads the subclass's own columns from idx on; @return the next index */
	protected int readMoreValues(ResultSet rs, int idx, T o) throws SQLException {
		return idx;
	}

	/** @return the from and where clauses of a list of the selection's condition (null for none) */
	protected String fromWhere(String sqlWhere) {
		return " from " + TABLENAME + " " + alias + (sqlWhere == null ? "" : " where " + sqlWhere);
	}

	@Override
	public long create(PreparedStatement stmt, T o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), TABLENAME);
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, T o, long sysUserID) throws Exception {
		stmt.setLong(bindValues(stmt, 1, o, sysUserID), o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the code, the subclass's columns, the user and the time from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, T o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		idx = bindMoreValues(stmt, idx, o);
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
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
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public int readDataIntoObject(ResultSet rs, T o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		idx = readMoreValues(rs, idx, o);
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, T o, int idx, boolean loadAll) throws SQLException {
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<T> list = new ArrayList<T>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + alias + "." + TABLE_FIELDS.replace(",", "," + alias + ".")
					+ fromWhere(sqlWhere) + " order by " + alias + ".CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				T o = newObject();
				readDataIntoObject(rs, o, 1);
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				list.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/** the column of a property of the selection criteria: code is CODE, other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		return "code".equals(property) ? alias + ".CODE" : property;
	}
}
