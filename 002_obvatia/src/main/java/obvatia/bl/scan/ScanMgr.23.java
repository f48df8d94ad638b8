package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.uhf.UHFReaderStatus;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.garment.IPDStockTransferHeader;
import obvatia.dal.garment.IPDStockroomShippingScan;
import obvatia.dal.garment.IPDWorkOrderLinePreparation;
import obvatia.dal.ors.IPDCleanroomBatch;
import obvatia.dal.ors.IPDCleanroomBatchContent;
import obvatia.dal.product.IPDTreatmentType;
import obvatia.dal.scan.IPDBatchJobContent;
import obvatia.dal.scan.IPDBundleSortBox;
import obvatia.dal.scan.IPDCustomerReasonCode;
import obvatia.dal.scan.IPDMultiReadScanBatch;
import obvatia.dal.scan.IPDMultiReadScanBatchContents;
import obvatia.dal.scan.IPDProductionProcessBuffer;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.uhf.IPDUHFConcentrator;
import obvatia.dal.uhf.IPDUHFReaderStatus;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {

	private transient IPDUniqueItem pdUniqueItem;

	private transient IPDCustomer pdCustomer;

	private transient IPDUniqueItemFlag pdUniqueItemFlag;

	private transient IPDPackingNote pdPackingNote;
	
	private transient IPDBatchJobContent pdBatchJobContent;
	
	private transient IPDStockTransferHeader pdStockTransferHeader;

	private transient IPDMultiReadScanBatchContents pdMultiReadScanBatchContents;

	private transient IPDMultiReadScanBatch pdMultiReadScanBatch;

	private transient IPDCustomerReasonCode pdCustomerReasonCode;

	private transient IPDBundleSortBox pdBundleSortBox;

	private transient IPDTreatmentType pdTreatmentType;

	private transient IPDCleanroomBatch pdCleanroomBatch;

	private transient IPDCleanroomBatchContent pdCleanroombatchContent;

	private transient IPDUHFConcentrator pdUHFConcentrator;

	private transient IPDUHFReaderStatus pdUhfReaderStatus;

	private transient IPDProductionProcessBuffer pdProductionProcessBuffer;

	private transient IPDStockroomShippingScan pdStockroomShippingScan;

	private transient IPDWorkOrderLinePreparation pdWorkOrderLinePreparation;

	/**
	 * Treatment types set at PLPC level take priority. The product-level list is used only when
	 * the PLPC query gives null or an empty list. Each returned type is then loaded with its
	 * dependencies. The result can still be null.
	 */
	@Override
	public List<TreatmentType> getTreatmentTypesForUIForInscanInCleanroomBatch(String primaryID) throws ServerArchipelException {
		List<TreatmentType> list = null;
		//try the PLPC level first for the UI
		//if it is empty fall back to the product level

		list = pdTreatmentType.getTreatmentTypesForUIFromPLPCLevel(primaryID);
		if  (list == null || list.isEmpty()){
			list = pdTreatmentType.getTreatmentTypesForUIFromProductLevel(primaryID);
		}
		//obtain dependencies
		if (list != null && ! list.isEmpty()){
			for (TreatmentType tt : list){
				pdTreatmentType.load(tt);
			}
		}
		return list;
	}

	/**
	 * Writes only the treatment type column of the batch row and leaves the other columns alone.
	 * The batch must already have a treatment type, or getID on it fails.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void changeTreatmentType(CleanroomBatch batch) throws ServerArchipelException {
		pdCleanroomBatch.updateColumn(
				"CLEANROOMBATCH", "CLEANROOMBATCH_ID", Long.valueOf(batch.getID()),
				"TREATMENTTYPE_ID", Long.valueOf(batch.getTreatmentType().getID()),
				2);

	}

	@Override
	public List<CleanroomBatch> findCleanroomBatchForUIAndStatus(int batchstatus, String primaryid) throws ServerArchipelException {
		return pdCleanroomBatch.findCleanroomBatchForUIAndStatus(batchstatus, primaryid);
	}

	@Override
	public boolean isWearerInventoryInBatch(String strSearchField, long[] searchIds) throws ServerArchipelException {
		return pdCleanroomBatch.isWearerInventoryInBatch(strSearchField,searchIds);
	}

	@AbsTransactional(doCommit=true)
	@Override
	public void rejectCleanroomBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException {
		scanService.rejectCleanroomBatch(cleanroomBatch);
	}

	/**
	 * Loads the batch first so storing it only changes the treatment type and does not overwrite
	 * the other fields with values from the caller's copy. Afterwards every flag that carries a
	 * treatment type is dropped from each item in the batch.
	 */
	@AbsTransactional(doCommit = true)
	@Override
	public void executeTreatmentOnCleanroomBatch(CleanroomBatch cleanroomBatch, TreatmentType treatmentType)
			throws ServerArchipelException {
		// Reload so the stored batch keeps its current columns and only the treatment type is
		// replaced.
		pdCleanroomBatch.load(cleanroomBatch);
		cleanroomBatch.setTreatmentType(treatmentType);
		pdCleanroomBatch.store(cleanroomBatch);

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CLEANROOMBATCH", 1, Long.valueOf(cleanroomBatch.getID()), 9);
		List<CleanroomBatchContent> batchContents = pdCleanroombatchContent.getCollection(sc);
		//remove the flag once is executed
		if (batchContents != null){
			for(CleanroomBatchContent cbc : batchContents){
				pdUniqueItem.load(cbc.getUniqueItem());
				UniqueItem ui =cbc.getUniqueItem();
				// Removal goes through the iterator so the item's flag collection can be changed
				// while it is walked. A plain for-each with a remove call would throw
				// ConcurrentModificationException.
				for (Iterator<UniqueItemFlag> it = ui.getAllUniqueItemFlags().iterator();it.hasNext();){
					UniqueItemFlag uif = it.next();
					if (uif.getTreatmentType() != null){
						it.remove();
						// The in-memory removal and the stored row removal must stay paired, or
						// the item's flags and the database drift apart. Flags without a treatment
						// type are left untouched.
						pdUniqueItemFlag.removeUniqueItemFlag(ui.getID(), uif.getID());
					}
				}
			}
		}
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void cloneBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException {
		scanService.cloneBatch(cleanroomBatch);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void addTreatmentScanAndCharacteristics(CleanroomBatch cleanroomBatch, ArrayList<TreatmentScan> characteristics,
			boolean storeCharacteristics) throws ServerArchipelException {
		scanService.addTreatmentScanAndCharacteristics(cleanroomBatch,characteristics,storeCharacteristics);
	}

	@Override
	public BundleSortBox getBundleSortBoxWithContents(long uniqueItemID, long productID, long sizeID, long customerID)
			throws ServerArchipelException {
		return pdBundleSortBox.getBundleSortBoxWithContents(uniqueItemID, productID, sizeID, customerID);
	}

	@Override
	public boolean existsBundleSortBoxContent(long uniqueItemID) throws ServerArchipelException {
		return pdBundleSortBox.existsBundleSortBoxContent(uniqueItemID);
	}

	/**
	 * The items' reference to the box is cleared before the box row is removed, so no item is left
	 * pointing at a deleted box.
	 */
	@AbsTransactional(doCommit = true)
	@Override
	public void clearBox(long id) throws ServerArchipelException {

		BundleSortBox bsb = null;

		pdBundleSortBox.updateUIWhenRemoveBundleSortBox(id);
		pdBundleSortBox.remove(id);
	}

	@Override
	public ArrayList<BundleSortBox> getAllBundleSortBoxes(SelectionCriteria sc) throws ServerArchipelException {
		return pdBundleSortBox.getCollection(sc);
	}

	@Override
	public TreatmentScan findTreatmentScanForCleanroomBatch(CleanroomBatch cleanroomBatch) throws ServerArchipelException {
		return scanService.findTreatmentScanForCleanroomBatch(cleanroomBatch);
	}

	@Override
	public boolean hasClone(CleanroomBatch cleanroomBatch) throws ServerArchipelException {
		return scanService.hasClone(cleanroomBatch);
	}

	/**
	 * Issues the items into the bundle sort box and then checks whether that box has reached
	 * bundleQuantity. The result has three entries in a fixed order: the issue result, then the
	 * box (null when it was bundled), then the list of created bundle codes (empty when nothing
	 * was bundled).
	 */
	@AbsTransactional(doCommit = true)
	@Override
	public ArrayList processIssueItemsForBundleSortScan(int qty, String primaryID, long productID, long sizeID,
			int poolType, long customerID, int qualityGradeType, long reasonCodeID, boolean printLabels,
			long bundleSortBoxID, int bundleQuantity) throws ServerArchipelException {

		ArrayList result = new ArrayList(3);
		ScanProcedures scanProcedures = getScanProcedures();
		result.add(scanProcedures.issueItemsForBundleSortScan(qty, primaryID, productID, sizeID, poolType,
				customerID, qualityGradeType, reasonCodeID, printLabels, bundleSortBoxID));

		ArrayList<String> bundles = new ArrayList<String>(1);
		// The box is looked up by product, size and customer with uniqueItemID -1, because after
		// an issue there is no single scanned item to locate it by.
		BundleSortBox bsb = pdBundleSortBox.getBundleSortBoxWithContents(-1, productID, sizeID, customerID, true);

		// A box holding exactly bundleQuantity items is bundled too. If bundleQuantity is 0 or
		// less, any existing box is always bundled. All contents go into the bundles, not just
		// bundleQuantity of them.
		if (bsb != null && bsb.getNumberOfItems() >= bundleQuantity){
			// a full box is bundled, so no box is returned to the caller
			bundles = getScanProcedures().createBundles("", true, 1, customerID, productID, sizeID, -1, bsb.getNumberOfItems(), bundleQuantity, bsb.getAllBundleSortBoxContents());
			bsb = null;
		}
		result.add(bsb);
		result.add(bundles);
		return result;
	}

	/**
	 * Returns two entries: the box holding the scanned item, then the created bundle codes. Unlike
	 * the issue variant, the box is still returned after it has been bundled, so callers must not
	 * take a non-null box to mean it is still open.
	 */
	@AbsTransactional(doCommit = true, throwToCaller = ScanException.class)
	@Override
	public ArrayList processBundleSortScan(long uniqueItemID, ArrayList scanFlags, boolean accept, int bundleQuantity)
			throws ServerArchipelException, ScanException {
		ArrayList result = new ArrayList(2);
		ScanProcedures scanProcedures = getScanProcedures();

		UniqueItem uniqueItem = scanProcedures.processBundleSortScan(uniqueItemID, scanFlags, accept);

		ArrayList<String> bundles = new ArrayList<String>(1);

		// The box is found only through the scanned item, so product, size and customer are passed
		// as -1.
		BundleSortBox bsb = pdBundleSortBox.getBundleSortBoxWithContents(uniqueItem.getID(), -1, -1, -1);
		if (bsb != null && bsb.getNumberOfItems() >= bundleQuantity){
			bundles = scanProcedures.createBundles("", true, 1,
					uniqueItem.getCustomer() != null ? uniqueItem.getCustomer().getID() : -1,
							uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(),
									uniqueItem.getFinishingMethod() != null ? uniqueItem.getFinishingMethod().getID() : -1,
											bsb.getNumberOfItems(), bundleQuantity, bsb.getAllBundleSortBoxContents());
		}
		result.add(bsb);
		result.add(bundles);
		return result;
	}

	@Override
	public void setCurrentBatchJob(BatchJob bj) throws ServerArchipelException {
		getSession().setCurrentBatchJob(bj);
	}

	@Override
	public ArrayList<CustomerReason> getAllCustomerReasonCodes(SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomerReasonCode.getCollection(sc);
	}

	@Override
	public ArrayList<Customer> getAllCustomersForReasonCode(SelectionCriteria sc) throws ServerArchipelException {
		return pdCustomerReasonCode.getAllCustomersForReasonCode(sc);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void updateCustomerReasonCodes(ArrayList customerReasonCodes) throws ServerArchipelException {
		pdCustomerReasonCode.updateCustomerReasonCodes(customerReasonCodes);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void deleteCustomerReasonCodes(long customerID, long reasonCodeID) throws ServerArchipelException {
		pdCustomerReasonCode.deleteCustomerReasonCodes(customerID, reasonCodeID);
	}

	@Override
	public List<PackingNote> findChildPackingNotesForBulkKnowingAChildPackingNoteInBulk(long childPackingNoteNumber)
			throws ServerArchipelException {
		return scanService.findChildPackingNotesForBulkKnowingAChildPackingNoteInBulk(childPackingNoteNumber);
	}

	@Override
	public boolean hasDeliveryScansForPackingNote(long packingNoteNumber) throws ServerArchipelException {
		return pdPackingNote.hasDeliveryScansForPackingNote(packingNoteNumber);
	}

	@Override
	public int getVirtualNumberMultiRead(long multiReadScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatch.getVirtualNumber(multiReadScanBatchID);
	}

	@Override
	public List<MultiReadOutscanPoolBatchContents> getBatchContentsForOutscanPoolTrackingOnly(long multiScanBatchID)
			throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getBatchContentsForOutscanPoolTrackingOnly(multiScanBatchID);
	}

	/**
	 * Using the given parentID it returns the WorkstationUHFReader entities that are on use by the UHFConcentrator whose ID is parentID
	 */
	@Override
	public List<WorkstationUHFReader> getWorkstationsInUseByUHFConcentrator(long parentID) throws ServerArchipelException {
		return pdUHFConcentrator.getWorkstationsInUseByUHFConcentrator(parentID);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void storeWashCycleNumber(long batchID, String washCycleNumber) throws ServerArchipelException {
		pdCleanroomBatch.storeWashCycleNumber(batchID,washCycleNumber);
	}

	/**
	 * An id of 0 or less means no reader configuration is attended, so nothing is looked up or
	 * changed.
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public void updateStatusForAttendedUhfReaderConfiguration(long uhfReaderConfigurationId, int status) throws ServerArchipelException {
		//if there is no uhfReaderConfiguration then end
		if (uhfReaderConfigurationId <= 0){
			return;
		}
		//get the reader status
		UHFReaderStatus uhfReaderStatus = pdUhfReaderStatus.findUHFReaderStatus(uhfReaderConfigurationId);
		//pass the status to the service
		uhfService.updateStatusForUhfReaderConfiguration(uhfReaderStatus, uhfReaderConfigurationId, status);
	}

	@Override
	public List<Workstation> getScanStationsFeedingThisBuffer(long parentID) throws ServerArchipelException {
		return pdProductionProcessBuffer.getScanStationsFeedingThisBuffer(parentID);
	}

	@Override
	public List<UniqueItem> calculateUniqueItemsForReportMissingItems(DTOMissingItemsParameters parameters, CallbackObject progressBar) throws ServerArchipelException {
		return scanService.calculateUniqueItemsForReportMissingItems(parameters,progressBar);
	}

	@AbsTransactional(doCommit=true)
	@Override
	public long cloneCleanroomBatchFromRejected(CleanroomBatch rejectedCleanroomBatch, CleanroomBatch clonedCleanroomBatch) throws ServerArchipelException {
		return scanService.cloneCleanroomBatchFromRejected(rejectedCleanroomBatch,clonedCleanroomBatch);
	}

	@Override
	public ArrayList<UniqueItem> getAllUniqueItemsForReceiveInStock(String IDCode) throws ServerArchipelException {
		return pdUniqueItem.getAllUniqueItemsForReceiveInStock(IDCode);
	}

	@Override
	public boolean existsOverallPrimaryOrSecondary(String IDCode) throws ServerArchipelException {
		return pdUniqueItem.existsOverallPrimaryOrSecondary(IDCode);
	}

	@Override
	public StockTransferHeader getStockTransferHeader(long stockTransferHeaderId) throws ServerArchipelException {
		return pdStockTransferHeader.getStockTransferHeader(stockTransferHeaderId);
	}

	@Override
	public DistributionPoint getDistributionPointForPrimaryOrSecondaryID(String idCode)
			throws ServerArchipelException {
		return scanService.getDistributionPointForPrimaryOrSecondaryID(idCode);
	}

	@Override
	public List<MultiReadOutscanPoolScanAndCountBatchContents> getBatchContentsForOutscanPoolScanAndCount(
			long multiScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getBatchContentsForOutscanPoolScanAndCount(multiScanBatchID);
	}

	/**
	 * Looks the item up through the scan procedures, passing false as the third argument.
	 */
	@Override
	public UniqueItem getUniqueItemByIDCode(long buID, String IDCode) throws ServerArchipelException {
		return getScanProcedures().getUniqueItemByIDCode(buID, IDCode, false);
	}

	/**
	 * The delivery date comes in as a long and is turned into a SQL date before the query runs.
	 */
	@Override
	public int getNumberOfNewBatches(long delDate, long depID) throws ServerArchipelException {
		Date dDelDate = ABSUtil.fromLongToDate(delDate);
		return pdBatchJobContent.getNumberOfNewBatches(dDelDate, depID);
	}

	@AbsTransactional(doCommit=true)
	@Override
	public long processStockroomShippingScan(UniqueItem uniqueItem, Workstation workstation, long workOrderID) throws ServerArchipelException {
		return scanService.processStockroomShippingScan(uniqueItem, workstation, workOrderID);
	}

	/**
	 * Registers the outscan, picks the next delivery date from today for the work order's
	 * customer, generates the packing notes and clears this workstation's stockroom shipping
	 * scans. The scans are cleared only after the notes exist, so a failure partway keeps the
	 * scans for a retry.
	 */
	@AbsTransactional(doCommit=true)
	@Override
	public List<PackingNote> processWOForStockroomShipping(WorkOrder workOrder, long businessUnitID, long employeeID) throws ServerArchipelException {

		try {
			scanService.registerOutscanForStockroomShippingScan(workOrder.getID(), businessUnitID);

			Date deliveryDate = contractService.getNextDeliveryDateWithinTrans(new Date(System.currentTimeMillis()), workOrder.getCustomer().getID(), -1, 2, true, false, 0L, -2);

			// Generate packing notes
			ArrayList<PackingNote> packingNotes = deliveryService.generateDeliveryNotesFromWorkOrder(null,employeeID, deliveryDate,
					-1, workOrder);

			pdStockroomShippingScan.removeStockroomShippingScansForWS(getSession().getWorkstation().getID());

			// The generated notes are copied into a new list, so later changes by the caller do
			// not touch the list the delivery service returned.
			return packingNotes.stream().collect(Collectors.toList());

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

		return Collections.emptyList();
	}

	@Override
	@AbsTransactional(doCommit=true)
	public void marryChipCodeToUniqueItem(UniqueItem uniqueItem, String newChipCode)
			throws ServerArchipelException {
		scanService.marryChipCodeToUniqueItem(uniqueItem, newChipCode);
	}

	/**
	 * The expected quantity is the number of unique items found for outscan on this work order. An
	 * order with no such items gives 0.
	 */
	@Override
	public int getStockroomShippingQtyExpectedForWO(long workOrderID) throws ServerArchipelException {
		return pdUniqueItem.getAllUniqueItemsForOutscanStockroomShipping(workOrderID).size();
	}

	@Override
	public List<WorkOrderLine> getAllWorkOrderLineForIssueSDO(SelectionCriteria sc) throws ServerArchipelException {
		return scanService.getAllWorkOrderLineForIssueSDO(sc);
	}

	@AbsTransactional(throwToCaller=ScanException.class)
	@Override
	public UniqueItemNonPool getUniqueItemFromUniqueStock(String IDCode, long customerID, long billToCustomerID,
			long masterAccountID, long commonCustomerID, long otherCustomerID, boolean checkRag, boolean isSales,
			int workOrderOrigin, boolean issueForBackOrder) throws ServerArchipelException, ScanException {
		return getScanProcedures().getUniqueItemFromUniqueStock(IDCode,customerID,billToCustomerID,
				masterAccountID,commonCustomerID,otherCustomerID,checkRag,isSales,workOrderOrigin, issueForBackOrder);
	}

	@Override
	public List<MultiReadExchangeCartCleanReturn> getMultiReadExchangeCartCleanReturnCollection(long multiReadBatchId)
			throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getMultiReadExchangeCartCleanReturnCollection(multiReadBatchId);
	}

	@Override
	public List<MultiReadExchangeCartSoilInscans> getMultiReadExchangeCartSoilInscansCollection(long multiReadBatchId)
			throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getMultiReadExchangeSoilWeighingCollection(multiReadBatchId);
	}

	@Override
	public int getQuantityPreparedNotIssued(boolean forWOL, long id) throws ServerArchipelException {
		return pdWorkOrderLinePreparation.getQuantityPreparedNotIssued(forWOL, id);
	}

	/**
	 * The customer row holds two repair switches. The second value applies to COG items and the
	 * first to all others, and any nonzero value allows the repair. For example, values (0, 1)
	 * allow repairs only on COG items. When no customer data is found, repair is refused.
	 */
	@Override
	public boolean isAllowedToRepair(long uniqueItemID, long custId) throws ServerArchipelException {
		boolean isCOG = pdUniqueItem.isUniqueItemCOG(uniqueItemID);
		DTONumber2 customerChargeRepairs = pdCustomer.getChargeRepairsAndRepairsCOG(custId);

		boolean allowToRepair = false;
		if(customerChargeRepairs != null) {
			allowToRepair = isCOG ? customerChargeRepairs.getNumber2() != 0 : customerChargeRepairs.getNumber() != 0;
		}
		return allowToRepair;
	}
}
