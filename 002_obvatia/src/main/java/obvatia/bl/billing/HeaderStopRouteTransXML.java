/*
 * A serializable header for one stop of a route, with a route ID, a stop ID, a stop_Route string
 * and a raw list of transactions that grows through addStop.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;

public class HeaderStopRouteTransXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeID;
	private long stopID;
	private String stop_Route;
	private ArrayList transStops;

	public HeaderStopRouteTransXML() {
	}

	public long getRouteID() {
		return routeID;
	}

	public long getStopID() {
		return stopID;
	}

	public void setStop_Route(String stop_Route) {
		this.stop_Route = stop_Route;
	}

	public ArrayList getTransStops() {
		return transStops;
	}

	/** adds one transaction read from the route assistant's file */
	public void addStop(StopRouteTransactionXML stop) {
		// transStops starts null and is created on the first addStop, so getTransStops returns
		// null until a transaction has been added.
		if (transStops == null)
			transStops = new ArrayList();
		transStops.add(stop);
	}
}
