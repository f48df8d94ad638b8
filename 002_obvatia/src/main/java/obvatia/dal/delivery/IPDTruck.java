package obvatia.dal.delivery;

import obvatia.bl.delivery.Truck;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of Truck objects, implemented by PDTruck.
 */
public interface IPDTruck extends IPersistenceDelegate<Truck> {

	public long getStockRoomLocationFromTruck(long routeControlID) throws ServerArchipelException;
}
