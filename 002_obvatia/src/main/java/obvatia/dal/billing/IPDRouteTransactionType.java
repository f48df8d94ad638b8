package obvatia.dal.billing;

import obvatia.bl.billing.RouteTransactionType;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of RouteTransactionType objects, implemented by PDRouteTransactionType.
 */
public interface IPDRouteTransactionType extends IPersistenceDelegate<RouteTransactionType> {
}
