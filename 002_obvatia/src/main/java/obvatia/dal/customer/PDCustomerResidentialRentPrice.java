/*
 * Maps customer residential rent prices between CustomerResidentialRentPrice objects and rows of
 * CUSTOMERRESIDENTIALRENTPRICE, each owned by a customer through CUSTOMER_ID. The insert writes
 * the new ID to both CUSTOMERRESIDENTIALRENTPRICE_ID and CUSTOMERRESIDENTALRENTPRICE_ID, while the
 * update and the reads in this class use only the first. create and store share bindValues, whose
 * helper setID writes the three optional references. loadInfo, loadAll and getCollection all fill
 * objects through readDataIntoObject in the order of FIELDS.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerResidentialRentPrice;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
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
 * Delegate of CustomerResidentialRentPrice (CUSTOMERRESIDENTIALRENTPRICE), the prices of a customer's product, size and finishing
 * method. The price lookups read a price's ID from CUSTOMERRESIDENTALRENTPRICE_ID, which a new price gets too.
 */
@Repository
public class PDCustomerResidentialRentPrice extends PDPOChild<CustomerResidentialRentPrice> implements IPDCustomerResidentialRentPrice {

	/**
	 * The insert, the update's set list (less the first two columns) and readDataIntoObject all
	 * follow this order. CUSTOMERRESIDENTALRENTPRICE_ID is not part of it and is added only to the
	 * insert.
	 */
	private static final String FIELDS = "CUSTOMERRESIDENTIALRENTPRICE_ID,CUSTOMER_ID,STARTDATE,PRICE,CREATIONUSER_ID,RATIFICATIONSTARTDATE,RATIFICATIONUSER_ID,PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerResidentialRentPrice() {
		// getParams(13) covers the twelve FIELDS plus the extra ID column at the end.
		super("insert into CUSTOMERRESIDENTIALRENTPRICE (" + FIELDS + ",CUSTOMERRESIDENTALRENTPRICE_ID) values (" + getParams(13) + ")",
				"update CUSTOMERRESIDENTIALRENTPRICE set STARTDATE = ?, PRICE = ?, CREATIONUSER_ID = ?, RATIFICATIONSTARTDATE = ?, RATIFICATIONUSER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERRESIDENTIALRENTPRICE_ID = ?",
				"delete from CUSTOMERRESIDENTIALRENTPRICE where CUSTOMERRESIDENTIALRENTPRICE_ID = ?");
		TABLENAME = "CUSTOMERRESIDENTIALRENTPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERRESIDENTIALRENTPRICE where CUSTOMERRESIDENTIALRENTPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERRESIDENTIALRENTPRICE where CUSTOMERRESIDENTIALRENTPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerResidentialRentPrice o, long sysUserID) throws Exception {
		// The new ID is set on the object before the insert runs, so a failed insert still leaves
		// that ID on the object.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERRESIDENTIALRENTPRICE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		// bindValues fills placeholders 3 to 12 and returns 13, so the same ID also goes into the
		// last column; for ID 42, both placeholder 1 and placeholder 13 get 42.
		idx = bindValues(stmt, idx, o, sysUserID);
		stmt.setLong(idx, id);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerResidentialRentPrice o, long sysUserID) throws Exception {
		// The update sets ten columns, so bindValues fills 1 to 10 and returns 11, the ID in the
		// where clause. The extra ID column keeps the value the insert wrote.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An update that touched no row raises NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerResidentialRentPrice o, long sysUserID) throws SQLException {
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setDouble(idx++, o.getPrice());
		stmt.setLong(idx++, o.getCreationUserID());
		stmt.setTimestamp(idx++, o.getRatificationStartDate() == null ? null : new java.sql.Timestamp(o.getRatificationStartDate().getTime()));
		stmt.setLong(idx++, o.getRatificationUserID());
		// Product, size definition and finishing method are optional; setID writes a null one as
		// SQL NULL.
		setID(stmt, idx++, o.getProduct());
		setID(stmt, idx++, o.getSizeDefinition());
		setID(stmt, idx++, o.getFinishingMethod());
		stmt.setLong(idx++, sysUserID);
		// TIMESTAMP always gets the current time, not the object's own value.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * Binds the ID of any persistent object, or SQL NULL typed NUMERIC when there is no object.
	 */
	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po == null) {
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setLong(idx, po.getID());
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerResidentialRentPrice o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Only the first row is read; the result set is closed here, but the statement stays
			// with the caller.
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerResidentialRentPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The customer is an object that holds only its ID.
		o.setCustomer(new Customer(rs.getLong(idx++)));
		o.setStartDate(rs.getTimestamp(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setCreationUserID(rs.getLong(idx++));
		o.setRatificationStartDate(rs.getTimestamp(idx++));
		o.setRatificationUserID(rs.getLong(idx++));
		// One variable serves all three optional IDs. wasNull must follow each getLong at once,
		// because getLong gives 0 for NULL.
		long id = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(idx++);
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((CustomerResidentialRentPrice) po).getCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerResidentialRentPrice " + po.getID();
	}

	@Override
	public ArrayList<CustomerResidentialRentPrice> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from CUSTOMERRESIDENTIALRENTPRICE where CUSTOMER_ID = ? order by CUSTOMERRESIDENTIALRENTPRICE_ID", parentID);
	}

	@Override
	public ArrayList<CustomerResidentialRentPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerResidentialRentPrice> result = new ArrayList<CustomerResidentialRentPrice>();
		try {
			// A null where clause reads the whole table without binding anything; otherwise
			// doBindVariables fills the placeholders that the criteria produced.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERRESIDENTIALRENTPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERRESIDENTIALRENTPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerResidentialRentPrice o = new CustomerResidentialRentPrice();
				// Unlike the replacement prices, the product, size definition and finishing method
				// stay objects holding only their IDs.
				readDataIntoObject(rs, o, 1);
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

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Each property passes through unchanged, so "customer" would not become CUSTOMER_ID as it
		// does for replacement prices.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerResidentialRentPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerResidentialRentPrice> result = new ArrayList<CustomerResidentialRentPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound in order, starting at placeholder 1.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerResidentialRentPrice o = new CustomerResidentialRentPrice();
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
