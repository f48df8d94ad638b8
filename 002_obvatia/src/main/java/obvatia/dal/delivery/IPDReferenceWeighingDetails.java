/*
 * A child delegate (IPDPOChild) for reference weighing details. It adds one lookup that returns a
 * double piece weight for a product id and size id.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.ReferenceWeighingDetails;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ReferenceWeighingDetails objects, implemented by PDReferenceWeighingDetails.
 */
public interface IPDReferenceWeighingDetails extends IPDPOChild<ReferenceWeighingDetails> {

	public double getPieceWeight(long productID, long sizeID) throws ServerArchipelException;
}
