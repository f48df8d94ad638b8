package obvatia.dal.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.BackOrderExecution;
import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.bl.garment.BackOrderExecutionWOLE;
import obvatia.bl.garment.BackOrderPurchaseOrderWOL;
import obvatia.bl.garment.BackOrderPurchaseOrderWOLE;
import obvatia.bl.garment.BackOrderWOL;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.product.IPDAggSupplierProductSize;
import obvatia.dto.garment.DTOReplenishmentPurchaseOrderLineDetail;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ResourceBusyException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each run its own instance, which matters because the log writer is held in
 * a field.
 */
@Service
@Scope("prototype")
public class LinkPurchaseRequisitionsToReplenishmentPOProcessing implements
		MethodObject {

	private Session session;
	private ABSResourceBundle res;

	// Data access objects
	private IPDPurchaseRequisition pdPurchaseRequisition;
	private IPDBackOrderWOL pdBackOrderWOL;
	private IPDBackOrderExecutionWOL pdBackOrderExecutionWOL;
	private IPDBackOrderExecutionWOLE pdBackOrderExecutionWOLE;
	private IPDBackOrderPurchaseOrderWOL pdBackOrderPurchaseOrderWOL;
	private IPDBackOrderPurchaseOrderWOLE pdBackOrderPurchaseOrderWOLE;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDAggSupplierProductSize pdAggSupplierProductSize;

	// Types for log
	private static final int LOG_LINK = 0;
	/**
	 * These values also serve as keys in the map returned by calculatePurchaseRequisitions.
	 */
	private static final int LOG_SKIPPED_DUPLICATED = 1;
	private static final int LOG_SKIPPED_QUALITY = 2;
	private static final int LOG_SKIPPED_NOT_ENOUGH_QTY = 3;

	// Log processing related constants
	private static final String SPACE = " ";
	/**
	 * CRLF ends every log line, and messages passed to writeLog add one more.
	 */
	private static final String NEWLINE = "\r\n";
	private static final String PROCESSING_FILE_NAME = "LinkPurchaseRequisitionsToReplenishmentPO";
	private BufferedWriter logProcessing = null; 
	// This is to have a different mask name of log file
	private static String lastLogMask = "";
	
	{
		// The session and resource bundle are captured when the object is built, so a
		// prototype-scoped instance is tied to the session of the thread that created it.
		session = AppServer.getCurrentSession();
		res = ABSResourceBundle.getBundle("PurchaseRequisition_Res",
				ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
	}

	public LinkPurchaseRequisitionsToReplenishmentPOProcessing() {

	}

	public void linkPurchaseRequisitionsToReplenishmentPO(CallbackObject pl,
			List<PurchaseRequisition> purchaseRequisitions)
			throws ServerArchipelException {

		// Progress listener proxy
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(
				pl);

		try {

			proxyPL.startProcess();
			
			// Create file for log
			Path path = createLogFile(PROCESSING_FILE_NAME);
			// The log is written in the platform default charset, with CRLF line ends.
			logProcessing = Files.newBufferedWriter(path, Charset.defaultCharset());

			// Get valid PReqs relevant for replenishment work orders
			Map<Integer, ArrayList<PurchaseRequisition>> result = calculatePurchaseRequisitions(purchaseRequisitions);
			ArrayList<PurchaseRequisition> uniquePurchaseRequisitions = result
					.get(LOG_LINK);
			ArrayList<PurchaseRequisition> duplicatedPurchaseRequisitions = result
					.get(LOG_SKIPPED_DUPLICATED);
			ArrayList<PurchaseRequisition> qualityNotNewPurchaseRequisitions = result
					.get(LOG_SKIPPED_QUALITY);

			// set value on sub-progress bar
			proxyPL.setNoOfSubunitsBar(uniquePurchaseRequisitions.size()
					+ duplicatedPurchaseRequisitions.size()
					+ qualityNotNewPurchaseRequisitions.size());

			// Each requisition is processed in turn. Skipped requisitions are reported only after
			// all linking has finished.
			for (PurchaseRequisition pr : uniquePurchaseRequisitions) {
				processPurchaseRequisition(proxyPL, pr);
			}
			

			// Display duplicated purchase requisitions (if any)
			if (!duplicatedPurchaseRequisitions.isEmpty()) {
				displaySkippedPurchaseRequisitions(proxyPL,
						duplicatedPurchaseRequisitions, LOG_SKIPPED_DUPLICATED);
			}

			// Display non-new quality purchase requisitions (if any)
			if (!qualityNotNewPurchaseRequisitions.isEmpty()) {
				displaySkippedPurchaseRequisitions(proxyPL,
						qualityNotNewPurchaseRequisitions, LOG_SKIPPED_QUALITY);
			}

		} 
		catch (ProcessCancelledException pce) { }
		catch (RecordChangedException rcex) {
			String msg = res.getString("recChanged");
			// When update info is present, the message names the user and the time of the
			// conflicting change.
			if (rcex.getPOUpdateInfo() != null) {
				String sysUserName = AppServer.getInstance().getSysUserName(
						rcex.getPOUpdateInfo().getSystemUserID());
				String timeStr = "" + new Date(rcex.getPOUpdateInfo().getTimestamp().getTime());
				msg += " " + res.getString("recChangedBy") + 
						" " + sysUserName + " " + 
						res.getString("recChangedAt") +
						" " + timeStr;
			}
			ExceptionHandlerServer.handleWithLogOnly(rcex, msg);
			showErrorMessage(proxyPL, msg);
		} 
		catch (ResourceBusyException rbe) {
			proxyPL.setErrorMessage(res.getString("proxyPL_ErrorMessage2") + rbe.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(rbe, res
					.getString("Link_PurchaseRequisition_ReplenishmentPO"));
		} 
		catch (Exception ex) {
			proxyPL.setErrorMessage(res.getString("proxyPL_ErrorMessage1") + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res
					.getString("Link_PurchaseRequisition_ReplenishmentPO"));
		} finally {
			// Closing the log is done in finally so the file is flushed on every path. A close
			// failure is only logged, so endProcess is still reached.
			try {
				if (logProcessing != null) {
					logProcessing.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex,
						res.getString("Error_closing_log"));
			}
			proxyPL.endProcess(session);
		}
	}

	private void processPurchaseRequisition(ProxyCallbackProgressListener proxyPL,
			PurchaseRequisition pr) throws ServerArchipelException {

		List<BackOrderExecutionWOL> replenishmentBOEList = pdBackOrderExecutionWOL
				.getBOExecutionForLinkingPREQToReplenishmentPO(pr);
		
		List<BackOrderExecutionWOL> boeLinkedToPREQList = pdBackOrderExecutionWOL
				.getBOExecutionForPurchaseRequisition(pr.getID());
		
		// Get back orders for emblems
		List<BackOrderExecutionWOLE> boeEmblemLinkedToPREQList = pdBackOrderExecutionWOLE
				.getBOExecutionForPurchaseRequisition(pr.getID());

		// Check if PREQ is relevant for work order line and 
		// if enough quantity on related work order
		if (!isEnoughReplenishmentQtyForPREQ(replenishmentBOEList,
				boeLinkedToPREQList, boeEmblemLinkedToPREQList)) {

			// A single requisition is wrapped in a list so it can share the skipped-report path.
			List<PurchaseRequisition> skippedPurchaseRequisitions = new ArrayList<>();
			skippedPurchaseRequisitions.add(pr);
			displaySkippedPurchaseRequisitions(proxyPL, skippedPurchaseRequisitions,
					LOG_SKIPPED_NOT_ENOUGH_QTY);
			return;
		}
		

		int requestedPREQQty = pr.getQtyRequested();

		// The remaining requisition quantity is spread over the replenishment executions in list
		// order. A single execution takes the whole remainder when its open quantity covers it.
		// Otherwise it takes what it can, and the loop moves on to the next execution.
		if (boeLinkedToPREQList != null && !boeLinkedToPREQList.isEmpty()) {

			for (BackOrderExecutionWOL replenishmentBOE : replenishmentBOEList) {

				if (requestedPREQQty <= 0) {
					break;
				}
				// Check if all purchase requisition quantity can be linked to
				// replenishment PO
				if (requestedPREQQty <= (replenishmentBOE.getQuantityOrdered() - 
						replenishmentBOE.getQuantityFilled())) {
					
					linkWholePREQToReplenishmentBOE(pr.getProduct().getID(), pr.getSizeDefinition().getID(), 
								requestedPREQQty, replenishmentBOE, boeLinkedToPREQList);
					
					writeLog(proxyPL, LOG_LINK, pr.getID(), replenishmentBOE.getReplenishmentPurchaseOrder()
							.getPurchaseOrderNumber(), requestedPREQQty);
					
					requestedPREQQty = 0;
					
				} else {

					requestedPREQQty = linkPartialPREQToReplenishmentBOE(pr, boeLinkedToPREQList, 
							requestedPREQQty, replenishmentBOE);
					
					writeLog(proxyPL, LOG_LINK, pr.getID(), replenishmentBOE.getReplenishmentPurchaseOrder()
							.getPurchaseOrderNumber(), requestedPREQQty);
				}
			}
		}

		// Put emblems (merchandise type 4)
		if (pr.getProduct().getTypeOfMerchandise() == 4 && boeEmblemLinkedToPREQList != null
				&& !boeEmblemLinkedToPREQList.isEmpty()) {

			for (BackOrderExecutionWOL replenishmentBOE : replenishmentBOEList) {

				if (requestedPREQQty <= 0) {
					break;
				}
				// Check if all purchase requisition quantity can be linked to
				// replenishment PO
				if (requestedPREQQty <= (replenishmentBOE.getQuantityOrdered() - replenishmentBOE
						.getQuantityFilled())) {

					linkWholeEmblemPREQToReplenishmentBOE(pr.getID(), pr.getProduct().getID(), pr
							.getSizeDefinition().getID(), requestedPREQQty, replenishmentBOE,
							boeEmblemLinkedToPREQList);
					
					writeLog(proxyPL, LOG_LINK, pr.getID(), replenishmentBOE.getReplenishmentPurchaseOrder()
							.getPurchaseOrderNumber(), requestedPREQQty);
					
					requestedPREQQty = 0;

				} else {

					requestedPREQQty = linkPartialEmblemPREQToReplenishmentBOE(pr, boeEmblemLinkedToPREQList,
							requestedPREQQty, replenishmentBOE);
					
					writeLog(proxyPL, LOG_LINK, pr.getID(), replenishmentBOE.getReplenishmentPurchaseOrder()
							.getPurchaseOrderNumber(), requestedPREQQty);
				}
			}
		}

		// The requisition is removed only when its whole quantity has been linked. A requisition
		// that is only partly linked stays in place.
		if (requestedPREQQty == 0) {
			// Remove purchase requisition because we have linked all 
			// PREQ quantity to purchase orders for work order line replenishment
			pdPurchaseRequisition.remove(pr.getID());
		}
	}

	/**
	 * Calculate which Purchase Requisitions are eligible for linking to
	 * replenishment Purchase Orders
	 * 
	 * @param purchaseRequisitions
	 * @return map with the following content:
	 * <p/> 
	 * - 0 key and list of valid PRequisitions value
	 * <p/> 
	 * - 1 key and list of duplicated PRequisitions value
	 * <p/> 
	 * - 2 key and list of non-new PRequisitions value
	 */
	private Map<Integer, ArrayList<PurchaseRequisition>> calculatePurchaseRequisitions(final List<PurchaseRequisition> purchaseRequisitions) {

		ArrayList<PurchaseRequisition> uniquePurchaseRequisitions = new ArrayList<>();
		ArrayList<PurchaseRequisition> duplicatedPurchaseRequisitions = new ArrayList<>();
		ArrayList<PurchaseRequisition> qualityNotNewPurchaseRequisitions = new ArrayList<>();

		Map<Integer, ArrayList<PurchaseRequisition>> result = new HashMap<>();

		// Loop over purchase requisitions
		for (PurchaseRequisition currentPR : purchaseRequisitions) {

			// Check duplicates
			boolean hasDuplicate = false;
			// Every requisition is compared with every other one, so when two match, both are put
			// in the duplicated list and neither is linked. With n requisitions this runs n×n
			// comparisons.
			for (PurchaseRequisition pReq : purchaseRequisitions) {

				if (checkDuplicatePREQ(currentPR, pReq)) {
					hasDuplicate = true;
				}
			}

			if (hasDuplicate) {
				// Add duplicate element
				duplicatedPurchaseRequisitions.add(currentPR);
				continue;
			}

			// Quality of pRequisition should be New
			if (!isQualityNewPREQ(currentPR)) {
				qualityNotNewPurchaseRequisitions.add(currentPR);
				continue;
			}

			// If everything is OK
			uniquePurchaseRequisitions.add(currentPR);
		}

		result.put(LOG_LINK, uniquePurchaseRequisitions);
		result.put(LOG_SKIPPED_DUPLICATED, duplicatedPurchaseRequisitions);
		result.put(LOG_SKIPPED_QUALITY, qualityNotNewPurchaseRequisitions);

		return result;
	}
	
	/**
	 * Check if 2 PRequisitions are identical
	 * @param pr1
	 * @param pr2
	 * @return <code>boolean</code>
	 */
	private boolean checkDuplicatePREQ(final PurchaseRequisition pr1, final PurchaseRequisition pr2) {

		// Check customer
		boolean sameCustomer = ((pr1.getCustomer() == null && pr2.getCustomer() == null) 
				|| ((pr1.getCustomer() != null && pr2.getCustomer() != null) 
						&& (pr1.getCustomer().getID() == pr2.getCustomer().getID()) 
						&&
						pr1.isCustomerOwned() == pr2.isCustomerOwned()));

		// Check product, size, requested grade
		boolean sameProduct = ((pr1.getProduct().getID() == pr2.getProduct().getID())
				&& (pr1.getSizeDefinition().getID() == pr2.getSizeDefinition().getID()) 
				&& (pr1.getRequestedGrade().getID() == pr2.getRequestedGrade().getID()));

		// Check modifications
		boolean sameModif1 = pr1.getModification1() == null	&& pr2.getModification1() == null
				|| pr1.getModification1() != null && pr2.getModification1() != null
				&& pr1.getModification1().getID() == pr2.getModification1().getID();
		boolean sameModif2 = pr1.getModification2() == null && pr2.getModification2() == null
				|| pr1.getModification2() != null && pr2.getModification2() != null
				&& pr1.getModification2().getID() == pr2.getModification2().getID();
		boolean sameModif3 = pr1.getModification3() == null	&& pr2.getModification3() == null
				|| pr1.getModification3() != null && pr2.getModification3() != null
				&& pr1.getModification3().getID() == pr2.getModification3().getID();
		boolean sameModif =  (sameModif1 && sameModif2 && sameModif3) ;
		
		// Items should not be same
		if (pr1.getID() != pr2.getID()
				&& sameCustomer
				&& sameProduct
				&& sameModif 
				&& pr1.isCodeUniquely() == pr2.isCodeUniquely() 
				&& pr1.getPreWash() == pr2.getPreWash()) {
			
			return true;
		}
		return false;
	}
	
	/**
	 * Get item quality
	 * @param pReq
	 * @return <code>boolean</code>
	 */
	private boolean isQualityNewPREQ(final PurchaseRequisition pReq) {

		return pReq.getRequestedGrade().isNewGarment();
	}
	
	/**
	 * Creates new back orders for work orders related to replenishment purchase orders
	 *
	 * @param quantity the quantity
	 * @param boeLinkedToPREQ the bo execution linked to purchase requisition
	 * @param replenishmentPO the replenishment purchase order line detail
	 * @param aggSupplierProductSizeID the agg supplier product size id
	 * @return the back order execution wol
	 * @throws ServerArchipelException
	 */
	private BackOrderExecutionWOL createBackOrderExecutionWOL(final int quantity,
			final BackOrderExecutionWOL boeLinkedToPREQ,
			final DTOReplenishmentPurchaseOrderLineDetail replenishmentPO,
			final long aggSupplierProductSizeID)
			throws ServerArchipelException {
		
		BackOrderExecutionWOL boe = new BackOrderExecutionWOL();
		
		boe.setBackOrderWOL(boeLinkedToPREQ.getBackOrderWOL());
		boe.setExecutionType(replenishmentPO.getOrderType());
		boe.setSupplier(new Supplier(replenishmentPO.getSupplierID()));
		boe.setShipTo(replenishmentPO.getShipTo());
		// An id of 0 or less on the PO detail means no stockroom or delivery point, and null is
		// stored in that case.
		if (replenishmentPO.getShipToStockroomID() > 0) {
			boe.setShipToStockroom(new StockRoom(replenishmentPO.getShipToStockroomID()));
		} else {
			boe.setShipToStockroom(null);
		}
		if (replenishmentPO.getDeliveryPointLinkID() > 0) {
			boe.setDeliveryPoint(new DeliveryPoint(replenishmentPO.getDeliveryPointLinkID()));
		} else {
			boe.setDeliveryPoint(null);
		}
		boe.setQuantityOrdered(quantity);
		// The sequence number is taken from the parent back order, so each new execution goes
		// after the existing ones.
		boe.setSequenceNumber(pdBackOrderExecutionWOL
				.getNextBOExecutionSequence(boeLinkedToPREQ.getBackOrderWOL().getID()));
		
		// When no product size can be found (id 0 or less), the execution is still created without
		// one and carries error code 1 for reporting.
		if (aggSupplierProductSizeID > 0) {
			
			boe.setAggSupplierProductSize(new AggSupplierProductSize(aggSupplierProductSizeID));
		} 
		else {
			boe.setAggSupplierProductSize(null);
			boe.setErrorCode(1); // Error code for report
		}
		long boe_ID = pdBackOrderExecutionWOL.create(boe);
		boe.setID(boe_ID);
		
		return boe;
	}
	
	/**
	 * Put whole quantity of PREQ on replenishment
	 * @param preqProductID
	 * @param preqSizeID
	 * @param requestedPREQQty
	 * @param replenishmentBOE
	 * @param boeLinkedToPREQList
	 * @throws ServerArchipelException 
	 */
	private void linkWholePREQToReplenishmentBOE(final long preqProductID, 
				final long preqSizeID, 
				final int requestedPREQQty, 
				final BackOrderExecutionWOL replenishmentBOE,
				final List<BackOrderExecutionWOL> boeLinkedToPREQList) 
						throws ServerArchipelException {

		// Each linked execution is replaced by a new one on the replenishment PO with the full
		// requested quantity, and then it is removed. The replenishment execution, its back order
		// and the work order line are then reduced once by that quantity.
		for (BackOrderExecutionWOL boeLinkedToPREQ : boeLinkedToPREQList) {
			
			long aggSupplierProductSize = getAggSupplierProductSize(preqProductID, preqSizeID, replenishmentBOE, boeLinkedToPREQ);
			
			BackOrderExecutionWOL newBOELinkedToReplenishmentPO = createBackOrderExecutionWOL(requestedPREQQty,
					boeLinkedToPREQ, replenishmentBOE.getReplenishmentPurchaseOrder(), aggSupplierProductSize);
			
			createBackOrderPurchaseOrderForReplenishment(replenishmentBOE.getReplenishmentPurchaseOrder()
					.getPurchaseOrderLineDetailID(), newBOELinkedToReplenishmentPO.getID());

			pdBackOrderExecutionWOL.remove(boeLinkedToPREQ);
		}
		
		// Reduce quantity on replenishmentBOEWOL
		reduceQtyOnBOE(requestedPREQQty, replenishmentBOE);
		// Reduce quantity on replenishmentBOWOL
		reduceQtyOnBO(requestedPREQQty, replenishmentBOE.getBackOrderWOL());
		// Update Cancelled quantity on WOL
		pdWorkOrderLine.updateCancelledQuantity(replenishmentBOE.getBackOrderWOL()
				.getWorkOrderLine().getID(), requestedPREQQty);
	}

	/**
	 * Get agg supplier product size
	 * 
	 * @param preqProductID
	 * @param preqSizeID
	 * @param replenishmentBOE
	 * @param boeLinkedToPREQ
	 * @return
	 * @throws ServerArchipelException
	 */
	private long getAggSupplierProductSize(final long preqProductID, final long preqSizeID, 
			final BackOrderExecutionWOL replenishmentBOE,
			final BackOrderExecution boeLinkedToPREQ) throws ServerArchipelException {

		long aggSupplierProductSize;

		// Check that purchase requisition created for same supplier with replenishment
		// purchase order
		if (boeLinkedToPREQ.getSupplier().getID() == replenishmentBOE.getReplenishmentPurchaseOrder()
				.getSupplierID()) {

			if (replenishmentBOE.getReplenishmentPurchaseOrder().getAggSupplierProductSizeID() > 0) {
				aggSupplierProductSize = replenishmentBOE.getReplenishmentPurchaseOrder()
						.getAggSupplierProductSizeID();
			} else {
				aggSupplierProductSize = boeLinkedToPREQ.getAggSupplierProductSize().getID();
			}

		} else {

			aggSupplierProductSize = pdAggSupplierProductSize.getAggSupplierProductSizesForSupplier(
					replenishmentBOE.getReplenishmentPurchaseOrder().getSupplierID(), preqProductID, preqSizeID);
		}

		return aggSupplierProductSize;
	}

	/**
	 * Creates the back order purchase order wol
	 *
	 * @param poldID the poldID
	 * @param boeID the back order execution id
	 * @return the back order purchase order wol
	 */
	private BackOrderPurchaseOrderWOL createBackOrderPurchaseOrderForReplenishment(final long poldID, final long boeID) throws ServerArchipelException {
		
		BackOrderPurchaseOrderWOL bopo = new BackOrderPurchaseOrderWOL();
		bopo.setPurchaseOrderLineDetail(new PurchaseOrderLineDetail(poldID));
		bopo.setBackOrderExecutionWOL(new BackOrderExecutionWOL(boeID));
		long bopowol_ID = pdBackOrderPurchaseOrderWOL.create(bopo);
		bopo.setID(bopowol_ID);
		return bopo;
	}
	

	/**
	 * Reduce quantity on back order execution wol
	 *
	 * @param requestedPREQQty the requested preq qty
	 * @param boe the back order execution
	 * @throws ServerArchipelException
	 */
	private void reduceQtyOnBOE(final int requestedPREQQty, final BackOrderExecutionWOL boe) throws ServerArchipelException {
		
		// When the reduction reaches or passes zero, the record is removed instead of being
		// updated to a zero or negative quantity.
		if (boe.getQuantityOrdered() - requestedPREQQty <= 0) {
			pdBackOrderExecutionWOL.remove(boe.getID());
		} else {
			pdBackOrderExecutionWOL.updateBOEWOLQuantity(boe.getID(), -requestedPREQQty);
		}
	}

	/**
	 * Reduce quantity on bo.
	 *
	 * @param requestedPREQQty the requested quantity
	 * @param bo the bo
	 * @throws ServerArchipelException
	 */
	private void reduceQtyOnBO(final int requestedPREQQty, final BackOrderWOL bo) throws ServerArchipelException {
		
		// Same rule for the back order: when the remaining quantity would be 0 or less, the row is
		// removed.
		if (bo.getQuantity() - requestedPREQQty <= 0) {
			pdBackOrderWOL.remove(bo.getID());
		} else {
			pdBackOrderWOL.updateBOWOLQuantity(bo.getID(), -requestedPREQQty);
		}
	}
	
	/**
	 * Checks if there enough quantity on replenishment BOEWOL for the back orders
	 * linked to a purchase requisition
	 * @param replenishmentBOEList
	 * @param boeLinkedToPREQList
	 * @param boeEmblemLinkedToPREQList
	 * @return
	 */
	private boolean isEnoughReplenishmentQtyForPREQ(final List<BackOrderExecutionWOL> replenishmentBOEList, 
			final List<BackOrderExecutionWOL> boeLinkedToPREQList,
			final List<BackOrderExecutionWOLE> boeEmblemLinkedToPREQList) {

		// If there are no replenishment executions, the requisition is always reported as not
		// having enough quantity. Otherwise, the open quantity (ordered minus filled) summed over
		// the replenishment executions must cover the combined open quantity of the work order
		// line and emblem executions linked to the requisition. Example: replenishment 5+3=8 open
		// against linked 6+2=8 passes, while 9 would fail.
		if (replenishmentBOEList != null && !replenishmentBOEList.isEmpty()) {

			// Calculate requested quantity by Purchase Requisition for back order for work order line
			int requestedQuantity = 0;
			
			if (boeLinkedToPREQList != null && !boeLinkedToPREQList.isEmpty()) {
				requestedQuantity = boeLinkedToPREQList
						.stream()
						.mapToInt(boe -> boe.getQuantityOrdered() - boe.getQuantityFilled()).sum();	
			}
			
			// Add emblem quantity
			if (boeEmblemLinkedToPREQList !=null && !boeEmblemLinkedToPREQList.isEmpty()) {
				requestedQuantity += boeEmblemLinkedToPREQList
						.stream()
						.mapToInt(boe -> boe.getQuantityOrdered() - boe.getQuantityFilled()).sum();	
			}
	
			// Sum of replenishment quantity
			int replenishmentQuantity = replenishmentBOEList
					.stream().mapToInt(boe -> boe.getQuantityOrdered() - boe.getQuantityFilled()).sum();
		
			return replenishmentQuantity >= requestedQuantity;
		}
		
		return false;
	}
	
	/**
	 * Creates new back orders for emblems
	 * @param quantity the quantity
	 * @param boeEmblemLinkedToPREQ
	 * @param replenishmentPO
	 * @param aggSupplierProductSizeID
	 * @return
	 * @throws ServerArchipelException
	 */
	private BackOrderExecutionWOLE createBackOrderExecutionWOLE(
			final int quantity,
			final BackOrderExecutionWOLE boeEmblemLinkedToPREQ,
			final DTOReplenishmentPurchaseOrderLineDetail replenishmentPO,
			final long aggSupplierProductSizeID)
			throws ServerArchipelException {
		
		BackOrderExecutionWOLE boe = new BackOrderExecutionWOLE();
		
		boe.setBackOrderWOLE(boeEmblemLinkedToPREQ.getBackOrderWOLE());
		boe.setExecutionType(replenishmentPO.getOrderType());
		boe.setSupplier(new Supplier(replenishmentPO.getSupplierID()));
		boe.setShipTo(replenishmentPO.getShipTo());
		if (replenishmentPO.getShipToStockroomID() > 0) {
			boe.setShipToStockroom(new StockRoom(replenishmentPO.getShipToStockroomID()));
		} else {
			boe.setShipToStockroom(null);
		}
		if (replenishmentPO.getDeliveryPointLinkID() > 0) {
			boe.setDeliveryPoint(new DeliveryPoint(replenishmentPO.getDeliveryPointLinkID()));
		} else {
			boe.setDeliveryPoint(null);
		}
		boe.setQuantityOrdered(quantity);
		boe.setSequenceNumber(pdBackOrderExecutionWOLE
				.getNextBOExecutionSequence(boeEmblemLinkedToPREQ.getBackOrderWOLE().getID()));
		if (aggSupplierProductSizeID > 0) {
			boe.setAggSupplierProductSize(new AggSupplierProductSize(aggSupplierProductSizeID));
		} else {
			boe.setAggSupplierProductSize(null);
			boe.setErrorCode(1); // Error code for report
		}
		long boe_ID = pdBackOrderExecutionWOLE.create(boe);
		boe.setID(boe_ID);
		return boe;
	}

	/**
	 * Creates the back order purchase order wole
	 * @param poldID the poldID
	 * @param boeID the back order execution id
	 * @return the back order purchase order wole
	 */
	private BackOrderPurchaseOrderWOLE createBackOrderPurchaseOrderEmblemForReplenishment(final long poldID, final long boeID) throws ServerArchipelException {
		BackOrderPurchaseOrderWOLE bopo = new BackOrderPurchaseOrderWOLE();
		bopo.setPurchaseOrderLineDetail(new PurchaseOrderLineDetail(poldID));
		bopo.setBackOrderExecutionWOLE(new BackOrderExecutionWOLE(boeID));
		long bopowol_ID = pdBackOrderPurchaseOrderWOLE.create(bopo);
		bopo.setID(bopowol_ID);
		return bopo;
	}

	/**
	 * Put whole quantity of emblem PREQ on replenishment
	 * @param purchaseRequisitionID
	 * @param preqProductID
	 * @param preqSizeID
	 * @param requestedPREQQty
	 * @param replenishmentBOE
	 * @param boeEmblemLinkedToPREQList
	 * @throws ServerArchipelException 
	 */
	private void linkWholeEmblemPREQToReplenishmentBOE(
			final long purchaseRequisitionID,
			final long preqProductID, 
			final long preqSizeID,
			final int requestedPREQQty, 
			final BackOrderExecutionWOL replenishmentBOE,
			final List<BackOrderExecutionWOLE> boeEmblemLinkedToPREQList)
					throws ServerArchipelException {
		// Put emblems
		for (BackOrderExecutionWOLE boeEmblemLinkedToPREQ : boeEmblemLinkedToPREQList) {
			
			long aggSupplierProductSize = getAggSupplierProductSize(preqProductID, preqSizeID, replenishmentBOE, boeEmblemLinkedToPREQ);
			
			BackOrderExecutionWOLE newBOEEmblemLinkedToReplenishmentPO = 
					
					createBackOrderExecutionWOLE(requestedPREQQty,
					
					boeEmblemLinkedToPREQ, replenishmentBOE.getReplenishmentPurchaseOrder(), aggSupplierProductSize);
						
			createBackOrderPurchaseOrderEmblemForReplenishment(replenishmentBOE.getReplenishmentPurchaseOrder()
					.getPurchaseOrderLineDetailID(), newBOEEmblemLinkedToReplenishmentPO.getID());
			
			pdBackOrderExecutionWOLE.remove(boeEmblemLinkedToPREQ);
		}
		// Reduce quantity on replenishmentBOEWOL
		reduceQtyOnBOE(requestedPREQQty, replenishmentBOE);
		// Reduce quantity on replenishmentBOWOL
		reduceQtyOnBO(requestedPREQQty, replenishmentBOE.getBackOrderWOL());
		// Update Cancelled quantity on WOL
		pdWorkOrderLine.updateCancelledQuantity(replenishmentBOE.getBackOrderWOL()
				.getWorkOrderLine().getID(), requestedPREQQty);
	}
	
	/**
	 * Put partial quantity of PREQ on replenishment
	 * @param pr
	 * @param boeLinkedToPREQList
	 * @param requestedPreqQty
	 * @param replenishmentBOE
	 * @return
	 * @throws ServerArchipelException 
	 */
	private int linkPartialPREQToReplenishmentBOE(final PurchaseRequisition pr, 
			final List<BackOrderExecutionWOL> boeLinkedToPREQList,
			final int requestedPreqQty, 
			final BackOrderExecutionWOL replenishmentBOE) 
					throws ServerArchipelException {

		// Calculate qty on replenishment which was not distributed
		int qtyToDistribute = replenishmentBOE.getQuantityOrdered() 
							- replenishmentBOE.getQuantityFilled();
		
		int preqQtyPutOnReplenishment = 0; 
		
		for (BackOrderExecutionWOL boeLinkedToPREQ : boeLinkedToPREQList) {

			long aggSupplierProductSize = getAggSupplierProductSize(pr.getProduct().getID(),
					pr.getSizeDefinition().getID(),
					replenishmentBOE, boeLinkedToPREQ);
			
			if (boeLinkedToPREQ.getQuantityOrdered() <= qtyToDistribute) {

				preqQtyPutOnReplenishment = boeLinkedToPREQ.getQuantityOrdered();
				qtyToDistribute -= boeLinkedToPREQ.getQuantityOrdered();
				pdBackOrderExecutionWOL.remove(boeLinkedToPREQ);
			} else {
				preqQtyPutOnReplenishment = qtyToDistribute;
				qtyToDistribute = 0;
				reduceQtyOnBOE(preqQtyPutOnReplenishment, boeLinkedToPREQ);
			}

			BackOrderExecutionWOL newBOELinkedToReplenishmentPO = 
					createBackOrderExecutionWOL(preqQtyPutOnReplenishment, boeLinkedToPREQ,
						replenishmentBOE.getReplenishmentPurchaseOrder(), aggSupplierProductSize);

			createBackOrderPurchaseOrderForReplenishment(replenishmentBOE.getReplenishmentPurchaseOrder()
					.getPurchaseOrderLineDetailID(), newBOELinkedToReplenishmentPO.getID());
			
			if (qtyToDistribute == 0) {
				break;
			}
		}
		
		// Reduce quantity on replenishmentBOEWOL
		reduceQtyOnBOE(preqQtyPutOnReplenishment, replenishmentBOE);
		// Reduce quantity on replenishmentBOWOL
		reduceQtyOnBO(preqQtyPutOnReplenishment, replenishmentBOE.getBackOrderWOL());
		// Update Cancelled quantity on WOL
		pdWorkOrderLine.updateCancelledQuantity(replenishmentBOE.getBackOrderWOL()
				.getWorkOrderLine().getID(), preqQtyPutOnReplenishment);
		
		// Deduct remaining quantity from PREQ quantity
		return requestedPreqQty - preqQtyPutOnReplenishment;
	}

	private int linkPartialEmblemPREQToReplenishmentBOE(final PurchaseRequisition pr, 
			final List<BackOrderExecutionWOLE> boeEmblemLinkedToPREQList,
			final int requestedPreqQty, 
			final BackOrderExecutionWOL replenishmentBOE) 
					throws ServerArchipelException {
		// Calculate qty on replenishment which was not distributed
		int qtyToDistribute = replenishmentBOE.getQuantityOrdered() 
							- replenishmentBOE.getQuantityFilled();
		
		int preqQtyPutOnReplenishment = 0; 
		
		for (BackOrderExecutionWOLE boeEmblemLinkedToPREQ : boeEmblemLinkedToPREQList) {

			long aggSupplierProductSize = getAggSupplierProductSize(pr.getProduct().getID(),
					pr.getSizeDefinition().getID(),
					replenishmentBOE, boeEmblemLinkedToPREQ);
			
			if (boeEmblemLinkedToPREQ.getQuantityOrdered() <= qtyToDistribute) {

				preqQtyPutOnReplenishment = boeEmblemLinkedToPREQ.getQuantityOrdered();
				qtyToDistribute -= boeEmblemLinkedToPREQ.getQuantityOrdered();
				pdBackOrderExecutionWOLE.remove(boeEmblemLinkedToPREQ);
			} else {
				
				preqQtyPutOnReplenishment = qtyToDistribute;
				qtyToDistribute = 0;
				reduceQtyOnBOEEmblem(preqQtyPutOnReplenishment, boeEmblemLinkedToPREQ);
			}

			BackOrderExecutionWOLE newBOEEmblemLinkedToReplenishmentPO = 
					createBackOrderExecutionWOLE(preqQtyPutOnReplenishment, boeEmblemLinkedToPREQ,
						replenishmentBOE.getReplenishmentPurchaseOrder(), aggSupplierProductSize);

			createBackOrderPurchaseOrderEmblemForReplenishment(replenishmentBOE.getReplenishmentPurchaseOrder()
					.getPurchaseOrderLineDetailID(), newBOEEmblemLinkedToReplenishmentPO.getID());
			
			if (qtyToDistribute == 0) {
				break;
			}
		}
		
		// Reduce quantity on replenishmentBOEWOL
		reduceQtyOnBOE(preqQtyPutOnReplenishment, replenishmentBOE);
		// Reduce quantity on replenishmentBOWOL
		reduceQtyOnBO(preqQtyPutOnReplenishment, replenishmentBOE.getBackOrderWOL());
		// Update Cancelled quantity on WOL
		pdWorkOrderLine.updateCancelledQuantity(replenishmentBOE.getBackOrderWOL()
				.getWorkOrderLine().getID(), preqQtyPutOnReplenishment);
		
		// Deduct remaining quantity from PREQ quantity
		return requestedPreqQty - preqQtyPutOnReplenishment;
	}

	/**
	 * Reduce quantity on emblem back order execution
	 *
	 * @param requestedPREQQty the requested preq qty
	 * @param boe the emblem back order execution
	 * @throws ServerArchipelException
	 */
	private void reduceQtyOnBOEEmblem(final int requestedPREQQty, final BackOrderExecutionWOLE boe) throws ServerArchipelException {
		// Emblem variant: when the remaining quantity would be 0 or less, the WOLE execution is
		// removed instead of updated.
		if (boe.getQuantityOrdered() - requestedPREQQty <= 0) {
			pdBackOrderExecutionWOLE.remove(boe.getID());
		} else {
			pdBackOrderExecutionWOLE.updateBOEWOLQuantity(boe.getID(), -requestedPREQQty);
		}
	}
	
	
	/**
	 * @param proxyPL
	 * @param message
	 */
	private void showMessage(final ProxyCallbackProgressListener proxyPL, final String message) {

		proxyPL.setMessage(message);

		// Messages always reach the listener. The file is written only after it has been opened,
		// and write failures are logged without stopping the process.
		if (logProcessing != null) {
			try {
				addToLog(logProcessing, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex,
						res.getString("Cannot_write_to"));
			}
		}
	}

	/**
	 * @param proxyPL
	 * @param message
	 */
	private void showErrorMessage(ProxyCallbackProgressListener proxyPL,
			String message) {
		proxyPL.setErrorMessage(message);

		if (logProcessing != null) {
			try {
				addToLog(logProcessing, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex,
						res.getString("Cannot_write_to"));
			}
		}
	}
	
	/**
	 * Create the log files
	 * 
	 * @return <code>Path</code> of the file
	 */
	private synchronized Path createLogFile(String fileName) {

		// Example: 14:05 on a day formats as yyyyMMdd_14h05, which gives
		// LinkPurchaseRequisitionsToReplenishmentPO_yyyyMMdd_14h05.log.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		
		// Verify if the prefix for the date has being used
		Calendar cal = Calendar.getInstance();
		String logMask = sdf.format(cal.getTime());
		
		// The mask only has minute precision. If a run in the same minute already used this mask,
		// it is pushed forward one minute at a time until it is later than the last one, so two runs close together
		// get different file names. The method is synchronized and the last mask is static, so
		// this holds across instances.
		while (logMask.compareTo(lastLogMask) <= 0) {
			cal.add(Calendar.MINUTE, 1);
			logMask = sdf.format(cal.getTime());
		}
		
		lastLogMask = logMask;
		
		fileName += "_" + logMask + ".log";

		String folder = null;
		// An empty configured log folder means the StockRoom folder is relative to the working
		// directory.
		if (ABSFolders.getInstance().getLogFolder().length() > 0) {
			folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "StockRoom";
		} else {
			folder = "StockRoom";
		}
		// Create the folder if it does not exist yet
		HelperTools.makeFolder(folder);

		return Paths.get(folder, fileName);
	}
	
	/**
	 * Add lines to log file
	 * @param message
	 * @throws IOException
	 */
	private void addToLog(BufferedWriter fw, String message)
			throws IOException {
		fw.write(message + NEWLINE);
	}

	/**
	 * @param proxyPL
	 * @param logType
	 * @param pReqID
	 * @throws ServerArchipelException
	 */
	private void writeLog(final ProxyCallbackProgressListener proxyPL, 
			final int logType, final long pReqID) throws ServerArchipelException {

		writeLog(proxyPL, logType, pReqID, 0);
	}

	/**
	 * @param proxyPL
	 * @param logType
	 * @param pReqID
	 * @param poNumber
	 * @throws ServerArchipelException
	 */
	private void writeLog(final ProxyCallbackProgressListener proxyPL,
			final int logType, final long pReqID, final long poNumber)
			throws ServerArchipelException {

		writeLog(proxyPL, logType, pReqID, 0, -1);

	}

	/**
	 * @param proxyPL
	 * @param logType
	 * @param pReqID
	 * @param poNumber
	 * @param qtyRequested
	 */
	private void writeLog(final ProxyCallbackProgressListener proxyPL, final int logType, 
			final long pReqID,
			final long poNumber, final long qtyRequested) throws ServerArchipelException {

		// Load the detailed PREQ for the log text
		PurchaseRequisition pReq = 
				pdPurchaseRequisition.getDetailedPurchaseRequisition(pReqID);
		
		String purchaseRequisitionLogMessage = res.getString("lblSupplierName")
				+ " : " + pReq.getSupplier().getName() + ", "
				+ res.getString("lblProductCode") + " : "
				+ pReq.getProduct().getCode() + ", "
				+ res.getString("lblSizeCode") + " : "
				+ pReq.getSizeDefinition().getCode() + ", "
				+ res.getString("lblGradeCode") + " : "
				+ pReq.getRequestedGrade().getCode() + ", "
				+ res.getString("lblUniquelyCoded") + " : "
				+ (pReq.isCodeUniquely() ? "Y" : "N") + ", "
				+ res.getString("lblPrewash") + " : "
				+ (pReq.getPreWash() == 1 ? "Y" : "N") + ", "
				+ res.getString("lblModification1") + " : "
				+ (pReq.getModification1() != null ? pReq.getModification1().getCode() : "") + ", "
				+ res.getString("lblModification2") + " : "
				+ (pReq.getModification2() != null ? pReq.getModification2().getCode() : "") + ", "
				+ res.getString("lblModification3") + " : "
				+ (pReq.getModification3() != null ? pReq.getModification3().getCode() : "") + ", "
				+ res.getString("lblQtyRequested") + " : "
				+ (qtyRequested > 0 ? qtyRequested : pReq.getQtyRequested());

		switch (logType) {
		case LOG_LINK:

			showMessage(proxyPL, res.getString("msgLinkPreqToReplenishment")
					+ SPACE + purchaseRequisitionLogMessage + SPACE
					+ res.getString("msgLinkPreqToReplenishmentPONumber")
					+ poNumber + NEWLINE);
			break;

		case LOG_SKIPPED_DUPLICATED:

			showErrorMessage(
					proxyPL,
					res.getString("msgSkippedPurchaseRequisition")
							+ SPACE
							+ purchaseRequisitionLogMessage
							+ SPACE
							+ res.getString("msgLinkPreqToReplenishmentSkippedDuplicated")
							+ NEWLINE);
			break;

		case LOG_SKIPPED_QUALITY:

			showErrorMessage(
					proxyPL,
					res.getString("msgSkippedPurchaseRequisition") + SPACE
							+ purchaseRequisitionLogMessage + SPACE
							+ res.getString("msgLinkPreqToReplenishmentSkippedQuality")
							+ NEWLINE);
			break;

		case LOG_SKIPPED_NOT_ENOUGH_QTY:

			showErrorMessage(
					proxyPL,
					res.getString("msgSkippedPurchaseRequisition") + SPACE
							+ purchaseRequisitionLogMessage + SPACE
							+ res.getString("msgLinkPreqToReplenishmentSkippedNotEnoughQty")
							+ NEWLINE);
			break;
		}
	}
	
	/**
	 * @param proxyPL
	 * @param skippedPurchaseRequsitions
	 * @param logType
	 * @throws ServerArchipelException
	 */
	private void displaySkippedPurchaseRequisitions(
			final ProxyCallbackProgressListener proxyPL,
			final List<PurchaseRequisition> skippedPurchaseRequsitions,
			final int logType) throws ServerArchipelException {

		// The sub-progress total is reset to the size of this batch. The process is started again
		// if it is not already running, because this can be called from inside the per-requisition
		// loop.
		proxyPL.setNoOfSubunitsBar(skippedPurchaseRequsitions.size());

		if (!proxyPL.isProcessStarted()) {
			proxyPL.startProcess();
		}
		
		for (Iterator<PurchaseRequisition> it = skippedPurchaseRequsitions
				.iterator(); it.hasNext();) {

			PurchaseRequisition pReq = it.next();

			writeLog(proxyPL, logType, pReq.getID());
		}
	}
}
