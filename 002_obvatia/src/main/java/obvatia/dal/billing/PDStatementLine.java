/*
 * Maps statement lines to and from the STATEMENTLINE table: each line has a transaction date,
 * optional references to a statement header and an AR transaction, a debit/credit marker and an
 * optional amount. create, store and the column list FIELDS share a single column order, with the
 * ID first in inserts and reads and last in the update. bindValues writes the five value columns
 * for both create and store. readDataIntoObject turns one row into a line for loadInfo and
 * getCollection. getInvoicesToPrintForStatement collects, for a list of statement numbers, the
 * distinct numbers of the invoices behind their lines.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.StatementLine;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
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
 * Delegate of StatementLine (STATEMENTLINE).
 */
@Repository
public class PDStatementLine extends PersistenceDelegate<StatementLine> implements IPDStatementLine {

	/**
	 * The column order here sets the parameter positions of CREATE and the read order of
	 * readDataIntoObject, so adding or moving a column means changing bindValues and
	 * readDataIntoObject to match.
	 */
	private static final String FIELDS = "STATEMENTLINE_ID,TRANSACTIONDATE,INVOICEHEADER_ID,ARTRANSACTION_ID,DEBITCREDIT,AMOUNT";

	public PDStatementLine() {
		CREATE = "insert into STATEMENTLINE (" + FIELDS + ") values (" + getParams(6) + ")";
		// Unlike CREATE, the key comes last here, so store binds the five values at 1 to 5 and the
		// ID at 6.
		STORE = "update STATEMENTLINE set TRANSACTIONDATE = ?, INVOICEHEADER_ID = ?, ARTRANSACTION_ID = ?, DEBITCREDIT = ?, AMOUNT = ? where STATEMENTLINE_ID = ?";
		REMOVE = "delete from STATEMENTLINE where STATEMENTLINE_ID = ?";
		TABLENAME = "STATEMENTLINE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from STATEMENTLINE where STATEMENTLINE_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, StatementLine o, long sysUserID) throws Exception {
		// The ID is drawn before the insert and written back to the object, so the caller sees the
		// new key even though the statement returns nothing.
		long id = getTableNextID(Transaction.getConnection(), "STATEMENTLINE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// Starting at 2 places the five values at positions 2 to 6, after the ID at 1; the
		// returned next index (7) is not needed here.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, StatementLine o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No row updated means no row with this ID exists, and that is raised as the same
		// NO_DATA_FOUND error that loadInfo raises for a missing row.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, StatementLine o, long sysUserID) throws SQLException {
		stmt.setDate(idx++, o.getTransactionDate());
		// The statement header is held as an InvoiceHeader, and its ID fills the INVOICEHEADER_ID
		// column; a missing header is written as SQL NULL instead of dereferenced.
		if (o.getStatementHeader() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getStatementHeader().getID());
		}
		if (o.getARTransaction() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getARTransaction().getID());
		}
		stmt.setString(idx++, o.getDebitCredit());
		// The amount is a nullable boxed value, so it is only unboxed for setDouble when present;
		// a null amount stays NULL in the database rather than becoming 0.
		if (o.getAmount() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setDouble(idx++, o.getAmount());
		}
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StatementLine o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An empty result for the ID becomes an SQLException carrying the NO_DATA_FOUND code,
			// so callers can tell a missing row apart from other failures.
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
	public int readDataIntoObject(ResultSet rs, StatementLine o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setTransactionDate(rs.getDate(idx++));
		// getLong returns 0 for a NULL column, so wasNull is checked right after each read to keep
		// a missing header, AR transaction or amount as null instead of a reference to ID 0.
		long statementHeaderID = rs.getLong(idx++);
		// Only an ID-bearing InvoiceHeader is built; none of the header's other fields are loaded
		// here.
		o.setStatementHeader(rs.wasNull() ? null : new InvoiceHeader(statementHeaderID));
		long aRTransactionID = rs.getLong(idx++);
		o.setARTransaction(rs.wasNull() ? null : new ARTransaction(aRTransactionID));
		o.setDebitCredit(rs.getString(idx++));
		double vAmount = rs.getDouble(idx++);
		o.setAmount(rs.wasNull() ? null : vAmount);
		return idx;
	}

	@Override
	public ArrayList<StatementLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<StatementLine> result = new ArrayList<StatementLine>();
		try {
			// A null WHERE text means the criteria add no condition, so the query then selects
			// every line and no variables are bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from STATEMENTLINE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by STATEMENTLINE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				StatementLine o = new StatementLine();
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
		// Property names are used as column names unchanged, so the criteria must already use the
		// STATEMENTLINE column names.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<StatementLine> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<StatementLine> result = new ArrayList<StatementLine>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				StatementLine o = new StatementLine();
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
	public ArrayList<Long> getInvoicesToPrintForStatement(ArrayList<Long> statementNumber) throws ServerArchipelException {
		// the numbers of the invoices (document type 1) of the AR transactions on the lines of the statements (document type 2), each once
		ArrayList<Long> invoiceNumbers = new ArrayList<Long>();
		// One query runs per statement number; an empty list gives an empty result.
		for (Long number : statementNumber) {
			for (Long invoiceNumber : SqlHelper.longs("select distinct I.INVOICENUMBER from INVOICEHEADER S, STATEMENTLINE SL, ARTRANSACTION A, INVOICEHEADER I"
					+ " where S.INVOICENUMBER = ? and S.DOCUMENTTYPE = 2 and SL.INVOICEHEADER_ID = S.INVOICEHEADER_ID and A.ARTRANSACTION_ID = SL.ARTRANSACTION_ID"
					+ " and I.INVOICEHEADER_ID = A.INVOICEHEADER_ID and I.DOCUMENTTYPE = 1 order by I.INVOICENUMBER", number)) {
				// The distinct in the query removes duplicates only within one statement, so this
				// check also drops invoices already collected from an earlier statement, keeping
				// the order in which they were first seen.
				if (!invoiceNumbers.contains(invoiceNumber))
					invoiceNumbers.add(invoiceNumber);
			}
		}
		return invoiceNumbers;
	}
}
