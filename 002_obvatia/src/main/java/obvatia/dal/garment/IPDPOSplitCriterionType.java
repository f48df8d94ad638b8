package obvatia.dal.garment;

import obvatia.bl.garment.POSplitCriterionType;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of POSplitCriterionType objects.
 */
public interface IPDPOSplitCriterionType extends IPersistenceDelegate<POSplitCriterionType> {
}
