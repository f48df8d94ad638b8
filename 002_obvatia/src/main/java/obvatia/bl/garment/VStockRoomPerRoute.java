/*
 * Pairs a route with its route control and truck in one serializable holder. The no-argument
 * constructor leaves all three null, and each setter stores the reference it is given without a
 * check.
 */
package obvatia.bl.garment;

import java.io.Serializable;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Truck;

public class VStockRoomPerRoute implements Serializable {

	private static final long serialVersionUID = 1L;

	private Route route;
	private RouteControl routeControl;
	private Truck truck;

	public VStockRoomPerRoute() {
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public Truck getTruck() {
		return truck;
	}

	public void setTruck(Truck truck) {
		this.truck = truck;
	}
}
