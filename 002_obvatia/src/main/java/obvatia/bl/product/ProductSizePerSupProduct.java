package obvatia.bl.product;

import java.io.Serializable;

/**
 * Product Size Per Sup Product of the product domain, as its callers use it.
 */
public class ProductSizePerSupProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	private Product product;
	private SizeDefinition sizeDefinition;

	public ProductSizePerSupProduct() {
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
