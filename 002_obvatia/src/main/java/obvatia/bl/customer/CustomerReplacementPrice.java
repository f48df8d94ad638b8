/*
 * A customer's replacement price for a product: a GenericPrice with a product, a size definition
 * and a size billing group attached. The customer is kept only as an ID, and every field is set
 * after construction.
 */
package obvatia.bl.customer;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;

public class CustomerReplacementPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * A bare ID rather than a Customer object; it is 0 until setCustomerID is called.
	 */
	private long customerID;
	private Product product;
	/**
	 * Stays null unless set, and nothing here checks it against the size definition.
	 */
	private SizeBillingGroup sizeBillingGroup;
	private SizeDefinition sizeDefinition;

	public CustomerReplacementPrice() {
	}

	public CustomerReplacementPrice(long id) {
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
