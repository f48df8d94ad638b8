package obvatia.dal.customer;

import obvatia.bl.customer.SalesArea;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of SalesArea objects, implemented by PDSalesArea.
 */
public interface IPDSalesArea extends IPersistenceDelegate<SalesArea> {
}
