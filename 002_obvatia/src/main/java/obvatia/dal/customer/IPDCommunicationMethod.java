package obvatia.dal.customer;

import obvatia.bl.customer.CommunicationMethod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CommunicationMethod objects, implemented by PDCommunicationMethod.
 */
public interface IPDCommunicationMethod extends IPersistenceDelegate<CommunicationMethod> {
}
