/*
 * Reads a customer's lease status quo lines that have no invoice yet, and marks lines as invoiced
 * by writing an invoice ID into them. The query joins each SQLEASE row to its status quo header.
 * Its filters are built with the SQLinesToInvoice helpers, which add their own bind values to the
 * same parameter list, so the list must follow the order of the placeholders. The generic create,
 * store, loadInfo and getCollection operations of the delegate all throw
 * UnsupportedOperationException.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.garment.SQLease;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Product;
import obvatia.bl.customer.DistributionPoint;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/**
 * Delegate of SQLease.
 */
@Repository
public class PDSQLease extends PersistenceDelegate<PersistentObject> implements IPDSQLease {


	/**
	 * Covers every status quo date from Date(0) up to ABSUtil's maximum date, with no activity
	 * filter.
	 */
	@Override
	public ArrayList<?> getLinesToInvoiceForCustomer(long customerID, long currentBusinessUnitID) throws ServerArchipelException {
		// the leased items of all the customer's status quos that no invoice holds yet
		return getLinesToInvoiceForCustomer(customerID, currentBusinessUnitID, new Date(0), ABSUtil.getABSMaxDate(), null);
	}

	@Override
	public ArrayList<?> getLinesToInvoiceForCustomer(long customerID, long invoiceBuId, Date startDate, Date endDate, ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		// the leased items of the status quos of the period that no invoice holds yet, per product, size and price
		ArrayList<Object> params = new ArrayList<Object>(Arrays.asList(customerID, invoiceBuId, invoiceBuId, startDate, endDate));
		// Bind values follow the placeholders: customer, business unit twice, start, end, then
		// whatever activityFilter appends. A business unit of 0 or less turns the unit test off,
		// so 0 matches headers of every unit while 7 matches only unit 7. Sorting by product, size
		// and price before year and week keeps lines of the same product, size and price next to
		// each other.
		String sql = "select " + SQLinesToInvoice.HEADER_FIELDS + ", S.SQLEASE_ID, S.PRODUCT_LINK_ID, S.SIZEDEFINITION_LINK_ID, S.PRICE, S.QUANTITY, "
				+ "S.DISTRIBUTIONPOINT_LINK_ID from SQLEASE S, STATUSQUOHEADER H where H.STATUSQUOHEADER_ID = S.STATUSQUOHEADER_ID and S.CUSTOMER_LINK_ID = ? "
				+ "and S.INVOICEHEADER_ID is null and (? <= 0 or H.INVOICEBUSINESSUNIT_ID = ?) and H.STATUSQUODATE between ? and ?"
				+ SQLinesToInvoice.activityFilter("S.PRODUCT_LINK_ID", custActivities, params)
				+ " order by S.PRODUCT_LINK_ID, S.SIZEDEFINITION_LINK_ID, S.PRICE, H.YEAR, H.WEEK";
		return SQLinesToInvoice.query(sql, rs -> {
			SQLease line = new SQLease();
			// The header is read from column 1. The lease columns start at FIRST in select order:
			// ID, product, size, price, quantity, distribution point.
			line.setStatusQuoHeader(SQLinesToInvoice.header(rs, 1));
			line.setID(rs.getLong(SQLinesToInvoice.FIRST));
			line.setProduct(new Product(rs.getLong(SQLinesToInvoice.FIRST + 1)));
			line.setSizeDefinition(new SizeDefinition(rs.getLong(SQLinesToInvoice.FIRST + 2)));
			line.setPrice(rs.getDouble(SQLinesToInvoice.FIRST + 3));
			line.setQuantity(rs.getInt(SQLinesToInvoice.FIRST + 4));
			// getLong gives 0 for SQL NULL, so wasNull is checked to leave the distribution point
			// null rather than build one with ID 0.
			long dpID = rs.getLong(SQLinesToInvoice.FIRST + 5);
			line.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(dpID));
			return line;
		}, params);
	}

	@Override
	public void setLinesToInvoiced(ArrayList<SQLease> sqLeaseItemsLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// One update per line sets its INVOICEHEADER_ID to the invoice's ID, and the 'is null'
		// test then keeps that line out of later getLinesToInvoiceForCustomer results. An empty
		// list writes nothing.
		for (SQLease line : sqLeaseItemsLines)
			updateColumn("SQLEASE", "INVOICEHEADER_ID", line.getID(), Long.valueOf(invoiceHeader.getID()));
	}

	/**
	 * This and the other generic delegate operations below always throw
	 * UnsupportedOperationException.
	 */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSQLease reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSQLease reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDSQLease reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSQLease reads and writes with its own queries");
	}
}
