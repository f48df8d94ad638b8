/*
 * Stores grids by name together with the view shown by default. create and store write the four
 * columns of FIELDS, while LOAD, getCollection and findGridByName also read DEFAULTGRIDVIEW_ID,
 * which only updateDefaultGridView writes, through updateColumn. After a new grid is inserted,
 * actionsAfterCreatePO stores the columns that came with it through the injected pdGridColumn.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Grid;
import obvatia.bl.applicationaccess.GridView;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the grids of the client's search tables (GRID), one row a grid name, with their
 * columns (GRIDCOLUMN) and the view shown by default.
 */
@Repository
public class PDGrid extends PersistenceDelegate<Grid> implements IPDGrid {

	/**
	 * The order CREATE binds in, and the first four columns readDataIntoObject reads.
	 */
	private static final String FIELDS = "GRID_ID,NAME,SYSTEMUSER_ID,TIMESTAMP";
	/** the columns read: the stored ones and the view shown by default (set by updateDefaultGridView) */
	private static final String READ = FIELDS + ",DEFAULTGRIDVIEW_ID";

	@Autowired
	private IPDGridColumn pdGridColumn;

	public PDGrid() {
		CREATE = "insert into GRID (" + FIELDS + ") values (" + getParams(4) + ")";
		// DEFAULTGRIDVIEW_ID is not set here, so storing a grid keeps its default view.
		STORE = "update GRID set NAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GRID_ID = ?";
		REMOVE = "delete from GRID where GRID_ID = ?";
		TABLENAME = "GRID";
		// Includes the default view, which CREATE does not write.
		TABLE_FIELDS = READ;
		LOAD = "select " + READ + " from GRID where GRID_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GRID where GRID_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, Grid o, long sysUserID) throws Exception {
		// The ID is set on the object, so actionsAfterCreatePO can store the columns under it.
		long id = getTableNextID(Transaction.getConnection(), "GRID");
		o.setID(id);
		stmt.setLong(1, id);
		stmt.setString(2, o.getName());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Grid o, long sysUserID) throws Exception {
		stmt.setString(1, o.getName());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** the columns given with a new grid are stored with it */
	@Override
	protected void actionsAfterCreatePO(Grid obj) throws ServerArchipelException {
		// A grid created without columns stores none.
		if (obj.getGridColumns() != null) {
			pdGridColumn.storeAll(obj.getID(), obj.getGridColumns());
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Grid o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, Grid o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setName(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// A NULL view, as on a newly created grid, becomes a null default view.
		long defaultGridView = rs.getLong(idx++);
		o.setDefaultGridView(rs.wasNull() ? null : new GridView(defaultGridView));
		return idx;
	}

	@Override
	public ArrayList<Grid> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Grid> result = new ArrayList<Grid>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + READ + " from GRID"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by NAME");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Grid o = new Grid();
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

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** @return the grid of the name, or null when the grid was never stored */
	@Override
	public Grid findGridByName(String gridName) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only the first row is read if several grids share the name.
			stmt = Transaction.getConnection().prepareStatement("select " + READ + " from GRID where NAME = ?");
			stmt.setString(1, gridName);
			rs = stmt.executeQuery();
			if (rs.next()) {
				Grid o = new Grid();
				readDataIntoObject(rs, o, 1);
				return o;
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Also returned after a failure once the handler returns.
		return null;
	}

	/** makes the view the one shown by default for the grid */
	@Override
	public void updateDefaultGridView(long gridID, long sharedViewAllID) throws ServerArchipelException {
		// Writes the view's ID into DEFAULTGRIDVIEW_ID of the grid's row.
		updateColumn("GRID", "DEFAULTGRIDVIEW_ID", gridID, sharedViewAllID);
	}
}
