/*
 * Six independent yes/no protection and service switches (garment loss, maintenance, repair and
 * setup, MBYO protection, material maintenance) tied to a department. Every switch is false on
 * construction.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Stores only the department it belongs to; it carries no reference back to a distribution point.
 */
public class DistribPointBgProtection extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The department this protection set belongs to; null until set.
	 */
	private Department department;
	private boolean garmentLoss;
	private boolean garmentMaintenance;
	private boolean garmentRepair;
	private boolean garmentSetup;
	/**
	 * The field is lower case, but its accessors are isMBYOProtection and setMBYOProtection, so
	 * JavaBeans introspection names the property MBYOProtection.
	 */
	private boolean mbyoProtection;
	private boolean materialMaintenance;

	public DistribPointBgProtection() {
	}

	public DistribPointBgProtection(long id) {
		super(id);
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public boolean isGarmentLoss() {
		return garmentLoss;
	}

	public void setGarmentLoss(boolean garmentLoss) {
		this.garmentLoss = garmentLoss;
	}

	public boolean isGarmentMaintenance() {
		return garmentMaintenance;
	}

	public void setGarmentMaintenance(boolean garmentMaintenance) {
		this.garmentMaintenance = garmentMaintenance;
	}

	public boolean isGarmentRepair() {
		return garmentRepair;
	}

	public void setGarmentRepair(boolean garmentRepair) {
		this.garmentRepair = garmentRepair;
	}

	public boolean isGarmentSetup() {
		return garmentSetup;
	}

	public void setGarmentSetup(boolean garmentSetup) {
		this.garmentSetup = garmentSetup;
	}

	public boolean isMBYOProtection() {
		return mbyoProtection;
	}

	public void setMBYOProtection(boolean mbyoProtection) {
		this.mbyoProtection = mbyoProtection;
	}

	public boolean isMaterialMaintenance() {
		return materialMaintenance;
	}

	public void setMaterialMaintenance(boolean materialMaintenance) {
		this.materialMaintenance = materialMaintenance;
	}
}
