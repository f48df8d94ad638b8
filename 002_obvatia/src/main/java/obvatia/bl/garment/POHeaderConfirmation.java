/*
 * Records the confirmation of a PO header: the ID of the confirming user, when the confirmation
 * was made and the delivery date confirmed.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class POHeaderConfirmation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A plain user ID, 0 until set.
	 */
	private long confirmationUserID;

	/**
	 * Both dates are stored and returned as the very objects given, with no copy.
	 */
	private Date confirmationTimestamp;
	private Date confirmedDeliveryDate;

	public POHeaderConfirmation() {
	}

	public void setConfirmationTimestamp(Date confirmationTimestamp) {
		this.confirmationTimestamp = confirmationTimestamp;
	}

	public void setConfirmedDeliveryDate(Date confirmedDeliveryDate) {
		this.confirmedDeliveryDate = confirmedDeliveryDate;
	}

	public void setConfirmationUserID(long confirmationUserID) {
		this.confirmationUserID = confirmationUserID;
	}

	public Date getConfirmationTimestamp() {
		return confirmationTimestamp;
	}

	public Date getConfirmedDeliveryDate() {
		return confirmedDeliveryDate;
	}

	public long getConfirmationUserID() {
		return confirmationUserID;
	}
}
