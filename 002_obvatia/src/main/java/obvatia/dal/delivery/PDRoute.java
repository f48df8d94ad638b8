package obvatia.dal.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.SortBatchDefinition;
import obvatia.bl.delivery.Truck;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.Main;
import obvatia.dal.DbUtils;
import obvatia.dal.SqlHelper;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDDistrictPlant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the routes (ROUTE): a route drives on one day of the week (DRIVINGDAY_ID, table DAY) from a plant;
 * its route stops (ROUTESTOP) are the customers it visits.
 */
@Repository
public class PDRoute extends PersistenceDelegate<Route> implements IPDRoute {

	private static final String COLUMNS = "ROUTE_ID,DESCRIPTION,ROUTENUMBER,DRIVINGDAY_ID,PLANT_ID,DISTRICT_ID,DEPOT_ID,DRIVER_ID,ROUTEMANAGER_ID,"
			+ "ACTIVE,TRUCK_ID,PACKINGDAY_ID,DELIVERYSCHEME_ID,SORTBATCHDEFINITION_ID,STARTTIME,ENDTIME,PACKINGDEADLINE,CODEONLABEL,LOADINGDOCK,"
			+ "ROUTECODE,PUTUPREPORTPERCUSTOMER,PUTUPREPORTROUTESTOP,PRINTORDERFORM,BUNDLETAGSFLATW,BUNDLETAGSGARM,PUTUPREPORTPERROUTE,"
			+ "PUTUPREPORTPERDEPOT,PRINTSOILTICKET,COMMISSIONPAYABLEDRIVER,SPAREROUTE,SPLITPERPACKINGDEPT,PRINTPICKLISTRSC,PRINTMOUNTINGORDERS,"
			+ "PRINTDISMOUNTINGORDERS,PRINTSALESNOTES,PRINTTRANSPORTLABELS,SYSTEMUSER_ID,TIMESTAMP";

	private static final String R_FIELDS = "R." + COLUMNS.replace(",", ",R.");

	private static final String SELECT = "select " + R_FIELDS + " from ROUTE R ";

	private static final String[][] PROPERTY_COLUMNS = { { "id", "R.ROUTE_ID" }, { "description", "R.DESCRIPTION" }, { "routeNumber", "R.ROUTENUMBER" },
			{ "drivingDay", "R.DRIVINGDAY_ID" }, { "plant", "R.PLANT_ID" }, { "districtPlant", "R.DISTRICT_ID" }, { "depot", "R.DEPOT_ID" },
			{ "driver", "R.DRIVER_ID" }, { "routeManager", "R.ROUTEMANAGER_ID" }, { "packingDay", "R.PACKINGDAY_ID" }, { "active", "R.ACTIVE" } };

	private IPDRouteStop pdRouteStop;
	private IPDDistrictPlant pdDistrictPlant;

	public PDRoute() {
		TABLENAME = "ROUTE";
		TABLENAME_ID = "ROUTE_ID";
		TABLE_FIELDS = R_FIELDS;
		CREATE = "insert into ROUTE (" + COLUMNS + ") values (" + getParams(COLUMNS.split(",").length) + ")";
		STORE = "update ROUTE set " + COLUMNS.substring(COLUMNS.indexOf(',') + 1).replace(",", " = ?,") + " = ? where ROUTE_ID = ?";
		LOAD = SELECT + "where R.ROUTE_ID = ?";
		REMOVE = "delete from ROUTE where ROUTE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ROUTE where ROUTE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, Route obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "ROUTE");
		obj.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Route obj, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, obj, sysUserID);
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

	private int bindValues(PreparedStatement stmt, int idx, Route o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getDescription());
		stmt.setInt(idx++, o.getRouteNumber());
		setID(stmt, idx++, o.getDrivingDay());
		setID(stmt, idx++, o.getPlant());
		setID(stmt, idx++, o.getDistrictPlant());
		setID(stmt, idx++, o.getDepot());
		setID(stmt, idx++, o.getDriver());
		setID(stmt, idx++, o.getRouteManager());
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		for (PersistentObject po : new PersistentObject[] { o.getTruck(), o.getPackingDay(), o.getDeliveryScheme(), o.getSortBatchDefinition() })
			setID(stmt, idx++, po);
		stmt.setTime(idx++, o.getStartTime());
		stmt.setTime(idx++, o.getEndTime());
		stmt.setTime(idx++, o.getPackingDeadLine());
		stmt.setString(idx++, o.getCodeOnLabel());
		stmt.setString(idx++, o.getLoadingDock());
		stmt.setString(idx++, o.getRouteCode());
		for (int option : new int[] { o.getPutUpReportPerCustomer(), o.getPutUpReportPerRouteStop(), o.getPrintOrderForm(), o.getBundleTagsFlatw(),
				o.getBundleTagsGarm() })
			stmt.setInt(idx++, option);
		for (boolean flag : new boolean[] { o.isPutUpReportPerRoute(), o.isPutUpReportPerDepot(), o.isPrintSoilTicket(), o.isCommisionPayableDriver(),
				o.isSpareRoute(), o.isSplitPerPackingDept(), o.isPrintPickListRSC(), o.isPrintMoutingOrders(), o.isPrintDismountingOrders(),
				o.isPrintSalesNotes(), o.isPrintTransportLabels() })
			stmt.setString(idx++, flag ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Route obj) throws Exception {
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

	@Override
	public int readDataIntoObject(ResultSet rs, Route o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setDescription(rs.getString(idx++));
		o.setRouteNumber(rs.getInt(idx++));
		long id = rs.getLong(idx++);
		o.setDrivingDay(rs.wasNull() ? null : new Day(id));
		id = rs.getLong(idx++);
		o.setPlant(rs.wasNull() ? null : new Plant(id));
		id = rs.getLong(idx++);
		o.setDistrictPlant(rs.wasNull() ? null : new DistrictPlant(id));
		id = rs.getLong(idx++);
		o.setDepot(rs.wasNull() ? null : new Depot(id));
		id = rs.getLong(idx++);
		o.setDriver(rs.wasNull() ? null : new Employee(id));
		id = rs.getLong(idx++);
		o.setRouteManager(rs.wasNull() ? null : new Employee(id));
		o.setActive(!"N".equals(rs.getString(idx++)));
		id = rs.getLong(idx++);
		o.setTruck(rs.wasNull() ? null : new Truck(id));
		id = rs.getLong(idx++);
		o.setPackingDay(rs.wasNull() ? null : new Day(id));
		id = rs.getLong(idx++);
		o.setDeliveryScheme(rs.wasNull() ? null : new DeliveryScheme(id));
		id = rs.getLong(idx++);
		o.setSortBatchDefinition(rs.wasNull() ? null : new SortBatchDefinition(id));
		o.setStartTime(rs.getTime(idx++));
		o.setEndTime(rs.getTime(idx++));
		o.setPackingDeadLine(rs.getTime(idx++));
		o.setCodeOnLabel(rs.getString(idx++));
		o.setLoadingDock(rs.getString(idx++));
		o.setRouteCode(rs.getString(idx++));
		o.setPutUpReportPerCustomer(rs.getInt(idx++));
		o.setPutUpReportPerRouteStop(rs.getInt(idx++));
		o.setPrintOrderForm(rs.getInt(idx++));
		o.setBundleTagsFlatw(rs.getInt(idx++));
		o.setBundleTagsGarm(rs.getInt(idx++));
		o.setPutUpReportPerRoute("Y".equals(rs.getString(idx++)));
		o.setPutUpReportPerDepot("Y".equals(rs.getString(idx++)));
		o.setPrintSoilTicket("Y".equals(rs.getString(idx++)));
		o.setCommisionPayableDriver("Y".equals(rs.getString(idx++)));
		o.setSpareRoute("Y".equals(rs.getString(idx++)));
		o.setSplitPerPackingDept("Y".equals(rs.getString(idx++)));
		o.setPrintPickListRSC("Y".equals(rs.getString(idx++)));
		o.setPrintMoutingOrders("Y".equals(rs.getString(idx++)));
		o.setPrintDismountingOrders("Y".equals(rs.getString(idx++)));
		o.setPrintSalesNotes("Y".equals(rs.getString(idx++)));
		o.setPrintTransportLabels("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Route o, int idx, boolean loadAll) throws SQLException {
		return readDataIntoObject(rs, o, idx);
	}

	/**
	 * loads the plant and the depot that the route starts from (the map view of a route control starts there), and the
	 * route's objects that its grid and form show
	 */
	@Override
	public void loadDetails(Route obj) throws ServerArchipelException {
		if (obj.getPlant() != null)
			genericLoadInfo(obj.getPlant());
		loadShown(obj, new HashMap<String, PersistentObject>());
	}

	/**
	 * loads the route's driving and packing day, district in its plant (with the district's manager), depot, driver, route
	 * manager, truck, delivery scheme and sort batch definition, each object once per map of the loaded ones
	 */
	private void loadShown(Route r, Map<String, PersistentObject> loaded) throws ServerArchipelException {
		if (r.getDistrictPlant() != null)
			r.getDistrictPlant().setPlant(r.getPlant());
		r.setDistrictPlant(shown(r.getDistrictPlant(), loaded));
		r.setDrivingDay(shown(r.getDrivingDay(), loaded));
		r.setPackingDay(shown(r.getPackingDay(), loaded));
		r.setDepot(shown(r.getDepot(), loaded));
		r.setDriver(shown(r.getDriver(), loaded));
		r.setRouteManager(shown(r.getRouteManager(), loaded));
		r.setTruck(shown(r.getTruck(), loaded));
		r.setDeliveryScheme(shown(r.getDeliveryScheme(), loaded));
		r.setSortBatchDefinition(shown(r.getSortBatchDefinition(), loaded));
	}

	/** @return the object loaded, once per map: the one of its class and ID (and plant, for a district) loaded before, else itself */
	@SuppressWarnings("unchecked")
	private <T extends PersistentObject> T shown(T po, Map<String, PersistentObject> loaded) throws ServerArchipelException {
		if (po == null)
			return null;
		String key = po.getClass().getName() + po.getID() + (po instanceof DistrictPlant && ((DistrictPlant) po).getPlant() != null
				? "/" + ((DistrictPlant) po).getPlant().getID() : "");
		if (!loaded.containsKey(key)) {
			if (po instanceof DistrictPlant)
				pdDistrictPlant.load((DistrictPlant) po);
			else
				genericLoadInfo(po);
			loaded.put(key, po);
		}
		return (T) loaded.get(key);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		for (String[] pc : PROPERTY_COLUMNS)
			if (pc[0].equalsIgnoreCase(property))
				return pc[1];
		return property;
	}

	@Override
	public ArrayList<Route> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Route> result = new ArrayList<Route>();
		try {
			// orderByRouteId (JABSRouteSearchField, searching all plants): the routes in the order of their IDs
			boolean byRouteID = sc != null && sc.getAndRemoveCondition("orderByRouteId") != null;
			String where = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : "where " + where)
					+ (byRouteID ? " order by R.ROUTE_ID" : " order by R.ROUTENUMBER, R.DRIVINGDAY_ID"));
			if (where != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Route r = new Route(rs.getLong(1));
				readDataIntoObject(rs, r, 1);
				result.add(r);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		Map<String, PersistentObject> loaded = new HashMap<String, PersistentObject>();
		for (Route r : result)
			loadShown(r, loaded);
		return result;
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

	private ArrayList<Route> query(String rest, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Route> result = new ArrayList<Route>();
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + rest);
			bind(stmt, params);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Route r = new Route(rs.getLong(1));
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

	private Route queryOne(String rest, Object... params) throws ServerArchipelException {
		ArrayList<Route> list = query(rest, params);
		return list.isEmpty() ? null : list.get(0);
	}

	/** the condition on R.ACTIVE for "Y" (active), "N" (inactive) or anything else (all) */
	private static String activeFilter(String routeActive) {
		if ("Y".equals(routeActive))
			return " and (R.ACTIVE is null or R.ACTIVE = 'Y')";
		if ("N".equals(routeActive))
			return " and R.ACTIVE = 'N'";
		return "";
	}

	/** the condition that the route has an active route stop of the customer (its ID the parameter) on the date (the next parameter) */
	private static final String VISITS_CUSTOMER = " and exists (select 1 from ROUTESTOP RS where RS.ROUTE_ID = R.ROUTE_ID and RS.CUSTOMER_ID = ?"
			+ " and (RS.DATEACTIVE is null or RS.DATEACTIVE <= ?) and (RS.DATEINACTIVE is null or RS.DATEINACTIVE > ?))";

	/** the plant of the session's business unit, else the plant that setPlantID stored for the session (a plant process), else -1 */
	private long plantOfSession() {
		if (getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null)
			return getSession().getCurrentBusinessUnit().getPlant().getID();
		return getSessionVariableLongType("plantID", -1L);
	}

	// ---------------------------------------------------------------- routes

	@Override
	public Route getRouteByNumberDayAndPlant(int routeNumber, long dayID, long plantID) throws ServerArchipelException {
		return queryOne("where R.ROUTENUMBER = ? and R.DRIVINGDAY_ID = ? and R.PLANT_ID = ?", routeNumber, dayID, plantID);
	}

	/** the ID of the route with the number that drives on the date's day of the week from the plant, or -1 */
	@Override
	public long getRouteIDByDateAndPlant(int routeNumber, Date date, long plantID) throws ServerArchipelException {
		return queryLong("select R.ROUTE_ID from ROUTE R, DAY D where D.DAY_ID = R.DRIVINGDAY_ID and R.ROUTENUMBER = ? and R.PLANT_ID = ?"
				+ " and D.DAYNUMBER = ?", -1, routeNumber, plantID, ABSUtil.getABSDayOfWeek(date));
	}

	@Override
	public ArrayList getAllRoutesForDay(long dayID, String routeActive) throws ServerArchipelException {
		return query("where R.DRIVINGDAY_ID = ?" + activeFilter(routeActive) + " order by R.ROUTENUMBER", dayID);
	}

	@Override
	public ArrayList getAllRoutesForDay(long dayID, long plantID, String routeActive, boolean isPackingDay) throws ServerArchipelException {
		return query("where R." + (isPackingDay ? "PACKINGDAY_ID" : "DRIVINGDAY_ID") + " = ? and R.PLANT_ID = ?" + activeFilter(routeActive)
				+ " order by R.ROUTENUMBER", dayID, plantID);
	}

	@Override
	public ArrayList getAllRoutesForDay(long dayID, long plant_ID, String routeActive, long id) throws ServerArchipelException {
		return query("where R.DRIVINGDAY_ID = ? and R.PLANT_ID = ?" + activeFilter(routeActive) + (id > 0 ? " and R.DEPOT_ID = " + id : "")
				+ " order by R.ROUTENUMBER", dayID, plant_ID);
	}

	@Override
	public ArrayList getAllRoutesValidForDay(long dayID, long plantID, String text, Date date) throws ServerArchipelException {
		return getAllRoutesForDay(dayID, plantID, text, false);
	}

	/** the routes of the day that the user's employee manages, as route manager or as the manager of the route's district in its plant */
	@Override
	public ArrayList getAllRoutesForDayAndSystemUser(long dayID, long userID, String routeActive) throws ServerArchipelException {
		return query("join SYSTEMUSER SU on SU.SYSTEMUSER_ID = ? where R.DRIVINGDAY_ID = ?" + activeFilter(routeActive) + " and (R.ROUTEMANAGER_ID = SU.EMPLOYEE_ID"
				+ " or exists (select 1 from DISTRICTPLANT DPL where DPL.DISTRICT_ID = R.DISTRICT_ID and DPL.PLANT_ID = R.PLANT_ID"
				+ " and DPL.EMPLOYEE_ID = SU.EMPLOYEE_ID)) order by R.ROUTENUMBER", userID, dayID);
	}

	/** the routes of the day (any for a day below 0) and plant in the district code range and with a route manager in the employee number range (empty or 0 bounds take any) */
	@Override
	public ArrayList getAllRoutesForDayDistrictRouteManager(long dayID, long plantID, String routeActive, long id, String minDistrictCode,
			String maxDistrictCode, long minRouteMgrNo, long maxRouteMgrNo) throws ServerArchipelException {
		return query("left join DISTRICT DI on DI.DISTRICT_ID = R.DISTRICT_ID left join EMPLOYEE E on E.EMPLOYEE_ID = R.ROUTEMANAGER_ID"
				+ " where (? < 0 or R.DRIVINGDAY_ID = ?) and R.PLANT_ID = ?" + activeFilter(routeActive)
				+ " and (coalesce(length(cast(? as varchar(255))), 0) = 0 or DI.CODE >= ?) and (coalesce(length(cast(? as varchar(255))), 0) = 0 or DI.CODE <= ?)"
				+ " and (? <= 0 or E.EMPLOYEENUMBER >= ?) and (? <= 0 or E.EMPLOYEENUMBER <= ?) order by R.ROUTENUMBER", dayID, dayID, plantID,
				minDistrictCode, minDistrictCode, maxDistrictCode, maxDistrictCode, minRouteMgrNo, minRouteMgrNo,
				maxRouteMgrNo, maxRouteMgrNo);
	}

	@Override
	public ArrayList getAllRoutesForDayAndScheme(long deliveryDayID, DeliveryScheme forDeliveryScheme) throws ServerArchipelException {
		// the active routes of the session's plant that drive on the day, each visiting in the customer's delivery scheme
		ArrayList<Route> routes = query("where R.DRIVINGDAY_ID = ? and R.PLANT_ID = ?" + activeFilter("Y") + " order by R.ROUTENUMBER", deliveryDayID,
				plantOfSession());
		for (Route r : routes)
			r.setDeliveryScheme(forDeliveryScheme);
		return routes;
	}

	/** the routes of the route controls of the criteria that drive in one of the delivery schemes (by the route's own scheme) */
	@Override
	public ArrayList getAllRoutesForSchemes(SelectionCriteria sc, ArrayList<DeliveryScheme> dSchemes) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		ArrayList<Long> inSchemes = new ArrayList<Long>();
		if (dSchemes != null && !dSchemes.isEmpty())
			for (Route r : query("where R.DELIVERYSCHEME_ID in (" + ids(dSchemes) + ")"))
				inSchemes.add(r.getID());
		for (Object o : Main.getBean(IPDRouteControl.class).getAllRoutesFromRouteControls(sc))
			if (o instanceof PersistentObject && inSchemes.contains(((PersistentObject) o).getID()))
				result.add(o);
		return result;
	}

	private static String ids(List<? extends PersistentObject> objects) {
		StringBuilder ids = new StringBuilder();
		for (PersistentObject o : objects)
			ids.append(ids.length() == 0 ? "" : ",").append(o.getID());
		return ids.toString();
	}

	@Override
	public ArrayList getAllRoutesForCombo(long plant_id, String routeActive, boolean onlyRouteNumbers) throws ServerArchipelException {
		return query("where R.PLANT_ID = ?" + activeFilter(routeActive) + " order by R.ROUTENUMBER, R.DRIVINGDAY_ID", plant_id);
	}

	/** the routes of the plant, the first of each route number, whose numbers the combos show */
	@Override
	public ArrayList getAllDistinctRouteNumbersForCombo(long plantID) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		java.util.Set<Object> numbers = new java.util.HashSet<Object>();
		for (Route r : query("where R.PLANT_ID = ? order by R.ROUTENUMBER", plantID))
			if (numbers.add(r.getRouteNumber()))
				result.add(r);
		return result;
	}

	@Override
	public ArrayList getAllDrivenDaysForRouteNoAndPlant(int routeNumber, long plantID) throws ServerArchipelException {
		return query("where R.ROUTENUMBER = ? and R.PLANT_ID = ? order by R.DRIVINGDAY_ID", routeNumber, plantID);
	}

	@Override
	public ArrayList getAllActiveRoutesForTS(long plantForBusinessUnit, long dayID, long customerID, Date activeDate) throws ServerArchipelException {
		return query("where R.PLANT_ID = ? and R.DRIVINGDAY_ID = ?" + activeFilter("Y") + VISITS_CUSTOMER + " order by R.ROUTENUMBER", plantForBusinessUnit,
				dayID, customerID, activeDate, activeDate);
	}

	@Override
	public ArrayList getAllRoutesForCustomerAndDrivingDate(long customerID, Date date, boolean flag) throws ServerArchipelException {
		return query("join DAY D on D.DAY_ID = R.DRIVINGDAY_ID where D.DAYNUMBER = ?" + (flag ? activeFilter("Y") : "") + VISITS_CUSTOMER
				+ " order by R.ROUTENUMBER", ABSUtil.getABSDayOfWeek(date), customerID, date, date);
	}

	/** the plant's routes of the day (any for a day below 0) with a stop of the customer (at the delivery point, above 0) active on the date */
	@Override
	public ArrayList getAllRoutesForCustomerForDay(long customerID, long dayID, long plantID, long deliveryPointID, boolean isOrderByDayNo, Date date)
			throws ServerArchipelException {
		return query("join DAY D on D.DAY_ID = R.DRIVINGDAY_ID where (? < 0 or R.DRIVINGDAY_ID = ?) and R.PLANT_ID = ?" + VISITS_CUSTOMER
				+ (deliveryPointID > 0 ? " and exists (select 1 from ROUTESTOP RS2 where RS2.ROUTE_ID = R.ROUTE_ID and RS2.DELIVERYPOINT_ID = " + deliveryPointID + ")"
						: "")
				+ " order by " + (isOrderByDayNo ? "D.DAYNUMBER, " : "") + "R.ROUTENUMBER", dayID, dayID, plantID, customerID, date, date);
	}

	@Override
	public String getAllDrivingsDaysForCustAndPlant(long customerID, long plantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuilder days = new StringBuilder();
		try {
			stmt = Transaction.getConnection().prepareStatement("select distinct D.DAYNUMBER from ROUTE R, DAY D, ROUTESTOP RS where D.DAY_ID = R.DRIVINGDAY_ID"
					+ " and RS.ROUTE_ID = R.ROUTE_ID and RS.CUSTOMER_ID = ? and R.PLANT_ID = ? and RS.DATEINACTIVE is null order by D.DAYNUMBER");
			bind(stmt, customerID, plantID);
			rs = stmt.executeQuery();
			while (rs.next())
				days.append(days.length() == 0 ? "" : ",").append(rs.getInt(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return days.toString();
	}

	@Override
	public Route getRouteByCustomerAndDeliveryDate(long customerID, Date plannedDeliveryDate) throws ServerArchipelException {
		ArrayList routes = getAllRoutesForCustomerAndDrivingDate(customerID, plannedDeliveryDate, true);
		return routes.isEmpty() ? null : (Route) routes.get(0);
	}

	@Override
	public Route getRouteIDForOutscanSortBatch(int driveDay, long custId, Date plannedDate) throws ServerArchipelException {
		// the routes of the plant that the session works for (a plant process stores it with setPlantID)
		long plantID = plantOfSession();
		return queryOne("join DAY D on D.DAY_ID = R.DRIVINGDAY_ID where D.DAYNUMBER = ?" + VISITS_CUSTOMER + " and (? <= 0 or R.PLANT_ID = ?) order by R.ROUTENUMBER",
				driveDay, custId, plannedDate, plannedDate, plantID, plantID);
	}

	@Override
	public void loadInfoForCreateRouteControl(Route route) throws ServerArchipelException {
		load(route);
		route.setAllRouteStops(pdRouteStop.getRouteStopsForRouteControlCreation(route.getID()));
	}

	@Override
	public String getRouteNumberAndDescriptioForScanDisplay(long routeID, long stopID) throws ServerArchipelException {
		Route r = queryOne("where R.ROUTE_ID = ?", routeID);
		if (r == null)
			return "";
		Object stopNumber = stopID > 0 ? queryValue("select STOPNUMBER from STOP where STOP_ID = ?", stopID) : null;
		return r.getRouteNumber() + " " + (r.getDescription() == null ? "" : r.getDescription()) + (stopNumber == null ? "" : " - " + stopNumber);
	}

	@Override
	public BusinessUnit getBusinessUnitForRoute(long rID) throws ServerArchipelException {
		long buID = queryLong("select min(BU.BUSINESSUNIT_ID) from BUSINESSUNIT BU, ROUTE R where BU.PLANT_ID = R.PLANT_ID and R.ROUTE_ID = ?", -1, rID);
		if (buID < 0)
			return null;
		// with its code, description and plant, which the route's forms show
		BusinessUnit bu = new BusinessUnit(buID);
		getPD(IPDBusinessUnit.class).loadInfoAndPlant(bu);
		return bu;
	}

	@Override
	public BusinessUnit getInvoiceBusinessUnitForRoute(long rID) throws ServerArchipelException {
		return getBusinessUnitForRoute(rID);
	}

	@Override
	public Object updatePlantIDAndDepotID(long routeID, long plantID, long depotID) throws ServerArchipelException {
		return update("update ROUTE set PLANT_ID = ?, DEPOT_ID = ? where ROUTE_ID = ?", plantID, depotID > 0 ? Long.valueOf(depotID) : null, routeID);
	}

	@Override
	public void setPlantID(long plantID) throws ServerArchipelException {
		setSessionVariable("plantID", plantID);
	}

	/** the route codes of the routes, each once */
	@Override
	public List<DTOCode> getRouteCodeMasterList() throws ServerArchipelException {
		List<DTOCode> result = new ArrayList<DTOCode>();
		for (Object[] row : SqlHelper.rows("select distinct ROUTECODE from ROUTE where ROUTECODE is not null order by ROUTECODE"))
			result.add(new DTOCode((String) row[0]));
		return result;
	}

	// ---------------------------------------------------------------- route stops and stops of a customer

	@Override
	public ArrayList getLastInRouteAndRouteStopAndDateOfCustomer(long customerID, Date sysDate, int number, long id) throws ServerArchipelException {
		return lastIn(customerID, sysDate, id, -1, -1);
	}

	@Override
	public ArrayList getLastInRouteAndRouteStopAndDateOfCustomer(long customerID, Date dvDate, int typeOfMerchandise, long delPointID, boolean flag,
			long plantID) throws ServerArchipelException {
		return lastIn(customerID, dvDate, delPointID, plantID, -1);
	}

	@Override
	public ArrayList getLastInRouteAndRouteStopAndDateOfCustomer(long customerID, Date dvDate, int typeOfMerchandise, long delPointID, boolean flag,
			long plantID, boolean flag2, long filterOnDeliverySchemeIdFromCpl) throws ServerArchipelException {
		return lastIn(customerID, dvDate, delPointID, plantID, filterOnDeliverySchemeIdFromCpl);
	}

	/** the customer's first moved-in stop (status 3) from the delivery date on and before the next date (when given), with the driving date of its route control, or null */
	@Override
	public Stop getNextDateFromMovedInStops(Date deliveryDate, Date nextDate, long customerID, long delPointID) throws ServerArchipelException {
		return firstStop("S.STATUS = 3", deliveryDate, nextDate, customerID, delPointID);
	}

	/** like getNextDateFromMovedInStops, for moved-in stops and the manual stops (normal stops of no route stop) */
	@Override
	public Stop getNextDateFromMovedInOrManualStops(Date deliveryDate, Date date, long customerID, long delPointID, int number)
			throws ServerArchipelException {
		return firstStop("(S.STATUS = 3 or (S.STATUS = 0 and S.ROUTESTOP_ID is null))", deliveryDate, date, customerID, delPointID);
	}

	/**
	 * the customer's route stop, active on the visit date, on an active route of the plant that drives on the day, that delivers
	 * in the delivery scheme on that day (DELIVERYSCHEMESPERSTOP); for the delivery point above 0, for -2 the stop without a
	 * delivery point, else any; on the route when above 0; the first by route and stop number, or null
	 */
	@Override
	public RouteStop getRouteStopForCustomerAndDeliveryScheme(long plantID, long customerID, long dsID, int day, long deliveryPointID, long routeID,
			Date visitDate) throws ServerArchipelException {
		long id = queryLong("select RS.ROUTESTOP_ID from ROUTESTOP RS join ROUTE R on R.ROUTE_ID = RS.ROUTE_ID join DAY D on D.DAY_ID = R.DRIVINGDAY_ID"
				+ " where R.PLANT_ID = ? and RS.CUSTOMER_ID = ? and D.DAYNUMBER = ?" + activeFilter("Y")
				+ " and (RS.DATEACTIVE is null or RS.DATEACTIVE <= ?) and (RS.DATEINACTIVE is null or RS.DATEINACTIVE > ?)"
				+ " and exists (select 1 from DELIVERYSCHEMESPERSTOP DSS where DSS.ROUTESTOP_ID = RS.ROUTESTOP_ID and DSS.DELIVERYSCHEME_ID = ?"
				+ " and DSS.DAY_ID = R.DRIVINGDAY_ID)"
				+ (deliveryPointID > 0 ? " and RS.DELIVERYPOINT_ID = " + deliveryPointID : deliveryPointID == -2 ? " and RS.DELIVERYPOINT_ID is null" : "")
				+ (routeID > 0 ? " and R.ROUTE_ID = " + routeID : "") + " order by R.ROUTENUMBER, RS.STOPNUMBER", -1, plantID, customerID, day, visitDate,
				visitDate, dsID);
		if (id < 0)
			return null;
		RouteStop routeStop = new RouteStop(id);
		pdRouteStop.load(routeStop);
		return routeStop;
	}

	@Override
	public List<RouteStop> getCustomerRouteStopsToDeliver(Date deliveryDate, long plantID, long businessUnitID, String minDepotCode, String maxDepotCode,
			int minRouteNumber, int maxRouteNumber) throws ServerArchipelException {
		// in the depot and route number ranges where given
		return routeStopsToDeliver(" left join DEPOT DP on DP.DEPOT_ID = R.DEPOT_ID where coalesce(DP.CODE, ' ') >= coalesce(?, DP.CODE, ' ')"
				+ " and coalesce(DP.CODE, ' ') <= coalesce(?, DP.CODE, ' ') and (R.ROUTENUMBER >= ? or ? < 0) and (R.ROUTENUMBER <= ? or ? < 0)", deliveryDate,
				plantID, businessUnitID, minDepotCode, maxDepotCode, minRouteNumber, minRouteNumber, maxRouteNumber, maxRouteNumber);
	}

	/**
	 * the route stops active on the date, on the plant's active routes that drive that day, at active customers that the business
	 * unit processes, each with its route and customer number; those of the routes joined and kept by the condition (its
	 * parameters the values after the business unit), ordered by route and stop number
	 */
	private List<RouteStop> routeStopsToDeliver(String condition, Date deliveryDate, long plantID, long businessUnitID, Object... values)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RouteStop> result = new ArrayList<RouteStop>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select RS.ROUTESTOP_ID, C.CUSTOMERNUMBER from ROUTESTOP RS join ROUTE R on R.ROUTE_ID = RS.ROUTE_ID"
					+ " join DAY D on D.DAY_ID = R.DRIVINGDAY_ID join CUSTOMER C on C.CUSTOMER_ID = RS.CUSTOMER_ID" + condition
					+ " and R.PLANT_ID = ? and D.DAYNUMBER = ?" + activeFilter("Y")
					+ " and (RS.DATEACTIVE is null or RS.DATEACTIVE <= ?) and (RS.DATEINACTIVE is null or RS.DATEINACTIVE > ?) and C.ACTIVE = 'Y'"
					+ " and (C.DEFAULTBUSINESSUNIT_ID = ? or exists (select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = C.CUSTOMER_ID"
					+ " and CA.PROCESSBUSINESSUNIT_ID = ?)) order by R.ROUTENUMBER, RS.STOPNUMBER");
			Object[] params = Arrays.copyOf(values, values.length + 6);
			System.arraycopy(new Object[] { plantID, ABSUtil.getABSDayOfWeek(deliveryDate), deliveryDate, deliveryDate, businessUnitID, businessUnitID }, 0,
					params, values.length, 6);
			bind(stmt, params);
			rs = stmt.executeQuery();
			while (rs.next()) {
				RouteStop routeStop = new RouteStop(rs.getLong(1));
				pdRouteStop.load(routeStop);
				routeStop.getCustomer().setNumber(rs.getLong(2));
				loadInfo(routeStop.getRoute());
				result.add(routeStop);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public List<RouteStop> getCustomerRouteStopsToDeliver(Date deliveryDate, long plantID, long businessUnitID, long minCustomerNumber,
			long maxCustomerNumber, long minDistributionPointNo, long maxDistributionPointNo, long minDepartmentCode, long maxDepartmentCode)
			throws ServerArchipelException {
		// of the customers in the number range that have a distribution point (at the route stop's delivery point when it has one)
		// in the department number range and, where given (above 0), in the distribution point number range
		return routeStopsToDeliver(" where C.CUSTOMERNUMBER between ? and ? and exists (select 1 from DISTRIBUTIONPOINT DIP join DEPARTMENT DEP"
				+ " on DEP.DEPARTMENT_ID = DIP.DEPARTMENT_ID where DEP.CUSTOMER_ID = C.CUSTOMER_ID and DEP.DEPARTMENTNUMBER between ? and ?"
				+ " and (DIP.DISTRIBUTIONPOINTNUMBER >= ? or ? <= 0) and (DIP.DISTRIBUTIONPOINTNUMBER <= ? or ? <= 0)"
				+ " and (RS.DELIVERYPOINT_ID is null or DIP.DELIVERYPOINT_ID = RS.DELIVERYPOINT_ID))", deliveryDate, plantID, businessUnitID,
				minCustomerNumber, maxCustomerNumber, minDepartmentCode, maxDepartmentCode, minDistributionPointNo, minDistributionPointNo,
				maxDistributionPointNo, maxDistributionPointNo);
	}

	/** the routes of the customer's stops (not moved out nor cancelled) on the route controls of the date, at the delivery point when above 0 */
	@Override
	public ArrayList getRoutesForPendingDeliveries(Date date, long customer_ID, long deliveryPoint_ID) throws ServerArchipelException {
		return query("where R.ROUTE_ID in (select RC.ROUTE_ID from STOP S, ROUTECONTROL RC where RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID"
				+ " and RC.DRIVINGDATE = ? and S.CUSTOMER_LINK_ID = ? and S.STATUS in (0, 3) and (? <= 0 or S.DELIVERYPOINT_ID = ?))"
				+ " order by R.ROUTENUMBER", date, customer_ID, deliveryPoint_ID, deliveryPoint_ID);
	}

	/**
	 * the customer's stops for a bag tag picked up on the date: first the stop on the pick-up route's route control of that date,
	 * then the first stop after that date that returns the bag (at the delivery point when above 0); either may be null
	 */
	@Override
	public ArrayList getRoutesInfoForBagTag(long customerID, Date pickUpDate, Route pickUpRoute, long deliveryPointID) throws ServerArchipelException {
		String stops = "select S.STOP_ID, RC.ROUTECONTROL_ID, RC.ROUTE_ID from STOP S, ROUTECONTROL RC where RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID"
				+ " and S.CUSTOMER_LINK_ID = ? and S.STATUS in (0, 3) and (? <= 0 or S.DELIVERYPOINT_ID = ?)";
		ArrayList result = new ArrayList();
		result.add(stop(SqlHelper.row(stops + " and RC.DRIVINGDATE = ? and RC.ROUTE_ID = ? order by S.STOPNUMBER", customerID, deliveryPointID,
				deliveryPointID, pickUpDate, pickUpRoute == null ? -1L : pickUpRoute.getID())));
		result.add(stop(SqlHelper.row(stops + " and RC.DRIVINGDATE > ? order by RC.DRIVINGDATE, S.STOPNUMBER", customerID, deliveryPointID,
				deliveryPointID, pickUpDate)));
		return result;
	}

	/** the stop of a row of stop, route control and route IDs, or null */
	private static Stop stop(Object[] row) {
		if (row == null)
			return null;
		Stop stop = new Stop(((Number) row[0]).longValue());
		RouteControl rc = new RouteControl(((Number) row[1]).longValue());
		rc.setRoute(new Route(((Number) row[2]).longValue()));
		stop.setRouteControl(rc);
		return stop;
	}

	/**
	 * The customer's last visit on or before the date: the route, the date and the route stop (in this order in the list; three
	 * nulls when none of the seven days before has one) of the first of those days, going back from the date, on which an active
	 * route stop of the customer (for the delivery point and plant when above 0) is on a route that drives that day (and delivers in
	 * the delivery scheme that day, when above 0).
	 */
	private ArrayList lastIn(long customerID, Date date, long deliveryPointID, long plantID, long deliverySchemeID) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		if (date != null) {
			for (int back = 0; back < 7; back++) {
				Date day = ABSUtil.getDatePlusDays(date, -back);
				long routeStopID = queryLong("select RS.ROUTESTOP_ID from ROUTESTOP RS, ROUTE R, DAY D where R.ROUTE_ID = RS.ROUTE_ID and D.DAY_ID = R.DRIVINGDAY_ID"
						+ " and RS.CUSTOMER_ID = ? and D.DAYNUMBER = ? and (RS.DATEACTIVE is null or RS.DATEACTIVE <= ?) and (RS.DATEINACTIVE is null or RS.DATEINACTIVE > ?)"
						+ (deliveryPointID > 0 ? " and RS.DELIVERYPOINT_ID = " + deliveryPointID : "") + (plantID > 0 ? " and R.PLANT_ID = " + plantID : "")
						+ " and (? <= 0 or exists (select 1 from DELIVERYSCHEMESPERSTOP P where P.ROUTESTOP_ID = RS.ROUTESTOP_ID and P.DAY_ID = R.DRIVINGDAY_ID"
						+ " and P.DELIVERYSCHEME_ID = ?)) order by R.ROUTENUMBER, RS.STOPNUMBER", -1, customerID, ABSUtil.getABSDayOfWeek(day), day, day,
						deliverySchemeID, deliverySchemeID);
				if (routeStopID > 0) {
					RouteStop routeStop = new RouteStop(routeStopID);
					pdRouteStop.load(routeStop);
					result.add(routeStop.getRoute());
					result.add(day);
					result.add(routeStop);
					return result;
				}
			}
		}
		result.add(null);
		result.add(null);
		result.add(null);
		return result;
	}

	/** the customer's first stop that meets the condition on its status in the period, with its route control's driving date, or null */
	private Stop firstStop(String statusCondition, Date fromDate, Date beforeDate, long customerID, long deliveryPointID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select S.STOP_ID, RC.ROUTECONTROL_ID, RC.DRIVINGDATE from STOP S, ROUTECONTROL RC"
					+ " where RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID and S.CUSTOMER_LINK_ID = ? and " + statusCondition + " and RC.DRIVINGDATE >= ?"
					+ (beforeDate == null ? "" : " and RC.DRIVINGDATE < ?") + (deliveryPointID > 0 ? " and S.DELIVERYPOINT_ID = " + deliveryPointID : "")
					+ " order by RC.DRIVINGDATE, S.STOPNUMBER");
			stmt.setLong(1, customerID);
			stmt.setDate(2, fromDate);
			if (beforeDate != null)
				stmt.setDate(3, beforeDate);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			Stop stop = new Stop(rs.getLong(1));
			RouteControl rc = new RouteControl(rs.getLong(2));
			rc.setDrivingDate(rs.getDate(3));
			stop.setRouteControl(rc);
			return stop;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
