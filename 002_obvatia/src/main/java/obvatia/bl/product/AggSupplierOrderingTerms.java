/*
 * Holds ordering terms for an AggSupplierProduct or one of its AggSupplierProductSize entries:
 * minimum order quantity, package quantity, transport charge percentage, delivery day, start date
 * and a terms level. It refers to the product, the size and a supplier model, and carries a dbFlag
 * as an IPOChild. Unlike the price terms, it keeps startDate as the java.util.Date it is given,
 * without copying it.
 */
package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.SupplierDelDays;
import java.util.Date;
import obvatia.bl.PersistentObject;

public class AggSupplierOrderingTerms extends PersistentObject implements IPOChild, SupplierCommon {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a blank; this class gives the character no meaning and only stores what setDbFlag
	 * sets.
	 */
	private char dbFlag = ' ';

	private AggSupplierProduct aggSupplierProduct;
	private AggSupplierProductSize aggSupplierProductSize;
	private SupplierDelDays deliveryDay;
	private int minOrderQuantity;
	private int orderTermsLevel;
	private int packageQuantity;
	/**
	 * Holds the caller's Date object itself, so later changes to that object show up here as well.
	 */
	private Date startDate;
	private SupplierModel supplierModel;
	/**
	 * A whole-number percentage held as an int; no range is enforced.
	 */
	private int transportChargePercentage;

	/**
	 * The only constructor, so every instance is built with an ID.
	 */
	public AggSupplierOrderingTerms(long id) {
		super(id);
	}

	public AggSupplierProduct getAggSupplierProduct() {
		return aggSupplierProduct;
	}

	public AggSupplierProductSize getAggSupplierProductSize() {
		return aggSupplierProductSize;
	}

	public SupplierModel getSupplierModel() {
		return supplierModel;
	}

	public void setAggSupplierProduct(AggSupplierProduct aggSupplierProduct) {
		this.aggSupplierProduct = aggSupplierProduct;
	}

	public void setAggSupplierProductSize(AggSupplierProductSize aggSupplierProductSize) {
		this.aggSupplierProductSize = aggSupplierProductSize;
	}

	public SupplierDelDays getDeliveryDay() {
		return deliveryDay;
	}

	public int getMinOrderQuantity() {
		return minOrderQuantity;
	}

	public void setMinOrderQuantity(int minOrderQuantity) {
		this.minOrderQuantity = minOrderQuantity;
	}

	public int getOrderTermsLevel() {
		return orderTermsLevel;
	}

	public void setOrderTermsLevel(int orderTermsLevel) {
		this.orderTermsLevel = orderTermsLevel;
	}

	public int getPackageQuantity() {
		return packageQuantity;
	}

	public void setPackageQuantity(int packageQuantity) {
		this.packageQuantity = packageQuantity;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setSupplierModel(SupplierModel supplierModel) {
		this.supplierModel = supplierModel;
	}

	public int getTransportChargePercentage() {
		return transportChargePercentage;
	}

	public void setTransportChargePercentage(int transportChargePercentage) {
		this.transportChargePercentage = transportChargePercentage;
	}

	public void setDeliveryDay(SupplierDelDays deliveryDay) {
		this.deliveryDay = deliveryDay;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
