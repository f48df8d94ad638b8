/*
 * Stores and reads the wash prices of a general price list, one GENERALWASHPRICE row each, keyed
 * by product, size and finishing method (each of which may be NULL), with a price type and a start
 * date. create and store fill the constructor's insert and update through the shared bindValues,
 * and readDataIntoObject maps a FIELDS row back for every reader. Besides plain loading by list or
 * criteria, two queries pick a current price: one finds the price in force on a delivery date, and
 * the other marks, for the grid, the price that started last by today.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralWashPrice;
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

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of GeneralWashPrice (GENERALWASHPRICE).
 */
@Repository
public class PDGeneralWashPrice extends PDPOChild<GeneralWashPrice> implements IPDGeneralWashPrice {

	/**
	 * Column order of each select and of the insert; the flag of the two-argument loadAll is read
	 * from the column after these 10.
	 */
	private static final String FIELDS = "GENERALWASHPRICE_ID,GENERALPRICELIST_ID,PRICE,STARTDATE,PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,PRICETYPE,SYSTEMUSER_ID,TIMESTAMP";

	public PDGeneralWashPrice() {
		// The insert takes all 10 columns, the ID and the list ID from create and then the 8 of
		// bindValues; the update sets those 8 and takes the ID as parameter 9, leaving the list as
		// it is.
		super("insert into GENERALWASHPRICE (" + FIELDS + ") values (" + getParams(10) + ")",
				"update GENERALWASHPRICE set PRICE = ?, STARTDATE = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, PRICETYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALWASHPRICE_ID = ?",
				"delete from GENERALWASHPRICE where GENERALWASHPRICE_ID = ?");
		TABLENAME = "GENERALWASHPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from GENERALWASHPRICE where GENERALWASHPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GENERALWASHPRICE where GENERALWASHPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, GeneralWashPrice o, long sysUserID) throws Exception {
		// The table's next ID is set on the object before it is bound at 1 and the list at 2;
		// bindValues fills 3 to 10, with the price at 3 and the timestamp at 10.
		long id = getTableNextID(Transaction.getConnection(), "GENERALWASHPRICE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, GeneralWashPrice o, long sysUserID) throws Exception {
		// bindValues returns 9, the place of the ID in the where clause; no updated row ends as
		// NO_DATA_FOUND.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, GeneralWashPrice o, long sysUserID) throws SQLException {
		stmt.setDouble(idx++, o.getPrice());
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		// An unset product, size or finishing method is written as NULL, and a set one by its ID.
		if (o.getProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProduct().getID());
		}
		if (o.getSizeDefinition() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSizeDefinition().getID());
		}
		if (o.getFinishingMethod() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getFinishingMethod().getID());
		}
		stmt.setInt(idx++, o.getPriceType());
		// Every write stamps the acting user and the current time.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralWashPrice o) throws Exception {
		ResultSet rs = null;
		try {
			// Fails with NO_DATA_FOUND when no row has the ID; unlike the list readers' callers
			// expect, the product, size and finishing method stay as objects made from their IDs
			// alone.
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
	public int readDataIntoObject(ResultSet rs, GeneralWashPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong gives 0 for NULL, so wasNull after each key keeps a NULL list, product, size or
		// finishing method apart from ID 0.
		long generalPriceListID = rs.getLong(idx++);
		o.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		o.setPrice(rs.getDouble(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long finishingMethodID = rs.getLong(idx++);
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		o.setPriceType(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((GeneralWashPrice) po).getGeneralPriceList().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "GeneralWashPrice " + po.getID();
	}

	@Override
	public ArrayList<GeneralWashPrice> loadAll(long parentID) throws ServerArchipelException {
		// All prices of the list in ID order, with related objects as ID shells.
		return select("select " + FIELDS + " from GENERALWASHPRICE where GENERALPRICELIST_ID = ? order by GENERALWASHPRICE_ID", parentID);
	}

	@Override
	public ArrayList<GeneralWashPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralWashPrice> result = new ArrayList<GeneralWashPrice>();
		try {
			// When the criteria give no where clause, every price of the table is read, in ID
			// order.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from GENERALWASHPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by GENERALWASHPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralWashPrice o = new GeneralWashPrice();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Errors go to ExceptionHandlerServer.handle; if it returns, the list holds the rows
			// read before the error.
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
	private ArrayList<GeneralWashPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralWashPrice> result = new ArrayList<GeneralWashPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Binds the parameters in order from 1 with setObject and fills one object per row.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralWashPrice o = new GeneralWashPrice();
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

	/**
	 * A row is kept when its start date equals the latest start date on or before deliveryDate
	 * among rows with the same list, product, size and finishing method, where NULL keys match
	 * NULL. For example, with starts on day 1 and day 15 and delivery on day 10, only the day-1
	 * row is kept; two rows sharing that date are both kept.
	 */
	@Override
	public ArrayList getProductInfoForDWFromGWP(Date deliveryDate) throws ServerArchipelException {
		// the general wash prices in force on the date (per price list, product, size and finishing method the one that started last),
		// with their products
		ArrayList<GeneralWashPrice> prices = select("select " + FIELDS + " from GENERALWASHPRICE G where G.STARTDATE = (select max(X.STARTDATE) from GENERALWASHPRICE X"
				+ " where X.GENERALPRICELIST_ID = G.GENERALPRICELIST_ID"
				+ " and (X.PRODUCT_ID = G.PRODUCT_ID or (X.PRODUCT_ID is null and G.PRODUCT_ID is null))"
				+ " and (X.SIZEDEFINITION_ID = G.SIZEDEFINITION_ID or (X.SIZEDEFINITION_ID is null and G.SIZEDEFINITION_ID is null))"
				+ " and (X.FINISHINGMETHOD_ID = G.FINISHINGMETHOD_ID or (X.FINISHINGMETHOD_ID is null and G.FINISHINGMETHOD_ID is null))"
				+ " and X.STARTDATE <= ?) order by G.PRODUCT_ID", deliveryDate);
		// Only the products are loaded, and rows without a product are returned as they are; size
		// and finishing method stay as ID shells.
		for (GeneralWashPrice price : prices) {
			if (price.getProduct() != null) {
				genericLoadInfo(price.getProduct());
			}
		}
		return prices;
	}

	@Override
	public ArrayList loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
		// "memoryCheck" is the table's flag for the lighter loading, not a column
		if (sc != null)
			sc.removeCondition(sc.getConditionForField("memoryCheck"));
		// The where clause is built after the removal, so the flag is never turned into a
		// condition; the caller's criteria lose the condition as well.
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralWashPrice> result = new ArrayList<GeneralWashPrice>();
		try {
			// The extra column is 1 when the row's start date is the latest one not after SYSDATE
			// among rows with the same list, product, size, finishing method (NULL matching NULL)
			// and price type, else 0; newest starts come first.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + ", case STARTDATE when (select max(X.STARTDATE)"
					+ " from GENERALWASHPRICE X"
					+ " where X.GENERALPRICELIST_ID = G.GENERALPRICELIST_ID"
					+ " and (X.PRODUCT_ID = G.PRODUCT_ID or (X.PRODUCT_ID is null and G.PRODUCT_ID is null))"
					+ " and (X.SIZEDEFINITION_ID = G.SIZEDEFINITION_ID or (X.SIZEDEFINITION_ID is null and G.SIZEDEFINITION_ID is null))"
					+ " and (X.FINISHINGMETHOD_ID = G.FINISHINGMETHOD_ID or (X.FINISHINGMETHOD_ID is null and G.FINISHINGMETHOD_ID is null))"
					+ " and X.PRICETYPE = G.PRICETYPE and X.STARTDATE <= SYSDATE) then 1 else 0 end"
					+ " from GENERALWASHPRICE G where GENERALPRICELIST_ID = ?"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by STARTDATE desc");
			// The list ID takes parameter 1, so the criteria values are bound from 2.
			stmt.setLong(1, generalPriceListID);
			if (sqlWhere != null) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralWashPrice o = new GeneralWashPrice();
				// the price that started last by today of what it prices, which the grid shows with Show active only
				o.setLastActiveDefinedPrice(rs.getInt(readDataIntoObject(rs, o, 1)) == 1);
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
