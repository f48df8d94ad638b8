/*
 * Carries four contract settings, two int values and two flags, with no logic tying them together;
 * a new instance reports 0 and false until the setters run.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

public class ContractComponentMisc extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int autoSoilPercentage;
	private int customerRelated;
	private boolean internetOrdering;
	private boolean soilCount;

	public ContractComponentMisc() {
	}

	/**
	 * Passes the id up to PersistentObject and leaves all four settings at their defaults.
	 */
	public ContractComponentMisc(long id) {
		super(id);
	}

	public int getAutoSoilPercentage() {
		return autoSoilPercentage;
	}

	public void setAutoSoilPercentage(int autoSoilPercentage) {
		this.autoSoilPercentage = autoSoilPercentage;
	}

	public int getCustomerRelated() {
		return customerRelated;
	}

	public boolean isInternetOrdering() {
		return internetOrdering;
	}

	public boolean isSoilCount() {
		return soilCount;
	}

	public void setCustomerRelated(int customerRelated) {
		this.customerRelated = customerRelated;
	}

	public void setSoilCount(boolean soilCount) {
		this.soilCount = soilCount;
	}

	public void setInternetOrdering(boolean internetOrdering) {
		this.internetOrdering = internetOrdering;
	}
}
