package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Route Controls Array of the billing domain, as its callers use it.
 */
public class RouteControlsArray implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList routeControls;

	public RouteControlsArray() {
	}

	public ArrayList getRouteControls() {
		return routeControls;
	}

	public void setRouteControls(ArrayList routeControls) {
		this.routeControls = routeControls;
	}
}
