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

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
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

	@Override
	public void processImportStockCountTransaction(UniqueItem uniqueItem, DistributionPoint dp, Date countDate, String productCode, String sizeCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	/**
	 * The customer's orders of the date (of the department number range, -1 no bound, of the web user's departments unless it is -1), with
	 * their distribution point and department and their lines of the types asked for; blank first gives each order a line for each
	 * product of its distribution point's product list for the date that it lacks (the product list's ordering method is the
	 * line's type, not counted yet). The totals and the report run are not used here.
	 */
	public ArrayList<InternetOrder> getDetailCollection(Date date, long customerID, long fromDepartmentNo, long toDepartmentNo, boolean blank, boolean stockLines, boolean orderLines, long webUserID, boolean calculateTotals, long reportRunID) throws ServerArchipelException {
		ArrayList<InternetOrder> orders = select("select IO." + FIELDS.replace(",", ",IO.") + " from INTERNETORDER IO, DISTRIBUTIONPOINT DP, DEPARTMENT DEP"
				+ " where IO.ORDERDATE = ? and DP.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_LINK_ID and DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " and DEP.CUSTOMER_ID = ? and (? = -1 or DEP.DEPARTMENTNUMBER >= ?) and (? = -1 or DEP.DEPARTMENTNUMBER <= ?)"
				+ " and (? = -1 or DEP.DEPARTMENT_ID in (select WDEP.DEPARTMENT_ID from WEBUSERDEPARTMENT WDEP, WEBUSERCUSTOMER WCUST"
				+ " where WCUST.WEBUSERCUSTOMER_ID = WDEP.WEBUSERCUSTOMER_ID and WCUST.WEBUSER_ID = ? and WCUST.CUSTOMER_ID = ?))"
				+ " order by DEP.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER",
				date, customerID, fromDepartmentNo, fromDepartmentNo, toDepartmentNo, toDepartmentNo, webUserID, webUserID, customerID);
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
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<InternetOrder> getDetailCollection(Date minDate, Date maxDate, long customerID, long fromDepartmentNo, long toDepartmentNo, boolean blank, boolean stockLines, boolean orderLines, long webUserID, boolean flag, long reportRunID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void deleteObsoleteData(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getNotProcessedForCustomer(long customerID, long webUserID, boolean newWeb) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	/** the customer's orders (through their distribution points' departments) with the status, by date */
	@Override
	public ArrayList<InternetOrder> getConfirmedOrders(long customerID, int status) throws ServerArchipelException {
		return select("select " + FIELDS + " from INTERNETORDER where STATUS = ? and DISTRIBUTIONPOINT_LINK_ID in (select DP.DISTRIBUTIONPOINT_ID"
				+ " from DISTRIBUTIONPOINT DP, DEPARTMENT DEP where DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID and DEP.CUSTOMER_ID = ?) order by ORDERDATE",
				status, customerID);
	}

	@Override
	public ArrayList<Department> getAllDepartmentsForInternetOrderDate(long customerId, long webUserId, Date countDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void loadInternetOrderLineReferenceDetails(InternetOrder io) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void deleteNotProcessedForCustomer(long customerID, long scheduleID, long webUserID, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public String deleteNotConfirmedForCustomer(long customerID, Date date, boolean deleteOrders, boolean futuredate, long scheduleID, long webUserID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Time getOrderingDeadlineTimeForInternetOrder(long customerID, int aBSDayOfWeek, long distributionPointID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public InternetOrder getInternetOrderForDistributionPoint(Date date, long customerID, long departmentID, long distributionID, String tom, int deliveryDayDetermination) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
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

	@Override
	public void revokeConfirmationPerInternetOrders(ArrayList<InternetOrder> orders) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateInternetOrdersForWeb(InternetOrder inetOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<String> getCountedInternetOrderCustomersForLogOff(long webUserID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void resetStockCountOrder(long internetOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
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

	@Override
	public ArrayList getCollection(Date countdate, long customerID, int number, long cpID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	/**
	 * Creates the line of the order (flag true: a new ID from SEQ_INTERNETORDERLINE) or stores the line with its ID.
	 * @return the line's ID
	 */
	public long createOrStoreLine(long internetOrderID, InternetOrderLine internetOrderLine, boolean flag) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			long id = flag ? getTableNextID(Transaction.getConnection(), "INTERNETORDERLINE") : internetOrderLine.getID();
			stmt = Transaction.getConnection().prepareStatement(flag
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

	@Override
	public ArrayList<InternetOrder> getNotProcessedForDistrPoint(long distributionPointID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int returnStdAmount(long sdlID, Date date, long customerID, long departmentID, Integer standardDeliveryAmount) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void deleteNotProcessedForDistrPoint(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
