/*
 * Reads status quo items in circulation for invoicing and product list lines, through the query
 * helper SQLinesToInvoice, which takes SQL, a row mapper and a positional parameter list.
 * getAllRealQtyInCirculationPerPLPC reads one product list line's items and averages the weekly
 * sum of items beyond their lifetime plus rented pieces, and getRealQtyInCirculationPerPLPC
 * returns just that average. The two per-PSFM methods share perPSFM and differ only in the column
 * that must total above 0. The generic create, store, loadInfo and getCollection are not supported
 * and throw.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/**
 * Delegate of SQItemInCirculation.
 */
@Repository
public class PDSQItemInCirculation extends PersistenceDelegate<PersistentObject> implements IPDSQItemInCirculation {


	/**
	 * The parameters follow the placeholders in order: customer (the line's customer ID when above
	 * 0, else its customer's), product, size, finishing method (-1 for none, matching the NVL),
	 * dpID twice for the "-1 or equal" test, then the two dates, which NVL leaves open when null.
	 */
	@Override
	public ArrayList getAllRealQtyInCirculationPerPLPC(ProductListPerCustomer plpc, Date startDateForILA, Date endUnderUse, long dpID) throws ServerArchipelException {
		// the product list line's status quo items (its customer, product, size and finishing method;
		// of the distribution point, -1: any) between the dates (null: open): [0] the real quantity in
		// circulation (see getRealQtyInCirculationPerPLPC), [1] the items by year and week; null when none
		ArrayList<SQItemInCirculation> items = SQLinesToInvoice.query("select " + SQLinesToInvoice.HEADER_FIELDS + ", S.YEARWEEK, S.DISTRIBUTIONPOINT_LINK_ID,"
				+ " S.MAXINV, S.TOTALCIRCINV, S.QTYRENTEDPERPIECE, S.COGCIRCINV, S.BEYONDLIFETIMECIRC from SQITEMINCIRCULATION S, STATUSQUOHEADER H"
				+ " where H.STATUSQUOHEADER_ID = S.STATUSQUOHEADER_ID and S.CUSTOMER_LINK_ID = ? and S.PRODUCT_LINK_ID = ? and S.SIZEDEFINITION_LINK_ID = ?"
				+ " and NVL(S.FINISHINGMETHOD_ID, -1) = ? and (? = -1 or S.DISTRIBUTIONPOINT_LINK_ID = ?) and H.STATUSQUODATE >= NVL(?, H.STATUSQUODATE)"
				+ " and H.STATUSQUODATE <= NVL(?, H.STATUSQUODATE) order by H.YEAR, H.WEEK, S.DISTRIBUTIONPOINT_LINK_ID", rs -> {
			SQItemInCirculation sq = new SQItemInCirculation();
			sq.setStatusQuoHeader(SQLinesToInvoice.header(rs, 1));
			// A NULL YEARWEEK falls back to the header's year times 100 plus its week, for example
			// week 7 of year Y gives Y*100+7, so keys sort by year, then week.
			int yearWeek = rs.getInt(SQLinesToInvoice.FIRST);
			sq.setYearWeek(rs.wasNull() ? sq.getStatusQuoHeader().getYear() * 100 + sq.getStatusQuoHeader().getWeek() : yearWeek);
			long dp = rs.getLong(SQLinesToInvoice.FIRST + 1);
			sq.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(dp));
			// Product, size and finishing method are taken from the line, not from the row, since
			// the query selects only rows that match them.
			sq.setProduct(plpc.getProduct());
			sq.setSizeDefinition(plpc.getSizeDefinition());
			sq.setFinishingMethod(plpc.getFinishingMethod());
			sq.setMaxInv(rs.getDouble(SQLinesToInvoice.FIRST + 2));
			sq.setTotalCircInv(rs.getDouble(SQLinesToInvoice.FIRST + 3));
			sq.setQtyRentedPerPiece(rs.getDouble(SQLinesToInvoice.FIRST + 4));
			sq.setCogCircInv(rs.getDouble(SQLinesToInvoice.FIRST + 5));
			sq.setBeyondLifeTimeCirc(rs.getLong(SQLinesToInvoice.FIRST + 6));
			return sq;
		}, Arrays.<Object>asList(plpc.getCustomerID() > 0 ? plpc.getCustomerID() : plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
				plpc.getFinishingMethod() == null ? -1L : plpc.getFinishingMethod().getID(), dpID, dpID, startDateForILA, endUnderUse));
		// Returning here also keeps the average below from dividing by zero weeks.
		if (items.isEmpty()) {
			return null;
		}
		// per week the items beyond their lifetime and the rented pieces; the real quantity is their
		// average over the weeks, rounded
		java.util.TreeMap<Integer, Double> perWeek = new java.util.TreeMap<Integer, Double>();
		for (SQItemInCirculation sq : items) {
			// Rows of the same week, such as those of several distribution points, are added into
			// one weekly total: rows 3+2 and 1+0 in one week give 6.
			perWeek.merge(sq.getYearWeek(), sq.getBeyondLifeTimeCirc() + sq.getQtyRentedPerPiece(), Double::sum);
		}
		double sum = 0;
		for (double q : perWeek.values()) {
			sum += q;
		}
		ArrayList<Object> result = new ArrayList<Object>();
		// With weekly totals 6 and 5 the average is 5.5, which Math.round makes 6.
		result.add(Integer.valueOf((int) Math.round(sum / perWeek.size())));
		// The second element is every row, ordered by year, week and distribution point.
		result.add(items);
		return result;
	}

	@Override
	public ArrayList<DTOSQItemsInCirculation> getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDateStartWeek, Date toDateEndWeek, int lastYearSQItemsInCirculation, int lastWeekSQItemsInCirculation, ArrayList sqSubTypesRegularOrCombined) throws ServerArchipelException {
		return getLinesToInvoiceForCustomer(customerID, invoiceBusinessUnitID, fromDateStartWeek, toDateEndWeek, lastYearSQItemsInCirculation,
				lastWeekSQItemsInCirculation, sqSubTypesRegularOrCombined, null);
	}

	@Override
	public ArrayList<DTOSQItemsInCirculation> getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDateStartWeek, Date toDateEndWeek, int lastYearSQItemsInCirculation, int lastWeekSQItemsInCirculation, ArrayList sqSubTypesRegularOrCombined, ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		// the weeks of the period, or without a period the status quo of the given year and week (-1: any)
		ArrayList<Object> params = new ArrayList<Object>(Arrays.asList(customerID, invoiceBusinessUnitID, invoiceBusinessUnitID));
		String period = SQLinesToInvoice.period(fromDateStartWeek, toDateEndWeek, lastYearSQItemsInCirculation, lastWeekSQItemsInCirculation, params);
		String sql = "select " + SQLinesToInvoice.HEADER_FIELDS + ", S.PRODUCT_LINK_ID, S.SIZEDEFINITION_LINK_ID, S.FINISHINGMETHOD_ID, "
				+ "(select DP.COSTCENTER_ID from DISTRIBUTIONPOINT DP where DP.DISTRIBUTIONPOINT_ID = S.DISTRIBUTIONPOINT_LINK_ID), S.MAXINV, "
				+ "S.QTYRENTEDPERPIECE, S.COGCIRCINV, S.BEYONDLIFETIMECIRC from SQITEMINCIRCULATION S, STATUSQUOHEADER H "
				+ "where H.STATUSQUOHEADER_ID = S.STATUSQUOHEADER_ID and S.CUSTOMER_LINK_ID = ? and (? = -1 or H.INVOICEBUSINESSUNIT_ID = ?)" + period;
		sql += SQLinesToInvoice.subTypeFilter(sqSubTypesRegularOrCombined, params);
		sql += SQLinesToInvoice.activityFilter("S.PRODUCT_LINK_ID", custActivities, params);
		return SQLinesToInvoice.query(sql + " order by H.YEAR, H.WEEK, S.PRODUCT_LINK_ID, S.SIZEDEFINITION_LINK_ID", rs -> {
			// The helper builds the line from the shared columns; this mapper adds the rented
			// pieces, circulation cost and beyond-lifetime count, which sit after the product,
			// size, finishing method, cost center and maximum columns.
			DTOSQItemsInCirculation line = SQLinesToInvoice.line(rs);
			line.setQtyRentedPerPiece(rs.getDouble(SQLinesToInvoice.FIRST + 5));
			line.setCogCircInv(rs.getDouble(SQLinesToInvoice.FIRST + 6));
			line.setBeyondLifeTimeCirc(rs.getLong(SQLinesToInvoice.FIRST + 7));
			return line;
		}, params);
	}

	@Override
	public ArrayList<CustomerProdSizeFM> getLinesToInvoiceForCustomerPerPSFM(long customerID, Date invoiceDate) throws ServerArchipelException {
		// the product, size and finishing method combinations with items in circulation on the
		// customer's latest status quo up to the invoice date
		return perPSFM(customerID, invoiceDate, "S.TOTALCIRCINV");
	}

	@Override
	public ArrayList<CustomerProdSizeFM> getLinesToInvoiceForCustomerPerPSFM_MaxQty(long customerID, Date invoiceDate) throws ServerArchipelException {
		// the combinations with a maximum quantity on the customer's latest status quo up to the invoice date
		return perPSFM(customerID, invoiceDate, "S.MAXINV");
	}

	@Override
	public int getRealQtyInCirculationPerPLPC(ProductListPerCustomer plpc, Date startDate, Date endUnderUse, long dpID) throws ServerArchipelException {
		// the average over the weeks of the items beyond their lifetime plus the rented pieces; -999 when there are none
		ArrayList all = getAllRealQtyInCirculationPerPLPC(plpc, startDate, endUnderUse, dpID);
		// -999 marks a line without items, keeping it apart from a real average of 0.
		return all == null ? -999 : ((Integer) all.get(0)).intValue();
	}

	/** the combinations of the customer's status quo items on its latest status quo up to the date whose column is above 0 */
	private ArrayList<CustomerProdSizeFM> perPSFM(long customerID, Date invoiceDate, String column) throws ServerArchipelException {
		// One Customer object is shared by every combination returned.
		Customer customer = new Customer(customerID);
		// The subselect finds the customer's latest status quo date on or before the invoice date;
		// the combinations are grouped there, and NULLs in the column count as 0 when totalling.
		return SQLinesToInvoice.query("select S.PRODUCT_LINK_ID, S.SIZEDEFINITION_LINK_ID, S.FINISHINGMETHOD_ID from SQITEMINCIRCULATION S, STATUSQUOHEADER H"
				+ " where H.STATUSQUOHEADER_ID = S.STATUSQUOHEADER_ID and S.CUSTOMER_LINK_ID = ? and H.STATUSQUODATE = (select max(H2.STATUSQUODATE)"
				+ " from SQITEMINCIRCULATION S2, STATUSQUOHEADER H2 where H2.STATUSQUOHEADER_ID = S2.STATUSQUOHEADER_ID and S2.CUSTOMER_LINK_ID = ?"
				+ " and H2.STATUSQUODATE <= ?) group by S.PRODUCT_LINK_ID, S.SIZEDEFINITION_LINK_ID, S.FINISHINGMETHOD_ID having sum(NVL(" + column + ", 0)) > 0"
				+ " order by S.PRODUCT_LINK_ID, S.SIZEDEFINITION_LINK_ID", rs -> new CustomerProdSizeFM(customer, new Product(rs.getLong(1)),
						new SizeDefinition(rs.getLong(2)), rs.getObject(3) == null ? null : new FinishingMethod(rs.getLong(3)), 0), Arrays.<Object>asList(customerID, customerID, invoiceDate));
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// This delegate has no row mapping of its own, so none of the generic persistence
		// operations can be used with it.
		throw new UnsupportedOperationException("PDSQItemInCirculation reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSQItemInCirculation reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDSQItemInCirculation reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSQItemInCirculation reads and writes with its own queries");
	}
}
