package obvatia.dal.scan;

import obvatia.bl.scan.ActiveStockLocation;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ActiveStockLocation objects, implemented by PDActiveStockLocation.
 */
public interface IPDActiveStockLocation extends IPersistenceDelegate<ActiveStockLocation> {
}
