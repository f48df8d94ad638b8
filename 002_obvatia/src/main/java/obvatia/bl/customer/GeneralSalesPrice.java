/*
 * Holds one sales price: a GenericPrice linked to a product, a size billing group and a size
 * definition, and carrying a DTOGenericPriceList reference. The product and size setters take any
 * PersistentObject and convert it through the target type's of method, while the billing group is
 * stored exactly as passed.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.customer.DTOGenericPriceList;

public class GeneralSalesPrice extends GenericPrice implements IPOChild {

	private static final long serialVersionUID = 1L;

	private DTOGenericPriceList dtoGeneralPriceList;
	private Product product;
	private SizeBillingGroup sizeBillingGroup;
	private SizeDefinition sizeDefinition;

	public GeneralSalesPrice() {
	}

	public GeneralSalesPrice(long id) {
		super(id);
	}

	public GeneralSalesPrice(long id, boolean flag) {
		super(id);
	}

	public void setDTOGeneralPriceList(DTOGenericPriceList dtoGeneralPriceList) {
		this.dtoGeneralPriceList = dtoGeneralPriceList;
	}

	public Product getProduct() {
		return product;
	}

	/** the product, or a DTOCodeDesc read as its ID, code and description */
	public void setProduct(PersistentObject product) {
		// Whatever PersistentObject arrives, the field ends up typed as Product, so callers of
		// getProduct need no cast or type check.
		this.product = Product.of(product);
	}

	/** the size, or a DTOCodeDesc read as its ID, code and description */
	public void setSizeDefinition(PersistentObject sizeDefinition) {
		this.sizeDefinition = SizeDefinition.of(sizeDefinition);
	}



	public SizeBillingGroup getSizeBillingGroup() {
		return sizeBillingGroup;
	}

	public void setSizeBillingGroup(SizeBillingGroup sizeBillingGroup) {
		this.sizeBillingGroup = sizeBillingGroup;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}
}
