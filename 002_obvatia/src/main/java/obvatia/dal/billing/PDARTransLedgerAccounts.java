/*
 * Stores the ledger-account lines of an AR transaction as ARTRANSLEDGERACCOUNTS rows, as a
 * PDPOChild whose parent ID goes into ARTRANSACTION_ID. create and store bind the amount, business
 * unit, ledger account, user and time through bind, while loadAll and readDataIntoObject read the
 * FIELDS columns back. getParentID looks up the parent of a stored row, and getDBColumnByProperty
 * maps four property names to qualified columns.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransLedgerAccounts;
import obvatia.bl.billing.LedgerAccount;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The ARTransLedgerAccounts rows of the ARTRANSLEDGERACCOUNTS table.
 */
@Repository
public class PDARTransLedgerAccounts extends PDPOChild<ARTransLedgerAccounts> implements IPDARTransLedgerAccounts {
	/**
	 * The parent column artransaction_id is left out, so loads by ID and loadAll read these six
	 * columns without it.
	 */
	private static final String FIELDS = "artransledgeraccounts_id, amount, businessunit_id, ledgeraccounts_id, systemuser_id, timestamp";

	public PDARTransLedgerAccounts() {
		super(null, null, null);
		TABLENAME = "ARTRANSLEDGERACCOUNTS";
		TABLENAME_ID = "ARTRANSLEDGERACCOUNTS_ID";
		TABLE_FIELDS = FIELDS;
		// Taking the substring after the first comma plus 2 drops 'artransledgeraccounts_id, '
		// with its space, which leaves the five columns from amount on. With the ID and the parent
		// this makes seven placeholders. The +2 relies on exactly one space after that comma in
		// FIELDS.
		CREATE = "insert into ARTRANSLEDGERACCOUNTS (artransledgeraccounts_id, artransaction_id, " + FIELDS.substring(FIELDS.indexOf(',') + 2) + ") values (" + getParams(7) + ")";
		// The set columns follow bind's order, so store binds indexes 1 to 5 and the ID at 6; the
		// parent column is never updated.
		STORE = "update ARTRANSLEDGERACCOUNTS set amount = ?, businessunit_id = ?, ledgeraccounts_id = ?, systemuser_id = ?, timestamp = ? where artransledgeraccounts_id = ?";
		LOAD = "select " + FIELDS + " from ARTRANSLEDGERACCOUNTS where artransledgeraccounts_id = ?";
		REMOVE = "delete from ARTRANSLEDGERACCOUNTS where artransledgeraccounts_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from ARTRANSLEDGERACCOUNTS where artransledgeraccounts_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, ARTransLedgerAccounts obj, long sysUserID) throws SQLException {
		stmt.setDouble(idx++, obj.getAmount());
		// A missing business unit or ledger account is stored as NULL, which readDataIntoObject
		// reads back as null.
		if (obj.getBusinessUnit() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getBusinessUnit().getID());
		if (obj.getLedgerAccount() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getLedgerAccount().getID());
		stmt.setLong(idx++, sysUserID);
		// The time is taken at binding, not from obj.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ARTransLedgerAccounts obj, int idx) throws SQLException {
		// Reads the six FIELDS columns from idx and returns idx plus 6; the parent ID is not read.
		obj.setID(rs.getLong(idx++));
		obj.setAmount(rs.getDouble(idx++));
		// wasNull right after getLong separates NULL from ID 0, since getLong returns 0 for NULL.
		long businessUnitID = rs.getLong(idx++);
		obj.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		long ledgerAccountID = rs.getLong(idx++);
		obj.setLedgerAccount(rs.wasNull() ? null : new LedgerAccount(ledgerAccountID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ARTransLedgerAccounts obj, long sysUserID) throws Exception {
		// The new ID is set on obj before the insert so the caller sees it.
		long id = getTableNextID(Transaction.getConnection(), "ARTRANSLEDGERACCOUNTS");
		obj.setID(id);
		stmt.setLong(1, id);
		stmt.setLong(2, parentID);
		// bind fills indexes 3 to 7, after the ID and the parent.
		bind(stmt, 3, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ARTransLedgerAccounts obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows, meaning an ID not in the table, raise NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** @return the ARTransLedgerAccounts rows of the parent */
	@Override
	public ArrayList<ARTransLedgerAccounts> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Rows are ordered by ID, so repeated loads list them in the same order.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from ARTRANSLEDGERACCOUNTS where artransaction_id = ? order by artransledgeraccounts_id");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			ArrayList<ARTransLedgerAccounts> result = new ArrayList<ARTransLedgerAccounts>();
			while (rs.next()) {
				ARTransLedgerAccounts obj = new ARTransLedgerAccounts();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Reached only if handle returns. Callers then get null, whereas a transaction without
			// lines gives an empty list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the parent of a stored row, -1 for a row not stored yet */
	@Override
	protected long getParentID(PersistentObject po) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select artransaction_id from ARTRANSLEDGERACCOUNTS where artransledgeraccounts_id = ?");
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// Gives -1 when no row has that ID.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (Exception ex) {
			// Errors are only logged and also yield -1, so -1 alone does not show that the row is
			// new.
			ExceptionHandlerServer.addToLogOnly(ex.toString());
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// An ARTransLedgerAccounts with ID 42, for example, gives "ARTransLedgerAccounts 42";
		// other classes give their own simple name.
		return po.getClass().getSimpleName() + " " + po.getID();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// A null property throws a NullPointerException at the first equals.
		if (property.equals("id"))
			return "ARTRANSLEDGERACCOUNTS.ARTRANSLEDGERACCOUNTS_ID";
		if (property.equals("amount"))
			return "ARTRANSLEDGERACCOUNTS.AMOUNT";
		if (property.equals("businessUnit"))
			return "ARTRANSLEDGERACCOUNTS.BUSINESSUNIT_ID";
		if (property.equals("ledgerAccount"))
			return "ARTRANSLEDGERACCOUNTS.LEDGERACCOUNTS_ID";
		// Any other name, including the parent, user and timestamp, comes back unchanged and is
		// used as given.
		return property;
	}
}
