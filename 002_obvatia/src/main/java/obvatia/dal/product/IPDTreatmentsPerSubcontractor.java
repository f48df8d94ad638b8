/*
 * Declares data access for the treatments of subcontractors, handled as child objects through
 * IPDPOChild.
 */
package obvatia.dal.product;

import obvatia.bl.product.TreatmentsPerSubcontractor;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of TreatmentsPerSubcontractor objects, implemented by PDTreatmentsPerSubcontractor.
 */
public interface IPDTreatmentsPerSubcontractor extends IPDPOChild<TreatmentsPerSubcontractor> {

	/**
	 * A bulk removal keyed by subcontractor ID that returns nothing.
	 */
	public void removeAllTreatmentsForSubcontractor(long subcontractorID) throws ServerArchipelException;
}
