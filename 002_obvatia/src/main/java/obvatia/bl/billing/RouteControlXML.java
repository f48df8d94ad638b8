package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Route Control XML of the billing domain, as its callers use it.
 */
public class RouteControlXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList allStops;
	private String safetyRemarks;

	public RouteControlXML() {
	}

	public ArrayList getAllStops() {
		return allStops;
	}

	public void setAllStops(ArrayList allStops) {
		this.allStops = allStops;
	}

	public void setSafetyRemarks(String safetyRemarks) {
		this.safetyRemarks = safetyRemarks;
	}
}
