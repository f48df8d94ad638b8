/*
 * Persistent history line of one delivery of a product, size definition and finishing method at a
 * distribution point, department and customer. It stores the amounts ordered, delivered, short,
 * standard and standard wrapped, and the price, internal price, discount, piece weight and
 * currency. It also holds the invoicing and processing business units, the delivery date with its
 * year, week and day number, and raw IDs of the packing note line and parent products. Every field
 * has a plain getter and setter. DeliveryMgr.generateAverageDeliveryVariations draws average
 * amounts from the delivery history delegate.
 */
package obvatia.bl.delivery;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

public class DeliveryHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The five amounts are independent long values that default to 0; no setter relates one to
	 * another, so callers keep any totals consistent.
	 */
	private long amountDelivered;
	private long amountOrdered;
	private long amountShortage;
	private long amountStandard;
	private long amountStandardWrapped;
	/**
	 * currency is stored beside the price fields; nothing in this class converts or scales prices
	 * by it.
	 */
	private Currency currency;
	/**
	 * Customer, department, distribution point, product and size definition are held as Link
	 * types, while the finishing method and both business units are held as the full objects.
	 */
	private CustomerLink customerLink;
	/**
	 * dayNumber, week and year are set on their own, not derived from deliveryDate, so a caller
	 * that sets the date must set them to match.
	 */
	private int dayNumber;
	private java.sql.Date deliveryDate;
	private DepartmentLink departmentLink;
	/**
	 * discount, internalPrice, price and pieceWeight are doubles with no unit or rounding applied
	 * here.
	 */
	private double discount;
	private DistributionPointLink distributionPointLink;
	private FinishingMethod finishingMethod;
	/**
	 * fromPlpd is a stored flag only; nothing in this class sets it from the product link.
	 */
	private boolean fromPlpd;
	private double internalPrice;
	private BusinessUnit invoiceBusinessUnit;
	/**
	 * packIndication is a short, so its setter needs a short argument and an int value must be
	 * cast.
	 */
	private short packIndication;
	/**
	 * packingNoteLineID, parentPackProductID and parentProductID are raw long IDs rather than
	 * object references, so they read 0 when unset.
	 */
	private long packingNoteLineID;
	private long parentPackProductID;
	private long parentProductID;
	private double pieceWeight;
	private double price;
	private BusinessUnit processBusinessUnit;
	private ProductLink productLink;
	private SizeDefinitionLink sizeDefinitionLink;
	private int week;
	private int year;

	/**
	 * Every amount and price starts at 0 and every reference at null.
	 */
	public DeliveryHistory() {
	}

	/**
	 * Hands the record identifier to PersistentObject; the other fields keep their defaults.
	 */
	public DeliveryHistory(long id) {
		super(id);
	}

	public long getAmountDelivered() {
		return amountDelivered;
	}

	public void setAmountDelivered(long amountDelivered) {
		this.amountDelivered = amountDelivered;
	}

	public long getAmountOrdered() {
		return amountOrdered;
	}

	public void setAmountOrdered(long amountOrdered) {
		this.amountOrdered = amountOrdered;
	}

	public long getAmountShortage() {
		return amountShortage;
	}

	public void setAmountShortage(long amountShortage) {
		this.amountShortage = amountShortage;
	}

	public long getAmountStandard() {
		return amountStandard;
	}

	public void setAmountStandard(long amountStandard) {
		this.amountStandard = amountStandard;
	}

	public long getAmountStandardWrapped() {
		return amountStandardWrapped;
	}

	public void setAmountStandardWrapped(long amountStandardWrapped) {
		this.amountStandardWrapped = amountStandardWrapped;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(java.sql.Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public DepartmentLink getDepartmentLink() {
		return departmentLink;
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public boolean isFromPlpd() {
		return fromPlpd;
	}

	public void setFromPlpd(boolean fromPlpd) {
		this.fromPlpd = fromPlpd;
	}

	public double getInternalPrice() {
		return internalPrice;
	}

	public void setInternalPrice(double internalPrice) {
		this.internalPrice = internalPrice;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public short getPackIndication() {
		return packIndication;
	}

	public void setPackIndication(short packIndication) {
		this.packIndication = packIndication;
	}

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}

	public long getParentPackProductID() {
		return parentPackProductID;
	}

	public void setParentPackProductID(long parentPackProductID) {
		this.parentPackProductID = parentPackProductID;
	}

	public long getParentProductID() {
		return parentProductID;
	}

	public void setParentProductID(long parentProductID) {
		this.parentProductID = parentProductID;
	}

	public double getPieceWeight() {
		return pieceWeight;
	}

	public void setPieceWeight(double pieceWeight) {
		this.pieceWeight = pieceWeight;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public ProductLink getProductLink() {
		return productLink;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
