/*
 * Stores a customer's delivery efficiency check, whether it is active and the minimum items per
 * delivery, in CUSTOMEREFFICIENCYCHECK with the customer's ID as the row key. create and store
 * share bindValues and differ only in where the key goes. loadInfo and getCollection read rows
 * through readDataIntoObject in FIELDS order, and the active flag is kept as Y or N.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerEfficiencyCheck;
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
 * Delegate of the customers' delivery efficiency check settings (CUSTOMEREFFICIENCYCHECK); the
 * row's key is the customer's ID.
 */
@Repository
public class PDCustomerEfficiencyCheck extends PersistenceDelegate<CustomerEfficiencyCheck> implements IPDCustomerEfficiencyCheck {

	/**
	 * Five columns; getParams(5) in CREATE and the bind and read order follow them.
	 */
	private static final String FIELDS = "CUSTOMER_ID,CHECKACTIVE,MINITEMSPERDELIVERY,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerEfficiencyCheck() {
		CREATE = "insert into CUSTOMEREFFICIENCYCHECK (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update CUSTOMEREFFICIENCYCHECK set CHECKACTIVE = ?, MINITEMSPERDELIVERY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ?";
		REMOVE = "delete from CUSTOMEREFFICIENCYCHECK where CUSTOMER_ID = ?";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMEREFFICIENCYCHECK where CUSTOMER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMEREFFICIENCYCHECK where CUSTOMER_ID = ? for update";
	}

	/** The ID is the customer's and is not generated. */
	@Override
	public long create(PreparedStatement stmt, CustomerEfficiencyCheck o, long sysUserID) throws Exception {
		// The caller must set the object's ID to the customer's ID before create, as nothing is
		// generated here.
		stmt.setLong(1, o.getID());
		// Values go to placeholders 2 to 5 after the key at 1.
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, CustomerEfficiencyCheck o, long sysUserID) throws Exception {
		// Values at 1 to 4, key at 5; no updated row is reported as NO_DATA_FOUND.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the values, the user and the timestamp from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerEfficiencyCheck o, long sysUserID) throws SQLException {
		// The flag is stored as Y or N.
		stmt.setString(idx++, o.isCheckActive() ? "Y" : "N");
		stmt.setInt(idx++, o.getMinimumItemsPerDelivery());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerEfficiencyCheck o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, CustomerEfficiencyCheck o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The customer reference is built from the same key, since the row's ID is the customer's.
		o.setCustomer(new Customer(o.getID()));
		// Only Y reads as active; N, NULL or any other value gives false.
		o.setCheckActive("Y".equals(rs.getString(idx++)));
		o.setMinimumItemsPerDelivery(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CustomerEfficiencyCheck o, int idx, boolean loadAll) throws SQLException {
		// loadAll is ignored, as there is nothing more to load.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<CustomerEfficiencyCheck> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerEfficiencyCheck> al = new ArrayList<CustomerEfficiencyCheck>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMEREFFICIENCYCHECK"
					+ (sqlWhere == null ? "" : " where " + sqlWhere) + " order by CUSTOMER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerEfficiencyCheck o = new CustomerEfficiencyCheck();
				readDataIntoObject(rs, o, 1);
				al.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
