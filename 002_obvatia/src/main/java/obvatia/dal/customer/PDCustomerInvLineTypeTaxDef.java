/*
 * Maintains CUSTOMERINVLINETYPETAXDEF, which links a customer and an invoice line type to a tax
 * group, using its own SQL instead of the PersistenceDelegate templates. Inserts and deletes go
 * through execute, which binds its varargs in order. getCollection reads the links matching
 * criteria on customer and invoiceLineType. The generic create, store and loadInfo are refused
 * with UnsupportedOperationException.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInvLineTypeTaxDef;
import obvatia.exceptions.ServerArchipelException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.DbUtils;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerInvLineTypeTaxDef.
 */
@Repository
public class PDCustomerInvLineTypeTaxDef extends PersistenceDelegate<PersistentObject> implements IPDCustomerInvLineTypeTaxDef {


	@Override
	public void create(CustomerInvLineTypeTaxDef tax) throws ServerArchipelException {
		// Calls getID on the customer, the invoice line type and the tax group, so all three must
		// be set; the placeholders take them in that order.
		execute("insert into CUSTOMERINVLINETYPETAXDEF (CUSTOMER_ID, INVOICELINETYPE_ID, TAXGROUP_ID) values (?, ?, ?)", tax.getCustomer().getID(),
				tax.getInvoiceLineType().getID(), tax.getTaxGroup().getID());
	}

	@Override
	public void removeCustomerInvLineTypeTaxDef(long customerID, long invLineTypeID) throws ServerArchipelException {
		// Removes every row of the customer and invoice line type pair, whatever its tax group.
		execute("delete from CUSTOMERINVLINETYPETAXDEF where CUSTOMER_ID = ? and INVOICELINETYPE_ID = ?", customerID, invLineTypeID);
	}

	/** runs the statement with the parameters */
	private void execute(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// JDBC indices start at 1, so parameter i goes to placeholder i + 1; setObject leaves
			// the SQL type to the driver, based on the boxed values passed here.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerInvLineTypeTaxDef reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerInvLineTypeTaxDef reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDCustomerInvLineTypeTaxDef reads and writes with its own queries");
	}

	/** the customers' tax groups per invoice line type of the conditions (customer, invoiceLineType) */
	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PersistentObject> result = new ArrayList<PersistentObject>();
		try {
			// Rows are sorted by customer, then by invoice line type; without criteria all rows
			// are read.
			stmt = Transaction.getConnection().prepareStatement("select CUSTOMER_ID, INVOICELINETYPE_ID, TAXGROUP_ID from CUSTOMERINVLINETYPETAXDEF"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMER_ID, INVOICELINETYPE_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerInvLineTypeTaxDef tax = new CustomerInvLineTypeTaxDef();
				// The customer and the invoice line type are built from their IDs only, not
				// loaded.
				tax.setCustomer(new Customer(rs.getLong(1)));
				tax.setInvoiceLineType(new InvoiceLineType(rs.getLong(2)));
				long taxGroupID = rs.getLong(3);
				// wasNull is checked after getLong because getLong returns 0 for SQL NULL, so a
				// link without a tax group gets null rather than a TaxGroup with ID 0.
				tax.setTaxGroup(rs.wasNull() ? null : new TaxGroup(taxGroupID));
				result.add(tax);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Columns are unqualified because the query reads a single table; other properties throw
		// IllegalArgumentException.
		if (property.equals("customer"))
			return "CUSTOMER_ID";
		if (property.equals("invoiceLineType"))
			return "INVOICELINETYPE_ID";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
