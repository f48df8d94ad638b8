/*
 * Declares ClientContactPerson data access: one contact person by client and contact type, the
 * highest number used for a client, and all of a client's contact persons as a raw list.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientContactPerson;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ClientContactPerson objects.
 */
public interface IPDClientContactPerson extends IPersistenceDelegate<ClientContactPerson> {

	public ClientContactPerson getContactPersonForType(long clientID, int contactType) throws ServerArchipelException;

	public long getMaxCPNumber(long clientID) throws ServerArchipelException;

	public ArrayList loadAll(long clientID) throws ServerArchipelException;
}
