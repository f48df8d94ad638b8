/*
 * Maps CUSTOMERWEIGHINGCATEGTOGDEF rows, each the child of a WEIGHINGCATEGPERCUSTOMER row and
 * holding a turnover group and a percentage, to CustomerWeighingCategTogDef objects and back.
 * Every SQL text is built once in the constructor around FIELDS; create binds the new ID and the
 * parent before the shared bindValues, store binds bindValues before the ID, and
 * readDataIntoObject reads FIELDS in that order. loadAll, getCollection and the private select
 * only read rows and load no related objects. getCustomerProductTogForInvoiceLine passes a query
 * of the customer's rows to TurnoverGroupAmounts.split and returns its map.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CustomerWeighingCategTogDef;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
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
 * Delegate of CustomerWeighingCategTogDef (CUSTOMERWEIGHINGCATEGTOGDEF).
 */
@Repository
public class PDCustomerWeighingCategTogDef extends PDPOChild<CustomerWeighingCategTogDef> implements IPDCustomerWeighingCategTogDef {

	/**
	 * Column order shared by the insert, every select and readDataIntoObject; the ID comes first
	 * and the parent second, which create binds itself before bindValues.
	 */
	private static final String FIELDS = "CUSTOMERWEIGHINGCATEGTOGDEF_ID,WEIGHINGCATEGPERCUSTOMER_ID,TURNOVERGROUP_ID,PERCENTAGE,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerWeighingCategTogDef() {
		// The update sets the turnover group, percentage, user and timestamp but not the parent,
		// so a row stays under its weighing category per customer.
		super("insert into CUSTOMERWEIGHINGCATEGTOGDEF (" + FIELDS + ") values (" + getParams(6) + ")",
				"update CUSTOMERWEIGHINGCATEGTOGDEF set TURNOVERGROUP_ID = ?, PERCENTAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERWEIGHINGCATEGTOGDEF_ID = ?",
				"delete from CUSTOMERWEIGHINGCATEGTOGDEF where CUSTOMERWEIGHINGCATEGTOGDEF_ID = ?");
		TABLENAME = "CUSTOMERWEIGHINGCATEGTOGDEF";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERWEIGHINGCATEGTOGDEF where CUSTOMERWEIGHINGCATEGTOGDEF_ID = ?";
		// The for update keeps the selected row locked until the transaction ends; only the user
		// and timestamp columns are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERWEIGHINGCATEGTOGDEF where CUSTOMERWEIGHINGCATEGTOGDEF_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerWeighingCategTogDef o, long sysUserID) throws Exception {
		// The new ID is set on the object before the insert runs, so the object holds it even if
		// execute throws.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERWEIGHINGCATEGTOGDEF");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		// Worked order for the six placeholders: 1 ID, 2 parent, then bindValues fills 3 turnover
		// group, 4 percentage, 5 user and 6 timestamp.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerWeighingCategTogDef o, long sysUserID) throws Exception {
		// Update order: bindValues fills 1 turnover group through 4 timestamp and returns 5, the
		// slot of the ID in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this ID; that is raised as an SQLException whose
		// vendor code is NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerWeighingCategTogDef o, long sysUserID) throws SQLException {
		// A row without a turnover group gets SQL NULL; otherwise only the group's ID is stored.
		if (o.getTurnoverGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getTurnoverGroup().getID());
		}
		stmt.setDouble(idx++, o.getPercentage());
		stmt.setLong(idx++, sysUserID);
		// TIMESTAMP always takes the JVM's current time, so each insert and each update records
		// when it was written.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerWeighingCategTogDef o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An ID with no row fails with NO_DATA_FOUND before any field of the object is set.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// The statement is passed in by the caller, so only the result set is closed here.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerWeighingCategTogDef o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setWeighingCategoryPerCustomer(new WeighingCategoryPerCustomer(rs.getLong(idx++)));
		long turnoverGroupID = rs.getLong(idx++);
		// getLong gives 0 for SQL NULL, so wasNull turns a missing turnover group into null rather
		// than a group with ID 0.
		o.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
		o.setPercentage(rs.getDouble(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// Read from index 1, as every caller here does, this returns 7.
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((CustomerWeighingCategTogDef) po).getWeighingCategoryPerCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerWeighingCategTogDef " + po.getID();
	}

	@Override
	public ArrayList<CustomerWeighingCategTogDef> loadAll(long parentID) throws ServerArchipelException {
		// Rows of one weighing category per customer in ID order.
		return select("select " + FIELDS + " from CUSTOMERWEIGHINGCATEGTOGDEF where WEIGHINGCATEGPERCUSTOMER_ID = ? order by CUSTOMERWEIGHINGCATEGTOGDEF_ID", parentID);
	}

	@Override
	public ArrayList<CustomerWeighingCategTogDef> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Unlike the price and discount delegates, no price grid choices are taken off the
		// criteria here and no related objects are loaded per row.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerWeighingCategTogDef> result = new ArrayList<CustomerWeighingCategTogDef>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// With no criteria getSQLWhere gives null, so the select has no where clause and
			// nothing is bound.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERWEIGHINGCATEGTOGDEF"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERWEIGHINGCATEGTOGDEF_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerWeighingCategTogDef o = new CustomerWeighingCategTogDef();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// A failure at any step goes to the shared handler, and the finally below closes the
			// result set and statement either way.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerWeighingCategTogDef> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerWeighingCategTogDef> result = new ArrayList<CustomerWeighingCategTogDef>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound in order from index 1 with setObject, so their number and order
			// must match the statement's question marks.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerWeighingCategTogDef o = new CustomerWeighingCategTogDef();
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
	 * The query joins each percentage row to its weighing category per customer and keeps those of
	 * the given customer and category whose DATEACTIVE is not after SYSDATE and whose DATEINACTIVE
	 * is null or later, giving turnover group and percentage pairs ordered by group. It goes to
	 * TurnoverGroupAmounts.split with its two parameters, the amount, the decimals, the activities
	 * and the session's current business unit, and split's map is returned as is.
	 */
	@Override
	public HashMap getCustomerProductTogForInvoiceLine(long customerID, long weighingCategoryID, double amount, int invoiceAmountDecimals, ArrayList allInvoiceLineActivities) throws ServerArchipelException {
		// the turnover groups of the customer's weighing category (active today), by their percentages
		return TurnoverGroupAmounts.split("select T.TURNOVERGROUP_ID, T.PERCENTAGE from CUSTOMERWEIGHINGCATEGTOGDEF T, WEIGHINGCATEGPERCUSTOMER W"
				+ " where T.WEIGHINGCATEGPERCUSTOMER_ID = W.WEIGHINGCATEGPERCUSTOMER_ID and W.CUSTOMER_ID = ? and W.WEIGHINGCATEGORY_ID = ?"
				+ " and W.DATEACTIVE <= SYSDATE and (W.DATEINACTIVE is null or W.DATEINACTIVE > SYSDATE) order by T.TURNOVERGROUP_ID",
				new Object[] { customerID, weighingCategoryID }, amount, invoiceAmountDecimals, allInvoiceLineActivities, getSession().getCurrentBusinessUnit().getID());
	}
}
