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

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerCostReportPrice.
 */
@Repository
public class PDCustomerCostReportPrice extends PersistenceDelegate<PersistentObject> implements IPDCustomerCostReportPrice {


	/** the cost report price of the customer's product line that started last by the date, or null */
	@Override
	public IPOPrice getActualPrice(long plpc_ID, Date arg2) throws ServerArchipelException {
		ArrayList<CustomerCostReportPrice> prices = prices("PRODUCTLISTPERCUSTOMER_ID = ? and STARTDATE <= ? order by STARTDATE desc", plpc_ID, arg2);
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

	/** the prices of the rows of CUSTOMERCOSTREPORTPRICE that meet the condition, with the parameters */
	private ArrayList<CustomerCostReportPrice> prices(String condition, Object... parameters) throws ServerArchipelException {
		ArrayList<CustomerCostReportPrice> prices = new ArrayList<CustomerCostReportPrice>();
		for (Object[] row : SqlHelper.rows("select CUSTOMERCOSTREPORTPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERCOSTREPORTPRICE where " + condition, parameters)) {
			CustomerCostReportPrice price = new CustomerCostReportPrice(((Number) row[0]).longValue());
			price.setPrice(row[1] == null ? 0 : ((Number) row[1]).doubleValue());
			price.setStartDate((java.util.Date) row[2]);
			price.setSystemUserID(row[3] == null ? 0 : ((Number) row[3]).longValue());
			price.setTimestamp((java.sql.Timestamp) row[4]);
			prices.add(price);
		}
		return prices;
	}
}
