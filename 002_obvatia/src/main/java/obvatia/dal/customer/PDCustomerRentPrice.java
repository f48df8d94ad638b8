/*
 * Reads and writes a customer's rent prices, rows of CUSTOMERRENTPRICE under a line of the
 * customer's product list. Each row holds a start date, an optional size billing group, changes
 * per week, price, invoice frequency, type of rent, and creation and ratification data. The
 * constructor passes the insert, update and delete to the parent. create, store and loadInfo work
 * on those prepared statements through bindValues and readDataIntoObject, both tied to the column
 * order of FIELDS. loadAll lists the prices of one line, and getCollection lists prices by
 * criteria with each line's details loaded.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.SizeBillingGroup;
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
 * Delegate of CustomerRentPrice (CUSTOMERRENTPRICE).
 */
@Repository
public class PDCustomerRentPrice extends PDPOChild<CustomerRentPrice> implements IPDCustomerRentPrice {

	/**
	 * These thirteen columns set the order for the insert, every select and readDataIntoObject.
	 */
	private static final String FIELDS = "CUSTOMERRENTPRICE_ID,PRODUCTLISTPERCUSTOMER_ID,STARTDATE,SIZEBILLINGGROUP_ID,CHANGESPERWEEK,PRICE,INVOICEFREQUENCYNUMBER,TYPEOFRENT,CREATIONUSER_ID,RATIFICATIONSTARTDATE,RATIFICATIONUSER_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerRentPrice() {
		// The update sets eleven values and takes the ID as its twelfth parameter. The ID and the
		// product list line are never updated.
		super("insert into CUSTOMERRENTPRICE (" + FIELDS + ") values (" + getParams(13) + ")",
				"update CUSTOMERRENTPRICE set STARTDATE = ?, SIZEBILLINGGROUP_ID = ?, CHANGESPERWEEK = ?, PRICE = ?, INVOICEFREQUENCYNUMBER = ?, TYPEOFRENT = ?, CREATIONUSER_ID = ?, RATIFICATIONSTARTDATE = ?, RATIFICATIONUSER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERRENTPRICE_ID = ?",
				"delete from CUSTOMERRENTPRICE where CUSTOMERRENTPRICE_ID = ?");
		TABLENAME = "CUSTOMERRENTPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERRENTPRICE where CUSTOMERRENTPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERRENTPRICE where CUSTOMERRENTPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerRentPrice o, long sysUserID) throws Exception {
		// The new ID binds to 1 and the parent line to 2. bindValues fills 3 to 13, the eleven
		// values from start date to time, so the count matches getParams(13).
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERRENTPRICE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerRentPrice o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Here bindValues fills 1 to 11 and returns 12, the place of the ID. Zero changed rows
		// means no price has that ID, which raises NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerRentPrice o, long sysUserID) throws SQLException {
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		// A price without a size billing group is written as SQL NULL, and readDataIntoObject maps
		// it back to null.
		if (o.getSizeBillingGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSizeBillingGroup().getID());
		}
		stmt.setInt(idx++, o.getChangesPerWeek());
		stmt.setDouble(idx++, o.getPrice());
		stmt.setInt(idx++, o.getInvoiceFrequencyNumber());
		stmt.setInt(idx++, o.getTypeOfRent());
		// The creation and ratification users are bound as plain longs with no null case, while
		// the ratification start date may be null.
		stmt.setLong(idx++, o.getCreationUserID());
		stmt.setTimestamp(idx++, o.getRatificationStartDate() == null ? null : new java.sql.Timestamp(o.getRatificationStartDate().getTime()));
		stmt.setLong(idx++, o.getRatificationUserID());
		stmt.setLong(idx++, sysUserID);
		// The time written is the moment of binding; the object's timestamp is left as it was.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerRentPrice o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// No row for the ID raises NO_DATA_FOUND. Only the result set is closed; the statement
			// stays with the caller.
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
	public int readDataIntoObject(ResultSet rs, CustomerRentPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// A NULL product list line is kept as null, checked with wasNull because getLong returns 0
		// for NULL.
		long productListPerCustomerID = rs.getLong(idx++);
		o.setProductListPerCustomer(rs.wasNull() ? null : new ProductListPerCustomer(productListPerCustomerID));
		o.setStartDate(rs.getTimestamp(idx++));
		// The same wasNull check keeps a missing size billing group apart from an ID of 0.
		long sizeBillingGroupID = rs.getLong(idx++);
		o.setSizeBillingGroup(rs.wasNull() ? null : new SizeBillingGroup(sizeBillingGroupID));
		o.setChangesPerWeek(rs.getInt(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setInvoiceFrequencyNumber(rs.getInt(idx++));
		o.setTypeOfRent(rs.getInt(idx++));
		o.setCreationUserID(rs.getLong(idx++));
		o.setRatificationStartDate(rs.getTimestamp(idx++));
		o.setRatificationUserID(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// This dereferences the product list line, so it needs a price whose line is set.
		return ((CustomerRentPrice) po).getProductListPerCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerRentPrice " + po.getID();
	}

	@Override
	public ArrayList<CustomerRentPrice> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from CUSTOMERRENTPRICE where PRODUCTLISTPERCUSTOMER_ID = ? order by CUSTOMERRENTPRICE_ID", parentID);
	}

	@Override
	public ArrayList<CustomerRentPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// takeOffPriceGridChoices changes sc before the where clause is built from it.
		takeOffPriceGridChoices(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerRentPrice> result = new ArrayList<CustomerRentPrice>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERRENTPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERRENTPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerRentPrice o = new CustomerRentPrice();
				readDataIntoObject(rs, o, 1);
				// Each row costs two more loads: the product list line, then its product, size
				// definition and finishing method.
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
		// The correlated subquery names CUSTOMERRENTPRICE, so it fits only statements over that
		// table, such as getCollection's.
		return "customer".equals(property) ? "(select P.CUSTOMER_ID from PRODUCTLISTPERCUSTOMER P where P.PRODUCTLISTPERCUSTOMER_ID = CUSTOMERRENTPRICE.PRODUCTLISTPERCUSTOMER_ID)" : property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerRentPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerRentPrice> result = new ArrayList<CustomerRentPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound by position; loadAll passes only the parent line ID.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerRentPrice o = new CustomerRentPrice();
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
