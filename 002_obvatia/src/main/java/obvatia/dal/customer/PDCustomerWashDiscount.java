/*
 * Maps CUSTOMERWASHDISCOUNT rows, each the child of a PRODUCTLISTPERCUSTOMER row, to
 * CustomerWashDiscount objects and back, with every SQL text built once in the constructor around
 * the FIELDS column order. Inserts bind the new ID and the parent ID and then the shared
 * bindValues, updates bind bindValues first and the ID last, and every read walks FIELDS in the
 * same order through readDataIntoObject. loadAll, getCollection and select return rows ordered by
 * ID; only getCollection also loads each row's product list line and that line's product, size
 * definition and finishing method. storeAllCustomerWashDiscounts applies a mixed batch of lines by
 * their flags.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.bl.customer.ProductListPerCustomer;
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
 * Delegate of CustomerWashDiscount (CUSTOMERWASHDISCOUNT).
 */
@Repository
public class PDCustomerWashDiscount extends PDPOChild<CustomerWashDiscount> implements IPDCustomerWashDiscount {

	/**
	 * Column order shared by the insert, every select and readDataIntoObject, so a change here
	 * means the same change in the bind and read order. The ID comes first and the parent second,
	 * which is why create binds those two itself before bindValues.
	 */
	private static final String FIELDS = "CUSTOMERWASHDISCOUNT_ID,PRODUCTLISTPERCUSTOMER_ID,DISCOUNT,STARTDATE,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerWashDiscount() {
		// The update leaves out both the ID and the parent column, so store can change a
		// discount's values but never move it to another product list line.
		super("insert into CUSTOMERWASHDISCOUNT (" + FIELDS + ") values (" + getParams(6) + ")",
				"update CUSTOMERWASHDISCOUNT set DISCOUNT = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERWASHDISCOUNT_ID = ?",
				"delete from CUSTOMERWASHDISCOUNT where CUSTOMERWASHDISCOUNT_ID = ?");
		TABLENAME = "CUSTOMERWASHDISCOUNT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERWASHDISCOUNT where CUSTOMERWASHDISCOUNT_ID = ?";
		// The for update keeps the selected row locked until the transaction ends; only the user
		// and timestamp columns are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERWASHDISCOUNT where CUSTOMERWASHDISCOUNT_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerWashDiscount o, long sysUserID) throws Exception {
		// The new ID comes from getTableNextID on the transaction's connection and is set on the
		// object before the insert runs, so the object holds it even if execute throws.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERWASHDISCOUNT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		// Worked order for the six placeholders: 1 ID, 2 parent, then bindValues fills 3 discount,
		// 4 start date, 5 user and 6 timestamp; the 7 it returns is not needed here.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerWashDiscount o, long sysUserID) throws Exception {
		// Update order: bindValues fills 1 discount through 4 timestamp and returns 5, the slot of
		// the ID in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this ID; that is raised as an SQLException whose
		// vendor code is NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerWashDiscount o, long sysUserID) throws SQLException {
		// A null discount is written as SQL NULL; unboxing it for setDouble would throw a
		// NullPointerException.
		if (o.getDiscount() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setDouble(idx++, o.getDiscount());
		}
		// A null start date stays NULL; any other date is turned into a java.sql.Timestamp of the
		// same milliseconds.
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setLong(idx++, sysUserID);
		// TIMESTAMP always takes the JVM's current time, so each insert and each update records
		// when it was written, whatever the object held.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerWashDiscount o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, CustomerWashDiscount o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(idx++)));
		double vDiscount = rs.getDouble(idx++);
		// getDouble gives 0 for SQL NULL, so wasNull is what tells a missing discount (null) from
		// a real 0.
		o.setDiscount(rs.wasNull() ? null : vDiscount);
		o.setStartDate(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// Read from index 1, as every caller here does, this returns 7.
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((CustomerWashDiscount) po).getProductListPerCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerWashDiscount " + po.getID();
	}

	@Override
	public ArrayList<CustomerWashDiscount> loadAll(long parentID) throws ServerArchipelException {
		// Discounts of one product list line in ID order; unlike getCollection, no related objects
		// are loaded.
		return select("select " + FIELDS + " from CUSTOMERWASHDISCOUNT where PRODUCTLISTPERCUSTOMER_ID = ? order by CUSTOMERWASHDISCOUNT_ID", parentID);
	}

	@Override
	public ArrayList<CustomerWashDiscount> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Runs before getSQLWhere, so the where clause and its bind variables are built from the
		// criteria as this call leaves them.
		takeOffPriceGridChoices(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerWashDiscount> result = new ArrayList<CustomerWashDiscount>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// With no criteria getSQLWhere gives null, so the select has no where clause and
			// nothing is bound.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERWASHDISCOUNT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERWASHDISCOUNT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerWashDiscount o = new CustomerWashDiscount();
				readDataIntoObject(rs, o, 1);
				// The row holds only the parent's ID; the parent goes to genericLoadInfo first
				// because its product, size definition and finishing method are read from it on
				// the next line.
				genericLoadInfo(o.getProductListPerCustomer());
				loadInfoOf(o.getProductListPerCustomer().getProduct(), o.getProductListPerCustomer().getSizeDefinition(),
						o.getProductListPerCustomer().getFinishingMethod());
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

	/** the selection criteria name columns by their own names, the customer (as the customer's price grids ask) by its product list line's */
	@Override
	public String getDBColumnByProperty(String property) {
		// Example: the property customer becomes a scalar subquery giving the CUSTOMER_ID of the
		// row's product list line, so a customer filter works although this table has no customer
		// column.
		return "customer".equals(property) ? "(select P.CUSTOMER_ID from PRODUCTLISTPERCUSTOMER P where P.PRODUCTLISTPERCUSTOMER_ID = CUSTOMERWASHDISCOUNT.PRODUCTLISTPERCUSTOMER_ID)" : property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerWashDiscount> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerWashDiscount> result = new ArrayList<CustomerWashDiscount>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound in order from index 1 with setObject, so their number and order
			// must match the statement's question marks.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerWashDiscount o = new CustomerWashDiscount();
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
	public void storeAllCustomerWashDiscounts(ArrayList lines) throws ServerArchipelException {
		// each line holds its own parent: 'I' creates, 'U' stores and 'D' removes it, as the prices helper does
		for (Object line : lines) {
			CustomerWashDiscount discount = (CustomerWashDiscount) line;
			switch (discount.getDbFlag()) {
			case 'I':
				create(discount);
				break;
			case 'U':
				store(discount);
				break;
			case 'D':
				remove(discount.getID());
				break;
			// Any other flag leaves the line untouched.
			default:
				break;
			}
		}
	}
}
