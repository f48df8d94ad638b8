/*
 * Keeps the link rows between an active stock location and its delivery schemes through the
 * PDPOChild base, which is given the insert, update and delete texts. A row holds only its two
 * keys: the child's ID is the delivery scheme's ID, and the parent is the location. create and
 * loadAll copy the parent ID onto the child so getParentID can return it later. loadAll builds
 * each child straight from the scheme ID and loads it through genericLoadInfo with
 * DeliveryScheme.class, with no separate wrapped object.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.scan.ActiveStockLocationDelScheme;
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
 * The delivery schemes of an active stock location (ACTIVESTOCKLOCATIONDELSCHEME); the ID of a row is the ID of its delivery scheme, the
 * parent is the active stock location.
 */
@Repository
public class PDActiveStockLocationDelScheme extends PDPOChild<ActiveStockLocationDelScheme> implements IPDActiveStockLocationDelScheme {

	public PDActiveStockLocationDelScheme() {
		// The parameter orders are: insert (location, scheme); update (new scheme, location, old
		// scheme); delete (location, scheme). The methods below bind in these orders.
		super("insert into ACTIVESTOCKLOCATIONDELSCHEME (ACTIVESTOCKLOCATION_ID, DELIVERYSCHEME_ID) values (?, ?)",
				"update ACTIVESTOCKLOCATIONDELSCHEME set DELIVERYSCHEME_ID = ? where ACTIVESTOCKLOCATION_ID = ? and DELIVERYSCHEME_ID = ?",
				"delete from ACTIVESTOCKLOCATIONDELSCHEME where ACTIVESTOCKLOCATION_ID = ? and DELIVERYSCHEME_ID = ?");
		TABLENAME = "ACTIVESTOCKLOCATIONDELSCHEME";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ActiveStockLocationDelScheme o, long sysUserID) throws Exception {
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
	protected void store(PreparedStatement stmt, long parentID, ActiveStockLocationDelScheme o, long sysUserID) throws Exception {
		// DELIVERYSCHEME_ID is set to its own value, so the update only proves the row exists;
		// zero rows raises NO_DATA_FOUND.
		stmt.setLong(1, o.getID());
		stmt.setLong(2, parentID);
		stmt.setLong(3, o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, ActiveStockLocationDelScheme o) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getID());
		// Fewer than one deleted row means the link was already gone.
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** the active stock location that the delivery scheme was loaded or stored with */
	@Override
	protected long getParentID(PersistentObject po) {
		// Any object that is not an ActiveStockLocationDelScheme throws ClassCastException.
		return ((ActiveStockLocationDelScheme) po).getActiveStockLocationID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ActiveStockLocationDelScheme " + po.getID();
	}

	@Override
	public ArrayList<ActiveStockLocationDelScheme> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ActiveStockLocationDelScheme> result = new ArrayList<ActiveStockLocationDelScheme>();
		try {
			// The schemes come back ordered by their ID.
			stmt = Transaction.getConnection().prepareStatement("select DELIVERYSCHEME_ID from ACTIVESTOCKLOCATIONDELSCHEME where ACTIVESTOCKLOCATION_ID = ? order by DELIVERYSCHEME_ID");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ActiveStockLocationDelScheme o = new ActiveStockLocationDelScheme(rs.getLong(1));
				// The child itself is filled as a DeliveryScheme, one extra load per row.
				genericLoadInfo(o, DeliveryScheme.class);
				o.setActiveStockLocationID(parentID);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns, the schemes read before the error are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
