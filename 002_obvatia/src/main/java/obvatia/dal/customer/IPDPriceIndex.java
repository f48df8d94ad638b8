package obvatia.dal.customer;

import obvatia.bl.customer.PriceIndex;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of PriceIndex objects, implemented by PDPriceIndex.
 */
public interface IPDPriceIndex extends IPersistenceDelegate<PriceIndex> {
}
