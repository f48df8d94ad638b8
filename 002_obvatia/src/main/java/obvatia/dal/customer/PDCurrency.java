/*
 * Reads and writes currency records in the CURRENCY table and answers several narrower currency
 * lookups. The constructor fills the inherited CREATE, LOAD, STORE and REMOVE SQL strings. create,
 * store and loadInfo receive an already prepared statement and bind or read columns positionally,
 * so each must change together with its SQL string. The other lookups prepare their own statements
 * on the connection from Transaction.getConnection, pass any exception to
 * ExceptionHandlerServer.handle and close the result set and statement in finally. When no row
 * matches, these lookups return null, or zero for decimals.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Currency;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDCurrency extends PersistenceDelegate<Currency> implements IPDCurrency {

	public PDCurrency() {
		// The ten placeholders are, in order, currency_id, the seven currency columns,
		// systemuser_id and timestamp; create binds them in exactly this order.
		CREATE = "insert into " + "CURRENCY"
				+ " (currency_id, code, description, exchangerate, decimals, invoiceamountdecimals, roundTotalInvoiceAmount, roundingMethod "
				+ "\t, systemuser_id, timestamp) " + "values " + "("
				+ getParams(10) + ")";
		LOAD = "select "
				+ "currency_id, code, description, exchangerate, decimals, invoiceamountdecimals, roundTotalInvoiceAmount, roundingMethod"
				+ "\t, systemuser_id, timestamp " + "from " + "CURRENCY "
				+ "where currency_id = ? ";
		// Unlike CREATE, STORE lists the nine updated columns first and currency_id last, so store
		// binds the id as parameter 10.
		STORE = "update " + "CURRENCY " + "set " + "code = ?, "
				+ "description = ?, " + "exchangerate = ?, " + "decimals = ?, "
				+ " \tinvoiceamountdecimals = ?, roundTotalInvoiceAmount = ?, roundingMethod = ?, systemuser_id = ?, "
				+ "timestamp = ?  " + " where currency_id = ?";
		REMOVE = "delete from " + "CURRENCY" + " where currency_id = ?";
	}

	@Override
	public void store(PreparedStatement stmt, Currency obj, long sysUserID)
			throws Exception {
		Currency currency = obj;

		// The parameters are bound from 1 to 10 in STORE's order, and any reordering writes values
		// into the wrong columns.
		int index = 1;
		stmt.setString(index++, currency.getCode());
		stmt.setString(index++, currency.getDescription());
		stmt.setDouble(index++, currency.getExchangeRate());
		stmt.setInt(index++, currency.getDecimals());
		stmt.setInt(index++, currency.getInvoiceAmountDecimals());
		stmt.setInt(index++, currency.getRoundTotalInvoiceAmount());
		stmt.setInt(index++, currency.getRoundingMethod());

		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the application server's clock at write time, not a value
		// carried by the Currency object.
		stmt
				.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index++, obj.getID());

		// Execute the statement.
		int rows = stmt.executeUpdate();
		// An update count of zero means no row has this id; the failure is raised as an
		// SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND as its vendor error code.
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

	}

	@Override
	public ArrayList<Currency> getCollection(SelectionCriteria obj)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Currency> al = null;

		try {

			// There is no WHERE clause, so every currency row is read; the column order here must
			// match the positional reads in the loop.
			String sqlStatement = "SELECT CURRENCY_ID, CODE, "
					+ "DESCRIPTION, EXCHANGERATE, "
					+ "DECIMALS, INVOICEAMOUNTDECIMALS, ROUNDTOTALINVOICEAMOUNT, ROUNDINGMETHOD, "
					+ " SYSTEMUSER_ID, TIMESTAMP " + " FROM CURRENCY ";

			stmt = con.prepareStatement(sqlStatement);

			rs = stmt.executeQuery();
			// getFetchSize is only a driver hint and serves as the initial capacity; the list
			// still grows with every row added.
			al = new ArrayList<Currency>(rs.getFetchSize());

			while (rs.next()) {
				// The index restarts at 1 for each row: the id is read first, then the remaining
				// columns in SELECT order, ending with TIMESTAMP at 10.
				int index = 1;
				long id = rs.getLong(index++);
				Currency c = new Currency();
				c.setID(id);
				c.setCode(rs.getString(index++));
				c.setDescription(rs.getString(index++));
				c.setExchangeRate(rs.getDouble(index++));
				c.setDecimals(rs.getInt(index++));
				c.setInvoiceAmountDecimals(rs.getInt(index++));
				c.setRoundTotalInvoiceAmount(rs.getInt(index++));
				c.setRoundingMethod(rs.getInt(index++));
				c.setSystemUserID(rs.getLong(index++));
				c.setTimestamp(rs.getTimestamp(index++));

				al.add(c);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// An empty table yields an empty list, while al is still null if the failure happened
		// before the list was created and handle returned normally.
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Currency obj)
			throws Exception {
		ResultSet rs = null;
		try {
			Currency currency = obj;
			int index = 1;
			// After binding the id, index is 2, so reading starts at result column 2 (code) and
			// skips currency_id, which LOAD selects first.
			stmt.setLong(index++, currency.getID());

			// Execute the statement.
			rs = stmt.executeQuery();
			if (rs.next()) {
				currency.setCode(rs.getString(index++));
				currency.setDescription(rs.getString(index++));
				currency.setExchangeRate(rs.getDouble(index++));
				currency.setDecimals(rs.getInt(index++));
				currency.setInvoiceAmountDecimals(rs.getInt(index++));
				currency.setRoundTotalInvoiceAmount(rs.getInt(index++));
				currency.setRoundingMethod(rs.getInt(index++));
				currency.setSystemUserID(rs.getLong(index++));
				currency.setTimestamp(rs.getTimestamp(index++));

			} else {
				// A missing id is reported the same way as in store, with NO_DATA_FOUND as the
				// vendor code.
				throw new SQLException("", "",
						ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			// Only the result set is closed here, because the statement was passed in by the
			// caller.
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, Currency obj, long sysUserID)
			throws Exception {
		Currency currency = obj;

		int index = 1;
		long id = 0;

		// The new id is taken from getTableNextID on the current transaction's connection and
		// written into obj before execute, so obj keeps that id even if the insert then fails.
		id = getTableNextID(Transaction.getConnection(), "CURRENCY");
		stmt.setLong(index++, id);
		obj.setID(id);

		stmt.setString(index++, currency.getCode());
		stmt.setString(index++, currency.getDescription());
		stmt.setDouble(index++, currency.getExchangeRate());
		stmt.setInt(index++, currency.getDecimals());
		stmt.setInt(index++, currency.getInvoiceAmountDecimals());
		stmt.setInt(index++, currency.getRoundTotalInvoiceAmount());
		stmt.setInt(index++, currency.getRoundingMethod());

		stmt.setLong(index++, sysUserID);
		stmt
				.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		// The boolean result of execute is ignored, and the generated id is returned to the
		// caller.
		stmt.execute();
		return id;

	}

	@Override
	public Currency getCurrencyByCode(String currencyCode)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Currency currency = null;

		try {

			// Only the id is looked up here, and loadInfo(Currency) then loads the full row by
			// that id in a second query; an unknown code returns null.
			String sqlStatement = "SELECT C.CURRENCY_ID FROM CURRENCY C WHERE C.CODE = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, currencyCode);

			rs = stmt.executeQuery();

			if (rs.next()) {
				currency = new Currency(rs.getLong(1));
				loadInfo(currency);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return currency;
	}

	@Override
	public String getCurrencyCode(long currencyID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String code = null;

		try {

			// An unknown currency id leaves code as null.
			String sqlStatement = "SELECT C.CODE FROM CURRENCY C WHERE C.CURRENCY_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, currencyID);

			rs = stmt.executeQuery();

			if (rs.next())
				code = rs.getString(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return code;
	}

	/**
	 * Charge la devise de plant et le taux de change associé
	 * 
	 * @param businessUnitID
	 *            ID de la business unit
	 * @return Currency La devise de plant et son taux
	 * @throws ServerArchipelException
	 */
	@Override
	public Currency getPlantCurrencyByBU(long businessUnitID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Currency currency = null;

		try {
			// The query joins business unit to plant, plant to country, and country to its default
			// currency. If several rows match, only the first is used.
			String sqlStatement = "SELECT C.DEFAULTCURRENCY_ID, C1.EXCHANGERATE, "
					+ "C1.INVOICEAMOUNTDECIMALS, C1.DECIMALS, C1.ROUNDINGMETHOD "
					+ "FROM PLANT P, BUSINESSUNIT BU, COUNTRY C, CURRENCY C1 "
					+ "WHERE C.COUNTRY_ID=P.COUNTRY_ID "
					+ "AND P.PLANT_ID=BU.PLANT_ID AND C.DEFAULTCURRENCY_ID=C1.CURRENCY_ID "
					+ "AND BU.BUSINESSUNIT_ID =? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, businessUnitID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				// Only the id, rate, both decimals fields and rounding method are set; code,
				// description and roundTotalInvoiceAmount are not filled in.
				currency = new Currency(rs.getLong(1));
				currency.setExchangeRate(rs.getDouble(2));
				currency.setInvoiceAmountDecimals(rs.getInt(3));
				currency.setDecimals(rs.getInt(4));
				currency.setRoundingMethod(rs.getInt(5));
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return currency;
	}

	@Override
	public Currency getPlantCurrency(long plantID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Currency currency = null;

		try {

			// The query follows the plant's country to that country's default currency, and only
			// the currency id and exchange rate are set on the result.
			String sqlStatement = "select CU.CURRENCY_ID, CU.EXCHANGERATE \n"
					+ "  from PLANT P, COUNTRY CO, CURRENCY CU \n"
					+ " where P.COUNTRY_ID = CO.COUNTRY_ID \n"
					+ "   and CO.DEFAULTCURRENCY_ID = CU.CURRENCY_ID \n"
					+ "   and P.PLANT_ID = ?";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, plantID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				// The index must be reset because binding plantID left it at 2.
				index = 1;
				currency = new Currency(rs.getLong(index++));
				currency.setExchangeRate(rs.getDouble(index++));
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return currency;
	}

	/**
	 * Returns the code and exchange rate of the currency
	 */
	@Override
	public Currency getCurrencyMinimalInfo(long currencyID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Currency currency = null;

		try {
			String sqlStatement = "select C.CODE, C.EXCHANGERATE\n"
					+ "  from CURRENCY C\n" + " where C.CURRENCY_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, currencyID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				int idx = 1;
				// The id comes from the argument rather than a selected column, and only code and
				// exchange rate are filled.
				currency = new Currency(currencyID);
				currency.setCode(rs.getString(idx++));
				currency.setExchangeRate(rs.getDouble(idx));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return currency;
	}

	/**
	 * Returns the number of decimals to apply to the currency
	 */
	@Override
	public int getCurrencyDecimals(long currencyID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The method returns 0 both for an unknown id and for a currency stored with zero
		// decimals, so callers cannot tell the two cases apart.
		int decimals = 0;

		try {
			String sqlStatement = "select C.DECIMALS\n"
					+ "  from CURRENCY C\n" + " where C.CURRENCY_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, currencyID);

			rs = stmt.executeQuery();

			if (rs.next())
				decimals = rs.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return decimals;
	}

}
