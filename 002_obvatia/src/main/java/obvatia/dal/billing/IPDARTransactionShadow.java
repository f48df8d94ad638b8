package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ARTransactionShadow objects, implemented by PDARTransactionShadow.
 */
public interface IPDARTransactionShadow extends IPersistenceDelegate<PersistentObject> {
}
