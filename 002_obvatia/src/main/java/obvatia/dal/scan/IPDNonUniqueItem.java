/*
 * Declares bulk flag, rag, loss-charge and internal-value operations for non-unique items over the
 * generic NonUniqueItem delegate. They are keyed by IDs of items, wearer inventories, work orders
 * and their lines, with java.sql.Date values for flag and invoice dates. Several come as overloads
 * that add arguments, such as a Connection, onlyReplacedItems with an invoice date, or removeFlag.
 * Lists of wearer inventories travel as raw ArrayLists, so their element type is fixed only by
 * what callers put in.
 */
package obvatia.dal.scan;

import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.bl.scan.InternalValueCalculationProcess;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.ScanProcedures;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Data access of NonUniqueItem objects, implemented by PDNonUniqueItem.
 */
public interface IPDNonUniqueItem extends IPersistenceDelegate<NonUniqueItem> {

	/**
	 * Takes the item ID, the flag ID and a start date, and returns nothing. The flag updates
	 * further down return an int.
	 */
	public void updateFlag(long id, long flagID, Date startDate) throws ServerArchipelException;

	/**
	 * Both sequence queries take the same wearer inventory ID and return raw ArrayLists.
	 */
	public ArrayList getAvailableSequencesWI(long wearerInventoryID) throws ServerArchipelException;

	public ArrayList getUsedSequencesWI(long wearerInventoryID) throws ServerArchipelException;

	public ArrayList getNonUniqueItemsToRag(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Overloaded with a variant that also takes a Connection. Both take the replacement line ID
	 * before the work order ID, the reverse of activateNonUniqueItemFlagForSubstitute. All of
	 * these IDs are longs, so a swapped pair still compiles.
	 */
	public int updateNonUniqueItemFlagWhenReplaced(long replacementWorkOrderLineID, long replacementWorkOrderID, int quantity)
			throws ServerArchipelException;

	public int updateNonUniqueItemFlagWhenReplaced(Connection con, long replacementWorkOrderLineID, long replacementWorkOrderID, int quantity)
			throws ServerArchipelException;

	public int activateNonUniqueItemFlagForSubstitute(long substituteWorkOrderID, long substituteWorkOrderLineID, int quantity)
			throws ServerArchipelException;

	public int updateNonUniqueItemFlagWhenSubstitute(long workOrderLineID, int quantity) throws ServerArchipelException;

	/**
	 * There are three ragInBatch overloads. This one and the next take a raw list and return
	 * nothing, the next adding onlyReplacedItems and an invoice date. The third works on one
	 * WearerInventory with ScanProcedures and returns an int.
	 */
	public void ragInBatch(ArrayList wiList, ReasonCode adjustmentReason, RagReason ragReason)
			throws ServerArchipelException;

	public void ragInBatch(ArrayList wiList, ReasonCode adjustmentReason, RagReason ragReason, boolean onlyReplacedItems, Date invoiceDate)
			throws ServerArchipelException;

	public int ragInBatch(WearerInventory wInv, ReasonCode adjustmentReason, RagReason ragReason, ScanProcedures scanProcedures)
			throws ServerArchipelException;

	/**
	 * Shares the raw list and invoice date of the five-argument ragInBatch, but takes a flag ID in
	 * place of the reason arguments.
	 */
	public void updateNonUniqueItemFlagWhenMakeCOG(ArrayList wiList, long flagID, Date invoiceDate)
			throws ServerArchipelException;

	/**
	 * Overloaded with a variant that appends removeFlag. In both, the order is flag ID, reason
	 * code ID, date, wearer inventory ID, and the three longs can be swapped without a compile
	 * error.
	 */
	public void updateNonUniqueItemFlagWhenUpdWearerInv(long flagID, long reasoncodeID, Date flagDate, long wearerInvID)
			throws ServerArchipelException;

	public void updateNonUniqueItemFlagWhenUpdWearerInv(long flagID, long reasoncodeID, Date flagDate, long wearerInvID, boolean removeFlag)
			throws ServerArchipelException;

	/**
	 * Takes an OutputStreamWriter, one plant ID, a typed list of CostPriceListPerPlant and the
	 * InternalValueCalculationProcess object. IPDUniqueItem declares the same shape with an extra
	 * Status.
	 */
	public void processAllNonUniqueItemsForInternalValue(OutputStreamWriter logProcessing, long plantID, ArrayList<CostPriceListPerPlant> priceLists, InternalValueCalculationProcess internalValueCalculationProcess)
			throws ServerArchipelException;

	/**
	 * Three positional booleans follow the wearer inventory ID, and they compile in any order.
	 * Keep the order lock, checkMBYONotExists, checkCOG.
	 */
	public List<NonUniqueItem> getAllNonUniqueItemsPerWearerInv(long wInvID, boolean lock, boolean checkMBYONotExists, boolean checkCOG)
			throws ServerArchipelException;

	/**
	 * The three loss-charge updates take raw ArrayLists. Only this one takes two lists, and the
	 * last one takes no date.
	 */
	public void updateChargedForLoss(ArrayList wearerInventories, ArrayList wearerInventoriesReplacement, Date invoiceDate)
			throws ServerArchipelException;

	public void updateChargedForLossDecreaseInv(ArrayList wearerInventoriesReplacement, Date invoiceDate)
			throws ServerArchipelException;

	public void updateChargedForLossToNo(ArrayList wearerInventories) throws ServerArchipelException;

	public boolean existsAutomaticFlagForNonUnique(int automaticFlag, long nonUniqueItem_ID)
			throws ServerArchipelException;

	/**
	 * Returns a map from a Long key to an ArrayList<Integer>, built for a typed list of
	 * WearerInventory and one auto-replacement flag ID.
	 */
	public Map<Long,ArrayList<Integer>> getNoOfNonUniqueItemForReplacementFlag(List<WearerInventory> wiList, long autoReplacementFlagID)
			throws ServerArchipelException;

	public void deleteOneNonUniqueItemForWearerInventory(long wearerInventoryId) throws ServerArchipelException;

	/**
	 * Takes no item list: the adjustment reason and rag reason come first, then an invoice header
	 * ID. IPDUniqueItem.ragInBatchForMBYO has the same shape.
	 */
	public void ragInBatchForMBYO(ReasonCode adjustmentReason, RagReason ragReason, long invoiheaderID)
			throws ServerArchipelException;
}
