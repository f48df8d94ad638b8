/*
 * Reads a customer's stock charge status quo lines that have no invoice yet, and marks charges as
 * invoiced by setting their INVOICEHEADER_ID in a single update. The update with a period uses the
 * same customer, business unit and date tests as the read, but has no activity filter; the other
 * update has no date test at all. In all three, a business unit of 0 or less means every unit. The
 * generic delegate operations always throw UnsupportedOperationException.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.bl.customer.CustomerActivities;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.DbUtils;
import obvatia.bl.garment.SQStockCharge;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/**
 * Delegate of SQStockCharge.
 */
@Repository
public class PDSQStockCharge extends PersistenceDelegate<PersistentObject> implements IPDSQStockCharge {


	@Override
	public ArrayList<?> getLinesToInvoiceForCustomer(long customerID, long invoiceBuId, Date startDate, Date endDate, ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		// Bind values: customer, business unit twice, start, end, then those that activityFilter
		// appends.
		ArrayList<Object> params = new ArrayList<Object>(Arrays.asList(customerID, invoiceBuId, invoiceBuId, startDate, endDate));
		// Only charges without an invoice are read, sorted by year, week, then charge ID.
		String sql = "select " + SQLinesToInvoice.HEADER_FIELDS + ", S.QUANTITY from SQSTOCKCHARGE S, STATUSQUOHEADER H "
				+ "where H.STATUSQUOHEADER_ID = S.STATUSQUOHEADER_ID and S.CUSTOMER_LINK_ID = ? and S.INVOICEHEADER_ID is null "
				+ "and (? <= 0 or H.INVOICEBUSINESSUNIT_ID = ?) and H.STATUSQUODATE between ? and ?"
				+ SQLinesToInvoice.activityFilter("S.PRODUCT_LINK_ID", custActivities, params) + " order by H.YEAR, H.WEEK, S.SQSTOCKCHARGE_ID";
		return SQLinesToInvoice.query(sql, rs -> {
			SQStockCharge line = new SQStockCharge();
			// Header fields start at column 1, and the charge quantity, read as a double, is at
			// FIRST.
			line.setStatusQuoHeader(SQLinesToInvoice.header(rs, 1));
			line.setQuantity(rs.getDouble(SQLinesToInvoice.FIRST));
			return line;
		}, params);
	}

	/**
	 * SqlHelper.execute binds the values in placeholder order: invoice, customer, business unit
	 * twice. With no date test this stamps every open charge of the customer, whatever its status
	 * quo date.
	 */
	@Override
	public void setLinesToInvoiced(long customerID, long currentBusinessUnitID, long invoiceHeaderID) throws ServerArchipelException {
		// all the customer's stock charges not yet invoiced, of the business unit's status quos (any: <= 0)
		SqlHelper.execute("update SQSTOCKCHARGE S set S.INVOICEHEADER_ID = ? where S.CUSTOMER_LINK_ID = ? and S.INVOICEHEADER_ID is null"
				+ " and S.STATUSQUOHEADER_ID in (select H.STATUSQUOHEADER_ID from STATUSQUOHEADER H where (? <= 0 or H.INVOICEBUSINESSUNIT_ID = ?))",
				invoiceHeaderID, customerID, currentBusinessUnitID, currentBusinessUnitID);
	}

	@Override
	public void setLinesToInvoiced(long customerID, long invoiceBusinessUnitID, long invoiceHeaderID, Date startDate, Date endDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Placeholders 1 to 6 are invoice, customer, business unit twice, start and end.
			stmt = Transaction.getConnection().prepareStatement("update SQSTOCKCHARGE S set S.INVOICEHEADER_ID = ? where S.CUSTOMER_LINK_ID = ? "
					+ "and S.INVOICEHEADER_ID is null and S.STATUSQUOHEADER_ID in (select H.STATUSQUOHEADER_ID from STATUSQUOHEADER H "
					+ "where (? <= 0 or H.INVOICEBUSINESSUNIT_ID = ?) and H.STATUSQUODATE between ? and ?)");
			stmt.setLong(1, invoiceHeaderID);
			stmt.setLong(2, customerID);
			stmt.setLong(3, invoiceBusinessUnitID);
			stmt.setLong(4, invoiceBusinessUnitID);
			stmt.setDate(5, startDate);
			stmt.setDate(6, endDate);
			stmt.executeUpdate();
		} catch (Exception ex) {
			// Failures are passed to ExceptionHandlerServer, and the finally block closes the
			// statement in every case.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Unsupported, like the other generic operations below.
	 */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSQStockCharge reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSQStockCharge reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDSQStockCharge reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSQStockCharge reads and writes with its own queries");
	}
}
