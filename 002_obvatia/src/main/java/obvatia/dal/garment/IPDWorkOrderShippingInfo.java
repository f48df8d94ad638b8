/*
 * Declares persistence of work order shipping info, plus a method that builds one for a work order
 * ID from a purchase order's address info.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderAddressInfo;
import obvatia.bl.garment.WorkOrderShippingInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of WorkOrderShippingInfo objects.
 */
public interface IPDWorkOrderShippingInfo extends IPersistenceDelegate<WorkOrderShippingInfo> {

	WorkOrderShippingInfo createWOShippingInfoFromPOAddressInfo(long woID, PurchaseOrderAddressInfo poai)
			throws ServerArchipelException;
}
