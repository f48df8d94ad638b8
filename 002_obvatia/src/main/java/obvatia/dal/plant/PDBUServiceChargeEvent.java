/*
 * Looks up the repair type that a business unit has configured for an event type and wraps it in a
 * BUServiceChargeEvent. The inherited create, store, loadInfo and getCollection all throw
 * UnsupportedOperationException, which leaves getBUServiceCharge as the one working call.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.plant.BUServiceChargeEvent;
import obvatia.bl.scan.RepairType;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * The variable service (a repair type) that a business unit charges for an out-of-circulation event (BUSERVICECHARGEEVENT).
 */
@Repository
public class PDBUServiceChargeEvent extends PersistenceDelegate<PersistentObject> implements IPDBUServiceChargeEvent {

	@Override
	public BUServiceChargeEvent getBUServiceCharge(long processBusinessUnitID, long eventType) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// If several rows match, only the first one returned is used; the query has no order
			// by, so the database decides which one that is.
			stmt = Transaction.getConnection().prepareStatement("select REPAIRTYPE_ID from BUSERVICECHARGEEVENT where BUSINESSUNIT_ID = ? and EVENTTYPE = ?");
			stmt.setLong(1, processBusinessUnitID);
			stmt.setLong(2, eventType);
			rs = stmt.executeQuery();
			// null when no row exists for this business unit and event type.
			if (!rs.next())
				return null;
			BUServiceChargeEvent event = new BUServiceChargeEvent();
			// The RepairType carries only the ID that was read; nothing else of it is loaded here.
			event.setVariableService(new RepairType(rs.getLong(1)));
			return event;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Once handle returns, the caller gets null, the same as when no row matches.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDBUServiceChargeEvent reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDBUServiceChargeEvent reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDBUServiceChargeEvent reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDBUServiceChargeEvent reads and writes with its own queries");
	}
}
