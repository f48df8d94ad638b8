/*
 * Persists payment transactions through positional JDBC, binding through bindValues and reading
 * through readDataIntoObject in FIELDS order. Loads and grid queries use SELECT, which appends the
 * codes and names of the business unit, customer link and currency as scalar subqueries. One row
 * therefore fills both the transaction and the display fields of its references. The
 * status-filtered getCollection runs the criteria query, then keeps in memory the rows whose
 * status was asked for.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.PaymentTransaction;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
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
 * Delegate of PaymentTransaction (PAYMENTTRANSACTION).
 */
@Repository
public class PDPaymentTransaction extends PersistenceDelegate<PaymentTransaction> implements IPDPaymentTransaction {

	/**
	 * Seventeen columns, ID first. bindValues covers the other sixteen, ending with the user and
	 * the timestamp.
	 */
	private static final String FIELDS = "PAYMENTTRANSACTION_ID,BATCHNUMBER,PAYMENTDATE,BUSINESSUNIT_ID,CUSTOMER_LINK_ID,AMOUNT,STATUS,MESSAGENUMBER,REFERENCE,"
			+ "ORIGIN,LOCKBOXNUMBER,CURRENCY_ID,IMPORTTIMESTAMP,PROCESSINGTIMESTAMP,PROCESSINGUSER_ID,SYSTEMUSER_ID,TIMESTAMP";

	/** FIELDS, then the codes and names of the business unit, the customer and the currency that the grid shows */
	private static final String SELECT = "select " + FIELDS
			+ ", (select B.CODE from BUSINESSUNIT B where B.BUSINESSUNIT_ID = PAYMENTTRANSACTION.BUSINESSUNIT_ID)"
			+ ", (select B.DESCRIPTION from BUSINESSUNIT B where B.BUSINESSUNIT_ID = PAYMENTTRANSACTION.BUSINESSUNIT_ID)"
			+ ", (select C.CUSTOMERNUMBER from CUSTOMER_LINK C where C.CUSTOMER_LINK_ID = PAYMENTTRANSACTION.CUSTOMER_LINK_ID)"
			+ ", (select C.NAME from CUSTOMER_LINK C where C.CUSTOMER_LINK_ID = PAYMENTTRANSACTION.CUSTOMER_LINK_ID)"
			+ ", (select CU.CODE from CURRENCY CU where CU.CURRENCY_ID = PAYMENTTRANSACTION.CURRENCY_ID)"
			+ ", (select CU.DESCRIPTION from CURRENCY CU where CU.CURRENCY_ID = PAYMENTTRANSACTION.CURRENCY_ID) from PAYMENTTRANSACTION";

	/**
	 * LOAD is built on SELECT rather than FIELDS, so loadInfo gets the six display columns too.
	 * The lock query reads only the user and the timestamp.
	 */
	public PDPaymentTransaction() {
		CREATE = "insert into PAYMENTTRANSACTION (" + FIELDS + ") values (" + getParams(17) + ")";
		STORE = "update PAYMENTTRANSACTION set BATCHNUMBER = ?, PAYMENTDATE = ?, BUSINESSUNIT_ID = ?, CUSTOMER_LINK_ID = ?, AMOUNT = ?, STATUS = ?, MESSAGENUMBER = ?, "
				+ "REFERENCE = ?, ORIGIN = ?, LOCKBOXNUMBER = ?, CURRENCY_ID = ?, IMPORTTIMESTAMP = ?, PROCESSINGTIMESTAMP = ?, PROCESSINGUSER_ID = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where PAYMENTTRANSACTION_ID = ?";
		REMOVE = "delete from PAYMENTTRANSACTION where PAYMENTTRANSACTION_ID = ?";
		TABLENAME = "PAYMENTTRANSACTION";
		TABLE_FIELDS = FIELDS;
		LOAD = SELECT + " where PAYMENTTRANSACTION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PAYMENTTRANSACTION where PAYMENTTRANSACTION_ID = ? for update";
	}

	/**
	 * The ID is set on the object before the insert and bound as parameter 1; bindValues fills
	 * parameters 2 to 17.
	 */
	@Override
	public long create(PreparedStatement stmt, PaymentTransaction o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "PAYMENTTRANSACTION");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	/**
	 * bindValues fills parameters 1 to 16 and returns 17, the where clause's ID. An update that
	 * hits no row raises NO_DATA_FOUND.
	 */
	@Override
	public void store(PreparedStatement stmt, PaymentTransaction o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PaymentTransaction o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, o.getBatchNumber());
		stmt.setDate(idx++, o.getPaymentDate());
		// setObject with NUMERIC binds null for an absent reference and the ID otherwise, in one
		// call.
		stmt.setObject(idx++, o.getBusinessUnit() == null ? null : o.getBusinessUnit().getID(), Types.NUMERIC);
		stmt.setObject(idx++, o.getCustomerLink() == null ? null : o.getCustomerLink().getID(), Types.NUMERIC);
		stmt.setDouble(idx++, o.getAmount());
		stmt.setInt(idx++, o.getStatus());
		stmt.setInt(idx++, o.getMessageNumber());
		stmt.setString(idx++, o.getReference());
		stmt.setString(idx++, o.getOrigin());
		stmt.setLong(idx++, o.getLockBoxNumber());
		stmt.setObject(idx++, o.getCurrency() == null ? null : o.getCurrency().getID(), Types.NUMERIC);
		stmt.setTimestamp(idx++, o.getImportTimestamp());
		stmt.setTimestamp(idx++, o.getProcessingTimestamp());
		stmt.setLong(idx++, o.getProcessingUserID());
		stmt.setLong(idx++, sysUserID);
		// The change timestamp is the current time, not the object's.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PaymentTransaction o) throws Exception {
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

	/** reads the columns of SELECT from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, PaymentTransaction o, int idx) throws SQLException {
		// Seventeen table columns are followed by three pairs of display columns. Starting at 1,
		// the pairs sit at 18 and 19 for the business unit, 20 and 21 for the customer link, and
		// 22 and 23 for the currency, and 24 is returned.
		o.setID(rs.getLong(idx++));
		o.setBatchNumber(rs.getLong(idx++));
		o.setPaymentDate(rs.getDate(idx++));
		long businessUnitID = rs.getLong(idx++);
		o.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		long customerLinkID = rs.getLong(idx++);
		o.setCustomerLink(rs.wasNull() ? null : new CustomerLink(customerLinkID));
		o.setAmount(rs.getDouble(idx++));
		o.setStatus(rs.getInt(idx++));
		o.setMessageNumber(rs.getInt(idx++));
		o.setReference(rs.getString(idx++));
		o.setOrigin(rs.getString(idx++));
		o.setLockBoxNumber(rs.getLong(idx++));
		long currencyID = rs.getLong(idx++);
		o.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
		o.setImportTimestamp(rs.getTimestamp(idx++));
		o.setProcessingTimestamp(rs.getTimestamp(idx++));
		o.setProcessingUserID(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		if (o.getBusinessUnit() != null) {
			o.getBusinessUnit().setCode(rs.getString(idx));
			o.getBusinessUnit().setDescription(rs.getString(idx + 1));
		}
		// The index moves past each pair even when the reference is null, so the pairs after it
		// stay aligned.
		idx += 2;
		if (o.getCustomerLink() != null) {
			o.getCustomerLink().setNumber(rs.getLong(idx));
			o.getCustomerLink().setName(rs.getString(idx + 1));
		}
		idx += 2;
		if (o.getCurrency() != null) {
			o.getCurrency().setCode(rs.getString(idx));
			o.getCurrency().setDescription(rs.getString(idx + 1));
		}
		return idx + 2;
	}

	@Override
	public ArrayList<PaymentTransaction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PaymentTransaction> result = new ArrayList<PaymentTransaction>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(SELECT
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PAYMENTTRANSACTION_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The ID of 0 is overwritten by readDataIntoObject.
				PaymentTransaction o = new PaymentTransaction(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns instead of throwing, the rows read up to the failure are
			// returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * With no flag set the result is empty, and "processed" covers two statuses. All rows of the
	 * criteria are loaded before filtering, so the work done depends on the criteria, not on the
	 * flags.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean isNew, boolean isCorrected, boolean isError, boolean isProcessed) throws ServerArchipelException {
		// the rows of the criteria with a chosen status: 0 new, 1 corrected, 2 error, 3 processed automatically, 4 manually
		ArrayList<Integer> statuses = new ArrayList<Integer>();
		if (isNew)
			statuses.add(0);
		if (isCorrected)
			statuses.add(1);
		if (isError)
			statuses.add(2);
		if (isProcessed) {
			statuses.add(3);
			statuses.add(4);
		}
		ArrayList<PaymentTransaction> result = new ArrayList<PaymentTransaction>();
		for (PaymentTransaction pt : getCollection(sc)) {
			// The int status is boxed to Integer, and contains matches it by value.
			if (statuses.contains(pt.getStatus()))
				result.add(pt);
		}
		return result;
	}
}
