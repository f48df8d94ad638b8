package obvatia.dal.plant;

import obvatia.bl.plant.BusinessUnitSpecialScan;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of BusinessUnitSpecialScan objects, implemented by PDBusinessUnitSpecialScan.
 */
public interface IPDBusinessUnitSpecialScan extends IPersistenceDelegate<BusinessUnitSpecialScan> {
}
