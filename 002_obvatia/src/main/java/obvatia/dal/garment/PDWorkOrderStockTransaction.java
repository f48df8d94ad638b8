/*
 * Keeps the quantity that links a stock transaction to a work order line in
 * WORKORDERSTOCKTRANSACTION, keyed by the pair of their IDs. create and storeInfo share update,
 * which orders the parameters for insert or update, and loadInfo reads the quantity back. The
 * statement-based overrides inherited from PersistenceDelegate all throw
 * UnsupportedOperationException, so callers must use the typed methods. Caught exceptions are
 * passed to ExceptionHandlerServer.handle.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.garment.WorkOrderStockTransaction;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of WorkOrderStockTransaction.
 */
@Repository
public class PDWorkOrderStockTransaction extends PersistenceDelegate<PersistentObject> implements IPDWorkOrderStockTransaction {


	@Override
	public void create(WorkOrderStockTransaction o) throws ServerArchipelException {
		// With insert set to true, update binds the two keys first and the quantity last.
		update("insert into WORKORDERSTOCKTRANSACTION (STOCKTRANSACTION_ID, WORKORDERLINE_ID, QUANTITY) values (?, ?, ?)", o, true);
	}

	@Override
	public void loadInfo(WorkOrderStockTransaction o) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Both the stock transaction and the work order line must be set with their IDs, since
			// together they form the key.
			stmt = Transaction.getConnection().prepareStatement("select QUANTITY from WORKORDERSTOCKTRANSACTION where STOCKTRANSACTION_ID = ? and WORKORDERLINE_ID = ?");
			stmt.setLong(1, o.getStockTransaction().getID());
			stmt.setLong(2, o.getWorkOrderLine().getID());
			rs = stmt.executeQuery();
			// A missing link is reported as NO_DATA_FOUND rather than leaving the quantity
			// unchanged.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			o.setQuantity(rs.getLong(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void storeInfo(WorkOrderStockTransaction o) throws ServerArchipelException {
		// With insert set to false the quantity comes first and the two keys fill the where
		// clause.
		update("update WORKORDERSTOCKTRANSACTION set QUANTITY = ? where STOCKTRANSACTION_ID = ? and WORKORDERLINE_ID = ?", o, false);
	}

	/** writes the link: quantity, stock transaction and line, in the order of the statement (insert: the quantity last) */
	private void update(String sql, WorkOrderStockTransaction o, boolean insert) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			int idx = 1;
			// For an update the slots are 1 quantity, 2 stock transaction, 3 line. For an insert
			// they are 1 stock transaction, 2 line, 3 quantity.
			if (!insert) {
				stmt.setLong(idx++, o.getQuantity());
			}
			stmt.setLong(idx++, o.getStockTransaction().getID());
			stmt.setLong(idx++, o.getWorkOrderLine().getID());
			if (insert) {
				stmt.setLong(idx++, o.getQuantity());
			}
			// Only an update can hit zero rows, when the pair has no link; a successful insert
			// writes one row.
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// The generic statement path is not supported; the typed create must be used.
		throw new UnsupportedOperationException("PDWorkOrderStockTransaction reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWorkOrderStockTransaction reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDWorkOrderStockTransaction reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWorkOrderStockTransaction reads and writes with its own queries");
	}
}
