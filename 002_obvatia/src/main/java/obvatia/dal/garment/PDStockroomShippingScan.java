package obvatia.dal.garment;

import obvatia.bl.garment.StockroomShippingScan;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of StockroomShippingScan.
 */
@Repository
public class PDStockroomShippingScan implements IPDStockroomShippingScan {


	@Override
	public void create(StockroomShippingScan stockroomShippingScan) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void removeStockroomShippingScansForWS(long workstationID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
