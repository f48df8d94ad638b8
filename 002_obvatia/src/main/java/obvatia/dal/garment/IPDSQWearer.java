package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of SQWearer objects.
 */
public interface IPDSQWearer {

	ArrayList<?> getLinesToInvoiceForCustomer(long customerID, long invoiceBuId, Date fromDateStartWeek, Date toDateEndWeek)
			throws ServerArchipelException;
}
