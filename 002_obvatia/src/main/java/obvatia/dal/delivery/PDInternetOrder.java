package obvatia.dal.delivery;

import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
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
	public ArrayList<InternetOrder> getDetailCollection(Date date, long customerID, long fromDepartmentNo, long toDepartmentNo, boolean blank, boolean stockLines, boolean orderLines, long webUserID, boolean calculateTotals, long reportRunID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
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
	public void clearCountsForDepartment(long customerID, long departmentID, long distributionID, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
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
	public long createOrStoreLine(long internetOrderID, InternetOrderLine internetOrderLine, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void createLine(long internetOrderID, InternetOrderLine iol) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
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
