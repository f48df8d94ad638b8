/*
 * A GenericPrice that holds a percentage for a product and size definition, together with a price
 * component code. It can only be built with an ID, and the price component has no setter, so
 * through this class's methods it stays 0.
 */
package obvatia.bl.customer;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class MmpSpecificPercentage extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private double mmpSpecificPercentage;
	private int priceComponent;
	private Product product;
	private SizeDefinition sizeDefinition;

	public MmpSpecificPercentage(long id) {
		super(id);
	}

	public double getMmpSpecificPercentage() {
		return mmpSpecificPercentage;
	}

	public void setMmpSpecificPercentage(double mmpSpecificPercentage) {
		this.mmpSpecificPercentage = mmpSpecificPercentage;
	}

	public int getPriceComponent() {
		return priceComponent;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
