/*
 * Carries the standard stockroom location for a product, and optionally for one customer, as a
 * mutable persistent bean that is also an IPOChild and an IPOActive. Accessors store and return
 * fields without checks, and dbFlag starts as a space character.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOActive;
import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;

public class StandardLocationPerProduct extends PersistentObject implements IPOChild, IPOActive {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Raw list returned as the same object, so a caller who changes it changes this record. Its
	 * element type is not enforced here.
	 */
	private ArrayList allSizes;
	private String allowedGrade;
	private Customer customer;
	/**
	 * Set apart from customer, so the flag can be true while customer is null, or the reverse. No
	 * method here ties the two together.
	 */
	private boolean customerOwned;
	private char dbFlag = ' ';
	/**
	 * Only a stored boolean. Nothing in this class fills or clears allSizes when it changes.
	 */
	private boolean definePerSize;
	/**
	 * Any int is accepted, with no range or ordering rule applied here.
	 */
	private int priority;
	private Product product;
	private int standardTruckLoad;
	private StockRoomLocation stockRoomLocation;

	public StandardLocationPerProduct() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList getAllSizes() {
		return allSizes;
	}

	public void setAllSizes(ArrayList allSizes) {
		this.allSizes = allSizes;
	}

	public String getAllowedGrade() {
		return allowedGrade;
	}

	public void setAllowedGrade(String allowedGrade) {
		this.allowedGrade = allowedGrade;
	}

	public Customer getCustomer() {
		return customer;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public boolean isDefinePerSize() {
		return definePerSize;
	}

	public void setDefinePerSize(boolean definePerSize) {
		this.definePerSize = definePerSize;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getStandardTruckLoad() {
		return standardTruckLoad;
	}

	public void setStandardTruckLoad(int standardTruckLoad) {
		this.standardTruckLoad = standardTruckLoad;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}
}
