/*
 * Persists DWH_SETTINGSPERTABLE rows, which are children of a DWH_SETTINGS row and carry a load
 * flag. It works through PDPOChild, which receives the insert, update and delete statements in the
 * constructor and asks getParentID for the parent of an object. create binds the new ID and the
 * parent ID, then shares bindValues with store. readDataIntoObject is the single reader behind
 * loadInfo, loadAll and getCollection. The Boolean flag is stored as 'Y', 'N' or NULL and read
 * back the same way.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dwh_Settings;
import obvatia.bl.applicationaccess.Dwh_SettingsPerTable;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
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
 * Delegate of Dwh_SettingsPerTable (DWH_SETTINGSPERTABLE).
 */
@Repository
public class PDDwh_SettingsPerTable extends PDPOChild<Dwh_SettingsPerTable> implements IPDDwh_SettingsPerTable {

	/**
	 * The second column is the parent key; create writes it, but the update statement has no
	 * parameter for it.
	 */
	private static final String FIELDS = "DWH_SETTINGSPERTABLE_ID,DWH_SETTINGS_ID,LOADYN,SYSTEMUSER_ID,TIMESTAMP";

	public PDDwh_SettingsPerTable() {
		// The insert has five placeholders for the five columns; the update has four: flag, user,
		// timestamp, then the ID.
		super("insert into DWH_SETTINGSPERTABLE (" + FIELDS + ") values (" + getParams(5) + ")",
				"update DWH_SETTINGSPERTABLE set LOADYN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DWH_SETTINGSPERTABLE_ID = ?",
				"delete from DWH_SETTINGSPERTABLE where DWH_SETTINGSPERTABLE_ID = ?");
		TABLENAME = "DWH_SETTINGSPERTABLE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from DWH_SETTINGSPERTABLE where DWH_SETTINGSPERTABLE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DWH_SETTINGSPERTABLE where DWH_SETTINGSPERTABLE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, Dwh_SettingsPerTable o, long sysUserID) throws Exception {
		// The object carries its new ID before the insert; parameter 1 is the ID and parameter 2
		// the parent.
		long id = getTableNextID(Transaction.getConnection(), "DWH_SETTINGSPERTABLE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		// bindValues continues at 3 with the flag, the user and the timestamp, which completes the
		// five placeholders.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, Dwh_SettingsPerTable o, long sysUserID) throws Exception {
		// parentID is not bound, so an update never moves a row to another settings row;
		// bindValues fills parameters 1 to 3 and returns 4 for the ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, Dwh_SettingsPerTable o, long sysUserID) throws SQLException {
		// The flag has three values: null becomes SQL NULL, true becomes 'Y' and false becomes
		// 'N'.
		if (o.isLoadYN() == null) {
			stmt.setNull(idx++, Types.VARCHAR);
		} else {
			stmt.setString(idx++, o.isLoadYN() ? "Y" : "N");
		}
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Dwh_SettingsPerTable o) throws Exception {
		ResultSet rs = null;
		try {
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
	public int readDataIntoObject(ResultSet rs, Dwh_SettingsPerTable o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// Only the parent's ID is read from this row; the Dwh_Settings object is a reference with
		// nothing else loaded.
		Dwh_Settings settings = new Dwh_Settings();
		settings.setID(rs.getLong(idx++));
		o.setDwhSettings(settings);
		String vLoadYN = rs.getString(idx++);
		// Reading mirrors bindValues: NULL gives null, 'Y' gives true, and any other text, 'N' or
		// otherwise, gives false.
		o.setLoadYN(vLoadYN == null ? null : "Y".equals(vLoadYN));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// PDPOChild takes the parent key from here, so the object must hold its Dwh_Settings.
		return ((Dwh_SettingsPerTable) po).getDwhSettings().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// Example: the row with ID 42 is named "Dwh_SettingsPerTable 42".
		return "Dwh_SettingsPerTable " + po.getID();
	}

	@Override
	public ArrayList<Dwh_SettingsPerTable> loadAll(long parentID) throws ServerArchipelException {
		// The parent ID is bound as a Long through select, and the children of one settings row
		// come back in ID order.
		return select("select " + FIELDS + " from DWH_SETTINGSPERTABLE where DWH_SETTINGS_ID = ? order by DWH_SETTINGSPERTABLE_ID", parentID);
	}

	@Override
	public ArrayList<Dwh_SettingsPerTable> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Dwh_SettingsPerTable> result = new ArrayList<Dwh_SettingsPerTable>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from DWH_SETTINGSPERTABLE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by DWH_SETTINGSPERTABLE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Dwh_SettingsPerTable o = new Dwh_SettingsPerTable();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns, the list holds the rows read before the failure.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<Dwh_SettingsPerTable> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Dwh_SettingsPerTable> result = new ArrayList<Dwh_SettingsPerTable>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Each argument is bound in order with setObject, one per placeholder.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Dwh_SettingsPerTable o = new Dwh_SettingsPerTable();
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
}
