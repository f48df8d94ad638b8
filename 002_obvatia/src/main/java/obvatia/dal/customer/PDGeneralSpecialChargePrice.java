/*
 * Reads and writes GENERALSPECIALCHARGEPRICE rows as GeneralSpecialChargePrice objects, each
 * pricing one special charge in a general price list from a start date, with a price, a
 * percentage, minimum and maximum amounts and ratification data. The constructor gives PDPOChild
 * the insert, update and delete SQL and sets the load and lock statements. create and store both
 * bind through bindValues, and all reads decode through readDataIntoObject. The criteria form of
 * loadAll adds a computed flag after the FIELDS columns, marking the price currently in force for
 * each special charge.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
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
 * Delegate of GeneralSpecialChargePrice (GENERALSPECIALCHARGEPRICE).
 */
@Repository
public class PDGeneralSpecialChargePrice extends PDPOChild<GeneralSpecialChargePrice> implements IPDGeneralSpecialChargePrice {

	/**
	 * The thirteen columns here fix the insert placeholders and the read positions; bindValues
	 * follows the same order from SPECIALCHARGE_ID on.
	 */
	private static final String FIELDS = "GENERALSPECIALCHARGEPRICE_ID,GENERALPRICELIST_ID,SPECIALCHARGE_ID,STARTDATE,PRICE,PERCENTAGE,MINIMUMAMOUNT,MAXIMUMAMOUNT,RATIFICATIONUSER_ID,RATIFICATIONSTARTDATE,RATIFICATIONTIMESTAMP,SYSTEMUSER_ID,TIMESTAMP";

	public PDGeneralSpecialChargePrice() {
		// getParams receives 13, one per FIELDS column. The update changes every column except the
		// ID and the parent list, and takes the ID as its twelfth parameter.
		super("insert into GENERALSPECIALCHARGEPRICE (" + FIELDS + ") values (" + getParams(13) + ")",
				"update GENERALSPECIALCHARGEPRICE set SPECIALCHARGE_ID = ?, STARTDATE = ?, PRICE = ?, PERCENTAGE = ?, MINIMUMAMOUNT = ?, MAXIMUMAMOUNT = ?, RATIFICATIONUSER_ID = ?, RATIFICATIONSTARTDATE = ?, RATIFICATIONTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALSPECIALCHARGEPRICE_ID = ?",
				"delete from GENERALSPECIALCHARGEPRICE where GENERALSPECIALCHARGEPRICE_ID = ?");
		TABLENAME = "GENERALSPECIALCHARGEPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from GENERALSPECIALCHARGEPRICE where GENERALSPECIALCHARGEPRICE_ID = ?";
		// for update holds a lock on the row while reading the last writing user and write time.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GENERALSPECIALCHARGEPRICE where GENERALSPECIALCHARGEPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, GeneralSpecialChargePrice o, long sysUserID) throws Exception {
		// The ID comes from the table's next ID on the transaction's connection and is stored on
		// the object before execution.
		long id = getTableNextID(Transaction.getConnection(), "GENERALSPECIALCHARGEPRICE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		// After the ID at 1 and the parent at 2: special charge 3, start date 4, price 5,
		// percentage 6, minimum 7, maximum 8, ratification user 9, ratification start 10,
		// ratification time 11, user 12, timestamp 13.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, GeneralSpecialChargePrice o, long sysUserID) throws Exception {
		// The eleven set columns use 1 to 11, and the returned 12 takes the ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID is unknown, which surfaces as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, GeneralSpecialChargePrice o, long sysUserID) throws SQLException {
		// A missing special charge is written as SQL NULL.
		if (o.getSpecialCharge() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSpecialCharge().getID());
		}
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setDouble(idx++, o.getPrice());
		stmt.setDouble(idx++, o.getPercentage());
		stmt.setDouble(idx++, o.getMinimumAmount());
		stmt.setDouble(idx++, o.getMaximumAmount());
		stmt.setLong(idx++, o.getRatificationUserID());
		// The ratification start is bound as a timestamp built from its milliseconds, keeping the
		// time of day, and read back with getTimestamp; a missing value passes null.
		stmt.setTimestamp(idx++, o.getRatificationStartDate() == null ? null : new java.sql.Timestamp(o.getRatificationStartDate().getTime()));
		stmt.setTimestamp(idx++, o.getRatificationTimestamp());
		stmt.setLong(idx++, sysUserID);
		// Every write records the JVM's current time beside the writing user.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralSpecialChargePrice o) throws Exception {
		ResultSet rs = null;
		try {
			// The ID is the only parameter; no row leads to NO_DATA_FOUND, and just the result set
			// is closed.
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
	public int readDataIntoObject(ResultSet rs, GeneralSpecialChargePrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long generalPriceListID = rs.getLong(idx++);
		o.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		long specialChargeID = rs.getLong(idx++);
		// getLong returns 0 for SQL NULL, so wasNull is what turns an absent list or special
		// charge into a null reference.
		o.setSpecialCharge(rs.wasNull() ? null : new SpecialCharge(specialChargeID));
		o.setStartDate(rs.getTimestamp(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setPercentage(rs.getDouble(idx++));
		o.setMinimumAmount(rs.getDouble(idx++));
		o.setMaximumAmount(rs.getDouble(idx++));
		o.setRatificationUserID(rs.getLong(idx++));
		o.setRatificationStartDate(rs.getTimestamp(idx++));
		o.setRatificationTimestamp(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Requires the price list to be present on the object.
		return ((GeneralSpecialChargePrice) po).getGeneralPriceList().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "GeneralSpecialChargePrice " + po.getID();
	}

	@Override
	public ArrayList<GeneralSpecialChargePrice> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from GENERALSPECIALCHARGEPRICE where GENERALPRICELIST_ID = ? order by GENERALSPECIALCHARGEPRICE_ID", parentID);
	}

	@Override
	public ArrayList<GeneralSpecialChargePrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralSpecialChargePrice> result = new ArrayList<GeneralSpecialChargePrice>();
		try {
			// Without where text the query returns the whole table ordered by ID and binds
			// nothing.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from GENERALSPECIALCHARGEPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by GENERALSPECIALCHARGEPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralSpecialChargePrice o = new GeneralSpecialChargePrice();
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
	private ArrayList<GeneralSpecialChargePrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralSpecialChargePrice> result = new ArrayList<GeneralSpecialChargePrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Each argument is bound with setObject at its 1-based position, in the order given.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralSpecialChargePrice o = new GeneralSpecialChargePrice();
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
	public ArrayList loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralSpecialChargePrice> result = new ArrayList<GeneralSpecialChargePrice>();
		try {
			// The extra column is 1 when the row's start date equals the latest start date not
			// after SYSDATE for the same list and special charge, and 0 otherwise. Rows starting
			// in the future get 0, a row without a special charge matches none and gets 0, and
			// rows tied on the latest date all get 1.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + ", case STARTDATE when (select max(X.STARTDATE)"
					+ " from GENERALSPECIALCHARGEPRICE X"
					+ " where X.GENERALPRICELIST_ID = G.GENERALPRICELIST_ID and X.SPECIALCHARGE_ID = G.SPECIALCHARGE_ID"
					+ " and X.STARTDATE <= SYSDATE) then 1 else 0 end"
					+ " from GENERALSPECIALCHARGEPRICE G where GENERALPRICELIST_ID = ?"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by STARTDATE desc");
			// The list ID uses position 1, so the criteria bind from 2.
			stmt.setLong(1, generalPriceListID);
			if (sqlWhere != null) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralSpecialChargePrice o = new GeneralSpecialChargePrice();
				// the price that started last by today of what it prices, which the grid shows with Show active only
				o.setLastActiveDefinedPrice(rs.getInt(readDataIntoObject(rs, o, 1)) == 1);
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
