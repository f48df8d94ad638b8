/*
 * Declares data access for truck reloads. It covers loading by unique index, reading route control
 * and pick-list rows, updating quantities for a truck load list, and reading truck locations and
 * quantities. Every method throws ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Truck;
import obvatia.bl.delivery.TruckReload;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of TruckReload objects, implemented by PDTruckReload.
 */
public interface IPDTruckReload extends IPersistenceDelegate<TruckReload> {

	/**
	 * It takes the general PersistentObject rather than TruckReload, so any persistent object
	 * compiles as an argument.
	 */
	public void loadByUniqueIndex(PersistentObject po) throws ServerArchipelException;

	public ArrayList getSelectedRouteControl(long routeControlID) throws ServerArchipelException;

	public java.util.ArrayList getCollectionFromVCreatePickListRscPnps(long truckId) throws ServerArchipelException;

	public void updateTruckReloadForGenerateTruckLoadList(long pickListID, int qtyTruckDifference, int qtyToPick)
			throws ServerArchipelException;

	public Truck getTruckStdLocationPerRouteControl(long routeCtrId) throws ServerArchipelException;

	/**
	 * The key combines stock room, product, size, location and customer with a customerOwned flag,
	 * and the result is an int quantity.
	 */
	public int getTruckQty(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID, long locationID)
			throws ServerArchipelException;
}
