package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderStockTransaction;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PurchaseOrderStockTransaction.
 */
@Repository
public class PDPurchaseOrderStockTransaction implements IPDPurchaseOrderStockTransaction {


	@Override
	public void create(PurchaseOrderStockTransaction purchaseOrderStockTransaction) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void loadInfo(PurchaseOrderStockTransaction purchaseOrderStockTransaction) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void storeInfo(PurchaseOrderStockTransaction purchaseOrderStockTransaction) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
