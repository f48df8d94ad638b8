package obvatia.dal.plant;

import obvatia.bl.plant.BUInternalCalcInfo;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of BUInternalCalcInfo objects, implemented by PDBUInternalCalcInfo.
 */
public interface IPDBUInternalCalcInfo extends IPersistenceDelegate<BUInternalCalcInfo> {
}
