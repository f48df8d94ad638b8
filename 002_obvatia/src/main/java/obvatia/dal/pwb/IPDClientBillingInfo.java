package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ClientBillingInfo objects.
 */
public interface IPDClientBillingInfo extends IPersistenceDelegate<ClientBillingInfo> {
}
