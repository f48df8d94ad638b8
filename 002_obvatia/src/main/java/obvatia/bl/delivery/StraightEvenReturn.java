/*
 * Holds one straight even return record as a persistent object: the delivery scheme, distribution
 * point, stop, product and size it concerns, the packing note line it links to, the business unit
 * that processes it, a pick-up date, the expected and returned quantities, a status and two flags.
 * Every member is a plain field with a getter and setter. Nothing is derived, checked or kept in
 * step here, so whatever reads or writes these values decides what they mean.
 */
package obvatia.bl.delivery;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class StraightEvenReturn extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private DeliveryScheme deliveryScheme;
	private DistributionPoint distributionPoint;
	private boolean endContract;
	private FinishingMethod finishingMethod;
	private boolean inYearlyStop;
	private PackingNoteLine packingNoteLine;
	/**
	 * Typed as java.sql.Date, written out in full, so callers holding a java.util.Date must
	 * convert it before calling the setter.
	 */
	private java.sql.Date pickUpDate;
	private BusinessUnit processBusinessUnit;
	private Product product;
	/**
	 * qtyExpected and qtyReturned are independent ints that start at 0. No code here keeps the
	 * returned amount at or below the expected one or rejects negatives, so 10 expected and 12
	 * returned is stored as given.
	 */
	private int qtyExpected;
	private int qtyReturned;
	private SizeDefinition sizeDefinition;
	/**
	 * Null until a status is set; the accessors pass it through unchanged.
	 */
	private Status status;
	private Stop stop;

	public StraightEvenReturn() {
	}

	/**
	 * Hands the id to PersistentObject. The no-arg form above calls no super constructor
	 * explicitly, so there the id is whatever PersistentObject's default constructor sets.
	 */
	public StraightEvenReturn(long id) {
		super(id);
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public boolean isEndContract() {
		return endContract;
	}

	public void setEndContract(boolean endContract) {
		this.endContract = endContract;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public boolean isInYearlyStop() {
		return inYearlyStop;
	}

	public void setInYearlyStop(boolean inYearlyStop) {
		this.inYearlyStop = inYearlyStop;
	}

	public PackingNoteLine getPackingNoteLine() {
		return packingNoteLine;
	}

	public void setPackingNoteLine(PackingNoteLine packingNoteLine) {
		this.packingNoteLine = packingNoteLine;
	}

	public java.sql.Date getPickUpDate() {
		return pickUpDate;
	}

	public void setPickUpDate(java.sql.Date pickUpDate) {
		this.pickUpDate = pickUpDate;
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

	public int getQtyExpected() {
		return qtyExpected;
	}

	public void setQtyExpected(int qtyExpected) {
		this.qtyExpected = qtyExpected;
	}

	public int getQtyReturned() {
		return qtyReturned;
	}

	public void setQtyReturned(int qtyReturned) {
		this.qtyReturned = qtyReturned;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}
}
