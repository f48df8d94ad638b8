package obvatia.dal.garment;

import obvatia.bl.customer.CustomerActivities;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of SQMatInCirculation.
 */
@Repository
public class PDSQMatInCirculation implements IPDSQMatInCirculation {


	@Override
	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDateStartWeek, Date toDateEndWeek, int lastYearSQMats, int lastWeekSQMats, ArrayList sqSubTypesRegularOrCombined) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDateStartWeek, Date toDateEndWeek, int lastYearSQMats, int lastWeekSQMats, ArrayList sqSubTypesRegularOrCombined, ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
