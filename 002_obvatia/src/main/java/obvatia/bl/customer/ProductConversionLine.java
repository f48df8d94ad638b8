/*
 * Pairs a source and a destination product-list-per-customer line under one product conversion, as
 * a child record with a dbFlag and a back reference.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class ProductConversionLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space character and is only stored and returned here.
	 */
	private char dbFlag = ' ';
	private ProductListPerCustomer destinationPLPC;
	private ProductConversion productConversion;
	private ProductListPerCustomer sourcePLPC;

	/**
	 * No ID constructor exists, so the ID is left to PersistentObject's default.
	 */
	public ProductConversionLine() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public ProductListPerCustomer getDestinationPLPC() {
		return destinationPLPC;
	}

	public void setDestinationPLPC(ProductListPerCustomer destinationPLPC) {
		this.destinationPLPC = destinationPLPC;
	}

	public ProductConversion getProductConversion() {
		return productConversion;
	}

	public void setProductConversion(ProductConversion productConversion) {
		this.productConversion = productConversion;
	}

	public void setSourcePLPC(ProductListPerCustomer sourcePLPC) {
		this.sourcePLPC = sourcePLPC;
	}

	public ProductListPerCustomer getSourcePLPC() {
		return sourcePLPC;
	}
}
