/*
 * Loads and saves the inventory counts of a customer's products per distribution point, and builds
 * the count screen's lines for a count date. Each line starts from a product list entry and, where
 * one exists, the count already saved that day, then gets its reference figures from rental
 * adjustments, delivery variations, loans, packing notes and soil counts. create and store share
 * bindValues, and every reader goes through readDataIntoObject, so the column order in FIELDS, the
 * bind order and the read order must stay the same. Saving is done by saveCustomerInventoryCount,
 * which tells new lines from counted ones by their ID.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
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
 * Delegate of CustomerInventoryCount (CUSTOMERINVENTORYCOUNT).
 */
@Repository
public class PDCustomerInventoryCount extends PersistenceDelegate<CustomerInventoryCount> implements IPDCustomerInventoryCount {

	/**
	 * Column order shared by CREATE, LOAD, every select and readDataIntoObject; the ID comes first
	 * and the user and timestamp last.
	 */
	private static final String FIELDS = "CUSTOMERINVENTORYCOUNT_ID,ACTION,ADJUSTMENTCPL,ADJUSTMENTDV,COUNT,DISTRIBUTIONPOINT_ID,PROCESSED,FINISHINGMETHOD_ID,PRODUCT_ID,SIZEDEFINITION_ID,COUNTDATE,CHECKEDDATES,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerInventoryCount() {
		// 14 parameters: the ID, then the 13 columns bound by bindValues.
		CREATE = "insert into CUSTOMERINVENTORYCOUNT (" + FIELDS + ") values (" + getParams(14) + ")";
		STORE = "update CUSTOMERINVENTORYCOUNT set ACTION = ?, ADJUSTMENTCPL = ?, ADJUSTMENTDV = ?, COUNT = ?, DISTRIBUTIONPOINT_ID = ?, PROCESSED = ?, FINISHINGMETHOD_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, COUNTDATE = ?, CHECKEDDATES = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERINVENTORYCOUNT_ID = ?";
		REMOVE = "delete from CUSTOMERINVENTORYCOUNT where CUSTOMERINVENTORYCOUNT_ID = ?";
		TABLENAME = "CUSTOMERINVENTORYCOUNT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERINVENTORYCOUNT where CUSTOMERINVENTORYCOUNT_ID = ?";
		// Selects the row's last user and timestamp and locks it with "for update" until the
		// transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERINVENTORYCOUNT where CUSTOMERINVENTORYCOUNT_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, CustomerInventoryCount o, long sysUserID) throws Exception {
		// The ID is taken from the table's sequence before the insert and set on the object, so
		// the caller sees it even before execute runs.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERINVENTORYCOUNT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// bindValues fills parameters 2 to 14, right after the ID.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CustomerInventoryCount o, long sysUserID) throws Exception {
		// The values take parameters 1 to 13, and the returned index, 14, is the parameter of the
		// where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID no longer exists; this is reported as the same NO_DATA_FOUND
		// error that loadInfo uses.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerInventoryCount o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getAction());
		stmt.setLong(idx++, o.getAdjustmentCPL());
		stmt.setLong(idx++, o.getAdjustmentDV());
		stmt.setLong(idx++, o.getCount());
		// Each missing reference is stored as a NULL number rather than 0, so readDataIntoObject
		// can turn it back into null.
		if (o.getDistributionPoint() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getDistributionPoint().getID());
		}
		// The flag is stored as "Y" or "N", and readDataIntoObject reads only "Y" as true.
		stmt.setString(idx++, o.isProcessed() ? "Y" : "N");
		if (o.getFinishingMethod() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getFinishingMethod().getID());
		}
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
		// Stored as a full timestamp, so the time of day is kept; the date queries in
		// getCustomerInventoryCountForDates compare only the day.
		stmt.setTimestamp(idx++, o.getCountDate() == null ? null : new java.sql.Timestamp(o.getCountDate().getTime()));
		// the ticked delivery and pick-up dates, a digit 0 or 1 each
		StringBuilder checked = new StringBuilder();
		if (o.getCheckedDates() != null)
			for (Object flag : o.getCheckedDates())
				checked.append(flag);
		// The flags are joined into one string, for example 1,0,1 becomes "101". An empty or
		// missing list is stored as NULL.
		stmt.setString(idx++, checked.length() == 0 ? null : checked.toString());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is always the current time, whatever the object holds.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerInventoryCount o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An empty result means the ID does not exist.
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
	public int readDataIntoObject(ResultSet rs, CustomerInventoryCount o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setAction(rs.getInt(idx++));
		o.setAdjustmentCPL(rs.getLong(idx++));
		o.setAdjustmentDV(rs.getLong(idx++));
		o.setCount(rs.getLong(idx++));
		// getLong returns 0 for a NULL column, so wasNull is what tells a missing reference from
		// ID 0.
		long distributionPointID = rs.getLong(idx++);
		// Each reference is an object that holds only its ID; codes and descriptions are not
		// loaded here.
		o.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		o.setProcessed("Y".equals(rs.getString(idx++)));
		long finishingMethodID = rs.getLong(idx++);
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		o.setCountDate(rs.getTimestamp(idx++));
		String checked = rs.getString(idx++);
		ArrayList<Integer> checkedDates = new ArrayList<Integer>();
		// Each character becomes one digit, so "101" gives [1, 0, 1]. A NULL column gives an empty
		// list, not null.
		for (int i = 0; checked != null && i < checked.length(); i++)
			checkedDates.add(checked.charAt(i) - '0');
		o.setCheckedDates(checkedDates);
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<CustomerInventoryCount> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerInventoryCount> result = new ArrayList<CustomerInventoryCount>();
		try {
			// A null where clause selects every row, and then no variables are bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERINVENTORYCOUNT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERINVENTORYCOUNT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerInventoryCount o = new CustomerInventoryCount();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns instead of throwing, the rows read before the failure are
			// returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Property names from the selection criteria go into the SQL unchanged, so they must be
		// column names of CUSTOMERINVENTORYCOUNT.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerInventoryCount> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerInventoryCount> result = new ArrayList<CustomerInventoryCount>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// The parameters are bound in order from position 1 with setObject, so their count
				// and order must match the placeholders of the statement.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerInventoryCount o = new CustomerInventoryCount();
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
	 * A line per product of the customer's distribution points (PRODUCTLISTPERDISTRIBPOINT), with its count of the count
	 * date where one is saved, and what the count is compared with: the circulating inventory (the rental quantity
	 * adjustments up to the count date), the chargeable inventory (that plus the delivery variations up to the count
	 * date), the customer's outstanding loans of the product and size, the quantity delivered on the first date, the
	 * quantities picked up (soil counts) on the next five dates and the shortages counted then.
	 *
	 * @param dates the delivery date, then the pick-up dates (dates or their long values)
	 */
	@Override
	public ArrayList getCustomerInventoryCountForDates(ArrayList dates, long customerId, Date countDate, SelectionCriteria sc) throws ServerArchipelException {
		// Index 0 is the delivery date and indexes 1 to 5 are the pick-up dates. Dates beyond six
		// are ignored, and missing ones stay null.
		Date[] days = new Date[6];
		for (int i = 0; dates != null && i < dates.size() && i < days.length; i++)
			days[i] = dates.get(i) == null ? null : new Date(dates.get(i) instanceof Number ? ((Number) dates.get(i)).longValue() : ((java.util.Date) dates.get(i)).getTime());
		ArrayList<CustomerInventoryCount> lines = new ArrayList<CustomerInventoryCount>();
		// One row per product list entry of the customer, found through its distribution point and
		// department, ordered by distribution point and then by product, size and finishing method
		// code.
		for (Object[] row : SqlHelper.rows("select L.PRODUCTLISTPERDISTRIBPOINT_ID, L.DISTRIBUTIONPOINT_ID, DP.DESCRIPTION, L.PRODUCT_ID, P.CODE, L.SIZEDEFINITION_ID, S.CODE, "
				+ "L.FINISHINGMETHOD_ID, F.CODE from PRODUCTLISTPERDISTRIBPOINT L join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = L.DISTRIBUTIONPOINT_ID "
				+ "join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID left join PRODUCT P on P.PRODUCT_ID = L.PRODUCT_ID left join SIZEDEFINITION S on "
				+ "S.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID left join FINISHINGMETHOD F on F.FINISHINGMETHOD_ID = L.FINISHINGMETHOD_ID where D.CUSTOMER_ID = ? "
				+ "order by DP.DISTRIBUTIONPOINT_ID, P.CODE, S.CODE, F.CODE", customerId)) {
			// The distribution point, product, size and finishing method IDs, which identify the
			// line in every per-line query below.
			Object[] key = { row[1], row[3], row[5], row[7] };
			ArrayList<CustomerInventoryCount> saved = select("select " + FIELDS + " from CUSTOMERINVENTORYCOUNT where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? "
					+ "and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and trunc(COUNTDATE) = trunc(cast(? as date))", key[0], key[1], key[2], key[3], countDate);
			// Reusing the saved object keeps its ID, so saveCustomerInventoryCount updates it
			// instead of inserting a second count for that day.
			CustomerInventoryCount line = saved.isEmpty() ? new CustomerInventoryCount() : saved.get(0);
			line.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(((Number) row[0]).longValue()));
			line.setDistributionPoint(new DistributionPoint(((Number) row[1]).longValue()));
			line.getDistributionPoint().setDescription((String) row[2]);
			line.setProduct(new Product(((Number) row[3]).longValue()));
			line.getProduct().setCode((String) row[4]);
			line.setSizeDefinition(new SizeDefinition(((Number) row[5]).longValue()));
			line.getSizeDefinition().setCode((String) row[6]);
			line.setFinishingMethod(new FinishingMethod(((Number) row[7]).longValue()));
			line.getFinishingMethod().setCode((String) row[8]);
			// The count date is set even on new lines, so they are saved with the date that was
			// asked for.
			line.setCountDate(countDate);
			// These copy the saved action and processed flag into the fields used for display; a
			// new line keeps its default values.
			line.setActionInCombo(line.getAction());
			line.setCircInvProcessed(line.isProcessed());
			// ADJUSTMENTDATE <= countDate compares with the exact time passed in. An adjustment
			// later on the same day is left out unless countDate carries that time.
			line.setCirculatingQty(SqlHelper.queryLong(0, "select sum(QUANTITY) from RENTALQTYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ? and ADJUSTMENTDATE "
					+ "<= ?", row[0], countDate));
			line.setChargeableInvQty(line.getCirculatingQty() + SqlHelper.queryLong(0, "select sum(AMOUNT) from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = ? "
					+ "and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and DELIVERYDATE < trunc(cast(? as date)) + 1", key[0], key[1], key[2], key[3], countDate));
			// Outstanding quantity is delivered minus returned, corrected returned and
			// billed-for-loss, with NULLs taken as 0. The loans are matched by customer, product
			// and size only, not by distribution point or finishing method.
			line.setLoansQty(SqlHelper.queryLong(0, "select sum(DELIVEREDQTY - NVL(RETURNEDQTY, 0) - NVL(CORRECTEDRETURNEDQTY, 0) - NVL(BILLEDFORLOSSQTY, 0)) from "
					+ "UNRELATEDLOAN where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and STARTDATE <= ?", customerId, key[1], key[2], countDate));
			// Without a delivery date the delivery quantity is 0 and no query runs.
			line.setDeliveryQty(days[0] == null ? 0 : SqlHelper.queryLong(0, "select sum(PL.DELIVEREDAMOUNT) from PACKINGNOTE PN, PACKINGNOTELINE PL where "
					+ "PL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PN.DISTRIBUTIONPOINT_ID = ? and PL.PRODUCT_ID = ? and PL.SIZEDEFINITION_ID = ? and PL.FINISHINGMETHOD_ID = ? "
					+ "and trunc(PN.DELIVERYDATE) = trunc(cast(? as date))", key[0], key[1], key[2], key[3], days[0]));
			ArrayList<Long> pickUps = new ArrayList<Long>();
			long shortage = 0;
			// Always adds five entries, one per pick-up date, so the positions of pickUpQty stay
			// tied to the dates. A missing date or a day with no soil count gives 0.
			for (int i = 1; i < days.length; i++) {
				Object[] soil = days[i] == null ? null : SqlHelper.row("select sum(L.COUNTKEYPAD), sum(L.COUNTSHORTAGE) from SOILCOUNT C, SOILCOUNTLINE L where "
						+ "L.SOILCOUNT_ID = C.SOILCOUNT_ID and C.DISTRIBUTIONPOINT_LINK_ID = ? and L.PRODUCT_LINK_ID = ? and L.SIZEDEFINITION_LINK_ID = ? and "
						+ "L.FINISHINGMETHOD_ID = ? and trunc(C.COUNTDATE) = trunc(cast(? as date))", key[0], key[1], key[2], key[3], days[i]);
				pickUps.add(soil == null || soil[0] == null ? 0L : ((Number) soil[0]).longValue());
				// The shortages of all five pick-up days are added together. For example, 2, 0 and
				// 1 give a shortage of 3.
				shortage += soil == null || soil[1] == null ? 0 : ((Number) soil[1]).longValue();
			}
			line.setPickUpQty(pickUps);
			line.setShortage(shortage);
			lines.add(line);
		}
		return lines;
	}

	@Override
	public void saveCustomerInventoryCount(long customerID, Date countDate, ArrayList<CustomerInventoryCount> cicArray) throws ServerArchipelException {
		// the counts of the customer's lines on the count date: new ones are created, counted ones updated
		for (CustomerInventoryCount cic : cicArray) {
			// Every count is saved with the date passed in, replacing the date it held.
			cic.setCountDate(countDate);
			// A positive ID marks a count loaded by getCustomerInventoryCountForDates, which is
			// updated. Any other line is inserted and gets its new ID.
			if (cic.getID() > 0) {
				store(cic);
			} else {
				cic.setID(create(cic));
			}
		}
	}

	@Override
	public ArrayList<Date> getLast6BagTagsDatesForCustomer(long customerID, Date countDate) throws ServerArchipelException {
		// the last 6 delivery dates, by the count date, of the customer's packing notes that have bag tags, the latest first
		ArrayList<Date> dates = new ArrayList<Date>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// distinct keeps one row per delivery date even when a packing note has many bag tags
			// or a date has many notes.
			stmt = Transaction.getConnection().prepareStatement("select distinct PN.DELIVERYDATE from BAGTAG B, PACKINGNOTE PN, DISTRIBUTIONPOINT DP, DEPARTMENT D"
					+ " where B.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PN.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID and DP.DEPARTMENT_ID = D.DEPARTMENT_ID"
					+ " and D.CUSTOMER_ID = ? and PN.DELIVERYDATE <= ? order by PN.DELIVERYDATE desc");
			stmt.setLong(1, customerID);
			// setDate binds the date only, so PN.DELIVERYDATE <= ? compares with the start of the
			// count day.
			stmt.setDate(2, countDate);
			rs = stmt.executeQuery();
			// Stops after six dates. A customer with fewer gets a shorter list, and one with none
			// gets an empty list.
			while (rs.next() && dates.size() < 6) {
				dates.add(rs.getDate(1));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return dates;
	}
}
