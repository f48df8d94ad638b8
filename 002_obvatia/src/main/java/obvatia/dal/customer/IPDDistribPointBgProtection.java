package obvatia.dal.customer;

import obvatia.bl.customer.DistribPointBgProtection;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of DistribPointBgProtection objects, implemented by PDDistribPointBgProtection.
 */
public interface IPDDistribPointBgProtection extends IPersistenceDelegate<DistribPointBgProtection> {
}
