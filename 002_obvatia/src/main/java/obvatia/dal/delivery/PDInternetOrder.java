package obvatia.dal.delivery;

import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of InternetOrder (INTERNETORDER).
 */
@Repository
public class PDInternetOrder extends PersistenceDelegate<InternetOrder> implements IPDInternetOrder {

	private static final String FIELDS = "INTERNETORDER_ID,STATUS,DISTRIBUTIONPOINT_LINK_ID,ORDERDATE,SYSTEMUSER_ID,TIMESTAMP";
	/** the columns of an order line besides its ID and its order's ID */
	private static final String LINE_FIELDS = "PRODUCT_LINK_ID,SIZEDEFINITION_LINK_ID,FINISHINGMETHOD_ID,TYPE,QUANTITY,STATUS,FIXEDAMOUNT,"
			+ "NORMSTOCKAMOUNT,STANDARDDELIVERYAMOUNT,DELIVERYVARIATIONS_ID,SYSTEMUSER_ID,TIMESTAMP";
	/** the types of merchandise whose products the blank lines of an order are made of: all */
	private static final int[] ALL_TYPES_OF_MERCHANDISE = { 1, 2, 3, 4, 5 };

	private IPDDistributionPoint pdDistributionPoint;
	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private IPDProduct pdProduct;

	public PDInternetOrder() {
		CREATE = "insert into INTERNETORDER (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update INTERNETORDER set STATUS = ?, DISTRIBUTIONPOINT_LINK_ID = ?, ORDERDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INTERNETORDER_ID = ?";
		REMOVE = "delete from INTERNETORDER where INTERNETORDER_ID = ?";
		TABLENAME = "INTERNETORDER";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from INTERNETORDER where INTERNETORDER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INTERNETORDER where INTERNETORDER_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, InternetOrder o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "INTERNETORDER");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InternetOrder o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		if (o.getInternetOrderLines() != null) {
			for (Object line : o.getInternetOrderLines()) {
				createOrStoreLine(o.getID(), (InternetOrderLine) line, ((InternetOrderLine) line).getID() <= 0);
			}
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, InternetOrder o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getStatus());
		if (o.getDistributionPoint() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getDistributionPoint().getID());
		}
		stmt.setDate(idx++, o.getDate());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InternetOrder o) throws Exception {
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
		pdDistributionPoint.loadDepartmentInfo(o.getDistributionPoint());
		o.setInternetOrderLines(loadLines(o.getID(), true, true));
	}

	/** @return the order's lines of the types (1 count, 2 order), with their product, size and finishing method codes, by product code */
	private ArrayList loadLines(long internetOrderID, boolean stockLines, boolean orderLines) throws ServerArchipelException {
		ArrayList lines = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select IOL.INTERNETORDERLINE_ID, IOL." + LINE_FIELDS.replace(",", ",IOL.")
					+ ",P.CODE,SD.CODE,FM.CODE from INTERNETORDERLINE IOL, PRODUCT P, SIZEDEFINITION SD, FINISHINGMETHOD FM"
					+ " where IOL.INTERNETORDER_ID = ? and P.PRODUCT_ID = IOL.PRODUCT_LINK_ID and SD.SIZEDEFINITION_ID = IOL.SIZEDEFINITION_LINK_ID"
					+ " and FM.FINISHINGMETHOD_ID = IOL.FINISHINGMETHOD_ID and (IOL.TYPE = 1 and ? = 1 or IOL.TYPE = 2 and ? = 1)"
					+ " order by P.CODE, SD.CODE, FM.CODE");
			stmt.setLong(1, internetOrderID);
			stmt.setInt(2, stockLines ? 1 : 0);
			stmt.setInt(3, orderLines ? 1 : 0);
			rs = stmt.executeQuery();
			while (rs.next()) {
				InternetOrderLine line = new InternetOrderLine();
				int idx = 1;
				line.setID(rs.getLong(idx++));
				line.setProduct(new Product(rs.getLong(idx++)));
				line.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				line.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
				line.setType(rs.getInt(idx++));
				line.setQuantity(rs.getInt(idx++));
				line.setStatus(rs.getInt(idx++));
				line.setFixedAmount("Y".equals(rs.getString(idx++)));
				line.setNormStockAmount(rs.getInt(idx++));
				int standardDeliveryAmount = rs.getInt(idx++);
				line.setStandardDeliveryAmount(rs.wasNull() ? null : Integer.valueOf(standardDeliveryAmount));
				line.setDeliveryVariationID(rs.getLong(idx++));
				line.setSystemUserID(rs.getLong(idx++));
				line.setTimestamp(rs.getTimestamp(idx++));
				line.getProduct().setCode(rs.getString(idx++));
				line.getSizeDefinition().setCode(rs.getString(idx++));
				line.getFinishingMethod().setCode(rs.getString(idx++));
				lines.add(line);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (Object line : lines) {
			Product product = ((InternetOrderLine) line).getProduct();
			product.setStrDescription(pdProduct.getDescription(product.getID(), getSession().getCurrentLanguage().getID()));
		}
		return lines;
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, InternetOrder o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setStatus(rs.getInt(idx++));
		long distributionPointID = rs.getLong(idx++);
		o.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		o.setDate(rs.getDate(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<InternetOrder> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InternetOrder> result = new ArrayList<InternetOrder>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from INTERNETORDER"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by INTERNETORDER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InternetOrder o = new InternetOrder();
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

	/** the selection criteria name columns by their own names, the date and the distribution point by their columns */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("date"))
			return "ORDERDATE";
		if (property.equals("distributionPoint"))
			return "DISTRIBUTIONPOINT_LINK_ID";
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<InternetOrder> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InternetOrder> result = new ArrayList<InternetOrder>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InternetOrder o = new InternetOrder();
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

	/**
	 * Counts the imported item on the count line of the product (and size, when given) of the distribution point's order of the date,
	 * making the order, open, and the line, of the item's article, when there is none.
	 */
	@Override
	public void processImportStockCountTransaction(UniqueItem uniqueItem, DistributionPoint dp, Date countDate, String productCode, String sizeCode) throws ServerArchipelException {
		long orderID = SqlHelper.queryLong(-1, "select max(INTERNETORDER_ID) from INTERNETORDER where DISTRIBUTIONPOINT_LINK_ID = ? and ORDERDATE = ?",
				dp.getID(), countDate);
		if (orderID <= 0) {
			InternetOrder io = new InternetOrder();
			io.setDistributionPoint(dp);
			io.setDate(countDate);
			io.setStatus(1);
			orderID = create(io);
		}
		long lineID = SqlHelper.queryLong(-1, "select max(IOL.INTERNETORDERLINE_ID) from INTERNETORDERLINE IOL, PRODUCT P, SIZEDEFINITION SD"
				+ " where IOL.INTERNETORDER_ID = ? and IOL.TYPE = 1 and P.PRODUCT_ID = IOL.PRODUCT_LINK_ID and P.CODE = ?"
				+ " and SD.SIZEDEFINITION_ID = IOL.SIZEDEFINITION_LINK_ID and (SD.CODE = ? or ? = 'N')", orderID, productCode, sizeCode,
				sizeCode == null ? "N" : "Y");
		if (lineID > 0) {
			SqlHelper.execute("update INTERNETORDERLINE set QUANTITY = case when STATUS = -1 then 1 else QUANTITY + 1 end, STATUS = 0,"
					+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where INTERNETORDERLINE_ID = ?", getSysUserID(), new java.sql.Timestamp(System.currentTimeMillis()), lineID);
			return;
		}
		InternetOrderLine line = new InternetOrderLine();
		line.setProduct(uniqueItem.getProduct());
		line.setSizeDefinition(uniqueItem.getSizeDefinition());
		line.setFinishingMethod(uniqueItem.getFinishingMethod());
		line.setType(1);
		line.setQuantity(1);
		createLine(orderID, line);
	}

	@Override
	/**
	 * The customer's orders of the date (of the department number range, -1 no bound, of the web user's departments unless it is -1), with
	 * their distribution point and department and their lines of the types asked for; blank first gives each order a line for each
	 * product of its distribution point's product list for the date that it lacks (the product list's ordering method is the
	 * line's type, not counted yet). The totals and the report run are not used here.
	 */
	public ArrayList<InternetOrder> getDetailCollection(Date date, long customerID, long fromDepartmentNo, long toDepartmentNo, boolean blank, boolean stockLines, boolean orderLines, long webUserID, boolean calculateTotals, long reportRunID) throws ServerArchipelException {
		return getDetailCollection(date, date, customerID, fromDepartmentNo, toDepartmentNo, blank, stockLines, orderLines, webUserID);
	}

	/** as above, for the dates from the one to the other, by date within each distribution point */
	private ArrayList<InternetOrder> getDetailCollection(Date minDate, Date maxDate, long customerID, long fromDepartmentNo, long toDepartmentNo,
			boolean blank, boolean stockLines, boolean orderLines, long webUserID) throws ServerArchipelException {
		ArrayList<InternetOrder> orders = select("select IO." + FIELDS.replace(",", ",IO.") + " from INTERNETORDER IO, DISTRIBUTIONPOINT DP, DEPARTMENT DEP"
				+ " where IO.ORDERDATE between ? and ? and DP.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_LINK_ID and DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " and DEP.CUSTOMER_ID = ? and (? = -1 or DEP.DEPARTMENTNUMBER >= ?) and (? = -1 or DEP.DEPARTMENTNUMBER <= ?)"
				+ " and (? = -1 or DEP.DEPARTMENT_ID in (select WDEP.DEPARTMENT_ID from WEBUSERDEPARTMENT WDEP, WEBUSERCUSTOMER WCUST"
				+ " where WCUST.WEBUSERCUSTOMER_ID = WDEP.WEBUSERCUSTOMER_ID and WCUST.WEBUSER_ID = ? and WCUST.CUSTOMER_ID = ?))"
				+ " order by DEP.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER, IO.ORDERDATE",
				minDate, maxDate, customerID, fromDepartmentNo, fromDepartmentNo, toDepartmentNo, toDepartmentNo, webUserID, webUserID, customerID);
		for (InternetOrder io : orders) {
			if (blank) {
				createBlankLines(io, customerID, stockLines, orderLines);
			}
			pdDistributionPoint.loadDepartmentInfo(io.getDistributionPoint());
			io.setInternetOrderLines(loadLines(io.getID(), stockLines, orderLines));
		}
		return orders;
	}

	/** gives the order a line, not counted, for each product of its distribution point's product list on its date that it lacks */
	private void createBlankLines(InternetOrder io, long customerID, boolean stockLines, boolean orderLines) throws ServerArchipelException {
		ArrayList<ProductListPerDistributionPoint> products = pdProductListPerDistributionPoint.getAllPLPDPForInternetOrder(
				io.getDistributionPoint().getID(), customerID, io.getDate(), orderLines, stockLines, ALL_TYPES_OF_MERCHANDISE);
		if (products == null) {
			return;
		}
		int day = ABSUtil.getABSDayOfWeek(io.getDate());
		java.util.HashSet<String> present = new java.util.HashSet<String>();
		for (Object o : loadLines(io.getID(), true, true)) {
			InternetOrderLine line = (InternetOrderLine) o;
			present.add(line.getProduct().getID() + " " + line.getSizeDefinition().getID() + " " + line.getFinishingMethod().getID());
		}
		for (ProductListPerDistributionPoint plpdp : products) {
			if (!present.add(plpdp.getProduct().getID() + " " + plpdp.getSizeDefinition().getID() + " " + plpdp.getFinishingMethod().getID())) {
				continue;
			}
			InternetOrderLine line = new InternetOrderLine();
			line.setProduct(plpdp.getProduct());
			line.setSizeDefinition(plpdp.getSizeDefinition());
			line.setFinishingMethod(plpdp.getFinishingMethod());
			line.setType(plpdp.getOrderingMethod());
			line.setStatus(-1);
			line.setDeliveryVariationID(-999L);
			line.setNormStockAmount(pdProductListPerDistributionPoint.getNormStockQtyForPLPD(plpdp.getID(), day));
			line.setStandardDeliveryAmount(pdProductListPerDistributionPoint.getStandardDelQtyForPLPD(plpdp.getID(), day));
			createOrStoreLine(io.getID(), line, true);
		}
	}

	@Override
	public ArrayList<InternetOrder> getDetailCollectionForReport(Date date, Date date2, long customerID, long fromDepartmentNo, long toDepartmentNo, boolean blank, boolean stockLines, boolean orderLines, long webUserID, long reportRunID) throws ServerArchipelException {
		return getDetailCollection(date, date2, customerID, fromDepartmentNo, toDepartmentNo, blank, stockLines, orderLines, webUserID);
	}

	@Override
	public ArrayList<InternetOrder> getDetailCollection(Date minDate, Date maxDate, long customerID, long fromDepartmentNo, long toDepartmentNo, boolean blank, boolean stockLines, boolean orderLines, long webUserID, boolean flag, long reportRunID) throws ServerArchipelException {
		return getDetailCollection(minDate, maxDate, customerID, fromDepartmentNo, toDepartmentNo, blank, stockLines, orderLines, webUserID);
	}

	/** removes the customer's orders before today that are still open, with their lines */
	@Override
	public void deleteObsoleteData(long customerID) throws ServerArchipelException {
		String orders = "select IO.INTERNETORDER_ID from INTERNETORDER IO, DISTRIBUTIONPOINT DP, DEPARTMENT DEP where IO.STATUS = 1"
				+ " and IO.ORDERDATE < ? and DP.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_LINK_ID and DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " and DEP.CUSTOMER_ID = ?";
		deleteOrders(orders, ABSUtil.getDateClear(new java.util.Date()), customerID);
	}

	/** the customer's orders, of the web user's departments unless it is -1, that are open or confirmed, with their lines, by date */
	@Override
	public ArrayList getNotProcessedForCustomer(long customerID, long webUserID, boolean newWeb) throws ServerArchipelException {
		ArrayList<InternetOrder> orders = select("select IO." + FIELDS.replace(",", ",IO.") + " from INTERNETORDER IO, DISTRIBUTIONPOINT DP, DEPARTMENT DEP"
				+ " where IO.STATUS in (1, 2) and DP.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_LINK_ID and DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " and DEP.CUSTOMER_ID = ? and " + WEB_USER_DEPARTMENTS + " order by IO.ORDERDATE, DEP.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER",
				customerID, webUserID, webUserID, customerID);
		for (InternetOrder io : orders) {
			pdDistributionPoint.loadDepartmentInfo(io.getDistributionPoint());
			io.setInternetOrderLines(loadLines(io.getID(), true, true));
		}
		return orders;
	}

	/** the customer's orders (through their distribution points' departments) with the status, by date */
	@Override
	public ArrayList<InternetOrder> getConfirmedOrders(long customerID, int status) throws ServerArchipelException {
		return select("select " + FIELDS + " from INTERNETORDER where STATUS = ? and DISTRIBUTIONPOINT_LINK_ID in (select DP.DISTRIBUTIONPOINT_ID"
				+ " from DISTRIBUTIONPOINT DP, DEPARTMENT DEP where DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID and DEP.CUSTOMER_ID = ?) order by ORDERDATE",
				status, customerID);
	}

	/** the customer's departments, of the web user's unless it is -1, that have an order on the date, by number */
	@Override
	public ArrayList<Department> getAllDepartmentsForInternetOrderDate(long customerId, long webUserId, Date countDate) throws ServerArchipelException {
		ArrayList<Department> departments = new ArrayList<Department>();
		for (Object[] row : SqlHelper.rows("select distinct DEP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION from INTERNETORDER IO,"
				+ " DISTRIBUTIONPOINT DP, DEPARTMENT DEP where IO.ORDERDATE = ? and DP.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_LINK_ID"
				+ " and DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID and DEP.CUSTOMER_ID = ? and " + WEB_USER_DEPARTMENTS + " order by DEP.DEPARTMENTNUMBER",
				countDate, customerId, webUserId, webUserId, customerId)) {
			Department department = new Department(((Number) row[0]).longValue());
			department.setNumber(row[1] == null ? 0 : ((Number) row[1]).longValue());
			department.setDescription((String) row[2]);
			departments.add(department);
		}
		return departments;
	}

	/** gives the loaded order's department the customer that its lines are counted for, with its number and name */
	@Override
	public void loadInternetOrderLineReferenceDetails(InternetOrder io) throws ServerArchipelException {
		Department department = io.getDistributionPoint().getDepartment();
		Object[] row = SqlHelper.row("select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME from DEPARTMENT DEP, CUSTOMER C where DEP.DEPARTMENT_ID = ?"
				+ " and C.CUSTOMER_ID = DEP.CUSTOMER_ID", department.getID());
		if (row != null) {
			department.setCustomer(new obvatia.bl.customer.Customer(((Number) row[0]).longValue()));
			department.getCustomer().setNumber(row[1] == null ? 0 : ((Number) row[1]).longValue());
			department.getCustomer().setName((String) row[2]);
		}
	}

	/** removes the customer's open and confirmed orders of the date, of the schedule's and the web user's distribution points (-1 all) */
	@Override
	public void deleteNotProcessedForCustomer(long customerID, long scheduleID, long webUserID, Date date) throws ServerArchipelException {
		deleteOrders(ordersOf("IO.STATUS in (1, 2) and IO.ORDERDATE = ?"), date, customerID, scheduleID, scheduleID, webUserID, webUserID, customerID);
	}

	/**
	 * The customer's open orders of the date (and after it, futuredate), of the schedule's and the web user's distribution points (-1 all):
	 * removed with their lines, or (not deleteOrders) their lines not counted again. @return the number of those orders
	 */
	@Override
	public String deleteNotConfirmedForCustomer(long customerID, Date date, boolean deleteOrders, boolean futuredate, long scheduleID, long webUserID) throws ServerArchipelException {
		String orders = ordersOf("IO.STATUS = 1 and (IO.ORDERDATE = ? or ? = 'Y' and IO.ORDERDATE > ?)");
		Object[] values = { date, futuredate ? "Y" : "N", date, customerID, scheduleID, scheduleID, webUserID, webUserID, customerID };
		int count = (int) SqlHelper.queryLong(0, "select count(*) from (" + orders + ")", values);
		if (deleteOrders) {
			deleteOrders(orders, values);
		} else {
			Object[] lineValues = new Object[values.length + 2];
			lineValues[0] = getSysUserID();
			lineValues[1] = new java.sql.Timestamp(System.currentTimeMillis());
			System.arraycopy(values, 0, lineValues, 2, values.length);
			SqlHelper.execute("update INTERNETORDERLINE set QUANTITY = 0, STATUS = -1, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INTERNETORDER_ID in ("
					+ orders + ")", lineValues);
		}
		return String.valueOf(count);
	}

	/** the ordering deadline of the counting day of the customer's stock count schedule that counts the distribution point, or null */
	@Override
	public Time getOrderingDeadlineTimeForInternetOrder(long customerID, int aBSDayOfWeek, long distributionPointID) throws ServerArchipelException {
		Object deadline = SqlHelper.value("select max(SCD.ORDERINGDEADLINE) from STOCKCOUNTSCHEDULEDAY SCD, STOCKCOUNTSCHEDULE SC,"
				+ " STOCKCOUNTSCHEDULEDIST SCSD where SC.CUSTOMER_ID = ? and SCD.STOCKCOUNTSCHEDULE_ID = SC.STOCKCOUNTSCHEDULE_ID and SCD.DAY_ID = ?"
				+ " and SCSD.STOCKCOUNTSCHEDULE_ID = SC.STOCKCOUNTSCHEDULE_ID and SCSD.DISTRIBUTIONPOINT_ID = ?", customerID, aBSDayOfWeek, distributionPointID);
		return deadline == null ? null : new Time(((java.util.Date) deadline).getTime());
	}

	/** the order of the customer's department's distribution point on the date with its lines, or null */
	@Override
	public InternetOrder getInternetOrderForDistributionPoint(Date date, long customerID, long departmentID, long distributionID, String tom, int deliveryDayDetermination) throws ServerArchipelException {
		ArrayList<InternetOrder> orders = select("select IO." + FIELDS.replace(",", ",IO.") + " from INTERNETORDER IO, DISTRIBUTIONPOINT DP, DEPARTMENT DEP"
				+ " where IO.ORDERDATE = ? and IO.DISTRIBUTIONPOINT_LINK_ID = ? and DP.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_LINK_ID"
				+ " and DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID and DEP.DEPARTMENT_ID = ? and DEP.CUSTOMER_ID = ?", date, distributionID, departmentID, customerID);
		if (orders.isEmpty()) {
			return null;
		}
		InternetOrder io = orders.get(0);
		pdDistributionPoint.loadDepartmentInfo(io.getDistributionPoint());
		io.setInternetOrderLines(loadLines(io.getID(), true, true));
		return io;
	}

	@Override
	/**
	 * The count lines of the customer's orders of the date, of the distribution point (of every one of the department when it is -1),
	 * are not counted again: no quantity and status -1.
	 */
	public void clearCountsForDepartment(long customerID, long departmentID, long distributionID, Date date) throws ServerArchipelException {
		SqlHelper.execute("update INTERNETORDERLINE set QUANTITY = 0, STATUS = -1, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TYPE = 1 and INTERNETORDER_ID in"
				+ " (select IO.INTERNETORDER_ID from INTERNETORDER IO, DISTRIBUTIONPOINT DP, DEPARTMENT DEP where IO.ORDERDATE = ?"
				+ " and DP.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_LINK_ID and DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID and DEP.CUSTOMER_ID = ?"
				+ " and DEP.DEPARTMENT_ID = ? and (? = -1 or DP.DISTRIBUTIONPOINT_ID = ?))", getSysUserID(),
				new java.sql.Timestamp(System.currentTimeMillis()), date, customerID, departmentID, distributionID, distributionID);
	}

	/** the confirmed orders are open again; processed ones stay */
	@Override
	public void revokeConfirmationPerInternetOrders(ArrayList<InternetOrder> orders) throws ServerArchipelException {
		for (InternetOrder io : orders) {
			SqlHelper.execute("update INTERNETORDER set STATUS = 1, CONFIRMATIONTIMESTAMP = null, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " where INTERNETORDER_ID = ? and STATUS = 2", getSysUserID(), new java.sql.Timestamp(System.currentTimeMillis()), io.getID());
			io.setStatus((int) SqlHelper.queryLong(io.getStatus(), "select STATUS from INTERNETORDER where INTERNETORDER_ID = ?", io.getID()));
		}
	}

	/** stores the order's status (a confirmation with its time) and its lines as counted on the web */
	@Override
	public void updateInternetOrdersForWeb(InternetOrder inetOrder) throws ServerArchipelException {
		SqlHelper.execute("update INTERNETORDER set STATUS = ?, CONFIRMATIONTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INTERNETORDER_ID = ?",
				inetOrder.getStatus(), inetOrder.getStatus() == 2 ? new java.sql.Timestamp(System.currentTimeMillis()) : null, getSysUserID(),
				new java.sql.Timestamp(System.currentTimeMillis()), inetOrder.getID());
		if (inetOrder.getInternetOrderLines() != null) {
			for (Object line : inetOrder.getInternetOrderLines()) {
				createOrStoreLine(inetOrder.getID(), (InternetOrderLine) line, ((InternetOrderLine) line).getID() <= 0);
			}
		}
	}

	/** the number and name of the web user's customers that have counted orders not confirmed yet */
	@Override
	public ArrayList<String> getCountedInternetOrderCustomersForLogOff(long webUserID) throws ServerArchipelException {
		ArrayList<String> customers = new ArrayList<String>();
		for (Object[] row : SqlHelper.rows("select distinct C.CUSTOMERNUMBER, C.NAME from INTERNETORDER IO, DISTRIBUTIONPOINT DP, DEPARTMENT DEP,"
				+ " CUSTOMER C, WEBUSERCUSTOMER WCUST where IO.STATUS = 1 and DP.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_LINK_ID"
				+ " and DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID and C.CUSTOMER_ID = DEP.CUSTOMER_ID and WCUST.CUSTOMER_ID = C.CUSTOMER_ID"
				+ " and WCUST.WEBUSER_ID = ? and exists (select 1 from INTERNETORDERLINE IOL where IOL.INTERNETORDER_ID = IO.INTERNETORDER_ID"
				+ " and IOL.STATUS <> -1) order by C.CUSTOMERNUMBER", webUserID)) {
			customers.add(row[0] + " " + row[1]);
		}
		return customers;
	}

	/** the order is open again and its lines not counted */
	@Override
	public void resetStockCountOrder(long internetOrderID) throws ServerArchipelException {
		java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
		SqlHelper.execute("update INTERNETORDERLINE set QUANTITY = 0, STATUS = -1, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INTERNETORDER_ID = ?",
				getSysUserID(), now, internetOrderID);
		SqlHelper.execute("update INTERNETORDER set STATUS = 1, CONFIRMATIONTIMESTAMP = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INTERNETORDER_ID = ?",
				getSysUserID(), now, internetOrderID);
	}

	/** sets the extended ordering deadline (a time in milliseconds) of the orders */
	@Override
	public void updateExtendedOrderDeadline(ArrayList internetOrderIDs, long extendedDeadline) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update INTERNETORDER set EXTENDEDORDERDEADLINE = ? where INTERNETORDER_ID = ?");
			for (Object id : internetOrderIDs) {
				stmt.setTimestamp(1, new java.sql.Timestamp(extendedDeadline));
				stmt.setLong(2, ((Number) id).longValue());
				stmt.executeUpdate();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** the orders of the date of the customer's distribution point (of the department with the number, unless it is -1) */
	@Override
	public ArrayList getCollection(Date countdate, long customerID, int number, long cpID) throws ServerArchipelException {
		return select("select IO." + FIELDS.replace(",", ",IO.") + " from INTERNETORDER IO, DISTRIBUTIONPOINT DP, DEPARTMENT DEP where IO.ORDERDATE = ?"
				+ " and IO.DISTRIBUTIONPOINT_LINK_ID = ? and DP.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_LINK_ID and DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " and DEP.CUSTOMER_ID = ? and (? = -1 or DEP.DEPARTMENTNUMBER = ?)", countdate, cpID, customerID, number, number);
	}

	@Override
	/**
	 * Creates the line of the order (isNew true: a new ID from SEQ_INTERNETORDERLINE) or stores the line with its ID.
	 * @return the line's ID
	 */
	public long createOrStoreLine(long internetOrderID, InternetOrderLine internetOrderLine, boolean isNew) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			long id = isNew ? getTableNextID(Transaction.getConnection(), "INTERNETORDERLINE") : internetOrderLine.getID();
			stmt = Transaction.getConnection().prepareStatement(isNew
					? "insert into INTERNETORDERLINE (" + LINE_FIELDS + ",INTERNETORDER_ID,INTERNETORDERLINE_ID) values (" + getParams(14) + ")"
					: "update INTERNETORDERLINE set " + LINE_FIELDS.replace(",", " = ?,") + " = ? where INTERNETORDER_ID = ? and INTERNETORDERLINE_ID = ?");
			int idx = 1;
			stmt.setLong(idx++, internetOrderLine.getProduct().getID());
			stmt.setLong(idx++, internetOrderLine.getSizeDefinition().getID());
			stmt.setLong(idx++, internetOrderLine.getFinishingMethod().getID());
			stmt.setInt(idx++, internetOrderLine.getType());
			stmt.setInt(idx++, internetOrderLine.getQuantity());
			stmt.setInt(idx++, internetOrderLine.getStatus());
			stmt.setString(idx++, internetOrderLine.isFixedAmount() ? "Y" : "N");
			stmt.setInt(idx++, internetOrderLine.getNormStockAmount());
			stmt.setObject(idx++, internetOrderLine.getStandardDeliveryAmount(), Types.NUMERIC);
			stmt.setLong(idx++, internetOrderLine.getDeliveryVariationID());
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, internetOrderID);
			stmt.setLong(idx++, id);
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			return id;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return -1;
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void createLine(long internetOrderID, InternetOrderLine iol) throws ServerArchipelException {
		iol.setID(createOrStoreLine(internetOrderID, iol, true));
	}

	/** the open and confirmed orders of the distribution point, by date */
	@Override
	public ArrayList<InternetOrder> getNotProcessedForDistrPoint(long distributionPointID) throws ServerArchipelException {
		return select("select " + FIELDS + " from INTERNETORDER where DISTRIBUTIONPOINT_LINK_ID = ? and STATUS in (1, 2) order by ORDERDATE",
				distributionPointID);
	}

	/** the standard delivery amount of the line on the date: none while a temporary delivery stop of the line holds */
	@Override
	public int returnStdAmount(long sdlID, Date date, long customerID, long departmentID, Integer standardDeliveryAmount) throws ServerArchipelException {
		long stops = SqlHelper.queryLong(0, "select count(*) from TEMPORARYDELIVERYSTOP where STANDARDDELIVERYLINE_ID = ? and STARTDATE <= ?"
				+ " and (ENDDATE is null or ENDDATE >= ?)", sdlID, date, date);
		return stops > 0 || standardDeliveryAmount == null ? 0 : standardDeliveryAmount.intValue();
	}

	/** removes the article's lines from the open and confirmed orders of the distribution point */
	@Override
	public void deleteNotProcessedForDistrPoint(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		SqlHelper.execute("delete from INTERNETORDERLINE where PRODUCT_LINK_ID = ? and SIZEDEFINITION_LINK_ID = ? and FINISHINGMETHOD_ID = ?"
				+ " and INTERNETORDER_ID in (select INTERNETORDER_ID from INTERNETORDER where DISTRIBUTIONPOINT_LINK_ID = ? and STATUS in (1, 2))",
				productID, sizeDefinitionID, finishingMethodID, distributionPointID);
	}
	/** the departments of the web user (bound: the web user twice and the customer), or all when it is -1 */
	private static final String WEB_USER_DEPARTMENTS = "(? = -1 or DEP.DEPARTMENT_ID in (select WDEP.DEPARTMENT_ID from WEBUSERDEPARTMENT WDEP,"
			+ " WEBUSERCUSTOMER WCUST where WCUST.WEBUSERCUSTOMER_ID = WDEP.WEBUSERCUSTOMER_ID and WCUST.WEBUSER_ID = ? and WCUST.CUSTOMER_ID = ?))";

	/**
	 * the IDs of the customer's orders with the condition, of the stock count schedule's distribution points and the web user's departments
	 * (bound after the condition: the customer, the schedule twice, the web user twice and the customer; -1 all)
	 */
	private static String ordersOf(String condition) {
		return "select IO.INTERNETORDER_ID from INTERNETORDER IO, DISTRIBUTIONPOINT DP, DEPARTMENT DEP where " + condition
				+ " and DP.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_LINK_ID and DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID and DEP.CUSTOMER_ID = ?"
				+ " and (? = -1 or DP.DISTRIBUTIONPOINT_ID in (select SCSD.DISTRIBUTIONPOINT_ID from STOCKCOUNTSCHEDULEDIST SCSD"
				+ " where SCSD.STOCKCOUNTSCHEDULE_ID = ?)) and " + WEB_USER_DEPARTMENTS;
	}

	/** removes the orders that the statement selects the IDs of, with their lines */
	private void deleteOrders(String orders, Object... values) throws ServerArchipelException {
		SqlHelper.execute("delete from INTERNETORDERLINE where INTERNETORDER_ID in (" + orders + ")", values);
		SqlHelper.execute("delete from INTERNETORDER where INTERNETORDER_ID in (" + orders + ")", values);
	}
}
