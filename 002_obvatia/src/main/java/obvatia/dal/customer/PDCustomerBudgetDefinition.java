/*
 * Maps customer budget definitions to rows of CUSTOMERBUDGETDEFINITION and keeps their invoice
 * line types in step through a second delegate. The constructor sets the SQL that the base class
 * runs. create and store bind through bindValues in the column order of FIELDS, and loadInfo,
 * getCollection and select all read rows back through readDataIntoObject. After a create or a
 * store, the line types the definition holds replace all stored ones. Two period queries answer
 * whether a customer's definitions overlap a period and which are in force on a date.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerBudgetInvLineType;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerBudgetDefinition (CUSTOMERBUDGETDEFINITION).
 */
@Repository
public class PDCustomerBudgetDefinition extends PersistenceDelegate<CustomerBudgetDefinition> implements IPDCustomerBudgetDefinition {

	/**
	 * Child delegate used by loadDetails to read the definition's invoice line types and by
	 * actionsAfterStorePO to delete and recreate them.
	 */
	private IPDCustomerBudgetInvLineType pdCustomerBudgetInvLineType;

	/**
	 * The column order is shared by CREATE, LOAD, readDataIntoObject and bindValues: the ID first,
	 * then the eight columns that bindValues writes in the same order.
	 */
	private static final String FIELDS = "CUSTOMERBUDGETDEFINITION_ID,CODE,DESCRIPTION,STARTDATE,ENDDATE,CUSTOMER_ID,USEDFORINVOICING,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerBudgetDefinition() {
		// getParams(9) supplies the placeholders, one for each of the nine columns of FIELDS.
		CREATE = "insert into CUSTOMERBUDGETDEFINITION (" + FIELDS + ") values (" + getParams(9) + ")";
		// The ID comes last here, so store binds it at the index that bindValues returns.
		STORE = "update CUSTOMERBUDGETDEFINITION set CODE = ?, DESCRIPTION = ?, STARTDATE = ?, ENDDATE = ?, CUSTOMER_ID = ?, USEDFORINVOICING = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERBUDGETDEFINITION_ID = ?";
		REMOVE = "delete from CUSTOMERBUDGETDEFINITION where CUSTOMERBUDGETDEFINITION_ID = ?";
		TABLENAME = "CUSTOMERBUDGETDEFINITION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERBUDGETDEFINITION where CUSTOMERBUDGETDEFINITION_ID = ?";
		// Locks the row with "for update" and reads the user and timestamp of its last change.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERBUDGETDEFINITION where CUSTOMERBUDGETDEFINITION_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, CustomerBudgetDefinition o, long sysUserID) throws Exception {
		// The ID is set on the object before the insert, so actionsAfterCreatePO can load and link
		// the line types with it.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERBUDGETDEFINITION");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// bindValues fills parameters 2 to 9; its returned index (10) is not needed because
		// nothing follows.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CustomerBudgetDefinition o, long sysUserID) throws Exception {
		// Starting at 1, bindValues binds parameters 1 to 8 and returns 9, the position of the ID
		// in STORE's where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means no row has this ID; that is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerBudgetDefinition o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		// A null date is written as SQL NULL; a set date is written as a timestamp, so its time of
		// day is kept.
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setTimestamp(idx++, o.getEndDate() == null ? null : new java.sql.Timestamp(o.getEndDate().getTime()));
		// Without a customer, CUSTOMER_ID is NULL; readDataIntoObject turns that NULL back into a
		// null customer.
		if (o.getCustomer() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomer().getID());
		}
		// Stored as "Y" or "N"; on reading, anything but "Y", NULL included, gives false.
		stmt.setString(idx++, o.isUsedForInvoicing() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the current time at binding, not the one the object holds.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerBudgetDefinition o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as NO_DATA_FOUND; the statement is passed in and only the
			// result set is closed here.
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
	public int readDataIntoObject(ResultSet rs, CustomerBudgetDefinition o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		o.setEndDate(rs.getTimestamp(idx++));
		// getLong returns 0 for NULL, so wasNull tells an empty customer column from a customer
		// with ID 0; the Customer holds only its ID.
		long customerID = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		o.setUsedForInvoicing("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<CustomerBudgetDefinition> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerBudgetDefinition> result = new ArrayList<CustomerBudgetDefinition>();
		try {
			// A null where clause means no criteria: the query has no where part and nothing is
			// bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERBUDGETDEFINITION"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERBUDGETDEFINITION_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// ID 0 is only a placeholder; readDataIntoObject overwrites it from the row.
				CustomerBudgetDefinition o = new CustomerBudgetDefinition(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Failures go to ExceptionHandlerServer.handle; the finally closes the result set and
			// the statement either way.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the invoice line types of the definition (those its form holds replace those stored), each with its type and description */
	@Override
	public void loadDetails(CustomerBudgetDefinition o) throws ServerArchipelException {
		// loadAll returns the lines in order of their IDs, each holding an invoice line type that
		// carries only its ID; genericLoad is called on each of them before the list replaces the
		// definition's own.
		ArrayList<CustomerBudgetInvLineType> lines = pdCustomerBudgetInvLineType.loadAll(o.getID());
		for (CustomerBudgetInvLineType line : lines)
			genericLoad(line.getInvoiceLineType());
		o.setAllCustomerBudgetLineTypes(lines);
	}

	@Override
	protected void actionsAfterCreatePO(CustomerBudgetDefinition o) throws ServerArchipelException {
		// A new definition follows the store path, so its line types are written with the ID that
		// create has just set.
		actionsAfterStorePO(o);
	}

	@Override
	protected void actionsAfterStorePO(CustomerBudgetDefinition o) throws ServerArchipelException {
		// A null list leaves the stored lines as they are, while an empty list deletes every one
		// of them.
		if (o.getAllCustomerBudgetLineTypes() == null)
			return;
		// Each stored line is removed and each held line is inserted again, so every store gives
		// the lines new IDs.
		for (CustomerBudgetInvLineType line : pdCustomerBudgetInvLineType.loadAll(o.getID()))
			pdCustomerBudgetInvLineType.remove(line);
		for (Object line : o.getAllCustomerBudgetLineTypes()) {
			((CustomerBudgetInvLineType) line).setCustomerBudgetDefinition(o);
			pdCustomerBudgetInvLineType.create((CustomerBudgetInvLineType) line);
		}
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Property names are used as column names without mapping.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerBudgetDefinition> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerBudgetDefinition> result = new ArrayList<CustomerBudgetDefinition>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound in order from position 1 with setObject, so their Java types
			// decide the SQL types.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerBudgetDefinition o = new CustomerBudgetDefinition(0);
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
	public boolean existsCustomerBudgetDefForCust(long customerID, Date startDate, Date endDate) throws ServerArchipelException {
		// whether a budget definition of the customer overlaps the period
		if (endDate == null)
			return !select("select " + FIELDS + " from CUSTOMERBUDGETDEFINITION where CUSTOMER_ID = ? and (ENDDATE is null or ENDDATE >= ?)",
					customerID, startDate).isEmpty();
		// Two periods overlap when each starts no later than the other ends. A stored definition
		// from day 10 to day 20 matches a request from day 15 to day 30, since 10 <= 30 and 20 >=
		// 15; a stored open end (ENDDATE NULL) counts as endless.
		return !select("select " + FIELDS + " from CUSTOMERBUDGETDEFINITION where CUSTOMER_ID = ? and STARTDATE <= ? and (ENDDATE is null or ENDDATE >= ?)",
				customerID, endDate, startDate).isEmpty();
	}

	/**
	 * Both placeholders take endDate; several definitions can match if their periods overlap, and
	 * they come ordered by STARTDATE, earliest first.
	 */
	@Override
	public ArrayList getCustomerBudgetForInvoice(long customerID, Date endDate) throws ServerArchipelException {
		// the customer's budget definitions in force on the invoice's end date
		return select("select " + FIELDS + " from CUSTOMERBUDGETDEFINITION where CUSTOMER_ID = ? and STARTDATE <= ? and (ENDDATE is null or ENDDATE >= ?) order by STARTDATE",
				customerID, endDate, endDate);
	}
}
