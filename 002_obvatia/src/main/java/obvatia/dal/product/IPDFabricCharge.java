package obvatia.dal.product;

import obvatia.bl.product.FabricCharge;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of FabricCharge objects.
 */
public interface IPDFabricCharge extends IPersistenceDelegate<FabricCharge> {
}
