/*
 * Maps at most one CUSTOMEREXTRAINFO row per customer to a CustomerExtraInfo whose ID is the
 * customer ID, so create returns an ID the object already had. The constructor fills the SQL
 * templates of PersistenceDelegate. readDataIntoObject turns a row selected in TABLE_FIELDS order
 * into an object, for both loadInfo and getCollection. create and store both go through bind,
 * which writes the flag as "Y" or "N" and stamps the user and the current time back onto the
 * object. isCustomerUsingMerchandiseBuyoutCharge is a direct single-column query.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerExtraInfo;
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
 * Persistence of the extra information of a customer (table CUSTOMEREXTRAINFO, at most one row
 * per customer: the ID of a CustomerExtraInfo is the ID of its customer).
 */
@Repository
public class PDCustomerExtraInfo extends PersistenceDelegate<CustomerExtraInfo> implements IPDCustomerExtraInfo {

	public PDCustomerExtraInfo() {
		TABLENAME = "CUSTOMEREXTRAINFO";
		TABLE_FIELDS = "CUSTOMER_ID,MERCHANDISEBUYOUTCHARGE,STORENUMBER,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from CUSTOMEREXTRAINFO where CUSTOMER_ID = ? ";
		// CUSTOMER_ID comes last here, as it does after STORE's set list in its where clause, so
		// bind fills both statements with one index sequence.
		CREATE = "insert into CUSTOMEREXTRAINFO (MERCHANDISEBUYOUTCHARGE,STORENUMBER,SYSTEMUSER_ID,TIMESTAMP,CUSTOMER_ID) values ("
				+ getParams(5) + ")";
		STORE = "update CUSTOMEREXTRAINFO set MERCHANDISEBUYOUTCHARGE = ?, STORENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where CUSTOMER_ID = ? ";
		REMOVE = "delete from CUSTOMEREXTRAINFO where CUSTOMER_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMEREXTRAINFO where CUSTOMER_ID = ? for update";
	}

	/**
	 * Reads five columns from idx on and returns the index after them: idx 1 reads columns 1 to 5
	 * and returns 6. The flag is true only for the exact string "Y", so null or any other value
	 * reads as false.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerExtraInfo cei, int idx) throws SQLException {
		cei.setID(rs.getLong(idx++));
		cei.setMerchandiseBuyoutCharge("Y".equals(rs.getString(idx++)));
		cei.setStoreNumber(rs.getString(idx++));
		cei.setSystemUserID(rs.getLong(idx++));
		cei.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerExtraInfo cei) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, cei.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException with the NO_DATA_FOUND vendor code, not
			// as an untouched object.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, cei, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Without criteria getSQLWhere yields null and every row is selected; bind variables are set
	 * only when a where clause was added. If ExceptionHandlerServer.handle returns instead of
	 * throwing, the method returns whatever result held, which is null when the failure came
	 * before the list was created.
	 */
	@Override
	public ArrayList<CustomerExtraInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerExtraInfo> result = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from CUSTOMEREXTRAINFO "
					+ (sqlWhere != null ? "where " + sqlWhere : ""));
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			result = new ArrayList<CustomerExtraInfo>();
			while (rs.next()) {
				CustomerExtraInfo cei = new CustomerExtraInfo();
				readDataIntoObject(rs, cei, 1);
				result.add(cei);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// ID and customer both map to the key column because they are the same value; any other
		// property is rejected with IllegalArgumentException.
		if (property.equals("ID") || property.equals("customer"))
			return "CUSTOMEREXTRAINFO.CUSTOMER_ID";
		if (property.equals("merchandiseBuyoutCharge"))
			return "CUSTOMEREXTRAINFO.MERCHANDISEBUYOUTCHARGE";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/** create and store bind the same values; the customer ID comes last in both */
	private void bind(PreparedStatement stmt, CustomerExtraInfo cei, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		stmt.setString(index++, cei.isMerchandiseBuyoutCharge() ? "Y" : "N");
		stmt.setString(index++, cei.getStoreNumber() == null ? null : cei.getStoreNumber().toString());
		stmt.setLong(index++, sysUserID);
		// The time is taken once so that the row and the object get the same timestamp.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		stmt.setLong(index++, cei.getID());
		int rows = stmt.executeUpdate();
		// Only an update can match no row; a zero count there means the customer has no row and is
		// raised as NO_DATA_FOUND, while an insert is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// The object takes the user and the time only after executeUpdate succeeded, so it mirrors
		// what was written.
		cei.setSystemUserID(sysUserID);
		cei.setTimestamp(timestamp);
	}

	/**
	 * No key is generated; the returned ID is the customer ID the object already carried.
	 */
	@Override
	public long create(PreparedStatement stmt, CustomerExtraInfo cei, long sysUserID) throws Exception {
		bind(stmt, cei, sysUserID, true);
		return cei.getID();
	}

	@Override
	public void store(PreparedStatement stmt, CustomerExtraInfo cei, long sysUserID) throws Exception {
		bind(stmt, cei, sysUserID, false);
	}

	@Override
	public boolean isCustomerUsingMerchandiseBuyoutCharge(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select MERCHANDISEBUYOUTCHARGE from CUSTOMEREXTRAINFO where CUSTOMER_ID = ? ");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			// Both a missing row and a value other than "Y" give false.
			return rs.next() && "Y".equals(rs.getString(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
