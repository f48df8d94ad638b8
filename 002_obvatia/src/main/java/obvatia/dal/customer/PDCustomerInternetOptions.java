/*
 * Maps CUSTOMERINTERNETOPTIONS, one row per customer keyed by CUSTOMER_ID, to
 * CustomerInternetOptions objects whose ID is the customer ID. The constructor builds the SQL
 * templates of PersistenceDelegate. readDataIntoObject decodes a row in TABLE_FIELDS order for
 * loadInfo, and for getCollection through readList. create and store both delegate to
 * createOrStore, which writes each flag as "Y" or "N" and stamps the user and the current time.
 * CREATE follows TABLE_FIELDS with the key first while STORE puts the key last, and createOrStore
 * moves the ID binding to match.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the web portal options of a customer (table CUSTOMERINTERNETOPTIONS, one row per customer, keyed by CUSTOMER_ID).
 */
@Repository
public class PDCustomerInternetOptions extends PersistenceDelegate<CustomerInternetOptions> implements IPDCustomerInternetOptions {

	public PDCustomerInternetOptions() {
		TABLENAME = "CUSTOMERINTERNETOPTIONS";
		TABLE_FIELDS = "CUSTOMER_ID,ORDERSALESITEMS,ORDERGARMENTS,ORDERLINEN,MAINTAINSTOCKLEVELS,MAINTAINSTDDEL,GARMENTSUSEFUNCTIONS,GARMENTSWEBPORTAL,STOCKCOUNTWEBPORTAL,"
				+ "ALLOWWEBWEARERS,WEBWEARERSEMAILADDRESS,WEBWEARERSPASSWORD,AUTOAPPROVEWEBWORKORDER,WORKORDERSUPAPPROVALREQ,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from CUSTOMERINTERNETOPTIONS where CUSTOMER_ID = ? ";
		// All 16 columns of TABLE_FIELDS are inserted, CUSTOMER_ID first.
		CREATE = "insert into CUSTOMERINTERNETOPTIONS (" + TABLE_FIELDS + ") values (" + getParams(16) + ")";
		// Thirteen option columns plus the user and the timestamp are set, and the key is the
		// sixteenth placeholder.
		STORE = "update CUSTOMERINTERNETOPTIONS set ORDERSALESITEMS = ?, ORDERGARMENTS = ?, ORDERLINEN = ?, MAINTAINSTOCKLEVELS = ?, MAINTAINSTDDEL = ?, GARMENTSUSEFUNCTIONS = ?, GARMENTSWEBPORTAL = ?, STOCKCOUNTWEBPORTAL = ?, "
				+ "ALLOWWEBWEARERS = ?, WEBWEARERSEMAILADDRESS = ?, WEBWEARERSPASSWORD = ?, AUTOAPPROVEWEBWORKORDER = ?, WORKORDERSUPAPPROVALREQ = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ? ";
		REMOVE = "delete from CUSTOMERINTERNETOPTIONS where CUSTOMER_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERINTERNETOPTIONS where CUSTOMER_ID = ? for update";
	}

	/**
	 * Reads the 16 columns from idx on and returns the index after them, so idx 1 returns 17.
	 * Flags are true only for exactly "Y". ALLOWWEBWEARERS sets wearerWebPortal, and
	 * AUTOAPPROVEWEBWORKORDER is read as an int, so null reads as 0.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerInternetOptions options, int idx) throws SQLException {
		options.setID(rs.getLong(idx++));
		options.setOrderSalesItems("Y".equals(rs.getString(idx++)));
		options.setOrderGarments("Y".equals(rs.getString(idx++)));
		options.setOrderLinen("Y".equals(rs.getString(idx++)));
		options.setMaintainStockLevels("Y".equals(rs.getString(idx++)));
		options.setMaintainStdDeliv("Y".equals(rs.getString(idx++)));
		options.setGarmentsUseFunctions("Y".equals(rs.getString(idx++)));
		options.setGarmentsWebPortal("Y".equals(rs.getString(idx++)));
		options.setStockCountWebPortal("Y".equals(rs.getString(idx++)));
		options.setWearerWebPortal("Y".equals(rs.getString(idx++)));
		options.setWebWearersEmailAddress(rs.getString(idx++));
		options.setWebWearersPassword(rs.getString(idx++));
		options.setAutoApproveWebWorkOrder(rs.getInt(idx++));
		options.setWorkOrderSupApprovalReq("Y".equals(rs.getString(idx++)));
		options.setSystemUserID(rs.getLong(idx++));
		options.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerInternetOptions options) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, options.getID());
			rs = stmt.executeQuery();
			// A customer without an options row is raised as an SQLException with the
			// NO_DATA_FOUND vendor code.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, options, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<CustomerInternetOptions> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			// Rows are ordered by customer ID, and bind variables are set only when the criteria
			// produced a where clause. The statement is closed here; the result set is closed in
			// readList.
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from CUSTOMERINTERNETOPTIONS "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by CUSTOMERINTERNETOPTIONS.CUSTOMER_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Reached only when ExceptionHandlerServer.handle returns; callers then get null, not
			// an empty list.
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Runs the query and decodes each row with readDataIntoObject. It closes only the result set
	 * and leaves the statement to its caller.
	 */
	private ArrayList<CustomerInternetOptions> readList(PreparedStatement stmt) throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<CustomerInternetOptions> list = new ArrayList<CustomerInternetOptions>();
			while (rs.next()) {
				CustomerInternetOptions options = new CustomerInternetOptions();
				readDataIntoObject(rs, options, 1);
				list.add(options);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, CustomerInternetOptions options, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = options.getID();
		// Binding order on create: the ID is placeholder 1, the 13 options 2 to 14, the user 15
		// and the time 16. On store: the options are 1 to 13, the user 14, the time 15 and the ID
		// 16.
		if (createOperation) {
			// the options share the ID of their customer
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, options.isOrderSalesItems() ? "Y" : "N");
		stmt.setString(index++, options.isOrderGarments() ? "Y" : "N");
		stmt.setString(index++, options.isOrderLinen() ? "Y" : "N");
		stmt.setString(index++, options.isMaintainStockLevels() ? "Y" : "N");
		stmt.setString(index++, options.isMaintainStdDeliv() ? "Y" : "N");
		stmt.setString(index++, options.isGarmentsUseFunctions() ? "Y" : "N");
		stmt.setString(index++, options.isGarmentsWebPortal() ? "Y" : "N");
		stmt.setString(index++, options.isStockCountWebPortal() ? "Y" : "N");
		stmt.setString(index++, options.isWearerWebPortal() ? "Y" : "N");
		stmt.setString(index++, options.getWebWearersEmailAddress());
		stmt.setString(index++, options.getWebWearersPassword());
		stmt.setInt(index++, options.getAutoApproveWebWorkOrder());
		stmt.setString(index++, options.isWorkOrderSupApprovalReq() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// One timestamp goes to both the row and the object.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		// A store that matches no row means the customer has no options row and is raised as
		// NO_DATA_FOUND; a create is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// The object takes the user and the time only after the statement succeeded.
		options.setSystemUserID(sysUserID);
		options.setTimestamp(timestamp);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, CustomerInternetOptions options, long sysUserID) throws Exception {
		return createOrStore(stmt, options, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, CustomerInternetOptions options, long sysUserID) throws Exception {
		createOrStore(stmt, options, sysUserID, false);
	}

	/**
	 * ID, customer and customer.ID all name the same key column; any other property throws
	 * IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("ID"))
			return "CUSTOMERINTERNETOPTIONS.CUSTOMER_ID";
		if (property.equals("customer") || property.equals("customer.ID"))
			return "CUSTOMERINTERNETOPTIONS.CUSTOMER_ID";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
