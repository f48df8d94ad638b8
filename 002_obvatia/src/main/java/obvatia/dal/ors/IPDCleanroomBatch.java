/*
 * Adds to the generic CleanroomBatch delegate what the batch workflow needs beyond plain
 * persistence: batch numbering and ID lookup, status and date changes, content and
 * customer-container lookups, scan validations and bulk status moves over lists of batch IDs. Most
 * methods throw ServerArchipelException, but some declare java.sql.SQLException instead or as
 * well, so callers must handle both kinds. Batches are mostly addressed by primitive long IDs,
 * which cannot be null. The two lookups by batch number also take a business unit ID.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTODouble;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.dto.ors.DTOCleanroomBatchContent;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of CleanroomBatch objects, implemented by PDCleanroomBatch.
 */
public interface IPDCleanroomBatch extends IPersistenceDelegate<CleanroomBatch> {

	/**
	 * Takes the column or field to search as a string together with an array of IDs, so one call
	 * covers a whole set of IDs.
	 */
	public boolean isWearerInventoryInBatch(String strSearchField, long[] searchIds) throws ServerArchipelException;

	/**
	 * The result is a primitive long, so an empty result cannot come back as null, and
	 * SQLException may escape as well as ServerArchipelException.
	 */
	public long getMaxBatchNumber() throws SQLException, ServerArchipelException;

	public void changeCleanroomBatchStatus(CleanroomBatch cb) throws ServerArchipelException;

	public void setClosingDate(CleanroomBatch cb) throws ServerArchipelException;

	public void setCompletionDate(CleanroomBatch cb) throws ServerArchipelException;

	/**
	 * The status is an int code and the primary ID a string; the result is a typed List of whole
	 * batch objects.
	 */
	public List<CleanroomBatch> findCleanroomBatchForUIAndStatus(int batchstatus, String primaryid)
			throws ServerArchipelException;

	public void changeTreatmentDocumentFileName(CleanroomBatch cb, String filename) throws ServerArchipelException;

	/**
	 * Declares only SQLException, not ServerArchipelException, unlike most neighbours.
	 */
	public long findTreatmentScanForCleanroomBatch(CleanroomBatch cleanroomBatch) throws SQLException;

	public void storeWashCycleNumber(long batchID, String washCycleNumber) throws ServerArchipelException;

	public List<DTOCleanroomBatchContent> getCleanroomBatchContent(long cleanroomBatchID) throws ServerArchipelException;

	public DTODouble getPiecesAndWeight(long cleanroomBatchID, boolean onlyWeight) throws ServerArchipelException;

	public List<DTOCleanroomBatch> getCollectionForCleanroomBatchControl(SelectionCriteria sc)
			throws ServerArchipelException;

	public List<DTOCleanroomBatch> getCollectionForCleanroomBatchPacking(SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * Returns the concrete ArrayList type, while the two collection methods above return List.
	 */
	public ArrayList<DTOCleanroomBatch> getCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * This variant and the FromContent one below share the same parameters: scan info, batch ID
	 * and customer number.
	 */
	public String getCustomerContainerForOutscan(UniqueItemScanInfo uisi, long cbId, long customerNumber)
			throws ServerArchipelException;

	public String getCustomerContainerForOutscanFromContent(UniqueItemScanInfo uisi, long cbId, long customerNumber)
			throws ServerArchipelException;

	/**
	 * Takes only a batch ID and customer number, with no scan info.
	 */
	public String getCustomerContainerForCleanroombatch(long cleanroomBatchId, long customerNo)
			throws ServerArchipelException;

	public long getCleanroomBatchID(long cleanroomBatchNo, long businessunitID) throws ServerArchipelException;

	public boolean existItemsInBatchWithSterilizationDate(long cleanroomBatchId) throws ServerArchipelException;

	/**
	 * This method and the next declare only SQLException; this one takes the whole batch object,
	 * the next takes IDs, a distribution point and a fromFlagScanPool flag.
	 */
	public boolean validateScanInGarmentInCleanroomBatchScanned(UniqueItemScanInfo uisi, CleanroomBatch cb)
			throws SQLException;

	public boolean validateScanInGarmentInCleanroomBatchCounted(UniqueItemScanInfo uisi, long cleanroomBatchID, long distributionPointID, boolean fromFlagScanPool)
			throws SQLException;

	public void updateCleanroomBatch(DTOCleanroomBatch cleanroomBatchDto) throws ServerArchipelException;

	public void updateCleanroomBatchWorkstation(long cleanroomBatchid, long workstationId) throws ServerArchipelException;

	public void updateRejectedCleanroomBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException;

	public void clearInternalCartForCleanroomBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException;

	/**
	 * Returns a boolean result, whereas the other update and clear methods around it return void.
	 */
	public boolean removeCartFromCleanroomBatch(long cleanRoomBatchID, long cartID) throws ServerArchipelException;

	public void updatePrintedCleanroomBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException;

	public boolean validateMarketSegment(long customerID, long cleanroomBatchID) throws ServerArchipelException;

	public boolean validateOwnBatchCustomer(long customerID, long cleanroomBatchID) throws ServerArchipelException;

	public boolean validateNotOwnBatchCustomer(long customerID, long cleanroomBatchID) throws ServerArchipelException;

	/**
	 * Takes no batch ID: both washing process codes are passed in as strings.
	 */
	public boolean validateWashingProcess(String washingProcessCode, String cleanroomBatchWashingProcessCode)
			throws ServerArchipelException;

	/**
	 * Each of the status methods from here to updateCleanroomBatchStatusBackToOpen takes a
	 * List<Long> of batch IDs, so one call can cover several batches.
	 */
	public void updateCleanroomBatchStatusToWashed(List<Long> cleanroomBatchIDList) throws ServerArchipelException;

	public void updateCleanroomBatchStatusToDried(List<Long> cleanroomBatchIDList) throws ServerArchipelException;

	public void updateCleanroomBatchStatusToFolded(List<Long> cleanroomBatchIDList) throws ServerArchipelException;

	public void updateCleanroomBatchStatusToCompleted(List<Long> cleanroomBatchIDList) throws ServerArchipelException;

	public void updateCleanroomBatchStatusToOutOfCleanroom(List<Long> cleanroomBatchIDList) throws ServerArchipelException;

	public void updateCleanroomBatchStatusBackToWashed(List<Long> cleanroomBatchIDList) throws ServerArchipelException;

	public void updateCleanroomBatchStatusBackToDried(List<Long> cleanroomBatchIDList) throws ServerArchipelException;

	public void updateCleanroomBatchStatusBackToOpen(List<Long> cleanroomBatchIDList) throws ServerArchipelException;

	public void updateRepairBatch(long cleanroomBatchID, boolean isRepairBatch) throws ServerArchipelException;

	public void updateBatchWhenReopen(long cleanroomBatchID) throws ServerArchipelException;

	public boolean validateWashingProcessForBatchItems(long cleanroomBatchID, long washingProcessID)
			throws ServerArchipelException;

	public long getNumber(long cleanroomBatchID) throws ServerArchipelException;

	/**
	 * Returns a long although its name reads like a predicate, so callers receive a number rather
	 * than true or false.
	 */
	public long isItemOutscanedInOtherBatch(long uisiId, long cleanroomBatchID) throws ServerArchipelException;

	/**
	 * Returns a List, so one unique item can yield several batches; the ragged-item lookup below
	 * has the same shape.
	 */
	public List<CleanroomBatch> getCleanroomBatchForUniqueItem(long uisiId) throws ServerArchipelException;

	public List<CleanroomBatch> getCleanroomBatchForRaggedItem(long raggedItemID) throws ServerArchipelException;

	/**
	 * Returns a CleanroomBatch object rather than a bare ID, and needs the business unit ID beside
	 * the number.
	 */
	public CleanroomBatch getCleanroomBatchIDAndStatusByNumber(long cleanroomBatchNumber, long buID)
			throws ServerArchipelException;

	/**
	 * Returns java.sql.Date and is keyed by business unit and distribution point, with no batch
	 * ID.
	 */
	public Date getMaxSoilCountDateForCleanRoomBatch(long businessUnitID, long dpID) throws ServerArchipelException;

	/**
	 * Takes only the scan info: no batch ID or customer number, unlike the two other
	 * customer-container variants for outscan.
	 */
	public String getCustomerContainerForOutscanFromContentFromOtherBatch(UniqueItemScanInfo uisi)
			throws ServerArchipelException;

	public String getOpenCRBforPN(long pnID) throws ServerArchipelException;

	/**
	 * This method and the next take an int allowance and throw ServerArchipelException, unlike the
	 * SQLException-only scan validations above; the next one also takes a distribution point ID.
	 */
	public boolean validateScanInGarmentInCRBC(UniqueItemScanInfo uisi, long cleanroomBatchID, int ssUnexpAllowanceCRBOutScan)
			throws ServerArchipelException;

	public boolean validateScanInGarmentInCRBCountContent(UniqueItemScanInfo uisi, long cleanroomBatchID, long distributionPointID, int ssUnexpAllowanceCRBOutScan)
			throws ServerArchipelException;
}
