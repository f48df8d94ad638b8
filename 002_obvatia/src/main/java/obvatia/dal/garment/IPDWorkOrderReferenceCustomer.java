package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of WorkOrderReferenceCustomer objects.
 */
public interface IPDWorkOrderReferenceCustomer {

	void updateExpectedCompleteDateForReference(Date expectedCompleteDate, long workOrderReferenceNumberID, long customerID)
			throws ServerArchipelException;
}
