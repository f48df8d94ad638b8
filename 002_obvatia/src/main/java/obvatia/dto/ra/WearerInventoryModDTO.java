/*
 * Ties a modification id to a sequence number, both set through setters.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class WearerInventoryModDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long modificationID;
	private int sequenceNumber;

	public WearerInventoryModDTO() {
	}

	public void setModificationID(long modificationID) {
		this.modificationID = modificationID;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
