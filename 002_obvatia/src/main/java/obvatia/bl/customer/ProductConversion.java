/*
 * Describes converting a customer's source product into a destination product from a start date,
 * with a destination emblem template. Status, product category and customer selection are held as
 * bare ints. The conversion owns four child lists of CPL, FM, size and wearer inventory records.
 * These are raw ArrayLists that start null and are stored and returned without copying, so a
 * change through a getter changes this conversion. Each child holds its own back reference to the
 * conversion, which the caller sets apart from adding the child to a list.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.product.Product;

public class ProductConversion extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ArrayList allProductConversionCPLs;
	private ArrayList allProductConversionFMs;
	private ArrayList allProductConversionSizes;
	private ArrayList allProductConversionWearerInventories;
	private Customer customer;
	/**
	 * customerSelection, productCategory and status are bare int codes; this class gives their
	 * values no meaning and checks no range.
	 */
	private int customerSelection;
	private EmblemTemplate destinationEmblemTemplate;
	private Product destinationProduct;
	private int productCategory;
	private Product sourceProduct;
	/**
	 * Held as java.sql.Date, while the setter takes any java.util.Date.
	 */
	private Date startDate;
	private int status;

	public ProductConversion() {
	}

	/**
	 * Passes the ID to PersistentObject; the lists and references stay null.
	 */
	public ProductConversion(long id) {
		super(id);
	}

	public ArrayList getAllProductConversionCPLs() {
		return allProductConversionCPLs;
	}

	public ArrayList getAllProductConversionFMs() {
		return allProductConversionFMs;
	}

	public void setAllProductConversionFMs(ArrayList allProductConversionFMs) {
		this.allProductConversionFMs = allProductConversionFMs;
	}

	public ArrayList getAllProductConversionSizes() {
		return allProductConversionSizes;
	}

	public void setAllProductConversionSizes(ArrayList allProductConversionSizes) {
		this.allProductConversionSizes = allProductConversionSizes;
	}

	public ArrayList getAllProductConversionWearerInventories() {
		return allProductConversionWearerInventories;
	}

	public void setAllProductConversionWearerInventories(ArrayList allProductConversionWearerInventories) {
		this.allProductConversionWearerInventories = allProductConversionWearerInventories;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getCustomerSelection() {
		return customerSelection;
	}

	public void setCustomerSelection(int customerSelection) {
		this.customerSelection = customerSelection;
	}

	public EmblemTemplate getDestinationEmblemTemplate() {
		return destinationEmblemTemplate;
	}

	public void setDestinationEmblemTemplate(EmblemTemplate destinationEmblemTemplate) {
		this.destinationEmblemTemplate = destinationEmblemTemplate;
	}

	public Product getDestinationProduct() {
		return destinationProduct;
	}

	public void setDestinationProduct(Product destinationProduct) {
		this.destinationProduct = destinationProduct;
	}

	public int getProductCategory() {
		return productCategory;
	}

	public void setProductCategory(int productCategory) {
		this.productCategory = productCategory;
	}

	public Product getSourceProduct() {
		return sourceProduct;
	}

	public void setSourceProduct(Product sourceProduct) {
		this.sourceProduct = sourceProduct;
	}

	/**
	 * Returns the stored object itself, and java.sql.Date is mutable, so setTime on it changes
	 * this conversion.
	 */
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		// A new java.sql.Date is built from the instant, so the caller's object is not kept; null
		// clears the date.
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setAllProductConversionCPLs(ArrayList allProductConversionCPLs) {
		this.allProductConversionCPLs = allProductConversionCPLs;
	}
}
