package obvatia.dal.customer;

import obvatia.bl.customer.CustomerCostReportPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerCostReportPrice.
 */
@Repository
public class PDCustomerCostReportPrice implements IPDCustomerCostReportPrice {


	@Override
	public IPOPrice getActualPrice(long plpc_ID, Date arg2) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
