/*
 * Persists PNLINEPERDELSCHEMENONSEE rows, each a delivered quantity of a packing note line for an
 * optional delivery scheme, as children of the packing note line through PDPOChild. The
 * constructor hands the insert, update and delete statements to PDPOChild and sets the load and
 * lock queries. create and store fill those prepared statements through bindValues, which also
 * stamps the user and the current time. Reading goes through readDataIntoObject, whose column
 * order must match FIELDS. loadInfo uses it for one row and select uses it for all rows of a
 * parent.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.PnLinePerDelSchemeNonSee;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PnLinePerDelSchemeNonSee (PNLINEPERDELSCHEMENONSEE).
 */
@Repository
public class PDPnLinePerDelSchemeNonSee extends PDPOChild<PnLinePerDelSchemeNonSee> implements IPDPnLinePerDelSchemeNonSee {

	/**
	 * The column order is shared by the insert, LOAD, loadAll and readDataIntoObject, so a change
	 * here must be matched in each.
	 */
	private static final String FIELDS = "PNLINEPERDELSCHEMENONSEE_ID,PACKINGNOTELINE_ID,DELIVEREDQTY,DELIVERYSCHEME_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDPnLinePerDelSchemeNonSee() {
		// The insert has six placeholders in FIELDS order. The update leaves PACKINGNOTELINE_ID
		// unchanged, and its row ID is the fifth and last placeholder.
		super("insert into PNLINEPERDELSCHEMENONSEE (PNLINEPERDELSCHEMENONSEE_ID,PACKINGNOTELINE_ID,DELIVEREDQTY,DELIVERYSCHEME_ID,SYSTEMUSER_ID,TIMESTAMP) values (" + getParams(6) + ")",
				"update PNLINEPERDELSCHEMENONSEE set DELIVEREDQTY = ?, DELIVERYSCHEME_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PNLINEPERDELSCHEMENONSEE_ID = ?",
				"delete from PNLINEPERDELSCHEMENONSEE where PNLINEPERDELSCHEMENONSEE_ID = ?");
		TABLENAME = "PNLINEPERDELSCHEMENONSEE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PNLINEPERDELSCHEMENONSEE where PNLINEPERDELSCHEMENONSEE_ID = ?";
		// Locks the row with "for update" while reading the user and time of its last change.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PNLINEPERDELSCHEMENONSEE where PNLINEPERDELSCHEMENONSEE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, PnLinePerDelSchemeNonSee o, long sysUserID) throws Exception {
		// The new ID comes from getTableNextID on the transaction's connection and is set on the
		// object before the insert, so the caller sees it afterwards.
		long id = getTableNextID(Transaction.getConnection(), "PNLINEPERDELSCHEMENONSEE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The parent ID comes from PDPOChild; create does not read the object's own packing note
		// line (getParentID does).
		stmt.setLong(idx++, parentID);
		// bindValues fills placeholders 3 to 6: quantity, scheme, user and time.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, PnLinePerDelSchemeNonSee o, long sysUserID) throws Exception {
		// bindValues fills 1 to 4 and returns 5, the index of the where-clause ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means the row no longer exists, which is reported as an SQLException
		// carrying the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PnLinePerDelSchemeNonSee o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getDeliveredQty());
		// A missing scheme is stored as NULL; readDataIntoObject turns it back into null through
		// wasNull.
		if (o.getDeliveryScheme() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getDeliveryScheme().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The stored time is the server clock at binding, not the object's own timestamp.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		// Four placeholders are filled, so a start of 3 returns 7.
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PnLinePerDelSchemeNonSee o) throws Exception {
		ResultSet rs = null;
		try {
			// LOAD has one placeholder, the row ID.
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// LOAD selects FIELDS in order, so reading starts at column 1.
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed here; the statement is owned by the caller.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, PnLinePerDelSchemeNonSee o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setPackingNoteLine(new PackingNoteLine(rs.getLong(idx++)));
		o.setDeliveredQty(rs.getInt(idx++));
		// getLong gives 0 for NULL, so wasNull decides between no scheme and a scheme.
		long deliverySchemeID = rs.getLong(idx++);
		o.setDeliveryScheme(rs.wasNull() ? null : new DeliveryScheme(deliverySchemeID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Requires the object to carry its packing note line.
		return ((PnLinePerDelSchemeNonSee) po).getPackingNoteLine().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "PnLinePerDelSchemeNonSee " + po.getID();
	}

	@Override
	public ArrayList<PnLinePerDelSchemeNonSee> loadAll(long parentID) throws ServerArchipelException {
		// All lines of one packing note line, in ID order.
		return select("select " + FIELDS + " from PNLINEPERDELSCHEMENONSEE where PACKINGNOTELINE_ID = ? order by PNLINEPERDELSCHEMENONSEE_ID", parentID);
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<PnLinePerDelSchemeNonSee> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PnLinePerDelSchemeNonSee> result = new ArrayList<PnLinePerDelSchemeNonSee>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters bind from position 1 in the order given; a long parent ID is passed
			// boxed.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PnLinePerDelSchemeNonSee o = new PnLinePerDelSchemeNonSee();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns instead of throwing, the method returns the rows read before the
			// failure.
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Closes both the result set and the statement on every path.
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
