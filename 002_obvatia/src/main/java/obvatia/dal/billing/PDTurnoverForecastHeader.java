/*
 * Maps turnover forecast headers to TURNOVERFORECASTHEADER rows and runs queries on them and on
 * their TURNOVERFORECASTDETAIL rows. The constructor sets the SQL strings that the base
 * PersistenceDelegate prepares. create and store bind into those strings through bindValues, while
 * loadInfo, getCollection and select rebuild objects from rows through readDataIntoObject. The
 * column order of FIELDS is shared by the insert, every select and readDataIntoObject, so all of
 * them must change together. The three week-range methods filter on INVOICEBU_ID, YEAR and WEEK
 * between two inclusive bounds.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.TurnoverForecastDetail;
import obvatia.bl.billing.TurnoverForecastHeader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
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
 * Delegate of TurnoverForecastHeader (TURNOVERFORECASTHEADER).
 */
@Repository
public class PDTurnoverForecastHeader extends PersistenceDelegate<TurnoverForecastHeader> implements IPDTurnoverForecastHeader {

	/**
	 * The order is positional: create binds the ID at 1 and bindValues binds the other seven in
	 * this order, and readDataIntoObject reads them back the same way.
	 */
	private static final String FIELDS = "TURNOVERFORECASTHEADER_ID,INVOICEBU_ID,FORECASTDATE,TOTALAMOUNT,WEEK,YEAR,SYSTEMUSER_ID,TIMESTAMP";

	public PDTurnoverForecastHeader() {
		// The 8 matches the eight columns of FIELDS. STORE puts the ID last, in its where clause,
		// which is why store binds it after the values.
		CREATE = "insert into TURNOVERFORECASTHEADER (" + FIELDS + ") values (" + getParams(8) + ")";
		STORE = "update TURNOVERFORECASTHEADER set INVOICEBU_ID = ?, FORECASTDATE = ?, TOTALAMOUNT = ?, WEEK = ?, YEAR = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TURNOVERFORECASTHEADER_ID = ?";
		REMOVE = "delete from TURNOVERFORECASTHEADER where TURNOVERFORECASTHEADER_ID = ?";
		TABLENAME = "TURNOVERFORECASTHEADER";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from TURNOVERFORECASTHEADER where TURNOVERFORECASTHEADER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from TURNOVERFORECASTHEADER where TURNOVERFORECASTHEADER_ID = ? for update";
	}

	/**
	 * Takes a new ID from getTableNextID and sets it on the object before the insert. With ID 57,
	 * index 1 gets 57, and indexes 2 to 8 get the unit, date, amount, week, year, user and current
	 * time.
	 */
	@Override
	public long create(PreparedStatement stmt, TurnoverForecastHeader o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "TURNOVERFORECASTHEADER");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	/**
	 * The seven values take indexes 1 to 7, so bindValues returns 8 and the ID lands on the where
	 * clause's placeholder. Zero updated rows raise an SQLException with NO_DATA_FOUND as its
	 * vendor code.
	 */
	@Override
	public void store(PreparedStatement stmt, TurnoverForecastHeader o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, TurnoverForecastHeader o, long sysUserID) throws SQLException {
		if (o.getInvoiceBU() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getInvoiceBU().getID());
		}
		// A null date binds null; otherwise its milliseconds become a Timestamp, so the time of
		// day is kept.
		stmt.setTimestamp(idx++, o.getDate() == null ? null : new java.sql.Timestamp(o.getDate().getTime()));
		stmt.setDouble(idx++, o.getTotalAmount());
		stmt.setInt(idx++, o.getWeek());
		stmt.setInt(idx++, o.getYear());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is this JVM's clock at bind time, so each create and store stamps the row
		// anew, whatever the object holds.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * Fills the given object in place from the first row of LOAD, and no row raises NO_DATA_FOUND.
	 * Only the result set is closed here, since the statement comes from the caller.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, TurnoverForecastHeader o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, TurnoverForecastHeader o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long invoiceBUID = rs.getLong(idx++);
		// getLong gives 0 for NULL, so wasNull decides; a present unit is built from its ID alone.
		o.setInvoiceBU(rs.wasNull() ? null : new BusinessUnit(invoiceBUID));
		o.setDate(rs.getTimestamp(idx++));
		o.setTotalAmount(rs.getDouble(idx++));
		o.setWeek(rs.getInt(idx++));
		o.setYear(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * Appends the criteria's where clause and binds its variables only when getSQLWhere gives one,
	 * and rows come ordered by ID. Errors go to ExceptionHandlerServer.handle; if that returns,
	 * the list holds the rows read before the error.
	 */
	@Override
	public ArrayList<TurnoverForecastHeader> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TurnoverForecastHeader> result = new ArrayList<TurnoverForecastHeader>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from TURNOVERFORECASTHEADER"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by TURNOVERFORECASTHEADER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				TurnoverForecastHeader o = new TurnoverForecastHeader();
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

	/** "date" is the forecast's date, "invoiceBU" its invoicing business unit; the other properties name their columns */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("date".equals(property))
			return "FORECASTDATE";
		// Other properties take the base mapping, or else the property name as it stands, so
		// "week" becomes the column week.
		String column = super.getDBColumnByProperty(property);
		return column != null ? column : property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<TurnoverForecastHeader> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TurnoverForecastHeader> result = new ArrayList<TurnoverForecastHeader>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters bind in order from 1 with setObject, so their count must match the
			// statement's placeholders.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				TurnoverForecastHeader o = new TurnoverForecastHeader();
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

	/** @return whether the business unit has forecasts for a week of the year from the one week to the other */
	@Override
	public boolean hasTurnoverGroups(BusinessUnit businessUnit, int year, int fromWeek, int toWeek) throws ServerArchipelException {
		// Both bounds count, so weeks 10 to 12 include 10, 11 and 12. A null business unit throws
		// NullPointerException before any query runs.
		return SqlHelper.queryLong(0, "select count(*) from TURNOVERFORECASTHEADER where INVOICEBU_ID = ? and YEAR = ? and WEEK between ? and ?",
				businessUnit.getID(), year, fromWeek, toWeek) > 0;
	}

	/** @return whether the forecast already has an amount for the detail's customer, debtor and turnover group */
	@Override
	public boolean alreadyExists(TurnoverForecastDetail tfd) throws ServerArchipelException {
		// NVL turns a NULL debtor into -1, and a missing debtor is bound as -1, so two details
		// without a debtor match; a plain = never matches NULL.
		return SqlHelper.queryLong(0, "select count(*) from TURNOVERFORECASTDETAIL where TURNOVERFORECASTHEADER_ID = ? and CUSTOMER_ID = ?"
				+ " and NVL(DEBTOR_ID, -1) = ? and TURNOVERGROUP_ID = ?", tfd.getTurnoverForecastHeaderID(), tfd.getCustomer().getID(),
				tfd.getDebtor() == null ? -1L : tfd.getDebtor().getID(), tfd.getTurnoverGroup().getID()) > 0;
	}

	@Override
	public void createTurnoverForecastDetail(TurnoverForecastDetail tfd) throws ServerArchipelException {
		// Makes no duplicate check itself; alreadyExists runs that count. debtorID supplies null
		// when there is no debtor.
		SqlHelper.execute("insert into TURNOVERFORECASTDETAIL (TURNOVERFORECASTHEADER_ID,CUSTOMER_ID,DEBTOR_ID,TURNOVERGROUP_ID,AMOUNT,"
				+ "AMOUNTINPLANTCURRENCY) values (?, ?, ?, ?, ?, ?)", tfd.getTurnoverForecastHeaderID(), tfd.getCustomer().getID(), debtorID(tfd),
				tfd.getTurnoverGroup().getID(), tfd.getAmount(), tfd.getAmountInPlantCurrency());
	}

	private static Long debtorID(TurnoverForecastDetail tfd) {
		return tfd.getDebtor() == null ? null : Long.valueOf(tfd.getDebtor().getID());
	}

	/** @return the business unit's forecasts of the weeks of the year, by week */
	@Override
	public ArrayList getCollection(BusinessUnit businessUnit, int year, int fromWeekNo, int toWeekNo) throws ServerArchipelException {
		return select("select " + FIELDS + " from TURNOVERFORECASTHEADER where INVOICEBU_ID = ? and YEAR = ? and WEEK between ? and ? order by WEEK",
				businessUnit.getID(), year, fromWeekNo, toWeekNo);
	}

	/** removes the business unit's forecasts of the weeks of the year with their details */
	@Override
	public void removeAllTurnoverForecastHeaders(BusinessUnit businessUnit, int year, int fromWeekNo, int toWeekNo) throws ServerArchipelException {
		// Details go first, found through the headers that the second statement deletes. In the
		// other order the subquery would find no headers and the details would stay. Both
		// statements bind the same four values.
		String headers = "select TURNOVERFORECASTHEADER_ID from TURNOVERFORECASTHEADER where INVOICEBU_ID = ? and YEAR = ? and WEEK between ? and ?";
		SqlHelper.execute("delete from TURNOVERFORECASTDETAIL where TURNOVERFORECASTHEADER_ID in (" + headers + ")", businessUnit.getID(), year,
				fromWeekNo, toWeekNo);
		SqlHelper.execute("delete from TURNOVERFORECASTHEADER where INVOICEBU_ID = ? and YEAR = ? and WEEK between ? and ?", businessUnit.getID(),
				year, fromWeekNo, toWeekNo);
	}
}
