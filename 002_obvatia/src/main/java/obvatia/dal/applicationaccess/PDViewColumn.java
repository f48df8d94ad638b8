/*
 * Maps VIEWCOLUMN rows to ViewColumn objects for the child persistence of PDPOChild, with the grid
 * view as the parent. Each row is one column of a grid view with its width, position and sorting.
 * create and store share bindValues for the columns after the ID and the parent, and
 * readDataIntoObject reads FIELDS in the same order. loadAll returns a view's columns in sequence
 * order, with each grid column's name joined in by a subquery, which select reads after FIELDS;
 * getCollection doesn't fetch that name. deleteViewColumnsForGridView removes all columns of a
 * view in one call.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.GridColumn;
import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.applicationaccess.ViewColumn;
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
 * The visible columns of a grid view (VIEWCOLUMN), stored with the view.
 */
@Repository
public class PDViewColumn extends PDPOChild<ViewColumn> implements IPDViewColumn {

	/**
	 * Column order for the insert, the load and every select; readDataIntoObject must read in the
	 * same order.
	 */
	private static final String FIELDS = "VIEWCOLUMN_ID,GRIDVIEW_ID,GRIDCOLUMN_ID,COLUMNWIDTH,SEQUENCENUMBER,SORTINGORDER,SORTINGPRIORITY,SYSTEMUSER_ID,TIMESTAMP";

	public PDViewColumn() {
		// Nine placeholders: ID, parent, then the seven of bindValues; the update never changes
		// GRIDVIEW_ID.
		super("insert into VIEWCOLUMN (" + FIELDS + ") values (" + getParams(9) + ")",
				"update VIEWCOLUMN set GRIDCOLUMN_ID = ?, COLUMNWIDTH = ?, SEQUENCENUMBER = ?, SORTINGORDER = ?, SORTINGPRIORITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where VIEWCOLUMN_ID = ?",
				"delete from VIEWCOLUMN where VIEWCOLUMN_ID = ?");
		TABLENAME = "VIEWCOLUMN";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from VIEWCOLUMN where VIEWCOLUMN_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from VIEWCOLUMN where VIEWCOLUMN_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ViewColumn o, long sysUserID) throws Exception {
		// The ID is drawn and set on the object before the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "VIEWCOLUMN");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		// bindValues fills from 3: 3 the grid column, 4 the width, 5 the sequence, 6 the sorting
		// order, 7 the priority, 8 the user, 9 the timestamp.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ViewColumn o, long sysUserID) throws Exception {
		// In the update bindValues fills 1 to 7 and returns 8, the index of the ID in the WHERE
		// clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ViewColumn o, long sysUserID) throws SQLException {
		// A missing grid column is stored as NULL and read back as null.
		if (o.getGridColumn() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getGridColumn().getID());
		}
		stmt.setInt(idx++, o.getColumnWidth());
		// The sequence number is a short both here and in readDataIntoObject.
		stmt.setShort(idx++, o.getSequenceNumber());
		stmt.setInt(idx++, o.getSortingOrder());
		stmt.setInt(idx++, o.getSortingPriority());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ViewColumn o) throws Exception {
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

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ViewColumn o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The view is only a shell holding its ID.
		o.setGridView(new GridView(rs.getLong(idx++)));
		long gridColumnID = rs.getLong(idx++);
		// wasNull must come directly after this column's getLong, which gives 0 for NULL.
		o.setGridColumn(rs.wasNull() ? null : new GridColumn(gridColumnID));
		o.setColumnWidth(rs.getInt(idx++));
		o.setSequenceNumber(rs.getShort(idx++));
		o.setSortingOrder(rs.getInt(idx++));
		o.setSortingPriority(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent ID comes from the grid view, which must be set on the object.
		return ((ViewColumn) po).getGridView().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ViewColumn " + po.getID();
	}

	@Override
	public ArrayList<ViewColumn> loadAll(long parentID) throws ServerArchipelException {
		// The subquery's name is the tenth column, right after FIELDS, where select reads it; the
		// columns come in their display sequence.
		return select("select " + FIELDS + ", (select G.NAME from GRIDCOLUMN G where G.GRIDCOLUMN_ID = VIEWCOLUMN.GRIDCOLUMN_ID) from VIEWCOLUMN "
				+ "where GRIDVIEW_ID = ? order by SEQUENCENUMBER", parentID);
	}

	@Override
	public ArrayList<ViewColumn> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ViewColumn> result = new ArrayList<ViewColumn>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from VIEWCOLUMN"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by VIEWCOLUMN_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ViewColumn o = new ViewColumn();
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

	/**
	 * the objects of the rows of the statement, which selects FIELDS and the name of the grid column (which the client
	 * matches to its table model's columns), with the parameters
	 */
	private ArrayList<ViewColumn> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ViewColumn> result = new ArrayList<ViewColumn>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ViewColumn o = new ViewColumn();
				// readDataIntoObject returns 10, the index of the name; without a grid column
				// there is nothing to name, so it is skipped.
				int idx = readDataIntoObject(rs, o, 1);
				if (o.getGridColumn() != null)
					o.getGridColumn().setName(rs.getString(idx));
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** deletes the columns of the view */
	@Override
	public void deleteViewColumnsForGridView(long gvID) throws ServerArchipelException {
		// Removes every VIEWCOLUMN row whose GRIDVIEW_ID is the view's ID.
		removeRecords("VIEWCOLUMN", "GRIDVIEW_ID", gvID);
	}
}
