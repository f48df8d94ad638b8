/*
 * Records stockroom shipping scans, and clears them per workstation, with its own SQL. create
 * inserts one row linking a workstation, a work order line and, optionally, a unique item.
 * removeStockroomShippingScansForWS deletes every row of a workstation. The generic delegate entry
 * points all throw UnsupportedOperationException, so only these two methods reach the table.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import java.sql.PreparedStatement;
import obvatia.bl.garment.StockroomShippingScan;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of StockroomShippingScan.
 */
@Repository
public class PDStockroomShippingScan extends PersistenceDelegate<PersistentObject> implements IPDStockroomShippingScan {


	@Override
	public void create(StockroomShippingScan scan) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// No ID column is written; the row is made of the three link columns alone.
			stmt = Transaction.getConnection().prepareStatement("insert into STOCKROOMSHIPPINGSCAN (WORKSTATION_ID, WORKORDERLINE_ID, UNIQUEITEM_ID) values (?, ?, ?)");
			// Workstation and work order line are required; only the unique item may be missing,
			// and it is then stored as NULL.
			stmt.setLong(1, scan.getWorkstation().getID());
			stmt.setLong(2, scan.getWorkOrderLine().getID());
			if (scan.getUniqueItem() == null) {
				stmt.setNull(3, java.sql.Types.NUMERIC);
			} else {
				stmt.setLong(3, scan.getUniqueItem().getID());
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			// Failures go to ExceptionHandlerServer, and the statement is closed in either case.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void removeStockroomShippingScansForWS(long workstationID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Removes all scans of the workstation at once; when there are none, nothing changes.
			stmt = Transaction.getConnection().prepareStatement("delete from STOCKROOMSHIPPINGSCAN where WORKSTATION_ID = ?");
			stmt.setLong(1, workstationID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Every generic read and write entry point throws, since the table is reached only through the
	 * two methods above.
	 */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDStockroomShippingScan reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDStockroomShippingScan reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDStockroomShippingScan reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockroomShippingScan reads and writes with its own queries");
	}
}
