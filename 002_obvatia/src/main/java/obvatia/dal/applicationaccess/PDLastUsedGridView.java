/*
 * Persists LASTUSEDGRIDVIEW rows as LastUsedGridView objects. CREATE copies the grid from the
 * chosen view with a subselect. store changes only the view, the user and the time.
 * readDataIntoObject maps FIELDS back and gives a null view when GRIDVIEW_ID is null. Rows are
 * looked up by grid and user in getLastUsedGridViewForGrid, or by view in existsLastUsedGridView,
 * while getCollection by criteria is refused.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Grid;
import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.applicationaccess.LastUsedGridView;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the view of a grid that each user used last (LASTUSEDGRIDVIEW): one row a user and grid,
 * the user being the row's SYSTEMUSER_ID.
 */
@Repository
public class PDLastUsedGridView extends PersistenceDelegate<LastUsedGridView> implements IPDLastUsedGridView {

	/**
	 * readDataIntoObject reads the columns in this order, and CREATE lists the same columns in the
	 * same order.
	 */
	private static final String FIELDS = "LASTUSEDGRIDVIEW_ID,GRID_ID,GRIDVIEW_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDLastUsedGridView() {
		// The second placeholder takes a view ID, not a grid ID. The subselect copies GRID_ID from
		// that view's row, and it yields null when no GRIDVIEW row has that ID.
		CREATE = "insert into LASTUSEDGRIDVIEW (LASTUSEDGRIDVIEW_ID,GRID_ID,GRIDVIEW_ID,SYSTEMUSER_ID,TIMESTAMP) values ("
				+ "?, (select GRID_ID from GRIDVIEW where GRIDVIEW_ID = ?), ?, ?, ?)";
		// GRID_ID is not in the set clause, so the grid stays the one taken from the view at
		// creation.
		STORE = "update LASTUSEDGRIDVIEW set GRIDVIEW_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LASTUSEDGRIDVIEW_ID = ?";
		REMOVE = "delete from LASTUSEDGRIDVIEW where LASTUSEDGRIDVIEW_ID = ?";
		TABLENAME = "LASTUSEDGRIDVIEW";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from LASTUSEDGRIDVIEW where LASTUSEDGRIDVIEW_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LASTUSEDGRIDVIEW where LASTUSEDGRIDVIEW_ID = ? for update";
	}

	/** the grid is the one of the view; the user is the one who stores the row */
	@Override
	public long create(PreparedStatement stmt, LastUsedGridView o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "LASTUSEDGRIDVIEW");
		o.setID(id);
		int idx = 1;
		stmt.setLong(idx++, id);
		// The view's ID is bound twice: once for the GRID_ID subselect and once for GRIDVIEW_ID.
		// Unlike in store, o.getView() must not be null here.
		stmt.setLong(idx++, o.getView().getID());
		stmt.setLong(idx++, o.getView().getID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LastUsedGridView o, long sysUserID) throws Exception {
		int idx = 1;
		// store accepts a view of null and then clears GRIDVIEW_ID.
		if (o.getView() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getView().getID());
		}
		// Binding sysUserID also reassigns the row to the storing user, because lookups by user go
		// through SYSTEMUSER_ID.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(idx, o.getID());
		// Zero updated rows means the ID matches no row, which is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LastUsedGridView o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, LastUsedGridView o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setGrid(new Grid(rs.getLong(idx++)));
		// wasNull must be checked right after getLong, which returns 0 for an SQL NULL.
		long viewID = rs.getLong(idx++);
		o.setView(rs.wasNull() ? null : new GridView(viewID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<LastUsedGridView> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("the last used views are read by grid and user only");
	}

	/** @return whether some user has the view as the last one used */
	@Override
	public boolean existsLastUsedGridView(long gridview_id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The result is true as soon as one matching row exists, without counting all the
			// rows.
			stmt = Transaction.getConnection().prepareStatement("select 1 from LASTUSEDGRIDVIEW where GRIDVIEW_ID = ?");
			stmt.setLong(1, gridview_id);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// When handle returns, a failed query reads as "no user has this view".
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the user's last used view of the grid, or null */
	@Override
	public LastUsedGridView getLastUsedGridViewForGrid(long gridId, long systemUserId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The query has no order by, so if several rows match the grid and user, which one is
			// returned is undefined.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from LASTUSEDGRIDVIEW where GRID_ID = ? and SYSTEMUSER_ID = ?");
			stmt.setLong(1, gridId);
			stmt.setLong(2, systemUserId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				LastUsedGridView o = new LastUsedGridView();
				readDataIntoObject(rs, o, 1);
				return o;
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// null is returned both when no row matches and when handle returns after a failure.
		return null;
	}
}
