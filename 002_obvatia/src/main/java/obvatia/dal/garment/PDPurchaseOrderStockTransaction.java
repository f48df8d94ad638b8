/*
 * Links a stock transaction to a purchase order line, with the quantity and the supplier's
 * delivery note number, in PURCHASEORDERSTOCKTRANSACTION. The pair of stock transaction ID and
 * purchase order line ID identifies a row. create and storeInfo share the update helper, and
 * loadInfo reads back only the quantity. The base class's statement-based methods all throw
 * UnsupportedOperationException, so these three methods are the only way this class touches the
 * table.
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

import obvatia.bl.garment.PurchaseOrderStockTransaction;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PurchaseOrderStockTransaction.
 */
@Repository
public class PDPurchaseOrderStockTransaction extends PersistenceDelegate<PersistentObject> implements IPDPurchaseOrderStockTransaction {


	@Override
	public void create(PurchaseOrderStockTransaction o) throws ServerArchipelException {
		// The insert lists the stock transaction and the line before the quantity and the note,
		// which is why update binds the keys first when insert is true.
		update("insert into PURCHASEORDERSTOCKTRANSACTION (STOCKTRANSACTION_ID, PURCHASEORDERLINE_ID, QUANTITY, SUPPLIERDELNOTENUMBER) values (?, ?, ?, ?)", o, true);
	}

	@Override
	public void loadInfo(PurchaseOrderStockTransaction o) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Both the stock transaction and the purchase order line must be set, since their IDs
			// form the lookup key.
			stmt = Transaction.getConnection().prepareStatement("select QUANTITY from PURCHASEORDERSTOCKTRANSACTION where STOCKTRANSACTION_ID = ? and PURCHASEORDERLINE_ID = ?");
			stmt.setLong(1, o.getStockTransaction().getID());
			stmt.setLong(2, o.getPurchaseOrderLine().getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Only the quantity is read; the object's supplier delivery note number is left as it
			// was.
			o.setQuantity(rs.getLong(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void storeInfo(PurchaseOrderStockTransaction o) throws ServerArchipelException {
		// The update lists the quantity and the note before the two keys, so update binds them
		// first when insert is false.
		update("update PURCHASEORDERSTOCKTRANSACTION set QUANTITY = ?, SUPPLIERDELNOTENUMBER = ? where STOCKTRANSACTION_ID = ? and PURCHASEORDERLINE_ID = ?", o, false);
	}

	/** writes the link: quantity and supplier's delivery note, stock transaction and line, in the order of the statement (insert: those two last) */
	private void update(String sql, PurchaseOrderStockTransaction o, boolean insert) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			int idx = 1;
			// The two branches put the values at 1 and 2 and the keys at 3 and 4 for an update,
			// and the keys at 1 and 2 and the values at 3 and 4 for an insert, each matching its
			// statement's placeholder order.
			if (!insert) {
				stmt.setLong(idx++, o.getQuantity());
				stmt.setString(idx++, o.getSupplierDelNoteNumber());
			}
			stmt.setLong(idx++, o.getStockTransaction().getID());
			stmt.setLong(idx++, o.getPurchaseOrderLine().getID());
			if (insert) {
				stmt.setLong(idx++, o.getQuantity());
				stmt.setString(idx++, o.getSupplierDelNoteNumber());
			}
			// When no row matches on an update, the zero count becomes an SQLException carrying
			// NO_DATA_FOUND, handed to ExceptionHandlerServer like any other failure here.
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
		// Rows are read and written only through the class's own statements, so the base class's
		// statement-based path fails at once.
		throw new UnsupportedOperationException("PDPurchaseOrderStockTransaction reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDPurchaseOrderStockTransaction reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDPurchaseOrderStockTransaction reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPurchaseOrderStockTransaction reads and writes with its own queries");
	}
}
