/*
 * Maps volume discount prices, each a quantity, price and start date of one supplier product, to
 * rows of SUPPLIERPRODVOLUMEDISCOUNTPRICE as children under PDPOChild. create receives the
 * parent's ID as an argument and writes it to SUPPLIERPRODUCT_ID. store and the shared bindValues
 * leave that column out, so an update never moves a price to another product. readDataIntoObject
 * reads the FIELDS columns for loadInfo, getCollection and the private select, which the two
 * loadAll methods use to list a product's prices, either all of them or only those in force on a
 * date.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.SupplierProdVolumeDiscountPrice;
import obvatia.bl.product.SupplierProduct;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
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
 * Delegate of SupplierProdVolumeDiscountPrice (SUPPLIERPRODVOLUMEDISCOUNTPRICE).
 */
@Repository
public class PDSupplierProdVolumeDiscountPrice extends PDPOChild<SupplierProdVolumeDiscountPrice> implements IPDSupplierProdVolumeDiscountPrice {

	/**
	 * SUPPLIERPRODUCT_ID is second: create binds it from parentID, and bindValues starts after it.
	 */
	private static final String FIELDS = "SUPPLIERPRODVOLUMEDISCOUNTPRICE_ID,SUPPLIERPRODUCT_ID,QUANTITY,PRICE,STARTDATE,SYSTEMUSER_ID,TIMESTAMP";

	public PDSupplierProdVolumeDiscountPrice() {
		// The insert, update and delete statements go to the PDPOChild constructor; the other
		// statements are set as fields.
		super("insert into SUPPLIERPRODVOLUMEDISCOUNTPRICE (" + FIELDS + ") values (" + getParams(7) + ")",
				"update SUPPLIERPRODVOLUMEDISCOUNTPRICE set QUANTITY = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SUPPLIERPRODVOLUMEDISCOUNTPRICE_ID = ?",
				"delete from SUPPLIERPRODVOLUMEDISCOUNTPRICE where SUPPLIERPRODVOLUMEDISCOUNTPRICE_ID = ?");
		TABLENAME = "SUPPLIERPRODVOLUMEDISCOUNTPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SUPPLIERPRODVOLUMEDISCOUNTPRICE where SUPPLIERPRODVOLUMEDISCOUNTPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SUPPLIERPRODVOLUMEDISCOUNTPRICE where SUPPLIERPRODVOLUMEDISCOUNTPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, SupplierProdVolumeDiscountPrice o, long sysUserID) throws Exception {
		// The ID from getTableNextID is set on o and bound at 1.
		long id = getTableNextID(Transaction.getConnection(), "SUPPLIERPRODVOLUMEDISCOUNTPRICE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// Parameter 2 holds the parent's ID, so bindValues starts at 3 and ends at 7.
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, SupplierProdVolumeDiscountPrice o, long sysUserID) throws Exception {
		// parentID is not used here, as STORE has no SUPPLIERPRODUCT_ID; bindValues returns 6, the
		// ID placeholder.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this ID, and this is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SupplierProdVolumeDiscountPrice o, long sysUserID) throws SQLException {
		// Quantity and price are bound as doubles, matching the way readDataIntoObject reads them.
		stmt.setDouble(idx++, o.getQuantity());
		stmt.setDouble(idx++, o.getPrice());
		stmt.setDate(idx++, o.getStartDate());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SupplierProdVolumeDiscountPrice o) throws Exception {
		ResultSet rs = null;
		try {
			// Only the result set is closed; the statement belongs to the caller.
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
	public int readDataIntoObject(ResultSet rs, SupplierProdVolumeDiscountPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// wasNull tells a NULL SUPPLIERPRODUCT_ID from 0; the new SupplierProduct carries only the
		// ID.
		long supplierProductID = rs.getLong(idx++);
		o.setSupplierProduct(rs.wasNull() ? null : new SupplierProduct(supplierProductID));
		o.setQuantity(rs.getDouble(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setStartDate(rs.getDate(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The price must have a supplier product set; otherwise getSupplierProduct() returns null
		// and the call fails.
		return ((SupplierProdVolumeDiscountPrice) po).getSupplierProduct().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// For example, the price with ID 42 gives 'SupplierProdVolumeDiscountPrice 42'.
		return "SupplierProdVolumeDiscountPrice " + po.getID();
	}

	@Override
	public ArrayList<SupplierProdVolumeDiscountPrice> loadAll(long parentID) throws ServerArchipelException {
		// All prices of one supplier product, in ID order.
		return select("select " + FIELDS + " from SUPPLIERPRODVOLUMEDISCOUNTPRICE where SUPPLIERPRODUCT_ID = ? order by SUPPLIERPRODVOLUMEDISCOUNTPRICE_ID", parentID);
	}

	@Override
	public ArrayList<SupplierProdVolumeDiscountPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SupplierProdVolumeDiscountPrice> result = new ArrayList<SupplierProdVolumeDiscountPrice>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Conditions from getSQLWhere, if any, get their values bound by doBindVariables; the
			// rows come back in ID order.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SUPPLIERPRODVOLUMEDISCOUNTPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SUPPLIERPRODVOLUMEDISCOUNTPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SupplierProdVolumeDiscountPrice o = new SupplierProdVolumeDiscountPrice();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns, the list holds the rows read before the failure.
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
	private ArrayList<SupplierProdVolumeDiscountPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SupplierProdVolumeDiscountPrice> result = new ArrayList<SupplierProdVolumeDiscountPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Element i of the array goes to placeholder i + 1, since JDBC counts from 1.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SupplierProdVolumeDiscountPrice o = new SupplierProdVolumeDiscountPrice();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns, the list holds the rows read before the failure.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public ArrayList loadAll(long supplierProductID, Date date, boolean onlyInForce, boolean flag2) throws ServerArchipelException {
		// with onlyInForce the prices in force on the date: per quantity the one that started last by then; else all of the supplier product;
		// by quantity (the only caller passes flag2 false)
		if (!onlyInForce) {
			// Every price of the product, ordered by quantity and, within one quantity, oldest
			// start date first.
			return select("select " + FIELDS + " from SUPPLIERPRODVOLUMEDISCOUNTPRICE where SUPPLIERPRODUCT_ID = ? order by QUANTITY, STARTDATE", supplierProductID);
		}
		// For each quantity, the correlated subquery finds the latest start date not after date.
		// For example, prices for quantity 10 starting on d1 and d2, with d1 <= date < d2, give
		// only the d1 row. A quantity whose prices all start after date gets no row, and two
		// prices of one quantity that share the latest start date both come back.
		return select("select " + FIELDS + " from SUPPLIERPRODVOLUMEDISCOUNTPRICE P where SUPPLIERPRODUCT_ID = ? and STARTDATE = (select max(P2.STARTDATE) "
				+ "from SUPPLIERPRODVOLUMEDISCOUNTPRICE P2 where P2.SUPPLIERPRODUCT_ID = P.SUPPLIERPRODUCT_ID and P2.QUANTITY = P.QUANTITY and P2.STARTDATE <= ?) "
				+ "order by QUANTITY", supplierProductID, date);
	}
}
