/*
 * Serializable data carrier for one count entry. It holds the product, size definition and
 * finishing method being counted, the soil count value with the ids of its soil count and line,
 * the clean count value with its delivery id, and a processed count value. Because it is
 * serializable, it can be passed as a whole between tiers.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CGPCountButtonDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Id of the clean count delivery that goes with cleanCountValue.
	 */
	private long cleanCountDeliveryId;
	private int cleanCountValue;
	/**
	 * An int, not a flag; the code puts no range on it.
	 */
	private int delayedEvenExchange;
	private FinishingMethod finishingMethod;
	private int processedCountValue;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * The soil count and its line are identified by two separate ids, next to the counted value in
	 * soilCountValue.
	 */
	private long soilCountId;
	private long soilCountLineId;
	private int soilCountValue;
	private boolean unrelatedLoan;

	public CGPCountButtonDTO() {
	}

	public void setCleanCountDeliveryId(long cleanCountDeliveryId) {
		this.cleanCountDeliveryId = cleanCountDeliveryId;
	}

	public void setCleanCountValue(int cleanCountValue) {
		this.cleanCountValue = cleanCountValue;
	}

	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setProcessedCountValue(int processedCountValue) {
		this.processedCountValue = processedCountValue;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSoilCountId(long soilCountId) {
		this.soilCountId = soilCountId;
	}

	public void setSoilCountLineId(long soilCountLineId) {
		this.soilCountLineId = soilCountLineId;
	}

	public void setSoilCountValue(int soilCountValue) {
		this.soilCountValue = soilCountValue;
	}

	public boolean isUnrelatedLoan() {
		return unrelatedLoan;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}
}
