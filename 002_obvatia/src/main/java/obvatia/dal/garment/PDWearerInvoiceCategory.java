/*
 * Maps WEARERINVOICECATEGORY rows to WearerInvoiceCategory objects for the PDSimpleTable base: the
 * constructor names the table and columns, and bindValues and readValues write and read the
 * customer ID, code and description in that same order.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.dal.PDSimpleTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the wearer invoice categories of a customer (WEARERINVOICECATEGORY): a code and a description.
 */
@Repository
public class PDWearerInvoiceCategory extends PDSimpleTable<WearerInvoiceCategory> implements IPDWearerInvoiceCategory {

	public PDWearerInvoiceCategory() {
		// The last three column names must stay in the order that bindValues and readValues use.
		super("WEARERINVOICECATEGORY", "CODE", "CUSTOMER_ID", "CODE", "DESCRIPTION");
	}

	@Override
	protected WearerInvoiceCategory newObject() {
		return new WearerInvoiceCategory();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, WearerInvoiceCategory o) throws SQLException {
		stmt.setLong(idx++, o.getCustomer().getID());
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		// The index after the three parameters lets the caller bind further values.
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, WearerInvoiceCategory o) throws SQLException {
		// Only the customer's ID is set here.
		o.setCustomer(new Customer(rs.getLong(idx++)));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		return idx;
	}
}
