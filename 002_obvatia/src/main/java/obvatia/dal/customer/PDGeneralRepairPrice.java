/*
 * Reads and writes GENERALREPAIRPRICE rows as GeneralRepairPrice objects, each holding a price and
 * a per-minute price for one repair type in a general price list from a start date. The
 * constructor passes the insert, update and delete SQL to PDPOChild and sets the load and lock
 * statements. create and store fill their parameters through bindValues, so its order has to match
 * both statements. Every read goes through readDataIntoObject, which walks the FIELDS columns in
 * order and returns the next index; this lets the criteria form of loadAll read a computed flag
 * right after them.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.bl.scan.RepairType;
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
 * Delegate of GeneralRepairPrice (GENERALREPAIRPRICE).
 */
@Repository
public class PDGeneralRepairPrice extends PDPOChild<GeneralRepairPrice> implements IPDGeneralRepairPrice {

	/**
	 * This column order fixes the insert positions in create and the read positions in
	 * readDataIntoObject, so adding a column means changing both, the getParams count and the
	 * update statement.
	 */
	private static final String FIELDS = "GENERALREPAIRPRICE_ID,GENERALPRICELIST_ID,REPAIRTYPE_ID,STARTDATE,PRICE,PRICEPERMINUTE,RATIFICATIONSTARTDATE,RATIFICATIONUSER_ID,RATIFICATIONTIMESTAMP,SYSTEMUSER_ID,TIMESTAMP";

	public PDGeneralRepairPrice() {
		// The insert names all eleven FIELDS columns, hence getParams(11). The update sets every
		// column except the ID and the parent list and takes the ID last.
		super("insert into GENERALREPAIRPRICE (" + FIELDS + ") values (" + getParams(11) + ")",
				"update GENERALREPAIRPRICE set REPAIRTYPE_ID = ?, STARTDATE = ?, PRICE = ?, PRICEPERMINUTE = ?, RATIFICATIONSTARTDATE = ?, RATIFICATIONUSER_ID = ?, RATIFICATIONTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALREPAIRPRICE_ID = ?",
				"delete from GENERALREPAIRPRICE where GENERALREPAIRPRICE_ID = ?");
		TABLENAME = "GENERALREPAIRPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from GENERALREPAIRPRICE where GENERALREPAIRPRICE_ID = ?";
		// The for update clause locks the row while it reads the last writing user and write time.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GENERALREPAIRPRICE where GENERALREPAIRPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, GeneralRepairPrice o, long sysUserID) throws Exception {
		// The new ID is put on the object before the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "GENERALREPAIRPRICE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		// The ID goes at 1 and the parent at 2, then bindValues fills 3 to 11: repair type 3,
		// start date 4, price 5, price per minute 6, ratification start 7, ratification user 8,
		// ratification time 9, user 10, timestamp 11.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, GeneralRepairPrice o, long sysUserID) throws Exception {
		// bindValues fills the nine set columns at 1 to 9 and returns 10, where the ID of the
		// where clause is bound.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this ID, which is reported as NO_DATA_FOUND instead
		// of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, GeneralRepairPrice o, long sysUserID) throws SQLException {
		if (o.getRepairType() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getRepairType().getID());
		}
		// The start date is rebuilt as a java.sql.Timestamp from its milliseconds, which keeps the
		// time of day; a missing date passes null instead of being dereferenced.
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setDouble(idx++, o.getPrice());
		stmt.setDouble(idx++, o.getPricePerMinute());
		stmt.setDate(idx++, o.getRatificationStartDate());
		stmt.setLong(idx++, o.getRatificationUserID());
		stmt.setTimestamp(idx++, o.getRatificationTimestamp());
		stmt.setLong(idx++, sysUserID);
		// Each create or store stamps the JVM's current time together with the writing user.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralRepairPrice o) throws Exception {
		ResultSet rs = null;
		try {
			// The only parameter is the ID; the caller's statement stays open, and only the result
			// set is closed here.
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
	public int readDataIntoObject(ResultSet rs, GeneralRepairPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long generalPriceListID = rs.getLong(idx++);
		// getLong gives 0 for SQL NULL, so wasNull decides whether a reference is built; a null
		// column yields a null reference, not one with ID 0.
		o.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		long repairTypeID = rs.getLong(idx++);
		o.setRepairType(rs.wasNull() ? null : new RepairType(repairTypeID));
		o.setStartDate(rs.getTimestamp(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setPricePerMinute(rs.getDouble(idx++));
		o.setRatificationStartDate(rs.getDate(idx++));
		o.setRatificationUserID(rs.getLong(idx++));
		o.setRatificationTimestamp(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Requires the price list to be set on the object.
		return ((GeneralRepairPrice) po).getGeneralPriceList().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "GeneralRepairPrice " + po.getID();
	}

	@Override
	public ArrayList<GeneralRepairPrice> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from GENERALREPAIRPRICE where GENERALPRICELIST_ID = ? order by GENERALREPAIRPRICE_ID", parentID);
	}

	@Override
	public ArrayList<GeneralRepairPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralRepairPrice> result = new ArrayList<GeneralRepairPrice>();
		try {
			// When there is no where text, all rows of the table are read and nothing is bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from GENERALREPAIRPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by GENERALREPAIRPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralRepairPrice o = new GeneralRepairPrice();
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
	private ArrayList<GeneralRepairPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralRepairPrice> result = new ArrayList<GeneralRepairPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound in argument order from position 1; long arguments arrive
				// boxed as Long.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralRepairPrice o = new GeneralRepairPrice();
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
		ArrayList<GeneralRepairPrice> result = new ArrayList<GeneralRepairPrice>();
		try {
			// The extra column is 1 when this row's start date equals the latest start date not
			// after SYSDATE among rows of the same list and repair type, and 0 otherwise. Future
			// rows and superseded rows get 0, a row without a repair type matches no row, and two
			// rows sharing the latest date both get 1.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + ", case STARTDATE when (select max(X.STARTDATE)"
					+ " from GENERALREPAIRPRICE X"
					+ " where X.GENERALPRICELIST_ID = G.GENERALPRICELIST_ID and X.REPAIRTYPE_ID = G.REPAIRTYPE_ID"
					+ " and X.STARTDATE <= SYSDATE) then 1 else 0 end"
					+ " from GENERALREPAIRPRICE G where GENERALPRICELIST_ID = ?"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by STARTDATE desc");
			stmt.setLong(1, generalPriceListID);
			if (sqlWhere != null) {
				// The list ID takes position 1, so the criteria variables are bound from 2.
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralRepairPrice o = new GeneralRepairPrice();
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
