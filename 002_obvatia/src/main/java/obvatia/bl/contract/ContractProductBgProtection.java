/*
 * Adds protection settings to ContractProduct: a compliancy rule code, four garment flags and two
 * percentages, all primitive, so a new instance reports 0 and false until set.
 */
package obvatia.bl.contract;

public class ContractProductBgProtection extends ContractProduct {

	private static final long serialVersionUID = 1L;

	private int compliancyRule;
	private boolean garmentLoss;
	private boolean garmentMaintenance;
	private boolean garmentRepair;
	private boolean garmentSetup;
	/**
	 * mbyoPercentage is an int and mmpSpecificPercentage a double, so 7.5 fits only the second;
	 * passing 7.5 to setMBYOPercentage needs a cast that drops it to 7.
	 */
	private int mbyoPercentage;
	private double mmpSpecificPercentage;

	public ContractProductBgProtection() {
	}

	/**
	 * Hands the id to ContractProduct.
	 */
	public ContractProductBgProtection(long id) {
		super(id);
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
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

	public int getMBYOPercentage() {
		return mbyoPercentage;
	}

	public void setMBYOPercentage(int mbyoPercentage) {
		this.mbyoPercentage = mbyoPercentage;
	}

	public double getMmpSpecificPercentage() {
		return mmpSpecificPercentage;
	}

	public void setMmpSpecificPercentage(double mmpSpecificPercentage) {
		this.mmpSpecificPercentage = mmpSpecificPercentage;
	}
}
