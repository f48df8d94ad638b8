/*
 * A PersistentObject subclass that adds no fields or methods of its own.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class WorkOrderShippingInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public WorkOrderShippingInfo() {
	}
}
