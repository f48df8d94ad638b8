package obvatia.dal.garment;

import obvatia.bl.garment.StockTransferUniqueItem;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of StockTransferUniqueItem.
 */
@Repository
public class PDStockTransferUniqueItem implements IPDStockTransferUniqueItem {


	@Override
	public void create(StockTransferUniqueItem stui) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<StockTransferUniqueItem> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public String getWOFromStockTransferUniqueItem(String idCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updatePrimaryIDForStockTransferUniqueItem(long uniqueItemID, String oldIDCode, String newIDCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
