package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Grid;
import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.applicationaccess.ViewColumn;
import obvatia.bl.applicationaccess.ViewFilter;
import obvatia.bl.applicationaccess.ViewMiscFilter;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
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

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the views of a grid (GRIDVIEW), with their names per language (GRIDVIEW_DESC) and their
 * columns, filters and header filters. A shared view has no owner; a personal one belongs to the user
 * who stored it.
 */
@Repository
public class PDGridView extends PersistenceDelegate<GridView> implements IPDGridView {

	private static final String FIELDS = "GRIDVIEW_ID,GRID_ID,OWNERUSER_ID,SHARED,AUTOLOADALLROWS,SYSTEMUSER_ID,TIMESTAMP";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	private PDViewColumn pdViewColumn;

	@Autowired
	private IPDViewFilter pdViewFilter;

	@Autowired
	private PDViewMiscFilter pdViewMiscFilter;

	@Autowired
	public PDGridView(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		CREATE = "insert into GRIDVIEW (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update GRIDVIEW set GRID_ID = ?, OWNERUSER_ID = ?, SHARED = ?, AUTOLOADALLROWS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GRIDVIEW_ID = ?";
		REMOVE = "delete from GRIDVIEW where GRIDVIEW_ID = ?";
		TABLENAME = "GRIDVIEW";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from GRIDVIEW where GRIDVIEW_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GRIDVIEW where GRIDVIEW_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize("GRIDVIEW_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, GridView o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "GRIDVIEW");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, GridView o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/**
	 * binds the grid, the owner (none for a shared view, else its owner, or the storing user for a view without one), the flags, then the
	 * user and the timestamp, from idx on; @return the next index
	 */
	private int bindValues(PreparedStatement stmt, int idx, GridView o, long sysUserID) throws SQLException {
		if (o.getGrid() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getGrid().getID());
		}
		if (o.isShared()) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getOwnerUser() != null ? o.getOwnerUser().getID() : sysUserID);
		}
		stmt.setString(idx++, o.isShared() ? "Y" : "N");
		stmt.setString(idx++, o.isAutoLoadAllRows() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** the columns, filters and header filters given with a new view are stored with it */
	@Override
	protected void actionsAfterCreatePO(GridView obj) throws ServerArchipelException {
		if (obj.getViewColumns() != null) {
			pdViewColumn.storeAll(obj.getID(), obj.getViewColumns());
		}
		if (obj.getViewFilters() != null) {
			pdViewFilter.storeAll(obj.getID(), obj.getViewFilters());
		}
		if (obj.getViewMiscFilter() != null) {
			pdViewMiscFilter.storeAll(obj.getID(), obj.getViewMiscFilter());
		}
	}

	@Override
	protected void actionsAfterStorePO(GridView obj) throws ServerArchipelException {
		actionsAfterCreatePO(obj);
	}

	/** the view's columns, filters, header filters and names go with it */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		pdViewColumn.deleteViewColumnsForGridView(id);
		removeRecords("VIEWFILTER", "GRIDVIEW_ID", id);
		pdViewMiscFilter.deleteViewMiscFiltersForGridView(id);
		removeRecords("GRIDVIEW_DESC", "GRIDVIEW_ID", id);
	}

	/** loads the view with its names, columns, filters and header filters (null when it has none) */
	@Override
	public void loadInfo(PreparedStatement stmt, GridView o) throws Exception {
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
		o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		ArrayList<ViewColumn> columns = pdViewColumn.loadAll(o.getID());
		o.setViewColumns(columns == null || columns.isEmpty() ? null : columns);
		ArrayList<ViewFilter> filters = pdViewFilter.loadAll(o.getID());
		o.setViewFilters(filters == null || filters.isEmpty() ? null : filters);
		ArrayList<ViewMiscFilter> miscFilters = pdViewMiscFilter.loadAll(o.getID());
		o.setViewMiscFilter(miscFilters == null || miscFilters.isEmpty() ? null : miscFilters);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, GridView o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setGrid(new Grid(rs.getLong(idx++)));
		long ownerID = rs.getLong(idx++);
		o.setOwnerUser(rs.wasNull() ? null : new obvatia.bl.applicationaccess.SysUserProfile(ownerID));
		o.setShared("Y".equals(rs.getString(idx++)));
		o.setAutoLoadAllRows("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<GridView> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// "loadAlsoGridFilters" (GridViewTable) loads each view with its filters
		boolean loadFilters = sc != null && sc.getAndRemoveCondition("loadAlsoGridFilters") != null;
		String sqlWhere = getSQLWhere(sc);
		ArrayList<GridView> views = select("select " + FIELDS + " from GRIDVIEW" + (sqlWhere != null ? " where " + sqlWhere : "") + " order by GRIDVIEW_ID", sc != null ? new Object[] { sc } : new Object[0]);
		if (loadFilters) {
			for (GridView o : views) {
				ArrayList<ViewFilter> filters = pdViewFilter.loadAll(o.getID());
				o.setViewFilters(filters == null || filters.isEmpty() ? null : filters);
			}
		}
		return views;
	}

	/** the selection criteria name columns by their own names; SHARED_YN is the flag SHARED */
	@Override
	public String getDBColumnByProperty(String property) {
		return property.equalsIgnoreCase("SHARED_YN") ? "SHARED" : property;
	}

	/** @return the view of the grid that has the name in one of its languages, or null */
	@Override
	public GridView findGridViewByName(String lastUsedSelectionCriteria, long gridID) throws ServerArchipelException {
		ArrayList<GridView> views = select("select " + FIELDS + " from GRIDVIEW where GRID_ID = ? and exists (select 1 from GRIDVIEW_DESC D"
				+ " where D.GRIDVIEW_ID = GRIDVIEW.GRIDVIEW_ID and D.DESCRIPTION = ?) order by GRIDVIEW_ID", gridID, lastUsedSelectionCriteria);
		return views.isEmpty() ? null : views.get(0);
	}

	/** @return all views of the grid, shared and personal */
	@Override
	public ArrayList<GridView> getAllGridViewsForGrid(long gridId) throws ServerArchipelException {
		return select("select " + FIELDS + " from GRIDVIEW where GRID_ID = ? order by GRIDVIEW_ID", gridId);
	}

	/** @return the shared views of the grid and the user's own; all views when sysUserProfileID is -1 */
	@Override
	public ArrayList<GridView> getGridViewsForGrid(long gridID, long sysUserProfileID) throws ServerArchipelException {
		if (sysUserProfileID == -1) {
			return getAllGridViewsForGrid(gridID);
		}
		return select("select " + FIELDS + " from GRIDVIEW where GRID_ID = ? and (SHARED = 'Y' or OWNERUSER_ID = ?) order by GRIDVIEW_ID", gridID, sysUserProfileID);
	}

	/** @return the view of the grid stored last, or null */
	@Override
	public GridView getLastGridView(long gridId) throws ServerArchipelException {
		ArrayList<GridView> views = select("select " + FIELDS + " from GRIDVIEW where GRID_ID = ? order by GRIDVIEW_ID desc", gridId);
		return views.isEmpty() ? null : views.get(0);
	}

	/** @return the user's own views of the grid that are not shared */
	@Override
	public ArrayList<GridView> getPersonalNonSharedGridViews(long gridID, long sysUserProfileID) throws ServerArchipelException {
		return select("select " + FIELDS + " from GRIDVIEW where GRID_ID = ? and SHARED = 'N' and OWNERUSER_ID = ? order by GRIDVIEW_ID", gridID, sysUserProfileID);
	}

	/** the views of the rows of the statement, which selects FIELDS, with their names */
	private ArrayList<GridView> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GridView> result = new ArrayList<GridView>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			if (parameters.length == 1 && parameters[0] instanceof SelectionCriteria) {
				if (getSQLWhere((SelectionCriteria) parameters[0]) != null) {
					doBindVariables(stmt, (SelectionCriteria) parameters[0]);
				}
			} else {
				for (int i = 0; i < parameters.length; i++) {
					stmt.setObject(i + 1, parameters[i]);
				}
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GridView o = new GridView();
				readDataIntoObject(rs, o, 1);
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
