/*
 * Keeps the compliancy rule of a contract per contract attribute in CONTRACTCOMPLIANCY and spreads
 * a rule onto the rows it governs. The standard create, store and load path binds contract,
 * attribute and rule through bindValues and reads them back in FIELDS order, rebuilding the
 * contract and the attribute as objects that carry only their IDs. The other methods run their own
 * SQL through three helpers: prepare binds values by position, queryLong reads one number, and
 * execute runs an update. The updates set a rule on one product part table, on emblem templates or
 * on wearer functions. The reads look up one attribute's rule, test a customer's product list, or
 * collect the highest rule per attribute group.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the compliancy rules of a contract (CONTRACTCOMPLIANCY): per contract attribute the
 * rule that the contract's customers must follow.
 */
@Repository
public class PDContractCompliancy extends PersistenceDelegate<ContractCompliancy> implements IPDContractCompliancy {

	/**
	 * There are four columns, and the insert has getParams(4) placeholders in this order.
	 */
	private static final String FIELDS = "CONTRACTCOMPLIANCY_ID,CONTRACT_ID,CONTRACTATTRIBUTE_ID,COMPLIANCYRULE";

	/** the contract product parts that carry a compliancy rule of their own */
	private static final String[] RULE_TABLES = { "CONTRACTPRODUCTBILLING", "CONTRACTPRODUCTORDERDELIVERY", "CONTRACTPRODUCTMISCELLANEOUS",
			"CONTRACTPRODUCTBGPROTECTION", "CONTRACTPRODUCTIMAGECARE" };

	public PDContractCompliancy() {
		CREATE = "insert into CONTRACTCOMPLIANCY (" + FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update CONTRACTCOMPLIANCY set CONTRACT_ID = ?, CONTRACTATTRIBUTE_ID = ?, COMPLIANCYRULE = ? where CONTRACTCOMPLIANCY_ID = ?";
		REMOVE = "delete from CONTRACTCOMPLIANCY where CONTRACTCOMPLIANCY_ID = ?";
		TABLENAME = "CONTRACTCOMPLIANCY";
		TABLENAME_ID = "CONTRACTCOMPLIANCY_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTCOMPLIANCY where CONTRACTCOMPLIANCY_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ContractCompliancy o, long sysUserID) throws Exception {
		// The new ID goes to placeholder 1 and onto the object before the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTCOMPLIANCY");
		o.setID(id);
		stmt.setLong(1, id);
		// bindValues fills placeholders 2 to 4.
		bindValues(stmt, 2, o);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ContractCompliancy o, long sysUserID) throws Exception {
		// This binds 1 to 3 and returns 4, the place of the key in the update's where clause.
		int idx = bindValues(stmt, 1, o);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private int bindValues(PreparedStatement stmt, int idx, ContractCompliancy o) throws SQLException {
		// The contract and the attribute must both be set, because getID is called on each of them
		// without a null check.
		stmt.setLong(idx++, o.getContract().getID());
		stmt.setLong(idx++, o.getContractAttribute().getID());
		stmt.setInt(idx++, o.getCompliancyRule());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractCompliancy o) throws Exception {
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

	@Override
	public int readDataIntoObject(ResultSet rs, ContractCompliancy o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The contract is rebuilt from its ID alone.
		o.setContract(new Contract(rs.getLong(idx++)));
		// The attribute gets only its ID. Its internal name and group are not loaded here.
		ContractAttribute ca = new ContractAttribute();
		ca.setID(rs.getLong(idx++));
		o.setContractAttribute(ca);
		o.setCompliancyRule(rs.getInt(idx++));
		return idx;
	}

	@Override
	public ArrayList<ContractCompliancy> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The where clause is built before the try, so anything it throws reaches the caller
		// directly, not ExceptionHandlerServer.
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractCompliancy> result = new ArrayList<ContractCompliancy>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTCOMPLIANCY"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACTCOMPLIANCY_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractCompliancy o = new ContractCompliancy();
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

	/** @return the number in the first column of the first row, or the default when there is none */
	private long queryLong(long dflt, String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			// Only the first row is read, and any other rows are ignored.
			if (rs.next()) {
				long v = rs.getLong(1);
				// A null in the column gives the default. E.g. a null COMPLIANCYRULE gives 0 to
				// getContractCompliancyForContractAttributeName.
				return rs.wasNull() ? dflt : v;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return dflt;
	}

	/** runs an insert, update or delete; @return the number of rows */
	private int execute(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = prepare(sql, values);
			return stmt.executeUpdate();
		} catch (Exception e) {
			// If handle returns instead of throwing, the call reports 0 rows.
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static PreparedStatement prepare(String sql, Object... values) throws SQLException {
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			// A null value is bound with Types.NULL through setNull rather than passed to
			// setObject.
			if (values[i] == null) {
				stmt.setNull(i + 1, java.sql.Types.NULL);
			} else {
				stmt.setObject(i + 1, values[i]);
			}
		}
		return stmt;
	}

	@Override
	public int getContractCompliancyForContractAttributeName(long contractID, String attributeName) throws ServerArchipelException {
		// The result is 0 when no row matches or the rule is null. When several rows match, only
		// the first row's rule counts. The cast narrows the long to an int.
		return (int) queryLong(0, "select CC.COMPLIANCYRULE from CONTRACTCOMPLIANCY CC, CONTRACTATTRIBUTE CA where CC.CONTRACT_ID = ?"
				+ " and CA.CONTRACTATTRIBUTE_ID = CC.CONTRACTATTRIBUTE_ID and CA.INTERNALNAME = ?", contractID, attributeName);
	}

	/** sets the rule on the part (one of RULE_TABLES) of every product of the contract */
	@Override
	public void updateCompliancyRuleForAllContractProducts(long contractID, int compliancyRule, String groupAttributeTableName)
			throws ServerArchipelException {
		// The name is matched case-insensitively against RULE_TABLES, and the SQL uses the list's
		// own spelling. So only those five names can reach the concatenated statement. E.g.
		// contractproductbilling becomes CONTRACTPRODUCTBILLING.
		String table = null;
		for (String t : RULE_TABLES) {
			if (t.equalsIgnoreCase(groupAttributeTableName)) {
				table = t;
			}
		}
		if (table == null) {
			// An unknown table name throws before any SQL runs.
			throw new IllegalArgumentException(groupAttributeTableName);
		}
		// This updates the chosen part of every product of the contract. The row count is not
		// used.
		execute("update " + table + " set COMPLIANCYRULE = ? where CONTRACTPRODUCT_ID in (select CONTRACTPRODUCT_ID from CONTRACTPRODUCT where CONTRACT_ID = ?)",
				compliancyRule, contractID);
	}

	/** the emblem templates that the contract's emblem templates stand for */
	@Override
	public void updateCompliancyRuleForEmblemTemplates(long contractID, int compliancyRule) throws ServerArchipelException {
		// It reaches the emblem templates through the customer rows of the contract's emblem
		// templates. A template linked more than once is still updated once.
		execute("update EMBLEMTEMPLATE set CONTRACTCOMPLIANCYRULE = ? where EMBLEMTEMPLATE_ID in (select CETC.EMBLEMTEMPLATE_ID from CONTRACTEMBTEMPCUST CETC,"
				+ " CONTRACTEMBTEMP CET where CET.CONTRACTEMBTEMP_ID = CETC.CONTRACTEMBTEMP_ID and CET.CONTRACT_ID = ?)", compliancyRule, contractID);
	}

	/** the wearer functions connected to the contract */
	@Override
	public void updateCompliancyRuleForWearerFunctions(long contractID, int compliancyRule) throws ServerArchipelException {
		// The wearer functions are selected by CONTRACTCONNECTED_ID equal to the contract ID.
		execute("update WEARERFUNCTION set CONTRACTCOMPLIANCYRULE = ? where CONTRACTCONNECTED_ID = ?", compliancyRule, contractID);
	}

	/**
	 * count(*) always returns one row, and the comparison with > 0 turns the count into a yes or
	 * no.
	 */
	@Override
	public boolean existsEnforcedCommonCompliancyForPLPC(long productListPerCustomerID) throws ServerArchipelException {
		// the contract of a contract product of the customer's product has a common rule that is enforced (2)
		return queryLong(0, "select count(*) from CONTRACTPRODUCTPLPC CPLPC, CONTRACTPRODUCT CP, CONTRACTCOMPLIANCY CC where CPLPC.PRODUCTLISTPERCUSTOMER_ID = ?"
				+ " and CP.CONTRACTPRODUCT_ID = CPLPC.CONTRACTPRODUCT_ID and CC.CONTRACT_ID = CP.CONTRACT_ID and CC.COMPLIANCYRULE = 2", productListPerCustomerID) > 0;
	}

	/** @return the contract's rule per group of contract attributes (CONTRACTATTRIBUTE.GROUPNUMBER, 10 billing, 11 pricing, ...) */
	@Override
	public HashMap<Integer,Integer> getCompliancyRulesForContractProductGroups(long contractID) throws ServerArchipelException {
		// A group with no non-null rule is left out of the map.
		HashMap<Integer, Integer> rules = new HashMap<Integer, Integer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The highest rule per group wins. E.g. group 10 with rules 1 and 2 gives the entry 10
			// → 2.
			stmt = prepare("select CA.GROUPNUMBER, max(CC.COMPLIANCYRULE) from CONTRACTCOMPLIANCY CC, CONTRACTATTRIBUTE CA"
					+ " where CA.CONTRACTATTRIBUTE_ID = CC.CONTRACTATTRIBUTE_ID and CC.CONTRACT_ID = ? and CC.COMPLIANCYRULE is not null"
					+ " group by CA.GROUPNUMBER", contractID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// getInt gives 0 for a null GROUPNUMBER, so such rows end up under key 0.
				rules.put(Integer.valueOf(rs.getInt(1)), Integer.valueOf(rs.getInt(2)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rules;
	}
}
