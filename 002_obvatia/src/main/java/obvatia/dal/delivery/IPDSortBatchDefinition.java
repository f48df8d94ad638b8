package obvatia.dal.delivery;

import obvatia.bl.delivery.SortBatchDefinition;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of SortBatchDefinition objects, implemented by PDSortBatchDefinition.
 */
public interface IPDSortBatchDefinition extends IPersistenceDelegate<SortBatchDefinition> {
}
