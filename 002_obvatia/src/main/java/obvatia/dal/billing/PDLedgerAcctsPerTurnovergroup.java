package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.LedgerAcctsPerTurnovergroup;
import obvatia.bl.billing.SpecificLedgerAccountLink;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.MarketSegment;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The ledger accounts of a turnover group, its children: a ledger account (LEDGERACCOUNTS) linked to the group with a
 * description and a percentage (LEDGERACCTSPERTURNOVERGROUP). The ID is the ledger account's.
 */
@Repository
public class PDLedgerAcctsPerTurnovergroup extends PDPOChild<LedgerAcctsPerTurnovergroup> implements IPDLedgerAcctsPerTurnovergroup {

	private static final String FIELDS = "LA.LEDGERACCOUNTS_ID,LA.ACCOUNTNUMBER,LT.DESCRIPTION,LT.PERCENTAGE";

	private static final String FROM = " from LEDGERACCTSPERTURNOVERGROUP LT join LEDGERACCOUNTS LA on LA.LEDGERACCOUNTS_ID = LT.LEDGERACCOUNTS_ID";

	public PDLedgerAcctsPerTurnovergroup() {
		super("insert into LEDGERACCTSPERTURNOVERGROUP (TURNOVERGROUP_ID, LEDGERACCOUNTS_ID, DESCRIPTION, PERCENTAGE) values (?, ?, ?, ?)",
				"update LEDGERACCTSPERTURNOVERGROUP set DESCRIPTION = ?, PERCENTAGE = ? where TURNOVERGROUP_ID = ? and LEDGERACCOUNTS_ID = ?",
				"delete from LEDGERACCTSPERTURNOVERGROUP where TURNOVERGROUP_ID = ? and LEDGERACCOUNTS_ID = ?");
		TABLENAME = "LEDGERACCTSPERTURNOVERGROUP";
		TABLE_FIELDS = FIELDS;
	}

	/** creates the ledger account with its number, then links it to the turnover group */
	@Override
	protected long create(PreparedStatement stmt, long parentID, LedgerAcctsPerTurnovergroup o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "LEDGERACCOUNTS");
		o.setID(id);
		PreparedStatement account = Transaction.getConnection().prepareStatement("insert into LEDGERACCOUNTS (LEDGERACCOUNTS_ID, ACCOUNTNUMBER) values (?, ?)");
		try {
			account.setLong(1, id);
			account.setString(2, accountNumber(o));
			account.executeUpdate();
		} finally {
			DbUtils.close(account);
		}
		stmt.setLong(1, parentID);
		stmt.setLong(2, id);
		stmt.setString(3, o.getDescription());
		stmt.setInt(4, o.getPercentage());
		stmt.executeUpdate();
		return id;
	}

	/** stores the description and percentage of the link and the number of the ledger account */
	@Override
	protected void store(PreparedStatement stmt, long parentID, LedgerAcctsPerTurnovergroup o, long sysUserID) throws Exception {
		stmt.setString(1, o.getDescription());
		stmt.setInt(2, o.getPercentage());
		stmt.setLong(3, parentID);
		stmt.setLong(4, o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		PreparedStatement account = Transaction.getConnection().prepareStatement("update LEDGERACCOUNTS set ACCOUNTNUMBER = ? where LEDGERACCOUNTS_ID = ?");
		try {
			account.setString(1, accountNumber(o));
			account.setLong(2, o.getID());
			account.executeUpdate();
		} finally {
			DbUtils.close(account);
		}
	}

	private static String accountNumber(LedgerAcctsPerTurnovergroup o) {
		return o.getAccountNumber() == null ? null : o.getAccountNumber().toString();
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, LedgerAcctsPerTurnovergroup o) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getID());
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** the object names no turnover group that can be read back: it is stored through its group (storeAll), which gives the parent */
	@Override
	protected long getParentID(PersistentObject po) {
		throw new UnsupportedOperationException("LedgerAcctsPerTurnovergroup is stored only through its turnover group");
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "LedgerAcctsPerTurnovergroup " + (po == null ? "" : accountNumber((LedgerAcctsPerTurnovergroup) po));
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, LedgerAcctsPerTurnovergroup o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setAccountNumber(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setPercentage(rs.getInt(idx++));
		return idx;
	}

	/** the ledger accounts of the turnover group, by account number */
	@Override
	public ArrayList<LedgerAcctsPerTurnovergroup> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + FROM + " where LT.TURNOVERGROUP_ID = ? order by LA.ACCOUNTNUMBER", parentID);
	}

	@Override
	public ArrayList<LedgerAcctsPerTurnovergroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LedgerAcctsPerTurnovergroup> result = new ArrayList<LedgerAcctsPerTurnovergroup>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + FROM + (sqlWhere != null ? " where " + sqlWhere : "")
					+ " order by LA.ACCOUNTNUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				LedgerAcctsPerTurnovergroup o = new LedgerAcctsPerTurnovergroup();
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

	/** the turnover group is the column of the link; the criteria name other columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("turnOverGroup".equals(property))
			return "LT.TURNOVERGROUP_ID";
		if ("LEDGERACCOUNTS_ID".equals(property))
			return "LT.LEDGERACCOUNTS_ID";
		return property;
	}

	private ArrayList<LedgerAcctsPerTurnovergroup> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LedgerAcctsPerTurnovergroup> result = new ArrayList<LedgerAcctsPerTurnovergroup>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			while (rs.next()) {
				LedgerAcctsPerTurnovergroup o = new LedgerAcctsPerTurnovergroup();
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

	/** the ledger accounts of the turnover group for the customers of the country and market segment (SPECIFICLEDGERACCOUNTLINK), by account number */
	@Override
	public ArrayList loadAllSpecific(long countryID, long marketSegmentID, long tgID) throws ServerArchipelException {
		ArrayList<SpecificLedgerAccountLink> result = new ArrayList<SpecificLedgerAccountLink>();
		for (Object[] r : SqlHelper.rows("select LA.LEDGERACCOUNTS_ID, LA.ACCOUNTNUMBER, LA.DESCRIPTION, S.PERCENTAGE from SPECIFICLEDGERACCOUNTLINK S"
				+ " join LEDGERACCOUNTS LA on LA.LEDGERACCOUNTS_ID = S.LEDGERACCOUNTS_ID where S.COUNTRY_ID = ? and S.MARKETSEGMENT_ID = ? and S.TURNOVERGROUP_ID = ?"
				+ " order by LA.ACCOUNTNUMBER", countryID, marketSegmentID, tgID)) {
			SpecificLedgerAccountLink o = new SpecificLedgerAccountLink();
			o.setID(((Number) r[0]).longValue());
			o.setAccountNumber(r[1]);
			o.setDescription((String) r[2]);
			o.setPercentage(r[3] == null ? 0 : ((Number) r[3]).intValue());
			o.setCountry(new Country(countryID));
			o.setMarketSegment(new MarketSegment(marketSegmentID));
			o.setTurnOverGroup(new TurnoverGroup(tgID));
			result.add(o);
		}
		return result;
	}

	/**
	 * stores the specific ledger accounts of the list (the rows of one turnover group, country and market segment): the links of each group,
	 * country and market segment in the list are replaced by those of its rows that are not deleted (flag D)
	 */
	@Override
	public void storeAllSpecific(ArrayList specificLedgerAccounts) throws ServerArchipelException {
		if (specificLedgerAccounts == null)
			return;
		java.util.HashSet<String> cleared = new java.util.HashSet<String>();
		for (Object obj : specificLedgerAccounts) {
			SpecificLedgerAccountLink o = (SpecificLedgerAccountLink) obj;
			long tg = o.getTurnOverGroup().getID(), country = o.getCountry().getID(), segment = o.getMarketSegment().getID();
			if (cleared.add(tg + "/" + country + "/" + segment))
				SqlHelper.execute("delete from SPECIFICLEDGERACCOUNTLINK where TURNOVERGROUP_ID = ? and COUNTRY_ID = ? and MARKETSEGMENT_ID = ?", tg, country,
						segment);
		}
		for (Object obj : specificLedgerAccounts) {
			SpecificLedgerAccountLink o = (SpecificLedgerAccountLink) obj;
			if (o.getDbFlag() != 'D')
				SqlHelper.execute("insert into SPECIFICLEDGERACCOUNTLINK (TURNOVERGROUP_ID, COUNTRY_ID, MARKETSEGMENT_ID, LEDGERACCOUNTS_ID, PERCENTAGE)"
						+ " values (?, ?, ?, ?, ?)", o.getTurnOverGroup().getID(), o.getCountry().getID(), o.getMarketSegment().getID(), o.getID(),
						o.getPercentage());
		}
	}
}
