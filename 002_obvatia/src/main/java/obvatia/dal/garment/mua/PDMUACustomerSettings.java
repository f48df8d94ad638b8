/*
 * Maps MUACustomerSettings objects to MUACUSTOMERSETTINGS rows through the SQL strings that the
 * constructor assigns to the inherited fields. create and store share bindValues, so the insert
 * and the update bind the same three value columns, the system user and the current time, each at
 * its own positions. loadInfo and getCollection share read, which follows the column order of
 * FIELDS. Every write stamps the row with the calling user and the time of the call.
 */
package obvatia.dal.garment.mua;

import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.garment.mua.MUACustomerSettings;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of MUACustomerSettings (MUACUSTOMERSETTINGS): a customer's own value of a setting of
 * the uniform assistant.
 */
@Repository
public class PDMUACustomerSettings extends PersistenceDelegate<PersistentObject> implements IPDMUACustomerSettings {

	/**
	 * The order matters: read takes columns by position from this list and CREATE inserts in this
	 * order. A new column means changing FIELDS, STORE, bindValues, read and the count passed to
	 * getParams together.
	 */
	private static final String FIELDS = "MUACUSTOMERSETTINGS_ID,CUSTOMER_ID,MUASETTINGS_ID,SETTINGVALUE,SYSTEMUSER_ID,TIMESTAMP";

	public PDMUACustomerSettings() {
		CREATE = "insert into MUACUSTOMERSETTINGS (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update MUACUSTOMERSETTINGS set CUSTOMER_ID = ?, MUASETTINGS_ID = ?, SETTINGVALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MUACUSTOMERSETTINGS_ID = ?";
		REMOVE = "delete from MUACUSTOMERSETTINGS where MUACUSTOMERSETTINGS_ID = ?";
		TABLENAME = "MUACUSTOMERSETTINGS";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from MUACUSTOMERSETTINGS where MUACUSTOMERSETTINGS_ID = ?";
		// Locks the row until the transaction ends and returns the last writer and write time, the
		// two columns that bindValues refreshes on every insert and update.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MUACUSTOMERSETTINGS where MUACUSTOMERSETTINGS_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// The new ID is set on the object before the insert, so the caller sees it on the object
		// as well as in the return value. The ID fills parameter 1 and bindValues fills parameters
		// 2 to 6.
		long id = getTableNextID(Transaction.getConnection(), "MUACUSTOMERSETTINGS");
		obj.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, (MUACustomerSettings) obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// bindValues fills the five SET parameters and returns 6, which is the position of the ID
		// in the where clause.
		int idx = bindValues(stmt, 1, (MUACustomerSettings) obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// If no row is updated, the ID no longer exists, and this is raised as an SQLException
		// whose vendor code is NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private static int bindValues(PreparedStatement stmt, int idx, MUACustomerSettings o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, o.getCustomerID());
		stmt.setLong(idx++, o.getMuaSettingsId());
		stmt.setString(idx++, o.getSettingValue());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, (MUACustomerSettings) obj);
		} finally {
			// Only the result set is closed here, because the statement was passed in by the
			// caller.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS */
	private static void read(ResultSet rs, MUACustomerSettings o) throws SQLException {
		o.setID(rs.getLong(1));
		o.setCustomerID(rs.getLong(2));
		o.setMuaSettingsId(rs.getLong(3));
		o.setSettingValue(rs.getString(4));
		o.setSystemUserID(rs.getLong(5));
		o.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PersistentObject> result = new ArrayList<PersistentObject>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Rows come back in ID order. Variables are bound only when getSQLWhere returned a
			// condition, because without one the statement has no placeholders.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from MUACUSTOMERSETTINGS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by MUACUSTOMERSETTINGS_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MUACustomerSettings o = new MUACustomerSettings();
				read(rs, o);
				result.add(o);
			}
		} catch (Exception ex) {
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
}
