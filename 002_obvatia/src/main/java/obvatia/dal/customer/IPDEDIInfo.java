package obvatia.dal.customer;

import obvatia.bl.customer.EDIInfo;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of EDIInfo objects, implemented by PDEDIInfo.
 */
public interface IPDEDIInfo extends IPersistenceDelegate<EDIInfo> {
}
