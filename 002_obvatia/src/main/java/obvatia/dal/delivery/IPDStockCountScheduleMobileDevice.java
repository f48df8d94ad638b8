/*
 * Declares child-persistence data access for the mobile devices linked to a stock count schedule,
 * with one lookup of all of them by schedule ID, returned as a raw ArrayList.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.StockCountScheduleMobileDevice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of StockCountScheduleMobileDevice objects, implemented by PDStockCountScheduleMobileDevice.
 */
public interface IPDStockCountScheduleMobileDevice extends IPDPOChild<StockCountScheduleMobileDevice> {

	public ArrayList getAllStockCountScheduleDevices(long stockCountScheduleID) throws ServerArchipelException;
}
