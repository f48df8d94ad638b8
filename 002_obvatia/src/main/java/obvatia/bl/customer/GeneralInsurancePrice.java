/*
 * A generic price keyed by product, size definition and finishing method; the class only stores
 * these three references, each null until its setter runs, and it has just a no-argument
 * constructor, so no ID can be given at construction.
 */
package obvatia.bl.customer;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class GeneralInsurancePrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;

	public GeneralInsurancePrice() {
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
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

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
