package obvatia.dal.customer;

import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerStockChargePrice.
 */
@Repository
public class PDCustomerStockChargePrice implements IPDCustomerStockChargePrice {


	@Override
	public IPOPrice getActualPrice(long customerID, Date endDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList loadAll(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
