/*
 * Keeps one row of locker settings per customer, keyed by the customer's own ID instead of a
 * generated one. create and store share createOrStore, which differs only in where the key is
 * bound and whether a missing row is an error. readList turns a query into objects, and both
 * getCollection and loadIfExists use it. loadIfExists treats a missing row as null, while loadInfo
 * treats it as an error.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerLockerManagement;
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
 * Persistence of the locker management settings of a customer (table CUSTOMERLOCKERMANAGEMENT, one row per customer, keyed by
 * CUSTOMER_ID).
 */
@Repository
public class PDCustomerLockerManagement extends PersistenceDelegate<CustomerLockerManagement> implements IPDCustomerLockerManagement {

	public PDCustomerLockerManagement() {
		TABLENAME = "CUSTOMERLOCKERMANAGEMENT";
		TABLE_FIELDS = "CUSTOMER_ID,CHARGERENT,CHARGESERVICE,FIXEDNUMBERBANK,USELOCKEROBLIGATED,SYSTEMUSER_ID,TIMESTAMP";
		// Used by loadInfo and by loadIfExists, which binds the customer ID itself.
		LOAD = "select " + TABLE_FIELDS + " from CUSTOMERLOCKERMANAGEMENT where CUSTOMER_ID = ? ";
		CREATE = "insert into CUSTOMERLOCKERMANAGEMENT (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update CUSTOMERLOCKERMANAGEMENT set CHARGERENT = ?, CHARGESERVICE = ?, FIXEDNUMBERBANK = ?, USELOCKEROBLIGATED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ? ";
		REMOVE = "delete from CUSTOMERLOCKERMANAGEMENT where CUSTOMER_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERLOCKERMANAGEMENT where CUSTOMER_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CustomerLockerManagement lockerManagement, int idx) throws SQLException {
		// The object's ID is the CUSTOMER_ID column.
		lockerManagement.setID(rs.getLong(idx++));
		lockerManagement.setChargeRent(rs.getInt(idx++));
		lockerManagement.setChargeService(rs.getInt(idx++));
		lockerManagement.setFixedNumberBank(rs.getInt(idx++));
		lockerManagement.setUseLockerObligated("Y".equals(rs.getString(idx++)));
		lockerManagement.setSystemUserID(rs.getLong(idx++));
		lockerManagement.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerLockerManagement lockerManagement) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, lockerManagement.getID());
			rs = stmt.executeQuery();
			// An empty result means the customer has no settings row.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, lockerManagement, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<CustomerLockerManagement> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from CUSTOMERLOCKERMANAGEMENT "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by CUSTOMERLOCKERMANAGEMENT.CUSTOMER_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Reached only if the handler returns, and then the caller gets null instead of a
			// list.
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Closes only the result set; the caller owns the statement and closes it.
	 */
	private ArrayList<CustomerLockerManagement> readList(PreparedStatement stmt) throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<CustomerLockerManagement> list = new ArrayList<CustomerLockerManagement>();
			while (rs.next()) {
				CustomerLockerManagement lockerManagement = new CustomerLockerManagement();
				readDataIntoObject(rs, lockerManagement, 1);
				list.add(lockerManagement);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, CustomerLockerManagement lockerManagement, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = lockerManagement.getID();
		// The insert binds the key first (positions 1 to 7), and the update binds it last, in
		// position 7 of the where clause.
		if (createOperation) {
			// the locker management shares the ID of its customer
			stmt.setLong(index++, id);
		}
		stmt.setInt(index++, lockerManagement.getChargeRent());
		stmt.setInt(index++, lockerManagement.getChargeService());
		stmt.setInt(index++, lockerManagement.getFixedNumberBank());
		stmt.setString(index++, lockerManagement.isUseLockerObligated() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		// On insert any failure comes from the driver as an exception. On update, no changed row
		// means the customer has no settings row.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// Set only after the statement succeeded, so the object holds the same user and timestamp
		// as the row.
		lockerManagement.setSystemUserID(sysUserID);
		lockerManagement.setTimestamp(timestamp);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, CustomerLockerManagement lockerManagement, long sysUserID) throws Exception {
		return createOrStore(stmt, lockerManagement, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, CustomerLockerManagement lockerManagement, long sysUserID) throws Exception {
		createOrStore(stmt, lockerManagement, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// ID and customer both stand for CUSTOMER_ID, and any other property throws.
		if (property.equals("ID"))
			return "CUSTOMERLOCKERMANAGEMENT.CUSTOMER_ID";
		if (property.equals("customer"))
			return "CUSTOMERLOCKERMANAGEMENT.CUSTOMER_ID";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/** @return the locker management settings of the customer, null if the customer has none */
	@Override
	public CustomerLockerManagement loadIfExists(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LOAD);
			stmt.setLong(1, customerID);
			// Goes through readList instead of loadInfo, so a missing row gives an empty list and
			// then null rather than NO_DATA_FOUND.
			ArrayList<CustomerLockerManagement> list = readList(stmt);
			return list.isEmpty() ? null : list.get(0);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}
}
