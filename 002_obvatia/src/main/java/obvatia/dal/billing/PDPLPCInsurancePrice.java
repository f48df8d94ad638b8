/*
 * Stores insurance prices that hang on product-list-per-customer rows, and finds them for the
 * price grid and for invoicing. bind and readDataIntoObject share the FIELDS column order: create
 * puts a new ID before the bound columns, and store puts the ID after them for the where clause.
 * getCollection builds its where clause from a product selection plus the generic criteria, then
 * loads each price's product list entry and that entry's product, size and finishing method. The
 * invoicing lookup joins to the product list table and keeps the newest price started by the given
 * date.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The PLPCInsurancePrice rows of the PLPCINSURANCEPRICE table.
 */
@Repository
public class PDPLPCInsurancePrice extends PersistenceDelegate<PLPCInsurancePrice> implements IPDPLPCInsurancePrice {
	/**
	 * Thirteen columns, in the order that readDataIntoObject reads and that bind writes from the
	 * second column on. A column added here must be placed the same way in STORE, in both methods
	 * and in the getParams count.
	 */
	private static final String FIELDS = "plpcinsuranceprice_id, price, productlistpercustomer_id, startdate, creationtimestamp, creationuserid, generalpricelist_id, lastactivedefinedprice, priority, ratificationstartdate, volume, systemuser_id, timestamp";

	public PDPLPCInsurancePrice() {
		TABLENAME = "PLPCINSURANCEPRICE";
		TABLENAME_ID = "PLPCINSURANCEPRICE_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into PLPCINSURANCEPRICE (" + FIELDS + ") values (" + getParams(13) + ")";
		STORE = "update PLPCINSURANCEPRICE set price = ?, productlistpercustomer_id = ?, startdate = ?, creationtimestamp = ?, creationuserid = ?, generalpricelist_id = ?, lastactivedefinedprice = ?, priority = ?, ratificationstartdate = ?, volume = ?, systemuser_id = ?, timestamp = ? where plpcinsuranceprice_id = ?";
		LOAD = "select " + FIELDS + " from PLPCINSURANCEPRICE where plpcinsuranceprice_id = ?";
		REMOVE = "delete from PLPCINSURANCEPRICE where plpcinsuranceprice_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from PLPCINSURANCEPRICE where plpcinsuranceprice_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, PLPCInsurancePrice obj, long sysUserID) throws SQLException {
		stmt.setDouble(idx++, obj.getPrice());
		if (obj.getProductListPerCustomer() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getProductListPerCustomer().getID());
		stmt.setDate(idx++, obj.getStartDate());
		stmt.setTimestamp(idx++, obj.getCreationTimestamp());
		stmt.setLong(idx++, obj.getCreationUserID());
		if (obj.getGeneralPriceList() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getGeneralPriceList().getID());
		// The flag is written as "Y" or "N". On reading, anything but an exact "Y", null included,
		// becomes false.
		stmt.setString(idx++, obj.isLastActiveDefinedPrice() ? "Y" : "N");
		stmt.setInt(idx++, obj.getPriority());
		stmt.setDate(idx++, obj.getRatificationStartDate());
		stmt.setInt(idx++, obj.getVolume());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * Returns the index after the thirteen columns. The product list entry and the general price
	 * list come back as ID-only objects, to be loaded separately as getCollection does.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, PLPCInsurancePrice obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setPrice(rs.getDouble(idx++));
		// wasNull, asked right after getLong, tells a null key from an ID of 0.
		long productListPerCustomerID = rs.getLong(idx++);
		obj.setProductListPerCustomer(rs.wasNull() ? null : new ProductListPerCustomer(productListPerCustomerID));
		obj.setStartDate(rs.getDate(idx++));
		obj.setCreationTimestamp(rs.getTimestamp(idx++));
		obj.setCreationUserID(rs.getLong(idx++));
		long generalPriceListID = rs.getLong(idx++);
		obj.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		obj.setLastActiveDefinedPrice("Y".equals(rs.getString(idx++)));
		obj.setPriority(rs.getInt(idx++));
		obj.setRatificationStartDate(rs.getDate(idx++));
		obj.setVolume(rs.getInt(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * The ID is set on the object before the insert and bound as parameter 1; bind fills
	 * parameters 2 to 13.
	 */
	@Override
	public long create(PreparedStatement stmt, PLPCInsurancePrice obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "PLPCINSURANCEPRICE");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	/**
	 * bind fills parameters 1 to 12 and returns 13, the where clause's ID. An update that hits no
	 * row raises NO_DATA_FOUND.
	 */
	@Override
	public void store(PreparedStatement stmt, PLPCInsurancePrice obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/**
	 * LOAD takes the ID as its only parameter. Only the result set is closed here.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, PLPCInsurancePrice obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** the product and the customer of the price's product list line */
	private static final String PLPC_OF_PRICE = " from PRODUCTLISTPERCUSTOMER PL where PL.PRODUCTLISTPERCUSTOMER_ID = PLPCINSURANCEPRICE.PRODUCTLISTPERCUSTOMER_ID)";

	/**
	 * the prices of the criteria, of the products that the price grid's product choice leaves, each with its product list
	 * entry's product, size and finishing method, as the price grid shows them
	 */
	@Override
	public ArrayList<PLPCInsurancePrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Prefixed with "(select PL.PRODUCT_ID" or "(select PL.CUSTOMER_ID", the constant
		// completes a correlated subquery and closes its parenthesis; the subquery yields the
		// product or customer of the row's entry. The helper's text is appended right after "where
		// 0 = 0", so each condition can follow as an "and" clause. Null criteria add nothing.
		String products = sc == null ? "" : PricesPDHelper.takeProductSelection(sc, "(select PL.PRODUCT_ID" + PLPC_OF_PRICE, "(select PL.CUSTOMER_ID" + PLPC_OF_PRICE);
		ArrayList<PLPCInsurancePrice> prices = select("select " + FIELDS + " from PLPCINSURANCEPRICE where 0 = 0" + products, sc);
		// A null list means the select failed and the handler returned; it is passed on as is.
		if (prices != null)
			for (PLPCInsurancePrice price : prices) {
				ProductListPerCustomer plpc = price.getProductListPerCustomer();
				if (plpc == null)
					continue;
				// The entry is loaded first because until then it is ID-only and holds no product,
				// size or finishing method. Each of those that is set is then loaded in turn.
				genericLoadInfo(plpc);
				for (PersistentObject po : new PersistentObject[] { plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod() })
					if (po != null)
						genericLoadInfo(po);
			}
		return prices;
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<PLPCInsurancePrice> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The conditions are joined with "and" because the statement already has a where
			// clause. With null criteria, or criteria with no conditions, nothing is bound.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by plpcinsuranceprice_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<PLPCInsurancePrice> result = new ArrayList<PLPCInsurancePrice>();
			while (rs.next()) {
				PLPCInsurancePrice obj = new PLPCInsurancePrice();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Returns null rather than an empty list when the handler returns after a failure, so
			// callers must check for it.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Known properties map to columns qualified with the table name, and "customer" maps to the
	 * subquery that gives the entry's customer. Any other name is used as a column name unchanged.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "PLPCINSURANCEPRICE.PLPCINSURANCEPRICE_ID";
		if (property.equals("price"))
			return "PLPCINSURANCEPRICE.PRICE";
		if (property.equals("productListPerCustomer"))
			return "PLPCINSURANCEPRICE.PRODUCTLISTPERCUSTOMER_ID";
		if (property.equals("startDate"))
			return "PLPCINSURANCEPRICE.STARTDATE";
		if (property.equals("creationTimestamp"))
			return "PLPCINSURANCEPRICE.CREATIONTIMESTAMP";
		if (property.equals("creationUserID"))
			return "PLPCINSURANCEPRICE.CREATIONUSERID";
		if (property.equals("generalPriceList"))
			return "PLPCINSURANCEPRICE.GENERALPRICELIST_ID";
		if (property.equals("lastActiveDefinedPrice"))
			return "PLPCINSURANCEPRICE.LASTACTIVEDEFINEDPRICE";
		if (property.equals("priority"))
			return "PLPCINSURANCEPRICE.PRIORITY";
		if (property.equals("ratificationStartDate"))
			return "PLPCINSURANCEPRICE.RATIFICATIONSTARTDATE";
		if (property.equals("volume"))
			return "PLPCINSURANCEPRICE.VOLUME";
		if (property.equals("customer"))
			return "(select PL.CUSTOMER_ID" + PLPC_OF_PRICE;
		return property;
	}

	/** @return the prices of the product of the customer, by start date */
	@Override
	public ArrayList getAllPLPCInsurancePrices(ProductListPerCustomer parent) throws ServerArchipelException {
		ArrayList<PLPCInsurancePrice> prices = byParent(parent.getID());
		// The loaded parent replaces the ID-only entry that readDataIntoObject set on each price,
		// so callers see the full parent. A null list from a failed query passes through.
		if (prices != null)
			for (PLPCInsurancePrice price : prices)
				price.setProductListPerCustomer(parent);
		return prices;
	}

	/** @return the prices of the product list per customer row, by start date */
	private ArrayList<PLPCInsurancePrice> byParent(long productListPerCustomerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Prices with the same start date are ordered by ID, so the order is stable.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PLPCINSURANCEPRICE where productlistpercustomer_id = ? order by startdate, plpcinsuranceprice_id");
			stmt.setLong(1, productListPerCustomerID);
			rs = stmt.executeQuery();
			ArrayList<PLPCInsurancePrice> result = new ArrayList<PLPCInsurancePrice>();
			while (rs.next()) {
				PLPCInsurancePrice obj = new PLPCInsurancePrice();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * @return the insurance price valid on the date (the latest started by then) of the product, size and finishing
	 *         method of the customer, or null
	 */
	@Override
	public GenericPrice findPLPCInsurancePriceForInvoiceLines(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date)
			throws ServerArchipelException {
		// Rows are sorted newest start first, ties going to the highest ID, and only the first row
		// is read. With prices starting on days 10 and 40 and a date of day 25, the day-10 price
		// is returned; a date before day 10 returns null. The returned price's entry is ID-only.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// readDataIntoObject reads by position, so this column list must follow the FIELDS
			// order under the alias i.
			stmt = Transaction.getConnection().prepareStatement("select " + getTableFields("i") + " from PLPCINSURANCEPRICE i, PRODUCTLISTPERCUSTOMER p"
					+ " where p.productlistpercustomer_id = i.productlistpercustomer_id and p.customer_id = ? and p.product_id = ?"
					+ " and p.sizedefinition_id = ? and p.finishingmethod_id = ? and i.startdate <= ? order by i.startdate desc, i.plpcinsuranceprice_id desc");
			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeDefinitionID);
			stmt.setLong(4, finishingMethodID);
			stmt.setDate(5, date);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			PLPCInsurancePrice price = new PLPCInsurancePrice();
			readDataIntoObject(rs, price, 1);
			return price;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
