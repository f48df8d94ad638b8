/*
 * GenericPrice subtype pricing one Product in one SizeDefinition for one Customer from a start
 * date. The four references and the price are independent, so nothing here checks that they agree.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CustomerImageCarePrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private double price;
	private Product product;
	private SizeDefinition sizeDefinition;
	private java.sql.Date startDate;

	public CustomerImageCarePrice() {
	}

	public CustomerImageCarePrice(long id) {
		super(id);
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	/**
	 * Stores a new java.sql.Date made from getTime(), so the caller's Date can change later
	 * without affecting this price; null leaves no start date.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate == null ? null : new java.sql.Date(startDate.getTime());
	}

	public Customer getCustomer() {
		return customer;
	}

	public double getPrice() {
		return price;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}
}
