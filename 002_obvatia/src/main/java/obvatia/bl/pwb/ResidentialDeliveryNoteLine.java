/*
 * Carries one line of a residential delivery note as a serializable bean. It records who receives
 * the goods (customer, department, delivery and distribution points), what goes out (product,
 * size, finishing method, quantity), and how it travels (route, route control, stop, stop number,
 * packing note). It also names the business units in the internal, invoicing and processing roles.
 * None of the fields is derived from another, so for example the stop object and stopNumber stay
 * in step only when callers set both.
 */
package obvatia.bl.pwb;

import java.io.Serializable;
import java.util.Date;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class ResidentialDeliveryNoteLine implements Serializable {

	/**
	 * Declared explicitly so the serialization UID does not change when members are added; changes
	 * to the fields that break compatibility then need this value changed by hand.
	 */
	private static final long serialVersionUID = 1L;

	private Customer customer;
	private java.sql.Date deliveryDate;
	private DeliveryPoint deliveryPoint;
	private Department department;
	private DistributionPoint distributionPoint;
	private FinishingMethod finishingMethod;
	/**
	 * Three separate BusinessUnit references; nothing here requires them to match or to differ.
	 */
	private BusinessUnit internalBU;
	private BusinessUnit invoiceBU;
	private PackingNote packingNote;
	private BusinessUnit processBU;
	private Product product;
	/**
	 * Any int is accepted, including zero or a negative quantity.
	 */
	private int qtyOut;
	private Route route;
	private RouteControl routeControl;
	private SizeDefinition sizeDefinition;
	private Stop stop;
	private int stopNumber;

	/**
	 * Every field starts as null, and qtyOut and stopNumber start at zero, until setters run.
	 */
	public ResidentialDeliveryNoteLine() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	/**
	 * Stores a new java.sql.Date built from the argument's milliseconds, so the caller's object is
	 * not kept; null clears the field.
	 */
	public void setDeliveryDate(java.util.Date deliveryDate) {
		this.deliveryDate = deliveryDate == null ? null : new java.sql.Date(deliveryDate.getTime());
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public BusinessUnit getInternalBU() {
		return internalBU;
	}

	public void setInternalBU(BusinessUnit internalBU) {
		this.internalBU = internalBU;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public BusinessUnit getProcessBU() {
		return processBU;
	}

	public void setProcessBU(BusinessUnit processBU) {
		this.processBU = processBU;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQtyOut() {
		return qtyOut;
	}

	public void setQtyOut(int qtyOut) {
		this.qtyOut = qtyOut;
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

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	/**
	 * Stored without any check against the stop object held in the stop field.
	 */
	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}
}
