package obvatia.dal.billing;

import obvatia.bl.billing.PaymentTransaction;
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

	private static final String FIELDS = "PAYMENTTRANSACTION_ID,MESSAGENUMBER,PROCESSINGTIMESTAMP,PROCESSINGUSER_ID,STATUS,SYSTEMUSER_ID,TIMESTAMP";

	public PDPaymentTransaction() {
		CREATE = "insert into PAYMENTTRANSACTION (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update PAYMENTTRANSACTION set MESSAGENUMBER = ?, PROCESSINGTIMESTAMP = ?, PROCESSINGUSER_ID = ?, STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PAYMENTTRANSACTION_ID = ?";
		REMOVE = "delete from PAYMENTTRANSACTION where PAYMENTTRANSACTION_ID = ?";
		TABLENAME = "PAYMENTTRANSACTION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PAYMENTTRANSACTION where PAYMENTTRANSACTION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PAYMENTTRANSACTION where PAYMENTTRANSACTION_ID = ? for update";
	}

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
		stmt.setInt(idx++, o.getMessageNumber());
		stmt.setTimestamp(idx++, o.getProcessingTimestamp());
		stmt.setLong(idx++, o.getProcessingUserID());
		stmt.setInt(idx++, o.getStatus());
		stmt.setLong(idx++, sysUserID);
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

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, PaymentTransaction o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setMessageNumber(rs.getInt(idx++));
		o.setProcessingTimestamp(rs.getTimestamp(idx++));
		o.setProcessingUserID(rs.getLong(idx++));
		o.setStatus(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<PaymentTransaction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PaymentTransaction> result = new ArrayList<PaymentTransaction>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PAYMENTTRANSACTION"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PAYMENTTRANSACTION_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PaymentTransaction o = new PaymentTransaction(0);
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
	private ArrayList<PaymentTransaction> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PaymentTransaction> result = new ArrayList<PaymentTransaction>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PaymentTransaction o = new PaymentTransaction(0);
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
			if (statuses.contains(pt.getStatus()))
				result.add(pt);
		}
		return result;
	}
}
