package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientDelNoteLineDelayed;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ClientDelNoteLineDelayed objects.
 */
public interface IPDClientDelNoteLineDelayed extends IPersistenceDelegate<ClientDelNoteLineDelayed> {
}
