package obvatia.dal.garment;

import obvatia.bl.garment.PickListStockTransaction;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PickListStockTransaction.
 */
@Repository
public class PDPickListStockTransaction implements IPDPickListStockTransaction {


	@Override
	public void create(PickListStockTransaction pickListStockTransaction) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
