/*
 * Maps product sort groups, each a code and a description, between ProductSortGroup objects and
 * the PRODUCTSORTGROUP table. The constructor fills the SQL strings held by the
 * PersistenceDelegate base. create and store share bindValues for the value and audit columns, so
 * FIELDS, CREATE, STORE and bindValues must list the columns in the same order. readDataIntoObject
 * rebuilds objects for loadInfo and getCollection.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.ProductSortGroup;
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
 * Delegate of ProductSortGroup (PRODUCTSORTGROUP).
 */
@Repository
public class PDProductSortGroup extends PersistenceDelegate<ProductSortGroup> implements IPDProductSortGroup {

	private static final String FIELDS = "PRODUCTSORTGROUP_ID,CODE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP";

	public PDProductSortGroup() {
		// getParams(5) gives one placeholder for each of the five columns of FIELDS.
		CREATE = "insert into PRODUCTSORTGROUP (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update PRODUCTSORTGROUP set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTSORTGROUP_ID = ?";
		REMOVE = "delete from PRODUCTSORTGROUP where PRODUCTSORTGROUP_ID = ?";
		TABLENAME = "PRODUCTSORTGROUP";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PRODUCTSORTGROUP where PRODUCTSORTGROUP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTSORTGROUP where PRODUCTSORTGROUP_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, ProductSortGroup o, long sysUserID) throws Exception {
		// A new ID is taken from the table's sequence and set on the object before the insert, so
		// the caller sees it even if the insert then fails.
		long id = getTableNextID(Transaction.getConnection(), "PRODUCTSORTGROUP");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The ID fills parameter 1, and bindValues fills 2 to 5 with code, description, user and
		// the current time.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ProductSortGroup o, long sysUserID) throws Exception {
		// bindValues fills parameters 1 to 4 and returns 5, the WHERE clause's ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An ID without a row updates nothing and is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ProductSortGroup o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductSortGroup o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row raises NO_DATA_FOUND instead of leaving the object as it was.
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
	public int readDataIntoObject(ResultSet rs, ProductSortGroup o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<ProductSortGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductSortGroup> result = new ArrayList<ProductSortGroup>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// The WHERE clause appears only when the criteria yield one, and the results are
			// always ordered by ID.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PRODUCTSORTGROUP"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PRODUCTSORTGROUP_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The 0 passed here is replaced by the ID that readDataIntoObject reads from the
				// row.
				ProductSortGroup o = new ProductSortGroup(0);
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
		// Criteria properties are used as column names unchanged, so callers must pass names such
		// as CODE exactly as they appear in the table.
		return property;
	}
}
