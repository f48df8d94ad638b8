/*
 * Persists the prices a customer pays for special charges, each row holding a price, a percentage
 * and minimum and maximum amounts from a start date. create and store share bindValues for the
 * value columns, and every read goes through readDataIntoObject in the order of FIELDS. The
 * customer is the parent: getParentID takes it from the object, loadAll filters by it, and
 * selection criteria reach it under the property name "customer". Each write stamps the current
 * user and the server time.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.bl.customer.Customer;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerSpecialChargePrice (CUSTOMERSPECIALCHARGEPRICE).
 */
@Repository
public class PDCustomerSpecialChargePrice extends PDPOChild<CustomerSpecialChargePrice> implements IPDCustomerSpecialChargePrice {

	/**
	 * Column order here is the order in which create binds and readDataIntoObject reads, and its
	 * count of ten is passed to getParams.
	 */
	private static final String FIELDS = "CUSTOMERSPECIALCHARGEPRICE_ID,CUSTOMER_ID,SPECIALCHARGE_ID,STARTDATE,PRICE,PERCENTAGE,MINIMUMAMOUNT,MAXIMUMAMOUNT,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerSpecialChargePrice() {
		super("insert into CUSTOMERSPECIALCHARGEPRICE (" + FIELDS + ") values (" + getParams(10) + ")",
				"update CUSTOMERSPECIALCHARGEPRICE set SPECIALCHARGE_ID = ?, STARTDATE = ?, PRICE = ?, PERCENTAGE = ?, MINIMUMAMOUNT = ?, MAXIMUMAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERSPECIALCHARGEPRICE_ID = ?",
				"delete from CUSTOMERSPECIALCHARGEPRICE where CUSTOMERSPECIALCHARGEPRICE_ID = ?");
		TABLENAME = "CUSTOMERSPECIALCHARGEPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERSPECIALCHARGEPRICE where CUSTOMERSPECIALCHARGEPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERSPECIALCHARGEPRICE where CUSTOMERSPECIALCHARGEPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerSpecialChargePrice o, long sysUserID) throws Exception {
		// The next ID is written to the object before the insert, so the caller's object carries
		// it after the call.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERSPECIALCHARGEPRICE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		// Trace: the ID is bound at 1 and the customer at 2. bindValues then fills 3 to 10:
		// special charge 3, start date 4, price 5, percentage 6, minimum 7, maximum 8, user 9,
		// timestamp 10. It returns 11, matching the ten columns.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerSpecialChargePrice o, long sysUserID) throws Exception {
		// Here bindValues fills 1 to 8 and returns 9, the position of the where clause's ID. The
		// customer column is never updated.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerSpecialChargePrice o, long sysUserID) throws SQLException {
		// An absent special charge is bound as a typed NULL, so the positions after it stay the
		// same.
		if (o.getSpecialCharge() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSpecialCharge().getID());
		}
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setDouble(idx++, o.getPrice());
		stmt.setDouble(idx++, o.getPercentage());
		stmt.setDouble(idx++, o.getMinimumAmount());
		stmt.setDouble(idx++, o.getMaximumAmount());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerSpecialChargePrice o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, CustomerSpecialChargePrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The customer is built from its ID alone and is not loaded. Because no wasNull check is
		// made here, a NULL column would become customer 0.
		o.setCustomer(new Customer(rs.getLong(idx++)));
		long specialChargeID = rs.getLong(idx++);
		// wasNull tells a NULL column apart from an ID of 0, which getLong returns for both.
		o.setSpecialCharge(rs.wasNull() ? null : new SpecialCharge(specialChargeID));
		o.setStartDate(rs.getTimestamp(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setPercentage(rs.getDouble(idx++));
		o.setMinimumAmount(rs.getDouble(idx++));
		o.setMaximumAmount(rs.getDouble(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The object must carry a customer, otherwise this dereference throws a
		// NullPointerException.
		return ((CustomerSpecialChargePrice) po).getCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerSpecialChargePrice " + po.getID();
	}

	@Override
	public ArrayList<CustomerSpecialChargePrice> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from CUSTOMERSPECIALCHARGEPRICE where CUSTOMER_ID = ? order by CUSTOMERSPECIALCHARGEPRICE_ID", parentID);
	}

	@Override
	public ArrayList<CustomerSpecialChargePrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerSpecialChargePrice> result = new ArrayList<CustomerSpecialChargePrice>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERSPECIALCHARGEPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERSPECIALCHARGEPRICE_ID");
			if (sqlWhere != null) {
				// Variables are bound only when a where clause was built; without one, the query
				// returns every row.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerSpecialChargePrice o = new CustomerSpecialChargePrice();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// If the handler returns instead of throwing, the rows read before the failure are
		// returned.
		return result;
	}

	/** the selection criteria name columns by their own names, the customer (as the customer's special charge prices ask) by its ID */
	@Override
	public String getDBColumnByProperty(String property) {
		return "customer".equals(property) ? "CUSTOMER_ID" : property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerSpecialChargePrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerSpecialChargePrice> result = new ArrayList<CustomerSpecialChargePrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters bind from position 1 in the order given, and setObject leaves the SQL
				// type to the driver.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerSpecialChargePrice o = new CustomerSpecialChargePrice();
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
}
