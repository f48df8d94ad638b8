package obvatia.bl.customer;

import obvatia.bl.PersistentObjectDesc;

/**
 * Predefined Contact Notes of the customer domain, as its callers use it.
 */
public class PredefinedContactNotes extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private int sequenceNumber;

	public PredefinedContactNotes() {
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
