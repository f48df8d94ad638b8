/*
 * Maps POSTALCODE rows to PostalCode objects and back, using the SQL texts set in the constructor.
 * Insert and update both go through bindValues, which writes the same eight value columns in the
 * same order. Every read goes through readDataIntoObject, which walks FIELDS from left to right,
 * so the column order in FIELDS, the update text and these two methods must stay in step. Lists
 * come either from selection criteria, ordered by ID, or from a prefix search within one country.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Country;
import obvatia.bl.customer.PostalCode;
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
 * Delegate of PostalCode (POSTALCODE).
 */
@Repository
public class PDPostalCode extends PersistenceDelegate<PostalCode> implements IPDPostalCode {

	/**
	 * Nine columns; the insert has one placeholder per column, so getParams(9) must change with
	 * this list.
	 */
	private static final String FIELDS = "POSTALCODE_ID,POSTALCODE,CITY,COUNTY,STATE,STREET,COUNTRY_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDPostalCode() {
		CREATE = "insert into POSTALCODE (" + FIELDS + ") values (" + getParams(9) + ")";
		STORE = "update POSTALCODE set POSTALCODE = ?, CITY = ?, COUNTY = ?, STATE = ?, STREET = ?, COUNTRY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where POSTALCODE_ID = ?";
		REMOVE = "delete from POSTALCODE where POSTALCODE_ID = ?";
		TABLENAME = "POSTALCODE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from POSTALCODE where POSTALCODE_ID = ?";
		// Reads the row's user and timestamp with "for update", which locks the selected row until
		// the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from POSTALCODE where POSTALCODE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, PostalCode o, long sysUserID) throws Exception {
		// The new ID is put on the object and into placeholder 1, and bindValues fills 2 to 9:
		// POSTALCODE at 2, COUNTRY_ID at 7, TIMESTAMP at 9.
		long id = getTableNextID(Transaction.getConnection(), "POSTALCODE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PostalCode o, long sysUserID) throws Exception {
		// In the update the value columns come first: bindValues fills 1 to 8 and returns 9, the
		// index of POSTALCODE_ID in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// When no row is updated, the ID is not in the table; this is raised as a SQLException
		// with the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PostalCode o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getPostalCode());
		stmt.setString(idx++, o.getCity());
		stmt.setString(idx++, o.getCounty());
		stmt.setString(idx++, o.getState());
		stmt.setString(idx++, o.getStreet());
		// A postal code without a country is written as SQL NULL, which readDataIntoObject turns
		// back into a null country.
		if (o.getCountry() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCountry().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the server clock at binding time, not the object's own timestamp.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PostalCode o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An ID with no row throws instead of leaving the object unfilled.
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
	public int readDataIntoObject(ResultSet rs, PostalCode o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setPostalCode(rs.getString(idx++));
		o.setCity(rs.getString(idx++));
		o.setCounty(rs.getString(idx++));
		o.setState(rs.getString(idx++));
		o.setStreet(rs.getString(idx++));
		// getLong gives 0 for a NULL column, so wasNull decides whether there is a country; the
		// Country carries only its ID.
		long countryID = rs.getLong(idx++);
		o.setCountry(rs.wasNull() ? null : new Country(countryID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<PostalCode> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PostalCode> result = new ArrayList<PostalCode>();
		try {
			// When the criteria give no where clause, every row is selected and nothing is bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from POSTALCODE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by POSTALCODE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PostalCode o = new PostalCode();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// The result set and statement are closed whether the query succeeds or fails.
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names, the zip code by POSTALCODE */
	@Override
	public String getDBColumnByProperty(String property) {
		return "zipCode".equals(property) ? "POSTALCODE" : property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<PostalCode> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PostalCode> result = new ArrayList<PostalCode>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters fill placeholders 1, 2, … in order; setObject takes the SQL type from
				// the Java value, so a long countryID goes in as a boxed Long.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PostalCode o = new PostalCode();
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

	/**
	 * For zipCode "12" the pattern is "12%", which matches codes of that country such as "12",
	 * "123" and "1200", sorted by code.
	 */
	@Override
	public ArrayList getPostalCode(String zipCode, long countryID) throws ServerArchipelException {
		// the codes of the country that begin with the zip code: the callers take only one that equals it
		return select("select " + FIELDS + " from POSTALCODE where COUNTRY_ID = ? and POSTALCODE like ? order by POSTALCODE", countryID, zipCode + "%");
	}
}
