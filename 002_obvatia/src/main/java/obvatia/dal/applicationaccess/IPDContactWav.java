package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactWav;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ContactWav objects (the sound recordings of a contact), written by the route assistant.
 */
public interface IPDContactWav extends IPersistenceDelegate<ContactWav> {
}
