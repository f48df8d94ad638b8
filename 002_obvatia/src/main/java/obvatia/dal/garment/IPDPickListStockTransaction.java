package obvatia.dal.garment;

import obvatia.bl.garment.PickListStockTransaction;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of PickListStockTransaction objects.
 */
public interface IPDPickListStockTransaction {

	void create(PickListStockTransaction pickListStockTransaction) throws ServerArchipelException;
}
