package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WebOrder;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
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
 * Delegate of WebOrder (WEBORDER).
 */
@Repository
public class PDWebOrder extends PersistenceDelegate<WebOrder> implements IPDWebOrder {

	private static final String FIELDS = "WEBORDER_ID,WEBORDERNUMBER,DELIVERYDATE,CUSTOMER_ID,ORDERENTRYDATE,ORIGIN,OVERRULEDELSTD,"
			+ "BUSINESSUNIT_ID,STATUS,WEBUSER_ID,CREATIONWEBUSER_ID";

	/** the status of an order that the web user still changes; a confirmed order has STATUS_CONFIRMED */
	public static final int STATUS_OPEN = 0;
	public static final int STATUS_CONFIRMED = 1;

	public PDWebOrder() {
		CREATE = "insert into WEBORDER (" + FIELDS + ") values (" + getParams(11) + ")";
		STORE = "update WEBORDER set WEBORDERNUMBER = ?, DELIVERYDATE = ?, CUSTOMER_ID = ?, ORDERENTRYDATE = ?, ORIGIN = ?, OVERRULEDELSTD = ?, "
				+ "BUSINESSUNIT_ID = ?, STATUS = ?, WEBUSER_ID = ?, CREATIONWEBUSER_ID = ? where WEBORDER_ID = ?";
		REMOVE = "delete from WEBORDER where WEBORDER_ID = ?";
		TABLENAME = "WEBORDER";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEBORDER where WEBORDER_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, WebOrder o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "WEBORDER");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WebOrder o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WebOrder o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, o.getWebOrderNumber());
		stmt.setObject(idx++, o.getDeliveryDate() == null ? null : new Date(o.getDeliveryDate().getTime()));
		setID(stmt, idx++, o.getCustomer());
		stmt.setObject(idx++, o.getOrderEntryDate() == null ? null : new Date(o.getOrderEntryDate().getTime()));
		stmt.setInt(idx++, o.getOrigin());
		stmt.setString(idx++, o.getOverruleDelStd());
		setID(stmt, idx++, o.getProcessingBusinessUnit());
		stmt.setInt(idx++, o.getStatus());
		setID(stmt, idx++, o.getWebUser());
		setID(stmt, idx++, o.getCreationWebUser());
		return idx;
	}

	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po == null) {
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setLong(idx, po.getID());
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WebOrder o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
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
	public int readDataIntoObject(ResultSet rs, WebOrder o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setWebOrderNumber(rs.getLong(idx++));
		o.setDeliveryDate(rs.getDate(idx++));
		long id = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new Customer(id));
		o.setOrderEntryDate(rs.getDate(idx++));
		o.setOrigin(rs.getInt(idx++));
		o.setOverruleDelStd(rs.getString(idx++));
		id = rs.getLong(idx++);
		o.setProcessingBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		o.setStatus(rs.getInt(idx++));
		id = rs.getLong(idx++);
		o.setWebUser(rs.wasNull() ? null : new WEBUser(id));
		id = rs.getLong(idx++);
		o.setCreationWebUser(rs.wasNull() ? null : new WEBUser(id));
		return idx;
	}

	@Override
	public ArrayList<WebOrder> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WebOrder> result = new ArrayList<WebOrder>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WEBORDER"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WEBORDER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebOrder o = new WebOrder();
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

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<WebOrder> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WebOrder> result = new ArrayList<WebOrder>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebOrder o = new WebOrder();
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

	/** creates the web order; @return it, with its new ID */
	@Override
	public WebOrder createWebOrder(WebOrder order) throws ServerArchipelException {
		create(order);
		return order;
	}

	@Override
	public WebOrder createWebOrder(WebOrder wo, boolean flag) throws ServerArchipelException {
		create(wo);
		return wo;
	}

	/**
	 * Gives the web order of the customer for the date (workOrderID when it is one, else the order
	 * of that delivery date, created open when there is none) a line with quantity 0 for each
	 * product, size and finishing method that the distribution point has in its product list and the
	 * order has no line for yet. An order on a date that is no delivery date of the customer
	 * overrules the standard delivery.
	 */
	@Override
	public void createWebOrdersLinesForDistributionPoint(long customerID, long distributionID, long workOrderID, String tom, Date date, long webUserID, boolean isCustomerDeliveryDate) throws ServerArchipelException {
		long webOrderID = workOrderID > 0 ? workOrderID : getWebOrderIDForDeliveryDate(customerID, webUserID, date);
		if (webOrderID <= 0) {
			WebOrder order = new WebOrder();
			order.setCustomer(new Customer(customerID));
			order.setDeliveryDate(date);
			order.setOrderEntryDate(new Date(System.currentTimeMillis()));
			order.setOverruleDelStd(isCustomerDeliveryDate ? "N" : "Y");
			order.setStatus(STATUS_OPEN);
			order.setOrigin(1);
			WEBUser webUser = webUserID > 0 ? new WEBUser(webUserID) : null;
			order.setWebUser(webUser);
			order.setCreationWebUser(webUser);
			order.setWebOrderNumber(getNextIDForWebOrder(0));
			webOrderID = createWebOrder(order).getID();
		}
		for (Object[] row : SqlHelper.rows("select PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID from PRODUCTLISTPERDISTRIBPOINT PLPD "
				+ "where DISTRIBUTIONPOINT_ID = ? and not exists (select 1 from WEBORDERLINE WOL where WOL.WEBORDER_ID = ? "
				+ "and WOL.DISTRIBUTIONPOINT_LINK_ID = PLPD.DISTRIBUTIONPOINT_ID and WOL.PRODUCT_LINK_ID = PLPD.PRODUCT_ID "
				+ "and WOL.SIZEDEFINITION_LINK_ID = PLPD.SIZEDEFINITION_ID and WOL.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID) "
				+ "order by PRODUCTLISTPERDISTRIBPOINT_ID", distributionID, webOrderID)) {
			SqlHelper.execute("insert into WEBORDERLINE (WEBORDERLINE_ID, WEBORDER_ID, QUANTITYORDERED, DISTRIBUTIONPOINT_LINK_ID, "
					+ "PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, WEBUSER_ID, CREATIONWEBUSER_ID) "
					+ "values (SEQ_WEBORDERLINE.NEXTVAL, ?, 0, ?, ?, ?, ?, ?, ?)", webOrderID, distributionID, row[0], row[1], row[2],
					webUserID > 0 ? webUserID : null, webUserID > 0 ? webUserID : null);
		}
	}

	/**
	 * the customer's departments (ID, number, description) with a distribution point on an order line of the date, of those that the
	 * web user is limited to (all when none)
	 */
	@Override
	public ArrayList<Department> getAllWebOrderDepartmentsMinInfoForWeb(long customerId, long webUserId, Date deliveryDate) throws ServerArchipelException {
		ArrayList<Department> result = new ArrayList<Department>();
		for (Object[] row : SqlHelper.rows("select distinct DEP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION from DEPARTMENT DEP "
				+ "join DISTRIBUTIONPOINT DIP on DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID "
				+ "join WEBORDERLINE WOL on WOL.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID "
				+ "join WEBORDER WO on WO.WEBORDER_ID = WOL.WEBORDER_ID "
				+ "where WO.CUSTOMER_ID = ? and WO.DELIVERYDATE = ? and (not exists (select 1 from WEBUSERDEPARTMENT WUD, WEBUSERCUSTOMER WUC "
				+ "where WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID and WUC.WEBUSER_ID = ? and WUC.CUSTOMER_ID = WO.CUSTOMER_ID) or DEP.DEPARTMENT_ID in "
				+ "(select WUD.DEPARTMENT_ID from WEBUSERDEPARTMENT WUD, WEBUSERCUSTOMER WUC where WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID "
				+ "and WUC.WEBUSER_ID = ? and WUC.CUSTOMER_ID = WO.CUSTOMER_ID)) order by DEP.DEPARTMENTNUMBER", customerId, deliveryDate, webUserId, webUserId)) {
			Department d = new Department(((Number) row[0]).longValue());
			d.setDepartmentNumber(row[1] == null ? 0 : ((Number) row[1]).longValue());
			d.setDescription((String) row[2]);
			result.add(d);
		}
		return result;
	}

	/** the customer's web orders with the status (all when it is negative), by delivery date */
	@Override
	public ArrayList getAllWebOrders(long customerID, long webUserLanguageID, int status, long webPlantID) throws ServerArchipelException {
		return select("select " + FIELDS + " from WEBORDER where CUSTOMER_ID = ? and (? < 0 or STATUS = ?) "
				+ "and (? <= 0 or BUSINESSUNIT_ID is null or BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)) "
				+ "order by DELIVERYDATE, WEBORDER_ID", customerID, status, status, webPlantID, webPlantID);
	}

	/** the customer's web orders from today on, by delivery date */
	@Override
	public ArrayList<WebOrder> getAllWebOrdersForOrderByDatePage(long customerID, long webUserLanguageID, long webUserPlantID) throws ServerArchipelException {
		return select("select " + FIELDS + " from WEBORDER where CUSTOMER_ID = ? and DELIVERYDATE >= TRUNC(SYSDATE) "
				+ "and (? <= 0 or BUSINESSUNIT_ID is null or BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)) "
				+ "order by DELIVERYDATE, WEBORDER_ID", customerID, webUserPlantID, webUserPlantID);
	}

	@Override
	public ArrayList<WebOrder> getAllWebOrdersMinInfoForCustomerAndDate(long customerId, Date deliveryDate) throws ServerArchipelException {
		return select("select " + FIELDS + " from WEBORDER where CUSTOMER_ID = ? and DELIVERYDATE = ? order by WEBORDER_ID", customerId,
				deliveryDate);
	}

	/** the customers (number and name) whose open orders the web user has counted, to be confirmed before logging off */
	@Override
	public ArrayList<String> getCountedWebOrderCustomersForLogOff(long webUserID) throws ServerArchipelException {
		ArrayList<String> result = new ArrayList<String>();
		for (Object[] row : SqlHelper.rows("select distinct C.CUSTOMERNUMBER, C.NAME from WEBORDER WO join CUSTOMER C on C.CUSTOMER_ID = WO.CUSTOMER_ID "
				+ "where WO.STATUS = ? and exists (select 1 from WEBORDERLINE WOL where WOL.WEBORDER_ID = WO.WEBORDER_ID "
				+ "and WOL.WEBUSER_ID = ? and WOL.QUANTITYORDERED <> 0) order by C.CUSTOMERNUMBER", STATUS_OPEN, webUserID)) {
			result.add(row[0] + " " + (row[1] == null ? "" : row[1]));
		}
		return result;
	}

	/** the next web order number (numbers are counted over all business units) */
	@Override
	public long getNextIDForWebOrder(long buID) throws ServerArchipelException {
		return SqlHelper.queryLong(0, "select NVL(max(cast(WEBORDERNUMBER as NUMBER)), 0) + 1 from WEBORDER");
	}

	/** the order with the ID, else the customer's open order of the web user; null when there is none */
	@Override
	public WebOrder getWebOrderForWeb(long webOrderID, long customerID, long webUserID) throws ServerArchipelException {
		ArrayList<WebOrder> orders = webOrderID > 0 ? select(LOAD, webOrderID)
				: select("select " + FIELDS + " from WEBORDER where CUSTOMER_ID = ? and STATUS = ? and (WEBUSER_ID = ? or CREATIONWEBUSER_ID = ?) "
						+ "order by DELIVERYDATE, WEBORDER_ID", customerID, STATUS_OPEN, webUserID, webUserID);
		return orders.isEmpty() ? null : orders.get(0);
	}

	/** @return the ID of the customer's order for the delivery date, 0 when there is none */
	@Override
	public long getWebOrderIDForDeliveryDate(long customerID, long webUSerID, Date date) throws ServerArchipelException {
		return SqlHelper.queryLong(0, "select min(WEBORDER_ID) from WEBORDER where CUSTOMER_ID = ? and DELIVERYDATE = ?", customerID, date);
	}

	/** sets the confirmed orders open again; @return the orders, read again (one that was not confirmed keeps its status) */
	@Override
	public ArrayList<WebOrder> revokeConfirmationPerWebOrders(ArrayList<WebOrder> orders, long webUserID) throws ServerArchipelException {
		ArrayList<WebOrder> result = new ArrayList<WebOrder>();
		for (WebOrder order : orders) {
			SqlHelper.execute("update WEBORDER set STATUS = ?, WEBUSER_ID = ? where WEBORDER_ID = ? and STATUS = ?", STATUS_OPEN,
					webUserID > 0 ? webUserID : null, order.getID(), STATUS_CONFIRMED);
			result.addAll(select(LOAD, order.getID()));
		}
		return result;
	}

	/** records the web user who changed the order last, and the delivery date and the reference where they are given */
	@Override
	public void updateInfoForWebOrder(long webOrderID, long webUserID, Date date, String reference) throws ServerArchipelException {
		SqlHelper.execute("update WEBORDER set WEBUSER_ID = ?, DELIVERYDATE = NVL(?, DELIVERYDATE), REFERENCE = NVL(?, REFERENCE) "
				+ "where WEBORDER_ID = ?", webUserID > 0 ? webUserID : null, date, reference, webOrderID);
	}
}
