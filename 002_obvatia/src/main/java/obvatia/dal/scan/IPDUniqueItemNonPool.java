/*
 * Declares the UniqueItemNonPool persistence delegate. It adds queries and updates keyed by wearer
 * inventory, work order, work order line, customer, wearer and business unit. Most list results
 * are raw ArrayLists whose element types only the implementation sets;
 * getReplacedItemsForWorkOrder alone is typed, returning IUniqueItem. Every method reports failure
 * as ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.scan.IUniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Data access of UniqueItemNonPool objects, implemented by PDUniqueItemNonPool.
 */
public interface IPDUniqueItemNonPool extends IPersistenceDelegate<UniqueItemNonPool> {

	public ArrayList getAvailableSequencesWI(long wearerInventoryID) throws ServerArchipelException;

	public ArrayList getUsedSequencesWI(long wearerInventoryID) throws ServerArchipelException;

	public void moveGarmentToOriginalCustomer(PlantProcess process, ABSResourceBundle res) throws ServerArchipelException;

	/**
	 * Filters by customer, by the wearer and work order bounds, by explicit lists of work order
	 * and shipment list line IDs, and by an assign-date range.
	 */
	public ArrayList getUniqueItemsForOutscanWorkOrdersInBatch(long customerID, long minWearer, long maxWearer, long minWorkOrder, long maxWorkOrder, ArrayList workorderIDs, ArrayList shipmentListLineIDs, Date minAssignDate, Date maxAssignDate)
			throws ServerArchipelException;

	public long getOneUniqueItemNonPoolForReplacementWorkOrderLine(long workOrderLineID) throws ServerArchipelException;

	/**
	 * Returns a Timestamp for one work order line rather than a boolean.
	 */
	public Timestamp isPosibleToScan(long workOrderLineID) throws ServerArchipelException;

	/**
	 * Takes two raw lists of wearer inventories, an invoice date and a flag.
	 * updateChargedForLossDecreaseMaxInv takes one such list with the same date and flag.
	 */
	public void updateChargedForLoss(ArrayList wearerInventories, ArrayList wearerInventoriesReplacement, java.sql.Date invoiceDate, boolean updateBasedOnStay)
			throws ServerArchipelException;

	public void updateChargedForLossDecreaseMaxInv(ArrayList wearerInventoriesDecreaseMax, java.sql.Date invoiceDate, boolean updateBasedOnStay)
			throws ServerArchipelException;

	public void updateChargedForLossToNo(ArrayList wearerInventories) throws ServerArchipelException;

	public long getCustomerForUINP(long uniqueItemID) throws ServerArchipelException;

	public ArrayList<IUniqueItem> getReplacedItemsForWorkOrder(long workorderID) throws ServerArchipelException;

	public int getNrOfReturnedItems(long wearerInventoryID) throws ServerArchipelException;

	public void updateByAddingToWashesThisIssue(long uniqueItemID, int washesToAdd) throws ServerArchipelException;

	public boolean existsUINPForWearer(long wearerID) throws ServerArchipelException;

	public int getNextSequenceNumberForSmartBarcodeForCurrentBU(String primaryID, long businessUnitID)
			throws ServerArchipelException;
}
