package obvatia.bl.product;

import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObject;

/**
 * Modifications Per Group of the product domain, as its callers use it.
 */
public class ModificationsPerGroup extends Modification implements IPOSequence {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private short sequenceNumber;

	public ModificationsPerGroup() {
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
