/*
 * Holds one line of an internet order as a PersistentObject: product, size definition, finishing
 * method, quantity, stock figures, and a status and type kept as plain ints. Each field is read
 * and written through its own getter and setter.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class InternetOrderLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A plain long that stays 0 until setDeliveryVariationID is called, because the no-argument
	 * constructor sets nothing.
	 */
	private long deliveryVariationID;
	private FinishingMethod finishingMethod;
	private boolean fixedAmount;
	private int minStock;
	private int normStockAmount;
	private Product product;
	private int quantity;
	private SizeDefinition sizeDefinition;
	/**
	 * An Integer rather than an int, unlike the other amounts, so it is null until set. Callers
	 * that unbox getStandardDeliveryAmount must check for null first.
	 */
	private Integer standardDeliveryAmount;
	/**
	 * status and type are bare ints, and this class does not define the values they may take.
	 */
	private int status;
	private int type;

	public InternetOrderLine() {
	}

	public long getDeliveryVariationID() {
		return deliveryVariationID;
	}

	public void setDeliveryVariationID(long deliveryVariationID) {
		this.deliveryVariationID = deliveryVariationID;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public boolean isFixedAmount() {
		return fixedAmount;
	}

	public void setFixedAmount(boolean fixedAmount) {
		this.fixedAmount = fixedAmount;
	}

	public int getMinStock() {
		return minStock;
	}

	public int getNormStockAmount() {
		return normStockAmount;
	}

	public void setNormStockAmount(int normStockAmount) {
		this.normStockAmount = normStockAmount;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public Integer getStandardDeliveryAmount() {
		return standardDeliveryAmount;
	}

	public void setStandardDeliveryAmount(Integer standardDeliveryAmount) {
		this.standardDeliveryAmount = standardDeliveryAmount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setMinStock(int minStock) {
		this.minStock = minStock;
	}
}
