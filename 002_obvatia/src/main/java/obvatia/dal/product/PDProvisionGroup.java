/*
 * Persists provision groups in PROVISIONGROUP with code, description, the user of the last write
 * and its timestamp. create and store share bindValues, because the insert lists these four
 * columns right after the ID and the update lists them right before it. Reads go through
 * readDataIntoObject, which also picks up ACTIVE. getCollection builds its where clause from
 * SelectionCriteria through the inherited getSQLWhere and orders the groups by ID.
 */
package obvatia.dal.product;

import obvatia.bl.product.ProvisionGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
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
 * Delegate of ProvisionGroup (PROVISIONGROUP).
 */
@Repository
public class PDProvisionGroup extends PersistenceDelegate<ProvisionGroup> implements IPDProvisionGroup {

	private static final String FIELDS = "PROVISIONGROUP_ID,CODE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP";
	/** the columns read: those written, then ACTIVE, which no form sets (the table's default) */
	private static final String READ_FIELDS = FIELDS + ",ACTIVE";

	public PDProvisionGroup() {
		// CREATE takes the ID first and then the columns in FIELDS order, matching create, which
		// binds the ID at 1 and calls bindValues from 2.
		CREATE = "insert into PROVISIONGROUP (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update PROVISIONGROUP set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PROVISIONGROUP_ID = ?";
		REMOVE = "delete from PROVISIONGROUP where PROVISIONGROUP_ID = ?";
		TABLENAME = "PROVISIONGROUP";
		TABLE_FIELDS = READ_FIELDS;
		// LOAD reads ACTIVE too, so loadInfo and getCollection fill the same fields from one
		// column list.
		LOAD = "select " + READ_FIELDS + " from PROVISIONGROUP where PROVISIONGROUP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PROVISIONGROUP where PROVISIONGROUP_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, ProvisionGroup o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "PROVISIONGROUP");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// Binds code, description, user and timestamp to parameters 2 to 5. The returned index is
		// not needed, as the insert has no further parameter.
		bindValues(stmt, idx, o, sysUserID);
		// Failures here propagate to the caller, since nothing is caught.
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ProvisionGroup o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		// bindValues returns 5 here, which is the index of the where clause's ID.
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ProvisionGroup o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		stmt.setLong(idx++, sysUserID);
		// The stored timestamp is the time of writing.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProvisionGroup o) throws Exception {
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

	/** reads the columns of READ_FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ProvisionGroup o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// Any value but N, null included, counts as active, e.g. Y or null give true.
		o.setActive(!"N".equals(rs.getString(idx++)));
		return idx;
	}

	@Override
	public ArrayList<ProvisionGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProvisionGroup> result = new ArrayList<ProvisionGroup>();
		try {
			// A null where clause means no condition, so every group is returned and nothing is
			// bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + READ_FIELDS + " from PROVISIONGROUP"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PROVISIONGROUP_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The group is created with ID 0 and gets its real ID from the first column.
				ProvisionGroup o = new ProvisionGroup(0);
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
		// A property name is used unchanged as the column name, e.g. CODE stays CODE.
		return property;
	}

	/** the objects of the rows of the statement, which selects READ_FIELDS, with the parameters */
	private ArrayList<ProvisionGroup> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProvisionGroup> result = new ArrayList<ProvisionGroup>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// JDBC parameters count from 1, so array element i goes to parameter i + 1.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProvisionGroup o = new ProvisionGroup(0);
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
