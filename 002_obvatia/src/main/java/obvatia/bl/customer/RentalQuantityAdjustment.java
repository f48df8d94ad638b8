/*
 * Holds one rental quantity adjustment as a persistent child object: the quantity and
 * first-delivery quantity, the dates of the adjustment, rent period, expiration and mounting, the
 * product list entry of a distribution point it refers to, and the people, codes and orders tied
 * to it. Its methods only store and return values. None of them checks, derives or cross-checks a
 * field, so any rule between fields is kept by the callers.
 */
package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.Employee;

public class RentalQuantityAdjustment extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Date actualMountingDate;
	/**
	 * Kept as java.sql.Date although the setter takes any java.util.Date, so the getter's declared
	 * type is the SQL one.
	 */
	private java.sql.Date adjustmentDate;
	private boolean autoBillOnExpirationDate;
	private boolean autoProcessed;
	/**
	 * Starts as a single space until setDbFlag changes it, and the class never reads it itself.
	 */
	private char dbFlag = ' ';
	private DeliveryVariations deliveryVariation;
	private Date desiredMountingDate;
	private Date endRentDate;
	private Date expirationDate;
	private WorkOrder mountingOrder;
	private int origin;
	/**
	 * The product list entry of a distribution point that the adjustment refers to. It is set only
	 * through its setter and is never checked for null here.
	 */
	private ProductListPerDistributionPoint productListPerDistributionPoint;
	private QualityGrade qualityGrade;
	/**
	 * Stored as given; nothing here limits its sign or range.
	 */
	private int quantity;
	private int quantityFirstDelivery;
	private int quitMatsFlagged;
	private int quitMatsToBeFlagged;
	private ReasonCode reasonCode;
	private int recalcStatus;
	private String remark;
	private Employee salesEmployee2;
	private boolean salesItem;
	private Employee salesPerson;
	private Double salesPrice;
	private boolean sampleItem;
	private Date startRentDate;
	private boolean startService;
	/**
	 * toBeMounted, startService, salesItem and sampleItem are independent flags here, and setting
	 * one never changes another.
	 */
	private boolean toBeMounted;

	/**
	 * Leaves every field at its default: null references, zero numbers, false flags, and the space
	 * in dbFlag.
	 */
	public RentalQuantityAdjustment() {
	}

	/**
	 * Passes the id to PersistentObject and sets nothing else here.
	 */
	public RentalQuantityAdjustment(long id) {
		super(id);
	}

	public Date getActualMountingDate() {
		return actualMountingDate;
	}

	public void setActualMountingDate(Date actualMountingDate) {
		this.actualMountingDate = actualMountingDate;
	}

	public java.sql.Date getAdjustmentDate() {
		return adjustmentDate;
	}

	/**
	 * Copies the milliseconds of the given date into a new java.sql.Date, so later changes to the
	 * caller's Date object do not reach this field. A null argument clears it.
	 */
	public void setAdjustmentDate(Date adjustmentDate) {
		this.adjustmentDate = adjustmentDate == null ? null : new java.sql.Date(adjustmentDate.getTime());
	}

	public boolean isAutoBillOnExpirationDate() {
		return autoBillOnExpirationDate;
	}

	public void setAutoBillOnExpirationDate(boolean autoBillOnExpirationDate) {
		this.autoBillOnExpirationDate = autoBillOnExpirationDate;
	}

	public boolean isAutoProcessed() {
		return autoProcessed;
	}

	public void setAutoProcessed(boolean autoProcessed) {
		this.autoProcessed = autoProcessed;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public DeliveryVariations getDeliveryVariation() {
		return deliveryVariation;
	}

	public void setDeliveryVariation(DeliveryVariations deliveryVariation) {
		this.deliveryVariation = deliveryVariation;
	}

	public Date getDesiredMountingDate() {
		return desiredMountingDate;
	}

	public void setDesiredMountingDate(Date desiredMountingDate) {
		this.desiredMountingDate = desiredMountingDate;
	}

	public void setEndRentDate(Date endRentDate) {
		this.endRentDate = endRentDate;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public WorkOrder getMountingOrder() {
		return mountingOrder;
	}

	public void setMountingOrder(WorkOrder mountingOrder) {
		this.mountingOrder = mountingOrder;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public ProductListPerDistributionPoint getProductListPerDistributionPoint() {
		return productListPerDistributionPoint;
	}

	public void setProductListPerDistributionPoint(ProductListPerDistributionPoint productListPerDistributionPoint) {
		this.productListPerDistributionPoint = productListPerDistributionPoint;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getQuantityFirstDelivery() {
		return quantityFirstDelivery;
	}

	public void setQuantityFirstDelivery(int quantityFirstDelivery) {
		this.quantityFirstDelivery = quantityFirstDelivery;
	}

	public int getQuitMatsFlagged() {
		return quitMatsFlagged;
	}

	public void setQuitMatsFlagged(int quitMatsFlagged) {
		this.quitMatsFlagged = quitMatsFlagged;
	}

	public int getQuitMatsToBeFlagged() {
		return quitMatsToBeFlagged;
	}

	public void setQuitMatsToBeFlagged(int quitMatsToBeFlagged) {
		this.quitMatsToBeFlagged = quitMatsToBeFlagged;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setRecalcStatus(int recalcStatus) {
		this.recalcStatus = recalcStatus;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Employee getSalesEmployee2() {
		return salesEmployee2;
	}

	public void setSalesEmployee2(Employee salesEmployee2) {
		this.salesEmployee2 = salesEmployee2;
	}

	public boolean isSalesItem() {
		return salesItem;
	}

	public void setSalesItem(boolean salesItem) {
		this.salesItem = salesItem;
	}

	public Employee getSalesPerson() {
		return salesPerson;
	}

	/**
	 * Returns null while no price has been set, or after setSalesPrice(null).
	 */
	public Double getSalesPrice() {
		return salesPrice;
	}

	/**
	 * Boxes the primitive, so setSalesPrice(12.5) resolves to this overload and stores Double
	 * 12.5. A null argument can only reach the Double overload below.
	 */
	public void setSalesPrice(double salesPrice) {
		this.salesPrice = salesPrice;
	}

	/**
	 * Accepts null, which the primitive overload cannot, and so can clear the price.
	 */
	public void setSalesPrice(Double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public boolean isSampleItem() {
		return sampleItem;
	}

	public void setSampleItem(boolean sampleItem) {
		this.sampleItem = sampleItem;
	}

	public void setStartRentDate(Date startRentDate) {
		this.startRentDate = startRentDate;
	}

	public boolean isStartService() {
		return startService;
	}

	public void setStartService(boolean startService) {
		this.startService = startService;
	}

	public boolean isToBeMounted() {
		return toBeMounted;
	}

	public void setToBeMounted(boolean toBeMounted) {
		this.toBeMounted = toBeMounted;
	}

	public void setSalesPerson(Employee salesPerson) {
		this.salesPerson = salesPerson;
	}
}
