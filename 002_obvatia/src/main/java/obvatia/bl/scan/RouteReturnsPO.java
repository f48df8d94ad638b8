package obvatia.bl.scan;

import java.io.Serializable;

/**
 * Route Returns PO of the scan domain, as its callers use it.
 */
public class RouteReturnsPO implements Serializable {

	private static final long serialVersionUID = 1L;


	public RouteReturnsPO() {
	}
}
