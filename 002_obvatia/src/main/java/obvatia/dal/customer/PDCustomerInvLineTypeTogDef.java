/*
 * Persists CUSTOMERINVLINETYPETOGDEF rows, each giving a percentage of a customer's invoice line
 * type to a turnover group. The rows are handled as children of a customer through PDPOChild,
 * which receives the insert, update and delete statements. create draws a new ID and binds the ID
 * and the parent before bindValues, while store binds the values first and the ID last, matching
 * the placeholder order of each statement. readDataIntoObject decodes FIELDS for loadInfo,
 * getCollection and select. getCustomerProductTogForInvoiceLine passes the percentages of one
 * customer and invoice line type to TurnoverGroupAmounts.split.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CustomerInvLineTypeTogDef;
import obvatia.bl.customer.Customer;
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
 * Delegate of CustomerInvLineTypeTogDef (CUSTOMERINVLINETYPETOGDEF).
 */
@Repository
public class PDCustomerInvLineTypeTogDef extends PDPOChild<CustomerInvLineTypeTogDef> implements IPDCustomerInvLineTypeTogDef {

	/**
	 * This column order is shared by the insert, LOAD and every select, and therefore by
	 * readDataIntoObject.
	 */
	private static final String FIELDS = "CUSTOMERINVLINETYPETOGDEF_ID,CUSTOMER_ID,INVOICELINETYPE_ID,TURNOVERGROUP_ID,PERCENTAGE,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerInvLineTypeTogDef() {
		super("insert into CUSTOMERINVLINETYPETOGDEF (" + FIELDS + ") values (" + getParams(7) + ")",
				"update CUSTOMERINVLINETYPETOGDEF set INVOICELINETYPE_ID = ?, TURNOVERGROUP_ID = ?, PERCENTAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERINVLINETYPETOGDEF_ID = ?",
				"delete from CUSTOMERINVLINETYPETOGDEF where CUSTOMERINVLINETYPETOGDEF_ID = ?");
		TABLENAME = "CUSTOMERINVLINETYPETOGDEF";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERINVLINETYPETOGDEF where CUSTOMERINVLINETYPETOGDEF_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERINVLINETYPETOGDEF where CUSTOMERINVLINETYPETOGDEF_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerInvLineTypeTogDef o, long sysUserID) throws Exception {
		// The new ID is set on the object before binding, so the caller sees it on the object as
		// well as in the return value.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERINVLINETYPETOGDEF");
		o.setID(id);
		stmt.setLong(1, id);
		// Placeholder 1 is the ID and 2 the customer; bindValues fills 3 to 7 with the invoice
		// line type, turnover group, percentage, user and time.
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerInvLineTypeTogDef o, long sysUserID) throws Exception {
		// bindValues fills placeholders 1 to 5 and returns 6, the index of the ID in the where
		// clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An update that matches no row means the ID does not exist, and it is raised as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerInvLineTypeTogDef o, long sysUserID) throws SQLException {
		// A missing reference is written as a NUMERIC NULL instead of calling getID on null.
		if (o.getInvoiceLineType() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getInvoiceLineType().getID());
		}
		if (o.getTurnoverGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getTurnoverGroup().getID());
		}
		stmt.setDouble(idx++, o.getPercentage());
		stmt.setLong(idx++, sysUserID);
		// The time is generated here and is not written back to the object.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerInvLineTypeTogDef o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, CustomerInvLineTypeTogDef o, int idx) throws SQLException {
		// Reads seven columns from idx on and returns idx + 7. The customer is always built from
		// its ID, while null invoice line type or turnover group columns, detected with wasNull
		// after getLong, give null references.
		o.setID(rs.getLong(idx++));
		o.setCustomer(new Customer(rs.getLong(idx++)));
		long invoiceLineTypeID = rs.getLong(idx++);
		o.setInvoiceLineType(rs.wasNull() ? null : new InvoiceLineType(invoiceLineTypeID));
		long turnoverGroupID = rs.getLong(idx++);
		o.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
		o.setPercentage(rs.getDouble(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent is the customer, so the object must be a CustomerInvLineTypeTogDef with its
		// customer set.
		return ((CustomerInvLineTypeTogDef) po).getCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerInvLineTypeTogDef " + po.getID();
	}

	@Override
	public ArrayList<CustomerInvLineTypeTogDef> loadAll(long parentID) throws ServerArchipelException {
		// Returns a customer's definitions in ID order, read through select with the customer ID
		// as the only parameter.
		return select("select " + FIELDS + " from CUSTOMERINVLINETYPETOGDEF where CUSTOMER_ID = ? order by CUSTOMERINVLINETYPETOGDEF_ID", parentID);
	}

	@Override
	public ArrayList<CustomerInvLineTypeTogDef> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerInvLineTypeTogDef> result = new ArrayList<CustomerInvLineTypeTogDef>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// The where clause and its bind variables are added only when the criteria produce
			// one; the ID order matches loadAll.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERINVLINETYPETOGDEF"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERINVLINETYPETOGDEF_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerInvLineTypeTogDef o = new CustomerInvLineTypeTogDef();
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

	/** the selection criteria name the customer and the invoice line type by their properties, other columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// customer and invoiceLineType are mapped to their columns; any other property is returned
		// unchanged as a column name, so it must name a column of the table.
		return "customer".equals(property) ? "CUSTOMER_ID" : "invoiceLineType".equals(property) ? "INVOICELINETYPE_ID" : property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerInvLineTypeTogDef> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerInvLineTypeTogDef> result = new ArrayList<CustomerInvLineTypeTogDef>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound in order to placeholders 1, 2 and so on.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerInvLineTypeTogDef o = new CustomerInvLineTypeTogDef();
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

	@Override
	public HashMap getCustomerProductTogForInvoiceLine(long customerID, long invoiceLineTypeID, double amount, int invoiceAmountDecimals, ArrayList allInvoiceLineActivities) throws ServerArchipelException {
		// The query supplies the TURNOVERGROUP_ID and PERCENTAGE rows of the customer and invoice
		// line type, in turnover group order. The amount, the decimal count, the activities and
		// the session's current business unit ID are passed to TurnoverGroupAmounts.split, and its
		// map is returned as is.
		return TurnoverGroupAmounts.split("select TURNOVERGROUP_ID, PERCENTAGE from CUSTOMERINVLINETYPETOGDEF where CUSTOMER_ID = ? and INVOICELINETYPE_ID = ? order by TURNOVERGROUP_ID",
				new Object[] { customerID, invoiceLineTypeID }, amount, invoiceAmountDecimals, allInvoiceLineActivities, getSession().getCurrentBusinessUnit().getID());
	}

	@Override
	public void removeCustomerInvLineTypeTogDef(long customerID, long invLineTypeID, long turnoverGroupID) throws ServerArchipelException {
		// Column names and values are paired by position, so the delete matches customer, invoice
		// line type and turnover group together.
		removeRecords("CUSTOMERINVLINETYPETOGDEF", new ArrayList<String>(java.util.Arrays.asList("CUSTOMER_ID", "INVOICELINETYPE_ID", "TURNOVERGROUP_ID")),
				new ArrayList<Object>(java.util.Arrays.asList(customerID, invLineTypeID, turnoverGroupID)));
	}
}
