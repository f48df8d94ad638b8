package obvatia.dal.customer;

import obvatia.bl.customer.Chain;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of Chain objects, implemented by PDChain.
 */
public interface IPDChain extends IPersistenceDelegate<Chain> {
}
