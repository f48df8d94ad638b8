package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of SQWearer.
 */
@Repository
public class PDSQWearer implements IPDSQWearer {


	@Override
	public ArrayList<?> getLinesToInvoiceForCustomer(long customerID, long invoiceBuId, Date fromDateStartWeek, Date toDateEndWeek) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
