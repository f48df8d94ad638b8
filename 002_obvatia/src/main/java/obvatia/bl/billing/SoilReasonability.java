/*
 * A persistent row of quantities for one soil ticket number, linked to a customer, route, process
 * business unit, product, size definition and finishing method. It holds a current quantity, an
 * inventory quantity, a pickup date with a day number, and thirteen separately numbered pickup
 * quantities. Every method only stores or returns a field; setPickupDate alone converts its
 * argument before storing it.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class SoilReasonability extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * CurrentQty and inventoryQty are plain ints defaulting to 0, so a stored zero cannot be told
	 * apart from a value never set.
	 */
	private int currentQty;
	/**
	 * Object references are null until set, and no setter here checks for null.
	 */
	private Customer customer;
	private int dayNumber;
	private FinishingMethod finishingMethod;
	private int inventoryQty;
	/**
	 * SetPickupDate copies the millisecond value of any java.util.Date into a new java.sql.Date,
	 * so the caller's object can change afterwards without affecting this field; null clears it.
	 */
	private java.sql.Date pickupDate;
	/**
	 * PickupQty1 to pickupQty13 are thirteen separate int fields, not an array, so code that reads
	 * all of them must call each getter by name; each reads 0 until set.
	 */
	private int pickupQty1;
	private int pickupQty10;
	private int pickupQty11;
	private int pickupQty12;
	private int pickupQty13;
	private int pickupQty2;
	private int pickupQty3;
	private int pickupQty4;
	private int pickupQty5;
	private int pickupQty6;
	private int pickupQty7;
	private int pickupQty8;
	private int pickupQty9;
	private BusinessUnit processBusinessUnit;
	private Product product;
	private Route route;
	private SizeDefinition sizeDefinition;
	/**
	 * A long like SoilTicket.soilTicketNumber, so values from that field pass in without
	 * narrowing.
	 */
	private long soilTicketNumber;

	public SoilReasonability() {
	}

	public int getCurrentQty() {
		return currentQty;
	}

	public void setCurrentQty(int currentQty) {
		this.currentQty = currentQty;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getInventoryQty() {
		return inventoryQty;
	}

	public void setInventoryQty(int inventoryQty) {
		this.inventoryQty = inventoryQty;
	}

	public java.sql.Date getPickupDate() {
		return pickupDate;
	}

	public void setPickupDate(Date pickupDate) {
		this.pickupDate = pickupDate == null ? null : new java.sql.Date(pickupDate.getTime());
	}

	/**
	 * The accessors for the numbered pickup quantities appear in the order 1, then 10 to 13, then
	 * 2 to 9, but each getter and setter pair touches only the field with its own number.
	 */
	public int getPickupQty1() {
		return pickupQty1;
	}

	public void setPickupQty1(int pickupQty1) {
		this.pickupQty1 = pickupQty1;
	}

	public int getPickupQty10() {
		return pickupQty10;
	}

	public void setPickupQty10(int pickupQty10) {
		this.pickupQty10 = pickupQty10;
	}

	public int getPickupQty11() {
		return pickupQty11;
	}

	public void setPickupQty11(int pickupQty11) {
		this.pickupQty11 = pickupQty11;
	}

	public int getPickupQty12() {
		return pickupQty12;
	}

	public void setPickupQty12(int pickupQty12) {
		this.pickupQty12 = pickupQty12;
	}

	public int getPickupQty13() {
		return pickupQty13;
	}

	public void setPickupQty13(int pickupQty13) {
		this.pickupQty13 = pickupQty13;
	}

	public int getPickupQty2() {
		return pickupQty2;
	}

	public void setPickupQty2(int pickupQty2) {
		this.pickupQty2 = pickupQty2;
	}

	public int getPickupQty3() {
		return pickupQty3;
	}

	public void setPickupQty3(int pickupQty3) {
		this.pickupQty3 = pickupQty3;
	}

	public int getPickupQty4() {
		return pickupQty4;
	}

	public void setPickupQty4(int pickupQty4) {
		this.pickupQty4 = pickupQty4;
	}

	public int getPickupQty5() {
		return pickupQty5;
	}

	public void setPickupQty5(int pickupQty5) {
		this.pickupQty5 = pickupQty5;
	}

	public int getPickupQty6() {
		return pickupQty6;
	}

	public void setPickupQty6(int pickupQty6) {
		this.pickupQty6 = pickupQty6;
	}

	public int getPickupQty7() {
		return pickupQty7;
	}

	public void setPickupQty7(int pickupQty7) {
		this.pickupQty7 = pickupQty7;
	}

	public int getPickupQty8() {
		return pickupQty8;
	}

	public void setPickupQty8(int pickupQty8) {
		this.pickupQty8 = pickupQty8;
	}

	public int getPickupQty9() {
		return pickupQty9;
	}

	public void setPickupQty9(int pickupQty9) {
		this.pickupQty9 = pickupQty9;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public long getSoilTicketNumber() {
		return soilTicketNumber;
	}

	public void setSoilTicketNumber(long soilTicketNumber) {
		this.soilTicketNumber = soilTicketNumber;
	}
}
