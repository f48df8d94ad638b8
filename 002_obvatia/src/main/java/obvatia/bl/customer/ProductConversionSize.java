/*
 * Maps a source size definition to a destination size definition within one product conversion, as
 * a child record with a dbFlag and a back reference. It also records the destination finishing
 * method as a bare ID.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.SizeDefinition;

public class ProductConversionSize extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space character and is only stored and returned here.
	 */
	private char dbFlag = ' ';
	/**
	 * A raw ID rather than a FinishingMethod object, so no lookup happens here; it stays 0 until
	 * set.
	 */
	private long destinationFinishingMethodID;
	private SizeDefinition destinationSizeDefinition;
	private ProductConversion productConversion;
	private SizeDefinition sourceSizeDefinition;

	public ProductConversionSize() {
	}

	/**
	 * Passes the ID to PersistentObject; both size definitions and the conversion stay null.
	 */
	public ProductConversionSize(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void setDestinationFinishingMethodID(long destinationFinishingMethodID) {
		this.destinationFinishingMethodID = destinationFinishingMethodID;
	}

	public SizeDefinition getDestinationSizeDefinition() {
		return destinationSizeDefinition;
	}

	public ProductConversion getProductConversion() {
		return productConversion;
	}

	public void setProductConversion(ProductConversion productConversion) {
		this.productConversion = productConversion;
	}

	public SizeDefinition getSourceSizeDefinition() {
		return sourceSizeDefinition;
	}

	public void setDestinationSizeDefinition(SizeDefinition destinationSizeDefinition) {
		this.destinationSizeDefinition = destinationSizeDefinition;
	}

	public void setSourceSizeDefinition(SizeDefinition sourceSizeDefinition) {
		this.sourceSizeDefinition = sourceSizeDefinition;
	}
}
