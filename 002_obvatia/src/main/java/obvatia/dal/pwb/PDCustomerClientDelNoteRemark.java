/*
 * Maps the rows of CUSTOMERCLIENTDELNOTEREMARK to CustomerClientDelNoteRemark objects and back.
 * The constructor fills the inherited SQL fields. create, store and loadInfo each get a statement
 * built from one of those strings, and they bind through the shared bind helper or read through
 * readDataIntoObject. Both helpers follow the column order of FIELDS, so a change to that string
 * means changing them and the CREATE and STORE parameter order too. getCollection and the delete
 * by customer and start date prepare their own statements on the transaction's connection.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.CustomerClientDelNoteRemark;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The remarks printed on the client delivery notes of a customer in a period.
 */
@Repository
public class PDCustomerClientDelNoteRemark extends PersistenceDelegate<CustomerClientDelNoteRemark> implements IPDCustomerClientDelNoteRemark {
	/**
	 * The column order here is both the read order of readDataIntoObject and the insert order: the
	 * ID first, then the six columns that bind sets.
	 */
	private static final String FIELDS = "customerclientdelnoteremark_id,customer_id,startdate,enddate,remark,systemuser_id,timestamp";

	public PDCustomerClientDelNoteRemark() {
		TABLENAME = "CUSTOMERCLIENTDELNOTEREMARK";
		TABLE_FIELDS = FIELDS;
		// There are seven placeholders: create puts the ID at 1, and bind fills 2 to 7.
		CREATE = "insert into CUSTOMERCLIENTDELNOTEREMARK (" + FIELDS + ") values (" + getParams(7) + ")";
		// The ID comes last because bind, started at 1, fills 1 to 6 and returns 7, which is where
		// store puts the ID.
		STORE = "update CUSTOMERCLIENTDELNOTEREMARK set customer_id = ?, startdate = ?, enddate = ?, remark = ?, systemuser_id = ?, timestamp = ? where customerclientdelnoteremark_id = ?";
		LOAD = "select " + FIELDS + " from CUSTOMERCLIENTDELNOTEREMARK where customerclientdelnoteremark_id = ?";
		REMOVE = "delete from CUSTOMERCLIENTDELNOTEREMARK where customerclientdelnoteremark_id = ?";
		// Reads the last user and time of change while locking the row for update.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from CUSTOMERCLIENTDELNOTEREMARK where customerclientdelnoteremark_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, CustomerClientDelNoteRemark obj, long sysUserID) throws SQLException {
		stmt.setLong(idx++, obj.getCustomerID());
		// A missing start or end date is written as SQL NULL instead of failing on getTime().
		stmt.setDate(idx++, obj.getStartDate() == null ? null : new java.sql.Date(obj.getStartDate().getTime()));
		stmt.setDate(idx++, obj.getEndDate() == null ? null : new java.sql.Date(obj.getEndDate().getTime()));
		stmt.setString(idx++, obj.getRemark());
		stmt.setLong(idx++, sysUserID);
		// The change time is the server clock at the moment of binding, not a value carried by the
		// object.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CustomerClientDelNoteRemark obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setCustomerID(rs.getLong(idx++));
		obj.setStartDate(rs.getDate(idx++));
		obj.setEndDate(rs.getDate(idx++));
		obj.setRemark(rs.getString(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, CustomerClientDelNoteRemark obj, long sysUserID) throws Exception {
		// The new ID is drawn from the table's ID source. The object's own ID is not set here; it
		// is only returned.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERCLIENTDELNOTEREMARK");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CustomerClientDelNoteRemark obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means no row has this ID, and that is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerClientDelNoteRemark obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// An ID with no row raises NO_DATA_FOUND instead of leaving the object untouched.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<CustomerClientDelNoteRemark> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// The always-true 0 = 0 lets the optional criteria be appended with a plain "and".
			// Rows come back sorted by customer, then by start date.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERCLIENTDELNOTEREMARK where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by customer_id, startdate");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<CustomerClientDelNoteRemark> result = new ArrayList<CustomerClientDelNoteRemark>();
			while (rs.next()) {
				CustomerClientDelNoteRemark obj = new CustomerClientDelNoteRemark();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// This is reached only if the handler returns instead of throwing, and the caller then
			// gets null rather than an empty list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "CUSTOMERCLIENTDELNOTEREMARK_ID";
		if (property.equals("customer_id"))
			return "CUSTOMER_ID";
		if (property.equals("customerID"))
			return "CUSTOMER_ID";
		if (property.equals("startDate"))
			return "STARTDATE";
		// Any other property name passes through unchanged as the column name. Both customer_id
		// and customerID map to CUSTOMER_ID.
		return property;
	}

	/** deletes the remark of the customer that starts on the date */
	@Override
	public void deleteCustomerClientDelNoteForOneCustomer(long custID, Date startdate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from CUSTOMERCLIENTDELNOTEREMARK where customer_id = ? and startdate = ?");
			stmt.setLong(1, custID);
			stmt.setDate(2, startdate);
			// The update count is ignored, so a customer with no remark on that date is not an
			// error here, unlike in store.
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
