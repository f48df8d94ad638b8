/*
 * Reads the locker prices of a customer with its own queries and rejects the generic create,
 * store, load and collection methods of the parent class. getActualPrice and loadAll both go
 * through select, which maps each row by the column positions in FIELDS.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.util.SelectionCriteria;

import obvatia.bl.customer.CustomerLockerPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the prices of the lockers of a customer (CUSTOMERLOCKERPRICE), per price type (1 rent, 2 the
 * other locker charge).
 */
@Repository
public class PDCustomerLockerPrice extends PersistenceDelegate<PersistentObject> implements IPDCustomerLockerPrice {

	/**
	 * CUSTOMER_ID is only a filter in the queries and is not read back.
	 */
	private static final String FIELDS = "CUSTOMERLOCKERPRICE_ID,PRICETYPE,PRICE,STARTDATE,SYSTEMUSER_ID,TIMESTAMP";

	/** @return the customer's price of the type that started last by the date, or null */
	@Override
	public IPOPrice getActualPrice(long customerID, Date date, int priceType) throws ServerArchipelException {
		// Sorting by STARTDATE desc makes the first row the price in force on the date.
		ArrayList<CustomerLockerPrice> prices = select("select " + FIELDS + " from CUSTOMERLOCKERPRICE where CUSTOMER_ID = ? and PRICETYPE = ? and STARTDATE <= ?"
				+ " order by STARTDATE desc", customerID, priceType, date);
		return prices.isEmpty() ? null : prices.get(0);
	}

	/** @return the customer's prices of the type, the latest first */
	@Override
	public ArrayList loadAll(long customerID, int priceType) throws ServerArchipelException {
		return select("select " + FIELDS + " from CUSTOMERLOCKERPRICE where CUSTOMER_ID = ? and PRICETYPE = ? order by STARTDATE desc", customerID, priceType);
	}

	private ArrayList<CustomerLockerPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerLockerPrice> result = new ArrayList<CustomerLockerPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The columns are read by position, in FIELDS order from 1 to 6, so FIELDS and
				// these indexes must change together.
				CustomerLockerPrice price = new CustomerLockerPrice(rs.getLong(1));
				price.setPricetype(rs.getInt(2));
				price.setPrice(rs.getDouble(3));
				// getDate keeps only the date of the start.
				price.setStartDate(rs.getDate(4));
				price.setSystemUserID(rs.getLong(5));
				price.setTimestamp(rs.getTimestamp(6));
				result.add(price);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// Writing, loading and generic selection through the parent class always fail here.
		throw new UnsupportedOperationException("PDCustomerLockerPrice reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerLockerPrice reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDCustomerLockerPrice reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerLockerPrice reads and writes with its own queries");
	}
}
