package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseRequest;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of PurchaseRequest objects, implemented by PDPurchaseRequest.
 */
public interface IPDPurchaseRequest extends IPersistenceDelegate<PurchaseRequest> {
}
