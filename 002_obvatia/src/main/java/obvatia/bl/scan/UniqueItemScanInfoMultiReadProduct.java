/*
 * A multi-read scan item for a product, with ownership, product, size and finishing method IDs
 * read back by getters; the flags list is the only field with a setter.
 */
package obvatia.bl.scan;

import java.util.ArrayList;

public class UniqueItemScanInfoMultiReadProduct extends UniqueItemScanInfoMultiRead {

	private static final long serialVersionUID = 1L;

	private boolean customerOwned;
	private long finishingMethodID;
	private ArrayList flags;
	private long productID;
	private long sizeID;

	public UniqueItemScanInfoMultiReadProduct() {
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public ArrayList getFlags() {
		return flags;
	}

	public long getProductID() {
		return productID;
	}

	public long getSizeID() {
		return sizeID;
	}

	/**
	 * Keeps the given list reference itself.
	 */
	public void setFlags(ArrayList flags) {
		this.flags = flags;
	}
}
