package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.scan.IPDMultiReadScanBatch;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.stereotype.Service;

/**
 * Service that moves unique items between wearer inventories and runs the stack check on a
 * multi-read scan batch after a packing note error.
 */
@Service
public class ScanService extends GenericService {
	
	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueItemNonPool pdUniqueItemNonPool;
	private IPDWearerEmployment pdWearerEmployment;
	private IPDWearerInventory pdWearerInventory;
	private IPDCustomer pdCustomer;
	private IPDScan pdScan;
	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDReasonCode pdReasonCode;

	private IPDMultiReadScanBatch pdMultiReadScanBatch;
	
	//-----------------------------------------------------------------------
	//
	// move products from one wearer inventory to another wearer inventory
	//
	//-----------------------------------------------------------------------
	public boolean moveUniqueItems(CallbackObject pl, ArrayList uniqueItems, long sourceWearerInventoryID, long destCustomerID, long destEmploymentID,
	long destFinMethodID, long destWearerInventoryID,
	boolean increaseDestMaxInventory, boolean decreaseSourceMaxInventory, boolean makeSourceInventoryInactive,
	boolean makeCustomerOwned, long reasonCodeID, long flagID, ArrayList pendingWorkorders) throws ServerArchipelException {
		String TAB = "\t";
		ProxyCallbackProgressListener proxyPL=null;
		// The progress listener is optional; every message and bar step below is guarded on
		// proxyPL, so a null pl runs the move silently.
		if(pl != null) {
			proxyPL = new ProxyCallbackProgressListener(pl);
			proxyPL.startProcess();
		}

		try {
			if(uniqueItems==null || uniqueItems.size()==0) {
				if (proxyPL != null) proxyPL.setErrorMessage(getResourceBundle().getString("moveUniqueItems_NothingToMove"));
				return false;
			}
			// One date is taken up front so every inventory, item, flag and scan written by this
			// call carries the same day.
			Date currentDate = new Date(Calendar.getInstance().getTime().getTime());
			int noOfMovedItems = uniqueItems.size(), freeOfChargeQty=0, circInventoryQty;
			UniqueItemNonPool uinp = null;
			long id = -1;
			Iterator it = uniqueItems.iterator();
			// First pass only counts: items marked as free extra garments go to the free-of-charge
			// quantity, the rest to circulating inventory. Example: 5 items with 2 free gives
			// freeOfChargeQty 2 and circInventoryQty 3.
			while (it.hasNext()) {
				id = ((Long)it.next()).longValue();
				uinp = new UniqueItemNonPool(id);
				pdUniqueItem.loadInfo(uinp);
				pdUniqueItemNonPool.loadInfo(uinp);
				if(uinp.isFreeExtraGarment()) freeOfChargeQty++;
			}
			circInventoryQty = noOfMovedItems - freeOfChargeQty;
			// One bar unit per item plus two, one after the work orders and one after the
			// inventory update.
			if (proxyPL != null) proxyPL.setNoOfUnitsBar(noOfMovedItems + 2);
			if (proxyPL != null) proxyPL.setMessage(" ");

			// A value of 2 ties changes per week to the max inventory; it is applied to the new,
			// the existing destination and the source inventory alike.
			int chngPerWeekRelatedtoMax = AppServer.getIntSettingValue("CHANGESWEEKRELATEDTOMAX");
		
			WearerInventory sourceWearerInventory = new WearerInventory(sourceWearerInventoryID);
			pdWearerInventory.loadInfo(sourceWearerInventory);
			WearerEmployment destWE = pdWearerEmployment.getWearerEmploymentForMovingUniqueItems(destEmploymentID);
			WearerEmployment sourceWE = pdWearerEmployment.getWearerEmploymentForMovingUniqueItems(sourceWearerInventory.getWearerEmployment().getID());
			ReasonCode rc = new ReasonCode(reasonCodeID);
		
			if (proxyPL != null) {
				// Extra source details are loaded only for the progress report, so without a
				// listener they are never read.
				pdWearerInventory.loadAdditionalInfoForMoveUniqueItems(sourceWearerInventory);
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Source"));
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Customer") + " " + sourceWE.getWearer().getCustomer().getNumber() + " " + sourceWE.getWearer().getCustomer().getName());
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Wearer") + " " + sourceWE.getWearer().getWearerNumber() + " " + sourceWE.getWearer().getFullName());
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Employment") + " " + sourceWE.getSequenceNumber());
				String hlp = sourceWearerInventory.getProduct().getDescription(getSession().getCurrentLanguage()) != null ? sourceWearerInventory.getProduct().getDescription(getSession().getCurrentLanguage()).getDescription() : "";
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Product") + " " + sourceWearerInventory.getProduct().getCode() + " " + hlp);
				hlp = sourceWearerInventory.getSizeDefinition().getDescription(getSession().getCurrentLanguage()) != null ? sourceWearerInventory.getSizeDefinition().getDescription(getSession().getCurrentLanguage()).getDescription() : "";
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Size") + " " + sourceWearerInventory.getSizeDefinition().getCode() + " " + hlp);
				hlp = sourceWearerInventory.getFinishingMethod().getDescription(getSession().getCurrentLanguage()) != null ? sourceWearerInventory.getFinishingMethod().getDescription(getSession().getCurrentLanguage()).getDescription() : "";
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_FinMeth") + " " + sourceWearerInventory.getFinishingMethod().getCode() + " " + hlp);
				proxyPL.setMessage(" ");
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Destination"));
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Customer") + " " + destWE.getWearer().getCustomer().getNumber() + " " + destWE.getWearer().getCustomer().getName());
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Wearer") + " " + destWE.getWearer().getWearerNumber() + " " + destWE.getWearer().getFullName());
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_Employment") + " " + destWE.getSequenceNumber());
				if (destFinMethodID > 0) {
					FinishingMethod destFinM = genericLoad(destFinMethodID, FinishingMethod.class);
					hlp = destFinM.getDescription(getSession().getCurrentLanguage()) != null ? destFinM.getDescription(getSession().getCurrentLanguage()).getDescription() : "";
					proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_FinMeth") + " " + destFinM.getCode() + " " + hlp);
				}
				if (makeCustomerOwned) proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_MakeCustomerOwned"));
				pdReasonCode.loadInfo(rc);
				hlp = rc.getDescription(getSession().getCurrentLanguage()) != null ? rc.getDescription(getSession().getCurrentLanguage()).getDescription() : "";
				proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_ReasonCode") + " " + rc.getCode() + " " + hlp);
				if (flagID > 0) {
					Flag flag = genericLoad(flagID, Flag.class);
					hlp = flag.getDescription(getSession().getCurrentLanguage()) != null ? flag.getDescription(getSession().getCurrentLanguage()).getDescription() : "";
					proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_PutFlag") + " " + flag.getCode() + " " + hlp);
				}
				proxyPL.setMessage(" ");
			}
		
			//----------------------------------------------------------
			// first modify all pending work orders
			//----------------------------------------------------------
			it = null;
			// Pending work orders are closed before anything moves. Each line's cancelled quantity
			// becomes ordered minus filled, leaving nothing open on that line.
			if (pendingWorkorders != null && pendingWorkorders.size() > 0) {
				if (proxyPL != null) proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_ProcessingWorkOrders"));
				it = pendingWorkorders.iterator();
				ArrayList workordersToCheck = new ArrayList();
				long prevWorkOrderID=-1;
				WorkOrder wo = null;
				WorkOrderLine wol = null;
				while (it.hasNext()) {
					wol = (WorkOrderLine)it.next();
					// A work order is queued only when its ID differs from the previous line's, so
					// lines must arrive grouped by work order or the same order is queued and
					// checked twice.
					if (wol.getWorkOrder().getID() != prevWorkOrderID) {
						prevWorkOrderID = wol.getWorkOrder().getID();
						wo = new WorkOrder(prevWorkOrderID);
						workordersToCheck.add(wo);
					}
					pdWorkOrderLine.loadInfo(wol);
					wol.setQuantityCancelled(wol.getQuantityOrdered() - wol.getQuantityFilled());
					pdWorkOrderLine.store(wol);
				}
			
				if (workordersToCheck != null && workordersToCheck.size() > 0) {
					long statusCancelledID = AppServer.getInstance().getStatusID("WO", "40", getSession().getLocale());
					AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale());
					it = workordersToCheck.iterator();
					while (it.hasNext()) {
						wo = (WorkOrder)it.next();
						pdWorkOrder.loadInfo(wo);
						wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(wo.getID()));
					
						// An order with at most one line is set to cancelled (status WO 40)
						// outright. Otherwise it is completed only if every line has ordered equal
						// to filled plus cancelled.
						if (wo.getAllWorkOrderLines()==null || wo.getAllWorkOrderLines().size()<=1) {
							if (proxyPL != null) proxyPL.setMessage(TAB + getResourceBundle().getString("moveUniqueItems_WorkOrder") + " " + wo.getWorkOrderNumber() + " " + getResourceBundle().getString("moveUniqueItems_WorkOrderCancelled"));
							wo.setStatus(new Status(statusCancelledID));
							pdWorkOrder.store(wo);
						} else {
							if (proxyPL != null) proxyPL.setMessage(TAB + getResourceBundle().getString("moveUniqueItems_WorkOrder") + " " + wo.getWorkOrderNumber());
							Iterator itLines = wo.getAllWorkOrderLines().iterator();
							boolean foundLineInProgress = false;
							while (!foundLineInProgress && itLines.hasNext()) {
								wol = (WorkOrderLine)itLines.next();
								if (wol.getQuantityOrdered() != (wol.getQuantityFilled() + wol.getQuantityCancelled())) foundLineInProgress=true;
							}
							if (!foundLineInProgress) {
								pdWorkOrder.updateWorkOrderStatusToCompleted(wo.getID());
							}
						}
					}
				}
			}
			pendingWorkorders = null;
			if (proxyPL != null) proxyPL.incrementBar();
			//----------------------------------------------------------
			// update wearer inventories
			//----------------------------------------------------------
			if (proxyPL != null) proxyPL.setMessage(" ");
			if (proxyPL != null) proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_ChangingWearerInventories"));
			if (proxyPL != null) proxyPL.setMessage(" ");
			WearerInventory destWearerInventory = null;
			// No destination ID means a new inventory copied from the source, with its own
			// employment and finishing method, and with circulating and max quantities both set to
			// the moved counts; returned and to-be-returned quantities and any loss charge are
			// reset so the copy carries none of the source history.
			if (destWearerInventoryID <= 0) {
				destWearerInventory = (WearerInventory)sourceWearerInventory.makeCopy();

				destWearerInventory.setWearerEmployment(new WearerEmployment(destEmploymentID));
				destWearerInventory.setFinishingMethod(new FinishingMethod(destFinMethodID));
				destWearerInventory.setCircInventory(circInventoryQty);
				destWearerInventory.setFreeOfChargerQty(freeOfChargeQty);
				destWearerInventory.setMaxInventory(circInventoryQty);
				destWearerInventory.setMaxFreeOfCharge(freeOfChargeQty);
				if (chngPerWeekRelatedtoMax == 2) destWearerInventory.setChangesPerWeek(circInventoryQty);
				destWearerInventory.setDateActive(currentDate);
				destWearerInventory.setDateInActive(ABSUtil.getABSMaxDate());
				destWearerInventory.setReturnedQty(0);
				destWearerInventory.setQtyToBeReturnedReplacement(0);
				destWearerInventory.setQtyToBeReturnedDecreaseMax(0);
				destWearerInventory.setLossChargeDate(null);
				destWearerInventory.setLossChargeInvoiceLine(new InvoiceLineProduct(0L));
			
				// The inventory must be created before garment dispenser transactions are written
				// for it, since they reference its new ID.
				destWearerInventory.setID(pdWearerInventory.create(destWearerInventory));
				if(destWE.getGarmentDispenser() != null) {
					pdWearerEmployment.setWearer(destWE.getWearer());
					pdWearerEmployment.createGDTransactionsProductWearerInventory(destWE, destWearerInventory, false);
				}
			} else {
				destWearerInventory = new WearerInventory(destWearerInventoryID);
				pdWearerInventory.loadInfo(destWearerInventory);
				// Current quantities on an existing destination always grow by the moved counts;
				// the maxima grow only when increaseDestMaxInventory is set.
				destWearerInventory.setCircInventory(destWearerInventory.getCircInventory() + circInventoryQty);
				destWearerInventory.setFreeOfChargerQty(destWearerInventory.getFreeOfChargerQty() + freeOfChargeQty);
				if(increaseDestMaxInventory) {
					// This test adds circInventoryQty to a circulating quantity that already
					// includes it, and only picks which max pair is shown in the message; both
					// maxima are raised below either way.
					boolean isCircInvIncreased = 
						(destWearerInventory.getCircInventory() + circInventoryQty) 
						> destWearerInventory.getMaxInventory();
					if (proxyPL != null) proxyPL.setMessage(
						getResourceBundle().getString("moveUniqueItems_DestWI") 
						+ " " 
						+ (isCircInvIncreased ? destWearerInventory.getMaxInventory() : destWearerInventory.getMaxFreeOfCharge())
						+ " "
						+ getResourceBundle().getString("To")
						+ " "
						+ (isCircInvIncreased ? (destWearerInventory.getMaxInventory() + circInventoryQty) : (destWearerInventory.getMaxFreeOfCharge() + freeOfChargeQty))
					);
					destWearerInventory.setMaxInventory(destWearerInventory.getMaxInventory() + circInventoryQty);
					destWearerInventory.setMaxFreeOfCharge(destWearerInventory.getMaxFreeOfCharge() + freeOfChargeQty);
				}
				if (chngPerWeekRelatedtoMax == 2) destWearerInventory.setChangesPerWeek(destWearerInventory.getMaxInventory());
				pdWearerInventory.store(destWearerInventory);			
			}
			if (proxyPL != null) proxyPL.incrementBar();
			//----------------------------------------------------------
			// move unique items one by one
			//----------------------------------------------------------
			uinp = null;
			UniqueItemFixedInfo uif = null;
			Scan scan = null;
			id = -1;
			it = uniqueItems.iterator();
			while (it.hasNext()) {
				id = ((Long)it.next()).longValue();
				uinp = new UniqueItemNonPool(id);
				pdUniqueItem.loadInfo(uinp);
				pdUniqueItemNonPool.loadInfo(uinp);
				// Details are loaded so the fixed info is present for the reason code and the
				// full-rent end date set next.
				pdUniqueItem.loadDetails(uinp);
				uif = uinp.getUniqueItemFixedInfo();
				uif.setReasonCode(rc);
			
				if (proxyPL != null) proxyPL.setMessage(getResourceBundle().getString("moveUniqueItems_MoveItem") + " " + uinp.getPrimaryID());
			
				uinp.setItemInfoUpdateDate(currentDate);
				uinp.setFinishingMethod(new FinishingMethod(destFinMethodID));
				// Only items not yet customer owned are changed; a related customer already on the
				// item is kept.
				if (makeCustomerOwned && !uinp.isCustomerOwned()) {
					uinp.getUniqueItemFixedInfo().setEndDateFullRent(currentDate);
					uinp.setCustomerOwned(true);
					if (uinp.getRelatedCustomer() == null) uinp.setRelatedCustomer(pdCustomer.getCustomerRelatedInfo(destCustomerID));
				}
			
				// The source dispenser transactions are written before the item's employment and
				// inventory are switched, so they still describe the item's old place.
				if(sourceWE.getGarmentDispenser() != null) {
					pdWearerEmployment.setWearer(sourceWE.getWearer());
					sourceWE.setPrevGarmentDispenser(sourceWE.getGarmentDispenser());
					pdWearerEmployment.createGDTransactionsRagOrDisconnectUniqueItems(sourceWE, sourceWearerInventory, true, uinp);
				}

				// The sequence is asked for with the passed destination ID, which is 0 or less
				// when a new inventory was created above.
				uinp.setGarmentSequenceNumber(getNextSequenceWI(destWearerInventoryID));
				uinp.setWearerEmployment(destWE);
				uinp.setWearerInventory(destWearerInventory);
				if (flagID > 0) {
					uinp.setAllUniqueItemFlags(new ArrayList());
					UniqueItemFlag f = new UniqueItemFlag(flagID);
					f.setDbFlag('I');
					f.setStartDate(currentDate);
					f.setFreeText(null);
					uinp.getAllUniqueItemFlags().add(f);
				}
			
				pdUniqueItem.store(uinp);

				// Issue transactions for the destination dispenser come after the store so they
				// see the item at its new inventory.
				if(destWE.getGarmentDispenser() != null) {
					pdWearerEmployment.setWearer(destWE.getWearer());
					pdWearerEmployment.createGDTransactionsIssueUniqueItems(destWE, destWearerInventory, uinp);
				}

				// Each moved item gets its own scan of transaction type 94 at this workstation,
				// and the scan ID links a web service update record marked U.
				scan = uinp.makeScan();
				scan.setBusinessUnit(uinp.getBusinessUnit());
				scan.setScanStation(getSession().getWorkstationCode());
				scan.setRoute(null);
				scan.setReasonCode(rc);
				scan.setTransactionType(new TransactionType(94));
				pdScan.create(scan);
				pdUniqueItem.createWebServiceTransaction(uinp, "U", scan.getID());
				if (proxyPL != null) proxyPL.incrementBar();
			}
		
			//----------------------------------------------------------
			// modify source wearer inventory
			//----------------------------------------------------------
			modifySourceWearerInventory(decreaseSourceMaxInventory, makeSourceInventoryInactive, currentDate, freeOfChargeQty, circInventoryQty, chngPerWeekRelatedtoMax, sourceWearerInventory);
		} catch (ServerArchipelException e) {
			if (proxyPL != null) proxyPL.setErrorMessage(e.getMessage());
			ExceptionHandlerServer.handle(e);
			return true;
		} finally {
			if (proxyPL != null) proxyPL.endProcess(getSession());
		}
		return true;
	}

	/**
	 * Subtracts the moved counts from the source's current quantities and, if asked, from its
	 * maxima. Nothing here stops a result below zero.
	 */
	private void modifySourceWearerInventory(boolean decreaseSourceMaxInventory, boolean makeSourceInventoryInactive, Date currentDate, int freeOfChargeQty, int circInventoryQty, int chngPerWeekRelatedtoMax, WearerInventory sourceWearerInventory) throws ServerArchipelException {
		sourceWearerInventory.setCircInventory(sourceWearerInventory.getCircInventory() - circInventoryQty);
		sourceWearerInventory.setFreeOfChargerQty(sourceWearerInventory.getFreeOfChargerQty() - freeOfChargeQty);
		if (decreaseSourceMaxInventory) {
			sourceWearerInventory.setMaxInventory(sourceWearerInventory.getMaxInventory() - circInventoryQty);
			sourceWearerInventory.setMaxFreeOfCharge(sourceWearerInventory.getMaxFreeOfCharge() - freeOfChargeQty);
		}
		// Setting the inactive date to today ends the source inventory as of this move.
		if (makeSourceInventoryInactive) sourceWearerInventory.setDateInActive(currentDate);
		if (chngPerWeekRelatedtoMax == 2) sourceWearerInventory.setChangesPerWeek(sourceWearerInventory.getMaxInventory());
		pdWearerInventory.store(sourceWearerInventory);		
	}

	/**
	 * Stores the packing note on the batch before validating the stack, since the validation runs
	 * after the update and returns its error value unchanged.
	 */
	public int doStackCheckAfterPackingNoteError(long multiReadScanBatchID, int stackSize, long packingNoteID) throws ServerArchipelException {
		pdMultiReadScanBatch.updateColumn("MULTIREADSCANBATCH", "PACKINGNOTE_ID", multiReadScanBatchID, Long.valueOf(packingNoteID));
		int packingNoteError = pdMultiReadScanBatch.doStackCheckValidation(multiReadScanBatchID, stackSize);
		return packingNoteError;
	}
	
}
