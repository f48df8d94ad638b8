/*
 * A child delegate (IPDPOChild) for packing note line per delivery scheme records. It adds one
 * boolean check keyed by a packing note line id and a delivery scheme id.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of PackingNoteLinePerDelScheme objects, implemented by PDPackingNoteLinePerDelScheme.
 */
public interface IPDPackingNoteLinePerDelScheme extends IPDPOChild<PackingNoteLinePerDelScheme> {

	public boolean existsPackingNoteLinePerDelivScheme(long packingNoteLineID, long deliverySchemeID)
			throws ServerArchipelException;
}
