package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerStmtHandlingPrice objects, implemented by PDCustomerStmtHandlingPrice.
 */
public interface IPDCustomerStmtHandlingPrice extends IPersistenceDelegate<PersistentObject> {
}
