/*
 * Serializable line of a multi-read outscan from pool, one per product, size and finishing method,
 * comparing ordered, scanned, approved and delivered quantities. The two balances are stored
 * values set by the caller rather than computed here, so they must be filled consistently with the
 * figures they come from. MultiReadOutscanPoolScanAndCountBatchContents extends this class and
 * adds no fields, so both modes share these figures.
 */
package obvatia.bl.scan;

import java.io.Serializable;

public class MultiReadOutscanPoolBatchContents implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int, whereas the scanned, approved and delivered quantities are longs; arithmetic that
	 * mixes them is carried out in long.
	 */
	private int actualDelivery;
	private long approvedQuantity;
	private int balance;
	/**
	 * Second balance, stored apart from balance; both are plain ints that the caller fills.
	 */
	private int balanceBasedOnActualDelivery;
	private String finishingMethodDescription;
	private String productDescription;
	private long quantityDelivered;
	/**
	 * Ordered quantity is an int, so comparing it with the long scanned quantity widens it to
	 * long.
	 */
	private int quantityOrdered;
	private long quantityScanned;
	private String sizeDescription;

	public MultiReadOutscanPoolBatchContents() {
	}

	public int getActualDelivery() {
		return actualDelivery;
	}

	public long getApprovedQuantity() {
		return approvedQuantity;
	}

	public int getBalance() {
		return balance;
	}

	public int getBalanceBasedOnActualDelivery() {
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

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public long getQuantityScanned() {
		return quantityScanned;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setActualDelivery(int actualDelivery) {
		this.actualDelivery = actualDelivery;
	}

	public void setApprovedQuantity(long approvedQuantity) {
		this.approvedQuantity = approvedQuantity;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setBalanceBasedOnActualDelivery(int balanceBasedOnActualDelivery) {
		this.balanceBasedOnActualDelivery = balanceBasedOnActualDelivery;
	}

	public void setFinishingMethodDescription(String finishingMethodDescription) {
		this.finishingMethodDescription = finishingMethodDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public void setQuantityDelivered(long quantityDelivered) {
		this.quantityDelivered = quantityDelivered;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public void setQuantityScanned(long quantityScanned) {
		this.quantityScanned = quantityScanned;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}
}
