/*
 * Maps route assistant transactions to and from ROUTEASSISTANTTRANSACTION rows over JDBC, as a
 * child delegate whose parent is the transaction's route control. Creating and storing share one
 * binder that writes the value columns in the order of FIELDS, and every read goes through one
 * reader that takes them back in that same order. Referenced objects come back as shells holding
 * only their ID; further queries with left joins then fill in what the screens show, such as
 * customer names, stop numbers, codes, addresses, plants and routes. The column order of FIELDS,
 * the STORE statement, the binder and the reader must stay in step, or values land in the wrong
 * columns.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of RouteAssistantTransaction (ROUTEASSISTANTTRANSACTION), the children of a route control.
 */
@Repository
public class PDRouteAssistantTransaction extends PDPOChild<RouteAssistantTransaction> implements IPDRouteAssistantTransaction {

	/**
	 * The ID comes first, then 18 value columns, then the user and the timestamp: 21 in all. The
	 * binder and the reader follow this order, so a new column has to be added to each of them and
	 * to STORE.
	 */
	private static final String FIELDS = "ROUTEASSISTANTTRANSACTION_ID,BUSINESSUNIT_ID,CIRCQUANTITY,CUSTOMERLINK_ID,DATEACTIVE,FINISHINGMETHOD_ID,NEWSTOPNUMBER,PRODUCTLISTPERCUSTOMER_ID,PRODUCT_ID,RENTALQUANTITYADJUSTMENT_ID,ROUTECONTROL_ID,STANDARDDELIVERYLINE_ID,SIZEDEFINITION_ID,STATUS,STOP_ID,TEMPDELSTOPENDDATE,TEMPDELSTOPRENT,TEMPDELSTOPSTARTDATE,TRANSACTIONTYPE,SYSTEMUSER_ID,TIMESTAMP";

	public PDRouteAssistantTransaction() {
		// The statements are not passed to the super constructor; they are assigned to the
		// inherited fields right after it.
		super(null, null, null);
		// The 21 must equal the number of columns in FIELDS, because create binds the ID at 1 and
		// the 20 other values at 2 to 21.
		CREATE = "insert into ROUTEASSISTANTTRANSACTION (" + FIELDS + ") values (" + getParams(21) + ")";
		// The value columns appear in the binder's order, without the ID, which comes last in the
		// where clause at index 21.
		STORE = "update ROUTEASSISTANTTRANSACTION set BUSINESSUNIT_ID = ?, CIRCQUANTITY = ?, CUSTOMERLINK_ID = ?, DATEACTIVE = ?, FINISHINGMETHOD_ID = ?, NEWSTOPNUMBER = ?, PRODUCTLISTPERCUSTOMER_ID = ?, PRODUCT_ID = ?, RENTALQUANTITYADJUSTMENT_ID = ?, ROUTECONTROL_ID = ?, STANDARDDELIVERYLINE_ID = ?, SIZEDEFINITION_ID = ?, STATUS = ?, STOP_ID = ?, TEMPDELSTOPENDDATE = ?, TEMPDELSTOPRENT = ?, TEMPDELSTOPSTARTDATE = ?, TRANSACTIONTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTEASSISTANTTRANSACTION_ID = ?";
		REMOVE = "delete from ROUTEASSISTANTTRANSACTION where ROUTEASSISTANTTRANSACTION_ID = ?";
		TABLENAME = "ROUTEASSISTANTTRANSACTION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from ROUTEASSISTANTTRANSACTION where ROUTEASSISTANTTRANSACTION_ID = ?";
		// "for update" holds the row lock until the database transaction ends, and the query
		// returns who last wrote the row and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ROUTEASSISTANTTRANSACTION where ROUTEASSISTANTTRANSACTION_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, RouteAssistantTransaction o, long sysUserID) throws Exception {
		// The ID is taken before the insert and set on the object, so the caller holds the new ID
		// once this returns.
		long id = getTableNextID(Transaction.getConnection(), "ROUTEASSISTANTTRANSACTION");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The binder's returned index is not needed here, because CREATE has exactly 1 + 20
		// placeholders.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, RouteAssistantTransaction o, long sysUserID) throws Exception {
		// Starting at 1, the binder fills 20 values and returns 21, which is the where clause's ID
		// placeholder.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means the row no longer exists, and this is raised as the
		// NO_DATA_FOUND SQLException.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, RouteAssistantTransaction o, long sysUserID) throws SQLException {
		// An absent reference is bound as a numeric NULL, and a present one as its ID; the same
		// pattern repeats for each reference below.
		if (o.getBusinessUnit() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getBusinessUnit().getID());
		}
		stmt.setInt(idx++, o.getCircQuantity());
		if (o.getCustomerLink() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomerLink().getID());
		}
		// Dates are bound as Timestamps so the time of day is kept; a null date stays null.
		stmt.setTimestamp(idx++, o.getDateActive() == null ? null : new java.sql.Timestamp(o.getDateActive().getTime()));
		if (o.getFinishingMethod() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getFinishingMethod().getID());
		}
		stmt.setInt(idx++, o.getNewStopNumber());
		if (o.getPlpc() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPlpc().getID());
		}
		if (o.getProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProduct().getID());
		}
		if (o.getRentalQtyAdjustment() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getRentalQtyAdjustment().getID());
		}
		if (o.getRouteControl() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getRouteControl().getID());
		}
		if (o.getSdl() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSdl().getID());
		}
		if (o.getSizeDefinition() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSizeDefinition().getID());
		}
		stmt.setInt(idx++, o.getStatus());
		if (o.getStop() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getStop().getID());
		}
		stmt.setTimestamp(idx++, o.getTempDelStopEndDate() == null ? null : new java.sql.Timestamp(o.getTempDelStopEndDate().getTime()));
		// The flag is stored as 'Y' or 'N'. The reader treats only "Y" as true, so a NULL column
		// reads back as false.
		stmt.setString(idx++, o.isTempDelStopRent() ? "Y" : "N");
		stmt.setTimestamp(idx++, o.getTempDelStopStartDate() == null ? null : new java.sql.Timestamp(o.getTempDelStopStartDate().getTime()));
		stmt.setInt(idx++, o.getTransactionType());
		// The current user and time are written on every create and store, and
		// LOCK_AND_GET_UPD_INFO reads them back.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		// For example, starting at 1, the binder fills indices 1 to 20 and returns 21.
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RouteAssistantTransaction o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// With no row for the ID, NO_DATA_FOUND is raised instead of leaving the object half
			// filled.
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
	public int readDataIntoObject(ResultSet rs, RouteAssistantTransaction o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong returns 0 for a NULL column, so wasNull is what tells an absent reference apart
		// from an ID of 0.
		long businessUnitID = rs.getLong(idx++);
		o.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		o.setCircQuantity(rs.getInt(idx++));
		long customerLinkID = rs.getLong(idx++);
		o.setCustomerLink(rs.wasNull() ? null : new CustomerLink(customerLinkID));
		o.setDateActive(rs.getTimestamp(idx++));
		long finishingMethodID = rs.getLong(idx++);
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		o.setNewStopNumber(rs.getInt(idx++));
		long plpcID = rs.getLong(idx++);
		o.setPlpc(rs.wasNull() ? null : new ProductListPerCustomer(plpcID));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		long rentalQtyAdjustmentID = rs.getLong(idx++);
		o.setRentalQtyAdjustment(rs.wasNull() ? null : new RentalQuantityAdjustment(rentalQtyAdjustmentID));
		long routeControlID = rs.getLong(idx++);
		o.setRouteControl(rs.wasNull() ? null : new RouteControl(routeControlID));
		long sdlID = rs.getLong(idx++);
		o.setSdl(rs.wasNull() ? null : new StandardDeliveryLine(sdlID));
		long sizeDefinitionID = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		o.setStatus(rs.getInt(idx++));
		long stopID = rs.getLong(idx++);
		o.setStop(rs.wasNull() ? null : new Stop(stopID));
		o.setTempDelStopEndDate(rs.getTimestamp(idx++));
		// "Y".equals also handles a NULL column, which reads as false.
		o.setTempDelStopRent("Y".equals(rs.getString(idx++)));
		o.setTempDelStopStartDate(rs.getTimestamp(idx++));
		o.setTransactionType(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// Starting at 1, this returns 22, so a caller whose select has more columns can read on
		// from there.
		return idx;
	}

	@Override
	public ArrayList<RouteAssistantTransaction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RouteAssistantTransaction> result = new ArrayList<RouteAssistantTransaction>();
		try {
			// A null where clause means there are no criteria, so every row is read and nothing
			// else is bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from ROUTEASSISTANTTRANSACTION"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by ROUTEASSISTANTTRANSACTION_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				RouteAssistantTransaction o = new RouteAssistantTransaction();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The codes are loaded after the statement is closed, with one more query per row; for
		// example, 10 rows cost 10 further queries.
		for (RouteAssistantTransaction o : result)
			loadCodes(o);
		return result;
	}

	/**
	 * fills what the route control's transaction list shows of a transaction: the customer's number and name, the stop's number and the
	 * codes of the product, size, finishing method and business unit
	 */
	private void loadCodes(RouteAssistantTransaction o) throws ServerArchipelException {
		Object[] r = SqlHelper.row("select C.CUSTOMERNUMBER, C.NAME, S.STOPNUMBER, P.CODE, SD.CODE, FM.CODE, B.CODE from ROUTEASSISTANTTRANSACTION T"
				+ " left join CUSTOMER C on C.CUSTOMER_ID = T.CUSTOMERLINK_ID left join STOP S on S.STOP_ID = T.STOP_ID left join PRODUCT P on"
				+ " P.PRODUCT_ID = T.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = T.SIZEDEFINITION_ID left join FINISHINGMETHOD FM on"
				+ " FM.FINISHINGMETHOD_ID = T.FINISHINGMETHOD_ID left join BUSINESSUNIT B on B.BUSINESSUNIT_ID = T.BUSINESSUNIT_ID"
				+ " where T.ROUTEASSISTANTTRANSACTION_ID = ?", o.getID());
		// With no row, the object stays as it was read.
		if (r == null)
			return;
		if (o.getCustomerLink() != null)
			o.setCustomerLink(new CustomerLink(o.getCustomerLink().getID(), number(r[0]), (String) r[1]));
		if (o.getStop() != null)
			o.getStop().setStopNumber((int) number(r[2]));
		if (o.getProduct() != null)
			o.getProduct().setCode((String) r[3]);
		if (o.getSizeDefinition() != null)
			o.getSizeDefinition().setCode((String) r[4]);
		if (o.getFinishingMethod() != null)
			o.getFinishingMethod().setCode((String) r[5]);
		if (o.getBusinessUnit() != null)
			o.getBusinessUnit().setCode((String) r[6]);
	}

	/** the selection criteria name a column by its own name or by its property (routeControl: ROUTECONTROL_ID) */
	@Override
	public String getDBColumnByProperty(String property) {
		// The superclass mapping is tried first; any property it does not know is used as the
		// column name itself.
		String column = super.getDBColumnByProperty(property);
		return column != null ? column : property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<RouteAssistantTransaction> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RouteAssistantTransaction> result = new ArrayList<RouteAssistantTransaction>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// JDBC parameters start at 1, hence i + 1.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				RouteAssistantTransaction o = new RouteAssistantTransaction();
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
	public RouteAssistantTransaction loadRATforPermanentStopChange(long rat_ID) throws ServerArchipelException {
		// the transaction with what the permanent stop change form shows: the customer's number and name, the stop's number and delivery
		// address, the plant of the business unit and the route of the route control
		RouteAssistantTransaction rat = new RouteAssistantTransaction();
		rat.setID(rat_ID);
		// The join below only adds to the references that the loaded row holds; the others stay
		// null.
		load(rat);
		Object[] r = SqlHelper.row("select C.CUSTOMERNUMBER, C.NAME, S.STOPNUMBER, S.DELIVERYPOINT_ID, A.STREET, A.CITY, A.ZIPCODE, P.PLANT_ID, P.CODE, P.NAME,"
				+ " R.ROUTE_ID, R.ROUTENUMBER, R.DESCRIPTION from ROUTEASSISTANTTRANSACTION T left join CUSTOMER C on C.CUSTOMER_ID = T.CUSTOMERLINK_ID"
				+ " left join STOP S on S.STOP_ID = T.STOP_ID left join DELIVERYPOINT DP on DP.DELIVERYPOINT_ID = S.DELIVERYPOINT_ID"
				+ " left join ADDRESS A on A.ADDRESS_ID = DP.DELIVERYADDRESS_ID left join BUSINESSUNIT B on B.BUSINESSUNIT_ID = T.BUSINESSUNIT_ID"
				+ " left join PLANT P on P.PLANT_ID = B.PLANT_ID left join ROUTECONTROL RC on RC.ROUTECONTROL_ID = T.ROUTECONTROL_ID"
				+ " left join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID where T.ROUTEASSISTANTTRANSACTION_ID = ?", rat_ID);
		// With no row, the transaction is returned as loaded.
		if (r == null)
			return rat;
		if (rat.getCustomerLink() != null) {
			CustomerLink customer = new CustomerLink(rat.getCustomerLink().getID(), number(r[0]));
			customer.setName((String) r[1]);
			rat.setCustomerLink(customer);
		}
		if (rat.getStop() != null) {
			rat.getStop().setStopNumber((int) number(r[2]));
			// A stop without a delivery point gives a delivery point with ID 0 and an address
			// whose fields are all null.
			DeliveryPoint dp = new DeliveryPoint(number(r[3]));
			dp.setDeliveryAddress(address(r[4], r[5], r[6]));
			rat.getStop().setDeliveryPoint(dp);
		}
		if (rat.getBusinessUnit() != null) {
			// A business unit without a plant gets a plant with ID 0, a null code and a null name.
			Plant plant = new Plant(number(r[7]));
			plant.setCode((String) r[8]);
			plant.setName((String) r[9]);
			rat.getBusinessUnit().setPlant(plant);
		}
		if (rat.getRouteControl() != null) {
			Route route = new Route(number(r[10]));
			route.setRouteNumber((int) number(r[11]));
			route.setDescription((String) r[12]);
			rat.getRouteControl().setRoute(route);
		}
		return rat;
	}

	private static long number(Object value) {
		// Database numbers may arrive as any Number type, and each one is narrowed to long; for
		// example, a value of 12 becomes 12L. A null becomes 0.
		return value == null ? 0 : ((Number) value).longValue();
	}

	/**
	 * The values are cast to String as they stand, so a null field stays null.
	 */
	private static Address address(Object street, Object city, Object zipCode) {
		Address address = new Address();
		address.setStreet((String) street);
		address.setCity((String) city);
		address.setZipCode((String) zipCode);
		return address;
	}

	@Override
	public ArrayList getRouteStops(long route_ID, Date date) throws ServerArchipelException {
		// the route's stops active on the date, by stop number, each with its customer and the address it is delivered at: its delivery
		// point's, else the customer's visit address
		ArrayList<RouteStop> routeStops = new ArrayList<RouteStop>();
		// A stop counts as active when DATEACTIVE is null or not after the date, and DATEINACTIVE
		// is null or after it. A stop that turns inactive on the date itself is left out, while
		// one that turns active on that date is kept. The inner join to CUSTOMER drops route stops
		// without a customer row. NVL falls back field by field, so an address with a null street
		// takes the street of the visit address.
		for (Object[] r : SqlHelper.rows("select RS.ROUTESTOP_ID, RS.STOPNUMBER, C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, RS.DELIVERYPOINT_ID,"
				+ " NVL(DA.STREET, VA.STREET), NVL(DA.CITY, VA.CITY), NVL(DA.ZIPCODE, VA.ZIPCODE) from ROUTESTOP RS join CUSTOMER C on C.CUSTOMER_ID = RS.CUSTOMER_ID"
				+ " left join DELIVERYPOINT DP on DP.DELIVERYPOINT_ID = RS.DELIVERYPOINT_ID left join ADDRESS DA on DA.ADDRESS_ID = DP.DELIVERYADDRESS_ID"
				+ " left join ADDRESS VA on VA.ADDRESS_ID = C.VISITADDRESS_ID where RS.ROUTE_ID = ? and (RS.DATEACTIVE is null or RS.DATEACTIVE <= ?)"
				+ " and (RS.DATEINACTIVE is null or RS.DATEINACTIVE > ?) order by RS.STOPNUMBER", route_ID, date, date)) {
			RouteStop routeStop = new RouteStop(number(r[0]));
			routeStop.setStopNumber((int) number(r[1]));
			Customer customer = new Customer(number(r[2]));
			customer.setNumber(number(r[3]));
			customer.setName((String) r[4]);
			routeStop.setCustomer(customer);
			// A route stop without a delivery point still gets one with ID 0, carrying the visit
			// address.
			DeliveryPoint dp = new DeliveryPoint(number(r[5]));
			dp.setDeliveryAddress(address(r[6], r[7], r[8]));
			routeStop.setDeliveryPoint(dp);
			routeStops.add(routeStop);
		}
		return routeStops;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The route control must be set, or this throws a NullPointerException.
		return ((RouteAssistantTransaction) po).getRouteControl().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// A null object gives just the name followed by a space.
		return "RouteAssistantTransaction " + (po == null ? "" : String.valueOf(po.getID()));
	}

	/** the transactions of the route control */
	@Override
	public ArrayList<RouteAssistantTransaction> loadAll(long parentID) throws ServerArchipelException {
		// Unlike getCollection, these rows get no codes, only ID shells for their references.
		return select("select " + FIELDS + " from ROUTEASSISTANTTRANSACTION where ROUTECONTROL_ID = ? order by ROUTEASSISTANTTRANSACTION_ID", parentID);
	}
}
