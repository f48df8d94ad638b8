/*
 * Pairs a delivery date with the route it falls on. It copies the route's ID, number and
 * description into its own fields, so the DTO does not keep the Route object.
 */
package obvatia.dto.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.delivery.Route;

public class DTORouteDeliveryDateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date deliveryDate;
	private long id;
	private String routeDescription;
	private long routeNumber;

	public DTORouteDeliveryDateInfo() {
	}

	/** the route (none when no route stop was found) and the date of the delivery */
	public DTORouteDeliveryDateInfo(Route route, Date deliveryDate) {
		// With a null route the ID and route number stay 0 and the description stays null.
		if (route != null) {
			id = route.getID();
			routeNumber = route.getRouteNumber();
			routeDescription = route.getDescription();
		}
		// The constructor stores the date as given, while setDeliveryDate builds a java.sql.Date
		// copy from any java.util.Date.
		this.deliveryDate = deliveryDate;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(java.util.Date deliveryDate) {
		this.deliveryDate = deliveryDate == null ? null : new Date(deliveryDate.getTime());
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public void setRouteNumber(long routeNumber) {
		this.routeNumber = routeNumber;
	}
}
