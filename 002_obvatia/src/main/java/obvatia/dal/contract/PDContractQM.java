/*
 * Persists a contract's quantity management groups and drives two child delegates. After create or
 * store, the group's contract customers are written through pdContractCustomerQM.storeAll. loadAll
 * and loadDetails fill in the customers and the product limits from both child delegates.
 * bindValues takes the contract ID from the parent argument, not from the object.
 * getDBColumnByProperty maps the contractID property used by the criteria built in loadAll.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractQM;
import obvatia.dal.PDPOChild;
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
 * Delegate of the quantity management groups of a contract (CONTRACTQMGROUP): code, description and
 * contract, each with its contract customers (CONTRACTCUSTOMERQMGROUP, stored and loaded with the
 * group) and the products of its contract with their limits in the group (CONTRACTPRODUCTQMGLIMIT,
 * loaded with the group). The lists select by contractID (CONTRACT_ID) and code.
 */
@Repository
public class PDContractQM extends PDPOChild<ContractQM> implements IPDContractQM {

	private static final String FIELDS = "CONTRACTQMGROUP_ID,CODE,DESCRIPTION,CONTRACT_ID";

	/**
	 * Child delegate through which actionsAfterStore writes and loadDetails reads the group's
	 * contract customers.
	 */
	private IPDContractCustomerQM pdContractCustomerQM;

	/**
	 * Child delegate through which loadDetails reads the contract's products with their limits in
	 * the group.
	 */
	private IPDContractProductQMGLimit pdContractProductQMGLimit;

	public PDContractQM() {
		super("insert into CONTRACTQMGROUP (" + FIELDS + ") values (" + getParams(4) + ")",
				"update CONTRACTQMGROUP set CODE = ?, DESCRIPTION = ?, CONTRACT_ID = ? where CONTRACTQMGROUP_ID = ?",
				"delete from CONTRACTQMGROUP where CONTRACTQMGROUP_ID = ?");
		TABLENAME = "CONTRACTQMGROUP";
		TABLENAME_ID = "CONTRACTQMGROUP_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTQMGROUP where CONTRACTQMGROUP_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long contractID, ContractQM o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTQMGROUP");
		o.setID(id);
		stmt.setLong(1, id);
		// bindValues starting at 2 fills code, description and contract at 2 to 4, after the ID at
		// 1.
		bindValues(stmt, 2, contractID, o);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long contractID, ContractQM o, long sysUserID) throws Exception {
		// bindValues fills 1 to 3 and returns 4, the where placeholder for the group's ID.
		stmt.setLong(bindValues(stmt, 1, contractID, o), o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	private int bindValues(PreparedStatement stmt, int idx, long contractID, ContractQM o) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		// The contract column is written from the parent argument, so it follows the parent that
		// storeAll was given.
		stmt.setLong(idx++, contractID);
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The group's parent is its contract.
		return ((ContractQM) po).getContractID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return ((ContractQM) po).getCode();
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractQM o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setContractID(rs.getLong(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractQM o) throws Exception {
		loadInfoByID(stmt, o);
	}

	@Override
	protected void actionsAfterCreate(ContractQM o) throws ServerArchipelException {
		// A new group has its customers stored exactly as after an update.
		actionsAfterStore(o);
	}

	@Override
	protected void actionsAfterStore(ContractQM o) throws ServerArchipelException {
		// A null customer list leaves the stored customers untouched; a non-null list, even an
		// empty one, is passed to storeAll.
		if (o.getContractCustomers() != null)
			pdContractCustomerQM.storeAll(o.getID(), o.getContractCustomers());
	}

	/** the contract's groups, each with its customers */
	@Override
	public ArrayList<ContractQM> loadAll(long contractID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// The property contractID is turned into CONTRACT_ID by getDBColumnByProperty below.
		sc.addCondition("contractID", 1, contractID, 9);
		ArrayList<ContractQM> groups = getCollection(sc);
		// Each group loads its details on its own, so every group adds the queries of both child
		// delegates.
		for (ContractQM group : groups)
			loadDetails(group);
		return groups;
	}

	/** the group's contract customers and its contract's products with their limits */
	@Override
	public void loadDetails(ContractQM o) throws ServerArchipelException {
		o.setContractCustomers(pdContractCustomerQM.loadAll(o.getID()));
		o.setContractProducts(pdContractProductQMGLimit.loadAll(o.getID()));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Every other property falls through to the base mapping.
		return "contractID".equals(property) ? "CONTRACT_ID" : super.getDBColumnByProperty(property);
	}
}
