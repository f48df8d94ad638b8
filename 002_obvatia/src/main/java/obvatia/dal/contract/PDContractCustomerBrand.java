/*
 * Keeps the links in CONTRACTCUSTOMERBRAND between a contract brand and its contract customers,
 * and answers questions about them. As a child delegate, it inserts and deletes one link per
 * contract customer under a brand ID passed in as the parent. The object's own ID is the
 * CONTRACTCUSTOMER_ID. Lists are read from CONTRACTCUSTOMER through select, which fills each
 * object from CC_FIELDS and then loads its customer. count backs the existence and consistency
 * checks, each of which reduces a count to a boolean.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomerBrand;
import obvatia.bl.contract.ContractProductBrand;
import obvatia.bl.customer.Customer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the customers of a contract brand: the rows of CONTRACTCUSTOMERBRAND link a
 * contract brand (the parent) to contract customers; the object is the contract customer.
 */
@Repository
public class PDContractCustomerBrand extends PDPOChild<ContractCustomerBrand> implements IPDContractCustomerBrand {

	/** the columns of the contract customer that are read into the object */
	private static final String CC_FIELDS = "CC.CONTRACTCUSTOMER_ID,CC.CONTRACT_ID,CC.CUSTOMER_LINK_ID,CC.STARTDATE,CC.ENDDATE";

	public PDContractCustomerBrand() {
		super("insert into CONTRACTCUSTOMERBRAND (CONTRACTCUSTOMER_ID, CONTRACTBRAND_ID) values (?, ?)",
				"update CONTRACTCUSTOMERBRAND set CONTRACTBRAND_ID = CONTRACTBRAND_ID where CONTRACTCUSTOMER_ID = ?",
				"delete from CONTRACTCUSTOMERBRAND where CONTRACTCUSTOMER_ID = ? and CONTRACTBRAND_ID = ?");
		TABLENAME = "CONTRACTCUSTOMERBRAND";
		TABLE_FIELDS = CC_FIELDS;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ContractCustomerBrand o, long sysUserID) throws Exception {
		// The contract customer ID goes first and the brand second, matching the column order of
		// the insert.
		stmt.setLong(1, o.getID());
		stmt.setLong(2, parentID);
		stmt.execute();
		// After the insert, the object records the brand it is now linked to.
		o.setContractBrandID(parentID);
		return o.getID();
	}

	/** a link has no columns of its own to change */
	@Override
	protected void store(PreparedStatement stmt, long parentID, ContractCustomerBrand o, long sysUserID) throws Exception {
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, ContractCustomerBrand o) throws SQLException {
		// This deletes only the link of this customer to this brand; if no such link exists,
		// NO_DATA_FOUND is raised.
		stmt.setLong(1, o.getID());
		stmt.setLong(2, parentID);
		if (stmt.executeUpdate() < 1) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** the brand is known only to the caller, which stores the links through storeAll(brandID, ...) */
	@Override
	protected long getParentID(PersistentObject po) {
		return 0;
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// The error text is just the contract customer ID.
		return String.valueOf(po.getID());
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractCustomerBrand o, int idx) throws SQLException {
		// CC_FIELDS are read in order from idx. The contract and the customer are built as objects
		// holding only their IDs, and select fills the customer in later.
		o.setID(rs.getLong(idx++));
		long contractID = rs.getLong(idx++);
		o.setContractID(contractID);
		o.setContract(new Contract(contractID));
		long customerID = rs.getLong(idx++);
		o.setCustomerID(customerID);
		o.setCustomer(new Customer(customerID));
		o.setStartDate(rs.getDate(idx++));
		o.setEndDate(rs.getDate(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractCustomerBrand o, int idx, boolean loadAll) throws SQLException {
		// The same columns are read whatever the value of loadAll.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<ContractCustomerBrand> loadAll(long parentID) throws ServerArchipelException {
		// Loading a brand's children runs the same query as getSelectedContractCustomersForBrand.
		return getSelectedContractCustomersForBrand(parentID);
	}

	/** the rows of the statement, which selects CC_FIELDS, with their customers */
	private ArrayList<ContractCustomerBrand> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractCustomerBrand> result = new ArrayList<ContractCustomerBrand>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Values bind by position from 1, in the order they are given.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractCustomerBrand o = new ContractCustomerBrand();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns, the customers of the rows read so far are still loaded
			// below.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (ContractCustomerBrand o : result) {
			// The customers are loaded only after the result set and statement are closed, each by
			// its own genericLoadInfo call.
			genericLoadInfo(o.getCustomer());
		}
		return result;
	}

	/** @return the count that the statement gives for the values */
	private long count(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			// A missing row, or a return from the handler after an error, gives 0.
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList<ContractCustomerBrand> getSelectedContractCustomersForBrand(long brandID) throws ServerArchipelException {
		// Each link of the brand is joined to its contract customer, and the results are ordered
		// by CONTRACTCUSTOMER_ID.
		return select("select " + CC_FIELDS + " from CONTRACTCUSTOMER CC, CONTRACTCUSTOMERBRAND CCB where CCB.CONTRACTBRAND_ID = ?"
				+ " and CC.CONTRACTCUSTOMER_ID = CCB.CONTRACTCUSTOMER_ID order by CC.CONTRACTCUSTOMER_ID", brandID);
	}

	/** the customers of the contract that are in no brand of the contract yet */
	@Override
	public ArrayList<ContractCustomerBrand> getAvailableContractCustomersForBrand(long contractID, long brandID) throws ServerArchipelException {
		// The query binds only contractID, so a customer linked to any brand is left out.
		return select("select " + CC_FIELDS + " from CONTRACTCUSTOMER CC where CC.CONTRACT_ID = ? and not exists (select 1 from CONTRACTCUSTOMERBRAND CCB"
				+ " where CCB.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID) order by CC.CONTRACTCUSTOMER_ID", contractID);
	}

	@Override
	public boolean existCustomersUsingBrand(long brandID) throws ServerArchipelException {
		// This is true when at least one customer is linked to the brand.
		return count("select count(*) from CONTRACTCUSTOMERBRAND where CONTRACTBRAND_ID = ?", brandID) > 0;
	}

	@Override
	public boolean existsContractCustomerBrand(long ccID, long cbID) throws ServerArchipelException {
		return count("select count(*) from CONTRACTCUSTOMERBRAND where CONTRACTCUSTOMER_ID = ? and CONTRACTBRAND_ID = ?", ccID, cbID) > 0;
	}

	/**
	 * Whether every product that the customer has on the contract (in its product list) is one of
	 * the given contract products or in no brand.
	 */
	@Override
	public boolean checkIfCustomerProductsAreInThisBrandOrBrandLess(long customerID, long contractID, List<Long> contractProductIDs)
			throws ServerArchipelException {
		// The leading 0 keeps the in list valid when no IDs are given, so an empty list leaves
		// "not in (0)". For example, IDs 11 and 12 give "not in (0,?,?)" with the values
		// contractID, customerID, 11, 12.
		StringBuilder in = new StringBuilder("0");
		for (int i = 0; i < contractProductIDs.size(); i++) {
			in.append(",?");
		}
		Object[] values = new Object[contractProductIDs.size() + 2];
		values[0] = contractID;
		values[1] = customerID;
		for (int i = 0; i < contractProductIDs.size(); i++) {
			values[i + 2] = contractProductIDs.get(i);
		}
		// Counts the contract's products that are in the customer's product list and in some brand
		// but not among the given ones; zero means none falls outside. The join with CPB keeps
		// only products that are in a brand. Several brand rows for one product only raise the
		// count, which changes nothing when the count is compared with zero.
		return count("select count(*) from CONTRACTPRODUCT CP, PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTBRAND CPB where CP.CONTRACT_ID = ?"
				+ " and PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = CP.PRODUCT_ID and CPB.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID"
				+ " and CP.CONTRACTPRODUCT_ID not in (" + in + ")", values) == 0;
	}

	/** whether each of the contract customers has the product of the contract product in its product list */
	@Override
	public boolean checkIfCustomersHavePLPCForThisContractProduct(ContractProductBrand contractProductBrand, List<Long> contractCustomersIDs)
			throws ServerArchipelException {
		// One count is run per contract customer, and the first one without the product returns
		// false; an empty list gives true.
		for (Long ccID : contractCustomersIDs) {
			// The ID of contractProductBrand is matched as CONTRACTPRODUCT_ID, and the customer's
			// product list is joined through CUSTOMER_LINK_ID.
			if (count("select count(*) from CONTRACTCUSTOMER CC, CONTRACTPRODUCT CP, PRODUCTLISTPERCUSTOMER PLPC where CC.CONTRACTCUSTOMER_ID = ?"
					+ " and CP.CONTRACTPRODUCT_ID = ? and PLPC.CUSTOMER_ID = CC.CUSTOMER_LINK_ID and PLPC.PRODUCT_ID = CP.PRODUCT_ID", ccID,
					contractProductBrand.getID()) == 0) {
				return false;
			}
		}
		return true;
	}}
