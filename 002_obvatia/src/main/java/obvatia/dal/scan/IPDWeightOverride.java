package obvatia.dal.scan;

import obvatia.bl.scan.WeightOverride;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of WeightOverride objects, implemented by PDWeightOverride.
 */
public interface IPDWeightOverride extends IPersistenceDelegate<WeightOverride> {
}
