package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of its objects, implemented by PDCashApplicationShadow.
 */
public interface IPDCashApplicationShadow extends IPersistenceDelegate<PersistentObject> {
}
