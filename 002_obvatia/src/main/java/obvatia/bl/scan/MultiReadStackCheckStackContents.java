/*
 * Plain serializable holder with no logic, where every setter stores its argument unchanged; like
 * the direct issue pool line it implements IMultiReadBatchContents. Besides the product, size
 * definition and customer, it carries counts for the stack: pieces read, the stack size, missing
 * pieces, pieces of other products and mixed customers, plus a link to a multi-read exception by
 * ID.
 */
package obvatia.bl.scan;

import java.io.Serializable;

/**
 * One line of a stack check: the product (or pack) read in a stack and how many pieces of it. It is
 * handed over inside a MultiReadStackCheckStackGroupedContents and not stored on its own; its
 * timestamp is the client's time in milliseconds when the line was last read.
 */
public class MultiReadStackCheckStackContents implements IMultiReadBatchContents, Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private String customerName;
	private String idCode;
	/**
	 * Readable through isItemsPartlyTagged; it starts as false.
	 */
	private boolean itemsPartlyTagged;
	private int missingQuantity;
	/**
	 * An int rather than a boolean, so it holds a number, not a yes/no flag.
	 */
	private int mixedCustomers;
	/**
	 * ID of the linked multi-read exception; zero is the default when none is set.
	 */
	private long multiReadExceptionID;
	/**
	 * Pieces counted for this line, kept apart from the stack size field so the two can differ.
	 */
	private int noPieces;
	private int otherProductsQuantity;
	/**
	 * Marks the line as a pack, in which case packStackDescription gives its text.
	 */
	private boolean pack;
	private String packStackDescription;
	private String productDescription;
	private long productID;
	/**
	 * Set independently of productID, so a line can carry a product ID while this stays false.
	 */
	private boolean productIdentified;
	/**
	 * Size is kept as a numeric ID only, with no size text beside it.
	 */
	private long sizeDefinitionID;
	private int stackSize;
	private long timestamp;

	public MultiReadStackCheckStackContents() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getIDCode() {
		return idCode;
	}

	public void setIDCode(String idCode) {
		this.idCode = idCode;
	}

	public boolean isItemsPartlyTagged() {
		return itemsPartlyTagged;
	}

	public int getMissingQuantity() {
		return missingQuantity;
	}

	public void setMissingQuantity(int missingQuantity) {
		this.missingQuantity = missingQuantity;
	}

	public int getMixedCustomers() {
		return mixedCustomers;
	}

	public void setMixedCustomers(int mixedCustomers) {
		this.mixedCustomers = mixedCustomers;
	}

	public long getMultiReadExceptionID() {
		return multiReadExceptionID;
	}

	public void setMultiReadExceptionID(long multiReadExceptionID) {
		this.multiReadExceptionID = multiReadExceptionID;
	}

	public int getNoPieces() {
		return noPieces;
	}

	public void setNoPieces(int noPieces) {
		this.noPieces = noPieces;
	}

	public int getOtherProductsQuantity() {
		return otherProductsQuantity;
	}

	public void setOtherProductsQuantity(int otherProductsQuantity) {
		this.otherProductsQuantity = otherProductsQuantity;
	}

	public boolean isPack() {
		return pack;
	}

	public void setPack(boolean pack) {
		this.pack = pack;
	}

	public String getPackStackDescription() {
		return packStackDescription;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public boolean isProductIdentified() {
		return productIdentified;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public int getStackSize() {
		return stackSize;
	}

	public void setStackSize(int stackSize) {
		this.stackSize = stackSize;
	}

	/** @return the client's time in milliseconds when this line was last read */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public void setProductIdentified(boolean productIdentified) {
		this.productIdentified = productIdentified;
	}
}
