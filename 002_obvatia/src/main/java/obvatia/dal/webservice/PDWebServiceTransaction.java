package obvatia.dal.webservice;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

/**
 * The transactions (changes of unique items, TRANSACTIONTYPE 'U' for an update, 'D' for a
 * delete) that the web service hands on to the other system, with the scan that made each.
 */
@Repository
public class PDWebServiceTransaction extends PersistenceDelegate<PersistentObject> implements IPDWebServiceTransaction {

	/** links the transaction to the scan that made it; nothing for a transaction ID below 1 */
	@Override
	public void updateScanID(long oldWebServiceTransactionID, long scanID) throws ServerArchipelException {
		if (oldWebServiceTransactionID < 1)
			return;
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update WEBSERVICETRANSACTION set scan_id = ? where webservicetransaction_id = ?");
			stmt.setLong(1, scanID);
			stmt.setLong(2, oldWebServiceTransactionID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Removes the transactions up to the date that the other system took over.
	 *
	 * @param isIncludedelete whether the delete transactions go too
	 */
	@Override
	public void removeTransactionRequest(Timestamp transactionDate, boolean isIncludedelete) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from WEBSERVICETRANSACTION where transactiondate <= ?"
					+ (isIncludedelete ? "" : " and transactiontype <> 'D'"));
			stmt.setTimestamp(1, transactionDate);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWebServiceTransaction reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWebServiceTransaction reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDWebServiceTransaction reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWebServiceTransaction reads and writes with its own queries");
	}
}
