/*
 * A customer's sales price for a product: a GenericPrice extended with a size definition and a
 * size billing group, with the customer stored only by ID. CustomerSalesPriceTableRowHelper reads
 * the product, size and size billing group from it to build a table row.
 */
package obvatia.bl.customer;

import obvatia.bl.product.SizeDefinition;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeBillingGroup;

public class CustomerSalesPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private SizeDefinition sizeDefinition;

	private long customerID;
	private Product product;
	/**
	 * The table row shows this only when special sizes are charged for sales; it stays null unless
	 * set.
	 */
	private SizeBillingGroup sizeBillingGroup;

	public CustomerSalesPrice() {
	}

	public CustomerSalesPrice(long id) {
		super(id);
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getCustomerID() {
		return customerID;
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



	public SizeBillingGroup getSizeBillingGroup() {
		return sizeBillingGroup;
	}

	public void setSizeBillingGroup(SizeBillingGroup sizeBillingGroup) {
		this.sizeBillingGroup = sizeBillingGroup;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
