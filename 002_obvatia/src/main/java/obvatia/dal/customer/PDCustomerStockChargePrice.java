/*
 * Reads a customer's stock charge prices through the shared PDCustomerCostReportPrice.prices
 * helper, passing it this table, the CustomerStockChargePrice constructor, a condition and its
 * parameters. getActualPrice and loadAll differ only in that condition. The four generic
 * persistence hooks each throw UnsupportedOperationException.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.bl.customer.CustomerStockChargePrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerStockChargePrice.
 */
@Repository
public class PDCustomerStockChargePrice extends PersistenceDelegate<PersistentObject> implements IPDCustomerStockChargePrice {


	/** the customer's stock charge price that started last by the date, or null */
	@Override
	public IPOPrice getActualPrice(long customerID, Date endDate) throws ServerArchipelException {
		// For example, with prices starting on day 1 and day 20 and endDate on day 10, only the
		// day 1 price passes the filter and is returned. If endDate is before both, the list is
		// empty and null is returned.
		ArrayList<CustomerStockChargePrice> prices = prices("CUSTOMER_ID = ? and STARTDATE <= ? order by STARTDATE desc", customerID, endDate);
		return prices.isEmpty() ? null : prices.get(0);
	}

	/** the customer's stock charge prices, the latest first */
	@Override
	public ArrayList loadAll(long customerID) throws ServerArchipelException {
		return prices("CUSTOMER_ID = ? order by STARTDATE desc", customerID);
	}

	private ArrayList<CustomerStockChargePrice> prices(String condition, Object... parameters) throws ServerArchipelException {
		// The condition carries its own order by, and the parameters match its placeholders in
		// order.
		return PDCustomerCostReportPrice.prices("CUSTOMERSTOCKCHARGEPRICE", CustomerStockChargePrice::new, condition, parameters);
	}


	/**
	 * Writes and single-row loads are refused; only the two queries above read this table.
	 */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerStockChargePrice reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerStockChargePrice reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDCustomerStockChargePrice reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerStockChargePrice reads and writes with its own queries");
	}
}
