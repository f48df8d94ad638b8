package obvatia.dal.delivery;

import obvatia.bl.delivery.OrderDeadLine;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of OrderDeadLine objects, implemented by PDOrderDeadLine.
 */
public interface IPDOrderDeadLine extends IPersistenceDelegate<OrderDeadLine> {
}
