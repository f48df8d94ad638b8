/*
 * Maps phone and fax mask definitions to PHONEFAXDEFINITION rows through the PersistenceDelegate
 * base class. The constructor sets the SQL strings. create and store share bindValues, and rows
 * become objects through readDataIntoObject in FIELDS order. The default flag is stored as "Y" or
 * "N", and the country is a nullable key column. getDefaultPhoneFaxDefinition uses the private
 * select helper to fetch a country's default definitions, then fills in each result's definition
 * ID and country.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Country;
import obvatia.bl.customer.PhoneFaxDefinition;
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
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PhoneFaxDefinition (PHONEFAXDEFINITION).
 */
@Repository
public class PDPhoneFaxDefinition extends PersistenceDelegate<PhoneFaxDefinition> implements IPDPhoneFaxDefinition {

	/**
	 * These seven columns set the order for both the insert's placeholders and readDataIntoObject,
	 * so the three must change together.
	 */
	private static final String FIELDS = "PHONEFAXDEFINITION_ID,DEFAULTMASK,COUNTRY_ID,INTERNATIONALPHONEMASK,NATIONALPHONENOMASK,SYSTEMUSER_ID,TIMESTAMP";

	public PDPhoneFaxDefinition() {
		// Seven placeholders, one per column of FIELDS.
		CREATE = "insert into PHONEFAXDEFINITION (" + FIELDS + ") values (" + getParams(7) + ")";
		// The ID comes last: bindValues fills parameters 1 to 6 and returns 7, where store binds
		// the ID.
		STORE = "update PHONEFAXDEFINITION set DEFAULTMASK = ?, COUNTRY_ID = ?, INTERNATIONALPHONEMASK = ?, NATIONALPHONENOMASK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PHONEFAXDEFINITION_ID = ?";
		REMOVE = "delete from PHONEFAXDEFINITION where PHONEFAXDEFINITION_ID = ?";
		TABLENAME = "PHONEFAXDEFINITION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PHONEFAXDEFINITION where PHONEFAXDEFINITION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PHONEFAXDEFINITION where PHONEFAXDEFINITION_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, PhoneFaxDefinition o, long sysUserID) throws Exception {
		// The ID is set on the object before the insert, so it matches the returned value.
		long id = getTableNextID(Transaction.getConnection(), "PHONEFAXDEFINITION");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// Fills parameters 2 to 7 after the ID at 1.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PhoneFaxDefinition o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this ID, reported as an SQLException with vendor code
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PhoneFaxDefinition o, long sysUserID) throws SQLException {
		// Written as "Y" or "N" so that the DEFAULTMASK = 'Y' filter in
		// getDefaultPhoneFaxDefinition finds the defaults.
		stmt.setString(idx++, o.isDefaultMask() ? "Y" : "N");
		// A definition without a country gets a NULL COUNTRY_ID.
		if (o.getCountry() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCountry().getID());
		}
		stmt.setString(idx++, o.getInternationalPhoneMask());
		stmt.setString(idx++, o.getNationalPhoneNoMask());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PhoneFaxDefinition o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, PhoneFaxDefinition o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// Only "Y" reads as true, so "N", NULL or any other value gives false.
		o.setDefaultMask("Y".equals(rs.getString(idx++)));
		// getLong returns 0 for NULL, so wasNull is checked right after it to tell a missing
		// country from ID 0; the Country built here carries only its ID.
		long countryID = rs.getLong(idx++);
		o.setCountry(rs.wasNull() ? null : new Country(countryID));
		o.setInternationalPhoneMask(rs.getString(idx++));
		o.setNationalPhoneNoMask(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<PhoneFaxDefinition> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PhoneFaxDefinition> result = new ArrayList<PhoneFaxDefinition>();
		try {
			// With a null clause nothing is filtered or bound, and all rows come back ordered by
			// ID.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PHONEFAXDEFINITION"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PHONEFAXDEFINITION_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PhoneFaxDefinition o = new PhoneFaxDefinition();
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<PhoneFaxDefinition> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PhoneFaxDefinition> result = new ArrayList<PhoneFaxDefinition>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Binds positionally, so the first vararg fills placeholder 1.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PhoneFaxDefinition o = new PhoneFaxDefinition();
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

	@Override
	public List<PhoneFaxDefinition> getDefaultPhoneFaxDefinition(long countryID) throws ServerArchipelException {
		// The one placeholder takes countryID. Results are ordered by ID, so with several defaults
		// the lowest ID comes first; a country with none gives an empty list.
		ArrayList<PhoneFaxDefinition> result = select("select " + FIELDS + " from PHONEFAXDEFINITION where COUNTRY_ID = ? and DEFAULTMASK = 'Y' order by PHONEFAXDEFINITION_ID", countryID);
		for (PhoneFaxDefinition o : result) {
			// Each result gets its own ID as its definition ID and a new Country built from the
			// requested ID. The filter guarantees this ID matches the one read from the row.
			o.setDefinition_ID(o.getID());
			o.setCountry(new Country(countryID));
		}
		return result;
	}
}
