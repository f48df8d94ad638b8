/*
 * Maps VIEWFILTER rows to ViewFilter objects for the child persistence of PDPOChild, with the grid
 * view as the parent. Each row is a filter on one grid column of a view: an operator and a value.
 * create and store share bindValues for the columns after the ID and the parent, and
 * readDataIntoObject reads FIELDS back in the same order. loadAll returns a view's filters in ID
 * order, and getCollection selects by criteria whose property names are the column names.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.GridColumn;
import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.applicationaccess.ViewFilter;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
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
 * Delegate of ViewFilter (VIEWFILTER).
 */
@Repository
public class PDViewFilter extends PDPOChild<ViewFilter> implements IPDViewFilter {

	/**
	 * Column order for the insert, the load and every select; readDataIntoObject must read in the
	 * same order.
	 */
	private static final String FIELDS = "VIEWFILTER_ID,GRIDVIEW_ID,GRIDCOLUMN_ID,OPERATOR,VALUE,SYSTEMUSER_ID,TIMESTAMP";

	public PDViewFilter() {
		// Seven placeholders: ID, parent, then the five of bindValues; the update never changes
		// GRIDVIEW_ID.
		super("insert into VIEWFILTER (" + FIELDS + ") values (" + getParams(7) + ")",
				"update VIEWFILTER set GRIDCOLUMN_ID = ?, OPERATOR = ?, VALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where VIEWFILTER_ID = ?",
				"delete from VIEWFILTER where VIEWFILTER_ID = ?");
		TABLENAME = "VIEWFILTER";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from VIEWFILTER where VIEWFILTER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from VIEWFILTER where VIEWFILTER_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ViewFilter o, long sysUserID) throws Exception {
		// The ID is drawn and set on the object before the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "VIEWFILTER");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		// bindValues fills from 3: 3 the grid column, 4 the operator, 5 the value, 6 the user, 7
		// the timestamp.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ViewFilter o, long sysUserID) throws Exception {
		// In the update bindValues fills 1 to 5 and returns 6, the index of the ID in the WHERE
		// clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ViewFilter o, long sysUserID) throws SQLException {
		// A filter without a grid column is stored with NULL, which readDataIntoObject reads back
		// as null.
		if (o.getGridColumn() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getGridColumn().getID());
		}
		// The operator is stored as an int and read back with getInt; the value goes in as text.
		stmt.setInt(idx++, o.getOperator());
		stmt.setString(idx++, o.getValue());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ViewFilter o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ViewFilter o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setGridView(new GridView(rs.getLong(idx++)));
		long gridColumnID = rs.getLong(idx++);
		// wasNull must come directly after this column's getLong, which gives 0 for NULL.
		o.setGridColumn(rs.wasNull() ? null : new GridColumn(gridColumnID));
		o.setOperator(rs.getInt(idx++));
		o.setValue(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent ID comes from the grid view, which must be set on the object.
		return ((ViewFilter) po).getGridView().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ViewFilter " + po.getID();
	}

	@Override
	public ArrayList<ViewFilter> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from VIEWFILTER where GRIDVIEW_ID = ? order by VIEWFILTER_ID", parentID);
	}

	@Override
	public ArrayList<ViewFilter> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ViewFilter> result = new ArrayList<ViewFilter>();
		try {
			// With no criterion getSQLWhere gives null, and then every row is selected and nothing
			// is bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from VIEWFILTER"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by VIEWFILTER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ViewFilter o = new ViewFilter();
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
	private ArrayList<ViewFilter> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ViewFilter> result = new ArrayList<ViewFilter>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ViewFilter o = new ViewFilter();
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
}
