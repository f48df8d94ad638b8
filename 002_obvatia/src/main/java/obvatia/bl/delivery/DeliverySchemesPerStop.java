/*
 * Persistent child record linking a route stop to a delivery scheme on a given day for a customer.
 * Its fields are plain references set through the accessors, with no logic of their own.
 */
package obvatia.bl.delivery;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;

public class DeliverySchemesPerStop extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	/**
	 * Stored as a plain long number rather than as a customer object.
	 */
	private long customer;
	private Day day;
	private DeliveryScheme deliveryscheme;
	private RouteStop routeStop;

	public DeliverySchemesPerStop() {
	}

	/**
	 * Takes an int, which is widened to long when passed to the parent constructor.
	 */
	public DeliverySchemesPerStop(int id) {
		super(id);
	}

	public long getCustomer() {
		return customer;
	}

	public void setCustomer(long customer) {
		this.customer = customer;
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public DeliveryScheme getDeliveryscheme() {
		return deliveryscheme;
	}

	public void setDeliveryscheme(DeliveryScheme deliveryscheme) {
		this.deliveryscheme = deliveryscheme;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
