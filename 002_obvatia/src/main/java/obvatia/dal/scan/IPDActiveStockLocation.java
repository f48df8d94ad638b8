package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.scan.ActiveStockLocation;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ActiveStockLocation objects, implemented by PDActiveStockLocation.
 */
public interface IPDActiveStockLocation extends IPersistenceDelegate<ActiveStockLocation> {

	ActiveStockLocation getAvailableActiveStockLocation(long arg0, long arg1, long arg2, long arg3, int arg4, int arg5, String arg6, String arg7) throws ServerArchipelException;
}
