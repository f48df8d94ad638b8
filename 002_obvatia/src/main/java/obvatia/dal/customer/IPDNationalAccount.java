package obvatia.dal.customer;

import obvatia.bl.customer.NationalAccount;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of NationalAccount objects, implemented by PDNationalAccount.
 */
public interface IPDNationalAccount extends IPersistenceDelegate<NationalAccount> {
}
