/*
 * Records, as a persistent child object, that a supplier product supplies one of the laundry's
 * products in one size, holding product and size as code-and-description pairs together with the
 * supplier and supplier product IDs and a dbFlag that starts as a space.
 */
package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.dto.DTOCodeDesc;

public class ProductSizePerSupProduct extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';

	/** the laundry's product and size that the supplier product supplies, by code and description */
	private DTOCodeDesc product;
	private DTOCodeDesc sizeDefinition;
	private long supplierID;
	private long supplierProductID;

	public ProductSizePerSupProduct() {
	}

	public ProductSizePerSupProduct(long id) {
		super(id);
	}

	/**
	 * Sets the supplier ID, product, size and flag in one step, but not the supplier product ID,
	 * which stays 0 until setSupplierProductID is called.
	 */
	public ProductSizePerSupProduct(long id, long supplierID, DTOCodeDesc product, DTOCodeDesc sizeDefinition, char dbFlag) {
		super(id);
		this.supplierID = supplierID;
		this.product = product;
		this.sizeDefinition = sizeDefinition;
		this.dbFlag = dbFlag;
	}

	public DTOCodeDesc getProduct() {
		return product;
	}

	public DTOCodeDesc getSizeDefinition() {
		return sizeDefinition;
	}

	public void setProduct(DTOCodeDesc product) {
		this.product = product;
	}

	public void setSizeDefinition(DTOCodeDesc sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	/** @return the ID of the supplier product that supplies the size */
	public long getSupplierProductID() {
		return supplierProductID;
	}

	public void setSupplierProductID(long supplierProductID) {
		this.supplierProductID = supplierProductID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
