/*
 * Persists the wearer budget ledger rows of WEARERBUDGETTRANSACTION, each row carrying its own
 * adjustment plus the running budget and reserved totals after it. create and store share
 * bindValues, so the column order of FIELDS, the insert and the update must stay in step.
 * loadInfo, getCollection and select all read rows through readDataIntoObject. processWearerBudget
 * and updateBudgetForIssue compute new rows from the latest totals, which getWearerActualBudget
 * returns as the last row up to a date, and write them through the inherited create(wbt) and
 * store(wbt).
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.Product;
import obvatia.bl.Main;
import obvatia.dal.DbUtils;
import obvatia.dal.SqlHelper;
import obvatia.util.ABSUtil;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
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
 * Delegate of WearerBudgetTransaction (WEARERBUDGETTRANSACTION): the changes of a wearer
 * employment's garments budget, each with the running budget and reserved amount. Origins: 1 the
 * function's initial budget, 2 the annual budget, 3 an issue, 4 the wearer quit, 7 a cancelled work
 * order line, 8 a returned garment.
 */
@Repository
public class PDWearerBudgetTransaction extends PersistenceDelegate<WearerBudgetTransaction> implements IPDWearerBudgetTransaction {

	/**
	 * The column order here is the bind order of create and the read order of readDataIntoObject:
	 * the ID first, then the 11 columns that bindValues writes.
	 */
	private static final String FIELDS = "WEARERBUDGETTRANSACTION_ID,ACTUALBUDGET,ACTUALRESERVED,BUDGETADJUSTMENT,ORIGIN,PRODUCT_ID,RESERVEDADJUSTMENT,TRANSACTIONDATE,SYSTEMUSER_ID,TIMESTAMP,WEAREREMPLOYMENT_ID,WORKORDERNUMBER";

	public PDWearerBudgetTransaction() {
		// The 12 placeholders match the 12 columns of FIELDS; adding a column means changing this
		// count, bindValues and readDataIntoObject together.
		CREATE = "insert into WEARERBUDGETTRANSACTION (" + FIELDS + ") values (" + getParams(12) + ")";
		// The set list follows FIELDS without the ID, which bindValues fills at 1 to 11, leaving
		// the ID as parameter 12.
		STORE = "update WEARERBUDGETTRANSACTION set ACTUALBUDGET = ?, ACTUALRESERVED = ?, BUDGETADJUSTMENT = ?, ORIGIN = ?, PRODUCT_ID = ?, RESERVEDADJUSTMENT = ?, TRANSACTIONDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, WEAREREMPLOYMENT_ID = ?, WORKORDERNUMBER = ? where WEARERBUDGETTRANSACTION_ID = ?";
		REMOVE = "delete from WEARERBUDGETTRANSACTION where WEARERBUDGETTRANSACTION_ID = ?";
		TABLENAME = "WEARERBUDGETTRANSACTION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEARERBUDGETTRANSACTION where WEARERBUDGETTRANSACTION_ID = ?";
		// Locks the row and returns who last changed it and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEARERBUDGETTRANSACTION where WEARERBUDGETTRANSACTION_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, WearerBudgetTransaction o, long sysUserID) throws Exception {
		// The ID is taken before the insert and put on the object, so the object carries its key
		// after the call.
		long id = getTableNextID(Transaction.getConnection(), "WEARERBUDGETTRANSACTION");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WearerBudgetTransaction o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID no longer exists; it is reported with the NO_DATA_FOUND code
		// of ExceptionHandlerServer.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WearerBudgetTransaction o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getActualBudget());
		stmt.setInt(idx++, o.getActualReserved());
		stmt.setInt(idx++, o.getBudgetAdjustment());
		stmt.setByte(idx++, o.getOrigin());
		// A transaction without product, such as the annual budget rows of processWearerBudget,
		// stores NULL here instead of an ID.
		if (o.getProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProduct().getID());
		}
		stmt.setInt(idx++, o.getReservedAdjustment());
		// A null date is stored as NULL; otherwise the full millisecond time is kept, not
		// truncated to the day.
		stmt.setTimestamp(idx++, o.getTransactionDate() == null ? null : new java.sql.Timestamp(o.getTransactionDate().getTime()));
		stmt.setLong(idx++, sysUserID);
		// TIMESTAMP is always the time of the write, never a value taken from the object.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		if (o.getWearerEmployment() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWearerEmployment().getID());
		}
		// The work order number is written as a plain number, never as NULL.
		stmt.setLong(idx++, o.getWorkWorderNumber());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WearerBudgetTransaction o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row gives NO_DATA_FOUND; the statement belongs to the caller, so only the
			// result set is closed here.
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
	public int readDataIntoObject(ResultSet rs, WearerBudgetTransaction o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setActualBudget(rs.getInt(idx++));
		o.setActualReserved(rs.getInt(idx++));
		o.setBudgetAdjustment(rs.getInt(idx++));
		o.setOrigin(rs.getByte(idx++));
		long productID = rs.getLong(idx++);
		// wasNull must be asked right after getLong of the same column; the product becomes a stub
		// holding only its ID, not a loaded product.
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		o.setReservedAdjustment(rs.getInt(idx++));
		o.setTransactionDate(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		long wearerEmploymentID = rs.getLong(idx++);
		o.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(wearerEmploymentID));
		// A NULL work order number comes back as 0.
		o.setWorkWorderNumber(rs.getLong(idx++));
		return idx;
	}

	@Override
	public ArrayList<WearerBudgetTransaction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WearerBudgetTransaction> result = new ArrayList<WearerBudgetTransaction>();
		try {
			// Without criteria no where clause is added and nothing is bound; the rows come back
			// in ID order.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WEARERBUDGETTRANSACTION"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WEARERBUDGETTRANSACTION_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerBudgetTransaction o = new WearerBudgetTransaction();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns instead of throwing, the rows read before the error are
			// returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<WearerBudgetTransaction> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WearerBudgetTransaction> result = new ArrayList<WearerBudgetTransaction>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound with setObject in order from 1, so their count and order
				// must match the statement's placeholders.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerBudgetTransaction o = new WearerBudgetTransaction();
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
	public void processWearerBudget(PlantProcess plantProcess) throws ServerArchipelException {
		// once a year each active employment of the plant's customers with a garments budget receives the
		// annual budget of its function (origin 2): added to what is left when the function adds it (1),
		// else in its place
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(today);
		// Only employments without an origin 2 row on or after yearStart qualify, so running the
		// process again within the same year books nothing twice.
		java.sql.Date yearStart = ABSUtil.getDateFromYearMonthDay(c.get(java.util.Calendar.YEAR), 0, 1);
		// Candidates are employments of wearers still active after today, at customers with a
		// garments budget whose default business unit is in the plant, in a function with a
		// positive annual budget.
		for (Object[] r : SqlHelper.rows("select WE.WEAREREMPLOYMENT_ID, NVL(WF.ANNUALWEARERBUDGET, 0), NVL(WF.ADDANNUALBUDGET, 0) from WEAREREMPLOYMENT WE, WEARER W,"
				+ " CUSTOMER C, BUSINESSUNIT BU, WEARERFUNCTION WF where W.WEARER_ID = WE.WEARER_ID and C.CUSTOMER_ID = W.CUSTOMER_ID and C.WEARERGARMENTSBUDGET = 'Y'"
				+ " and BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID and BU.PLANT_ID = ? and WF.WEARERFUNCTION_ID = WE.WEARERFUNCTION_ID"
				+ " and NVL(WF.ANNUALWEARERBUDGET, 0) > 0 and (W.DATEINACTIVE is null or W.DATEINACTIVE > ?) and not exists (select 1 from WEARERBUDGETTRANSACTION T"
				+ " where T.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and T.ORIGIN = 2 and T.TRANSACTIONDATE >= ?) order by WE.WEAREREMPLOYMENT_ID",
				plantProcess.getPlant().getID(), today, yearStart)) {
			long weID = ((Number) r[0]).longValue();
			int annual = ((Number) r[1]).intValue();
			// actual[1] is the running budget and actual[2] the reserved amount of the latest row
			// up to today.
			long[] actual = Main.getBean(IPDWearerEmployment.class).getWearerActualBudget(weID, today, today);
			WearerBudgetTransaction wbt = new WearerBudgetTransaction();
			wbt.setWearerEmployment(new WearerEmployment(weID));
			wbt.setTransactionDate(today);
			// Example: with an annual budget of 500 and 120 left, ADDANNUALBUDGET 1 gives 620 and
			// an adjustment of 500; any other value gives 500 and an adjustment of 380.
			wbt.setActualBudget(((Number) r[2]).intValue() == 1 ? (int) actual[1] + annual : annual);
			wbt.setBudgetAdjustment(wbt.getActualBudget() - (int) actual[1]);
			// The reserved amount is carried over unchanged, and the row has no reserved
			// adjustment.
			wbt.setActualReserved((int) actual[2]);
			wbt.setOrigin((byte) 2);
			create(wbt);
		}
	}

	@Override
	public void updateBudgetForIssue(long wearerEmploymentID, long productID, long workOrderNumber, int wearerGarmentBudgetValue, int actualBudget, int actualBudgetUsed, int quantity, boolean issueUnique) throws ServerArchipelException {
		// the issued garments are taken off the budget (origin 3), at the garment's budget value each; an
		// issue for a work order also frees what the order had reserved; unique items issued on one day
		// for the same employment, product and work order share one transaction
		int amount = quantity * wearerGarmentBudgetValue;
		// A zero quantity or a zero budget value books nothing.
		if (amount == 0) {
			return;
		}
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		// Only an issue for a work order (number above 0) frees reserved money, by the same amount
		// that it takes off the budget.
		int reserved = workOrderNumber > 0 ? amount : 0;
		if (issueUnique) {
			// Comparing NVL(WORKORDERNUMBER, -1) lets a stored NULL match a work order number of
			// -1.
			ArrayList<WearerBudgetTransaction> same = select("select " + FIELDS + " from WEARERBUDGETTRANSACTION where WEAREREMPLOYMENT_ID = ? and PRODUCT_ID = ?"
					+ " and ORIGIN = 3 and NVL(WORKORDERNUMBER, -1) = ? and trunc(TRANSACTIONDATE) = trunc(cast(? as date)) order by WEARERBUDGETTRANSACTION_ID desc",
					wearerEmploymentID, productID, workOrderNumber, today);
			// The same-day row is merged only while it is still the employment's latest
			// transaction, because a later row would already carry totals computed from it.
			if (!same.isEmpty() && same.get(0).getID() == Main.getBean(IPDWearerEmployment.class).getWearerActualBudget(wearerEmploymentID, today, today)[0]) {
				WearerBudgetTransaction wbt = same.get(0);
				wbt.setBudgetAdjustment(wbt.getBudgetAdjustment() - amount);
				// Example: three items at 40 give 120, so with actualBudget 500 the row now shows
				// 380, and an earlier adjustment of -40 becomes -160.
				wbt.setActualBudget(actualBudget - amount);
				wbt.setReservedAdjustment(wbt.getReservedAdjustment() - reserved);
				// The amount is clamped at 0: 100 used with 120 freed gives 0, not -20.
				wbt.setActualReserved(Math.max(0, actualBudgetUsed - reserved));
				store(wbt);
				return;
			}
		}
		WearerBudgetTransaction wbt = new WearerBudgetTransaction();
		wbt.setWearerEmployment(new WearerEmployment(wearerEmploymentID));
		wbt.setProduct(new Product(productID));
		wbt.setTransactionDate(today);
		wbt.setWorkWorderNumber(workOrderNumber);
		wbt.setBudgetAdjustment(-amount);
		wbt.setActualBudget(actualBudget - amount);
		wbt.setReservedAdjustment(-reserved);
		wbt.setActualReserved(Math.max(0, actualBudgetUsed - reserved));
		wbt.setOrigin((byte) 3);
		create(wbt);
	}

	@Override
	public int getNumberWearerBudgetTransRecords(long wearerEmploymentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from WEARERBUDGETTRANSACTION where WEAREREMPLOYMENT_ID = ?");
			stmt.setLong(1, wearerEmploymentID);
			rs = stmt.executeQuery();
			// count(*) always returns a row, so the 0 here is only a guard.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// The 0 is returned only when the handler does not throw.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
