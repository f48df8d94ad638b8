/*
 * Reads and writes GENERALREPLACEMENTPRICE rows as GeneralReplacementPrice objects, each a price
 * in a general price list from a start date, tied optionally to a product, a size definition and a
 * size billing group. The constructor hands PDPOChild the insert, update and delete SQL and sets
 * the load and lock statements. create and store share bindValues for everything after the parent
 * column. Every query decodes rows with readDataIntoObject. Beyond the per-list and criteria
 * loads, two lookups select by product and size, one of them keeping only the current price per
 * size billing group.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralReplacementPrice;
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
 * Delegate of GeneralReplacementPrice (GENERALREPLACEMENTPRICE).
 */
@Repository
public class PDGeneralReplacementPrice extends PDPOChild<GeneralReplacementPrice> implements IPDGeneralReplacementPrice {

	/**
	 * Both the insert placeholders and the read positions follow this order, so it has to stay in
	 * step with bindValues and readDataIntoObject.
	 */
	private static final String FIELDS = "GENERALREPLACEMENTPRICE_ID,GENERALPRICELIST_ID,PRICE,STARTDATE,SIZEDEFINITION_ID,CREATIONUSER_ID,SIZEBILLINGGROUP_ID,PRODUCT_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDGeneralReplacementPrice() {
		// Ten FIELDS columns give getParams(10). The update leaves the ID and the parent list
		// unchanged and binds the ID ninth.
		super("insert into GENERALREPLACEMENTPRICE (" + FIELDS + ") values (" + getParams(10) + ")",
				"update GENERALREPLACEMENTPRICE set PRICE = ?, STARTDATE = ?, SIZEDEFINITION_ID = ?, CREATIONUSER_ID = ?, SIZEBILLINGGROUP_ID = ?, PRODUCT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALREPLACEMENTPRICE_ID = ?",
				"delete from GENERALREPLACEMENTPRICE where GENERALREPLACEMENTPRICE_ID = ?");
		TABLENAME = "GENERALREPLACEMENTPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from GENERALREPLACEMENTPRICE where GENERALREPLACEMENTPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GENERALREPLACEMENTPRICE where GENERALREPLACEMENTPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, GeneralReplacementPrice o, long sysUserID) throws Exception {
		// The new ID is set on the object before the insert runs, so the object carries it once
		// create returns.
		long id = getTableNextID(Transaction.getConnection(), "GENERALREPLACEMENTPRICE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		// Positions after the ID at 1 and the parent at 2: price 3, start date 4, size definition
		// 5, creation user 6, size billing group 7, product 8, user 9, timestamp 10.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, GeneralReplacementPrice o, long sysUserID) throws Exception {
		// The eight set columns take 1 to 8, and the returned 9 is where the ID goes.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An update that touches no row reports NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, GeneralReplacementPrice o, long sysUserID) throws SQLException {
		stmt.setDouble(idx++, o.getPrice());
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		// Each of the three optional references is written as SQL NULL when absent, instead of
		// being dereferenced.
		if (o.getSizeDefinition() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSizeDefinition().getID());
		}
		stmt.setLong(idx++, o.getCreationUserID());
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
		stmt.setLong(idx++, sysUserID);
		// The write time comes from the JVM clock and pairs with the user bound just before it.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralReplacementPrice o) throws Exception {
		ResultSet rs = null;
		try {
			// Only the ID is bound; a missing row throws NO_DATA_FOUND below, and the statement
			// itself is left for the caller to close.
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
	public int readDataIntoObject(ResultSet rs, GeneralReplacementPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long generalPriceListID = rs.getLong(idx++);
		// wasNull is checked after each ID read, because getLong turns SQL NULL into 0; absent
		// references become null, not objects with ID 0.
		o.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		o.setPrice(rs.getDouble(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		long sizeDefinitionID = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		o.setCreationUserID(rs.getLong(idx++));
		long sizeBillingGroupID = rs.getLong(idx++);
		o.setSizeBillingGroup(rs.wasNull() ? null : new SizeBillingGroup(sizeBillingGroupID));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The price list has to be set, because its ID is read without a null check.
		return ((GeneralReplacementPrice) po).getGeneralPriceList().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "GeneralReplacementPrice " + po.getID();
	}

	@Override
	public ArrayList<GeneralReplacementPrice> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from GENERALREPLACEMENTPRICE where GENERALPRICELIST_ID = ? order by GENERALREPLACEMENTPRICE_ID", parentID);
	}

	@Override
	public ArrayList<GeneralReplacementPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralReplacementPrice> result = new ArrayList<GeneralReplacementPrice>();
		try {
			// A null where text means every row of the table is returned, ordered by ID.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from GENERALREPLACEMENTPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by GENERALREPLACEMENTPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralReplacementPrice o = new GeneralReplacementPrice();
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
	private ArrayList<GeneralReplacementPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralReplacementPrice> result = new ArrayList<GeneralReplacementPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Arguments are bound by setObject in their given order, starting at position 1.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralReplacementPrice o = new GeneralReplacementPrice();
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
	public ArrayList getGeneralReplPrice(long gplID, long productID, long idSizeCode) throws ServerArchipelException {
		// the replacement prices of the product and size in the price list
		return select("select " + FIELDS + " from GENERALREPLACEMENTPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? order by STARTDATE desc",
				gplID, productID, idSizeCode);
	}

	@Override
	public ArrayList getSizeSpecialReplacementPricesForToolTip(GeneralReplacementPrice parentPrice) throws ServerArchipelException {
		// per size billing group, the price of the list, product and size that started last by today
		return select("select " + FIELDS + " from GENERALREPLACEMENTPRICE G where G.GENERALPRICELIST_ID = ? and G.PRODUCT_ID = ? and G.SIZEDEFINITION_ID = ?"
				+ " and G.STARTDATE = (select max(X.STARTDATE) from GENERALREPLACEMENTPRICE X where X.GENERALPRICELIST_ID = G.GENERALPRICELIST_ID"
				+ " and X.PRODUCT_ID = G.PRODUCT_ID and X.SIZEDEFINITION_ID = G.SIZEDEFINITION_ID"
				+ " and NVL(X.SIZEBILLINGGROUP_ID, 0) = NVL(G.SIZEBILLINGGROUP_ID, 0) and X.STARTDATE <= SYSDATE) order by G.SIZEBILLINGGROUP_ID",
				parentPrice.getGeneralPriceList().getID(), parentPrice.getProduct().getID(), parentPrice.getSizeDefinition().getID());
	}

	@Override
	public ArrayList loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
		// "memoryCheck" is the table's flag for the lighter loading, not a column
		if (sc != null)
			sc.removeCondition(sc.getConditionForField("memoryCheck"));
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralReplacementPrice> result = new ArrayList<GeneralReplacementPrice>();
		try {
			// The extra column is 1 when this row's start date is the latest not after SYSDATE
			// among rows of the same list and product with the same size definition, and 0
			// otherwise. Here two null size definitions count as the same size, so size-less
			// prices of a product are ranked together.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + ", case STARTDATE when (select max(X.STARTDATE)"
					+ " from GENERALREPLACEMENTPRICE X"
					+ " where X.GENERALPRICELIST_ID = G.GENERALPRICELIST_ID and X.PRODUCT_ID = G.PRODUCT_ID"
					+ " and (X.SIZEDEFINITION_ID = G.SIZEDEFINITION_ID or (X.SIZEDEFINITION_ID is null and G.SIZEDEFINITION_ID is null))"
					+ " and X.STARTDATE <= SYSDATE) then 1 else 0 end"
					+ " from GENERALREPLACEMENTPRICE G where GENERALPRICELIST_ID = ?"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by STARTDATE desc");
			// The list ID sits at position 1 and the criteria follow from 2.
			stmt.setLong(1, generalPriceListID);
			if (sqlWhere != null) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralReplacementPrice o = new GeneralReplacementPrice();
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
