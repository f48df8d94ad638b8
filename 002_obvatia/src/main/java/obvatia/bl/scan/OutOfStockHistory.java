/*
 * Records a stock removal as a fixed value: both constructors fill every field once, and only
 * getters follow. The shorter constructor delegates to the longer one with the current time, so
 * the two differ only in where the date comes from.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * A quantity of garments taken out of a stock room, with the reason, at a date.
 */
public class OutOfStockHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private StockRoom stockRoom;
	private ReasonCode reasonCode;
	private Customer customer;
	private Product product;
	private SizeDefinition sizeDefinition;
	private QualityGrade qualityGrade;
	private boolean customerOwned;
	private int quantity;
	/**
	 * Milliseconds since the epoch as given; no time zone is stored with it.
	 */
	private long outOfStockDate;

	/** taken out now */
	public OutOfStockHistory(BusinessUnit businessUnit, StockRoom stockRoom, ReasonCode reasonCode, Customer customer, Product product, SizeDefinition sizeDefinition, QualityGrade qualityGrade, boolean customerOwned, int quantity) {
		// Reads the clock when the object is built, so a record built early and stored later keeps
		// the earlier time.
		this(businessUnit, stockRoom, reasonCode, customer, product, sizeDefinition, qualityGrade, customerOwned, quantity, System.currentTimeMillis());
	}

	/** @param outOfStockDate the date taken out, in milliseconds */
	public OutOfStockHistory(BusinessUnit businessUnit, StockRoom stockRoom, ReasonCode reasonCode, Customer customer, Product product, SizeDefinition sizeDefinition, QualityGrade qualityGrade, boolean customerOwned, int quantity, long outOfStockDate) {
		this.businessUnit = businessUnit;
		this.stockRoom = stockRoom;
		this.reasonCode = reasonCode;
		this.customer = customer;
		this.product = product;
		this.sizeDefinition = sizeDefinition;
		this.qualityGrade = qualityGrade;
		this.customerOwned = customerOwned;
		this.quantity = quantity;
		// No argument is checked: nulls, zero or negative quantities and any date are stored as
		// given.
		this.outOfStockDate = outOfStockDate;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public int getQuantity() {
		return quantity;
	}

	public long getOutOfStockDate() {
		return outOfStockDate;
	}
}
