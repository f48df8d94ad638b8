package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderAddressInfo;
import obvatia.dal.IPDPOChild;

/**
 * Data access of PurchaseOrderAddressInfo objects, implemented by PDPurchaseOrderAddressInfo.
 */
public interface IPDPurchaseOrderAddressInfo extends IPDPOChild<PurchaseOrderAddressInfo> {
}
