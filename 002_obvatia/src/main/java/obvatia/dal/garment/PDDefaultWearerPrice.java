/*
 * Reads and writes the dated default prices of a wearer function in DEFAULTWEARERPRICE and finds
 * the price that holds on a given date. The base class gets the insert, update and delete
 * statements from the constructor. create and store bind them through bindValues, which writes the
 * parent ID passed in as WEARERFUNCTION_ID, and all reads map rows through readDataIntoObject in
 * the order of FIELDS. getParentID takes the parent from the price's own wearer function.
 * getActualPrice runs through selectAtDate, which binds the function ID once or twice depending on
 * how many placeholders the query has.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerFunction;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the default prices of a wearer function (DEFAULTWEARERPRICE), the children of the
 * function; each price holds from its start date on.
 */
@Repository
public class PDDefaultWearerPrice extends PDPOChild<DefaultWearerPrice> implements IPDDefaultWearerPrice {

	/**
	 * Read in this order by readDataIntoObject; the update sets the same columns after the ID,
	 * with the ID moved to its where clause.
	 */
	private static final String FIELDS = "DEFAULTWEARERPRICE_ID,WEARERFUNCTION_ID,STARTDATE,PRICE,SYSTEMUSER_ID,TIMESTAMP";

	public PDDefaultWearerPrice() {
		// Six parameters: the new ID first, then the five columns bindValues fills.
		super("insert into DEFAULTWEARERPRICE (" + FIELDS + ") values (" + getParams(6) + ")",
				"update DEFAULTWEARERPRICE set WEARERFUNCTION_ID = ?, STARTDATE = ?, PRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DEFAULTWEARERPRICE_ID = ?",
				"delete from DEFAULTWEARERPRICE where DEFAULTWEARERPRICE_ID = ?");
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from DEFAULTWEARERPRICE where DEFAULTWEARERPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DEFAULTWEARERPRICE where DEFAULTWEARERPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, DefaultWearerPrice o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "DEFAULTWEARERPRICE");
		o.setID(id);
		int idx = 1;
		stmt.setLong(idx++, id);
		// Parameter 1 holds the ID, so bindValues fills 2 to 6, starting with the parent wearer
		// function.
		bindValues(stmt, idx, o, sysUserID, parentID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, DefaultWearerPrice o, long sysUserID) throws Exception {
		// bindValues fills 1 to 5 and returns 6, where the ID of the where clause goes.
		int idx = bindValues(stmt, 1, o, sysUserID, parentID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, DefaultWearerPrice o, long sysUserID, long parentID) throws SQLException {
		stmt.setLong(idx++, parentID);
		// The start date is bound as a java.sql.Date, unlike the Timestamp of the audit column
		// below; a null start date is stored as NULL.
		stmt.setDate(idx++, o.getStartDate() == null ? null : new Date(o.getStartDate().getTime()));
		stmt.setDouble(idx++, o.getPrice());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DefaultWearerPrice o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, DefaultWearerPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong returns 0 for NULL, so wasNull decides whether the price gets a wearer function
		// at all; otherwise a WearerFunction holding just the ID is created.
		long wearerFunctionID = rs.getLong(idx++);
		o.setWearerFunction(rs.wasNull() ? null : new WearerFunction(wearerFunctionID));
		o.setStartDate(rs.getDate(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, DefaultWearerPrice o, int idx, boolean loadAll) throws SQLException {
		// The loadAll flag makes no difference: there are no details to read.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<DefaultWearerPrice> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from DEFAULTWEARERPRICE where WEARERFUNCTION_ID = ? order by STARTDATE", parentID);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent ID comes from the price itself, so its wearer function must be set whenever
		// the base class asks for it.
		return ((DefaultWearerPrice) po).getWearerFunction().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return String.valueOf(po.getID());
	}

	private ArrayList<DefaultWearerPrice> select(String sql, Object arg) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DefaultWearerPrice> al = new ArrayList<DefaultWearerPrice>();
		try {
			stmt = con.prepareStatement(sql);
			// A SelectionCriteria binds its conditions only when it yields a where clause; a Long,
			// as loadAll passes, fills the single parameter; null binds nothing.
			if (arg instanceof SelectionCriteria) {
				if (getSQLWhere((SelectionCriteria) arg) != null) {
					doBindVariables(stmt, (SelectionCriteria) arg);
				}
			} else if (arg != null) {
				stmt.setLong(1, (Long) arg);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DefaultWearerPrice o = new DefaultWearerPrice();
				readDataIntoObject(rs, o, 1);
				al.add(o);
			}
		} catch (Exception e) {
			// Failures go to ExceptionHandlerServer.handle; if it returns, the rows read so far
			// are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** @return the price of the wearer function that holds at the date: the one with the latest start date not after it, or null */
	@Override
	public IPOPrice getActualPrice(long wearerFunctionID, Date date) throws ServerArchipelException {
		// The subquery finds the latest start date not after the date, and the outer query returns
		// the rows with that start date. Example: prices starting on day 10 and day 40 give, for
		// day 25, max = day 10 and so the first price. With a null date the comparison matches
		// nothing and the result is null.
		return selectAtDate("select " + FIELDS + " from DEFAULTWEARERPRICE where WEARERFUNCTION_ID = ? and STARTDATE = "
				+ "(select max(STARTDATE) from DEFAULTWEARERPRICE where WEARERFUNCTION_ID = ? and STARTDATE <= ?)", wearerFunctionID, date);
	}

	/** runs the query with the parent ID (twice when the query has three parameters) and the date */
	private DefaultWearerPrice selectAtDate(String sql, long parentID, Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sql);
			int idx = 1;
			stmt.setLong(idx++, parentID);
			// Counts the placeholders: with three, as in getActualPrice, the function ID fills
			// both the outer and the subquery parameter before the date.
			if (sql.chars().filter(c -> c == '?').count() == 3) {
				stmt.setLong(idx++, parentID);
			}
			stmt.setDate(idx++, date == null ? null : new Date(date.getTime()));
			rs = stmt.executeQuery();
			// Only the first row is read; when several prices share the latest start date, which
			// one comes first is left to the database.
			if (!rs.next()) {
				return null;
			}
			DefaultWearerPrice price = new DefaultWearerPrice();
			readDataIntoObject(rs, price, 1);
			return price;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// After ExceptionHandlerServer has seen the error, null is returned if it does not
			// throw.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
