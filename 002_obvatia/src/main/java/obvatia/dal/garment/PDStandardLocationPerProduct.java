package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StandardLocationPerProduct;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.scan.UniqueItem;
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

import obvatia.dal.SqlHelper;
import org.springframework.stereotype.Repository;

/**
 * Delegate of StandardLocationPerProduct (STANDARDLOCATIONPERPRODUCT).
 */
@Repository
public class PDStandardLocationPerProduct extends PDPOChild<StandardLocationPerProduct> implements IPDStandardLocationPerProduct {

	private static final String FIELDS = "STANDARDLOCATIONPERPRODUCT_ID,STOCKROOMLOCATION_ID,PRODUCT_ID,ACTIVE,CUSTOMER_ID,CUSTOMEROWNED,ALLOWEDGRADE,DEFINEPERSIZE,PRIORITY";

	public PDStandardLocationPerProduct() {
		super("insert into STANDARDLOCATIONPERPRODUCT (" + FIELDS + ") values (" + getParams(9) + ")",
				"update STANDARDLOCATIONPERPRODUCT set PRODUCT_ID = ?, ACTIVE = ?, CUSTOMER_ID = ?, CUSTOMEROWNED = ?, ALLOWEDGRADE = ?, DEFINEPERSIZE = ?, PRIORITY = ? where STANDARDLOCATIONPERPRODUCT_ID = ?",
				"delete from STANDARDLOCATIONPERPRODUCT where STANDARDLOCATIONPERPRODUCT_ID = ?");
		TABLENAME = "STANDARDLOCATIONPERPRODUCT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from STANDARDLOCATIONPERPRODUCT where STANDARDLOCATIONPERPRODUCT_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, StandardLocationPerProduct o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "STANDARDLOCATIONPERPRODUCT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, StandardLocationPerProduct o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, StandardLocationPerProduct o, long sysUserID) throws SQLException {
		if (o.getProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProduct().getID());
		}
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		if (o.getCustomer() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomer().getID());
		}
		stmt.setString(idx++, o.isCustomerOwned() ? "Y" : "N");
		stmt.setString(idx++, o.getAllowedGrade());
		stmt.setString(idx++, o.isDefinePerSize() ? "Y" : "N");
		stmt.setInt(idx++, o.getPriority());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StandardLocationPerProduct o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, StandardLocationPerProduct o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long stockRoomLocationID = rs.getLong(idx++);
		o.setStockRoomLocation(rs.wasNull() ? null : new StockRoomLocation(stockRoomLocationID));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		o.setActive("Y".equals(rs.getString(idx++)));
		long customerID = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		o.setCustomerOwned("Y".equals(rs.getString(idx++)));
		o.setAllowedGrade(rs.getString(idx++));
		o.setDefinePerSize("Y".equals(rs.getString(idx++)));
		o.setPriority(rs.getInt(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((StandardLocationPerProduct) po).getStockRoomLocation().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "StandardLocationPerProduct " + po.getID();
	}

	@Override
	public ArrayList<StandardLocationPerProduct> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from STANDARDLOCATIONPERPRODUCT where STOCKROOMLOCATION_ID = ? order by STANDARDLOCATIONPERPRODUCT_ID", parentID);
	}

	@Override
	public ArrayList<StandardLocationPerProduct> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<StandardLocationPerProduct> result = new ArrayList<StandardLocationPerProduct>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from STANDARDLOCATIONPERPRODUCT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by STANDARDLOCATIONPERPRODUCT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				StandardLocationPerProduct o = new StandardLocationPerProduct();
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<StandardLocationPerProduct> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<StandardLocationPerProduct> result = new ArrayList<StandardLocationPerProduct>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				StandardLocationPerProduct o = new StandardLocationPerProduct();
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
	public ArrayList getCollection(SelectionCriteria sc, boolean flag, long value, boolean flag2) throws ServerArchipelException {
		// the standard locations of the criteria; onlyActive (flag): the active ones, value: of that customer
		// (-1: any), onlyCustomerOwned (flag2): the customer owned ones
		ArrayList<StandardLocationPerProduct> result = new ArrayList<StandardLocationPerProduct>();
		for (StandardLocationPerProduct slpp : getCollection(sc)) {
			if ((!flag || slpp.isActive()) && (value < 0 || (slpp.getCustomer() != null && slpp.getCustomer().getID() == value))
					&& (!flag2 || slpp.isCustomerOwned())) {
				result.add(slpp);
			}
		}
		return result;
	}

	@Override
	public boolean isLocationDefinedAsStandardAndActive(long toStockRoomLocationID, boolean stockCustomerRelated, long stockRelatedCustomerID, boolean stockCustomerOwned, boolean flag, UniqueItem uniqueItem, QualityGrade qualityGrade) throws ServerArchipelException {
		// the location is an active standard location of the item's product, for the stock's customer
		// (customer related) or for no customer, customer owned as the stock is
		return SqlHelper.queryLong(0, "select count(*) from STANDARDLOCATIONPERPRODUCT where STOCKROOMLOCATION_ID = ? and PRODUCT_ID = ?"
				+ " and ACTIVE = 'Y' and NVL(CUSTOMEROWNED, 'N') = ? and (" + (stockCustomerRelated && stockRelatedCustomerID > 0 ? "CUSTOMER_ID = ?"
						: "CUSTOMER_ID is null or CUSTOMER_ID = ?") + ")", toStockRoomLocationID, uniqueItem.getProduct().getID(),
				stockCustomerOwned ? "Y" : "N", stockRelatedCustomerID) > 0;
	}
}
