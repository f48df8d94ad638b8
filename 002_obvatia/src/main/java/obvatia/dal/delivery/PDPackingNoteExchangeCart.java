/*
 * Looks up, for a packing note, the exchange cart linked to it in PACKINGNOTEEXCHANGECART with one
 * parameterized query on the transaction's connection. The generic create, store, loadInfo and
 * getCollection operations of PersistenceDelegate all throw, so this table never goes through the
 * base class's object-based flow.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * The exchange carts of the packing notes (PACKINGNOTEEXCHANGECART).
 */
@Repository
public class PDPackingNoteExchangeCart extends PersistenceDelegate<PersistentObject> implements IPDPackingNoteExchangeCart {

	/** the ID of the exchange cart of the packing note, or -1 */
	@Override
	public long getExchangeCartIdFromPackingNoteExchangeCart(long packingNoteID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With more than one row for the note, whichever row the database returns first is
			// taken, since the query has no order by.
			stmt = Transaction.getConnection().prepareStatement("select EXCHANGECART_ID from PACKINGNOTEEXCHANGECART where PACKINGNOTE_ID = ?");
			stmt.setLong(1, packingNoteID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : -1;
		} catch (Exception ex) {
			// If the handler returns, a failure also yields -1, the same result as a note without
			// a cart.
			ExceptionHandlerServer.handle(ex);
			return -1;
		} finally {
			// Runs on every path, including the return from inside try.
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Each of these four base operations throws UnsupportedOperationException at once; callers use
	 * the lookup above.
	 */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDPackingNoteExchangeCart reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDPackingNoteExchangeCart reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDPackingNoteExchangeCart reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNoteExchangeCart reads and writes with its own queries");
	}
}
