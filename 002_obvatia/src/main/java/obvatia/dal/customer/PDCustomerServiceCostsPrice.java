/*
 * Looks up a customer's service costs price with its own SQL query on CUSTOMERSERVICECOSTSPRICE.
 * The inherited create, store, loadInfo and getCollection hooks each throw
 * UnsupportedOperationException, so the generic persistence paths fail for this class.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.customer.CustomerServiceCostsPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerServiceCostsPrice.
 */
@Repository
public class PDCustomerServiceCostsPrice extends PersistenceDelegate<PersistentObject> implements IPDCustomerServiceCostsPrice {


	@Override
	public CustomerServiceCostsPrice getActualPrice(long customerID, Date endDate, int priceType) throws ServerArchipelException {
		// the price of the kind (0 the rented, 1 the circulating quantity) that started last by the date; null: none
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Rows whose start date is on or before endDate are sorted newest first, so the first
			// row is the price in force at that date. For example, prices starting on day 1 and
			// day 15 with endDate on day 10 leave only the day 1 price.
			stmt = Transaction.getConnection().prepareStatement("select PRICE from CUSTOMERSERVICECOSTSPRICE where CUSTOMER_ID = ? and PRICETYPE = ? and STARTDATE <= ?"
					+ " order by STARTDATE desc");
			stmt.setLong(1, customerID);
			stmt.setInt(2, priceType);
			stmt.setDate(3, endDate);
			rs = stmt.executeQuery();
			if (rs.next()) {
				CustomerServiceCostsPrice price = new CustomerServiceCostsPrice();
				// Only the price is set on the returned object; its ID, customer and start date
				// keep their defaults.
				price.setPrice(rs.getDouble(1));
				return price;
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached when no price of that type started by the date, or after the handler returns
		// from a failure.
		return null;
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerServiceCostsPrice reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerServiceCostsPrice reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDCustomerServiceCostsPrice reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerServiceCostsPrice reads and writes with its own queries");
	}
}
