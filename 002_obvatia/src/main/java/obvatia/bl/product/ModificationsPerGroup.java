package obvatia.bl.product;

import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Modifications Per Group of the product domain, as its callers use it.
 */
public class ModificationsPerGroup extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ArrayList<DescriptionObject> allDescriptions;
	private String code;
	private char dbFlag = ' ';
	private short sequenceNumber;
	private boolean stockWithStandardSize;

	public ModificationsPerGroup() {
	}

	public void setAllDescriptions(ArrayList<DescriptionObject> allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	public void setCode(String code) {
		this.code = code;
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

	public void setStockWithStandardSize(boolean stockWithStandardSize) {
		this.stockWithStandardSize = stockWithStandardSize;
	}
}
