/*
 * Declares scan queries and updates on top of the generic Scan delegate. They cover counts per
 * wearer inventory, last and next scans per unique item, treatment scan details, packing-note
 * cancellation updates and bulk inserts. All members but one report failure as
 * ServerArchipelException; callImportSoilScan throws java.sql.SQLException instead. Several counts
 * take a boxed Boolean free argument that accepts null besides true and false.
 */
package obvatia.dal.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.TreatmentScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of Scan objects, implemented by PDScan.
 */
public interface IPDScan extends IPersistenceDelegate<Scan> {

	/**
	 * The type is a plain int and the customer a long ID, and the result is a long.
	 */
	public long getDayTotal(int type, long customerID) throws ServerArchipelException;

	public void cleanUpScans(PlantProcess plantprocess, boolean garmentScan) throws ServerArchipelException;

	public void deleteScanFromOutscanSortBatch(long uniqueitemID) throws ServerArchipelException;

	public long getNoOfScansPerCleanroomBatch(long businessUnitID, String workstationCode, String cleanroomBatchNumber)
			throws ServerArchipelException;

	public long getNoOfUniqueItemNonPoolForReplacementFlag(long wiID) throws ServerArchipelException;

	/**
	 * A widened form of the one-argument count. inCirculation and selectionOnDate are primitives,
	 * while free is a boxed Boolean, so only free can be null.
	 */
	public long getNoOfUniqueItemNonPoolForReplacementFlag(long wiID, boolean inCirculation, Boolean free, boolean selectionOnDate)
			throws ServerArchipelException;

	/**
	 * Takes only the wearer inventory ID. IPDNonUniqueItem has a counterpart that takes a list of
	 * wearer inventories and returns a map.
	 */
	public long getNoOfNonUniqueItemForReplacementFlag(long wiID) throws ServerArchipelException;

	public long getNoOfUniqueItemNonPool_ChargedForLoss(long wiID) throws ServerArchipelException;

	public void loadInfoForTreatmentScan(Scan scan) throws ServerArchipelException;

	/**
	 * Returns a Timestamp. For the same unique item ID, getLastScanForUniqueItemCGP returns a long
	 * and getLastChronologicalScan a whole Scan.
	 */
	public Timestamp getlastScanForUniqueItem(long uniqueItemId) throws ServerArchipelException;

	/**
	 * Returns a typed list of Timestamps, and the signature does not bound its size.
	 */
	public List<Timestamp> getLastThreeRewashesForUniqueItem(long uniqueItemId) throws ServerArchipelException;

	/**
	 * Returns an int, unlike the long-returning replacement-flag counts. The automatic flag is an
	 * int and free is a nullable Boolean.
	 */
	public int getNoOfUniqueItemNonPoolForFlag(long wiID, int automaticFlag, Boolean free) throws ServerArchipelException;

	/**
	 * The two treatment queries are keyed differently. This one takes the scan ID, and
	 * getTreatmentScanCharacteristics takes a treatment scan ID.
	 */
	public TreatmentScan getTreatmentScanInfo(long scanID) throws ServerArchipelException;

	public ArrayList getTreatmentScanCharacteristics(long treatmentScanID) throws ServerArchipelException;

	public void deleteCancelledScanFromOSB(long uniqueitemID) throws ServerArchipelException;

	/**
	 * Returns a raw list for one unique item, with rowCount passed as an int.
	 */
	public ArrayList getScanHistory(long uniqueItemID, int rowCount) throws ServerArchipelException;

	/**
	 * The order here is selectionOnDate then free, the reverse of the four-argument
	 * getNoOfUniqueItemNonPoolForReplacementFlag. Boxing lets a swapped call compile, and a null
	 * free landing in the primitive slot throws NullPointerException on unboxing.
	 */
	public long getNoOfUniqueItemNonPoolForBothReplacementFlag(long wiID, boolean selectionOnDate, Boolean free)
			throws ServerArchipelException;

	public int getNoOfUniqueItemsCustomerOwned(long wiID, Boolean free) throws ServerArchipelException;

	public boolean isStockInventoryAlreadyScanned(String IDCode) throws ServerArchipelException;

	/**
	 * The primary ID is a String and the scan date a java.sql.Timestamp. The business unit,
	 * transaction type and stop are long IDs, and the workstation is a code string.
	 */
	public void updateScanForOnSiteScan(String primaryID, long buID, java.sql.Timestamp scanDate, long transactionTypeID, long stopID, String wsCode)
			throws ServerArchipelException;

	/**
	 * Two transaction type IDs follow the stay ID, old before new. All four arguments are longs,
	 * so a swapped pair still compiles.
	 */
	public void updateTransactionForLastScan(long uniqueItemID, long stayID, long oldTransationTypeID, long newTransactionTypeID)
			throws ServerArchipelException;

	public long getLastScanForUniqueItemCGP(long uniqueItemId) throws ServerArchipelException;

	public ArrayList getCollectionForWNC(long noteNumber) throws ServerArchipelException;

	public boolean ExistsIssueScanPool(long uniqueItemId) throws ServerArchipelException;

	public String getSortStringFromDB(long custID, long uiID, long rsID, boolean hasSortingSupport)
			throws ServerArchipelException;

	/**
	 * Throws java.sql.SQLException rather than ServerArchipelException, so callers catch a
	 * different checked exception here than for the rest of this interface.
	 */
	public void callImportSoilScan(Plant plant, String fileName) throws java.sql.SQLException;

	public void updateBatchNumberForScan(long scanId, String cloneBatchNumber) throws ServerArchipelException;

	/**
	 * Takes only the unique item ID. getNextChronologicalScan takes a Timestamp plus that ID and
	 * also returns a Scan.
	 */
	public Scan getLastChronologicalScan(long uniqueItemID) throws ServerArchipelException;

	public Scan getNextChronologicalScan(Timestamp scanTimestamp, long uniqueItemID) throws ServerArchipelException;

	public void updateNextUniqueItemScan(long scanID, long previousStayID) throws ServerArchipelException;

	/**
	 * Takes a typed list of Scan together with one web service transaction ID for the whole list.
	 */
	public void batchInsertScans(ArrayList<Scan> scans, long webServiceTransactionID) throws ServerArchipelException;

	/**
	 * Returns a boolean, and takes the same argument types as getNextChronologicalScan in reverse
	 * order: item ID first, Timestamp second.
	 */
	public boolean existsLaterScan(long uniqueItemId, Timestamp scanTimestamp) throws ServerArchipelException;

	public void createScanForPNContainerContentUIForUnloadScan(long packingNoteContainerID, Timestamp scanDateTime, long routeID)
			throws ServerArchipelException;

	/**
	 * There are four cancel-packing-note updates. Two take the note number and a business unit ID,
	 * two take the packing note ID alone. IPDUniqueItem declares a matching set.
	 */
	public void updateScansORPacksForCancelPackingNote(long pnNoteNumber, long businessUnitID)
			throws ServerArchipelException;

	public void updateScansForCancelPackingNote(long pnNoteNumber, long businessUnitID) throws ServerArchipelException;

	public void updateScansforORDeleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException;

	public void updateScansforDeleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException;

	/**
	 * Returns a Customer object for a business unit ID and a scan station code string.
	 */
	public Customer getLastScannedCustomer(long buId, String scanStation) throws ServerArchipelException;
}
