/*
 * Holds a contract component's settings as four garment flags (loss, maintenance, repair, setup)
 * and two percentages. ContractComponentGrmCharges refers to it through its
 * budgetProtectionComponent field. Through IPOChild it also carries a dbFlag that starts as a
 * single space and that setDbFlag overwrites with any char.
 */
package obvatia.bl.contract;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class ContractComponentBgProtection extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	/**
	 * The four flags default to false, so a new instance has every garment option off until a
	 * setter turns it on.
	 */
	private boolean garmentLoss;
	private boolean garmentMaintenance;
	private boolean garmentRepair;
	private boolean garmentSetup;
	/**
	 * Both percentages are doubles that default to 0.0 and are stored without any range check. The
	 * accessors for this field use the upper-case MBYO spelling while the field itself is
	 * lower-case.
	 */
	private double mbyoPercentage;
	private double materialMaintenancePercentage;

	public ContractComponentBgProtection() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public boolean isGarmentLoss() {
		return garmentLoss;
	}

	public boolean isGarmentMaintenance() {
		return garmentMaintenance;
	}

	public boolean isGarmentRepair() {
		return garmentRepair;
	}

	public boolean isGarmentSetup() {
		return garmentSetup;
	}

	public double getMBYOPercentage() {
		return mbyoPercentage;
	}

	public void setMBYOPercentage(double mbyoPercentage) {
		this.mbyoPercentage = mbyoPercentage;
	}

	public double getMaterialMaintenancePercentage() {
		return materialMaintenancePercentage;
	}

	public void setGarmentLoss(boolean garmentLoss) {
		this.garmentLoss = garmentLoss;
	}

	public void setGarmentMaintenance(boolean garmentMaintenance) {
		this.garmentMaintenance = garmentMaintenance;
	}

	public void setGarmentRepair(boolean garmentRepair) {
		this.garmentRepair = garmentRepair;
	}

	public void setGarmentSetup(boolean garmentSetup) {
		this.garmentSetup = garmentSetup;
	}

	public void setMaterialMaintenancePercentage(double materialMaintenancePercentage) {
		this.materialMaintenancePercentage = materialMaintenancePercentage;
	}
}
