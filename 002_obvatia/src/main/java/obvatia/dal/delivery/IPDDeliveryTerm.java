package obvatia.dal.delivery;

import obvatia.bl.delivery.DeliveryTerm;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of DeliveryTerm objects, implemented by PDDeliveryTerm.
 */
public interface IPDDeliveryTerm extends IPersistenceDelegate<DeliveryTerm> {
}
