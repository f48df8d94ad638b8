package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.SortingDefinition;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of SortingDefinition objects, implemented by PDSortingDefinition.
 */
public interface IPDSortingDefinition extends IPDPOChild<SortingDefinition> {

	public void updateSortingDefinitionsStack(PersistentObject po) throws ServerArchipelException;
}
