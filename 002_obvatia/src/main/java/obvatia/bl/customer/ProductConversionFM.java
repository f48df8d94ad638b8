/*
 * Pairs a source and a destination finishing method under one product conversion, as a child
 * record with a dbFlag and a back reference to the conversion.
 */
package obvatia.bl.customer;

import obvatia.bl.product.FinishingMethod;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * A finishing method conversion of a product conversion: the source finishing method becomes the
 * destination one.
 */
public class ProductConversionFM extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space character and is only stored and returned here.
	 */
	private char dbFlag = ' ';
	private FinishingMethod destinationFM;
	private ProductConversion productConversion;
	private FinishingMethod sourceFM;

	/**
	 * Only a no-argument constructor exists, so the ID is left to PersistentObject's default.
	 */
	public ProductConversionFM() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public FinishingMethod getDestinationFM() {
		return destinationFM;
	}

	public void setDestinationFM(FinishingMethod destinationFM) {
		this.destinationFM = destinationFM;
	}

	public ProductConversion getProductConversion() {
		return productConversion;
	}

	public void setProductConversion(ProductConversion productConversion) {
		this.productConversion = productConversion;
	}

	public FinishingMethod getSourceFM() {
		return sourceFM;
	}

	public void setSourceFM(FinishingMethod sourceFM) {
		this.sourceFM = sourceFM;
	}
}
