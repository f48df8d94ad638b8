package obvatia.dal.garment;

import obvatia.bl.garment.OOSAction;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of OOSAction objects.
 */
public interface IPDOOSAction extends IPersistenceDelegate<OOSAction> {
}
