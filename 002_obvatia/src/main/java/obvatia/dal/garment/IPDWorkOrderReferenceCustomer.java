/*
 * Declares one update: setting the expected complete date of the row for a work order reference
 * number ID and a customer ID.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of WorkOrderReferenceCustomer objects.
 */
public interface IPDWorkOrderReferenceCustomer extends IPersistenceDelegate<PersistentObject> {

	void updateExpectedCompleteDateForReference(Date expectedCompleteDate, long workOrderReferenceNumberID, long customerID)
			throws ServerArchipelException;
}
