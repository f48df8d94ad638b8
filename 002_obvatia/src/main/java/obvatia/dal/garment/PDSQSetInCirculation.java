/*
 * Reads a customer's set status quo lines for invoicing, either for the status quo dates of a
 * period or, when there is no start date, for the customer's latest status quo date. The period
 * clause is chosen first so that its bind values follow the customer and business unit ones; the
 * activity filter then appends its own. Rows become DTOSQItemsInCirculation objects through
 * SQLinesToInvoice.line, and the employments charged column is read here. The generic delegate
 * operations always throw UnsupportedOperationException.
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
 * Delegate of SQSetInCirculation.
 */
@Repository
public class PDSQSetInCirculation extends PersistenceDelegate<PersistentObject> implements IPDSQSetInCirculation {


	@Override
	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDateStartWeek, Date toDateEndWeek) throws ServerArchipelException {
		// Runs the same query without an activity filter.
		return getLinesToInvoiceForCustomer(customerID, invoiceBusinessUnitID, fromDateStartWeek, toDateEndWeek, null);
	}

	@Override
	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDateStartWeek, Date toDateEndWeek, ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		// the customer's set status quo lines of the weeks of the period, or without a period of the
		// latest status quo; as status quo lines: maximum inventory and the employments charged
		ArrayList<Object> params = new ArrayList<Object>(Arrays.asList(customerID, invoiceBusinessUnitID, invoiceBusinessUnitID));
		String period;
		// Only the start date decides the branch, and the other branch does not use the end date.
		if (fromDateStartWeek != null) {
			period = " and H.STATUSQUODATE between ? and ?";
			params.add(fromDateStartWeek);
			params.add(toDateEndWeek);
		} else {
			// The correlated subselect takes the latest status quo date over all set lines of the
			// same customer, across every business unit, while the outer business unit test still
			// applies. Rows of the given unit are returned only if one of its headers has that
			// same date.
			period = " and H.STATUSQUODATE = (select max(H2.STATUSQUODATE) from SQSETINCIRCULATION S2, STATUSQUOHEADER H2"
					+ " where H2.STATUSQUOHEADER_ID = S2.STATUSQUOHEADER_ID and S2.CUSTOMER_LINK_ID = S.CUSTOMER_LINK_ID)";
		}
		// Columns after the header fields: product at FIRST, then size, finishing method and the
		// cost center through the distribution point, then MAXINV at FIRST + 4 and
		// NUMBEREMPLOYMENTSCHARGE at FIRST + 5.
		String sql = "select " + SQLinesToInvoice.HEADER_FIELDS + ", S.PRODUCT_LINK_ID, S.SIZEDEFINITION_LINK_ID, S.FINISHINGMETHOD_ID, "
				+ "(select DP.COSTCENTER_ID from DISTRIBUTIONPOINT DP where DP.DISTRIBUTIONPOINT_ID = S.DISTRIBUTIONPOINT_LINK_ID), S.MAXINV, "
				+ "S.NUMBEREMPLOYMENTSCHARGE from SQSETINCIRCULATION S, STATUSQUOHEADER H "
				+ "where H.STATUSQUOHEADER_ID = S.STATUSQUOHEADER_ID and S.CUSTOMER_LINK_ID = ? and (? = -1 or H.INVOICEBUSINESSUNIT_ID = ?)" + period;
		sql += SQLinesToInvoice.activityFilter("S.PRODUCT_LINK_ID", custActivities, params);
		return SQLinesToInvoice.query(sql + " order by H.YEAR, H.WEEK, S.PRODUCT_LINK_ID, S.SIZEDEFINITION_LINK_ID", rs -> {
			DTOSQItemsInCirculation line = SQLinesToInvoice.line(rs);
			// The employments charged value at FIRST + 5 is stored as the quantity rented per
			// piece.
			line.setQtyRentedPerPiece(rs.getDouble(SQLinesToInvoice.FIRST + 5));
			return line;
		}, params);
	}

	/**
	 * Unsupported, like the other generic operations below.
	 */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSQSetInCirculation reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSQSetInCirculation reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDSQSetInCirculation reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSQSetInCirculation reads and writes with its own queries");
	}
}
