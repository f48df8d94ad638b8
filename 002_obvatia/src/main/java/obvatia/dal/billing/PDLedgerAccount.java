/*
 * Reads and writes ledger accounts, each with a number, description, export code, an optional tax
 * group and an active flag. Loads and lists join TAXGROUP, so each account's tax group carries its
 * code without a second query, while loadDetails loads the whole tax group on request. create and
 * store share createOrStore, which differs only in drawing a new ID first for an insert and
 * binding the ID last for an update. getDBColumnByProperty turns selection-criteria properties
 * into columns of the join for getCollection.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.LedgerAccount;
import obvatia.bl.billing.TaxGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the ledger accounts (table LEDGERACCOUNTS), each with the code of its tax group for the grid.
 */
@Repository
public class PDLedgerAccount extends PersistenceDelegate<LedgerAccount> implements IPDLedgerAccount {

	public PDLedgerAccount() {
		TABLENAME = "LEDGERACCOUNTS";
		// Qualified with the table name because the loads join TAXGROUP, which has a TAXGROUP_ID
		// column too.
		TABLE_FIELDS = "LEDGERACCOUNTS.LEDGERACCOUNTS_ID, LEDGERACCOUNTS.ACCOUNTNUMBER, LEDGERACCOUNTS.DESCRIPTION, LEDGERACCOUNTS.EXPORTCODE, "
				+ "LEDGERACCOUNTS.TAXGROUP_ID, LEDGERACCOUNTS.ACTIVE, LEDGERACCOUNTS.SYSTEMUSER_ID, LEDGERACCOUNTS.TIMESTAMP";
		// The left outer join keeps accounts without a tax group, and for them TAXGROUP.CODE is
		// NULL.
		LOAD = "select " + TABLE_FIELDS + ", TAXGROUP.CODE from LEDGERACCOUNTS left outer join TAXGROUP on TAXGROUP.TAXGROUP_ID = LEDGERACCOUNTS.TAXGROUP_ID "
				+ "where LEDGERACCOUNTS.LEDGERACCOUNTS_ID = ? ";
		CREATE = "insert into LEDGERACCOUNTS (LEDGERACCOUNTS_ID, ACCOUNTNUMBER, DESCRIPTION, EXPORTCODE, TAXGROUP_ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (" + getParams(8) + ")";
		STORE = "update LEDGERACCOUNTS set ACCOUNTNUMBER = ?, DESCRIPTION = ?, EXPORTCODE = ?, TAXGROUP_ID = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where LEDGERACCOUNTS_ID = ? ";
		REMOVE = "delete from LEDGERACCOUNTS where LEDGERACCOUNTS_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LEDGERACCOUNTS where LEDGERACCOUNTS_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, LedgerAccount account, int idx) throws SQLException {
		account.setID(rs.getLong(idx++));
		account.setAccountNumber(rs.getLong(idx++));
		account.setDescription(rs.getString(idx++));
		account.setExportCode(rs.getString(idx++));
		long taxGroupID = rs.getLong(idx++);
		account.setTaxGroup(rs.wasNull() ? null : new TaxGroup(taxGroupID));
		// Only "N" means inactive, so NULL or any other value reads as active.
		account.setActive(!"N".equals(rs.getString(idx++)));
		account.setSystemUserID(rs.getLong(idx++));
		account.setTimestamp(rs.getTimestamp(idx++));
		// Column 9 comes from the join, not from TABLE_FIELDS, and is set only when the account
		// has a tax group.
		String taxGroupCode = rs.getString(idx++);
		if (account.getTaxGroup() != null)
			account.getTaxGroup().setCode(taxGroupCode);
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LedgerAccount account) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, account.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, account, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(LedgerAccount account) throws ServerArchipelException {
		// Without a tax group nothing is loaded.
		if (account.getTaxGroup() != null)
			genericLoadInfo(account.getTaxGroup());
	}

	@Override
	public ArrayList<LedgerAccount> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Computed before the try, so an error here does not go through this method's catch to
		// ExceptionHandlerServer.
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + ", TAXGROUP.CODE from LEDGERACCOUNTS "
					+ "left outer join TAXGROUP on TAXGROUP.TAXGROUP_ID = LEDGERACCOUNTS.TAXGROUP_ID "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by LEDGERACCOUNTS.ACCOUNTNUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<LedgerAccount> accounts = new ArrayList<LedgerAccount>();
			while (rs.next()) {
				LedgerAccount account = new LedgerAccount();
				readDataIntoObject(rs, account, 1);
				accounts.add(account);
			}
			return accounts;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Reached only when the handler returns, and the caller then gets null.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	private long createOrStore(PreparedStatement stmt, LedgerAccount account, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = account.getID();
		// For create, parameter 1 is the new ID, then number, description, export code, tax group,
		// active, user and timestamp at 2 to 8. For store the same seven values take 1 to 7 and
		// the ID takes 8 for the where clause.
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "LEDGERACCOUNTS");
			account.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, account.getAccountNumber());
		stmt.setString(index++, account.getDescription());
		stmt.setString(index++, account.getExportCode());
		if (account.getTaxGroup() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, account.getTaxGroup().getID());
		// Written as "Y" or "N", which readDataIntoObject reads back.
		stmt.setString(index++, account.isActive() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// Kept in a variable so the object gets the same time that was written.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		// An insert is not checked, but an update that matched no row is reported as not found.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// Set only after the statement ran, so a failure leaves the object's old user and time.
		account.setSystemUserID(sysUserID);
		account.setTimestamp(timestamp);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, LedgerAccount account, long sysUserID) throws Exception {
		return createOrStore(stmt, account, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, LedgerAccount account, long sysUserID) throws Exception {
		createOrStore(stmt, account, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Case matters here: this delegate expects "ID" where the other billing delegates use
		// "id".
		if (property.equals("ID"))
			return "LEDGERACCOUNTS.LEDGERACCOUNTS_ID";
		if (property.equals("accountNumber"))
			return "LEDGERACCOUNTS.ACCOUNTNUMBER";
		if (property.equals("description"))
			return "LEDGERACCOUNTS.DESCRIPTION";
		if (property.equals("taxGroup.code"))
			return "TAXGROUP.CODE";
		// the other properties name a column of the account ("active", "taxgroup_id")
		String column = super.getDBColumnByProperty(property);
		if (column != null)
			return column;
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
