/*
 * Holds one repair type in the plant's settings, with a flag marking the row's database state.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;

/**
 * The plant's settings of a repair type (one row per repair type).
 */
public class PlantRepairTypeSettings extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a blank, so a new row carries ' ' until another flag is set.
	 */
	private char dbFlag = ' ';

	private RepairType repairType;

	public PlantRepairTypeSettings() {
	}

	public RepairType getRepairType() {
		return repairType;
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
