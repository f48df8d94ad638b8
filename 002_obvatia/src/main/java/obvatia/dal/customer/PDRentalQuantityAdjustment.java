/*
 * Stores rental quantity adjustments in the RENTALQTYADJUSTMENT table and derives rented balances
 * from them. Each adjustment is a signed quantity change on one product line of a distribution
 * point (its parent row), dated by ADJUSTMENTDATE. The constructor gives PDPOChild the insert,
 * update and delete statements, and PDPOChild then calls create and store with those prepared
 * statements. Both fill them through bindValues in the column order of FIELDS, and
 * readDataIntoObject reads rows back in that same order. Balances are never stored: sum adds
 * QUANTITY over the rows that meet a condition, usually up to a date, and the other queries go
 * through the shared select, queryLong and execute helpers, which bind parameters by position and
 * pass any exception to ExceptionHandlerServer.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * Delegate of RentalQuantityAdjustment (RENTALQTYADJUSTMENT).
 */
@Repository
public class PDRentalQuantityAdjustment extends PDPOChild<RentalQuantityAdjustment> implements IPDRentalQuantityAdjustment {

	/**
	 * The 26 columns in the order that the insert binds and that readDataIntoObject reads. Adding
	 * a column means changing the insert count, bindValues, the update statement and
	 * readDataIntoObject together.
	 */
	private static final String FIELDS = "RENTALQTYADJUSTMENT_ID,PRODUCTLISTPERDISTRIBPOINT_ID,QUANTITY,ADJUSTMENTDATE,ORIGIN,SAMPLEITEM,QUANTITYFIRSTDELIVERY,MOUNTINGORDER_ID,DELIVERYVARIATIONS_ID,EXPIRATIONDATE,AUTOBILLONEXPIRATIONDATE,AUTOPROCESSED,ACTUALMOUNTINGDATE,DESIREDMOUNTINGDATE,QUALITYGRADE_ID,QUITMATSFLAGGED,QUITMATSTOBEFLAGGED,REASONCODE_ID,REMARK,SALESEMPLOYEE2_ID,SALESEMPLOYEE_ID,SALESITEM,STARTSERVICE,TOBEMOUNTED,SYSTEMUSER_ID,TIMESTAMP";

	/** the line of the distribution point, product, size and finishing method (4 parameters) */
	private static final String PLDP = "select PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERDISTRIBPOINT where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ?"
			+ " and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?";

	/** the lines of the customer's distribution points for the product, size and finishing method (4 parameters) */
	private static final String CUSTOMER_PLDP = "select PLDP.PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERDISTRIBPOINT PLDP, DISTRIBUTIONPOINT DP, DEPARTMENT D"
			+ " where PLDP.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID and DP.DEPARTMENT_ID = D.DEPARTMENT_ID and D.CUSTOMER_ID = ?"
			+ " and PLDP.PRODUCT_ID = ? and PLDP.SIZEDEFINITION_ID = ? and PLDP.FINISHINGMETHOD_ID = ?";

	public PDRentalQuantityAdjustment() {
		// getParams(26) must match the 26 columns of FIELDS. The update sets the same columns
		// minus the ID and the parent column, so store never moves an adjustment to another line.
		// Its 25th parameter is the ID.
		super("insert into RENTALQTYADJUSTMENT (" + FIELDS + ") values (" + getParams(26) + ")",
				"update RENTALQTYADJUSTMENT set QUANTITY = ?, ADJUSTMENTDATE = ?, ORIGIN = ?, SAMPLEITEM = ?, QUANTITYFIRSTDELIVERY = ?, MOUNTINGORDER_ID = ?, DELIVERYVARIATIONS_ID = ?, EXPIRATIONDATE = ?, AUTOBILLONEXPIRATIONDATE = ?, AUTOPROCESSED = ?, ACTUALMOUNTINGDATE = ?, DESIREDMOUNTINGDATE = ?, QUALITYGRADE_ID = ?, QUITMATSFLAGGED = ?, QUITMATSTOBEFLAGGED = ?, REASONCODE_ID = ?, REMARK = ?, SALESEMPLOYEE2_ID = ?, SALESEMPLOYEE_ID = ?, SALESITEM = ?, STARTSERVICE = ?, TOBEMOUNTED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where RENTALQTYADJUSTMENT_ID = ?",
				"delete from RENTALQTYADJUSTMENT where RENTALQTYADJUSTMENT_ID = ?");
		TABLENAME = "RENTALQTYADJUSTMENT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from RENTALQTYADJUSTMENT where RENTALQTYADJUSTMENT_ID = ?";
		// The for update clause locks the row while the stored user and timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from RENTALQTYADJUSTMENT where RENTALQTYADJUSTMENT_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, RentalQuantityAdjustment o, long sysUserID) throws Exception {
		// The new ID is fetched before the insert and set on the object, so the caller sees it
		// after create returns.
		long id = getTableNextID(Transaction.getConnection(), "RENTALQTYADJUSTMENT");
		o.setID(id);
		stmt.setLong(1, id);
		// The parent column (index 2) comes from the parentID argument, not from the object's
		// product line. bindValues then fills indexes 3 to 26.
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, RentalQuantityAdjustment o, long sysUserID) throws Exception {
		// Here bindValues starts at 1 and fills the 24 set columns, so it returns 25, the index of
		// the ID in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID no longer exists, which is reported as NO_DATA_FOUND instead
		// of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, RentalQuantityAdjustment o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getQuantity());
		// Dates are bound as timestamps so the time of day is kept. A null date binds SQL NULL.
		stmt.setTimestamp(idx++, o.getAdjustmentDate() == null ? null : new java.sql.Timestamp(o.getAdjustmentDate().getTime()));
		stmt.setInt(idx++, o.getOrigin());
		// Flags are stored as "Y" or "N". readDataIntoObject treats anything but "Y", null
		// included, as false.
		stmt.setString(idx++, o.isSampleItem() ? "Y" : "N");
		stmt.setInt(idx++, o.getQuantityFirstDelivery());
		// A missing reference binds a NUMERIC null, so the foreign key column stays empty instead
		// of holding 0.
		if (o.getMountingOrder() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getMountingOrder().getID());
		}
		if (o.getDeliveryVariation() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getDeliveryVariation().getID());
		}
		stmt.setTimestamp(idx++, o.getExpirationDate() == null ? null : new java.sql.Timestamp(o.getExpirationDate().getTime()));
		stmt.setString(idx++, o.isAutoBillOnExpirationDate() ? "Y" : "N");
		stmt.setString(idx++, o.isAutoProcessed() ? "Y" : "N");
		stmt.setTimestamp(idx++, o.getActualMountingDate() == null ? null : new java.sql.Timestamp(o.getActualMountingDate().getTime()));
		stmt.setTimestamp(idx++, o.getDesiredMountingDate() == null ? null : new java.sql.Timestamp(o.getDesiredMountingDate().getTime()));
		if (o.getQualityGrade() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getQualityGrade().getID());
		}
		stmt.setInt(idx++, o.getQuitMatsFlagged());
		stmt.setInt(idx++, o.getQuitMatsToBeFlagged());
		if (o.getReasonCode() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getReasonCode().getID());
		}
		stmt.setString(idx++, o.getRemark());
		if (o.getSalesEmployee2() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSalesEmployee2().getID());
		}
		if (o.getSalesPerson() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSalesPerson().getID());
		}
		stmt.setString(idx++, o.isSalesItem() ? "Y" : "N");
		stmt.setString(idx++, o.isStartService() ? "Y" : "N");
		stmt.setString(idx++, o.isToBeMounted() ? "Y" : "N");
		// The user and timestamp come from the caller and the clock, not from the object, so every
		// write stamps the current time.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RentalQuantityAdjustment o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// The LOAD statement selects by ID, so an empty result means the row is gone.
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
	public int readDataIntoObject(ResultSet rs, RentalQuantityAdjustment o, int idx) throws SQLException {
		// Expects the columns in FIELDS order starting at idx. A join query can pass a later idx
		// and go on reading from the returned index.
		o.setID(rs.getLong(idx++));
		// getLong gives 0 for SQL NULL, so wasNull is what tells an empty reference from ID 0.
		long productListPerDistributionPointID = rs.getLong(idx++);
		o.setProductListPerDistributionPoint(rs.wasNull() ? null : new ProductListPerDistributionPoint(productListPerDistributionPointID));
		o.setQuantity(rs.getInt(idx++));
		o.setAdjustmentDate(rs.getTimestamp(idx++));
		o.setOrigin(rs.getInt(idx++));
		o.setSampleItem("Y".equals(rs.getString(idx++)));
		o.setQuantityFirstDelivery(rs.getInt(idx++));
		long mountingOrderID = rs.getLong(idx++);
		o.setMountingOrder(rs.wasNull() ? null : new WorkOrder(mountingOrderID));
		long deliveryVariationID = rs.getLong(idx++);
		o.setDeliveryVariation(rs.wasNull() ? null : new DeliveryVariations(deliveryVariationID));
		o.setExpirationDate(rs.getTimestamp(idx++));
		o.setAutoBillOnExpirationDate("Y".equals(rs.getString(idx++)));
		o.setAutoProcessed("Y".equals(rs.getString(idx++)));
		o.setActualMountingDate(rs.getTimestamp(idx++));
		o.setDesiredMountingDate(rs.getTimestamp(idx++));
		long qualityGradeID = rs.getLong(idx++);
		o.setQualityGrade(rs.wasNull() ? null : new QualityGrade(qualityGradeID));
		o.setQuitMatsFlagged(rs.getInt(idx++));
		o.setQuitMatsToBeFlagged(rs.getInt(idx++));
		long reasonCodeID = rs.getLong(idx++);
		o.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
		o.setRemark(rs.getString(idx++));
		long salesEmployee2ID = rs.getLong(idx++);
		o.setSalesEmployee2(rs.wasNull() ? null : new Employee(salesEmployee2ID));
		long salesPersonID = rs.getLong(idx++);
		o.setSalesPerson(rs.wasNull() ? null : new Employee(salesPersonID));
		o.setSalesItem("Y".equals(rs.getString(idx++)));
		o.setStartService("Y".equals(rs.getString(idx++)));
		o.setToBeMounted("Y".equals(rs.getString(idx++)));
		// The stored user and timestamp are read back as they are, for the locking check done with
		// LOCK_AND_GET_UPD_INFO.
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The adjustment must have a product line, since its ID is read without a null check.
		return ((RentalQuantityAdjustment) po).getProductListPerDistributionPoint().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "RentalQuantityAdjustment " + po.getID();
	}

	@Override
	public ArrayList<RentalQuantityAdjustment> loadAll(long parentID) throws ServerArchipelException {
		// Ordered by ID, so the adjustments come back in the order their IDs were drawn.
		return select("select " + FIELDS + " from RENTALQTYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ? order by RENTALQTYADJUSTMENT_ID", parentID);
	}

	@Override
	public ArrayList<RentalQuantityAdjustment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RentalQuantityAdjustment> result = new ArrayList<RentalQuantityAdjustment>();
		try {
			// When the criteria give no where clause, the query selects every adjustment and
			// nothing is bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from RENTALQTYADJUSTMENT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by RENTALQTYADJUSTMENT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				RentalQuantityAdjustment o = new RentalQuantityAdjustment();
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
		// Criteria properties must therefore be spelled as the column names, such as
		// ADJUSTMENTDATE.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<RentalQuantityAdjustment> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RentalQuantityAdjustment> result = new ArrayList<RentalQuantityAdjustment>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				RentalQuantityAdjustment o = new RentalQuantityAdjustment();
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
	public void createRQARecordPerDistributionPoints(long plpd_id, int m_CorrectionQty, ReasonCode reasonCode, long quality_id) throws ServerArchipelException {
		// the correction lowers the rented quantity of the line by the items, today
		RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
		rqa.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(plpd_id));
		// The stored quantity is the negated correction. A correction of 3 stores -3, so every
		// balance sum over the line drops by 3.
		rqa.setQuantity(-m_CorrectionQty);
		rqa.setAdjustmentDate(new Date(System.currentTimeMillis()));
		rqa.setReasonCode(reasonCode);
		// A quality ID of 0 or less leaves the grade empty, which binds a NUMERIC null.
		rqa.setQualityGrade(quality_id > 0 ? new QualityGrade(quality_id) : null);
		create(rqa);
	}

	@Override
	public void deleteRelatedRQAperPN(long noteNumber) throws ServerArchipelException {
		// Deletes the adjustments of every delivery variation on the packing notes with this note
		// number, so one call can remove rows of several variations.
		execute("delete from RENTALQTYADJUSTMENT where DELIVERYVARIATIONS_ID in (select DV.DELIVERYVARIATIONS_ID from DELIVERYVARIATIONS DV, PACKINGNOTE PN"
				+ " where DV.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PN.NOTENUMBER = ?)", noteNumber);
	}

	@Override
	public void deleteRelatedRentalQuantityAdjustments(long dvID) throws ServerArchipelException {
		execute("delete from RENTALQTYADJUSTMENT where DELIVERYVARIATIONS_ID = ?", dvID);
	}

	@Override
	public int getBalancePerPLPDip(long plpd_id) throws ServerArchipelException {
		// all adjustments of the line, future ones included
		return sum("PRODUCTLISTPERDISTRIBPOINT_ID = ?", plpd_id);
	}

	/**
	 * ADJUSTMENTDATE <= now: an adjustment dated later today or in the future is left out when
	 * upToToday is true. With false it delegates to the one-argument form, which sums all dates.
	 */
	@Override
	public int getBalancePerPLPDip(long plpd_id, boolean upToToday) throws ServerArchipelException {
		// with upToToday the adjustments up to today, else all
		return upToToday ? sum("PRODUCTLISTPERDISTRIBPOINT_ID = ? and ADJUSTMENTDATE <= ?", plpd_id, new Date(System.currentTimeMillis())) : getBalancePerPLPDip(plpd_id);
	}

	@Override
	public ArrayList getCollectionForRelatedLoanBilling(SelectionCriteria sc) throws ServerArchipelException {
		// the loans that meet the criteria: adjustments billed when they expire, by expiration date
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RentalQuantityAdjustment> result = new ArrayList<RentalQuantityAdjustment>();
		try {
			// Unlike getCollection, null criteria are allowed here and simply add no extra
			// condition.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			// Only rows marked for automatic billing that have an expiration date are read,
			// ordered by that date, with the ID breaking ties.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from RENTALQTYADJUSTMENT where AUTOBILLONEXPIRATIONDATE = 'Y'"
					+ " and EXPIRATIONDATE is not null" + (sqlWhere != null ? " and " + sqlWhere : "") + " order by EXPIRATIONDATE, RENTALQTYADJUSTMENT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				RentalQuantityAdjustment o = new RentalQuantityAdjustment();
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
	public int getLineCountPerPLPDP(long plpdID) throws ServerArchipelException {
		return count("PRODUCTLISTPERDISTRIBPOINT_ID = ?", plpdID);
	}

	@Override
	public int getLineCountPerPLPDP(long distributionPointID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		// PLDP finds the line from its four keys, bound in the order distribution point, product,
		// size, finishing method. If no line matches, the count is 0.
		return count("PRODUCTLISTPERDISTRIBPOINT_ID in (" + PLDP + ")", distributionPointID, productID, sizeID, finishingMethodID);
	}

	@Override
	public ArrayList getRQAForDelVar(long dvID) throws ServerArchipelException {
		// Ordered by adjustment date. Rows on the same date come back in no set order.
		return select("select " + FIELDS + " from RENTALQTYADJUSTMENT where DELIVERYVARIATIONS_ID = ? order by ADJUSTMENTDATE", dvID);
	}

	@Override
	public int getRentAmountForCustomerAndProduct(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate) throws ServerArchipelException {
		// CUSTOMER_PLDP reaches every distribution point of the customer through the department
		// table. The date bound is inclusive.
		return sum("PRODUCTLISTPERDISTRIBPOINT_ID in (" + CUSTOMER_PLDP + ") and ADJUSTMENTDATE <= ?", customerID, productID, sizeDefinitionID, finishingMethodID, deliveryDate);
	}

	@Override
	public int getRentAmountForProduct(long distributionPointID, long productID, long sizeID, long finishingMethodID, Date deliveryDate) throws ServerArchipelException {
		// Same as the customer form, but limited to the one line of this distribution point.
		return sum("PRODUCTLISTPERDISTRIBPOINT_ID in (" + PLDP + ") and ADJUSTMENTDATE <= ?", distributionPointID, productID, sizeID, finishingMethodID, deliveryDate);
	}

	@Override
	public int getRentAmountPerPLPCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date endDate, long iD) throws ServerArchipelException {
		// iD: the distribution point, or -1 for all of the customer's
		return getRentAmountPerPLPCustomer(customerID, productID, sizeDefinitionID, finishingMethodID, endDate, iD, -1, false);
	}

	@Override
	public int getRentAmountPerPLPCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date aBSMaxDate, long distributionPointID, int arg7, boolean arg8) throws ServerArchipelException {
		// Passes false for the two further flags.
		return getRentAmountPerPLPCustomer(customerID, productID, sizeDefinitionID, finishingMethodID, aBSMaxDate, distributionPointID, arg7, arg8, false, false);
	}

	@Override
	public int getRentAmountPerPLPCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate, long distributionPointID, int arg7, boolean arg8, boolean arg9, boolean arg10) throws ServerArchipelException {
		// the customer's adjustments up to the date for the product, size and finishing method (at the distribution point when it is
		// given); arg7 the origin: 2 the loans only, 0 all but the loans, -1 all
		String origin = arg7 == 2 ? " and ORIGIN = 2" : arg7 == 0 ? " and NVL(ORIGIN, 0) <> 2" : "";
		// Any distribution point ID of 0 or less, such as the -1 used by the six-argument form,
		// falls through to all of the customer's points. NVL(ORIGIN, 0) counts rows without an
		// origin as non-loans when arg7 is 0.
		if (distributionPointID > 0) {
			return sum("PRODUCTLISTPERDISTRIBPOINT_ID in (" + PLDP + ") and ADJUSTMENTDATE <= ?" + origin, distributionPointID, productID, sizeDefinitionID,
					finishingMethodID, deliveryDate);
		}
		return sum("PRODUCTLISTPERDISTRIBPOINT_ID in (" + CUSTOMER_PLDP + ") and ADJUSTMENTDATE <= ?" + origin, customerID, productID, sizeDefinitionID,
				finishingMethodID, deliveryDate);
	}

	@Override
	public HashMap getRentAmountPerPLPCustomerPerYearWeek(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date startDateUnderUse, Date endDateUnderUse, long dpID, boolean arg8) throws ServerArchipelException {
		// Passes no standard delivery lines and false for the further flags.
		return getRentAmountPerPLPCustomerPerYearWeek(customerID, productID, sizeDefinitionID, finishingMethodID, startDateUnderUse, endDateUnderUse, dpID, arg8, false, false, null, false);
	}

	@Override
	public HashMap getRentAmountPerPLPCustomerPerYearWeek(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date startDate, Date endUnderUse, long dpID, boolean arg8, boolean arg9, boolean arg10, ArrayList standardDeliveryLines, boolean arg12) throws ServerArchipelException {
		// for each week of the period (key year * 100 + week), the quantity the customer rents at the end of the week (at the
		// distribution point when dpID is given)
		HashMap<Long, Long> result = new HashMap<Long, Long>();
		// Each pass covers the week containing day. The last week is cut off at endUnderUse. With
		// a start after the end, the loop never runs and the map is empty.
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.setTime(startDate);
		while (!day.getTime().after(endUnderUse)) {
			Date weekEnd = ABSUtil.getDateLastDayOfWeek(day.getTime());
			int[] yearWeek = ABSUtil.getYearWeekNumber(day.getTime());
			// The balance at the week's end date, or at endUnderUse for the last partial week,
			// always over all origins (-1). The int result is widened to long.
			long quantity = getRentAmountPerPLPCustomer(customerID, productID, sizeDefinitionID, finishingMethodID, weekEnd.after(endUnderUse) ? endUnderUse : weekEnd,
					dpID, -1, arg8);
			// The key is year * 100 + week from getYearWeekNumber. Year Y and week 7 give Y*100+7,
			// so keys sort chronologically.
			result.put(Long.valueOf(yearWeek[0] * 100L + yearWeek[1]), Long.valueOf(quantity));
			// The next pass starts on the day after this week's last day, so a start in mid-week
			// moves to the next week's first day.
			day.setTime(weekEnd);
			day.add(java.util.Calendar.DATE, 1);
		}
		return result;
	}

	@Override
	public int getRentAmountPerPLPDip(long plpdpID) throws ServerArchipelException {
		// This is the balance up to the current moment, over all origins.
		return getBalancePerPLPDip(plpdpID, true);
	}

	@Override
	public int getRentAmountPerPLPDip(long plpdpID, Date checkRQADate) throws ServerArchipelException {
		// Same sum as getRentalQuantitiesForDismounting: all adjustments of the line up to and
		// including the date.
		return sum("PRODUCTLISTPERDISTRIBPOINT_ID = ? and ADJUSTMENTDATE <= ?", plpdpID, checkRQADate);
	}

	@Override
	public ArrayList getRentalQuantitiesForConfirmMountingOrder(long workOrderID) throws ServerArchipelException {
		return select("select " + FIELDS + " from RENTALQTYADJUSTMENT where MOUNTINGORDER_ID = ? order by RENTALQTYADJUSTMENT_ID", workOrderID);
	}

	@Override
	public int getRentalQuantitiesForDismounting(long prevPlpdID, Date mountingDate) throws ServerArchipelException {
		// the rented quantity of the line that is dismounted, on the mounting date
		return sum("PRODUCTLISTPERDISTRIBPOINT_ID = ? and ADJUSTMENTDATE <= ?", prevPlpdID, mountingDate);
	}

	@Override
	public boolean isRentalQtyAdjustmentAlreadyUpdated(long plpdID, Date adjustmentDate, int quantity) throws ServerArchipelException {
		// Dates must be equal, not just on the same day. An adjustment stored with a time of day
		// only matches the same timestamp.
		return count("PRODUCTLISTPERDISTRIBPOINT_ID = ? and ADJUSTMENTDATE = ? and QUANTITY = ?", plpdID, adjustmentDate, quantity) > 0;
	}

	@Override
	public void storeAllForProductListPerDistribPoint(ArrayList allRentalQuantitiesAdjustment, long productListPerDistrPointID) throws ServerArchipelException {
		// The parent ID is passed first, as storeAll expects.
		storeAll(productListPerDistrPointID, allRentalQuantitiesAdjustment);
	}

	/**
	 * ADJUSTMENTDATE > now: an adjustment dated earlier today stays on the old line.
	 */
	@Override
	public void updateFutureRQA(long plpdipOldID, long plpdipNewID) throws ServerArchipelException {
		// the adjustments after today move to the new line
		execute("update RENTALQTYADJUSTMENT set PRODUCTLISTPERDISTRIBPOINT_ID = ? where PRODUCTLISTPERDISTRIBPOINT_ID = ? and ADJUSTMENTDATE > ?",
				plpdipNewID, plpdipOldID, new Date(System.currentTimeMillis()));
	}

	@Override
	public void updateRentalQtyAndSetNullDelVar(RentalQuantityAdjustment rqa) throws ServerArchipelException {
		// Only the quantity, the cleared delivery variation and the user/timestamp stamp change.
		// The other columns keep their stored values.
		execute("update RENTALQTYADJUSTMENT set QUANTITY = ?, DELIVERYVARIATIONS_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where RENTALQTYADJUSTMENT_ID = ?",
				rqa.getQuantity(), getSysUserID(), new java.sql.Timestamp(System.currentTimeMillis()), rqa.getID());
	}

	/**
	 * Origin code 2 selects the loans. The distribution point rule of getRentAmountPerPLPCustomer
	 * applies, so 0 or less means all of the customer's points.
	 */
	@Override
	public int getOustandingLoanPerPLPCustomerForPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate, long distributionPointID) throws ServerArchipelException {
		// the loans (origin 2) of the customer up to the date
		return getRentAmountPerPLPCustomer(customerID, productID, sizeDefinitionID, finishingMethodID, deliveryDate, distributionPointID, 2, false);
	}

	@Override
	public RentalQuantityAdjustment getRentalQuantityAdjustment(long plpdpID) throws ServerArchipelException {
		// the line's latest adjustment
		ArrayList<RentalQuantityAdjustment> rqas = select("select " + FIELDS + " from RENTALQTYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ?"
				+ " order by ADJUSTMENTDATE desc, RENTALQTYADJUSTMENT_ID desc", plpdpID);
		// Newest adjustment date first, with the higher ID breaking ties. null when the line has
		// none.
		return rqas.isEmpty() ? null : rqas.get(0);
	}

	/**
	 * Uses the balance over all dates, so a future adjustment that is not yet netted out keeps the
	 * line from being deleted.
	 */
	@Override
	public boolean canDeleteStandardDeliveryLineCheckRentalQuantityAdjustment(long productListPerDistribPointID) throws ServerArchipelException {
		// the standard delivery line may go when nothing is rented on its line any more
		return getBalancePerPLPDip(productListPerDistribPointID) == 0;
	}

	/**
	 * The first date from fromDate on (up to toDate, when given; only fromDate unless checkLaterDates)
	 * on which the circulating inventory of the line, the sum of its adjustments up to that date,
	 * would be below 0 with number added from fromDate; null when there is none. The adjustment of
	 * dTONumber (its ID, and the action as its number) is left out unless the action adds a new one
	 * (1 or 4). typeOfFieldChecked 1 counts the adjustments of other origins than 2, 3 those of
	 * origin 2, any other all; only those with the same sample item flag count.
	 */
	@Override
	public Date checkCirculatingInvLimit(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, int number, Date fromDate, Date toDate, boolean checkLaterDates, DTONumber dTONumber, int typeOfFieldChecked, boolean sampleItem) throws ServerArchipelException {
		// When no line matches the keys, queryLong yields 0 and the sums below run over line ID 0.
		long plpdID = queryLong(PLDP, distributionPointID, productID, sizeDefinitionID, finishingMethodID);
		// -1 excludes nothing. For actions 1 and 4 the adjustment is new, so its stored row, if
		// any, must not be left out.
		long excludedID = dTONumber != null && dTONumber.getNumber() != 1 && dTONumber.getNumber() != 4 ? dTONumber.getID() : -1;
		// One condition is shared by the date query and the sums, so both see the same set of
		// adjustments.
		String condition = "PRODUCTLISTPERDISTRIBPOINT_ID = ? and NVL(SAMPLEITEM, 'N') = ? and RENTALQTYADJUSTMENT_ID <> ?"
				+ (typeOfFieldChecked == 1 ? " and NVL(ORIGIN, 0) <> 2" : typeOfFieldChecked == 3 ? " and ORIGIN = 2" : "");
		String sample = sampleItem ? "Y" : "N";
		ArrayList<Date> dates = new ArrayList<Date>();
		dates.add(fromDate);
		// The balance only changes on dates that have an adjustment, so testing fromDate and those
		// later dates covers every date on which it could go below zero.
		if (checkLaterDates) {
			// toDate is bound twice: a null toDate makes "? is null" true and removes the upper
			// bound.
			for (Object[] row : SqlHelper.rows("select distinct ADJUSTMENTDATE from RENTALQTYADJUSTMENT where " + condition
					+ " and ADJUSTMENTDATE > ? and (? is null or ADJUSTMENTDATE <= ?) order by ADJUSTMENTDATE", plpdID, sample, excludedID, fromDate,
					toDate, toDate)) {
				// The dates come back as java.util.Date from SqlHelper and are turned into
				// java.sql.Date for the sums and the result.
				dates.add(new Date(((java.util.Date) row[0]).getTime()));
			}
		}
		for (Date date : dates) {
			// For example, number -5 with a balance of 8 at fromDate gives 3 and passes. A later
			// -4 adjustment makes the balance 4, and 4 - 5 = -1 returns that date.
			if (sum(condition + " and ADJUSTMENTDATE <= ?", plpdID, sample, excludedID, date) + number < 0) {
				return date;
			}
		}
		return null;
	}

	/** @return the sum of the quantities of the adjustments that meet the condition */
	private int sum(String condition, Object... parameters) throws ServerArchipelException {
		// NVL makes a condition matching no rows give 0 instead of null. The long total is
		// narrowed to int.
		return (int) queryLong("select NVL(sum(QUANTITY), 0) from RENTALQTYADJUSTMENT where " + condition, parameters);
	}

	/** @return the number of the adjustments that meet the condition */
	private int count(String condition, Object... parameters) throws ServerArchipelException {
		// Counts rows, not quantities, so a line with adjustments of +2 and -2 counts 2 while its
		// sum is 0.
		return (int) queryLong("select count(*) from RENTALQTYADJUSTMENT where " + condition, parameters);
	}

	/**
	 * Returns the first column of the first row, 0 when there is no row, and 0 after
	 * ExceptionHandlerServer.handle returns.
	 */
	private long queryLong(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Binds by position and runs the statement. The count of affected rows is not checked, so
	 * deleting or updating no rows passes silently.
	 */
	private void execute(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
