package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactCause;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ContactCause objects, read by the route assistant.
 */
public interface IPDContactCause extends IPersistenceDelegate<ContactCause> {
}
