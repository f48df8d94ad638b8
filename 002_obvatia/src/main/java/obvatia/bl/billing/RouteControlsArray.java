/*
 * Wraps a raw list of route controls in one object; the list is null until set, and it is shared
 * with the caller rather than copied.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;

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
