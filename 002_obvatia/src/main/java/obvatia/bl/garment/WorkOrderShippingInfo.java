package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Work Order Shipping Info of the garment domain, as its callers use it.
 */
public class WorkOrderShippingInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public WorkOrderShippingInfo() {
	}
}
