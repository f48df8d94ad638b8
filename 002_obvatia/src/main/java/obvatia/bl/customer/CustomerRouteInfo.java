package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer Route Info of the customer domain, as its callers use it.
 */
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
