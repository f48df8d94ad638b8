/*
 * Reads a customer's mat status quo lines for invoicing, one DTOSQItemsInCirculation per row. The
 * SQL is built in steps: the base join with the customer and business unit tests, then the period
 * clause, the subtype filter and the activity filter. Each SQLinesToInvoice helper appends its
 * bind values to the shared list as it adds placeholders, so these calls must run in the same
 * order as their clauses. The generic delegate operations always throw
 * UnsupportedOperationException.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/**
 * Delegate of SQMatInCirculation.
 */
@Repository
public class PDSQMatInCirculation extends PersistenceDelegate<PersistentObject> implements IPDSQMatInCirculation {


	@Override
	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDateStartWeek, Date toDateEndWeek, int lastYearSQMats, int lastWeekSQMats, ArrayList sqSubTypesRegularOrCombined) throws ServerArchipelException {
		// Runs the same query without an activity filter.
		return getLinesToInvoiceForCustomer(customerID, invoiceBusinessUnitID, fromDateStartWeek, toDateEndWeek, lastYearSQMats, lastWeekSQMats,
				sqSubTypesRegularOrCombined, null);
	}

	@Override
	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDateStartWeek, Date toDateEndWeek, int lastYearSQMats, int lastWeekSQMats, ArrayList sqSubTypesRegularOrCombined, ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		// the customer's mat status quo lines of the weeks of the period, or without a period of the
		// given year and week (-1: any); as status quo lines: the quantity rented is charged
		ArrayList<Object> params = new ArrayList<Object>(Arrays.asList(customerID, invoiceBusinessUnitID, invoiceBusinessUnitID));
		// Built before the subtype and activity filters, because its bind values must come right
		// after the three already in params.
		String period = SQLinesToInvoice.period(fromDateStartWeek, toDateEndWeek, lastYearSQMats, lastWeekSQMats, params);
		// Only -1 turns off the business unit test here, unlike the <= 0 test of the lease and
		// stock charge queries, so a unit ID of 0 matches only headers of unit 0. The cost center
		// comes from the line's distribution point through a subselect.
		String sql = "select " + SQLinesToInvoice.HEADER_FIELDS + ", S.PRODUCT_LINK_ID, S.SIZEDEFINITION_LINK_ID, S.FINISHINGMETHOD_ID, "
				+ "(select DP.COSTCENTER_ID from DISTRIBUTIONPOINT DP where DP.DISTRIBUTIONPOINT_ID = S.DISTRIBUTIONPOINT_LINK_ID), S.QTYRENTED "
				+ "from SQMATINCIRCULATION S, STATUSQUOHEADER H "
				+ "where H.STATUSQUOHEADER_ID = S.STATUSQUOHEADER_ID and S.CUSTOMER_LINK_ID = ? and (? = -1 or H.INVOICEBUSINESSUNIT_ID = ?)" + period;
		sql += SQLinesToInvoice.subTypeFilter(sqSubTypesRegularOrCombined, params);
		sql += SQLinesToInvoice.activityFilter("S.PRODUCT_LINK_ID", custActivities, params);
		// Sorted by year and week first, so lines come week by week, then by product and size
		// within each week.
		return SQLinesToInvoice.query(sql + " order by H.YEAR, H.WEEK, S.PRODUCT_LINK_ID, S.SIZEDEFINITION_LINK_ID", rs -> {
			// SQLinesToInvoice.line builds the line from the row. The columns after the header
			// fields are product at FIRST, then size, finishing method and cost center, and the
			// quantity rented at FIRST + 4, which is set here.
			DTOSQItemsInCirculation line = SQLinesToInvoice.line(rs);
			line.setQtyRentedPerPiece(rs.getDouble(SQLinesToInvoice.FIRST + 4));
			return line;
		}, params);
	}

	/**
	 * Unsupported, like the other generic operations below.
	 */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSQMatInCirculation reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSQMatInCirculation reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDSQMatInCirculation reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSQMatInCirculation reads and writes with its own queries");
	}
}
