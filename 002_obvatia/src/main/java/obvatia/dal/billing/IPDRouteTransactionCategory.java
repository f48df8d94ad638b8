package obvatia.dal.billing;

import obvatia.bl.billing.RouteTransactionCategory;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of RouteTransactionCategory objects, implemented by PDRouteTransactionCategory.
 */
public interface IPDRouteTransactionCategory extends IPersistenceDelegate<RouteTransactionCategory> {
}
