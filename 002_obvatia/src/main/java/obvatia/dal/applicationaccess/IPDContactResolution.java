package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ContactResolution objects, read by the route assistant.
 */
public interface IPDContactResolution extends IPersistenceDelegate<ContactResolution> {
}
