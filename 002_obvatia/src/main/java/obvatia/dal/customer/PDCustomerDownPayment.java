/*
 * Maps the down payment rows of CUSTOMERDOWNPAYMENT to CustomerDownPayment objects, supplying SQL
 * texts through fields inherited from PersistenceDelegate and the create, store and loadInfo
 * callbacks that bind and read them. create and store share bindValues, and every read goes
 * through readDataIntoObject, so the column order of FIELDS, the bind order and the read order
 * must stay in step. Beyond single rows it answers validation questions (overlapping periods,
 * differing payment terms) through the exists helper. It also feeds invoicing with the down
 * payments still to invoice on a date and the invoiced lines still to credit. All queries run on
 * the connection of the current Transaction.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.customer.PaymentTerms;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerDownPayment (CUSTOMERDOWNPAYMENT); the invoice lines of a down payment are
 * the rows of CUSTOMERDOWNPAYMENTINVLINE (charged line, credit line).
 */
@Repository
public class PDCustomerDownPayment extends PersistenceDelegate<CustomerDownPayment> implements IPDCustomerDownPayment {

	/**
	 * Column order shared by CREATE, LOAD and getCollection; readDataIntoObject reads and
	 * bindValues binds in this order, so a new column has to be added in all three places.
	 */
	private static final String FIELDS = "CUSTOMERDOWNPAYMENT_ID,CUSTOMER_ID,COSTCENTER_ID,PAYMENTTERMS_ID,AMOUNT,STARTDATE,ENDDATE,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * The same columns qualified with the DP alias, for queries that join other tables;
	 * getDownPaymentInvLinesToCredit puts them first so readDataIntoObject can read them from
	 * index 1.
	 */
	private static final String DP_FIELDS = "DP.CUSTOMERDOWNPAYMENT_ID,DP.CUSTOMER_ID,DP.COSTCENTER_ID,DP.PAYMENTTERMS_ID,DP.AMOUNT,DP.STARTDATE,DP.ENDDATE,DP.SYSTEMUSER_ID,DP.TIMESTAMP";

	public PDCustomerDownPayment() {
		// getParams(9) matches the nine columns of FIELDS; the ID takes the first placeholder and
		// bindValues fills the other eight.
		CREATE = "insert into CUSTOMERDOWNPAYMENT (" + FIELDS + ") values (" + getParams(9) + ")";
		// The eight value placeholders come first and the key last, the order in which bindValues
		// binds and store then appends the ID.
		STORE = "update CUSTOMERDOWNPAYMENT set CUSTOMER_ID = ?, COSTCENTER_ID = ?, PAYMENTTERMS_ID = ?, AMOUNT = ?, STARTDATE = ?, ENDDATE = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERDOWNPAYMENT_ID = ?";
		REMOVE = "delete from CUSTOMERDOWNPAYMENT where CUSTOMERDOWNPAYMENT_ID = ?";
		TABLENAME = "CUSTOMERDOWNPAYMENT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERDOWNPAYMENT where CUSTOMERDOWNPAYMENT_ID = ?";
		// Locks the row with for update and reads who changed it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERDOWNPAYMENT where CUSTOMERDOWNPAYMENT_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, CustomerDownPayment o, long sysUserID) throws Exception {
		// The key is taken from the table's next ID and set on the object before the insert, so
		// the caller gets it on the object as well as in the return value.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERDOWNPAYMENT");
		o.setID(id);
		stmt.setLong(1, id);
		// Fills placeholders 2 to 9 after the key at 1.
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CustomerDownPayment o, long sysUserID) throws Exception {
		// Binds placeholders 1 to 8 and returns 9, the index of the key in STORE's where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID is unknown; it is reported as NO_DATA_FOUND, as loadInfo
		// does for a missing row.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerDownPayment o, long sysUserID) throws SQLException {
		// A missing reference is written as NULL through setID, and readDataIntoObject maps NULL
		// (read as 0) back to null, so absent references stay absent across a round trip.
		setID(stmt, idx++, o.getCustomer() == null ? 0 : o.getCustomer().getID());
		setID(stmt, idx++, o.getCostCenter() == null ? 0 : o.getCostCenter().getID());
		setID(stmt, idx++, o.getPaymentTerms() == null ? 0 : o.getPaymentTerms().getID());
		stmt.setDouble(idx++, o.getAmount());
		stmt.setDate(idx++, o.getStartDate());
		stmt.setDate(idx++, o.getEndDate());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the server clock at binding time, not a value taken from the object.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** an ID, or null for none (0 or less) */
	private static void setID(PreparedStatement stmt, int idx, long id) throws SQLException {
		// IDs of 0 or below count as none, e.g. a Customer whose ID is 0 is stored as NULL rather
		// than 0.
		if (id > 0) {
			stmt.setLong(idx, id);
		} else {
			stmt.setNull(idx, Types.NUMERIC);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerDownPayment o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, CustomerDownPayment o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong returns 0 for a NULL column, so id > 0 turns both NULL and 0 into no reference;
		// the references built here carry only their IDs.
		long id = rs.getLong(idx++);
		o.setCustomer(id > 0 ? new Customer(id) : null);
		id = rs.getLong(idx++);
		o.setCostCenter(id > 0 ? new CostCenter(id) : null);
		id = rs.getLong(idx++);
		o.setPaymentTerms(id > 0 ? new PaymentTerms(id) : null);
		o.setAmount(rs.getDouble(idx++));
		o.setStartDate(rs.getDate(idx++));
		o.setEndDate(rs.getDate(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<CustomerDownPayment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerDownPayment> result = new ArrayList<CustomerDownPayment>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Without criteria (getSQLWhere gives null) every down payment is read; ordering by ID
			// keeps the list stable.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERDOWNPAYMENT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERDOWNPAYMENT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerDownPayment o = new CustomerDownPayment();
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
		// Property names from the selection criteria are used unchanged as SQL column names, so
		// they must match columns of CUSTOMERDOWNPAYMENT.
		return property;
	}

	/** binds the parameters in order (a null date as a date) */
	private static void bind(PreparedStatement stmt, Object... parameters) throws SQLException {
		// Placeholders are numbered from 1, so parameter i goes to i + 1; a null is bound as a
		// NULL DATE, and dates are the only parameters the callers here can pass as null.
		for (int i = 0; i < parameters.length; i++) {
			if (parameters[i] == null) {
				stmt.setNull(i + 1, Types.DATE);
			} else {
				stmt.setObject(i + 1, parameters[i]);
			}
		}
	}

	/** @return whether the statement, which selects a count, counts more than 0 */
	private boolean exists(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			bind(stmt, parameters);
			rs = stmt.executeQuery();
			// An empty result set and a count of 0 both give false; after a handled exception the
			// answer is false too.
			return rs.next() && rs.getLong(1) > 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** another down payment of the customer and cost center (none: no cost center) whose period meets the given one; no end date is open */
	@Override
	public boolean existsCustomerDownPaymentOverlap(long customerDownPaymentID, long customerID, long costCenterID, Date startDate, Date endDate) throws ServerArchipelException {
		// Two periods meet when the other one has not ended before startDate and, if endDate is
		// given, has not started after it: an existing period from day 1 to day 31 counts against
		// a new one from day 15 without end, since 31 >= 15 and no start check is added. nvl and
		// Math.max read no cost center as 0 on both sides, and excluding customerDownPaymentID
		// keeps a stored down payment from meeting itself.
		return exists("select count(*) from CUSTOMERDOWNPAYMENT where CUSTOMER_ID = ? and nvl(COSTCENTER_ID, 0) = ? and CUSTOMERDOWNPAYMENT_ID <> ?"
				+ " and (ENDDATE is null or ENDDATE >= ?)" + (endDate != null ? " and STARTDATE <= ?" : ""),
				endDate != null ? new Object[] { customerID, Math.max(costCenterID, 0), customerDownPaymentID, startDate, endDate }
						: new Object[] { customerID, Math.max(costCenterID, 0), customerDownPaymentID, startDate });
	}

	/** another down payment of the customer with other payment terms: a customer's down payments share one */
	@Override
	public boolean existsMultiplePaymentTerms(long customerDownPaymentID, long customerID, long paymentTermsID) throws ServerArchipelException {
		// Both sides read a missing payment terms ID as 0, so down payments without payment terms
		// do not conflict with a new one that also has none.
		return exists("select count(*) from CUSTOMERDOWNPAYMENT where CUSTOMER_ID = ? and CUSTOMERDOWNPAYMENT_ID <> ? and nvl(PAYMENTTERMS_ID, 0) <> ?",
				customerID, customerDownPaymentID, Math.max(paymentTermsID, 0));
	}

	@Override
	public ArrayList<CustomerDownPayment> getDownPaymentsToInvoice(long customerID, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerDownPayment> result = new ArrayList<CustomerDownPayment>();
		try {
			// A down payment is due on date when it has started, has not ended, and no row of
			// CUSTOMERDOWNPAYMENTINVLINE refers to it yet; the date is bound twice, once for the
			// start and once for the end.
			stmt = Transaction.getConnection().prepareStatement("select " + DP_FIELDS + " from CUSTOMERDOWNPAYMENT DP where DP.CUSTOMER_ID = ?"
					+ " and DP.STARTDATE <= ? and (DP.ENDDATE is null or DP.ENDDATE >= ?) and not exists (select 1 from CUSTOMERDOWNPAYMENTINVLINE L"
					+ " where L.CUSTOMERDOWNPAYMENT_ID = DP.CUSTOMERDOWNPAYMENT_ID) order by DP.STARTDATE, DP.CUSTOMERDOWNPAYMENT_ID");
			bind(stmt, customerID, date, date);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerDownPayment o = new CustomerDownPayment();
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
	public ArrayList<CustomerDownPaymentInvLine> getDownPaymentInvLinesToCredit(long customerID, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerDownPaymentInvLine> result = new ArrayList<CustomerDownPaymentInvLine>();
		try {
			// A line still to credit is a charged line with no credit line, of a down payment that
			// started by date; the end date is not checked, so ended down payments whose line is
			// uncredited are included.
			stmt = Transaction.getConnection().prepareStatement("select " + DP_FIELDS + ", IL.INVOICELINE_ID, IL.AMOUNT"
					+ " from CUSTOMERDOWNPAYMENT DP, CUSTOMERDOWNPAYMENTINVLINE L, INVOICELINE IL"
					+ " where DP.CUSTOMER_ID = ? and DP.STARTDATE <= ? and L.CUSTOMERDOWNPAYMENT_ID = DP.CUSTOMERDOWNPAYMENT_ID"
					+ " and L.CREDITINVOICELINE_ID is null and IL.INVOICELINE_ID = L.INVOICELINE_ID order by DP.STARTDATE, IL.INVOICELINE_ID");
			bind(stmt, customerID, date);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerDownPayment dp = new CustomerDownPayment();
				// readDataIntoObject stops after the nine DP columns and returns 10, so the
				// invoice line ID is column 10 and its amount column 11.
				int idx = readDataIntoObject(rs, dp, 1);
				InvoiceLine invoiceLine = new InvoiceLine(rs.getLong(idx++));
				invoiceLine.setAmount(rs.getDouble(idx++));
				// Each row becomes a line object with no credit line set, pairing the down payment
				// with the invoice line to credit.
				CustomerDownPaymentInvLine line = new CustomerDownPaymentInvLine();
				line.setCustomerDownPayment(dp);
				line.setInvoiceLine(invoiceLine);
				result.add(line);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
