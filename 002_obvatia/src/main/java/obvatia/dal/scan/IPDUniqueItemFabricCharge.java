package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemFabricCharge;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of UniqueItemFabricCharge objects, implemented by PDUniqueItemFabricCharge.
 */
public interface IPDUniqueItemFabricCharge extends IPersistenceDelegate<UniqueItemFabricCharge> {
}
