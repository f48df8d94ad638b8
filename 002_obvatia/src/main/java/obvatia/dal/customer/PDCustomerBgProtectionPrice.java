/*
 * Reads and writes rows of the CUSTOMERBGPROTECTIONPRICE table for CustomerBgProtectionPrice
 * objects, each row a child of a customer through CUSTOMER_ID. The constructor gives the PDPOChild
 * superclass the insert, update and delete SQL, plus the single-row load and lock queries. create
 * and store fill the insert and update parameters, and both share bindValues for the value
 * columns. Every read path (loadInfo, loadAll, getCollection and the private select) turns rows
 * into objects with readDataIntoObject, so its column order must match FIELDS.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerBgProtectionPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.customer.Customer;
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
import java.util.Collection;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerBgProtectionPrice (CUSTOMERBGPROTECTIONPRICE).
 */
@Repository
public class PDCustomerBgProtectionPrice extends PDPOChild<CustomerBgProtectionPrice> implements IPDCustomerBgProtectionPrice {

	/**
	 * The order of these nine columns fixes the parameter positions in create and the read order
	 * in readDataIntoObject, so changing one means changing all three.
	 */
	private static final String FIELDS = "CUSTOMERBGPROTECTIONPRICE_ID,CUSTOMER_ID,PRICECOMPONENT,PRODUCT_ID,SIZEDEFINITION_ID,STARTDATE,PRICE,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerBgProtectionPrice() {
		// The nine insert placeholders match the nine FIELDS columns. The update leaves out
		// CUSTOMER_ID, so store cannot move a price to another customer.
		super("insert into CUSTOMERBGPROTECTIONPRICE (" + FIELDS + ") values (" + getParams(9) + ")",
				"update CUSTOMERBGPROTECTIONPRICE set PRICECOMPONENT = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, STARTDATE = ?, PRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERBGPROTECTIONPRICE_ID = ?",
				"delete from CUSTOMERBGPROTECTIONPRICE where CUSTOMERBGPROTECTIONPRICE_ID = ?");
		TABLENAME = "CUSTOMERBGPROTECTIONPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERBGPROTECTIONPRICE where CUSTOMERBGPROTECTIONPRICE_ID = ?";
		// Reads the last user and timestamp of one row while taking a row lock with for update.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERBGPROTECTIONPRICE where CUSTOMERBGPROTECTIONPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerBgProtectionPrice o, long sysUserID) throws Exception {
		// The new ID comes from the current transaction's connection and is set on the object
		// before the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERBGPROTECTIONPRICE");
		o.setID(id);
		// Insert positions are 1 for the ID and 2 for CUSTOMER_ID, and bindValues fills positions
		// 3 through 9.
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerBgProtectionPrice o, long sysUserID) throws Exception {
		// In the update, bindValues fills positions 1 to 7 and returns 8, which is the
		// where-clause ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No row updated, for example when the ID no longer exists, is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerBgProtectionPrice o, long sysUserID) throws SQLException {
		// Traced from create with idx 3: PRICECOMPONENT 3, PRODUCT_ID 4, SIZEDEFINITION_ID 5,
		// STARTDATE 6, PRICE 7, SYSTEMUSER_ID 8, TIMESTAMP 9, then 10 is returned.
		stmt.setInt(idx++, o.getPriceComponent());
		if (o.getProduct() == null) {
			// A missing product is stored as SQL NULL, which readDataIntoObject turns back into a
			// null product.
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProduct().getID());
		}
		if (o.getSizeDefinition() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSizeDefinition().getID());
		}
		// A null start date is bound as a null timestamp. Otherwise its milliseconds are kept.
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setDouble(idx++, o.getPrice());
		stmt.setLong(idx++, sysUserID);
		// The stored timestamp is the current server time, not the object's own timestamp.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerBgProtectionPrice o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An ID with no row raises NO_DATA_FOUND rather than leaving the object unchanged.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed here, because the statement was passed in by the
			// caller.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerBgProtectionPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The customer is rebuilt from its ID alone.
		o.setCustomer(new Customer(rs.getLong(idx++)));
		o.setPriceComponent(rs.getInt(idx++));
		// getLong gives 0 for a NULL column, so wasNull is what tells a missing product apart from
		// ID 0.
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		o.setStartDate(rs.getTimestamp(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent ID that PDPOChild works with is the customer's ID.
		return ((CustomerBgProtectionPrice) po).getCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerBgProtectionPrice " + po.getID();
	}

	@Override
	public ArrayList<CustomerBgProtectionPrice> loadAll(long parentID) throws ServerArchipelException {
		// Returns every price of one customer, in ID order.
		return select("select " + FIELDS + " from CUSTOMERBGPROTECTIONPRICE where CUSTOMER_ID = ? order by CUSTOMERBGPROTECTIONPRICE_ID", parentID);
	}

	@Override
	public ArrayList<CustomerBgProtectionPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerBgProtectionPrice> result = new ArrayList<CustomerBgProtectionPrice>();
		try {
			// A null where clause selects every row, and then no variables are bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERBGPROTECTIONPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERBGPROTECTIONPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerBgProtectionPrice o = new CustomerBgProtectionPrice();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Any failure, including SQL errors, is passed to ExceptionHandlerServer.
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
	private ArrayList<CustomerBgProtectionPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerBgProtectionPrice> result = new ArrayList<CustomerBgProtectionPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// JDBC parameters count from 1, so parameters[0] fills the first placeholder.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerBgProtectionPrice o = new CustomerBgProtectionPrice();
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
	public ArrayList getAllCustomerBgProtectionPrices(ProductListPerCustomer parent, int priceComponent) throws ServerArchipelException {
		// the customer's prices of the price component for the product and size of the line, the latest first
		return select("select " + FIELDS + " from CUSTOMERBGPROTECTIONPRICE where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and PRICECOMPONENT = ?"
				+ " order by STARTDATE desc", parent.getCustomer().getID(), parent.getProduct().getID(), parent.getSizeDefinition().getID(), priceComponent);
	}

	@Override
	public Collection<? extends GenericPrice> getCollectionExtended(SelectionCriteria sc) throws ServerArchipelException {
		// Returns the same list as getCollection, typed as GenericPrice values.
		return getCollection(sc);
	}

	/**
	 * Loads every matching row and only tests whether the list is empty.
	 */
	@Override
	public boolean isCustomerBgProtectionDefined(long customerLinkID) throws ServerArchipelException {
		// whether the customer of the link has a budget protection price
		return !select("select " + FIELDS + " from CUSTOMERBGPROTECTIONPRICE where CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMER_LINK where CUSTOMER_LINK_ID = ?)",
				customerLinkID).isEmpty();
	}
}
