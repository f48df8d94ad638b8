/*
 * A persistent history row of soil quantities for one customer, product and size, reached through
 * CustomerLink, ProductLink and SizeDefinitionLink. It files the quantities by receiving date,
 * week, year and day number. It ties them to a bag tag, a distribution point, an invoice header,
 * and separate invoice and process business units. All accessors store or return fields as given,
 * except setReceivingDate, which converts its argument.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

public class SoilHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BagTag bagTag;
	private CustomerLink customerLink;
	private int dayNumber;
	private DistributionPoint distributionPoint;
	/**
	 * Kept apart from processBusinessUnit, so one row can name one unit for invoicing and another
	 * for processing.
	 */
	private BusinessUnit invoiceBusinessUnit;
	/**
	 * The invoice this row is linked to; it is null until setInvoiceHeader is called.
	 */
	private InvoiceHeader invoiceHeader;
	private BusinessUnit processBusinessUnit;
	private ProductLink productLink;
	/**
	 * The five quantities are plain ints, so an unset count reads 0 rather than null, unlike the
	 * Integer counts on SoilLine.
	 */
	private int quantityAbused;
	private int quantityCleanReturn;
	private int quantityHeavySoil;
	private int quantityLoss;
	private int quantitySoil;
	/**
	 * Stored as a java.sql.Date; setReceivingDate takes any java.util.Date and copies its
	 * millisecond value into a new java.sql.Date, so later changes to the caller's object do not
	 * reach this field, and it maps null to null.
	 */
	private java.sql.Date receivingDate;
	private SizeDefinitionLink sizeDefinitionLink;
	/**
	 * Week, year and dayNumber are stored exactly as given, with no check that they agree with
	 * receivingDate or with each other.
	 */
	private int week;
	private int year;

	public SoilHistory() {
	}

	public void setBagTag(BagTag bagTag) {
		this.bagTag = bagTag;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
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

	public int getQuantityAbused() {
		return quantityAbused;
	}

	public void setQuantityAbused(int quantityAbused) {
		this.quantityAbused = quantityAbused;
	}

	public int getQuantityCleanReturn() {
		return quantityCleanReturn;
	}

	public void setQuantityCleanReturn(int quantityCleanReturn) {
		this.quantityCleanReturn = quantityCleanReturn;
	}

	public int getQuantityHeavySoil() {
		return quantityHeavySoil;
	}

	public void setQuantityHeavySoil(int quantityHeavySoil) {
		this.quantityHeavySoil = quantityHeavySoil;
	}

	public int getQuantityLoss() {
		return quantityLoss;
	}

	public void setQuantityLoss(int quantityLoss) {
		this.quantityLoss = quantityLoss;
	}

	public int getQuantitySoil() {
		return quantitySoil;
	}

	public void setQuantitySoil(int quantitySoil) {
		this.quantitySoil = quantitySoil;
	}

	public void setReceivingDate(Date receivingDate) {
		this.receivingDate = receivingDate == null ? null : new java.sql.Date(receivingDate.getTime());
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public BagTag getBagTag() {
		return bagTag;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public java.sql.Date getReceivingDate() {
		return receivingDate;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public int getWeek() {
		return week;
	}

	public int getYear() {
		return year;
	}
}
