/*
 * Describes one rent agreement: a customer renting a product in a given size and finishing method
 * from a start date to an end date, with the price that applies today. It is a plain persistent
 * bean whose fields are only stored and read. Nothing here checks that the start comes before the
 * end or ties the price to the dates.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class ResidentialRent extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizedefinition;
	/**
	 * Start and end of the rent period are java.sql.Date; the setters store the given objects as
	 * passed, without copying.
	 */
	private java.sql.Date startDate;
	private java.sql.Date endDate;
	/** the price (type 106) of the rent today, as the customer's price lists or own prices give it */
	private GenericPrice currentPrice;

	public ResidentialRent() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizedefinition() {
		return sizedefinition;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizedefinition(SizeDefinition sizedefinition) {
		this.sizedefinition = sizedefinition;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate) {
		this.startDate = startDate;
	}

	public java.sql.Date getEndDate() {
		return endDate;
	}

	public void setEndDate(java.sql.Date endDate) {
		this.endDate = endDate;
	}

	public GenericPrice getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(GenericPrice currentPrice) {
		this.currentPrice = currentPrice;
	}
}
