/*
 * Persists which safety checks a truck has and when each was last done, in SAFETYCHECKPERTRUCK.
 * The safety check and the truck are stored as foreign keys, either of which may be missing. bind
 * writes SQL NULL for a missing reference, and readDataIntoObject rebuilds ID-only SafetyCheck and
 * Truck objects, leaving null where the column was NULL. getCollection filters through
 * getDBColumnByProperty, which maps properties to columns and to subqueries on TRUCK for code and
 * plant, then loads each referenced check in full through genericLoadInfo.
 * storeSafetyCheckPerTruck ties a record to a truck before the inherited store, and
 * removeSafetyCheckPerTruck deletes by truck and check.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SafetyCheck;
import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.bl.delivery.Truck;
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
 * The SafetyCheckPerTruck rows of the SAFETYCHECKPERTRUCK table.
 */
@Repository
public class PDSafetyCheckPerTruck extends PersistenceDelegate<SafetyCheckPerTruck> implements IPDSafetyCheckPerTruck {
	/**
	 * Column order for CREATE, LOAD, select and readDataIntoObject, with the ID first, then the
	 * last check date and the two foreign keys.
	 */
	private static final String FIELDS = "safetycheckpertruck_id, lastcheckdate, safetycheck_id, truck_id, systemuser_id, timestamp";

	public PDSafetyCheckPerTruck() {
		TABLENAME = "SAFETYCHECKPERTRUCK";
		TABLENAME_ID = "SAFETYCHECKPERTRUCK_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into SAFETYCHECKPERTRUCK (" + FIELDS + ") values (" + getParams(6) + ")";
		// Five values precede the ID, so bind returns 6 for store to bind the ID at.
		STORE = "update SAFETYCHECKPERTRUCK set lastcheckdate = ?, safetycheck_id = ?, truck_id = ?, systemuser_id = ?, timestamp = ? where safetycheckpertruck_id = ?";
		LOAD = "select " + FIELDS + " from SAFETYCHECKPERTRUCK where safetycheckpertruck_id = ?";
		REMOVE = "delete from SAFETYCHECKPERTRUCK where safetycheckpertruck_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from SAFETYCHECKPERTRUCK where safetycheckpertruck_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, SafetyCheckPerTruck obj, long sysUserID) throws SQLException {
		// The last check date is bound as a java.sql.Date.
		stmt.setDate(idx++, obj.getLastCheckDate());
		// A missing safety check is written as NUMERIC NULL rather than as an ID of 0.
		if (obj.getSafetyCheck() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getSafetyCheck().getID());
		// Same rule for the truck: null becomes NUMERIC NULL.
		if (obj.getTruck() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getTruck().getID());
		// The acting user and the current time close the bound values.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, SafetyCheckPerTruck obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setLastCheckDate(rs.getDate(idx++));
		// getLong returns 0 for NULL, so wasNull decides whether a reference exists; a NULL column
		// leaves the safety check as the object had it.
		long safetyCheckID = rs.getLong(idx++);
		if (!rs.wasNull()) {
			SafetyCheck safetyCheck = new SafetyCheck();
			safetyCheck.setID(safetyCheckID);
			obj.setSafetyCheck(safetyCheck);
		}
		long truckID = rs.getLong(idx++);
		// A NULL truck ID sets the truck to null; otherwise a Truck holding only its ID is set.
		obj.setTruck(rs.wasNull() ? null : new Truck(truckID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, SafetyCheckPerTruck obj, long sysUserID) throws Exception {
		// The ID is reserved before the insert and set on the object.
		long id = getTableNextID(Transaction.getConnection(), "SAFETYCHECKPERTRUCK");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SafetyCheckPerTruck obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the ID does not exist, which is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SafetyCheckPerTruck obj) throws Exception {
		// The ID is bound before querying; the passed-in statement is not closed here.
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
	public ArrayList<SafetyCheckPerTruck> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The constant condition lets select add " and " plus the criteria; for example, a "truck"
		// criterion yields "where 0 = 0 and <condition on SAFETYCHECKPERTRUCK.TRUCK_ID>".
		return select("select " + FIELDS + " from SAFETYCHECKPERTRUCK where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<SafetyCheckPerTruck> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Null criteria, or no condition, return every row.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			// Rows are ordered by their own ID.
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by safetycheckpertruck_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<SafetyCheckPerTruck> result = new ArrayList<SafetyCheckPerTruck>();
			while (rs.next()) {
				SafetyCheckPerTruck obj = new SafetyCheckPerTruck();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			// the code, description and frequency of each check, which the truck form and the route assistant show and go by
			for (SafetyCheckPerTruck obj : result)
				if (obj.getSafetyCheck() != null)
					genericLoadInfo(obj.getSafetyCheck());
			// Each row with a check cost one genericLoadInfo call before the list is returned;
			// rows without a check are left as read.
			return result;
		} catch (Exception ex) {
			// The handler receives the failure; null is returned if it does not throw.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Property names map to columns qualified with the table name, so the subqueries below can
		// refer to SAFETYCHECKPERTRUCK without ambiguity.
		if (property.equals("id"))
			return "SAFETYCHECKPERTRUCK.SAFETYCHECKPERTRUCK_ID";
		if (property.equals("lastCheckDate"))
			return "SAFETYCHECKPERTRUCK.LASTCHECKDATE";
		if (property.equals("safetyCheck"))
			return "SAFETYCHECKPERTRUCK.SAFETYCHECK_ID";
		if (property.equals("truck"))
			return "SAFETYCHECKPERTRUCK.TRUCK_ID";
		// the code and the plant of the truck, as the route assistant selects a truck's checks
		if (property.equals("code"))
			return "(select CODE from TRUCK where TRUCK.TRUCK_ID = SAFETYCHECKPERTRUCK.TRUCK_ID)";
		if (property.equals("plant"))
			return "(select PLANT_ID from TRUCK where TRUCK.TRUCK_ID = SAFETYCHECKPERTRUCK.TRUCK_ID)";
		// Any unmapped property is used as the column name unchanged.
		return property;
	}

	/** deletes the safety check of the truck */
	@Override
	public void removeSafetyCheckPerTruck(long parentID, long safetyCheckID) throws ServerArchipelException {
		// Deletes the rows whose truck_id is parentID and whose safetycheck_id is safetyCheckID,
		// whatever their own IDs.
		removeRecords("SAFETYCHECKPERTRUCK", "truck_id", Long.valueOf(parentID), "safetycheck_id", Long.valueOf(safetyCheckID));
	}

	@Override
	public void storeSafetyCheckPerTruck(long truckID, SafetyCheckPerTruck safetyCheckPerTruck) throws ServerArchipelException {
		// Any truck already on the record is replaced by an ID-only Truck for truckID.
		safetyCheckPerTruck.setTruck(new Truck(truckID));
		// Goes through the inherited single-argument store.
		store(safetyCheckPerTruck);
	}
}
