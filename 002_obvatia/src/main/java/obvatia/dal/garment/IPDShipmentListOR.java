/*
 * Declares data access for ShipmentListOR records. Methods close a list, return its lines still to
 * receive, report whether it is completely received and test whether a unique item is on it.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.ShipmentListOR;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.garment.DTOShipmentListLineOR;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ShipmentListOR objects.
 */
public interface IPDShipmentListOR extends IPersistenceDelegate<ShipmentListOR> {

	void closeShipmentListOR(long shipmentListORId) throws ServerArchipelException;

	ArrayList<DTOShipmentListLineOR> getShipmentListLinesToReceive(long shipmentListORId) throws ServerArchipelException;

	/**
	 * Returns a boolean for the whole list, while the method above returns the individual lines.
	 */
	boolean isListCompletelyReceived(long shipmentListORId) throws ServerArchipelException;

	boolean isUniqueItemOnShipmentList(long uniqueItemID, long shipmentListORId) throws ServerArchipelException;
}
