/*
 * Maps the quality-management group membership rows to ContractCustomerQM objects, where the
 * object is an existing contract customer and its parent is the group. create inserts a link from
 * the customer to the group, and store rewrites the group of an existing link. Both record the
 * group on the object afterwards, and getParentID reads it from there. Reads join CONTRACTCUSTOMER
 * through select, which fills each object from the five CC_FIELDS columns via readDataIntoObject
 * and then loads each customer once the statement is closed. count backs the existence check.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomerQM;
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

import org.springframework.stereotype.Repository;

/**
 * Delegate of the customers of a quality management group of a contract: the rows of
 * CONTRACTCUSTOMERQMGROUP link a group (the parent) to contract customers; the object is the
 * contract customer, and storing it moves it to the group it names.
 */
@Repository
public class PDContractCustomerQM extends PDPOChild<ContractCustomerQM> implements IPDContractCustomerQM {

	/** the columns of the contract customer that are read into the object */
	private static final String CC_FIELDS = "CC.CONTRACTCUSTOMER_ID,CC.CONTRACT_ID,CC.CUSTOMER_LINK_ID,CC.STARTDATE,CC.ENDDATE";

	/**
	 * The placeholder orders are customer then group for the insert and the delete, and group then
	 * customer for the update; create, store and remove bind in exactly these orders.
	 */
	public PDContractCustomerQM() {
		super("insert into CONTRACTCUSTOMERQMGROUP (CONTRACTCUSTOMER_ID, CONTRACTQMGROUP_ID) values (?, ?)",
				"update CONTRACTCUSTOMERQMGROUP set CONTRACTQMGROUP_ID = ? where CONTRACTCUSTOMER_ID = ?",
				"delete from CONTRACTCUSTOMERQMGROUP where CONTRACTCUSTOMER_ID = ? and CONTRACTQMGROUP_ID = ?");
		TABLENAME = "CONTRACTCUSTOMERQMGROUP";
		// The fields are contract customer columns, not link columns, because every read joins
		// CONTRACTCUSTOMER and reads the object from it.
		TABLE_FIELDS = CC_FIELDS;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ContractCustomerQM o, long sysUserID) throws Exception {
		// No new key is drawn: the link row reuses the contract customer's own ID, which create
		// also returns.
		stmt.setLong(1, o.getID());
		stmt.setLong(2, parentID);
		stmt.execute();
		// The group is recorded only after the insert succeeds, so getParentID reports the row
		// just written.
		o.setContractQMID(parentID);
		return o.getID();
	}

	/** links the customer to the group */
	@Override
	protected void store(PreparedStatement stmt, long parentID, ContractCustomerQM o, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getID());
		// A customer with no link updates zero rows and raises NO_DATA_FOUND instead of being
		// inserted, so store can only move customers that are already in some group.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		o.setContractQMID(parentID);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, ContractCustomerQM o) throws SQLException {
		stmt.setLong(1, o.getID());
		stmt.setLong(2, parentID);
		// Both the customer and the group must match, so removing a customer from a group it is
		// not in deletes nothing and raises NO_DATA_FOUND.
		if (stmt.executeUpdate() < 1) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// readDataIntoObject never sets this value, so the parent is only what create, store or a
		// caller put on the object.
		return ((ContractCustomerQM) po).getContractQMID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return String.valueOf(po.getID());
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractCustomerQM o, int idx) throws SQLException {
		// The read order must follow CC_FIELDS. For example, starting at idx 1 reads columns 1 to
		// 5 and returns 6.
		o.setID(rs.getLong(idx++));
		long contractID = rs.getLong(idx++);
		o.setContractID(contractID);
		// The contract and the customer are built from their IDs alone; select fills in the
		// customers afterwards with genericLoadInfo.
		o.setContract(new Contract(contractID));
		long customerID = rs.getLong(idx++);
		o.setCustomerID(customerID);
		o.setCustomer(new Customer(customerID));
		o.setStartDate(rs.getDate(idx++));
		o.setEndDate(rs.getDate(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractCustomerQM o, int idx, boolean loadAll) throws SQLException {
		// The loadAll flag makes no difference here: both variants read the same five columns.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<ContractCustomerQM> loadAll(long parentID) throws ServerArchipelException {
		return getSelectedContractCustomers(parentID);
	}

	/** the rows of the statement, which selects CC_FIELDS, with their customers */
	private ArrayList<ContractCustomerQM> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractCustomerQM> result = new ArrayList<ContractCustomerQM>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// The values are bound in order, so value i goes to placeholder i+1.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractCustomerQM o = new ContractCustomerQM();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Any failure goes to ExceptionHandlerServer.handle. If that call returns, the rows
			// read before the failure are still returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Each customer gets its own load only after the result set and the statement are closed,
		// so ten rows cost ten further queries.
		for (ContractCustomerQM o : result) {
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
			// A select of count(*) always yields one row; the 0 branch only covers a statement
			// that yields none.
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// If the handler returns, a failed count reads as zero, and existCustomersUsingQM then
			// reports false.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the customers of the group */
	private ArrayList<ContractCustomerQM> getSelectedContractCustomers(long groupID) throws ServerArchipelException {
		// The join keeps only the contract customers that link to this group, ordered by ID for a
		// stable list.
		return select("select " + CC_FIELDS + " from CONTRACTCUSTOMER CC, CONTRACTCUSTOMERQMGROUP CCQ where CCQ.CONTRACTQMGROUP_ID = ?"
				+ " and CC.CONTRACTCUSTOMER_ID = CCQ.CONTRACTCUSTOMER_ID order by CC.CONTRACTCUSTOMER_ID", groupID);
	}

	/** the customers of the contract that are in no group yet */
	@Override
	public ArrayList<ContractCustomerQM> getAvailableContractCustomersForQM(long contractID, long groupID) throws ServerArchipelException {
		// The not-exists check looks at links to any group, so a customer already in another group
		// is left out as well.
		return select("select " + CC_FIELDS + " from CONTRACTCUSTOMER CC where CC.CONTRACT_ID = ? and not exists (select 1 from CONTRACTCUSTOMERQMGROUP CCQ"
				+ " where CCQ.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID) order by CC.CONTRACTCUSTOMER_ID", contractID);
	}

	@Override
	public boolean existCustomersUsingQM(long groupID) throws ServerArchipelException {
		// This is true when at least one link row names the group.
		return count("select count(*) from CONTRACTCUSTOMERQMGROUP where CONTRACTQMGROUP_ID = ?", groupID) > 0;
	}}
