/*
 * Maps AllocationStatus objects to the ALLOCATIONSTATUS table through JDBC prepared statements.
 * The constructor fills the SQL fields inherited from PersistenceDelegate. create, store and
 * loadInfo receive prepared statements and rely on one shared column order kept by bindValues and
 * readDataIntoObject. getCollection and getAllocationStatusForConsumptionPoint prepare their own
 * statements on the connection from Transaction, pass failures to ExceptionHandlerServer and close
 * their resources in finally.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.WEBUser;
import obvatia.bl.delivery.AllocationStatus;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of AllocationStatus (ALLOCATIONSTATUS).
 */
@Repository
public class PDAllocationStatus extends PersistenceDelegate<AllocationStatus> implements IPDAllocationStatus {

	/**
	 * This column order is shared by CREATE, LOAD and readDataIntoObject: the ID first, then the
	 * four values in the order bindValues writes them.
	 */
	private static final String FIELDS = "ALLOCATIONSTATUS_ID,STATUS,WEBUSER_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDAllocationStatus() {
		// getParams(5) supplies the value list for the five columns of FIELDS, so the ID binds at
		// 1 and bindValues fills 2 to 5.
		CREATE = "insert into ALLOCATIONSTATUS (" + FIELDS + ") values (" + getParams(5) + ")";
		// STORE puts the ID last, so store binds the values from index 1 and then the ID at the
		// index bindValues returns, which is 5.
		STORE = "update ALLOCATIONSTATUS set STATUS = ?, WEBUSER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ALLOCATIONSTATUS_ID = ?";
		REMOVE = "delete from ALLOCATIONSTATUS where ALLOCATIONSTATUS_ID = ?";
		TABLENAME = "ALLOCATIONSTATUS";
		TABLENAME_ID = "ALLOCATIONSTATUS_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from ALLOCATIONSTATUS where ALLOCATIONSTATUS_ID = ?";
		// It reads SYSTEMUSER_ID and TIMESTAMP under a row lock, and these are the two columns
		// bindValues rewrites on each write.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ALLOCATIONSTATUS where ALLOCATIONSTATUS_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, AllocationStatus o, long sysUserID) throws Exception {
		// The ID is fetched and set on the object before anything executes, so the object keeps
		// this ID even if execute throws.
		long id = getTableNextID(Transaction.getConnection(), "ALLOCATIONSTATUS");
		o.setID(id);
		stmt.setLong(1, id);
		// Values start at index 2 because index 1 holds the ID.
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, AllocationStatus o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this ID. That case is raised as an SQLException
		// carrying NO_DATA_FOUND instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, AllocationStatus o, long sysUserID) throws SQLException {
		// Starting at 2, this sets STATUS at 2, WEBUSER_ID at 3, SYSTEMUSER_ID at 4 and TIMESTAMP
		// at 5, then returns 6. Starting at 1, it fills 1 to 4 and returns 5 for the ID.
		stmt.setInt(idx++, o.getStatus());
		// A missing web user is stored as SQL NULL, and readDataIntoObject turns that back into
		// null through wasNull.
		if (o.getWebUser() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWebUser().getID());
		}
		// The acting system user and the current time are written on every create and store,
		// whatever the object holds. The object's own systemUserID and timestamp are not set here.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AllocationStatus o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An empty result raises NO_DATA_FOUND rather than leaving the object unfilled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed here, because the statement was passed in by the
			// caller, who keeps it.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, AllocationStatus o, int idx) throws SQLException {
		// It reads in FIELDS order and returns the next index, so a caller reading a wider row can
		// continue after these five columns. Starting at 1, it returns 6.
		o.setID(rs.getLong(idx++));
		o.setStatus(rs.getInt(idx++));
		long webUserID = rs.getLong(idx++);
		// getLong returns 0 for NULL, so wasNull is checked to tell a missing web user apart from
		// an ID of 0.
		o.setWebUser(rs.wasNull() ? null : new WEBUser(webUserID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<AllocationStatus> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AllocationStatus> result = new ArrayList<AllocationStatus>();
		try {
			// When getSQLWhere gives null, the query has no where clause and nothing is bound, so
			// every row is selected.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from ALLOCATIONSTATUS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by ALLOCATIONSTATUS_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AllocationStatus o = new AllocationStatus();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns instead of throwing, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<AllocationStatus> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AllocationStatus> result = new ArrayList<AllocationStatus>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters bind by position with setObject, so their order must match the
				// placeholders of sqlStatement, and their Java types decide how they bind. The
				// statement must select FIELDS first, since reading starts at column 1.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AllocationStatus o = new AllocationStatus();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the ID of the allocation status of the consumption point (a distribution point) and schedule on the date, or -1 */
	@Override
	public long getAllocationStatusForConsumptionPoint(Date requestedDeliveryDate, long replenishmentScheduleID, long consumptionPointID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// coalesce maps a NULL schedule link to -1, so rows without a schedule match when -1
			// is bound.
			stmt = Transaction.getConnection().prepareStatement("select ALLOCATIONSTATUS_ID from ALLOCATIONSTATUS where ALLOCATIONDATE = ?"
					+ " and DISTRIBUTIONPOINT_LINK_ID = ? and coalesce(STOCKCOUNTSCHEDULE_LINK_ID, -1) = ?");
			stmt.setDate(1, requestedDeliveryDate);
			stmt.setLong(2, consumptionPointID);
			// Any negative schedule ID becomes -1. For example, -5 binds as -1 and matches rows
			// whose STOCKCOUNTSCHEDULE_LINK_ID is NULL or -1, while 12 matches only rows linked to
			// 12.
			stmt.setLong(3, replenishmentScheduleID < 0 ? -1 : replenishmentScheduleID);
			rs = stmt.executeQuery();
			// Only the first matching row is read, and with no order by, the database picks which
			// one when several match. No match gives -1.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// -1 is also what comes back when handle returns without throwing, the same value as
			// for no match.
			return -1;
		} finally {
			// Both resources are closed on every path, including the returns inside try.
			DbUtils.close(rs, stmt);
		}
	}
}
