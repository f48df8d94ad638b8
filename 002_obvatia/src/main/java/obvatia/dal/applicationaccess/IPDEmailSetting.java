/*
 * Declares the persistence contract for EmailSetting, adding one existence check to the inherited
 * generic delegate operations.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of EmailSetting objects.
 */
public interface IPDEmailSetting extends IPersistenceDelegate<EmailSetting> {

	/**
	 * Takes a long plant ID and an int document type and returns a boolean.
	 */
	public boolean existEmailSettingForDocType(long plantID, int docType) throws ServerArchipelException;
}
