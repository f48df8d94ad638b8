/*
 * Persistent child record, implementing IPOChild, that ties a PackContents entry to a Product and
 * a SizeDefinition with a short sequence number. The no-argument constructor leaves the id to
 * PersistentObject's default, while the id constructor passes the id to the superclass.
 */
package obvatia.bl.ors;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class PackContentsAlternative extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space character rather than the char default of zero, so an untouched object
	 * reports ' '.
	 */
	private char dbFlag = ' ';
	private PackContents packContents;
	private Product product;
	/**
	 * Held as a short, so it cannot hold values above 32767 and callers passing an int must cast.
	 */
	private short sequenceNumber;
	private SizeDefinition sizeDefinition;

	public PackContentsAlternative() {
	}

	public PackContentsAlternative(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public PackContents getPackContents() {
		return packContents;
	}

	public void setPackContents(PackContents packContents) {
		this.packContents = packContents;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
