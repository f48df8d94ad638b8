/*
 * Maps allocation transactions to and from the ALLOCATIONTRANSACTION table with plain JDBC on the
 * connection that Transaction hands out. The constructor fills the inherited SQL strings. create
 * and store share bindValues, which binds the seventeen non-key columns in FIELDS order. loadInfo,
 * getCollection and select all turn rows into objects through readDataIntoObject, which reads that
 * same order, so FIELDS is the one column order that the insert, the update and the loads must
 * agree on. The two finders build their SQL by hand and run it through select, which binds its
 * arguments by position.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.AllocationTransaction;
import obvatia.bl.delivery.StockCountScheduleLink;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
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
 * Delegate of AllocationTransaction (ALLOCATIONTRANSACTION).
 */
@Repository
public class PDAllocationTransaction extends PersistenceDelegate<AllocationTransaction> implements IPDAllocationTransaction {

	/**
	 * The key comes first and the user and write time come last. The insert, the set-list of STORE
	 * (minus the key) and readDataIntoObject must all follow this order.
	 */
	private static final String FIELDS = "ALLOCATIONTRANSACTION_ID,ALLOCATIONDATE,PRODUCT_LINK_ID,SIZEDEFINITION_LINK_ID,FINISHINGMETHOD_ID,PARLEVEL,QTYUSAGE,ONHAND,STOCKED,RETURNED,EMERGENCY,"
			+ "TODISTRIBUTIONPOINT_LINK_ID,FROMDISTRIBUTIONPOINT_LINK_ID,STOCKCOUNTSCHEDULE_LINK_ID,TRANSACTIONTYPE,ORIGIN,SYSTEMUSER_ID,TIMESTAMP";

	public PDAllocationTransaction() {
		// There are 18 placeholders: the key plus the seventeen values that bindValues fills.
		CREATE = "insert into ALLOCATIONTRANSACTION (" + FIELDS + ") values (" + getParams(18) + ")";
		// The set-list follows FIELDS without the key, so bindValues can fill it from index 1 and
		// the key lands on parameter 18.
		STORE = "update ALLOCATIONTRANSACTION set ALLOCATIONDATE = ?, PRODUCT_LINK_ID = ?, SIZEDEFINITION_LINK_ID = ?, FINISHINGMETHOD_ID = ?, PARLEVEL = ?, QTYUSAGE = ?, ONHAND = ?, STOCKED = ?, RETURNED = ?, EMERGENCY = ?, TODISTRIBUTIONPOINT_LINK_ID = ?, "
				+ "FROMDISTRIBUTIONPOINT_LINK_ID = ?, STOCKCOUNTSCHEDULE_LINK_ID = ?, TRANSACTIONTYPE = ?, ORIGIN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ALLOCATIONTRANSACTION_ID = ?";
		REMOVE = "delete from ALLOCATIONTRANSACTION where ALLOCATIONTRANSACTION_ID = ?";
		TABLENAME = "ALLOCATIONTRANSACTION";
		TABLENAME_ID = "ALLOCATIONTRANSACTION_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from ALLOCATIONTRANSACTION where ALLOCATIONTRANSACTION_ID = ?";
		// Locks the row ("for update") and reads who wrote it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ALLOCATIONTRANSACTION where ALLOCATIONTRANSACTION_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, AllocationTransaction o, long sysUserID) throws Exception {
		// The key is drawn before binding and written into the object, so the caller holds the new
		// ID even though execute returns nothing useful here.
		long id = getTableNextID(Transaction.getConnection(), "ALLOCATIONTRANSACTION");
		o.setID(id);
		stmt.setLong(1, id);
		// Values start at 2 because parameter 1 is the key, and bindValues then fills parameters 2
		// to 18.
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, AllocationTransaction o, long sysUserID) throws Exception {
		// bindValues fills parameters 1 to 17 and returns 18, which is the slot of the
		// where-clause key.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID is not in the table, and that is raised as the handler's
		// no-data error instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, AllocationTransaction o, long sysUserID) throws SQLException {
		// Each step advances idx by one, so these steps must match FIELDS after the key. A new
		// column has to go here, into FIELDS, into the STORE set-list and into readDataIntoObject,
		// all at the same position.
		stmt.setDate(idx++, o.getAllocationDate());
		// An absent link is bound as SQL NULL, and readDataIntoObject turns NULL back into a null
		// link.
		if (o.getProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProduct().getID());
		}
		if (o.getSizeDefinitionLink() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSizeDefinitionLink().getID());
		}
		if (o.getFinishingMethod() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getFinishingMethod().getID());
		}
		// Par level and usage are primitives, so they are never bound as NULL.
		stmt.setInt(idx++, o.getParLevel());
		stmt.setInt(idx++, o.getQtyUsage());
		// setObject with NUMERIC lets a null Integer become SQL NULL, so these four counts keep
		// unknown apart from zero.
		stmt.setObject(idx++, o.getOnHand(), Types.NUMERIC);
		stmt.setObject(idx++, o.getStocked(), Types.NUMERIC);
		stmt.setObject(idx++, o.getReturned(), Types.NUMERIC);
		stmt.setObject(idx++, o.getEmergency(), Types.NUMERIC);
		stmt.setObject(idx++, o.getDistributionPointLink() == null ? null : o.getDistributionPointLink().getID(), Types.NUMERIC);
		stmt.setObject(idx++, o.getFromDistributionPointLink() == null ? null : o.getFromDistributionPointLink().getID(), Types.NUMERIC);
		stmt.setObject(idx++, o.getStockCountScheduleLink() == null ? null : o.getStockCountScheduleLink().getID(), Types.NUMERIC);
		stmt.setInt(idx++, o.getTransactionType());
		stmt.setInt(idx++, o.getOrigin());
		// The writing user and time come from the argument and the clock, not from the object, so
		// whatever the object holds there is overwritten in the row.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AllocationTransaction o) throws Exception {
		ResultSet rs = null;
		try {
			// The key is the only parameter. Only the result set is closed here; the statement
			// stays with whoever supplied it.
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
	public int readDataIntoObject(ResultSet rs, AllocationTransaction o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setAllocationDate(rs.getDate(idx++));
		// getLong yields 0 for NULL, so only wasNull, checked right after the read, tells a
		// missing link from ID 0.
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new ProductLink(productID));
		long sizeDefinitionLinkID = rs.getLong(idx++);
		o.setSizeDefinitionLink(rs.wasNull() ? null : new SizeDefinitionLink(sizeDefinitionLinkID));
		long finishingMethodID = rs.getLong(idx++);
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		// These two are read without a NULL check, so a NULL par level or usage comes back as 0.
		o.setParLevel(rs.getInt(idx++));
		o.setQtyUsage(rs.getInt(idx++));
		int onHandValue = rs.getInt(idx++);
		o.setOnHand(rs.wasNull() ? null : Integer.valueOf(onHandValue));
		int stockedValue = rs.getInt(idx++);
		o.setStocked(rs.wasNull() ? null : Integer.valueOf(stockedValue));
		int returnedValue = rs.getInt(idx++);
		o.setReturned(rs.wasNull() ? null : Integer.valueOf(returnedValue));
		int emergencyValue = rs.getInt(idx++);
		o.setEmergency(rs.wasNull() ? null : Integer.valueOf(emergencyValue));
		long toID = rs.getLong(idx++);
		o.setDistributionPointLink(rs.wasNull() ? null : new DistributionPointLink(toID));
		long fromID = rs.getLong(idx++);
		o.setFromDistributionPointLink(rs.wasNull() ? null : new DistributionPointLink(fromID));
		long scheduleID = rs.getLong(idx++);
		o.setStockCountScheduleLink(rs.wasNull() ? null : new StockCountScheduleLink(scheduleID));
		o.setTransactionType(rs.getInt(idx++));
		o.setOrigin(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<AllocationTransaction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AllocationTransaction> result = new ArrayList<AllocationTransaction>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Rows come ordered by key, which keeps the list order stable. With no criteria, every
			// row of the table is read.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from ALLOCATIONTRANSACTION"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by ALLOCATIONTRANSACTION_ID");
			// Binding is done only when a where clause exists, because without one the statement
			// has no parameters.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AllocationTransaction o = new AllocationTransaction();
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
	private ArrayList<AllocationTransaction> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AllocationTransaction> result = new ArrayList<AllocationTransaction>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// JDBC parameters count from 1, hence i + 1. The arguments must come in the order of
			// the placeholders.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AllocationTransaction o = new AllocationTransaction();
				// Reading starts at column 1, so the statement must select FIELDS first and in
				// order.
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
	 * @return the transaction of the type (1 reallocation, 2 emergency, 3 return) of the date, of the article from the one distribution
	 * point to the other (of the schedule, when one is given; of the product alone from the handheld, not for the web), or null
	 */
	@Override
	public AllocationTransaction getAllocationTransactionForTransactionType(Date requestedDate, long replenishmentScheduleID, long consumptionPointID, long fromConsumptionPointID, long productID, long sizeDefinitionID, long finishingMethodID, int transactionType, boolean isForWeb) throws ServerArchipelException {
		// NVL maps a missing from-point to -1, so passing -1 finds rows with no from-point. The
		// schedule ID is bound twice: with 0 the test 0 <= 0 holds and any schedule matches, while
		// with 15 only rows of schedule 15 qualify.
		ArrayList<AllocationTransaction> found = select("select " + FIELDS + " from ALLOCATIONTRANSACTION where ALLOCATIONDATE = ? and TODISTRIBUTIONPOINT_LINK_ID = ?"
				+ " and NVL(FROMDISTRIBUTIONPOINT_LINK_ID, -1) = ? and PRODUCT_LINK_ID = ? and (? = 'N' or SIZEDEFINITION_LINK_ID = ? and FINISHINGMETHOD_ID = ?)"
				+ " and TRANSACTIONTYPE = ? and (? <= 0 or STOCKCOUNTSCHEDULE_LINK_ID = ?) order by ALLOCATIONTRANSACTION_ID", requestedDate, consumptionPointID,
				fromConsumptionPointID, productID, isForWeb ? "Y" : "N", sizeDefinitionID, finishingMethodID, transactionType, replenishmentScheduleID, replenishmentScheduleID);
		// When several rows match, the one with the lowest key is returned, because of the order
		// by.
		return found.isEmpty() ? null : found.get(0);
	}

	/** the allocation transactions of the article to the distribution point on the date */
	@Override
	public ArrayList<AllocationTransaction> getAllocationTransactionsForDateProductSizeFM(Date date, long toDistribPointID, long productID, long sizeID, long fmID) throws ServerArchipelException {
		// Size and finishing are compared with =, so rows where either is NULL never match. The
		// from-point and the transaction type are not filtered.
		return select("select " + FIELDS + " from ALLOCATIONTRANSACTION where ALLOCATIONDATE = ? and TODISTRIBUTIONPOINT_LINK_ID = ? and PRODUCT_LINK_ID = ?"
				+ " and SIZEDEFINITION_LINK_ID = ? and FINISHINGMETHOD_ID = ? order by ALLOCATIONTRANSACTION_ID", date, toDistribPointID, productID, sizeID, fmID);
	}
}
