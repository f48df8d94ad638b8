package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

import org.springframework.stereotype.Repository;

/**
 * Delegate of WorkOrderReferenceCustomer.
 */
@Repository
public class PDWorkOrderReferenceCustomer implements IPDWorkOrderReferenceCustomer {


	@Override
	public void updateExpectedCompleteDateForReference(Date expectedCompleteDate, long workOrderReferenceNumberID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
