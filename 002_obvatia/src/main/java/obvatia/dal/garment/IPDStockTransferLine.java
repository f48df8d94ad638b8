/*
 * Declares StockTransferLine data access through IPersistenceDelegate. Lines are created or
 * updated under a header ID, checked for existence by product, size and grade, or listed for a
 * header with SelectionCriteria.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.util.SelectionCriteria;
import obvatia.bl.garment.StockTransferLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of StockTransferLine objects.
 */
public interface IPDStockTransferLine extends IPersistenceDelegate<StockTransferLine> {

	/**
	 * Takes the quantity as an int, while all the IDs are longs.
	 */
	StockTransferLine createOrUpdateStockTransferlineForPushOrder(long sthID, int quantity, long productID, long sizeDefinitionID, long qualityGradeID)
			throws ServerArchipelException;

	boolean existRecordForUniqueItems(long stockTransferHeaderID, long productID, long sizeID, long qualityGradeID)
			throws ServerArchipelException;

	ArrayList<StockTransferLine> getLinesForPushREC(long stockTransferHeaderID, SelectionCriteria sc) throws ServerArchipelException;
}
