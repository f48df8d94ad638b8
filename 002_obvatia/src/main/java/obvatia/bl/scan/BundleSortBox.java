/*
 * Describes one box of a bundle sort: its box number, the customer, product and size it collects,
 * a count of items and a typed list of BundleSortBoxContents entries. All values start empty and
 * are set and read back through plain accessors.
 */
package obvatia.bl.scan;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class BundleSortBox extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The getter and setter share the same list object, with no copy, and the list is null until
	 * set.
	 */
	private ArrayList<BundleSortBoxContents> allBundleSortBoxContents;
	private int boxnumber;
	private Customer customer;
	/**
	 * Stored on its own and not computed from the contents list, so the two can differ unless
	 * callers keep them in step.
	 */
	private int numberOfItems;
	private Product product;
	private SizeDefinition sizedefinition;

	public BundleSortBox() {
	}

	public ArrayList<BundleSortBoxContents> getAllBundleSortBoxContents() {
		return allBundleSortBoxContents;
	}

	public int getBoxnumber() {
		return boxnumber;
	}

	public Customer getCustomer() {
		return customer;
	}

	public int getNumberOfItems() {
		return numberOfItems;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizedefinition() {
		return sizedefinition;
	}

	public void setAllBundleSortBoxContents(ArrayList<BundleSortBoxContents> allBundleSortBoxContents) {
		this.allBundleSortBoxContents = allBundleSortBoxContents;
	}

	public void setBoxnumber(int boxnumber) {
		this.boxnumber = boxnumber;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setNumberOfItems(int numberOfItems) {
		this.numberOfItems = numberOfItems;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizedefinition(SizeDefinition sizedefinition) {
		this.sizedefinition = sizedefinition;
	}
}
