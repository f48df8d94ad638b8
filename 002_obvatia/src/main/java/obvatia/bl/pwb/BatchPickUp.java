package obvatia.bl.pwb;

import java.io.Serializable;
import java.sql.Date;

/**
 * The day on which the items of a customer's clients in a
 * batch are picked up.
 */
public class BatchPickUp implements Serializable {

	private static final long serialVersionUID = 1L;

	private long batchID;
	private long customerID;
	private Date pickUpDate;

	public BatchPickUp() {
	}

	public long getBatchID() {
		return batchID;
	}

	public void setBatchID(long batchID) {
		this.batchID = batchID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public Date getPickUpDate() {
		return pickUpDate;
	}

	public void setPickUpDate(Date pickUpDate) {
		this.pickUpDate = pickUpDate;
	}
}
