/*
 * Maps the prices of wearer inventory lines between WearerInvPrice objects and WEARERINVPRICE
 * rows, each tied to its line by WEARERINVENTORY_ID. The insert, update and delete statements go
 * to the PDPOChild constructor, and create and store receive the parent ID apart from the price
 * object and bind it through bindValues. List reads run through select, while getActualPrice and
 * getWearerInvPrice run through selectAtDate, which returns at most one price.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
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
 * Delegate of the prices of a wearer inventory (WEARERINVPRICE), the children of the inventory;
 * each price holds from its start date on.
 */
@Repository
public class PDWearerInvPrice extends PDPOChild<WearerInvPrice> implements IPDWearerInvPrice {

	/**
	 * This order is shared by create, bindValues and readDataIntoObject.
	 */
	private static final String FIELDS = "WEARERINVPRICE_ID,WEARERINVENTORY_ID,STARTDATE,PRICE,SYSTEMUSER_ID,TIMESTAMP";

	public PDWearerInvPrice() {
		// The insert takes the ID at 1 and the five bindValues columns at 2 to 6; the update binds
		// those five at 1 to 5 and the ID at 6.
		super("insert into WEARERINVPRICE (" + FIELDS + ") values (" + getParams(6) + ")",
				"update WEARERINVPRICE set WEARERINVENTORY_ID = ?, STARTDATE = ?, PRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVPRICE_ID = ?",
				"delete from WEARERINVPRICE where WEARERINVPRICE_ID = ?");
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEARERINVPRICE where WEARERINVPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEARERINVPRICE where WEARERINVPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, WearerInvPrice o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "WEARERINVPRICE");
		o.setID(id);
		int idx = 1;
		stmt.setLong(idx++, id);
		// The parent ID passed in is what gets written, not the inventory line held on the object.
		bindValues(stmt, idx, o, sysUserID, parentID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, WearerInvPrice o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID, parentID);
		stmt.setLong(idx, o.getID());
		// No updated row means no row has this ID; it is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WearerInvPrice o, long sysUserID, long parentID) throws SQLException {
		stmt.setLong(idx++, parentID);
		// Binds only the date as a java.sql.Date; a null start date binds NULL.
		stmt.setDate(idx++, o.getStartDate() == null ? null : new Date(o.getStartDate().getTime()));
		stmt.setDouble(idx++, o.getPrice());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WearerInvPrice o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, WearerInvPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long wearerInventoryID = rs.getLong(idx++);
		// wasNull tells a NULL parent from ID 0; a NULL leaves the price without an inventory
		// line.
		o.setWearerInventory(rs.wasNull() ? null : new WearerInventory(wearerInventoryID));
		o.setStartDate(rs.getDate(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, WearerInvPrice o, int idx, boolean loadAll) throws SQLException {
		// The loadAll flag is ignored; all six columns are read.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<WearerInvPrice> loadAll(long parentID) throws ServerArchipelException {
		// Oldest start date first, so the last entry is the latest price.
		return select("select " + FIELDS + " from WEARERINVPRICE where WEARERINVENTORY_ID = ? order by STARTDATE", parentID);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((WearerInvPrice) po).getWearerInventory().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// Error messages identify a price by its ID alone.
		return String.valueOf(po.getID());
	}

	private ArrayList<WearerInvPrice> select(String sql, Object arg) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WearerInvPrice> al = new ArrayList<WearerInvPrice>();
		try {
			stmt = con.prepareStatement(sql);
			// Criteria bind only when they give a where clause, a Long binds the single
			// placeholder, and null binds nothing.
			if (arg instanceof SelectionCriteria) {
				if (getSQLWhere((SelectionCriteria) arg) != null) {
					doBindVariables(stmt, (SelectionCriteria) arg);
				}
			} else if (arg != null) {
				stmt.setLong(1, (Long) arg);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerInvPrice o = new WearerInvPrice(rs.getLong(1));
				readDataIntoObject(rs, o, 1);
				al.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** @return the price of the wearer inventory that holds at the date: the one with the latest start date not after it, or null */
	@Override
	public IPOPrice getActualPrice(long wearerInventoryID, Date date) throws ServerArchipelException {
		// Example: with prices starting on day 10 and day 40 and a request for day 25, the inner
		// max over start dates not after day 25 is day 10, so that row comes back; for day 5 the
		// max is NULL, nothing matches and null is returned.
		return selectAtDate("select " + FIELDS + " from WEARERINVPRICE where WEARERINVENTORY_ID = ? and STARTDATE = "
				+ "(select max(STARTDATE) from WEARERINVPRICE where WEARERINVENTORY_ID = ? and STARTDATE <= ?)", wearerInventoryID, date);
	}

	/** @return the price of the wearer inventory that starts at the date, or null */
	@Override
	public WearerInvPrice getWearerInvPrice(long wearerInventoryID, Date startDate) throws ServerArchipelException {
		return selectAtDate("select " + FIELDS + " from WEARERINVPRICE where WEARERINVENTORY_ID = ? and STARTDATE = ?", wearerInventoryID, startDate);
	}

	/** runs the query with the parent ID (twice when the query has three parameters) and the date */
	private WearerInvPrice selectAtDate(String sql, long parentID, Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sql);
			int idx = 1;
			stmt.setLong(idx++, parentID);
			// The placeholder count picks the binding: getActualPrice's query has three (parent,
			// parent, date) and getWearerInvPrice's has two (parent, date); queries passed here
			// must have one of these two shapes.
			if (sql.chars().filter(c -> c == '?').count() == 3) {
				stmt.setLong(idx++, parentID);
			}
			// A null date binds NULL, which matches no row.
			stmt.setDate(idx++, date == null ? null : new Date(date.getTime()));
			rs = stmt.executeQuery();
			// No row gives null; if several rows share the start date, the first one returned is
			// used.
			if (!rs.next()) {
				return null;
			}
			// Built without an ID; readDataIntoObject sets it from column 1.
			WearerInvPrice price = new WearerInvPrice();
			readDataIntoObject(rs, price, 1);
			return price;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// If the handler returns, the caller gets null just as when nothing is found.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
