package obvatia.dal.product;

import obvatia.bl.product.Fabric;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of Fabric objects.
 */
public interface IPDFabric extends IPersistenceDelegate<Fabric> {
}
