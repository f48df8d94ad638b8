/*
 * Collects one delivery scan's context: the customer, department, delivery and distribution
 * points, address, route, route control, stop, transport article and unique item. It also holds
 * planned and next delivery dates and a set of quantity counters. It extends PersistentObject, and
 * most values come in through setters and go out through getters, with nothing derived inside the
 * class.
 */
package obvatia.dto.delivery;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.Route;
import obvatia.bl.scan.UniqueItemNonPool;

public class DTODeliveryScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private CustomerLink customer;
	private CustomerLink customerFromCustomerLink;
	private Address deliveryAddress;
	private DeliveryPointLink deliveryPoint;
	private DeliveryPointLink deliveryPointFromDeliveryPointLink;
	private DepartmentLink department;
	private DistributionPointLink distributionPoint;
	/**
	 * A java.sql.Date, unlike plannedDelDate; the setter does no conversion, so callers must pass
	 * the SQL type.
	 */
	private java.sql.Date nextDelDate;
	private int numberDispatchCards;
	private Date plannedDelDate;
	/**
	 * Each quantity counter is set on its own and starts at 0; qtyTotal is not computed from the
	 * others, and nothing checks that the parts add up to it.
	 */
	private int qtyDelDate;
	private int qtyFuture;
	private int qtyLate;
	private int qtyNoDate;
	private int qtyNotDelivered;
	private int qtyNotDeliveredCOG;
	private int qtyToDeliver;
	private int qtyTotal;
	/**
	 * Business objects are stored by reference, not copied, so a change made through another
	 * holder of the same object shows here.
	 */
	private Route route;
	private RouteControl routeControl;
	private Stop stop;
	private TransportArticle transportArticle;
	private UniqueItemNonPool uniqueItem;

	/**
	 * Every field starts as null, 0 or false until its setter is called.
	 */
	public DTODeliveryScan() {
	}

	public CustomerLink getCustomer() {
		return customer;
	}

	public void setCustomer(CustomerLink customer) {
		this.customer = customer;
	}

	public CustomerLink getCustomerFromCustomerLink() {
		return customerFromCustomerLink;
	}

	public Address getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(Address deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public DeliveryPointLink getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPointLink deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public DeliveryPointLink getDeliveryPointFromDeliveryPointLink() {
		return deliveryPointFromDeliveryPointLink;
	}

	public DepartmentLink getDepartment() {
		return department;
	}

	public void setDepartment(DepartmentLink department) {
		this.department = department;
	}

	public DistributionPointLink getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPointLink distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public java.sql.Date getNextDelDate() {
		return nextDelDate;
	}

	public void setNextDelDate(java.sql.Date nextDelDate) {
		this.nextDelDate = nextDelDate;
	}

	public int getNumberDispatchCards() {
		return numberDispatchCards;
	}

	public void setNumberDispatchCards(int numberDispatchCards) {
		this.numberDispatchCards = numberDispatchCards;
	}

	public Date getPlannedDelDate() {
		return plannedDelDate;
	}

	public void setPlannedDelDate(Date plannedDelDate) {
		this.plannedDelDate = plannedDelDate;
	}

	public int getQtyDelDate() {
		return qtyDelDate;
	}

	public int getQtyFuture() {
		return qtyFuture;
	}

	public void setQtyFuture(int qtyFuture) {
		this.qtyFuture = qtyFuture;
	}

	public int getQtyLate() {
		return qtyLate;
	}

	public void setQtyLate(int qtyLate) {
		this.qtyLate = qtyLate;
	}

	public int getQtyNoDate() {
		return qtyNoDate;
	}

	public int getQtyNotDelivered() {
		return qtyNotDelivered;
	}

	public void setQtyNotDelivered(int qtyNotDelivered) {
		this.qtyNotDelivered = qtyNotDelivered;
	}

	public int getQtyNotDeliveredCOG() {
		return qtyNotDeliveredCOG;
	}

	public void setQtyNotDeliveredCOG(int qtyNotDeliveredCOG) {
		this.qtyNotDeliveredCOG = qtyNotDeliveredCOG;
	}

	public int getQtyToDeliver() {
		return qtyToDeliver;
	}

	public void setQtyToDeliver(int qtyToDeliver) {
		this.qtyToDeliver = qtyToDeliver;
	}

	public int getQtyTotal() {
		return qtyTotal;
	}

	public void setQtyTotal(int qtyTotal) {
		this.qtyTotal = qtyTotal;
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

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public void setTransportArticle(TransportArticle transportArticle) {
		this.transportArticle = transportArticle;
	}

	public UniqueItemNonPool getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItemNonPool uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	/**
	 * The setters for qtyNoDate and qtyDelDate sit after the other members, but they pair with the
	 * getters among the counters above.
	 */
	public void setQtyNoDate(int qtyNoDate) {
		this.qtyNoDate = qtyNoDate;
	}

	public void setQtyDelDate(int qtyDelDate) {
		this.qtyDelDate = qtyDelDate;
	}
}
