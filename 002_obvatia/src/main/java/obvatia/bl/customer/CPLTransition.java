/*
 * Persistent pairing of an old standard delivery line with a new one, so that a change of lines is
 * stored as one record.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CPLTransition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Either side can be null; the class never checks that both are set.
	 */
	private StandardDeliveryLine newStandardDeliveryLine;
	private StandardDeliveryLine oldStandardDeliveryLine;

	public CPLTransition() {
	}

	public StandardDeliveryLine getNewStandardDeliveryLine() {
		return newStandardDeliveryLine;
	}

	public void setNewStandardDeliveryLine(StandardDeliveryLine newStandardDeliveryLine) {
		this.newStandardDeliveryLine = newStandardDeliveryLine;
	}

	public StandardDeliveryLine getOldStandardDeliveryLine() {
		return oldStandardDeliveryLine;
	}

	public void setOldStandardDeliveryLine(StandardDeliveryLine oldStandardDeliveryLine) {
		this.oldStandardDeliveryLine = oldStandardDeliveryLine;
	}
}
