/*
 * Holds a customer's own settings for one product group: an active flag, a custom code and
 * description, a default stock room with a flag for whether it is fixed, an invoice grouping code
 * and a number of soil tickets. It is a plain holder with accessors only and a no-argument
 * constructor.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOActive;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.ProductGroup;

public class ProductGroupPerCustomer extends PersistentObject implements IPOActive {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts false, so a new instance is inactive until setActive(true).
	 */
	private boolean active;
	private String customCode;
	private String customDescription;
	private Customer customer;
	private StockRoom defaultStockroom;
	/**
	 * Independent of defaultStockroom: nothing here ties the two, so the flag can be true while
	 * the stock room is null.
	 */
	private boolean fixedStockRoom;
	private String invoiceGroupingCode;
	/**
	 * Defaults to 0 and has no range check.
	 */
	private int numberSoilTickets;
	private ProductGroup productGroup;

	public ProductGroupPerCustomer() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getCustomCode() {
		return customCode;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public String getCustomDescription() {
		return customDescription;
	}

	public void setCustomDescription(String customDescription) {
		this.customDescription = customDescription;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public StockRoom getDefaultStockroom() {
		return defaultStockroom;
	}

	public void setDefaultStockroom(StockRoom defaultStockroom) {
		this.defaultStockroom = defaultStockroom;
	}

	public boolean isFixedStockRoom() {
		return fixedStockRoom;
	}

	public void setFixedStockRoom(boolean fixedStockRoom) {
		this.fixedStockRoom = fixedStockRoom;
	}

	public String getInvoiceGroupingCode() {
		return invoiceGroupingCode;
	}

	public void setInvoiceGroupingCode(String invoiceGroupingCode) {
		this.invoiceGroupingCode = invoiceGroupingCode;
	}

	public int getNumberSoilTickets() {
		return numberSoilTickets;
	}

	public void setNumberSoilTickets(int numberSoilTickets) {
		this.numberSoilTickets = numberSoilTickets;
	}

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}
}
