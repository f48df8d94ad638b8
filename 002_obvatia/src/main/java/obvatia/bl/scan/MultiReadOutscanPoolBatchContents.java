package obvatia.bl.scan;

import java.io.Serializable;

/**
 * Multi Read Outscan Pool Batch Contents of the scan domain, as its callers use it.
 */
public class MultiReadOutscanPoolBatchContents implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object actualDelivery;
	private long approvedQuantity;
	private Object balance;
	private Object balanceBasedOnActualDelivery;
	private String finishingMethodDescription;
	private String productDescription;
	private long quantityDelivered;
	private Object quantityOrdered;
	private long quantityScanned;
	private String sizeDescription;

	public MultiReadOutscanPoolBatchContents() {
	}

	public Object getActualDelivery() {
		return actualDelivery;
	}

	public long getApprovedQuantity() {
		return approvedQuantity;
	}

	public Object getBalance() {
		return balance;
	}

	public Object getBalanceBasedOnActualDelivery() {
		return balanceBasedOnActualDelivery;
	}

	public String getFinishingMethodDescription() {
		return finishingMethodDescription;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public long getQuantityDelivered() {
		return quantityDelivered;
	}

	public Object getQuantityOrdered() {
		return quantityOrdered;
	}

	public long getQuantityScanned() {
		return quantityScanned;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}
}
