/*
 * Holds one supplier's terms for a product size as a PersistentObject. The terms cover the
 * supplier by ID, number and name, the supplier's product and size codes and descriptions,
 * purchase price, order and minimum order quantity, package quantity, pre-wash and code-uniquely
 * values, and two inactive dates. It also holds two parallel groups prefixed ot and pt, each with
 * delivery days, a level and a start date, and a flag for a defined volume price.
 */
package obvatia.dto.product;

import obvatia.bl.PersistentObject;
import java.util.Date;

public class DTOSupplierPerProductSizes extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as an int rather than a boolean, and 0 until set.
	 */
	private int codeUniquely;
	/**
	 * The minimum order, order and package quantities are stored as given, so a minimum of 10 with
	 * a package of 6 is kept unchanged, and no value is rounded to whole packages.
	 */
	private int minOrderQuantity;
	private int orderQuantity;
	/**
	 * Delivery days in both groups are typed Object, so any value or null is accepted and stored
	 * without conversion, and a reader must know which type the writer put in.
	 */
	private Object otDeliveryDays;
	private int otOrderTermsLevel;
	private Date otStartDate;
	private int packageQuantity;
	private int preWash;
	private Object ptDeliveryDays;
	private int ptPriceTermsLevel;
	private Date ptStartDate;
	/**
	 * A double, so a price such as 0.10 is held as the nearest binary value, and sums of many
	 * prices can drift by tiny fractions.
	 */
	private double purchasePrice;
	/**
	 * Two separate inactive dates, one for the supplier and one for the supplier's product, are
	 * each null until set.
	 */
	private Date supplierDateInactive;
	private long supplierID;
	private String supplierName;
	/**
	 * The supplier number is a String while the supplier ID is a long, so leading zeros in a
	 * number such as 007 are kept.
	 */
	private String supplierNumber;
	private String supplierProductCode;
	private Date supplierProductDateInactive;
	private String supplierProductDescription;
	private String supplierSizeCode;
	private String supplierSizeDescription;
	private boolean volumePriceDefined;

	public DTOSupplierPerProductSizes() {
	}

	public void setCodeUniquely(int codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public void setMinOrderQuantity(int minOrderQuantity) {
		this.minOrderQuantity = minOrderQuantity;
	}

	public void setOrderQuantity(int orderQuantity) {
		this.orderQuantity = orderQuantity;
	}

	public void setOtDeliveryDays(Object otDeliveryDays) {
		this.otDeliveryDays = otDeliveryDays;
	}

	public void setOtOrderTermsLevel(int otOrderTermsLevel) {
		this.otOrderTermsLevel = otOrderTermsLevel;
	}

	public void setOtStartDate(Date otStartDate) {
		this.otStartDate = otStartDate;
	}

	public void setPackageQuantity(int packageQuantity) {
		this.packageQuantity = packageQuantity;
	}

	public void setPreWash(int preWash) {
		this.preWash = preWash;
	}

	public void setPtDeliveryDays(Object ptDeliveryDays) {
		this.ptDeliveryDays = ptDeliveryDays;
	}

	public void setPtPriceTermsLevel(int ptPriceTermsLevel) {
		this.ptPriceTermsLevel = ptPriceTermsLevel;
	}

	public void setPtStartDate(Date ptStartDate) {
		this.ptStartDate = ptStartDate;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public void setSupplierDateInactive(Date supplierDateInactive) {
		this.supplierDateInactive = supplierDateInactive;
	}

	public void setSupplierID(long supplierID) {
		this.supplierID = supplierID;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public void setSupplierNumber(String supplierNumber) {
		this.supplierNumber = supplierNumber;
	}

	public void setSupplierProductCode(String supplierProductCode) {
		this.supplierProductCode = supplierProductCode;
	}

	public void setSupplierProductDateInactive(Date supplierProductDateInactive) {
		this.supplierProductDateInactive = supplierProductDateInactive;
	}

	public void setSupplierProductDescription(String supplierProductDescription) {
		this.supplierProductDescription = supplierProductDescription;
	}

	public void setSupplierSizeCode(String supplierSizeCode) {
		this.supplierSizeCode = supplierSizeCode;
	}

	public void setSupplierSizeDescription(String supplierSizeDescription) {
		this.supplierSizeDescription = supplierSizeDescription;
	}

	public void setVolumePriceDefined(boolean volumePriceDefined) {
		this.volumePriceDefined = volumePriceDefined;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public String getSupplierNumber() {
		return supplierNumber;
	}

	public String getSupplierProductCode() {
		return supplierProductCode;
	}

	public String getSupplierSizeCode() {
		return supplierSizeCode;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public int getMinOrderQuantity() {
		return minOrderQuantity;
	}

	public int getPackageQuantity() {
		return packageQuantity;
	}
}
