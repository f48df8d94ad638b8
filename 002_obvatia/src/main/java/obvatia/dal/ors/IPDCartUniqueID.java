package obvatia.dal.ors;

import obvatia.bl.ors.CartUniqueID;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of CartUniqueID objects, implemented by PDCartUniqueID.
 */
public interface IPDCartUniqueID extends IPersistenceDelegate<CartUniqueID> {
}
