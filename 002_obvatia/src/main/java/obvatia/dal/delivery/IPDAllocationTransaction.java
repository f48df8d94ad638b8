/*
 * Extends IPersistenceDelegate for AllocationTransaction with two queries: one gives a single
 * object and one a typed list.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.AllocationTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of AllocationTransaction objects, implemented by PDAllocationTransaction.
 */
public interface IPDAllocationTransaction extends IPersistenceDelegate<AllocationTransaction> {

	/**
	 * Takes nine arguments, six of them long IDs. A swap of two IDs still compiles, so the
	 * declared order must be kept.
	 */
	public AllocationTransaction getAllocationTransactionForTransactionType(Date requestedDate, long replenishmentScheduleID, long consumptionPointID, long fromConsumptionPointID, long productID, long sizeDefinitionID, long finishingMethodID, int transactionType, boolean isForWeb)
			throws ServerArchipelException;

	public ArrayList<AllocationTransaction> getAllocationTransactionsForDateProductSizeFM(Date date, long toDistribPointID, long productID, long sizeID, long fmID)
			throws ServerArchipelException;
}
