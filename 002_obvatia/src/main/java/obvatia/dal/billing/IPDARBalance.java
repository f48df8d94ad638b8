package obvatia.dal.billing;

import obvatia.bl.billing.ARBalance;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ARBalance objects, implemented by PDARBalance.
 */
public interface IPDARBalance extends IPersistenceDelegate<ARBalance> {
}
