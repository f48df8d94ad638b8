package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNoteLineDetails;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of PackingNoteLineDetails objects, implemented by PDPackingNoteLineDetails.
 */
public interface IPDPackingNoteLineDetails extends IPersistenceDelegate<PackingNoteLineDetails> {
}
