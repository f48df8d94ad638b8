/*
 * Describes one missing price entry: the product, size and finishing method by code and
 * description, the price type and sub type, the billing method and the delivery scheme frequency.
 * It is a serializable value holder filled through setters.
 */
package obvatia.bl.customer;

import java.io.Serializable;

public class MissingPricePlpc implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Billing method and delivery scheme frequency are typed as Object; delivery scheme frequency,
	 * finishing method description and size description have no setter in this class, so through
	 * its methods they stay null.
	 */
	private Object billingMethod;
	private Object deliverySchemeFrequency;
	private String finishingMethodCode;
	private String finishingMethodDescription;
	private int priceSubType;
	private int priceType;
	private String productCode;
	private String productDescription;
	private String sizeCode;
	private String sizeDescription;

	public MissingPricePlpc() {
	}

	public Object getBillingMethod() {
		return billingMethod;
	}

	public Object getDeliverySchemeFrequency() {
		return deliverySchemeFrequency;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public String getFinishingMethodDescription() {
		return finishingMethodDescription;
	}

	public int getPriceSubType() {
		return priceSubType;
	}

	public int getPriceType() {
		return priceType;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setBillingMethod(Object billingMethod) {
		this.billingMethod = billingMethod;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public void setPriceSubType(int priceSubType) {
		this.priceSubType = priceSubType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}
}
