/*
 * A persistent record holding a single route description string, which is null until set.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CustomerRouteInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String routeDescription;

	public CustomerRouteInfo() {
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}
}
