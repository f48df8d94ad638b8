/*
 * Maps VIEWMISCFILTER rows to ViewMiscFilter objects for the child persistence of PDPOChild, with
 * the grid view as the parent. Each row is a component name and a value. create and store share
 * bindValues, which cuts the component name to 30 characters, and readDataIntoObject reads FIELDS
 * back in the same order. Besides loading a view's filters and deleting them all, it reads the
 * filters of every view of a grid in one query.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.GridColumn;
import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.applicationaccess.ViewMiscFilter;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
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
 * The filters that the header components of a grid view hold (VIEWMISCFILTER), stored with the view; a component's name is kept to 30 characters.
 */
@Repository
public class PDViewMiscFilter extends PDPOChild<ViewMiscFilter> implements IPDViewMiscFilter {

	/**
	 * Column order for the insert, the load and every select; readDataIntoObject must read in the
	 * same order.
	 */
	private static final String FIELDS = "VIEWMISCFILTER_ID,GRIDVIEW_ID,COMPONENTNAME,VALUE,SYSTEMUSER_ID,TIMESTAMP";

	public PDViewMiscFilter() {
		// Six placeholders: ID, parent, then the four of bindValues; the update never changes
		// GRIDVIEW_ID.
		super("insert into VIEWMISCFILTER (" + FIELDS + ") values (" + getParams(6) + ")",
				"update VIEWMISCFILTER set COMPONENTNAME = ?, VALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where VIEWMISCFILTER_ID = ?",
				"delete from VIEWMISCFILTER where VIEWMISCFILTER_ID = ?");
		TABLENAME = "VIEWMISCFILTER";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from VIEWMISCFILTER where VIEWMISCFILTER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from VIEWMISCFILTER where VIEWMISCFILTER_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ViewMiscFilter o, long sysUserID) throws Exception {
		// The ID is drawn and set on the object before the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "VIEWMISCFILTER");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		// bindValues fills from 3: 3 the component name, 4 the value, 5 the user, 6 the timestamp.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ViewMiscFilter o, long sysUserID) throws Exception {
		// In the update bindValues fills 1 to 4 and returns 5, the index of the ID in the WHERE
		// clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ViewMiscFilter o, long sysUserID) throws SQLException {
		// A 45-character name is stored as its first 30 characters, and null stays null; the
		// object keeps the full name, so it can differ from what a reload returns.
		stmt.setString(idx++, o.getComponentName() != null && o.getComponentName().length() > 30 ? o.getComponentName().substring(0, 30) : o.getComponentName());
		stmt.setString(idx++, o.getValue());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ViewMiscFilter o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An ID without a row ends in NO_DATA_FOUND; only the result set is closed, as the
			// statement is passed in.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ViewMiscFilter o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setGridView(new GridView(rs.getLong(idx++)));
		// The name comes back as stored, so at most its first 30 characters.
		o.setComponentName(rs.getString(idx++));
		o.setValue(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent ID comes from the grid view, which must be set on the object.
		return ((ViewMiscFilter) po).getGridView().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ViewMiscFilter " + po.getID();
	}

	@Override
	public ArrayList<ViewMiscFilter> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from VIEWMISCFILTER where GRIDVIEW_ID = ? order by VIEWMISCFILTER_ID", parentID);
	}

	@Override
	public ArrayList<ViewMiscFilter> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ViewMiscFilter> result = new ArrayList<ViewMiscFilter>();
		try {
			// With no criterion getSQLWhere gives null, and then every row is selected and nothing
			// is bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from VIEWMISCFILTER"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by VIEWMISCFILTER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ViewMiscFilter o = new ViewMiscFilter();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns instead of throwing, the rows read so far are still returned.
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
	private ArrayList<ViewMiscFilter> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ViewMiscFilter> result = new ArrayList<ViewMiscFilter>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ViewMiscFilter o = new ViewMiscFilter();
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

	/** deletes the filters of the view's header components */
	@Override
	public void deleteViewMiscFiltersForGridView(long gvID) throws ServerArchipelException {
		// Removes every VIEWMISCFILTER row whose GRIDVIEW_ID is the view's ID.
		removeRecords("VIEWMISCFILTER", "GRIDVIEW_ID", gvID);
	}

	/** @return the header filters of all views of the grid */
	@Override
	public ArrayList<ViewMiscFilter> getViewMiscFiltersForGrid(long gridID) throws ServerArchipelException {
		// The subquery on GRIDVIEW gathers the grid's views, so all their filters come in one
		// query, ordered by filter ID rather than by view.
		return select("select " + FIELDS + " from VIEWMISCFILTER where GRIDVIEW_ID in (select GRIDVIEW_ID from GRIDVIEW where GRID_ID = ?) order by VIEWMISCFILTER_ID", gridID);
	}
}
