/*
 * Holds one replacement price: a GenericPrice, from which it takes amount, dates and price list,
 * linked to a product, a size billing group and a size definition, each a plain field stored as
 * given.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;

public class GeneralReplacementPrice extends GenericPrice implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Product product;
	private SizeBillingGroup sizeBillingGroup;
	private SizeDefinition sizeDefinition;

	public GeneralReplacementPrice() {
	}

	public GeneralReplacementPrice(long id) {
		super(id);
	}

	public Product getProduct() {
		return product;
	}

	/**
	 * Stores the Product as given, whereas GeneralSalesPrice passes its argument through
	 * Product.of first.
	 */
	public void setProduct(Product product) {
		this.product = product;
	}



	public SizeBillingGroup getSizeBillingGroup() {
		return sizeBillingGroup;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeBillingGroup(SizeBillingGroup sizeBillingGroup) {
		this.sizeBillingGroup = sizeBillingGroup;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
