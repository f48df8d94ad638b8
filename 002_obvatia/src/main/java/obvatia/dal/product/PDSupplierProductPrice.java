/*
 * Persists the purchase prices of supplier products in SUPPLIERPRODUCTPRICE, each row a child of
 * one supplier product through SUPPLIERPRODUCT_ID. The constructor hands the insert, update and
 * delete statements to the PDPOChild base and sets the load and row-lock queries. create and store
 * fill those statements. loadInfo, getCollection and select map rows back through
 * readDataIntoObject, so its column order must follow FIELDS. getActualPrice picks the price in
 * force on a date from one product's price history.
 */
package obvatia.dal.product;

import obvatia.bl.product.SupplierProduct;
import obvatia.bl.product.SupplierProductPrice;
import obvatia.dal.DbUtils;
import obvatia.bl.PersistentObject;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of SupplierProductPrice (SUPPLIERPRODUCTPRICE).
 */
@Repository
public class PDSupplierProductPrice extends PDPOChild<SupplierProductPrice> implements IPDSupplierProductPrice {

	/**
	 * Column order shared by the insert (after SUPPLIERPRODUCT_ID), the loads and
	 * readDataIntoObject; reordering it shifts every positional bind and read below.
	 */
	private static final String FIELDS = "SUPPLIERPRODUCTPRICE_ID,STARTDATE,PURCHASEPRICE,SYSTEMUSER_ID,TIMESTAMP";

	public PDSupplierProductPrice() {
		// Six placeholders: the parent ID first, then the five columns of FIELDS, matching the
		// indexes create binds.
		super("insert into SUPPLIERPRODUCTPRICE (SUPPLIERPRODUCT_ID," + FIELDS + ") values (" + getParams(6) + ")",
				"update SUPPLIERPRODUCTPRICE set STARTDATE = ?, PURCHASEPRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SUPPLIERPRODUCTPRICE_ID = ?",
				"delete from SUPPLIERPRODUCTPRICE where SUPPLIERPRODUCTPRICE_ID = ?");
		TABLENAME = "SUPPLIERPRODUCTPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SUPPLIERPRODUCTPRICE where SUPPLIERPRODUCTPRICE_ID = ?";
		// Reads the row's last user and timestamp and locks the row (for update) for the given
		// price ID.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SUPPLIERPRODUCTPRICE where SUPPLIERPRODUCTPRICE_ID = ? for update";
	}

	/** a purchase price of the supplier product (the parent handed in, else the price's own) */
	@Override
	protected long create(PreparedStatement stmt, long parentID, SupplierProductPrice o, long sysUserID) throws Exception {
		// The new ID is taken and set on the object before the insert, so the caller holds it once
		// the row is written.
		long id = getTableNextID(Transaction.getConnection(), "SUPPLIERPRODUCTPRICE");
		o.setID(id);
		// A parent ID of 0 or less means none was handed in, so the price's own supplier product
		// is used; if that is also absent, getParentID gives 0 and 0 is bound.
		stmt.setLong(1, parentID > 0 ? parentID : getParentID(o));
		stmt.setLong(2, id);
		// Binds positions 3 to 6 (start date, price, user, timestamp) after the parent at 1 and
		// the ID at 2.
		bindValues(stmt, 3, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, SupplierProductPrice o, long sysUserID) throws Exception {
		// Positions 1 to 4 go to the SET columns, and position 5, returned by bindValues, goes to
		// the WHERE ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the price no longer exists; the SQLException carries NO_DATA_FOUND
		// as its vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SupplierProductPrice o, long sysUserID) throws SQLException {
		stmt.setDate(idx++, o.getStartDate());
		stmt.setDouble(idx++, o.getPrice());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the server's current time at binding, not a value taken from the
		// object.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		SupplierProductPrice price = (SupplierProductPrice) po;
		// 0 stands for a price without a supplier product.
		return price.getSupplierProduct() == null ? 0 : price.getSupplierProduct().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "SupplierProductPrice " + po.getID();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SupplierProductPrice o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// One row is expected per ID; a missing row raises NO_DATA_FOUND, as in store.
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, SupplierProductPrice o, int idx) throws SQLException {
		// Reads five columns, so a call with idx 1 returns 6.
		o.setID(rs.getLong(idx++));
		o.setStartDate(rs.getDate(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the purchase prices of the supplier product, by start date */
	@Override
	public ArrayList<SupplierProductPrice> loadAll(long parentID) throws ServerArchipelException {
		// Sorted by start date ascending, oldest price first.
		return select("select " + FIELDS + " from SUPPLIERPRODUCTPRICE where SUPPLIERPRODUCT_ID = ? order by STARTDATE", parentID);
	}

	@Override
	public ArrayList<SupplierProductPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SupplierProductPrice> result = new ArrayList<SupplierProductPrice>();
		try {
			// getDBColumnByProperty returns the property unchanged, so criteria properties must be
			// column names of SUPPLIERPRODUCTPRICE; without criteria all rows are read, ordered by
			// ID.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SUPPLIERPRODUCTPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SUPPLIERPRODUCTPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SupplierProductPrice o = new SupplierProductPrice(0);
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

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<SupplierProductPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SupplierProductPrice> result = new ArrayList<SupplierProductPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters bind in order at JDBC positions starting from 1, through setObject.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SupplierProductPrice o = new SupplierProductPrice(0);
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

	/** the price of the supplier product that holds on the date: the one with the latest start date up to it, or null */
	@Override
	public SupplierProductPrice getActualPrice(long supplierproductID, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Newest start date first, so the first row is the latest price starting on or before
			// the date. For example, with prices starting on day 1 and day 60, a query for day 40
			// gives the day-1 price, and a query before day 1 gives null.
			stmt = Transaction.getConnection().prepareStatement("select SUPPLIERPRODUCTPRICE_ID, STARTDATE, PURCHASEPRICE from SUPPLIERPRODUCTPRICE"
					+ " where SUPPLIERPRODUCT_ID = ? and STARTDATE <= ? order by STARTDATE desc");
			stmt.setLong(1, supplierproductID);
			stmt.setDate(2, date);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			// Only the ID, price and start date are read here; user and timestamp stay unset.
			SupplierProductPrice price = new SupplierProductPrice(rs.getLong(1), rs.getDouble(3));
			price.setStartDate(rs.getDate(2));
			price.setSupplierProduct(new SupplierProduct(supplierproductID));
			return price;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// A failure passed to ExceptionHandlerServer that returns normally also yields null.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
