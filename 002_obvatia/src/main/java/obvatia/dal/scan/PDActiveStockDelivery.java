/*
 * Maps ACTIVESTOCKDELIVERY rows to ActiveStockDelivery objects and answers the route and product
 * queries built on them. The constructor's SQL strings are the base class's statements. create and
 * store share bindValues, and loadInfo and select share readDataIntoObject, so all four follow the
 * column order of FIELDS. Route views come from loadRouteViews, which sums each route control's
 * quantities and derives status and priority. Product and product-group totals come from
 * selectRows, which wraps a grouping statement so criteria can filter on its aliases. Every
 * statement runs on Transaction.getConnection(), and the session supplies language and plant.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.ActiveStockDelivery;
import obvatia.bl.scan.BulkPutUpRouteView;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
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

import org.springframework.stereotype.Repository;

/**
 * Delegate of the active stock deliveries (ACTIVESTOCKDELIVERY): per route control, the quantity of
 * a product and size requested for a customer's stop and the quantity delivered from the active
 * stock.
 */
@Repository
public class PDActiveStockDelivery extends PersistenceDelegate<ActiveStockDelivery> implements IPDActiveStockDelivery {

	/**
	 * This column order is the contract for CREATE, LOAD, select and readDataIntoObject: 15
	 * columns, with the ID first and the user and timestamp last.
	 */
	private static final String FIELDS = "ACTIVESTOCKDELIVERY_ID,ROUTECONTROL_ID,CUSTOMER_ID,RELATEDCUSTOMER_ID,PRODUCT_ID,SIZEDEFINITION_ID,"
			+ "FINISHINGMETHOD_ID,PACKINGNOTELINE_ID,STOPNUMBER,DELIVERFROM,QUANTITYREQUESTED,QUANTITYDELIVERED,QUANTITYSUBSTITUTED,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * getParams gets 15, the column count of FIELDS. STORE sets the same columns minus the ID, in
	 * the same order, so bindValues serves both insert and update.
	 */
	public PDActiveStockDelivery() {
		CREATE = "insert into ACTIVESTOCKDELIVERY (" + FIELDS + ") values (" + getParams(15) + ")";
		STORE = "update ACTIVESTOCKDELIVERY set ROUTECONTROL_ID = ?, CUSTOMER_ID = ?, RELATEDCUSTOMER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, "
				+ "FINISHINGMETHOD_ID = ?, PACKINGNOTELINE_ID = ?, STOPNUMBER = ?, DELIVERFROM = ?, QUANTITYREQUESTED = ?, QUANTITYDELIVERED = ?, "
				+ "QUANTITYSUBSTITUTED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ACTIVESTOCKDELIVERY_ID = ?";
		REMOVE = "delete from ACTIVESTOCKDELIVERY where ACTIVESTOCKDELIVERY_ID = ?";
		TABLENAME = "ACTIVESTOCKDELIVERY";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from ACTIVESTOCKDELIVERY where ACTIVESTOCKDELIVERY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ACTIVESTOCKDELIVERY where ACTIVESTOCKDELIVERY_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, ActiveStockDelivery o, long sysUserID) throws Exception {
		// The next ID is taken before binding and stored on the object so the caller sees it. It
		// goes into placeholder 1, and bindValues fills 2 to 15.
		long id = getTableNextID(Transaction.getConnection(), "ACTIVESTOCKDELIVERY");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ActiveStockDelivery o, long sysUserID) throws Exception {
		// From 1, bindValues fills placeholders 1 to 14 and returns 15, the where clause's ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An update of zero rows means the ID no longer exists. It is raised as an SQLException
		// carrying NO_DATA_FOUND instead of passing silently.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/**
	 * A null reference is bound as an SQL NULL of NUMERIC type, so an unset link is stored as NULL
	 * and not as 0.
	 */
	private static void setID(PreparedStatement stmt, int idx, obvatia.bl.PersistentObject po) throws SQLException {
		if (po == null)
			stmt.setNull(idx, Types.NUMERIC);
		else
			stmt.setLong(idx, po.getID());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ActiveStockDelivery o, long sysUserID) throws SQLException {
		// Binds seven references, five ints, the user and the timestamp, 14 placeholders in all.
		// The order must match STORE's set list.
		setID(stmt, idx++, o.getRouteControl());
		setID(stmt, idx++, o.getCustomer());
		setID(stmt, idx++, o.getRelatedCustomer());
		setID(stmt, idx++, o.getProduct());
		setID(stmt, idx++, o.getSizeDefinition());
		setID(stmt, idx++, o.getFinishingMethod());
		setID(stmt, idx++, o.getPackingNoteLine());
		stmt.setInt(idx++, o.getStopNumber());
		stmt.setInt(idx++, o.getDeliverFrom());
		stmt.setInt(idx++, o.getQuantityRequested());
		stmt.setInt(idx++, o.getQuantityDelivered());
		stmt.setInt(idx++, o.getQuantitySubstituted());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is always the current time, not the object's own value, so it records the
		// last write.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ActiveStockDelivery o) throws Exception {
		ResultSet rs = null;
		try {
			// The statement is LOAD, with one placeholder for the ID. Only the result set is
			// closed here.
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ActiveStockDelivery o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long id = rs.getLong(idx++);
		// getLong reads NULL as 0, so wasNull tells the two apart and a missing link becomes null
		// rather than an object with ID 0.
		o.setRouteControl(rs.wasNull() ? null : new RouteControl(id));
		id = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new Customer(id));
		id = rs.getLong(idx++);
		o.setRelatedCustomer(rs.wasNull() ? null : new Customer(id));
		id = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(idx++);
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		id = rs.getLong(idx++);
		o.setPackingNoteLine(rs.wasNull() ? null : new PackingNoteLine(id));
		// For the int columns, NULL reads as getInt's 0, so a missing quantity counts as zero.
		o.setStopNumber(rs.getInt(idx++));
		o.setDeliverFrom(rs.getInt(idx++));
		o.setQuantityRequested(rs.getInt(idx++));
		o.setQuantityDelivered(rs.getInt(idx++));
		o.setQuantitySubstituted(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<ActiveStockDelivery> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// getSQLWhere gives null when the criteria hold no condition. The where keyword is then
		// left out, and select binds nothing.
		String sqlWhere = getSQLWhere(sc);
		return select("select " + FIELDS + " from ACTIVESTOCKDELIVERY" + (sqlWhere != null ? " where " + sqlWhere : "")
				+ " order by ROUTECONTROL_ID, STOPNUMBER, ACTIVESTOCKDELIVERY_ID", sc);
	}

	/** the deliveries of the statement, which selects FIELDS; the parameters are a selection criteria or plain values */
	private ArrayList<ActiveStockDelivery> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ActiveStockDelivery> result = new ArrayList<ActiveStockDelivery>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// A lone SelectionCriteria binds its own variables, and only when it produced a where
			// clause. Any other arguments bind by position from 1, and an Object[] passed as the
			// varargs spreads into these positions.
			if (parameters.length == 1 && parameters[0] instanceof SelectionCriteria) {
				if (getSQLWhere((SelectionCriteria) parameters[0]) != null)
					doBindVariables(stmt, (SelectionCriteria) parameters[0]);
			} else {
				for (int i = 0; i < parameters.length; i++)
					stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ActiveStockDelivery o = new ActiveStockDelivery(rs.getLong(1));
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Any failure while preparing, binding or reading goes to
			// ExceptionHandlerServer.handle. The result set and statement are closed either way.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** runs the statement with the parameters */
	private void update(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			// The affected row count is ignored, so a statement that matches no rows passes
			// silently, unlike store.
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateQuantityRequested(long routeControlID) throws ServerArchipelException {
		// the requests of the route control are counted again from zero
		update("update ACTIVESTOCKDELIVERY set QUANTITYREQUESTED = 0, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ?", getSysUserID(),
				new Timestamp(System.currentTimeMillis()), routeControlID);
	}

	@Override
	public void removeAllZeroQuantities(long routeControlID) throws ServerArchipelException {
		// Deletes the route control's rows whose three quantities are each zero or NULL. A row
		// with 0 requested but 2 substituted stays. A product-less row that has counted nothing is
		// removed too.
		update("delete from ACTIVESTOCKDELIVERY where ROUTECONTROL_ID = ? and nvl(QUANTITYREQUESTED, 0) = 0 and nvl(QUANTITYDELIVERED, 0) = 0 "
				+ "and nvl(QUANTITYSUBSTITUTED, 0) = 0", routeControlID);
	}

	@Override
	public void removeAllZeroQuantitiesPerRoute(long routeControlID) throws ServerArchipelException {
		removeAllZeroQuantities(routeControlID);
	}

	@Override
	public ArrayList getAllForOutscanBulkByRoute(SelectionCriteria sc) throws ServerArchipelException {
		// the route controls of the plant by status (1 not started, 2 in progress, 3 opened by a
		// workstation, 4 completed); completed ones only when driven in the chosen date range
		java.util.List<Integer> statuses = new ArrayList<Integer>();
		Object from = null;
		Object to = null;
		// Fields are matched by name only. The four status names each add their status, the two
		// date names give the completed range, and other fields are ignored.
		for (int i = 0; sc != null && i < sc.getNoConditions(); i++) {
			String field = sc.getField(i);
			if ("statusNotStarted".equals(field))
				statuses.add(1);
			else if ("statusInProgress".equals(field))
				statuses.add(2);
			else if ("statusOpened".equals(field))
				statuses.add(3);
			else if ("statusCompleted".equals(field))
				statuses.add(4);
			else if ("statusCompletedFromDate".equals(field))
				from = sc.getValue(i);
			else if ("statusCompletedToDate".equals(field))
				to = sc.getValue(i);
		}
		ArrayList<BulkPutUpRouteView> result = new ArrayList<BulkPutUpRouteView>();
		// With no status chosen, nothing could pass the final filter, so the query is skipped.
		if (statuses.isEmpty())
			return result;
		// The value is -1 when the session has no current business unit or that unit has no plant.
		// The (? = -1) test then lets every plant through.
		long plantID = getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null
				? getSession().getCurrentBusinessUnit().getPlant().getID() : -1;
		// Because and binds tighter than or, a route passes if it is not completed and either has
		// rows in A, the aggregate alias inside loadRouteViews, or drives today or later. It also
		// passes if it is completed and drove in the range, which defaults from the epoch to now.
		// Status is derived in loadRouteViews, so the status filter runs afterwards, and the kept
		// views' priorities can have gaps, such as 1, 3, 4.
		for (BulkPutUpRouteView view : loadRouteViews("left join", "(RC.PLANT_ID = ? or ? = -1) and (nvl(RC.BULKPUTUPROUTECOMPLETED, 'N') <> 'Y' "
				+ "and (A.ROUTECONTROL_ID is not null or RC.DRIVINGDATE >= trunc(sysdate)) or RC.BULKPUTUPROUTECOMPLETED = 'Y' and trunc(RC.DRIVINGDATE) between trunc(?) and trunc(?))",
				plantID, plantID, from != null ? from : new Date(0), to != null ? to : new Date(System.currentTimeMillis())))
			if (statuses.contains(view.getStatus()))
				result.add(view);
		return result;
	}

	@Override
	public void addMissingActiveStockDeliveryForOutscanBulk(ArrayList<Long> routeIDs) throws ServerArchipelException {
		// each route control gets its row without a product, which counts the substitutes
		if (routeIDs == null)
			return;
		// A route control that already has its product-less row is skipped, so repeated calls add
		// nothing. A new row sets only the route control and DeliverFrom 1.
		for (Long routeControlID : routeIDs) {
			if (getActiveStockForSubstitute(routeControlID) != null)
				continue;
			ActiveStockDelivery o = new ActiveStockDelivery();
			o.setRouteControl(new RouteControl(routeControlID));
			o.setDeliverFrom(1);
			create(o);
		}
	}

	@Override
	public ArrayList<BulkPutUpRouteView> loadRoutesForOutscanBulkByRoute(ArrayList<Long> routeIDs) throws ServerArchipelException {
		// the routes not completed yet that have active stock deliveries
		if (routeIDs == null || routeIDs.isEmpty())
			return new ArrayList<BulkPutUpRouteView>();
		// The inner join keeps only route controls with rows. The IDs bind in list order after the
		// language, and the array spreads into the varargs.
		return loadRouteViews("join", ABSUtil.prepareConditionsForSqlInSplitted("RC.ROUTECONTROL_ID", routeIDs.size())
				+ " and nvl(RC.BULKPUTUPROUTECOMPLETED, 'N') <> 'Y'", routeIDs.toArray());
	}

	@Override
	public ArrayList loadProductsForOutscanBulkByRoute(long routeControlID) throws ServerArchipelException {
		return loadAllRouteProductsForFullLoadStatusControl(routeControlID, null);
	}

	@Override
	public BulkPutUpRouteView loadRouteForOutscanBulkByRoute(long routeControlID) throws ServerArchipelException {
		// Under the inner join, an existing route control with no rows gives null.
		ArrayList<BulkPutUpRouteView> views = loadRouteViews("join", "RC.ROUTECONTROL_ID = ?", routeControlID);
		return views.isEmpty() ? null : views.get(0);
	}

	@Override
	public ArrayList loadAllRoutesForFullLoadStatusControl(Date date, Date date2, int statusOfRoute) throws ServerArchipelException {
		// the routes driving in the range with active stock: 1 those not filled yet, 2 those filled, 3 all
		ArrayList<BulkPutUpRouteView> result = new ArrayList<BulkPutUpRouteView>();
		// A null date2 narrows the range to the single day of date.
		for (BulkPutUpRouteView view : loadRouteViews("join", "trunc(RC.DRIVINGDATE) between trunc(?) and trunc(?)", date, date2 != null ? date2 : date)) {
			// Substitutes don't count, because DELIVERED skips the product-less row. With 10
			// requested and 8 delivered, the route is unfilled, however much was substituted.
			boolean filled = view.getDelivered() >= view.getRequested();
			// Status 3 keeps all routes, 2 keeps the filled ones, and any other value, 1 included,
			// keeps the unfilled ones.
			if (statusOfRoute == 3 || (statusOfRoute == 2) == filled)
				result.add(view);
		}
		return result;
	}

	/**
	 * The language binds first because the description join's placeholder comes before the dates.
	 * The inner join to PRODUCT drops product-less rows, and the rows carry ID, CODE, DESCRIPTION,
	 * REQUESTED and DELIVERED but no SIZECODE.
	 */
	@Override
	public ArrayList loadAllProductGroupsForFullLoadStatusControl(Date date, Date date2, SelectionCriteria sc) throws ServerArchipelException {
		// per product group: requested and delivered of the route controls driving in the date range
		return selectRows("select PG.PRODUCTGROUP_ID ID, PG.CODE CODE, PGD.DESCRIPTION DESCRIPTION, "
				+ "sum(nvl(ASD.QUANTITYREQUESTED, 0)) REQUESTED, sum(nvl(ASD.QUANTITYDELIVERED, 0)) DELIVERED "
				+ "from ACTIVESTOCKDELIVERY ASD join ROUTECONTROL RC on RC.ROUTECONTROL_ID = ASD.ROUTECONTROL_ID "
				+ "join PRODUCT P on P.PRODUCT_ID = ASD.PRODUCT_ID join PRODUCTGROUP PG on PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID "
				+ "left join PRODUCTGROUP_DESC PGD on PGD.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID and PGD.LANGUAGE_ID = ? "
				+ "where trunc(RC.DRIVINGDATE) between trunc(?) and trunc(?) group by PG.PRODUCTGROUP_ID, PG.CODE, PGD.DESCRIPTION", sc, "CODE",
				getSession().getCurrentLanguage().getID(), date, date2 != null ? date2 : date);
	}

	/**
	 * PRODUCT_ROWS opens with the language placeholder, so the language binds before the two
	 * dates. The route join and where clause go ahead of PRODUCT_GROUP_BY, which stays last.
	 */
	@Override
	public ArrayList loadAllProductsForFullLoadStatusControl(Date date, Date date2, SelectionCriteria sc) throws ServerArchipelException {
		// per product and size: requested and delivered of the route controls driving in the date range
		return selectRows(PRODUCT_ROWS + "join ROUTECONTROL RC on RC.ROUTECONTROL_ID = ASD.ROUTECONTROL_ID "
				+ "where trunc(RC.DRIVINGDATE) between trunc(?) and trunc(?) " + PRODUCT_GROUP_BY, sc, "CODE, SIZECODE",
				getSession().getCurrentLanguage().getID(), date, date2 != null ? date2 : date);
	}

	/**
	 * Only the route control ID follows the language. The rows take the same shape as the
	 * date-range form, one per product and size code.
	 */
	@Override
	public ArrayList loadAllRouteProductsForFullLoadStatusControl(long routeControlID, SelectionCriteria sc) throws ServerArchipelException {
		// per product and size: requested and delivered of the route control
		return selectRows(PRODUCT_ROWS + "where ASD.ROUTECONTROL_ID = ? " + PRODUCT_GROUP_BY, sc, "CODE, SIZECODE",
				getSession().getCurrentLanguage().getID(), routeControlID);
	}

	/**
	 * Values bind in placeholder order: product, language, size, packing note, and the customer
	 * last in the where clause.
	 */
	@Override
	public ArrayList getInfoForMatLabel(long customerID, long productID, long sizeDefinitionID, long packingNoteID) throws ServerArchipelException {
		// the fifteen fields of a mat label: customer, its visit address, product, size, packing note, stop and route
		Object[] row = obvatia.dal.SqlHelper.row("select C.CUSTOMERNUMBER, C.NAME, AD.STREET, AD.ZIPCODE, AD.CITY, P.CODE, PD.DESCRIPTION, SD.CODE, "
				+ "PN.NOTENUMBER, PN.STOPNUMBER, PN.DELIVERYDATE, R.ROUTENUMBER, R.DESCRIPTION, RC.DRIVINGDATE, DP.DESCRIPTION "
				+ "from CUSTOMER C left join ADDRESS AD on AD.ADDRESS_ID = C.VISITADDRESS_ID "
				+ "join PRODUCT P on P.PRODUCT_ID = ? left join PRODUCT_DESC PD on PD.PRODUCT_ID = P.PRODUCT_ID and PD.LANGUAGE_ID = ? "
				+ "join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = ? join PACKINGNOTE PN on PN.PACKINGNOTE_ID = ? "
				+ "left join ROUTECONTROL RC on RC.ROUTECONTROL_ID = PN.ROUTECONTROL_ID left join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID "
				+ "left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID where C.CUSTOMER_ID = ?",
				productID, getSession().getCurrentLanguage().getID(), sizeDefinitionID, packingNoteID, customerID);
		// Inner joins make the row null when the customer, product, size or packing note is
		// missing, and the list is then empty. Otherwise each NULL becomes an empty string,
		// keeping the values in select order.
		ArrayList info = new ArrayList();
		if (row != null)
			for (Object value : row)
				info.add(value == null ? "" : value);
		return info;
	}

	@Override
	public ActiveStockDelivery getDeliveryByProductSizeRoute(long productID, long sizeID, long customerID, ArrayList routeControlIDs) throws ServerArchipelException {
		// the delivery of the product and size for the customer (any customer for -1) in one of the route controls
		if (routeControlIDs == null || routeControlIDs.isEmpty())
			return null;
		StringBuilder sql = new StringBuilder("select " + FIELDS + " from ACTIVESTOCKDELIVERY where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?");
		ArrayList<Object> parameters = new ArrayList<Object>();
		parameters.add(productID);
		parameters.add(sizeID);
		// Only an ID above zero filters by customer, so -1, 0 or any negative ID matches every
		// customer.
		if (customerID > 0) {
			sql.append(" and CUSTOMER_ID = ?");
			parameters.add(customerID);
		}
		sql.append(" and ").append(ABSUtil.prepareConditionsForSqlInSplitted("ROUTECONTROL_ID", routeControlIDs.size()));
		for (Object routeControlID : routeControlIDs)
			parameters.add(routeControlID);
		// Rows still short of their request sort first, then by stop, so the lowest open stop
		// wins. With stop 1 full and stop 3 at 2 of 5, stop 3 is returned. A NULL quantity makes
		// the test unknown, and such a row sorts with the full ones.
		sql.append(" order by case when QUANTITYDELIVERED < QUANTITYREQUESTED then 0 else 1 end, STOPNUMBER, ACTIVESTOCKDELIVERY_ID");
		ArrayList<ActiveStockDelivery> result = select(sql.toString(), parameters.toArray());
		return result.isEmpty() ? null : result.get(0);
	}

	@Override
	public ActiveStockDelivery getActiveStockForSubstitute(Long routeControlID) throws ServerArchipelException {
		// the route control's row without a product
		ArrayList<ActiveStockDelivery> result = select("select " + FIELDS + " from ACTIVESTOCKDELIVERY where ROUTECONTROL_ID = ? and PRODUCT_ID is null "
				+ "order by ACTIVESTOCKDELIVERY_ID", routeControlID);
		return result.isEmpty() ? null : result.get(0);
	}

	@Override
	public boolean isRouteCompleted(long routeControlID) throws ServerArchipelException {
		// every request of the route control is delivered
		ArrayList<ActiveStockDelivery> open = select("select " + FIELDS + " from ACTIVESTOCKDELIVERY where ROUTECONTROL_ID = ? "
				+ "and nvl(QUANTITYDELIVERED, 0) + nvl(QUANTITYSUBSTITUTED, 0) < nvl(QUANTITYREQUESTED, 0)", routeControlID);
		// NULL counts as 0: 5 requested with 3 delivered and 2 substituted is complete. A route
		// control with no rows has nothing open, so it is completed too.
		return open.isEmpty();
	}

	@Override
	public ActiveStockDelivery getDeliveryByProductForPackers(long productID, long sizeID, long routeControlID) throws ServerArchipelException {
		ArrayList<ActiveStockDelivery> result = select("select " + FIELDS + " from ACTIVESTOCKDELIVERY where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? "
				+ "and ROUTECONTROL_ID = ? order by ACTIVESTOCKDELIVERY_ID", productID, sizeID, routeControlID);
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * The route views of the route controls that meet the condition, in order of packing deadline;
	 * join is "join" for those with active stock deliveries only, "left join" for all.
	 */
	private ArrayList<BulkPutUpRouteView> loadRouteViews(String join, String condition, Object... parameters) throws ServerArchipelException {
		// The language takes placeholder 1 because the day-description join comes before the
		// subquery and the caller's condition, whose parameters follow in order.
		Object[] values = new Object[parameters.length + 1];
		values[0] = getSession().getCurrentLanguage().getID();
		System.arraycopy(parameters, 0, values, 1, parameters.length);
		ArrayList<BulkPutUpRouteView> result = new ArrayList<BulkPutUpRouteView>();
		int priority = 0;
		// DELIVERED leaves out the product-less row, while SUBSTITUTED sums every row. The
		// caller's condition may refer to A, and the packing-deadline order sets the priorities.
		for (Object[] row : obvatia.dal.SqlHelper.rows("select RC.ROUTECONTROL_ID, R.ROUTENUMBER, R.DESCRIPTION, DD.DESCRIPTION, RC.DRIVINGDATE, "
				+ "D.CODE, D.DESCRIPTION, RC.PACKINGDEADLINE, nvl(RC.NOOFCONNECTEDUSERS, 0), RC.BULKPUTUPROUTECOMPLETED, A.REQUESTED, A.DELIVERED, "
				+ "A.SUBSTITUTED, A.ROUTECONTROL_ID from ROUTECONTROL RC join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID "
				+ "left join DEPOT D on D.DEPOT_ID = R.DEPOT_ID left join DAY_DESC DD on DD.DAY_ID = R.DRIVINGDAY_ID and DD.LANGUAGE_ID = ? " + join
				+ " (select ROUTECONTROL_ID, sum(nvl(QUANTITYREQUESTED, 0)) REQUESTED, "
				+ "sum(case when PRODUCT_ID is null then 0 else nvl(QUANTITYDELIVERED, 0) end) DELIVERED, sum(nvl(QUANTITYSUBSTITUTED, 0)) SUBSTITUTED "
				+ "from ACTIVESTOCKDELIVERY group by ROUTECONTROL_ID) A on A.ROUTECONTROL_ID = RC.ROUTECONTROL_ID where " + condition
				+ " order by RC.PACKINGDEADLINE, RC.DRIVINGDATE, R.ROUTENUMBER", values)) {
			BulkPutUpRouteView view = new BulkPutUpRouteView();
			long routeControlID = ((Number) row[0]).longValue();
			view.setID(routeControlID);
			view.setRouteControlID(routeControlID);
			view.setRouteNumber(row[1] == null ? null : ((Number) row[1]).longValue());
			view.setRouteDescription((String) row[2]);
			view.setRouteDayDescription((String) row[3]);
			view.setDrivingDate(row[4] == null ? null : new Date(((java.util.Date) row[4]).getTime()));
			view.setDepotCode((String) row[5]);
			view.setDepotDescription((String) row[6]);
			view.setPackingDeadline(row[7] == null ? null : new Timestamp(((java.util.Date) row[7]).getTime()));
			view.setRequested(row[10] == null ? 0 : ((Number) row[10]).longValue());
			view.setDelivered(row[11] == null ? 0 : ((Number) row[11]).longValue());
			view.setSubstitute(row[12] == null ? 0 : ((Number) row[12]).longValue());
			// Under join a matched aggregate always exists. Under left join this marks the routes
			// that have rows.
			view.setExistsActiveStock(row[13] != null);
			view.setPriority(++priority);
			boolean completed = "Y".equals(row[9]);
			view.setBulkPutUpCompleted(completed);
			// Completed gives 4. Otherwise any connected user gives 3, any delivered or
			// substituted quantity gives 2, and anything else gives 1. For example, a route not
			// completed, with no users, 0 delivered and 2 substituted, gives 2.
			view.setStatus(completed ? 4 : ((Number) row[8]).intValue() > 0 ? 3 : view.getDelivered() + view.getSubstitute() > 0 ? 2 : 1);
			result.add(view);
		}
		return result;
	}

	/** the columns ID, CODE, DESCRIPTION, SIZECODE, REQUESTED, DELIVERED of the products; the first parameter is the language */
	private static final String PRODUCT_ROWS = "select P.PRODUCT_ID ID, P.CODE CODE, PD.DESCRIPTION DESCRIPTION, SD.CODE SIZECODE, "
			+ "sum(nvl(ASD.QUANTITYREQUESTED, 0)) REQUESTED, sum(nvl(ASD.QUANTITYDELIVERED, 0)) DELIVERED "
			+ "from ACTIVESTOCKDELIVERY ASD join PRODUCT P on P.PRODUCT_ID = ASD.PRODUCT_ID "
			+ "left join PRODUCT_DESC PD on PD.PRODUCT_ID = P.PRODUCT_ID and PD.LANGUAGE_ID = ? "
			+ "left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = ASD.SIZEDEFINITION_ID ";

	/**
	 * These are the only criteria fields selectRows applies. They must match the statements'
	 * column aliases, because conditions are written against the wrapped statement.
	 */
	private static final java.util.List<String> ROW_COLUMNS = java.util.Arrays.asList("ID", "CODE", "DESCRIPTION", "SIZECODE", "REQUESTED", "DELIVERED");

	private static final String PRODUCT_GROUP_BY = "group by P.PRODUCT_ID, P.CODE, PD.DESCRIPTION, SD.CODE";

	/**
	 * The rows of the statement as lists of their column values, filtered by the criteria on the
	 * statement's column names and sorted by orderBy.
	 */
	private ArrayList selectRows(String sqlStatement, SelectionCriteria sc, String orderBy, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		try {
			// only conditions on the columns of the statement are applied, all of them joined by and
			StringBuilder sqlWhere = new StringBuilder();
			ArrayList<Object> values = new ArrayList<Object>();
			for (int i = 0; sc != null && i < sc.getNoConditions(); i++) {
				String field = sc.getField(i);
				// A field outside ROW_COLUMNS is skipped, not rejected, so one criteria object can
				// carry fields for other queries.
				if (!ROW_COLUMNS.contains(field))
					continue;
				sqlWhere.append(sqlWhere.length() == 0 ? " where " : " and ")
						.append(persistenceDelegateHelper.getOneWhereClause(field, "T." + field, sc.getRelOperator(i)));
				// IS_NULL and IS_NOT_NULL produce no placeholder, so they add no value. Keeping
				// this check in step with the clause keeps the values aligned.
				if (sc.getRelOperator(i) != SelectionCriteria.IS_NULL && sc.getRelOperator(i) != SelectionCriteria.IS_NOT_NULL)
					values.add(persistenceDelegateHelper.getBinding(i, sc));
			}
			// Wrapping the statement as T lets conditions filter the grouped sums by alias, such
			// as REQUESTED above 0. orderBy is inserted as given.
			stmt = Transaction.getConnection().prepareStatement("select * from (" + sqlStatement + ") T" + sqlWhere + " order by " + orderBy);
			int idx = 1;
			// The inner statement's parameters bind first because its placeholders come before the
			// outer where clause's.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(idx++, parameters[i]);
			}
			for (Object value : values) {
				stmt.setObject(idx++, value);
			}
			rs = stmt.executeQuery();
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				ArrayList row = new ArrayList(columns);
				for (int i = 1; i <= columns; i++) {
					Object value = rs.getObject(i);
					// Numbers other than Long become Long, dropping any fraction. Strings, dates
					// and other values pass unchanged.
					row.add(value instanceof Number && !(value instanceof Long) ? Long.valueOf(((Number) value).longValue()) : value);
				}
				result.add(row);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
