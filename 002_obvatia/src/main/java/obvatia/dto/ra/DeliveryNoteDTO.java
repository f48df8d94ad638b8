/*
 * Holds a delivery note with its id, number, origin, and the stop and distribution point it
 * belongs to. It has setters only.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class DeliveryNoteDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long deliveryNoteID;
	private long distributionPointID;
	private long noteNumber;
	/**
	 * origin is a bare int code. The class accepts any value and does not map it to anything.
	 */
	private int origin;
	private long stopID;

	public DeliveryNoteDTO() {
	}

	public void setDeliveryNoteID(long deliveryNoteID) {
		this.deliveryNoteID = deliveryNoteID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}
}
