/*
 * Extends IPDPOChild, not IPersistenceDelegate, for OrderPriority. It adds two default-priority
 * lookups: one chosen by an OrderPriority.OrderType and a replacement flag, the other by an int
 * purchase category.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.OrderPriority;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of OrderPriority objects.
 */
public interface IPDOrderPriority extends IPDPOChild<OrderPriority> {

	OrderPriority getDefaultPriority(OrderPriority.OrderType orderType, boolean forReplacement) throws ServerArchipelException;

	OrderPriority getDefaultPriorityForPurchaseOrderCategory(int purchaseCategory) throws ServerArchipelException;
}
