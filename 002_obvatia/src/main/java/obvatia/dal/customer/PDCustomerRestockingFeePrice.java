/*
 * Reads a customer's restocking fee prices by passing the table name CUSTOMERRESTOCKINGFEEPRICE, a
 * CustomerRestockingFeePrice constructor and an SQL condition to PDCustomerCostReportPrice.prices.
 * The base class's create, store, loadInfo and getCollection each throw
 * UnsupportedOperationException, so of the methods shown here only getActualPrice and loadAll read
 * anything.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.bl.customer.CustomerRestockingFeePrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerRestockingFeePrice.
 */
@Repository
public class PDCustomerRestockingFeePrice extends PersistenceDelegate<PersistentObject> implements IPDCustomerRestockingFeePrice {


	/** the customer's restocking fee that started last by the date, or null */
	@Override
	public IPOPrice getActualPrice(long customerID, Date endDate) throws ServerArchipelException {
		// The condition sorts the latest start first, so the first price is the newest one that
		// had begun by endDate. A fee that starts on endDate itself counts, and if no fee has
		// started the answer is null.
		ArrayList<CustomerRestockingFeePrice> prices = prices("CUSTOMER_ID = ? and STARTDATE <= ? order by STARTDATE desc", customerID, endDate);
		return prices.isEmpty() ? null : prices.get(0);
	}

	/** the customer's restocking fees, the latest first */
	@Override
	public ArrayList loadAll(long customerID) throws ServerArchipelException {
		return prices("CUSTOMER_ID = ? order by STARTDATE desc", customerID);
	}

	private ArrayList<CustomerRestockingFeePrice> prices(String condition, Object... parameters) throws ServerArchipelException {
		// Every read in this class goes through this one call, with the condition and its
		// parameters passed on as given.
		return PDCustomerCostReportPrice.prices("CUSTOMERRESTOCKINGFEEPRICE", CustomerRestockingFeePrice::new, condition, parameters);
	}


	/**
	 * Each of these four methods fails at once, without touching the table.
	 */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerRestockingFeePrice reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerRestockingFeePrice reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDCustomerRestockingFeePrice reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerRestockingFeePrice reads and writes with its own queries");
	}
}
