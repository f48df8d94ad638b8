/*
 * Stores the alternatives of a washing process as rows of WASHINGPROCESSALTERNATIVE keyed by the
 * pair of parent washing process ID and alternative washing process ID, with no other columns. The
 * three statements given to the superclass are the insert, the existence check and the delete that
 * create, store and remove bind, each with the parent ID first and the alternative's ID second.
 * The object's own ID is set to its alternative's ID, so store and remove find the row through it.
 * loadAll reads the alternatives of one parent back, and washingProcessMatchesAlternative tests a
 * single pair.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.product.WashingProcessAlternative;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The alternatives of a washing process (WASHINGPROCESSALTERNATIVE), the children of the washing process. The ID of an
 * alternative is the ID of its alternative washing process.
 */
@Repository
public class PDWashingProcessAlternative extends PDPOChild<WashingProcessAlternative> implements IPDWashingProcessAlternative {

	public PDWashingProcessAlternative() {
		super("insert into WASHINGPROCESSALTERNATIVE (WASHINGPROCESS_ID, ALTERNATIVEWASHINGPROCESS_ID) values (?, ?)",
				"select 1 from WASHINGPROCESSALTERNATIVE where WASHINGPROCESS_ID = ? and ALTERNATIVEWASHINGPROCESS_ID = ?",
				"delete from WASHINGPROCESSALTERNATIVE where WASHINGPROCESS_ID = ? and ALTERNATIVEWASHINGPROCESS_ID = ?");
		TABLENAME = "WASHINGPROCESSALTERNATIVE";
		REMOVE_ALL = "delete from WASHINGPROCESSALTERNATIVE where WASHINGPROCESS_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, WashingProcessAlternative o, long sysUserID) throws Exception {
		// The row has no generated key: the ID is taken from the alternative washing process,
		// which must be set before create.
		long id = o.getAlternativeWashingProcess().getID();
		stmt.setLong(1, parentID);
		stmt.setLong(2, id);
		stmt.executeUpdate();
		// Set only after the insert succeeds, so later store and remove calls bind this ID as the
		// second key.
		o.setID(id);
		return id;
	}

	/** an alternative has no values besides its key: storing it only checks that it is there */
	@Override
	protected void store(PreparedStatement stmt, long parentID, WashingProcessAlternative o, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// No row means the pair was removed or never stored, reported with the NO_DATA_FOUND
			// code.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, WashingProcessAlternative o) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getID());
		// Zero deleted rows means the pair no longer exists, reported the same way as in store.
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** the object names only its alternative: it is stored through its washing process (storeAll), which gives the parent */
	@Override
	protected long getParentID(PersistentObject po) {
		throw new UnsupportedOperationException("WashingProcessAlternative is stored only through its washing process");
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// A null object gives the bare name with a trailing space.
		return "WashingProcessAlternative " + (po == null ? "" : String.valueOf(po.getID()));
	}

	@Override
	public ArrayList<WashingProcessAlternative> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WashingProcessAlternative> result = new ArrayList<WashingProcessAlternative>();
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select ALTERNATIVEWASHINGPROCESS_ID from WASHINGPROCESSALTERNATIVE where WASHINGPROCESS_ID = ? order by ALTERNATIVEWASHINGPROCESS_ID");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				WashingProcessAlternative o = new WashingProcessAlternative();
				o.setID(rs.getLong(1));
				// The ID and the alternative come from the same column; both washing processes are
				// built from their IDs alone.
				o.setAlternativeWashingProcess(new WashingProcess(rs.getLong(1)));
				o.setWashingProcess(new WashingProcess(parentID));
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** whether the washing process to check is the washing process itself or one of its alternatives */
	@Override
	public boolean washingProcessMatchesAlternative(long washingProcessToCheck, long washingProcessID) throws ServerArchipelException {
		// Equal IDs match without a query, e.g. (5, 5) gives true.
		if (washingProcessToCheck == washingProcessID)
			return true;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select 1 from WASHINGPROCESSALTERNATIVE where WASHINGPROCESS_ID = ? and ALTERNATIVEWASHINGPROCESS_ID = ?");
			// The order is reversed against the arguments: washingProcessID is the parent and
			// washingProcessToCheck the alternative, so (3, 7) is true when the row (7, 3) exists.
			stmt.setLong(1, washingProcessID);
			stmt.setLong(2, washingProcessToCheck);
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
