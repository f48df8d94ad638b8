package obvatia.dal.customer;

import obvatia.bl.customer.WebUserResetPassword;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of WebUserResetPassword objects, implemented by PDWebUserResetPassword.
 */
public interface IPDWebUserResetPassword extends IPersistenceDelegate<WebUserResetPassword> {

	public void removeSilently(long wuID) throws ServerArchipelException;
}
