package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.applicationaccess.EmailDocument;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of EmailDocument objects.
 */
public interface IPDEmailDocument extends IPersistenceDelegate<PersistentObject> {

	public void create(EmailDocument ed) throws ServerArchipelException;

	/** The e-mail documents of the plant waiting to be sent (status 1), oldest first. */
	public java.util.ArrayList<EmailDocument> getEmailDocumentsToSend(long plantID) throws ServerArchipelException;

	/** Sets the status of the e-mail document: 2 sent, 3 failed. */
	public void updateStatus(long emailDocumentID, int status) throws ServerArchipelException;
}
