package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;

/**
 * Route Trans Type Reason Code of the billing domain, as its callers use it.
 */
public class RouteTransTypeReasonCode extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ReasonCode reasonCode;

	public RouteTransTypeReasonCode() {
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}
}
