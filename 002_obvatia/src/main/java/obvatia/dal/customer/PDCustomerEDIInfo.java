/*
 * Keeps a customer's EDI settings in CUSTOMEREDIINFO, one row per customer with the customer's ID
 * as key. create and store both go through createOrStore, which binds the columns in the order of
 * the CREATE and STORE statements and differs only in where the key goes. loadInfo, getCollection
 * and readList read rows back through readDataIntoObject in the column order of TABLE_FIELDS.
 * existsCustomerEDIInfo checks whether a customer already has a row.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerEDIInfo;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the EDI information of a customer (table CUSTOMEREDIINFO, one row per customer, keyed by CUSTOMER_ID).
 */
@Repository
public class PDCustomerEDIInfo extends PersistenceDelegate<CustomerEDIInfo> implements IPDCustomerEDIInfo {

	public PDCustomerEDIInfo() {
		TABLENAME = "CUSTOMEREDIINFO";
		// Eight columns with CUSTOMER_ID first; readDataIntoObject reads and createOrStore binds
		// in this order.
		TABLE_FIELDS = "CUSTOMER_ID,EDIMETHOD,EDIGROUP,ACCOUNTINGSTRING,REQUISITIONNUMBER,CONTACTPERSON_ID,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from CUSTOMEREDIINFO where CUSTOMER_ID = ? ";
		CREATE = "insert into CUSTOMEREDIINFO (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
		// Seven value placeholders, then the customer ID as the eighth.
		STORE = "update CUSTOMEREDIINFO set EDIMETHOD = ?, EDIGROUP = ?, ACCOUNTINGSTRING = ?, REQUISITIONNUMBER = ?, CONTACTPERSON_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ? ";
		REMOVE = "delete from CUSTOMEREDIINFO where CUSTOMER_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMEREDIINFO where CUSTOMER_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CustomerEDIInfo ediInfo, int idx) throws SQLException {
		// The key column is the customer's ID and becomes the object's ID.
		ediInfo.setID(rs.getLong(idx++));
		ediInfo.setEdiMethod(rs.getInt(idx++));
		ediInfo.setEdiGroup(rs.getString(idx++));
		ediInfo.setAccountingString(rs.getString(idx++));
		ediInfo.setRequisitionNumber(rs.getString(idx++));
		long contactPersonID = rs.getLong(idx++);
		// getLong gives 0 for NULL, so wasNull decides whether there is a contact person.
		ediInfo.setContactPerson(rs.wasNull() ? null : new ContactPerson(contactPersonID));
		ediInfo.setSystemUserID(rs.getLong(idx++));
		ediInfo.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerEDIInfo ediInfo) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, ediInfo.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, ediInfo, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<CustomerEDIInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from CUSTOMEREDIINFO "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by CUSTOMEREDIINFO.CUSTOMER_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			// readList closes the result set and the finally block the statement; if
			// ExceptionHandlerServer.handle returns, the caller gets null rather than an empty
			// list.
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private ArrayList<CustomerEDIInfo> readList(PreparedStatement stmt) throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<CustomerEDIInfo> list = new ArrayList<CustomerEDIInfo>();
			while (rs.next()) {
				// Built with ID 0; readDataIntoObject then sets the real key.
				CustomerEDIInfo ediInfo = new CustomerEDIInfo(0);
				readDataIntoObject(rs, ediInfo, 1);
				list.add(ediInfo);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, CustomerEDIInfo ediInfo, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = ediInfo.getID();
		// On create a positive customer ID replaces the object's own ID, so the row is keyed by
		// the customer: an object with ID 0 and customer 42 is inserted, and returned, as 42;
		// otherwise the existing ID is kept.
		if (createOperation) {
			// the EDI information shares the ID of its customer, which the customer's form hands on
			if (ediInfo.getCustomerID() > 0)
				id = ediInfo.getCustomerID();
			ediInfo.setID(id);
			// Create binds the key at 1 and the values at 2 to 8; store binds the values at 1 to 7
			// and the key at 8 for the where clause.
			stmt.setLong(index++, id);
		}
		stmt.setInt(index++, ediInfo.getEdiMethod());
		stmt.setString(index++, ediInfo.getEdiGroup());
		stmt.setString(index++, ediInfo.getAccountingString());
		stmt.setString(index++, ediInfo.getRequisitionNumber());
		if (ediInfo.getContactPerson() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, ediInfo.getContactPerson().getID());
		stmt.setLong(index++, sysUserID);
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		// On store the object's own ID selects the row to update.
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		// Only an update is checked for a missing row.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// The object gets the user and timestamp that were written, so it matches the row without
		// reloading.
		ediInfo.setSystemUserID(sysUserID);
		ediInfo.setTimestamp(timestamp);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, CustomerEDIInfo ediInfo, long sysUserID) throws Exception {
		return createOrStore(stmt, ediInfo, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, CustomerEDIInfo ediInfo, long sysUserID) throws Exception {
		createOrStore(stmt, ediInfo, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Both ID and customer map to the key column; any other property is rejected with
		// IllegalArgumentException.
		if (property.equals("ID"))
			return "CUSTOMEREDIINFO.CUSTOMER_ID";
		if (property.equals("customer"))
			return "CUSTOMEREDIINFO.CUSTOMER_ID";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/** @return true if the customer has EDI information */
	@Override
	public boolean existsCustomerEDIInfo(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select 1 from CUSTOMEREDIINFO where CUSTOMER_ID = ?");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			// True on any row, false on none and, if the handler returns, false after an error.
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
