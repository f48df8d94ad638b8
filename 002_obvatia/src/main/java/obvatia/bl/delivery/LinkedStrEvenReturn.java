package obvatia.bl.delivery;

import java.io.Serializable;
import java.util.Date;

/**
 * A straight even return row that was folded into a delivery or pick-up row: its ID, pick-up date
 * and quantities, so that a returned total can be spread over the rows again.
 */
public class LinkedStrEvenReturn implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date pickUpDate;
	private int qtyExpected;
	private int qtyReturned;
	private long straightEvenReturnID;

	public LinkedStrEvenReturn(long straightEvenReturnID, Date pickUpDate, int qtyExpected, int qtyReturned) {
		this.straightEvenReturnID = straightEvenReturnID;
		this.pickUpDate = pickUpDate;
		this.qtyExpected = qtyExpected;
		this.qtyReturned = qtyReturned;
	}

	public Date getPickUpDate() {
		return pickUpDate;
	}

	public int getQtyExpected() {
		return qtyExpected;
	}

	public int getQtyReturned() {
		return qtyReturned;
	}

	public long getStraightEvenReturnID() {
		return straightEvenReturnID;
	}
}
