package obvatia.dal.customer;

import obvatia.bl.customer.AcquisitionCode;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of AcquisitionCode objects, implemented by PDAcquisitionCode.
 */
public interface IPDAcquisitionCode extends IPersistenceDelegate<AcquisitionCode> {
}
