/*
 * Extends the persistence delegate for PickListLineLocation with a ConfirmPickedItems list per
 * pick list, a single lookup by line and stockroom location, and a boolean check on the pick list.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.ConfirmPickedItems;
import obvatia.bl.garment.PickListLineLocation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of PickListLineLocation objects.
 */
public interface IPDPickListLineLocation extends IPersistenceDelegate<PickListLineLocation> {

	/**
	 * The onlyOpen flag narrows the collection; passing false requests the wider set.
	 */
	ArrayList<ConfirmPickedItems> getCollectionForConfirmPickedItems(long pickListID, boolean onlyOpen)
			throws ServerArchipelException;

	/**
	 * mustExist is passed with the two keys, as in the other getUnique lookups.
	 */
	PickListLineLocation getUnique(long pllID, long stockRoomLocationID, boolean mustExist) throws ServerArchipelException;

	boolean isPickListNonUnique(long pickListID) throws ServerArchipelException;
}
