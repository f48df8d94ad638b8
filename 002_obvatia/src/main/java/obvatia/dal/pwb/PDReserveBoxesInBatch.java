/*
 * Counts and removes the box reservations that RESERVEBOXESINBATCH holds per batch, client and
 * scan direction. Each method runs one SQL statement on the connection of the current Transaction.
 * The three counting queries share the private count helper, which binds its parameters by
 * position and reads the first column of the first row. The generic create, store, load and
 * collection entry points of PersistenceDelegate are refused, so callers must use the named query
 * methods.
 */
package obvatia.dal.pwb;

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
 * The boxes reserved in a batch for the clients whose items come by special residential scans,
 * for the in-scan or the out-scan (OUTSCAN 'Y').
 */
@Repository
public class PDReserveBoxesInBatch extends PersistenceDelegate<PersistentObject> implements IPDReserveBoxesInBatch {

	/**
	 * Binds each parameter in order to placeholders 1..n with setObject, so the varargs must match
	 * the question marks in number and order. Gives 0 when the query yields no row, and also when
	 * ExceptionHandlerServer.handle returns after a failure. The result set and statement are
	 * closed in every case.
	 */
	private int count(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public boolean existsReserveBoxeForClient(long id, long batchID, boolean outscan) throws ServerArchipelException {
		// The outscan column holds 'Y' or 'N', so the flag is turned into that letter before
		// binding; any count above zero means at least one reservation exists.
		return count("select count(*) from RESERVEBOXESINBATCH where client_id = ? and batch_id = ? and outscan = ?", id, batchID,
				outscan ? "Y" : "N") > 0;
	}

	/** @return the number of client delivery notes of the batch whose clients have no box reserved in it */
	@Override
	public int getNumberOfCDNsInBatchWithoutReservations(long batchID) throws ServerArchipelException {
		// Counts notes, not clients: a batch with three notes for clients A, A and B and a
		// reservation only for A gives 1. The subquery matches the note's client_link_id to a
		// reservation's client_id in the same batch, in either scan direction.
		return count("select count(*) from CLIENTDELIVERYNOTE cdn where cdn.batch_id = ? and not exists (select 1 from RESERVEBOXESINBATCH rb "
				+ "where rb.batch_id = cdn.batch_id and rb.client_id = cdn.client_link_id)", batchID);
	}

	@Override
	public int getNumberOfReservedBoxesPerBatch(long batchID) throws ServerArchipelException {
		// Counts the reservations of both directions, in-scan and out-scan, together.
		return count("select count(*) from RESERVEBOXESINBATCH where batch_id = ?", batchID);
	}

	@Override
	public void removeBoxForBatch(long batchID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Deletes every reservation of the batch, for all clients and both directions; a batch
			// without reservations simply deletes nothing.
			stmt = Transaction.getConnection().prepareStatement("delete from RESERVEBOXESINBATCH where batch_id = ?");
			stmt.setLong(1, batchID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// The four generic persistence hooks all throw, so saving, loading or listing reservations
		// through the PersistenceDelegate path fails at once instead of running a statement on
		// this table.
		throw new UnsupportedOperationException("PDReserveBoxesInBatch reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDReserveBoxesInBatch reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDReserveBoxesInBatch reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDReserveBoxesInBatch reads and writes with its own queries");
	}
}
