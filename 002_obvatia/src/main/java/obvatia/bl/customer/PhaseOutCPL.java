/*
 * Persistent record whose single field refers to a ProductListPerDistributionPoint as its phase-in
 * list. Only the id constructor exists, so every instance is built with an id.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class PhaseOutCPL extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ProductListPerDistributionPoint phaseInPLDP;

	public PhaseOutCPL(long id) {
		super(id);
	}

	public void setPhaseInPLDP(ProductListPerDistributionPoint phaseInPLDP) {
		this.phaseInPLDP = phaseInPLDP;
	}

	public ProductListPerDistributionPoint getPhaseInPLDP() {
		return phaseInPLDP;
	}
}
