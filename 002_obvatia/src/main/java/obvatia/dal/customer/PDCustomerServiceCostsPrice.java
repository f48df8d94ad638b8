package obvatia.dal.customer;

import obvatia.bl.customer.CustomerServiceCostsPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerServiceCostsPrice.
 */
@Repository
public class PDCustomerServiceCostsPrice implements IPDCustomerServiceCostsPrice {


	@Override
	public CustomerServiceCostsPrice getActualPrice(long customerID, Date endDate, int arg3) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
