package obvatia.dal.customer;

import obvatia.bl.customer.WasteSite;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of WasteSite objects, implemented by PDWasteSite.
 */
public interface IPDWasteSite extends IPersistenceDelegate<WasteSite> {
}
