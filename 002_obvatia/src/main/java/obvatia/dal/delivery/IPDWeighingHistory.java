/*
 * Declares data access for weighing history. It covers a lookup of one record by customer,
 * department, delivery point, weighing category, date and process business unit. It also covers
 * two updates, for residents and for private persons, that take the same client, note, customer,
 * category and pair of dates.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.WeighingHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of WeighingHistory objects, implemented by PDWeighingHistory.
 */
public interface IPDWeighingHistory extends IPersistenceDelegate<WeighingHistory> {

	public WeighingHistory getUnique(long idCust, long departmentID, long idDP, long weighingCategoryID, Date newDate, long processBUID)
			throws ServerArchipelException;

	public void updateWeighingHistoryForClientResident(long clientID, long noteID, long customerID, long weighingCategoryID, Date dhDate, Date newDate)
			throws ServerArchipelException;

	public void updateWeighingHistoryForClientPrivatePerson(long clientID, long noteID, long customerID, long weighingCategoryID, Date dhDate, Date newDate)
			throws ServerArchipelException;
}
