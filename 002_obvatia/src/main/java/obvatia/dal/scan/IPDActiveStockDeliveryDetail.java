/*
 * Declares the data access for ActiveStockDeliveryDetail beyond the generic delegate methods:
 * loading the details of one delivery with a quitMats filter, counting emergency details, and
 * removing a detail by unique ID.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.ActiveStockDeliveryDetail;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ActiveStockDeliveryDetail objects, implemented by PDActiveStockDeliveryDetail.
 */
public interface IPDActiveStockDeliveryDetail extends IPersistenceDelegate<ActiveStockDeliveryDetail> {

	public ArrayList loadAll(long asdID, boolean onlyQuitMats) throws ServerArchipelException;

	public int getNoOfEmergencyDetails(long asdID) throws ServerArchipelException;

	/**
	 * Identifies the detail by a String unique ID together with the delivery ID; it is public like
	 * all interface methods.
	 */
	void removeActiveStockDetail(String uniqueID, long activeStockDeliveryID) throws ServerArchipelException;
}
