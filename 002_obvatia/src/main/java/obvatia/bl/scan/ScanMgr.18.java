package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.GarmentBatch;
import obvatia.bl.garment.GarmentBatchCustDep;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDGarmentBatch;
import obvatia.dal.garment.IPDGarmentBatchSort;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.scan.IPDMultiReadExceptionReason;
import obvatia.dal.scan.IPDMultiReadScanBatch;
import obvatia.dal.scan.IPDMultiReadScanBatchContKnt;
import obvatia.dal.scan.IPDMultiReadScanBatchContents;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDWorkstationSpecialScans;
import obvatia.dal.uhf.IPDUHFTagFilter;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Service facade for scanning, stock reception undo, bag tags, multi-read batches and garment
 * batches. Most methods hand straight through to a data-access object; only the undo-reception
 * lookup, the replacement flag update and the emblem count add logic of their own.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {
	private transient IPDUniqueItem pdUniqueItem;
	private transient IPDRaggedItem pdRaggedItem;
	private transient IPDScan pdScan;
	private transient IPDNonUniqueItem pdNonUniqueItem;
	private transient IPDUniqueItemFlag pdUniqueItemFlag;
	private transient IPDDeliveryVariations pdDeliveryVariations;
	private transient IPDQualityGrade pdQualityGrade;
	private transient IPDReceiveInStockHistory pdReceiveInStockHistory;
	private transient IPDStop pdStop;
	private transient IPDPackingNoteContainer pdPackingNoteContainer;
	private transient IPDWorkstationSpecialScans pdWorkstationSpecialScans;
	private transient IPDRoute pdRoute;
	private transient IPDMultiReadExceptionReason pdMultiReadExceptionReason;
	private transient IPDStockQuantity pdStockQuantity;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDBagTag pdBagTag;
	private transient IPDMultiReadScanBatchContents pdMultiReadScanBatchContents;
	private transient IPDUHFTagFilter pdUHFTagFilter;
	private transient IPDMultiReadScanBatchContKnt pdMultiReadScanBatchContKnt;
	private transient IPDMultiReadScanBatch pdMultiReadScanBatch;
	private transient IPDGarmentBatch pdGarmentBatch;
	private transient IPDGarmentBatchSort pdGarmentBatchSort;

	/**
	 * Resolves the unique item behind an ID code for undoing a stock reception. It returns only an
	 * item that is in stock status and has a matching reception history row for the given purchase
	 * order; every other case throws with a message built from the resource bundle.
	 */
	public UniqueItem getUniqueItemForUndoStockReception(String IDCode, String purchaseOrderNumber, long receiveInStockHistoryID) throws ServerArchipelException {
		long managingBU = -1L;
		long targetStockroom = -1L;
		long workOrderID = -1L;
		long itemID = -1L;
		// When the database setting for unique garment IDs across all units is on, the lookup uses
		// a different flag set than the per-unit lookup in the else branch. The current session
		// business unit is passed in both cases.
		if (AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID()) {
			itemID = pdUniqueItem.getUniqueItemID(IDCode, false, false, true, true, getSession().getCurrentBusinessUnit().getID(), false, true);
		} else {
			itemID = pdUniqueItem.getUniqueItemID(IDCode, true, false, true, true, getSession().getCurrentBusinessUnit().getID(), false, false);
			long anotherItemID = -1L;
			// The second lookup in the managing business unit runs only when that unit is set and
			// differs from the session's unit.
			if (managingBU > 0L && managingBU != getSession().getCurrentBusinessUnit().getID()) {
				anotherItemID = pdUniqueItem.getUniqueItemID(IDCode, true, false, true, true, managingBU, false, false);
			}
			// the ID code also exists in the managing business unit
			if (itemID > 0L && managingBU > 0L && managingBU != getSession().getCurrentBusinessUnit().getID() && anotherItemID > 0L) {
				BusinessUnit bu = pdBusinessUnit.getBusinessUnitCodeAndDesc(managingBU);
				if (bu != null) {
					String msg = getResourceBundle().getString("msgDuplicateIDPushOrder1") + " " + bu.getDescription() + ". " + getResourceBundle().getString("msgDuplicateIDPushOrder2");
					throw new ServerArchipelException(msg, msg);
				}
			}
		}
		// The ID code was not found as a unique item, so ragged items are checked only to pick the
		// message. This branch always throws, either "ragged" or "not found".
		if (itemID == -1L) {
			itemID = pdRaggedItem.getUniqueItemID(IDCode);
			if (itemID != -1L) {
				throw new ServerArchipelException(getResourceBundle().getString("msgUniqueItem1") + " " + IDCode + " " + getResourceBundle().getString("msgUniqueItemRagged"),
						getResourceBundle().getString("msgUniqueItemRagged"));
			}
			throw new ServerArchipelException(getResourceBundle().getString("msgIDCodeNotFound") + " (" + IDCode + ")",
					getResourceBundle().getString("msgIDCodeNotFound") + " (" + IDCode + ")");
		}
		// The stock status is resolved by type "UI" and code "10" for the session locale. The item
		// must be in exactly that status, and any other status throws with its factory
		// description.
		long statusStockID = AppServer.getInstance().getStatusID("UI", "10", getSession().getLocale());
		UniqueItem ui = scanService.getUniqueItem(itemID);
		if (ui.getStatus().getID() != statusStockID) {
			throw new ServerArchipelException(getResourceBundle().getString("msgUniqueItem1") + " " + IDCode + " " + getResourceBundle().getString("msgNotOnStock") + " "
					+ getResourceBundle().getString("msgStatusIs") + " " + ui.getStatus().getFactoryDescription(),
					getResourceBundle().getString("msgUniqueItem1") + " " + IDCode + " " + getResourceBundle().getString("msgNotOnStock") + " "
					+ getResourceBundle().getString("msgStatusIs") + " " + ui.getStatus().getFactoryDescription());
		}
		// All conditions must match together. The stockroom is derived from the item's stockroom
		// location, so the item's fixed info and location must be present at this point.
		SelectionCriteria sc = new SelectionCriteria();
		long stockRoomID = HelperService.getIDByCode("StockRoomLocation", "StockRoomLocation_ID", "StockRoom_ID", Long.valueOf(ui.getUniqueItemFixedInfo().getStockRoomLocation().getID()));
		sc.addCondition("stockRoom", 1, Long.valueOf(stockRoomID), 9);
		sc.addCondition("purchaseordernumber", 1, purchaseOrderNumber, 9);
		sc.addCondition("product", 1, Long.valueOf(ui.getProduct().getID()), 9);
		sc.addCondition("sizeDefinition", 1, Long.valueOf(ui.getSizeDefinition().getID()), 9);
		sc.addCondition("primaryId", 1, IDCode, 9);
		ArrayList<ReceiveInStockHistory> list = pdReceiveInStockHistory.getCollection(sc);
		if (list != null && !list.isEmpty()) {
			// The first matching history row wins. Its ID replaces the value passed in as
			// receiveInStockHistoryID, so the caller's argument is not used for the check below.
			receiveInStockHistoryID = list.get(0).getID();
			// The row-location check is skipped when the item has no fixed info or no stockroom
			// location.
			if (receiveInStockHistoryID != -1L && ui.getUniqueItemFixedInfo() != null && ui.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
				boolean checkRowLoc = pdReceiveInStockHistory.checkRowLocation(ui.getUniqueItemFixedInfo().getStockRoomLocation().getID(), receiveInStockHistoryID);
				if (!checkRowLoc) {
					throw new ServerArchipelException(getResourceBundle().getString("msgRowLocation1"),
							getResourceBundle().getString("msgNotReceivedWithPO"));
				}
			}
			return ui;
		}
		// Reached only when no reception history row matches the stockroom, purchase order,
		// product, size and ID code.
		throw new ServerArchipelException(getResourceBundle().getString("msgUniqueItem1") + " " + IDCode + " " + getResourceBundle().getString("msgNotReceivedWithPO"),
				getResourceBundle().getString("msgNotReceivedWithPO"));
	}

	/**
	 * Undoes every reception history row in the list within one committing call. An exception on
	 * one row leaves the loop, so the rows after it are not processed.
	 */
	@AbsTransactional(doCommit = true)
	public void undoStockReception(long stockRoomID, ArrayList<ReceiveInStockHistory> receiveInStockHistoryList, PurchaseOrderLine purchaseOrderLine, long stockTransferHeaderID, long stockTransferLineID) throws ServerArchipelException {
		ScanProcedures scanProcedures = getScanProcedures();

		for (ReceiveInStockHistory receiveInStockHistory : receiveInStockHistoryList) {
			// A row with a primary ID belongs to a unique item. A row without one is a non-unique
			// quantity.
			boolean forUnique = (receiveInStockHistory.getPrimaryId() != null);

			logger.debug("---undoStockReception CMU, receiveInStockHistoryID = " + receiveInStockHistory.getID() + ", forUnique = " + forUnique + ", scanProcedures=" + scanProcedures);

			if (forUnique) {
				// The purchase order number is turned into a string by concatenation. -1 is passed
				// as the history ID because the lookup replaces it with the matched row's ID.
				UniqueItem uniqueitem = getUniqueItemForUndoStockReception(receiveInStockHistory.getPrimaryId(), receiveInStockHistory.getPurchaseOrderNumber() + "",
						-1);
				scanProcedures.undoStockReceptionUnique(stockRoomID, uniqueitem, receiveInStockHistory, purchaseOrderLine);
			} else {
				// The history quantity is narrowed to int before it is passed on.
				int quantity = (int) receiveInStockHistory.getQuantity();
				scanProcedures.undoStockReceptionNonUnique(stockRoomID, receiveInStockHistory, purchaseOrderLine, stockTransferHeaderID, stockTransferLineID, quantity);
			}
		}
	}

	@AbsTransactional(throwToCaller = { ScanException.class })
	public BagTagScanInfo getBagTagInfoForReceiveScan(String IDCode, long pickUpDateL, Route pickUpRoute) throws ServerArchipelException, ScanException {
		Date pickUpDate = ABSUtil.fromLongToDate(pickUpDateL);
		return getScanProcedures().getBagTagInfoForScan(IDCode, pickUpDate, pickUpRoute);
	}

	@AbsTransactional(doCommit = true)
	public void processBagTagReceiveScan(BagTagScanInfo bagTag) throws ServerArchipelException {
		getScanProcedures().processReceiveScanBagTag(bagTag);
	}

	@AbsTransactional(doCommit = true)
	public int getNoOfUniqueItemsCustomerOwned(long wiID, Boolean free) throws ServerArchipelException {
		return pdScan.getNoOfUniqueItemsCustomerOwned(wiID, free);
	}

	@AbsTransactional(throwToCaller = { ScanException.class })
	public UniqueItem getUniqueItemForStockInventory(long businessUnitID, String IDCode, long stockRoomLocationID) throws ServerArchipelException, ScanException {
		return getScanProcedures().getUniqueItemForStockInventory(businessUnitID, IDCode, stockRoomLocationID);
	}

	@AbsTransactional(doCommit = true)
	public void processUniqueItemForStockInventory(UniqueItem ui, long srlID) throws ServerArchipelException {
		try {
			// Any exception is routed to the server exception handler instead of leaving this
			// method directly.
			getScanProcedures().processUniqueItemForStockInventory(ui, srlID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	public boolean isStockInventoryAlreadyScanned(String IDCode) throws ServerArchipelException {
		return pdScan.isStockInventoryAlreadyScanned(IDCode);
	}

	@AbsTransactional(doCommit = true)
	public void activateReplacementFlagForAllOldItems(long workOrderID, int startRentFrom, long startRentDate) throws ServerArchipelException {
		// The value stays -1 when the setting cannot be read, so the flag passed below is then
		// true.
		int detStartRentNotAtMomentOfGenWO = -1;
		try {
			// A failure to read the setting is only logged and does not stop the replacement
			// update.
			detStartRentNotAtMomentOfGenWO = AppServer.getIntSettingValue("DETERMINESTARTRENT");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		// Unique and non-unique items of the work order are both flagged as replaced. The flag
		// derived from the setting is true unless the setting equals 1.
		pdUniqueItemFlag.updateUniqueItemFlagWhenReplaced(Transaction.getConnection(), -1, workOrderID, -1, false, startRentFrom, ABSUtil.fromLongToDate(startRentDate), (detStartRentNotAtMomentOfGenWO != 1), true);
		pdNonUniqueItem.updateNonUniqueItemFlagWhenReplaced(-1, workOrderID, -1);

	}

	public BagTagScanInfo getBagTagScanInfo(String IDCode) throws ServerArchipelException {
		BagTagScanInfo bagTagScanInfo = pdBagTag.getBagTagScanInfo(IDCode);
		//we assign the time 
		String time = ABSUtil.getDateTime().substring(10);
		bagTagScanInfo.setScanTime(time);
		return bagTagScanInfo;
	}

	@AbsTransactional(doCommit = true)
	public BagTagScanInfo processScanBagTag(BagTagScanInfo bagTagScanInfo) throws ServerArchipelException {
		pdBagTag.processScanBagTag(bagTagScanInfo);
		// The bag tag is read again after processing, so the caller receives the stored state
		// rather than the object it passed in.
		return pdBagTag.getBagTagScanInfo(bagTagScanInfo.getBagTagIDCode());
	}

	@AbsTransactional(doCommit = true)
	public void quitScanBagTag(long pickUpDateL, long workstationID) throws ServerArchipelException {
		Date pickUpDate = ABSUtil.fromLongToDate(pickUpDateL);
		pdStop.quitScanBagTag(pickUpDate, workstationID);
	}

	public int getNumberOfScannedBags(long workstationID, long lastScanDateL) throws ServerArchipelException {
		Date lastScanDate = ABSUtil.fromLongToDate(lastScanDateL);
		return pdBagTag.getNumberOfScannedBags(workstationID, lastScanDate);

	}

	public ArrayList getAllMultiReadExceptionReasons(SelectionCriteria sc) throws ServerArchipelException {
		return pdMultiReadExceptionReason.getCollection(sc);
	}

	public List<MultiReadInscanBatchContents> getAllContentsForBatch(long multiScanBatchID, boolean groupBySize) throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getBatchContentsForInscan(multiScanBatchID, groupBySize);
	}

	public List<MultiReadFlagScanBatchContents> getBatchContentsForFlagScan(long multiScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getBatchContentsForFlagScan(multiScanBatchID);
	}

	public List<MultiReadOutscanPoolBatchContents> getBatchContentsForOutscanPool(long multiScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getBatchContentsForOutscanPool(multiScanBatchID);
	}
	
	public List<MultiReadOutscanPoolBatchContents> getPNLForOutscanPool(long packingNoteId) throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getPNLForOutscanPool(packingNoteId);
	}

	public List<MultiReadOutscanPoolBatchContents> getContainerBatchContentsForOutscanPool(long multiScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getContainerBatchContentsForOutscanPool(multiScanBatchID);
	}

	public DTONumber getNoOfContainersScannedInOutscanPool(long multiScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatchContKnt.getNoOfContainersScannedInOutscanPool(multiScanBatchID);
	}

	public MultiReadStackCheckStackGroupedContents getBatchContentsForStackCheck(long multiScanBatchID, int subBatchNumber, boolean grouped) throws ServerArchipelException {
		return scanService.getBatchContentsForStackCheck(multiScanBatchID, subBatchNumber, grouped);
	}

	public List<MultiReadInscanContinuousBatchContents> getBatchContentsForInscanContinuous(long multiScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getBatchContentsForInscanContinuous(multiScanBatchID);
	}

	public boolean existsUHFTagForContainers() throws ServerArchipelException {
		return pdUHFTagFilter.existsUHFTagForContainers();
	}

	public List<MultiReadInscanContinuousBatchContents> getBatchContentsForRewashContinuous(long multiScanBatchID) throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getBatchContentsForRewashContinuous(multiScanBatchID);
	}

	public List<MultiReadOutscanBatchContentsLine> getBatchContentsForOutscan(long multiScanBatchID, boolean scanByRoute, boolean showDepartment, boolean showWearer) throws ServerArchipelException {
		return pdMultiReadScanBatchContents.getBatchContentsForOutscan(multiScanBatchID, scanByRoute, showDepartment, showWearer);
	}

	public List<MultiReadExceptionReasonInfo> getAllRejectReasonsForBatch(long multiReadScanBatchID) throws ServerArchipelException {
		return pdMultiReadExceptionReason.getAllRejectReasonsForBatch(multiReadScanBatchID);
	}

	public List<MultiReadExceptionReasonInfo> getAllRejectReasonsForBatchWithBundle(long multiReadScanBatchID) throws ServerArchipelException {
		return pdMultiReadExceptionReason.getAllRejectReasonsForBatchWithBundle(multiReadScanBatchID);
	}

	public ArrayList<SpecialScan> getAllAvailableTransaction() throws ServerArchipelException {
		return pdWorkstationSpecialScans.getAllAvailableTransaction();
	}

	public ArrayList<SpecialScan> getAllTransactionsForWorkstation(long workstationId) throws ServerArchipelException {
		return pdWorkstationSpecialScans.getAllTransactionsForWorkstation(workstationId);
	}

	public ArrayList<RepairPointerInfo> getAllRepairPointers(SelectionCriteria selections) throws ServerArchipelException {
		return pdUniqueItemFlag.getAllRepairPointers(selections);
	}

	/**
	 * Returns the non-unique quantity for the quality grade with priority 1. A missing stock row
	 * or a quantity of zero or less gives 0.
	 */
	public long getNoOfAvailableEmblemsOnStockroomLocation(long productID, long sizeDefinitionID, long stockroomID, long stockRoomLocationID) throws ServerArchipelException {
		long qty = 0;

		SelectionCriteria sc = new SelectionCriteria();
		// If several grades have priority 1, only the first returned is used.
		sc.addCondition("priority", 1, Long.valueOf(1), 9);
		ArrayList qualityGrades = pdQualityGrade.getCollection(sc);

		long qualityGradeID = -1;

		if (qualityGrades != null && qualityGrades.size() > 0) {
			qualityGradeID = ((QualityGrade) qualityGrades.get(0)).getID();

			StockQuantity sq = pdStockQuantity.getStockQuantityPerFields(stockRoomLocationID, productID, sizeDefinitionID, qualityGradeID, false, -1, stockroomID);

			if (sq != null && sq.getQtyNonUnique() > 0) {
				qty = sq.getQtyNonUnique();
			}
		} else {
			// Missing priority-1 grade is treated as a setup error and throws rather than
			// returning 0.
			throw new ServerArchipelException("No quality grade with priority 1 !!!");
		}

		return qty;
	}

	@AbsTransactional(doCommit = true)
	public int deleteMultiReadBatchesConnectedTo(long workstationID) throws ServerArchipelException {
		return pdMultiReadScanBatch.deleteMultiReadBatchesConnectedTo(workstationID);
	}

	public boolean areProcessedSoilForBagTag(long distributionPointID, long bagTagPlannedDeliveryDateL) throws ServerArchipelException {
		Date bagTagPlannedDeliveryDate = ABSUtil.fromLongToDate(bagTagPlannedDeliveryDateL);
		return pdDeliveryVariations.areProcessedSoilForBagTag(distributionPointID, bagTagPlannedDeliveryDate);
	}

	public boolean existsProcessedPackingNoteContainer(long containerID) throws ServerArchipelException {
		return pdPackingNoteContainer.existsProcessedPackingNoteContainer(containerID);
	}

	public ArrayList<PackingNote> getScannedPackingNoteForContainer(long containerID) throws ServerArchipelException {
		return pdPackingNoteContainer.getScannedPackingNoteForContainer(containerID);
	}

	public String getRouteNumberAndDescriptioForScanDisplay(long routeID, long stopID) throws ServerArchipelException {
		return pdRoute.getRouteNumberAndDescriptioForScanDisplay(routeID, stopID);
	}

	public int getNumberOfBoxesInBatch(long batchID) throws ServerArchipelException {
		return pdGarmentBatch.getNumberOfBoxesInBatch(batchID);
	}

	public long getGarmentBatchNextId() throws ServerArchipelException {
		return pdGarmentBatch.getGarmentBatchNextId();
	}

	public ArrayList<GarmentBatch> loadAllActiveGarmentBatches() throws ServerArchipelException {
		return pdGarmentBatch.loadAllActiveGarmentBatches();
	}

	@AbsTransactional(doCommit = true)
	public void closeGarmentBatch(long batchID) throws ServerArchipelException {
		pdGarmentBatch.closeGarmentBatch(batchID);
	}

	@AbsTransactional(doCommit = true)
	public void releaseWorkstationForGarmentBatch(long batchID) throws ServerArchipelException {
		pdGarmentBatch.releaseWorkstationForGarmentBatch(batchID);
	}

	public ArrayList<GarmentBatch> loadAllClosedAndSortedGarmentBatches() throws ServerArchipelException {
		return pdGarmentBatch.loadAllClosedAndSortedGarmentBatches();
	}

	@AbsTransactional(doCommit = true)
	public void sortBoxesForBatch(long batchID) throws ServerArchipelException {
		pdGarmentBatch.sortBoxesForBatch(batchID);
	}

	public boolean isCustomerScannedInBatch(long batchID, long customerID) throws ServerArchipelException {
		return pdGarmentBatchSort.isCustomerScannedInBatch(batchID, customerID);
	}

	public int getBoxNumberInBatchForId(long batchID, long itemID) throws ServerArchipelException {
		return pdGarmentBatchSort.getBoxNumberInBatchForId(batchID, itemID);
	}

	public ArrayList getCollectionForGarmentBatchCompletnessCheck(long batchId, SelectionCriteria sc) throws ServerArchipelException {
		return pdGarmentBatch.getCollectionForGarmentBatchCompletnessCheck(batchId, sc);
	}

	public ArrayList<GarmentBatchCustDep> loadGarmentBatchDetailsForDeliveryNote(long batchID) throws ServerArchipelException {
		return pdGarmentBatch.loadGarmentBatchDetailsForDeliveryNote(batchID);
	}

	@AbsTransactional(doCommit = true)
	public void setToCompletedGarmentBatch(long batchID) throws ServerArchipelException {
		pdGarmentBatch.setToCompletedGarmentBatch(batchID);
	}
}
