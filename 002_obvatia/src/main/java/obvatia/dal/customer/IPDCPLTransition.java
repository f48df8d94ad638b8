package obvatia.dal.customer;

import obvatia.bl.customer.CPLTransition;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of CPLTransition objects, implemented by PDCPLTransition.
 */
public interface IPDCPLTransition extends IPersistenceDelegate<CPLTransition> {
}
