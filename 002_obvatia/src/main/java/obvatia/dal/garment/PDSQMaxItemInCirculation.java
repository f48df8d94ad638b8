/*
 * Finds a customer's maximum item status quo lines whose status quo date lies in the period, with
 * an optional activity filter. Unlike the other status quo queries, the customer is matched
 * through the cost center of each line (CC.CUSTOMER_ID), not through a customer link on the line.
 * The generic delegate operations always throw UnsupportedOperationException.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.garment.SQMaxItemInCirculation;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/**
 * Delegate of SQMaxItemInCirculation.
 */
@Repository
public class PDSQMaxItemInCirculation extends PersistenceDelegate<PersistentObject> implements IPDSQMaxItemInCirculation {


	@Override
	public ArrayList<SQMaxItemInCirculation> getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDateStartWeek, Date toDateEndWeekMaxItem, ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		// the maximum item status quo lines of the customer's cost centers in the period, one per row
		ArrayList<Object> params = new ArrayList<Object>(Arrays.asList(customerID, invoiceBusinessUnitID, invoiceBusinessUnitID, fromDateStartWeek,
				toDateEndWeekMaxItem));
		// Bind values run customer, business unit twice, from, to, and the activity filter appends
		// its own after them. A business unit of -1 matches every unit; any other value, 0
		// included, must equal the header's unit.
		String sql = "select S.SQMAXITEMINCIRCULATION_ID from SQMAXITEMINCIRCULATION S, STATUSQUOHEADER H, COSTCENTER CC where H.STATUSQUOHEADER_ID = S.STATUSQUOHEADER_ID"
				+ " and CC.COSTCENTER_ID = S.COSTCENTER_LINK_ID and CC.CUSTOMER_ID = ? and (? = -1 or H.INVOICEBUSINESSUNIT_ID = ?) and H.STATUSQUODATE between ? and ?";
		sql += SQLinesToInvoice.activityFilter("S.PRODUCT_LINK_ID", custActivities, params);
		// Each matching row yields one new SQMaxItemInCirculation from its no-argument
		// constructor. Rows come in status quo date order, with ties broken by line ID.
		return SQLinesToInvoice.query(sql + " order by H.STATUSQUODATE, S.SQMAXITEMINCIRCULATION_ID", rs -> new SQMaxItemInCirculation(), params);
	}

	/**
	 * Unsupported, like the other generic operations below.
	 */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSQMaxItemInCirculation reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSQMaxItemInCirculation reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDSQMaxItemInCirculation reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSQMaxItemInCirculation reads and writes with its own queries");
	}
}
