/*
 * A residential rent price per customer, product, size and finishing method, built on
 * GenericPrice. Unlike the replacement and sales prices, it holds a full Customer reference rather
 * than a bare ID.
 */
package obvatia.bl.customer;

import obvatia.bl.product.FinishingMethod;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CustomerResidentialRentPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private FinishingMethod finishingMethod;

	private Customer customer;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * Written through setTypeOfRent. It is an int here, while CustomerRentDiscount keeps its type
	 * of rent in a byte.
	 */
	private int typeOfRent;

	public CustomerResidentialRentPrice() {
	}

	public CustomerResidentialRentPrice(long id) {
		super(id);
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Customer getCustomer() {
		return customer;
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

	public void setTypeOfRent(int typeOfRent) {
		this.typeOfRent = typeOfRent;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}
}
