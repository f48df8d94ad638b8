/*
 * Ties a Modification to a place on a work order line by adding a sequence number and a dbFlag,
 * which WorkOrderLine.getModification reads to pick the entry.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.product.Modification;

public class WorkOrderLineModification extends Modification implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private short sequenceNumber;

	public WorkOrderLineModification() {
	}

	public WorkOrderLineModification(long id) {
		super(id);
	}

	/** the modification at the given position of a work order line (it has the modification's ID) */
	public WorkOrderLineModification(Modification modification, short sequenceNumber) {
		// Only the ID and the code are taken from the given modification, and a null argument
		// throws NullPointerException at getID.
		super(modification.getID());
		setCode(modification.getCode());
		this.sequenceNumber = sequenceNumber;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

}
