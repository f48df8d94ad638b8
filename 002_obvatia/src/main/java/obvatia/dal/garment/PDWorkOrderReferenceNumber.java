/*
 * Persists work order reference numbers in WORKORDERREFERENCENUMBER together with their customer
 * rows in WORKORDERREFERENCECUSTOMER. create and store bind the reference through bindValues, and
 * the after-create and after-store hooks then apply the customer list according to each entry's
 * flag. The before-remove hook deletes the reference's customer rows. loadDetails reads the
 * customers with their numbers, names and dates. getCollection joins the customer rows only when a
 * condition names one of their columns, and getDBColumnByProperty maps the date property onto the
 * joined alias.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrderReferenceCustomer;
import obvatia.bl.garment.WorkOrderReferenceNumber;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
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
 * Delegate of WorkOrderReferenceNumber (WORKORDERREFERENCENUMBER).
 */
@Repository
public class PDWorkOrderReferenceNumber extends PersistenceDelegate<WorkOrderReferenceNumber> implements IPDWorkOrderReferenceNumber {

	private static final String FIELDS = "WORKORDERREFERENCENUMBER_ID,DATEINACTIVE,DESCRIPTION,REFERENCENUMBER,SYSTEMUSER_ID,TIMESTAMP,BUSINESSUNIT_ID";

	public PDWorkOrderReferenceNumber() {
		// getParams(7) gives one placeholder per listed column: the ID first, then bindValues'
		// order.
		CREATE = "insert into WORKORDERREFERENCENUMBER (WORKORDERREFERENCENUMBER_ID,DATEINACTIVE,DESCRIPTION,REFERENCENUMBER,SYSTEMUSER_ID,TIMESTAMP,BUSINESSUNIT_ID) values (" + getParams(7) + ")";
		STORE = "update WORKORDERREFERENCENUMBER set DATEINACTIVE = ?, DESCRIPTION = ?, REFERENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, BUSINESSUNIT_ID = ? where WORKORDERREFERENCENUMBER_ID = ?";
		REMOVE = "delete from WORKORDERREFERENCENUMBER where WORKORDERREFERENCENUMBER_ID = ?";
		TABLENAME = "WORKORDERREFERENCENUMBER";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WORKORDERREFERENCENUMBER where WORKORDERREFERENCENUMBER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKORDERREFERENCENUMBER where WORKORDERREFERENCENUMBER_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, WorkOrderReferenceNumber o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "WORKORDERREFERENCENUMBER");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// bindValues fills parameters 2 to 7 in CREATE's column order after the ID; the index it
		// returns (8) is not needed here.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WorkOrderReferenceNumber o, long sysUserID) throws Exception {
		// bindValues fills parameters 1 to 6 and returns 7, the position of the ID in STORE's
		// where clause; an update of no row raises NO_DATA_FOUND.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WorkOrderReferenceNumber o, long sysUserID) throws SQLException {
		stmt.setDate(idx++, o.getDateInactive());
		stmt.setString(idx++, o.getDescription());
		stmt.setString(idx++, o.getReferenceNumber());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		// The business unit comes last in both CREATE and STORE, so it is bound after the
		// timestamp; a missing unit is bound as a NUMERIC null.
		if (o.getBusinessUnit() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getBusinessUnit().getID());
		}
		return idx;
	}

	/** the customers of the reference number, by name, each with the date its work orders are expected complete */
	@Override
	public void loadDetails(WorkOrderReferenceNumber o) throws ServerArchipelException {
		ArrayList<WorkOrderReferenceCustomer> customers = new ArrayList<WorkOrderReferenceCustomer>();
		// The join on CUSTOMER supplies each row's customer number and name, and rows come in
		// customer name order.
		for (Object[] r : SqlHelper.rows("select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, R.EXPECTEDCOMPLETEDATE from WORKORDERREFERENCECUSTOMER R, CUSTOMER C"
				+ " where R.WORKORDERREFERENCENUMBER_ID = ? and C.CUSTOMER_ID = R.CUSTOMER_ID order by C.NAME", o.getID())) {
			WorkOrderReferenceCustomer c = new WorkOrderReferenceCustomer();
			// A NULL customer number becomes 0; the ID column is the join key and is read as a
			// number.
			c.setCustomer(new Customer(((Number) r[0]).longValue(), r[1] == null ? 0 : ((Number) r[1]).longValue()));
			c.getCustomer().setName((String) r[2]);
			// The date comes back from SqlHelper.rows as a java.util.Date and is rebuilt as a
			// java.sql.Date from its milliseconds; NULL stays null.
			c.setExpectedCompleteDate(r[3] == null ? null : new java.sql.Date(((java.util.Date) r[3]).getTime()));
			customers.add(c);
		}
		// The list on the object is replaced with what the table holds now, not merged with it.
		o.setAllWorkOrderRefereceCustomers(customers);
	}

	@Override
	protected void actionsAfterCreatePO(WorkOrderReferenceNumber o) throws ServerArchipelException {
		// create has already set o's ID, which storeCustomers writes into each customer row.
		storeCustomers(o);
	}

	@Override
	protected void actionsAfterStorePO(WorkOrderReferenceNumber o) throws ServerArchipelException {
		storeCustomers(o);
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Every customer row of the reference is deleted, whatever its flag.
		SqlHelper.execute("delete from WORKORDERREFERENCECUSTOMER where WORKORDERREFERENCENUMBER_ID = ?", id);
	}

	/** the customers of the reference number as their flags say: added ('I'), changed ('U') or deleted ('D') */
	private void storeCustomers(WorkOrderReferenceNumber o) throws ServerArchipelException {
		// A null list leaves the customer rows untouched.
		if (o.getAllWorkOrderRefereceCustomers() == null)
			return;
		// One timestamp is used for every row written in this pass.
		java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
		for (Object obj : o.getAllWorkOrderRefereceCustomers()) {
			WorkOrderReferenceCustomer c = (WorkOrderReferenceCustomer) obj;
			// Entries without a customer are skipped, since they have no key to match.
			if (c.getCustomer() == null)
				continue;
			// Only 'D', 'U' and 'I' act, and any other flag writes nothing. Entries are applied in
			// list order.
			if (c.getDbFlag() == 'D')
				SqlHelper.execute("delete from WORKORDERREFERENCECUSTOMER where WORKORDERREFERENCENUMBER_ID = ? and CUSTOMER_ID = ?", o.getID(),
						c.getCustomer().getID());
			else if (c.getDbFlag() == 'U')
				SqlHelper.execute("update WORKORDERREFERENCECUSTOMER set EXPECTEDCOMPLETEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDERREFERENCENUMBER_ID = ?"
						+ " and CUSTOMER_ID = ?", c.getExpectedCompleteDate(), getSysUserID(), now, o.getID(), c.getCustomer().getID());
			else if (c.getDbFlag() == 'I')
				SqlHelper.execute("insert into WORKORDERREFERENCECUSTOMER (WORKORDERREFERENCENUMBER_ID, CUSTOMER_ID, EXPECTEDCOMPLETEDATE, SYSTEMUSER_ID, TIMESTAMP)"
						+ " values (?, ?, ?, ?, ?)", o.getID(), c.getCustomer().getID(), c.getExpectedCompleteDate(), getSysUserID(), now);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WorkOrderReferenceNumber o) throws Exception {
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

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, WorkOrderReferenceNumber o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setDateInactive(rs.getDate(idx++));
		o.setDescription(rs.getString(idx++));
		o.setReferenceNumber(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		long businessUnitID = rs.getLong(idx++);
		o.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		return idx;
	}

	@Override
	public ArrayList<WorkOrderReferenceNumber> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkOrderReferenceNumber> result = new ArrayList<WorkOrderReferenceNumber>();
		try {
			// a condition on null means the column is empty (or not); the customers' columns (WC) join the reference's customers
			boolean customers = false;
			// Operators are rewritten on the object makeCopy returns, and that object is the one
			// used for the where clause and the binding.
			if (sc != null) {
				sc = sc.makeCopy();
				for (SelectionCriteria.ConditionObject co : sc.getConditions()) {
					// A condition with a null value and operator 1 becomes 13, and one with
					// operator 2 becomes 14; other operators are kept.
					if (co.value == null && (co.relOperator == 1 || co.relOperator == 2)) {
						co.relOperator = co.relOperator == 1 ? 13 : 14;
					}
					// Any field starting with wc., or named expectedcompletedate, in any case,
					// turns the join on; a later condition cannot turn it off.
					customers |= co.field.toLowerCase().startsWith("wc.") || co.field.equalsIgnoreCase("expectedcompletedate");
				}
			}
			String sqlWhere = getSQLWhere(sc);
			// The regex puts WORKORDERREFERENCENUMBER. before each column, at the start and after
			// each comma, e.g.
			// WORKORDERREFERENCENUMBER.WORKORDERREFERENCENUMBER_ID,WORKORDERREFERENCENUMBER.DATEINACTIVE.
			// WC also has WORKORDERREFERENCENUMBER_ID, SYSTEMUSER_ID and TIMESTAMP, so bare names
			// would clash. distinct folds the one row per matching customer back to one per
			// reference: three matching customers give one row, not three.
			stmt = Transaction.getConnection().prepareStatement("select " + (customers ? "distinct " : "") + FIELDS.replaceAll("(^|,)", "$1WORKORDERREFERENCENUMBER.")
					+ " from WORKORDERREFERENCENUMBER" + (customers ? " join WORKORDERREFERENCECUSTOMER WC"
							+ " on WC.WORKORDERREFERENCENUMBER_ID = WORKORDERREFERENCENUMBER.WORKORDERREFERENCENUMBER_ID" : "")
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WORKORDERREFERENCENUMBER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each row gets a new object built with ID 0, which readDataIntoObject overwrites.
				WorkOrderReferenceNumber o = new WorkOrderReferenceNumber(0);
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

	/** the selection criteria name columns by their own names; expectedcompletedate: the customer's (WC), on the reference's customers */
	@Override
	public String getDBColumnByProperty(String property) {
		return property.equalsIgnoreCase("expectedcompletedate") ? "WC.EXPECTEDCOMPLETEDATE" : property;
	}
}
