package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * Multi Read Stack Check Stack Contents of the scan domain, as its callers use it.
 */
public class MultiReadStackCheckStackContents extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private String customerName;
	private String idCode;
	private boolean itemsPartlyTagged;
	private int missingQuantity;
	private int mixedCustomers;
	private long multiReadExceptionID;
	private Object noPieces;
	private int otherProductsQuantity;
	private boolean pack;
	private String packStackDescription;
	private String productDescription;
	private long productID;
	private boolean productIdentified;
	private long sizeDefinitionID;
	private int stackSize;

	public MultiReadStackCheckStackContents() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getIDCode() {
		return idCode;
	}

	public boolean isItemsPartlyTagged() {
		return itemsPartlyTagged;
	}

	public int getMissingQuantity() {
		return missingQuantity;
	}

	public int getMixedCustomers() {
		return mixedCustomers;
	}

	public long getMultiReadExceptionID() {
		return multiReadExceptionID;
	}

	public Object getNoPieces() {
		return noPieces;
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

	public boolean isProductIdentified() {
		return productIdentified;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public int getStackSize() {
		return stackSize;
	}

	public void setStackSize(int stackSize) {
		this.stackSize = stackSize;
	}
}
