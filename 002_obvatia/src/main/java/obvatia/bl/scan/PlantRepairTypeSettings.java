package obvatia.bl.scan;

import java.io.Serializable;

/**
 * Plant Repair Type Settings of the scan domain, as its callers use it.
 */
public class PlantRepairTypeSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private RepairType repairType;

	public PlantRepairTypeSettings() {
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}
}
