/*
 * Stores rows in ALLOCATIONTRANSACTIONPDA, each of which ties an allocation transaction to a
 * device timestamp, and reads them back. create and store bind through bindValues in FIELDS order
 * after the key, and every read path goes through readDataIntoObject.
 * isAllocationTransactionAlreadyProcessed uses these rows to tell whether a given device timestamp
 * was already booked on a transaction.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.AllocationTransaction;
import obvatia.bl.delivery.AllocationTransactionPDA;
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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of AllocationTransactionPDA (ALLOCATIONTRANSACTIONPDA).
 */
@Repository
public class PDAllocationTransactionPDA extends PersistenceDelegate<AllocationTransactionPDA> implements IPDAllocationTransactionPDA {

	/**
	 * The order is key, transaction link, device time, then user and write time. The insert, the
	 * STORE set-list and readDataIntoObject all depend on it.
	 */
	private static final String FIELDS = "ALLOCATIONTRANSACTIONPDA_ID,ALLOCATIONTRANSACTION_ID,PDATIMESTAMP,SYSTEMUSER_ID,TIMESTAMP";

	public PDAllocationTransactionPDA() {
		// There are five placeholders: the key plus the four that bindValues fills.
		CREATE = "insert into ALLOCATIONTRANSACTIONPDA (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update ALLOCATIONTRANSACTIONPDA set ALLOCATIONTRANSACTION_ID = ?, PDATIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ALLOCATIONTRANSACTIONPDA_ID = ?";
		REMOVE = "delete from ALLOCATIONTRANSACTIONPDA where ALLOCATIONTRANSACTIONPDA_ID = ?";
		TABLENAME = "ALLOCATIONTRANSACTIONPDA";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from ALLOCATIONTRANSACTIONPDA where ALLOCATIONTRANSACTIONPDA_ID = ?";
		// Locks the row and reads its last writer and write time.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ALLOCATIONTRANSACTIONPDA where ALLOCATIONTRANSACTIONPDA_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, AllocationTransactionPDA o, long sysUserID) throws Exception {
		// The key is drawn first and put on the object so the caller learns it; bindValues then
		// fills parameters 2 to 5.
		long id = getTableNextID(Transaction.getConnection(), "ALLOCATIONTRANSACTIONPDA");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, AllocationTransactionPDA o, long sysUserID) throws Exception {
		// bindValues fills parameters 1 to 4 and returns 5, the key's place in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means the key is gone, and that is raised as the no-data error.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, AllocationTransactionPDA o, long sysUserID) throws SQLException {
		// A missing transaction link is bound as SQL NULL through setObject.
		stmt.setObject(idx++, o.getAllocationTransaction() == null ? null : o.getAllocationTransaction().getID(), Types.NUMERIC);
		// The device time is copied through its milliseconds into a new Timestamp, and a null
		// stays NULL. This stored value is what isAllocationTransactionAlreadyProcessed later
		// compares for equality.
		stmt.setTimestamp(idx++, o.getPdaTimestamp() == null ? null : new java.sql.Timestamp(o.getPdaTimestamp().getTime()));
		// The user and write time come from the argument and the clock, overwriting whatever the
		// object holds.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AllocationTransactionPDA o) throws Exception {
		ResultSet rs = null;
		try {
			// Binds the key and raises an empty result as no-data. Only the result set is closed
			// here.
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
	public int readDataIntoObject(ResultSet rs, AllocationTransactionPDA o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// A non-NULL link yields a fresh AllocationTransaction with only its ID set, and its other
		// fields are not loaded. On NULL, the object's existing link is left as it was, not
		// cleared.
		long allocationTransactionID = rs.getLong(idx++);
		if (!rs.wasNull()) {
			o.setAllocationTransaction(new AllocationTransaction());
			o.getAllocationTransaction().setID(allocationTransactionID);
		}
		o.setPdaTimestamp(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<AllocationTransactionPDA> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AllocationTransactionPDA> result = new ArrayList<AllocationTransactionPDA>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Rows are ordered by key. Without criteria, the whole table is read and no parameters
			// are bound.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from ALLOCATIONTRANSACTIONPDA"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by ALLOCATIONTRANSACTIONPDA_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AllocationTransactionPDA o = new AllocationTransactionPDA(0);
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
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<AllocationTransactionPDA> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AllocationTransactionPDA> result = new ArrayList<AllocationTransactionPDA>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// The arguments bind by position, starting at parameter 1.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AllocationTransactionPDA o = new AllocationTransactionPDA(0);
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

	/** @return whether the count of the device's timestamp was already booked on the transaction (none: false) */
	@Override
	public boolean isAllocationTransactionAlreadyProcessed(AllocationTransaction allocationTransaction, Timestamp countTransactionTimestamp) throws ServerArchipelException {
		// A null transaction gives false without a query. Otherwise any row with the same
		// transaction ID and an exactly equal device time counts; for example, one matching row
		// gives 1 > 0, which is true.
		return allocationTransaction != null && SqlHelper.queryLong(0, "select count(*) from ALLOCATIONTRANSACTIONPDA where ALLOCATIONTRANSACTION_ID = ?"
				+ " and PDATIMESTAMP = ?", allocationTransaction.getID(), countTransactionTimestamp) > 0;
	}
}
