/*
 * Holds one dated purchase price of a supplier product. setParentPriceObject attaches the price to
 * its SupplierProduct, and getStartDate hands out the start date as a java.sql.Date.
 */
package obvatia.bl.product;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

public class SupplierProductPrice extends PersistentObject implements IPOPrice, IPOChild {

	private static final long serialVersionUID = 1L;

	private double price;
	private Date startDate;
	private SupplierProduct supplierProduct;
	/**
	 * Starts as a space rather than the char default of zero.
	 */
	private char dbFlag = ' ';

	public SupplierProductPrice() {
	}

	public SupplierProductPrice(long id, double price) {
		super(id);
		this.price = price;
	}

	public SupplierProductPrice(long id) {
		super(id);
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setSupplierProduct(SupplierProduct supplierProduct) {
		this.supplierProduct = supplierProduct;
	}

	public double getPrice() {
		return price;
	}

	public java.sql.Date getStartDate() {
		// Builds a new java.sql.Date with the same milliseconds on each call, so callers cannot
		// change the stored date. A null start date gives null.
		return startDate == null ? null : new java.sql.Date(startDate.getTime());
	}

	public SupplierProduct getSupplierProduct() {
		return supplierProduct;
	}

	/** the price history's prices belong to the supplier product */
	public void setParentPriceObject(PersistentObject parentPriceObject) {
		// Casts the parent, so any PersistentObject that is not a SupplierProduct throws a
		// ClassCastException.
		this.supplierProduct = (SupplierProduct) parentPriceObject;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
