package obvatia.dal.customer;

import obvatia.bl.customer.SicCode;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of SicCode objects, implemented by PDSicCode.
 */
public interface IPDSicCode extends IPersistenceDelegate<SicCode> {
}
