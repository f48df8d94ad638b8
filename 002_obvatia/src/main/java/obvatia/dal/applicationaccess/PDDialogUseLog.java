/*
 * Maps each DIALOGUSELOG row (the open and close times of a dialog on a workstation of a plant) to
 * a DialogUseLog and back, using the SQL templates the constructor hands to PersistenceDelegate.
 * create and store share bind for every column after the ID, so the column order of FIELDS, the
 * insert, the update and readDataIntoObject must all agree. loadInfo and getCollection both build
 * their objects through readDataIntoObject. getCollection filters by selection criteria whose
 * property names getDBColumnByProperty turns into column names.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.DialogUseLog;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.Plant;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The log of the use of the dialogs: which dialog was open on which workstation, and when.
 */
@Repository
public class PDDialogUseLog extends PersistenceDelegate<DialogUseLog> implements IPDDialogUseLog {
	/**
	 * The column order here fixes the parameter order of CREATE and the read order of
	 * readDataIntoObject; LOAD and getCollection select exactly these nine columns.
	 */
	private static final String FIELDS = "dialoguselog_id,plant_id,workstation_id,dialog_id,opentimestamp,closetimestamp,loggeddate,systemuser_id,timestamp";

	public PDDialogUseLog() {
		TABLENAME = "DIALOGUSELOG";
		TABLE_FIELDS = FIELDS;
		// getParams(9) supplies one placeholder per column of FIELDS.
		CREATE = "insert into DIALOGUSELOG (" + FIELDS + ") values (" + getParams(9) + ")";
		STORE = "update DIALOGUSELOG set plant_id = ?, workstation_id = ?, dialog_id = ?, opentimestamp = ?, closetimestamp = ?, loggeddate = ?, systemuser_id = ?, timestamp = ? where dialoguselog_id = ?";
		LOAD = "select " + FIELDS + " from DIALOGUSELOG where dialoguselog_id = ?";
		REMOVE = "delete from DIALOGUSELOG where dialoguselog_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from DIALOGUSELOG where dialoguselog_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, DialogUseLog obj, long sysUserID) throws SQLException {
		// A missing reference is written as SQL NULL rather than as an ID, and readDataIntoObject
		// turns NULL back into null.
		if (obj.getPlant() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getPlant().getID());
		if (obj.getWorkstation() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getWorkstation().getID());
		if (obj.getDialog() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getDialog().getID());
		stmt.setTimestamp(idx++, obj.getOpenTimestamp());
		stmt.setTimestamp(idx++, obj.getCloseTimestamp());
		// The logged date is converted to java.sql.Date, which drops the time of day; a null date
		// binds null.
		stmt.setDate(idx++, obj.getLoggedDate() == null ? null : new java.sql.Date(obj.getLoggedDate().getTime()));
		// The user and the current time are written on every create and store; they are the two
		// columns LOCK_AND_GET_UPD_INFO reads back.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// Example: create starts at 2 and gets 10 back; store starts at 1 and gets 9, the position
		// of the ID in STORE's where clause.
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, DialogUseLog obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		// getLong returns 0 for SQL NULL, so wasNull right after it is what tells a missing plant
		// from ID 0; the same holds for the workstation and the dialog.
		long plantID = rs.getLong(idx++);
		obj.setPlant(rs.wasNull() ? null : new Plant(plantID));
		long workstationID = rs.getLong(idx++);
		obj.setWorkstation(rs.wasNull() ? null : new Workstation(workstationID));
		long dialogID = rs.getLong(idx++);
		obj.setDialog(rs.wasNull() ? null : new Dialogs(dialogID));
		obj.setOpenTimestamp(rs.getTimestamp(idx++));
		obj.setCloseTimestamp(rs.getTimestamp(idx++));
		obj.setLoggedDate(rs.getDate(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, DialogUseLog obj, long sysUserID) throws Exception {
		// The new ID is taken before the insert and goes to parameter 1, while bind fills
		// parameters 2 to 9.
		long id = getTableNextID(Transaction.getConnection(), "DIALOGUSELOG");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, DialogUseLog obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means no row with this ID; the SQLException marks that case with the
		// vendor code NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DialogUseLog obj) throws Exception {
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
	public ArrayList<DialogUseLog> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// The always-true 0 = 0 lets an optional condition be appended with and; e.g. a where
			// text of plant_id = ? gives "where 0 = 0 and plant_id = ? order by opentimestamp".
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from DIALOGUSELOG where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by opentimestamp");
			// Variables are bound only when there is a where text, so criteria without conditions
			// leave the statement without placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<DialogUseLog> result = new ArrayList<DialogUseLog>();
			while (rs.next()) {
				DialogUseLog obj = new DialogUseLog();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			// If handle returns instead of throwing, the caller gets null, not an empty list.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Reference properties map to their key columns; any other name, such as opentimestamp, is
		// used as the column name unchanged.
		if (property.equals("id"))
			return "DIALOGUSELOG_ID";
		if (property.equals("plant"))
			return "PLANT_ID";
		if (property.equals("workstation"))
			return "WORKSTATION_ID";
		if (property.equals("dialog"))
			return "DIALOG_ID";
		return property;
	}
}
