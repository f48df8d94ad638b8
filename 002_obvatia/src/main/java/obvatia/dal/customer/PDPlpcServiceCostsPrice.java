package obvatia.dal.customer;

import obvatia.bl.customer.PlpcServiceCostsPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PlpcServiceCostsPrice.
 */
@Repository
public class PDPlpcServiceCostsPrice implements IPDPlpcServiceCostsPrice {


	@Override
	public PlpcServiceCostsPrice getActualPrice(long productListPerCustomerID, Date endDate, int arg3) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
