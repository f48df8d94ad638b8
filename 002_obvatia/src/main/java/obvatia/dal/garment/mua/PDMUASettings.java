/*
 * Maps MUASettings objects to MUASETTINGS rows. create and store bind through bindValues, and
 * loadInfo and getCollection read through read, all by the column order of FIELDS.
 * getSettingsForCustomer resolves a customer's effective values instead: for each setting row it
 * looks up the customer's own value in MUACUSTOMERSETTINGS and falls back to the setting's
 * default. The name-to-value map is built fresh on every call, and nothing is cached between
 * calls.
 */
package obvatia.dal.garment.mua;

import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.garment.mua.MUASettings;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * Delegate of MUASettings (MUASETTINGS): the settings of the uniform assistant, by name, with
 * their default values.
 */
@Repository
public class PDMUASettings extends PersistenceDelegate<PersistentObject> implements IPDMUASettings {

	private static final String FIELDS = "MUASETTINGS_ID,SETTINGNAME,DEFAULTVALUE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP";

	public PDMUASettings() {
		CREATE = "insert into MUASETTINGS (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update MUASETTINGS set SETTINGNAME = ?, DEFAULTVALUE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MUASETTINGS_ID = ?";
		REMOVE = "delete from MUASETTINGS where MUASETTINGS_ID = ?";
		TABLENAME = "MUASETTINGS";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from MUASETTINGS where MUASETTINGS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MUASETTINGS where MUASETTINGS_ID = ? for update";
	}

	@Override
	public HashMap<String,String> getSettingsForCustomer(long customerID) throws ServerArchipelException {
		// the customer's settings of the uniform assistant (e.g. WELCOMEMETHOD, PASSWORDCOMPLEXITY) by
		// name: its own value, else the setting's default; a setting with neither is left out
		HashMap<String, String> settings = new HashMap<String, String>();
		// customerID fills the one placeholder, which sits in the correlated subquery that runs
		// once for each setting row. min() makes the subquery yield a single value even when a
		// customer has several rows for one setting; for example, values B and A give A. min()
		// also skips nulls, so a customer row whose value is null still falls back to DEFAULTVALUE
		// through NVL.
		for (Object[] row : SqlHelper.rows("select S.SETTINGNAME, NVL((select min(C.SETTINGVALUE) from MUACUSTOMERSETTINGS C where C.CUSTOMER_ID = ?"
				+ " and C.MUASETTINGS_ID = S.MUASETTINGS_ID), S.DEFAULTVALUE) from MUASETTINGS S", customerID)) {
			// Both selected columns are cast to String. If a setting name occurs twice, the map
			// keeps the value of whichever row comes later, because put overwrites.
			if (row[1] != null)
				settings.put((String) row[0], (String) row[1]);
		}
		return settings;
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// The ID comes from getTableNextID, is set on the object and is bound first; bindValues
		// then fills parameters 2 to 6.
		long id = getTableNextID(Transaction.getConnection(), "MUASETTINGS");
		obj.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, (MUASettings) obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, (MUASettings) obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// An update that changes no row is raised as an SQLException with vendor code
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private static int bindValues(PreparedStatement stmt, int idx, MUASettings o, long sysUserID) throws SQLException {
		// SETTINGNAME is written from getDisplayName and read back through setDisplayName. That
		// property therefore carries the name that getSettingsForCustomer uses as the map key.
		stmt.setString(idx++, o.getDisplayName());
		stmt.setString(idx++, o.getDefaultValue());
		stmt.setString(idx++, o.getDescription());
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
			read(rs, (MUASettings) obj);
		} finally {
			// Only the result set is closed; the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS */
	private static void read(ResultSet rs, MUASettings o) throws SQLException {
		o.setID(rs.getLong(1));
		o.setDisplayName(rs.getString(2));
		o.setDefaultValue(rs.getString(3));
		o.setDescription(rs.getString(4));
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
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from MUASETTINGS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SETTINGNAME");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MUASettings o = new MUASettings();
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
