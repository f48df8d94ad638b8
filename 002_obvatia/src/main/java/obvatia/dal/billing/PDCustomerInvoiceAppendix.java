/*
 * Maps CustomerInvoiceAppendix objects to CUSTOMERINVOICEAPPENDIX rows as a child delegate whose
 * parent ID is the customer ID. The INSERT, UPDATE and DELETE text goes to the PDPOChild
 * constructor, and the create and store hooks copy the parent ID into the object before bindValues
 * writes it, so each row follows the parent passed in. readDataIntoObject reads the five FIELDS
 * columns for loadInfo, getCollection and loadAll. loadAll also fills in each referenced appendix
 * definition through genericLoad.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.bl.billing.InvoiceAppendixDefinition;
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

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerInvoiceAppendix (CUSTOMERINVOICEAPPENDIX).
 */
@Repository
public class PDCustomerInvoiceAppendix extends PDPOChild<CustomerInvoiceAppendix> implements IPDCustomerInvoiceAppendix {

	/**
	 * Five columns whose order is shared by the INSERT text, readDataIntoObject and, after the ID,
	 * bindValues.
	 */
	private static final String FIELDS = "CUSTOMERINVOICEAPPENDIX_ID,CUSTOMER_ID,INVOICEAPPENDIXDEFINITION_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerInvoiceAppendix() {
		// The insert takes five placeholders; the update binds four values and then the ID at 5.
		super("insert into CUSTOMERINVOICEAPPENDIX (" + FIELDS + ") values (" + getParams(5) + ")",
				"update CUSTOMERINVOICEAPPENDIX set CUSTOMER_ID = ?, INVOICEAPPENDIXDEFINITION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERINVOICEAPPENDIX_ID = ?",
				"delete from CUSTOMERINVOICEAPPENDIX where CUSTOMERINVOICEAPPENDIX_ID = ?");
		TABLENAME = "CUSTOMERINVOICEAPPENDIX";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERINVOICEAPPENDIX where CUSTOMERINVOICEAPPENDIX_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERINVOICEAPPENDIX where CUSTOMERINVOICEAPPENDIX_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerInvoiceAppendix o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERINVOICEAPPENDIX");
		o.setID(id);
		stmt.setLong(1, id);
		// The parent ID overrides any customer ID already on the object, so bindValues writes the
		// parent passed in.
		o.setCustomerID(parentID);
		int idx = 2;
		// Fills placeholders 2 to 5; the returned index is not needed because the ID is already at
		// 1.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerInvoiceAppendix o, long sysUserID) throws Exception {
		// As in create, the parent passed in decides the customer of the stored row.
		o.setCustomerID(parentID);
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerInvoiceAppendix o, long sysUserID) throws SQLException {
		// Example: from idx 1 it binds customer, definition, user and time at 1..4 and returns 5,
		// where store puts the ID.
		stmt.setLong(idx++, o.getCustomerID());
		// A missing definition is stored as NULL, which readDataIntoObject turns back into null.
		if (o.getInvoiceAppendixDefinition() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getInvoiceAppendixDefinition().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the clock at binding, not a value taken from the object.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerInvoiceAppendix o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// No row means NO_DATA_FOUND; only the first row is read.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// The statement is the caller's, so only the result set is closed.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerInvoiceAppendix o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCustomerID(rs.getLong(idx++));
		// wasNull right after getLong separates a NULL definition from ID 0; the new definition
		// gets only its ID, and its other fields are not loaded here.
		long definitionID = rs.getLong(idx++);
		InvoiceAppendixDefinition definition = null;
		if (!rs.wasNull()) {
			definition = new InvoiceAppendixDefinition();
			definition.setID(definitionID);
		}
		o.setInvoiceAppendixDefinition(definition);
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The customer ID on the object serves as its parent ID.
		return ((CustomerInvoiceAppendix) po).getCustomerID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerInvoiceAppendix " + po.getID();
	}

	@Override
	public ArrayList<CustomerInvoiceAppendix> loadAll(long parentID) throws ServerArchipelException {
		// All appendices of one customer, ordered by ID, with their definitions loaded by select.
		return select("select " + FIELDS + " from CUSTOMERINVOICEAPPENDIX where CUSTOMER_ID = ? order by CUSTOMERINVOICEAPPENDIX_ID", parentID);
	}

	@Override
	public ArrayList<CustomerInvoiceAppendix> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerInvoiceAppendix> result = new ArrayList<CustomerInvoiceAppendix>();
		try {
			// sc goes straight to getSQLWhere; when that yields no text, the query selects every
			// row and binds nothing.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERINVOICEAPPENDIX"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERINVOICEAPPENDIX_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerInvoiceAppendix o = new CustomerInvoiceAppendix();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// After a handled failure the list built so far is returned, so it may be empty or
			// partial but is not null.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Criteria property names are used as SQL column names as they stand, so callers must give
		// column names.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters, each with its appendix definition loaded */
	private ArrayList<CustomerInvoiceAppendix> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerInvoiceAppendix> result = new ArrayList<CustomerInvoiceAppendix>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound by position with setObject, starting at 1, in the order given.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerInvoiceAppendix o = new CustomerInvoiceAppendix();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
			// Definitions are loaded only after every row has been read, so no other statement
			// runs while the result set is being walked; rows without a definition are skipped.
			for (CustomerInvoiceAppendix o : result) {
				if (o.getInvoiceAppendixDefinition() != null) {
					genericLoad(o.getInvoiceAppendixDefinition());
				}
			}
		} catch (Exception ex) {
			// If handle returns, the rows read so far are still returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
