/*
 * Maps the invoice line types of a budget definition to CUSTOMERBUDGETINVLINETYPE rows as a child
 * delegate, whose parent is the definition. create writes the parent ID into
 * CUSTOMERBUDGETDEFINITION_ID, and getParentID takes that ID from the line's definition. store
 * changes only the invoice line type, the user and the timestamp, never the parent. loadAll lists
 * a definition's lines through select and readDataIntoObject, and remove deletes a line by its ID.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CustomerBudgetInvLineType;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerBudgetInvLineType (CUSTOMERBUDGETINVLINETYPE).
 */
@Repository
public class PDCustomerBudgetInvLineType extends PDPOChild<CustomerBudgetInvLineType> implements IPDCustomerBudgetInvLineType {

	/**
	 * The order is the ID, the parent, the invoice line type, the user and the timestamp; create
	 * binds the first two itself and bindValues binds the remaining three.
	 */
	private static final String FIELDS = "CUSTOMERBUDGETINVLINETYPE_ID,CUSTOMERBUDGETDEFINITION_ID,INVOICELINETYPE_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerBudgetInvLineType() {
		// The update does not set CUSTOMERBUDGETDEFINITION_ID, so a stored line cannot be moved to
		// another definition.
		super("insert into CUSTOMERBUDGETINVLINETYPE (" + FIELDS + ") values (" + getParams(5) + ")",
				"update CUSTOMERBUDGETINVLINETYPE set INVOICELINETYPE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERBUDGETINVLINETYPE_ID = ?",
				"delete from CUSTOMERBUDGETINVLINETYPE where CUSTOMERBUDGETINVLINETYPE_ID = ?");
		TABLENAME = "CUSTOMERBUDGETINVLINETYPE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERBUDGETINVLINETYPE where CUSTOMERBUDGETINVLINETYPE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERBUDGETINVLINETYPE where CUSTOMERBUDGETINVLINETYPE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerBudgetInvLineType o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERBUDGETINVLINETYPE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The parent ID takes position 2; the parentID argument is used only here.
		stmt.setLong(idx++, parentID);
		// bindValues fills positions 3 to 5.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerBudgetInvLineType o, long sysUserID) throws Exception {
		// bindValues binds positions 1 to 3 and returns 4, the position of the ID in the where
		// clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID is not in the table; that is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerBudgetInvLineType o, long sysUserID) throws SQLException {
		// A missing invoice line type is written as NULL and read back as null through wasNull.
		if (o.getInvoiceLineType() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getInvoiceLineType().getID());
		}
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerBudgetInvLineType o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as NO_DATA_FOUND; only the result set is closed here, not
			// the statement passed in.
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
	public int readDataIntoObject(ResultSet rs, CustomerBudgetInvLineType o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The definition holds only its ID, and no wasNull check is made, so a NULL parent column
		// gives ID 0.
		o.setCustomerBudgetDefinition(new CustomerBudgetDefinition(rs.getLong(idx++)));
		long invoiceLineTypeID = rs.getLong(idx++);
		o.setInvoiceLineType(rs.wasNull() ? null : new InvoiceLineType(invoiceLineTypeID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The line must hold its definition, or this call fails.
		return ((CustomerBudgetInvLineType) po).getCustomerBudgetDefinition().getID();
	}

	/** deletes the line by its ID alone, which needs no parent */
	@Override
	public void remove(CustomerBudgetInvLineType obj) throws ServerArchipelException {
		remove(obj.getID());
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerBudgetInvLineType " + po.getID();
	}

	@Override
	public ArrayList<CustomerBudgetInvLineType> loadAll(long parentID) throws ServerArchipelException {
		// The lines come in order of their IDs.
		return select("select " + FIELDS + " from CUSTOMERBUDGETINVLINETYPE where CUSTOMERBUDGETDEFINITION_ID = ? order by CUSTOMERBUDGETINVLINETYPE_ID", parentID);
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerBudgetInvLineType> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerBudgetInvLineType> result = new ArrayList<CustomerBudgetInvLineType>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// The parameters are bound in order from position 1.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerBudgetInvLineType o = new CustomerBudgetInvLineType();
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
}
