package obvatia.dal.customer;

import obvatia.bl.customer.Day;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of Day objects, implemented by PDDay.
 */
public interface IPDDay extends IPersistenceDelegate<Day> {
}
