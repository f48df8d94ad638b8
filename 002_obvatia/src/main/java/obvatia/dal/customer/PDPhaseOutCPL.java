package obvatia.dal.customer;

import obvatia.bl.customer.PhaseOutCPL;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.dal.DbUtils;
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
 * Delegate of the phase-out lines of a product conversion (PHASEOUTCPL): for the line of the phase-out
 * product at a distribution point (the object's ID), the line of the phase-in product that replaces it.
 */
@Repository
public class PDPhaseOutCPL extends PersistenceDelegate<PhaseOutCPL> implements IPDPhaseOutCPL {

	public PDPhaseOutCPL() {
		CREATE = "insert into PHASEOUTCPL (PHASEOUTPLDP_ID, PHASEINPLDP_ID) values (?, ?)";
		STORE = "update PHASEOUTCPL set PHASEINPLDP_ID = ? where PHASEOUTPLDP_ID = ?";
		REMOVE = "delete from PHASEOUTCPL where PHASEOUTPLDP_ID = ?";
		TABLENAME = "PHASEOUTCPL";
		TABLE_FIELDS = "PHASEOUTPLDP_ID,PHASEINPLDP_ID";
		LOAD = "select PHASEOUTPLDP_ID, PHASEINPLDP_ID from PHASEOUTCPL where PHASEOUTPLDP_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, PhaseOutCPL o, long sysUserID) throws Exception {
		// the key is the phase-out line itself
		stmt.setLong(1, o.getID());
		bindPhaseIn(stmt, 2, o);
		stmt.execute();
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, PhaseOutCPL o, long sysUserID) throws Exception {
		bindPhaseIn(stmt, 1, o);
		stmt.setLong(2, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the phase-in line, or null, at idx */
	private void bindPhaseIn(PreparedStatement stmt, int idx, PhaseOutCPL o) throws SQLException {
		if (o.getPhaseInPLDP() == null) {
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setLong(idx, o.getPhaseInPLDP().getID());
		}
	}

	/** the table has no user and time of the change */
	@Override
	public void checkTimestamp(PhaseOutCPL obj) throws ServerArchipelException {
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PhaseOutCPL o) throws Exception {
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

	@Override
	public int readDataIntoObject(ResultSet rs, PhaseOutCPL o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long phaseInID = rs.getLong(idx++);
		o.setPhaseInPLDP(rs.wasNull() ? null : new ProductListPerDistributionPoint(phaseInID));
		return idx;
	}

	@Override
	public ArrayList<PhaseOutCPL> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("the phase-out lines are read by their phase-out line only");
	}

	/** @return whether the line of the phase-out product at the distribution point has its phase-in line */
	@Override
	public boolean existsPhaseOutCPL(long sourcePLDPID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select 1 from PHASEOUTCPL where PHASEOUTPLDP_ID = ?");
			stmt.setLong(1, sourcePLDPID);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
