package obvatia.bl.garment;

import java.io.Serializable;
import obvatia.bl.product.Supplier;

/**
 * DTOSupply Chain Rules of the garment domain, as its callers use it.
 */
public class DTOSupplyChainRules implements Serializable {

	private static final long serialVersionUID = 1L;

	private Supplier fixedExternalSupplier;
	private Supplier fixedInternalSupplier;
	private long preferredExternalSupplierID;
	private long preferredInternalSupplierID;
	private int specificRuleLevel;

	public DTOSupplyChainRules() {
	}

	public Supplier getFixedExternalSupplier() {
		return fixedExternalSupplier;
	}

	public Supplier getFixedInternalSupplier() {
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

	public void setFixedExternalSupplier(Supplier fixedExternalSupplier) {
		this.fixedExternalSupplier = fixedExternalSupplier;
	}

	public void setFixedInternalSupplier(Supplier fixedInternalSupplier) {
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
