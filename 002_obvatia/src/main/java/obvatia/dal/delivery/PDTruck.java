/*
 * Maps Truck objects to rows of TRUCK and back. The constructor fixes the SQL statements; bind
 * writes the non-key columns in FIELDS order plus the user and the time, and readDataIntoObject
 * reads a row back in the same order, so these three must change together. create and store fill
 * statements prepared from CREATE and STORE, and after a truck is created or stored its safety
 * checks are rewritten through the IPDSafetyCheckPerTruck delegate. Queries run on the connection
 * of the current Transaction, and getCollection narrows the full column list by SelectionCriteria.
 * Two helpers work on route data: finding a truck's stock room location for a route control, and
 * recording a route's final mileage.
 */
package obvatia.dal.delivery;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.bl.delivery.Truck;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.billing.IPDSafetyCheckPerTruck;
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
 * The Truck rows of the TRUCK table.
 */
@Repository
public class PDTruck extends PersistenceDelegate<Truck> implements IPDTruck {
	/**
	 * Column order shared by CREATE, LOAD, bind and readDataIntoObject: truck_id first, then the
	 * 16 values bind writes, ending with systemuser_id and timestamp. Reordering this list without
	 * changing both methods shifts every value into the wrong column.
	 */
	private static final String FIELDS = "truck_id, code, defaultdriver_id, description, lastcheckdate, lastservicetimestamp, lastserviceuser_id, maxcontainers, maxweight, nextserviceduedate, nextserviceduemilage, plant_id, serviceremark, stockroom_id, stockroomlocation_id, systemuser_id, timestamp";

	public PDTruck() {
		TABLENAME = "TRUCK";
		TABLENAME_ID = "TRUCK_ID";
		TABLE_FIELDS = FIELDS;
		// getParams(17) matches the 17 names in FIELDS: create binds the new ID at 1 and bind
		// fills 2 to 17.
		CREATE = "insert into TRUCK (" + FIELDS + ") values (" + getParams(17) + ")";
		// The same columns bind writes, in the same order, with truck_id last: bind started at
		// index 1 returns 17, which store uses for the where clause.
		STORE = "update TRUCK set code = ?, defaultdriver_id = ?, description = ?, lastcheckdate = ?, lastservicetimestamp = ?, lastserviceuser_id = ?, maxcontainers = ?, maxweight = ?, nextserviceduedate = ?, nextserviceduemilage = ?, plant_id = ?, serviceremark = ?, stockroom_id = ?, stockroomlocation_id = ?, systemuser_id = ?, timestamp = ? where truck_id = ?";
		LOAD = "select " + FIELDS + " from TRUCK where truck_id = ?";
		REMOVE = "delete from TRUCK where truck_id = ?";
		// Reads the row's last writer and change time while locking the row for the rest of the
		// transaction.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from TRUCK where truck_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, Truck obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		// A missing driver is written as SQL NULL; readDataIntoObject turns that NULL back into a
		// null driver rather than an employee with ID 0. The other foreign keys below follow the
		// same pattern.
		if (obj.getDefaultDriver() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getDefaultDriver().getID());
		stmt.setString(idx++, obj.getDescription());
		stmt.setDate(idx++, obj.getLastCheckDate());
		// Copies the date's milliseconds into a Timestamp so the time of day is kept; null stays
		// null.
		stmt.setTimestamp(idx++, obj.getLastServiceTimestamp() == null ? null : new Timestamp(obj.getLastServiceTimestamp().getTime()));
		if (obj.getLastServiceUser() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getLastServiceUser().getID());
		stmt.setInt(idx++, obj.getMaxContainers());
		stmt.setInt(idx++, obj.getMaxWeight());
		// The next due date is also stored with its time part, as a Timestamp.
		stmt.setTimestamp(idx++, obj.getNextServiceDueDate() == null ? null : new Timestamp(obj.getNextServiceDueDate().getTime()));
		stmt.setDouble(idx++, obj.getNextServiceDueMilage());
		if (obj.getPlant() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getPlant().getID());
		stmt.setString(idx++, obj.getServiceRemark());
		if (obj.getStockRoom() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getStockRoom().getID());
		if (obj.getStockRoomLocation() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getStockRoomLocation().getID());
		// The last two values do not come from the truck: the caller's user ID and the current
		// time become the row's change stamp, which LOCK_AND_GET_UPD_INFO later reads back.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * Reads the 17 columns of FIELDS from idx on and returns idx + 17, so a caller reading more
	 * joined columns can continue from there.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, Truck obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setCode(rs.getString(idx++));
		// getLong returns 0 for SQL NULL, so wasNull, checked right after it, decides between a
		// reference holding only the ID and null. The same check follows each foreign key.
		long defaultDriverID = rs.getLong(idx++);
		obj.setDefaultDriver(rs.wasNull() ? null : new Employee(defaultDriverID));
		obj.setDescription(rs.getString(idx++));
		obj.setLastCheckDate(rs.getDate(idx++));
		obj.setLastServiceTimestamp(rs.getTimestamp(idx++));
		long lastServiceUserID = rs.getLong(idx++);
		obj.setLastServiceUser(rs.wasNull() ? null : new SysUserProfile(lastServiceUserID));
		obj.setMaxContainers(rs.getInt(idx++));
		obj.setMaxWeight(rs.getInt(idx++));
		obj.setNextServiceDueDate(rs.getTimestamp(idx++));
		obj.setNextServiceDueMilage(rs.getDouble(idx++));
		long plantID = rs.getLong(idx++);
		obj.setPlant(rs.wasNull() ? null : new Plant(plantID));
		obj.setServiceRemark(rs.getString(idx++));
		long stockRoomID = rs.getLong(idx++);
		obj.setStockRoom(rs.wasNull() ? null : new StockRoom(stockRoomID));
		long stockRoomLocationID = rs.getLong(idx++);
		obj.setStockRoomLocation(rs.wasNull() ? null : new StockRoomLocation(stockRoomLocationID));
		// The change stamp is kept on the object, in step with bind's last two values.
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * Takes the next ID for TRUCK before the insert and puts it both on the object and at
	 * parameter 1. The returned key and the truck's own ID therefore agree, and storeSafetyChecks
	 * links the checks to that ID.
	 */
	@Override
	public long create(PreparedStatement stmt, Truck obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "TRUCK");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Truck obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// An update that touches no row means the truck is gone. It fails with a SQLException
		// whose vendor code is NO_DATA_FOUND instead of passing silently.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/**
	 * Fills obj from the row with its ID through the LOAD statement; a missing row raises the
	 * NO_DATA_FOUND SQLException, and the result set is closed in every case.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, Truck obj) throws Exception {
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

	/** loads the safety checks of the truck */
	@Override
	public void loadDetails(Truck obj) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Selects the safety check rows whose truck is this truck's ID, through the safety check
		// delegate, and replaces the truck's list with them.
		sc.addCondition("truck", 1, Long.valueOf(obj.getID()), 9);
		obj.setAllSafetyChecks(getPD(IPDSafetyCheckPerTruck.class).getCollection(sc));
	}

	/**
	 * After the truck row is written its safety checks are rewritten too; creating and storing
	 * share storeSafetyChecks.
	 */
	@Override
	protected void actionsAfterCreatePO(Truck obj) throws ServerArchipelException {
		storeSafetyChecks(obj);
	}

	@Override
	protected void actionsAfterStorePO(Truck obj) throws ServerArchipelException {
		storeSafetyChecks(obj);
	}

	/**
	 * Writes the safety checks that the truck form holds, each once per truck with its last check date; a check
	 * flagged 'D' was taken off the truck.
	 */
	private void storeSafetyChecks(Truck obj) throws ServerArchipelException {
		// A null list leaves the stored checks as they are. An empty list does as well, because
		// only the listed checks are ever removed.
		if (obj.getAllSafetyChecks() == null)
			return;
		IPDSafetyCheckPerTruck pdSafetyCheckPerTruck = getPD(IPDSafetyCheckPerTruck.class);
		for (Object o : obj.getAllSafetyChecks()) {
			SafetyCheckPerTruck sct = (SafetyCheckPerTruck) o;
			// Each listed check is deleted first and then inserted again unless flagged 'D', so
			// saving twice never duplicates a row. If the list holds the same check twice the
			// later entry wins, because its remove deletes the row the earlier entry just created.
			pdSafetyCheckPerTruck.removeSafetyCheckPerTruck(obj.getID(), sct.getSafetyCheck().getID());
			if (sct.getDbFlag() != 'D') {
				// The check is pointed at this truck before the insert. On create, the truck's ID
				// is already set at that point.
				sct.setTruck(obj);
				pdSafetyCheckPerTruck.create(sct);
			}
		}
	}

	@Override
	public ArrayList<Truck> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// "where 0 = 0" lets select append the criteria with " and " whether or not there are any.
		return select("select " + FIELDS + " from TRUCK where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<Truck> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// When sc is null or yields no where text, the statement lists every truck. Rows
			// always come ordered by truck_id.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by truck_id");
			// Placeholders exist only when a where text was appended, so values are bound only
			// then.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<Truck> result = new ArrayList<Truck>();
			while (rs.next()) {
				Truck obj = new Truck();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			// On a failure the handler gets the exception and null is returned, not an empty list,
			// so callers need to tell the two apart.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Translates Truck property names from SelectionCriteria into qualified TRUCK columns; for
	 * example, "plant" gives TRUCK.PLANT_ID. Any other name, such as systemUserID or a raw column
	 * name, is returned unchanged.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "TRUCK.TRUCK_ID";
		if (property.equals("code"))
			return "TRUCK.CODE";
		if (property.equals("defaultDriver"))
			return "TRUCK.DEFAULTDRIVER_ID";
		if (property.equals("description"))
			return "TRUCK.DESCRIPTION";
		if (property.equals("lastCheckDate"))
			return "TRUCK.LASTCHECKDATE";
		if (property.equals("lastServiceTimestamp"))
			return "TRUCK.LASTSERVICETIMESTAMP";
		if (property.equals("lastServiceUser"))
			return "TRUCK.LASTSERVICEUSER_ID";
		if (property.equals("maxContainers"))
			return "TRUCK.MAXCONTAINERS";
		if (property.equals("maxWeight"))
			return "TRUCK.MAXWEIGHT";
		if (property.equals("nextServiceDueDate"))
			return "TRUCK.NEXTSERVICEDUEDATE";
		if (property.equals("nextServiceDueMilage"))
			return "TRUCK.NEXTSERVICEDUEMILAGE";
		if (property.equals("plant"))
			return "TRUCK.PLANT_ID";
		if (property.equals("serviceRemark"))
			return "TRUCK.SERVICEREMARK";
		if (property.equals("stockRoom"))
			return "TRUCK.STOCKROOM_ID";
		if (property.equals("stockRoomLocation"))
			return "TRUCK.STOCKROOMLOCATION_ID";
		return property;
	}

	/**
	 * @return the stock room location of the truck that drives the route control (the truck of the route
	 *         control's plant with its truck code), or -1
	 */
	@Override
	public long getStockRoomLocationFromTruck(long routeControlID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Matches the truck by both the code and the plant of the route control, so a code is
			// looked up only within its plant. Trucks with no location are excluded, so a matching
			// truck with a null location also gives -1.
			stmt = Transaction.getConnection().prepareStatement("select t.stockroomlocation_id from ROUTECONTROL rc, TRUCK t"
					+ " where rc.routecontrol_id = ? and t.code = rc.truckcode and t.plant_id = rc.plant_id and t.stockroomlocation_id is not null");
			stmt.setLong(1, routeControlID);
			rs = stmt.executeQuery();
			// Only the first matching row is used. No row gives -1, and so does any exception once
			// the handler has seen it.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** Stores the mileage that a route ended with on the truck of that code in the plant. */
	@Override
	public void updateTruckMileage(String truckCode, long plantID, double mileage) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Updates every truck with that code in the plant. When none matches nothing changes,
			// and unlike store no error is raised. MILEAGE is not among FIELDS, so this value is
			// neither loaded into a Truck nor overwritten by store.
			stmt = Transaction.getConnection().prepareStatement("update TRUCK set MILEAGE = ? where CODE = ? and PLANT_ID = ?");
			stmt.setDouble(1, mileage);
			stmt.setString(2, truckCode);
			stmt.setLong(3, plantID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
