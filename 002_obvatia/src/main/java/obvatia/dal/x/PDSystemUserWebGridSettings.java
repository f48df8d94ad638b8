/*
 * Stores each system user's web grid settings per component in SYSTEMUSERWEBGRIDSETTINGS through
 * the base class's generic statements, which the constructor sets up. bind fills the columns after
 * the ID in FIELDS order. So create binds the new ID first, and store binds it last for its where
 * clause. readDataIntoObject reads a row back in the same order. getCollection lists rows by
 * optional criteria, and findGridSettingsBySystemUserAndPage finds one user's row for a component
 * through the private select helper.
 */
package obvatia.dal.x;

import obvatia.bl.applicationaccess.webX.SystemUserWebGridSettings;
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
 * The settings of the grids of the web client per system user (SYSTEMUSER_ID) and component.
 */
@Repository
public class PDSystemUserWebGridSettings extends PersistenceDelegate<SystemUserWebGridSettings> implements IPDSystemUserWebGridSettings {
	/**
	 * CREATE, LOAD, the selects and readDataIntoObject all depend on this column order.
	 */
	private static final String FIELDS = "systemuserwebgridsettings_id,component,value,systemuser_id,timestamp";

	public PDSystemUserWebGridSettings() {
		TABLENAME = "SYSTEMUSERWEBGRIDSETTINGS";
		TABLE_FIELDS = FIELDS;
		// There are five placeholders: the ID plus the four that bind fills.
		CREATE = "insert into SYSTEMUSERWEBGRIDSETTINGS (" + FIELDS + ") values (" + getParams(5) + ")";
		// The four set-columns come in bind's order, and the ID is the fifth parameter.
		STORE = "update SYSTEMUSERWEBGRIDSETTINGS set component = ?, value = ?, systemuser_id = ?, timestamp = ? where systemuserwebgridsettings_id = ?";
		LOAD = "select " + FIELDS + " from SYSTEMUSERWEBGRIDSETTINGS where systemuserwebgridsettings_id = ?";
		REMOVE = "delete from SYSTEMUSERWEBGRIDSETTINGS where systemuserwebgridsettings_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from SYSTEMUSERWEBGRIDSETTINGS where systemuserwebgridsettings_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, SystemUserWebGridSettings obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getComponent());
		stmt.setString(idx++, obj.getValue());
		// systemuser_id is the user who saves, not a value read from obj. So the lookup by user
		// finds the rows that user last saved.
		stmt.setLong(idx++, sysUserID);
		// The change time is the server's clock at binding.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, SystemUserWebGridSettings obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setComponent(rs.getString(idx++));
		obj.setValue(rs.getString(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, SystemUserWebGridSettings obj, long sysUserID) throws Exception {
		// The ID is drawn on the current transaction's connection and bound as parameter 1.
		long id = getTableNextID(Transaction.getConnection(), "SYSTEMUSERWEBGRIDSETTINGS");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SystemUserWebGridSettings obj, long sysUserID) throws Exception {
		// bind returns 5 after component, value, user and time, and that is the where-clause ID.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// A count of 0 means the row is gone, and it is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SystemUserWebGridSettings obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// A missing row raises NO_DATA_FOUND instead of leaving obj unfilled.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<SystemUserWebGridSettings> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// "0 = 0" lets the optional criteria be appended with "and". Rows are sorted by
			// component.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SYSTEMUSERWEBGRIDSETTINGS where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by component");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<SystemUserWebGridSettings> result = new ArrayList<SystemUserWebGridSettings>();
			while (rs.next()) {
				SystemUserWebGridSettings obj = new SystemUserWebGridSettings();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Null is returned only if the handler returns.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<SystemUserWebGridSettings> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// JDBC parameters start at 1, so parameters[0] binds the first placeholder.
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			ArrayList<SystemUserWebGridSettings> result = new ArrayList<SystemUserWebGridSettings>();
			while (rs.next()) {
				SystemUserWebGridSettings obj = new SystemUserWebGridSettings();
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

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "SYSTEMUSERWEBGRIDSETTINGS_ID";
		if (property.equals("component"))
			return "COMPONENT";
		// Any other property is used unchanged as the column name.
		return property;
	}

	/** @return the settings of the system user for the component, null if there are none */
	@Override
	public SystemUserWebGridSettings findGridSettingsBySystemUserAndPage(long sysUserProfileID, String component) throws ServerArchipelException {
		// sysUserProfileID is compared with systemuser_id. With several matches, the first row the
		// database returns is used, because there is no order by. A handled error also gives null.
		ArrayList<SystemUserWebGridSettings> settings = select("select " + FIELDS + " from SYSTEMUSERWEBGRIDSETTINGS "
				+ "where systemuser_id = ? and component = ?", sysUserProfileID, component);
		return settings == null || settings.isEmpty() ? null : settings.get(0);
	}
}
