/*
 * Stores the confirmation of a purchase order in POHEADERCONFIRMATION, one row per order keyed by
 * the order's own ID. createConfirmationForPO builds it from the order and the user from
 * getSysUserID, and getConfirmationForPOH reads it back by that ID. Insert and update share
 * bindValues, and load, getCollection and select all go through readDataIntoObject, so the FIELDS
 * column order must match both.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.POHeaderConfirmation;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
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
 * Delegate of POHeaderConfirmation (POHEADERCONFIRMATION).
 */
@Repository
public class PDPOHeaderConfirmation extends PersistenceDelegate<POHeaderConfirmation> implements IPDPOHeaderConfirmation {

	/**
	 * Create binds the ID at 1 and the five other columns at 2 to 6; store binds those five at 1
	 * to 5 and the ID at 6.
	 */
	private static final String FIELDS = "POHEADERCONFIRMATION_ID,CONFIRMATIONUSER_ID,CONFIRMATIONTIMESTAMP,CONFIRMEDDELIVERYDATE,SYSTEMUSER_ID,TIMESTAMP";

	public PDPOHeaderConfirmation() {
		CREATE = "insert into POHEADERCONFIRMATION (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update POHEADERCONFIRMATION set CONFIRMATIONUSER_ID = ?, CONFIRMATIONTIMESTAMP = ?, CONFIRMEDDELIVERYDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where POHEADERCONFIRMATION_ID = ?";
		REMOVE = "delete from POHEADERCONFIRMATION where POHEADERCONFIRMATION_ID = ?";
		TABLENAME = "POHEADERCONFIRMATION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from POHEADERCONFIRMATION where POHEADERCONFIRMATION_ID = ?";
		// Reads the last user and timestamp of one row while locking it with for update.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from POHEADERCONFIRMATION where POHEADERCONFIRMATION_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, POHeaderConfirmation o, long sysUserID) throws Exception {
		// the confirmation of a purchase order is keyed by the order
		long id = o.getID() > 0 ? o.getID() : getTableNextID(Transaction.getConnection(), "POHEADERCONFIRMATION");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, POHeaderConfirmation o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No row with the ID raises an SQLException with the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, POHeaderConfirmation o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, o.getConfirmationUserID());
		// Both dates are bound as java.sql.Date built from their millisecond value; a null date is
		// passed as null.
		stmt.setDate(idx++, o.getConfirmationTimestamp() == null ? null : new java.sql.Date(o.getConfirmationTimestamp().getTime()));
		stmt.setDate(idx++, o.getConfirmedDeliveryDate() == null ? null : new java.sql.Date(o.getConfirmedDeliveryDate().getTime()));
		stmt.setLong(idx++, sysUserID);
		// The audit timestamp is the server's current time, and the object is not updated with it.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, POHeaderConfirmation o) throws Exception {
		ResultSet rs = null;
		try {
			// Zero rows for the ID raise the NO_DATA_FOUND SQLException.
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
	public int readDataIntoObject(ResultSet rs, POHeaderConfirmation o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setConfirmationUserID(rs.getLong(idx++));
		// The confirmation time is read back with getDate, matching how bindValues writes it.
		o.setConfirmationTimestamp(rs.getDate(idx++));
		o.setConfirmedDeliveryDate(rs.getDate(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<POHeaderConfirmation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<POHeaderConfirmation> result = new ArrayList<POHeaderConfirmation>();
		try {
			// With no criteria every confirmation is returned, ordered by ID; bind variables are
			// applied only when a where clause was built.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from POHEADERCONFIRMATION"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by POHEADERCONFIRMATION_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				POHeaderConfirmation o = new POHeaderConfirmation();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Errors go to ExceptionHandlerServer.handle; if it returns, the list built so far is
			// returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<POHeaderConfirmation> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<POHeaderConfirmation> result = new ArrayList<POHeaderConfirmation>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters bind by position from 1 through setObject.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				POHeaderConfirmation o = new POHeaderConfirmation();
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
	public void createConfirmationForPO(PurchaseOrderHeader po) throws ServerArchipelException {
		// the order's confirmation now, by the user, for the confirmed delivery date
		POHeaderConfirmation pohc = new POHeaderConfirmation();
		pohc.setID(po.getID());
		// The confirmation time is taken from the server clock, and the confirming user from
		// getSysUserID.
		pohc.setConfirmationTimestamp(new java.sql.Date(System.currentTimeMillis()));
		pohc.setConfirmationUserID(getSysUserID());
		pohc.setConfirmedDeliveryDate(po.getConfirmDate());
		// Because the ID is the order's ID, the create override above keeps it instead of drawing
		// a new one, so getConfirmationForPOH with the order ID finds this row.
		create(pohc);
	}

	@Override
	public POHeaderConfirmation getConfirmationForPOH(long poID) throws ServerArchipelException {
		// null: the order has no confirmation
		ArrayList<POHeaderConfirmation> al = select("select " + FIELDS + " from POHEADERCONFIRMATION where POHEADERCONFIRMATION_ID = ?", poID);
		// The ID searched is the order ID, as createConfirmationForPO sets it; of the matching
		// rows the first is returned.
		return al.isEmpty() ? null : al.get(0);
	}
}
