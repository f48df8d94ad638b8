/*
 * Maps the per-plant options of a flag in a dialog between PlantFlagOptions objects and
 * PLANTFLAGOPTIONS. A row is keyed by the flag (the object's ID), the dialog and the plant, and
 * holds five yes/no options stored as 'Y' or 'N'. create, store and loadInfo bind the three key
 * parts, with bindValues shared for the option and audit columns. storePlantFlagOptions replaces
 * all of a flag's options for one plant by deleting and then inserting. getPlantFlagOptionsForFlag
 * adds each dialog's code through a join.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.PlantFlagOptions;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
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
 * Delegate of PlantFlagOptions (PLANTFLAGOPTIONS).
 */
@Repository
public class PDPlantFlagOptions extends PersistenceDelegate<PlantFlagOptions> implements IPDPlantFlagOptions {

	/**
	 * Column order is load-bearing: CREATE binds the three keys as parameters 1 to 3 and
	 * bindValues fills 4 to 10, and readDataIntoObject reads the columns in this order.
	 */
	private static final String FIELDS = "FLAG_ID,DIALOG_ID,PLANT_ID,SHOW,REMOVE,SELECTABLE,CONFIRM,ASKACCEPT,SYSTEMUSER_ID,TIMESTAMP";

	/** FIELDS of the table under the alias PFO */
	private static final String PFO_FIELDS = "PFO.FLAG_ID,PFO.DIALOG_ID,PFO.PLANT_ID,PFO.SHOW,PFO.REMOVE,PFO.SELECTABLE,PFO.CONFIRM,PFO.ASKACCEPT,PFO.SYSTEMUSER_ID,PFO.TIMESTAMP";

	public PDPlantFlagOptions() {
		// getParams(10) supplies one placeholder for each of the ten columns of FIELDS.
		CREATE = "insert into PLANTFLAGOPTIONS (" + FIELDS + ") values (" + getParams(10) + ")";
		// The options and audit columns come first (parameters 1 to 7) and the three keys last (8
		// to 10); store binds them in that order.
		STORE = "update PLANTFLAGOPTIONS set SHOW = ?, REMOVE = ?, SELECTABLE = ?, CONFIRM = ?, ASKACCEPT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where FLAG_ID = ? and DIALOG_ID = ? and PLANT_ID = ?";
		REMOVE = "delete from PLANTFLAGOPTIONS where FLAG_ID = ?";
		TABLENAME = "PLANTFLAGOPTIONS";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PLANTFLAGOPTIONS where FLAG_ID = ? and DIALOG_ID = ? and PLANT_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, PlantFlagOptions o, long sysUserID) throws Exception {
		// the row is keyed by its flag (the object's ID), dialog and plant
		stmt.setLong(1, o.getID());
		// The object must have its dialog set, since its ID is part of the key.
		stmt.setLong(2, o.getDialogs().getID());
		stmt.setLong(3, o.getPlantID());
		bindValues(stmt, 4, o, sysUserID);
		stmt.execute();
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, PlantFlagOptions o, long sysUserID) throws Exception {
		// bindValues fills parameters 1 to 7 and returns 8, so the flag, dialog and plant go to 8,
		// 9 and 10.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx++, o.getID());
		stmt.setLong(idx++, o.getDialogs().getID());
		stmt.setLong(idx, o.getPlantID());
		// Zero updated rows means no row has this flag, dialog and plant; that case is reported as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PlantFlagOptions o, long sysUserID) throws SQLException {
		// Each boolean is written as 'Y' or 'N'. When read back, anything other than 'Y',
		// including NULL, becomes false.
		stmt.setString(idx++, o.isShow() ? "Y" : "N");
		stmt.setString(idx++, o.isRemove() ? "Y" : "N");
		stmt.setString(idx++, o.isSelectable() ? "Y" : "N");
		stmt.setString(idx++, o.isConfirm() ? "Y" : "N");
		stmt.setString(idx++, o.isAskAccept() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantFlagOptions o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			stmt.setLong(2, o.getDialogs().getID());
			stmt.setLong(3, o.getPlantID());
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
	public int readDataIntoObject(ResultSet rs, PlantFlagOptions o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long dialogID = rs.getLong(idx++);
		// A NULL DIALOG_ID gives a null dialog. wasNull is needed because getLong reports NULL as
		// 0.
		o.setDialogs(rs.wasNull() ? null : new Dialogs(dialogID));
		o.setPlantID(rs.getLong(idx++));
		o.setShow("Y".equals(rs.getString(idx++)));
		o.setRemove("Y".equals(rs.getString(idx++)));
		o.setSelectable("Y".equals(rs.getString(idx++)));
		o.setConfirm("Y".equals(rs.getString(idx++)));
		o.setAskAccept("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<PlantFlagOptions> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantFlagOptions> result = new ArrayList<PlantFlagOptions>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PLANTFLAGOPTIONS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by FLAG_ID, DIALOG_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantFlagOptions o = new PlantFlagOptions();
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<PlantFlagOptions> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantFlagOptions> result = new ArrayList<PlantFlagOptions>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantFlagOptions o = new PlantFlagOptions();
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
	public ArrayList<PlantFlagOptions> getPlantFlagOptionsForFlag(long flagID) throws ServerArchipelException {
		// the options of the flag in each dialog of each plant, with the dialog's code
		ArrayList<PlantFlagOptions> result = new ArrayList<PlantFlagOptions>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The inner join keeps only rows whose dialog exists in DIALOGS. The dialog's code is
			// selected after the ten FIELDS columns.
			stmt = Transaction.getConnection().prepareStatement("select " + PFO_FIELDS + ", D.CODE from PLANTFLAGOPTIONS PFO, DIALOGS D"
					+ " where PFO.FLAG_ID = ? and D.DIALOG_ID = PFO.DIALOG_ID order by PFO.PLANT_ID, D.DIALOG_ID");
			stmt.setLong(1, flagID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantFlagOptions o = new PlantFlagOptions();
				int idx = readDataIntoObject(rs, o, 1);
				// readDataIntoObject returns 11, the position of D.CODE. The dialog is never null
				// here, because the join requires PFO.DIALOG_ID to equal an existing D.DIALOG_ID.
				o.getDialogs().setCode(rs.getString(idx));
				result.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public void storePlantFlagOptions(long flagID, long plantID, ArrayList<PlantFlagOptions> options) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Every existing option of the flag in this plant is removed first, so after the call
			// the plant holds exactly the options passed in. An empty list leaves it with none.
			stmt = Transaction.getConnection().prepareStatement("delete from PLANTFLAGOPTIONS where FLAG_ID = ? and PLANT_ID = ?");
			stmt.setLong(1, flagID);
			stmt.setLong(2, plantID);
			stmt.executeUpdate();
			// The delete statement is closed before the variable is reused, because the finally
			// block closes only whatever statement the variable holds at the end.
			DbUtils.close(stmt);
			stmt = Transaction.getConnection().prepareStatement(CREATE);
			for (PlantFlagOptions o : options) {
				// The flag and plant are written into each passed object, overriding any values it
				// held, so every row gets the key of this call.
				o.setID(flagID);
				o.setPlantID(plantID);
				// One prepared CREATE statement serves every row. create rebinds all ten
				// parameters on each call, so no value carries over from the previous row.
				create(stmt, o, getSysUserID());
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** the columns of the conditions that callers use: flag_id, selectable, PLANT */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only these three property names map to columns; any other property gives null.
		if ("PLANT".equals(property)) {
			return "PLANT_ID";
		}
		if ("flag_id".equals(property)) {
			return "FLAG_ID";
		}
		if ("selectable".equals(property)) {
			return "SELECTABLE";
		}
		return null;
	}
}
