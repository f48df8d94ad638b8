/*
 * Keeps the turnover groups a customer assigns to a product per kind of turnover in
 * CUSTOMERPRODUCTTOGDEF, one row per customer, product, type and group, written with its own SQL
 * through execute. For invoicing, it hands the matching groups, the line's amount and a business
 * unit to TurnoverGroupAmounts.split. The generic row-based entry points of PersistenceDelegate
 * throw.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.util.SelectionCriteria;

import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CustomerProductTogDef;
import obvatia.exceptions.ServerArchipelException;
import java.sql.PreparedStatement;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.DbUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerProductTogDef.
 */
@Repository
public class PDCustomerProductTogDef extends PersistenceDelegate<PersistentObject> implements IPDCustomerProductTogDef {


	@Override
	public void create(CustomerProductTogDef cptd) throws ServerArchipelException {
		// The turnover group is required: no null check guards getTurnoverGroup, unlike the tax
		// group in the tax definitions.
		execute("insert into CUSTOMERPRODUCTTOGDEF (CUSTOMER_ID, PRODUCT_ID, TYPE, TURNOVERGROUP_ID) values (?, ?, ?, ?)",
				cptd.getCustomer().getID(), cptd.getProduct().getID(), cptd.getType(), cptd.getTurnoverGroup().getID());
	}

	@Override
	public void deleteCustomerProductTog(long customerID, long productID, int type, long turnoverGroupID) throws ServerArchipelException {
		// All four key columns are matched, so only that one group of the type is removed.
		execute("delete from CUSTOMERPRODUCTTOGDEF where CUSTOMER_ID = ? and PRODUCT_ID = ? and TYPE = ? and TURNOVERGROUP_ID = ?", customerID, productID, type, turnoverGroupID);
	}

	@Override
	public HashMap getCustomerProductTogForInvoiceLine(long customerID, long productID, long invoiceLineTypeID, double amount, int decimals, long invoiceLineSubType, ArrayList allInvoiceLineActivities, InvoiceLineVarious invLine) throws ServerArchipelException {
		// The cast makes Java pick the InvoiceLine overload below; without it, this method would
		// call itself.
		return getCustomerProductTogForInvoiceLine(customerID, productID, invoiceLineTypeID, amount, decimals, invoiceLineSubType, allInvoiceLineActivities, (InvoiceLine) invLine);
	}

	/**
	 * The line's amount split over the turnover groups that the customer defined for the product and the kind of turnover
	 * (TYPE, the line's subtype: 1 rent, 2 wash, 3 replacement, 4 sales, 5 wash COG), in equal shares, per business unit
	 * of the line's activities (else the line's); null without a definition.
	 */
	@Override
	public HashMap getCustomerProductTogForInvoiceLine(long customerID, long productID, long invoiceLineTypeID, double amount, int invoiceAmountDecimals, long invoiceLineSubType, ArrayList allInvoiceLineActivities, InvoiceLine invLine) throws ServerArchipelException {
		// The line's processing business unit is used first; with no line, or a line without one,
		// the session's current business unit is used.
		long businessUnitID = invLine != null && invLine.getProcessingBusinessUnit() != null ? invLine.getProcessingBusinessUnit().getID()
				: getSession().getCurrentBusinessUnit().getID();
		// The query selects a second, null column beside each group. Its three parameters are the
		// customer, the product and the line's subtype, which is matched as TYPE.
		return TurnoverGroupAmounts.split("select TURNOVERGROUP_ID, null from CUSTOMERPRODUCTTOGDEF where CUSTOMER_ID = ? and PRODUCT_ID = ? and TYPE = ? "
				+ "order by TURNOVERGROUP_ID", new Object[] { customerID, productID, invoiceLineSubType }, amount, invoiceAmountDecimals,
				allInvoiceLineActivities, businessUnitID);
	}

	@Override
	public void store(CustomerProductTogDef cptd) throws ServerArchipelException {
		// the row is its key (customer, product, type, turnover group): nothing else to change
		execute("update CUSTOMERPRODUCTTOGDEF set TURNOVERGROUP_ID = ? where CUSTOMER_ID = ? and PRODUCT_ID = ? and TYPE = ? and TURNOVERGROUP_ID = ?",
				cptd.getTurnoverGroup().getID(), cptd.getCustomer().getID(), cptd.getProduct().getID(), cptd.getType(), cptd.getTurnoverGroup().getID());
	}

	/** runs the statement with the parameters */
	private void execute(String sqlStatement, Object... parameters) throws ServerArchipelException {
		// Parameters are bound by position; the number of changed rows is not checked; errors go
		// to ExceptionHandlerServer.handle; the statement is closed in finally.
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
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
		// Each of the four generic entry points throws UnsupportedOperationException.
		throw new UnsupportedOperationException("PDCustomerProductTogDef reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerProductTogDef reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDCustomerProductTogDef reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerProductTogDef reads and writes with its own queries");
	}
}
