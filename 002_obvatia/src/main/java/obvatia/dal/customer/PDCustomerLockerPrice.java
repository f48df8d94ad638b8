package obvatia.dal.customer;

import obvatia.bl.customer.CustomerLockerPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerLockerPrice.
 */
@Repository
public class PDCustomerLockerPrice implements IPDCustomerLockerPrice {


	@Override
	public IPOPrice getActualPrice(long customerID, Date date, int arg3) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList loadAll(long customerID, int arg2) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
