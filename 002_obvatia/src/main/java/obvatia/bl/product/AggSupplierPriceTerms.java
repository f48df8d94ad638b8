/*
 * Holds price terms for an AggSupplierProduct or one of its sizes: a purchase price for an order
 * quantity, prewash and code-uniquely values, a terms level, a delivery day, a start date and a
 * supplier model. Besides the single deliveryDay, it carries an untyped list of delivery days. The
 * start date is converted to java.sql.Date when set, and dbFlag lets the object act as an
 * IPOChild.
 */
package obvatia.bl.product;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SupplierDelDays;

public class AggSupplierPriceTerms extends PersistentObject implements IPOChild, SupplierCommon {

	private static final long serialVersionUID = 1L;

	private AggSupplierProduct aggSupplierProduct;
	private AggSupplierProductSize aggSupplierProductSize;
	/**
	 * Raw ArrayList with no element type. getAllDelDays returns this list itself, so a caller that
	 * adds to it changes this object.
	 */
	private java.util.ArrayList allDelDays;
	private int codeUniquely;
	/**
	 * Starts as a blank; this class gives the character no meaning and only stores what setDbFlag
	 * sets.
	 */
	private char dbFlag = ' ';
	private SupplierDelDays deliveryDay;
	private int orderQuantity;
	private int preWash;
	private int priceTermsLevel;
	private double purchasePrice;
	/**
	 * setStartDate builds a new java.sql.Date with the same millisecond value as its argument, so
	 * both report the same getTime(). Later changes to the caller's Date do not reach this field,
	 * and null clears it.
	 */
	private java.sql.Date startDate;
	private SupplierModel supplierModel;

	public AggSupplierPriceTerms() {
	}

	public AggSupplierPriceTerms(long id) {
		super(id);
	}

	public AggSupplierProduct getAggSupplierProduct() {
		return aggSupplierProduct;
	}

	public void setAggSupplierProduct(AggSupplierProduct aggSupplierProduct) {
		this.aggSupplierProduct = aggSupplierProduct;
	}

	public AggSupplierProductSize getAggSupplierProductSize() {
		return aggSupplierProductSize;
	}

	public void setAggSupplierProductSize(AggSupplierProductSize aggSupplierProductSize) {
		this.aggSupplierProductSize = aggSupplierProductSize;
	}

	public java.util.ArrayList getAllDelDays() {
		return allDelDays;
	}

	public int getCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(int codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public SupplierDelDays getDeliveryDay() {
		return deliveryDay;
	}

	public void setDeliveryDay(SupplierDelDays deliveryDay) {
		this.deliveryDay = deliveryDay;
	}

	public int getOrderQuantity() {
		return orderQuantity;
	}

	public void setOrderQuantity(int orderQuantity) {
		this.orderQuantity = orderQuantity;
	}

	public int getPreWash() {
		return preWash;
	}

	public void setPreWash(int preWash) {
		this.preWash = preWash;
	}

	public int getPriceTermsLevel() {
		return priceTermsLevel;
	}

	public void setPriceTermsLevel(int priceTermsLevel) {
		this.priceTermsLevel = priceTermsLevel;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate == null ? null : new java.sql.Date(startDate.getTime());
	}

	public SupplierModel getSupplierModel() {
		return supplierModel;
	}

	public void setSupplierModel(SupplierModel supplierModel) {
		this.supplierModel = supplierModel;
	}

	public void setAllDelDays(java.util.ArrayList allDelDays) {
		this.allDelDays = allDelDays;
	}
}
