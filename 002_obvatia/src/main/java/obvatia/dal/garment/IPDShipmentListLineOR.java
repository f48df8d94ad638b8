/*
 * Declares data access for ShipmentListLineOR records. It adds an existence check across producing
 * and current business units, and a lookup of the line holding a unique item on a given list.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.ShipmentListLineOR;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ShipmentListLineOR objects.
 */
public interface IPDShipmentListLineOR extends IPersistenceDelegate<ShipmentListLineOR> {

	boolean existsShipmentListLineORForBUs(long uniqueORPackID, long producedByBUID, long currentBUID)
			throws ServerArchipelException;

	ShipmentListLineOR getShipmentListLineORForUniqueItem(long uniqueItemID, long shipmentListORId)
			throws ServerArchipelException;
}
