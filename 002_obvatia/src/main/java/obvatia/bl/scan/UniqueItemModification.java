package obvatia.bl.scan;

import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

/**
 * Unique Item Modification of the scan domain, as its callers use it.
 */
public class UniqueItemModification extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ArrayList<DescriptionObject> allDescriptions;
	private String code;
	private char dbFlag = ' ';
	private RepairType repairType;
	private RepairType repairTypeCOG;
	private short sequenceNumber;
	private boolean stockWithStandardSize;

	public UniqueItemModification() {
	}

	public UniqueItemModification(long id) {
		super(id);
	}

	public void setAllDescriptions(ArrayList<DescriptionObject> allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	public String getCode() {
		return code;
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

	public String getDescription(Language language) {
		return null; // GENERATED: needs its rule
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public RepairType getRepairTypeCOG() {
		return repairTypeCOG;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isStockWithStandardSize() {
		return stockWithStandardSize;
	}

	public void setStockWithStandardSize(boolean stockWithStandardSize) {
		this.stockWithStandardSize = stockWithStandardSize;
	}
}
