package obvatia.bl.product;

import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Size Type Size Definition of the product domain, as its callers use it.
 */
public class SizeTypeSizeDefinition extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ArrayList<DescriptionObject> allDescriptions;
	private String code;
	private char dbFlag = ' ';
	private boolean unfinishedLength;

	public SizeTypeSizeDefinition() {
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

	public void setUnfinishedLength(boolean unfinishedLength) {
		this.unfinishedLength = unfinishedLength;
	}
}
