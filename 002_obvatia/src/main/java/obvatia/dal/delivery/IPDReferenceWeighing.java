/*
 * Adds to the generic delegate for reference weighings a single boolean query. It takes a customer
 * id, a weighing category id, a java.sql.Date and a reference weighing id.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.ReferenceWeighing;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of ReferenceWeighing objects, implemented by PDReferenceWeighing.
 */
public interface IPDReferenceWeighing extends IPersistenceDelegate<ReferenceWeighing> {

	public boolean existAnotherReferenceWeighingWithHigherDate(long customerID, long weighingCategoryID, Date weighingDate, long referenceWeighingID)
			throws ServerArchipelException;
}
