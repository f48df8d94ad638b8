/*
 * Holds an inventory category as a PersistentObject: a code, a description, its customer, two int
 * settings and a raw list of products, each set and read through plain accessors with no checks.
 */
package obvatia.bl.pwb;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

public class InventoryCategory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * setAllProducts stores the given list itself and getAllProducts returns that same reference,
	 * so both sides share changes; null until set.
	 */
	private ArrayList allProducts;
	private String categoryCode;
	private int clientCategoryInventoryInvoiceTo;
	private Customer customer;
	private String description;
	/**
	 * Defaults to 0 until set; an int like the useForInvoicing argument of
	 * IPWBMgr.copyProductsFromInventoryCategory.
	 */
	private int useForInvoicing;

	public InventoryCategory() {
	}

	public InventoryCategory(long id) {
		super(id);
	}

	public void setAllProducts(ArrayList allProducts) {
		this.allProducts = allProducts;
	}

	public int getClientCategoryInventoryInvoiceTo() {
		return clientCategoryInventoryInvoiceTo;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList getAllProducts() {
		return allProducts;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public void setClientCategoryInventoryInvoiceTo(int clientCategoryInventoryInvoiceTo) {
		this.clientCategoryInventoryInvoiceTo = clientCategoryInventoryInvoiceTo;
	}

	public Customer getCustomer() {
		return customer;
	}

	public String getDescription() {
		return description;
	}

	public int getUseForInvoicing() {
		return useForInvoicing;
	}

	public void setUseForInvoicing(int useForInvoicing) {
		this.useForInvoicing = useForInvoicing;
	}
}
