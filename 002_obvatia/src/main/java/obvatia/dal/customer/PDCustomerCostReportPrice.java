/*
 * Reads customer cost report prices with its own query rather than through the base class's
 * statement paths, each of which throws UnsupportedOperationException here. getActualPrice picks
 * the price whose start date is the latest one on or before a given date. The static prices helper
 * builds the query from a table name and a condition, and a factory turns each row's ID into a
 * price object, so other tables of the same shape can share it.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.customer.CustomerCostReportPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.SqlHelper;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.function.LongFunction;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerCostReportPrice.
 */
@Repository
public class PDCustomerCostReportPrice extends PersistenceDelegate<PersistentObject> implements IPDCustomerCostReportPrice {


	/** the cost report price of the customer's product line that started last by the date, or null */
	@Override
	public IPOPrice getActualPrice(long plpc_ID, Date date) throws ServerArchipelException {
		// The condition follows "where", and the start dates are ordered newest first. For prices
		// starting on days 1, 10 and 20 and a date of day 15, the rows come back as 10 and then 1,
		// so the price from day 10 is chosen; a start on the date itself counts.
		ArrayList<CustomerCostReportPrice> prices = prices("PRODUCTLISTPERCUSTOMER_ID = ? and STARTDATE <= ? order by STARTDATE desc", plpc_ID, date);
		// When no price has started by the date, the result is null.
		return prices.isEmpty() ? null : prices.get(0);
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerCostReportPrice reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerCostReportPrice reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDCustomerCostReportPrice reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerCostReportPrice reads and writes with its own queries");
	}

	private ArrayList<CustomerCostReportPrice> prices(String condition, Object... parameters) throws ServerArchipelException {
		// Reads CUSTOMERCOSTREPORTPRICE, whose ID column is CUSTOMERCOSTREPORTPRICE_ID, and builds
		// each price with the constructor that takes an ID.
		return prices("CUSTOMERCOSTREPORTPRICE", CustomerCostReportPrice::new, condition, parameters);
	}

	/**
	 * The prices of the rows of the table (a customer's prices from a start date: its _ID, PRICE,
	 * STARTDATE, SYSTEMUSER_ID and TIMESTAMP columns) that meet the condition, with the parameters.
	 */
	static <T extends PersistentObject & IPOPrice> ArrayList<T> prices(String table, LongFunction<T> factory, String condition, Object... parameters)
			throws ServerArchipelException {
		ArrayList<T> prices = new ArrayList<T>();
		// Only the table name and the condition become SQL text; the values reach the query as
		// parameters, and each row holds the five columns in the order selected.
		for (Object[] row : SqlHelper.rows("select " + table + "_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from " + table + " where " + condition,
				parameters)) {
			// Casting through Number accepts whatever numeric class the row holds.
			T price = factory.apply(((Number) row[0]).longValue());
			// A NULL price becomes 0, and below, a NULL user becomes 0.
			price.setPrice(row[1] == null ? 0 : ((Number) row[1]).doubleValue());
			// java.sql.Date and java.sql.Timestamp both extend java.util.Date, so either passes
			// this cast.
			price.setStartDate((java.util.Date) row[2]);
			price.setSystemUserID(row[3] == null ? 0 : ((Number) row[3]).longValue());
			price.setTimestamp((java.sql.Timestamp) row[4]);
			prices.add(price);
		}
		return prices;
	}
}
