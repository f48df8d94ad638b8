/*
 * Records which garment cost kinds a customer's budget protection covers, as four independent
 * flags, together with two percentages and a one-character flag, in a child persistent record.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class CustomerBudgetProtection extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a blank character. setDbFlag accepts any char.
	 */
	private char dbFlag = ' ';
	private Customer customer;
	private boolean garmentLoss;
	private boolean garmentMaintenance;
	private boolean garmentRepair;
	private boolean garmentSetup;
	/**
	 * No scale is fixed here. The value is stored as given, with no range check.
	 */
	private double mbyoPercentage;
	private double materialMaintenacePercentage;

	/**
	 * The only constructor, so the ID comes from the no-argument constructor of PersistentObject.
	 * All four flags start false and both percentages start at 0.0.
	 */
	public CustomerBudgetProtection() {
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

	public double getMBYOPercentage() {
		return mbyoPercentage;
	}

	public void setMBYOPercentage(double mbyoPercentage) {
		this.mbyoPercentage = mbyoPercentage;
	}

	public double getMaterialMaintenacePercentage() {
		return materialMaintenacePercentage;
	}

	public void setMaterialMaintenacePercentage(double materialMaintenacePercentage) {
		this.materialMaintenacePercentage = materialMaintenacePercentage;
	}

	public Customer getCustomer() {
		return customer;
	}

	/**
	 * Holds the reference as given. The customer is not told about this record here.
	 */
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
