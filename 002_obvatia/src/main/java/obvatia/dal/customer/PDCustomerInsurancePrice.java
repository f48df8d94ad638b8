/*
 * Reads a customer's garment insurance prices from CUSTOMERINSURANCEPRICE. It hands the table name
 * and the CustomerInsurancePrice constructor to the shared PDCustomerCostReportPrice.prices query.
 * Both public reads sort by STARTDATE descending, so the head of the list is the latest price. The
 * generic PersistenceDelegate operations are refused with UnsupportedOperationException.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.bl.customer.CustomerInsurancePrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerInsurancePrice.
 */
@Repository
public class PDCustomerInsurancePrice extends PersistenceDelegate<PersistentObject> implements IPDCustomerInsurancePrice {


	/** the customer's garment insurance price that started last by the date, or null */
	@Override
	public IPOPrice getActualPrice(long customerID, Date endDate) throws ServerArchipelException {
		// Only prices starting on or before endDate are kept, newest first. With prices starting
		// on days 1, 5 and 9 of a month and endDate on day 6, the list is day 5 then day 1, and
		// the day-5 price is returned; an empty list gives null.
		ArrayList<CustomerInsurancePrice> prices = prices("CUSTOMER_ID = ? and STARTDATE <= ? order by STARTDATE desc", customerID, endDate);
		return prices.isEmpty() ? null : prices.get(0);
	}

	/** the customer's garment insurance prices, the latest first */
	@Override
	public ArrayList loadAll(long customerID) throws ServerArchipelException {
		return prices("CUSTOMER_ID = ? order by STARTDATE desc", customerID);
	}

	private ArrayList<CustomerInsurancePrice> prices(String condition, Object... parameters) throws ServerArchipelException {
		// The parameters are passed in the order of the placeholders in condition: the customer ID
		// first and, for getActualPrice, the date second.
		return PDCustomerCostReportPrice.prices("CUSTOMERINSURANCEPRICE", CustomerInsurancePrice::new, condition, parameters);
	}


	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerInsurancePrice reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerInsurancePrice reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDCustomerInsurancePrice reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerInsurancePrice reads and writes with its own queries");
	}
}
