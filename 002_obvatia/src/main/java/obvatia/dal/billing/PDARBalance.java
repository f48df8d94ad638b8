/*
 * Maps ARBalance periods to ARBALANCE rows. The constructor sets the insert, update, delete, load
 * and lock statements; create and store fill them through bindValues, and loadInfo and the queries
 * read rows back through readDataIntoObject. getCollection adds correlated subqueries over
 * ARTRANSACTION that give each period its transaction count, the balance of the earlier periods,
 * and its debits and credits split by transaction type number. The column order of FIELDS, the
 * bind order of bindValues and the read order of readDataIntoObject must stay in step.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARBalance;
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
 * Delegate of ARBalance (ARBALANCE).
 */
@Repository
public class PDARBalance extends PersistenceDelegate<ARBalance> implements IPDARBalance {

	/**
	 * The order here is the order in which create binds and readDataIntoObject reads, with the ID
	 * first.
	 */
	private static final String FIELDS = "ARBALANCE_ID,BUSINESSUNIT_ID,ENDDATE,SYSTEMUSER_ID,TIMESTAMP";

	/** the AR transactions A (with their type T) of the period B */
	private static final String OF_PERIOD = " from ARTRANSACTION A, ARTRANSACTIONTYPE T where A.ARBALANCE_ID = B.ARBALANCE_ID"
			+ " and T.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID";

	/**
	 * after FIELDS, what the periods grid shows of a period B: the number of its transactions, the balance of the business
	 * unit's periods before it, its invoices, other debits, payments and other credits
	 */
	private static final String AMOUNTS = ",(select count(*) from ARTRANSACTION A where A.ARBALANCE_ID = B.ARBALANCE_ID) NOOFTRANSACTIONS"
			+ ",(select NVL(sum(DECODE(A.DEBITCREDIT, 'D', A.AMOUNT, -A.AMOUNT)), 0) from ARTRANSACTION A, ARBALANCE P"
			+ " where A.ARBALANCE_ID = P.ARBALANCE_ID and P.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID and P.ENDDATE < B.ENDDATE) OPENINGBALANCE"
			+ ",(select NVL(sum(A.AMOUNT), 0)" + OF_PERIOD + " and A.DEBITCREDIT = 'D' and T.TYPENUMBER = 1) INVOICED"
			+ ",(select NVL(sum(A.AMOUNT), 0)" + OF_PERIOD + " and A.DEBITCREDIT = 'D' and T.TYPENUMBER <> 1) OTHERDEBITS"
			+ ",(select NVL(sum(A.AMOUNT), 0)" + OF_PERIOD + " and A.DEBITCREDIT = 'C' and T.TYPENUMBER = 5) PAYMENTS"
			+ ",(select NVL(sum(A.AMOUNT), 0)" + OF_PERIOD + " and A.DEBITCREDIT = 'C' and T.TYPENUMBER <> 5) OTHERCREDITS";

	public PDARBalance() {
		// Five columns need five placeholders: the ID bound by create plus the four set by
		// bindValues.
		CREATE = "insert into ARBALANCE (" + FIELDS + ") values (" + getParams(5) + ")";
		// The set columns follow bindValues order, so store binds them from index 1 and puts the
		// ID last, at index 5.
		STORE = "update ARBALANCE set BUSINESSUNIT_ID = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ARBALANCE_ID = ?";
		REMOVE = "delete from ARBALANCE where ARBALANCE_ID = ?";
		TABLENAME = "ARBALANCE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from ARBALANCE where ARBALANCE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ARBALANCE where ARBALANCE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, ARBalance o, long sysUserID) throws Exception {
		// The ID is taken before the insert and written into o, so o carries its key once this
		// returns.
		long id = getTableNextID(Transaction.getConnection(), "ARBALANCE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// Binds indexes 2 to 5; the returned index is not needed.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ARBalance o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID is not in the table, which raises NO_DATA_FOUND as the
		// vendor code instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ARBalance o, long sysUserID) throws SQLException {
		// A period without a business unit is written as SQL NULL, which readDataIntoObject turns
		// back into null.
		if (o.getBusinessUnit() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getBusinessUnit().getID());
		}
		stmt.setDate(idx++, o.getEndDate());
		// The caller's user and the current time are written, not the values held by o, so every
		// create or store stamps the row anew.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ARBalance o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An unknown ID raises the same NO_DATA_FOUND error as store; only the first row is
			// read.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed here, because stmt comes from the caller.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ARBalance o, int idx) throws SQLException {
		// Reads five columns: starting at 1 it returns 6, where getCollection continues with the
		// amount columns.
		o.setID(rs.getLong(idx++));
		// getLong yields 0 for NULL, so wasNull, checked right after it, tells a missing business
		// unit from ID 0.
		long businessUnitID = rs.getLong(idx++);
		o.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		o.setEndDate(rs.getDate(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * The closed periods of the selection, the latest first, with the amounts of their transactions
	 * (AMOUNTS). The condition "periods" keeps that many of the latest; "businessUnit" names the
	 * business unit whose periods they are.
	 */
	@Override
	public ArrayList<ARBalance> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ARBalance> result = new ArrayList<ARBalance>();
		try {
			// 'periods' is taken out before getSQLWhere, so it never becomes a where condition;
			// its value binds the row limit instead. With a null sc there is no limit.
			SelectionCriteria.ConditionObject periods = null;
			if (sc != null) {
				sc = sc.makeCopy();
				periods = sc.getAndRemoveCondition("periods");
			}
			String sqlWhere = getSQLWhere(sc);
			// ARBALANCE is aliased B because the AMOUNTS subqueries correlate on B. OPENINGBALANCE
			// adds the debits and subtracts the credits of all the business unit's periods with a
			// strictly earlier ENDDATE, so earlier debits of 100 and credits of 30 give 70; NVL
			// makes a sum with no transactions read 0. INVOICED and OTHERDEBITS split the period's
			// debits on TYPENUMBER 1, and PAYMENTS and OTHERCREDITS split its credits on
			// TYPENUMBER 5. ARBALANCE_ID desc orders periods that share an end date.
			String sql = "select " + FIELDS + AMOUNTS + " from ARBALANCE B" + (sqlWhere != null ? " where " + sqlWhere : "")
					+ " order by ENDDATE desc, ARBALANCE_ID desc";
			if (periods != null) {
				// Oracle assigns ROWNUM before order by within one query, so the limit wraps the
				// ordered query. With periods 3, it keeps the three periods with the latest
				// ENDDATE.
				sql = "select * from (" + sql + ") where ROWNUM <= ?";
			}
			stmt = Transaction.getConnection().prepareStatement(sql);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			if (periods != null) {
				// The limit placeholder comes after every where variable: with two bound
				// conditions it is index 3.
				stmt.setInt(sc.getNoOfConditionsUsedToBindVariables() + 1, ((Number) periods.value).intValue());
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ARBalance o = new ARBalance(0);
				// readDataIntoObject returns 6, the first amount column; the rest follow in the
				// order the subqueries are listed.
				int idx = readDataIntoObject(rs, o, 1);
				o.setNoOfTransactions(rs.getInt(idx++));
				o.setOpeningBalance(rs.getDouble(idx++));
				o.setInvoicedAmount(rs.getDouble(idx++));
				o.setOtherDebitAmount(rs.getDouble(idx++));
				o.setPaymentAmount(rs.getDouble(idx++));
				o.setOtherCreditAmount(rs.getDouble(idx++));
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ARBalance> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ARBalance> result = new ArrayList<ARBalance>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters bind in order from index 1 through setObject, so their count and order
			// must match the statement's placeholders.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ARBalance o = new ARBalance(0);
				// Only FIELDS is read, from column 1, so the statement must select those columns
				// first and in that order; the amount properties stay unset.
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
