package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;

/**
 * Plant Repair Type Settings of the scan domain, as its callers use it.
 */
public class PlantRepairTypeSettings extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';

	private RepairType repairType;

	public PlantRepairTypeSettings() {
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
