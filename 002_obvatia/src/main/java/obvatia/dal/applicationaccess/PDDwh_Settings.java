/*
 * Persists DWH_SETTINGS rows, which hold only an ID plus the user and time of their last change,
 * and offers two database lookups: today's date in a given format and the values of an NLS session
 * parameter. The constructor sets the SQL templates of PersistenceDelegate. create and store bind
 * through bindValues, and loadInfo, getCollection and select build their objects through
 * readDataIntoObject. The date lookup relies on Oracle's SYSDATE and DUAL, and the NLS lookup on
 * Oracle's NLS_SESSION_PARAMETERS view.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dwh_Settings;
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
 * Delegate of Dwh_Settings (DWH_SETTINGS).
 */
@Repository
public class PDDwh_Settings extends PersistenceDelegate<Dwh_Settings> implements IPDDwh_Settings {

	/**
	 * readDataIntoObject reads in this order, and the parameters of CREATE follow it.
	 */
	private static final String FIELDS = "DWH_SETTINGS_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDDwh_Settings() {
		// Three placeholders: the ID, the user and the timestamp.
		CREATE = "insert into DWH_SETTINGS (" + FIELDS + ") values (" + getParams(3) + ")";
		STORE = "update DWH_SETTINGS set SYSTEMUSER_ID = ?, TIMESTAMP = ? where DWH_SETTINGS_ID = ?";
		REMOVE = "delete from DWH_SETTINGS where DWH_SETTINGS_ID = ?";
		TABLENAME = "DWH_SETTINGS";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from DWH_SETTINGS where DWH_SETTINGS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DWH_SETTINGS where DWH_SETTINGS_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, Dwh_Settings o, long sysUserID) throws Exception {
		// The object carries its new ID before the insert runs, and the same ID is returned.
		long id = getTableNextID(Transaction.getConnection(), "DWH_SETTINGS");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// bindValues fills parameters 2 and 3; its returned index is not needed here because the
		// ID is already bound as the first parameter.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Dwh_Settings o, long sysUserID) throws Exception {
		// Here bindValues starts at 1, fills the user and the timestamp, and returns 3, the
		// position of the ID in STORE's where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means the ID does not exist; the SQLException carries the vendor code
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, Dwh_Settings o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Dwh_Settings o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, Dwh_Settings o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<Dwh_Settings> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Dwh_Settings> result = new ArrayList<Dwh_Settings>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// The where keyword is added only when there is a condition; rows come ordered by ID.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from DWH_SETTINGS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by DWH_SETTINGS_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Dwh_Settings o = new Dwh_Settings();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns, the rows read so far are returned; a failure before the first row
			// gives an empty list rather than null.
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
	private ArrayList<Dwh_Settings> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Dwh_Settings> result = new ArrayList<Dwh_Settings>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound in order with setObject, so the statement needs exactly one
			// placeholder per argument.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Dwh_Settings o = new Dwh_Settings();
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
	public String getDateCurrentFormat(String dateFormat) throws ServerArchipelException {
		// today in the date format, as the database writes it
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The date is the database server's SYSDATE, not this JVM's clock, and the format must
			// be one Oracle's TO_CHAR accepts, such as YYYY-MM-DD.
			stmt = Transaction.getConnection().prepareStatement("select TO_CHAR(SYSDATE, ?) from DUAL");
			stmt.setString(1, dateFormat);
			rs = stmt.executeQuery();
			// A query on DUAL yields one row; should none come back, the result is null.
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList getNlsValue(String nlsParameter) throws ServerArchipelException {
		// the values of the database's NLS setting of the name (LANGUAGE, TERRITORY) that the settings' combo offers
		ArrayList<String> values = new ArrayList<String>();
		// The argument gets the NLS_ prefix, so LANGUAGE queries NLS_LANGUAGE; the first column of
		// each row is taken as a string.
		for (Object[] row : SqlHelper.rows("select VALUE from NLS_SESSION_PARAMETERS where PARAMETER = ? order by VALUE", "NLS_" + nlsParameter)) {
			values.add((String) row[0]);
		}
		return values;
	}
}
