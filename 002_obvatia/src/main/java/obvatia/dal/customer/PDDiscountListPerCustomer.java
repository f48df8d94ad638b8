/*
 * Maps the discount list assignments of customers to rows of DISCOUNTLISTPERCUSTOMER and handles
 * the ratification of pending customer discounts kept in three discount tables. The constructor
 * hands the base class its insert, update, delete, load and lock statements. create and store fill
 * those statements through bindValues, and every read maps a row through readDataIntoObject, so
 * the column order of FIELDS must match both. The ratification methods pick a discount table per
 * price type through getDiscountTable, build their SQL around that table name, and skip any type
 * that has no table. discountsToRatify lists rows that have a ratification start date and no
 * ratification timestamp; confirming sets that timestamp, so confirmed rows leave the list.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DiscountListPerCustomer;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of DiscountListPerCustomer (DISCOUNTLISTPERCUSTOMER).
 */
@Repository
public class PDDiscountListPerCustomer extends PersistenceDelegate<DiscountListPerCustomer> implements IPDDiscountListPerCustomer {

	/**
	 * Column order shared by LOAD, CREATE and the selects: readDataIntoObject reads these eight
	 * columns in this order, and CREATE appends CUSTOMER_ID as a ninth.
	 */
	private static final String FIELDS = "DISCOUNTLISTPERCUSTOMER_ID,GENERALDISCOUNTLIST_ID,PRICETYPE,PRIORITY,DATEACTIVE,DATEINACTIVE,SYSTEMUSER_ID,TIMESTAMP";

	public PDDiscountListPerCustomer() {
		// Nine placeholders: the eight FIELDS columns plus CUSTOMER_ID. Only the insert sets
		// CUSTOMER_ID, so STORE never changes the owning customer.
		CREATE = "insert into DISCOUNTLISTPERCUSTOMER (" + FIELDS + ",CUSTOMER_ID) values (" + getParams(9) + ")";
		STORE = "update DISCOUNTLISTPERCUSTOMER set GENERALDISCOUNTLIST_ID = ?, PRICETYPE = ?, PRIORITY = ?, DATEACTIVE = ?, DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DISCOUNTLISTPERCUSTOMER_ID = ?";
		REMOVE = "delete from DISCOUNTLISTPERCUSTOMER where DISCOUNTLISTPERCUSTOMER_ID = ?";
		TABLENAME = "DISCOUNTLISTPERCUSTOMER";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from DISCOUNTLISTPERCUSTOMER where DISCOUNTLISTPERCUSTOMER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DISCOUNTLISTPERCUSTOMER where DISCOUNTLISTPERCUSTOMER_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, DiscountListPerCustomer o, long sysUserID) throws Exception {
		// The new ID is written into the object as well as bound at position 1, so the caller
		// holds the key the row gets.
		long id = getTableNextID(Transaction.getConnection(), "DISCOUNTLISTPERCUSTOMER");
		o.setID(id);
		stmt.setLong(1, id);
		// bindValues fills positions 2 to 8 and returns 9, which is the placeholder of
		// CUSTOMER_ID.
		int idx = bindValues(stmt, 2, o, sysUserID);
		stmt.setLong(idx, o.getCustomer().getID());
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, DiscountListPerCustomer o, long sysUserID) throws Exception {
		// Here bindValues fills positions 1 to 7 and returns 8, which is the ID placeholder in
		// STORE's where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID no longer exists, and this is reported as NO_DATA_FOUND
		// instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, DiscountListPerCustomer o, long sysUserID) throws SQLException {
		// A missing general discount list is stored as SQL NULL, and readDataIntoObject turns that
		// NULL back into null.
		if (o.getGeneralDiscountList() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getGeneralDiscountList().getID());
		}
		stmt.setShort(idx++, o.getPriceType());
		stmt.setShort(idx++, o.getPriority());
		stmt.setDate(idx++, o.getDateActive());
		stmt.setDate(idx++, o.getDateInactive());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the current time at binding, not a value carried by the object.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DiscountListPerCustomer o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, DiscountListPerCustomer o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong gives 0 for NULL, so the wasNull check on the next line tells a missing list
		// from ID 0. A present list becomes a stub that holds only its ID.
		long generalDiscountListID = rs.getLong(idx++);
		o.setGeneralDiscountList(rs.wasNull() ? null : new GeneralDiscountList(generalDiscountListID));
		o.setPriceType(rs.getShort(idx++));
		o.setPriority(rs.getShort(idx++));
		o.setDateActive(rs.getDate(idx++));
		o.setDateInactive(rs.getDate(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<DiscountListPerCustomer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DiscountListPerCustomer> result = new ArrayList<DiscountListPerCustomer>();
		try {
			// Without a where clause no variables are bound. The rows always come in ID order.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from DISCOUNTLISTPERCUSTOMER"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by DISCOUNTLISTPERCUSTOMER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DiscountListPerCustomer o = new DiscountListPerCustomer();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Failures go to ExceptionHandlerServer.handle, and the cursor and statement are
			// closed in every case.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names; the general discount list also by generalDiscountListID */
	@Override
	public String getDBColumnByProperty(String property) {
		// The match ignores case, so generalDiscountListID in any spelling maps to the
		// table-qualified column.
		return property.equalsIgnoreCase("generalDiscountListID") ? "DISCOUNTLISTPERCUSTOMER.GENERALDISCOUNTLIST_ID" : property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<DiscountListPerCustomer> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DiscountListPerCustomer> result = new ArrayList<DiscountListPerCustomer>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound in order, the first to placeholder 1, with their JDBC type
			// chosen by setObject.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DiscountListPerCustomer o = new DiscountListPerCustomer();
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
	 * Four bound values come before the discount ID: ratification user and time, then system user
	 * and time. Setting RATIFICATIONTIMESTAMP takes the row out of the pending list that
	 * discountsToRatify reads.
	 */
	@Override
	public void confirmRatification(List<DTOPriceRatification> prices) throws ServerArchipelException {
		// the pending ratification start date becomes the start date
		executeForDiscounts("update ", " set STARTDATE = RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID = ?, RATIFICATIONTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ", prices, true);
	}

	@Override
	public void deleteForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException {
		// Removes each listed discount row by its ID from the table of its price type. Only the ID
		// is bound.
		executeForDiscounts("delete from ", " where ", prices, false);
	}

	/**
	 * A priceType of 0 or less covers all three tables. Both conditions take the customer ID as
	 * their single parameter, and withLine adds the product, size and finishing codes to wash and
	 * rent rows.
	 */
	@Override
	public List<DTOPriceRatification> getCustomerDiscountsForRatificationDialog(long customerID, int priceType) throws ServerArchipelException {
		// the discounts of the customer's lines (wash, rent) and weighing categories (weight)
		return discountsToRatify(priceType, "PLPC.CUSTOMER_ID = ?", "X.WEIGHINGCATEGPERCUSTOMER_ID in (select C.WEIGHINGCATEGPERCUSTOMER_ID"
				+ " from WEIGHINGCATEGPERCUSTOMER C where C.CUSTOMER_ID = ?)", customerID, true);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException {
		// the discount lists of the selection, with onlyActive those active today
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DiscountListPerCustomer> result = new ArrayList<DiscountListPerCustomer>();
		try {
			// The constant condition 0 = 0 lets the selection and the activity test each be
			// appended with "and", whether or not the other is present. Active means started by
			// now and not yet ended, so a row whose DATEINACTIVE equals SYSDATE is already
			// excluded. The rows are ordered by priority, then by start date.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + ", CUSTOMER_ID, (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = DISCOUNTLISTPERCUSTOMER.CUSTOMER_ID),"
					+ " (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = DISCOUNTLISTPERCUSTOMER.CUSTOMER_ID) from DISCOUNTLISTPERCUSTOMER where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "")
					+ (onlyActive ? " and DATEACTIVE <= SYSDATE and (DATEINACTIVE is null or DATEINACTIVE > SYSDATE)" : "") + " order by PRIORITY, DATEACTIVE");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DiscountListPerCustomer o = new DiscountListPerCustomer();
				readDataIntoObject(rs, o, 1);
				// the customer with its number and name, as the list of customers using a discount list shows them
				long customerID = rs.getLong(9);
				// A row without a customer gets no Customer object.
				if (!rs.wasNull()) {
					Customer customer = new Customer(customerID);
					customer.setNumber(rs.getLong(10));
					customer.setName(rs.getString(11));
					o.setCustomer(customer);
				}
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** @return the table of the discounts of the price type (1 wash, 2 rent, 5 weight), or null */
	private static String getDiscountTable(int priceListType) {
		switch (priceListType) {
		case 1:
			return "CUSTOMERWASHDISCOUNT";
		case 2:
			return "CUSTOMERRENTDISCOUNT";
		case 5:
			return "CUSTOMERWEIGHTDISCOUNT";
		// Any other type yields null, which makes both executeForDiscounts and discountsToRatify
		// skip it.
		default:
			return null;
		}
	}

	/** runs the statement, whose last parameter is the discount's ID, for each discount of the list with a table */
	private void executeForDiscounts(String statementBeforeTable, String statementAfterTable, List<DTOPriceRatification> prices, boolean ratify) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			for (DTOPriceRatification price : prices) {
				String table = getDiscountTable(price.getPriceListType());
				if (table == null) {
					continue;
				}
				// The table can change with each entry, so a statement is prepared anew per
				// discount and the previous one is closed first. The last statement is closed in
				// finally.
				DbUtils.close(stmt);
				// For a wash discount in the delete form this gives: delete from
				// CUSTOMERWASHDISCOUNT where CUSTOMERWASHDISCOUNT_ID = ?.
				stmt = Transaction.getConnection().prepareStatement(statementBeforeTable + table + statementAfterTable + table + "_ID = ?");
				int idx = 1;
				// Only the ratifying update has the four user and time placeholders, so the ID
				// lands at position 5 there and at position 1 for the delete.
				if (ratify) {
					stmt.setLong(idx++, getSysUserID());
					stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
					stmt.setLong(idx++, getSysUserID());
					stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
				}
				stmt.setLong(idx++, price.getID());
				stmt.executeUpdate();
			}
		} catch (Exception ex) {
			// The catch lies outside the loop, so a failure ends it and the entries after the
			// failing one are not run.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * @return the discounts of the price type (all types when it is 0 or less) that wait for their ratification (a ratification
	 *         start date, not ratified yet) and meet the condition (weight discounts: weightCondition) on the discount table
	 *         (alias X), with its parameter
	 */
	private List<DTOPriceRatification> discountsToRatify(int priceType, String condition, String weightCondition, long parameter, boolean withLine) throws ServerArchipelException {
		List<DTOPriceRatification> result = new ArrayList<DTOPriceRatification>();
		// Tables are read in the order wash, rent, weight, so the result lists them in that order.
		// Within each table the rows are sorted by ratification start date.
		for (int type : new int[] { 1, 2, 5 }) {
			String table = getDiscountTable(type);
			if (table == null || (priceType > 0 && priceType != type)) {
				continue;
			}
			// Weight discounts belong to weighing categories, not product lines, so they never get
			// the line join or the codes.
			boolean line = withLine && type != 5;
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				// With line, the discount is joined to its product line and to that line's
				// product, size and finishing method, and the condition may use the alias PLPC.
				stmt = Transaction.getConnection().prepareStatement("select X." + table + "_ID, X.DISCOUNT, X.RATIFICATIONSTARTDATE, X.SYSTEMUSER_ID, X.TIMESTAMP"
						+ (line ? ", P.CODE, S.CODE, F.CODE from " + table + " X, PRODUCTLISTPERCUSTOMER PLPC, PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F"
								+ " where PLPC.PRODUCTLISTPERCUSTOMER_ID = X.PRODUCTLISTPERCUSTOMER_ID and P.PRODUCT_ID = PLPC.PRODUCT_ID"
								+ " and S.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID and F.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID and "
								: " from " + table + " X where ")
						+ (type == 5 ? weightCondition : condition) + " and X.RATIFICATIONSTARTDATE is not null and X.RATIFICATIONTIMESTAMP is null order by X.RATIFICATIONSTARTDATE");
				// Each statement built here has exactly one placeholder, the one inside the
				// condition.
				stmt.setLong(1, parameter);
				rs = stmt.executeQuery();
				while (rs.next()) {
					DTOPriceRatification dto = new DTOPriceRatification();
					dto.setID(rs.getLong(1));
					dto.setPriceListType(type);
					dto.setPercentage(rs.getDouble(2));
					dto.setRatificationStartDate(rs.getDate(3));
					// The system user is passed on as the text of its numeric ID.
					dto.setSystemUser(String.valueOf(rs.getLong(4)));
					dto.setTimestamp(rs.getTimestamp(5));
					if (line) {
						dto.setProductCode(rs.getString(6));
						dto.setSizeCode(rs.getString(7));
						dto.setFinishingMethodCode(rs.getString(8));
					}
					result.add(dto);
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			} finally {
				// Each table has its own try, so its cursor and statement are closed before the
				// next table is read.
				DbUtils.close(rs, stmt);
			}
		}
		return result;
	}
}
