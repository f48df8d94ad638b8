package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.EmailDocument;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of EmailDocument objects.
 */
public interface IPDEmailDocument {

	public void create(EmailDocument ed) throws ServerArchipelException;
}
