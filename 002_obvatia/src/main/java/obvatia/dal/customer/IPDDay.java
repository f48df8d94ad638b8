package obvatia.dal.customer;

import obvatia.bl.customer.Day;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Data access of Day objects, implemented by PDDay.
 */
public interface IPDDay extends IPersistenceDelegate<Day> {

	public List<Day> getDeliveryDaysForOrderDeadLine(long plantID) throws ServerArchipelException;
}
