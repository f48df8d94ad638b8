package obvatia.dal.ors;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ShipmentListLineORPack objects.
 */
public interface IPDShipmentListLineORPack {

	public void remove(long shipmentListLineORPack) throws ServerArchipelException;
}
