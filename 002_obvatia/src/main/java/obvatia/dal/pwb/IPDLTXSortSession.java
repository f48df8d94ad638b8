package obvatia.dal.pwb;

import obvatia.bl.pwb.LTXSortSession;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of LTXSortSession objects.
 */
public interface IPDLTXSortSession extends IPersistenceDelegate<LTXSortSession> {
}
