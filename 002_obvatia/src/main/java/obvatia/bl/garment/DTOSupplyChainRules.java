/*
 * Carries the supply chain rules for one case: the preferred internal and external supplier ids,
 * whether each is fixed, and the level of the rule. The fields are plain and serializable with
 * getters and setters, and nothing is checked or combined.
 */
package obvatia.bl.garment;

import java.io.Serializable;

public class DTOSupplyChainRules implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 1: the preferred external supplier is fixed */
	private int fixedExternalSupplier;
	/**
	 * Uses the same int flag form as fixedExternalSupplier, here for the preferred internal
	 * supplier; it starts at 0.
	 */
	private int fixedInternalSupplier;
	private long preferredExternalSupplierID;
	private long preferredInternalSupplierID;
	/**
	 * Stored as given; the class does not use it to choose between rules.
	 */
	private int specificRuleLevel;

	public DTOSupplyChainRules() {
	}

	public int getFixedExternalSupplier() {
		return fixedExternalSupplier;
	}

	public int getFixedInternalSupplier() {
		return fixedInternalSupplier;
	}

	public long getPreferredExternalSupplierID() {
		return preferredExternalSupplierID;
	}

	public long getPreferredInternalSupplierID() {
		return preferredInternalSupplierID;
	}

	public int getSpecificRuleLevel() {
		return specificRuleLevel;
	}

	public void setFixedExternalSupplier(int fixedExternalSupplier) {
		this.fixedExternalSupplier = fixedExternalSupplier;
	}

	public void setFixedInternalSupplier(int fixedInternalSupplier) {
		this.fixedInternalSupplier = fixedInternalSupplier;
	}

	public void setPreferredExternalSupplierID(long preferredExternalSupplierID) {
		this.preferredExternalSupplierID = preferredExternalSupplierID;
	}

	public void setPreferredInternalSupplierID(long preferredInternalSupplierID) {
		this.preferredInternalSupplierID = preferredInternalSupplierID;
	}

	public void setSpecificRuleLevel(int specificRuleLevel) {
		this.specificRuleLevel = specificRuleLevel;
	}
}
