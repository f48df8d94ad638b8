/*
 * Declares message lookup for application servers. The delegate is typed to PersistentObject
 * rather than ApplicationServerMessage, and its one method returns the message as a String for a
 * message Type and a language ID.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.applicationaccess.ApplicationServerMessage;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ApplicationServerMessage objects.
 */
public interface IPDApplicationServerMessage extends IPersistenceDelegate<PersistentObject> {

	public String getApplicationServerMessageByTypeAndLanguage(ApplicationServerMessage.Type messageType, long languageID) throws ServerArchipelException;
}
