/*
 * Maps countries between COUNTRY rows and Country objects for the generic PersistenceDelegate, and
 * adds lookups by ID, by customer and by tax flag. DEFINETAX is stored as 'Y' or 'N' and read as a
 * boolean; DEFAULTCURRENCY_ID becomes an ID-only Currency or null. Every lookup that returns rows
 * builds them through readCountries and readDataIntoObject, so all rely on the column order of
 * TABLE_FIELDS. The single-row lookups share getCountry, which gives the first row or null.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.dal.DbUtils;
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

import org.springframework.stereotype.Repository;

/**
 * Persistence of the countries (table COUNTRY). A country with DEFINETAX = 'Y' is a taxable
 * country: the taxes are defined for it.
 */
@Repository
public class PDCountry extends PersistenceDelegate<Country> implements IPDCountry {

	public PDCountry() {
		TABLENAME = "COUNTRY";
		// This column order is the order readDataIntoObject reads and createOrStore binds for
		// CREATE.
		TABLE_FIELDS = "COUNTRY_ID,CODE,DESCRIPTION,DEFINETAX,DEFAULTCURRENCY_ID,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from COUNTRY where COUNTRY_ID = ? ";
		CREATE = "insert into COUNTRY (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update COUNTRY set CODE = ?, DESCRIPTION = ?, DEFINETAX = ?, DEFAULTCURRENCY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where COUNTRY_ID = ? ";
		REMOVE = "delete from COUNTRY where COUNTRY_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COUNTRY where COUNTRY_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Country country, int idx) throws SQLException {
		country.setID(rs.getLong(idx++));
		country.setCode(rs.getString(idx++));
		country.setDescription(rs.getString(idx++));
		// Any value but 'Y', NULL included, reads as false.
		country.setDefineTax("Y".equals(rs.getString(idx++)));
		long currencyID = rs.getLong(idx++);
		// wasNull tells an empty DEFAULTCURRENCY_ID from ID 0, so a country without a default
		// currency gets null.
		country.setDefaultCurrency(rs.wasNull() ? null : new Currency(currencyID));
		country.setSystemUserID(rs.getLong(idx++));
		country.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Country country) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, country.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, country, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<Country> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			// The where clause and its bindings are added only when the criteria give one; rows
			// come ordered by code.
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from COUNTRY "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by COUNTRY.CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			return readCountries(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private ArrayList<Country> readCountries(PreparedStatement stmt) throws SQLException {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<Country> countries = new ArrayList<Country>();
			while (rs.next()) {
				Country country = new Country();
				readDataIntoObject(rs, country, 1);
				countries.add(country);
			}
			return countries;
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Create binds the new ID 1, code 2, description 3, DEFINETAX 4, currency 5, user 6 and
	 * timestamp 7; store binds code at 1 through timestamp at 6 and the ID at 7, for the where
	 * clause.
	 */
	private long createOrStore(PreparedStatement stmt, Country country, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = country.getID();
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "COUNTRY");
			country.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, country.getCode());
		stmt.setString(index++, country.getDescription());
		// Written as 'Y' or 'N', the literal that the DEFINETAX = 'Y' queries below compare with.
		stmt.setString(index++, country.isDefineTax() ? "Y" : "N");
		if (country.getDefaultCurrency() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, country.getDefaultCurrency().getID());
		stmt.setLong(index++, sysUserID);
		// The same timestamp goes to the row and to the object.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, country.getID());
		int rows = stmt.executeUpdate();
		// Only an update is checked: touching no row means the country no longer exists.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		country.setSystemUserID(sysUserID);
		country.setTimestamp(timestamp);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Country country, long sysUserID) throws Exception {
		return createOrStore(stmt, country, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Country country, long sysUserID) throws Exception {
		createOrStore(stmt, country, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("ID"))
			return "COUNTRY.COUNTRY_ID";
		if (property.equals("code"))
			return "COUNTRY.CODE";
		if (property.equals("description"))
			return "COUNTRY.DESCRIPTION";
		// Both spellings name the same column; other properties must match exactly, and unknown
		// ones throw IllegalArgumentException.
		if (property.equals("defineTax") || property.equals("definetax"))
			return "COUNTRY.DEFINETAX";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/** @return how many countries define taxes */
	public static int getNumberOfTaxableCountries() throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// count(*) always yields one row, so next() needs no check.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from COUNTRY where DEFINETAX = 'Y'");
			rs = stmt.executeQuery();
			rs.next();
			return rs.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Should the handler return instead of throwing, the count is 0.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the country of the customer, null if none */
	@Override
	public Country getCountryOfCustomer(long customerID) throws ServerArchipelException {
		// The inner join gives no row for an unknown customer or one without a country, so both
		// come back as null.
		return getCountry("select " + getTableFields("CO") + " from CUSTOMER C, COUNTRY CO "
				+ "where C.CUSTOMER_ID = ? and CO.COUNTRY_ID = C.COUNTRY_ID", customerID);
	}

	/** @return the ID of the default currency of the country, -1 if none */
	@Override
	public long getCurrencyIdForCountry(long countryID) throws ServerArchipelException {
		// LOAD is run through getCountry, so an unknown ID gives null here instead of the
		// NO_DATA_FOUND that loadInfo raises.
		Country country = getCountry(LOAD, countryID);
		// An unknown country and a country without a default currency both give -1.
		return country == null || country.getDefaultCurrency() == null ? -1 : country.getDefaultCurrency().getID();
	}

	/** @return the taxable country (the first by code when several define taxes), null if none */
	@Override
	public Country getTaxableCountry() throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Ordering by code fixes which country is first: with codes BE and NL both taxable, BE
			// is returned.
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from COUNTRY where DEFINETAX = 'Y' order by CODE");
			ArrayList<Country> countries = readCountries(stmt);
			return countries.isEmpty() ? null : countries.get(0);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * @param mustDefineTax if true, the country is returned only when it defines taxes
	 * @return the country, null if unknown (or not taxable while mustDefineTax)
	 */
	@Override
	public Country getTaxableCountry(long countryID, boolean mustDefineTax) throws ServerArchipelException {
		Country country = getCountry(LOAD, countryID);
		// Unknown country: null. Taxable country: returned. Country that defines no taxes:
		// returned only when mustDefineTax is false.
		return country != null && (country.isDefineTax() || !mustDefineTax) ? country : null;
	}

	/** @return the country of the first row the statement, with one ID bound, selects; null if none */
	private Country getCountry(String sqlStatement, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// The statement has to take exactly one parameter, the ID.
			stmt.setLong(1, id);
			ArrayList<Country> countries = readCountries(stmt);
			return countries.isEmpty() ? null : countries.get(0);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}
}
