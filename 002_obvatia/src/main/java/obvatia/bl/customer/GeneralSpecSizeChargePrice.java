/*
 * Holds one special size charge price with its own copies of price state: amount, start date,
 * general price list, a one-character db flag and a last-active marker, linked to a product and a
 * size definition. It extends PersistentObject directly rather than GenericPrice, so it cannot be
 * passed where a GenericPrice is expected, such as calculateNetPrice(GenericPrice, Double).
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.customer.DTOGenericPriceList;

public class GeneralSpecSizeChargePrice extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private DTOGenericPriceList dtoGeneralPriceList;
	/**
	 * Starts as a blank character until setDbFlag replaces it; GenericPrice and GenericDiscount
	 * use the same default.
	 */
	private char dbFlag = ' ';
	private GeneralPriceList generalPriceList;
	private boolean lastActiveDefinedPrice;
	private double price;
	private Product product;
	private SizeDefinition sizeDefinition;
	private Date startDate;

	public GeneralSpecSizeChargePrice() {
	}

	public GeneralSpecSizeChargePrice(long id) {
		super(id);
	}

	/**
	 * Sets the last-active marker at construction; the other constructors leave it false.
	 */
	public GeneralSpecSizeChargePrice(long id, boolean lastActiveDefinedPrice) {
		super(id);
		this.lastActiveDefinedPrice = lastActiveDefinedPrice;
	}

	public void setDTOGeneralPriceList(DTOGenericPriceList dtoGeneralPriceList) {
		this.dtoGeneralPriceList = dtoGeneralPriceList;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public void setLastActiveDefinedPrice(boolean lastActiveDefinedPrice) {
		this.lastActiveDefinedPrice = lastActiveDefinedPrice;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Product getProduct() {
		return product;
	}

	/** the product, or a DTOCodeDesc read as its ID, code and description */
	public void setProduct(PersistentObject product) {
		this.product = Product.of(product);
	}

	/** the size, or a DTOCodeDesc read as its ID, code and description */
	public void setSizeDefinition(PersistentObject sizeDefinition) {
		this.sizeDefinition = SizeDefinition.of(sizeDefinition);
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		// Copies the instant into a new java.sql.Date, so later changes to the caller's Date do
		// not reach this field; null clears it.
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
	}
}
