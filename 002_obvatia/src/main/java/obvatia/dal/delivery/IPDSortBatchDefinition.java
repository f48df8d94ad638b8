/*
 * Declares data access for SortBatchDefinition objects and adds one lookup of contents by batch
 * ID, returned as a raw Collection.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.SortBatchDefinition;
import obvatia.dal.IPersistenceDelegate;
import java.util.Collection;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of SortBatchDefinition objects, implemented by PDSortBatchDefinition.
 */
public interface IPDSortBatchDefinition extends IPersistenceDelegate<SortBatchDefinition> {

	Collection getAllSortBatchDefinitionsContents(long batchID) throws ServerArchipelException;
}
