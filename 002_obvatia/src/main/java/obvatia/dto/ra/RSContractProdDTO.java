/*
 * Carries one product line of a contract: product, contract, size-definition and finishing-method
 * IDs, int billing and merchandise codes, several flags, and four prices. The prices are boxed
 * Doubles, so a price that was never set reads as null, while src stays a primitive double. Each
 * price has one setter taking double, one taking Double, and a getter that returns the boxed
 * value, so code reading a price must allow for null.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class RSContractProdDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int billingMethod;
	private boolean changesPerWeek;
	/**
	 * contractProduct_id, product_id, rsContract_id, sizeDefinition_id and finishingMethod_id are
	 * primitive longs, so a missing link reads as 0, never null.
	 */
	private long contractProduct_id;
	private int delayedEvenExchange;
	private long finishingMethod_id;
	private int inventoryBillingType;
	private int minimumTurnararound;
	private boolean mountedProduct;
	private int priceUsage;
	private String productDescription;
	private long product_id;
	/**
	 * Null until a setRentPrice overload runs; assigning getRentPrice() to a primitive double
	 * auto-unboxes it and throws NullPointerException while the field is still null.
	 */
	private Double rentPrice;
	private boolean rentPriceFrequency;
	private Double replacementPrice;
	private long rsContract_id;
	private Double salesPrice;
	private boolean sizeBillingGroup;
	private long sizeDefinition_id;
	/**
	 * Unlike the price fields, a primitive double that reads 0.0 when never set.
	 */
	private double src;
	private boolean straightEvenReturnYN;
	private int typeOfMerchandise;
	private boolean uniquelyCoded;
	private Double washPrice;

	public RSContractProdDTO() {
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	public void setChangesPerWeek(boolean changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public long getContractProduct_id() {
		return contractProduct_id;
	}

	public void setContractProduct_id(long contractProduct_id) {
		this.contractProduct_id = contractProduct_id;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public long getFinishingMethod_id() {
		return finishingMethod_id;
	}

	public void setFinishingMethod_id(long finishingMethod_id) {
		this.finishingMethod_id = finishingMethod_id;
	}

	public void setInventoryBillingType(int inventoryBillingType) {
		this.inventoryBillingType = inventoryBillingType;
	}

	public void setMinimumTurnararound(int minimumTurnararound) {
		this.minimumTurnararound = minimumTurnararound;
	}

	public void setMountedProduct(boolean mountedProduct) {
		this.mountedProduct = mountedProduct;
	}

	public void setPriceUsage(int priceUsage) {
		this.priceUsage = priceUsage;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public long getProduct_id() {
		return product_id;
	}

	public void setProduct_id(long product_id) {
		this.product_id = product_id;
	}

	public Double getRentPrice() {
		return rentPrice;
	}

	/**
	 * Overload resolution picks this setter for a primitive argument and boxes it, while a Double
	 * variable or a null cast to Double goes to the Double overload. For example,
	 * setRentPrice(12.5) stores 12.5 and setRentPrice((Double) null) clears the price.
	 */
	public void setRentPrice(double rentPrice) {
		this.rentPrice = rentPrice;
	}

	public void setRentPrice(Double rentPrice) {
		this.rentPrice = rentPrice;
	}

	public void setRentPriceFrequency(boolean rentPriceFrequency) {
		this.rentPriceFrequency = rentPriceFrequency;
	}

	public Double getReplacementPrice() {
		return replacementPrice;
	}

	/**
	 * Works the same way as setRentPrice: a primitive argument is boxed here, and only the Double
	 * overload can store null.
	 */
	public void setReplacementPrice(double replacementPrice) {
		this.replacementPrice = replacementPrice;
	}

	public void setReplacementPrice(Double replacementPrice) {
		this.replacementPrice = replacementPrice;
	}

	public long getRsContract_id() {
		return rsContract_id;
	}

	public void setRsContract_id(long rsContract_id) {
		this.rsContract_id = rsContract_id;
	}

	public Double getSalesPrice() {
		return salesPrice;
	}

	/**
	 * The same double and Double pairing applies to the sales price.
	 */
	public void setSalesPrice(double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public void setSalesPrice(Double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public void setSizeBillingGroup(boolean sizeBillingGroup) {
		this.sizeBillingGroup = sizeBillingGroup;
	}

	public long getSizeDefinition_id() {
		return sizeDefinition_id;
	}

	public void setSizeDefinition_id(long sizeDefinition_id) {
		this.sizeDefinition_id = sizeDefinition_id;
	}

	public void setSrc(double src) {
		this.src = src;
	}

	public void setStraightEvenReturnYN(boolean straightEvenReturnYN) {
		this.straightEvenReturnYN = straightEvenReturnYN;
	}

	/**
	 * Returned as a raw int code; this class defines no named values for it.
	 */
	public int getTypeOfMerchandise() {
		return typeOfMerchandise;
	}

	public void setTypeOfMerchandise(int typeOfMerchandise) {
		this.typeOfMerchandise = typeOfMerchandise;
	}

	public void setUniquelyCoded(boolean uniquelyCoded) {
		this.uniquelyCoded = uniquelyCoded;
	}

	public Double getWashPrice() {
		return washPrice;
	}

	/**
	 * The same double and Double pairing applies to the wash price, so getWashPrice can return
	 * null.
	 */
	public void setWashPrice(double washPrice) {
		this.washPrice = washPrice;
	}

	public void setWashPrice(Double washPrice) {
		this.washPrice = washPrice;
	}
}
