package obvatia.dal.garment;

import obvatia.bl.garment.StockroomShippingScan;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of StockroomShippingScan objects.
 */
public interface IPDStockroomShippingScan {

	void create(StockroomShippingScan stockroomShippingScan) throws ServerArchipelException;

	void removeStockroomShippingScansForWS(long workstationID) throws ServerArchipelException;
}
