/*
 * Serializable record of one count transaction for a product at a consumption point: entered, norm
 * stock and standard delivery quantities, a source consumption point, schedule and date keys and a
 * timestamp. On a newly built instance every getter returns 0 until its field is filled, for
 * example by a setter or by deserialization.
 */
package obvatia.dto.la;

import java.io.Serializable;

public class LACountTransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long consumptionPointID;
	private long customerID;
	private long enteredQuantity;
	private long fromConsumptionPointID;
	private long mDiff;
	private long normStockQty;
	private long productID;
	private long productListPerDistributionPointID;
	private long replenishmentSchedule;
	/**
	 * Dates are held as plain long values, and the class fixes no unit or time zone for them, so
	 * sender and reader must agree on the encoding.
	 */
	private long requestedDelDate;
	private long standardDelQty;
	private long transactionTimestamp;

	public LACountTransactionDTO() {
	}

	public long getConsumptionPointID() {
		return consumptionPointID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public long getEnteredQuantity() {
		return enteredQuantity;
	}

	public long getFromConsumptionPointID() {
		return fromConsumptionPointID;
	}

	public void setMDiff(long mDiff) {
		this.mDiff = mDiff;
	}

	public long getNormStockQty() {
		return normStockQty;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductListPerDistributionPointID(long productListPerDistributionPointID) {
		this.productListPerDistributionPointID = productListPerDistributionPointID;
	}

	public long getReplenishmentSchedule() {
		return replenishmentSchedule;
	}

	public long getRequestedDelDate() {
		return requestedDelDate;
	}

	public long getStandardDelQty() {
		return standardDelQty;
	}

	public long getTransactionTimestamp() {
		return transactionTimestamp;
	}
}
