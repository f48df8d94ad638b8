/*
 * Reads and writes sorting colours with a colour, a description and a colour number, stamping each
 * write with the user and the current time. getCollection removes the orderedByColorNumber
 * condition from a copy of the criteria before building the where clause. The list is ordered by
 * colour number in every case.
 */
package obvatia.dal.product;

import obvatia.bl.product.SortingColor;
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

import org.springframework.stereotype.Repository;

/**
 * Delegate of SortingColor (SORTINGCOLOR): the colours that the batch jobs of the sorting give the
 * customers' process lists, in the order of their numbers.
 */
@Repository
public class PDSortingColor extends PersistenceDelegate<SortingColor> implements IPDSortingColor {

	/**
	 * The ID comes first. create binds it at 1 and bindValues fills 2 to 6; store binds 1 to 5 and
	 * puts the ID at 6.
	 */
	private static final String FIELDS = "SORTINGCOLOR_ID,COLOR,DESCRIPTION,COLORNUMBER,SYSTEMUSER_ID,TIMESTAMP";

	public PDSortingColor() {
		// getParams(6) matches the six FIELDS columns.
		CREATE = "insert into SORTINGCOLOR (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update SORTINGCOLOR set COLOR = ?, DESCRIPTION = ?, COLORNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SORTINGCOLOR_ID = ?";
		REMOVE = "delete from SORTINGCOLOR where SORTINGCOLOR_ID = ?";
		TABLENAME = "SORTINGCOLOR";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SORTINGCOLOR where SORTINGCOLOR_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SORTINGCOLOR where SORTINGCOLOR_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, SortingColor o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "SORTINGCOLOR");
		o.setID(id);
		stmt.setLong(1, id);
		// The ID is set on the object before the insert, so the caller gets it both on the object
		// and as the return value.
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SortingColor o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows raises an SQLException carrying NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SortingColor o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getColor());
		stmt.setString(idx++, o.getDescription());
		// The colour number is bound as a string.
		stmt.setString(idx++, o.getColorNumber());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SortingColor o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row raises NO_DATA_FOUND. Only rs is closed here; the statement stays with
			// the caller.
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
	public int readDataIntoObject(ResultSet rs, SortingColor o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setColor(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setColorNumber(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the colours that meet the criteria, by their numbers (the condition orderedByColorNumber only asks for that order) */
	@Override
	public ArrayList<SortingColor> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SortingColor> result = new ArrayList<SortingColor>();
		try {
			// The condition is removed from the object that makeCopy returns, not from sc itself.
			SelectionCriteria conditions = sc == null ? null : sc.makeCopy();
			if (conditions != null) {
				conditions.getAndRemoveCondition("orderedByColorNumber");
			}
			// If orderedByColorNumber was the only condition, none are left and no where clause is
			// built. A null sc also selects every colour.
			String sqlWhere = conditions == null || conditions.getNoConditions() == 0 ? null : getSQLWhere(conditions);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SORTINGCOLOR"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by COLORNUMBER, SORTINGCOLOR_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, conditions);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SortingColor o = new SortingColor();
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
		// Every property is taken as a column name as it is.
		return property;
	}
}
