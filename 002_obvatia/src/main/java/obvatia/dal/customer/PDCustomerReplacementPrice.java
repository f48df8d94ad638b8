/*
 * Maps customer replacement prices between CustomerReplacementPrice objects and rows of
 * CUSTOMERREPLACEMENTPRICE, each linked to a customer by CUSTOMER_ID. create and store share
 * bindValues, so the insert and the update bind the same column order. Every read fills objects
 * through readDataIntoObject in the order of FIELDS. Unlike the other reads, getCollection first
 * passes the criteria to takeOffPriceGridChoices, then builds its where clause, then calls
 * loadInfoOf for each price's product and size definition. The customer is held as a plain ID, not
 * as a Customer object.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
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
 * Delegate of CustomerReplacementPrice (CUSTOMERREPLACEMENTPRICE).
 */
@Repository
public class PDCustomerReplacementPrice extends PDPOChild<CustomerReplacementPrice> implements IPDCustomerReplacementPrice {

	/**
	 * The insert, the update's set list (without the first two columns) and readDataIntoObject all
	 * depend on this order of twelve columns.
	 */
	private static final String FIELDS = "CUSTOMERREPLACEMENTPRICE_ID,CUSTOMER_ID,PRICE,STARTDATE,SIZEDEFINITION_ID,SIZEBILLINGGROUP_ID,PRODUCT_ID,CREATIONUSER_ID,RATIFICATIONSTARTDATE,RATIFICATIONUSER_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerReplacementPrice() {
		super("insert into CUSTOMERREPLACEMENTPRICE (" + FIELDS + ") values (" + getParams(12) + ")",
				"update CUSTOMERREPLACEMENTPRICE set PRICE = ?, STARTDATE = ?, SIZEDEFINITION_ID = ?, SIZEBILLINGGROUP_ID = ?, PRODUCT_ID = ?, CREATIONUSER_ID = ?, RATIFICATIONSTARTDATE = ?, RATIFICATIONUSER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERREPLACEMENTPRICE_ID = ?",
				"delete from CUSTOMERREPLACEMENTPRICE where CUSTOMERREPLACEMENTPRICE_ID = ?");
		TABLENAME = "CUSTOMERREPLACEMENTPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERREPLACEMENTPRICE where CUSTOMERREPLACEMENTPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERREPLACEMENTPRICE where CUSTOMERREPLACEMENTPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerReplacementPrice o, long sysUserID) throws Exception {
		// The new ID is set on the object before the insert runs, so a failed insert still leaves
		// that ID on the object.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERREPLACEMENTPRICE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		// Placeholders 1 and 2 take the ID and the customer, and bindValues fills 3 to 12 with the
		// ten value columns, which makes the insert's twelve placeholders.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerReplacementPrice o, long sysUserID) throws Exception {
		// The update sets ten columns, so bindValues fills 1 to 10 and returns 11, where the where
		// clause takes the ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An update that touched no row raises NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerReplacementPrice o, long sysUserID) throws SQLException {
		stmt.setDouble(idx++, o.getPrice());
		// The start date is turned into a Timestamp through getTime; a null start date stays null.
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		// Size definition, size billing group and product are each optional: a null one is written
		// as SQL NULL and read back as null.
		if (o.getSizeDefinition() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSizeDefinition().getID());
		}
		if (o.getSizeBillingGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSizeBillingGroup().getID());
		}
		if (o.getProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProduct().getID());
		}
		stmt.setLong(idx++, o.getCreationUserID());
		stmt.setTimestamp(idx++, o.getRatificationStartDate() == null ? null : new java.sql.Timestamp(o.getRatificationStartDate().getTime()));
		stmt.setLong(idx++, o.getRatificationUserID());
		stmt.setLong(idx++, sysUserID);
		// TIMESTAMP is set to the current time on every write, whatever value the object holds.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerReplacementPrice o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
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
	public int readDataIntoObject(ResultSet rs, CustomerReplacementPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCustomerID(rs.getLong(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		// getLong reads NULL as 0, so checking wasNull right after each optional ID keeps a
		// missing reference as null instead of an object with ID 0.
		long sizeDefinitionID = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long sizeBillingGroupID = rs.getLong(idx++);
		o.setSizeBillingGroup(rs.wasNull() ? null : new SizeBillingGroup(sizeBillingGroupID));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		o.setCreationUserID(rs.getLong(idx++));
		o.setRatificationStartDate(rs.getTimestamp(idx++));
		o.setRatificationUserID(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((CustomerReplacementPrice) po).getCustomerID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerReplacementPrice " + po.getID();
	}

	@Override
	public ArrayList<CustomerReplacementPrice> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from CUSTOMERREPLACEMENTPRICE where CUSTOMER_ID = ? order by CUSTOMERREPLACEMENTPRICE_ID", parentID);
	}

	@Override
	public ArrayList<CustomerReplacementPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The criteria go to takeOffPriceGridChoices before getSQLWhere, so any change that call
		// makes to them shows up in the where clause.
		takeOffPriceGridChoices(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerReplacementPrice> result = new ArrayList<CustomerReplacementPrice>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERREPLACEMENTPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERREPLACEMENTPRICE_ID");
			// A null where clause means there are no conditions, so nothing is bound and every row
			// of the table is read.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerReplacementPrice o = new CustomerReplacementPrice();
				readDataIntoObject(rs, o, 1);
				// readDataIntoObject built the product and size definition from their IDs alone;
				// loadInfoOf gets both for each price, and either one may be null.
				loadInfoOf(o.getProduct(), o.getSizeDefinition());
				result.add(o);
			}
		} catch (Exception ex) {
			// Errors go to ExceptionHandlerServer.handle; if that call returns, the prices read so
			// far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names, the customer (as the customer's price grids ask) by its ID */
	@Override
	public String getDBColumnByProperty(String property) {
		// For example, a criterion on "customer" becomes CUSTOMER_ID, while "PRICE" stays PRICE.
		return "customer".equals(property) ? "CUSTOMER_ID" : property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerReplacementPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerReplacementPrice> result = new ArrayList<CustomerReplacementPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound in order, starting at placeholder 1.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerReplacementPrice o = new CustomerReplacementPrice();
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
