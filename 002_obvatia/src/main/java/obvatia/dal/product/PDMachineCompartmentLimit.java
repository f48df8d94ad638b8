/*
 * Stores the weight limits of machine compartments and finds the color that a given load weight
 * falls into. Limits are inserted and updated only with a parent ID supplied by the caller, since
 * getParentID refuses to derive one. loadAll lists a compartment's limits by rising lower limit,
 * and getColorForWeight picks the highest limit not above the weight. removeAllCompartmentLimits
 * clears all limits of one compartment through removeAll.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.MachineCompartment;
import obvatia.bl.product.MachineCompartmentLimit;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The weight limits of a machine compartment (MACHINECOMPARTMENTLIMIT), its children: from its lower weight limit on, a
 * load of the compartment shows the limit's color.
 */
@Repository
public class PDMachineCompartmentLimit extends PDPOChild<MachineCompartmentLimit> implements IPDMachineCompartmentLimit {

	/**
	 * These columns are read by loadAll at positions 1 to 5 and are given to the base class as
	 * TABLE_FIELDS.
	 */
	private static final String FIELDS = "MACHINECOMPARTMENTLIMIT_ID, LOWERWEIGHTLIMIT, COLOR, SYSTEMUSER_ID, TIMESTAMP";

	public PDMachineCompartmentLimit() {
		// The insert order is ID, compartment, then the four value columns, which create binds
		// from index 3.
		super("insert into MACHINECOMPARTMENTLIMIT (MACHINECOMPARTMENTLIMIT_ID, MACHINECOMPARTMENT_ID, LOWERWEIGHTLIMIT, COLOR, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, ?, ?, ?)",
				"update MACHINECOMPARTMENTLIMIT set LOWERWEIGHTLIMIT = ?, COLOR = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MACHINECOMPARTMENTLIMIT_ID = ?",
				"delete from MACHINECOMPARTMENTLIMIT where MACHINECOMPARTMENTLIMIT_ID = ?");
		TABLENAME = "MACHINECOMPARTMENTLIMIT";
		TABLENAME_ID = "MACHINECOMPARTMENTLIMIT_ID";
		TABLE_FIELDS = FIELDS;
		// Deletes every limit of one compartment, keyed by MACHINECOMPARTMENT_ID rather than by
		// the limit's own ID.
		REMOVE_ALL = "delete from MACHINECOMPARTMENTLIMIT where MACHINECOMPARTMENT_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, MachineCompartmentLimit o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "MACHINECOMPARTMENTLIMIT");
		o.setID(id);
		// The ID and the compartment take parameters 1 and 2, and bindValues then fills 3 to 6.
		stmt.setLong(1, id);
		stmt.setLong(2, parentID);
		bindValues(stmt, 3, o, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, MachineCompartmentLimit o, long sysUserID) throws Exception {
		// For the update the values fill 1 to 4, and bindValues returns 5, the index of the key.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	private int bindValues(PreparedStatement stmt, int idx, MachineCompartmentLimit o, long sysUserID) throws SQLException {
		// The order matches both statements: lower limit, color, user, time stamp.
		stmt.setDouble(idx++, o.getLowerWeightLimit());
		stmt.setString(idx++, o.getColor());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** the object names no compartment that can be read back: it is stored through its compartment (storeAll), which gives the parent */
	@Override
	protected long getParentID(PersistentObject po) {
		throw new UnsupportedOperationException("MachineCompartmentLimit is stored only through its machine compartment");
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// A null object still yields a message, the bare label only.
		return "MachineCompartmentLimit " + (po == null ? "" : String.valueOf(((MachineCompartmentLimit) po).getLowerWeightLimit()));
	}

	/** the limits of the compartment, from the lowest */
	@Override
	public ArrayList<MachineCompartmentLimit> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MachineCompartmentLimit> result = new ArrayList<MachineCompartmentLimit>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from MACHINECOMPARTMENTLIMIT where MACHINECOMPARTMENT_ID = ?"
					+ " order by LOWERWEIGHTLIMIT");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				MachineCompartmentLimit o = new MachineCompartmentLimit();
				o.setID(rs.getLong(1));
				o.setLowerWeightLimit(rs.getDouble(2));
				o.setColor(rs.getString(3));
				o.setSystemUserID(rs.getLong(4));
				o.setTimestamp(rs.getTimestamp(5));
				// The compartment carries only the ID the rows were selected by.
				o.setCompartment(new MachineCompartment(parentID));
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the hex colour of the compartment's highest limit that the weight reaches, or null */
	@Override
	public String getColorForWeight(long machineCompartmentID, double weight) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select L.COLOR from MACHINECOMPARTMENTLIMIT L"
					+ " where L.MACHINECOMPARTMENT_ID = ? and L.LOWERWEIGHTLIMIT <= ? order by L.LOWERWEIGHTLIMIT desc");
			stmt.setLong(1, machineCompartmentID);
			stmt.setDouble(2, weight);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// When the query fails and the handler returns, the result is null.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void removeAllCompartmentLimits(long compartmentID) throws ServerArchipelException {
		removeAll(compartmentID, false);
	}
}
