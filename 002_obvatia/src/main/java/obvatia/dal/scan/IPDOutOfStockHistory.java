/*
 * The delegate's type parameter is PersistentObject, so the typed create(OutOfStockHistory) is
 * declared here as its own method.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.scan.OutOfStockHistory;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of OutOfStockHistory objects, implemented by PDOutOfStockHistory.
 */
public interface IPDOutOfStockHistory extends IPersistenceDelegate<PersistentObject> {

	public void create(OutOfStockHistory outOfStockHistory) throws ServerArchipelException;
}
