/*
 * Writes out-of-stock history rows with its own insert rather than the base delegate's statements:
 * create(OutOfStockHistory) takes a new key for OUTOFSTOCKHISTORY and binds the date, the linked
 * records, the customer-owned flag, the quantity, the user and the current time into one insert.
 * Linked records are stored by ID, or as NULL when the history holds none. The four generic
 * delegate methods throw UnsupportedOperationException, so rows are only added through
 * create(OutOfStockHistory).
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.scan.OutOfStockHistory;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of OutOfStockHistory.
 */
@Repository
public class PDOutOfStockHistory extends PersistenceDelegate<PersistentObject> implements IPDOutOfStockHistory {

	@Override
	public void create(OutOfStockHistory h) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			Connection con = Transaction.getConnection();
			stmt = con.prepareStatement("insert into OUTOFSTOCKHISTORY (OUTOFSTOCKHISTORY_ID, OUTOFSTOCKDATE, PROCESSBUSINESSUNIT_ID, STOCKROOM_ID, "
					+ "REASONCODE_ID, CUSTOMER_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUALITYGRADE_ID, CUSTOMEROWNED, QUANTITY, SYSTEMUSER_ID, "
					+ "TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			// The key comes from getTableNextID for OUTOFSTOCKHISTORY on the same connection the
			// insert runs on.
			stmt.setLong(1, getTableNextID(con, "OUTOFSTOCKHISTORY"));
			// Timestamp(long) takes milliseconds since the epoch, so getOutOfStockDate must return
			// such a millisecond value.
			stmt.setTimestamp(2, new Timestamp(h.getOutOfStockDate()));
			// Columns 3 to 9 are optional links; setID binds NULL for a missing object, so the
			// insert still runs with an empty link.
			setID(stmt, 3, h.getBusinessUnit());
			setID(stmt, 4, h.getStockRoom());
			setID(stmt, 5, h.getReasonCode());
			setID(stmt, 6, h.getCustomer());
			setID(stmt, 7, h.getProduct());
			setID(stmt, 8, h.getSizeDefinition());
			setID(stmt, 9, h.getQualityGrade());
			// This table keeps the customer-owned flag as the number 1 or 0, not as Y or N.
			stmt.setInt(10, h.isCustomerOwned() ? 1 : 0);
			stmt.setInt(11, h.getQuantity());
			// The user comes from the delegate's getSysUserID, not from a parameter of this
			// method.
			stmt.setLong(12, getSysUserID());
			stmt.setTimestamp(13, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
		} catch (Exception e) {
			// Any failure, including a failed prepare, goes to ExceptionHandlerServer.handle.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Runs on success and on failure, so the statement is released either way.
			DbUtils.close(stmt);
		}
	}

	/** binds the object's ID, or null without an object */
	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		// Types.NUMERIC matches the numeric ID columns that setLong fills otherwise.
		if (po != null)
			stmt.setLong(idx, po.getID());
		else
			stmt.setNull(idx, Types.NUMERIC);
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// The generic create path is not used for this table; the same holds for store, loadInfo
		// and getCollection below.
		throw new UnsupportedOperationException("PDOutOfStockHistory reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDOutOfStockHistory reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDOutOfStockHistory reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDOutOfStockHistory reads and writes with its own queries");
	}
}
