/*
 * Reads and writes rent discounts, rows of CUSTOMERRENTDISCOUNT that hang under a line of a
 * customer's product list through PRODUCTLISTPERCUSTOMER_ID. The constructor passes the insert,
 * update and delete to the parent. create, store and loadInfo bind and read through bindValues and
 * readDataIntoObject in the column order of FIELDS. getCollection also loads each discount's
 * product list line with its product, size definition and finishing method.
 * storeAllCustomerRentDiscounts applies a batch of edits according to each line's flag.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerRentDiscount;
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
 * Delegate of CustomerRentDiscount (CUSTOMERRENTDISCOUNT).
 */
@Repository
public class PDCustomerRentDiscount extends PDPOChild<CustomerRentDiscount> implements IPDCustomerRentDiscount {

	/**
	 * DISCOUNT, the nullable column, sits third; binders and readers depend on this exact order.
	 */
	private static final String FIELDS = "CUSTOMERRENTDISCOUNT_ID,PRODUCTLISTPERCUSTOMER_ID,DISCOUNT,STARTDATE,TYPEOFRENT,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerRentDiscount() {
		// The update leaves out the ID and the product list line, so store cannot move a discount
		// to another line. The ID is its sixth parameter.
		super("insert into CUSTOMERRENTDISCOUNT (" + FIELDS + ") values (" + getParams(7) + ")",
				"update CUSTOMERRENTDISCOUNT set DISCOUNT = ?, STARTDATE = ?, TYPEOFRENT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERRENTDISCOUNT_ID = ?",
				"delete from CUSTOMERRENTDISCOUNT where CUSTOMERRENTDISCOUNT_ID = ?");
		TABLENAME = "CUSTOMERRENTDISCOUNT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERRENTDISCOUNT where CUSTOMERRENTDISCOUNT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERRENTDISCOUNT where CUSTOMERRENTDISCOUNT_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerRentDiscount o, long sysUserID) throws Exception {
		// Parameter 1 is the new ID and 2 the parent line. bindValues fills 3 to 7 with discount,
		// start, type of rent, user and time: seven in all, as getParams(7) sets.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERRENTDISCOUNT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerRentDiscount o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// bindValues ends at 5 and returns 6 for the ID. No updated row is raised as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerRentDiscount o, long sysUserID) throws SQLException {
		// A null discount is written as SQL NULL, not 0, so no discount and a zero discount stay
		// apart.
		if (o.getDiscount() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setDouble(idx++, o.getDiscount());
		}
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setInt(idx++, o.getTypeOfRent());
		stmt.setLong(idx++, sysUserID);
		// The stored time is the moment of binding; the object's own timestamp is not changed.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerRentDiscount o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row raises NO_DATA_FOUND. Only the result set is closed; the caller's
			// statement stays open.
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
	public int readDataIntoObject(ResultSet rs, CustomerRentDiscount o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The parent line is read without a NULL check, so NULL would give a line with ID 0.
		o.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(idx++)));
		// getDouble yields 0 for NULL; wasNull restores the null discount that bindValues wrote.
		double vDiscount = rs.getDouble(idx++);
		o.setDiscount(rs.wasNull() ? null : vDiscount);
		o.setStartDate(rs.getTimestamp(idx++));
		o.setTypeOfRent(rs.getByte(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((CustomerRentDiscount) po).getProductListPerCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerRentDiscount " + po.getID();
	}

	@Override
	public ArrayList<CustomerRentDiscount> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from CUSTOMERRENTDISCOUNT where PRODUCTLISTPERCUSTOMER_ID = ? order by CUSTOMERRENTDISCOUNT_ID", parentID);
	}

	@Override
	public ArrayList<CustomerRentDiscount> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// takeOffPriceGridChoices runs before getSQLWhere, so the where clause is built from sc as
		// that call leaves it.
		takeOffPriceGridChoices(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerRentDiscount> result = new ArrayList<CustomerRentDiscount>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERRENTDISCOUNT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERRENTDISCOUNT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerRentDiscount o = new CustomerRentDiscount();
				readDataIntoObject(rs, o, 1);
				// Two more loads per row fill the line, then its product, size definition and
				// finishing method. A list of n discounts therefore costs the select plus these
				// calls for each of the n rows.
				genericLoadInfo(o.getProductListPerCustomer());
				loadInfoOf(o.getProductListPerCustomer().getProduct(), o.getProductListPerCustomer().getSizeDefinition(),
						o.getProductListPerCustomer().getFinishingMethod());
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names, the customer (as the customer's price grids ask) by its product list line's */
	@Override
	public String getDBColumnByProperty(String property) {
		// The subquery is correlated on CUSTOMERRENTDISCOUNT.PRODUCTLISTPERCUSTOMER_ID, so it fits
		// only statements that select from that table under its own name, as getCollection does.
		return "customer".equals(property) ? "(select P.CUSTOMER_ID from PRODUCTLISTPERCUSTOMER P where P.PRODUCTLISTPERCUSTOMER_ID = CUSTOMERRENTDISCOUNT.PRODUCTLISTPERCUSTOMER_ID)" : property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerRentDiscount> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerRentDiscount> result = new ArrayList<CustomerRentDiscount>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound by position with setObject; loadAll passes the parent line
				// ID as the only one.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerRentDiscount o = new CustomerRentDiscount();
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
	public void storeAllCustomerRentDiscounts(ArrayList lines) throws ServerArchipelException {
		// each line holds its own parent: 'I' creates, 'U' stores and 'D' removes it, as the prices helper does
		for (Object line : lines) {
			CustomerRentDiscount discount = (CustomerRentDiscount) line;
			// Lines are handled in list order. Any flag other than the three leaves the line
			// untouched, and an item that is not a CustomerRentDiscount stops the batch with a
			// ClassCastException at the cast above.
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
			default:
				break;
			}
		}
	}
}
