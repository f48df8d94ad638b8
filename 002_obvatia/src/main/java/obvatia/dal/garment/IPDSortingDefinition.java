package obvatia.dal.garment;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.SortingDefinition;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of SortingDefinition objects, implemented by PDSortingDefinition.
 */
public interface IPDSortingDefinition extends IPDPOChild<SortingDefinition> {

	public void updateSortingDefinitionsStack(PersistentObject po) throws ServerArchipelException;

	/** stores the sorting definitions of a customer or plant, each as its flag says ('I', 'U', 'D') */
	public void storeAllSortingDefinitions(ArrayList<SortingDefinition> objectList) throws ServerArchipelException;
}
