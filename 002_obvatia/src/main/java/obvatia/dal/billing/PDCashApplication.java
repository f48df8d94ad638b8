/*
 * Maps rows of CASHAPPLICATION to CashApplication objects. Each row ties a credit AR transaction
 * to a debit one, with an amount and apply and unapply details. The generic create, store,
 * loadInfo and criteria-driven getCollection work through bind and readDataIntoObject in the
 * column order of FIELDS. A second select overload takes a raw where clause over alias c and its
 * values, and the finders below build on it, most of them keeping only applications that are not
 * unapplied; first reduces a list to its lowest-ID entry.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.CashApplication;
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
 * The CashApplication rows of the CASHAPPLICATION table.
 */
@Repository
public class PDCashApplication extends PersistenceDelegate<CashApplication> implements IPDCashApplication {
	/**
	 * Column order shared by the statements and by readDataIntoObject, which reads by position.
	 */
	private static final String FIELDS = "cashapplication_id, amount, applydate, applysystemuser_id, applytimestamp, creditartransaction_id, debitartransaction_id, origin, unapplied_yn, unapplydate, unapplysystemuser_id, unapplytimestamp, systemuser_id, timestamp";

	public PDCashApplication() {
		TABLENAME = "CASHAPPLICATION";
		TABLENAME_ID = "CASHAPPLICATION_ID";
		TABLE_FIELDS = FIELDS;
		// Fourteen placeholders: the ID at 1 and the thirteen columns that bind fills from 2. The
		// update puts the ID last, at 14.
		CREATE = "insert into CASHAPPLICATION (" + FIELDS + ") values (" + getParams(14) + ")";
		STORE = "update CASHAPPLICATION set amount = ?, applydate = ?, applysystemuser_id = ?, applytimestamp = ?, creditartransaction_id = ?, debitartransaction_id = ?, origin = ?, unapplied_yn = ?, unapplydate = ?, unapplysystemuser_id = ?, unapplytimestamp = ?, systemuser_id = ?, timestamp = ? where cashapplication_id = ?";
		LOAD = "select " + FIELDS + " from CASHAPPLICATION where cashapplication_id = ?";
		REMOVE = "delete from CASHAPPLICATION where cashapplication_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from CASHAPPLICATION where cashapplication_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, CashApplication obj, long sysUserID) throws SQLException {
		// Started at 2 by create, bind ends at 14 and returns 15; started at 1 by store, it ends
		// at 13 and returns 14, where store binds the ID.
		stmt.setDouble(idx++, obj.getAmount());
		stmt.setDate(idx++, obj.getApplyDate());
		// The apply and unapply users are primitive longs, so they are always written as numbers,
		// never as NULL.
		stmt.setLong(idx++, obj.getApplySystemUserID());
		stmt.setTimestamp(idx++, obj.getApplyTimestamp());
		// A missing credit or debit transaction is written as NULL.
		if (obj.getCreditARTransaction() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getCreditARTransaction().getID());
		if (obj.getDebitARTransaction() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getDebitARTransaction().getID());
		stmt.setByte(idx++, obj.getOrigin());
		// The unapplied flag is stored as "Y" or "N"; when read back, only "Y" counts as true.
		stmt.setString(idx++, obj.isUnapplied_YN() ? "Y" : "N");
		stmt.setDate(idx++, obj.getUnapplyDate());
		stmt.setLong(idx++, obj.getUnapplySystemUserID());
		stmt.setTimestamp(idx++, obj.getUnapplyTimestamp());
		stmt.setLong(idx++, sysUserID);
		// Only systemuser_id and timestamp record the latest change, taken from the caller's user
		// and this server's clock; the apply and unapply fields are copied from the object as they
		// are.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CashApplication obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setAmount(rs.getDouble(idx++));
		obj.setApplyDate(rs.getDate(idx++));
		// A NULL apply or unapply user reads as 0, since no wasNull check follows.
		obj.setApplySystemUserID(rs.getLong(idx++));
		obj.setApplyTimestamp(rs.getTimestamp(idx++));
		// getLong gives 0 for NULL, so wasNull decides between no transaction and a reference by
		// ID.
		long creditARTransactionID = rs.getLong(idx++);
		obj.setCreditARTransaction(rs.wasNull() ? null : new ARTransaction(creditARTransactionID));
		long debitARTransactionID = rs.getLong(idx++);
		obj.setDebitARTransaction(rs.wasNull() ? null : new ARTransaction(debitARTransactionID));
		obj.setOrigin(rs.getByte(idx++));
		obj.setUnapplied_YN("Y".equals(rs.getString(idx++)));
		obj.setUnapplyDate(rs.getDate(idx++));
		obj.setUnapplySystemUserID(rs.getLong(idx++));
		obj.setUnapplyTimestamp(rs.getTimestamp(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, CashApplication obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CASHAPPLICATION");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CashApplication obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means no row has this ID, reported as an SQLException with NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CashApplication obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<CashApplication> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select("select " + FIELDS + " from CASHAPPLICATION where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<CashApplication> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			// Results come in ID order, whether or not criteria were appended after the
			// always-true "0 = 0".
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by cashapplication_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<CashApplication> result = new ArrayList<CashApplication>();
			while (rs.next()) {
				CashApplication obj = new CashApplication();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "CASHAPPLICATION.CASHAPPLICATION_ID";
		if (property.equals("amount"))
			return "CASHAPPLICATION.AMOUNT";
		if (property.equals("applyDate"))
			return "CASHAPPLICATION.APPLYDATE";
		if (property.equals("applySystemUserID"))
			return "CASHAPPLICATION.APPLYSYSTEMUSER_ID";
		if (property.equals("applyTimestamp"))
			return "CASHAPPLICATION.APPLYTIMESTAMP";
		if (property.equals("creditARTransaction"))
			return "CASHAPPLICATION.CREDITARTRANSACTION_ID";
		if (property.equals("debitARTransaction"))
			return "CASHAPPLICATION.DEBITARTRANSACTION_ID";
		if (property.equals("origin"))
			return "CASHAPPLICATION.ORIGIN";
		if (property.equals("unapplied_YN"))
			return "CASHAPPLICATION.UNAPPLIED_YN";
		if (property.equals("unapplyDate"))
			return "CASHAPPLICATION.UNAPPLYDATE";
		if (property.equals("unapplySystemUserID"))
			return "CASHAPPLICATION.UNAPPLYSYSTEMUSER_ID";
		if (property.equals("unapplyTimestamp"))
			return "CASHAPPLICATION.UNAPPLYTIMESTAMP";
		return property;
	}

	/** AR transaction type number of the discounts */
	private static final int TYPE_DISCOUNT = 4;
	/** ARTRANSACTION.ORIGIN of the refunds of credit card payments */
	private static final int ORIGIN_REFUND = 9;

	/** @return the applications that the condition finds, its values bound in order */
	private ArrayList<CashApplication> select(String where, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The where text is joined in as is and refers to the table as c. getTableFields("c")
			// must yield the columns in FIELDS order, because readDataIntoObject reads by
			// position.
			stmt = Transaction.getConnection().prepareStatement("select " + getTableFields("c") + " from CASHAPPLICATION c where " + where
					+ " order by c.cashapplication_id");
			for (int i = 0; i < values.length; i++)
				stmt.setObject(i + 1, values[i]);
			rs = stmt.executeQuery();
			ArrayList<CashApplication> result = new ArrayList<CashApplication>();
			while (rs.next()) {
				CashApplication obj = new CashApplication();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Gives the entry with the lowest ID, since both selects order by it; a null or empty list
	 * gives null.
	 */
	private static CashApplication first(ArrayList<CashApplication> list) {
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/** @return the applications of the credit AR transaction that are not unapplied */
	@Override
	public ArrayList getAppliedCashApplications(long artransactionID) throws ServerArchipelException {
		// A Long cannot match the SelectionCriteria overload, so this call goes to the varargs
		// select; nvl counts a NULL unapplied_yn as not unapplied.
		return select("c.creditartransaction_id = ? and nvl(c.unapplied_yn, 'N') = 'N'", Long.valueOf(artransactionID));
	}

	/** @return the application of the write-off credit on the debit (with onlyApplied one not unapplied), or null */
	@Override
	public CashApplication getWriteOffCashApplicationTransaction(long at_ID, long writeOffRTransID, boolean onlyApplied) throws ServerArchipelException {
		// With onlyApplied false, unapplied applications of the pair are returned too, and first
		// keeps the lowest ID.
		return first(select("c.debitartransaction_id = ? and c.creditartransaction_id = ?" + (onlyApplied ? " and nvl(c.unapplied_yn, 'N') = 'N'" : ""),
				Long.valueOf(at_ID), Long.valueOf(writeOffRTransID)));
	}

	/** @return the applications of the payment on the debit that are not unapplied (only the given one when its ID is above 0) */
	@Override
	public ArrayList getCashApplicationsForSelectedPayment(long atID, long atDCID, long cashApplicationID) throws ServerArchipelException {
		// An ID of 0 or below drops that filter and returns every applied application between the
		// two transactions.
		if (cashApplicationID > 0)
			return select("c.debitartransaction_id = ? and c.creditartransaction_id = ? and nvl(c.unapplied_yn, 'N') = 'N' and c.cashapplication_id = ?",
					Long.valueOf(atID), Long.valueOf(atDCID), Long.valueOf(cashApplicationID));
		return select("c.debitartransaction_id = ? and c.creditartransaction_id = ? and nvl(c.unapplied_yn, 'N') = 'N'", Long.valueOf(atID),
				Long.valueOf(atDCID));
	}

	/** @return the application of a debit discount on the payment that is not unapplied, or null */
	@Override
	public CashApplication getDiscountDebit(long paymentID) throws ServerArchipelException {
		// The payment is the credit side. An application qualifies when its debit transaction's
		// type has type number TYPE_DISCOUNT on the debit side; if several qualify, first keeps
		// the lowest ID.
		return first(select("c.creditartransaction_id = ? and nvl(c.unapplied_yn, 'N') = 'N' and exists (select 1 from ARTRANSACTION a, ARTRANSACTIONTYPE t"
				+ " where a.artransaction_id = c.debitartransaction_id and t.artransactiontype_id = a.artransactiontype_id and t.typenumber = ?"
				+ " and t.debitcredit = 'D')", Long.valueOf(paymentID), Integer.valueOf(TYPE_DISCOUNT)));
	}

	/** @return the application of a credit discount on the debit that is not unapplied, or null */
	@Override
	public CashApplication getDiscountCredit(long atID) throws ServerArchipelException {
		// Mirror of getDiscountDebit: here the debit transaction is given, and the credit
		// transaction's type must be the discount type on the credit side.
		return first(select("c.debitartransaction_id = ? and nvl(c.unapplied_yn, 'N') = 'N' and exists (select 1 from ARTRANSACTION a, ARTRANSACTIONTYPE t"
				+ " where a.artransaction_id = c.creditartransaction_id and t.artransactiontype_id = a.artransactiontype_id and t.typenumber = ?"
				+ " and t.debitcredit = 'C')", Long.valueOf(atID), Integer.valueOf(TYPE_DISCOUNT)));
	}

	@Override
	public ArrayList<CashApplication> getAppliedCashApplicationsNoRefund(long creditARTransactionID) throws ServerArchipelException {
		// Leaves out applications whose debit transaction has origin ORIGIN_REFUND; a debit with a
		// NULL origin stays in, since a comparison with NULL is not true.
		return select("c.creditartransaction_id = ? and nvl(c.unapplied_yn, 'N') = 'N' and not exists (select 1 from ARTRANSACTION a"
				+ " where a.artransaction_id = c.debitartransaction_id and a.origin = ?)", Long.valueOf(creditARTransactionID), Integer.valueOf(ORIGIN_REFUND));
	}

	@Override
	public ArrayList<CashApplication> getDiscountCreditList(long debitARTransactionID) throws ServerArchipelException {
		// Same condition as getDiscountCredit, but every match is returned in ID order instead of
		// only the first.
		return select("c.debitartransaction_id = ? and nvl(c.unapplied_yn, 'N') = 'N' and exists (select 1 from ARTRANSACTION a, ARTRANSACTIONTYPE t"
				+ " where a.artransaction_id = c.creditartransaction_id and t.artransactiontype_id = a.artransactiontype_id and t.typenumber = ?"
				+ " and t.debitcredit = 'C')", Long.valueOf(debitARTransactionID), Integer.valueOf(TYPE_DISCOUNT));
	}
}
