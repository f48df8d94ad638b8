package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderReferenceNumber;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of WorkOrderReferenceNumber objects, implemented by PDWorkOrderReferenceNumber.
 */
public interface IPDWorkOrderReferenceNumber extends IPersistenceDelegate<WorkOrderReferenceNumber> {
}
