package obvatia.dal.garment;

import obvatia.bl.garment.ExtStockTransType;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ExtStockTransType objects, implemented by PDExtStockTransType.
 */
public interface IPDExtStockTransType extends IPersistenceDelegate<ExtStockTransType> {
}
