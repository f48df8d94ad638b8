/*
 * Extends IPDPOChild for PickListLine with lookups by pick list, stock reservation per grade,
 * unique item and an int stockType, plus one boolean check over a pick list's lines.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListLineLocation;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of PickListLine objects.
 */
public interface IPDPickListLine extends IPDPOChild<PickListLine> {

	boolean areAllLinesCountedWithPickedZeroQty(long pickListID) throws ServerArchipelException;

	ArrayList<PickListLineLocation> getCollectionForAllowedLocations(long stockReservationPerGradeID, int stockType)
			throws ServerArchipelException;

	ArrayList<PickListLine> getQuantitiesForMountingOrder(long pickListID) throws ServerArchipelException;

	/**
	 * Both single-line lookups take a trailing mustExist flag. This one keys by uniqueItemID,
	 * while getUnique keys by srgID.
	 */
	PickListLine getRequestedPickListLineForUniqueItem(long pickListID, long uniqueItemID, int stockType, boolean mustExist)
			throws ServerArchipelException;

	PickListLine getUnique(long pickListID, long srgID, int stockType, boolean mustExist) throws ServerArchipelException;
}
