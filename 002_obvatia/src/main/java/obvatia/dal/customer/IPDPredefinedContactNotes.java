package obvatia.dal.customer;

import obvatia.bl.customer.PredefinedContactNotes;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of PredefinedContactNotes objects.
 */
public interface IPDPredefinedContactNotes extends IPersistenceDelegate<PredefinedContactNotes> {
}
