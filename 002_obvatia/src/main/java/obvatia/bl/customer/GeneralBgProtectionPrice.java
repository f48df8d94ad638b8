/*
 * A generic price tied to a product, a size definition and an integer price component, each held
 * and returned as set, with nothing validated here.
 */
package obvatia.bl.customer;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class GeneralBgProtectionPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts at 0; no constructor sets it, only setPriceComponent.
	 */
	private int priceComponent;
	private Product product;
	private SizeDefinition sizeDefinition;

	public GeneralBgProtectionPrice() {
	}

	public int getPriceComponent() {
		return priceComponent;
	}

	public void setPriceComponent(int priceComponent) {
		this.priceComponent = priceComponent;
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
