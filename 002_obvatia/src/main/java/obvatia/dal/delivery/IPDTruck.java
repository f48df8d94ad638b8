package obvatia.dal.delivery;

import obvatia.bl.delivery.Truck;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of Truck objects, implemented by PDTruck.
 */
public interface IPDTruck extends IPersistenceDelegate<Truck> {

	public long getStockRoomLocationFromTruck(long routeControlID) throws ServerArchipelException;

	/** Stores the mileage that a route ended with on the truck of that code in the plant. */
	void updateTruckMileage(String truckCode, long plantID, double mileage) throws ServerArchipelException;
}
