package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.garment.PlantFlagOptions;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDFlagOptions;
import obvatia.dal.garment.IPDPlantFlagOptions;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.garment.IPDWorkOrderLinePreparation;
import obvatia.dal.garment.IPDWorkOrderLineReservation;
import obvatia.dal.ors.IPDCleanroomBatchContent;
import obvatia.dal.scan.IPDAutomaticFlag;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService {
	
	private IPDUniqueItem pdUniqueItem;
	
	private IPDUniqueItemNonPool pdUniqueItemNonPool;
	
	private IPDScan pdScan;

	private IPDUniqueItemFlag pdUniqueItemFlag;

	private IPDWorkOrderLine pdWorkOrderLine;

	
	private IPDWorkOrderLineReservation pdWorkOrderLineReservation;
	
	private IPDPackingNote pdPackingNote;
	
	private IPDFlag pdFlag;
	
	private IPDCleanroomBatchContent pdCleanroomBatchContent;
	
	private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
	
	private IPDWorkOrderLinePreparation pdWorkOrderLinePreparation;
	
	private IPDAutomaticFlag pdAutomaticFlag;
	
	private IPDFlagOptions pdFlagOptions;
	
	private IPDPlantFlagOptions pdPlantFlagOptions;
	
	private IPDDeliveryScan pdDeliveryScan;

	/*	-------------------------------- METHODS --------------------------------	*/

	
	/**
	 * This method processes items from scanning delivery notes multi-read
	 * @param itemsToBeProcessed
	 * @param customerID ID of Customer for which new PackingNoteLine is to be created - retrieved from client
	 * @param packingNoteID ID of PackingNote for which new PackingNoteLine is to be created - retrieved from client
	 * @return
	 * @throws ServerArchipelException
	 */
	public UniqueItemScanInfoMultiRead[] processDeliveryNote_UniqueItemMultiRead(UniqueItemScanInfoMultiRead[] itemsToBeProcessed, long customerID, long packingNoteID) throws ServerArchipelException {
		
//		Result variable to be returned
		UniqueItemScanInfoMultiRead[] items = null;
		
		// Null or empty input returns null rather than an empty array, so callers must handle a
		// null result.
		if (itemsToBeProcessed == null || itemsToBeProcessed.length == 0) return items;
		
		try {		
			
//			Let's start caching with Name specific for Delivery Note process of scanning multi-read
			Transaction.startCaching(CacheManager.SCAN_MULTI_READ_DELIVERY_NOTE);
			
			// Each setting is read in its own try block, so a missing or unreadable setting is
			// only logged and falls back to false or 0 instead of aborting the whole delivery
			// note.
			boolean settingCheckOnSiteInvLimit = false;
			try {
				settingCheckOnSiteInvLimit = AppServer.getBooleanSettingValue("CHECKONSITEINVLIMIT");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			boolean settingCheckOnSiteInvLimit3 = false;
			try {
				settingCheckOnSiteInvLimit3 = AppServer.getBooleanSettingValue("CHECKONSITEINVLIMIT3");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			int settingAllowOverDeliveryMultiRead = 0;
			try {
				settingAllowOverDeliveryMultiRead = AppServer.getIntSettingValue("ALLOWOVERDELIVMULTIREAD");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			
			Flag autoFlagMaxWashes = AppServer.getInstance().getAutoFlag(6, this.getSession().getCurrentBusinessUnit().getPlant().getID());
			
			Status pnStatusInProgress = deliveryService.getStatusWithinTrans("PN", "20");
			
			ArrayList outscanShowFlagsOptions = getScanProcedures().getShowFlagsPerDialog(2);
			
			PackingNote pn = new PackingNote(packingNoteID);
			pdPackingNote.load(pn);
			
			ABSResourceBundle delNoteRes = ABSResourceBundle.getBundle("DeliveryNote_Res", this.getSession().getLocale());
			
			PackingNoteLine pnl = null;
			
			items = new UniqueItemScanInfoMultiRead[itemsToBeProcessed.length];
			
			PackingNoteLine pnlDummy = null;
			UniqueItemScanInfoMultiRead item = null;
			UniqueItemScanInfoMultiReadProcessed uisim = null;
			
			String processingMessage = null;
			// Each item is processed and committed on its own, so a failure on one item leaves the
			// items committed before it in place and does not stop the loop.
			for (int i = 0; i < itemsToBeProcessed.length; i++) {
				item = itemsToBeProcessed[i];				
				processingMessage = null;
				
				try {
				
					// The call goes through scanService rather than this, so whatever wraps that
					// bean applies to the per-item work; calling the method directly on this would
					// bypass it.
					pnl = this.scanService.processDeliveryNote_UniqueItemMultiRead_createPnl(delNoteRes, customerID, pn, (UniqueItemScanInfoMultiReadProduct) item, pnStatusInProgress, outscanShowFlagsOptions, settingCheckOnSiteInvLimit, settingCheckOnSiteInvLimit3, settingAllowOverDeliveryMultiRead, autoFlagMaxWashes);
					Transaction.commit();
					
					processingMessage = null;
					
				} catch (Exception e) {
					e.printStackTrace();
					
					if (!(e instanceof ScanException)) {
						ExceptionHandlerServer.handleWithLogOnly(e, "");
					}
					
					// A blank or missing exception message is replaced by "Error", so a failed
					// item always carries a non-empty message and can be told apart from a
					// successful one, whose message stays null.
					processingMessage = e.getMessage() != null && !e.getMessage().trim().equals("") ? e.getMessage() : "Error";
				}
				
				// The result array keeps the input order: position i always holds the processed
				// form of input item i, whether it succeeded or failed.
				uisim = UniqueItemScanInfoMultiReadProcessed.createNewUniqueItemScanInfoMultiReadProcessed(item, processingMessage);
				items[i] = uisim;
				
			}
			
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
		}
		
		return items;
		
	}
	
	
	/**
	 * This method returns whether Archipel has Module No Delivery Reasons installed or not
	 * @return boolean value indicating if No Delivery Reasons Module is installed or not
	 */
	public boolean hasModuleNoDeliveryReasons() throws ServerArchipelException {
		boolean noDeliveryReasons = false;
		try {
			noDeliveryReasons = AppServer.getInstance().hasModule("NODELIVERYREASONS");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// On failure the module is treated as not installed, after the exception has been
			// passed to the handler.
			noDeliveryReasons = false;
		}
		
		return noDeliveryReasons;
	}

	/**
	 * This method is used to load the list of work order lines for issue SDO
	 * @param sc
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<WorkOrderLine> getAllWorkOrderLineForIssueSDO(SelectionCriteria sc) throws ServerArchipelException {
		// For each line, emblems, modifications and the reserved and prepared quantities are
		// loaded separately, so the number of queries grows with the number of lines.
		List<WorkOrderLine> woLines = pdWorkOrderLine.getCollection(sc);
		
		if (woLines != null && !woLines.isEmpty()) {
			for (WorkOrderLine workorderline: woLines) {
				workorderline.setAllEmblems(pdWorkOrderLineEmblem.loadAll(workorderline.getID()));
				workorderline.setAllWorkOrderLineModification(pdWorkOrderLine.loadAllModifications(workorderline.getID()));
				workorderline.setQtyReserved(pdWorkOrderLineReservation.getQuantityReservedPerWOL(workorderline.getID()));
				workorderline.setQtyPrepared(pdWorkOrderLinePreparation.getQuantityPreparedNotIssued(true, workorderline.getID()));
			}
			return woLines;
		}
		
		// Returns an immutable empty list rather than null when nothing matches.
		return Collections.emptyList();
		
	}
	
	/**
	 * This method is used to validate if uniqueItems can be added into the Stock Transfer.
	 * <br>The uniqueItem is not accepted if its status code is not 35 or if it is already accepted in this Stock Transfer
	 * @param stockTransferHeaderID
	 * @param primaryID
	 * @param cont
	 * @throws ServerArchipelException
	 * @throws ScanException
	 */
	public void validateIDCodeForTransferStock(long stockTransferHeaderID, String primaryID, MultiReadDirectIssuePoolBatchContents cont) throws ServerArchipelException, ScanException  {
		UniqueItem scannedUniqueItem = this.getUniqueItemForIssue(primaryID);
		Status status = null;
		
		// An unknown item, or one without a status, returns without touching cont, so whatever
		// validation state cont already holds is kept.
		if (scannedUniqueItem == null || scannedUniqueItem.getStatus() == null) { return; }		
		
		status = (Status)this.genericLoad(scannedUniqueItem.getStatus().getID(), Status.class);
		// Both checks run independently and write the same message key, so an item that fails both
		// is reported once, with the same text.
		if (!"35".equals(status.getCode())) {
			cont.setValidatedOK(false);
			cont.setErrorMessage("msgUniqueItemNotAccepted");
		}
		
		// Only records already marked accepted ("Y") count as duplicates in this transfer.
		if (this.isCreatedStockTransferUniqueItem(stockTransferHeaderID, primaryID , true)) {
			cont.setValidatedOK(false);
			cont.setErrorMessage("msgUniqueItemNotAccepted");
		}
	}
	
	/**
	 * This method checks if is a PK from STOCKTRANSFERUNIQUEITEM collection.
	 * <br>If is not, then he is considered a Valid PrimaryID
	 * @param stockTransferHeaderId
	 * @param IDCode
	 * @param accepted
	 * @return
	 * @throws ServerArchipelException
	 * @throws ScanException
	 */
	public boolean isCreatedStockTransferUniqueItem(long stockTransferHeaderId, String IDCode, boolean accepted) throws ServerArchipelException, ScanException {
		UniqueItem ui=null;
		//Check if the ID Code is a PK from STOCKTRANSFERUNIQUEITEM collection. If not, then he is a Valid PrimaryID.
		long id = 0;
		try {
			String[] fieldNames = new String[3];
			fieldNames[0]="STOCKTRANSFERHEADER_ID";
			fieldNames[1]="PRIMARY_ID";
			fieldNames[2]="ACCEPTED";
			
			Object[] values = new Object[3];
			
			values[0]=stockTransferHeaderId;
			values[1]=IDCode;
			
			if(accepted)
				values[2]="Y";
			else
				values[2]="N";

			// The lookup matches on all three fields together; an id above 0 means such a row
			// exists.
			id = HelperService.getIDByCode("STOCKTRANSFERUNIQUEITEM", "STOCKTRANSFERUNIQUEITEM_ID", 3, fieldNames, values);
			Transaction.commit();
			return (id > 0);
		} catch (ServerArchipelException e) {
			return false;
		}
	}
	
	
	/**
	 * This validates the automatic flag.
	 * @param af
	 * @return 1 if the item may still be scanned for the flag, 0 otherwise
	 * @throws ServerArchipelException
	 */
	public int validateAutomaticFlag(AutomaticFlag af) throws ServerArchipelException {
		int iResult = 0;
		
		//Only for automatic flag event types 4, 7, 12 and 16
		if ((af.getID() == 4L) || (af.getID() == 7L) || (af.getID() == 12L) || (af.getID() == 16L)) {
			
			//Result is 1 if the flag linked to the event does not prohibit delivery
			long flagID = pdAutomaticFlag.getFlagIDForEventType((int)af.getID());
			if (flagID > 0) {
				Flag flag = new Flag(flagID);
				pdFlag.load(flag);
				if (!flag.isProhibitDelivery()) {
					iResult = 1;
				}
			}
			
            //Result is 1 if an outscan dialog does not show the flag or removes it
			ArrayList<FlagOptions> alFlagOptions = pdFlagOptions.getFlagOptionsForFlag(af.getFlag().getID());
			FlagOptions fo;
			Iterator it = alFlagOptions.iterator();
			while (it.hasNext()) {
				fo = (FlagOptions)it.next();
				Dialogs d = fo.getDialogs();
				// The same seven outscan dialog codes are listed again for the plant options
				// below; changing one list without the other makes the two sources disagree.
				if ((d != null) && (d.getCode().equals("OutScan") || d.getCode().equals("OutScanSortBatch") || d.getCode().equals("DeliveryNote") || d.getCode().equals("OutscanBulkPutUpByRoute") || d.getCode().equals("BundleSortScan") || d.getCode().equals("UniqueBundle") || d.getCode().equals("OutscanMultiRead"))) {
					if (!fo.isShow() || fo.isRemove()) {
						iResult = 1;
					}
				}
			}
			
			ArrayList<PlantFlagOptions> alPlantFlagOptions = pdPlantFlagOptions.getPlantFlagOptionsForFlag(af.getFlag().getID());
			PlantFlagOptions pfo;
			Iterator itPFO = alPlantFlagOptions.iterator();
			while (itPFO.hasNext()) {
				pfo = (PlantFlagOptions)itPFO.next();
				Dialogs d = pfo.getDialogs();
				if ((d != null) && (d.getCode().equals("OutScan") || d.getCode().equals("OutScanSortBatch") || d.getCode().equals("DeliveryNote") || d.getCode().equals("OutscanBulkPutUpByRoute") || d.getCode().equals("BundleSortScan") || d.getCode().equals("UniqueBundle") || d.getCode().equals("OutscanMultiRead"))) {
					if (!pfo.isShow() || pfo.isRemove()) {
						iResult = 1;
					}
				}
			}
			
		}
		return iResult;
	}
	
	
	/**
	 * This method puts a flag for unique items per fabric charge or removes the flag if <code>putFlag</code> is <code>false</code>
	 * @param uniqueItems
	 * @param flagID
	 * @param freeText
	 * @param putFlag
	 */
	public void putOrRemoveFlagForUniqueItemsPerFabricCharge(ArrayList<UniqueItemPool> uniqueItems, long flagID, String freeText, boolean putFlag) throws ServerArchipelException {
		if (putFlag) {
			Flag f = new Flag(flagID); 
			Date currentDate = new Date(System.currentTimeMillis());
			// A single UniqueItemFlag object is reused for every item, with only its item id
			// changed before each create.
			UniqueItemFlag uif = new UniqueItemFlag(f, currentDate, freeText);
			
			for (UniqueItemPool ui: uniqueItems) {
				uif.setUniqueItemID(ui.getID());
				try {
					pdUniqueItemFlag.create(uif, false);
				} catch (UniqueConstrainedException e) {
				}
			}
		} else {
			pdUniqueItemFlag.removeFlagForUniqueItemsPerFabricCharge(uniqueItems, flagID);
		}
	}
	
	
	/**
	 * Assigns the flag to the given unique items and, for a cleaning batch, cancels or removes their outscan as the flag requires
	 */
	public void processAssignFlag(Flag flag, String freeText, List<UniqueItem> uniqueItemsToBeFlagged, CleanroomBatch cleanroomBatch) throws ServerArchipelException {
		// A null flag, a null list or an empty list does nothing; a null cleanroomBatch is allowed
		// and only skips the batch handling.
		if (flag == null || uniqueItemsToBeFlagged == null || uniqueItemsToBeFlagged.size() == 0) { return; }
		
		Date currentDate = new Date(System.currentTimeMillis());
		String cleanroomBatchNumber = cleanroomBatch != null ? String.valueOf(cleanroomBatch.getCleanRoomBatchNumber()) : null ;
		char countWashesAt = getCountWashesAt();
		for (UniqueItem uniqueItem: uniqueItemsToBeFlagged) {
			// Items that already had this flag are skipped completely: no flag scan is created and
			// no batch change is made, so calling this twice does not double the wash corrections.
			if (!createUniqueItemFlagIfNotExists(flag.getID(), uniqueItem.getID(), currentDate, freeText)) { continue; }
			
			// Create a new Flag Scan. If there is a Cleaning Batch Number then the number of the batch is added inside the flag scan
			createFlagScan(cleanroomBatchNumber, uniqueItem);
			
			// In case Cleaning Batch is linked to this flag scan
			if (cleanroomBatch != null) {
				// When an outscan exists in this batch, cancelling that scan takes priority over
				// the prohibit-delivery branch; the two branches never both run for one item.
				if (flag.isAssignFlagCancelScan() && pdCleanroomBatchContent.existsOutscanRecordForCurrentBatch(cleanroomBatch.getID(), uniqueItem.getID())) {
					// retrieve cleanroom batch content in order to remove the MD_Outscanned_ID Business Relation as the outscan will be cancelled
					clearCleanroomBatchContentBasedOnInscan(cleanroomBatch, uniqueItem);
					// cancel scan
					createNewTransactionWithStatusCancelled(uniqueItem, cleanroomBatchNumber);
					// delete all DeliveryScan
					pdDeliveryScan.deleteDeliveryScanForBatch(uniqueItem.getID(), cleanroomBatchNumber);
					// update to retrieve new value on uniqueItem
					pdUniqueItem.updateUniqueItemPreviousStayAndLastOutScanDate(uniqueItem);
					// if we have to add up for washes at OUTSCAN, we have to remove one wash
					updateUniqueItemWashes(countWashesAt, uniqueItem, -1);
				}
				else if (flag.isProhibitDelivery()) {
					// delete cleaning batch content record(s)
					pdCleanroomBatchContent.deleteCleanroomBatchContentForUniqueItem(uniqueItem.getID(), cleanroomBatch.getID());
					// delete all DeliveryScan
					pdDeliveryScan.deleteDeliveryScanForBatch(uniqueItem.getID(), cleanroomBatchNumber);
					// if we have to add up for washes at OUTSCAN, we have to add one wash
					updateUniqueItemWashes(countWashesAt, uniqueItem, 1);
				}
			}
		}
	}

	public void createFlagScan(String cleanroomBatchNumber, UniqueItem uniqueItem) throws ServerArchipelException {
		// The item is reloaded first so the scan is built from its stored state rather than the
		// caller's copy.
		pdUniqueItem.load(uniqueItem);
		// Flag scans are created with scan type 100, and the reason code is cleared explicitly.
		Scan scan = uniqueItem.makeScan(this.getSession().toUserSession(), 100L);
		scan.setReasonCode(null);
		if (cleanroomBatchNumber != null) {
			scan.setBatchnumber(cleanroomBatchNumber);
		}
		pdScan.create(scan);
	}

	public void clearCleanroomBatchContentBasedOnInscan(CleanroomBatch cleanroomBatch, UniqueItem uniqueItem) throws ServerArchipelException {
		// A content row that also records an inscan is kept, and only its outscan link is cleared.
		// A row created only by the outscan is deleted outright.
		if (pdCleanroomBatchContent.existsInscanRecordForCurrentBatch(cleanroomBatch.getID(), uniqueItem.getID())) {
			// update content record and set MD_OUTSCANNED_ID to null
			pdCleanroomBatchContent.clearOutscanRecordIDForUniqueItem(uniqueItem.getID(), cleanroomBatch.getID());
		}
		else {
			// delete content record as it has no MD_INSCANNED_ID
			pdCleanroomBatchContent.deleteCleanroomBatchContentForUniqueItem(uniqueItem.getID(), cleanroomBatch.getID());
		}
	}

	/**
	 * Returns true only when a new flag row was created, and false when the item already had this
	 * flag. Callers rely on false to skip further processing.
	 */
	public boolean createUniqueItemFlagIfNotExists(long flagID, long uniqueItemID, Date startDate, String freeText) throws ServerArchipelException {
		try {
			UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flagID);
			uniqueItemFlag.setUniqueItemID(uniqueItemID);
			uniqueItemFlag.setStartDate(startDate);
			uniqueItemFlag.setFreeText(freeText);
			pdUniqueItemFlag.create(uniqueItemFlag);
			return true;
		} catch (UniqueConstrainedException ex) {
			// already existing flag for uniqueitem
			return false;
		}
	}
	
	public void updateUniqueItemWashes(char countWashesAt, UniqueItem uniqueItem, int washesToAdd) throws ServerArchipelException {
		// Wash totals change only when COUNTWASHESAT starts with 'O', and never go below zero. For
		// example, a total of 0 with -1 leaves it unchanged, while a total of 3 with -1 becomes 2.
		if (countWashesAt == 'O' && uniqueItem.getWashesTotal() + washesToAdd >= 0) {
			pdUniqueItem.updateUniqueItemWashesTotal(uniqueItem.getID(), uniqueItem.getWashesTotal() + washesToAdd);
			// Items of pool type 2 also get the washes added in the non-pool table
			if (uniqueItem.getPoolItem() == 2) {
				// For pool type 2 the same delta is also applied to the non-pool counter for the
				// current issue.
				pdUniqueItemNonPool.updateByAddingToWashesThisIssue(uniqueItem.getID(), washesToAdd);
			}
		}
	}
	
	public char getCountWashesAt() throws ServerArchipelException {
		try {
			// Only the first character of the plant setting is used. A missing or empty value,
			// which throws inside this block, is logged and yields ' ', which turns wash counting
			// off.
			return AppServer.getInstance().getStringSettingValue(this.getSession().getCurrentBusinessUnit().getPlant(),"COUNTWASHESAT").charAt(0);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			return ' ';
		}
	}

}
