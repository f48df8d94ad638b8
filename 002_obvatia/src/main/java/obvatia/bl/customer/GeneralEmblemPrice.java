/*
 * A generic price for a product in a size definition, with both references stored and returned
 * unchanged; the ID constructor passes only the ID up.
 */
package obvatia.bl.customer;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class GeneralEmblemPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private Product product;
	private SizeDefinition sizeDefinition;

	public GeneralEmblemPrice() {
	}

	public GeneralEmblemPrice(long id) {
		super(id);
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
