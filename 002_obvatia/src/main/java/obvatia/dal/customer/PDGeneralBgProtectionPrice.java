/*
 * Persists the prices of general price lists as child rows of their list. create writes the parent
 * list ID it is given, while store rewrites only the value columns, so a stored price keeps its
 * list. Every read maps rows through readDataIntoObject in the column order of FIELDS. loadAll and
 * getCollection select by list or by criteria. selectWithCriteria adds a join to
 * PRICELISTPERCUSTOMER when the criteria name a customer. contractPrices finds the prices of a
 * contract's lists through CONTRACTPRICELIST, with the latest start date first.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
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
import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of GeneralBgProtectionPrice (GENERALBGPROTECTIONPRICE).
 */
@Repository
public class PDGeneralBgProtectionPrice extends PDPOChild<GeneralBgProtectionPrice> implements IPDGeneralBgProtectionPrice {

	/**
	 * Nine columns: create binds the ID and the parent and then bindValues the rest, and
	 * readDataIntoObject reads them in the same order.
	 */
	private static final String FIELDS = "GENERALBGPROTECTIONPRICE_ID,GENERALPRICELIST_ID,PRICE,STARTDATE,PRODUCT_ID,SIZEDEFINITION_ID,PRICECOMPONENT,SYSTEMUSER_ID,TIMESTAMP";

	public PDGeneralBgProtectionPrice() {
		// The update has no GENERALPRICELIST_ID, so store cannot move a price to another list.
		super("insert into GENERALBGPROTECTIONPRICE (" + FIELDS + ") values (" + getParams(9) + ")",
				"update GENERALBGPROTECTIONPRICE set PRICE = ?, STARTDATE = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, PRICECOMPONENT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALBGPROTECTIONPRICE_ID = ?",
				"delete from GENERALBGPROTECTIONPRICE where GENERALBGPROTECTIONPRICE_ID = ?");
		TABLENAME = "GENERALBGPROTECTIONPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from GENERALBGPROTECTIONPRICE where GENERALBGPROTECTIONPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GENERALBGPROTECTIONPRICE where GENERALBGPROTECTIONPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, GeneralBgProtectionPrice o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "GENERALBGPROTECTIONPRICE");
		o.setID(id);
		stmt.setLong(1, id);
		// Index 1 is the ID and 2 the parent list, so bindValues starts at 3 and runs through
		// TIMESTAMP at 9.
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, GeneralBgProtectionPrice o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		// bindValues fills seven values, so the where clause's ID goes to index 8.
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, GeneralBgProtectionPrice o, long sysUserID) throws SQLException {
		stmt.setDouble(idx++, o.getPrice());
		// The start date is written as a timestamp, keeping its time of day; a null date is
		// written as NULL.
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		// A missing product or size is written as NULL, and readDataIntoObject turns NULL back
		// into null through wasNull.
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
		stmt.setInt(idx++, o.getPriceComponent());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralBgProtectionPrice o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, GeneralBgProtectionPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long generalPriceListID = rs.getLong(idx++);
		// getLong returns 0 for NULL, so wasNull tells an absent list from ID 0. The same check is
		// used for the product and the size.
		o.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		o.setPrice(rs.getDouble(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		o.setPriceComponent(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Requires the price's list to be set, since its ID is read without a null check.
		return ((GeneralBgProtectionPrice) po).getGeneralPriceList().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "GeneralBgProtectionPrice " + po.getID();
	}

	@Override
	public ArrayList<GeneralBgProtectionPrice> loadAll(long parentID) throws ServerArchipelException {
		// All prices of one list, in ID order.
		return select("select " + FIELDS + " from GENERALBGPROTECTIONPRICE where GENERALPRICELIST_ID = ? order by GENERALBGPROTECTIONPRICE_ID", parentID);
	}

	@Override
	public ArrayList<GeneralBgProtectionPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralBgProtectionPrice> result = new ArrayList<GeneralBgProtectionPrice>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// The criteria columns come from getDBColumnByProperty as "G.<property>", which is why
			// the table gets the alias G.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from GENERALBGPROTECTIONPRICE G"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by GENERALBGPROTECTIONPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralBgProtectionPrice o = new GeneralBgProtectionPrice();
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

	/** the selection criteria name the columns of the prices (alias G); CUSTOMER_ID is the customer of the price list */
	@Override
	public String getDBColumnByProperty(String property) {
		// For example "PRICE" becomes "G.PRICE" and "customer_id" becomes "PLC.CUSTOMER_ID"; the
		// case of the property is kept for the G columns.
		return property.equalsIgnoreCase("CUSTOMER_ID") ? "PLC.CUSTOMER_ID" : "G." + property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<GeneralBgProtectionPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralBgProtectionPrice> result = new ArrayList<GeneralBgProtectionPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound in the order given, starting at index 1, with setObject
			// choosing the SQL type from each Java type.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralBgProtectionPrice o = new GeneralBgProtectionPrice();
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
	public GenericPrice findContractGeneralBudgetProtectionPrice(long contractID, ProductListPerCustomer plpc, int priceComponent, Date date) throws ServerArchipelException {
		// the price of the contract's price lists for the product and size that started last by the date
		ArrayList<GenericPrice> prices = contractPrices(contractID, plpc, priceComponent, " and G.STARTDATE <= ?", date);
		// The list is sorted by start date descending, so its first entry is the latest price
		// starting on or before the date; with no match the result is null.
		return prices.isEmpty() ? null : prices.get(0);
	}

	@Override
	public ArrayList<GenericPrice> getAllGeneralBgProtectionPricesForContractProduct(long contractID, ProductListPerCustomer plpc, int priceComponent) throws ServerArchipelException {
		// Without a date condition every price of the contract's lists for the product comes back,
		// latest start first.
		return contractPrices(contractID, plpc, priceComponent, "", null);
	}

	/**
	 * "0 = 0" always holds. It gives the where clause a first term for the joined and criteria
	 * conditions that follow, and with a null parameter nothing is bound for it.
	 */
	@Override
	public Collection<? extends GenericPrice> getCollectionExtended(SelectionCriteria sc) throws ServerArchipelException {
		// the prices of the general price lists of the customer of the selection (its CUSTOMER_ID condition)
		return selectWithCriteria("0 = 0", null, sc);
	}

	@Override
	public List<GeneralBgProtectionPrice> getInfoCollection(SelectionCriteria sc, long generalPriceListID) throws ServerArchipelException {
		return selectWithCriteria("G.GENERALPRICELIST_ID = ?", generalPriceListID, sc);
	}

	/**
	 * the prices (alias G) that meet the condition, with its one parameter when not null, and the
	 * conditions of the selection criteria (a CUSTOMER_ID condition: the price lists of the customer)
	 */
	private ArrayList<GeneralBgProtectionPrice> selectWithCriteria(String condition, Object parameter, SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// The join is added only when the where text contains PLC.CUSTOMER_ID, that is when the
		// criteria carry a CUSTOMER_ID condition.
		boolean withCustomer = sqlWhere != null && sqlWhere.contains("PLC.CUSTOMER_ID");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralBgProtectionPrice> result = new ArrayList<GeneralBgProtectionPrice>();
		try {
			// The replaceAll puts G. before each column, turning
			// "GENERALBGPROTECTIONPRICE_ID,GENERALPRICELIST_ID,..." into
			// "G.GENERALBGPROTECTIONPRICE_ID,G.GENERALPRICELIST_ID,...". Without it
			// GENERALPRICELIST_ID would be ambiguous when PRICELISTPERCUSTOMER is joined.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS.replaceAll("(^|,)", "$1G.") + " from GENERALBGPROTECTIONPRICE G"
					+ (withCustomer ? ", PRICELISTPERCUSTOMER PLC" : "") + " where " + condition
					+ (withCustomer ? " and PLC.GENERALPRICELIST_ID = G.GENERALPRICELIST_ID" : "") + (sqlWhere != null ? " and " + sqlWhere : "")
					+ " order by G.STARTDATE desc");
			int idx = 1;
			if (parameter != null) {
				// The parameter of the condition takes index 1, so the criteria variables start at
				// 2, or at 1 when there is no parameter.
				stmt.setObject(idx++, parameter);
			}
			if (sqlWhere != null) {
				doBindVariables(idx, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralBgProtectionPrice o = new GeneralBgProtectionPrice();
				readDataIntoObject(rs, o, 1);
				// The join can yield the same price more than once. A row equal to one already
				// read, by GeneralBgProtectionPrice.equals, is dropped, and the first is kept in
				// start-date order.
				if (!result.contains(o)) {
					result.add(o);
				}
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the prices of the contract's price lists for the product, size and price component, the latest first */
	private ArrayList<GenericPrice> contractPrices(long contractID, ProductListPerCustomer plpc, int priceComponent, String dateCondition, Date date)
			throws ServerArchipelException {
		ArrayList<GenericPrice> prices = new ArrayList<GenericPrice>();
		// Both statements are the same apart from the bound date. With a null date the caller
		// passes "" as the condition and four values are bound; with a date, " and G.STARTDATE <=
		// ?" takes the fifth. The product and size of plpc must not be null, since their IDs are
		// read directly.
		ArrayList<GeneralBgProtectionPrice> found = date == null
				? select("select " + FIELDS.replaceAll("(^|,)", "$1G.") + " from GENERALBGPROTECTIONPRICE G where G.GENERALPRICELIST_ID in"
						+ " (select CPL.GENERALPRICELIST_ID from CONTRACTPRICELIST CPL where CPL.CONTRACT_ID = ?) and G.PRODUCT_ID = ?"
						+ " and G.SIZEDEFINITION_ID = ? and G.PRICECOMPONENT = ?" + dateCondition + " order by G.STARTDATE desc",
						contractID, plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), priceComponent)
				: select("select " + FIELDS.replaceAll("(^|,)", "$1G.") + " from GENERALBGPROTECTIONPRICE G where G.GENERALPRICELIST_ID in"
						+ " (select CPL.GENERALPRICELIST_ID from CONTRACTPRICELIST CPL where CPL.CONTRACT_ID = ?) and G.PRODUCT_ID = ?"
						+ " and G.SIZEDEFINITION_ID = ? and G.PRICECOMPONENT = ?" + dateCondition + " order by G.STARTDATE desc",
						contractID, plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), priceComponent, date);
		// Copied into a list of GenericPrice so the prices can be returned as the wider type.
		prices.addAll(found);
		return prices;
	}
}
