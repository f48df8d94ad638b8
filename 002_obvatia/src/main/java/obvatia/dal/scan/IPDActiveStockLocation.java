/*
 * Declares, beyond the generic delegate methods, one lookup of an active stock location by
 * business unit, customer, product and size, with width, length, and scheme and day strings.
 */
package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.scan.ActiveStockLocation;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ActiveStockLocation objects, implemented by PDActiveStockLocation.
 */
public interface IPDActiveStockLocation extends IPersistenceDelegate<ActiveStockLocation> {

	ActiveStockLocation getAvailableActiveStockLocation(long businessUnitID, long customerID, long productID, long sizeDefinitionID, int width, int length, String schemesIn, String daysIn) throws ServerArchipelException;
}
