package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.bl.customer.CustomerActivities;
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


	@Override
	public ArrayList getAllRealQtyInCirculationPerPLPC(ProductListPerCustomer plpc, Date startDateForILA, Date endUnderUse, long dpID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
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
		String period;
		if (fromDateStartWeek != null) {
			period = " and H.STATUSQUODATE between ? and ?";
			params.add(fromDateStartWeek);
			params.add(toDateEndWeek);
		} else {
			period = " and (? <= 0 or H.YEAR = ?) and (? <= 0 or H.WEEK = ?)";
			params.addAll(Arrays.asList(lastYearSQItemsInCirculation, lastYearSQItemsInCirculation, lastWeekSQItemsInCirculation, lastWeekSQItemsInCirculation));
		}
		String sql = "select " + SQLinesToInvoice.HEADER_FIELDS + ", S.PRODUCT_LINK_ID, S.SIZEDEFINITION_LINK_ID, S.FINISHINGMETHOD_ID, "
				+ "(select DP.COSTCENTER_ID from DISTRIBUTIONPOINT DP where DP.DISTRIBUTIONPOINT_ID = S.DISTRIBUTIONPOINT_LINK_ID), S.MAXINV, "
				+ "S.QTYRENTEDPERPIECE, S.COGCIRCINV, S.BEYONDLIFETIMECIRC from SQITEMINCIRCULATION S, STATUSQUOHEADER H "
				+ "where H.STATUSQUOHEADER_ID = S.STATUSQUOHEADER_ID and S.CUSTOMER_LINK_ID = ? and (? = -1 or H.INVOICEBUSINESSUNIT_ID = ?)" + period;
		sql += SQLinesToInvoice.subTypeFilter(sqSubTypesRegularOrCombined, params);
		sql += SQLinesToInvoice.activityFilter("S.PRODUCT_LINK_ID", custActivities, params);
		return SQLinesToInvoice.query(sql + " order by H.YEAR, H.WEEK, S.PRODUCT_LINK_ID, S.SIZEDEFINITION_LINK_ID", rs -> {
			DTOSQItemsInCirculation line = new DTOSQItemsInCirculation();
			line.setStatusQuoHeader(SQLinesToInvoice.header(rs, 1));
			line.setProductID(rs.getLong(SQLinesToInvoice.FIRST));
			line.setSizeDefID(rs.getLong(SQLinesToInvoice.FIRST + 1));
			line.setFinishingMethodID(rs.getLong(SQLinesToInvoice.FIRST + 2));
			line.setCostCenterID(rs.getLong(SQLinesToInvoice.FIRST + 3));
			line.setMaxInv(rs.getDouble(SQLinesToInvoice.FIRST + 4));
			line.setQtyRentedPerPiece(rs.getDouble(SQLinesToInvoice.FIRST + 5));
			line.setCogCircInv(rs.getDouble(SQLinesToInvoice.FIRST + 6));
			line.setBeyondLifeTimeCirc(rs.getLong(SQLinesToInvoice.FIRST + 7));
			return line;
		}, params);
	}

	@Override
	public ArrayList<CustomerProdSizeFM> getLinesToInvoiceForCustomerPerPSFM(long customerID, Date invoiceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<CustomerProdSizeFM> getLinesToInvoiceForCustomerPerPSFM_MaxQty(long customerID, Date invoiceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int getRealQtyInCirculationPerPLPC(ProductListPerCustomer plpc, Date startDate, Date endUnderUse, long dpID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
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
