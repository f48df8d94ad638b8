package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.Main;
import obvatia.dal.DbUtils;
import obvatia.dal.SqlHelper;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the route stops (ROUTESTOP), the children of a route: the customers (and their delivery points)
 * that the route visits, each with its stop number, active from DATEACTIVE until DATEINACTIVE.
 */
@Repository
public class PDRouteStop extends PDPOChild<RouteStop> implements IPDRouteStop {

	private static final String COLUMNS = "ROUTESTOP_ID,STOPNUMBER,ROUTE_ID,CUSTOMER_ID,DATEACTIVE,DATEINACTIVE,CONTACTPERSON_ID,DELIVERYPOINT_ID,"
			+ "SOILTICKETS,ROUTELISTINSTRUCTIONS,RETURNROUTE_ID,STOPTYPE,INSTRUCTIONSSTARTDATE,INSTRUCTIONSENDDATE,CHARGEDELIVERYFEE,SORTSEQUENCE,"
			+ "SERVICEMINUTES,TRAVELMINUTES,EXPECTEDSORTPERCENTAGE,CONTAINERNO,SYSTEMUSER_ID,TIMESTAMP";

	private static final String RS_FIELDS = "RS." + COLUMNS.replace(",", ",RS.");

	private static final String SELECT = "select " + RS_FIELDS + " from ROUTESTOP RS join ROUTE R on R.ROUTE_ID = RS.ROUTE_ID ";

	/** the route stop is not ended on the date (the parameter): DATEINACTIVE, which defaults to 2099-12-31, is after it */
	private static final String NOT_ENDED = " and (RS.DATEINACTIVE is null or RS.DATEINACTIVE > ?)";

	/** the route stop is active on the date (the parameter, twice) */
	private static final String ACTIVE_ON = " and (RS.DATEACTIVE is null or RS.DATEACTIVE <= ?)" + NOT_ENDED;

	public PDRouteStop() {
		super("insert into ROUTESTOP (" + COLUMNS + ") values (" + getParams(22) + ")",
				"update ROUTESTOP set " + COLUMNS.substring(COLUMNS.indexOf(',') + 1).replace(",", " = ?,") + " = ? where ROUTESTOP_ID = ?",
				"delete from ROUTESTOP where ROUTESTOP_ID = ?");
		TABLENAME = "ROUTESTOP";
		TABLENAME_ID = "ROUTESTOP_ID";
		TABLE_FIELDS = RS_FIELDS;
		LOAD = SELECT + "where RS.ROUTESTOP_ID = ?";
		REMOVE_ALL = "delete from ROUTESTOP where ROUTE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ROUTESTOP where ROUTESTOP_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, RouteStop obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "ROUTESTOP");
		obj.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, parentID, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, RouteStop obj, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, parentID, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po == null)
			stmt.setNull(idx, Types.NUMERIC);
		else
			stmt.setLong(idx, po.getID());
	}

	private static Date sqlDate(java.util.Date d) {
		return d == null ? null : new Date(d.getTime());
	}

	private int bindValues(PreparedStatement stmt, int idx, long routeID, RouteStop o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getStopNumber());
		stmt.setLong(idx++, routeID);
		setID(stmt, idx++, o.getCustomer());
		stmt.setDate(idx++, o.getActiveDate());
		stmt.setDate(idx++, o.getInactiveDate());
		setID(stmt, idx++, o.getContactPerson());
		setID(stmt, idx++, o.getDeliveryPoint());
		stmt.setInt(idx++, o.getSoilTickets());
		stmt.setString(idx++, o.getRoutListInstructions());
		setID(stmt, idx++, o.getReturnRoute());
		stmt.setInt(idx++, o.getStopType());
		stmt.setDate(idx++, sqlDate(o.getInstructionsStartDate()));
		stmt.setDate(idx++, sqlDate(o.getInstructionsEndDate()));
		stmt.setInt(idx++, o.getDeliveryFee());
		stmt.setShort(idx++, o.getSortSequence());
		stmt.setInt(idx++, o.getServiceMinutes());
		stmt.setInt(idx++, o.getTravelMinutes());
		stmt.setInt(idx++, o.getExpectedSortPercentage());
		stmt.setString(idx++, o.getContainerNumber());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** loads a single route stop by its ID */
	@Override
	public void loadInfo(PreparedStatement stmt, RouteStop obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** the route stop loaded in full carries its route (with its driving day) and its return route */
	@Override
	public void loadDetails(RouteStop obj) throws ServerArchipelException {
		if (obj.getRoute() != null)
			genericLoadInfo(obj.getRoute());
		if (obj.getReturnRoute() != null)
			genericLoadInfo(obj.getReturnRoute());
	}

	@Override
	public int readDataIntoObject(ResultSet rs, RouteStop o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setStopNumber(rs.getInt(idx++));
		long id = rs.getLong(idx++);
		o.setRoute(rs.wasNull() ? null : new Route(id));
		id = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new Customer(id));
		o.setActiveDate(rs.getDate(idx++));
		o.setInactiveDate(rs.getDate(idx++));
		id = rs.getLong(idx++);
		o.setContactPerson(rs.wasNull() ? null : new ContactPerson(id));
		id = rs.getLong(idx++);
		o.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(id));
		o.setSoilTickets(rs.getInt(idx++));
		o.setRoutListInstructions(rs.getString(idx++));
		id = rs.getLong(idx++);
		o.setReturnRoute(rs.wasNull() ? null : new Route(id));
		o.setStopType(rs.getInt(idx++));
		o.setInstructionsStartDate(rs.getDate(idx++));
		o.setInstructionsEndDate(rs.getDate(idx++));
		o.setDeliveryFee(rs.getInt(idx++));
		o.setSortSequence(rs.getShort(idx++));
		o.setServiceMinutes(rs.getInt(idx++));
		o.setTravelMinutes(rs.getInt(idx++));
		o.setExpectedSortPercentage(rs.getInt(idx++));
		o.setContainerNumber(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, RouteStop o, int idx, boolean loadAll) throws SQLException {
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((RouteStop) po).getRoute().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "RouteStop " + (po == null ? "" : String.valueOf(((RouteStop) po).getStopNumber()));
	}

	@Override
	public ArrayList<RouteStop> loadAll(long parentID) throws ServerArchipelException {
		return query("where RS.ROUTE_ID = ? order by RS.STOPNUMBER", parentID);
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

	private long queryLong(String sql, long ifNone, Object... params) throws ServerArchipelException {
		Object v = queryValue(sql, params);
		return v == null ? ifNone : ((Number) v).longValue();
	}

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

	private ArrayList<RouteStop> query(String rest, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RouteStop> result = new ArrayList<RouteStop>();
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + rest);
			bind(stmt, params);
			rs = stmt.executeQuery();
			while (rs.next()) {
				RouteStop r = new RouteStop(rs.getLong(1));
				readDataIntoObject(rs, r, 1);
				result.add(r);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private RouteStop queryOne(String rest, Object... params) throws ServerArchipelException {
		ArrayList<RouteStop> list = query(rest, params);
		return list.isEmpty() ? null : list.get(0);
	}

	/** " and RS.DELIVERYPOINT_ID = n" for a delivery point (above 0), else "" */
	private static String deliveryPointFilter(long deliveryPointID) {
		return deliveryPointID > 0 ? " and RS.DELIVERYPOINT_ID = " + deliveryPointID : "";
	}


	// ---------------------------------------------------------------- route stops of a customer

	/** the customer's route stop on the route that is not ended today */
	@Override
	public RouteStop getRouteStopForCustomerForRoute(long customerID, long routeID) throws ServerArchipelException {
		return queryOne("where RS.CUSTOMER_ID = ? and RS.ROUTE_ID = ?" + NOT_ENDED + " order by RS.STOPNUMBER", customerID, routeID,
				new Date(System.currentTimeMillis()));
	}

	@Override
	public RouteStop getRouteStopForCustomerForRoute(long relatedCustomerID, long routeID, Date drivingDate) throws ServerArchipelException {
		return queryOne("where RS.CUSTOMER_ID = ? and RS.ROUTE_ID = ?" + ACTIVE_ON + " order by RS.STOPNUMBER", relatedCustomerID, routeID, drivingDate,
				drivingDate);
	}

	@Override
	public RouteStop getRouteStopForCustRouteDelPoint(long customerID, long routeID, long deliveryPointID) throws ServerArchipelException {
		return queryOne("where RS.CUSTOMER_ID = ? and RS.ROUTE_ID = ?" + deliveryPointFilter(deliveryPointID) + NOT_ENDED + " order by RS.STOPNUMBER", customerID, routeID,
				new Date(System.currentTimeMillis()));
	}

	/** the customer's active route stops of the routes that drive on the day of the week from the plant */
	@Override
	public ArrayList getAllRouteStopsForCustomerForDay(long customerID, int aBSDayOfWeek, long plantID, long cLientDeliveryPointForDeliveryNote,
			Date deliveryDate) throws ServerArchipelException {
		return query("join DAY D on D.DAY_ID = R.DRIVINGDAY_ID where RS.CUSTOMER_ID = ? and D.DAYNUMBER = ? and R.PLANT_ID = ?"
				+ deliveryPointFilter(cLientDeliveryPointForDeliveryNote) + ACTIVE_ON + " order by R.ROUTENUMBER, RS.STOPNUMBER", customerID, aBSDayOfWeek,
				plantID, deliveryDate, deliveryDate);
	}

	/** the customer's route stop on the date's day of the week, for the delivery point (above 0) and the business unit's plant (above 0) */
	@Override
	public RouteStop getRouteStopForCustomerForDate(long customerID, Date deliveryDate, long deliveryPointID, long processBUID)
			throws ServerArchipelException {
		return queryOne("join DAY D on D.DAY_ID = R.DRIVINGDAY_ID where RS.CUSTOMER_ID = ? and D.DAYNUMBER = ?" + deliveryPointFilter(deliveryPointID)
				+ (processBUID > 0 ? " and R.PLANT_ID = (select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = " + processBUID + ")" : "") + ACTIVE_ON
				+ " order by R.ROUTENUMBER, RS.STOPNUMBER", customerID, ABSUtil.getABSDayOfWeek(deliveryDate), deliveryDate, deliveryDate);
	}

	@Override
	public RouteStop getRouteForCustomerAndDistributionPoint(Date date, long customerID, long deliveryPointID) throws ServerArchipelException {
		return getRouteStopForCustomerForDate(customerID, date, deliveryPointID, -1);
	}

	@Override
	public ArrayList getRouteStopForCustomerForGarments(long customerID, long deliveryPointID) throws ServerArchipelException {
		return query("where RS.CUSTOMER_ID = ?" + deliveryPointFilter(deliveryPointID) + NOT_ENDED + " order by R.ROUTENUMBER, RS.STOPNUMBER", customerID,
				new Date(System.currentTimeMillis()));
	}

	@Override
	public ArrayList getRouteStopsForCustomerAndPlant(long customerID, long plantID) throws ServerArchipelException {
		return query("where RS.CUSTOMER_ID = ? and R.PLANT_ID = ? order by R.ROUTENUMBER, RS.STOPNUMBER", customerID, plantID);
	}

	@Override
	public long getNoOfRouteStopsForCustomer(long customerID, long id, long plantID) throws ServerArchipelException {
		return queryLong("select count(*) from ROUTESTOP RS join ROUTE R on R.ROUTE_ID = RS.ROUTE_ID where RS.CUSTOMER_ID = ?" + NOT_ENDED
				+ deliveryPointFilter(id) + (plantID > 0 ? " and R.PLANT_ID = " + plantID : ""), 0, customerID, new Date(System.currentTimeMillis()));
	}

	/** the customer's route stop, not ended today, on a route of the day of the week; with its route, whose number the export writes */
	@Override
	public RouteStop getRouteStopForRouteInfoExport(long custID, int i) throws ServerArchipelException {
		RouteStop rs = queryOne("join DAY D on D.DAY_ID = R.DRIVINGDAY_ID where RS.CUSTOMER_ID = ? and D.DAYNUMBER = ?" + NOT_ENDED
				+ " order by R.ROUTENUMBER, RS.STOPNUMBER", custID, i, new Date(System.currentTimeMillis()));
		if (rs != null)
			loadDetails(rs);
		return rs;
	}

	/** the route of the customer's active route stops with the lowest route number */
	@Override
	public Route getMinRouteForCustomer(long customerID, Date endDate) throws ServerArchipelException {
		RouteStop rs = queryOne("where RS.CUSTOMER_ID = ?" + ACTIVE_ON + " order by R.ROUTENUMBER", customerID, endDate, endDate);
		return rs == null ? null : rs.getRoute();
	}

	/** the customers of the route's stops not ended today, each with its number, name and default business unit (the route's transfer compares them) */
	@Override
	public ArrayList getCustomersForRoute(long routeID) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		for (RouteStop rs : query("where RS.ROUTE_ID = ?" + NOT_ENDED + " order by RS.STOPNUMBER", routeID, new Date(System.currentTimeMillis())))
			result.add(Main.getBean(obvatia.dal.customer.IPDCustomer.class).getCustomerMinimalInfo(rs.getCustomer().getID()));
		return result;
	}

	@Override
	public String getRouteListInstructions(long routeStopID) throws ServerArchipelException {
		return (String) queryValue("select ROUTELISTINSTRUCTIONS from ROUTESTOP where ROUTESTOP_ID = ?", routeStopID);
	}

	/** whether a route stop exists: with a route number (above 0), a stop number (above 0), a customer (above 0) and a day number, active on the date */
	@Override
	public boolean checkIfExistsRouteStop(int routeNumber, Date date, int stopNumber, long customerID, int dayNumber) throws ServerArchipelException {
		return queryValue("select 1 from ROUTESTOP RS join ROUTE R on R.ROUTE_ID = RS.ROUTE_ID join DAY D on D.DAY_ID = R.DRIVINGDAY_ID where D.DAYNUMBER = ?"
				+ (routeNumber > 0 ? " and R.ROUTENUMBER = " + routeNumber : "") + (stopNumber > 0 ? " and RS.STOPNUMBER = " + stopNumber : "")
				+ (customerID > 0 ? " and RS.CUSTOMER_ID = " + customerID : "") + ACTIVE_ON, dayNumber, date, date) != null;
	}

	@Override
	public boolean checkIfExistsRouteStop(int stopNumber, Date date, long routeID) throws ServerArchipelException {
		return queryValue("select 1 from ROUTESTOP RS where RS.STOPNUMBER = ? and RS.ROUTE_ID = ?" + ACTIVE_ON, stopNumber, routeID, date, date) != null;
	}

	@Override
	public int isRouteStopDefined(long customerID, long routeID, int stopNumber, long deliveryPointID, long lastVisitedDate) throws ServerArchipelException {
		// the stop number on the route after the last visited date: 0 free; active on the day after it: 1 another
		// customer's, 2 the customer's at another delivery point, 3 the customer's at the delivery point; only ended
		// stops: 4 the customer's, 5 another customer's
		Date after = new Date(ABSUtil.getDatePlusDays(new Date(lastVisitedDate), 1).getTime());
		int result = 0;
		for (Object[] row : SqlHelper.rows("select RS.CUSTOMER_ID, RS.DELIVERYPOINT_ID, case when RS.DATEINACTIVE is null or RS.DATEINACTIVE > ? then 1 else 0 end"
				+ " from ROUTESTOP RS where RS.ROUTE_ID = ? and RS.STOPNUMBER = ?", after, routeID, stopNumber)) {
			boolean own = row[0] != null && ((Number) row[0]).longValue() == customerID;
			boolean samePoint = deliveryPointID <= 0 ? row[1] == null : row[1] != null && ((Number) row[1]).longValue() == deliveryPointID;
			int code = ((Number) row[2]).intValue() == 1 ? (own ? (samePoint ? 3 : 2) : 1) : (own ? 4 : 5);
			// an active stop tells more than an ended one, and the customer's own stop more than another's
			if (result == 0 || (code <= 3 ? (result > 3 || code > result) : code < result))
				result = code;
		}
		return result;
	}

	/** the first stop number after the route stop's that no route stop of its route, not ended today, uses */
	@Override
	public int getNextFreeStopNumber(RouteStop routeStop) throws ServerArchipelException {
		int nr = routeStop.getStopNumber() + 1;
		while (queryValue("select 1 from ROUTESTOP RS where RS.ROUTE_ID = ? and RS.STOPNUMBER = ?" + NOT_ENDED, routeStop.getRoute().getID(), nr,
				new Date(System.currentTimeMillis())) != null)
			nr++;
		return nr;
	}

	@Override
	public Object inactivateRouteStop(long routeStopID, Date dateInactive) throws ServerArchipelException {
		return update("update ROUTESTOP set DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTESTOP_ID = ?", dateInactive, getSysUserID(),
				new Timestamp(System.currentTimeMillis()), routeStopID);
	}

	@Override
	public void updateRouteStopForReplacedPerson(long replacedContactPersonID, long newContactPersonID) throws ServerArchipelException {
		update("update ROUTESTOP set CONTACTPERSON_ID = ? where CONTACTPERSON_ID = ?", newContactPersonID, replacedContactPersonID);
	}

	@Override
	public RouteStop getRouteStopForReturnRoute(RouteStop rs) throws ServerArchipelException {
		if (rs.getReturnRoute() == null)
			return null;
		return getRouteStopForCustomerForRoute(rs.getCustomer().getID(), rs.getReturnRoute().getID());
	}

	/** the delivery point of the stop (of its route stop when the stop has none), loaded, or null */
	@Override
	public DeliveryPoint getBussHrsPerStop(Stop stop) throws ServerArchipelException {
		long id = queryLong("select coalesce(S.DELIVERYPOINT_ID, RS.DELIVERYPOINT_ID) from STOP S left join ROUTESTOP RS on RS.ROUTESTOP_ID = S.ROUTESTOP_ID"
				+ " where S.STOP_ID = ?", -1, stop.getID());
		if (id <= 0)
			return null;
		DeliveryPoint dp = new DeliveryPoint(id);
		Main.getBean(IPDDeliveryPoint.class).load(dp);
		return dp;
	}

	// ---------------------------------------------------------------- route stops of a route control

	/** the route stops of the route that are active today, in stop order */
	@Override
	public ArrayList getRouteStopsForRouteControlCreation(long routeID) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		return query("where RS.ROUTE_ID = ?" + ACTIVE_ON + " order by RS.STOPNUMBER", routeID, today, today);
	}

	@Override
	public ArrayList getRouteStopsAtCustomersToDeliver(RouteControl routeControl, boolean flag) throws ServerArchipelException {
		return query("join ROUTECONTROL RC on RC.ROUTE_ID = RS.ROUTE_ID where RC.ROUTECONTROL_ID = ? and (RS.DATEACTIVE is null or RS.DATEACTIVE <= RC.DRIVINGDATE)"
				+ " and (RS.DATEINACTIVE is null or RS.DATEINACTIVE > RC.DRIVINGDATE) order by RS.STOPNUMBER", routeControl.getID());
	}

	/**
	 * the route stops of the route control's route, active on the date, at customers that the business unit invoices, with the
	 * invoice frequency (when given) for their activities; in stop order, or with the flag in customer number order. The
	 * invoice generators take each one's stop on the route control from its system user ID and its customer as invoiced
	 * (with addresses and debtor); a route stop without a stop on the route control is left out.
	 */
	@Override
	public List<?> getRouteStopsAtCustomersToInvoice(RouteControl routeControl, Date date, BusinessUnit businessUnit, InvoiceFrequency invoiceFrequency, boolean byCustomerNumber)
			throws ServerArchipelException {
		long rc = routeControl.getID();
		ArrayList<RouteStop> routeStops = query("join CUSTOMER C on C.CUSTOMER_ID = RS.CUSTOMER_ID where RS.ROUTE_ID = (select ROUTE_ID from ROUTECONTROL where ROUTECONTROL_ID = ?)"
				+ ACTIVE_ON + " and exists (select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = C.CUSTOMER_ID and CA.INVOICEBUSINESSUNIT_ID = ?"
				+ (invoiceFrequency == null ? "" : " and CA.INVOICEFREQUENCY_ID = " + invoiceFrequency.getID()) + ")"
				+ (byCustomerNumber ? " order by C.CUSTOMERNUMBER, RS.STOPNUMBER" : " order by RS.STOPNUMBER"), rc, date, date, businessUnit.getID());
		for (java.util.Iterator<RouteStop> it = routeStops.iterator(); it.hasNext();) {
			RouteStop routeStop = it.next();
			long stopID = queryLong("select STOP_ID from STOP S where S.ROUTECONTROL_ID = ? and (S.ROUTESTOP_ID = ? or (S.ROUTESTOP_ID is null "
					+ "and S.CUSTOMER_LINK_ID = ?)) order by S.STOPNUMBER", -1, rc, routeStop.getID(), routeStop.getCustomer().getID());
			if (stopID <= 0) {
				it.remove();
				continue;
			}
			routeStop.setSystemUserID(stopID);
			Main.getBean(obvatia.dal.customer.IPDCustomer.class).loadCustomerInfoForInvoice(routeStop.getCustomer());
		}
		return routeStops;
	}

	/** like the one with a date, on the route control's driving date and for any invoice frequency */
	@Override
	public List<?> getRouteStopsAtCustomersToInvoice(RouteControl routeControl, BusinessUnit businessUnit, boolean byCustomerNumber) throws ServerArchipelException {
		Object date = queryValue("select DRIVINGDATE from ROUTECONTROL where ROUTECONTROL_ID = ?", routeControl.getID());
		return getRouteStopsAtCustomersToInvoice(routeControl, date == null ? null : new Date(((java.util.Date) date).getTime()), businessUnit, null, byCustomerNumber);
	}

	/**
	 * the bring stops (stop type 1) of the route controls that are neither moved out nor cancelled (status 0 or 3), each with its
	 * stop number and customer (with its number); with the flag only the normal ones (status 0), which can still be cancelled
	 */
	@Override
	public ArrayList getStopsSatusBring(ArrayList routeControlList, boolean flag) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		if (routeControlList == null || routeControlList.isEmpty())
			return result;
		StringBuilder ids = new StringBuilder();
		for (Object o : routeControlList)
			ids.append(ids.length() == 0 ? "" : ",").append(o instanceof Number ? ((Number) o).longValue() : ((PersistentObject) o).getID());
		for (Object[] row : SqlHelper.rows("select S.STOP_ID, S.STOPNUMBER, C.CUSTOMER_ID, C.CUSTOMERNUMBER, S.STATUS from STOP S, CUSTOMER C"
				+ " where C.CUSTOMER_ID = S.CUSTOMER_LINK_ID and S.STOPTYPE = 1 and S.STATUS in " + (flag ? "(0)" : "(0, 3)")
				+ " and S.ROUTECONTROL_ID in (" + ids + ") order by S.ROUTECONTROL_ID, S.STOPNUMBER")) {
			Stop stop = new Stop(((Number) row[0]).longValue());
			stop.setStopNumber(((Number) row[1]).intValue());
			Customer customer = new Customer(((Number) row[2]).longValue());
			customer.setNumber(((Number) row[3]).longValue());
			stop.setCustomer(customer);
			stop.setStatus(((Number) row[4]).intValue());
			result.add(stop);
		}
		return result;
	}

	/**
	 * the customer of the route assistant's stop keeps the new stop number for good from the date: the stop's route stop ends on
	 * that date and a copy of it with the new number starts then (without a route stop, a new one of the route for the customer
	 * and the stop's delivery point)
	 */
	@Override
	public void createNewPermanentRouteStop(RouteAssistantTransaction rat) throws ServerArchipelException {
		Date from = sqlDate(rat.getDateActive());
		long oldID = queryLong("select ROUTESTOP_ID from STOP where STOP_ID = ?", -1, rat.getStop().getID());
		RouteStop routeStop;
		if (oldID > 0) {
			RouteStop old = new RouteStop(oldID);
			load(old);
			routeStop = (RouteStop) old.makeCopy();
			inactivateRouteStop(oldID, from);
		} else {
			routeStop = new RouteStop();
			routeStop.setRoute(rat.getRouteControl().getRoute());
			routeStop.setCustomer(new Customer(rat.getCustomerLink().getID()));
			routeStop.setDeliveryPoint(rat.getStop().getDeliveryPoint());
		}
		routeStop.setID(-1L);
		routeStop.setStopNumber(rat.getNewStopNumber());
		routeStop.setActiveDate(from);
		create(routeStop);
	}

	// ---------------------------------------------------------------- delivery schemes

	/** 1 when the customer's standard deliveries of the delivery scheme have quantities on the day (they are cleaned with it), else 0 */
	@Override
	public int canDeleteDeliveryDay(long customerID, long id, int daynr) throws ServerArchipelException {
		return queryValue("select 1 from STANDARDDELIVERYAMOUNT SDA, STANDARDDELIVERYLINE SDL, PRODUCTLISTPERCUSTOMER PLPC, DAY D"
				+ " where SDL.STANDARDDELIVERYLINE_ID = SDA.STANDARDDELIVERYLINE_ID and PLPC.PRODUCTLISTPERCUSTOMER_ID = SDL.PRODUCTLISTPERCUSTOMER_ID"
				+ " and D.DAY_ID = SDA.DAY_ID and PLPC.CUSTOMER_ID = ? and SDL.DELIVERYSCHEME_ID = ? and D.DAYNUMBER = ? and SDA.AMOUNT <> 0"
				+ " and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > ?)", customerID, id, daynr, new Date(System.currentTimeMillis())) == null ? 0 : 1;
	}

	/** 1 when the customer has active standard delivery lines of the delivery scheme (they are cleaned with it), else 0 */
	@Override
	public int canDeleteDeliveryScheme(long customerID, long deliverySchemeId) throws ServerArchipelException {
		return queryValue("select 1 from STANDARDDELIVERYLINE SDL, PRODUCTLISTPERCUSTOMER PLPC where PLPC.PRODUCTLISTPERCUSTOMER_ID = SDL.PRODUCTLISTPERCUSTOMER_ID"
				+ " and PLPC.CUSTOMER_ID = ? and SDL.DELIVERYSCHEME_ID = ? and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > ?)", customerID,
				deliverySchemeId, new Date(System.currentTimeMillis())) == null ? 0 : 1;
	}

	/** 1 when the customer's standard deliveries of the delivery scheme (the scheme's ID identifies the scheme per stop) have quantities on the day, else 0 */
	@Override
	public int canDeleteRouteStop(long customerID, long dspsID, long dayID) throws ServerArchipelException {
		return queryValue("select 1 from STANDARDDELIVERYAMOUNT SDA, STANDARDDELIVERYLINE SDL, PRODUCTLISTPERCUSTOMER PLPC"
				+ " where SDL.STANDARDDELIVERYLINE_ID = SDA.STANDARDDELIVERYLINE_ID and PLPC.PRODUCTLISTPERCUSTOMER_ID = SDL.PRODUCTLISTPERCUSTOMER_ID"
				+ " and PLPC.CUSTOMER_ID = ? and SDL.DELIVERYSCHEME_ID = ? and SDA.DAY_ID = ? and SDA.AMOUNT <> 0 and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > ?)",
				customerID, dspsID, dayID, new Date(System.currentTimeMillis())) == null ? 0 : 1;
	}

	@Override
	public void moveRouteStopProcedure(long firstVisitedDate, long lastVisitedDate, long customerNumber, String deliveryPointCode, int fromDayNumber, int routeNumber, String toDepotCode, int stopNumber,
			String fromDeliverySchemeCode, int toDayNumber, int toRouteNumber, int toStopNumber, String toDeliverySchemeCode, int sortSequence)
			throws ServerArchipelException {
		// the customer's route stop on the route driving on the from day, with the stop number and delivery point (a code or
		// none), ends after the last visited date; a copy on the to route (that of the to depot first) starts on the first
		// visited date with the to stop number and sort sequence, keeping the delivery schemes per stop, the from scheme
		// (a code) replaced by the to scheme
		Date firstVisited = new Date(firstVisitedDate);
		Date after = new Date(ABSUtil.getDatePlusDays(new Date(lastVisitedDate), 1).getTime());
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerNumber, fromDayNumber, routeNumber, stopNumber));
		String filter = "";
		if (nz(deliveryPointCode).isEmpty())
			filter += " and RS.DELIVERYPOINT_ID is null";
		else {
			filter += " and DLP.CODE = ?";
			values.add(deliveryPointCode);
		}
		values.add(after);
		Object[] from = SqlHelper.row("select RS.ROUTESTOP_ID, R.PLANT_ID from ROUTESTOP RS join ROUTE R on R.ROUTE_ID = RS.ROUTE_ID"
				+ " join DAY D on D.DAY_ID = R.DRIVINGDAY_ID join CUSTOMER C on C.CUSTOMER_ID = RS.CUSTOMER_ID left join DELIVERYPOINT DLP on DLP.DELIVERYPOINT_ID = RS.DELIVERYPOINT_ID"
				+ " where C.CUSTOMERNUMBER = ? and D.DAYNUMBER = ? and R.ROUTENUMBER = ? and RS.STOPNUMBER = ?"
				+ filter + " and (RS.DATEINACTIVE is null or RS.DATEINACTIVE > ?) order by RS.DATEACTIVE desc", values.toArray());
		if (from == null)
			throw new ServerArchipelException("No route stop " + routeNumber + "/" + stopNumber + " of customer " + customerNumber + " on day " + fromDayNumber);
		long fromID = ((Number) from[0]).longValue();
		Object[] to = SqlHelper.row("select R.ROUTE_ID, D.DAY_ID from ROUTE R join DAY D on D.DAY_ID = R.DRIVINGDAY_ID left join DEPOT DEP on DEP.DEPOT_ID = R.DEPOT_ID"
				+ " where R.ROUTENUMBER = ? and D.DAYNUMBER = ? and (? < 0 or R.PLANT_ID = ?)"
				+ " order by case when coalesce(DEP.CODE, ' ') = coalesce(?, ' ') then 0 else 1 end, R.ROUTE_ID", toRouteNumber, toDayNumber, id(from[1]),
				id(from[1]), nz(toDepotCode));
		if (to == null)
			throw new ServerArchipelException("No route " + toRouteNumber + " on day " + toDayNumber);
		long newID;
		try {
			newID = getTableNextID(Transaction.getConnection(), "ROUTESTOP");
		} catch (Exception e) {
			throw new ServerArchipelException(e.getMessage());
		}
		String copied = "CUSTOMER_ID,CONTACTPERSON_ID,DELIVERYPOINT_ID,SOILTICKETS,ROUTELISTINSTRUCTIONS,RETURNROUTE_ID,STOPTYPE,INSTRUCTIONSSTARTDATE,"
				+ "INSTRUCTIONSENDDATE,CHARGEDELIVERYFEE,SPECIFICSORTBATCHDEFINITION_ID,SERVICEMINUTES,TRAVELMINUTES";
		SqlHelper.execute("insert into ROUTESTOP (ROUTESTOP_ID,ROUTE_ID,STOPNUMBER,DATEACTIVE,DATEINACTIVE,SORTSEQUENCE,MOVEDROUTESTOP_ID,SYSTEMUSER_ID,TIMESTAMP,"
				+ copied + ") select ?, ?, ?, ?, DATEINACTIVE, ?, ROUTESTOP_ID, ?, ?, " + copied + " from ROUTESTOP where ROUTESTOP_ID = ?", newID, to[0], toStopNumber,
				firstVisited, String.valueOf(sortSequence), getSysUserID(), new java.sql.Timestamp(System.currentTimeMillis()), fromID);
		SqlHelper.execute("update ROUTESTOP set DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTESTOP_ID = ?", after, getSysUserID(),
				new java.sql.Timestamp(System.currentTimeMillis()), fromID);
		SqlHelper.execute("insert into DELIVERYSCHEMESPERSTOP (DAY_ID, CUSTOMER_ID, ROUTESTOP_ID, DELIVERYSCHEME_ID, SYSTEMUSER_ID, TIMESTAMP)"
				+ " select ?, CUSTOMER_ID, ?, case when DELIVERYSCHEME_ID in (select DELIVERYSCHEME_ID from DELIVERYSCHEME where CODE = ?)"
				+ " then coalesce((select min(DELIVERYSCHEME_ID) from DELIVERYSCHEME where CODE = ?), DELIVERYSCHEME_ID) else DELIVERYSCHEME_ID end, ?, ?"
				+ " from DELIVERYSCHEMESPERSTOP where ROUTESTOP_ID = ?", to[1], newID, nz(fromDeliverySchemeCode), nz(toDeliverySchemeCode),
				getSysUserID(), new java.sql.Timestamp(System.currentTimeMillis()), fromID);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static long id(Object o) {
		return o == null ? -1 : ((Number) o).longValue();
	}
}
