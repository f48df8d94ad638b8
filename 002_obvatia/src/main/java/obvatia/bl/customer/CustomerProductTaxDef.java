/*
 * Holds one tax group for a customer and a product, tagged with an int type. It is a plain
 * serializable holder: the fields are filled one by one through setters after the no-argument
 * constructor and read back unchanged.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.product.Product;

public class CustomerProductTaxDef implements Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private Product product;
	private TaxGroup taxGroup;
	/**
	 * An int code whose values are not defined here; it stays 0 until setType is called.
	 */
	private int type;

	public CustomerProductTaxDef() {
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Product getProduct() {
		return product;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public int getType() {
		return type;
	}
}
