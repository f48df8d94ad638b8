package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNoteBoxQuantity;
import obvatia.bl.garment.StockroomShippingScan;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.ors.CleanroomBatchCountContent;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNoteBox;
import obvatia.dal.delivery.IPDPackingNoteBoxQuantity;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.garment.IPDStockroomShippingScan;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.ors.IPDCart;
import obvatia.dal.ors.IPDCleanroomBatch;
import obvatia.dal.ors.IPDCleanroomBatchContent;
import obvatia.dal.ors.IPDCleanroomBatchCountContent;
import obvatia.dal.ors.IPDCleanroomBatchCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.scan.IPDMultiReadScanBatchContents;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemImage;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService {

	private IPDUniqueItem pdUniqueItem;
	private IPDRaggedItem pdRaggedItem;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDCustomer pdCustomer;
	private IPDScan pdScan;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDDepartment pdDepartment;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDUniqueItemImage pdUniqueItemImage;
	private IPDCleanroomBatch pdCleanroomBatch;
	private IPDMultiReadScanBatchContents pdMultiReadScanBatchContents;
	private IPDCart pdCart;
	private IPDDeliveryVariations pdDeliveryVariations;
	private IPDCleanroomBatchCountContent pdCleanroomBatchCountContent;
	private IPDCleanroomBatchCustomer pdCleanroomBatchCustomer;
	private IPDCleanroomBatchContent pdCleanroomBatchContent;
	private IPDPackingNoteBox pdPackingNoteBox;
	private IPDPackingNoteBoxQuantity pdPackingNoteBoxQuantity;
	private IPDStockroomShippingScan pdStockroomShippingScan;

	public void saveNewQuantitiesForBoxLabels(ArrayList<PackingNoteBoxQuantity> list) throws ServerArchipelException {
		int boxLabelUsage = AppServer.getIntSettingValue("BOXLABELSUSAGE");
		long box_id, previousDelivered;
		PackingNoteBoxQuantity previousQty = null, boxQty;
		long updateQty = 0;
		for (int i = 0; i < list.size(); i++) {
			boxQty = list.get(i);
			// A negative ID marks a box that is not stored yet; an existing box with the same
			// packing note and box number is reused rather than created twice, and -1 from the
			// lookup means none exists.
			if (boxQty.getPackingNoteBox().getID() < 0) {
				box_id = pdPackingNoteBox.existsBoxLabelWithNumber(boxQty.getPackingNoteBox().getPackingNote().getID(), boxQty.getPackingNoteBox().getBoxNumber());
				if (box_id == -1) {
					boxQty.getPackingNoteBox().setID(pdPackingNoteBox.create(boxQty.getPackingNoteBox()));
				} else {
					boxQty.getPackingNoteBox().setID(box_id);
				}
			}
			// A negative ID marks a new box quantity, whose whole delivered quantity counts as the
			// change to apply.
			if (boxQty.getID() < 0) {
				boxQty.setID(pdPackingNoteBoxQuantity.create(boxQty));
				updateQty = boxQty.getDeliveredQuantity();
			} else {
				previousQty = new PackingNoteBoxQuantity(boxQty.getID());
				pdPackingNoteBoxQuantity.loadInfo(previousQty);
				// For an existing row only the difference from the stored quantity is carried
				// forward, so re-saving the same box with unchanged quantities adds zero to the
				// packing note line; e.g. stored 5, new 8 gives 3.
				updateQty = boxQty.getDeliveredQuantity() - previousQty.getDeliveredQuantity(); // 8 - 5 = 3
				previousQty.setDeliveredQuantity(boxQty.getDeliveredQuantity());
				pdPackingNoteBoxQuantity.store(previousQty);
			}
			// The packing note line totals are only adjusted when the BOXLABELSUSAGE setting is 0;
			// with any other value only the box and box quantity rows are written.
			if (boxLabelUsage == 0) {
				previousDelivered = HelperService.getIDByCode("PACKINGNOTELINE", "PACKINGNOTELINE_ID", "DELIVEREDAMOUNT", Long.valueOf(boxQty.getPackingNoteLine().getID()));
				// The line's delivered amount is read fresh from PACKINGNOTELINE and increased by
				// the delta, so the box rows and the line total stay consistent only when this
				// runs for every saved box quantity; the sum is cast to int before storing.
				pdPackingNoteLine.updateDeliveredQty(true, (int) (updateQty + previousDelivered), boxQty.getPackingNoteLine().getID(), false); // 5 + 3 = 8
			}
		}
	}

	public long cloneCleanroomBatchFromRejected(CleanroomBatch rejectedCleanroomBatch, CleanroomBatch clonedCleanroomBatch) throws ServerArchipelException {
		long clonedCleanroomBatchID;
		pdCleanroomBatch.updateRejectedCleanroomBatch(rejectedCleanroomBatch);
		if (rejectedCleanroomBatch.getInternalCart() != null) {
			pdCleanroomBatch.clearInternalCartForCleanroomBatch(rejectedCleanroomBatch);
		}
		// The internal cart is dereferenced here regardless of the null check above, so a rejected
		// batch without an internal cart fails at this point.
		pdCart.disconnectCartFromCleanroombatch(rejectedCleanroomBatch.getInternalCart().getID(), -1);
		// The clone is created only after the rejected batch is updated and its cart released, so
		// the cart can then be connected to the clone.
		clonedCleanroomBatchID = pdCleanroomBatch.create(clonedCleanroomBatch);
		pdCart.connectCartToCleanroombatch(clonedCleanroomBatchID, clonedCleanroomBatch.getInternalCart().getID());
		SelectionCriteria scCleanroomBatchCustomer = new SelectionCriteria();
		scCleanroomBatchCustomer.addCondition("CLEANROOMBATCH", 1, Long.valueOf(rejectedCleanroomBatch.getID()), 9);
		List<CleanroomBatchCustomer> cleanroomBatchCustomer = Collections.<CleanroomBatchCustomer> emptyList();
		cleanroomBatchCustomer = pdCleanroomBatchCustomer.getCollection(scCleanroomBatchCustomer);
		long rejectedCustomerBatchId, cleanroomBatchCustomerID;
		// Each batch customer of the rejected batch is re-created under the clone; the old ID is
		// kept before create so its count and item contents can still be found.
		for (CleanroomBatchCustomer batchCustomer : cleanroomBatchCustomer) {
			rejectedCustomerBatchId = batchCustomer.getID();
			batchCustomer.setCleanroomBatch(clonedCleanroomBatch);
			cleanroomBatchCustomerID = pdCleanroomBatchCustomer.create(batchCustomer);
			// Contents are copied only when the new batch customer row was created with a positive
			// ID.
			if (cleanroomBatchCustomerID > 0) {
				cloneCleanroomBatchCountContents(cleanroomBatchCustomerID, rejectedCustomerBatchId);
				cloneCleanroomBatchContents(rejectedCleanroomBatch, clonedCleanroomBatch, cleanroomBatchCustomerID, rejectedCustomerBatchId);
			}
		}
		// Delivery variations are moved only when the clone received a positive ID; the second
		// update must follow the first because it selects rows by the clone's ID.
		if (clonedCleanroomBatchID > 0) {
			// move the rows in DELIVERYVARIATIONS from the rejected cleanroom batch to the cloned one
			pdDeliveryVariations.updateColumn("DELIVERYVARIATIONS", "CLEANROOMBATCH_ID", Long.valueOf(rejectedCleanroomBatch.getID()), "CLEANROOMBATCH_ID", Long.valueOf(clonedCleanroomBatchID), 1);
			// and set their reference to the number of the cloned cleanroom batch
			pdDeliveryVariations.updateColumn("DELIVERYVARIATIONS", "CLEANROOMBATCH_ID", Long.valueOf(clonedCleanroomBatchID), "REFERENCE", Long.valueOf(clonedCleanroomBatch.getCleanRoomBatchNumber()), 1);
		}
		return clonedCleanroomBatchID;
	}

	private void cloneCleanroomBatchContents(CleanroomBatch rejectedCleanroomBatch, CleanroomBatch clonedCleanroomBatch, long cloneCleanroomBatchCustomerID, long rejectedCleanroomBatchCustomerID) throws ServerArchipelException {
		SelectionCriteria scForBatchContent = new SelectionCriteria();
		scForBatchContent.addCondition("CLEANROOMBATCH", 1, Long.valueOf(rejectedCleanroomBatch.getID()), 9);
		scForBatchContent.addCondition("CLEANROOMBATCHCUSTOMER", 1, Long.valueOf(rejectedCleanroomBatchCustomerID), 9);
		List<CleanroomBatchContent> cleanroomBatchContents = Collections.<CleanroomBatchContent> emptyList();
		cleanroomBatchContents = pdCleanroomBatchContent.getCollection(scForBatchContent);
		// Each content row is re-created under the cloned batch and its new batch customer, and
		// the inscan record is relabelled with the clone's batch number so scans point to the
		// clone.
		for (CleanroomBatchContent cbc : cleanroomBatchContents) {
			cbc.setCleanroomBatch(clonedCleanroomBatch);
			cbc.setCleanroomBatchCustomer(new CleanroomBatchCustomer(cloneCleanroomBatchCustomerID));
			pdCleanroomBatchContent.create(cbc);
			// update the scanrecord
			pdScan.updateBatchNumberForScan(cbc.getInscanRecord().getID(), String.valueOf(clonedCleanroomBatch.getCleanRoomBatchNumber()));
		}
	}

	private void cloneCleanroomBatchCountContents(long cloneCleanroomBatchCustomerID, long rejectedCleanroomBatchCustomerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CLEANROOMBATCHCUSTOMER_ID", 1, Long.valueOf(rejectedCleanroomBatchCustomerID), 9);
		List<CleanroomBatchCountContent> cleanroomBatchCountContents = pdCleanroomBatchCountContent.getCollection(sc);
		// A null result from the lookup is treated as no count contents to copy.
		if (cleanroomBatchCountContents != null) {
			for (CleanroomBatchCountContent cbcount : cleanroomBatchCountContents) {
				cbcount.setCleanroomBatchCustomer(new CleanroomBatchCustomer(cloneCleanroomBatchCustomerID));
				pdCleanroomBatchCountContent.create(cbcount);
			}
		}
	}

	/**
	 * Sources are tried in order from the most specific match to the batch customer level, and the
	 * first non-null result wins; null is returned when none of them matches.
	 */
	public Map<Date, Long> getRouteAndDateForUniqueItemOutscan(long cleanroomBatchID, UniqueItem uniqueItem) throws ServerArchipelException {
		Map<Date, Long> result = pdCleanroomBatchContent.getRouteAndDateForUniqueItem(cleanroomBatchID, uniqueItem);
		if (result == null) {
			result = pdCleanroomBatchContent.getRouteAndDateForUniqueItemWithSameProductSizeFM(cleanroomBatchID, uniqueItem);
		}
		if (result == null) {
			result = pdCleanroomBatchCountContent.getRouteAndDateForUniqueItem(cleanroomBatchID, uniqueItem);
		}
		if (result == null) {
			result = pdCleanroomBatchCustomer.getRouteAndDateForUniqueItem(cleanroomBatchID, uniqueItem);
		}
		return result;
	}

	public void updateCleanroomBatchContentForRaggedItem(long uniqueitemID, RaggedItem rag) throws ServerArchipelException {
		List<CleanroomBatch> cleanroomBatchList = pdCleanroomBatch.getCleanroomBatchForRaggedItem(rag.getID());
		for (CleanroomBatch cleanroomBatch : cleanroomBatchList) {
			// Batch status 2 keeps the contents and moves them to the replacing item; every other
			// status deletes them.
			if (cleanroomBatch.getBatchStatus() == 2) {
				// keep the content, link it to the new unique item that replaces the ragged article
				pdCleanroomBatchContent.updateCleanroomBatchContentForRaggedItem(uniqueitemID, rag.getID(), cleanroomBatch.getID());
			} else {
				// delete the content of the ragged item and every batch customer that has no records left
				List<Long> cleanroomBatchCustomerList = pdCleanroomBatchContent.getCleanroomBatchCustomerForRaggedItem(rag.getID(), cleanroomBatch.getID());
				// The affected batch customers are read before the delete, because afterwards the
				// contents linking them to the ragged item are gone.
				pdCleanroomBatchContent.deleteCleanroomBatchContentForRaggedItem(rag.getID(), cleanroomBatch.getID());
				for (Long l : cleanroomBatchCustomerList) {
					long cleanroomBatchCustomerId = l.longValue();
					boolean areStillCountsConnectedToCustomer = pdCleanroomBatchCountContent.areStillRecordsForCleanroomBatchCustomer(cleanroomBatchCustomerId);
					boolean areStillUniqueItemsConnectedToCustomer = pdCleanroomBatchContent.areStillRecordsForCleanroomBatchCustomer(cleanroomBatchCustomerId);
					// A batch customer is removed only when neither count contents nor unique item
					// contents still refer to it.
					if (!areStillCountsConnectedToCustomer && !areStillUniqueItemsConnectedToCustomer) {
						pdCleanroomBatchCustomer.remove(cleanroomBatchCustomerId);
					}
				}
			}
		}
	}

	private RaggedItem getRaggedItem(String idCodeStr, boolean loadBUInfo) throws ServerArchipelException {
		RaggedItem raggedItem = null;
		long itemID = pdRaggedItem.getUniqueItemID(idCodeStr);
		// -1 means no ragged item exists for the code, and null is returned.
		if (itemID != -1) {
			raggedItem = new RaggedItem(itemID);
			pdRaggedItem.load(raggedItem);
			// The image count is only loaded when the IMAGEVIEWER module is present; otherwise it
			// keeps its default.
			if (AppServer.getInstance().hasModule("IMAGEVIEWER")) {
				raggedItem.setNumberOfImages(pdUniqueItemImage.getNumberOfImages(raggedItem.getID()));
			}
			if (loadBUInfo && (raggedItem.getBusinessUnit() != null)) {
				raggedItem.setBusinessUnit(pdBusinessUnit.getBusinessUnitCodeAndDesc(raggedItem.getBusinessUnit().getID()));
			}
		}
		return raggedItem;
	}

	public DistributionPoint getDistributionPointForPrimaryOrSecondaryID(String idCode) throws ServerArchipelException {
		DistributionPoint distributionPoint = null;
		try {
			distributionPoint = pdDistributionPoint.getDistributionPointForPrimaryOrSecondaryID(idCode);
			if (distributionPoint != null) {
				pdDistributionPoint.loadInfo(distributionPoint);
				pdDepartment.loadInfo(distributionPoint.getDepartment());
				pdCustomer.loadInfo(distributionPoint.getDepartment().getCustomer());
			}
		} catch (Exception e) {
			// Any failure while loading is passed to the handler, and whatever was found so far,
			// possibly null, is returned.
			ExceptionHandlerServer.handle(e);
		}
		return distributionPoint;
	}

	public MultiReadStackCheckStackGroupedContents getBatchContentsForStackCheck(long multiScanBatchID, int subBatchNumber, boolean grouped) throws ServerArchipelException {
		MultiReadStackCheckStackGroupedContents contents = new MultiReadStackCheckStackGroupedContents();

		// Exception lines are only filled in grouped mode; the sub batch number is only used when
		// not grouped.
		if (grouped) {
			contents.setContents(pdMultiReadScanBatchContents.getBatchContentsForStackCheckGrouped(multiScanBatchID));
			contents.setExceptions(pdMultiReadScanBatchContents.getExceptionLinesForStackCheckGrouped(multiScanBatchID));
		} else {
			contents.setContents(pdMultiReadScanBatchContents.getBatchContentsForStackCheck(multiScanBatchID, subBatchNumber));
		}
		return contents;
	}

	public long processStockroomShippingScan(UniqueItem uniqueItem, Workstation workstation, long workOrderID) throws ServerArchipelException {
		StockroomShippingScan stockroomShippingScan = new StockroomShippingScan();
		stockroomShippingScan.setWorkstation(workstation);
		stockroomShippingScan.setUniqueItem(new UniqueItemLink(uniqueItem.getID()));
		// A substitute work order line on the item takes precedence over looking one up by work
		// order, product, size and workstation.
		if (uniqueItem.getSubstituteWorkOrderLine() != null) {
			stockroomShippingScan.setWorkOrderLine(uniqueItem.getSubstituteWorkOrderLine());
		} else {
			WorkOrderLine wol = pdWorkOrderLine.getWorkOrderLineForStockroomShippingScan(workOrderID, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(),
					workstation.getID());
			// Without a matching work order line nothing is stored and a localized message is
			// raised.
			if (wol == null) {
				ABSResourceBundle res = ABSResourceBundle.getBundle("StockroomShipping_Res", getSession().getLocale());
				throw new ServerArchipelException(res.getString("msgNotRegisterStockroomShippingScan"));
			} else {
				stockroomShippingScan.setWorkOrderLine(wol);
			}
		}
		pdStockroomShippingScan.create(stockroomShippingScan);

		// create the corresponding scan record
		Scan scan = new Scan();
		scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
		scan.setBusinessUnit(uniqueItem.getBusinessUnit());
		scan.setPrimaryID(uniqueItem.getPrimaryID());
		scan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
		scan.setSecondaryID(uniqueItem.getSecondaryID());
		if (uniqueItem.getRelatedCustomer() != null) {
			scan.setCustomerLink(new CustomerLink(uniqueItem.getRelatedCustomer().getID()));
		}
		scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
		scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
		scan.setStay(uniqueItem.getStay());
		scan.setPrevStay(uniqueItem.getPrevStay());
		scan.setScanStation(workstation.getCode());
		scan.setStatus(uniqueItem.getStatus());
		scan.setIssueDate(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
		// The scan record is written only after the shipping scan was created; the returned ID is
		// the work order line used for it.
		scan.setTransactionType(new TransactionType(38)); // hardcoded
		if (uniqueItem.getUniqueItemRoute() != null) {
			scan.setRoute(uniqueItem.getUniqueItemRoute().getLastInRoute());
		}
		scan.setCustomerOwned(uniqueItem.isCustomerOwned());
		scan.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
		// Year, week and day are all derived from one instant so they describe the same day.
		java.util.Date today = new java.util.Date(System.currentTimeMillis());
		scan.setYear(ABSUtil.getYearNumberOfWeek(today));
		scan.setWeek(ABSUtil.getWeekNumber(today));
		scan.setDayNo(ABSUtil.getABSDayOfWeek(today));
		pdScan.create(scan);

		return stockroomShippingScan.getWorkOrderLine().getID();
	}

	public void registerOutscanForStockroomShippingScan(long workOrderID, long businessUnitID) throws ServerArchipelException, ScanException {
		ArrayList<String> uniqueItemIDCodes = pdUniqueItem.getAllUniqueItemsForOutscanStockroomShipping(workOrderID).stream().collect(Collectors.toCollection(ArrayList::new));
		for (String IDCode : uniqueItemIDCodes) {
			// Each item is fetched and outscanned one by one, so a failure part way leaves earlier
			// outscans already processed.
			UniqueItem ui = getScanProcedures().getUniqueItemForOutScan(businessUnitID, IDCode);
			getScanProcedures().processOutScan(ui, null, true, false, businessUnitID, 2);
		}
	}

	public void marryChipCodeToUniqueItem(UniqueItem uniqueItem, String newChipCode) throws ServerArchipelException {
		ABSResourceBundle stockroomShippingRes = ABSResourceBundle.getBundle("StockroomShipping_Res", getSession().getLocale());
		// A true result means the chip code is already in use, which is reported to the user as an
		// error.
		boolean alreadyExistingChip = pdUniqueItem.addSecondaryID(uniqueItem.getID(), newChipCode, null, uniqueItem.getBusinessUnit().getID());
		if (alreadyExistingChip) {
			throw new ServerArchipelException(stockroomShippingRes.getString("msgChipAlreadyExisting"), stockroomShippingRes.getString("msgChipAlreadyExisting"));
		}
	}

	public void processOnSiteSoilScan(RALogFile log, ArrayList idCodes, long stopID, String MobileDeviceCode) throws ServerArchipelException{
		// A fresh bean is fetched and initialized for each call before processing.
		ScanProcesses scanProcesses = Main.getBean(ScanProcesses.class);
		scanProcesses.initialize(null);
		scanProcesses.processOnSiteSoilScan(log, idCodes, stopID, MobileDeviceCode);	
	}

}
