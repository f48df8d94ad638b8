/*
 * Keeps the link rows between an active stock location and its days through the PDPOChild base,
 * whose constructor receives the insert, update and delete texts. A row holds only its two keys:
 * the child's ID is the day's ID, and the parent is the location. create and loadAll copy the
 * parent ID onto the child so getParentID can return it later. loadAll reads one location's day
 * IDs in order, loads each Day through genericLoadInfo and wraps it.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.scan.ActiveStockLocationDay;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The days of an active stock location (ACTIVESTOCKLOCATIONDAY); the ID of a row is the ID of its day, the
 * parent is the active stock location.
 */
@Repository
public class PDActiveStockLocationDay extends PDPOChild<ActiveStockLocationDay> implements IPDActiveStockLocationDay {

	public PDActiveStockLocationDay() {
		// The parameter orders are: insert (location, day); update (new day, location, old day);
		// delete (location, day). The methods below bind in these orders.
		super("insert into ACTIVESTOCKLOCATIONDAY (ACTIVESTOCKLOCATION_ID, DAY_ID) values (?, ?)",
				"update ACTIVESTOCKLOCATIONDAY set DAY_ID = ? where ACTIVESTOCKLOCATION_ID = ? and DAY_ID = ?",
				"delete from ACTIVESTOCKLOCATIONDAY where ACTIVESTOCKLOCATION_ID = ? and DAY_ID = ?");
		TABLENAME = "ACTIVESTOCKLOCATIONDAY";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ActiveStockLocationDay o, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getID());
		stmt.executeUpdate();
		// The parent is recorded only after the insert succeeds, so getParentID returns it from
		// then on.
		o.setActiveStockLocationID(parentID);
		return o.getID();
	}

	/** the row has no other column than its keys: nothing to change */
	@Override
	protected void store(PreparedStatement stmt, long parentID, ActiveStockLocationDay o, long sysUserID) throws Exception {
		// DAY_ID is set to its own value, so the update only proves the row exists; zero rows
		// raises NO_DATA_FOUND.
		stmt.setLong(1, o.getID());
		stmt.setLong(2, parentID);
		stmt.setLong(3, o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, ActiveStockLocationDay o) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getID());
		// Fewer than one deleted row means the link was already gone.
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** the active stock location that the day was loaded or stored with */
	@Override
	protected long getParentID(PersistentObject po) {
		// Any object that is not an ActiveStockLocationDay throws ClassCastException.
		return ((ActiveStockLocationDay) po).getActiveStockLocationID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ActiveStockLocationDay " + po.getID();
	}

	@Override
	public ArrayList<ActiveStockLocationDay> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ActiveStockLocationDay> result = new ArrayList<ActiveStockLocationDay>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select DAY_ID from ACTIVESTOCKLOCATIONDAY where ACTIVESTOCKLOCATION_ID = ? order by DAY_ID");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Day day = new Day(rs.getLong(1));
				// Each row costs one extra load of its Day.
				genericLoadInfo(day, Day.class);
				ActiveStockLocationDay o = new ActiveStockLocationDay(day);
				o.setActiveStockLocationID(parentID);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns, the days read before the error are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
