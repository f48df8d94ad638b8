/*
 * Persists a per-customer split of a special charge over turnover groups, each row tying a special
 * charge and a customer to one turnover group with a percentage. Unlike the sibling delegates, the
 * parent passed to create and loadAll(long) is the special charge, and the customer comes from the
 * object itself. readDataIntoObject steps over the special charge column, so the loaded objects do
 * not hold their special charge. getCustomerProductTogForInvoiceLine passes the matching groups
 * and percentages to TurnoverGroupAmounts.split together with an amount.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerSpecialChargeTogDef;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerSpecialChargeTogDef (CUSTOMERSPECIALCHARGETOGDEF).
 */
@Repository
public class PDCustomerSpecialChargeTogDef extends PDPOChild<CustomerSpecialChargeTogDef> implements IPDCustomerSpecialChargeTogDef {

	/**
	 * SPECIALCHARGE_ID comes second and CUSTOMER_ID third; create binds and readDataIntoObject
	 * reads in this order.
	 */
	private static final String FIELDS = "CUSTOMERSPECIALCHARGETOGDEF_ID,SPECIALCHARGE_ID,CUSTOMER_ID,TURNOVERGROUP_ID,PERCENTAGE,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerSpecialChargeTogDef() {
		super("insert into CUSTOMERSPECIALCHARGETOGDEF (" + FIELDS + ") values (" + getParams(7) + ")",
				"update CUSTOMERSPECIALCHARGETOGDEF set TURNOVERGROUP_ID = ?, PERCENTAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERSPECIALCHARGETOGDEF_ID = ?",
				"delete from CUSTOMERSPECIALCHARGETOGDEF where CUSTOMERSPECIALCHARGETOGDEF_ID = ?");
		TABLENAME = "CUSTOMERSPECIALCHARGETOGDEF";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERSPECIALCHARGETOGDEF where CUSTOMERSPECIALCHARGETOGDEF_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERSPECIALCHARGETOGDEF where CUSTOMERSPECIALCHARGETOGDEF_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerSpecialChargeTogDef o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERSPECIALCHARGETOGDEF");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The parentID given to create lands in SPECIALCHARGE_ID at position 2, and the object's
		// customer is bound at 3.
		stmt.setLong(idx++, parentID);
		stmt.setLong(idx++, o.getCustomer().getID());
		// Trace: bindValues fills 4 to 7 (turnover group 4, percentage 5, user 6, timestamp 7) and
		// returns 8, matching the seven columns.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerSpecialChargeTogDef o, long sysUserID) throws Exception {
		// bindValues fills 1 to 4 and returns 5, the position of the ID. The special charge and
		// the customer are never updated.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent and customer columns), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerSpecialChargeTogDef o, long sysUserID) throws SQLException {
		// An absent turnover group is bound as a typed NULL, so the later positions do not shift.
		if (o.getTurnoverGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getTurnoverGroup().getID());
		}
		stmt.setDouble(idx++, o.getPercentage());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerSpecialChargeTogDef o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, CustomerSpecialChargeTogDef o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// Stepping over the column keeps idx aligned with FIELDS for the columns that follow.
		idx++; // SPECIALCHARGE_ID
		o.setCustomer(new Customer(rs.getLong(idx++)));
		long turnoverGroupID = rs.getLong(idx++);
		o.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
		o.setPercentage(rs.getDouble(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the special charge is known only to the caller, which stores the definitions through storeAll(specialChargeID, ...) */
	@Override
	protected long getParentID(PersistentObject po) {
		return 0;
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerSpecialChargeTogDef " + po.getID();
	}

	@Override
	public ArrayList<CustomerSpecialChargeTogDef> loadAll(long parentID) throws ServerArchipelException {
		// parentID here is a special charge ID, so the rows of every customer for that charge are
		// returned.
		return select("select " + FIELDS + " from CUSTOMERSPECIALCHARGETOGDEF where SPECIALCHARGE_ID = ? order by CUSTOMERSPECIALCHARGETOGDEF_ID", parentID);
	}

	/** the turnover groups of the customer's special charge, each with its code and descriptions (the customer's tax forms show them) */
	@Override
	public ArrayList<CustomerSpecialChargeTogDef> loadAll(long customerID, long specialChargeID) throws ServerArchipelException {
		ArrayList<CustomerSpecialChargeTogDef> defs = select("select " + FIELDS + " from CUSTOMERSPECIALCHARGETOGDEF where CUSTOMER_ID = ? and SPECIALCHARGE_ID = ?"
				+ " order by CUSTOMERSPECIALCHARGETOGDEF_ID", customerID, specialChargeID);
		for (CustomerSpecialChargeTogDef def : defs) {
			if (def.getTurnoverGroup() != null) {
				// Each turnover group that is present is filled in place; rows without a group are
				// left as read.
				genericLoadInfo(def.getTurnoverGroup());
			}
		}
		return defs;
	}

	@Override
	public ArrayList<CustomerSpecialChargeTogDef> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerSpecialChargeTogDef> result = new ArrayList<CustomerSpecialChargeTogDef>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERSPECIALCHARGETOGDEF"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERSPECIALCHARGETOGDEF_ID");
			if (sqlWhere != null) {
				// Variables are bound only when a where clause was built; without one, every row
				// is returned.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerSpecialChargeTogDef o = new CustomerSpecialChargeTogDef();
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

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// For example, the property "PERCENTAGE" is used as the column PERCENTAGE with no
		// translation.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerSpecialChargeTogDef> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerSpecialChargeTogDef> result = new ArrayList<CustomerSpecialChargeTogDef>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// For loadAll(customerID, specialChargeID), the customer is bound at 1 and the
				// special charge at 2, matching the order in its where clause.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerSpecialChargeTogDef o = new CustomerSpecialChargeTogDef();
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

	/**
	 * The join matches the special charge by CODE, so the caller passes a code rather than an ID.
	 * The pairs of turnover group ID and percentage, ordered by group ID, are passed to
	 * TurnoverGroupAmounts.split together with the amount, the decimals, the activities and the
	 * session's current business unit ID, and its HashMap is returned as it is.
	 */
	@Override
	public HashMap getCustomerProductTogForInvoiceLine(long customerID, String code, double amount, int invoiceAmountDecimals, ArrayList allInvoiceLineActivities) throws ServerArchipelException {
		// the turnover groups of the customer's special charge of the code, by their percentages
		return TurnoverGroupAmounts.split("select T.TURNOVERGROUP_ID, T.PERCENTAGE from CUSTOMERSPECIALCHARGETOGDEF T, SPECIALCHARGE SC"
				+ " where T.CUSTOMER_ID = ? and T.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID and SC.CODE = ? order by T.TURNOVERGROUP_ID", new Object[] { customerID, code }, amount, invoiceAmountDecimals, allInvoiceLineActivities,
				getSession().getCurrentBusinessUnit().getID());
	}
}
