/*
 * Pairs a delivery date with a route stop in one serializable value. The no-argument constructor
 * leaves both null; the two-argument one keeps the given Date and RouteStop references as they
 * are.
 */
package obvatia.dto;

import java.io.Serializable;
import java.sql.Date;

import obvatia.bl.delivery.RouteStop;

public class DTODeliveryDateWithRouteStop implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date deliveryDate;
	private RouteStop routeStop;

	public DTODeliveryDateWithRouteStop() {
	}

	public DTODeliveryDateWithRouteStop(Date deliveryDate, RouteStop routeStop) {
		this.deliveryDate = deliveryDate;
		this.routeStop = routeStop;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}
}
