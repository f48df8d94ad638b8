/*
 * Reads and writes the stops of route controls in the STOP table, and answers the many stop
 * queries of routing, scanning, signatures and reports. create, store and readDataIntoObject share
 * the 22-column order of COLUMNS, and bindValues writes the 21 non-key columns for both inserts
 * and updates. Most lookups go through query, which prefixes a WHERE (or JOIN) tail with SELECT,
 * the stop columns joined to their route control so that RC's driving date, route and plant can be
 * filtered on. queryOne takes the first row of that ordered result, while queryValue, exists and
 * update run single statements whose failures pass to ExceptionHandlerServer. Bulk changes put ID
 * lists and numeric filters directly into the SQL through idList and deliveryPointFilter.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.DeliverySignature;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.billing.StopVO;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRouteInfo;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDAddress;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;
import java.util.List;

/**
 * Delegate of the stops (STOP): the visits of a route control (ROUTECONTROL, its driving date) to a customer.
 * The status of a stop: 0 normal, 1 cancelled, 2 moved out (MOVEDTOSTOP_ID names the stop it was moved to),
 * 3 moved in, 4 not visited.
 */
@Repository
public class PDStop extends PersistenceDelegate<Stop> implements IPDStop {

	/**
	 * The order of these 22 columns is the read order of readDataIntoObject and, after STOP_ID,
	 * the bind order of bindValues; STORE and CREATE are derived from this string, so a column
	 * added here must be added to both methods in the same place.
	 */
	private static final String COLUMNS = "STOP_ID,STOPNUMBER,ROUTECONTROL_ID,CUSTOMER_LINK_ID,STATUS,DELIVERYPOINT_ID,ROUTESTOP_ID,MOVEDTOSTOP_ID,"
			+ "EMAILSTATUSCNTUSAGERPT,REASONCODE_ID,STOPTYPE,DELIVERYFEE,CONTACTPERSON_ID,SERVICES,ARRIVALTIME,DEPARTURETIME,TRAVELMINUTES,VISITMINUTES,"
			+ "SOILCOUNTSTARTDATE,INSCANSTARTDATE,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Prefixing each column, as in "S.STOP_ID,S.STOPNUMBER,S.ROUTECONTROL_ID,...", avoids clashes
	 * such as ROUTECONTROL_ID, which both STOP and the joined ROUTECONTROL have.
	 */
	private static final String S_FIELDS = "S." + COLUMNS.replace(",", ",S.");

	/** the stops with the driving date of their route control (alias RC) */
	private static final String SELECT = "select " + S_FIELDS + " from STOP S join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID ";

	/**
	 * The drivingDate and route entries name RC columns, and routeStopType is a scalar subquery,
	 * so criteria using them only work in statements built on SELECT, as select and getCollection
	 * are.
	 */
	private static final String[][] PROPERTY_COLUMNS = { { "id", "S.STOP_ID" }, { "stopNumber", "S.STOPNUMBER" }, { "routeControl", "S.ROUTECONTROL_ID" },
			{ "customer", "S.CUSTOMER_LINK_ID" }, { "status", "S.STATUS" }, { "deliveryPoint", "S.DELIVERYPOINT_ID" }, { "routeStop", "S.ROUTESTOP_ID" },
			{ "stopType", "S.STOPTYPE" }, { "drivingDate", "RC.DRIVINGDATE" }, { "route", "RC.ROUTE_ID" },
			{ "routeStopType", "(select RS.STOPTYPE from ROUTESTOP RS where RS.ROUTESTOP_ID = S.ROUTESTOP_ID)" } };

	public PDStop() {
		TABLENAME = "STOP";
		TABLENAME_ID = "STOP_ID";
		TABLE_FIELDS = S_FIELDS;
		CREATE = "insert into STOP (" + COLUMNS + ") values (" + getParams(22) + ")";
		// Dropping everything up to the first comma removes STOP_ID, and turning each remaining
		// comma into " = ?," gives "update STOP set STOPNUMBER = ?,ROUTECONTROL_ID =
		// ?,...,TIMESTAMP = ? where STOP_ID = ?", which is 21 values and then the key at 22.
		STORE = "update STOP set " + COLUMNS.substring(COLUMNS.indexOf(',') + 1).replace(",", " = ?,") + " = ? where STOP_ID = ?";
		// LOAD reads from STOP alone under the alias S, which the prefixed S_FIELDS require even
		// without the join.
		LOAD = "select " + S_FIELDS + " from STOP S where S.STOP_ID = ?";
		REMOVE = "delete from STOP where STOP_ID = ?";
		// Selecting the user and timestamp with a row lock lets the inherited update logic compare
		// them with the object's before writing.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOP where STOP_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, Stop obj, long sysUserID) throws Exception {
		// The key is drawn first and set on the object so that the bound row and the caller's stop
		// carry the same ID.
		long id = getTableNextID(Transaction.getConnection(), "STOP");
		obj.setID(id);
		stmt.setLong(1, id);
		// The 21 values fill positions 2 to 22, after the key at 1.
		bindValues(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Stop obj, long sysUserID) throws Exception {
		// bindValues fills 1 to 21 and returns 22, the position of the key in STORE's where
		// clause.
		int idx = bindValues(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/**
	 * A missing reference is bound as SQL NULL rather than dereferenced, which is why every
	 * optional link goes through here.
	 */
	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po == null)
			stmt.setNull(idx, Types.NUMERIC);
		else
			stmt.setLong(idx, po.getID());
	}

	/**
	 * Returns idx plus 21. The user and the current time are written on every insert and update,
	 * whatever the stop holds for them.
	 */
	private int bindValues(PreparedStatement stmt, int idx, Stop o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getStopNumber());
		setID(stmt, idx++, o.getRouteControl());
		setID(stmt, idx++, o.getCustomer());
		stmt.setInt(idx++, o.getStatus());
		setID(stmt, idx++, o.getDeliveryPoint());
		setID(stmt, idx++, o.getRouteStop());
		setID(stmt, idx++, o.getMoveToStop());
		stmt.setInt(idx++, o.getEmailStatusCNTUsageRpt());
		setID(stmt, idx++, o.getReasonCode());
		stmt.setInt(idx++, o.getStopType());
		stmt.setInt(idx++, o.getDeliveryFee());
		setID(stmt, idx++, o.getContactPerson());
		stmt.setInt(idx++, o.getServices());
		stmt.setTime(idx++, o.getArrivalTime());
		stmt.setTime(idx++, o.getDepartureTime());
		stmt.setInt(idx++, o.getTravelMinutes());
		stmt.setInt(idx++, o.getVisitMinutes());
		stmt.setDate(idx++, o.getSoilCountStartDate());
		stmt.setDate(idx++, o.getInscanStartDate());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is taken fresh at bind time; the stop object's own timestamp is not
		// changed here.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Stop obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// A missing row becomes NO_DATA_FOUND, the same code store uses when nothing is
			// updated.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Stop o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setStopNumber(rs.getInt(idx++));
		long id = rs.getLong(idx++);
		o.setRouteControl(rs.wasNull() ? null : new RouteControl(id));
		id = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new Customer(id));
		o.setStatus(rs.getInt(idx++));
		id = rs.getLong(idx++);
		o.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(id));
		id = rs.getLong(idx++);
		o.setRouteStop(rs.wasNull() ? null : new RouteStop(id));
		id = rs.getLong(idx++);
		o.setMoveToStop(rs.wasNull() ? null : new Stop(id));
		o.setEmailStatusCNTUsageRpt(rs.getInt(idx++));
		id = rs.getLong(idx++);
		o.setReasonCode(rs.wasNull() ? null : new ReasonCode(id));
		o.setStopType(rs.getInt(idx++));
		o.setDeliveryFee(rs.getInt(idx++));
		id = rs.getLong(idx++);
		o.setContactPerson(rs.wasNull() ? null : new ContactPerson(id));
		o.setServices(rs.getInt(idx++));
		o.setArrivalTime(rs.getTime(idx++));
		o.setDepartureTime(rs.getTime(idx++));
		o.setTravelMinutes(rs.getInt(idx++));
		o.setVisitMinutes(rs.getInt(idx++));
		o.setSoilCountStartDate(rs.getDate(idx++));
		o.setInscanStartDate(rs.getDate(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Stop o, int idx, boolean loadAll) throws SQLException {
		// The loadAll flag makes no difference: the full row is always read.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// A linear search over the pairs; a property not listed passes through unchanged as a
		// column name.
		for (String[] pc : PROPERTY_COLUMNS)
			if (pc[0].equals(property))
				return pc[1];
		return property;
	}

	@Override
	public ArrayList<Stop> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// With criteria this is select without an extra condition, ordered by driving date, route
		// control and stop number.
		return select(sc, null);
	}

	// ---------------------------------------------------------------- helpers

	private static void bind(PreparedStatement stmt, Object... params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			Object p = params[i];
			if (p == null)
				stmt.setNull(i + 1, Types.VARCHAR);
			else if (p instanceof java.util.Date && !(p instanceof Date) && !(p instanceof Timestamp))
				stmt.setDate(i + 1, new Date(((java.util.Date) p).getTime()));
			else
				stmt.setObject(i + 1, p);
		}
	}

	/**
	 * Returns the first column of the first row, or null both when there is no row and when that
	 * column is NULL; after a handled failure it also returns null.
	 */
	private Object queryValue(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, params);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	private boolean exists(String sql, Object... params) throws ServerArchipelException {
		// Every caller selects the constant 1, so a found row always gives a non-null value and
		// counts as existing.
		return queryValue(sql, params) != null;
	}

	/**
	 * Returns the number of affected rows, or 0 when the handled failure returns instead of
	 * throwing.
	 */
	private int update(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, params);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** @return the stops of SELECT followed by the rest of the statement */
	private ArrayList<Stop> query(String rest, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Stop> result = new ArrayList<Stop>();
		try {
			// The parameters bind in the order of the placeholders in the tail, since SELECT
			// itself has none.
			stmt = Transaction.getConnection().prepareStatement(SELECT + rest);
			bind(stmt, params);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The stop is created with the row's key, and readDataIntoObject then sets it
				// again together with all other columns.
				Stop stop = new Stop(rs.getLong(1));
				readDataIntoObject(rs, stop, 1);
				result.add(stop);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private Stop queryOne(String rest, Object... params) throws ServerArchipelException {
		ArrayList<Stop> list = query(rest, params);
		// Which stop is returned depends entirely on the order by in the tail; for example "order
		// by S.STOPNUMBER" yields the lowest stop number.
		return list.isEmpty() ? null : list.get(0);
	}

	private ArrayList<Stop> select(SelectionCriteria sc, String extraWhere) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Stop> result = new ArrayList<Stop>();
		try {
			String where = sc == null ? null : getSQLWhere(sc);
			// "where 1 = 1" lets both the criteria and the extra condition be appended with " and
			// " whether either is present or not; the extra condition is plain SQL text, because
			// only the criteria's variables are bound.
			stmt = Transaction.getConnection().prepareStatement(SELECT + "where 1 = 1" + (where == null ? "" : " and " + where)
					+ (extraWhere == null ? "" : " and " + extraWhere) + " order by RC.DRIVINGDATE, S.ROUTECONTROL_ID, S.STOPNUMBER");
			if (where != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Stop stop = new Stop(rs.getLong(1));
				readDataIntoObject(rs, stop, 1);
				result.add(stop);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Accepts Numbers and PersistentObjects, so [5L, a stop with ID 7] gives "5,7"; any other
	 * element type fails on the cast. An empty list gives "-1", so the "in (...)" that callers
	 * build stays valid SQL.
	 */
	private static String idList(ArrayList<?> objects) {
		StringBuilder ids = new StringBuilder();
		for (Object o : objects) {
			long id = o instanceof Number ? ((Number) o).longValue() : ((PersistentObject) o).getID();
			ids.append(ids.length() == 0 ? "" : ",").append(id);
		}
		return ids.length() == 0 ? "-1" : ids.toString();
	}

	/** " and S.DELIVERYPOINT_ID = n" for a delivery point (above 0), else "" */
	private static String deliveryPointFilter(long deliveryPointID) {
		// The ID is written into the SQL as a number rather than a placeholder, so the callers'
		// parameter lists stay the same whether or not the filter is present.
		return deliveryPointID > 0 ? " and S.DELIVERYPOINT_ID = " + deliveryPointID : "";
	}

	// ---------------------------------------------------------------- stops of a customer

	/** the customer's stop on the date; with flag only a stop of a route stop, of the delivery point (above 0) and of a route of the business unit's plant */
	@Override
	public Stop getStopForCustomerForDate(long customerID, Date deliveryDate, boolean flag, long deliveryPointID, long processBUID)
			throws ServerArchipelException {
		// Status 0 and 3 keep the normal and moved-in stops. The business unit's plant filter is
		// also written in as a number, so only the customer and the date are bound; with more than
		// one match the lowest stop number is returned.
		return queryOne("where S.CUSTOMER_LINK_ID = ? and RC.DRIVINGDATE = ? and S.STATUS in (0, 3)" + (flag ? " and S.ROUTESTOP_ID is not null" : "")
				+ deliveryPointFilter(deliveryPointID)
				+ (processBUID > 0 ? " and RC.PLANT_ID = (select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = " + processBUID + ")" : "")
				+ " order by S.STOPNUMBER", customerID, deliveryDate);
	}

	@Override
	public Stop getStopForCustomerForDate(long customerID, Date deliveryDate, boolean checkRouteStop) throws ServerArchipelException {
		// -1 for the delivery point and the business unit turns both filters off.
		return getStopForCustomerForDate(customerID, deliveryDate, checkRouteStop, -1, -1);
	}

	@Override
	public Stop getStopForCustomerForDate(long customerID, Date deliveryDate) throws ServerArchipelException {
		return getStopForCustomerForDate(customerID, deliveryDate, false, -1, -1);
	}

	@Override
	public ArrayList<Stop> getAllMoveInStops(long customerID, Date deliveryDate) throws ServerArchipelException {
		// Only stops moved into the date (status 3), in stop order.
		return query("where S.CUSTOMER_LINK_ID = ? and RC.DRIVINGDATE = ? and S.STATUS = 3 order by S.STOPNUMBER", customerID, deliveryDate);
	}

	@Override
	public boolean existsStopForCustomer(long customerID, long stopID, Date fromDate, Date toDate) throws ServerArchipelException {
		// Both ends of the driving-date range are inclusive.
		return exists("select 1 from STOP S join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID where S.CUSTOMER_LINK_ID = ?"
				+ " and S.STOP_ID = ? and RC.DRIVINGDATE >= ? and RC.DRIVINGDATE <= ?", customerID, stopID, fromDate, toDate);
	}

	@Override
	public ArrayList getStopsForCustomer(long customerID, int number, Date startDate, Date endDate) throws ServerArchipelException {
		// The number parameter is compared with the status, so it selects stops of one status, as
		// 2 for the moved-out ones.
		return query("where S.CUSTOMER_LINK_ID = ? and S.STATUS = ? and RC.DRIVINGDATE >= ? and RC.DRIVINGDATE <= ? order by RC.DRIVINGDATE", customerID,
				number, startDate, endDate);
	}

	@Override
	public ArrayList getStopsForCustomerAndPlant(long customerID, long plantID) throws ServerArchipelException {
		return query("where S.CUSTOMER_LINK_ID = ? and RC.PLANT_ID = ? order by RC.DRIVINGDATE, S.STOPNUMBER", customerID, plantID);
	}

	@Override
	public Stop getFirstStopForRouteControlAndCustomer(long custID, long route_id) throws ServerArchipelException {
		// The first stop by stop number of the customer on the given route control, of any status.
		return queryOne("where S.CUSTOMER_LINK_ID = ? and S.ROUTECONTROL_ID = ? order by S.STOPNUMBER", custID, route_id);
	}

	@Override
	public Stop getFirstStopForDeliveryPoint(long customerID, long routeControlID, long deliveryPointID) throws ServerArchipelException {
		// With a delivery point of 0 or below, the customer's first stop on the route control is
		// returned whatever its delivery point.
		return queryOne("where S.CUSTOMER_LINK_ID = ? and S.ROUTECONTROL_ID = ?" + deliveryPointFilter(deliveryPointID) + " order by S.STOPNUMBER",
				customerID, routeControlID);
	}

	@Override
	public ArrayList getStopsForCustomerInRouteControl(long customerID, long routeControlID, boolean flag) throws ServerArchipelException {
		return query("where S.CUSTOMER_LINK_ID = ? and S.ROUTECONTROL_ID = ?" + (flag ? " and S.STATUS in (0, 3)" : "") + " order by S.STOPNUMBER",
				customerID, routeControlID);
	}

	@Override
	public Stop getCustomerForStop(long stopID) throws ServerArchipelException {
		return queryOne("where S.STOP_ID = ?", stopID);
	}

	@Override
	public Stop getStopForCustomerForRoute(long customerID, long routeId, Date deliveryDate) throws ServerArchipelException {
		return getStopForCustomerForRoute(customerID, routeId, deliveryDate, -1);
	}

	@Override
	public Stop getStopForCustomerForRoute(long customerID, long routeId, Date bagTagPlannedDeliveryDate, long delPoint_ID) throws ServerArchipelException {
		return queryOne("where S.CUSTOMER_LINK_ID = ? and RC.ROUTE_ID = ? and RC.DRIVINGDATE = ?" + deliveryPointFilter(delPoint_ID)
				+ " order by S.STOPNUMBER", customerID, routeId, bagTagPlannedDeliveryDate);
	}

	/** the customer's stop on the route control for the delivery point; a new manual stop (after the last one) when there is none */
	@Override
	public Stop getStopForCustomerForRoute(long newRouteControlID, long customerID, long deliveyPointID, long contactPersonID, int deliveryFee)
			throws ServerArchipelException {
		// An existing stop wins, so repeated calls return the same stop rather than adding
		// another.
		Stop stop = getFirstStopForDeliveryPoint(customerID, newRouteControlID, deliveyPointID);
		if (stop != null)
			return stop;
		// The new stop number follows the highest on the route control: with stops numbered up to
		// 7 the new one gets 8, and on a route control without stops max is NULL and the number is
		// 1.
		Object max = queryValue("select max(STOPNUMBER) from STOP where ROUTECONTROL_ID = ?", newRouteControlID);
		stop = new Stop();
		stop.setRouteControl(new RouteControl(newRouteControlID));
		stop.setCustomer(new Customer(customerID));
		// IDs of 0 or below leave the delivery point and the contact person empty.
		stop.setDeliveryPoint(deliveyPointID > 0 ? new DeliveryPoint(deliveyPointID) : null);
		stop.setContactPerson(contactPersonID > 0 ? new ContactPerson(contactPersonID) : null);
		stop.setDeliveryFee(deliveryFee);
		stop.setStopNumber(max == null ? 1 : ((Number) max).intValue() + 1);
		// The stop is stored through the inherited create before it is returned.
		create(stop);
		return stop;
	}

	@Override
	public long getActiveStop(long routeId, java.util.Date date, long customerId, long deliveryPointId) throws ServerArchipelException {
		// The earliest active stop by stop number is chosen, and -1 stands for no active stop on
		// that route and date.
		Stop stop = queryOne("where RC.ROUTE_ID = ? and RC.DRIVINGDATE = ? and S.CUSTOMER_LINK_ID = ? and S.STATUS in (0, 3)"
				+ deliveryPointFilter(deliveryPointId) + " order by S.STOPNUMBER", routeId, date, customerId);
		return stop == null ? -1 : stop.getID();
	}

	@Override
	public Stop getStopForContainerShippingScan(long customerID, long deliveryPointID, Date date) throws ServerArchipelException {
		// The earliest active stop on or after the date, by driving date then stop number.
		return queryOne("where S.CUSTOMER_LINK_ID = ? and RC.DRIVINGDATE >= ? and S.STATUS in (0, 3)" + deliveryPointFilter(deliveryPointID)
				+ " order by RC.DRIVINGDATE, S.STOPNUMBER", customerID, date);
	}

	@Override
	public ArrayList<Stop> getStopListOfCustomerAndDeliveryPoint(long processingBusinessUnitId, long routeID, long customerID, Date deliveryDate, long deliveryPointId)
			throws ServerArchipelException {
		// routeID is bound twice: a route of 0 or below makes "? <= 0" true and turns the route
		// filter off, and a positive route compares with RC.ROUTE_ID.
		return query("where S.CUSTOMER_LINK_ID = ? and RC.DRIVINGDATE = ? and (? <= 0 or RC.ROUTE_ID = ?)" + deliveryPointFilter(deliveryPointId)
				+ (processingBusinessUnitId > 0 ? " and RC.PLANT_ID = (select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = " + processingBusinessUnitId + ")" : "")
				+ " order by RC.DRIVINGDATE, S.STOPNUMBER", customerID, deliveryDate, routeID, routeID);
	}

	@Override
	public ArrayList getStopNumberAndRouteForDelDateCustDelPoint(Date date, long customerID, long deliveryPointID) throws ServerArchipelException {
		// the stop number (an Integer) and the route's ID (a Long) of the first stop, as the container stickers read them; none without a stop
		Stop stop = queryOne("where RC.DRIVINGDATE = ? and S.CUSTOMER_LINK_ID = ?" + deliveryPointFilter(deliveryPointID) + " order by S.STOPNUMBER", date,
				customerID);
		// The route's ID comes from a second query on the stop's route control.
		return stop == null ? new ArrayList<Object>() : new ArrayList<Object>(java.util.Arrays.asList(stop.getStopNumber(),
				SqlHelper.queryLong(-1, "select ROUTE_ID from ROUTECONTROL where ROUTECONTROL_ID = ?", stop.getRouteControl().getID())));
	}

	@Override
	public ArrayList getStopsForPendingDeliveries(Date date, long customer_ID, long deliveryPoint_ID) throws ServerArchipelException {
		return query("where RC.DRIVINGDATE >= ? and S.CUSTOMER_LINK_ID = ? and S.STATUS in (0, 3)" + deliveryPointFilter(deliveryPoint_ID)
				+ " order by RC.DRIVINGDATE, S.STOPNUMBER", date, customer_ID);
	}

	@Override
	public Stop getRecentStopForPDA(long customerID) throws ServerArchipelException {
		// The stop driven last up to today, with the highest stop number on that date, whatever
		// its status.
		return queryOne("where S.CUSTOMER_LINK_ID = ? and RC.DRIVINGDATE <= ? order by RC.DRIVINGDATE desc, S.STOPNUMBER desc", customerID,
				new Date(System.currentTimeMillis()));
	}

	// ---------------------------------------------------------------- moved stops

	/** the stop that was moved to the given stop */
	@Override
	public Stop getMoveOutStop(long stopID) throws ServerArchipelException {
		// Follows the MOVEDTOSTOP_ID link backwards: it finds the status-2 stop that points at the
		// given stop.
		return queryOne("where S.MOVEDTOSTOP_ID = ? and S.STATUS = 2", stopID);
	}

	@Override
	public Stop getMoveOutStopForLinkOrdersToRouteStatusControl(long stopID) throws ServerArchipelException {
		return getMoveOutStop(stopID);
	}

	@Override
	public boolean isStopMovedOutForDrivingDate(long routeStopID, int stopNumber, Date deliveryDate) throws ServerArchipelException {
		// True when the route stop's stop with that number was moved out (status 2) on that
		// driving date.
		return exists("select 1 from STOP S join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID where S.ROUTESTOP_ID = ? and S.STOPNUMBER = ?"
				+ " and RC.DRIVINGDATE = ? and S.STATUS = 2", routeStopID, stopNumber, deliveryDate);
	}

	@Override
	public ArrayList getMovedStopsForRouteControl(long rcID) throws ServerArchipelException {
		// Both sides of a move: the stops moved out of the route control (2) and those moved into
		// it (3).
		return query("where S.ROUTECONTROL_ID = ? and S.STATUS in (2, 3) order by S.STOPNUMBER", rcID);
	}

	@Override
	public ArrayList getNormalOrMovedInStopsPerRouteControl(long rcID, long customerID, long id) throws ServerArchipelException {
		// The id parameter is the delivery point filter, off at 0 or below.
		return query("where S.ROUTECONTROL_ID = ? and S.CUSTOMER_LINK_ID = ? and S.STATUS in (0, 3)" + deliveryPointFilter(id) + " order by S.STOPNUMBER",
				rcID, customerID);
	}

	// ---------------------------------------------------------------- stops of a route control

	@Override
	public ArrayList getStopsPerRouteStop(long id, long rcID, long customerID, long id2) throws ServerArchipelException {
		// The last ID is the delivery point filter, off at 0 or below; the first is the route
		// stop.
		return query("where S.ROUTESTOP_ID = ? and S.ROUTECONTROL_ID = ? and S.CUSTOMER_LINK_ID = ?" + deliveryPointFilter(id2) + " order by S.STOPNUMBER",
				id, rcID, customerID);
	}

	@Override
	public ArrayList getStopsPerRouteStop(long routeStopID, long routeControlID, long customerID) throws ServerArchipelException {
		return getStopsPerRouteStop(routeStopID, routeControlID, customerID, -1);
	}

	@Override
	public ArrayList getStopsForRouteControl(long routeControlID) throws ServerArchipelException {
		return query("where S.ROUTECONTROL_ID = ? order by S.STOPNUMBER", routeControlID);
	}

	@Override
	public boolean existsManualStopForRouteStop(long routeStopID, long routeControlID) throws ServerArchipelException {
		// Only a stop of status 0 counts; a cancelled, moved or unvisited stop of the same route
		// stop does not.
		return exists("select 1 from STOP where ROUTESTOP_ID = ? and ROUTECONTROL_ID = ? and STATUS = 0", routeStopID, routeControlID);
	}

	@Override
	public boolean routeControlHasOnlyPickUpStops(long rcID) throws ServerArchipelException {
		// the stop types of the stop form: 1 bring, 2 get (pick up), 3 mixed, 4 incidental
		return exists("select 1 from STOP where ROUTECONTROL_ID = ? having count(*) > 0 and count(*) = sum(case when STOPTYPE = 2 then 1 else 0 end)",
				rcID);
	}

	@Override
	public boolean isStopVisited(long routeControlID, long stopID) throws ServerArchipelException {
		// a visited stop has its departure time (an undeliverable stop too, with its arrival time)
		return exists("select 1 from STOP where ROUTECONTROL_ID = ? and STOP_ID = ? and DEPARTURETIME is not null", routeControlID, stopID);
	}

	@Override
	public Stop getStopForOptimizingStatusImport(long oldRCID, int newStopNr) throws ServerArchipelException {
		// The stop with that number on the old route control, whatever its status.
		return queryOne("where S.ROUTECONTROL_ID = ? and S.STOPNUMBER = ?", oldRCID, newStopNr);
	}

	@Override
	public ArrayList getInactiveStopsForInactiveCustomers(RouteControl routeControl, boolean flag) throws ServerArchipelException {
		// The customer join comes after SELECT's own join; a customer counts as inactive when its
		// inactive date is on or before the route control's driving date.
		return query("join CUSTOMER C on C.CUSTOMER_ID = S.CUSTOMER_LINK_ID where S.ROUTECONTROL_ID = ? and C.DATEINACTIVE is not null"
				+ " and C.DATEINACTIVE <= RC.DRIVINGDATE" + (flag ? " and S.STATUS in (0, 3)" : "") + " order by S.STOPNUMBER", routeControl.getID());
	}

	@Override
	public ArrayList getStopsForLinkOrdersToRouteControl(ArrayList routeStatusControlIDs) throws ServerArchipelException {
		// The empty case returns early, before idList would put -1 into the query.
		if (routeStatusControlIDs == null || routeStatusControlIDs.isEmpty())
			return new ArrayList();
		return query("where S.ROUTECONTROL_ID in (" + idList(routeStatusControlIDs) + ") and S.STATUS in (0, 3) order by S.ROUTECONTROL_ID, S.STOPNUMBER");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean minimalInfo, long deliveredForRcID, boolean isToBeDeliveredStop)
			throws ServerArchipelException {
		// isToBeDeliveredStop limits the result to normal and moved-in stops (0 and 3).
		return select(sc, isToBeDeliveredStop ? "S.STATUS in (0, 3)" : null);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean minimalInfo, long deliveredForRcID, boolean isToBeDeliveredStop, boolean isSettlementActive)
			throws ServerArchipelException {
		return select(sc, isToBeDeliveredStop ? "S.STATUS in (0, 3)" : null);
	}

	@Override
	public ArrayList getCollectionToAutoOrder(long routeControlID, boolean flag) throws ServerArchipelException {
		// Only the route control's normal and moved-in stops, in stop order.
		return query("where S.ROUTECONTROL_ID = ? and S.STATUS in (0, 3) order by S.STOPNUMBER", routeControlID);
	}

	@Override
	public ArrayList getStopsPerRouteForCheckInScreen(SelectionCriteria conditions) throws ServerArchipelException {
		// The criteria alone decide the stops, ordered as select orders them.
		return select(conditions, null);
	}

	@Override
	public ArrayList getStopsForVisits(SelectionCriteria sc, StandardDelivery sd, Customer cust, long stop_id) throws ServerArchipelException {
		// The customer's ID is written into the extra condition, and a stop ID above 0 leaves that
		// one stop out; cust must not be null.
		return select(sc, "S.CUSTOMER_LINK_ID = " + cust.getID() + (stop_id > 0 ? " and S.STOP_ID <> " + stop_id : ""));
	}

	@Override
	public ArrayList<Stop> getStopsForMaps(ArrayList<StopVO> stopsList) throws ServerArchipelException {
		if (stopsList == null || stopsList.isEmpty())
			return new ArrayList<Stop>();
		// idList reads each StopVO's ID through PersistentObject, and each found stop is then
		// filled with one further query.
		ArrayList<Stop> stops = query("where S.STOP_ID in (" + idList(stopsList) + ") order by S.STOPNUMBER");
		for (Stop stop : stops)
			fillForMaps(stop);
		return stops;
	}

	/** the address delegate's columns and rows, for the stops' addresses that the map shows, geocodes and stores again */
	private IPDAddress pdAddress;

	/** fills the stop's customer (name, number, visit address) and delivery point (description, delivery address) that the map shows */
	private void fillForMaps(Stop stop) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The columns are name (1), customer number (2), delivery point description (3), then
			// the visit address fields from 4, then the delivery address fields; the inner join on
			// CUSTOMER means a found row always has a customer link, so getCustomer is not null
			// below.
			stmt = Transaction.getConnection().prepareStatement("select C.NAME, C.CUSTOMERNUMBER, DP.DESCRIPTION, " + pdAddress.getTableFields("VA") + ", "
					+ pdAddress.getTableFields("DA") + " from STOP S"
					+ " join CUSTOMER C on C.CUSTOMER_ID = S.CUSTOMER_LINK_ID left join ADDRESS VA on VA.ADDRESS_ID = C.VISITADDRESS_ID"
					+ " left join DELIVERYPOINT DP on DP.DELIVERYPOINT_ID = S.DELIVERYPOINT_ID left join ADDRESS DA on DA.ADDRESS_ID = DP.DELIVERYADDRESS_ID"
					+ " where S.STOP_ID = ?");
			stmt.setLong(1, stop.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				return;
			stop.getCustomer().setName(rs.getString(1));
			stop.getCustomer().setNumber(rs.getLong(2));
			Address visitAddress = new Address();
			// Reading the visit address returns the index of the first delivery address column,
			// which is where the second read starts.
			int idx = pdAddress.readDataIntoObject(rs, visitAddress, 4);
			stop.getCustomer().setVisitAddress(visitAddress);
			// The delivery point's fields are only set when the stop has one, because the left
			// joins leave them NULL otherwise.
			if (stop.getDeliveryPoint() != null) {
				stop.getDeliveryPoint().setDescription(rs.getString(3));
				Address deliveryAddress = new Address();
				pdAddress.readDataIntoObject(rs, deliveryAddress, idx);
				stop.getDeliveryPoint().setDeliveryAddress(deliveryAddress);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList getStopDeliveryNotesForExportPDS(RouteControl rc) throws ServerArchipelException {
		// the route control's stops of a route stop, in their order, with what the PDS header record writes of the customer and the route stop
		ArrayList<Stop> stops = query("where S.ROUTECONTROL_ID = ? and S.ROUTESTOP_ID is not null order by S.STOPNUMBER", rc.getID());
		for (Stop stop : stops)
			fillForExportPDS(stop);
		return stops;
	}

	/** fills the stop's customer (number, names, phone, visit address) and its route stop (stop type, delivery point and its code) */
	private void fillForExportPDS(Stop stop) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The columns are name, number, the two extra names and phone (1 to 5), the route
			// stop's type (6), the delivery point ID (7) and code (8), then the visit address from
			// 9. NVL prefers the route stop's delivery point over the stop's own, and the inner
			// join on ROUTESTOP means a stop without one gives no row and stays unfilled.
			stmt = Transaction.getConnection().prepareStatement("select C.NAME, C.CUSTOMERNUMBER, C.EXTRANAME1, C.EXTRANAME2, C.PHONENO, RS.STOPTYPE,"
					+ " NVL(RS.DELIVERYPOINT_ID, S.DELIVERYPOINT_ID), DP.CODE, " + pdAddress.getTableFields("VA") + " from STOP S"
					+ " join CUSTOMER C on C.CUSTOMER_ID = S.CUSTOMER_LINK_ID join ROUTESTOP RS on RS.ROUTESTOP_ID = S.ROUTESTOP_ID"
					+ " left join ADDRESS VA on VA.ADDRESS_ID = C.VISITADDRESS_ID"
					+ " left join DELIVERYPOINT DP on DP.DELIVERYPOINT_ID = NVL(RS.DELIVERYPOINT_ID, S.DELIVERYPOINT_ID) where S.STOP_ID = ?");
			stmt.setLong(1, stop.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				return;
			Customer customer = stop.getCustomer();
			customer.setName(rs.getString(1));
			customer.setNumber(rs.getLong(2));
			customer.setExtraname1(rs.getString(3));
			customer.setExtraname2(rs.getString(4));
			customer.setPhoneNo(rs.getString(5));
			stop.getRouteStop().setStopType(rs.getInt(6));
			// When both delivery point IDs are NULL, getLong gives 0 and the delivery point gets
			// ID 0 with a NULL code.
			DeliveryPoint dp = new DeliveryPoint(rs.getLong(7));
			dp.setCode(rs.getString(8));
			stop.getRouteStop().setDeliveryPoint(dp);
			Address visitAddress = new Address();
			pdAddress.readDataIntoObject(rs, visitAddress, 9);
			customer.setVisitAddress(visitAddress);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList getAllStopsForExternalRouteOptimization(Date drivingDate, int minRouteNumber, int maxRouteNumber, boolean allRoutes, long plantID)
			throws ServerArchipelException {
		// Unless allRoutes is set, only route numbers in the inclusive range are kept, with the
		// bounds written into the SQL; ordered by route number and stop number for the export.
		return query("join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID where RC.DRIVINGDATE = ? and RC.PLANT_ID = ? and S.STATUS in (0, 3)"
				+ (allRoutes ? "" : " and R.ROUTENUMBER >= " + minRouteNumber + " and R.ROUTENUMBER <= " + maxRouteNumber)
				+ " order by R.ROUTENUMBER, S.STOPNUMBER", drivingDate, plantID);
	}

	@Override
	public ArrayList getStatusFromStopsForDateField(long distributionPointID, long customerIDOfDistribPoint, int year, long processingBusinessUnitID)
			throws ServerArchipelException {
		// Stops without a delivery point are left out.
		return getStatusFromStopsForDateField(distributionPointID, customerIDOfDistribPoint, year, false, processingBusinessUnitID);
	}

	@Override
	public ArrayList getStatusFromStopsForDateField(long distributionPointID, long customerIDOfDistribPoint, int year,
			boolean checkStopsWihtoutDistributionPoint, long processingBusinessUnitID) throws ServerArchipelException {
		// the customer's stops at the delivery point (and with the flag those without one) driven or planned in the year, by driving date,
		// each with the driving and original driving date of its route control, of the plant of the processing business unit (above 0)
		ArrayList<Stop> stops = query("where S.CUSTOMER_LINK_ID = ? and (S.DELIVERYPOINT_ID = ?" + (checkStopsWihtoutDistributionPoint ? " or S.DELIVERYPOINT_ID is null" : "")
				+ ") and (extract(year from RC.DRIVINGDATE) = ? or extract(year from RC.ORIGINALDRIVINGDATE) = ?)"
				+ (processingBusinessUnitID > 0 ? " and RC.PLANT_ID = (select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = " + processingBusinessUnitID + ")" : "")
				+ " order by RC.DRIVINGDATE, S.STOPNUMBER", customerIDOfDistribPoint, distributionPointID, year, year);
		for (Stop stop : stops) {
			// The route control read with each stop has only its ID, so both dates are fetched
			// with one query per stop.
			Object[] dates = SqlHelper.row("select DRIVINGDATE, ORIGINALDRIVINGDATE from ROUTECONTROL where ROUTECONTROL_ID = ?", stop.getRouteControl().getID());
			stop.getRouteControl().setDrivingDate(dates == null ? null : toDate(dates[0]));
			// A missing original driving date falls back to the driving date, so a route control
			// that was never moved shows the same date twice; when the route control row is not
			// found both dates are null.
			stop.getRouteControl().setOriginalDrivingDate(dates == null || dates[1] == null ? stop.getRouteControl().getDrivingDate() : toDate(dates[1]));
		}
		return stops;
	}

	private static Date toDate(Object value) {
		// Turns a java.util.Date value, such as a Timestamp the driver returns, into a
		// java.sql.Date with the same milliseconds; any other type fails on the cast.
		return value == null ? null : new Date(((java.util.Date) value).getTime());
	}

	@Override
	public String getRouteStopCode(long routeStopID) throws ServerArchipelException {
		// The code is computed by the database function GETROUTESTOPCODE, selected from DUAL; no
		// row or a NULL result gives null.
		Object code = queryValue("select GETROUTESTOPCODE(?) from DUAL", routeStopID);
		return code == null ? null : code.toString();
	}

	@Override
	public Address getStopAddressCoordinates(long stopID) throws ServerArchipelException {
		// the delivery point's delivery address, else the customer's visit address
		Address address = new Address();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The inner join on ADDRESS means that a stop whose chosen address is missing gives no
			// row, and the empty Address below is returned instead of null.
			stmt = Transaction.getConnection().prepareStatement("select A.LATITUDE, A.LONGITUDE from STOP S join CUSTOMER C on C.CUSTOMER_ID = S.CUSTOMER_LINK_ID"
					+ " left join DELIVERYPOINT DP on DP.DELIVERYPOINT_ID = S.DELIVERYPOINT_ID"
					+ " join ADDRESS A on A.ADDRESS_ID = case when S.DELIVERYPOINT_ID is not null then DP.DELIVERYADDRESS_ID else C.VISITADDRESS_ID end"
					+ " where S.STOP_ID = ?");
			stmt.setLong(1, stopID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				address.setLatitude(rs.getString(1));
				address.setLongitude(rs.getString(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return address;
	}

	@Override
	public DeliverySignature getMostRecentDelivSignature(long deliveryPointID, long customerID, boolean withGpsPosition) throws ServerArchipelException {
		// the customer's latest signature, at the delivery point (above 0); withGpsPosition: only one with its GPS position
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only the first row is read, and the descending scan time makes it the latest
			// signature; the signature image itself is not read.
			stmt = Transaction.getConnection().prepareStatement("select DS.STOP_ID, DS.PERSONIDENTIFICATION, DS.SCANTIMESTAMP, DS.BARCODE, DS.SCANNEDYN,"
					+ " DS.GPSTIME, DS.GPSWIDTH, DS.GPSLENGTH from DELIVERYSIGNATURE DS join STOP S on S.STOP_ID = DS.STOP_ID where S.CUSTOMER_LINK_ID = ?"
					+ deliveryPointFilter(deliveryPointID) + (withGpsPosition ? " and DS.GPSWIDTH is not null and DS.GPSLENGTH is not null" : "")
					+ " order by DS.SCANTIMESTAMP desc");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			DeliverySignature sig = new DeliverySignature();
			sig.setStop(new Stop(rs.getLong(1)));
			sig.setPersonIdentification(rs.getString(2));
			sig.setScanTimestamp(rs.getTimestamp(3));
			sig.setBarcode(rs.getString(4));
			// Only "Y" counts as scanned, so "N" and NULL both read as false.
			sig.setScannedYN("Y".equals(rs.getString(5)));
			sig.setGpsTime(rs.getString(6));
			sig.setGpsWidth(rs.getString(7));
			sig.setGpsLength(rs.getString(8));
			return sig;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	// ---------------------------------------------------------------- changes

	@Override
	public void createStopSignature(DeliverySignature delivSig) throws ServerArchipelException {
		// An InternalImage is stored as its internal data and any other signature value is bound
		// as it is.
		Object image = delivSig.getSignature() instanceof InternalImage ? ((InternalImage) delivSig.getSignature()).getInternalImageData() : delivSig.getSignature();
		update("insert into DELIVERYSIGNATURE (STOP_ID, PERSONIDENTIFICATION, SIGNATURE, SCANTIMESTAMP, BARCODE, SCANNEDYN, GPSTIME, GPSWIDTH, GPSLENGTH)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?)", delivSig.getStop().getID(), delivSig.getPersonIdentification(), image,
				delivSig.getScanTimestamp() == null ? new Timestamp(System.currentTimeMillis()) : new Timestamp(delivSig.getScanTimestamp().getTime()),
				delivSig.getBarcode(), delivSig.isScannedYN() ? "Y" : "N", delivSig.getGpsTime(), delivSig.getGpsWidth(), delivSig.getGpsLength());
	}

	@Override
	public void createStopSignature(long stopID, String personIdentification, InternalImage image) throws ServerArchipelException {
		// Barcode, scan flag and GPS columns are left out of the insert.
		update("insert into DELIVERYSIGNATURE (STOP_ID, PERSONIDENTIFICATION, SIGNATURE, SCANTIMESTAMP) values (?, ?, ?, ?)", stopID, personIdentification,
				image == null ? null : image.getInternalImageData(), new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public void updateVisitAndTranvelMinutesForRC(long routeControlID) throws ServerArchipelException {
		// in the order of arrival: the minutes at the stop (arrival to departure) and on the way from the stop before (its departure to this arrival)
		ArrayList<Stop> stops = query("where S.ROUTECONTROL_ID = ? and S.ARRIVALTIME is not null order by S.ARRIVALTIME", routeControlID);
		// Stops without an arrival time are left out of the query, so the stop before is the
		// previous stop that has one.
		Stop previous = null;
		for (Stop stop : stops) {
			// Arriving at 08:00 and leaving at 08:20 gives 20 visit minutes, and the next stop
			// arriving at 08:45 gets 25 travel minutes; without a departure time the visit is 0,
			// and so is the next stop's travel.
			int visit = stop.getDepartureTime() == null ? 0 : minutesBetween(stop.getArrivalTime(), stop.getDepartureTime());
			int travel = previous == null || previous.getDepartureTime() == null ? 0 : minutesBetween(previous.getDepartureTime(), stop.getArrivalTime());
			// Each stop is updated with its own statement, in arrival order.
			update("update STOP set VISITMINUTES = ?, TRAVELMINUTES = ? where STOP_ID = ?", visit, travel, stop.getID());
			previous = stop;
		}
	}

	/** the whole minutes from one time to a later one, 0 when it is not later */
	private static int minutesBetween(java.util.Date from, java.util.Date to) {
		// Integer division keeps whole minutes, so 90 seconds gives 1, and a time before the start
		// gives 0 rather than a negative number.
		return (int) Math.max(0, (to.getTime() - from.getTime()) / 60000);
	}

	@Override
	public void updateStopsStatus(ArrayList stopList, int status) throws ServerArchipelException {
		if (stopList == null || stopList.isEmpty())
			return;
		// The IDs are written into the SQL, while status, user and time are bound; each stop is
		// stamped with the current user and time.
		update("update STOP set STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOP_ID in (" + idList(stopList) + ")", status, getSysUserID(),
				new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public void unlinkFromStop(ArrayList stopList, String table) throws ServerArchipelException {
		// the rows of the table (as SOILTICKET) that name the stops no longer do
		if (stopList == null || stopList.isEmpty())
			return;
		// The table name is put into the SQL as given, so it must be a table with a STOP_ID
		// column.
		update("update " + table + " set STOP_ID = null where STOP_ID in (" + idList(stopList) + ")");
	}

	@Override
	public void removeStops(ArrayList stopList) throws ServerArchipelException {
		if (stopList == null || stopList.isEmpty())
			return;
		// The stops are deleted in one statement by ID, not one at a time through REMOVE.
		update("delete from STOP where STOP_ID in (" + idList(stopList) + ")");
	}

	@Override
	public void updateStopsForCompleteSoilCount(long dipID) throws ServerArchipelException {
		// the soil count of the open stops (status 0, 3, 4) of the distribution point's customer starts with its first completed count, as the inscan
		update("update STOP S set SOILCOUNTSTARTDATE = ? where S.SOILCOUNTSTARTDATE is null and S.STATUS in (0, 3, 4) and S.CUSTOMER_LINK_ID ="
				+ " (select DEP.CUSTOMER_ID from DISTRIBUTIONPOINT DIP, DEPARTMENT DEP where DEP.DEPARTMENT_ID = DIP.DEPARTMENT_ID and DIP.DISTRIBUTIONPOINT_ID = ?)",
				new Date(System.currentTimeMillis()), dipID);
	}

	@Override
	public void processScanBagTag(long bagTagID) throws ServerArchipelException {
		// the sorting of the bag tag's stop: 3 (done) when all its bag tags are sorted, else 2 (in progress)
		update("update STOP S set SORTINGSTATUS = case when exists (select 1 from BAGTAG B where B.STOP_ID = S.STOP_ID and B.SORTEDDATE is null)"
				+ " then 2 else 3 end, SYSTEMUSER_ID = ?, TIMESTAMP = ? where S.STOP_ID = (select STOP_ID from BAGTAG where BAGTAG_ID = ?)", getSysUserID(),
				new Timestamp(System.currentTimeMillis()), bagTagID);
	}

	/**
	 * ends the workstation's unloading scan of the bags picked up on the date: their pick-up stops are unloaded (3) when all their bag
	 * tags are, else in progress (2)
	 */
	@Override
	public void quitScanBagTag(Date pickUpDate, long workstationID) throws ServerArchipelException {
		// NVL takes the bag tag's pick-up stop and falls back to its stop. The date is bound as a
		// Timestamp and trunc(cast(? as date)) strips its time so it matches the pick-up day, and
		// UNLOADINGSTATUS, like SORTINGSTATUS, is not among COLUMNS.
		update("update STOP S set UNLOADINGSTATUS = case when exists (select 1 from BAGTAG B where NVL(B.PICKUPSTOP_ID, B.STOP_ID) = S.STOP_ID"
				+ " and B.UNLOADEDDATE is null) then 2 else 3 end, SYSTEMUSER_ID = ?, TIMESTAMP = ? where S.STOP_ID in (select NVL(B.PICKUPSTOP_ID, B.STOP_ID)"
				+ " from BAGTAG B where B.WORKSTATION_ID = ? and B.PICKUPDATE = trunc(cast(? as date)))", getSysUserID(),
				new Timestamp(System.currentTimeMillis()), workstationID, new Timestamp(pickUpDate.getTime()));
	}

	@Override
	public void updateStopForInscan(long customerID, long rcID, long delPoint_ID) throws ServerArchipelException {
		// the inscan of the customer's stop (of the delivery point, above 0) on the route control starts with its first item
		update("update STOP S set INSCANSTARTDATE = ? where S.ROUTECONTROL_ID = ? and S.CUSTOMER_LINK_ID = ? and S.INSCANSTARTDATE is null"
				+ " and S.STATUS in (0, 3, 4)" + deliveryPointFilter(delPoint_ID), new Date(System.currentTimeMillis()), rcID, customerID);
	}

	/** creates a stop for each route stop of the route that is active on the driving date and has none yet */
	@Override
	public void createStopsForRouteControl(RouteControl rc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Stop> stops = new ArrayList<Stop>();
		try {
			// A route stop is active when its active date is on or before the driving date and its
			// inactive date is after it, either end being open when NULL; the not exists keeps a
			// second call from creating a stop for the same route stop twice.
			stmt = Transaction.getConnection().prepareStatement("select RS.ROUTESTOP_ID, RS.STOPNUMBER, RS.CUSTOMER_ID, RS.DELIVERYPOINT_ID, RS.CONTACTPERSON_ID,"
					+ " RS.STOPTYPE from ROUTESTOP RS, ROUTECONTROL RC where RC.ROUTECONTROL_ID = ? and RS.ROUTE_ID = RC.ROUTE_ID"
					+ " and (RS.DATEACTIVE is null or RS.DATEACTIVE <= RC.DRIVINGDATE) and (RS.DATEINACTIVE is null or RS.DATEINACTIVE > RC.DRIVINGDATE)"
					+ " and not exists (select 1 from STOP S where S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and S.ROUTESTOP_ID = RS.ROUTESTOP_ID)"
					+ " order by RS.STOPNUMBER");
			stmt.setLong(1, rc.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				Stop stop = new Stop();
				stop.setRouteControl(rc);
				stop.setRouteStop(new RouteStop(rs.getLong(1)));
				// The stop copies the route stop's number, customer, delivery point, contact
				// person and stop type.
				stop.setStopNumber(rs.getInt(2));
				stop.setCustomer(new Customer(rs.getLong(3)));
				long id = rs.getLong(4);
				stop.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(id));
				id = rs.getLong(5);
				stop.setContactPerson(rs.wasNull() ? null : new ContactPerson(id));
				stop.setStopType(rs.getInt(6));
				stops.add(stop);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The stops are created only after the result set and statement are closed, so no insert
		// runs while the query is still open.
		for (Stop stop : stops)
			create(stop);
	}

	/** whether a stop of the route control has e-mail status 1: its usage report still needs its PDF */
	@Override
	public boolean hasRCStopsWithEmailStatusNeedsToCreatePDF(long routeControlID) throws ServerArchipelException {
		return exists("select 1 from STOP where ROUTECONTROL_ID = ? and EMAILSTATUSCNTUSAGERPT = 1", routeControlID);
	}

	/**
	 * Refreshes the container usage report e-mail status of the route control's stops whose report has no PDF yet (status 0
	 * or 1) from their customer's choice: 1 (needs its PDF) where the customer has its usage report sent by e-mail, else 0
	 * (not applicable); a report ready to be sent (2) or sent (3) keeps its status. Returns the number of stops refreshed.
	 */
	@Override
	public Object updateEmailStatusForStops(long routeControlID) throws ServerArchipelException {
		// The status is read and bound as an Integer count; nvl makes a NULL status count as 0,
		// and the exists keeps stops without a customer from being set by an empty subquery.
		return Integer.valueOf(update("update STOP S set EMAILSTATUSCNTUSAGERPT = (select case when C.CNTUSAGEREPORTTOEMAIL = 'Y' then 1 else 0 end "
				+ "from CUSTOMER C where C.CUSTOMER_ID = S.CUSTOMER_LINK_ID) where S.ROUTECONTROL_ID = ? and nvl(S.EMAILSTATUSCNTUSAGERPT, 0) < 2 "
				+ "and exists (select 1 from CUSTOMER C where C.CUSTOMER_ID = S.CUSTOMER_LINK_ID)", routeControlID));
	}

	@Override
	public void updateStopsForReplacedPerson(long replacedContactPersonID, long newContactPersonID) throws ServerArchipelException {
		// Every stop of the replaced person is moved, whatever its date or status.
		update("update STOP set CONTACTPERSON_ID = ? where CONTACTPERSON_ID = ?", newContactPersonID, replacedContactPersonID);
	}

	@Override
	public List<Stop> loadStopInfoForHHT(RouteControl routeControl, boolean withInvoiceInfo, boolean moduleNav) throws ServerArchipelException {
		// the stops that the handheld visits (normal and moved in) in their order, with their customer, its visit address, its country
		// and its route info (its driving instructions, under the customer's ID; empty when none were written)
		ArrayList<Stop> stops = query("where S.ROUTECONTROL_ID = ? and S.STATUS in (0, 3) order by S.STOPNUMBER", routeControl.getID());
		for (Stop stop : stops) {
			// The customer is loaded first, because the visit address and the country it refers to
			// are only known after that load.
			genericLoadInfo(stop.getCustomer());
			if (stop.getCustomer().getVisitAddress() != null)
				genericLoadInfo(stop.getCustomer().getVisitAddress());
			if (stop.getCustomer().getCountry() != null)
				genericLoadInfo(stop.getCustomer().getCountry(), Country.class);
			CustomerRouteInfo routeInfo = new CustomerRouteInfo();
			// The route info takes the customer's ID as its own, and a customer without a row gets
			// a null description.
			routeInfo.setID(stop.getCustomer().getID());
			routeInfo.setRouteDescription((String) SqlHelper.value("select ROUTEDESCRIPTION from CUSTOMERROUTEINFO where CUSTOMER_ID = ?", routeInfo.getID()));
			stop.getCustomer().setCustomerRouteInfo(routeInfo);
		}
		return stops;
	}
}
