/*
 * Persists general discount lists and, depending on each list's price type, the discount lines
 * stored with it. After a list is created or stored, its lines are written through genericStoreAll
 * with the discount class of its type, and loadDetails reads them back the same way. Ratification
 * works directly on the discount tables: discountsToRatify reads the discounts whose ratification
 * is pending, and confirmRatification and deleteForRatification act on each DTO in the table of
 * its type. getDiscountClass and getDiscountTable map the same types 1, 2 and 5 and must be
 * changed together.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralRentDiscount;
import obvatia.bl.customer.GeneralWashDiscount;
import obvatia.bl.customer.GeneralWeightDiscount;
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
 * Delegate of GeneralDiscountList (GENERALDISCOUNTLIST).
 */
@Repository
public class PDGeneralDiscountList extends PersistenceDelegate<GeneralDiscountList> implements IPDGeneralDiscountList {

	/**
	 * The column order is shared by CREATE, LOAD and readDataIntoObject, and by bindValues for
	 * every column after the ID.
	 */
	private static final String FIELDS = "GENERALDISCOUNTLIST_ID,CODE,DESCRIPTION,ACTIVE,PRICETYPE,SYSTEMUSER_ID,TIMESTAMP";

	public PDGeneralDiscountList() {
		CREATE = "insert into GENERALDISCOUNTLIST (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update GENERALDISCOUNTLIST set CODE = ?, DESCRIPTION = ?, ACTIVE = ?, PRICETYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALDISCOUNTLIST_ID = ?";
		REMOVE = "delete from GENERALDISCOUNTLIST where GENERALDISCOUNTLIST_ID = ?";
		TABLENAME = "GENERALDISCOUNTLIST";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from GENERALDISCOUNTLIST where GENERALDISCOUNTLIST_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GENERALDISCOUNTLIST where GENERALDISCOUNTLIST_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, GeneralDiscountList o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "GENERALDISCOUNTLIST");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// Index 1 holds the ID, so bindValues fills CODE through TIMESTAMP at indexes 2 to 7.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, GeneralDiscountList o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		// bindValues fills six values, so the ID of the where clause goes to index 7.
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, GeneralDiscountList o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		// Written as "Y" or "N". When reading, any value but "N", null included, counts as active.
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setInt(idx++, o.getPriceType());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralDiscountList o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, GeneralDiscountList o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setActive(!"N".equals(rs.getString(idx++)));
		o.setPriceType(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the discounts of the list, of its price type, which are stored with it */
	@Override
	public void loadDetails(GeneralDiscountList o) throws ServerArchipelException {
		// Price types other than 1, 2 and 5 have no discount class, and their lines are neither
		// loaded nor stored.
		if (getDiscountClass(o.getPriceType()) != null)
			o.setDiscountLines(genericLoadAll(o.getID(), getDiscountClass(o.getPriceType())));
	}

	@Override
	protected void actionsAfterCreatePO(GeneralDiscountList o) throws ServerArchipelException {
		// The lines are stored under the list's ID with the class of its price type.
		// actionsAfterStorePO reuses this, so create and store handle lines the same way.
		if (getDiscountClass(o.getPriceType()) != null)
			genericStoreAll(o.getID(), o.getDiscountLines(), getDiscountClass(o.getPriceType()));
	}

	/** @return the class of the discounts of the price type (1 wash, 2 rent, 5 weight), or null */
	private static Class getDiscountClass(int priceType) {
		// For example price type 2 gives GeneralRentDiscount and price type 3 gives null.
		return priceType == 1 ? GeneralWashDiscount.class : priceType == 2 ? GeneralRentDiscount.class : priceType == 5 ? GeneralWeightDiscount.class : null;
	}

	@Override
	protected void actionsAfterStorePO(GeneralDiscountList o) throws ServerArchipelException {
		actionsAfterCreatePO(o);
	}

	@Override
	public ArrayList<GeneralDiscountList> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralDiscountList> result = new ArrayList<GeneralDiscountList>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from GENERALDISCOUNTLIST"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by GENERALDISCOUNTLIST_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The 0 is only a starting ID; readDataIntoObject overwrites it with the row's ID.
				GeneralDiscountList o = new GeneralDiscountList(0);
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
		// Properties are used unchanged as columns of GENERALDISCOUNTLIST, which the queries here
		// select without an alias.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<GeneralDiscountList> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralDiscountList> result = new ArrayList<GeneralDiscountList>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralDiscountList o = new GeneralDiscountList(0);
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
	 * Four values, the ratifying user and time and then the changing user and time, come before
	 * the discount's ID, so ratify is true.
	 */
	@Override
	public void confirmRatification(List<DTOPriceRatification> prices) throws ServerArchipelException {
		// the pending ratification start date becomes the start date
		executeForDiscounts("update ", " set STARTDATE = RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID = ?, RATIFICATIONTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ", prices, true);
	}

	@Override
	public void deleteForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException {
		// Deletes each listed discount row from the table of its type; the same ID in another
		// table is not touched.
		executeForDiscounts("delete from ", " where ", prices, false);
	}

	@Override
	public List<DTOPriceRatification> getGeneralDiscountsForRatificationDialog(int priceType, long generalPriceListID) throws ServerArchipelException {
		// Both conditions are the same, so wash, rent and weight discounts are all filtered by the
		// list's ID, and no product line columns are read.
		return discountsToRatify(priceType, "X.GENERALDISCOUNTLIST_ID = ?", "X.GENERALDISCOUNTLIST_ID = ?", generalPriceListID, false);
	}

	@Override
	public ArrayList loadBothDiscountlists(SelectionCriteria selectionCriteria, long contractID) throws ServerArchipelException {
		// the contract's general discount lists (its wash and its rent list) that meet the criteria, by price type
		String sqlWhere = selectionCriteria == null ? null : getSQLWhere(selectionCriteria);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralDiscountList> result = new ArrayList<GeneralDiscountList>();
		try {
			// Ordered by PRICETYPE so the lists of one type come together.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from GENERALDISCOUNTLIST where GENERALDISCOUNTLIST_ID in "
					+ "(select GENERALDISCOUNTLIST_ID from CONTRACTDISCOUNTLIST where CONTRACT_ID = ?)" + (sqlWhere != null ? " and " + sqlWhere : "")
					+ " order by PRICETYPE, GENERALDISCOUNTLIST_ID");
			// The contract ID takes index 1, so the criteria variables start at 2. With null
			// criteria no further conditions are added.
			stmt.setLong(1, contractID);
			if (sqlWhere != null) {
				doBindVariables(2, stmt, selectionCriteria);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralDiscountList o = new GeneralDiscountList(0);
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

	/** @return the table of the discounts of the price type (1 wash, 2 rent, 5 weight), or null */
	private static String getDiscountTable(int priceListType) {
		switch (priceListType) {
		case 1:
			return "GENERALWASHDISCOUNT";
		case 2:
			return "GENERALRENTDISCOUNT";
		case 5:
			return "GENERALWEIGHTDISCOUNT";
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
				// A DTO whose type has no table is skipped without error.
				if (table == null) {
					continue;
				}
				// The table can change from one DTO to the next, so a new statement is prepared
				// each time and the previous one is closed first. For type 2 and ID 17 the delete
				// becomes "delete from GENERALRENTDISCOUNT where GENERALRENTDISCOUNT_ID = ?" with
				// 17 bound.
				DbUtils.close(stmt);
				stmt = Transaction.getConnection().prepareStatement(statementBeforeTable + table + statementAfterTable + table + "_ID = ?");
				int idx = 1;
				// The same user is bound as ratifying and changing user. The two timestamps come
				// from separate clock reads and can differ by a millisecond.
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
			// The first failure ends the loop, after the statements already run for earlier DTOs.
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
		// All three types are tried when priceType is 0 or less; otherwise only the one asked for,
		// for example only GENERALRENTDISCOUNT for type 2.
		for (int type : new int[] { 1, 2, 5 }) {
			String table = getDiscountTable(type);
			if (table == null || (priceType > 0 && priceType != type)) {
				continue;
			}
			// Weight discounts (type 5) never get the product, size and finishing method columns,
			// even with withLine.
			boolean line = withLine && type != 5;
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				// With the line columns, the join conditions end in "and " so the condition can
				// follow; without them the condition follows " where ". A discount is pending when
				// it has a ratification start date and no ratification timestamp, and the oldest
				// pending start comes first.
				stmt = Transaction.getConnection().prepareStatement("select X." + table + "_ID, X.DISCOUNT, X.RATIFICATIONSTARTDATE, X.SYSTEMUSER_ID, X.TIMESTAMP"
						+ (line ? ", P.CODE, S.CODE, F.CODE from " + table + " X, PRODUCTLISTPERCUSTOMER PLPC, PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F"
								+ " where PLPC.PRODUCTLISTPERCUSTOMER_ID = X.PRODUCTLISTPERCUSTOMER_ID and P.PRODUCT_ID = PLPC.PRODUCT_ID"
								+ " and S.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID and F.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID and "
								: " from " + table + " X where ")
						+ (type == 5 ? weightCondition : condition) + " and X.RATIFICATIONSTARTDATE is not null and X.RATIFICATIONTIMESTAMP is null order by X.RATIFICATIONSTARTDATE");
				// The single parameter goes to index 1, so condition and weightCondition must each
				// hold exactly one placeholder.
				stmt.setLong(1, parameter);
				rs = stmt.executeQuery();
				while (rs.next()) {
					DTOPriceRatification dto = new DTOPriceRatification();
					dto.setID(rs.getLong(1));
					dto.setPriceListType(type);
					dto.setPercentage(rs.getDouble(2));
					dto.setRatificationStartDate(rs.getDate(3));
					// The system user is passed on as the text of its ID.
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
				// Each table has its own try, so after a failure in one table the next table is
				// still read if handle does not throw.
				ExceptionHandlerServer.handle(ex);
			} finally {
				DbUtils.close(rs, stmt);
			}
		}
		return result;
	}
}
