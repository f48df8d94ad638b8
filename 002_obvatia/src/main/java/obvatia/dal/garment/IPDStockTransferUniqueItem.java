/*
 * Declares StockTransferUniqueItem data access through IPersistenceDelegate: a SelectionCriteria
 * query, a lookup by ID code, and an ID code change.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockTransferUniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of StockTransferUniqueItem objects.
 */
public interface IPDStockTransferUniqueItem extends IPersistenceDelegate<StockTransferUniqueItem> {

	ArrayList<StockTransferUniqueItem> getCollection(SelectionCriteria sc) throws ServerArchipelException;

	String getWOFromStockTransferUniqueItem(String idCode) throws ServerArchipelException;

	/**
	 * Takes both the old and the new ID code along with the unique item ID.
	 */
	void updatePrimaryIDForStockTransferUniqueItem(long uniqueItemID, String oldIDCode, String newIDCode)
			throws ServerArchipelException;
}
