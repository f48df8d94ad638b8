/*
 * Persistence delegate type for StockRoomProduct, inheriting every operation from
 * IPersistenceDelegate.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockRoomProduct;
import obvatia.dal.IPersistenceDelegate;

public interface IPDStockRoomProduct extends IPersistenceDelegate<StockRoomProduct>
{

}
