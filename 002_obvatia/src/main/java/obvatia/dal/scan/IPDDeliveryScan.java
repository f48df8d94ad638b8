/*
 * Declares the storage operations for DeliveryScan records: marking scans to process, selecting
 * scans for delivery notes, garment and work order flows, packing note restore and removal,
 * outscan sort batch updates, duplicate cleanup and many existence checks. Scans are reached by
 * business unit, distribution and delivery point, route control, packing note, plant department,
 * unique item ID or String ID code. Many methods take long runs of positional long and boolean
 * parameters, so swapping two of the same type compiles silently. Every method can throw
 * ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.dto.delivery.DTODeliveryScan;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Data access of DeliveryScan objects, implemented by PDDeliveryScan.
 */
public interface IPDDeliveryScan extends IPersistenceDelegate<DeliveryScan> {

	/**
	 * Overloaded by the next method, which adds a java.sql.Date, and by a three-argument work
	 * order form further down; the six long IDs are positional, so their order must match exactly.
	 */
	public void setDeliveryScansToProcess(long businessUnitID, long distributionPointID, long deliveryPointID, long routeControlID, long packingNoteID, long plantDepartmentID)
			throws ServerArchipelException;

	public void setDeliveryScansToProcess(long businessUnitID, long distributionPointID, long deliveryPointID, long routeControlID, long packingNoteId, long plantDepartmentId, Date date)
			throws ServerArchipelException;

	/**
	 * Takes the same parameter types as getAllNotProcessedDeliveryScans but returns DeliveryScan
	 * objects instead of DTODeliveryScan.
	 */
	public ArrayList<DeliveryScan> getAllNotProcessedDeliveryScansOld(int tableType, SelectionCriteria conditions)
			throws ServerArchipelException;

	/**
	 * Base form with 19 parameters; the two overloads after it add a SelectionCriteria, then a
	 * fromOSB flag and a cleanroom batch ID, for 20 and 22 parameters.
	 */
	public ArrayList getDeliveryScansForDeliveryNote(long processingBusinessUnitID, long customerID, long departmentID, long distributionPointID, long routeControlID, long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog, boolean calledFromBatchDNDialog, boolean calledFromOutscanDialog, long deliveryPointID, boolean soilAndClean, Date deliveryDate, long internalBusinessUnitId, long internalPlantDepartmentId, int plantDepartmentSelection, int deliveryDateSelectionMode, ArrayList<Long> deliveryPoints, boolean useRouteDateOnly, long garmentBatchID)
			throws ServerArchipelException;

	public ArrayList getDeliveryScansForDeliveryNote(long processingBusinessUnitID, long customerID, long departmentID, long distributionPointID, long routeControlID, long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog, boolean calledFromBatchDNDialog, boolean calledFromOutscanDialog, long deliveryPointID, boolean soilAndClean, Date deliveryDate, long internalBusinessUnitId, long internalPlantDepartmentId, int plantDepartmentSelection, int deliveryDateSelectionMode, ArrayList<Long> deliveryPoints, boolean useRouteDateOnly, long garmentBatchID, SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * The three overloads differ only by trailing arguments, so the number of arguments in a call
	 * decides which one runs.
	 */
	public ArrayList getDeliveryScansForDeliveryNote(long processingBusinessUnitID, long customerId, long departmentID, long distributionPointID, long routeControlID, long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog, boolean calledFromBatchDNDialog, boolean calledFromOutscanDialog, long deliveryPointID, boolean soilAndClean, Date deliveryDate, long internalBusinessUnitId, long internalPlantDepartmentId, int plantDepartmentSelection, int deliveryDateSelectionMode, ArrayList<Long> deliveryPoints, boolean useRouteDateOnly, long garmentBatchID, SelectionCriteria sc, boolean fromOSB, long cleanroomBatchID)
			throws ServerArchipelException;

	public int getNoOfGarmentsInLocker(long packingnoteID) throws ServerArchipelException;

	public int getNoOfLockers(long packingnoteID) throws ServerArchipelException;

	/**
	 * Returns an int, while removeAllForPackingNote on the next line returns nothing.
	 */
	public int restoreAllForCancelPackingNote(long packingNoteID, long uniqueItemID) throws ServerArchipelException;

	public void removeAllForPackingNote(long packingNoteID) throws ServerArchipelException;

	/**
	 * Returns an int quantity; the delivery notes come as a raw ArrayList whose element type the
	 * compiler does not check.
	 */
	public int getRealDeliveredQty(long wEmplID, long customerID, long productID, long sizeDefID, long finMethID, boolean checkForChargeWashing, ArrayList deliveryNotes)
			throws ServerArchipelException;

	public boolean existsDeliveryScanforProduct(long productID, long sizeDefID, long finMethID, long pnID)
			throws ServerArchipelException;

	public ArrayList getOutstandingRecords(long customerID, long buID) throws ServerArchipelException;

	/**
	 * Three overloads: by unique item only, with a packing note, and with an
	 * exceptOutscanNoDelivery flag.
	 */
	public void deleteAllDeliveryScansConectedToUniqueItem(long uniqueitemID) throws ServerArchipelException;

	public void deleteAllDeliveryScansConectedToUniqueItem(long uniqueitemID, long packingNoteID)
			throws ServerArchipelException;

	public void deleteAllDeliveryScansConectedToUniqueItem(long uniqueitemID, long packingNoteID, boolean exceptOutscanNoDelivery)
			throws ServerArchipelException;

	public ArrayList getDeliveryScansStatusNotAssigned(long businessUnitID, long distributionPointID, long deliveryPointID, long routeControlID, long plantDepartmentID)
			throws ServerArchipelException;

	/**
	 * The outscan value is an int, not a boolean, as also in
	 * deleteOrUpdateDeliveryScansFromRepairOrTreatmentScan and updateDS_Outscannodelivery.
	 */
	public void deleteOrUpdateDeliveryScansFromOutscanSortBatch(long uniqueitemID, Timestamp scanTime, int outScanNoDelivery)
			throws ServerArchipelException;

	/**
	 * Returns the base PersistentObject, so callers must cast it.
	 */
	public PersistentObject getDeliveryScanInfoForDispatchCards(long routeControlID, long langID)
			throws ServerArchipelException;

	/**
	 * Returns a java.sql.Date for a unique item within a given business unit.
	 */
	public Date getDeliveryDateForDeliveryNoteOnDeliveryScans(long uniqueitemID, long uniqueItemBUID)
			throws ServerArchipelException;

	public void deleteOrUpdateDeliveryScansFromRepairOrTreatmentScan(long uniqueitemID, int outScanNoDelivery, long uniqueItemBUID)
			throws ServerArchipelException;

	/**
	 * Takes the whole Customer object rather than its ID, alongside a raw ArrayList of delivery
	 * notes.
	 */
	public ArrayList getDeliveryScansPerWearerToInvoice(ArrayList deliveryNotes, long plantLanguageID, Customer cust)
			throws ServerArchipelException;

	public ArrayList getDeliveryScansForWorkOrder(long businessUnitID, long workOrderID, boolean firstRecord)
			throws ServerArchipelException;

	/**
	 * This three-argument overload keys on a work order line, not on distribution or delivery
	 * points.
	 */
	public void setDeliveryScansToProcess(long businessUnitID, long packingNoteID, long workOrderLineID)
			throws ServerArchipelException;

	public ArrayList getOutstandingRecordsForRouteControl(long rcID) throws ServerArchipelException;

	public void updateRouteControlOnly(DeliveryScan ds) throws ServerArchipelException;

	/**
	 * The cleanup mode is an int, passed with a PlantProcess.
	 */
	public void cleanUpDeliveryScans(PlantProcess plantprocess, int cleanUpdeliveryScans) throws ServerArchipelException;

	public ArrayList getAllDeliveryScansForRestoreORPacks(long packingNoteID, int poolItem) throws ServerArchipelException;

	/**
	 * Returns nothing; makeDeliveryScan on the next line takes the same UniqueItem and returns a
	 * DeliveryScan.
	 */
	public void createOrUpdateDeliveryScansFromOutscanSortBatch(UniqueItem uniqueItem) throws ServerArchipelException;

	public DeliveryScan makeDeliveryScan(UniqueItem uniqueItem) throws ServerArchipelException;

	/**
	 * Returns a long count, where the other counts in this interface are int.
	 */
	public long getDeliveryScanCountForNoDeliveryReason(long uniqueItemID, long plantDepartmentID)
			throws ServerArchipelException;

	/**
	 * Overloaded with a raw ArrayList of stops in place of one stop ID; both take the same
	 * newRouteControlId.
	 */
	public void updateDeliveryScansForCancelOrMoveStop(long stopID, long newRouteControlId) throws ServerArchipelException;

	public void updateDeliveryScansForCancelOrMoveStop(ArrayList stopList, long newRouteControlId)
			throws ServerArchipelException;

	/**
	 * Returns an int and takes both the UniqueItem and an existing DeliveryScan.
	 */
	public int updateDeliveryScansForRejectedOutscanSortBatch(UniqueItem uniqueItem, DeliveryScan ds)
			throws ServerArchipelException;

	/**
	 * chargeWashingUpdate is a boolean switch passed with the raw scan list and the packing note
	 * ID.
	 */
	public void updatePNDeliveryScans(ArrayList deliveryScans, long packingNoteID, boolean chargeWashingUpdate)
			throws ServerArchipelException;

	public void removeDeliveryScanNoPackingNote(long uniqueitemID) throws ServerArchipelException;

	/**
	 * The batch number is a String here but a long in
	 * getAllDeliveryScansForBatchAndDistributionPoint.
	 */
	public void deleteDeliveryScanForBatch(long uniqueitemID, String batchNumber) throws ServerArchipelException;

	public void deleteDeliveryscanDuplicates(long pnID, long uniqueItemID) throws ServerArchipelException;

	public ArrayList getCollectionForGDTransSendToGD(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The workstation is identified by a String code, not an ID.
	 */
	public DeliveryScan getOldestDSnotOnDN(String workstationCode, long buID, Date deliveryDate)
			throws ServerArchipelException;

	public void updateDS_Outscannodelivery(long buID, long dsID, Timestamp scanTimestamp, int value)
			throws ServerArchipelException;

	/**
	 * The item is identified by its String ID code, unlike
	 * getDeliveryScanForPackingNoteAndUniqueItem, which takes a long ID; the next method has
	 * identical parameter types.
	 */
	public boolean existsDeliveryScanForPackingNoteAndUniqueItem(long packingNoteID, String IDCode)
			throws ServerArchipelException;

	public boolean existsDeliveryScanOrScanForPackingNoteAndUniqueItem(long packingNoteID, String IDCode)
			throws ServerArchipelException;

	/**
	 * Uses a Timestamp, which carries time of day, unlike the java.sql.Date parameters elsewhere.
	 */
	public boolean existsDeliveryScanForFreeCleanChange(long uniqueItemID, Timestamp scanTimestamp)
			throws ServerArchipelException;

	public boolean isFromStock(long uniqueitemID) throws ServerArchipelException;

	public boolean existsWearerEmploymentForDeliveryScan(long uniqueItemID, long packingNoteID)
			throws ServerArchipelException;

	/**
	 * Takes a typed list of DeliveryScan objects.
	 */
	public void batchInsertDeliveryScans(ArrayList<DeliveryScan> deliveryScans) throws ServerArchipelException;

	/**
	 * Overloaded by the next method with an extra notLinkedOnPackingNote flag.
	 */
	public ArrayList<DeliveryScan> getAllDeliveryScansForBatchAndDistributionPoint(long batchNumber, long distributionPointLinkId, long cleanroomBatchCustomerID)
			throws ServerArchipelException;

	public ArrayList<DeliveryScan> getAllDeliveryScansForBatchAndDistributionPoint(long batchNumber, long distributionPointLinkId, long cleanroomBatchCustomerID, boolean notLinkedOnPackingNote)
			throws ServerArchipelException;

	public boolean isUniqueItemDelivered(long uniqueItemID, long wearerEmploymentID) throws ServerArchipelException;

	public DeliveryScan getDeliveryScanForPackingNoteAndUniqueItem(long packingNoteID, long uniqueItemID)
			throws ServerArchipelException;

	/**
	 * scanLevel is an int passed with the customer packing note ID.
	 */
	public boolean existsDeliveryScanForChildCustomerPackingNotes(long customerPackingNoteID, int scanLevel)
			throws ServerArchipelException;

	public boolean existsDeliveryScanForLinkedCustomerPackingNoteAndUniqueItem(long packingNoteID, String IDCode)
			throws ServerArchipelException;

	/**
	 * Returns DTOs, not DeliveryScan objects; getAllNotProcessedProducts below takes the same
	 * parameter types.
	 */
	public ArrayList<DTODeliveryScan> getAllNotProcessedDeliveryScans(int tableType, SelectionCriteria conditions)
			throws ServerArchipelException;

	public ArrayList<DTODeliveryScan> getAllNotProcessedProducts(int tabNumber, SelectionCriteria conditions)
			throws ServerArchipelException;

	/**
	 * Twelve parameters with a referenceDate and a forProcessing flag but no route control ID.
	 */
	public ArrayList getDeliveryScansForGarmentDN(long processingBusinessUnitID, long customerID, long departmentID, long distributionPointID, long processingPlantDepartmentID, Date referenceDate, long internalBusinessUnitId, long internalPlantDepartmentId, int plantDepartmentSelection, int deliveryDateSelectionMode, ArrayList<Long> deliveryPoints, boolean forProcessing)
			throws ServerArchipelException;

	public void deleteDuplicateNotProcessedDeliveryScans(long businessUnitId) throws ServerArchipelException;

	/**
	 * Returns a DTORouteDeliveryDateInfo for a String ID code, not a DeliveryScan.
	 */
	public DTORouteDeliveryDateInfo getDeliveryScanForUniqueItem(String IDCode) throws ServerArchipelException;

	public void deleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException;

	/**
	 * Returns a typed list for one delivery load ID.
	 */
	public ArrayList<DeliveryScan> getDeliveryScansForUniqueItemDeliveryLoad(long deliveryLoadID)
			throws ServerArchipelException;
}
