/*
 * Holds the routing state of a unique item as a persistent object: where and when it last came in,
 * where and when it last went out, and the outgoing trip it is planned for. The last-in and
 * last-out groups each pair a route, a stop and a date, and the planned side adds route stops and
 * route controls. Fields are set and read only through matching accessors, and no method links one
 * group to another or derives a value, so callers keep last and planned values consistent.
 */
package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;

public class UniqueItemRoute extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The dates are java.sql.Date, so a java.util.Date must be converted before it is set.
	 */
	private java.sql.Date lastInDate;
	private Route lastInRoute;
	private Stop lastInStop;
	private java.sql.Date lastOutDate;
	private Route lastOutRoute;
	private Stop lastOutStop;
	private java.sql.Date plannedOutDate;
	private RouteStop plannedOutRS;
	private Route plannedOutRoute;
	private RouteControl plannedOutRouteControl;
	private Stop plannedOutStop;
	/**
	 * plannedRS is typed Object, unlike plannedOutRS, so its setter accepts any value and readers
	 * must cast it to the type they expect.
	 */
	private Object plannedRS;
	/**
	 * plannedRouteControl and plannedOutRouteControl are separate fields of the same type, and
	 * setting one leaves the other unchanged.
	 */
	private RouteControl plannedRouteControl;

	public UniqueItemRoute() {
	}

	/**
	 * Hands the id to the PersistentObject constructor; the no-argument form leaves the id to that
	 * class's default.
	 */
	public UniqueItemRoute(long id) {
		super(id);
	}

	public java.sql.Date getLastInDate() {
		return lastInDate;
	}

	public void setLastInDate(java.sql.Date lastInDate) {
		this.lastInDate = lastInDate;
	}

	public Route getLastInRoute() {
		return lastInRoute;
	}

	public void setLastInRoute(Route lastInRoute) {
		this.lastInRoute = lastInRoute;
	}

	public Stop getLastInStop() {
		return lastInStop;
	}

	public void setLastInStop(Stop lastInStop) {
		this.lastInStop = lastInStop;
	}

	public java.sql.Date getLastOutDate() {
		return lastOutDate;
	}

	public void setLastOutDate(java.sql.Date lastOutDate) {
		this.lastOutDate = lastOutDate;
	}

	public Route getLastOutRoute() {
		return lastOutRoute;
	}

	public void setLastOutRoute(Route lastOutRoute) {
		this.lastOutRoute = lastOutRoute;
	}

	public Stop getLastOutStop() {
		return lastOutStop;
	}

	public void setLastOutStop(Stop lastOutStop) {
		this.lastOutStop = lastOutStop;
	}

	public java.sql.Date getPlannedOutDate() {
		return plannedOutDate;
	}

	public void setPlannedOutDate(java.sql.Date plannedOutDate) {
		this.plannedOutDate = plannedOutDate;
	}

	public RouteStop getPlannedOutRS() {
		return plannedOutRS;
	}

	public void setPlannedOutRS(RouteStop plannedOutRS) {
		this.plannedOutRS = plannedOutRS;
	}

	public Route getPlannedOutRoute() {
		return plannedOutRoute;
	}

	public void setPlannedOutRoute(Route plannedOutRoute) {
		this.plannedOutRoute = plannedOutRoute;
	}

	public RouteControl getPlannedOutRouteControl() {
		return plannedOutRouteControl;
	}

	public void setPlannedOutRouteControl(RouteControl plannedOutRouteControl) {
		this.plannedOutRouteControl = plannedOutRouteControl;
	}

	public Stop getPlannedOutStop() {
		return plannedOutStop;
	}

	public void setPlannedOutStop(Stop plannedOutStop) {
		this.plannedOutStop = plannedOutStop;
	}

	public Object getPlannedRS() {
		return plannedRS;
	}

	public void setPlannedRS(Object plannedRS) {
		this.plannedRS = plannedRS;
	}

	public RouteControl getPlannedRouteControl() {
		return plannedRouteControl;
	}

	public void setPlannedRouteControl(RouteControl plannedRouteControl) {
		this.plannedRouteControl = plannedRouteControl;
	}
}
