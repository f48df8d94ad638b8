package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNoteStockTransaction;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of PackingNoteStockTransaction objects, implemented by PDPackingNoteStockTransaction.
 */
public interface IPDPackingNoteStockTransaction extends IPersistenceDelegate<PackingNoteStockTransaction> {
}
