/*
 * Persists customer cost specifications through PDSimpleTable. The constructor names the table,
 * the CODE column and then the four value columns, and bindValues and readValues handle those four
 * columns in that same order, each returning the next index.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerCostSpecification;
import obvatia.dal.PDSimpleTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the cost specifications of customers (table CUSTOMERCOSTSPECIFICATION): code,
 * description, customer and whether it is active, listed by code.
 */
@Repository
public class PDCustomerCostSpecification extends PDSimpleTable<CustomerCostSpecification> implements IPDCustomerCostSpecification {

	public PDCustomerCostSpecification() {
		super("CUSTOMERCOSTSPECIFICATION", "CODE", "CODE", "DESCRIPTION", "CUSTOMER_ID", "ACTIVE");
	}

	@Override
	protected CustomerCostSpecification newObject() {
		return new CustomerCostSpecification(-1);
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, CustomerCostSpecification o) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		// A customer ID of 0 or less is written as NULL; on reading, getLong gives 0 for that
		// NULL.
		if (o.getCustomerID() > 0)
			stmt.setLong(idx++, o.getCustomerID());
		else
			stmt.setNull(idx++, Types.NUMERIC);
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, CustomerCostSpecification o) throws SQLException {
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setCustomerID(rs.getLong(idx++));
		// Only "Y" reads as active.
		o.setActive("Y".equals(rs.getString(idx++)));
		return idx;
	}
}
