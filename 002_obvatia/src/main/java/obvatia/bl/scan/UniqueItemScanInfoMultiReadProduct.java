package obvatia.bl.scan;

import java.util.ArrayList;

/**
 * Unique Item Scan Info Multi Read Product of the scan domain, as its callers use it.
 */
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

	public void setFlags(ArrayList flags) {
		this.flags = flags;
	}
}
