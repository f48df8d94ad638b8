package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderStockTransaction;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of WorkOrderStockTransaction.
 */
@Repository
public class PDWorkOrderStockTransaction implements IPDWorkOrderStockTransaction {


	@Override
	public void create(WorkOrderStockTransaction wost) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void loadInfo(WorkOrderStockTransaction workOrderStockTransaction) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void storeInfo(WorkOrderStockTransaction workOrderStockTransaction) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
