/*
 * Declares shipping scan persistence. The interface extends IPersistenceDelegate<PersistentObject>
 * rather than a StockroomShippingScan type, so a create overload typed for StockroomShippingScan
 * is added, along with removal by workstation.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.garment.StockroomShippingScan;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of StockroomShippingScan objects.
 */
public interface IPDStockroomShippingScan extends IPersistenceDelegate<PersistentObject> {

	void create(StockroomShippingScan stockroomShippingScan) throws ServerArchipelException;

	void removeStockroomShippingScansForWS(long workstationID) throws ServerArchipelException;
}
