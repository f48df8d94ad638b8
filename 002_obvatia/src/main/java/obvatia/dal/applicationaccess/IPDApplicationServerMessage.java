package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ApplicationServerMessage;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ApplicationServerMessage objects.
 */
public interface IPDApplicationServerMessage {

	public String getApplicationServerMessageByTypeAndLanguage(ApplicationServerMessage.Type messageType, long languageID) throws ServerArchipelException;
}
