/*
 * Records which stock transaction a pick list line's picking booked, and with what quantity,
 * through a single insert run by SqlHelper. The four statement-based methods that the
 * PersistenceDelegate base declares all throw UnsupportedOperationException here, so
 * create(PickListStockTransaction) is the only way this class writes.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import java.sql.Timestamp;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.garment.PickListStockTransaction;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PickListStockTransaction.
 */
@Repository
public class PDPickListStockTransaction extends PersistenceDelegate<PersistentObject> implements IPDPickListStockTransaction {


	/**
	 * A missing pick list line or stock transaction is written as NULL in its column rather than
	 * failing. The user comes from getSysUserID and the timestamp is the current time.
	 */
	@Override
	public void create(PickListStockTransaction pickListStockTransaction) throws ServerArchipelException {
		// the stock transaction that a pick list line's picking booked, with its quantity
		SqlHelper.execute("insert into PICKLISTSTOCKTRANSACTION (PICKLISTLINE_ID, STOCKTRANSACTION_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, ?, ?)", pickListStockTransaction.getPickListLine() == null ? null : pickListStockTransaction.getPickListLine().getID(),
				pickListStockTransaction.getStockTransaction() == null ? null : pickListStockTransaction.getStockTransaction().getID(),
				pickListStockTransaction.getQuantity(), getSysUserID(), new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// The base class's prepared-statement path is not supported for this table, so create,
		// store, loadInfo and getCollection all fail at once instead of running SQL.
		throw new UnsupportedOperationException("PDPickListStockTransaction reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDPickListStockTransaction reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDPickListStockTransaction reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPickListStockTransaction reads and writes with its own queries");
	}
}
