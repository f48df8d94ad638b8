/*
 * Persists CountryPostalInfo rows in COUNTRYPOSTALINFO, which here hold only their ID, the last
 * user and a timestamp. create takes a new ID from getTableNextID and binds it first; store binds
 * the ID last, for the where clause. Both bind the user and the time through bindValues, which
 * returns the next free index. Reads go through readDataIntoObject in FIELDS order. getCollection
 * filters by criteria whose property names are used directly as column names.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CountryPostalInfo;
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
 * Delegate of CountryPostalInfo (COUNTRYPOSTALINFO).
 */
@Repository
public class PDCountryPostalInfo extends PersistenceDelegate<CountryPostalInfo> implements IPDCountryPostalInfo {

	/**
	 * This order is what readDataIntoObject reads and create binds.
	 */
	private static final String FIELDS = "COUNTRYPOSTALINFO_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDCountryPostalInfo() {
		CREATE = "insert into COUNTRYPOSTALINFO (" + FIELDS + ") values (" + getParams(3) + ")";
		STORE = "update COUNTRYPOSTALINFO set SYSTEMUSER_ID = ?, TIMESTAMP = ? where COUNTRYPOSTALINFO_ID = ?";
		REMOVE = "delete from COUNTRYPOSTALINFO where COUNTRYPOSTALINFO_ID = ?";
		TABLENAME = "COUNTRYPOSTALINFO";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from COUNTRYPOSTALINFO where COUNTRYPOSTALINFO_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COUNTRYPOSTALINFO where COUNTRYPOSTALINFO_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, CountryPostalInfo o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "COUNTRYPOSTALINFO");
		o.setID(id);
		stmt.setLong(1, id);
		// After the ID at 1, bindValues fills 2 and 3, the other two placeholders of CREATE.
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		// The insert's row count is not checked; only store checks it.
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CountryPostalInfo o, long sysUserID) throws Exception {
		// bindValues fills 1 and 2 and returns 3, where the ID goes for STORE's where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An update that touches no row means the row no longer exists, reported with vendor code
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CountryPostalInfo o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, sysUserID);
		// Each call takes the current time; only the row gets it, the object keeps its earlier
		// user and timestamp.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CountryPostalInfo o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// An ID without a row has already thrown above, so this reads exactly one row.
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, CountryPostalInfo o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<CountryPostalInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CountryPostalInfo> result = new ArrayList<CountryPostalInfo>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// The where clause and its bindings come only when the criteria give one; rows are
			// ordered by ID.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from COUNTRYPOSTALINFO"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by COUNTRYPOSTALINFO_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The 0 passed to the constructor is replaced by the ID that readDataIntoObject
				// reads.
				CountryPostalInfo o = new CountryPostalInfo(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Should the handler return after a failure, the rows read until then are returned.
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// A criterion has to name a column of COUNTRYPOSTALINFO itself, such as
		// COUNTRYPOSTALINFO_ID, since the name goes into the SQL unchanged.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CountryPostalInfo> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CountryPostalInfo> result = new ArrayList<CountryPostalInfo>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CountryPostalInfo o = new CountryPostalInfo(0);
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
