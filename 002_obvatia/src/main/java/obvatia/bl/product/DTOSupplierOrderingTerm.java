/*
 * Carries one supplier ordering term between layers as plain fields. These are supplier, model,
 * product and size ids with their codes and descriptions, delivery days and terms, prices and
 * quantities, plus a parallel set of agg-prefixed values. It implements Serializable directly
 * instead of extending PersistentObject, with a fixed serialVersionUID. Every getter returns its
 * field and every setter overwrites it. Nothing is computed, validated or kept in step between
 * related fields.
 */
package obvatia.bl.product;

import java.util.List;
import java.io.Serializable;
import obvatia.bl.IPOChild;

public class DTOSupplierOrderingTerm implements IPOChild, Serializable {

	/**
	 * Fixed at 1L, so Java serialization treats older and newer forms of this class as compatible
	 * after fields change. Fields missing from a stream are left at their Java defaults when read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The agg-prefixed fields are stored apart from deliveryTerm, purchasePrice and the rest;
	 * setting one never changes its counterpart.
	 */
	private int aggDeliveryTerm;
	private double aggPurchasePrice;
	private long aggSupplierOrderingTermsID;
	private int aggSupplierPriceTermLevel;
	/**
	 * Kept separate from deliveryDays; neither setter touches the other.
	 */
	private int changedDeliveryDays;
	/**
	 * An int, not a boolean, so values beyond 0 and 1 are accepted; the same holds for preWash and
	 * recalcNeeded.
	 */
	private int codeUniquely;
	/**
	 * A space for objects built with the constructor; setDbFlag stores any char without checking
	 * it.
	 */
	private char dbFlag = ' ';
	private int deliveryDays;
	private int deliveryTerm;
	/**
	 * The getter returns the stored list itself, which is null until setLaundryProductCodes is
	 * called, so callers must check for null before iterating.
	 */
	private List<String> laundryProductCodes;
	/**
	 * minOrderQuantity and packageQuantity are stored independently; no check ties one to the
	 * other or keeps either positive.
	 */
	private int minOrderQuantity;
	private int packageQuantity;
	private int preWash;
	/**
	 * Stored beside purchasePrice but never applied to it here. The double price is kept exactly
	 * as set, with no rounding to this many decimals.
	 */
	private int priceDecimals;
	private double purchasePrice;
	/**
	 * qtyOrdered and qtyShort are independent ints; nothing here keeps qtyShort within qtyOrdered
	 * or either of them non-negative.
	 */
	private int qtyOrdered;
	private int qtyShort;
	private int recalcNeeded;
	/**
	 * A boxed Boolean that is null until set. Unboxing a null from isSelectedForPO, for example in
	 * an if condition, throws NullPointerException.
	 */
	private Boolean selectedForPO;
	/**
	 * Every id field is a long that reads 0 until its setter is called.
	 */
	private long stockRoomID;
	private long supplierID;
	private String supplierModelCode;
	private String supplierModelDescription;
	private long supplierModelID;
	private String supplierName;
	private String supplierProductCode;
	private String supplierProductDescription;
	private long supplierProductID;
	private String supplierProductSizeCode;
	private String supplierProductSizeDescription;
	private long supplierProductSizeID;
	/**
	 * Only stored; it is not derived from purchasePrice or aggPurchasePrice.
	 */
	private boolean volumePriceDefined;

	public DTOSupplierOrderingTerm() {
	}

	public int getAggDeliveryTerm() {
		return aggDeliveryTerm;
	}

	public double getAggPurchasePrice() {
		return aggPurchasePrice;
	}

	public void setAggPurchasePrice(double aggPurchasePrice) {
		this.aggPurchasePrice = aggPurchasePrice;
	}

	public long getAggSupplierOrderingTermsID() {
		return aggSupplierOrderingTermsID;
	}

	public int getAggSupplierPriceTermLevel() {
		return aggSupplierPriceTermLevel;
	}

	public int getChangedDeliveryDays() {
		return changedDeliveryDays;
	}

	public int getCodeUniquely() {
		return codeUniquely;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getDeliveryDays() {
		return deliveryDays;
	}

	public int getDeliveryTerm() {
		return deliveryTerm;
	}

	public List<String> getLaundryProductCodes() {
		return laundryProductCodes;
	}

	public int getMinOrderQuantity() {
		return minOrderQuantity;
	}

	public int getPackageQuantity() {
		return packageQuantity;
	}

	public int getPreWash() {
		return preWash;
	}

	public int getPriceDecimals() {
		return priceDecimals;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public int getQtyOrdered() {
		return qtyOrdered;
	}

	public int getQtyShort() {
		return qtyShort;
	}

	public int getRecalcNeeded() {
		return recalcNeeded;
	}

	public void setRecalcNeeded(int recalcNeeded) {
		this.recalcNeeded = recalcNeeded;
	}

	public Boolean isSelectedForPO() {
		return selectedForPO;
	}

	public void setSelectedForPO(Boolean selectedForPO) {
		this.selectedForPO = selectedForPO;
	}

	public long getStockRoomID() {
		return stockRoomID;
	}

	public long getSupplierID() {
		return supplierID;
	}

	public String getSupplierModelCode() {
		return supplierModelCode;
	}

	public String getSupplierModelDescription() {
		return supplierModelDescription;
	}

	public long getSupplierModelID() {
		return supplierModelID;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public String getSupplierProductCode() {
		return supplierProductCode;
	}

	public String getSupplierProductDescription() {
		return supplierProductDescription;
	}

	public long getSupplierProductID() {
		return supplierProductID;
	}

	public String getSupplierProductSizeCode() {
		return supplierProductSizeCode;
	}

	public String getSupplierProductSizeDescription() {
		return supplierProductSizeDescription;
	}

	public long getSupplierProductSizeID() {
		return supplierProductSizeID;
	}

	public boolean isVolumePriceDefined() {
		return volumePriceDefined;
	}

	public void setAggDeliveryTerm(int aggDeliveryTerm) {
		this.aggDeliveryTerm = aggDeliveryTerm;
	}

	public void setAggSupplierOrderingTermsID(long aggSupplierOrderingTermsID) {
		this.aggSupplierOrderingTermsID = aggSupplierOrderingTermsID;
	}

	public void setAggSupplierPriceTermLevel(int aggSupplierPriceTermLevel) {
		this.aggSupplierPriceTermLevel = aggSupplierPriceTermLevel;
	}

	public void setChangedDeliveryDays(int changedDeliveryDays) {
		this.changedDeliveryDays = changedDeliveryDays;
	}

	public void setCodeUniquely(int codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public void setDeliveryDays(int deliveryDays) {
		this.deliveryDays = deliveryDays;
	}

	public void setDeliveryTerm(int deliveryTerm) {
		this.deliveryTerm = deliveryTerm;
	}

	public void setLaundryProductCodes(List<String> laundryProductCodes) {
		this.laundryProductCodes = laundryProductCodes;
	}

	public void setMinOrderQuantity(int minOrderQuantity) {
		this.minOrderQuantity = minOrderQuantity;
	}

	public void setPackageQuantity(int packageQuantity) {
		this.packageQuantity = packageQuantity;
	}

	public void setPreWash(int preWash) {
		this.preWash = preWash;
	}

	public void setPriceDecimals(int priceDecimals) {
		this.priceDecimals = priceDecimals;
	}

	public void setQtyOrdered(int qtyOrdered) {
		this.qtyOrdered = qtyOrdered;
	}

	public void setQtyShort(int qtyShort) {
		this.qtyShort = qtyShort;
	}

	public void setStockRoomID(long stockRoomID) {
		this.stockRoomID = stockRoomID;
	}

	public void setSupplierID(long supplierID) {
		this.supplierID = supplierID;
	}

	public void setSupplierModelCode(String supplierModelCode) {
		this.supplierModelCode = supplierModelCode;
	}

	public void setSupplierModelDescription(String supplierModelDescription) {
		this.supplierModelDescription = supplierModelDescription;
	}

	public void setSupplierModelID(long supplierModelID) {
		this.supplierModelID = supplierModelID;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public void setSupplierProductCode(String supplierProductCode) {
		this.supplierProductCode = supplierProductCode;
	}

	public void setSupplierProductDescription(String supplierProductDescription) {
		this.supplierProductDescription = supplierProductDescription;
	}

	public void setSupplierProductID(long supplierProductID) {
		this.supplierProductID = supplierProductID;
	}

	public void setSupplierProductSizeCode(String supplierProductSizeCode) {
		this.supplierProductSizeCode = supplierProductSizeCode;
	}

	public void setSupplierProductSizeDescription(String supplierProductSizeDescription) {
		this.supplierProductSizeDescription = supplierProductSizeDescription;
	}

	public void setSupplierProductSizeID(long supplierProductSizeID) {
		this.supplierProductSizeID = supplierProductSizeID;
	}

	public void setVolumePriceDefined(boolean volumePriceDefined) {
		this.volumePriceDefined = volumePriceDefined;
	}
}
