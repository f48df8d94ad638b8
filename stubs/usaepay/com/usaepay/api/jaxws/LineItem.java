/*
 * Stand-in for the USAePay payment gateway client (com.usaepay.api.jaxws), a billing service that
 * can't be had here: a plain stand-in that declines every transaction.
 */
package com.usaepay.api.jaxws;
/** One line of a transaction. */
public class LineItem {

	/**
	 * Values set on this stub are only stored and never given back, since it has no getters; the
	 * generated USAePay class has a getter for each of these properties.
	 */
	private String commodityCode;

	private String description;

	private String discountAmount;

	private String discountRate;

	private String productName;

	private String productRefNum;

	private String qty;

	private String SKU;

	private String taxAmount;

	private String taxRate;

	private boolean taxable;

	private String unitOfMeasure;

	private String unitPrice;

	public void setCommodityCode(String commodityCode) {
		this.commodityCode = commodityCode;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDiscountAmount(String discountAmount) {
		this.discountAmount = discountAmount;
	}

	public void setDiscountRate(String discountRate) {
		this.discountRate = discountRate;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductRefNum(String productRefNum) {
		this.productRefNum = productRefNum;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public void setSKU(String SKU) {
		this.SKU = SKU;
	}

	public void setTaxAmount(String taxAmount) {
		this.taxAmount = taxAmount;
	}

	public void setTaxRate(String taxRate) {
		this.taxRate = taxRate;
	}

	public void setTaxable(boolean taxable) {
		this.taxable = taxable;
	}

	public void setUnitOfMeasure(String unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}
}
