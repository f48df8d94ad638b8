package obvatia.dal.garment;

import obvatia.bl.garment.StockType;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of StockType objects.
 */
public interface IPDStockType extends IPersistenceDelegate<StockType> {
}
