/*
 * Maps CUSTOMERWASHPRICE rows, each the child of a PRODUCTLISTPERCUSTOMER row, to
 * CustomerWashPrice objects and back, with every SQL text built once in the constructor around the
 * twelve columns of FIELDS. create binds the new ID and the parent before bindValues, store binds
 * bindValues before the ID, and readDataIntoObject reads FIELDS in that same order. loadAll,
 * getCollection and the private select all turn result rows into objects; only getCollection also
 * loads each row's product list line and that line's product, size definition and finishing
 * method. isWashPriceType and isOnlyCOGWashPrice answer price type questions for one line through
 * select.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerWashPrice (CUSTOMERWASHPRICE).
 */
@Repository
public class PDCustomerWashPrice extends PDPOChild<CustomerWashPrice> implements IPDCustomerWashPrice {

	/**
	 * Column order shared by the insert, every select and readDataIntoObject; the ID comes first
	 * and the parent second, which create binds itself before bindValues.
	 */
	private static final String FIELDS = "CUSTOMERWASHPRICE_ID,PRODUCTLISTPERCUSTOMER_ID,PRICE,STARTDATE,PRICETYPE,CREATIONUSER_ID,RATIFICATIONSTARTDATE,RATIFICATIONUSER_ID,RATIFICATIONTIMESTAMP,ENDDATE,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerWashPrice() {
		// The update sets ten value columns but neither the ID nor the parent, so a stored price
		// stays on its product list line.
		super("insert into CUSTOMERWASHPRICE (" + FIELDS + ") values (" + getParams(12) + ")",
				"update CUSTOMERWASHPRICE set PRICE = ?, STARTDATE = ?, PRICETYPE = ?, CREATIONUSER_ID = ?, RATIFICATIONSTARTDATE = ?, RATIFICATIONUSER_ID = ?, RATIFICATIONTIMESTAMP = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERWASHPRICE_ID = ?",
				"delete from CUSTOMERWASHPRICE where CUSTOMERWASHPRICE_ID = ?");
		TABLENAME = "CUSTOMERWASHPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERWASHPRICE where CUSTOMERWASHPRICE_ID = ?";
		// The for update keeps the selected row locked until the transaction ends; only the user
		// and timestamp columns are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERWASHPRICE where CUSTOMERWASHPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerWashPrice o, long sysUserID) throws Exception {
		// The new ID is set on the object before the insert runs, so the object holds it even if
		// execute throws.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERWASHPRICE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		// Worked order for the twelve placeholders: 1 ID, 2 parent, then bindValues fills 3 price
		// through 12 timestamp and returns 13, which is not needed here.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerWashPrice o, long sysUserID) throws Exception {
		// Update order: bindValues fills 1 price through 10 timestamp and returns 11, the slot of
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
	private int bindValues(PreparedStatement stmt, int idx, CustomerWashPrice o, long sysUserID) throws SQLException {
		stmt.setDouble(idx++, o.getPrice());
		// Each date that can be null stays NULL; any other date is turned into a
		// java.sql.Timestamp of the same milliseconds.
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setInt(idx++, o.getPriceType());
		stmt.setLong(idx++, o.getCreationUserID());
		stmt.setTimestamp(idx++, o.getRatificationStartDate() == null ? null : new java.sql.Timestamp(o.getRatificationStartDate().getTime()));
		stmt.setLong(idx++, o.getRatificationUserID());
		// The ratification timestamp is bound as the object holds it, with no conversion, unlike
		// the dates around it.
		stmt.setTimestamp(idx++, o.getRatificationTimestamp());
		stmt.setTimestamp(idx++, o.getEndDate() == null ? null : new java.sql.Timestamp(o.getEndDate().getTime()));
		stmt.setLong(idx++, sysUserID);
		// TIMESTAMP always takes the JVM's current time, so each insert and each update records
		// when it was written.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerWashPrice o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, CustomerWashPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long productListPerCustomerID = rs.getLong(idx++);
		// getLong gives 0 for SQL NULL, so wasNull makes a missing parent a null line instead of a
		// line with ID 0.
		o.setProductListPerCustomer(rs.wasNull() ? null : new ProductListPerCustomer(productListPerCustomerID));
		o.setPrice(rs.getDouble(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		// getInt gives 0 for a NULL price type, while the queries below count a NULL PRICETYPE as
		// type 1 through NVL.
		o.setPriceType(rs.getInt(idx++));
		o.setCreationUserID(rs.getLong(idx++));
		o.setRatificationStartDate(rs.getTimestamp(idx++));
		o.setRatificationUserID(rs.getLong(idx++));
		o.setRatificationTimestamp(rs.getTimestamp(idx++));
		o.setEndDate(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// Read from index 1, as every caller here does, this returns 13.
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((CustomerWashPrice) po).getProductListPerCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerWashPrice " + po.getID();
	}

	@Override
	public ArrayList<CustomerWashPrice> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from CUSTOMERWASHPRICE where PRODUCTLISTPERCUSTOMER_ID = ? order by CUSTOMERWASHPRICE_ID", parentID);
	}

	@Override
	public ArrayList<CustomerWashPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Runs before getSQLWhere, so the where clause and its bind variables are built from the
		// criteria as this call leaves them.
		takeOffPriceGridChoices(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerWashPrice> result = new ArrayList<CustomerWashPrice>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// With no criteria getSQLWhere gives null, so the select has no where clause and
			// nothing is bound.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERWASHPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERWASHPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerWashPrice o = new CustomerWashPrice();
				readDataIntoObject(rs, o, 1);
				// The parent goes to genericLoadInfo first because its product, size definition
				// and finishing method are read from it on the next line.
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
		// Example: the property customer becomes a scalar subquery giving the CUSTOMER_ID of the
		// row's product list line; any other property is used unchanged as the column name.
		return "customer".equals(property) ? "(select P.CUSTOMER_ID from PRODUCTLISTPERCUSTOMER P where P.PRODUCTLISTPERCUSTOMER_ID = CUSTOMERWASHPRICE.PRODUCTLISTPERCUSTOMER_ID)" : property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerWashPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerWashPrice> result = new ArrayList<CustomerWashPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound in order from index 1 with setObject, so their number and order
			// must match the statement's question marks.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerWashPrice o = new CustomerWashPrice();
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
	public boolean isOnlyCOGWashPrice(long plpcID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// the line has wash prices and all are prices of the cost of goods (price type 2)
		boolean any = isWashPriceType(plpcID, 2, productID, sizeDefinitionID, finishingMethodID);
		// The second query runs only when a type 2 price exists. Example: types {2, 2} give true;
		// {2, NULL} give false because NVL counts the NULL as type 1; a line with no prices gives
		// false.
		return any && select("select " + FIELDS + " from CUSTOMERWASHPRICE where PRODUCTLISTPERCUSTOMER_ID = ? and NVL(PRICETYPE, 1) <> 2", plpcID).isEmpty();
	}

	/**
	 * Any matching row makes the result true; setObject binds plpcID as a long and priceType as an
	 * int, and a NULL PRICETYPE matches only price type 1.
	 */
	@Override
	public boolean isWashPriceType(long plpcID, int priceType, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// whether the line has a wash price of the price type (1 normal, 2 cost of goods)
		return !select("select " + FIELDS + " from CUSTOMERWASHPRICE where PRODUCTLISTPERCUSTOMER_ID = ? and NVL(PRICETYPE, 1) = ?", plpcID, priceType).isEmpty();
	}
}
