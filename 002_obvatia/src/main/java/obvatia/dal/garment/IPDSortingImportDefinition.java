package obvatia.dal.garment;

import obvatia.bl.garment.SortingImportDefinition;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of SortingImportDefinition objects.
 */
public interface IPDSortingImportDefinition extends IPersistenceDelegate<SortingImportDefinition> {
}
