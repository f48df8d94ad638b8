package obvatia.dal.billing;

import javax.annotation.PostConstruct;
import obvatia.dal.DescriptionObjectPDHelper;
import org.springframework.beans.factory.annotation.Autowired;
import obvatia.bl.billing.LedgerAcctsPerTurnovergroup;
import obvatia.bl.billing.SalesJournalGroup;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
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
 * Delegate of TurnoverGroup (TURNOVERGROUP), loaded with its sales journal group, its tax group and its ledger accounts.
 */
@Repository
public class PDTurnoverGroup extends PersistenceDelegate<TurnoverGroup> implements IPDTurnoverGroup {

	private static final String FIELDS = "TURNOVERGROUP_ID,CODE,SALESJOURNALGROUP_ID,ACTIVE,SYSTEMUSER_ID,TIMESTAMP,TAXGROUP_ID";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDTurnoverGroup(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		CREATE = "insert into TURNOVERGROUP (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update TURNOVERGROUP set CODE = ?, SALESJOURNALGROUP_ID = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, TAXGROUP_ID = ? where TURNOVERGROUP_ID = ?";
		REMOVE = "delete from TURNOVERGROUP where TURNOVERGROUP_ID = ?";
		TABLENAME = "TURNOVERGROUP";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from TURNOVERGROUP where TURNOVERGROUP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from TURNOVERGROUP where TURNOVERGROUP_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize("TURNOVERGROUP_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, TurnoverGroup o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "TURNOVERGROUP");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, TurnoverGroup o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, TurnoverGroup o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		if (o.getSalesJournalGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSalesJournalGroup().getID());
		}
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		if (o.getTaxGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getTaxGroup().getID());
		}
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TurnoverGroup o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 2);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS after the ID (which the object holds) from idx on, as the tax groups read theirs; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, TurnoverGroup o, int idx) throws SQLException {
		o.setCode(rs.getString(idx++));
		long salesJournalGroupID = rs.getLong(idx++);
		o.setSalesJournalGroup(rs.wasNull() ? null : new SalesJournalGroup(salesJournalGroupID));
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		long taxGroupID = rs.getLong(idx++);
		o.setTaxGroup(rs.wasNull() ? null : new TaxGroup(taxGroupID));
		return idx;
	}

	/** loads the sales journal group and the tax group with their codes and descriptions, and the ledger accounts */
	@Override
	public void loadDetails(TurnoverGroup o) throws ServerArchipelException {
		if (o.getSalesJournalGroup() != null) {
			genericLoadInfo(o.getSalesJournalGroup());
		}
		if (o.getTaxGroup() != null) {
			genericLoadInfo(o.getTaxGroup());
		}
		o.setLedgerAccounts(genericLoadAll(o.getID(), LedgerAcctsPerTurnovergroup.class));
	}

	/** the groups of the criteria; excludeDefinedForTaxes leaves out the groups that the tax groups book their taxes on */
	@Override
	public ArrayList<TurnoverGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TurnoverGroup> result = new ArrayList<TurnoverGroup>();
		boolean excludeDefinedForTaxes = sc != null && sc.getAndRemoveCondition("excludeDefinedForTaxes") != null;
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from TURNOVERGROUP where 1 = 1"
					+ (excludeDefinedForTaxes ? " and not exists (select 1 from TAXGROUP TX where TX.TURNOVERGROUP_ID = TURNOVERGROUP.TURNOVERGROUP_ID"
							+ " or TX.NOTALLOCATABLETURNOVER_ID = TURNOVERGROUP.TURNOVERGROUP_ID)" : "")
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by TURNOVERGROUP_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				TurnoverGroup o = new TurnoverGroup(rs.getLong(1));
				readDataIntoObject(rs, o, 2);
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (TurnoverGroup o : result) {
			loadDetails(o);
		}
		return result;
	}

	/** the selection criteria name columns by their own names; taxgroup_code the code of the group's tax group */
	@Override
	public String getDBColumnByProperty(String property) {
		return property.equalsIgnoreCase("taxgroup_code") ? "(select TG.CODE from TAXGROUP TG where TG.TAXGROUP_ID = TURNOVERGROUP.TAXGROUP_ID)" : property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<TurnoverGroup> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TurnoverGroup> result = new ArrayList<TurnoverGroup>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				TurnoverGroup o = new TurnoverGroup(rs.getLong(1));
				readDataIntoObject(rs, o, 2);
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** @return the turnover group of the subtype of the invoice line type (its type number), or null */
	@Override
	public TurnoverGroup getTurnoverGroupForInvoiceLineSubType(long id, int invoiceLineSubType) throws ServerArchipelException {
		ArrayList<TurnoverGroup> found = select("select " + FIELDS + " from TURNOVERGROUP where TURNOVERGROUP_ID = (select max(ST.TURNOVERGROUP_ID)"
				+ " from INVOICELINESUBTYPE ST, INVOICELINETYPE T where T.INVOICELINETYPE_ID = ST.INVOICELINETYPE_ID and T.TYPE = ? and ST.SUBTYPE = ?)",
				id, invoiceLineSubType);
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean flag, boolean flag2) throws ServerArchipelException {
		return getCollection(sc);
	}

	@Override
	public ArrayList getTurnoverGroupsNotAllocatable() throws ServerArchipelException {
		// the groups that the tax groups book their not allocatable turnover on, by code
		return select("select " + FIELDS + " from TURNOVERGROUP where TURNOVERGROUP_ID in (select NOTALLOCATABLETURNOVER_ID from TAXGROUP) order by CODE");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean flag) throws ServerArchipelException {
		return getCollection(sc);
	}

	/** @return whether a customer has its own turnover group for an invoice line type */
	@Override
	public boolean existsTurnoverGroupOnCustomerLevel() throws ServerArchipelException {
		return SqlHelper.queryLong(0, "select count(*) from CUSTOMERINVLINETYPETOGDEF") > 0;
	}

	@Override
	public boolean existsTurnoverGroupOnCustomerLevel(long customerID) throws ServerArchipelException {
		return SqlHelper.queryLong(0, "select count(*) from CUSTOMERINVLINETYPETOGDEF where CUSTOMER_ID = ?", customerID) > 0;
	}

	/** @return the code of the turnover group of the invoice line type (its type number), or null */
	@Override
	public String getTurnoverGroupCodeForInvoiceLineType(int invLineType) throws ServerArchipelException {
		return (String) SqlHelper.value("select TG.CODE from TURNOVERGROUP TG, INVOICELINETYPE T where T.TYPE = ? and TG.TURNOVERGROUP_ID = T.TURNOVERGROUP_ID",
				invLineType);
	}

	/** the code of the product's rent turnover group, else that of its product group, or null */
	@Override
	public String getRentTurnoverGroupCodeForProduct(long productID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select T.CODE from TURNOVERGROUP T, PRODUCT P left outer join PRODUCTGROUP PG"
					+ " on PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID where P.PRODUCT_ID = ? and T.TURNOVERGROUP_ID = coalesce(P.RENTTURNOVERGROUP_ID, PG.RENTTURNOVERGROUP_ID)");
			stmt.setLong(1, productID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
